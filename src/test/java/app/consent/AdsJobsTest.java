/*
 * Drives the app end to end under Robolectric: each test starts HomeActivity as from the launcher,
 * passes through onboarding or a returning start, and checks what the user would see or what is
 * stored. Store replies arrive on other threads, so settle alternates idling the main looper with
 * short real sleeps until a condition holds. The subscription, consent and ad singletons keep
 * their state in statics, so newProcess resets them before each test and again wherever a test
 * simulates a restart. startAfterOnboarding is the shared start for tests that need a user who has
 * already chosen the free path.
 */
package app.consent;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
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
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdView;
import com.melvovio.advertising.adlogs.AdLogger;
import com.melvovio.advertising.adlogs.LogViewerActivity;
import com.melvovio.subscription.library.BaseSubscriptionFragment;
import com.melvovio.subscription.library.BillingHandler;
import com.melvovio.subscription.library.SubscriptionFragment;
import com.melvovio.subscription.library.SubscriptionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import playstore.BillingService;
import playstore.PlayStoreDevice;

import uk.co.teldera.isubway.R;
import uk.co.teldera.isubway.drawer.MXDrawerLayout;
import uk.co.teldera.isubway.onboarding.OnboardingActivity;
import uk.co.teldera.isubway.utils.AppUtils;
import uk.co.teldera.isubway.ui.HomeActivity;

/** Subscription, onboarding, ads, the ad log and deep links, from the launcher as a user goes. */
@RunWith(RobolectricTestRunner.class)
public class AdsJobsTest {

    /**
     * Installed fresh for each test; a test can add purchases to it so that a later start reads
     * them back.
     */
    private BillingService store;

    /** A device with the Play Store, where the app starts as a new process. */
    @Before
    public void newDevice() {
        store = PlayStoreDevice.install();
        // Resetting the statics here gives every test the same starting state, whichever test ran
        // before.
        newProcess();
    }

    /** A new process: no onboarding on screen, no purchase, billing not set up, ads not removed (statics outlive a start). */
    private static void newProcess() {
        OnboardingConsent.isDisplaying = false;
        OnboardingConsent.grantPending = false;
        // Purchases and listeners are cleared and billing is set back to STATE_NONE, so the next
        // start begins with billing as in a fresh process.
        SubscriptionManager.getInstance().purchases.clear();
        SubscriptionManager.getInstance().listeners.clear();
        SubscriptionManager.getInstance().state = BillingHandler.InitialisationState.STATE_NONE;
        // Both ad flags are reset, so adverts are allowed again until a purchase says otherwise.
        TaggedAdapter.adsPurchased = false;
        AdState.getInstance().adsRemoved = false;
    }

    private static HomeActivity start() {
        // setup runs the activity through create, start and resume; the two seconds of looper time
        // then run work it posted with short delays.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return home;
    }

    /** Runs the main looper until the condition holds (the store answers on the billing library's threads). */
    private static void settle(BooleanSupplier done) throws InterruptedException {
        // At most 100 rounds, each idling 100 ms of looper time and sleeping 20 ms of real time so
        // that other threads can post their results: about 2 seconds real and 10 seconds of looper
        // time in the worst case.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        // Fails the test if the condition still does not hold after the last round.
        assertTrue(done.getAsBoolean());
    }

