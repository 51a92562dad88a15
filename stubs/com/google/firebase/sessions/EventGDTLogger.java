// Stand-in for Firebase Sessions' event logger (not served): its encoding step gives the bytes a
// Data Transport transport sends.
package com.google.firebase.sessions;

public class EventGDTLogger {
    public static byte[] a(EventGDTLogger logger, SessionEvent event) {
        return event.getEncoded();
    }
}
