/*
 * Base dialog for the subscription paywall. newInstance picks one of three concrete screens from
 * argument flags, and each subclass lays out its own content through resizeContent. initialize
 * fetches the SubscriptionViewModel and registers with SubscriptionManager; bindView creates the
 * PurchaseOverlay and stores the SubscriptionViewCallbacks. The purchase callbacks and the
 * lifecycle methods use purchaseFlow, callbacks and videoView, so bindView and setupVideo must run
 * before purchase events or onResume arrive. Purchase events reset the overlay and tell the
 * callbacks which buttons to show, while dismissScreen and onDestroy record that the pages were
 * seen, unregister from SubscriptionManager and release the video and timer.
 */
package com.melvovio.subscription.library;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.viewpager2.widget.ViewPager2;

import app.callback2.VideoErrorListener;
import app.bridge.TaggedHolder;
import app.route2.ClickHandler;
import app.ui.LayoutChangeListener;
import app.ui.ResultPagerAdapter;
import app.ui.TermsSpan;
import app.ui.UpsellManager;
import app.upsell.UpsellController;

import com.airbnb.lottie.LottieAnimationView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements both listener interfaces itself, so SubscriptionManager and the overlay report
 * straight back to this fragment.
 */
public abstract class BaseSubscriptionFragment extends DialogFragment implements PurchaseListener, PurchaseFlowListener {
    /**
     * Starting value for pageHeight and pageIndex.
     */
    public static final int INITIAL_STATE = 0;
    public ViewPager2 pager;
    public SubscriptionViewModel viewModel;
    public Timer timer;
    public int pageHeight = INITIAL_STATE;
    /**
     * Raw list, replaced by the list passed to setupPager.
     */
    public ArrayList items = new ArrayList<>();
    /**
     * When true, onResume and onPause leave the video alone.
     */
    public boolean paused = false;
    public boolean fromOnboarding = false;
    public boolean fromRemoteUpsell = false;

    /**
     * Bound to the looper of the thread that constructs the fragment, so construction must happen
     * on a thread that has a Looper, normally the main thread.
     */
    public final Handler handler = new Handler(Looper.myLooper());
    public int pageIndex = INITIAL_STATE;

    public VideoView videoView;

    /**
     * Holds the SubscriptionViewCallbacks given to bindView, typed as Object and cast back at
     * every use; a cast before bindView fails on null.
     */
    public Object callbacks;

    public PurchaseOverlay purchaseFlow;

