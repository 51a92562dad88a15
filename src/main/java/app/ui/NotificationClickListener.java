/*
 * Handles the two buttons of the custom notification schedule screen. Type 0 reopens the
 * notification settings screen with a "check" flag; any other type saves the chosen days and time
 * slots. The save path compares the fragment's lists with the days and times
 * LineNotificationManager already holds. It stores and syncs only when they differ, then returns
 * to the notification settings screen.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import uk.co.teldera.isubway.model.linestatus.LineNotificationManager;
import uk.co.teldera.isubway.ui.HomeActivity;
import uk.co.teldera.isubway.utils.AppUtils;

public final class NotificationClickListener implements View.OnClickListener {
    public final int type;
    public final NotificationSettingsFragment fragment;

    public NotificationClickListener(NotificationSettingsFragment notificationSettingsFragment, int i) {
        this.type = i;
        this.fragment = notificationSettingsFragment;
    }

    @Override
    public final void onClick(View view) {
        boolean changed = true;
        switch (this.type) {
            case 0:
                NotificationSettingsFragment notificationSettingsFragment = this.fragment;
                notificationSettingsFragment.getClass();
                Bundle bundle = new Bundle();
                bundle.putBoolean("check", true);
                ((HomeActivity) notificationSettingsFragment.getActivity()).showFragment("NotificationSettings", bundle, null);
                return;
            default:
                NotificationSettingsFragment notificationSettingsFragment2 = this.fragment;
                AppUtils.logInfo("NotificationCustomSettingsFragment", "commit days[" + notificationSettingsFragment2.timeSlots.size() + "] times[" + notificationSettingsFragment2.timeSlots.size() + "]");
                AppUtils.logDebug("NotificationCustomSettingsFragment", notificationSettingsFragment2.timeSlots.toString());
                // Nothing is saved when either list is empty or the fragment is detached, but the
                // screen is still left below.
                if (notificationSettingsFragment2.days.size() > 0 && notificationSettingsFragment2.timeSlots.size() > 0 && notificationSettingsFragment2.getContext() != null) {
                    String[] dayArray = new String[notificationSettingsFragment2.days.size()];
                    notificationSettingsFragment2.days.toArray(dayArray);
                    int length = dayArray.length;
                    String[] timeArray = new String[notificationSettingsFragment2.timeSlots.size()];
                    notificationSettingsFragment2.timeSlots.toArray(timeArray);
                    LineNotificationManager.getInstance().getClass();
                    String[] savedDays = LineNotificationManager.getDays(notificationSettingsFragment2.getContext());
                    LineNotificationManager.getInstance().getClass();
                    String[] savedTimes = LineNotificationManager.getTimes(notificationSettingsFragment2.getContext());
                    int length2 = savedTimes.length;
                    int length3 = timeArray.length;
                    // Sync only when the days or the times differ from the saved ones
                    boolean timesChanged = true;
                    // The arrays are compared element by element in order, so the same times in
                    // another order count as a change; for example, saved [a, b] against [b, a]
                    // differs at index 0.
                    if (length3 == length2) {
                        int i = 0;
                        while (true) {
                            if (i >= length3) {
                                timesChanged = false;
                                break;
                            } else if (!timeArray[i].equals(savedTimes[i])) {
                                break;
                            } else {
                                i++;
                            }
                        }
                    }
                    // changed starts true and is lowered only when every day matches, in which
                    // case it takes the times result. Any difference in the days therefore forces
                    // a save and a sync.
                    if (length == savedDays.length) {
                        int i2 = 0;
                        while (true) {
                            if (i2 >= length) {
                                changed = timesChanged;
                                break;
                            } else if (!dayArray[i2].equals(savedDays[i2])) {
                                break;
                            } else {
                                i2++;
                            }
                        }
                    }
                    // The schedule is saved first, and sync is started after it.
                    if (changed) {
                        AppUtils.logDebug("NotificationCustomSettingsFragment", "changes noticed so syncing");
                        LineNotificationManager manager = LineNotificationManager.getInstance();
                        Context context = notificationSettingsFragment2.getContext();
                        manager.getClass();
                        LineNotificationManager.saveSchedule(dayArray, timeArray, context);
                        LineNotificationManager manager2 = LineNotificationManager.getInstance();
                        notificationSettingsFragment2.getContext();
                        manager2.sync();
                    } else {
                        AppUtils.logDebug("NotificationCustomSettingsFragment", "no changes noticed so not syncing");
                    }
                }
                ((HomeActivity) notificationSettingsFragment2.getActivity()).showFragment("NotificationSettings", null, null);
                return;
        }
    }
}
