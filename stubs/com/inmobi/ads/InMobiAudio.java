// Stand-in for InMobi (not served): the audio ad type; its entry point does nothing.
package com.inmobi.ads;

public class InMobiAudio {
    public static void a(InMobiAudio audio) {
    }
}
