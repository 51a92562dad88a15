/*
 * Shows the onboarding screen where a user chooses to subscribe or to continue with adverts, and
 * keeps it in a loading state until the subscription manager reports it is ready. When billing is
 * not ready at view creation, it registers a type 0 billing listener and starts a timeout timer.
 * That listener later calls updateUi, cancels the timer and unregisters itself. updateUi and
 * onResume defer their work until remote config is ready. Inset heights held by a shared view
 * model set the layout margins and are passed to whichever subscription dialog openSubscriptions
 * shows. Card clicks and text links go to listener and span objects holding this fragment and a
 * distinguishing code.
 */
package app.listeners;

import app.analytics.Analytics;
import app.bridge.TaggedHolder;
import app.config.OnboardingConsent;
import app.remoteconfig.RemoteConfig;
import app.ui.UpsellManager;
import app.viewmodel.StatusViewModel;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelStoreOwner;

import com.google.android.material.card.MaterialCardView;
import com.melvovio.subscription.library.BaseSubscriptionFragment;
import com.melvovio.subscription.library.BillingHandler;
import com.melvovio.subscription.library.SubscriptionDialogFragment;
import com.melvovio.subscription.library.Logger;
import com.melvovio.subscription.library.SubscriptionManager;
import com.melvovio.subscription.library.SubscriptionHelper;

import uk.co.teldera.isubway.R;
import uk.co.teldera.isubway.utils.AppUtils;

public class PrivacyOnboardingFragment extends Fragment {

	public static final int initialValue = 0;

    public androidx.cardview.widget.CardView contentCard;
    public LinearLayout bottomLayout;
    public LinearLayout actionsLayout;
    public LinearLayout optionsLayout;
    public MaterialCardView subscribeCard;
    public TextView messageView;
    public ProgressBar progressBar;
    public StatusViewModel viewModel;

	public TextView subtitleView;
	public TextView hintView;
	public androidx.cardview.widget.CardView primaryCard;
	public androidx.cardview.widget.CardView secondaryCard;
    public androidx.cardview.widget.CardView upsellCard;
	public TextView titleView;
	public TextView descriptionView;
	public ImageView firstIcon;
	public ImageView secondIcon;


	/**
	 * Created only on the not-ready path of onCreateView, so it stays null when billing was
	 * already ready. The type 0 billing listener cancels it once purchases arrive.
	 */
	public AdCountDownTimer timeoutTimer;

