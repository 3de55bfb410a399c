/*
 * Extends ViewPager in two ways. It replaces the private scroller by reflection with
 * ScrollerCustomDuration so the length of the page-change animation can be set, and it uses the
 * angle of each drag to decide whether parent views may take the touch. The setters only forward
 * to that scroller. Touch handling records the down point and compares later moves against it.
 */
package com.welbedor.carspaces.ui.widget.carouse;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;

import java.lang.reflect.Field;

public class MyViewPager extends ViewPager {
    //设置轮播图滚动
    private ScrollerCustomDuration mScroller = null;

    /**
     * Position of the last ACTION_DOWN, used as the origin for measuring the drag angle.
     */
    private float mStartX = 0f;
    private float mStartY = 0f;

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        postInitViewPager();
    }

    public MyViewPager(Context context) {
        super(context);
        postInitViewPager();
    }

    /**
     *通过反射来重定义ViewPager中的mScroller使其支持设置page切换时间
     */
    private void postInitViewPager() {
        try {
            // Reads ViewPager's private mScroller and static sInterpolator fields. If either
            // lookup fails, the exception is swallowed and the pager keeps its built-in scroller.
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
            interpolator.setAccessible(true);

            mScroller = new ScrollerCustomDuration(getContext(),
                    (Interpolator) interpolator.get(null));
            scroller.set(this, mScroller);
        } catch (Exception e) {
        }
    }
    /**
     *@param scrollFactor 设置滚动时间系数
     */
    public void setScrollDurationFactor(double scrollFactor) {
        mScroller.setScrollDurationFactor(scrollFactor);
    }

    /**
     *@param duration 设置滚动时长
     */
    public void setScrollDuration(int duration) {
        mScroller.setScrollDuration(duration);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Parents are blocked on every event, so at ACTION_DOWN the pager always keeps the
        // gesture; only a move can hand it back.
        getParent().requestDisallowInterceptTouchEvent(true);
        boolean isIntercept = false;

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mStartX = ev.getX();
                mStartY = ev.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                float absDiffX = Math.abs(ev.getX() - mStartX);
                float absDiffY = Math.abs(ev.getY() - mStartY);

                // 滑动方向与水平方向夹角不超过60度时由自身处理
                isIntercept = (Math.tan(Math.PI / 6) <= (absDiffX / absDiffY));

                if (isIntercept) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }

                break;
        }
        // The angle test only sets the parent's permission; whether this pager intercepts is still
        // left to ViewPager.
        return super.onInterceptTouchEvent(ev);
    }
}
