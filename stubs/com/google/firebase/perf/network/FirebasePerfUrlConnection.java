// Stand-in for Firebase Performance Monitoring's URLConnection hook (not served): hands the
// connection back as it is, recording nothing.
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {
    public static Object instrument(Object connection) {
        return connection;
    }
}
