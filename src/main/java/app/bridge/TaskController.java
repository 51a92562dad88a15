/*
 * Forwards each fetched id unchanged to the callback it was given; kind is stored but does not
 * affect the forwarding.
 */
package app.bridge;

import app.push.IdListener;
import app.push.TextCallback;

/**
 * Hands an id that the push code fetched (an installation id or a token) on to a TextCallback
 * (kind 11, the one kind its callers use).
 */
public final class TaskController implements IdListener {
    public final TextCallback callback;
    public final int kind;

    public TaskController(TextCallback callback, int kind) {
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public void onId(String id) {
        callback.onText(id);
    }
}
