package com.soldevia.security.spi;

/**
 * Interface: ContentMigrator
 * <p/>
 * This interface shall be used to provide method for Content migration and device challenge code (white listing file) setup.
 * This interface shall be implemented by application to setup the device white listing file or perform migration
 */
public interface ContentMigrator {

    /**
     * This abstract method shall be used to set the content shared folder path used by migration process.
     * @param key shared folder path key
     */
    void setSharedFolderPath(String key);

    /**
     * This abstract method shall be used to start migration process from backend content
     * @return returns true if migration successful else false is been returned,
     * @throws com.soldevia.security.exceptions.SecurityException throws exception in case of exception state occurred.
     */
    boolean startMigration() throws com.soldevia.security.exceptions.SecurityException;

    /**
     * This abstract method shall be used to perform action with device white listing file to save white listing key and value.
     * @param challengeCode defined challenge code
     * @return returns true if challenge code is correct else false is been returned.
     * @throws com.soldevia.security.exceptions.SecurityException throws exception in case of exception state occurred.
     */
    public boolean migrateWhiteListingFile(String challengeCode) throws com.soldevia.security.exceptions.SecurityException;
}
