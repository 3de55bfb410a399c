// Stand-in for the SlidingMenu library's SlidingFragmentActivity, as this project customised it:
// it sits on the project's AbsBaseActivity (so the map screen is one of its activitys) and adds the
// hooks the project's bases use: menuOpened() runs each time the menu opens, shouldExitApp() is
// asked on back, exitApp() finishes every activity. The window's content is a SlidingMenu; the
// activity's setContentView fills its content part and setBehindContentView its menu part.
package com.slidingmenu.lib.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.slidingmenu.lib.SlidingMenu;
import com.welbedor.carspaces.ui.AbsBaseActivity;

import java.util.ArrayList;

public class SlidingFragmentActivity extends AbsBaseActivity {
    private SlidingMenu slidingMenu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        slidingMenu = new SlidingMenu(this);
        slidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
            @Override
            public void onOpened() {
                menuOpened();
            }
        });
        super.setContentView(slidingMenu);
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(getLayoutInflater().inflate(layoutResID, slidingMenu, false));
    }

    @Override
    public void setContentView(View view) {
        slidingMenu.setContent(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        view.setLayoutParams(params);
        slidingMenu.setContent(view);
    }

    public void setBehindContentView(int layoutResID) {
        setBehindContentView(getLayoutInflater().inflate(layoutResID, slidingMenu, false));
    }

    /**
     * Nothing checks that a menu view was ever set; the library's activity helper throws
     * IllegalStateException in onPostCreate when setBehindContentView was not called.
     */
    public void setBehindContentView(View view) {
        slidingMenu.setMenu(view);
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    public void showMenu() {
        slidingMenu.showMenu();
    }

    /** Called each time the menu opens. */
    protected void menuOpened() {
    }

    /** Asked when back is pressed; true lets the back key leave the app. */
    protected boolean shouldExitApp() {
        return true;
    }

    /** Finishes every open activity of the app, this one included. */
    public void exitApp() {
        for (Activity a : new ArrayList<Activity>(activitys)) {
            a.finish();
        }
        activitys.clear();
        finish();
    }

    @Override
    public void onBackPressed() {
        if (slidingMenu.isMenuShowing()) {
            slidingMenu.showContent();
        } else {
            super.onBackPressed();
        }
    }
}
