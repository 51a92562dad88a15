// Stand-in for Firebase Installations (not served): the installation id is made once on this
// device and kept in the shared preferences "firebase_installations" (key "fid").
package com.google.firebase.installations;

import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseInstallations {
    private static FirebaseInstallations instance;

    private final FirebaseApp app;

    private FirebaseInstallations(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized FirebaseInstallations getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseInstallations(app);
        }
        return instance;
    }

    public synchronized Task<String> getId() {
        SharedPreferences prefs = app.getApplicationContext().getSharedPreferences("firebase_installations", 0);
        String id = prefs.getString("fid", null);
        if (id == null) {
            // Keeps 22 of the UUID's 32 hex digits; the library's ids are also 22 characters long
            // but are drawn from URL-safe base64.
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 22);
            prefs.edit().putString("fid", id).apply();
        }
        return Tasks.forResult(id);
    }
}
