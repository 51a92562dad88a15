/*
 * Subscription upsell screen. It inflates the paywall layout, fills a swipeable pager with benefit
 * pages, and wires up the close button, scroll shadow and legal text. It then resizes its areas
 * when applyLayoutSize receives screen margins. onViewCreated registers the fragment as
 * UpsellController's refresh listener and stores the views that applyLayoutSize uses, so
 * applyLayoutSize needs onViewCreated to have run first. Sizes are derived from the measured
 * heights of the header, button area and scroll view.
 */
package com.melvovio.subscription.library;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.viewpager2.widget.ViewPager2;

import app.route2.ClickHandler;
import app.upsell.UpsellController;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;

public class UpsellScreenFragment extends SubscriptionDialogFragment implements ScreenRefreshListener {

    public ImageButton closeButton;
    public ViewGroup headerContainer;
    public ViewGroup infoArea;
    public ViewGroup buttonArea;
    public ScrollView scrollView;
    public TextView infoText;
    public View buttonSpacer;

    public static final int ZERO = 0;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Applies AppTheme with force=true before inflating, so the layout's theme attributes
        // resolve against it and override clashing attributes already on the context theme.
        getContext().getTheme().applyStyle(R.style.AppTheme, true);
        return inflater.inflate(R.layout.swf_main_activity, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadSubscriptions();

        ViewGroup paywallBillingUI = view.findViewById(R.id.billingUI);
        SubscriptionFragment2 subscriptionFragment2 = new SubscriptionFragment2();
        attachPresenter(view, subscriptionFragment2, paywallBillingUI);

        // A single field holds the listener, so the most recently created upsell screen replaces
        // any earlier one.
        UpsellController.instance.refreshListener = this;

        TabLayout viewPagerTabLayout = view.findViewById(R.id.scrollerCirclesLayout);
        ViewPager2 viewPager = view.findViewById(R.id.main_pager);

        // List order is pager order: the default OfferItem first, then ads, optional widgets,
        // support, newsletter, and the optional analytics, offers and legacy pages. The
        // SubscriptionHelper flags decide the count, from 4 to 8 pages.
        ArrayList<OfferItem> offerItemArrayList = new ArrayList<>();
        offerItemArrayList.add(new OfferItem());
        offerItemArrayList.add(new OfferItem(R.drawable.ic_subscription_screen_ads, R.string.subscription_screen_benefits_ad_title, R.string.subscription_screen_benefits_ad_content, "no_ads"));
        if (SubscriptionHelper.vibrationEnabled) {
            offerItemArrayList.add(new OfferItem(R.drawable.ic_subscription_screen_widgets, R.string.subscription_screen_benefits_widget_title, R.string.subscription_screen_benefits_widget_content, "widget"));
        }

        offerItemArrayList.add(new OfferItem(R.drawable.ic_subscription_screen_support, R.string.subscription_screen_benefits_support_title, R.string.subscription_screen_benefits_support_content, "priority_support"));
        offerItemArrayList.add(new OfferItem(R.drawable.ic_subscription_screen_newsletter, R.string.subscription_screen_benefits_newsletter_title, R.string.subscription_screen_benefits_newsletter_content, "priority_support"));

        if (SubscriptionHelper.analyticsEnabled) {
            offerItemArrayList.add(new OfferItem(R.drawable.ic_subscription_screen_beta, R.string.subscription_screen_benefits_analytics_title, R.string.subscription_screen_benefits_analytics_content, "priority_support"));
        }

        if (SubscriptionHelper.offersEnabled) {
            offerItemArrayList.add(new OfferItem(R.drawable.ic_subscription_screen_offers, R.string.subscription_screen_benefits_offers_title, R.string.subscription_screen_benefits_offers_content, "maps"));
        }

        if (SubscriptionHelper.legacyEnabled) {
            offerItemArrayList.add(new OfferItem(R.drawable.ic_subscription_screen_offers, R.string.subscription_screen_benefits_legacy_title, R.string.subscription_screen_benefits_legacy_content, "maps"));
        }

        setupPager(viewPager, offerItemArrayList);
        // The empty configurator leaves each tab without text or icon; the mediator only keeps the
        // selected tab and the pager position in step.
        new TabLayoutMediator(viewPagerTabLayout, viewPager, (tab, position) -> {
        }).attach();

        setupVideo(view.findViewById(R.id.videoView));

        TextView heading1 = view.findViewById(R.id.heading1);
        TextView heading2 = view.findViewById(R.id.heading2);
        heading1.setText(getString(R.string.heading1));
        heading2.setText(SubscriptionHelper.currentSource);

        closeButton = view.findViewById(R.id.close_button);
        closeButton.setOnClickListener(new ClickHandler(this, 20));
        // GONE rather than INVISIBLE, so the hidden close button takes up no space.
        if (fromOnboarding && SubscriptionManager.isSubscriptionUpsellEnabled()) {
            closeButton.setVisibility(View.GONE);
        }

        headerContainer = view.findViewById(R.id.header);
        infoArea = view.findViewById(R.id.upsell_info_area);
        buttonArea = view.findViewById(R.id.bottom_area);
        buttonSpacer = view.findViewById(R.id.button_space);

        ImageView scrollViewShadow = view.findViewById(R.id.upsell_scroll_shadow);
        // Starts hidden; the scroll listener below receives the shadow view and INVISIBLE to
        // manage it while scrolling.
        scrollViewShadow.setVisibility(View.GONE);

        scrollView = view.findViewById(R.id.scroll_view);
        scrollView.setOnScrollChangeListener(new ScrollVisibilityListener(scrollViewShadow, View.INVISIBLE));

        infoText = view.findViewById(R.id.info_text);
        setupLegalText(infoText);

        // RemoteUpsellCallback sets restoreInProgress from its remote upsell flag before building
        // the dialog, which decides whether the footer gets this inset listener.
        if (SubscriptionHelper.restoreInProgress) {
            final View infoFooter = view.findViewById(R.id.info_footer);
            ViewCompat.setOnApplyWindowInsetsListener(infoFooter, new com.google.firebase.inappmessaging.internal.n_2(18));
        }
    }

