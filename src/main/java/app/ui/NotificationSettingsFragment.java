/*
 * Edits which days and time slots line notifications use. onCreate copies the stored day and time
 * lists from LineNotificationManager into mutable lists; onCreateView sets the checkboxes and
 * all-day switch from them before attaching TimeSlotCheckListener, and WeekdayLayoutListener later
 * sizes the seven day buttons. Slot changes go through toggleTime, which edits timeSlots and calls
 * updateSaveButton, enabling saving only while at least one slot and one day are chosen. Saving
 * and checking are handed to NotificationClickListener and ClickDispatcher.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.materialswitch.MaterialSwitch;

import java.util.ArrayList;
import java.util.Arrays;

import app.analytics.Analytics;
import app.route2.ClickDispatcher;
import app.press.PressListener;
import uk.co.teldera.isubway.R;
import uk.co.teldera.isubway.model.linestatus.LineNotificationManager;
import uk.co.teldera.isubway.ui.HomeActivity;
import uk.co.teldera.isubway.ui.view.CircleButton;
import uk.co.teldera.isubway.utils.AppUtils;

public class NotificationSettingsFragment extends BaseFragment implements PressListener
{
    public CheckBox earlyMorningBox;
    public CheckBox rushHourAmBox;
    public CheckBox middayBox;
    public CheckBox rushHourPmBox;
    public CheckBox lateEveningBox;
    /**
     * Holds the selected time-slot keys such as "Midday" or "All+Day"; toggleTime keeps each key
     * at most once.
     */
    public ArrayList timeSlots;
    public ArrayList days;
    public Button saveButton;
    public LinearLayout dayContainer;
    /** days under the name the day buttons (CircleButton) update. */
    public ArrayList selectedIds;

    public NotificationSettingsFragment() {}

    // ── View lifecycle ──────────────────────────────────────────────────────

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState)
    {
        // The checkbox states below depend on timeSlots, which onCreate fills only when a context
        // was available.
        View rootView = layoutInflater.inflate(2131558525, viewGroup, false);

        rootView.<MaterialToolbar>findViewById(R.id.back)
                .setNavigationOnClickListener(new NotificationClickListener(this, 0));

        dayContainer = rootView.findViewById(R.id.day_container);
        // Day buttons are sized from the container's measured width, so their setup waits for a
        // layout pass.
        dayContainer.getViewTreeObserver().addOnGlobalLayoutListener(new WeekdayLayoutListener(this, rootView));

        earlyMorningBox  = rootView.findViewById(R.id.early_morning_check);
        rushHourAmBox    = rootView.findViewById(R.id.rush_hour_am_check);
        middayBox        = rootView.findViewById(R.id.midday_check);
        rushHourPmBox    = rootView.findViewById(R.id.rush_hour_pm_check);
        lateEveningBox   = rootView.findViewById(R.id.late_evening_check);

        MaterialSwitch allDaySwitch = rootView.findViewById(R.id.all_day_toggle);

        // States are set before any listener is attached, so loading the stored choice does not
        // call toggleTime or change timeSlots.
        if (timeSlots.contains("All+Day")) { {
            allDaySwitch.setChecked(true);
            // In the all-day case only the three middle slots are cleared and disabled; the
            // early-morning and late-evening boxes keep their layout state.
            resetTimeSlots();
        } }
        else
        {
            allDaySwitch.setChecked(false);
            {
                earlyMorningBox.setChecked(timeSlots.contains("Early+Morning"));
                rushHourAmBox.setChecked(timeSlots.contains("Rush+Hour+AM"));
                middayBox.setChecked(timeSlots.contains("Midday"));
                rushHourPmBox.setChecked(timeSlots.contains("Rush+Hour+PM"));
                lateEveningBox.setChecked(timeSlots.contains("Late+Evening"));
            }
        }

        earlyMorningBox.setOnCheckedChangeListener(new TimeSlotCheckListener(this, 0));
        rushHourAmBox  .setOnCheckedChangeListener(new TimeSlotCheckListener(this, 1));
        middayBox      .setOnCheckedChangeListener(new TimeSlotCheckListener(this, 2));
        rushHourPmBox  .setOnCheckedChangeListener(new TimeSlotCheckListener(this, 3));
        lateEveningBox .setOnCheckedChangeListener(new TimeSlotCheckListener(this, 4));
        allDaySwitch   .setOnCheckedChangeListener(new TimeSlotCheckListener(this, 5));

        saveButton = rootView.findViewById(R.id.save_notifications);
        Button checkButton = rootView.findViewById(R.id.check_notifications);

        // Only the check action receives a bundle, with "check" set to true.
        Bundle checkArgs = new Bundle();
        checkArgs.putBoolean("check", true);

        saveButton.setOnClickListener(new NotificationClickListener(this, 1));
        checkButton.setOnClickListener(new ClickDispatcher(6, this, checkArgs));

        return rootView;
    }

    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        if (getContext() != null)
        {
            LineNotificationManager mgr = LineNotificationManager.getInstance();
            Context ctx = getContext();
            mgr.getClass();
            // Arrays.asList gives a fixed-size list, so it is copied into an ArrayList; without
            // the copy, add and remove in toggleTime would throw UnsupportedOperationException.
            days = new ArrayList(Arrays.asList(LineNotificationManager.getSelectedDays(ctx)));
            // Both fields point at one list, so a day change made through selectedIds is seen by
            // updateSaveButton through days.
            selectedIds = days;

            mgr = LineNotificationManager.getInstance();
            ctx = getContext();
            mgr.getClass();
            timeSlots = new ArrayList(Arrays.asList(LineNotificationManager.getSelectedTimes(ctx)));
        }
    }

    public void onPause()
    {
        super.onPause();
    }

    public void onResume()
    {
        super.onResume();
        Analytics.trackScreen("Notification Settings Screen");
        Analytics.trackScreenFrom(this, "Menu - Service Status - Notification Options");
        AppUtils.trackActivityResume(getActivity());
    }

    // ── Navigation ──────────────────────────────────────────────────────────

    @Override
    public final void navigateToMap()
    {
        ((HomeActivity) getActivity()).showFragment("NotificationSettings", null, null);
    }

    // ── All-day: clear and disable the rush-hour and midday slots ──────────

    public final void resetTimeSlots()
    {
        // Unchecking a box that was checked fires its TimeSlotCheckListener once listeners exist,
        // which removes that slot from timeSlots; boxes already unchecked fire nothing.
        rushHourAmBox.setChecked(false);
        middayBox.setChecked(false);
        rushHourPmBox.setChecked(false);
        // Disabled boxes cannot be ticked again until the all-day switch is turned off.
        rushHourAmBox.setEnabled(false);
        middayBox.setEnabled(false);
        rushHourPmBox.setEnabled(false);
    }

    // ── Time-slot toggle ────────────────────────────────────────────────────

    public final void toggleTime(String slot, boolean selected)
    {
        AppUtils.logInfo("NotificationCustomSettingsFragment", "toggleTime " + slot + ", " + selected);

        // Only a real change edits the list: selecting a present slot or clearing an absent one
        // leaves it as is, so no duplicates appear.
        if (timeSlots.contains(slot) && !selected)
        {
            timeSlots.remove(slot);
            AppUtils.logInfo("NotificationCustomSettingsFragment", "toggleTime remove");
        }
        else if (!timeSlots.contains(slot) && selected)
        {
            timeSlots.add(slot);
            AppUtils.logInfo("NotificationCustomSettingsFragment", "toggleTime add");
        }

        // Example: with timeSlots ["Midday"], toggleTime("Midday", false) empties the list, so the
        // save button is disabled.
        updateSaveButton();
    }

    // ── Enable/disable save button based on selection state ─────────────────

    public final void updateSaveButton()
    {
        // Either list being empty disables saving; one slot but no days gives alpha 125 of 255 and
        // a disabled button.
        if (timeSlots.size() == 0 || days.size() == 0)
        {
            saveButton.getBackground().setAlpha(125);
            saveButton.setEnabled(false);
        }
        else
        {
            saveButton.getBackground().setAlpha(255);
            saveButton.setEnabled(true);
        }
    }

    /** updateSaveButton under the name the day buttons call after a press. */
    public final void updateSelection()
    {
        updateSaveButton();
    }

    // ── Configure a single day-of-week button ───────────────────────────────

    public final void configureDayButton(View view, int buttonId, String day, String label, int size)
    {
        CircleButton day2 = view.findViewById(buttonId);

        // A button starts selected only when its day key is already in days.
        if (days.contains(day))
        {
            day2.setSelected(true);
        }
        else
        {
            day2.setSelected(false);
        }

        day2.setTextSize(18.0f);
        day2.setText(label);
        day2.setId(day);
        // size is used for both width and height, so the button is square.
        day2.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        // Presses come back to this fragment as the PressListener.
        day2.setOnPressListener(this);
    }
}
