// Stand-in for InMobi (not served): internal types that the app's merged callbacks pass to its entry points.
package com.inmobi.media;

public class V2 {
    public static class a_2 {
    }

    public static class l_2 {
    }
}
