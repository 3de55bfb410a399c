/*
 * Fixed values used to build API requests: the server address, the API path, parameter names and
 * the device type.
 */
package com.lansanix.core;

public class ApiConstant {
    // The one setting for the API server's address: the system property "carspaces.api.host"
    // (the build sets it to this machine's API replacement) overrides the address below.
    public static final String HOST = System.getProperty("carspaces.api.host", "https://203.0.113.10:9066");
    /**
     * This is a separate literal, not derived from HOST, so the system-property override leaves it
     * unchanged.
     */
    public static final String IP   = "203.0.113.10";

    // host
    public static final String HOST_API_URI = HOST + "/api";
    public static final String API_SIGN     = "nns_sign";
    public static final String API_METHOD   = "nns_method";
    public static final String DEVICE_TYPE  = "2";
}
