// Stand-in for the Tencent XG push SDK's XGPushConfig: the device token is a random UUID made on
// this machine, kept for the life of the process.
package com.tencent.android.tpush;

import android.content.Context;

import java.util.UUID;

public class XGPushConfig {
    private static String token;

    public static synchronized String getToken(Context context) {
        // New each process; the SDK stores it.
        if (token == null) token = UUID.randomUUID().toString().replace("-", "");
        return token;
    }
}
