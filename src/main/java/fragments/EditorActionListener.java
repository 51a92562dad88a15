/*
 * Maps the keyboard's action key to one of two behaviours, picked by the constructor used. The
 * fragment constructor leaves field null, and the TextView constructor leaves fragment null. Each
 * mode reads only its own one of these.
 */
package fragments;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import uk.co.teldera.isubway.ui.RoutePlannerFragment;

/**
 * The keyboard's action key. Mode 0: in the route planner's destination field it plans the route,
 * as the plan button does. Mode 1: a FocusableTextInputEditText gives up its focus, as it does on
 * the back key, and the keyboard goes on to close.
 */
public final class EditorActionListener implements TextView.OnEditorActionListener {
    public final RoutePlannerFragment fragment;
    public final int mode;
    public final TextView field;

    public EditorActionListener(RoutePlannerFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
        this.field = null;
    }

    public EditorActionListener(TextView field, int mode) {
        this.fragment = null;
        this.mode = mode;
        this.field = field;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (mode == 1) {
            field.clearFocus();
            // Returning false leaves the action unconsumed, so the system's default handling still
            // runs.
            return false;
        }
        // Only search, go and done count. Any other action id returns false and is left to the
        // system, and the KeyEvent is not looked at.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_GO
                || actionId == EditorInfo.IME_ACTION_DONE) {
            // performClick runs whatever click listener the plan card has. Returning true marks
            // the action as handled.
            fragment.planCard.performClick();
            return true;
        }
        return false;
    }
}
