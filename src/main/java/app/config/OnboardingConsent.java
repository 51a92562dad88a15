/*
 * Runs the onboarding consent flow through static state and helpers, and lets each instance act as
 * one of several small callbacks, picked by its kind value. startOnboarding records whether a
 * consent grant is pending and opens the onboarding screen. checkConsentSeen reads the stored
 * flags back. saveConsent grants ad consent where needed, writes the onboarding flags and clears
 * the pending grant. onSubscriptionWelcome calls saveConsent, then logs a completion event. The
 * grantPending, seenAsSub and seenWithGdprV3 statics are shared by these calls, so their effect
 * depends on the order the calls run in. Other members serve as an installation-id combiner, an
 * RxJava error consumer and fixed keyframe-track answers.
 */
package app.config;

import app.analytics.Analytics;
import app.callbacks.Callback;
import app.consent.AdBackoff;
import app.consent.AdLog;
import app.consent.BannerAdController;
import app.consent.BannerLifecycleListener;
import app.factory.InstanceFactory;
import app.keyframes.KeyframeTrack;
import app.adapter.TaggedAdapter;
import app.network.ConnectionResult;
import app.prefs.SummarySource;
import app.consent.ConsentManager;
import app.restore.LegacyRestoreSuccessListener;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.inputmethod.InputConnection;

import androidx.emoji2.text.EmojiSpan;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.airbnb.lottie.value.Keyframe;
import com.android.billingclient.api.Purchase;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.bumptech.glide.load.Option;
import com.google.firebase.inappmessaging.internal.InstallationIdResult;
import com.google.firebase.installations.InstallationTokenResult;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.melvovio.subscription.library.SubscriptionManager;

import io.reactivex.exceptions.OnErrorNotImplementedException;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.plugins.RxJavaPlugins;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import uk.co.teldera.isubway.R;
import uk.co.teldera.isubway.onboarding.OnboardingActivity;
import uk.co.teldera.isubway.utils.AppUtils;

