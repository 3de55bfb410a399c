/*
 * Shows a looping image carousel with page dots. When setData gets more than one item, it adds a
 * copy of the last item in front and a copy of the first item at the end, so the pager can jump
 * without animation from a copy to the real page and seem endless. A Handler moves forward one
 * page every AUTO_SCROLL_TIMER ms by re-posting MSG_AUTO_CAROUSEL. Pressing the pager cancels it
 * and releasing restarts it, while the page-change listener snaps off copy pages and maps
 * positions to dots. currentIndex is shared by the handler, the touch listener and the page-change
 * listener.
 */
package com.welbedor.carspaces.ui.widget.carouse;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lansanix.bean.Carousel;
import com.lansanix.utils.Logger;
import com.welbedor.carspaces.R;
import com.welbedor.carspaces.ui.view.AsyncLoaderIamgeView;
import com.welbedor.utils.UITools;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告轮播组件，负责展示广告，以及轮播
 *
 * @see CarouselAdapter
 */
public class CarouselWidget extends FrameLayout {
    /**
     * Delay in milliseconds between two automatic page steps, also used before the first step
     * after setData or a touch release.
     */
    private static final int AUTO_SCROLL_TIMER = 8000;
    private static final int MSG_AUTO_CAROUSEL = 1;
    /**
     * 轮占组件
     */
    private MyViewPager mViewPager;
    /**
     * 当前选中的位置
     */
    private int currentIndex = 0;
    /**
     * 轮播图组件的高度
     */
    private int height;
    /**
     * 指示组件
     */
    private IndicatorWidget mIndicatorWidget;
    /**
     * 轮播图适配器
     */
    private CarouselAdapter adapter;
    /**
     * 轮播消息发送器
     */
    private Handler mHandler = new Handler() {
        // Built with the no-argument Handler constructor, so messages run on the looper of the
        // thread that created the widget, which is normally the UI thread that owns the pager.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_AUTO_CAROUSEL:
                    // With three items the adapter holds five pages. From position 3 this animates
                    // to 4, the copy of the first item, and when scrolling stops
                    // onPageScrollStateChanged moves the pager to 1 and sets currentIndex to 1, so
                    // the next step goes to 2.
                    currentIndex += 1;
                    // Past the last page, the pager is moved without animation to the first real
                    // page and the next step is queued at once rather than after the delay.
                    if (currentIndex >= adapter.getCount()) {
                        currentIndex = 1;
                        mViewPager.setCurrentItem(currentIndex, false);
                        sendEmptyMessage(MSG_AUTO_CAROUSEL);
                    } else {
                        mViewPager.setCurrentItem(currentIndex, true);
                        sendEmptyMessageDelayed(MSG_AUTO_CAROUSEL, AUTO_SCROLL_TIMER);
                    }
                    break;
            }
        }
    };

    public CarouselWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public CarouselWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CarouselWidget(Context context) {
        super(context);
        initViews();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * 初始化组件
     */
    private void initViews() {
        // Both scroll settings are passed to the scroller that MyViewPager installs; what they
        // mean depends on that scroller.
        mViewPager = new MyViewPager(getContext());
        mViewPager.setScrollDurationFactor(1);//图片滚动速控制
        mViewPager.setScrollDuration(800);
        // The default pager height is UITools.XH(354), the same value getViewPagerHeight returns
        // when no size was set.
        addView(mViewPager, LayoutParams.MATCH_PARENT, UITools.XH(354));

        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.setMargins(UITools.XW(40), 0, 0, UITools.XH(20));
        lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
        mIndicatorWidget = new IndicatorWidget(getContext());
        addView(mIndicatorWidget, lp);

        // The adapter starts empty; nothing shows until setData is called.
        adapter = new CarouselAdapter();
        mViewPager.setAdapter(adapter);

        // The touch listener pauses and resumes auto scroll; the page listener keeps the dots and
        // the copy pages in step.
        mViewPager.setOnTouchListener(mTouchListener);
        mViewPager.setOnPageChangeListener(mPageChangeListener);
    }

    /**
     * 设置轮播图尺寸
     *
     * @param width  轮播图宽度
     * @param height 轮播图高度
     */
    public void setViewPagerSize(int width, int height) {
        // The field keeps the height exactly as passed, before any UITools.XH conversion and
        // including MATCH_PARENT or WRAP_CONTENT.
        this.height = height;
        ViewGroup.LayoutParams lp = mViewPager.getLayoutParams();
        if (lp == null) {
            // MATCH_PARENT and WRAP_CONTENT are negative flags and pass through unchanged; any
            // other value goes through UITools.XW or UITools.XH.
            if (width != ViewGroup.LayoutParams.MATCH_PARENT && width != ViewGroup.LayoutParams.WRAP_CONTENT) {
                width = UITools.XW(width);
            }
            if (height != ViewGroup.LayoutParams.MATCH_PARENT && height != ViewGroup.LayoutParams.WRAP_CONTENT) {
                height = UITools.XH(height);
            }
            lp = new LayoutParams(width, height);
        } else {
            lp.width = (width != ViewGroup.LayoutParams.MATCH_PARENT && width != ViewGroup.LayoutParams.WRAP_CONTENT) ? UITools
                    .XW(width) : width;
            lp.height = (height != ViewGroup.LayoutParams.MATCH_PARENT && height != ViewGroup.LayoutParams.WRAP_CONTENT) ? UITools
                    .XH(height) : height;
        }
        mViewPager.setLayoutParams(lp);
    }

    /**
     * 获取轮播图高度
     *
     * @return 轮播图高度
     */
    public int getViewPagerHeight() {
        // Falls back to the default pager height, a scaled 354, when setViewPagerSize was never
        // called.
        return height == 0 ? UITools.XH(354) : height;
    }

    /**
     * 为轮播图广告组件设置数据，只有在数据改变的时候调用，不可在每次进页面的时候调用
     *
     * @param list
     */
    public void setData(List<Carousel> list) {
        // A null or empty list only logs, so the previous items and any pending auto step stay as
        // they were.
        if (list == null || list.size() == 0) {
            Logger.e("--->UN 轮播图组无效！内容为空。。。");
            return;
        }
        if (list.size() > 1) {
            List<Carousel> datas = new ArrayList<Carousel>();
            // For [A, B, C] the pager list becomes [C, A, B, C, A], and position 1 shows A, the
            // first real item.
            datas.add(list.get(list.size() - 1));
            datas.addAll(list);
            datas.add(list.get(0));
            adapter.setItems(datas);
            currentIndex = 1;
            mViewPager.setCurrentItem(currentIndex);

            // There is one dot per real item, not per pager page, and the first dot is selected to
            // match position 1.
            mIndicatorWidget.setCount(list.size());
            mIndicatorWidget.setIndex(0);
            // Any queued step is removed first so that repeated calls never leave two auto-scroll
            // chains running.
            stopCarousel();
            mHandler.sendEmptyMessageDelayed(MSG_AUTO_CAROUSEL, AUTO_SCROLL_TIMER);
        } else {
            // A single item gets no copies, no dots and no timer, so it stays still.
            adapter.setItems(list);
            mIndicatorWidget.setCount(0);
            stopCarousel();
        }
    }

    private OnTouchListener mTouchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mHandler.removeMessages(MSG_AUTO_CAROUSEL);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Continues from the page the user left, then waits a full delay before the
                    // next step. A single item has no auto scroll.
                    currentIndex = mViewPager.getCurrentItem();
                    stopCarousel();
                    if (adapter.getCount() > 1) {
                        mHandler.sendEmptyMessageDelayed(MSG_AUTO_CAROUSEL, AUTO_SCROLL_TIMER);
                    }
                    break;
            }
            // Returning false lets the ViewPager still receive and handle the touch for dragging.
            return false;
        }
    };

    /**
     * 页面切换时的状态改变监听
     */
    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int index) {
            // Once the pager is idle, landing on a copy jumps without animation to the real page
            // it copies. With five pages, position 4 goes to 1 and position 0 goes to 3.
            if (index == ViewPager.SCROLL_STATE_IDLE) {
                index = mViewPager.getCurrentItem();
                if (index == adapter.getCount() - 1) {
                    currentIndex = 1;
                    mViewPager.setCurrentItem(currentIndex, false);
                } else if (index == 0) {
                    currentIndex = adapter.getCount() - 2;
                    mViewPager.setCurrentItem(currentIndex, false);
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int index) {
            reckonIndicatorIndex(index);
        }

    };

    /**
     * 轮播图广告滚动计算指示器的位置
     *
     * @param index
     */
    private void reckonIndicatorIndex(int index) {
        if (index == 0) {
            mIndicatorWidget.setIndex(adapter.getCount() - 3);
        } else if (index == adapter.getCount() - 1) {
            mIndicatorWidget.setIndex(0);
        } else {
            mIndicatorWidget.setIndex(index - 1);
        }
    }

    /**
     * Only removes the pending step. Auto scroll starts again only through setData or a touch
     * release.
     */
    public void stopCarousel() {
        mHandler.removeMessages(MSG_AUTO_CAROUSEL);
    }

    /**
     * Fills the inherited mListViews with one image view per entry, including the two copies, so
     * getCount matches the padded list.
     */
    private class CarouselAdapter extends BasePagerAdapter {

        public void setItems(List<Carousel> items) {
            // Old views are dropped so that each call replaces the pages instead of adding to
            // them.
            mListViews.clear();
            for (Carousel carousel : items) {
                AsyncLoaderIamgeView imageLoader = new AsyncLoaderIamgeView(CarouselWidget.this.getContext());
                // The image is requested at the widget's width and height as they are when setData
                // runs, and the default background resource is set right after the load call.
                imageLoader.load(carousel.getPhoto(), CarouselWidget.this.getWidth(), CarouselWidget.this.getHeight());
                imageLoader.setImageResource(R.drawable.carouse_def_bkg);
                mListViews.add(imageLoader);
            }
            notifyDataSetChanged();
        }
    }
}
