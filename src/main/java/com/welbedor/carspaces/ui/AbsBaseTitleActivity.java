/*
 * Base activity that places every subclass page under a shared title bar. onCreate inflates a
 * fixed layout holding a ContentTitleWidget and a ViewStub, and the subclass supplies its content
 * through the title-taking setContentView variants, which fill or replace that stub. The plain
 * setContentView overrides do nothing, so subclasses must use the two-argument ones after
 * super.onCreate. Extra title controls are added as children of the title widget.
 */
package com.welbedor.carspaces.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbedor.carspaces.R;
import com.welbedor.carspaces.ui.widget.ContentTitleWidget;
import com.welbedor.utils.UITools;

/**
 * 带有标题栏的页面，类似登录的页面就不能继承此页面。
 */
public abstract class AbsBaseTitleActivity extends AbsBaseActivity {
	
	private ContentTitleWidget titleWidget;
	private ViewStub viewContent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Calls the superclass directly because this class's own one-argument setContentView is
		// empty.
		super.setContentView(R.layout.abs_base_title_activity);
		titleWidget = (ContentTitleWidget) findViewById(R.id.base_title_name);
		titleWidget.getLayoutParams().height = UITools.XH(88);
		viewContent = (ViewStub) findViewById(R.id.base_title_content);
	}
	
	@Deprecated
	@Override
	public void setContentView(int layoutResID) {

	}
	
	@Deprecated
	@Override
	public void setContentView(View view) {

	}
	
	@Deprecated
	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {

	}
	
//	title 必须设置.
	protected void setContentView(int layoutId, String title) {
		// Returns silently if called before onCreate has found the views.
		if (null == titleWidget || null == viewContent )
			return;
		titleWidget.setTitle(title);
		viewContent.setLayoutResource(layoutId);
		// A ViewStub inflates only once, so only the first call to this variant takes effect.
		viewContent.inflate();
	}
	
	protected void setTitle(String title) {
		titleWidget.setTitle(title);
	}
	
	
	protected void setContentView(View view, String title) {
		 // After the stub has been removed from its parent, later calls find no parent and only
		 // change the title.
		 ViewParent parent = viewContent.getParent();
		 if (null != parent && parent instanceof ViewGroup ) {
			 ViewGroup grop = (ViewGroup) parent;
			 ViewGroup.LayoutParams params = viewContent.getLayoutParams();
			 if (null == params)
				 params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			 int index = grop.indexOfChild(viewContent);
			 // The new view takes the stub's id and position so id lookups and sibling order stay
			 // as the layout defines them.
			 view.setId(viewContent.getId());
			 grop.removeViewAt(index);
			 grop.addView(view, index, params);
		 }
		setTitle(title);
	}
	
	protected void setCustomView4Title(View view ,FrameLayout.LayoutParams params )
	{
		if (null == titleWidget || null == view )
			return;
		
		titleWidget.addView(view, params);
	}
	
	/**
	 * 增加标题右侧按钮,当子类重写了R.layout.abs_base_title_activity的title的布局需要重写这个方法
	 */
	protected TextView buildCustomTextView4Title(int id, String name, View.OnClickListener clickListener)
	{
		// Full title height, aligned right and centred vertically; the left padding alone keeps it
		// apart from the title text.
		FrameLayout.LayoutParams p  = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.MATCH_PARENT);
		p.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		
		TextView tv = new TextView(this);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.WHITE);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(34));
		tv.setPadding(UITools.XW(30), 0, 0, 0);
		tv.setId(id);
		tv.setOnClickListener(clickListener);
		tv.setText(name);
		setCustomView4Title(tv, p);
		
		return tv;
	}
}
