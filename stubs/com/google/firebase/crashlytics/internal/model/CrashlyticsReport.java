// Stand-in for Firebase Crashlytics' report model (not served): the types its steps are handed.
package com.google.firebase.crashlytics.internal.model;

public abstract class CrashlyticsReport {
    public abstract static class Session {
        public abstract static class Event {
        }
    }
}
