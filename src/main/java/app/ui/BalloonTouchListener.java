/*
 * Chooses its behaviour by kind on every touch: kind 1 casts target to a Fragment, kind 2 ignores
 * target, and any other kind casts target to a Balloon. The boolean returned decides whether the
 * touched view still handles the event itself, which is what separates letting a scroll continue
 * from blocking it.
 */
package app.ui;

import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.skydoves.balloon.Balloon;

/**
 * Touch handling by kind. 1: the search results (target the fragment) are touched to scroll, so
 * the keyboard goes away and the scroll goes on. 2: the station card's cover layout takes the
 * touches so that they do not reach the map beneath. 4: a tooltip balloon (target) closes on a
 * touch outside it.
 */
public final class BalloonTouchListener implements View.OnTouchListener {
    public final Object target;
    public final int kind;

    public BalloonTouchListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (kind) {
            case 1:
                FragmentActivity activity = ((Fragment) target).getActivity();
                // Skipped while the fragment is detached or nothing has focus, since there is then
                // no window token to hide the keyboard from.
                if (activity != null && activity.getCurrentFocus() != null) {
                    ((InputMethodManager) activity.getSystemService(InputMethodManager.class))
                            .hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
                }
                // Returning false leaves the event unconsumed, so the list still scrolls after the
                // keyboard is hidden.
                return false;
            case 2:
                // Consuming every touch is what keeps it from reaching the views below.
                return true;
            default:
                // Any other action, including touches inside the balloon, is left to the balloon's
                // own views.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    ((Balloon) target).dismiss();
                    return true;
                }
                return false;
        }
    }
}
