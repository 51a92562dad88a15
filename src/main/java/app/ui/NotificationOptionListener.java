/*
 * Listens to radio-group changes on two settings screens, with the mode picking the screen. Mode 0
 * serves HomeLocationFragment: the chosen option decides where the map centres (default, current
 * location, home or a station). It writes the choice through FavouriteManager, updates the summary
 * text and stores the option in pendingOption. Any other mode serves
 * LineNotificationSettingsFragment: it saves the days and times for line-status alerts through
 * LineNotificationManager and records the choice as a NotificationPreference. For every choice
 * except custom, it also syncs with the server and logs the option.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.analytics.Analytics;
import uk.co.teldera.isubway.R;
import uk.co.teldera.isubway.model.FavouriteLocationManager;
import uk.co.teldera.isubway.model.FavouriteManager;
import uk.co.teldera.isubway.model.linestatus.LineNotificationManager;
import uk.co.teldera.isubway.model.linestatus.LineNotificationManager$NotificationPreference;
import uk.co.teldera.isubway.ui.HomeLocationFragment;

public final class NotificationOptionListener implements RadioGroup.OnCheckedChangeListener {
    public final int mode;
    public final BaseFragment owner;

    public NotificationOptionListener(BaseFragment baseFragment, int i) {
        this.mode = i;
        this.owner = baseFragment;
    }

    @Override // android.widget.RadioGroup.OnCheckedChangeListener
    public final void onCheckedChanged(RadioGroup radioGroup, int i) {
        LineNotificationManager$NotificationPreference notificationPreference;
        int i2 = this.mode;
        BaseFragment baseFragment = this.owner;
        switch (i2) {
            case 0:
                HomeLocationFragment homeLocationFragment = (HomeLocationFragment) baseFragment;
                if (i == homeLocationFragment.defaultOption.getId()) {
                    FavouriteManager.getInstance().setMapCentreSetting(homeLocationFragment.getContext(), "default");
                    // The default choice is written at once, unlike current location below.
                    homeLocationFragment.locationSummaryText.setText(R.string.default_map_on);
                    homeLocationFragment.pendingOption = homeLocationFragment.defaultOption;
                } else if (i == homeLocationFragment.currentLocationOption.getId()) {
                    // No centre setting is written here; it is saved later by
                    // PermissionResultCallback once permission is granted or a nearby location is
                    // found.
                    homeLocationFragment.requestLocation();
                    homeLocationFragment.locationSummaryText.setText(R.string.current_location_desc);
                    homeLocationFragment.pendingOption = homeLocationFragment.currentLocationOption;
                } else if (i == homeLocationFragment.homeOption.getId()) {
                    // Summary text and pendingOption move to home whether or not a home location
                    // exists yet; the prompt below decides what happens next.
                    homeLocationFragment.isChangePending = Boolean.TRUE;
                    if (FavouriteLocationManager.getHomeLocation(homeLocationFragment.requireContext()) != null) {
                        FavouriteManager.getInstance().setMapCentreSetting(homeLocationFragment.getContext(), "home");
                    } else {
                        // With no saved home, a prompt that cannot be dismissed by back or an
                        // outside touch makes the user either set a home through a search or go
                        // back to the default option, both handled by HomeLocationDialogListener.
                        MaterialAlertDialogBuilder materialAlertDialogBuilder = new MaterialAlertDialogBuilder(homeLocationFragment.requireContext());
                        materialAlertDialogBuilder.setTitle(homeLocationFragment.getString(R.string.set_location_home));
                        materialAlertDialogBuilder.setMessage(homeLocationFragment.getString(R.string.off_on_set_home_ask));
                        materialAlertDialogBuilder.setNegativeButton(homeLocationFragment.getString(R.string.cancel), new HomeLocationDialogListener(homeLocationFragment, 0));
                        materialAlertDialogBuilder.setPositiveButton(homeLocationFragment.getString(R.string.set_location_home), new HomeLocationDialogListener(homeLocationFragment, 1));
                        materialAlertDialogBuilder.setCancelable(false);
                        materialAlertDialogBuilder.show();
                    }
                    homeLocationFragment.locationSummaryText.setText(R.string.es_home);
                    homeLocationFragment.pendingOption = homeLocationFragment.homeOption;
                } else if (i == homeLocationFragment.stationOption.getId()) {
                    homeLocationFragment.isChangePending = Boolean.FALSE;
                    homeLocationFragment.locationSummaryText.setText(R.string.station_option_text);
                    FavouriteManager favouriteManager = FavouriteManager.getInstance();
                    Context context = homeLocationFragment.getContext();
                    favouriteManager.getClass();
                    // -1 in the stored station means no station has been chosen yet.
                    if (FavouriteManager.getMapCentreStation(context) != -1) {
                        FavouriteManager favouriteManager2 = FavouriteManager.getInstance();
                        Context context2 = homeLocationFragment.getContext();
                        favouriteManager2.getClass();
                        // When a station is already stored and the setting is not yet "station",
                        // saving "station" is enough, and the method returns before pendingOption
                        // or any click listener changes.
                        if (!FavouriteManager.getMapCentreSetting(context2).equals("station")) {
                            FavouriteManager.getInstance().setMapCentreSetting(homeLocationFragment.getContext(), "station");
                            return;
                        }
                    }
                    setListener: {
                        if (homeLocationFragment.pendingOption != homeLocationFragment.stationOption) {
                            FavouriteManager favouriteManager2 = FavouriteManager.getInstance();
                            Context context2 = homeLocationFragment.getContext();
                            favouriteManager2.getClass();
                            if (FavouriteManager.getMapCentreStation(context2) != -1 && homeLocationFragment.pendingOption == homeLocationFragment.stationOption) {
                                break setListener;
                            }
                        }
                        // Reached when no station is stored or the setting already reads
                        // "station"; the station option then gets a SearchToolbarClickListener in
                        // mode 1 before it becomes the pending option.
                        homeLocationFragment.stationOption.setOnClickListener(new SearchToolbarClickListener(homeLocationFragment, 1));
                    }
                    homeLocationFragment.pendingOption = homeLocationFragment.stationOption;
                }
                // Leaving the station option clears the shown station name and resets the stored
                // station to -1. The write goes straight to the "LineNotificationPrefs"
                // preferences in private mode, so a later return to station starts with no
                // station.
                if (i != homeLocationFragment.stationOption.getId()) {
                    homeLocationFragment.stationNameText.setText("");
                    FavouriteManager favouriteManager3 = FavouriteManager.getInstance();
                    Context context3 = homeLocationFragment.getContext();
                    favouriteManager3.getClass();
                    SharedPreferences.Editor edit = context3.getSharedPreferences("LineNotificationPrefs", 0).edit();
                    edit.putInt("MapCentreStation", -1);
                    edit.apply();
                    return;
                }
                return;
            default:
                LineNotificationSettingsFragment lineNotificationSettingsFragment = (LineNotificationSettingsFragment) baseFragment;
                // The single time entry used for every day-based choice except peak times.
                String[] strArr = {"All+Day"};
                // The customize button starts hidden (8 is View.GONE) and is shown again (0 is
                // View.VISIBLE) only in the custom branch.
                lineNotificationSettingsFragment.customizeButton.setVisibility(8);
                LineNotificationManager$NotificationPreference notificationPreference2 = LineNotificationManager$NotificationPreference.CUSTOM;
                // Expects i to be the id of a button inside this group.
                RadioButton radioButton = (RadioButton) radioGroup.findViewById(i);
                // The offOption button maps to the ALL preference: every day in weekDays with the
                // all-day time and the label for every day.
                if (radioButton.getId() == lineNotificationSettingsFragment.offOption.getId()) {
                    notificationPreference = LineNotificationManager$NotificationPreference.ALL;
                    lineNotificationSettingsFragment.selectedPreference = "247";
                    LineNotificationManager lineNotificationManager = LineNotificationManager.getInstance();
                    String[] strArr2 = LineNotificationManager.weekDays;
                    Context context4 = lineNotificationSettingsFragment.getContext();
                    lineNotificationManager.getClass();
                    LineNotificationManager.saveDayTime(strArr2, strArr, context4);
                    lineNotificationSettingsFragment.statusLabel.setText(R.string.preference_every_day);
                } else {
                    // weekdays is read here because both the weekday and the peak choices save it
                    // as their day list.
                    String[] strArr5 = LineNotificationManager.weekdays;
                    if (radioButton.getId() == lineNotificationSettingsFragment.weekdayOption.getId()) {
                        notificationPreference = LineNotificationManager$NotificationPreference.WEEKDAY;
                        lineNotificationSettingsFragment.selectedPreference = "Weekdays";
                        LineNotificationManager lineNotificationManager4 = LineNotificationManager.getInstance();
                        Context context7 = lineNotificationSettingsFragment.getContext();
                        lineNotificationManager4.getClass();
                        LineNotificationManager.saveDayTime(strArr5, strArr, context7);
                        lineNotificationSettingsFragment.statusLabel.setText(R.string.preference_weekday);
                    } else if (radioButton.getId() == lineNotificationSettingsFragment.weekendOption.getId()) {
                        notificationPreference = LineNotificationManager$NotificationPreference.WEEKEND;
                        lineNotificationSettingsFragment.selectedPreference = "Weekend";
                        LineNotificationManager lineNotificationManager2 = LineNotificationManager.getInstance();
                        String[] strArr3 = LineNotificationManager.weekendDays;
                        Context context5 = lineNotificationSettingsFragment.getContext();
                        lineNotificationManager2.getClass();
                        LineNotificationManager.saveDayTime(strArr3, strArr, context5);
                        lineNotificationSettingsFragment.statusLabel.setText(R.string.preference_weekend);
                    } else if (radioButton.getId() == lineNotificationSettingsFragment.peakOption.getId()) {
                        notificationPreference = LineNotificationManager$NotificationPreference.PEAK;
                        lineNotificationSettingsFragment.selectedPreference = "PeakTimes";
                        LineNotificationManager lineNotificationManager3 = LineNotificationManager.getInstance();
                        String[] strArr4 = LineNotificationManager.rushHours;
                        Context context6 = lineNotificationSettingsFragment.getContext();
                        lineNotificationManager3.getClass();
                        // Peak saves the weekdays list with rushHours as its times instead of the
                        // all-day entry.
                        LineNotificationManager.saveDayTime(strArr5, strArr4, context6);
                        lineNotificationSettingsFragment.statusLabel.setText(R.string.preference_peak_time);
                    } else {
                        // Custom saves no days or times here, leaving the current schedule for the
                        // customize button to edit.
                        lineNotificationSettingsFragment.customizeButton.setVisibility(0);
                        lineNotificationSettingsFragment.selectedPreference = "Custom";
                        lineNotificationSettingsFragment.statusLabel.setText(R.string.preference_every_day);
                        notificationPreference = notificationPreference2;
                    }
                }
                // CUSTOM is the only choice that skips the server sync and the analytics event,
                // since its schedule has not been set yet.
                if (notificationPreference != notificationPreference2) {
                    LineNotificationManager.getInstance().syncWithServer();
                    if (lineNotificationSettingsFragment.selectedPreference != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("option", lineNotificationSettingsFragment.selectedPreference);
                        Analytics.logEventWithParams(bundle, "LineStatus_Notifications_Options_Done");
                    }
                }
                LineNotificationManager lineNotificationManager5 = LineNotificationManager.getInstance();
                Context context8 = lineNotificationSettingsFragment.getContext();
                lineNotificationManager5.getClass();
                // The preference is saved on every path, CUSTOM included, after any day and time
                // writes above.
                LineNotificationManager.saveNotificationPreference(notificationPreference, context8);
                return;
        }
    }
}
