package com.lansanix.core;

public class ApiConstant {
    public static final String HOST = "http://203.0.113.10:9066";
    public static final String IP   = "203.0.113.10";

    // host
    public static final String HOST_API_URI = HOST + "/api";
    public static final String API_SIGN     = "nns_sign";
    public static final String API_METHOD   = "nns_method";
    public static final String DEVICE_TYPE  = "2";
}
