/*
 * Checks Security.verifyPurchase on one fixed purchase text. The key in the app's resources must
 * not accept an arbitrary signature. With a freshly generated RSA pair, a SHA1withRSA signature
 * over those exact bytes must pass, then fail once a field of the text changes. Robolectric
 * supplies the string resources and android.util.Base64.
 */
package com.melvovio.billing;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import uk.co.teldera.isubway.R;

/** The signature check that BillingManager applies to every purchase before it opens a gate. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseCheckTest {
    static final String PURCHASE =
            "{\"orderId\":\"GPA.1\",\"productId\":\"v2_annual\",\"purchaseState\":0,\"purchaseToken\":\"token\"}";

    /** The key the app is built with, decoded as HomeActivity decodes it, verifies no purchase. */
    @Test
    public void appKeyVerifiesNoPurchase() {
        String encoded = RuntimeEnvironment.getApplication().getString(R.string.base64web_key);
        // The resource holds Base64 of the key text, so one decode gives the Base64 key form that
        // the second test builds from a generated key.
        String key = new String(Base64.decode(encoded, Base64.DEFAULT), UTF_8);
        boolean verified;
        try {
            verified = Security.verifyPurchase(key, PURCHASE, "c2lnbmF0dXJl");
        } catch (IOException e) {
            // A throw counts as a rejection, so the test only requires that the purchase is never
            // accepted.
            verified = false;
        }
        assertFalse(verified);
    }

    /** Only a signature made for this very purchase with the key's private half passes. */
    @Test
    public void signatureMustMatchThePurchase() throws Exception {
        KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String publicKey = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(pair.getPrivate());
        signer.update(PURCHASE.getBytes(UTF_8));
        String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);

        assertTrue(Security.verifyPurchase(publicKey, PURCHASE, signature));
        assertFalse(Security.verifyPurchase(publicKey, PURCHASE.replace("v2_annual", "lifetime_subscription"), signature));
    }
}
