/*
 * Base for fragments that show an optional title bar above a content area. onCreateView inflates a
 * layout holding a ViewStub placeholder and inserts the view from buildTitleWidget() at index 0.
 * It then calls createView(), where subclasses fill the placeholder through one of the setContent
 * overloads.
 */
package com.welbedor.carspaces.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;

import com.lansanix.utils.Logger;
import com.welbedor.carspaces.R;

public abstract class AbsTitleFragment extends AbsFragment {

	private ViewStub viewStub = null;
	protected ViewGroup rootView = null;
	protected Context mContext;
	private String title;

	@Override
	@Deprecated
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The container is dereferenced here, so this fragment must be added into a parent view
		// rather than created headless.
		this.mContext = container.getContext();
		rootView = (ViewGroup) inflater.inflate(R.layout.abs_fragment_title, null);
		viewStub = (ViewStub) rootView.findViewById(R.id.abs_fragment_content);
		initViews(rootView);
		return rootView;
	}

	private void initViews(ViewGroup rootView) {
		View v = buildTitleWidget();
		if (v != null) {
			// Index 0 places the title bar before every other child of the root.
			rootView.addView(v, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		createView();
	}

	public String getTitle() {
		return title;
	}

	protected void setTitle(String title) {
		this.title = title;
		Logger.i("--->UN :" + title);
	}

	/**
	 * A ViewStub can be inflated only once and then leaves its parent. After one call to either
	 * setContent, later calls have no stub to fill.
	 */
	protected void setContent(int layoutId) {
		if (viewStub != null) {
			viewStub.setLayoutResource(layoutId);
			viewStub.inflate();
		}
	}

	protected void setContent(View view) {
		if (rootView == null || viewStub == null) {
			return;
		}

		// Falls back to match-parent LinearLayout params when the stub has none.
		ViewGroup.LayoutParams lp = viewStub.getLayoutParams();
		if (lp == null) {
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		}
		// The new view takes the stub's position and its layout params, so the content lands where
		// the layout put the placeholder.
		int index = rootView.indexOfChild(viewStub);
		rootView.removeView(viewStub);
		rootView.addView(view, index, lp);

	}

	protected View buildTitleWidget() {
		return null;
	}

	protected abstract void createView();

}
