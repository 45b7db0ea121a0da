package com.soldevia.security.spi;

/**
 * Interface: ContentProvider
 * <p>
 * This interface shall be used to set SharedFolderPath, SharedFolderConstant and to get decrypted data.
 * This interface shall be implemented by Application.
 * </p>
 */

public interface ContentProvider {
    /**
     * This abstract method shall be used to set the content shared folder path used by migration process.
     * @param key shared folder path key
     */
    void setSharedFolderPath(String key);
    /**
     * This abstract method shall be used to set the content shared folder constant.
     * @param key shared folder path key
     */
    void setSharedFolderConstant(String key);
    /**
     * This abstract method shall be used to decrypt the encrypted filePath. Also perform handling of the decrypted file by fileActivity.
     * @param filePath contains absolute path of the file. This filepath shall be used by internal method for decryption.
     * @return returns fileContent are decrypted & returned as byte array.
     * @throws com.soldevia.security.exceptions.SecurityException throws exception in case of exception state occurred.
     */
    byte[] getDecryptedData(String filePath) throws com.soldevia.security.exceptions.SecurityException;

    /**
     * Gets the decrypted data.
     *
     * @param encryptedFile the encrypted file
     * @return the decrypted data
     * @throws com.soldevia.security.exceptions.SecurityException the security exception
     */
    byte[] getDecryptedData(byte[] encryptedFile) throws com.soldevia.security.exceptions.SecurityException;

    /**
     * This abstract method shall be used to get contents of the playable file decrypted.
     * @param filePath contains absolute path of the file. This filepath shall be used by internal method for decryption.
     * @return returns playable file path.
     * @throws com.soldevia.security.exceptions.SecurityException throws exception in case of exception state occurred.
     */
    String getPlayableContent(String filePath) throws com.soldevia.security.exceptions.SecurityException;

    /**
     * This abstract method shall be used to get contents of the playable file decrypted.
     * @param filePath contains absolute path of the file. This filepath shall be used by internal method for decryption.
     * @param password saved password
     * @return returns playable file path.
     * @throws com.soldevia.security.exceptions.SecurityException throws exception in case of exception state occurred.
     */
    String getPlayableContent(String filePath, char[] password) throws com.soldevia.security.exceptions.SecurityException;

    /**
     * This abstract method shall be used to decode encrypted HTML URL given by user.
     *
     * @param filePath contains absolute path of the HTML URL. This filepath shall be used by internal method for decryption.
     * @return returns the HTML URL to access user decrypted HTML document
     * @throws com.soldevia.security.exceptions.SecurityException throws exception in case of exception state occurred.
     */
    String getHtmlContent(String filePath) throws com.soldevia.security.exceptions.SecurityException;

    /**
     * This abstract method shall be used for HTML data provider to destroy any state/hanging webviews.
     */
    void shutdownHtmlProvider();
}
