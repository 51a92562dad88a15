/*
 * Base dialog for the subscription purchase screen. newInstance picks the subclass from the
 * "offerFreeTrial" argument. loadSubscriptions copies the arguments into flags and activity-scoped
 * LiveData, then registers with SubscriptionManager. attachPresenter sets up the PurchaseOverlay
 * and the presenter. setupPager and setupVideo build the feature carousel, which auto-scrolls
 * every 2.5 seconds, and the looping background video. Purchase callbacks reset the overlay and
 * set the presenter's loading state. closeScreen and onDestroy record that the pages were seen and
 * unregister. onPause, onResume and onDestroy use videoView without a null check, so setupVideo
 * must have assigned it first.
 */
package com.melvovio.subscription.library;

import app.bridge.TaggedHolder;
import app.callback2.VideoErrorListener;
import app.route2.ClickHandler;
import app.ui.LayoutChangeListener;
import app.ui.ResultPagerAdapter;
import app.ui.TermsSpan;
import app.ui.UpsellManager;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.viewpager2.widget.ViewPager2;

import com.airbnb.lottie.LottieAnimationView;
import com.applovin.impl.sdk.nativeAd.e_2;

import app.upsell.UpsellController;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Timer;

public abstract class SubscriptionDialogFragment extends DialogFragment implements PurchaseListener, PurchaseFlowListener {
    public static final int DEFAULT_PAGE = 0;
    public VideoView videoView;
    /**
     * Set from the pager's height when setupPager runs; it is 0 if the pager has not been laid out
     * yet.
     */
    public int pagerHeight = 0;
    /**
     * List of OfferItem that ScreenPageChangeListener reads by page index; it is replaced
     * wholesale by setupPager.
     */
    public ArrayList features = new ArrayList();
    public SubscriptionViewModel viewModel;
    /**
     * Holds a SubscriptionFlowCallbacks, cast at every use; set by attachPresenter, which must run
     * before any purchase callback or resizeLayout.
     */
    public Object presenter;
    public ViewPager2 pager;
    /**
     * The carousel's auto-scroll timer; null means no auto-scroll is running.
     * ScreenPageChangeListener cancels it and recreates it.
     */
    public Timer timer;
    public PurchaseOverlay overlay;
    /**
     * When true, onPause and onResume leave the video as it is.
     */
    public boolean videoPausedByUser = false;
    public boolean fromOnboarding = false;
    public boolean fromRemoteUpsell = false;
    /**
     * Bound to the looper of the thread that constructs the fragment. ScrollTask posts page
     * advances here from the Timer thread.
     */
    public final Handler mainHandler = new Handler(Looper.myLooper());
    public int currentPage = 0;

    /**
     * A true "offerFreeTrial" gives a SubscriptionBenefitsFragment. False or missing gives an
     * UpsellScreenFragment. The bundle becomes the fragment's arguments.
     */
    public static SubscriptionDialogFragment newInstance(Bundle bundle) {
        SubscriptionDialogFragment subscriptionDialogFragment;
        if (bundle.getBoolean("offerFreeTrial")) {
            subscriptionDialogFragment = new SubscriptionBenefitsFragment();
        } else {
            subscriptionDialogFragment = new UpsellScreenFragment();
        }
        subscriptionDialogFragment.setArguments(bundle);
        return subscriptionDialogFragment;
    }

    /**
     * Receives the status bar height and then the navigation bar height, read from the view model
     * by resizeLayout.
     */
    public abstract void applyLayoutSize(int first, int second);

