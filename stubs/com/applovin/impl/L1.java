// Stand-in for AppLovin (not served): a merged lambda holder; kind 2 (the only one the app makes)
// shows a tooltip's content view with a circular reveal of the given duration.
package com.applovin.impl;

import android.animation.Animator;
import android.view.View;
import android.view.ViewAnimationUtils;

public class L1 implements Runnable {
    private final View view;
    private final long duration;
    private final int kind;

    public L1(View view, long duration, int kind) {
        this.view = view;
        this.duration = duration;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind != 2 || !view.isAttachedToWindow()) {
            return;
        }
        view.setVisibility(View.VISIBLE);
        int radius = Math.max(view.getWidth(), view.getHeight());
        Animator reveal = ViewAnimationUtils.createCircularReveal(view, view.getWidth() / 2,
                view.getHeight() / 2, 0f, radius);
        reveal.setDuration(duration);
        reveal.start();
    }
}
