/*
 * Hides the soft keyboard when the view it is attached to loses focus, looking up the
 * InputMethodManager from the stored activity each time. Gaining focus does nothing, and kind is
 * never read.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Focus listener of a text field whose keyboard was opened for it (SwitchRunnable kind 4, the
 * favourite route's name field): when the field loses focus, the keyboard is hidden again.
 */
public final class LocationRequestSpec implements View.OnFocusChangeListener {
    public final Activity activity;
    public final int kind;

    public LocationRequestSpec(Activity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The token comes from the view losing focus, which ties the hide request to that
            // view's window; flag 0 asks for no special hide behaviour.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
