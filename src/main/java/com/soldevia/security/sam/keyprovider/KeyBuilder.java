/*
 * Turns raw bytes into java.security Key objects. buildKey wraps them as an AES secret key through
 * the private CustomKeySpec, and buildRSAKey parses them as an X.509-encoded RSA public key. Both
 * methods first require SecurityUtility.length to report a non-zero length; otherwise they throw
 * CipherException with the same message.
 */
package com.soldevia.security.sam.keyprovider;

import android.util.Log;

import com.soldevia.security.exceptions.CipherException;
import com.soldevia.security.util.SecurityUtility;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.spec.SecretKeySpec;

public class KeyBuilder {

    private static final String AES_KEY_ALGORITHM = "AES";
    private static final String RSA_KEY_ALGORITHM = "RSA";
    private static final String LOG_TAG = "KeyBuilder";

    public Key buildKey(byte[] data) throws CipherException {

        // Key length is not checked here. SecretKeySpec accepts any non-empty array, so an
        // unsupported AES size fails only when a Cipher is initialised with the key.
        if (0 != SecurityUtility.length(data)) {
            return new CustomKeySpec(data, AES_KEY_ALGORITHM);
        } else {
            throw new CipherException("Data can not be null or blank. Check Security Module is locked.");
        }
    }

    public Key buildRSAKey(byte[] dataToMakeKey) throws CipherException {

        if (0 != SecurityUtility.length(dataToMakeKey)) {
            try {

                //RSA
                KeyFactory keyFactory = KeyFactory.getInstance(RSA_KEY_ALGORITHM);
                X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(dataToMakeKey);
                // Bytes that are not a valid SubjectPublicKeyInfo make generatePublic throw
                // InvalidKeySpecException. The catch below wraps it the same way as a missing RSA
                // provider.
                return keyFactory.generatePublic(x509KeySpec);
            } catch (GeneralSecurityException e) {
                Log.e(LOG_TAG, e.getMessage(), e);
                // The original exception is kept as the cause of the CipherException after it is
                // logged.
                throw new CipherException(e);
            }
        } else {
            throw new CipherException("Data can not be null or blank. Check Security Module is locked.");
        }
    }

    /**
     * Class which extends {@link javax.crypto.spec.SecretKeySpec}.
     * <p>
     * This class do not provide any custom implementation of there own of standard function of
     * {@link javax.crypto.spec.SecretKeySpec}.
     *
     * @see java.security.Key
     */
    private static class CustomKeySpec extends SecretKeySpec {

        /**
         * Serial version UID.
         */
        private static final long serialVersionUID = -5215764719176406702L;

        /**
         * @param key       Key bytes.
         * @param algorithm String (e.g. "AES")
         */
        protected CustomKeySpec(byte[] key, String algorithm) {
            super(key, algorithm);
        }
    }
}
