/*
 * Drives the purchase overlay shown while a purchase runs. bindViews looks up the container, two
 * Lottie animations, a loading view and a placeholder view, makes a Handler on the calling
 * thread's looper and hides everything. showOverlay fades the container in, loops the primary
 * animation without end and gives a PurchaseStarter the fade's animator callbacks. reset stops the
 * looping, hides all views and reports onHidden to the listener. Every view is held as Object and
 * cast where it is used, so bindViews must run before any other method.
 */
package com.melvovio.subscription.library;

import app.callback2.DispatchTask;

import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.ProductDetails;

import com.airbnb.lottie.LottieAnimationView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.concurrent.Executor;

import storage.CompressedFileHandler;

public final class PurchaseOverlay {
    public Object container;
    public Object handler;
    public Object listener;
    public Object loadingView;
    public Object placeholderView;
    public Object primaryAnimation;
    /**
     * Set to true by the owning fragment when a purchase arrives; reset sets it back to false.
     */
    public boolean running = false;
    public Object secondaryAnimation;

    public PurchaseOverlay(int mode) {
    }

    public void hideViews() {
        // Visibility 0 is VISIBLE. A visible container fades to alpha 0, and an
        // AnimationStageListener with stage 1 handles the end of that fade. A container that is
        // not visible is set to GONE (8) straight away.
        if (((View) this.container).getVisibility() == 0) {
            ((View) this.container).animate().alpha(0.0f).setListener(new AnimationStageListener(this, 1)).start();
        } else {
            ((View) this.container).setVisibility(8);
        }
        ((View) this.loadingView).setVisibility(8);
        ((View) this.placeholderView).setVisibility(8);
    }

    public void bindViews(View view) {
        this.container = view.findViewById(2131363176);
        this.primaryAnimation = (LottieAnimationView) view.findViewById(2131363174);
        this.secondaryAnimation = (LottieAnimationView) view.findViewById(2131363173);
        this.loadingView = view.findViewById(2131363179);
        this.placeholderView = view.findViewById(2131363168);
        this.handler = new Handler(Looper.myLooper());
        // Hiding everything here means the overlay always starts hidden, whatever the layout
        // declares.
        hideLottieViews();
        hideViews();
    }

    public void reset() {
        this.running = false;
        ((LottieAnimationView) this.primaryAnimation).setRepeatCount(0);
        hideLottieViews();
        hideViews();
        // listener is assigned by the owning fragment after bindViews; when it is null, no
        // callback is made.
        PurchaseFlowListener purchaseFlowListener = (PurchaseFlowListener) ((DialogFragment) this.listener);
        if (purchaseFlowListener != null) {
            purchaseFlowListener.onHidden();
        }
    }

    /**
     * Opens an asset through its file descriptor. A FileNotFoundException returns null instead of
     * throwing. When that exception's message contains "compressed", the object held in
     * placeholderView is also told through onCompressedFile. Any other IOException reaches the
     * caller.
     */
    public FileInputStream openAssetStream(AssetManager assetManager, String str) throws IOException {
        FileInputStream createInputStream;
        try {
            createInputStream = assetManager.openFd(str).createInputStream();
        } catch (FileNotFoundException e) {
            String message = e.getMessage();
            if (message != null && message.contains("compressed")) {
                ((CompressedFileHandler) this.placeholderView).onCompressedFile();
            }
            createInputStream = null;
        }
        return createInputStream;
    }

    public void hideLottieViews() {
        ((LottieAnimationView) this.secondaryAnimation).setVisibility(8);
        ((LottieAnimationView) this.primaryAnimation).setVisibility(8);
    }

    public void dispatch(int what, Serializable serializable) {
        ((Executor) this.container).execute(new DispatchTask(what, this, serializable, 4));
    }

    /**
     * The container is made visible at alpha 0 before it animates to 1, so it fades in rather than
     * appearing at once. A repeat count of -1 makes the primary animation loop until reset or
     * onPurchasesUpdated sets the count to 0.
     */
    public void showOverlay(FragmentActivity activity, ProductDetails productSku, String str) {
        ((View) this.container).setVisibility(0);
        ((View) this.container).setAlpha(0.0f);
        ((View) this.container).animate().alpha(1.0f).setListener(new PurchaseStarter(activity, productSku, str)).start();
        ((LottieAnimationView) this.primaryAnimation).setVisibility(0);
        ((View) this.placeholderView).setVisibility(0);
        ((LottieAnimationView) this.primaryAnimation).addAnimatorListener(new AnimationStageListener(this, 0));
        ((LottieAnimationView) this.primaryAnimation).setRepeatCount(-1);
        ((LottieAnimationView) this.primaryAnimation).playAnimation();
    }

    public PurchaseOverlay() {
    }
}
