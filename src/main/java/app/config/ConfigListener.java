/*
 * Runs an optional action when a remote config task completes; the constructor used fixes the kind
 * and whether an action exists.
 */
package app.config;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigInfo;

/**
 * An entry in RemoteConfig.listeners, told after a fetch. kind 0: target is the RemoteConfig and
 * action starts the beta feedback connection; given to the ensureInitialized task, it runs action
 * when that completes. kind 1: target is the home screen's Ref.BooleanRef, set when
 * side_menu_links holds the "sub_offer" row.
 */
public final class ConfigListener implements OnCompleteListener<FirebaseRemoteConfigInfo> {
    public final int kind;
    public final Object target;
    public final Runnable action;

    public ConfigListener(Object target) {
        this.kind = 1;
        this.target = target;
        this.action = null;
    }

    public ConfigListener(Object target, Runnable action) {
        this.kind = 0;
        this.target = target;
        this.action = action;
    }

    @Override
    public void onComplete(Task<FirebaseRemoteConfigInfo> task) {
        // Only kind 0 has an action, and it runs on success and failure alike; a kind 1 listener
        // does nothing here when the task completes.
        if (action != null) {
            action.run();
        }
    }
}
