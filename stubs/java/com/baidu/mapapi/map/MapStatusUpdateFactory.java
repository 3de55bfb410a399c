// Stand-in for the Baidu map SDK's MapStatusUpdateFactory.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdateFactory {

    /** Keeps the centre. */
    public static MapStatusUpdate zoomTo(float zoom) {
        return new MapStatusUpdate(null, zoom);
    }

    /** Keeps the zoom level. */
    public static MapStatusUpdate newLatLng(LatLng center) {
        return new MapStatusUpdate(center, Float.NaN);
    }
}
