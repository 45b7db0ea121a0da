/*
 * Builds the four-byte header placed in front of each SAM request. Byte 0 is the CLS value from
 * CLSConstant, byte 1 is the operation index from IndexContants, and bytes 2 and 3 are the zero
 * values from P1Constant and P2Constant. Only byte 1 differs between the methods, and each call
 * returns a newly allocated array, so a caller can change it without affecting later headers.
 * UnlockSAMKey hands getUnlockHeader to SAMCipherHelper.buildSAMRequest.
 */
package com.soldevia.security.sam.cipher.helper.provider;

import com.soldevia.security.sam.cipher.helper.cons0.CLSConstant;
import com.soldevia.security.sam.cipher.helper.cons1.IndexContants;
import com.soldevia.security.sam.cipher.helper.cons2.P1Constant;
import com.soldevia.security.sam.cipher.helper.cons2.P2Constant;

public final class HeaderProvider {

    /**
     * Yields 90 00 00 00 in hex, since CLS -112 is 0x90 as a signed byte and the install index is
     * 0.
     */
    public static byte[] getInstallHeader() {
        byte[] installHeader = new byte[4];
        // Each constant object is created fresh and gets its value in its constructor, so no state
        // is shared between calls.
        installHeader[0] = new CLSConstant().getCLS();
        installHeader[1] = new IndexContants().getInstallIndex();
        installHeader[2] = new P1Constant().getP1();
        installHeader[3] = new P2Constant().getP2();
        return installHeader;
    }

    /**
     * Yields 90 30 00 00.
     */
    public static byte[] getChalEncryptHeader() {
        byte[] chalEncryptHeader = new byte[4];
        chalEncryptHeader[0] = new CLSConstant().getCLS();
        chalEncryptHeader[1] = new IndexContants().getChalEncIndex();
        chalEncryptHeader[2] = new P1Constant().getP1();
        chalEncryptHeader[3] = new P2Constant().getP2();
        return chalEncryptHeader;
    }

    /**
     * Yields 90 31 00 00.
     */
    public static byte[] getChalDecryptHeader() {
        byte[] chalDecryptHeader = new byte[4];
        chalDecryptHeader[0] = new CLSConstant().getCLS();
        chalDecryptHeader[1] = new IndexContants().getChalDecIndex();
        chalDecryptHeader[2] = new P1Constant().getP1();
        chalDecryptHeader[3] = new P2Constant().getP2();
        return chalDecryptHeader;
    }

    /**
     * Yields 90 40 00 00.
     */
    public static byte[] getInitMigrationHeader() {
        byte[] initMigrationHeader = new byte[4];
        initMigrationHeader[0] = new CLSConstant().getCLS();
        initMigrationHeader[1] = new IndexContants().getInitMigrationIndex();
        initMigrationHeader[2] = new P1Constant().getP1();
        initMigrationHeader[3] = new P2Constant().getP2();
        return initMigrationHeader;
    }

    /**
     * Yields 90 41 00 00.
     */
    public static byte[] getMigrationHeader() {
        byte[] migrationHeader = new byte[4];
        migrationHeader[0] = new CLSConstant().getCLS();
        migrationHeader[1] = new IndexContants().getMigrationIndex();
        migrationHeader[2] = new P1Constant().getP1();
        migrationHeader[3] = new P2Constant().getP2();
        return migrationHeader;
    }

    /**
     * Yields 90 42 00 00.
     */
    public static byte[] getPurgeMigrationHeader() {
        byte[] purgeMigrationHeader = new byte[4];
        purgeMigrationHeader[0] = new CLSConstant().getCLS();
        purgeMigrationHeader[1] = new IndexContants().getPurgeMigrationIndex();
        purgeMigrationHeader[2] = new P1Constant().getP1();
        purgeMigrationHeader[3] = new P2Constant().getP2();
        return purgeMigrationHeader;
    }

    /**
     * Yields 90 11 00 00, from content index 17.
     */
    public static byte[] getContentHeader() {
        byte[] contentHeader = new byte[4];
        contentHeader[0] = new CLSConstant().getCLS();
        contentHeader[1] = new IndexContants().getContentIndex();
        contentHeader[2] = new P1Constant().getP1();
        contentHeader[3] = new P2Constant().getP2();
        return contentHeader;
    }

    /**
     * Yields 90 02 00 00, the header that UnlockSAMKey sends.
     */
    public static byte[] getUnlockHeader() {
        byte[] unlockheader = new byte[4];
        unlockheader[0] = new CLSConstant().getCLS();
        unlockheader[1] = new IndexContants().getUnlockIndex();
        unlockheader[2] = new P1Constant().getP1();
        unlockheader[3] = new P2Constant().getP2();
        return unlockheader;
    }

    /**
     * @return Request header
     */
    public static byte[] getServerDateHeader() {
        // Yields 90 60 00 00, from server date index 96.
        byte[] header = new byte[4];
        header[0] = new CLSConstant().getCLS();
        header[1] = new IndexContants().getServerDateIndex();
        header[2] = new P1Constant().getP1();
        header[3] = new P2Constant().getP2();
        return header;
    }
}
