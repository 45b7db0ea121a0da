package com.soldevia.security.sam.cipher.helper.cons0;

public class CLSConstant {
    /**
     * Always this constant has to be -112 / 90. It is the CLS byte of every SAM request header.
     */
    private byte cls;
    public CLSConstant() {
        // HeaderProvider puts this value in byte 0 of every request header.
        cls = (byte) -112;
    }

    /**
     * @return the cls
     */
    public byte getCLS() {
        return cls;
    }
}
