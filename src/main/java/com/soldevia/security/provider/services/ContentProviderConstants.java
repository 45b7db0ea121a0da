package com.soldevia.security.provider.services;

/**
 * Constants for Content Provider Services
 */
public class ContentProviderConstants {
    private String LOCAL_ADDR = "127.0.0.1";
    private String LOCAL_PROTOCOL = "http://";
    private String PATH_SEPARATOR = "/";
    private String COLON_CONST = ":";

    /**
     * Local host Address IP
     * @return IP Address
     */
    protected String getLocalAddress() {
        return LOCAL_ADDR;
    }

    /**
     * Local host Address  Protocol
     * @return Address Protocol
     */
    protected String getLocalProtocol() {
        return LOCAL_PROTOCOL;
    }

    /**
     * Host Address Slash Path
     * @return Address Slash
     */
    protected String getPathSeparator() {
        return PATH_SEPARATOR;
    }

    /**
     * Host Address colon
     * @return Host Address colon
     */
    protected String getColonConst() {
        return COLON_CONST;
    }

}
