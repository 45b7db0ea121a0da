package com.soldevia.security.spi;

/**
 * Interface: KeyRequester.
 * <p>
 * This interface shall be used to provide method to retrieve SW file key from SAM.
 * This interface shall be implemented by application.
 * </p>
 */
public interface KeyRequester {

    /**
     * Retrieve SW file key from SAM
     *
     * @return true/false depending on SW file key value already exists or not to provide consumer to make API call.
     * @throws com.soldevia.security.exceptions.SecurityException throws exception in case of exception state occurred.
     */
    public boolean retrieveSWFileKey() throws com.soldevia.security.exceptions.SecurityException;
}
