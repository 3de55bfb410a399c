// Stand-in for the Baidu map SDK's Marker: one marker on a BaiduMap. It is shown as a clickable
// child view of the MapView (its tag is this Marker); a click reaches the map's
// OnMarkerClickListener.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {
    private final LatLng position;
    private BitmapDescriptor icon;
    private final int zIndex;
    private final Bundle extraInfo;

    Marker(MarkerOptions options) {
        this.position = options.position;
        this.icon = options.icon;
        this.zIndex = options.zIndex;
        this.extraInfo = options.extraInfo;
    }

    public LatLng getPosition() { return position; }
    public BitmapDescriptor getIcon() { return icon; }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        if (map != null) map.iconChanged(this);
    }

    public int getZIndex() { return zIndex; }
    public Bundle getExtraInfo() { return extraInfo; }
}