    /**
     * Set to true as soon as openSubscriptions runs, whatever the dialog's outcome, and reported
     * later by dismissOnboarding as the "after_subscription_fail" parameter.
     */
    public boolean subscriptionFailed = false;
    public boolean completed = false;
	/**
	 * Type 0 routes purchase updates to this fragment's onboarding branch: updateUi, timer cancel,
	 * self-removal.
	 */
	public final BillingPurchaseListener billingListener = new BillingPurchaseListener(this, 0);

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_onboarding, container, false);
        // setupLeftView must run before applyInsetMargins and the visibility changes below,
        // because it assigns the view model, layouts, progress bar, subscribe card and text views
        // those steps use.
        setupLeftView(rootView);
        setupRightView(rootView);
	    applyInsetMargins();
	    Analytics.logEvent("Welcome_Privacy");

        // When billing is not ready, the option cards are hidden and the progress bar shown. The
        // UI is completed later by the billing listener, with the timer as a fallback; when
        // billing is ready, updateUi runs at once.
        if (SubscriptionManager.getInstance().state != BillingHandler.InitialisationState.STATE_READY) {
            subtitleView.setVisibility(View.VISIBLE);
            hintView.setVisibility(View.VISIBLE);
            messageView.setVisibility(View.VISIBLE);

            primaryCard.setVisibility(View.GONE);
            secondaryCard.setVisibility(View.GONE);
            this.subscribeCard.setVisibility(View.GONE);
            this.progressBar.setVisibility(View.VISIBLE);
            SubscriptionManager.getInstance().addListener(billingListener);
            timeoutTimer = new AdCountDownTimer(this);
            timeoutTimer.start();
        } else {
            updateUi();
        }
        return rootView;
    }

	@Override
	public final void onPause() {
		super.onPause();
	}

	@Override
	public final void onResume() {
		super.onResume();
		Analytics.logScreen("Onboarding Remove Adverts Decision Screen");
		// Work tied to resuming is deferred until remote config is ready, so it never reads config
		// values too early.
		RemoteConfig.getInstance().runWhenReady(new DeferredAction(this, 0));
	}

    private void setupRightView(View rootView) {
		this.upsellCard = (androidx.cardview.widget.CardView) rootView.findViewById(R.id.accept_card);
		this.titleView = rootView.findViewById(R.id.accept_title);
		this.descriptionView = rootView.findViewById(R.id.accept_description);

		this.firstIcon = rootView.findViewById(R.id.accept_drawable_first);
		this.secondIcon = rootView.findViewById(R.id.accept_drawable_second);

		// Code 1 identifies this card to the shared click listener class. The subscribe card uses
		// 0 and the two cards bound later use 2 and 3.
		upsellCard.setOnClickListener(new OnboardingClickListener(this, 1));
    }

    private void setupLeftView(View rootView) {
        contentCard = (androidx.cardview.widget.CardView)rootView.findViewById(R.id.cardview);
        bottomLayout = (LinearLayout)rootView.findViewById(R.id.bottom_layout);

        // The view model is keyed on the activity, so this fragment shares inset values with other
        // fragments of the same activity.
        this.viewModel = ((StatusViewModel)new TaggedHolder((ViewModelStoreOwner)getActivity()).createViewModelKey(StatusViewModel.class));
	    this.viewModel.selectedIndex.observe(this, new TrialEligibilityCallback(this, 0));

        this.actionsLayout = (LinearLayout)rootView.findViewById(R.id.actions_layout);
        this.optionsLayout = (LinearLayout)rootView.findViewById(R.id.options_layout);
        this.progressBar = (ProgressBar)rootView.findViewById(R.id.retrieving_prices);
        this.subscribeCard = (MaterialCardView)rootView.findViewById(R.id.subscribe_card);
        this.subscribeCard.setOnClickListener(new OnboardingClickListener(this, 0));
        TextView linkView = (TextView)rootView.findViewById(R.id.more_terms_text);
	    linkView.setMovementMethod(LinkMovementMethod.getInstance());
	    linkView.setHighlightColor(Color.TRANSPARENT);
	    Object[] objArr = new Object[2];
	    String basicSubscriptionName = getString(R.string.app_subscription);
	    objArr[0] = basicSubscriptionName;
	    String premiumSubscriptionName = getString(R.string.premium_subscription);
	    objArr[1] = premiumSubscriptionName;
	    // Both subscription names are formatted into one string, then located again by indexOf so
	    // that bold, colour and link spans can cover exactly those names. Neither name must be
	    // missing, since an index of -1 makes setSpan throw.
	    String subscriptionInfo = getString(R.string.text_full_subscription_info, objArr);
	    int indexOfBasic = subscriptionInfo.indexOf(basicSubscriptionName);
	    int indexOfBasicEnd = subscriptionInfo.indexOf(basicSubscriptionName) + basicSubscriptionName.length();
	    int indexOfPremium = subscriptionInfo.indexOf(premiumSubscriptionName);
	    int indexOfPremiumEnd = subscriptionInfo.indexOf(premiumSubscriptionName) + premiumSubscriptionName.length();
	    SpannableString spannableString = new SpannableString(subscriptionInfo);
	    // StyleSpan(1) is bold, and flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at
	    // either edge does not extend the span.
	    spannableString.setSpan(new StyleSpan(1), indexOfBasic, indexOfBasicEnd, 33);
	    spannableString.setSpan(
			    new ForegroundColorSpan(getResources().getColor(R.color.on_surface_color, null)),
			    indexOfBasic,
			    indexOfBasicEnd,
			    33
	    );
	    // LinkSpan codes 0 and 1 distinguish the two names. LinkMovementMethod set above is what
	    // makes these spans respond to taps.
	    spannableString.setSpan(new LinkSpan(this, 0), indexOfBasic, indexOfBasicEnd, 33);
	    spannableString.setSpan(new StyleSpan(1), indexOfPremium, indexOfPremiumEnd, 33);
	    spannableString.setSpan(
			    new ForegroundColorSpan(getResources().getColor(R.color.on_surface_color, null)),
			    indexOfPremium,
			    indexOfPremiumEnd,
			    33
	    );
	    spannableString.setSpan(new LinkSpan(this, 1), indexOfPremium, indexOfPremiumEnd, 33);
	    linkView.setText(spannableString);

	    this.subtitleView = (TextView)rootView.findViewById(R.id.app_count_text);
	    String subscribersText = getString(R.string.text_number_of_subscriptions_short, getString(R.string.app_name));
	    this.subtitleView.setText(subscribersText);
        this.messageView = (TextView)rootView.findViewById(R.id.on_boarding_hint_text);
	    String adblockerInfoText = getString(R.string.text_adblocker_info_label, getString(R.string.app_name));
	    this.messageView.setText(adblockerInfoText);
	    this.hintView = (TextView)rootView.findViewById(R.id.next_row);
	    this.primaryCard = (androidx.cardview.widget.CardView)rootView.findViewById(R.id.primary_action_header_layout);
	    this.secondaryCard = (androidx.cardview.widget.CardView)rootView.findViewById(R.id.secondary_action_header_layout);
    }

    public final void applyInsetMargins() {
        ViewGroup.MarginLayoutParams bottomParams = (ViewGroup.MarginLayoutParams)bottomLayout.getLayoutParams();
        // The bottom margin is the value in selectedIndex plus a fixed dimension, and the top
        // margin of the card is retryCount. Both LiveData values must hold non-null Integers here,
        // or unboxing throws.
        bottomParams.bottomMargin = (Integer) viewModel.selectedIndex.getValue() + getResources().getDimensionPixelSize(R.dimen.large_view_size);
        bottomLayout.setLayoutParams(bottomParams);
        ViewGroup.MarginLayoutParams rightParams = (ViewGroup.MarginLayoutParams)contentCard.getLayoutParams();
        rightParams.topMargin = (Integer)viewModel.retryCount.getValue();
        contentCard.setLayoutParams(rightParams);
    }

    public final void updateUi() {
        // Returns when the fragment is detached, since the billing callback can arrive after the
        // screen has gone. Otherwise the refresh is deferred until remote config is ready.
        if (getContext() == null) return;
        RemoteConfig.getInstance().runWhenReady(new DeferredAction(this, 1));
    }

    public final void showTermsFragment(String title, String url) {
        // Does nothing unless the activity is at least RESUMED, which keeps the commit from
        // happening after state has been saved, when commit throws IllegalStateException.
        if (getActivity() == null || getActivity().getLifecycle().getCurrentState().compareTo(Lifecycle.State.RESUMED) < 0) return;
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.onboarding_terms_enter, 0, 0, R.anim.onboarding_terms_exit);
        Fragment fSubOnboardingTerms = new OnboardingTermsFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("url", url);
        fSubOnboardingTerms.setArguments(args);
        // The terms page is added on top rather than replacing the current content, and the back
        // stack entry lets Back remove it with the exit animation.
        ft.add(R.id.embedded_fragment_holder, fSubOnboardingTerms);
        ft.addToBackStack("OnBoardingTermsFragment");
        ft.commit();
    }

    public final void openSubscriptions(String skuName) {
        AppUtils.logDebug("k", "open subscriptions");
	    Analytics.logEvent("Welcome_Privacy_Subscribe");
        // Marked before any dialog is shown, so a later dismissal is logged as following a
        // subscription attempt even if the user never reached purchase.
        subscriptionFailed = true;
        // Three variants are chosen here: upsell on with a free trial passes offerFreeTrial true;
        // upsell on without a trial passes false; upsell off uses the base subscription fragment,
        // tagged "t", with no offerFreeTrial key.
        if (SubscriptionManager.isSubscriptionUpsellEnabled()) {
            if (SubscriptionManager.isOfferFreeTrialAfterOnboarding()) {
	            UpsellManager.getInstance();
	            FragmentActivity activity = getActivity();
	            // retryCount is sent as the status bar height and selectedIndex as the navigation
	            // bar height, matching how applyInsetMargins uses them for the top and bottom
	            // margins.
	            int statusBarHeight = (Integer)viewModel.retryCount.getValue();
	            int navigationBarHeight = (Integer)viewModel.selectedIndex.getValue();
	            Bundle bundle = new Bundle();
	            Logger.debug("Q",
			            "showFreeTrialExperimentFromOnboarding heights[" + statusBarHeight + "][" + navigationBarHeight + "]");
	            bundle.putBoolean("fromOnboarding", true);
	            bundle.putBoolean("fromRemoteUpsell", false);
	            bundle.putBoolean("offerFreeTrial", true);
	            bundle.putInt("statusBarHeight", statusBarHeight);
	            bundle.putInt("navigationBarHeight", navigationBarHeight);
	            // These static session fields must be set before newInstance. pendingArgs is
	            // cleared so an earlier offer does not carry into this flow.
	            SubscriptionHelper.fromOnboarding = true;
	            SubscriptionManager.getInstance();
	            SubscriptionManager.currentSkuName = skuName;
	            SubscriptionManager.getInstance();
	            SubscriptionManager.pendingArgs = null;
	            DialogFragment dialog = SubscriptionDialogFragment.newInstance(bundle);
	            // The dialog is built regardless of lifecycle state but shown only while the
	            // activity is resumed; otherwise it is dropped and no dialog appears.
	            if (activity != null && activity.getLifecycle().getCurrentState().compareTo(Lifecycle.State.RESUMED) >= 0) {
		            dialog.show(activity.getSupportFragmentManager(), "w");
	            }
            } else {
	            UpsellManager.getInstance();
	            FragmentActivity activity = getActivity();
	            int statusBarHeight = (Integer)viewModel.retryCount.getValue();
	            int navigationBarHeight = (Integer)viewModel.selectedIndex.getValue();
	            Bundle bundle = new Bundle();
	            Logger.debug("Q",
			            "showSubscriptionUpsellFromOnboarding heights[" + statusBarHeight + "][" + navigationBarHeight + "]");
	            bundle.putBoolean("fromOnboarding", true);
	            bundle.putBoolean("fromRemoteUpsell", false);
	            bundle.putBoolean("offerFreeTrial", false);
	            bundle.putInt("statusBarHeight", statusBarHeight);
	            bundle.putInt("navigationBarHeight", navigationBarHeight);
	            // The same session fields are set as in the trial branch, before newInstance, with
	            // pendingArgs cleared.
	            SubscriptionHelper.fromOnboarding = true;
	            SubscriptionManager.getInstance();
	            SubscriptionManager.currentSkuName = skuName;
	            SubscriptionManager.getInstance();
	            SubscriptionManager.pendingArgs = null;
	            DialogFragment dialog = SubscriptionDialogFragment.newInstance(bundle);
	            if (activity != null && activity.getLifecycle().getCurrentState().compareTo(Lifecycle.State.RESUMED) >= 0) {
		            dialog.show(activity.getSupportFragmentManager(), "w");
	            }
            }
        } else {
	        UpsellManager.getInstance();
	        FragmentActivity activity = getActivity();
	        int statusBarHeight = (Integer)viewModel.retryCount.getValue();
	        int navigationBarHeight = (Integer)viewModel.selectedIndex.getValue();
	        Bundle bundle = new Bundle();
	        Logger.debug("Q",
			        "showSubscriptionUpsellFromOnboarding heights[" + statusBarHeight + "][" + navigationBarHeight + "]");
	        bundle.putBoolean("fromOnboarding", true);
	        bundle.putBoolean("fromRemoteUpsell", false);
	        bundle.putInt("statusBarHeight", statusBarHeight);
	        bundle.putInt("navigationBarHeight", navigationBarHeight);
	        SubscriptionHelper.fromOnboarding = true;
	        SubscriptionManager.getInstance();
	        SubscriptionManager.currentSkuName = skuName;
	        SubscriptionManager.getInstance();
	        SubscriptionManager.pendingArgs = null;
	        // With upsell disabled, the base subscription fragment is used and the bundle carries
	        // no offerFreeTrial key.
	        DialogFragment dialog = BaseSubscriptionFragment.newInstance(bundle);
	        if (activity != null && activity.getLifecycle().getCurrentState().compareTo(Lifecycle.State.RESUMED) >= 0) {
		        dialog.show(activity.getSupportFragmentManager(), "t");
	        }
        }
    }

    public final void dismissOnboarding() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("after_subscription_fail", this.subscriptionFailed);
	    Analytics.logEventWithParams(bundle, "Welcome_Privacy_Free");
	    Analytics.logEvent("Welcome_Privacy_Accepted");
        AppUtils.logDebug("q", "onboardingDismissed");
        // The displaying flag is cleared before the activity check, so it resets even when the
        // fragment is already detached.
        OnboardingConsent.isDisplaying = false;
        FragmentActivity activity = getActivity();
        if (activity != null) {
	        OnboardingConsent.getInstance();
	        // Consent is saved, completion reported and the activity finished only when the
	        // fragment is still attached to an activity.
	        OnboardingConsent.saveConsent(activity, false);
	        Analytics.onOnboardingComplete(activity);
            activity.finish();
        }
    }

    public final void bindSubscribeCard(androidx.cardview.widget.CardView card, TextView title, ImageView icon) {
		String subscription = getString(R.string.app_name);
		String info = getString(R.string.text_full_subscription_offer, subscription) + "\n" + getString(R.string.text_full_subscription_info_short);
		// If the offer text lacks the app name, targetIndex is -1 and setSpan throws. The catch
		// then shows just the app name as plain text.
		int targetIndex = info.indexOf(subscription);
		StyleSpan boldSpan;
		TextView tvText;
		try {
			SpannableString spannable = new SpannableString(info);
			boldSpan = new StyleSpan(1);
			tvText = title;

			spannable.setSpan(boldSpan, targetIndex, targetIndex + subscription.length(), 33);
			// The newline always exists because it is concatenated above, so the first line is
			// enlarged while the second is coloured and shrunk to 0.7 size.
			spannable.setSpan(new RelativeSizeSpan(1.2F), 0, info.indexOf("\n"), 33);
			spannable.setSpan(
					new ForegroundColorSpan(getResources().getColor(R.color.highlighted_text_material_light, null)),
					info.indexOf("\n"), info.length(), 33
			);

			spannable.setSpan(new RelativeSizeSpan(0.7F), info.indexOf("\n"), info.length(), 33);

			tvText.setText(spannable);
		} catch (Exception ex) {
			ex.printStackTrace();
			title.setText(subscription);
		}
		// The content description is set outside the try, so screen readers get the full text even
		// when the styled version failed.
		title.setContentDescription(getString(R.string.content_desc_title, info));
		icon.setImageResource(R.drawable.onboarding_card_girls);
		card.setOnClickListener(new OnboardingClickListener(this, 3));
	}

    public final void bindContinueCard(androidx.cardview.widget.CardView card, TextView title, ImageView icon) {
	String description = getString(R.string.text_adverts_continue_onboarding) + "\n" + getString(R.string.text_view_adverts_onboarding_continue);
	SpannableString spannable = new SpannableString(description);
	// Bold and 1.2x size cover the first line; colour and 0.7x size cover the newline through the
	// end. The newline is always present, so no index here can be -1.
	spannable.setSpan(new StyleSpan(1), 0, description.indexOf("\n"), 33);
	spannable.setSpan(new RelativeSizeSpan(1.2F), 0, description.indexOf("\n"), 33);
	spannable.setSpan(
			new ForegroundColorSpan(getResources().getColor(R.color.highlighted_text_material_light, null)),
			description.indexOf("\n"), description.length(), 33
	);
	spannable.setSpan(new RelativeSizeSpan(0.7F), description.indexOf("\n"), description.length(), 33);

	title.setText(spannable);
	title.setContentDescription(getString(R.string.content_desc_title, description));
	icon.setImageResource(R.drawable.onboarding_card_atoc);
	card.setOnClickListener(new OnboardingClickListener(this, 2));
}
}
