package com.soldevia.security.cipher.spi;

public interface SecurityConstants {

    String RANDOMKEY_ALG = "SHA1PRNG";

    String SOFTWARE_KEY_FILE_NAME = "SWKey.key"; /* Fixed file name*/

    //constants for Key File
    int SWKEY_START_INDEX = 0;

    int SWKEY_LENGTH = 16;

    /**
     * Key file layout: bytes 0-15 are the key, 16-47 the hash, and encrypted content starts at 48.
     */
    int SWKEY_FILE_HASH_START_INDEX = 16;

    int SWKEY_FILE_HASH_LENGTH = 32;

    int SWKEY_ENCRYPTED_CONTENT_START_INDEX = 48;
    int SWKEY_ENCRYPTED_CONTENT_LENGTH = 28;
    /**
     * The 28 content bytes pad to 32, the next multiple of 16.
     */
    int SWKEY_ENCRYPTED_CONTENT_PADDED_LENGTH = 32;


    // Initial Vectors for encryption algorithm.
    int INITIAL_VECTOR_START_INDEX = 0;

    int INITIAL_VECTOR_LENGTH = 16;

    //constants for Serialized key File
    int SERVER_DATE_START_INDEX = 16;

    int SERVER_DATE_LENGTH = 6;

    int LAST_ACCESSED_DATE_START_INDEX = 22;

    int LAST_ACCESSED_DATE_LENGTH = 6;

    int KEY_LENGTH = 16;

    String SWKEY_FILE_PATH = "/mnt/sdcard/SWKey.key";  /* SdCard card path*/

    String USE_SAM_PROPERTY_KEY = "USE_SAM";

}
