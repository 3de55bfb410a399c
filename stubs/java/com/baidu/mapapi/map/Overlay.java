// Stand-in for the Baidu map SDK's Overlay: the base type of what BaiduMap.addOverlay returns.
package com.baidu.mapapi.map;

/**
 * The real Overlay also has remove() and visibility setters; this stub has neither.
 */
public abstract class Overlay {
    /** The map it is on; null once the map is cleared. */
    BaiduMap map;
}
