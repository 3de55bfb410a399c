/*
 * Builds the shared main screen: a sliding app menu, an orange title bar, a map view handed to
 * subclasses through initBMap, a location refresh button paired with a progress indicator, and two
 * scaled action buttons. On first launch (isFirst preference 0) a full-screen guide pager covers
 * the content, and the agreement check waits until the pager ends; otherwise that check runs at
 * once. Subclasses set locationSuccess and bdCurrentLocation once a fix arrives, and the property
 * button and the title's SETTING action read them. onActivityResult routes a picked POI back to
 * refreshCustomLocation.
 */
package com.welbedor.carspaces.ui;

import com.lansanix.core.ApiConstant;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.MapView;
import com.lansanix.bean.PoiItem;
import com.lansanix.utils.Logger;
import com.lansanix.utils.PreferenceTools;
import com.welbedor.carspaces.R;
import com.welbedor.carspaces.ui.bluetooth.BluetoothManager;
import com.welbedor.carspaces.ui.dialog.AgreementDialog;
import com.welbedor.carspaces.ui.fragment.AppMenuFragment;
import com.welbedor.carspaces.ui.widget.GuideViewPager;
import com.welbedor.carspaces.ui.widget.MainTitleWidget;
import com.welbedor.utils.UITools;

import java.io.Serializable;

