package app.consent;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.TaggedAdapter;
import app.config.OnboardingConsent;
import app.listeners.PrivacyOnboardingFragment;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdView;
import com.melvovio.advertising.adlogs.AdLogger;
import com.melvovio.advertising.adlogs.LogViewerActivity;
import com.melvovio.billing.BillingManager;
import com.melvovio.subscription.library.BaseSubscriptionFragment;
import com.melvovio.subscription.library.BillingHandler;
import com.melvovio.subscription.library.SubscriptionFragment;
import com.melvovio.subscription.library.SubscriptionHelper;
import com.melvovio.subscription.library.SubscriptionItem;
import com.melvovio.subscription.library.SubscriptionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Constructor;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import uk.co.teldera.isubway.R;
import uk.co.teldera.isubway.drawer.MXDrawerLayout;
import uk.co.teldera.isubway.onboarding.OnboardingActivity;
import uk.co.teldera.isubway.utils.AppUtils;
import uk.co.teldera.isubway.ui.HomeActivity;

/** Subscription, onboarding, ads, the ad log and deep links, from the launcher as a user goes. */
@RunWith(RobolectricTestRunner.class)
public class AdsJobsTest {

    /** A new process: no onboarding on screen, no purchase, billing not set up, ads not removed (statics outlive a test). */
    @Before
    public void newProcess() {
        OnboardingConsent.isDisplaying = false;
        SubscriptionManager.getInstance().purchases.clear();
        SubscriptionManager.getInstance().state = BillingHandler.InitialisationState.STATE_NONE;
        TaggedAdapter.adsPurchased = false;
    }