    /**
     * The presenter is stored even when no activity is attached, but the overlay is made and the
     * presenter started only with an activity. Setting overlay.listener to this makes
     * overlay.reset call back into onHidden.
     */
    public final void attachPresenter(View view, SubscriptionFlowCallbacks subscriptionFlowCallbacks, ViewGroup viewGroup) {
        this.presenter = subscriptionFlowCallbacks;
        if (getActivity() == null) {
            return;
        }
        this.overlay = new PurchaseOverlay();
        this.overlay.bindViews(view);
        this.overlay.listener = this;
        ((SubscriptionFlowCallbacks) this.presenter).showPurchaseScreen(getActivity(), viewGroup, this.fromOnboarding);
        ((SubscriptionFlowCallbacks) this.presenter).launchBillingFlow(this, view, this.overlay);
    }

    /**
     * Which close event is logged depends on fromOnboarding. The listener is removed before
     * purchases are refreshed, so the refresh result does not reach this closing screen.
     */
    public final void closeScreen() {
        if (this.fromOnboarding) {
            SubscriptionHelper.sendAnalyticEvent("Welcome_Privacy_Subscribe_Close");
        } else {
            SubscriptionHelper.sendAnalyticEvent("Sub_PurchaseScreen_Close");
        }
        if (getContext() != null) {
            UpsellManager.getInstance().getClass();
            UpsellManager.saveUserSeenSubscriptionPages(getContext());
        }
        ((UpsellManager) UpsellController.instance.upsellManager).markSubscriptionPagesSeen();
        SubscriptionManager.getInstance().removeListener(this);
        SubscriptionManager.getInstance().refreshPurchases();
        if (getDialog() != null) {
            getDialog().dismiss();
        }
    }

    public final void loadSubscriptions() {
        // The view model is scoped to the activity, so the bar heights stored here are still
        // available when resizeLayout and onDestroy read them.
        this.viewModel = (SubscriptionViewModel) new TaggedHolder((ViewModelStoreOwner) getActivity()).get(SubscriptionViewModel.class);
        if (getArguments() != null) {
            BaseBundle arguments = getArguments();
            if (arguments.getBoolean("fromOnboarding")) {
                this.fromOnboarding = true;
            }
            // fromRemoteUpsell is set again on every call, while fromOnboarding is only ever
            // switched on.
            if (arguments.getBoolean("fromRemoteUpsell")) {
                this.fromRemoteUpsell = true;
            } else {
                this.fromRemoteUpsell = false;
            }
            // The status bar height goes into the subscriptions LiveData and the navigation bar
            // height into the purchase LiveData. A missing or zero value leaves the earlier value
            // in place. resizeLayout and onDestroy read the heights from these same two slots.
            if (arguments.getInt("statusBarHeight") > 0) {
                this.viewModel.getSubscriptionsLiveData().setValue(arguments.getInt("statusBarHeight"));
            }
            if (arguments.getInt("navigationBarHeight") > 0) {
                this.viewModel.getPurchaseLiveData().setValue(arguments.getInt("navigationBarHeight"));
            }
        }
        Logger.debug("t", "call getListOfAvailableSubscriptions");
        SubscriptionManager.getInstance().addListener(this);
        SubscriptionHelper.sendAnalyticEvent("Sub_PurchaseScreen");
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        FragmentActivity activity = getActivity();
        // Attaching is reported to the activity as onShow(null) when the activity listens for
        // dialog shows.
        if (activity instanceof DialogInterface.OnShowListener) {
            ((DialogInterface.OnShowListener) activity).onShow(null);
        }
    }

    @Override
    public final void onBillingSetupFinished() {
        Logger.debug("t", "onBillingSetup");
    }

    @Override
    public final void onComplete() {
        ((SubscriptionFlowCallbacks) this.presenter).dismiss2();
        SubscriptionHelper.sendAnalyticEvent("Sub_User_Status_Changed");
        if (getDialog() != null) {
            getDialog().dismiss();
        }
    }

