/*
 * Shows a property's position on a Baidu map and plans a driving route to it from the device's
 * location. `onCreate` reads the target coordinates, sets up the map and a started
 * `LocationClient`, then centres the map on the target and marks it. Every location fix updates
 * the my-location layer, stores the fix in `localLng` and starts a new driving search from it to
 * the target, and the first route found is drawn. The title button passes the same origin and
 * destination to the Baidu Maps app, but only after a fix has arrived.
 */
package com.welbedor.carspaces.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.welbedor.carspaces.R;
import com.welbedor.utils.BaiduMapTools;
import com.welbedor.utils.UITools;

public class CustomBaiduMapActivity extends AbsBaseTitleActivity {
	public static final String EXTRA_LAT = "lat";
	public static final String EXTRA_LONG = "long";

	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private LocationClient mLocClient;
	private Double latLocation, longLocation;
	private LatLng localLng;

	public MyLocationListenner myListener = new MyLocationListenner();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The extras are read before `super.onCreate`, and a missing extra becomes -1. The marker
		// and route end are then placed at that value.
		latLocation = getIntent().getDoubleExtra(EXTRA_LAT, -1);
		longLocation = getIntent().getDoubleExtra(EXTRA_LONG, -1);
		super.onCreate(savedInstanceState);
		MapView mapView = new MapView(getContext());
		setContentView(mapView, "楼盘位置");
		buildCustomTextView4Title(R.id.return_gps, "导航　 ", mClickListener);
		initBMap(mapView);
		refreshCustomLocation(latLocation, longLocation);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Markers are recycled and the location client stopped before the map view is destroyed.
		BaiduMapTools.recycleMarkers(mBaiduMap);
		// The location layer and the location client are turned off before MapView.onDestroy.
		// mMapView is nulled afterwards, so no later lifecycle call may use it.
		mBaiduMap.setMyLocationEnabled(false);
		mLocClient.stop();
		mMapView.onDestroy();
		mMapView = null;
	}

	/**
	 * The parameter shadows the field, so it is stored into the field first, and every later call
	 * uses the field.
	 */
	private void initBMap(MapView mMapView) {
		this.mMapView = mMapView;
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMyLocationEnabled(true);
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14f);
		mBaiduMap.setMapStatus(msu);
		// Children are removed by index, so the indices shift. After child 1 is removed, the child
		// hidden here is the one that was at index 2. The later `removeViewAt(2)` then drops the
		// child that was first at index 3.
		mMapView.removeViewAt(1);
		View child = mMapView.getChildAt(1);
		if (child instanceof ImageView || child instanceof ZoomControls) {
			child.setVisibility(View.INVISIBLE);
		}
		mMapView.removeViewAt(2);
		// The listener is registered before `start`, so the first fix reaches `myListener`.
		mLocClient = new LocationClient(getApplicationContext());
		mLocClient.registerLocationListener(myListener);
		mLocClient.setLocOption(BaiduMapTools.buildLocationClientOption());
		mLocClient.start();
	}

	protected void refreshCustomLocation(Double latitude, Double longitude) {
		// Clears all overlays, including any drawn route, and animates the map to the target
		// before adding a marker with z-index 10.
		mBaiduMap.clear();
		BaiduMapTools.recycleMarkers(mBaiduMap);
		LatLng ll = new LatLng(latitude, longitude);
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
		mBaiduMap.animateMapStatus(u);
		BitmapDescriptor bdA = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
		LatLng llA = new LatLng(latitude, longitude);
		OverlayOptions ooA = new MarkerOptions().position(llA).icon(bdA).zIndex(10);
		mBaiduMap.addOverlay(ooA);
	}

	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Also guards against fixes arriving with no map.
			if (location == null || mBaiduMap == null)
				return;
			// The heading shown is fixed at 100, whatever the fix reports.
			MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius()).direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
			localLng = ll;
			// Each fix starts its own search. Each search destroys itself when its driving result
			// arrives, so repeated fixes draw repeated routes.
			final RoutePlanSearch mSearch = RoutePlanSearch.newInstance();
			mSearch.setOnGetRoutePlanResultListener(new OnGetRoutePlanResultListener() {

				@Override
				public void onGetWalkingRouteResult(WalkingRouteResult arg0) {

				}

				@Override
				public void onGetTransitRouteResult(TransitRouteResult arg0) {

				}

				@Override
				public void onGetDrivingRouteResult(DrivingRouteResult result) {
					mSearch.destroy();
					// A null result or any error code shows a "not found" toast, and nothing is
					// drawn.
					if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
						UITools.ShowLogicErrorCustomToast(getContext(), "抱歉，未找到结果");
						return;
					}
					if (result.error == SearchResult.ERRORNO.NO_ERROR) {
						// Only the first route line is drawn. The overlay becomes the map's
						// marker-click listener, replacing any earlier one.
						DrivingRouteLine routeLine = result.getRouteLines().get(0);

						DrivingRouteOverlay overlay = new DrivingRouteOverlay(mBaiduMap);
						mBaiduMap.setOnMarkerClickListener(overlay);
						overlay.setData(routeLine);
						overlay.addToMap();
						overlay.zoomToSpan();
					}
				}
			});
			PlanNode stNode = PlanNode.withLocation(ll);
			PlanNode enNode = PlanNode.withLocation(new LatLng(latLocation, longLocation));
			mSearch.drivingSearch(new DrivingRoutePlanOption().from(stNode).to(enNode));
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.return_gps:
				// Before the first fix there is no origin, so a "locating" toast is shown instead.
				if (localLng == null) {
					UITools.ShowLogicErrorCustomToast(getContext(), "正在定位中...");
					return;
				}
				try {
					StringBuffer sb = new StringBuffer();
					// Builds an intent URI with origin at the last fix and destination at the
					// target, in driving mode. `Intent.getIntent` parses it into an intent for the
					// Baidu Maps package.
					sb.append("intent://map/direction?origin=latlng:");
					sb.append(localLng.latitude).append(",").append(localLng.longitude);
					sb.append("|name:").append("我的位置");
					sb.append("&destination=latlng:").append(latLocation).append(",").append(longLocation).append("|name:楼盘位置");
					sb.append("&mode=").append("driving");
					sb.append("&region=").append("成都");
					sb.append("&src=").append("com.spaces|com.spaces");
					sb.append("#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
					Intent intent = Intent.getIntent(sb.toString());
					startActivity(intent);
				} catch (Exception e) {
					// Reached when parsing fails or `startActivity` throws, for example when no
					// installed app handles the intent.
					UITools.ShowLogicErrorCustomToast(getContext(), "\n未发现百度地图，请下载百度地图进行导航\n");
				}
				break;
			}
		}
	};
}
