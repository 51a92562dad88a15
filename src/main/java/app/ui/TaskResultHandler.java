package app.ui;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.inappmessaging.internal.DisplayCallbacksImpl;

import app.push.TextCallback;

/**
 * A result handler for completing TaskCompletionSource futures.
 * It can be passed to APIs expecting String callbacks (TextCallback), Object consumers or Throwable mappings.
 */
public final class TaskResultHandler implements TextCallback, io.reactivex.functions.Consumer, io.reactivex.functions.Function {
    public final TaskCompletionSource taskSource;

    /**
     * Only one completion can succeed. TaskCompletionSource.setResult throws IllegalStateException
     * if the task is already complete.
     */
    public TaskResultHandler(TaskCompletionSource source) {
        this.taskSource = source;
    }

    @Override
    public void onText(String text) {
        this.taskSource.setResult(text);
    }

    @Override
    public void accept(Object o) {
        this.taskSource.setResult(o);
    }

    @Override
    public Object apply(Object o) {
        // The Throwable path is delegated with the same source, so a result and an error also
        // cannot both complete it.
        return DisplayCallbacksImpl.h(this.taskSource, (Throwable) o);
    }
}
