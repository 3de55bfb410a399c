// Stand-in for the Baidu demo helper DrivingRouteOverlay: puts a driving route's start (green) and
// end (red) markers on a BaiduMap and centres and zooms the map on them.
package com.baidu.mapapi.overlayutil;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.DrivingRouteLine;

import java.util.ArrayList;
import java.util.List;

public class DrivingRouteOverlay implements BaiduMap.OnMarkerClickListener {
    private final BaiduMap map;
    private final List<Overlay> markers = new ArrayList<Overlay>();
    private DrivingRouteLine route;

    public DrivingRouteOverlay(BaiduMap map) {
        this.map = map;
    }

    public void setData(DrivingRouteLine route) {
        this.route = route;
    }

    public void addToMap() {
        if (route == null) return;
        // The real overlay also draws the route's line and its step markers; this stub adds only
        // the two end dots.
        markers.add(map.addOverlay(new MarkerOptions().position(route.getStartLocation()).icon(dot(0xFF2E9E45)).zIndex(5)));
        markers.add(map.addOverlay(new MarkerOptions().position(route.getEndLocation()).icon(dot(0xFFD93025)).zIndex(5)));
    }

    /** Centres on the middle of the route and picks the largest zoom at which it spans at most 256 pixels. */
    public void zoomToSpan() {
        if (route == null) return;
        LatLng a = route.getStartLocation();
        LatLng b = route.getEndLocation();
        double span = Math.max(Math.abs(a.latitude - b.latitude), Math.abs(a.longitude - b.longitude));
        float zoom = span <= 0 ? 18f : (float) Math.floor(Math.log(360.0 / span) / Math.log(2));
        map.setMapStatus(MapStatusUpdateFactory.newLatLng(
                new LatLng((a.latitude + b.latitude) / 2, (a.longitude + b.longitude) / 2)));
        map.setMapStatus(MapStatusUpdateFactory.zoomTo(Math.max(3f, Math.min(18f, zoom))));
    }

    /** Takes only clicks on this route's own markers. */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return markers.contains(marker);
    }

    private static BitmapDescriptor dot(int color) {
        Bitmap bitmap = Bitmap.createBitmap(28, 28, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        new Canvas(bitmap).drawCircle(14, 14, 12, paint);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }
}
