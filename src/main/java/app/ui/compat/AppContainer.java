/*
 * Implements IdListener, but only a kind 3 holder acts on an id; other kinds just carry their
 * fields. The token and the counters are written in the same call, so the stored hash matches the
 * token that call received.
 */
package app.ui.compat;

import android.content.Context;
import android.content.SharedPreferences;

import app.push.IdListener;
import app.push.PushManager;

import okhttp3.Call;

/**
 * A holder whose role the kind names. container is the shared instance (kind 0); kind 2 holds the
 * paint and line style of a route leg that VerticalLineSegmentView draws; kind 3 (first the push
 * manager, second the answered registration call) takes the push token fetched after a
 * registration, keeps it on the push manager for its next request and records the registration in
 * the "firebasecounters" preferences: when (last_check, and dateRegistered the first time) and for
 * which token (hash), so that the next start registers again only when the token changes or the
 * interval has passed.
 */
public final class AppContainer implements IdListener {
    /**
     * Created when the class loads and shared by all users of kind 0.
     */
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
        // A null id leaves the token and every counter as they were.
        if (kind == 3 && id != null) {
            ((PushManager) first).token = id;
            // the registration request carries its context as its tag
            Context context = (Context) ((Call) second).request().tag();
            SharedPreferences counters = context.getSharedPreferences("firebasecounters", 0);
            long now = System.currentTimeMillis();
            // Only the token's String.hashCode is stored, not the token itself.
            SharedPreferences.Editor editor = counters.edit().putLong("last_check", now).putInt("hash", id.hashCode());
            // A missing or non-positive value counts as never registered, so the first
            // registration time is written once and then kept.
            if (counters.getLong("dateRegistered", 0L) <= 0L) {
                editor.putLong("dateRegistered", now);
            }
            // apply writes in the background, and all three values go out in one commit of this
            // editor.
            editor.apply();
        }
    }
}