    @Override
    public final void onConsumeResult(boolean z) {
    }

    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        // requestFeature(1) is Window.FEATURE_NO_TITLE. It has to be requested before the dialog's
        // content is set, which is why it happens here, where the dialog is created.
        Dialog dialog = new Dialog(requireActivity(), 2132017677);
        Window window = dialog.getWindow();
        Objects.requireNonNull(window);
        window.requestFeature(1);
        return dialog;
    }

    @Override
    public final void onDestroy() {
        Logger.debug("t", "onDestroy");
        if (getContext() != null) {
            UpsellManager.getInstance().getClass();
            UpsellManager.saveUserSeenSubscriptionPages(getContext());
            UpsellManager.getInstance().getClass();
            UpsellManager.saveUserSubscriptionState(getContext());
            // Only an UpsellScreenFragment opened by a remote upsell goes on to the free-trial
            // eligibility check. That check gets a RemoteUpsellCallback carrying the stored bar
            // heights. Every other case just reports that the screen was dismissed.
            if (this.fromRemoteUpsell && (this instanceof UpsellScreenFragment)) {
                UpsellManager upsellManager = UpsellManager.getInstance();
                FragmentActivity activity = getActivity();
                int statusBarHeight = ((Integer) this.viewModel.getSubscriptionsLiveData().getValue()).intValue();
                int navigationBarHeight = ((Integer) this.viewModel.getPurchaseLiveData().getValue()).intValue();
                upsellManager.getClass();
                Logger.debug("Q", "showFreeTrialIfAllowedAfterRemoteUpsellTrigger from remote trigger");
                SubscriptionManager subscriptionManager = SubscriptionManager.getInstance();
                RemoteUpsellCallback showFreeTrialTask = new RemoteUpsellCallback(upsellManager, activity, statusBarHeight, navigationBarHeight, false);
                subscriptionManager.getClass();
                SubscriptionManager.checkFreeTrialEligibility(showFreeTrialTask);
            } else {
                UpsellManager.getInstance().onSubscriptionScreenDismissed();
            }
        }
        SubscriptionManager.getInstance().removeListener(this);
        // The video is stopped and its resources released before the fragment is destroyed.
        this.videoView.stopPlayback();
        this.videoView.suspend();
        super.onDestroy();
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        FragmentActivity activity = getActivity();
        if (activity instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) activity).onDismiss(dialogInterface);
        }
    }

    @Override
    public final void onHidden() {
        ((SubscriptionFlowCallbacks) this.presenter).setLoading(false, false);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Pauses only a video the app is playing, leaving the user's own pause as it is.
        if (!this.videoPausedByUser && this.videoView.isPlaying()) {
            this.videoView.pause();
        }
    }

    @Override
    public final void onPurchaseCancelled() {
        Logger.debug("t", "onUserCancelled");
        // Cancel calls setLoading(true, true), an error calls setLoading(true, false), and a
        // purchase update with no purchases calls setLoading(false, false); the presenter tells
        // these outcomes apart by the flags.
        this.overlay.reset();
        ((SubscriptionFlowCallbacks) this.presenter).setLoading(true, true);
    }

    @Override
    public final void onPurchaseError(int code) {
        Logger.debug("t", "onPurchaseError [" + code + "]");
        this.overlay.reset();
        ((SubscriptionFlowCallbacks) this.presenter).setLoading(true, false);
    }

    @Override
    public final void onPurchasesUpdated(List list) {
        Logger.debug("t", "onPurchasesUpdated");
        // When any purchase exists, the overlay is marked running and its looping animation is
        // allowed to finish its current cycle instead of being hidden. Otherwise the overlay is
        // reset and loading is turned off.
        if (SubscriptionManager.getInstance().hasAnyPurchase()) {
            PurchaseOverlay purchaseOverlay = this.overlay;
            purchaseOverlay.running = true;
            ((LottieAnimationView) purchaseOverlay.primaryAnimation).setRepeatCount(0);
            return;
        }
        this.overlay.reset();
        ((SubscriptionFlowCallbacks) this.presenter).setLoading(false, false);
    }

    public void refresh() {
        closeScreen();
    }

    public final void resizeLayout() {
        Logger.debug("t", "resizeLayout");
        // Does nothing until loadSubscriptions has set viewModel.
        if (this.viewModel == null) {
            return;
        }
        applyLayoutSize(((Integer) this.viewModel.getSubscriptionsLiveData().getValue()).intValue(), ((Integer) this.viewModel.getPurchaseLiveData().getValue()).intValue());
        if (getActivity() != null) {
            ((SubscriptionFlowCallbacks) this.presenter).onPurchaseCancelled();
        }
        refreshPagerAdapter();
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (!this.videoPausedByUser && !this.videoView.isPlaying()) {
            this.videoView.start();
        }
        Logger.debug("t", "onResume called");
        if (getView() != null) {
            // Registers a new LayoutChangeListener on every resume.
            getView().getViewTreeObserver().addOnGlobalLayoutListener(new LayoutChangeListener(this, 3));
        }
    }

    public final void setupLegalText(TextView textView) {
        if (getContext() == null) {
            return;
        }
        String string = getString(2131952575);
        String string2 = getString(2131952441);
        StringBuilder sb = new StringBuilder();
        sb.append(string2);
        sb.append(" ");
        sb.append(string);
        String sb2 = sb.toString();
        int indexOf = sb2.indexOf(string);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(sb2);
        spannableStringBuilder.setSpan(new TermsSpan(this, textView, 1), indexOf, string.length() + indexOf, 33);
        textView.setText(spannableStringBuilder);
        textView.setOnClickListener(new ClickHandler(this, 16));
    }

    /**
     * Starts auto-scroll at once: the first tick comes after 2500 ms and then one every 2500 ms.
     * Variant 0 of the page listener pauses it while the user drags.
     */
    public final void setupPager(ViewPager2 viewPager2, ArrayList arrayList) {
        this.features = arrayList;
        this.pagerHeight = viewPager2.getHeight();
        getChildFragmentManager();
        viewPager2.setAdapter(new ResultPagerAdapter(this, 1));
        viewPager2.addOnLayoutChangeListener(new com.google.android.material.carousel.a_2(this, 1));
        viewPager2.registerOnPageChangeCallback(new ScreenPageChangeListener(this, viewPager2, 0));
        this.pager = viewPager2;
        e_2 scrollRunnable = new e_2(11, this, viewPager2);
        this.timer = new Timer();
        this.timer.schedule(new ScrollTask(0, this, scrollRunnable), 2500L, 2500L);
    }

    public final void setupVideo(VideoView videoView) {
        if (getContext() == null) {
            return;
        }
        this.videoView = videoView;
        videoView.setOnPreparedListener(new LoopingPreparedListener(0));
        this.videoView.setOnErrorListener(new VideoErrorListener(this, 1));
        // The URI points to a raw resource in this app's own package.
        Uri parse = Uri.parse("android.resource://" + getContext().getPackageName() + "/2131886083");
        // 0 is AudioManager.AUDIOFOCUS_NONE, so the video does not request audio focus or
        // interrupt other audio.
        this.videoView.setAudioFocusRequest(0);
        this.videoView.setVideoURI(parse);
        this.videoView.start();
    }

    @Override
    public final void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            if (dialog.getWindow() != null) {
                Window window = dialog.getWindow();
                Objects.requireNonNull(window);
                // -1 is MATCH_PARENT in both directions, so the dialog fills the window, and
                // ColorDrawable(0) makes the window background transparent.
                window.setLayout(-1, -1);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            }
        }
    }

    /**
     * Removing the adapter before setting a new one makes every page rebuild. Any exception,
     * including one from a pager not yet set by setupPager, is printed and swallowed.
     */
    public final void refreshPagerAdapter() {
        try {
            this.pager.setAdapter(null);
            getChildFragmentManager();
            this.pager.setAdapter(new ResultPagerAdapter(this, 1));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
