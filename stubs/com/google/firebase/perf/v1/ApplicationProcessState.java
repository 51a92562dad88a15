// Stand-in for Firebase Performance Monitoring's app state model (not served).
package com.google.firebase.perf.v1;

public final class ApplicationProcessState {
}
