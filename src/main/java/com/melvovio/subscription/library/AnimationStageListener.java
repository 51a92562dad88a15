/*
 * Drives a two-stage Lottie sequence on a PurchaseOverlay and the steps after it, with one
 * listener instance per stage. A phase 0 listener on the primary animation hands over to the
 * secondary animation with a new phase 2 listener while the overlay is running; otherwise it calls
 * the overlay's hide methods. The phase 2 listener swaps the animations for the loading view and
 * schedules a delayed task on the overlay's handler. A phase 1 listener only hides the container.
 * Only onAnimationEnd acts; the other callbacks are empty.
 */
package com.melvovio.subscription.library;

import android.animation.Animator;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;

public final class AnimationStageListener implements Animator.AnimatorListener {
        public final int phase;
        public final PurchaseOverlay holder;

        public AnimationStageListener(PurchaseOverlay holder, int phase) {
            this.phase = phase;
            this.holder = holder;
        }

        @Override
        public final void onAnimationStart(Animator animation) {
        }

        // 0: first animation finished, 1: hide the overlay, otherwise: second animation finished
        @Override
        public final void onAnimationEnd(Animator animation) {
            switch(phase) {
                case 0: {
                    PurchaseOverlay overlay = holder;
                    ((LottieAnimationView) overlay.primaryAnimation).removeAnimatorListener(this);
                    // When running is false by the time the first animation ends, the secondary
                    // animation is never played and hideLottieViews and hideViews run instead.
                    if (overlay.running) {
                        ((LottieAnimationView) overlay.primaryAnimation).setVisibility(View.GONE);
                        ((LottieAnimationView) overlay.secondaryAnimation).setVisibility(View.VISIBLE);
                        LottieAnimationView secondAnimation = (LottieAnimationView) overlay.secondaryAnimation;
                        // The new listener uses phase 2, so the default branch below handles the
                        // end of the secondary animation. setRepeatCount(0) makes it play once so
                        // that this end actually arrives.
                        AnimationStageListener listener = new AnimationStageListener(overlay, 2);
                        secondAnimation.addAnimatorListener(listener);
                        ((LottieAnimationView) overlay.secondaryAnimation).setRepeatCount(0);
                        ((LottieAnimationView) overlay.secondaryAnimation).playAnimation();
                    }
                    else {
                        overlay.hideLottieViews();
                        overlay.hideViews();
                    }
                    return;
                }
                case 1:
                    ((View) holder.container).setVisibility(View.GONE);
                    return;
                default: {
                    PurchaseOverlay overlay = holder;
                    ((LottieAnimationView) overlay.secondaryAnimation).removeAnimatorListener(this);
                    overlay.hideLottieViews();
                    ((View) overlay.loadingView).setVisibility(View.VISIBLE);
                    ((View) overlay.loadingView).setAlpha(0.0F);
                    // The loading view's current top margin is read before anything changes it and
                    // is handed to TopMarginAnimation. That animation runs for the platform long
                    // animation time, while the fade from alpha 0 to 1 runs alongside it over the
                    // medium time.
                    int topMargin = ((RelativeLayout.LayoutParams) ((View) overlay.loadingView).getLayoutParams()).topMargin;
                    Animation animation1 = new TopMarginAnimation(overlay, topMargin);
                    animation1.setDuration(((View) overlay.loadingView).getContext().getResources()
                            .getInteger(android.R.integer.config_longAnimTime));
                    ((View) overlay.loadingView).startAnimation(animation1);
                    ((View) overlay.loadingView).animate().alpha(1.0F)
                            .setDuration(((View) overlay.loadingView).getContext().getResources()
                            .getInteger(android.R.integer.config_mediumAnimTime)).start();
                    ((Handler) overlay.handler).postDelayed(new com.google.firebase.inappmessaging.internal.g_2(overlay, 4), 2000L);
                    // The posted task runs 2000 ms after the secondary animation ends, whether or
                    // not the two view animations started above have finished.
                    return;
                }
            }
        }

        @Override
        public final void onAnimationCancel(Animator animation) {
        }

        @Override
        public final void onAnimationRepeat(Animator animation) {
        }
    }
