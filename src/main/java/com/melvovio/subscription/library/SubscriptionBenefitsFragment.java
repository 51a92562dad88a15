/*
 * Subscription benefits dialog screen. It inflates its layout under a forced theme. Once the view
 * exists, it loads subscriptions, attaches a FreeTrialScreen presenter to the plan area, and fills
 * a tabbed carousel whose pages depend on SubscriptionHelper flags. It also starts the video, sets
 * the description and legal texts, and wires a scroll listener to a shadow view. The views it
 * keeps in public fields are later read by applyLayoutSize, which turns the top and bottom screen
 * insets into margins and heights for the header, buttons, price label, call-to-action area and
 * info area. applyLayoutSize therefore relies on onViewCreated having run first.
 */
package com.melvovio.subscription.library;

import android.content.Context;
import android.content.res.Resources;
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

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class SubscriptionBenefitsFragment extends SubscriptionDialogFragment {
    /**
     * These views are kept as fields because applyLayoutSize resizes them; all of them are null
     * until onViewCreated assigns them.
     */
    public TextView priceLabel;
    public ViewGroup buttonContainer;
    public ViewGroup headerContainer;
    public ViewGroup infoArea;
    public ScrollView scrollView;
    public View ctaButtonArea;

    public static final int DEFAULT_INDEX = 0;

    /**
     * The style is applied to the context's theme with force set, so its attributes override those
     * already in the theme before the layout is inflated; inflating first would resolve the views'
     * attributes against the old theme.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getContext();
        Resources.Theme theme = context.getTheme();
        theme.applyStyle(R.style.Theme_iSubway, true);
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.subscription_fragment_benefits, container, false);
    }

    @Override
    public final void onViewCreated(View root, Bundle savedInstanceState){
        super.onViewCreated(root, savedInstanceState);

        loadSubscriptions();

        ViewGroup subscriptionArea = root.findViewById(R.id.benefits_plan);
        FreeTrialScreen freeTrialScreen = new FreeTrialScreen();
        freeTrialScreen.upgradeMode = false;
        attachPresenter(root,freeTrialScreen,subscriptionArea);

        TabLayout tabLayout = root.findViewById(R.id.tab);
        ViewPager2 viewPager2 = root.findViewById(R.id.carouselViewPager);
        // Carousel pages in display order. The first, third and fourth pages are fixed, and the
        // rest are added only when their SubscriptionHelper flag is set, so the list holds three
        // to seven items. For example, with only analyticsEnabled set the tags run no_ads,
        // priority_support, priority_support, priority_support.
        ArrayList<OfferItem> offerImages = new ArrayList<>();

        offerImages.add(new OfferItem(
                R.drawable.subscription_image1,
                R.string.carousel_headline_1,
                R.string.carousel_detail_1,
                "no_ads"
        ));

        if(SubscriptionHelper.vibrationEnabled){
            offerImages.add(new OfferItem(
                    R.drawable.subscription_image6,
                    R.string.carousel_headline_6,
                    R.string.carousel_detail_6,
                    "widget"
            ));
        }

        offerImages.add(new OfferItem(
                R.drawable.subscription_image2,
                R.string.carousel_headline_2,
                R.string.carousel_detail_2,
                "priority_support"
        ));

        offerImages.add(new OfferItem(
                R.drawable.subscription_image3,
                R.string.carousel_headline_3,
                R.string.carousel_detail_3,
                "priority_support"
        ));

        if(SubscriptionHelper.analyticsEnabled){
            offerImages.add(new OfferItem(R.drawable.subscription_image5,
                    R.string.carousel_headline_5,
                    R.string.carousel_detail_5,
                    "priority_support"
            ));
        }

        // offersEnabled and legacyEnabled each add a page with the same image and the "maps" tag
        // but different text, so with both set two maps pages appear in a row.
        if(SubscriptionHelper.offersEnabled){
            offerImages.add(new OfferItem(
                    R.drawable.subscription_image4,
                    R.string.carousel_headline_4,
                    R.string.carousel_detail_4,
                    "maps"
            ));
        }

        if(SubscriptionHelper.legacyEnabled){
            offerImages.add(new OfferItem(
                    R.drawable.subscription_image4,
                    R.string.carousel_headline_welcome_4,
                    R.string.carousel_detail_welcome_4,
                    "maps"
            ));
        }

        setupPager(viewPager2,offerImages);

        // TabLayoutMediator.attach fails if the pager has no adapter yet, so this step follows
        // setupPager; the tabs only follow the pager once attach is called.
        TabLayoutMediator mediator = new TabLayoutMediator(
                tabLayout,viewPager2,new com.google.firebase.inappmessaging.internal.n_2(15)
        );

        mediator.attach();

        setupVideo((VideoView) root.findViewById(R.id.benefits_video));

        TextView description1 = root.findViewById(R.id.description_1);
        TextView description2 = root.findViewById(R.id.description_2);

        description1.setText(getString(R.string.subscription_upgrade));
        // The second description shows SubscriptionHelper.currentSource as read at view creation;
        // later changes to it are not shown.
        description2.setText(SubscriptionHelper.currentSource);

        priceLabel = root.findViewById(R.id.price);
        setupLegalText(priceLabel);

        headerContainer = root.findViewById(R.id.benefits_header);
        infoArea = root.findViewById(R.id.info_area);
        buttonContainer = root.findViewById(R.id.benefits_buttons);
        ctaButtonArea = root.findViewById(R.id.benefits_area);

        ImageView shadow = root.findViewById(R.id.shadow);

        // The shadow starts hidden, and ScrollVisibilityListener receives it to manage as the
        // scroll area moves.
        shadow.setVisibility(View.GONE);
        scrollView = root.findViewById(R.id.benefits_scroll_area);
        scrollView.setOnScrollChangeListener(
                new ScrollVisibilityListener(shadow,3)
        );

        // The insets listener on the restore view is attached only when
        // SubscriptionHelper.restoreInProgress is set at view creation.
        if(SubscriptionHelper.restoreInProgress){
            View restore = root.findViewById(R.id.benefits_restore);
            com.google.firebase.inappmessaging.internal.n_2 listener =
                    new com.google.firebase.inappmessaging.internal.n_2(16);
            androidx.core.view.ViewCompat.setOnApplyWindowInsetsListener(restore,listener);
        }
    }

    /**
     * height is the top inset and navigationHeight the bottom inset, both in pixels. The method
     * returns early when the fragment has no context, so nothing is resized while the fragment is
     * detached.
     */
    @Override
    public final void applyLayoutSize(int height, int navigationHeight){
        Logger.debug("T", "onScreenBoundsChanged top["+ height +"] bottom["+ navigationHeight +"]");

        Context context = getContext();
        if(context == null){
            return;
        }

        // push the header below the top inset
        final ViewGroup.LayoutParams headerLayoutParams =
                headerContainer.getLayoutParams();
        // The header's top margin only grows: an inset smaller than the current margin leaves it
        // unchanged. The cast requires the header's parent to be a RelativeLayout, otherwise a
        // ClassCastException is thrown.
        if (height > ((RelativeLayout.LayoutParams) headerLayoutParams).topMargin){
            Logger.debug("T", "onScreenBoundsChanged changed headerParams to " + height);
            ((RelativeLayout.LayoutParams) headerLayoutParams).topMargin = height;
            headerContainer.setLayoutParams(headerLayoutParams);
        }
        Logger.debug("T", "header height " + headerContainer.getHeight());

        // Unlike the header's margin, the button container's bottom margin is overwritten on every
        // call, so it can shrink as well as grow.
        final ViewGroup.LayoutParams layoutParams =
                buttonContainer.getLayoutParams();

        ((RelativeLayout.LayoutParams) layoutParams).bottomMargin = navigationHeight;
        buttonContainer.setLayoutParams(layoutParams);

        // The price label sits above the buttons: its bottom margin is the button container's
        // measured height plus the bottom inset, e.g. 160 + 48 = 208 px. Its parent must be a
        // LinearLayout.
        ViewGroup.LayoutParams priceLabelLayoutParams = priceLabel.getLayoutParams();
        ((LinearLayout.LayoutParams) priceLabelLayoutParams).bottomMargin =
                buttonContainer.getHeight() + navigationHeight;
        priceLabel.setLayoutParams(priceLabelLayoutParams);

        // Heights read here come from the last layout pass, so a call before the first layout sees
        // zero.
        int desiredHeight = buttonContainer.getHeight();
        Logger.debug("T", "set height of buttons to " + desiredHeight);

        final ViewGroup.LayoutParams ctaButtonAreaParams =
                ctaButtonArea.getLayoutParams();

        // The call-to-action area is the button height less the shadow height, e.g. 160 - 16 = 144
        // px.
        int padding = context.getResources().
                getDimensionPixelSize( R.dimen.subscription_shadow_height);
        ctaButtonAreaParams.height = desiredHeight - padding;
        ctaButtonArea.setLayoutParams(ctaButtonAreaParams);

        // The info area fills what the scroll view leaves after the header, both insets and the
        // shadow. With a 2000 px scroll view, a 300 px header, an 80 px top inset, a 48 px bottom
        // inset and a 16 px shadow, it gets 2000 - (300 + 80 + 48 + 16) = 1556 px. Its top margin
        // is 300 + 80 = 380 px so it clears the header.
        int totalInfoAreaHeight = scrollView.getHeight();
        int headerButtonHeight = headerContainer.getHeight() + height + navigationHeight;

        totalInfoAreaHeight = totalInfoAreaHeight - (headerButtonHeight + padding);
        Logger.debug("T", "scroll height " + scrollView.getHeight());
        Logger.debug("T", "set height of info area to " + totalInfoAreaHeight);

        final ViewGroup.LayoutParams infoAreaParams =
                infoArea.getLayoutParams();

        infoAreaParams.height = totalInfoAreaHeight;
        ((LinearLayout.LayoutParams) infoAreaParams).topMargin =
                headerContainer.getHeight() + height;
        infoArea.setLayoutParams(infoAreaParams);
    }
}
