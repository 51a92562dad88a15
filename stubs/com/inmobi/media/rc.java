// Stand-in for InMobi (not served): internal; its entry points, named by the app's merged callbacks, do nothing.
package com.inmobi.media;

import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import java.util.Map;

public class rc {
    public static void a(rc owner) {
    }

    public static void b(rc owner) {
    }

    public static void c(rc owner) {
    }

    public static void a(rc owner, AdMetaInfo info) {
    }

    public static void a(rc owner, p1_2 value) {
    }

    public static void a(rc owner, byte[] bytes) {
    }

    public static void a(rc owner, String text) {
    }

    public static void a(rc owner, Xb value) {
    }

    public static void a(rc owner, Map<?, ?> map) {
    }

    public static void b(rc owner, Map<?, ?> map) {
    }

    public static void a(rc owner, InMobiAdRequestStatus status) {
    }

    public static void b(rc owner, InMobiAdRequestStatus status) {
    }

    public static void a(E0_2 marker, rc owner, InMobiAdRequestStatus status) {
    }
}
