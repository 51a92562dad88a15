// Stand-in for Firebase In-App Messaging's programmatic triggers (not served): the type of their
// listener.
package com.google.firebase.inappmessaging.internal;

public class ProgramaticContextualTriggers {
    public interface Listener {
        void onEventTrigger(String trigger);
    }
}
