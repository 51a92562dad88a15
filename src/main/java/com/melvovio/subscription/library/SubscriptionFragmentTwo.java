/*
 * Subscription screen variant that shares subscription_fragment_all with SubscriptionFragmentOne
 * but binds FreeTrialButtons(1) and gives its scroll listener mode 1. onViewCreated builds the
 * same flag-dependent feature pager, video, header, terms text and indicator, and keeps the views
 * resizeContent needs in fields, so resizeContent must follow onViewCreated. resizeContent fits
 * the layout to the pixel space reserved at top and bottom, and unlike SubscriptionFragmentOne it
 * sizes the call-to-action to the full button bar height.
 */
package com.melvovio.subscription.library;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;

public class SubscriptionFragmentTwo extends BaseSubscriptionFragment {

    public static final int VARIANT = 0;

    public TextView actionText;
    public ViewGroup headerContainer;
    public ViewGroup infoArea;
    public ViewGroup buttonBar;
    public View ctaView;
    public ScrollView scrollView;

    @Override
    public final View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        // Applying the overlay first makes the inflated views resolve their theme attributes from
        // it.
        getContext().getTheme().applyStyle(R.style.ThemeOverlay_FreeTrialDialog, true);
        // attachToRoot is false, so inflate returns the inflated root and leaves attaching it to
        // viewGroup to the fragment manager.
        return layoutInflater.inflate(R.layout.subscription_fragment_all, viewGroup, false);
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);

        initialize();

        ViewGroup buttons = view.findViewById(R.id.layout_button_bar);
        bindView(view, new FreeTrialButtons(1), buttons);

        TabLayout tabLayout = view.findViewById(R.id.tab_layout);
        ViewPager2 viewPager2 = view.findViewById(R.id.viewpager);
        // Offers keep a fixed order, with optional pages inserted where their flag allows; with
        // every flag off, the pager shows only ads, support and multiple devices.
        ArrayList<OfferItem> offers = new ArrayList<>();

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

        // Blank tabs: the mediator adds one tab per page and the configurator sets nothing on
        // them, so the strip acts as a position marker kept in step with the pager.
        new TabLayoutMediator(tabLayout, viewPager2, (tab, position) -> {
        }).attach();

        VideoView videoView = view.findViewById(R.id.subscription_video_view);

        setupVideo(videoView);

        TextView header__title = view.findViewById(R.id.header__title);
        TextView header__source = view.findViewById(R.id.header__source);

        header__title.setText(getString(R.string.default_member_name));
        header__source.setText(SubscriptionHelper.currentSource);

        actionText = view.findViewById(R.id.subscription_action_button);

        setupTerms(actionText);

        headerContainer = view.findViewById(R.id.outer_header);
        infoArea = view.findViewById(R.id.info_area);
        buttonBar = view.findViewById(R.id.button_area);
        ctaView = view.findViewById(R.id.cta_view);

        ImageView scrollIndicator = view.findViewById(R.id.subscription_scroll_indicator);

        // Hidden up front; the listener created below is given the indicator with mode 1.
        scrollIndicator.setVisibility(View.GONE);

        scrollView = view.findViewById(R.id.scrollview);
        scrollView.setOnScrollChangeListener(new ScrollVisibilityListener(scrollIndicator, 1));

        // The inset listener is installed only during a restore; it pads the in-progress view on
        // the right and bottom by the combined navigation bar and mandatory gesture insets and
        // returns the insets untouched so they keep propagating.
        if (SubscriptionHelper.restoreInProgress) {
            View restoreView = view.findViewById(R.id.it_fragment_purchase_in_progress);
            ViewCompat.setOnApplyWindowInsetsListener(restoreView, (view1, windowInsets) -> {
                Insets bottom = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars() | WindowInsetsCompat.Type.mandatorySystemGestures());
                view1.setPadding(0, 0, bottom.right, bottom.bottom);
                return windowInsets;
            });
        }
    }

    @Override
    public final void resizeContent(int topSpace, int bottomSpace) {
        // Margins below are set in pixels from the two arguments, and heights read with getHeight
        // come from the last layout, so changes made here show up in measurements only on a later
        // call.
        Logger.debug("E", "onScreenBoundsChanged top[" + topSpace + "] bottom["+bottomSpace+"]");

        Context context = getContext();

        // With no attached context the method does nothing; the later getContext() calls depend on
        // this check.
        if (context == null) {
            return;
        }

        // Configure header layout to accomodate the screen
        RelativeLayout.LayoutParams headerLayoutParams = (RelativeLayout.LayoutParams) headerContainer.getLayoutParams();
        int newHeaderMargin = topSpace;
        // Growth-only margin: a topSpace smaller than the current top margin is ignored, e.g. 48
        // then 24 leaves 48.
        if (newHeaderMargin > headerLayoutParams.topMargin) {
            Logger.debug("E", "onScreenBoundsChanged changed headerParams to " + newHeaderMargin);
            headerLayoutParams.topMargin = newHeaderMargin;
            headerContainer.setLayoutParams(headerLayoutParams);
        }
        Logger.debug("E", "header height "+headerContainer.getHeight());

        // Configure button bar layout to accommodate the bottom spacing
        RelativeLayout.LayoutParams buttonLayoutParams = (RelativeLayout.LayoutParams) buttonBar.getLayoutParams();
        int buttonBottomMargin = bottomSpace;
        // The bottom margin always tracks bottomSpace, including shrinking back to 0.
        buttonLayoutParams.bottomMargin = buttonBottomMargin;
        buttonBar.setLayoutParams(buttonLayoutParams);

        // Also accommodate text placement with the new buttons ^
        LinearLayout.LayoutParams actionButtonLayoutParams = (LinearLayout.LayoutParams) actionText.getLayoutParams();
        // The terms text sits above both the reserved bottom space and the bar, e.g. 32 + 120 =
        // 152 px.
        actionButtonLayoutParams.bottomMargin = bottomSpace + buttonBar.getHeight();
        actionText.setLayoutParams(actionButtonLayoutParams);

        // Set the buttons to be as large as the buttonbar
        int buttonBarHeight = buttonBar.getHeight();
        Logger.debug("E", "set height of buttons to " + buttonBarHeight);
        RelativeLayout.LayoutParams ctaLayoutParams = (RelativeLayout.LayoutParams) ctaView.getLayoutParams();
        // Here the call-to-action takes the whole bar height, with no margin subtracted.
        ctaLayoutParams.height = buttonBarHeight;
        ctaView.setLayoutParams(ctaLayoutParams);

        //Place the main content to be as large as the remaining height
        int scrollHeight = scrollView.getHeight();
        int outerHeaderHeight = headerContainer.getHeight();
        int topEdge = topSpace+bottomSpace+outerHeaderHeight;
        // The info area receives what remains of the scroll view, e.g. 1800 - (40 + 24 + 280 + 16)
        // = 1440 px with a 16 px cta margin.
        int availableHeight = scrollHeight - (topEdge+getContext().getResources().getDimensionPixelSize(R.dimen.trial_dialog_cta_margin));
        Logger.debug("E", "scroll height " + scrollView.getHeight());
        Logger.debug("E", "set height of info area to " + availableHeight);

        LinearLayout.LayoutParams infoLayoutParams = (LinearLayout.LayoutParams)infoArea.getLayoutParams();
        infoLayoutParams.height = availableHeight;
        // Its top margin equals topSpace plus the header height read above, so it sits just under
        // the header.
        infoLayoutParams.topMargin = topSpace+headerContainer.getHeight();
        infoArea.setLayoutParams(infoLayoutParams);
    }
}
