// Stand-in for the Baidu map SDK's BaiduMap: the state of one MapView (centre, zoom, my-location
// point, markers) and its marker-click listener.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    /** Centre before the app sets one: central Chengdu. */
    private static final LatLng DEFAULT_CENTER = new LatLng(30.6600, 104.0640);

    private final MapView view;
    private final List<Marker> markers = new ArrayList<Marker>();
    private OnMarkerClickListener markerClickListener;
    private LatLng center = DEFAULT_CENTER;
    private float zoom = 12f;
    private boolean myLocationEnabled;
    private MyLocationData myLocationData;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        view.invalidate();
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
        view.invalidate();
    }

    public MyLocationData getMyLocationData() {
        return myLocationData;
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update.center != null) center = update.center;
        if (!Float.isNaN(update.zoom)) zoom = Math.max(3f, Math.min(21f, update.zoom));
        view.requestLayout();
        view.invalidate();
    }

    /** No animation: the change is applied at once. */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public MapStatus getMapStatus() {
        return new MapStatus(center, zoom);
    }

    /** Only MarkerOptions are supported; the Marker made from them is returned. */
    public Overlay addOverlay(OverlayOptions options) {
        // Polylines, polygons and other overlay kinds throw here; the Baidu SDK's BaiduMap draws
        // them.
        if (!(options instanceof MarkerOptions)) {
            throw new IllegalArgumentException("unsupported overlay: " + options);
        }
        Marker marker = new Marker((MarkerOptions) options);
        marker.map = this;
        markers.add(marker);
        view.addMarkerView(marker);
        return marker;
    }

    void iconChanged(Marker marker) {
        view.removeMarkerView(marker);
        view.addMarkerView(marker);
    }

    /** The markers now on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<Marker>(markers));
    }

    public void clear() {
        for (Marker marker : markers) marker.map = null;
        markers.clear();
        view.removeMarkerViews();
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    boolean dispatchMarkerClick(Marker marker) {
        return markerClickListener != null && markerClickListener.onMarkerClick(marker);
    }
}
