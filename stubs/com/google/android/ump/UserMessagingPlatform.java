// Stand-in for the User Messaging Platform (not served): answers as for a user to whom no consent
// form applies. An update reports NOT_REQUIRED with no form available; a form, when asked for,
// fails to load. Callbacks are posted to the main looper, as the SDK calls back later.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Lacks loadAndShowConsentFormIfRequired and showPrivacyOptionsForm, which the library's class
 * also offers.
 */
public final class UserMessagingPlatform {
    /** FormError code for an operation that cannot be carried out now. */
    static final int INVALID_OPERATION = 3;

    private static final Information INFORMATION = new Information();

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return INFORMATION;
    }

    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener onSuccess,
            OnConsentFormLoadFailureListener onFailure) {
        post(() -> onFailure.onConsentFormLoadFailure(
                new FormError(INVALID_OPERATION, "No consent form is available.")));
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm form);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError formError);
    }

    /** UNKNOWN until the first update, as on a fresh install; then NOT_REQUIRED. */
    private static final class Information implements ConsentInformation {
        private volatile int status = ConsentStatus.UNKNOWN;

        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters parameters,
                OnConsentInfoUpdateSuccessListener onSuccess,
                OnConsentInfoUpdateFailureListener onFailure) {
            // Parameters are ignored and onFailure never runs; the library honours debug settings
            // and reports request errors through onFailure.
            post(() -> {
                status = ConsentStatus.NOT_REQUIRED;
                onSuccess.onConsentInfoUpdateSuccess();
            });
        }

        @Override
        public int getConsentStatus() {
            return status;
        }

        @Override
        public boolean isConsentFormAvailable() {
            return false;
        }

        @Override
        public void reset() {
            status = ConsentStatus.UNKNOWN;
        }
    }
}
