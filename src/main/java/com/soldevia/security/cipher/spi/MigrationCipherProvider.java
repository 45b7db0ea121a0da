/*
 * Declares migrateKey, a bytes-to-bytes call, and purgeRetailerKey; both may throw
 * SecurityException.
 */
package com.soldevia.security.cipher.spi;

import com.soldevia.security.exceptions.SecurityException;

public interface MigrationCipherProvider {

    byte[] migrateKey(byte[] reEncryptKey) throws SecurityException;

    void purgeRetailerKey() throws SecurityException;
}
