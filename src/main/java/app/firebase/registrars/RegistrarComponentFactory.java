/*
 * Builds one Firebase component per call to create by handing the stored qualifier and the
 * container to a static method picked by type. Type 0 goes to FirebasePerfRegistrar, 1 to
 * DefaultHeartBeatController and any other value to RemoteConfigRegistrar. Both fields are final,
 * so one instance builds the same kind of component on every call.
 */
package app.firebase.registrars;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.components.Qualified;
import com.google.firebase.heartbeatinfo.DefaultHeartBeatController;
import com.google.firebase.perf.FirebasePerfRegistrar;
import com.google.firebase.remoteconfig.RemoteConfigRegistrar;

/**
 * Component factory that delegates to one of several registrars, chosen by {@code type}.
 */
public final class RegistrarComponentFactory implements ComponentFactory {
    public final int type;
    public final Qualified qualified;

    public RegistrarComponentFactory(Qualified qualified, int i) {
        this.type = i;
        this.qualified = qualified;
    }

    @Override
    public final Object create(ComponentContainer componentContainer) {
        int i = this.type;
        Qualified qualified = this.qualified;
        // Only 0 and 1 are matched; any other type, for example 2 or -1, falls to the Remote
        // Config branch.
        switch (i) {
            case 0:
                return FirebasePerfRegistrar.b(qualified, componentContainer);
            case 1:
                return DefaultHeartBeatController.c(qualified, componentContainer);
            default:
                return RemoteConfigRegistrar.a(qualified, componentContainer);
        }
    }
}
