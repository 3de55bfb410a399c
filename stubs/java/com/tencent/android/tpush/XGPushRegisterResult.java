// Stand-in for the Tencent XG push SDK's XGPushRegisterResult: the outcome of a registration.
package com.tencent.android.tpush;

public class XGPushRegisterResult {
    private final String token;

    public XGPushRegisterResult(String token) {
        this.token = token;
    }

    public String getToken() { return token; }
}
