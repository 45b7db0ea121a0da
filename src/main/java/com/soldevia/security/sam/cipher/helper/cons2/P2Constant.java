/*
 * Supplies the fourth header byte, zero, for every SAM request header.
 */
package com.soldevia.security.sam.cipher.helper.cons2;

public class P2Constant {

    private byte p2;

    public P2Constant() {
        p2 = (byte) 0;
    }

    /**
     * @return the p2
     */
    public byte getP2() {
        return p2;
    }
}
