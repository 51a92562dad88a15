// Stand-in for Liftoff Vungle (not served): the native ad presenter type; its entry point does nothing.
package com.vungle.ads.internal.presenter;

import android.content.DialogInterface;

public class NativeAdPresenter {
    public static void a(NativeAdPresenter presenter, DialogInterface dialog, int which) {
    }
}
