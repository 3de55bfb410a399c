/*
 * Scales design-draft sizes to the screen, applies them to view layouts, shows toasts on the main
 * thread, and tells whether a context's activity is going away. init must run before scaling gives
 * screen sizes. Both custom toasts inflate one layout and differ only in the icon.
 */
package com.welbedor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welbedor.carspaces.R;

/**
 * 界面工具：设计稿尺寸换算、提示框等。
 * The design is 720 px wide. XW and XH both scale by the screen width, so a square in the design
 * stays square on any screen; XW(160) is 240 px on a 1080-px-wide screen.
 */
public class UITools {

	private static final float DESIGN_WIDTH = 720f;

	public static int SCREEN_WIDTH = 0;
	public static int SCREEN_HEIGHT = 0;

	/**
	 * Called once from App.onCreate with the screen size in pixels.
	 */
	public static void init(int widthPx, int heightPx) {
		SCREEN_WIDTH = widthPx;
		SCREEN_HEIGHT = heightPx;
	}

	/**
	 * 设计稿宽度单位转像素。Before init the value is returned unscaled.
	 */
	public static int XW(int w) {
		return scale(w);
	}

	/**
	 * 设计稿高度单位转像素，与XW同比例。
	 */
	public static int XH(int h) {
		return scale(h);
	}

	private static int scale(int v) {
		if (SCREEN_WIDTH <= 0) {
			return v;
		}
		// For example, XW(128) on a 1080-px screen is 128·1080/720 = 192 px; results are rounded,
		// so XW(1) there is 1.5 rounded up to 2 px.
		return Math.round(v * SCREEN_WIDTH / DESIGN_WIDTH);
	}

	/**
	 * Sets the view's layout size from design units. Does nothing for a null view.
	 */
	public static void setViewSize(View view, int w, int h) {
		if (view == null) {
			return;
		}
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		// A view not yet in a layout has no params, so plain ViewGroup.LayoutParams are made for
		// it.
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(XW(w), XH(h));
		} else {
			lp.width = XW(w);
			lp.height = XH(h);
		}
		view.setLayoutParams(lp);
	}

	/**
	 * 逻辑错误提示，带警告图标。
	 */
	public static void ShowLogicErrorCustomToast(Context context, String msg) {
		showCustomToast(context, msg, R.drawable.ic_warn);
	}

	/**
	 * 成功提示，不带图标。
	 */
	public static void ShowSuccessCustomToast(Context context, String msg) {
		showCustomToast(context, msg, 0);
	}

	public static void showToast(final Context context, final String msg) {
		if (context == null) {
			return;
		}
		runOnMain(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Layout toast_custom: ImageView iv_warning (hidden when iconRes is 0) and TextView
	 * txt_content.
	 */
	private static void showCustomToast(final Context context, final String msg, final int iconRes) {
		if (context == null) {
			return;
		}
		runOnMain(new Runnable() {
			@Override
			public void run() {
				// Inflated without a parent, so the root's layout params in toast_custom are not
				// applied.
				View view = LayoutInflater.from(context).inflate(R.layout.toast_custom, null);
				ImageView ivWarning = (ImageView) view.findViewById(R.id.iv_warning);
				if (iconRes != 0) {
					ivWarning.setImageResource(iconRes);
					ivWarning.setVisibility(View.VISIBLE);
				} else {
					ivWarning.setVisibility(View.GONE);
				}
				((TextView) view.findViewById(R.id.txt_content)).setText(msg);
				// The toast takes the inflated view whole, so txt_content is where its text can be
				// read back.
				Toast toast = new Toast(context);
				toast.setView(view);
				toast.setDuration(Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		});
	}

	/**
	 * Task callbacks may arrive off the UI thread; toasts need the main looper.
	 */
	private static void runOnMain(Runnable r) {
		// On the main thread the toast shows at once, before this method returns; from any other
		// thread it shows later, when the main looper runs the post.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			new Handler(Looper.getMainLooper()).post(r);
		}
	}

	/**
	 * True for null, or when the context (or the Activity it wraps, as a Dialog's context does) is
	 * finishing.
	 */
	public static boolean isContextFinish(Context context) {
		if (context == null) {
			return true;
		}
		Context c = context;
		// The walk stops at a context that is not a wrapper; ending there without passing an
		// Activity, as the application context does, gives false.
		while (c instanceof ContextWrapper) {
			if (c instanceof Activity) {
				return ((Activity) c).isFinishing();
			}
			c = ((ContextWrapper) c).getBaseContext();
		}
		return false;
	}
}