    private static HomeActivity start() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return home;
    }

    /** A first start: the user starts free with adverts, which stores consent (GDPR); then the launcher again. */
    private static HomeActivity startAfterOnboarding() {
        HomeActivity first = start();
        OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class,
                shadowOf(first).getNextStartedActivity()).setup().get();
        PrivacyOnboardingFragment privacy =
                (PrivacyOnboardingFragment) onboarding.getSupportFragmentManager().findFragmentByTag("k");
        // Billing never gets ready, so after its 20 s wait onboarding offers only the free start with adverts.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        View free = privacy.getView().findViewById(R.id.subscribe_card);
        assertEquals(View.VISIBLE, free.getVisibility());
        free.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(onboarding.isFinishing());
        return start();
    }

    /** J27: the first start shows onboarding; its choice stores consent and the next start goes to the map. */
    @Test
    public void onboardingShowsOnFirstStartOnly() {
        HomeActivity home = startAfterOnboarding();

        assertTrue(OnboardingConsent.checkConsentSeen(home));
        assertTrue(ConsentManager.getInstance().hasConsent(home));
        assertNull(shadowOf(home).getNextStartedActivity());
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("MXMapFragment").isVisible());
    }

    /** J25: the drawer's subscription row shows the plans; a refused purchase offers a retry and premium stays locked. */
    @Test
    public void subscriptionRowShowsPlansAndPremiumStaysLocked() throws Exception {
        HomeActivity home = startAfterOnboarding();
        MXDrawerLayout.handleItemSelectClick(home.mxDrawerLayout,
                home.mxDrawerLayout.getDrawerItemById(R.id.drawer_subscription), null);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        BaseSubscriptionFragment plans =
                (BaseSubscriptionFragment) home.getSupportFragmentManager().findFragmentByTag("w");
        assertTrue(plans.isVisible());

        // The store lists the plans; a tap on the chosen one starts its purchase, which billing refuses.
        SubscriptionFragment screen = (SubscriptionFragment) plans.callbacks;
        screen.onSubscriptionsAvailable(storeProducts());
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, screen.centreCard.getVisibility());
        screen.centreCard.performClick();
        assertEquals(View.GONE, screen.continueButton.getVisibility());
        for (int i = 0; i < 100 && screen.continueButton.getVisibility() != View.VISIBLE; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertEquals(home.getString(R.string.retry), screen.continueButton.getText().toString());
        assertFalse(AppUtils.hasPremiumAccess());
    }

    /** The products the store answers for the app's plans, in Play Billing's own format. */
    private static ArrayList<ProductDetails> storeProducts() throws Exception {
        Constructor<ProductDetails> fromJson = ProductDetails.class.getDeclaredConstructor(String.class);
        fromJson.setAccessible(true);
        String price = "{'priceAmountMicros':9990000,'priceCurrencyCode':'EUR','formattedPrice':'9,99 €','billingPeriod':'P1Y','recurrenceMode':1}";
        ArrayList<ProductDetails> products = new ArrayList<>();
        for (SubscriptionItem plan : SubscriptionHelper.PLANS) {
            String offer = "inapp".equals(plan.type) ? "'oneTimePurchaseOfferDetails':" + price
                    : "'subscriptionOfferDetails':[{'basePlanId':'" + plan.basePlanId + "','offerIdToken':'t','offerTags':[],'pricingPhases':[" + price + "]}]";
            products.add(fromJson.newInstance(("{'productId':'" + plan.id + "','type':'" + plan.type
                    + "','title':'t','name':'n','description':'d'," + offer + "}").replace('\'', '"')));
        }
        return products;
    }

    /** S3: after consent the banner is requested; the stand-in's no-fill is counted and the map stays. */
    @Test
    public void bannerIsRequestedAndNoFillIsCounted() {
        HomeActivity home = startAfterOnboarding();
        ViewGroup banner = home.findViewById(R.id.activity_home_bannerLayout);

        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(banner.getChildAt(0) instanceof AdView);
        assertTrue(home.getSharedPreferences("DailyCounter", 0).getInt("Ads_Banner_Failed", 0) > 0);
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("MXMapFragment").isVisible());
    }

    /** S3 and J25's gate: a purchase signed for the key the billing manager holds removes ads and opens premium. */
    @Test
    public void verifiedSubscriptionRemovesBannerAndOpensPremium() throws Exception {
        KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String json = "{\"orderId\":\"GPA.1\",\"productId\":\"v2_annual\",\"purchaseState\":0,\"purchaseToken\":\"t\"}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(pair.getPrivate());
        signer.update(json.getBytes(UTF_8));
        Purchase purchase = new Purchase(json, Base64.encodeToString(signer.sign(), Base64.NO_WRAP));
        HomeActivity home = startAfterOnboarding();
        BillingResult ok = BillingResult.newBuilder().setResponseCode(0).build();

        // The app's own key verifies no purchase: nothing opens.
        SubscriptionManager.getInstance().billingManager.onPurchasesUpdated(ok, Collections.singletonList(purchase));
        assertFalse(AppUtils.hasPremiumAccess());

        new BillingManager(home, SubscriptionManager.getInstance().billingListener,
                Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP))
                .onPurchasesUpdated(ok, Collections.singletonList(purchase));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        assertTrue(AppUtils.hasPremiumAccess());
        assertEquals(View.GONE, home.findViewById(R.id.activity_home_bannerLayout).getVisibility());
        ViewGroup banner = start().findViewById(R.id.activity_home_bannerLayout);
        assertEquals(0, banner.getChildCount());
    }

    /** J26: with ad logging on, the start's ad request is written to the day's log, which the viewer lists and opens. */
    @Test
    public void logViewerShowsTheDaysAdRequests() {
        AdLogger.getInstance().setLoggingEnabled(RuntimeEnvironment.getApplication(), true);
        startAfterOnboarding();
        LogViewerActivity viewer = Robolectric.buildActivity(LogViewerActivity.class).setup().get();
        RecyclerView days = viewer.findViewById(R.id.recyclerView);
        assertEquals(1, days.getAdapter().getItemCount());
        days.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        StringBuilder shown = new StringBuilder();
        collectTexts(viewer.getWindow().getDecorView(), shown);
        assertTrue(shown.toString(), shown.toString().contains("[t] loadAd"));
        assertTrue(shown.toString(), shown.toString().contains("[t] failed to load [No fill.]"));
    }

    /** S2: a VIEW link with the app's scheme opens its screen. */
    @Test
    public void deepLinkOpensFavourites() {
        HomeActivity home = startAfterOnboarding();
        home.processIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("isubway://favourites")));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertTrue(home.getSupportFragmentManager().findFragmentByTag("FavouritesFragment").isVisible());
    }

    private static void collectTexts(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
