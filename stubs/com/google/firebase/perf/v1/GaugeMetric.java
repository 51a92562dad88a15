// Stand-in for Firebase Performance Monitoring's metric model (not served).
package com.google.firebase.perf.v1;

public final class GaugeMetric {
}
