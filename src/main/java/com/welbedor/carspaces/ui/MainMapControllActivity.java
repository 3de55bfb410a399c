/*
 * Shows a Baidu map centred on the device location and adds one marker for each property returned
 * near that point. initBMap sets the zoom, hides or removes some of the MapView's child views, and
 * starts a LocationClient. MyLocationListenner handles the fix: it centres the map, stops the
 * client and calls loadMarker. The loadMarker callback draws one overlay per Property and then
 * calls refreshSuccess. refreshLocation clears overlays and restarts the client, while
 * refreshCustomLocation centres on a given point instead. Tapping a marker opens a list for one
 * property, or a picker dialog when several markers overlap.
 */
package com.welbedor.carspaces.ui;

import android.content.Intent;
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
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.lansanix.api.domain.ApiTaskInfo;
import com.lansanix.api.domain.CommonError;
import com.lansanix.bean.PageBean;
import com.lansanix.bean.Property;
import com.lansanix.bean.PropertyList;
import com.lansanix.core.GlobalApiTask;
import com.lansanix.core.task.GetPropertyListTask;
import com.lansanix.utils.Logger;
import com.welbedor.carspaces.R;
import com.welbedor.carspaces.ui.dialog.SelectPropertyListDialog;
import com.welbedor.utils.BaiduMapTools;
import com.welbedor.utils.GeneralUtils;

import java.util.List;

public class MainMapControllActivity extends AbsBluetoothControllerActivity {

	// 定位相关
	LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();
	private MyLocationConfiguration.LocationMode mCurrentMode;
	private BaiduMap mBaiduMap;
	boolean isFirstLoc = true;// 是否首次定位
	private MapView mMapView;

	private BaiduMap.OnMarkerClickListener mMrkerClickListener = new BaiduMap.OnMarkerClickListener() {

		@Override
		public boolean onMarkerClick(Marker marker) {
			// Only markers carrying extra info are handled; the pin added in refreshCustomLocation
			// sets none, so tapping it does nothing.
			if (marker.getExtraInfo() != null) {
				List<Property> propertys = BaiduMapTools.findCoverOverlay(
						mBaiduMap, marker);
				// One overlapping property opens its list screen directly, with id and title as
				// extras; any other count from findCoverOverlay goes to the selection dialog.
				if (propertys.size() == 1) {
					Logger.i("只有一个覆盖在一起的");
					Property p = propertys.get(0);
					Intent intent = new Intent(getContext(), CopyOfCarSpaceListActivity.class);
					intent.putExtra("id", p.getId());
					intent.putExtra("title", p.getName());
					startActivity(intent);
				} else {
					Logger.i("有多个覆盖在一起的,个数为：" + propertys.size());
					SelectPropertyListDialog dlg = new SelectPropertyListDialog(
							getContext());
					dlg.setData(propertys);
					dlg.show();
				}
			}
			// Returning true marks every marker tap as consumed, including ignored ones.
			return true;
		}
	};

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
		// The location client is stopped before the map is torn down, so no late fix reaches
		// mBaiduMap after destruction.
		mLocClient.stop();
		BaiduMapTools.recycleMarkers(mBaiduMap);
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
	}

	@Override
	protected void initBMap(MapView mMapView) {
		this.mMapView = mMapView;
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMyLocationEnabled(true);
		// 设置缩放级别
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0f);
		mBaiduMap.setMapStatus(msu);
		// Removing a child shifts the later ones down. If the children were at 0,1,2,3, this
		// removes the old 1, getChildAt(1) then yields the old 2 to hide, and removeViewAt(2)
		// removes the old 3.
		mMapView.removeViewAt(1);
		final View child = mMapView.getChildAt(1);
		if (child instanceof ImageView || child instanceof ZoomControls) {
			child.setVisibility(View.INVISIBLE);
		}
		mMapView.removeViewAt(2);

		// The client uses the application context rather than the activity.
		mLocClient = new LocationClient(getApplicationContext());
		mLocClient.registerLocationListener(myListener);
		mLocClient.setLocOption(BaiduMapTools.buildLocationClientOption());
		mLocClient.start();
		mBaiduMap.setOnMarkerClickListener(mMrkerClickListener);
	}
	
	@Override
	protected void refreshLocation() {
		super.refreshLocation();
		// The flag stays false until the next fix in onReceiveLocation sets it true again.
		locationSuccess = false;
		// Overlays are cleared and marker bitmaps recycled before restarting, so markers from the
		// previous position do not pile up.
		mBaiduMap.clear();
		BaiduMapTools.recycleMarkers(mBaiduMap);
		mLocClient.start();
	}
	
	@Override
	protected void refreshCustomLocation(Double latitude, Double longitude) {
		mBaiduMap.clear();
		BaiduMapTools.recycleMarkers(mBaiduMap);
		// The same coordinates are used both to centre the camera and to place the pin; properties
		// near this point are then requested by loadMarker.
		LatLng ll = new LatLng(latitude, longitude);
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
		mBaiduMap.animateMapStatus(u);
		
		BitmapDescriptor bdA = BitmapDescriptorFactory
				.fromResource(R.drawable.icon_gcoding);
		LatLng llA = new LatLng(latitude, longitude);
		OverlayOptions ooA = new MarkerOptions().position(llA).icon(bdA).zIndex(10);
		mBaiduMap.addOverlay(ooA);
		
		loadMarker(latitude, longitude);
	}
	
	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix, or a map not yet built by initBMap, clears the stored location and draws
			// nothing.
			if (location == null || mBaiduMap == null) {
				bdCurrentLocation = null;
				return;
			}
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100)
					.latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			
			LatLng ll = new LatLng(location.getLatitude(),
					location.getLongitude());
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
			mBaiduMap.animateMapStatus(u);
			
			// The client stops after the first fix, so each start() leads to a single marker load;
			// refreshLocation starts it again.
			mLocClient.stop();
			
			loadMarker(location.getLatitude(), location.getLongitude());
			bdCurrentLocation = location;
			locationSuccess = true;
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	
	private void loadMarker(Double latitude, Double longitude){
		// Longitude is passed before latitude, both as strings, and the four remaining filter
		// arguments are left null.
		GlobalApiTask.i().getPropertyList(String.valueOf(longitude), String.valueOf(latitude),
				null, null,
				null, null, mPPYCallBack);
	}
	
	private GetPropertyListTask.CallBack mPPYCallBack = new GetPropertyListTask.CallBack() {
		@Override
		public void onSuccess(ApiTaskInfo taskInfo, PageBean<PropertyList> info) {
			if (GeneralUtils.checkResultHeadError(info)) {
				GeneralUtils.buildGeneralLogicError(getContext(), info);
			} else {
				// A missing or empty property list still calls refreshSuccess; only the head-error
				// branch and onError skip it.
				if(info.getData() == null || info.getData().getPropertys() == null
						|| info.getData().getPropertys().size() == 0){
					refreshSuccess();
				}else{
					for(Property p : info.getData().getPropertys()){
						BaiduMapTools.buildCustomOverlay(getContext(), mBaiduMap, p);
					}
					refreshSuccess();
				}
			}
		}

		@Override
		public void onError(ApiTaskInfo taskInfo, CommonError error) {
			// No markers are drawn and refreshSuccess is not called when the request fails.
			GeneralUtils.buildGeneralHttpError(getContext(), taskInfo, error);
		}
	};
}
