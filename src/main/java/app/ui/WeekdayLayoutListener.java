/*
 * Runs once after the day container is laid out: it reads the container's measured width, has the
 * fragment configure all seven day buttons at that size with their localized labels, and then
 * unregisters itself.
 */
package app.ui;

import android.view.View;
import android.view.ViewTreeObserver;

import uk.co.teldera.isubway.R;

// Sizes and labels the day buttons once the day container has been measured
public final class WeekdayLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
    public final NotificationSettingsFragment owner;
    public final View root;

    public WeekdayLayoutListener(NotificationSettingsFragment notificationSettingsFragment, View view)
    {
        owner = notificationSettingsFragment;
        root = view;
    }

    public final void onGlobalLayout()
    {
        NotificationSettingsFragment fragment = this.owner;
        // Integer width over 8, so seven square buttons leave one eighth spare; a 1080 px
        // container gives 135 px buttons using 945 px.
        int buttonSize = fragment.dayContainer.getMeasuredWidth() / 8;

        // getString needs the fragment to be attached, so without an activity the buttons are
        // skipped for this pass.
        if (fragment.getActivity() != null)
        {
            String mondayLabel = fragment.getString(2131952187);
            View rootView = root;
            fragment.configureDayButton(rootView, R.id.button_mon, "monday",    mondayLabel, buttonSize);
            fragment.configureDayButton(rootView, R.id.button_tue, "tuesday",   fragment.getString(2131952670), buttonSize);
            fragment.configureDayButton(rootView, R.id.button_wed, "wednesday", fragment.getString(2131952704), buttonSize);
            fragment.configureDayButton(rootView, R.id.button_thu, "thursday",  fragment.getString(2131952610), buttonSize);
            fragment.configureDayButton(rootView, R.id.button_fri, "friday",    fragment.getString(2131952017), buttonSize);
            fragment.configureDayButton(rootView, R.id.button_sat, "saturday",  fragment.getString(2131952504), buttonSize);
            fragment.configureDayButton(rootView, R.id.button_sun, "sunday",    fragment.getString(2131952581), buttonSize);
        }

        // Removed whatever happened above, so a pass with no activity leaves the buttons
        // unconfigured for good.
        fragment.dayContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
