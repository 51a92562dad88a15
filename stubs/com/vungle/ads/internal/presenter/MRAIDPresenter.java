// Stand-in for Liftoff Vungle (not served): the MRAID presenter type; its entry point does nothing.
package com.vungle.ads.internal.presenter;

public class MRAIDPresenter {
    public static void c(MRAIDPresenter presenter, boolean flag, String first, String second) {
    }
}
