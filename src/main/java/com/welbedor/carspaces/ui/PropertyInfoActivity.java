/*
 * Shows a titled screen with two tabs that each load a web page. onCreate sets the title from an
 * extra and stores both URLs, then commits a CustomTabFragment. When that fragment builds its
 * tabs, it reads the URLs back from the hosting activity.
 */
package com.welbedor.carspaces.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.welbedor.carspaces.R;
import com.welbedor.carspaces.ui.fragment.AbsTabFragment;
import com.welbedor.carspaces.ui.fragment.AbsTitleFragment;
import com.welbedor.carspaces.ui.fragment.WebFragment;

import java.util.ArrayList;
import java.util.List;

public class PropertyInfoActivity extends AbsBaseTitleActivity {

	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_PPY_URL = "url_ppy";
	public static final String EXTRA_BUILD_URL = "url_build";
	
	/**
	 * A static nested class so the fragment framework can recreate it; it casts getActivity(), so
	 * it only works when hosted by PropertyInfoActivity.
	 */
	public static class CustomTabFragment extends AbsTabFragment{

		@Override
		protected List<AbsTitleFragment> buildFragments() {
			PropertyInfoActivity activity = (PropertyInfoActivity) getActivity();
			List<AbsTitleFragment> fragments = new ArrayList<AbsTitleFragment>();
			fragments.add(new WebFragment("楼盘介绍", activity.ppyUrl));
			fragments.add(new WebFragment("物业介绍", activity.buildUrl));
			return fragments;
		}
	}
	
	private String ppyUrl;
	private String buildUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_property_info, getIntent().getStringExtra(EXTRA_TITLE));
		// The URLs are assigned before the transaction is committed, and the commit runs later, so
		// buildFragments sees them set.
		ppyUrl = getIntent().getStringExtra(EXTRA_PPY_URL);
		buildUrl = getIntent().getStringExtra(EXTRA_BUILD_URL);
		CustomTabFragment tabfrg = new CustomTabFragment();
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction trans = fm.beginTransaction();
		trans.replace(R.id.property_info_content, tabfrg);
		trans.commit();
	}
}