    @Override
    public final void applyLayoutSize(int topMargin, int bottomMargin) {
        Logger.debug("U", "onScreenBoundsChanged top[" + topMargin + "] bottom[" + bottomMargin + "]");

        // Margins can arrive after the fragment is detached; without a context no resources can be
        // read, so the call is ignored.
        if (getContext() == null) {
            return;
        }

        // handle setting the margin on the close button
        RelativeLayout.LayoutParams closeButtonLayoutParams = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
        int closeButtonTopMargin = topMargin + getContext().getResources().getDimensionPixelSize(2131166075);
        // Changed only when the value differs and there is a positive top margin, which avoids a
        // layout request on every call. For example, topMargin 0 leaves the close button where it
        // is, and topMargin 60 moves it to 60 plus the dimension.
        if (closeButtonLayoutParams.topMargin != closeButtonTopMargin && topMargin > ZERO) {
            Logger.debug("U", "onScreenBoundsChanged changed closeButtonLayoutParams to " + closeButtonTopMargin);
            closeButtonLayoutParams.topMargin = closeButtonTopMargin;
            closeButton.setLayoutParams(closeButtonLayoutParams);
        }

        // handle setting the top margin on the header container
        RelativeLayout.LayoutParams headerLayoutParams = (RelativeLayout.LayoutParams) headerContainer.getLayoutParams();
        // The header margin only grows: with 60 already set, a later topMargin of 40 is ignored.
        if (topMargin > headerLayoutParams.topMargin) {
            Logger.debug("U", "onScreenBoundsChanged changed headerParams to " + topMargin);
            headerLayoutParams.topMargin = topMargin;
            headerContainer.setLayoutParams(headerLayoutParams);
        }

        Logger.debug("U", "header height " + headerContainer.getHeight());

        // handle setting the bottom margin on the button area
        RelativeLayout.LayoutParams buttonAreaLayoutParams = (RelativeLayout.LayoutParams) buttonArea.getLayoutParams();
        buttonAreaLayoutParams.bottomMargin = bottomMargin;
        buttonArea.setLayoutParams(buttonAreaLayoutParams);

        // handle setting the bottom margin on the info text
        LinearLayout.LayoutParams infoTextLayourParams = (LinearLayout.LayoutParams) infoText.getLayoutParams();
        // getHeight returns the last layout pass and is 0 before the first one, so until the
        // button area is measured this margin is just bottomMargin. For example, bottom 48 and a
        // 200-pixel button area give 248.
        infoTextLayourParams.bottomMargin = bottomMargin + buttonArea.getHeight();
        infoText.setLayoutParams(infoTextLayourParams);

        // handle setting the height of the button space
        int buttonHeight = buttonArea.getHeight();
        Logger.debug("U", "set height of buttons to " + buttonHeight);

        RelativeLayout.LayoutParams buttonSpaceLayoutParams = (RelativeLayout.LayoutParams) buttonSpacer.getLayoutParams();
        // Keeps the spacer one small margin shorter than the button area; for example, buttons 200
        // and marginSmall 16 give 184.
        buttonSpaceLayoutParams.height = buttonHeight - getContext().getResources().getDimensionPixelSize(R.dimen.marginSmall);
        buttonSpacer.setLayoutParams(buttonSpaceLayoutParams);

        // handle setting the height and top margin on the info area.
        // take the total scroll view height and subtract the
        // header and the top and bottom margins;
        // the top margin keeps the info area below the header
        int infoTextHeight = scrollView.getHeight();
        int vertMargins = topMargin + bottomMargin;
        vertMargins += headerContainer.getHeight();
        // For example, scroll view 2000, top 80, bottom 48, header 300 and marginSmall 16 give
        // 2000 - (80 + 48 + 300 + 16) = 1556.
        int scrollViewHeight = infoTextHeight - (vertMargins + getContext().getResources().getDimensionPixelSize(R.dimen.marginSmall));

        Logger.debug("U", "scroll height " + scrollView.getHeight());
        Logger.debug("U", "set height of info area to " + scrollViewHeight);

        LinearLayout.LayoutParams infoAreaLayoutParams = (LinearLayout.LayoutParams) infoArea.getLayoutParams();
        infoAreaLayoutParams.height = scrollViewHeight;
        // With those numbers the info area starts at 80 + 300 = 380, just below the header.
        infoAreaLayoutParams.topMargin = topMargin + headerContainer.getHeight();
        infoArea.setLayoutParams(infoAreaLayoutParams);
    }
}
