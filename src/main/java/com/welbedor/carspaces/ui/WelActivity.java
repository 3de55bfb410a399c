/*
 * Shows a full-screen loading image for three seconds, then opens the map control screen and
 * closes itself.
 */
package com.welbedor.carspaces.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.welbedor.carspaces.R;

/**
 * 欢迎界面
 * 
 */
public class WelActivity extends AbsBaseActivity {
	
	//-----------------成员变量---------------------	
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			startActivity(new Intent(getContext(),MainMapControllActivity.class));//启动地图控制界面
			finish();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View laodView=new View(getContext());
		setContentView(laodView);
		laodView.setBackgroundResource(R.drawable.app_loading);//加载启动页面
		mHandler.sendEmptyMessageDelayed(17, 3*1000);
	}

	@Override
	protected void onDestroy() {
		// Removing the pending message means leaving early does not later open the map screen from
		// a destroyed activity.
		mHandler.removeMessages(17);
		super.onDestroy();
	}
	
}
