/*
 * Receives the outcome of a consent flow: updated consent information, a loaded consent form, or
 * an error.
 */
package app.consent;

import com.google.android.ump.ConsentInformation;

public interface ConsentCallback
{
    void onConsentInfoUpdated(ConsentInformation consentInformation);

    void onConsentFormLoaded(ConsentInformation consentInformation);

    void onConsentError(Exception e);
}
