// Stand-in for Firebase Sessions' session event (not served): the event's encoded form.
package com.google.firebase.sessions;

public class SessionEvent {
    private final byte[] encoded;

    public SessionEvent(byte[] encoded) {
        this.encoded = encoded;
    }

    public byte[] getEncoded() {
        return encoded;
    }
}
