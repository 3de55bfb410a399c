// Stand-in for the Baidu search SDK's DrivingRouteLine: a plain route, straight from start to end.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

public class DrivingRouteLine {
    private final LatLng start;
    private final LatLng end;

    DrivingRouteLine(LatLng start, LatLng end) {
        this.start = start;
        this.end = end;
    }

    public LatLng getStartLocation() { return start; }
    public LatLng getEndLocation() { return end; }
}
