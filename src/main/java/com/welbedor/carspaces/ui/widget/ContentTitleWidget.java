/*
 * Builds an orange title bar from a layout, with a name text and a back button, and fills the name
 * from the ContentTitle name attribute when it is inflated from XML. Every constructor runs
 * initViews first, which finds the child views and sizes them through UITools. The two
 * attribute-taking constructors then call initAttrs, which writes into txtName, so that order
 * cannot be swapped. By default a back press finishes the hosting Activity; callers can replace
 * that listener, the back icon or the title, or add extra children to the bar.
 */
package com.welbedor.carspaces.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welbedor.carspaces.R;
import com.welbedor.utils.UITools;

/**
 * 内容页面的Title
 */
public class ContentTitleWidget extends FrameLayout {

	private TextView txtName;
	private View btnBack, iconLeft;

	public ContentTitleWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
		initAttrs(attrs);
	}

	public ContentTitleWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
		initAttrs(attrs);
	}

	public ContentTitleWidget(Context context) {
		super(context);
		// With no attributes the title stays empty until setTitle is called.
		initViews();
	}

	private void initViews() {
		setBackgroundResource(R.color.orange);
		LayoutInflater.from(getContext())
				.inflate(R.layout.widget_title_content, this);

		txtName = (TextView) findViewById(R.id.title_content_txt_name);
		txtName.setPadding(UITools.XW(70), 0, UITools.XW(70), 0);
		txtName.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(41));

		btnBack = findViewById(R.id.title_content_btn_back);
		btnBack.setPadding(UITools.XW(25), 0, UITools.XW(25), 0);
		iconLeft = findViewById(R.id.title_left_icon);
		iconLeft.getLayoutParams().width = UITools.XW(40);
		iconLeft.getLayoutParams().height = UITools.XH(40);
		// Installed here as the default; setBackIconOnClickListener replaces it rather than adding
		// a second listener.
		btnBack.setOnClickListener(mClickListener);
	}

	private void initAttrs(AttributeSet attrs) {
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
				R.styleable.ContentTitle);
		// It is null when absent, which leaves the title empty.
		String name = typedArray.getString(R.styleable.ContentTitle_name);
		txtName.setText(name);
		typedArray.recycle();
	}

	public void setTitle(String name) {
		txtName.setText(name);
	}

	public TextView getTitleName() {
		return txtName;
	}

	/**
	 * Added as a FrameLayout child after the inflated layout, so it is drawn above the title bar
	 * where they overlap.
	 */
	public void addCostomView(View view, FrameLayout.LayoutParams lp) {
		addView(view, lp);
	}

	public void setBackIconRes(int res) {
		iconLeft.setBackgroundResource(res);
	}

	public void setBackIconOnClickListener(OnClickListener l) {
		btnBack.setOnClickListener(l);
	}

	public void setTextNameOnClickListener(OnClickListener l) {
		txtName.setOnClickListener(l);
	}

	private OnClickListener mClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_content_btn_back:
				// Only an Activity context can be finished; with any other context the default
				// back press does nothing.
				if (getContext() instanceof Activity) {
					((Activity) getContext()).finish();
				}
				break;

			}
		}
	};
}
