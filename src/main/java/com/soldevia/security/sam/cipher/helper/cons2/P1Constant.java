package com.soldevia.security.sam.cipher.helper.cons2;

public class P1Constant {

    /**
     * Always this constant has to be '00'.
     */
    private byte p1;

    public P1Constant() {
        // HeaderProvider puts this value in byte 2 of every request header.
        p1 = (byte) 0;
    }

    /**
     * @return the p1
     */
    public byte getP1() {
        return p1;
    }
}