    /** A first start: once the store has answered, the user continues free with adverts, which stores consent (GDPR); then the launcher again. */
    private static HomeActivity startAfterOnboarding() throws InterruptedException {
        HomeActivity first = start();
        // The first start must have launched onboarding; getNextStartedActivity takes that intent
        // off the queue, and the activity is built from it.
        OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class,
                shadowOf(first).getNextStartedActivity()).setup().get();
        // Looks up the fragment tagged k and casts it; a different tag or class fails here.
        PrivacyOnboardingFragment privacy =
                (PrivacyOnboardingFragment) onboarding.getSupportFragmentManager().findFragmentByTag("k");
        // The card appears only once the store has answered, so clicking earlier would do nothing.
        settle(() -> privacy.primaryCard.getVisibility() == View.VISIBLE);
        privacy.primaryCard.performClick();
        // Onboarding finishing shows the choice was accepted; the second start then runs as a
        // returning user.
        settle(onboarding::isFinishing);
        return start();
    }

    /** The first start shows onboarding; its choice stores consent and the next start goes to the map. */
    @Test
    public void onboardingShowsOnFirstStartOnly() throws Exception {
        HomeActivity home = startAfterOnboarding();

        assertTrue(OnboardingConsent.checkConsentSeen(home));
        assertTrue(ConsentManager.getInstance().hasConsent(home));
        // No activity was started by the second start, so onboarding was not shown again.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("MXMapFragment").isVisible());
    }

    /** Onboarding as seen at an earlier start: {@code seen_as_sub} records whether the user was a subscriber then. */
    private static void onboardingSeen(boolean asSubscriber) {
        // Mode 0 is MODE_PRIVATE; apply updates the in-memory preferences at once, so the start
        // that follows reads these values.
        RuntimeEnvironment.getApplication().getSharedPreferences("onboarding", 0).edit()
                .putBoolean("seen_with_gdpr_v3", true).putBoolean("seen_as_sub", asSubscriber).apply();
    }

    /** A returning user's start, once the store has answered, reaches the rating step and checks consent and ads once. */
    @Test
    public void returningUsersStartRatesAndChecksConsentOnce() throws Exception {
        onboardingSeen(false);
        SharedPreferences rating = RuntimeEnvironment.getApplication().getSharedPreferences("AppRatingPreferences", 0);
        // A session count of 5 is stored before starting, so the rating step is reached on this
        // start.
        rating.edit().putInt("ratingPromptSessionCount", 5).apply();
        // Turned on only so that HomeActivity's log line can be counted below.
        AppUtils.loggingEnabled = true;
        HomeActivity home = start();

        // Waits until the rating step has run, which also means the start has got past the store's
        // answer.
        settle(() -> rating.getBoolean("hasSeenInitialRating", false));
        AppUtils.loggingEnabled = false;
        assertEquals(1, rating.getInt("numberOverallRatingShows", 0));
        // Exactly one such log line shows that consent and ads were checked once, not once per
        // callback.
        assertEquals(1, ShadowLog.getLogsForTag("HomeActivity").stream()
                .filter(log -> log.msg.equals("checkConsentAndAds return false")).count());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /** A user recorded as a subscriber whose store account shows no purchase goes through onboarding again. */
    @Test
    public void lapsedSubscriberSeesOnboardingAgain() throws Exception {
        onboardingSeen(true);
        HomeActivity home = start();
        // Waits for billing to be ready, then idles one more second so the reaction to the empty
        // purchase list can run.
        settle(() -> SubscriptionManager.getInstance().state == BillingHandler.InitialisationState.STATE_READY);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // Exactly one activity was started, and it was onboarding.
        assertEquals(OnboardingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(home).getNextStartedActivity());
        assertTrue(OnboardingConsent.grantPending);
    }

    /** The drawer's subscription row shows the store's plans; the store refuses the purchase, the screen offers a retry and premium stays locked. */
    @Test
    public void subscriptionRowShowsPlansAndPremiumStaysLocked() throws Exception {
        HomeActivity home = startAfterOnboarding();
        SubscriptionFragment screen = openSubscriptions(home);

        // The plans card shows only after the store has returned prices.
        settle(() -> screen.centreCard.getVisibility() == View.VISIBLE);
        StringBuilder shown = new StringBuilder();
        collectTexts(screen.centreCard, shown);
        // A euro sign among the texts shows that prices came from the store; the whole text is the
        // failure message.
        assertTrue(shown.toString(), shown.toString().contains("€"));
        screen.centreCard.performClick();
        // Hidden straight after the click while the purchase is pending, then shown again as Retry
        // once the store refuses.
        assertEquals(View.GONE, screen.continueButton.getVisibility());
        settle(() -> screen.continueButton.getVisibility() == View.VISIBLE);
        assertEquals(home.getString(R.string.retry), screen.continueButton.getText().toString());
        assertFalse(AppUtils.hasPremiumAccess());
    }

    private static SubscriptionFragment openSubscriptions(HomeActivity home) {
        // Calls the drawer's click handling directly for the subscription item, as a tap would,
        // then idles for the fragment transaction.
        MXDrawerLayout.handleItemSelectClick(home.mxDrawerLayout,
                home.mxDrawerLayout.getDrawerItemById(R.id.drawer_subscription), null);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        BaseSubscriptionFragment plans =
                (BaseSubscriptionFragment) home.getSupportFragmentManager().findFragmentByTag("w");
        assertTrue(plans.isVisible());
        // The subscription screen is the callbacks object of the fragment tagged w.
        return (SubscriptionFragment) plans.callbacks;
    }

    /** After consent the banner is requested; the stand-in's no-fill is counted and the map stays. */
    @Test
    public void bannerIsRequestedAndNoFillIsCounted() throws Exception {
        HomeActivity home = startAfterOnboarding();
        ViewGroup banner = home.findViewById(R.id.activity_home_bannerLayout);

        // The banner container must be visible and hold an AdView as its first child.
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(banner.getChildAt(0) instanceof AdView);
        // A counter above zero in DailyCounter shows that a banner request was made and failed.
        assertTrue(home.getSharedPreferences("DailyCounter", 0).getInt("Ads_Banner_Failed", 0) > 0);
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("MXMapFragment").isVisible());
    }

    /** The app's key refuses a purchase update it cannot verify; a subscription the store reports removes ads and opens premium. */
    @Test
    public void storeSubscriptionRemovesBannerAndOpensPremium() throws Exception {
        // A key pair made here, not the app's own, signs the purchase.
        KeyPair otherKey = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // The same JSON and signature are used both for the direct update and for the store record
        // below.
        String json = "{\"orderId\":\"GPA.1\",\"productId\":\"v2_annual\",\"purchaseState\":0,\"purchaseToken\":\"t\"}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(otherKey.getPrivate());
        signer.update(json.getBytes(UTF_8));
        // NO_WRAP keeps the Base64 signature on one line, with no line breaks.
        String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        HomeActivity home = startAfterOnboarding();

        // Feeds the purchase straight into the update callback with response code 0, which is OK
        // in the billing library.
        SubscriptionManager.getInstance().billingManager.onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(0).build(), Collections.singletonList(new Purchase(json, signature)));
        // This update must not unlock premium.
        assertFalse(AppUtils.hasPremiumAccess());

        // The account buys the subscription at the store; the app's next start asks the store for the account's purchases.
        store.addPurchase("subs", json, signature);
        // Resets the statics so that the next start asks the store for purchases afresh rather
        // than reusing this start's billing state.
        newProcess();
        HomeActivity next = start();
        // Waits until the store's answer has granted premium.
        settle(AppUtils::hasPremiumAccess);
        // The banner container is both hidden and emptied, so no ad view remains.
        assertEquals(View.GONE, next.findViewById(R.id.activity_home_bannerLayout).getVisibility());
        assertEquals(0, ((ViewGroup) next.findViewById(R.id.activity_home_bannerLayout)).getChildCount());
    }

    /** With ad logging on, the start's ad request is written to the day's log, which the viewer lists and opens. */
    @Test
    public void logViewerShowsTheDaysAdRequests() throws Exception {
        // Logging is switched on before the first start, so that start's ad request is written to
        // the log.
        AdLogger.getInstance().setLoggingEnabled(RuntimeEnvironment.getApplication(), true);
        startAfterOnboarding();
        LogViewerActivity viewer = Robolectric.buildActivity(LogViewerActivity.class).setup().get();
        RecyclerView days = viewer.findViewById(R.id.recyclerView);
        // One row means one day's log file exists.
        assertEquals(1, days.getAdapter().getItemCount());
        // Clicking the row opens that day's log; the idle lets the text be shown.
        days.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        StringBuilder shown = new StringBuilder();
        collectTexts(viewer.getWindow().getDecorView(), shown);
        // The log must contain both the ad request and its no-fill failure.
        assertTrue(shown.toString(), shown.toString().contains("[t] loadAd"));
        assertTrue(shown.toString(), shown.toString().contains("[t] failed to load [No fill.]"));
    }

    /** VIEW links with the app's scheme open their screens: favourites, and the subscription screen for a user without a subscription. */
    @Test
    public void deepLinksOpenTheirScreens() throws Exception {
        HomeActivity home = startAfterOnboarding();
        // a deeplink extra without a scheme is ignored
        home.processIntent(new Intent(Intent.ACTION_MAIN).putExtra("deeplink", "favourites"));
        // Idling here gives the ignored intent the chance to act before the real link is sent.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // A VIEW intent with the isubway scheme and host favourites must show FavouritesFragment.
        home.processIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("isubway://favourites")));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("FavouritesFragment").isVisible());

        // For this user, who holds no subscription, unlock must show the fragment tagged w.
        home.processIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("isubway://unlock")));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("w").isVisible());
    }

    /** The app's {@code sub} intent action opens the subscription screen. */
    @Test
    public void subIntentOpensTheSubscriptionScreen() throws Exception {
        HomeActivity home = startAfterOnboarding();
        // An intent whose action is just sub, with no data, is enough.
        home.processIntent(new Intent("sub"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("w").isVisible());
    }

    /**
     * Walks the tree depth-first and appends each TextView's text plus a newline; buttons extend
     * TextView, so their labels are included too.
     */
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
