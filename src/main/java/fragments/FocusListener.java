/*
 * Reacts only when a route-planner view gains focus. It either hides the keyboard or records which
 * input field the next search result belongs to. Through the search view model's searchEnabled
 * flag it also re-enables the search.
 */
package fragments;

import android.view.View;

import uk.co.teldera.isubway.ui.RoutePlannerFragment;
import uk.co.teldera.isubway.utils.AppUtils;

/**
 * Focus changes on the route planner. Mode 1 (start field) and 2 (destination field) make the
 * focused field the one that the next search result fills (requestCode 23346 or 363) and turn the
 * search back on; mode 0 (the plan button) hides the keyboard.
 */
public final class FocusListener implements View.OnFocusChangeListener {
    public final RoutePlannerFragment fragment;
    public final int mode;

    public FocusListener(RoutePlannerFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Losing focus is ignored, so moving away from a field never clears requestCode.
        if (!hasFocus) {
            return;
        }
        switch (mode) {
            case 0:
                AppUtils.hideKeyboard(fragment.getActivity());
                return;
            case 1:
                fragment.requestCode = 23346;
                // setValue is LiveData's main-thread setter; focus callbacks arrive on the main
                // thread.
                fragment.searchViewModel.searchEnabled.setValue(Boolean.TRUE);
                return;
            // Any mode other than 0 and 1 is treated as the destination field.
            default:
                fragment.requestCode = 363;
                fragment.searchViewModel.searchEnabled.setValue(Boolean.TRUE);
        }
    }
}
