/*
 * Turns the result of a Play services Task into an IdListener call. On success the result is cast
 * to String and passed to onId. On failure only a log line is written and the listener is not
 * called. Mode 0 uses the FCM token messages (PushManager.fetchToken). Any other mode uses the
 * Installations messages (PushManager.execute and RegistrationChain pass 1).
 */
package app.push;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class CompleteListener implements OnCompleteListener
{
    public final IdListener callback;
    public final int mode;

    public CompleteListener(final IdListener _callback, final int _mode)
    {
        mode = _mode;
        callback = _callback;
    }

    @Override
    public final void onComplete(final Task _task)
    {
        IdListener listener = callback;

        switch (mode)
        {
            case 0:
                if (!_task.isSuccessful())
                {
                    Log.w("Z1.e", "Fetching FCM registration token failed", _task.getException());
                }
                else
                {
                    // The cast assumes the task yields a String; any other result type throws
                    // ClassCastException before the listener runs.
                    listener.onId((String)_task.getResult());
                }
                break;

            default:
                if (_task.isSuccessful())
                {
                    Log.d("Installations", "Installation ID: " + _task.getResult());
                    listener.onId((String)_task.getResult());
                }
                else
                {
                    Log.e("Installations", "Unable to get Installation ID");
                }
                break;
        }
    }
}
