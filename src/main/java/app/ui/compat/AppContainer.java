package app.ui.compat;

import app.push.IdListener;
import app.push.PushManager;

/**
 * A holder whose role the kind names. container is the shared instance (kind 0); kind 2 holds the
 * paint and line style of a route leg that VerticalLineSegmentView draws; kind 3 takes the push
 * token fetched again after a registration answer and keeps it on the push manager (first) for
 * its next request.
 */
public final class AppContainer implements IdListener {
    public static final AppContainer container = new AppContainer(0, false);

    public final int kind;
    public Object paint;
    public Object style;
    public final Object first;
    public final Object second;

    public AppContainer(int kind, boolean flag) {
        this.kind = kind;
        this.first = null;
        this.second = null;
    }

    public AppContainer(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public void onId(String id) {
        if (kind == 3 && id != null) {
            ((PushManager) first).token = id;
        }
    }
}
