/*
 * Component factory that dispatches on an integer fixed at construction to one of twelve static
 * registrar calls and returns whatever that call builds from the container, so one class can stand
 * in for many separate factories.
 */
package app.components;

import com.google.firebase.abt.component.AbtRegistrar;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.concurrent.ExecutorsRegistrar;
import com.google.firebase.database.DatabaseRegistrar;
import com.google.firebase.datatransport.TransportRegistrar;
import com.google.firebase.installations.FirebaseInstallationsRegistrar;
import com.google.firebase.perf.FirebasePerfRegistrar;
import com.google.firebase.platforminfo.DefaultUserAgentPublisher;

public final class RegistrarFactory implements ComponentFactory {
    /**
     * Chooses the branch in create; being final, it makes each instance always produce the same
     * kind of component.
     */
    public final int kind;

    public RegistrarFactory(int i) {
        this.kind = i;
    }

    @Override
    public final Object create(ComponentContainer container) {
        // Kinds 0 to 10 map one-to-one to a registrar call; any other value, negative or above 10,
        // falls through to DefaultUserAgentPublisher.a, so an out-of-range kind raises no error.
        switch (kind) {
            case 0:
                return AbtRegistrar.a(container);
            case 1:
                return TransportRegistrar.c(container);
            case 2:
                return TransportRegistrar.b(container);
            case 3:
                return TransportRegistrar.a(container);
            case 4:
                return FirebasePerfRegistrar.a(container);
            case 5:
                return ExecutorsRegistrar.g(container);
            case 6:
                return ExecutorsRegistrar.e(container);
            case 7:
                return ExecutorsRegistrar.a(container);
            case 8:
                return ExecutorsRegistrar.d(container);
            case 9:
                return DatabaseRegistrar.a(container);
            case 10:
                return FirebaseInstallationsRegistrar.a(container);
            default:
                return DefaultUserAgentPublisher.a(container);
        }
    }
}
