package fragments;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import uk.co.teldera.isubway.ui.RoutePlannerFragment;

/** The keyboard's action key in the destination field plans the route, as the plan button does. */
public final class EditorActionListener implements TextView.OnEditorActionListener {
    public final RoutePlannerFragment fragment;
    public final int mode;

    public EditorActionListener(RoutePlannerFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_GO
                || actionId == EditorInfo.IME_ACTION_DONE) {
            fragment.planCard.performClick();
            return true;
        }
        return false;
    }
}
