/*
 * Builds the location options for one-shot fixes and places property markers on Baidu maps,
 * keeping a static list per map of which marker shows which property. buildCustomOverlay adds a
 * marker with a first icon and swaps in the finished icon once the widget reports success.
 * findCoverOverlay measures screen distances between the tapped marker and the listed ones to find
 * icons drawn on top of each other. recycleMarkers ends a map's list, after which late icon
 * updates for that list's markers are ignored.
 */
package com.welbedor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.lansanix.bean.Property;
import com.welbedor.carspaces.ui.widget.CustomOverlayWidget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 百度地图工具：定位参数、楼盘标注及重叠标注的查找。Main thread only.
 */
public class BaiduMapTools {

	/**
	 * Key of the Property in a marker's extraInfo.
	 */
	public static final String EXTRA_PROPERTY = "property";

	/**
	 * The property markers now on each map, one per property. A map's list is dropped by
	 * recycleMarkers, which the map screens call together with BaiduMap.clear().
	 */
	private static Map<BaiduMap, List<PropertyMarker>> markers = new HashMap<BaiduMap, List<PropertyMarker>>();

	/**
	 * Pairs a listed property with the marker drawn for it, so a tapped position can be compared
	 * with the others.
	 */
	private static class PropertyMarker {
		Property property;
		Marker marker;
	}

	/**
	 * GPS on, Baidu coordinates (bd09ll) so fixes fit the map, the address included (getAddrStr
	 * is shown), and a scan span of 0: each start() gives one fix.
	 */
	public static LocationClientOption buildLocationClientOption() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setScanSpan(0);
		option.setIsNeedAddress(true);
		return option;
	}

	/**
	 * Adds a marker for the property at its GPS point. Its extraInfo carries the Property under
	 * EXTRA_PROPERTY. The icon is a CustomOverlayWidget (name, "车位:%d", thumbnail); once the
	 * thumbnail has loaded, the marker takes the finished icon.
	 */
	public static void buildCustomOverlay(Context context, final BaiduMap map, Property property) {
		final PropertyMarker pm = new PropertyMarker();
		pm.property = property;
		// The list is captured here; after recycleMarkers, a later markersOf gives the map a new
		// list, and the identity check in the listener then fails for this marker.
		final List<PropertyMarker> list = markersOf(map);
		CustomOverlayWidget widget = new CustomOverlayWidget(context);
		widget.setOnEventListener(new CustomOverlayWidget.OnEventListener() {

			@Override
			public void onSucess(View v, Property p) {
				// Markers cleared from the map since then are left alone.
				if (markers.get(map) == list) {
					pm.marker.setIcon(BitmapDescriptorFactory.fromView(v));
				}
			}
		});
		widget.setData(property);
		// The first icon is drawn from the widget as it is now, before its thumbnail has come in.
		pm.marker = addMarker(map, property, BitmapDescriptorFactory.fromView(widget));
		list.add(pm);
	}

	private static List<PropertyMarker> markersOf(BaiduMap map) {
		// Creates and registers an empty list on first use, so callers never get null.
		List<PropertyMarker> list = markers.get(map);
		if (list == null) {
			list = new ArrayList<PropertyMarker>();
			markers.put(map, list);
		}
		return list;
	}

	private static Marker addMarker(BaiduMap map, Property property, BitmapDescriptor icon) {
		Bundle extra = new Bundle();
		// findCoverOverlay reads the Property back from here.
		extra.putSerializable(EXTRA_PROPERTY, property);
		MarkerOptions options = new MarkerOptions()
				.position(new LatLng(property.getGpsLat(), property.getGpsLng()))
				.icon(icon)
				.extraInfo(extra);
		return (Marker) map.addOverlay(options);
	}

	/**
	 * The properties whose marker icons overlap the tapped marker's on screen at the current
	 * zoom, the tapped one first. Never null; empty only when the marker carries no Property.
	 */
	public static List<Property> findCoverOverlay(BaiduMap map, Marker marker) {
		List<Property> result = new ArrayList<Property>();
		Property tapped = null;
		if (marker != null && marker.getExtraInfo() != null) {
			tapped = (Property) marker.getExtraInfo().getSerializable(EXTRA_PROPERTY);
		}
		if (tapped == null) {
			return result;
		}
		result.add(tapped);
		// Pixels per degree of longitude: a 256-pixel world at zoom 0.
		double ppd = 256 * Math.pow(2, map.getMapStatus().zoom) / 360.0;
		LatLng p0 = marker.getPosition();
		int[] size0 = iconSize(marker);
		for (PropertyMarker pm : markersOf(map)) {
			// The tapped property is already first in the result, and an entry without a marker
			// has no position to compare.
			if (isSame(pm.property, tapped) || pm.marker == null) {
				continue;
			}
			LatLng p = pm.marker.getPosition();
			int[] size = iconSize(pm.marker);
			// At zoom 10, ppd is 256·1024/360 ≈ 728 px per degree, so two points 0.05° apart in
			// longitude lie about 36 px apart; with 120-px-wide icons that is under 120, so the
			// icons overlap sideways.
			double dx = Math.abs(p.longitude - p0.longitude) * ppd;
			// On the Mercator map, latitude degrees stretch by 1/cos(latitude): at 30°, one degree
			// north is about 1.15 times as many pixels as one degree east.
			double dy = Math.abs(p.latitude - p0.latitude) * ppd / Math.cos(Math.toRadians(p0.latitude));
			// Each icon hangs above its point, centred on it. The icons are all about one size,
			// so two overlap when their points are less than one icon apart each way.
			if (dx < (size0[0] + size[0]) / 2.0 && dy < (size0[1] + size[1]) / 2.0) {
				result.add(pm.property);
			}
		}
		return result;
	}

	/**
	 * By id as well, in case extraInfo hands back a copy of the Property.
	 */
	private static boolean isSame(Property a, Property b) {
		// Ids are compared with equals; when a has a null id, it matches only the very same
		// object.
		return a == b || (a.getId() != null && a.getId().equals(b.getId()));
	}

	private static int[] iconSize(Marker marker) {
		// A missing icon or bitmap counts as 0×0, so it overlaps only when the other icon alone
		// spans the distance.
		Bitmap bmp = marker.getIcon() == null ? null : marker.getIcon().getBitmap();
		if (bmp == null) {
			return new int[] { 0, 0 };
		}
		return new int[] { bmp.getWidth(), bmp.getHeight() };
	}

	/**
	 * Forgets the property markers of this map; those of other maps stay. Callers clear the map
	 * itself (BaiduMap.clear()).
	 */
	public static void recycleMarkers(BaiduMap map) {
		markers.remove(map);
	}
}
