package com.soldevia.security.keyprovider.spi;

import com.soldevia.security.exceptions.SAMException;
import com.soldevia.security.exceptions.SecurityException;

/**
 * 
 * Interface that provides an abstraction for SAM keys and SW keys.
 * 
 */
public interface KeyProvider {

	/**
	 * Method used for decrypting the given key.
	 * 
	 * @param keyToBeDecrypted
	 *            - Key to be decrypted.
	 * @return - Decrypted Key.
	 * @throws SAMException
	 *             - SAMException Will be thrown if any error occurs when
	 *             accessing the libraries.
	 * @throws SecurityException
	 *             - SecurityException will be thrown if exception occurs in the
	 *             security part during the decryption of the given key.
	 */
	byte[] decryptKey(byte[] keyToBeDecrypted) throws SAMException, SecurityException;
}
