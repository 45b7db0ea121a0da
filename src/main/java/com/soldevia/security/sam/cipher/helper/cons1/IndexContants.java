/*
 * Holds the second byte of each SAM request header, one per operation. HeaderProvider creates a
 * new instance for every header it builds and reads a single getter from it.
 */
package com.soldevia.security.sam.cipher.helper.cons1;

public class IndexContants {

    /**
     * These fields are set only in the constructor and have no setters, so every instance yields
     * the same bytes.
     */
    private byte installInd;
    private byte unlockInd;
    private byte chalEncrypt;
    private byte chalDecrypt;
    private byte initMigration;
    private byte migration;
    private byte purgeMigration;
    private byte content;
    private byte serverDate;

    /**
     * The values are decimal. 2 is 0x02 for unlock, 48 and 49 are 0x30 and 0x31 for challenge
     * encrypt and decrypt, 64 to 66 are 0x40 to 0x42 for the three migration steps, 17 is 0x11 and
     * 96 is 0x60.
     */
    public IndexContants() {
        installInd = (byte) 0;
        unlockInd = 2;
        chalEncrypt = 48;
        chalDecrypt = 49;
        initMigration = 64;
        migration = 65;
        purgeMigration = 66;
        content = 17;
        serverDate = 96;
    }

    /**
     * @return the installInd
     */
    public byte getInstallIndex() {
        return installInd;
    }

    /**
     * @return the chalEncrypt
     */
    public byte getChalEncIndex() {
        return chalEncrypt;
    }

    /**
     * @return the chalDecrypt
     */
    public byte getChalDecIndex() {
        return this.chalDecrypt;
    }

    /**
     * @return the initMigration
     */
    public byte getInitMigrationIndex() {
        return this.initMigration;
    }

    /**
     * @return the migration
     */
    public byte getMigrationIndex() {
        return this.migration;
    }

    /**
     * @return the purgeMigration
     */
    public byte getPurgeMigrationIndex() {
        return this.purgeMigration;
    }

    /**
     * @return the content
     */
    public byte getContentIndex() {
        return this.content;
    }

    /**
     * @return the unlockInd
     */
    public byte getUnlockIndex() {
        return this.unlockInd;
    }

    /**
     * @return the serverDate
     */
    public byte getServerDateIndex() {
        return serverDate;
    }
}
