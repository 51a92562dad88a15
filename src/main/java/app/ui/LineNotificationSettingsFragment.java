/*
 * Shows the line-notification settings screen. When saved lines exist, it checks the radio option
 * and sets the status text that match the stored notification preference; otherwise it hides the
 * options and shows a no-lines message. onCreateView finds the views, copies four radio buttons
 * and the status label into a second set of fields, wires the Done, back and customise handlers,
 * and records in shared preferences that the screen was viewed. onResume reloads the lines,
 * preference, days and times from LineNotificationManager each time the screen comes back, so
 * changes made on the custom-settings screen appear. The static isFromOverview flag decides where
 * leaving the screen goes.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;

import app.analytics.Analytics;
import uk.co.teldera.isubway.R;
import uk.co.teldera.isubway.model.linestatus.LineNotificationManager;
import uk.co.teldera.isubway.model.linestatus.LineNotificationManager$NotificationPreference;
import uk.co.teldera.isubway.ui.HomeActivity;
import uk.co.teldera.isubway.utils.AppUtils;

public class LineNotificationSettingsFragment extends BaseFragment {
    public RadioGroup notificationGroup;
    public MaterialButton customizeButton;
    public RadioButton offRb;
    public RadioButton weekdayRb;
    public RadioButton weekendRb;
    public RadioButton peakRb;
    public RadioButton customRb;
    public TextView txtStatus;
    public TextView txtNoLines;
    /**
     * This field is static, so every instance shares it and it outlives this fragment.
     * navigateToMap reads it to choose the destination, and nothing in this class resets it.
     */
    public static boolean isFromOverview = false;
    public String notificationPreference;
    /** The options under the names the option listener reads, and the option it last chose. */
    public RadioButton offOption;
    public RadioButton weekdayOption;
    public RadioButton weekendOption;
    public RadioButton peakOption;
    public TextView statusLabel;
    public String selectedPreference;

    public LineNotificationSettingsFragment() {
        // Required empty public constructor
    }


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_line_notification_settings, container, false);

        // The toolbar's navigation button and the Done text both leave through navigateToMap, the
        // same path that isNavigable takes.
        MaterialToolbar mt = view.findViewById(R.id.toolbar);
        mt.setNavigationOnClickListener(view12 -> {
            navigateToMap();
        });

        TextView txtDone = view.findViewById(R.id.txtDone);
        txtDone.setOnClickListener(view13 -> {
            navigateToMap();
        });

        notificationGroup = view.findViewById(R.id.notificationOptionsGroup);
        offRb = view.findViewById(R.id.notificationOptionOff);
        weekdayRb = view.findViewById(R.id.notificationOptionWeekdays);
        weekendRb = view.findViewById(R.id.notificationOptionWeekends);
        peakRb = view.findViewById(R.id.notificationOptionPeak);
        customRb = view.findViewById(R.id.notificationOptionCustom);
        customizeButton = view.findViewById(R.id.customiseButton);
        txtStatus = view.findViewById(R.id.txtStatus);
        txtNoLines = view.findViewById(R.id.txtNoLines);
        // These fields copy references that findViewById has just returned, so they must be
        // assigned after those lookups and before the listener is registered below.
        offOption = offRb;
        weekdayOption = weekdayRb;
        weekendOption = weekendRb;
        peakOption = peakRb;
        statusLabel = txtStatus;


        // Opens the custom-settings screen through HomeActivity by its tag. When the user returns,
        // onResume reloads the saved days and times.
        customizeButton.setOnClickListener(view1 -> {
            NotificationSettingsFragment fragment = new NotificationSettingsFragment();
            ((HomeActivity)getActivity()).showFragment("NotificationCustomSettingsFragment", null, null);

        });

        // The listener is registered here, before onResume checks a button, so the setChecked
        // calls made there also reach it.
        notificationGroup.setOnCheckedChangeListener(new NotificationOptionListener(this, 1));

        // getContext returns null once the fragment is detached, and the viewed flag is then not
        // written. apply writes to disk in the background, so the UI thread does not wait.
        if(getContext() != null) {
            SharedPreferences.Editor prefsEdit = getContext().getSharedPreferences("ConsumerFlowPreferences",  Context.MODE_PRIVATE).edit();
            prefsEdit.putBoolean("HasUserViewedNotificationSettings", true);
            prefsEdit.apply();
        }

        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();

        AppUtils.refreshScreen(getActivity());
        Analytics.logScreenView("Menu - Service Status - Notification Options");
        Bundle analyticsParams = new Bundle();
        // From this screen, is_forced is always sent as the string false.
        analyticsParams.putString("is_forced", "false");
        Analytics.logEvent(analyticsParams, "LineStatus_Notifications_Options");
        Analytics.setScreen(this, "Menu - Service Status - Notification Options");


        // The saved lines decide whether the options are shown at all, and the preference decides
        // which option is checked.
        LineNotificationManager lineNotificationManager = LineNotificationManager.getInstance();
        String[] savedLines = lineNotificationManager.loadLines(getContext());
        LineNotificationManager lineNotificationManagerRef = LineNotificationManager.getInstance();
        LineNotificationManager$NotificationPreference preference = lineNotificationManagerRef.loadNotificationPreference(getContext());


        // An empty lines array goes to the else branch, which hides the option group and the
        // customise button.
        if(savedLines.length > 0) {
            // handle preferences and ensure they remain correct on the view
            if(preference == LineNotificationManager$NotificationPreference.OFF) {
                LineNotificationManager lineNotificationManagerTwo = LineNotificationManager.getInstance();
                String[] selectedDays = lineNotificationManagerTwo.loadDays(getContext());
                String[] selectedTimes = lineNotificationManagerTwo.loadTimes(getContext());
                if(selectedTimes.length == 1 && "All+Day".equals(selectedTimes[0])) {
                    // Seven days count as ALL without checking any names. For two or five days,
                    // only specific positions are compared: [Monday, …, Friday] gives WEEKDAY only
                    // when Monday is first and Friday is fifth.
                    if(selectedDays.length == 7) {
                        preference = LineNotificationManager$NotificationPreference.ALL;
                    } else if (selectedDays.length == 2 && selectedDays[0].equals("Saturday") && selectedDays[1].equals("Sunday")) {
                        preference = LineNotificationManager$NotificationPreference.WEEKEND;
                    } else if (selectedDays.length == 5 && selectedDays[0].equals("Monday") && selectedDays[4].equals("Friday")) {
                        preference = LineNotificationManager$NotificationPreference.WEEKDAY;
                    } else {
                        preference = LineNotificationManager$NotificationPreference.CUSTOM;
                    }
                } else {
                    preference = LineNotificationManager$NotificationPreference.CUSTOM;
                }
            }


            // Visibility is set again on every resume so the view matches the stored data. The
            // customise button is made visible again only in the custom branch.
            notificationGroup.setVisibility(View.VISIBLE);
            customizeButton.setVisibility(View.GONE);
            txtNoLines.setVisibility(View.GONE);
            if (preference == LineNotificationManager$NotificationPreference.ALL) {
                offRb.setChecked(true);
                txtStatus.setText(getString(R.string.header_line_notification_enabled));
            } else if (preference == LineNotificationManager$NotificationPreference.WEEKDAY) {
                weekdayRb.setChecked(true);
                txtStatus.setText(getString(R.string.header_line_notification_weekday));
            } else if (preference == LineNotificationManager$NotificationPreference.WEEKEND) {
                weekendRb.setChecked(true);
                txtStatus.setText(getString(R.string.header_line_notification_weekend));
            } else if (preference == LineNotificationManager$NotificationPreference.PEAK) {
                peakRb.setChecked(true);
                txtStatus.setText(getString(R.string.header_line_notification_peak));
            } else {
                // User has chosen custom date ranges
                customRb.setChecked(true);
                // Only the custom option shows the button that opens the custom-settings screen.
                // Its status line uses the same enabled header as the all-day case.
                customizeButton.setVisibility(View.VISIBLE);
                txtStatus.setText(getString(R.string.header_line_notification_enabled));
            }
        } else {
            // no lines selected, show the message
            txtStatus.setText(getString(R.string.header_line_notification_no_lines));
            notificationGroup.setVisibility(View.GONE);
            customizeButton.setVisibility(View.GONE);
            txtNoLines.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Handles the back request by navigating itself, then returns true.
     */
    @Override
    public final boolean isNavigable() {
        navigateToMap();
        return true;
    }

    @Override
    public final void navigateToMap() {
        // When the flag is set, the tag V0 is shown; otherwise the line status screen is shown.
        if(isFromOverview) {
            ((HomeActivity)getActivity()).showFragment("V0", null,null);
        } else {
            ((HomeActivity)getActivity()).showFragment("LineStatusFragment", null,null);
        }
    }
}
