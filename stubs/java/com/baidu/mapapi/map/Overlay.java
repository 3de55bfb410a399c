// Stand-in for the Baidu map SDK's Overlay: the base type of what BaiduMap.addOverlay returns.
package com.baidu.mapapi.map;

public abstract class Overlay {
    BaiduMap map;

    /** Takes this overlay off its map. */
    public void remove() {
        if (map != null) map.remove(this);
    }
}
