/*
 * Runs one startup job chosen by taskId. Task 0 sets up ad consent and SDKs, tasks 1 to 3 each
 * make a single library call with the context, tasks 4 and 5 stamp a campaign time, task 6 syncs
 * app locales, task 7 hands task 8 to a background thread, and task 8 or any other id writes the
 * app's profile through ProfileInstaller. Task 0 also passes the ready signal to a waiting home
 * screen and then starts a last-location fetch.
 */
package app.config;

import app.ui.UiTask;

import app.consent.AdFlags;
import app.consent.AdLog;
import app.consent.AdmobInitListener;
import app.ads.consent.AdConsentHelper;
import app.adapter.TaggedAdapter;

import app.analytics.AdLogger;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.AppLocalesStorageHelper;
import androidx.core.os.LocaleListCompat;
import androidx.profileinstaller.ProfileInstaller;

import android.app.LocaleManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.LocaleList;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.google.ads.mediation.inmobi.InMobiConsent;
import com.google.android.gms.ads.MobileAds;
import com.google.android.ump.ConsentInformation;
import com.inmobi.media.K9;
import com.inmobi.media.yc;
import com.melvovio.advertising.ConsentDetector.AdConfiguration;
import com.vungle.ads.F_2;

import java.util.Date;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import io.reactivex.plugins.RxJavaPlugins;

import org.json.JSONException;
import org.json.JSONObject;

import app.callback2.LibraryAccess;

import uk.co.teldera.isubway.ui.HomeActivity;
import uk.co.teldera.isubway.utils.AppUtils;

public final class StartupTask implements Runnable {
    public final int taskId;
    public final Context context;

    public StartupTask(Context context, int taskId) {
        this.taskId = taskId;
        this.context = context;
    }

    @Override
    public final void run() {
        LocaleListCompat localeListCompat;
        Context context = this.context;
        switch (this.taskId) {
            case 0 -> {
                TaggedAdapter.setAdmobKeys();
                // Installs a process-wide RxJava handler for errors that cannot be delivered to a
                // subscriber.
                RxJavaPlugins.setErrorHandler(new LegacyRestoreFailureListener(1));
                com.melvovio.advertising.adlogs.AdLogger.getInstance().setContext(context);
                AdLog.logToRemote("d", "Init");
                AtomicBoolean atomicBoolean = AdFlags.initialised;
                AdLog.logDebug("z", "initialiseSdks");
                AdLog.logToRemote("z", "initialiseSdks");
                ConsentInformation consentInformation = app.consent.ConsentManager.getInstance().consentInformation;
                AdLogger.getInstance();
                AdConfiguration readAdConfiguration =
                        AdConsentHelper.readAdConfiguration(context);
                JSONObject consent = new JSONObject();
                // Missing consent information, or a consent status of 1, sets gdpr to "0" and
                // grants AppLovin consent. Otherwise gdpr is "1", and the remaining consent flags
                // are set only when the stored ad configuration is ALL.
                if (consentInformation == null || consentInformation.getConsentStatus() == 1) {
                    AppLovinPrivacySettings.setHasUserConsent(true, context);
                    try {
                        consent.put("gdpr", "0");
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                } else {
                    try {
                        consent.put("gdpr", "1");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (readAdConfiguration == AdConfiguration.ALL) {
                        F_2.setGDPRStatus(true, "1.0.0");
                        AppLovinPrivacySettings.setHasUserConsent(true, context);
                        try {
                            consent.put("gdpr_consent_available", true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                InMobiConsent.updateGDPRConsent(consent);
                // getAndSet lets MobileAds.initialize run at most once per process, even if task 0
                // runs again.
                if (!atomicBoolean.getAndSet(true)) {
                    MobileAds.initialize(context, new AdmobInitListener());
                }
                AppUtils.logDebug("i", "calling onAdsReady if possible");
                // The flag is set before the listener check, and the listener is cleared
                // afterwards, so a waiting listener is notified at most once here.
                TaggedAdapter.blendedReady = true;
                ReadyListener readyListener = TaggedAdapter.readyListener;
                if (readyListener != null) {
                    try {
                        // The listener is cast to HomeActivity; any failure, including a failed
                        // cast, is printed and skipped so startup continues.
                        HomeActivity homeActivity = (HomeActivity) readyListener;
                        AppUtils.logDebug("HomeActivity", "onAdsReady called");
                        homeActivity.runOnUiThread(new UiTask(homeActivity, 10));
                        homeActivity.setupAdvertising();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                TaggedAdapter.readyListener = null;
                uk.co.teldera.isubway.location.LocationUtils.fetchLastLocation(context, null);
                return;
            }
            case 1 -> {
                K9.a(context);
                return;
            }
            case 2 -> {
                yc.b(context);
                return;
            }
            case 3 -> {
                yc.d(context);
                return;
            }
            case 4 -> {
                // Stores the current epoch milliseconds under LAST_CAMPAIGN_TIME in preferences
                // file "g"; task 5 does the same in "w". A null context writes nothing.
                if (context != null) {
                    context.getSharedPreferences("g", 0)
                            .edit().putLong("LAST_CAMPAIGN_TIME", new Date().getTime()).apply();
                    return;
                }
                return;
            }
            case 5 -> {
                if (context != null) {
                    context.getSharedPreferences("w", 0)
                            .edit().putLong("LAST_CAMPAIGN_TIME", new Date().getTime()).apply();
                    return;
                }
                return;
            }
            case 6 -> {
                int i2 = Build.VERSION.SDK_INT;
                // Applies on API 33 and later while the AppLocalesMetadataHolderService component
                // is not enabled (state 1). If the app has no AppCompat locales, the stored
                // locales are passed to the system LocaleManager. The component is then enabled
                // with flag 1, which keeps the process from being killed, so later runs skip this
                // block.
                if (i2 >= 33) {
                    ComponentName componentName = new ComponentName(context,
                            "androidx.appcompat.app.AppLocalesMetadataHolderService");
                    if (context.getPackageManager().getComponentEnabledSetting(componentName) != 1) {
                        localeListCompat = AppCompatDelegate.getApplicationLocales();
                        if (localeListCompat.isEmpty()) {
                            String stringLocale = AppLocalesStorageHelper.readLocales(context);
                            Object systemService2 = context.getSystemService("locale");
                            if (systemService2 != null) {
                                ((LocaleManager) systemService2).setApplicationLocales(
                                        LocaleList.forLanguageTags(stringLocale));
                            }
                        }
                        context.getPackageManager().setComponentEnabledSetting(
                                componentName, 1, 1);
                    }
                }
                // This flag is set on every API level, after any sync above.
                LibraryAccess.setStatic(AppCompatDelegate.class, "sIsFrameworkSyncChecked", true);
                return;
            }
            case 7 -> {
                // With zero core threads, at most one worker and zero keep-alive, a single
                // background thread runs task 8 and then ends.
                ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(
                        0, 1, 0L, TimeUnit.MILLISECONDS,
                        new LinkedBlockingQueue());
                threadPoolExecutor.execute(new StartupTask(context, 8));
                return;
            }
            default -> {
                // Reached by task 8 from the executor above and by any unlisted id.
                ProfileInstaller.writeProfile(context);
                return;
            }
        }
    }
}
