/*
 * verifyPurchase decodes the key, then checks the signature over the UTF-8 bytes of signedData
 * with SHA1withRSA and returns the result. Key problems throw, while data problems return false.
 */
package com.melvovio.billing;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks that a purchase's JSON was signed by Google Play with the app's RSA public key (Base64
 * X.509 form). Anything that is not such a key, or a signature that does not match, fails.
 */
public final class Security {

    private Security() {
    }

    /**
     * False when any part is empty or the signature does not verify; IOException when the key is
     * not a usable RSA public key.
     */
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature)
            throws IOException {
        // Empty or null inputs are rejected before any decoding.
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            Log.w("Security", "Purchase verification failed: missing data.");
            return false;
        }
        PublicKey key;
        try {
            byte[] keyBytes = Base64.decode(base64PublicKey, Base64.DEFAULT);
            // A malformed Base64 key and bytes that are not an X.509 RSA key both end as
            // IOException, so a bad key can be told apart from a bad signature.
            key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            throw new IOException("Invalid public key: " + e);
        }
        try {
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // The bytes must equal exactly what was signed, so signedData has to be the unaltered
            // JSON string.
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            Log.w("Security", "Signature verification failed: " + e);
            return false;
        }
    }
}