    /**
     * Flags are checked in order, so offerFreeTrial wins: with offerFreeTrial and presentOffer
     * both true the result is SubscriptionFragmentTwo. Missing keys read as false, so an empty
     * bundle gives SubscriptionFragmentThree. arguments must be non-null.
     */
    public static BaseSubscriptionFragment newInstance(Bundle arguments) {

        BaseSubscriptionFragment fragment;

        if (arguments.getBoolean("offerFreeTrial")) {
            fragment = new SubscriptionFragmentTwo();
        } else if (arguments.getBoolean("presentOffer")) {
            // Global side effect: copies isYearly into the static SubscriptionHelper.hasPurchases
            // before the fragment exists.
            SubscriptionHelper.hasPurchases = arguments.getBoolean("isYearly");
            fragment = new SubscriptionFragmentOne();
        } else {
            fragment = new SubscriptionFragmentThree();
        }

        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Passes the two heights that initialize stored, status bar first and navigation bar second,
     * to resizeContent, then reapplies insets and rebuilds the pager so its pages are measured
     * again. Returns early until initialize has created the view model.
     */
    public final void resizeLayout() {
        Logger.debug("w", "resizeLayout");

        if (viewModel == null) {
            return;
        }

        resizeContent(
                (Integer) viewModel.getSubscriptionsLiveData().getValue(),
                (Integer) viewModel.getPurchaseLiveData().getValue()
        );

        if (getActivity() != null) {
            ((SubscriptionViewCallbacks) callbacks).applyInsets();
        }

        refreshPagerAdapter();
    }

    /**
     * Receives the statusBarHeight and navigationBarHeight values held in the view model's two
     * LiveData fields.
     */
    public abstract void resizeContent(int subscriptionsHeight, int purchasesHeight);

    /**
     * The overlay is only created when the fragment has an activity; without one, callbacks are
     * still stored but purchaseFlow stays null.
     */
    public final void bindView(View view, SubscriptionViewCallbacks callbacks, ViewGroup contentLayout) {
        this.callbacks = callbacks;

        if (getActivity() != null) {

            purchaseFlow = new PurchaseOverlay();
            purchaseFlow.bindViews(view);
            purchaseFlow.listener = this;

            ((SubscriptionViewCallbacks) this.callbacks).showPaywall(getActivity(), contentLayout, fromOnboarding);

            ((SubscriptionViewCallbacks) this.callbacks).bindViews(this, view, purchaseFlow);
        }
    }

    /**
     * Clearing the adapter first makes ViewPager2 drop its current pages before a new
     * ResultPagerAdapter binds fresh ones. Any exception is printed and swallowed; when setupPager
     * has not yet run, pager is null and that exception is caught here.
     */
    public final void refreshPagerAdapter() {
        try {
            pager.setAdapter(null);
            // The result is unused; the call throws IllegalStateException when the fragment has no
            // host, and here that is caught.
            getChildFragmentManager();
            pager.setAdapter(new ResultPagerAdapter(this, 2));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads pager2's current height, which is 0 if it has not been laid out yet. It then installs
     * the adapter and listeners and starts an auto-scroll timer.
     */
    public final void setupPager(ViewPager2 pager2, ArrayList result) {

        items = result;
        pageHeight = pager2.getHeight();

        getChildFragmentManager();
        pager2.setAdapter(new ResultPagerAdapter(this, 2));
        pager2.addOnLayoutChangeListener(new com.google.android.material.carousel.a_2(this, 2));
        pager2.registerOnPageChangeCallback(new ScreenPageChangeListener(this, pager2, 1));

        // Must be assigned before the runnable below is built, because that runnable receives the
        // pager field.
        this.pager = pager2;

        // A cancelled Timer cannot be reused, so repeated calls cancel the old one and make a new
        // one instead of stacking scroll tasks.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        com.applovin.impl.sdk.nativeAd.e_2 runnable = new com.applovin.impl.sdk.nativeAd.e_2(12, this, pager);
        TimerTask t = new ScrollTask(1, this, runnable);
        // First run after 2500 ms, then every 2500 ms, on the Timer's own background thread.
        timer.schedule(t, 2500, 2500);
    }

    public final void setupTerms(TextView termsTextView) {
        if (getContext() == null)
            return;

        // The terms string is looked up again below for its index and length.
        String fullText = getString(R.string.terms_prefix) + " " + getString(R.string.terms);

        // indexOf finds the first match. For a prefix "Read" and terms "Terms", fullText is "Read
        // Terms", start is 5 and the span covers 5 to 10. If the terms text also appears inside
        // the prefix, the span lands on that earlier copy.
        int start = fullText.indexOf(getString(R.string.terms));

        SpannableStringBuilder spannable = new SpannableStringBuilder(fullText);
        spannable.setSpan(new TermsSpan(this, termsTextView, 2), start, start + getString(R.string.terms).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        termsTextView.setText(spannable);
        // The whole TextView also gets a click handler, in addition to the span.
        termsTextView.setOnClickListener(new ClickHandler(this, 17));
    }

    public final void setupVideo(VideoView videoView) {
        if (getContext() == null) {
            return;
        }

        this.videoView = videoView;
        this.videoView.setOnPreparedListener(new LoopingPreparedListener(1));
        this.videoView.setOnErrorListener(new VideoErrorListener(this, 2));
        // Builds an android.resource URI for the bundled raw video, from the package name and the
        // resource id.
        Uri videoUri = Uri.parse("android.resource://" + getContext().getPackageName() + "/" + R.raw.fade);
        // 0 is AudioManager.AUDIOFOCUS_NONE, so the muted background video does not take audio
        // focus from other apps.
        this.videoView.setAudioFocusRequest(0);
        this.videoView.setVideoURI(videoUri);
        this.videoView.start();
    }

    /**
     * Must run before resizeLayout or onDestroy can read the view model, and it registers this
     * fragment for purchase callbacks.
     */
    public final void initialize() {
        viewModel = (SubscriptionViewModel) new TaggedHolder((ViewModelStoreOwner) getActivity()).createViewModelKey(SubscriptionViewModel.class);

        if (getArguments() != null) {
            Bundle arguments = getArguments();

            // Only ever set to true here; it is never cleared once set. fromRemoteUpsell, below,
            // is overwritten on each call.
            if (arguments.getBoolean("fromOnboarding")) {
                fromOnboarding = true;
            }

            if (arguments.getBoolean("fromRemoteUpsell")) {
                fromRemoteUpsell = true;
            } else {
                fromRemoteUpsell = false;
            }

            // A missing key reads as 0, so a height is stored only when the caller passed a
            // positive value; otherwise any earlier value in the view model stays.
            if (arguments.getInt("statusBarHeight") > 0) {
                viewModel.getSubscriptionsLiveData().setValue(arguments.getInt("statusBarHeight"));
            }

            if (arguments.getInt("navigationBarHeight") > 0) {
                viewModel.getPurchaseLiveData().setValue(arguments.getInt("navigationBarHeight"));
            }
        }

        Logger.debug("w", "call getListOfAvailableSubscriptions");

        // Matched by removeListener in both dismissScreen and onDestroy.
        SubscriptionManager.getInstance().addListener(this);
        SubscriptionHelper.sendAnalyticEvent("Sub_PurchaseScreen");
    }

    @Override
    public final void onAttach(@NonNull Context context) {
        super.onAttach(context);

        Object newInstance = getActivity();

        // The host activity is told about the show with a null dialog, so its listener must accept
        // null.
        if (newInstance instanceof DialogInterface.OnShowListener)
            ((DialogInterface.OnShowListener) newInstance).onShow(null);
    }

    @Override
    public final void onBillingSetupFinished() {
        Logger.debug("w", "onBillingSetup");
    }

    @Override
    public final void onPurchasesUpdated(@androidx.annotation.NonNull List purchases) {
        Logger.debug("w", "onPurchasesUpdated");

        // The purchase list argument is not read; the decision comes from SubscriptionManager's
        // own state. A repeat count of 0 makes the Lottie animation stop after its current pass.
        if (SubscriptionManager.getInstance().hasAnyPurchase()) {
            purchaseFlow.running = true;
            ((LottieAnimationView) purchaseFlow.primaryAnimation).setRepeatCount(0);
        } else {
            purchaseFlow.reset();
            ((SubscriptionViewCallbacks) callbacks).updateButtons(false, false);
        }
    }

    @Override
    public final void onPurchaseError(int error) {
        Logger.debug("w", "onPurchaseError [" + error + "]");
        purchaseFlow.reset();
        ((SubscriptionViewCallbacks) callbacks).updateButtons(true, false);
    }

    @Override
    public final void onPurchaseCancelled() {
        Logger.debug("w", "onUserCancelled");
        purchaseFlow.reset();
        ((SubscriptionViewCallbacks) callbacks).updateButtons(true, true);
    }

    @Override
    public final void onComplete() {
        ((SubscriptionViewCallbacks) callbacks).reset();
        // Does not unregister the listener; onDestroy does that when the dismissed dialog is
        // destroyed.
        SubscriptionHelper.sendAnalyticEvent("Sub_User_Status_Changed");

        if (getDialog() != null) {
            getDialog().dismiss();
        }
    }

    @Override
    public final void onConsumeResult(boolean result) {
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Restarts the video only if it is not already playing, unless paused is set.
        if (!paused && !videoView.isPlaying()) {
            videoView.start();
        }

        Logger.debug("w", "onResume called");

        if (getView() != null) {
            getView().getViewTreeObserver().addOnGlobalLayoutListener(new LayoutChangeListener(this, 4));
        }
    }

    @Override
    public final void onPause() {
        super.onPause();

        if (!paused && videoView.isPlaying()) {
            videoView.pause();
        }
    }

    @Override
    public final void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            if (dialog.getWindow() != null) {
                // Makes the dialog window fill the screen and draws no background of its own, so
                // the content layout shows edge to edge.
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            }
        }
    }

    /**
     * Not final, unlike the other members, so subclasses may override it; by default it closes the
     * screen.
     */
    public void refresh() {
        dismissScreen();
    }

    @Override
    public final void onHidden() {
        ((SubscriptionViewCallbacks) callbacks).updateButtons(false, false);
    }

    public final void dismissScreen() {
        // The close event is chosen by fromOnboarding.
        if (fromOnboarding) {
            SubscriptionHelper.sendAnalyticEvent("Welcome_Privacy_Subscribe_Close");
        } else {
            SubscriptionHelper.sendAnalyticEvent("Sub_PurchaseScreen_Close");
        }

        // The seen state is saved to storage only when attached, but it is always marked on the
        // UpsellController's manager on the next line.
        if (getContext() != null) {
            UpsellManager.getInstance().saveUserSeenSubscriptionPages(getContext());
        }

        ((UpsellManager) UpsellController.instance.upsellManager).markSubscriptionPagesSeen();
        SubscriptionManager.getInstance().removeListener(this);

        // Refreshes purchases after unregistering, so the result no longer reaches this screen.
        SubscriptionManager.getInstance().refreshPurchases();

        if (getDialog() != null) {
            getDialog().dismiss();
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // requireActivity throws if the fragment is not attached.
        Dialog dialog = new Dialog(requireActivity(), R.style.SlideUpDialogTheme);
        Window window = dialog.getWindow();
        Objects.requireNonNull(window);
        // requestFeature must be called before the dialog gets any content, which is why it
        // happens here.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public final void onDestroy() {
        Logger.debug("w", "onDestroy");
        if (getContext() != null) {
            UpsellManager.getInstance().saveUserSeenSubscriptionPages(getContext());
            UpsellManager.getInstance().saveUserSubscriptionState(getContext());

            // For example, arguments with fromRemoteUpsell true and neither offerFreeTrial nor
            // presentOffer produce SubscriptionFragmentThree through newInstance, so destroying it
            // starts the free-trial eligibility check instead of the normal dismissal notice.
            // Without a context, neither branch runs.
            if (fromRemoteUpsell && this instanceof SubscriptionFragmentThree) {
                // Opened from a remote upsell trigger: hand over to the free trial offer
                UpsellManager upsellManager = UpsellManager.getInstance();
                FragmentActivity activity = getActivity();
                // Passes the stored heights on, so the next screen can reuse them.
                int statusBarHeight = (Integer) viewModel.getSubscriptionsLiveData().getValue();
                int navigationBarHeight = (Integer) viewModel.getPurchaseLiveData().getValue();
                boolean restoreInProgress = SubscriptionHelper.restoreInProgress;
                Logger.debug("Q", "showFreeTrialIfAllowedAfterRemoteUpsellTrigger from remote trigger");
                SubscriptionManager.checkFreeTrialEligibility(
                        new RemoteUpsellCallback(upsellManager, activity, statusBarHeight, navigationBarHeight, restoreInProgress)
                );
            } else {
                UpsellManager.getInstance().onSubscriptionScreenDismissed();
            }
        }

        // Done here as well, because the screen can be destroyed without going through
        // dismissScreen.
        SubscriptionManager.getInstance().removeListener(this);
        videoView.stopPlayback();
        videoView.suspend();
        if (timer != null) {
            timer.cancel();
        }

        super.onDestroy();
    }

    @Override
    public final void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);

        Object newInstance = getActivity();

        // Pairs with onAttach: the activity hears about dismissal if it implements
        // OnDismissListener.
        if (newInstance instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) newInstance).onDismiss(dialog);
        }
    }
}
