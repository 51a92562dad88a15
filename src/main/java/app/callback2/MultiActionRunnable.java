/*
 * Bundles ten different deferred calls into one Runnable. It captures three untyped object slots
 * and a boolean, and run picks the call by type, casting each slot to what that call expects. The
 * three constructors differ only in parameter order, and each stores the same four values. Types 1
 * to 6 go to fc listener notifiers, and the others go to k8, EventServiceImpl,
 * SessionReportingCoordinator and MRAIDPresenter.
 */
package app.callback2;

import com.applovin.impl.fc;
import com.applovin.impl.sdk.EventServiceImpl;
import com.applovin.impl.u7;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdExpirationListener;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.google.firebase.crashlytics.internal.common.SessionReportingCoordinator;
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;
import com.inmobi.media.k8;
import com.inmobi.media.m8;
import com.inmobi.media.v8;
import com.vungle.ads.internal.presenter.MRAIDPresenter;

import java.util.Map;

public final class MultiActionRunnable implements Runnable {
    public final int type;
    public final Object first;
    public final Object second;
    public final Object third;
    public final boolean flag;

    /**
     * Since overloads differ only in argument order, a caller must pair the slots it fills with a
     * type whose casts in run match them.
     */
    public MultiActionRunnable(Object first, Object second, Object third, boolean flag, int type) {
        this.type = type;
        this.first = first;
        this.second = second;
        this.third = third;
        this.flag = flag;
    }

    public MultiActionRunnable(Object first, boolean flag, Object second, Object third, int type) {
        this.type = type;
        this.first = first;
        this.flag = flag;
        this.second = second;
        this.third = third;
    }

    public MultiActionRunnable(boolean flag, Object first, Object second, Object third, int type) {
        this.type = type;
        this.flag = flag;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                // Type 0 needs an m8 in first, a k8 in second and a v8 in third. A mismatched slot
                // throws ClassCastException only when run executes, not at construction.
                k8 owner = (k8) second;
                v8 videoView = (v8) third;
                k8.a((m8) first, flag, owner, videoView);
                return;
            case 1:
                // Types 1 to 6 each pass flag and the listener held in first to an fc notifier.
                // Which slot holds the ad, view, id or error varies by case, so check the casts
                // before reusing a type.
                MaxAd rewardedAd = (MaxAd) second;
                fc.B(flag, (MaxRewardedAdListener) first, rewardedAd, (MaxReward) third);
                return;
            case 2:
                // Here third holds the ad and second the native ad view, the reverse of types 1, 4
                // and 5, where second holds the ad.
                MaxAd nativeAd = (MaxAd) third;
                MaxNativeAdListener nativeListener = (MaxNativeAdListener) first;
                fc.y(flag, nativeListener, (MaxNativeAdView) second, nativeAd);
                return;
            case 3:
                // Types 3 and 6 carry an ad unit id String in second and a MaxError in third
                // instead of an ad.
                String nativeAdUnitId = (String) second;
                MaxNativeAdListener nativeFailListener = (MaxNativeAdListener) first;
                fc.s(flag, nativeFailListener, nativeAdUnitId, (MaxError) third);
                return;
            case 4:
                MaxAd failedAd = (MaxAd) second;
                MaxAdListener adListener = (MaxAdListener) first;
                fc.w(flag, adListener, failedAd, (MaxError) third);
                return;
            case 5:
                MaxAd expiredAd = (MaxAd) second;
                MaxAd replacementAd = (MaxAd) third;
                MaxAdExpirationListener expirationListener = (MaxAdExpirationListener) first;
                fc.b(flag, expirationListener, expiredAd, replacementAd);
                return;
            case 6:
                String adUnitId = (String) second;
                MaxAdListener loadListener = (MaxAdListener) first;
                fc.o(flag, loadListener, adUnitId, (MaxError) third);
                return;
            case 7:
                // Types 7 and 8 take the receiver object from first and pass flag last rather than
                // first.
                EventServiceImpl.a((EventServiceImpl) first, (u7) second, (Map) third, flag);
                return;
            case 8:
                SessionReportingCoordinator.a((SessionReportingCoordinator) first, (CrashlyticsReport.Session.Event) second, (String) third, flag);
                return;
            // Every type above 8 or below 0 reaches the MRAIDPresenter call, which expects Strings
            // in both second and third.
            default:
                MRAIDPresenter.c((MRAIDPresenter) first, flag, (String) second, (String) third);
        }
    }
}
