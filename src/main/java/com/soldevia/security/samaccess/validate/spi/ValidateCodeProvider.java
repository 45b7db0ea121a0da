/*
 * Declares a provider that supplies a byte array on request.
 */
package com.soldevia.security.samaccess.validate.spi;

public interface ValidateCodeProvider {
    byte[] getRequestAccessCode();
}