public abstract class AbsMainActivity extends BaseSlidingFragmentActivity
		implements AppMenuFragment.OnEventListener, MainTitleWidget.OnEventListener {
	private FrameLayout mainContent;

	/**
	 * Gate for the property list button; while false, a click only shows a retry toast.
	 */
	protected boolean locationSuccess = false;
	private AppMenuFragment appMenu;
	private MainTitleWidget mainTitle;
	private View btnRefreshLocal; 
	private View progressRefreshLocal;
	/**
	 * Latest fix supplied by the subclass; while null, the title's SETTING action does nothing.
	 */
	protected BDLocation bdCurrentLocation;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
 		getWindow().setBackgroundDrawable(new ColorDrawable(0xFF404040));

		setContentView(R.layout.fragment_content);
		initViews();
	}
	private void initViews() {
 		mainContent = (FrameLayout) findViewById(R.id.main_content);

		appMenu = new AppMenuFragment();
		appMenu.setOnEventListener(this);
		// The listener is attached before the fragment goes to the sliding menu, so menu events
		// reach this activity.
		setMenuFragment(appMenu);

		mainTitle = (MainTitleWidget) findViewById(R.id.main_title);
		mainTitle.setName(getResources().getString(R.string.app_name));
		mainTitle.setBackgroundResource(R.color.orange);
		mainTitle.setOnEventListener(this);

		// The subclass receives the map view here, before the guide pager or agreement dialog can
		// appear.
		initBMap((MapView) findViewById(R.id.main_bmapView));

		UITools.setViewSize(findViewById(R.id.main_location_content), 97, 97);
		
	 	
	    TextView viewText = (TextView) findViewById(R.id.main_conn_lock) ;
		// Sizes go through UITools.XH and XW; the left compound drawable is resized to 42 by 41
		// and shifted 30 right and 10 down, all as scaled values.
		viewText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(31));
		Drawable d =  viewText.getCompoundDrawables()[0];
		if(d!=null){  //根据图片缩放   
		            d.setBounds(0, 0, UITools.XW(42), UITools.XH(41));
		            d.getBounds().offset(UITools.XW(30), UITools.XH(10));
		}
		viewText.getLayoutParams().height=UITools.XH(78);
		viewText.setOnClickListener(mClickListener);
		  // Same sizing for the second button, reusing viewText and d.
		  viewText = (TextView) findViewById(R.id.main_forwad_property) ;
			viewText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(31));
			  d =  viewText.getCompoundDrawables()[0];
			if(d!=null){  //根据图片缩放   
			            d.setBounds(0, 0, UITools.XW(42), UITools.XH(41));
			            d.getBounds().offset(UITools.XW(30), UITools.XH(10));
			}
			viewText.getLayoutParams().height=UITools.XH(78);
			viewText.setOnClickListener(mClickListener);
	      
	 
	      
		btnRefreshLocal = findViewById(R.id.main_refresh_btn_location);
		progressRefreshLocal = findViewById(R.id.main_refresh_location_progress);
			
		btnRefreshLocal.setOnClickListener(mClickListener);
		
		//初始化欢迎界面
		int isFirst = PreferenceTools.getInstance().readPreferences("isFirst", 0);
		// The flag is written right after the pager is added, so a user who leaves before the
		// pager ends gets the agreement check on the next launch through the else branch.
		if (isFirst == 0) {
			GuideViewPager viewPager = new GuideViewPager(getContext());
			mainContent.addView(viewPager, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			viewPager.setOnEventListener(new GuideViewPager.OnEventListener() {
				
				@Override
				public void end() {
					buildAgreementDialog();
				}
			});
			PreferenceTools.getInstance().writePreferences("isFirst", 1);
		} else {
			//显示网络协议窗口
			buildAgreementDialog();
		}
	} 
	/**
	 * 弹出网络协议对话框
	 */
	private void buildAgreementDialog() {
		// The dialog shows only while isAgreement is 0; this method only reads the flag.
		int isAgreement = PreferenceTools.getInstance().readPreferences("isAgreement", 0);
		if (isAgreement == 0) {
			AgreementDialog dlg = new AgreementDialog(this);
			dlg.setUrl(ApiConstant.HOST + "/apidetail-tag-serveragreement");
			dlg.show();
		}
	}
	@Override
	protected void onResume() { 
		super.onResume();
 	}
	
 	/**
 	 * Swaps the refresh button for the spinner; null and visibility checks make repeat calls
 	 * change nothing.
 	 */
 	protected void refreshLocation(){
 		if(btnRefreshLocal != null && btnRefreshLocal.getVisibility()==View.VISIBLE)
 					btnRefreshLocal.setVisibility(View.GONE);
 		if(progressRefreshLocal != null && progressRefreshLocal.getVisibility()!=View.VISIBLE)
 			progressRefreshLocal.setVisibility(View.VISIBLE);
 	}
 	
 	/**
 	 * Reverse of refreshLocation: button back, spinner hidden.
 	 */
 	protected void refreshSuccess(){
 		if(btnRefreshLocal != null && btnRefreshLocal.getVisibility()!=View.VISIBLE)
 					btnRefreshLocal.setVisibility(View.VISIBLE) ;
 		if(progressRefreshLocal != null && progressRefreshLocal.getVisibility()==View.VISIBLE)
 			progressRefreshLocal.setVisibility(View.GONE);
 	}
 	
 	/**
 	 * Empty hook; onActivityResult passes it the coordinates of a PoiItem picked in
 	 * CustomPOIActivity.
 	 */
 	protected void refreshCustomLocation(Double latitude,Double longitude ){
 	}
 	 
 	/**
 	 * Empty hook, called when the lock button is clicked.
 	 */
 	protected void clickBluetoothBtn(View v){
 		
 	}
 	@Override
	protected void menuOpened() { 
		super.menuOpened();
		// Refreshes the menu's user state each time the menu opens.
		if(null!=appMenu)appMenu.updataUserState();
	}

	@Override
	public void changePage(View v) { 
		v.getId();
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.main_refresh_btn_location: {
				refreshLocation();
			} break;
				
			case R.id.main_conn_lock: {
				 clickBluetoothBtn(v);
			} break;
			
			case R.id.main_forwad_property: {
				 // Without a fix, only a toast shows and the list is not opened.
				 if(!locationSuccess){
					 Logger.i("--->UN 定位中。。。");
					 UITools.ShowLogicErrorCustomToast(getContext(), "请稍后重试,努力定位中...");
					 return;
				 }
				 Intent intent=new Intent(getContext(),PropertyListActivity.class);
				 intent.putExtra("lat",  bdCurrentLocation==null ? null :bdCurrentLocation.getLatitude());
				 intent.putExtra("long", bdCurrentLocation==null ? null :bdCurrentLocation.getLongitude());
				 startActivity(intent);
			} break;
			
			
			}
		}
	}; 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
 
		// Back exits the app only when shouldExitApp agrees; otherwise the base class handles the
		// key.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && shouldExitApp()) {
			exitApp();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		} 
	}
 
 
	@Override
	public void change(MainTitleWidget.TITLE_TYPE type) {
		 switch (type) {
		case USER: {
			 showMenu();
		} break;
		case SETTING:{
			 // With a fix, this sends the coordinates and address string and waits for a result
			 // under request code 2002.
			 if(bdCurrentLocation!=null){
				 Intent intent=new Intent(getContext(),CustomPOIActivity.class);
				 intent.putExtra("lat", bdCurrentLocation.getLatitude());
				 intent.putExtra("long",bdCurrentLocation.getLongitude());
				 intent.putExtra("data", bdCurrentLocation.getAddrStr());
				 startActivityForResult(intent, 2002);
			 }
		} break; 

		default:
			break;
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For 2002, a PoiItem result calls refreshCustomLocation; any other non-null intent calls
		// refreshLocation; a null intent does nothing.
		if(requestCode==2002){
			if (data != null) {
				Serializable obj = data.getSerializableExtra("data");
				if (obj instanceof PoiItem) {
					PoiItem item = (PoiItem) obj;
					Logger.i("--->UN 收到搜索事件："+item);
					refreshCustomLocation(item.getLatitude(),item.getLongitude());
 				} else { 
					refreshLocation();
				}
			}
		}else if(requestCode==2001){
 			// Result code 200 counts as success and makes the device discoverable; every other
 			// code shows the failure toast.
 			switch (resultCode) {
   			case 200:{
 				UITools.ShowSuccessCustomToast(getContext(), "蓝牙打开成功！");
 				BluetoothManager.ensureDiscoverable(getContext());
 			}	break;			 
			default:
				UITools.ShowLogicErrorCustomToast(getContext(), "蓝牙打开失败！");
				break;
			}
		}
	}
	/**
	 * Called once from initViews with the layout's map view.
	 */
	protected abstract void initBMap(MapView view);
}
