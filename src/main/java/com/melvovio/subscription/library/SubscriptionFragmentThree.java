/*
 * Subscription screen variant that binds a SubscriptionFragment to its button area and can start
 * its pager with a trial page ahead of the flag-dependent feature pages. The close button is
 * hidden when the screen is opened from onboarding with upsell enabled and no ads-only purchase.
 * resizeContent reads the fields stored in onViewCreated, so it must run after it. It places the
 * close button, header, button bar and info area around the reserved top and bottom space, and
 * switches the header to a compact form when space or density is low.
 */
package com.melvovio.subscription.library;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.viewpager2.widget.ViewPager2;

import app.route2.ClickHandler;
import app.upsell.UpsellController;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;

/**
 * Variant with its own layout, a close button and an optional trial page. It registers itself as
 * the refresh listener on UpsellController.instance.
 */
public class SubscriptionFragmentThree extends BaseSubscriptionFragment implements ScreenRefreshListener {

    public static final int VARIANT = 0;

    public TextView priceText;
    public TextView titleText;
    public ImageButton closeButton;
    public ViewGroup headerContainer;
    public ViewGroup infoArea;
    public ViewGroup buttonBar;
    public View ctaView;
    public ScrollView scrollView;
    public ViewPager2 pager2;

    @Override
    public final View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        // The overlay comes first, so subscription_fragment_three inflates against the dialog
        // theme.
        getContext().getTheme().applyStyle(R.style.ThemeOverlay_FreeTrialDialog, true);
        return layoutInflater.inflate(R.layout.subscription_fragment_three, viewGroup, false);
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);

        initialize();

        ViewGroup buttons = view.findViewById(R.id.subscription_button_area);
        bindView(view, new SubscriptionFragment(), buttons);
        // The controller holds a single listener field, so this replaces any screen registered
        // before.
        UpsellController.instance.refreshListener = this;

        closeButton = view.findViewById(R.id.close_button);
        closeButton.setOnClickListener(new ClickHandler(this, 18));

        // Hiding needs all three conditions: opened from onboarding, upsell enabled and no
        // ads-only purchase; if any of them fails, the button stays visible.
        if (fromOnboarding) {
            if (SubscriptionManager.isSubscriptionUpsellEnabled() &&!SubscriptionManager.getInstance().hasAdsOnlyPurchase()) {
                // you should still be able to cancel if you purchased ads only
                closeButton.setVisibility(View.GONE);
            }
        }

        TabLayout tabLayout = view.findViewById(R.id.tab_layout);
        ViewPager2 viewPager2 = view.findViewById(R.id.viewpager);
        // The pager is kept in a field, and the mediator below is given this same instance.
        pager2 = viewPager2;

        ArrayList<OfferItem> offers = new ArrayList<>();

        // With the trial flag on, the no-argument OfferItem becomes page 0, ahead of the ads page,
        // so the pager holds four to eight pages; with it off, the order matches the other
        // variants.
        if (SubscriptionHelper.trialEnabled) {
            offers.add(new OfferItem());
        }
        offers.add(new OfferItem(R.drawable.price_tag_24px, R.string.feature_ad_text, R.string.feature_ad_title, "no_ads"));
        if (SubscriptionHelper.vibrationEnabled) {
            offers.add(new OfferItem(R.drawable.fast_25px, R.string.text_vibration_feature, R.string.feature_title_vibration_intensity, "widget"));
        }

        offers.add(new OfferItem(R.drawable.privacy_tip_24px, R.string.feature_support_title, R.string.feature_support_text, "priority_support"));
        offers.add(new OfferItem(R.drawable.laptop_24px, R.string.feature_support_multiple_devices_title, R.string.feature_support_multiple_devices_text, "priority_support"));

        if (SubscriptionHelper.analyticsEnabled) {
            offers.add(new OfferItem(R.drawable.analytics_24px, R.string.feature_analytics_title, R.string.feature_analytics_text, "priority_support"));
        }

        if (SubscriptionHelper.offersEnabled) {
            offers.add(new OfferItem(R.drawable.stickynote_2_24px, R.string.feature_offers_title, R.string.feature_offers_text, "maps"));
        }

        if (SubscriptionHelper.legacyEnabled) {
            offers.add(new OfferItem(R.drawable.stickynote_2_24px, R.string.feature_history_title, R.string.feature_history_text, "maps"));
        }
        setupPager(viewPager2, offers);

        // Tabs are created blank, one per page, and serve only as a position marker tied to the
        // pager.
        new TabLayoutMediator(tabLayout, pager2, (tab, position) -> {
        }).attach();

        VideoView videoView = view.findViewById(R.id.subscription_video_view);

        setupVideo(videoView);

        TextView header__title = view.findViewById(R.id.header__title);
        // The source label is also stored as titleText, which resizeContent centers in compact
        // mode.
        TextView header__source = titleText = view.findViewById(R.id.header__source);

        header__title.setText(getString(R.string.default_member_name));
        header__source.setText(SubscriptionHelper.currentSource);

        headerContainer = view.findViewById(R.id.outer_header);
        infoArea = view.findViewById(R.id.info_layout);

        // The bar resized later is svc_subscription_button_area, a different view from the
        // subscription_button_area handed to bindView above.
        buttonBar = view.findViewById(R.id.svc_subscription_button_area);
        ctaView = view.findViewById(R.id.cta_view);

        ImageView scrollIndicator = view.findViewById(R.id.subscription_scroll_indicator);

        scrollIndicator.setVisibility(View.GONE);

        scrollView = view.findViewById(R.id.scrollviewx);
        // The scroll listener receives the hidden indicator with mode 2.
        scrollView.setOnScrollChangeListener(new ScrollVisibilityListener(scrollIndicator, 2));

        priceText = view.findViewById(R.id.subscription_action_button);

        setupTerms(priceText);

        // Only during a restore does the in-progress layout get the combined navigation-bar and
        // gesture insets as right and bottom padding; the insets are returned unconsumed.
        if (SubscriptionHelper.restoreInProgress) {
            View restoreView = view.findViewById(R.id.it_fragment_purchase_in_progress__constraintLayout);
            ViewCompat.setOnApplyWindowInsetsListener(restoreView, (view1, windowInsets) -> {
                Insets bottom = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars() | WindowInsetsCompat.Type.mandatorySystemGestures());
                view1.setPadding(0, 0, bottom.right, bottom.bottom);
                return windowInsets;
            });
        }
    }

    @Override
    public final void resizeContent(int topSpace, int bottomSpace) {
        // The arguments are pixel amounts applied as margins; heights read through getHeight
        // belong to the previous layout pass.
        Logger.debug("F", "onScreenBoundsChanged top[" + topSpace + "] bottom[" + bottomSpace + "]");

        Context context = getContext();

        // Without an attached context nothing is resized, which also guards the getContext() calls
        // below.
        if (context == null) {
            return;
        }

        RelativeLayout.LayoutParams closeButtonLayoutParams = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
        // e.g. topSpace 48 and a 16 px close_button_margin give 64; a topSpace of 0 never moves
        // the button, and an unchanged value skips the layout request.
        int newCloseButtonMargin = topSpace+getContext().getResources().getDimensionPixelSize(R.dimen.close_button_margin);
        if (closeButtonLayoutParams.topMargin != newCloseButtonMargin && topSpace > 0) {
            Logger.debug("F", "onScreenBoundsChanged changed closeButtonLayoutParams to " + newCloseButtonMargin);
            closeButtonLayoutParams.topMargin = newCloseButtonMargin;
            closeButton.setLayoutParams(closeButtonLayoutParams);
        }

        // Configure header layout to accomodate the screen
        RelativeLayout.LayoutParams headerLayoutParams = (RelativeLayout.LayoutParams) headerContainer.getLayoutParams();
        int newHeaderMargin = topSpace;
        // The margin is compared against topSpace but set to topSpace - 8, so it stays 8 px short:
        // from 0, topSpace 48 sets 40, and another call with 48 passes the check again and sets 40
        // once more; a topSpace below the current margin is ignored.
        if (newHeaderMargin > headerLayoutParams.topMargin) {
            Logger.debug("F", "onScreenBoundsChanged changed headerParams to " + newHeaderMargin);
            headerLayoutParams.topMargin = newHeaderMargin - 8;
            headerContainer.setLayoutParams(headerLayoutParams);
        }
        Logger.debug("F", "header height " + headerContainer.getHeight());

        // Configure button bar layout to accommodate the bottom spacing
        RelativeLayout.LayoutParams buttonLayoutParams = (RelativeLayout.LayoutParams) buttonBar.getLayoutParams();
        int buttonBottomMargin = bottomSpace;
        buttonLayoutParams.bottomMargin = buttonBottomMargin;
        buttonBar.setLayoutParams(buttonLayoutParams);

        // Also accommodate text placement with the new buttons ^
        LinearLayout.LayoutParams actionButtonLayoutParams = (LinearLayout.LayoutParams) priceText.getLayoutParams();
        // e.g. bottomSpace 32 plus a 120 px bar places the price text 152 px above the bottom.
        actionButtonLayoutParams.bottomMargin = bottomSpace + buttonBar.getHeight();
        priceText.setLayoutParams(actionButtonLayoutParams);

        // Set the buttons to be as large as the buttonbar
        int buttonBarHeight = buttonBar.getHeight();
        Logger.debug("F", "set height of buttons to " + buttonBarHeight);
        RelativeLayout.LayoutParams ctaLayoutParams = (RelativeLayout.LayoutParams) ctaView.getLayoutParams();
        // The call-to-action is shorter than the bar by trial_dialog_cta_margin, e.g. 120 - 16 =
        // 104 px.
        ctaLayoutParams.height = buttonBarHeight - getContext().getResources().getDimensionPixelSize(R.dimen.trial_dialog_cta_margin);
        ctaView.setLayoutParams(ctaLayoutParams);

        //Place the main content to be as large as the remaining height
        int scrollHeight = scrollView.getHeight();
        int outerHeaderHeight = headerContainer.getHeight();
        int topEdge = topSpace+bottomSpace+outerHeaderHeight;
        // e.g. a scroll height of 2200, topSpace 48, bottomSpace 32, a 300 px header and a 16 px
        // margin leave 1804 px, which is above 1500 and keeps the full header on a dense screen.
        int availableHeight = scrollHeight - (topEdge+getContext().getResources().getDimensionPixelSize(R.dimen.trial_dialog_cta_margin));
        Logger.debug("F", "scroll height " + scrollView.getHeight());
        Logger.debug("F", "set height of info area to " + availableHeight);

        // The header turns compact when less than 1500 px remains or the system density is at most
        // 1.0 (160 dpi or lower): the restore button goes GONE and takes no space, the logo
        // padding becomes 8, 16, 16, 8 px and the title is centered. No branch undoes these, so a
        // later call with more room keeps the compact form.
        if (availableHeight < 1500 ||
            Resources.getSystem().getDisplayMetrics().density <= 1.0f) {
            headerContainer.findViewById(R.id.restore_button).setVisibility(View.GONE);
            LinearLayout logo = headerContainer.findViewById(R.id.logo_layout);
            RelativeLayout.LayoutParams logoParams = (RelativeLayout.LayoutParams) logo.getLayoutParams();
            logo.setPadding(8, 16, 16, 8);
            logo.setLayoutParams(logoParams);

            LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) titleText.getLayoutParams();
            titleParams.gravity = Gravity.CENTER;
            titleText.setLayoutParams(titleParams);
        }

        LinearLayout.LayoutParams infoLayoutParams = (LinearLayout.LayoutParams) infoArea.getLayoutParams();
        infoLayoutParams.height = availableHeight;
        // The info area starts below topSpace and the header and takes the computed height.
        infoLayoutParams.topMargin = topSpace+headerContainer.getHeight();
        if (availableHeight < 2000 && !SubscriptionManager.getInstance().hasAdsOnlyPurchase()) {
            infoLayoutParams.height = availableHeight;
        }
        infoArea.setLayoutParams(infoLayoutParams);
    }
}
