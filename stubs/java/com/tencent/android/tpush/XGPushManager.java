// Stand-in for the Tencent XG push SDK's XGPushManager: there is no push server, so registering
// does nothing.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushManager {
    public static void registerPush(Context context) {
    }
}
