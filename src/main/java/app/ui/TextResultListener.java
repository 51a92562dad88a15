package app.ui;

import android.widget.TextView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import app.tasks.SwitchRunnable;

/**
 * A combined callback class designed to handle two distinct types of asynchronous text updates: one for successful data retrieval and another for when the operation fails.
 */
public final class TextResultListener implements OnSuccessListener, OnFailureListener {
    public final DebugInfoFragment fragment;
    public final TextView textView;

    public TextResultListener(DebugInfoFragment fragment, TextView textView) {
        this.fragment = fragment;
        this.textView = textView;
    }

    /**
     * Both callbacks post to the UI thread. requireActivity throws IllegalStateException if the
     * fragment has detached before the result arrives.
     */
    @Override
    public void onFailure(Exception e) {
        fragment.requireActivity().runOnUiThread(new DispatchRunnable(textView, 0));
    }

    @Override
    public void onSuccess(Object o) {
        // The success result must be a String, or this cast throws ClassCastException.
        String str = (String) o;
        fragment.requireActivity().runOnUiThread(new SwitchRunnable(3, textView, str));
    }
}
