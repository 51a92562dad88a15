/*
 * Forwards each checkbox change to the owning fragment's toggleTime with the slot key for its
 * index; indexes above 4 take the all-day branch, which also locks or unlocks the three middle
 * slots.
 */
package app.ui;

import android.widget.CompoundButton;

// Maps the listener index to a notification time-slot key; index 5 is the all-day switch
public final class TimeSlotCheckListener implements CompoundButton.OnCheckedChangeListener
{
    public final int slot;
    public final NotificationSettingsFragment owner;

    public TimeSlotCheckListener(NotificationSettingsFragment notificationSettingsFragment, int n)
    {
        slot = n;
        owner = notificationSettingsFragment;
    }

    public final void onCheckedChanged(CompoundButton compoundButton, boolean toggled)
    {
        switch (slot)
        {
            case 0: owner.toggleTime("Early+Morning", toggled);  return;
            case 1: owner.toggleTime("Rush+Hour+AM",  toggled);  return;
            case 2: owner.toggleTime("Midday",        toggled);  return;
            case 3: owner.toggleTime("Rush+Hour+PM",  toggled);  return;
            case 4: owner.toggleTime("Late+Evening",  toggled);  return;
            default:
                // All-day switch
                NotificationSettingsFragment owner2 = owner;
                // All+Day is recorded first; resetTimeSlots then unchecks the middle boxes, whose
                // own listeners drop their keys, so ["Midday"] becomes ["Midday", "All+Day"] and
                // then ["All+Day"].
                owner2.toggleTime("All+Day", toggled);
                if (toggled)
                {
                    owner2.resetTimeSlots();
                }
                else
                {
                    // Turning all-day off only re-enables the boxes; they stay unchecked and their
                    // slots are not restored.
                    owner2.rushHourAmBox.setEnabled(true);
                    owner2.middayBox.setEnabled(true);
                    owner2.rushHourPmBox.setEnabled(true);
                }
        }
    }
}