public final class OnboardingConsent implements Consumer, Function, Option.CacheKeyUpdater,
        InstanceFactory, KeyframeTrack, SummarySource, Callback {
    public static OnboardingConsent primaryInstance;
    public static OnboardingConsent instance;
    public static boolean isDisplaying = false;
    public static boolean skippedFreeTrial = false;
    public static boolean selectedFreeWithAds = false;
    /**
     * Set by startOnboarding when the caller asks or the v3 flag is absent, and by
     * checkConsentSeen for a stored subscriber view; saveConsent reads it to decide whether to
     * grant and clears it at the end.
     */
    public static boolean grantPending = false;
    /**
     * Read by checkConsentSeen, where true lets a stored subscriber view count as seen.
     */
    public static boolean userHasPurchase = false;
    public static boolean seenAsSub;
    public static boolean seenWithGdprV3;
    public static boolean subscriptionPagesSeen;
    public static OnboardingConsent secondaryInstance;
    /**
     * Selects behaviour in accept and toString: 4 is the empty consumer and any other value
     * reports errors; getInstance uses 8.
     */
    public final int kind;

    public OnboardingConsent(int kind) {
        this.kind = kind;
    }

    public OnboardingConsent(Object owner, int kind) {
        this.kind = kind;
    }

    /**
     * Connects before returning, so an unreachable host or refused connection throws IOException
     * here rather than when the result is read.
     */
    public static ConnectionResult fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(url)
                .openConnection());
        connection.setRequestMethod("GET");
        connection.connect();
        return new ConnectionResult(connection);
    }

    /**
     * Creates the shared kind-8 instance on the first call and returns that same object
     * afterwards.
     */
    public static OnboardingConsent getInstance() {
        if (instance == null) {
            instance = new OnboardingConsent(8);
        }
        return instance;
    }

    /**
     * Deletes the text around a collapsed selection and widens the deleted range over any
     * {@link EmojiSpan} spans it touches.
     */
    public static boolean deleteSurroundingSpans(InputConnection connection, Editable editable, int beforeLength,
            int afterLength, boolean inCodePoints) {
        boolean deleted = false;
        if (editable != null && beforeLength >= 0 && afterLength >= 0) {
            int selectionStart = Selection.getSelectionStart(editable);
            int selectionEnd = Selection.getSelectionEnd(editable);
            // Only a collapsed cursor is handled; a range selection or a missing selection (-1)
            // returns false without deleting.
            if (selectionStart != -1 && selectionEnd != -1 && selectionStart == selectionEnd) {
                int end;
                if (inCodePoints) {
                    // walk back by code points; a broken surrogate pair yields -1
                    int remaining = Math.max(beforeLength, 0);
                    int textLength = editable.length();
                    findStart: {
                        // Example: text "ab" followed by one surrogate pair, cursor 4,
                        // beforeLength 1. Index 3 is a low surrogate, so inPair is set. Index 2 is
                        // its high surrogate, so remaining drops to 0 and the start becomes 2,
                        // covering the whole pair.
                        if (selectionStart >= 0 && textLength >= selectionStart && remaining >= 0) {
                            invalidStart: while (true) {
                                boolean inPair = false;
                                while (true) {
                                    if (remaining == 0) {
                                        break findStart;
                                    }
                                    // Running off the front of the text before the count is met
                                    // clamps the start to 0, unless half a pair was just consumed.
                                    if (--selectionStart < 0) {
                                        if (inPair) {
                                            break invalidStart;
                                        }
                                        selectionStart = 0;
                                        break findStart;
                                    }
                                    char charAt = editable.charAt(selectionStart);
                                    if (inPair) {
                                        if (!Character.isHighSurrogate(charAt)) {
                                            break invalidStart;
                                        }
                                        remaining--;
                                        break;
                                    }
                                    if (!Character.isSurrogate(charAt)) {
                                        remaining--;
                                        continue;
                                    }
                                    if (Character.isHighSurrogate(charAt)) {
                                        break invalidStart;
                                    }
                                    inPair = true;
                                }
                            }
                        }
                        // Reached through a broken-pair break or an out-of-range cursor, and marks
                        // the start as unusable.
                        selectionStart = -1;
                    }
                    // walk forward by code points; a broken surrogate pair yields -1
                    int remainingAfter = Math.max(afterLength, 0);
                    end = editable.length();
                    findEnd: {
                        if (selectionEnd >= 0 && end >= selectionEnd && remainingAfter >= 0) {
                            invalidEnd: while (true) {
                                boolean inPair = false;
                                while (true) {
                                    if (remainingAfter == 0) {
                                        // The advanced cursor becomes the deletion end. Running
                                        // off the end of the text leaves end at the text length
                                        // instead, unless half a pair was consumed.
                                        end = selectionEnd;
                                        break findEnd;
                                    }
                                    if (selectionEnd >= end) {
                                        if (inPair) {
                                            break invalidEnd;
                                        }
                                        break findEnd;
                                    }
                                    char charAt = editable.charAt(selectionEnd);
                                    if (inPair) {
                                        if (!Character.isLowSurrogate(charAt)) {
                                            break invalidEnd;
                                        }
                                        remainingAfter--;
                                        selectionEnd++;
                                        break;
                                    }
                                    if (!Character.isSurrogate(charAt)) {
                                        remainingAfter--;
                                        selectionEnd++;
                                        continue;
                                    }
                                    if (Character.isLowSurrogate(charAt)) {
                                        break invalidEnd;
                                    }
                                    selectionEnd++;
                                    inPair = true;
                                }
                            }
                        }
                        end = -1;
                    }
                    // A broken pair on either side aborts without deleting anything.
                    if (selectionStart == -1 || end == -1) {
                        return deleted;
                    }
                } else {
                    // Char-unit mode just clamps the range to the text. For example, cursor 3 with
                    // beforeLength 5 and afterLength 2 in a 4-char text gives the range 0 to 4.
                    selectionStart = Math.max(selectionStart - beforeLength, 0);
                    end = Math.min(selectionEnd + afterLength, editable.length());
                }
                // Deletion happens only when the range touches at least one EmojiSpan; otherwise
                // the text is left untouched and false is returned.
                EmojiSpan[] spans = editable.getSpans(selectionStart, end, EmojiSpan.class);
                if (spans != null && spans.length > 0) {
                    for (EmojiSpan span : spans) {
                        int spanStart = editable.getSpanStart(span);
                        int spanEnd = editable.getSpanEnd(span);
                        // Each span widens the range so that a partly covered emoji is removed
                        // whole. For example, range 5 to 6 over a span from 4 to 7 becomes 4 to 7.
                        selectionStart = Math.min(spanStart, selectionStart);
                        end = Math.max(spanEnd, end);
                    }
                    int from = Math.max(selectionStart, 0);
                    int to = Math.min(end, editable.length());
                    // The delete is wrapped in a batch edit so the input connection sees a single
                    // change.
                    connection.beginBatchEdit();
                    editable.delete(from, to);
                    connection.endBatchEdit();
                    deleted = true;
                }
            }
        }
        return deleted;
    }

    /**
     * Caches seenAsSub and seenWithGdprV3 as a side effect. Returns true only if the v3 flag is
     * stored and the user either has a purchase or wasn't a subscriber when it was stored. A
     * subscriber case sets grantPending and returns false.
     */
    public static boolean checkConsentSeen(FragmentActivity activity) {
        SharedPreferences pref = activity.getSharedPreferences(activity.getString(R.string.onboarding_settings_key), 0);
        seenAsSub = pref.getBoolean("seen_as_sub", false);
        // This both assigns and tests seenWithGdprV3, so the static matches the stored preference
        // after every call.
        if (seenWithGdprV3 = pref.getBoolean("seen_with_gdpr_v3", false)) {
            if (userHasPurchase || !seenAsSub) return true;
            grantPending = true;
            return false;
        } else return false;
    }

    public static boolean isCurrentlyDisplaying() {
        AppUtils.logDebug("q", "isCurrentlyDisplaying [" + isDisplaying + "]");
        return isDisplaying;
    }

    /**
     * With isSub true, only storeConsent runs. Otherwise the SDK grant and the banner refresh run
     * only when no consent is stored yet or a grant is pending.
     */
    public static void saveConsent(FragmentActivity activity, boolean isSub) {
        if (isSub) {
            ConsentManager.getInstance().storeConsent(activity, grantPending);
        } else {
            if (!ConsentManager.getInstance().hasConsent(activity) || grantPending) {
                ConsentManager manager = ConsentManager.getInstance();
                AdLog.debug("c", "grantConsent");
                AdLog.info("c", "consent granted (onboarding)");
                manager.storeConsent(activity, grantPending);
                AdLog.debug("c", "grantConsentInSdks");
                AppLovinPrivacySettings.setHasUserConsent(true, activity);
                // Each registered listener is cast to BannerAdController and asked to request an
                // advert. A listener that throws, including one that fails the cast, is skipped so
                // the remaining ones still run.
                for (BannerLifecycleListener listener : (ArrayList<BannerLifecycleListener>) manager.listeners) {
                    if (listener != null) {
                        try {
                            BannerAdController controller = (BannerAdController) listener;
                            AdLog.debug("t", "onGrantedConsent");
                            controller.requestAdvert();
                        } catch (Exception e) {
                            // a failing listener is skipped
                        }
                    }
                }
            }
        }
        TaggedAdapter.onDeepLinkOpened();
        // Both branches write the flags. startOnboarding and checkConsentSeen read
        // seen_with_gdpr_v3 back, and seen_as_sub records which path was taken.
        SharedPreferences pref = activity.getSharedPreferences(activity.getString(R.string.onboarding_settings_key), 0);
        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean(activity.getString(R.string.has_seen_onboarding_key), true);
        edit.putBoolean("seen_with_gdpr_v3", true);
        edit.putLong("date", System.currentTimeMillis());
        // A fixed version name and number are stored along with the save time.
        edit.putString("versionName", "4.1.3");
        edit.putInt("versionNo", 88);
        edit.putBoolean("seen_as_sub", isSub);
        // This method only ever sets has_been_sub and never clears it, so it keeps recording that
        // an earlier save was made as a subscriber.
        if (isSub) edit.putBoolean("has_been_sub", true);
        // apply writes to disk asynchronously, but the in-memory preferences already hold the new
        // values for later reads.
        edit.apply();
        // Clearing grantPending last lets both storeConsent calls above see the pending value.
        if (grantPending) grantPending = false;
    }

    /**
     * A grant already pending is kept; otherwise the caller's flag is used. A missing v3 flag
     * forces a grant either way.
     */
    public static void startOnboarding(Context ctx, boolean grantConsent) {
        AppUtils.logDebug("q", "activityStarted");
        // isDisplaying is set before the activity starts, so isCurrentlyDisplaying reports true
        // straight away.
        isDisplaying = true;
        if (!grantPending) grantPending = grantConsent;
        if (!ctx.getSharedPreferences(ctx.getString(R.string.onboarding_settings_key), 0)
                .getBoolean("seen_with_gdpr_v3", false)) {
            grantPending = true;
        }
        ctx.startActivity(new Intent(ctx, OnboardingActivity.class));
    }

    /**
     * Consent is saved before logging. paid_state is the first product of the first purchase that
     * lists any product, or "ads" when no purchase lists one.
     */
    public static void onSubscriptionWelcome(OnboardingActivity activity, boolean isSub) {
        saveConsent(activity, isSub);
        List<Purchase> purchases = SubscriptionManager.getInstance().purchases;
        List<String> paidItems = new ArrayList<>();
        for (Purchase purchase : purchases) paidItems.addAll(purchase.getProducts());
        if (paidItems.size() > 0) {
            String paidState = paidItems.get(0);
            Bundle bundle = new Bundle();
            bundle.putString("paid_state", paidState);
            Analytics.logEvent(bundle, "Welcome_Completed");
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("paid_state", "ads");
            Analytics.logEvent(bundle, "Welcome_Completed");
        }
    }

    @Override
    public void update(byte[] input, Object value, MessageDigest messageDigest) {

    }

    /**
     * Kind 4 ignores its value. Any other kind casts the value to Throwable and passes it to
     * RxJavaPlugins wrapped in OnErrorNotImplementedException, so a value that is not a Throwable
     * throws ClassCastException.
     */
    @Override
    public void accept(Object o) {
        switch (kind) {
            case 4:
                // the empty consumer ignores its value
                break;
            default:
                {
                    Throwable e = (Throwable) o;
                    RxJavaPlugins.onError(new OnErrorNotImplementedException(e));
                    break;
                }
        }
    }

    /**
     * The array must hold the installation id first and the token second; otherwise the casts
     * fail.
     */
    @Override
    public Object apply(Object o) {
        Object[] values = (Object[]) o;
        if (values.length != 2) {
            throw new IllegalArgumentException("Array of size 2 expected but got " + values.length);
        }
        Object installationId = values[0];
        Object token = values[1];
        return InstallationIdResult.create((String) installationId, (InstallationTokenResult) token);
    }

    @Override
    public boolean isCachedAt(float progress) {
        throw new IllegalStateException("not implemented");
    }

    /**
     * Each call returns a new LegacyRestoreSuccessListener.
     */
    @Override
    public Object create() {
        return new LegacyRestoreSuccessListener();
    }

    @Override
    public Keyframe currentItem() {
        throw new IllegalStateException("not implemented");
    }

    @Override
    public CharSequence getSummary(Preference preference) {
        Preference listPreference = (ListPreference) preference;
        return TextUtils.isEmpty(null) ? listPreference.getContext().getString(2131952310) : null;
    }

    /**
     * Together with startProgress, endProgress and isEmpty, this describes a fixed track spanning
     * progress 0 to 1 that never changes and reports itself empty.
     */
    @Override
    public boolean hasChangedAt(float progress) {
        return false;
    }

    @Override
    public float startProgress() {
        return 0.0F;
    }

    @Override
    public float endProgress() {
        return 1.0F;
    }

    @Override
    public boolean isEmpty() {
        return true;
    }

    /**
     * Double-checked lazy creation of the shared AdBackoff with a 5000 ms backoff. The second read
     * under the lock stops a caller that waited on the lock from replacing an instance created
     * meanwhile.
     */
    public AdBackoff getAdBackoff() {
        AdBackoff backoff = AdBackoff.instance;
        if (backoff == null) {
            synchronized (this) {
                backoff = AdBackoff.instance;
                if (backoff == null) {
                    backoff = new AdBackoff();
                    backoff.backoffMillis = 5000L;
                    AdBackoff.instance = backoff;
                }
            }
        }
        return backoff;
    }

    /**
     * Kind 4 reports EmptyConsumer, matching its no-op accept.
     */
    @Override
    public String toString() {
        switch (kind) {
            case 4:
                return "EmptyConsumer";
            default:
                return super.toString();
        }
    }
}
