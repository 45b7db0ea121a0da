/*
 * Declares four byte-array calls that can each throw SecurityException: two decryptDoFinal forms
 * (one takes a buffer slice), decryptReEncryptKey, and decryptContent, which takes block and
 * modulus sizes.
 */
package com.soldevia.security.cipher.spi;

import com.soldevia.security.exceptions.SecurityException;

public interface CipherProvider {

    byte[] decryptDoFinal() throws SecurityException;
    byte[] decryptDoFinal(byte[] buffer, int offset, int length) throws SecurityException;
    byte[] decryptReEncryptKey(byte[] encryptedKey) throws SecurityException;
    byte[] decryptContent(byte[] encryptedKey, int blockSize, int modulusSize) throws SecurityException;

}
