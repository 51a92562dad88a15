// Stand-in for Firebase's app object (not served): finds the running application, whose files
// folder the other Firebase stand-ins in stubs/ keep their local files in. A new application (as
// in each Robolectric test) gets a new FirebaseApp, and with it new instances of the stand-ins.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;
    private final Context applicationContext;

    private FirebaseApp(Context context) {
        this.applicationContext = context;
    }

    public static synchronized FirebaseApp getInstance() {
        Context application;
        try {
            // What Firebase's start-up provider hands over: the process's application.
            application = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no application in this process", e);
        }
        // The library's getInstance throws IllegalStateException when no default app was
        // initialized; this stub has no such step.
        if (instance == null || instance.applicationContext != application) {
            instance = new FirebaseApp(application);
        }
        return instance;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
