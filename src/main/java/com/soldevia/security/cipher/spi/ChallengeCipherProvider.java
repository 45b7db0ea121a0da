/*
 * Declares encrypt and decrypt over byte arrays, and either one can fail with a SecurityException.
 */
package com.soldevia.security.cipher.spi;

import com.soldevia.security.exceptions.SecurityException;

public interface ChallengeCipherProvider {

    byte[] encrypt(byte[] challengeRandomNumber) throws SecurityException;
    byte[] decrypt(byte[] challengeRandomNumber) throws SecurityException;

}
