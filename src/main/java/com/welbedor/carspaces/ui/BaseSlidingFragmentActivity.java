/*
 * Puts a left sliding menu behind the activity content and sets its size, fade and touch behaviour
 * when the activity is created. Subclasses place a fragment in the menu, open or close it, and
 * choose through a page grade whether swiping the content reveals it. While the menu is open,
 * shouldExitApp returns false.
 */
package com.welbedor.carspaces.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.welbedor.carspaces.R;
import com.welbedor.utils.UITools;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

public class BaseSlidingFragmentActivity extends SlidingFragmentActivity {

	protected static final int PAGE_HOME = 0x01;// 主页的方式
	protected static final int PAGE_PAGE_CONTENT = 0x02;// 列表类型的方式

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setBehindContentView(R.layout.fragment_menu);
		 SlidingMenu slidingMenu = getSlidingMenu();
		 slidingMenu.setMode (SlidingMenu.LEFT);
		 slidingMenu.setShadowWidth(0);
		 // The width of content left visible at the edge while the menu is open.
		 slidingMenu.setBehindOffset (UITools.XW(280));
		 slidingMenu.setFadeEnabled (true);
		 slidingMenu.setFadeDegree (0.9f);
		 // A scale of zero keeps the menu still while the content slides over it.
		 slidingMenu.setBehindScrollScale(0.0f);
		 // Margin-only touch is the initial mode; setPageStyle replaces it.
		 slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
	}

	protected void setMenuFragment(Fragment fragment) {
		try {
			// Any exception from the transaction is swallowed, leaving the menu as it was.
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_menu_content, fragment).commit();
		} catch (Exception e) {
		}
	}

	protected void showSlidingMenu(boolean isShow) {
		if (isShow) {
			getSlidingMenu().showMenu();
		} else {
			getSlidingMenu().showContent();
		}
	}

	/**
	 * ---设置页面的样式<br>
	 * @param grade 步骤
	 */
	protected void setPageStyle(int grade) {
		// A grade above PAGE_HOME, such as PAGE_PAGE_CONTENT (2), disables swipe-open. PAGE_HOME
		// (1) or lower allows it from anywhere on the screen.
		if (grade > PAGE_HOME) {
			getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		} else {
			getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		}
	}
	
	@Override
	protected boolean shouldExitApp() {
		 return !getSlidingMenu().isMenuShowing();
	}
	
}
