package com.soldevia.security.sw.cipher;

import com.soldevia.security.cipher.impl.CipherHelper;
import com.soldevia.security.exceptions.CipherException;
import com.soldevia.security.sam.keyprovider.KeyBuilder;
import com.soldevia.security.util.SecurityUtility;

import javax.crypto.Cipher;

/**
 * Class: SWCipher
 * Action : This class shall be used to perform encryption with the embedded RSA public key.
 */
public class SWCipher extends CipherHelper {

    /**
     * With PKCS#1 v1.5 padding and a 1024-bit key, input can be at most 117 bytes (128 minus 11),
     * and the output is always 128 bytes.
     */
    private static final String RSA_TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    //1024 bit RSA public key, hex encoded
    private static final String ENCODED_PUBLIC_KEY =
            "30819f300d06092a864886f70d010101050003818d003081890281810083831b96f" +
                    "36b4c27a86c4dfca0ae0078cca5922231cd50f1f0958520a4086728e80245dfb3" +
                    "bdf91032d8e0be52995c2b76f55173c91fee67d358d8d230d2379b0764d8fd14e" +
                    "5e887e00608208c6f391a91c7fac346b19f241ff318641af7c44b4bd3fd9c742d" +
                    "f9db106d06d3ddc137d0578d0932afca36cda43dce53914eb32b0203010001";

    /**
     * Encrypts the given data with the embedded RSA public key.
     *
     * @throws CipherException Catch all the error that occurs internally, and throws as CipherException
     */
    public static byte[] encryptWithPublicKey(final byte[] keyData) throws CipherException {
        // The key is decoded from hex on every call, two hex characters per byte.
        byte[] publicKey = SecurityUtility.decodeBase16(ENCODED_PUBLIC_KEY);

        // RSA here takes no IV, so null is passed.
        Cipher publicKeyCipher = CipherHelper.getCipherObject(RSA_TRANSFORMATION, new KeyBuilder().buildRSAKey(publicKey),
                null, Cipher.ENCRYPT_MODE);
        return CipherHelper.encrypt(publicKeyCipher, keyData);
    }

}
