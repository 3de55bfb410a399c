/*
 * Shows a horizontal bubble with an icon, a title and a parking count for a Property, and loads
 * the icon asynchronously through ImageLoaderEnigne. Each setData call fills the texts at once,
 * then queues a high-priority ImageTask tagged with the property and with this widget as its
 * listener. When a load finishes, loadSucess compares the task's tag with the property field, so
 * only the latest request updates the icon. It then reports the shown property to the
 * OnEventListener.
 */
package com.welbedor.carspaces.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lansanix.bean.Property;
import com.lansanix.bitmap.ImageLoaderEnigne;
import com.lansanix.bitmap.ImageTask;
import com.welbedor.carspaces.R;
import com.welbedor.utils.UITools;

public class CustomOverlayWidget extends LinearLayout  implements ImageLoaderEnigne.LoadImageSuccess{

	private ImageView imgIcon;
	private TextView txtTitle, txtNum;
	private Property property;
	
	public CustomOverlayWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	public CustomOverlayWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public CustomOverlayWidget(Context context) {
		super(context);
		initViews();
	}

	private void initViews() {
		setBackgroundResource(R.drawable.overlay_bkg);
		setOrientation(LinearLayout.HORIZONTAL);
		LayoutInflater.from(getContext()).inflate(R.layout.widget_overlay, this);
		
		imgIcon = (ImageView) findViewById(R.id.overlay_icon);
		imgIcon.setBackgroundResource(R.drawable.ic_default_bitmap);
		// The default bitmap set just above stays visible until a load succeeds.
		UITools.setViewSize(imgIcon, 88, 88);
		txtTitle = (TextView) findViewById(R.id.overlay_title);
		txtNum = (TextView) findViewById(R.id.overlay_num);
	}
	
	/**
	 * Fills fixed texts and a fixed image URL without touching the property field. If
	 * setData(Property) was never called, both the tag and the field are null, so the loaded image
	 * is still shown and the listener receives a null property.
	 */
	public void setData(){
		txtTitle.setText("我是标题");
		txtNum.setText("当前车位：12345");
		
		ImageTask task = new ImageTask();
		task.setUrl("http://pic.wenwen.soso.com/p/20101123/20101123161939-1600835354.jpg");
		task.setProcess(7);
		task.setScaledWidth(UITools.XW(88));
		task.setScaledHeight(UITools.XH(88));
		task.setTag(property);
		task.setListener(this);
		ImageLoaderEnigne.getInstance().addHighTask(task);
	}
	
	public void setData(Property property){
		// Kept for loadSucess. A later call overwrites it, so an earlier, slower load is dropped
		// there.
		this.property = property;
		txtTitle.setText(property.getName());
		// The %d conversion needs getParkNum to return an integral type; any other type makes
		// String.format throw.
		txtNum.setText(String.format("车位:%d", property.getParkNum()));
		
		ImageTask task = new ImageTask();
		task.setUrl(property.getPhotoUrl());
		// Same task settings as setData(); the scaled size uses the same 88 values as the icon
		// size set in initViews.
		task.setProcess(7);
		task.setScaledWidth(UITools.XW(88));
		task.setScaledHeight(UITools.XH(88));
		task.setTag(property);
		task.setListener(this);
		ImageLoaderEnigne.getInstance().addHighTask(task);
	}

	@Override
	public void loadSucess(Bitmap bitmap, ImageTask imagetask) {
		// A load started for an earlier property is dropped.
		if (imagetask.getTag() != property) {
			return;
		}
		imgIcon.setImageBitmap(bitmap);
		// The listener is told only after the bitmap is set, so it can rely on the icon being
		// current.
		if (mOnEventListener != null) {
			mOnEventListener.onSucess(this, property);
		}
	}
	
	
	private OnEventListener mOnEventListener;

	public void setOnEventListener(OnEventListener l){
		mOnEventListener = l;
	}
	
	public interface OnEventListener{
		public void onSucess(View v, Property property);
	}
}
