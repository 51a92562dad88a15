// Stand-in for Firebase Realtime Database (not served): each database is a local JSON file in the
// app's files folder, firebase_database.json for the default one and
// firebase_database_<URL with each run of other characters than letters and digits as "_">.json
// for one named by its URL. References write into it (see DatabaseReference).
package com.google.firebase.database;

import com.google.firebase.FirebaseApp;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FirebaseDatabase {
    private static final Map<String, FirebaseDatabase> instances = new HashMap<>();
    private static FirebaseApp instancesApp;

    final FirebaseApp app;
    final File file;

    private FirebaseDatabase(FirebaseApp app, File file) {
        this.app = app;
        this.file = file;
    }

    public static FirebaseDatabase getInstance() {
        return getInstance("");
    }

    public static synchronized FirebaseDatabase getInstance(String url) {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instancesApp != app) {
            instances.clear();
            instancesApp = app;
        }
        FirebaseDatabase database = instances.get(url);
        if (database == null) {
            // Any string is accepted as a URL; the library's getInstance(url) throws
            // DatabaseException for one it cannot parse.
            String name = url.isEmpty() ? "firebase_database.json"
                    : "firebase_database_" + url.replaceAll("[^A-Za-z0-9]+", "_") + ".json";
            database = new FirebaseDatabase(app, new File(app.getApplicationContext().getFilesDir(), name));
            instances.put(url, database);
        }
        return database;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }
}
