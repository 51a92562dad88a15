/*
 * Flips the expanded flag stored under one key in the owning fragment's shared expandedStates map,
 * then shows or hides the section layout to match. Mode 0 shows the state by rotating a floating
 * action button; any other mode relabels a material button.
 */
package app.ui;

import android.view.View;
import android.widget.LinearLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.HashMap;

// Expands or collapses a section and updates its toggle (FAB rotation or Show/Hide text)
public final class ExpandToggleListener implements View.OnClickListener {
    /**
     * Mode 0 expects toggledDay to be a FloatingActionButton and any other value a MaterialButton;
     * the cast in onClick throws otherwise.
     */
    public final int mode;
    public final DebugInfoFragment owner;
    public final String timeSlots;
    public final LinearLayout expandedLayout;
    public final View toggledDay;

    public ExpandToggleListener(DebugInfoFragment debugInfoFragment, String timeSlots, LinearLayout expandedLayout, View toggledDay, int n) {
        this.mode = n;
        this.owner = debugInfoFragment;
        this.timeSlots = timeSlots;
        this.expandedLayout = expandedLayout;
        this.toggledDay = toggledDay;
    }

    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                Boolean bl = Boolean.TRUE;
                HashMap hashMap = this.owner.expandedStates;
                String key = this.timeSlots;
                // A missing key gives null, which does not equal TRUE, so a section starts
                // collapsed and its first click expands it.
                boolean alreadyExpanded = bl.equals(hashMap.get(key));
                hashMap.put(key, !alreadyExpanded);
                View toggleView = this.toggledDay;

                // 8 is View.GONE and 0 is View.VISIBLE, so a section that was expanded is hidden.
                this.expandedLayout.setVisibility(alreadyExpanded ? 8 : 0);

                FloatingActionButton floatingActionButton = (FloatingActionButton)toggleView;
                floatingActionButton.setImageResource(android.R.drawable.ic_menu_more);
                // An expanded section turns the icon 180 degrees; collapsing restores 0.
                float f = alreadyExpanded ? 0.0f : 180.0f;
                floatingActionButton.setRotation(f);
                return;

            default:
                bl = Boolean.TRUE;
                hashMap = this.owner.expandedStates;
                key = this.timeSlots;
                alreadyExpanded = bl.equals(hashMap.get(key));
                hashMap.put(key, !alreadyExpanded);
                toggleView = this.toggledDay;

                this.expandedLayout.setVisibility(alreadyExpanded ? 8 : 0);

                String text = alreadyExpanded ? "Show" : "Hide";
                ((MaterialButton)toggleView).setText(text);
        }
    }
}
