// Stand-in for Firebase In-App Messaging's trigger stream module (not served): no campaign listens
// for triggers, so its steps pass nothing on.
package com.google.firebase.inappmessaging.internal.injection.modules;

public class ProgrammaticContextualTriggerFlowableModule {
    public static void a(Object emitter, String trigger) {
    }

    public static void b(ProgrammaticContextualTriggerFlowableModule module, Object emitter) {
    }
}
