// Stand-in for the Baidu map SDK's SDKInitializer: keeps the application context that the other
// map stand-ins use to load resources.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context appContext;

    public static void initialize(Context context) {
        // Keeps the context only; the real call initialises the SDK.
        appContext = context.getApplicationContext();
    }

    /** The context given to initialize(), or null before it. */
    public static Context getContext() {
        return appContext;
    }
}
