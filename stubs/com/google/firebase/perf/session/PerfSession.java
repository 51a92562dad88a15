// Stand-in for Firebase Performance Monitoring's session (not served).
package com.google.firebase.perf.session;

public class PerfSession {
}
