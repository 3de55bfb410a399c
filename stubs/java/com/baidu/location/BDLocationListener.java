// Stand-in for the Baidu location SDK's BDLocationListener: the two callbacks the app implements.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);

    void onReceivePoi(BDLocation location);
}
