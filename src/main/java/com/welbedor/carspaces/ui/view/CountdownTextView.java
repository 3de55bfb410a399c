/*
 * Text view that, after start, shows a per-second countdown and stays disabled until the countdown
 * ends or stop runs. stop restores the text from setDefText and re-enables the view, and it also
 * runs when the view leaves the window.
 */
package com.welbedor.carspaces.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class CountdownTextView extends TextView{

	public CountdownTextView(Context context) {
		super(context);
		init();
	}
	
	
	public CountdownTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	
	public CountdownTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}


	private void init(){
	}
	
	@Override
	protected void onDetachedFromWindow() {
		stop();
		super.onDetachedFromWindow();
	}
	private String defText ;
	public void setDefText(String text){
		defText=text;
		setText(defText);
		
	}
	
	private int now=60;
	private static final int TIME_OUT=60;
	
	
	private static final int MSG_TIMER=0x11;
	
	public void start(){
		// Example: start sets 60, and the first message, sent without delay, shows 59秒. After the
		// message that brings the count to 0, stop runs, so the view shows 59 down to 1.
		now=TIME_OUT;
		setEnabled(false);
		mHandler.sendEmptyMessage(MSG_TIMER);
		
	}
	
	public void stop(){
		now=TIME_OUT;
		setText(defText);
		setEnabled(true);
		mHandler.removeMessages(MSG_TIMER);
	}
	
	
	private View.OnClickListener mOnClickListener ;

	
	// 每秒递减一次，归零时恢复默认文本
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_TIMER:
				
				now--;
				if(now==0){
					stop();
				}else{
					setText(String.format("%d秒",now));
					sendEmptyMessageDelayed(MSG_TIMER, 1*1000);
				}
				break;

			default:
				break;
			}
		}
	};

}
