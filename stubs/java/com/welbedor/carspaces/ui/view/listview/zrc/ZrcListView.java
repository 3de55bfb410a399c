// Stand-in for the Zrc pull-to-refresh list library's ZrcListView: a ListView with
// - pull-to-refresh: dragging down at the top shows the Headable above the rows; let go past its
//   height and the refresh listener starts (refresh() does the same from code), until
//   setRefreshSuccess()/setRefreshFail() shows the outcome for a moment and hides the header;
// - load-more: while on (startLoadMore()/stopLoadMore()), the load-more listener starts once the
//   last row is visible (loadMore() does the same from code), until setLoadMoreSuccess(); the
//   Footable is drawn below the last row meanwhile.
// Header and footer are drawn on the list's canvas, in extra top and bottom padding.
package com.welbedor.carspaces.ui.view.listview.zrc;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;

public class ZrcListView extends ZrcAbsListView {
    private static final long RESULT_SHOWN_MS = 800;

    public interface OnStartListener {
        void onStart();
    }

    public interface OnItemClickListener {
        void onItemClick(ZrcListView parent, View view, int position, long id);
    }

    private Headable headable;
    private Footable footable;
    private OnStartListener refreshStartListener;
    private OnStartListener loadMoreStartListener;
    private int touchSlop;
    private int basePaddingTop;
    private int basePaddingBottom;
    private int firstTopOffset;
    private int headerShown;
    private boolean refreshing;
    private boolean loadMoreOn;
    private boolean loadingMore;
    private boolean pulling;
    private float downY;

    private final Runnable hideHeader = new Runnable() {
        @Override
        public void run() {
            headerShown = 0;
            headable.stateChange(Headable.STATE_REST, null);
            applyPadding();
        }
    };

    private final Runnable loadMoreIfAtEnd = new Runnable() {
        @Override
        public void run() {
            if (lastRowVisible()) loadMore();
        }
    };

    public ZrcListView(Context context) {
        super(context);
        init();
    }

    public ZrcListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ZrcListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        basePaddingTop = getPaddingTop();
        basePaddingBottom = getPaddingBottom();
        headable = new SimpleHeader(getContext());
        footable = new SimpleFooter(getContext());
    }

    public void setHeadable(Headable headable) {
        this.headable = headable;
        invalidate();
    }

    public void setFootable(Footable footable) {
        this.footable = footable;
        applyPadding();
    }

    /** Space above the first row. */
    public void setFirstTopOffset(int offset) {
        firstTopOffset = offset;
        applyPadding();
    }

    public void setOnRefreshStartListener(OnStartListener listener) {
        refreshStartListener = listener;
    }

    public void setOnLoadMoreStartListener(OnStartListener listener) {
        loadMoreStartListener = listener;
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        super.setOnItemClickListener(listener == null ? null : new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemClick(ZrcListView.this, view, position, id);
            }
        });
    }

    /** Starts a refresh as a pull would; does nothing while one is running. */
    public void refresh() {
        if (refreshing) return;
        refreshing = true;
        removeCallbacks(hideHeader);
        headable.stateChange(Headable.STATE_LOADING, null);
        headerShown = headable.getHeight();
        applyPadding();
        if (refreshStartListener != null) refreshStartListener.onStart();
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setRefreshSuccess() {
        endRefresh(Headable.STATE_SUCCESS, null);
    }

    public void setRefreshFail() {
        endRefresh(Headable.STATE_FAIL, null);
    }

    public void setRefreshFail(String message) {
        endRefresh(Headable.STATE_FAIL, message);
    }

    private void endRefresh(int state, String message) {
        if (!refreshing) return;
        refreshing = false;
        headable.stateChange(state, message);
        if (!isShown()) headable.toastResultInOtherWay(getContext(), state);
        invalidate();
        postDelayed(hideHeader, RESULT_SHOWN_MS);
    }

    public void startLoadMore() {
        loadMoreOn = true;
        applyPadding();
        post(loadMoreIfAtEnd);
    }

    public void stopLoadMore() {
        loadMoreOn = false;
        loadingMore = false;
        applyPadding();
    }

    public void setLoadMoreSuccess() {
        loadingMore = false;
        invalidate();
    }

    /** Starts loading more as reaching the last row would; false when load-more is off or busy. */
    public boolean loadMore() {
        if (!loadMoreOn || loadingMore || refreshing) return false;
        loadingMore = true;
        invalidate();
        if (loadMoreStartListener != null) loadMoreStartListener.onStart();
        return true;
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    private boolean lastRowVisible() {
        int rows = getCount() - getHeaderViewsCount() - getFooterViewsCount();
        return getAdapter() != null && rows > 0 && getChildCount() > 0 && getLastVisiblePosition() >= getCount() - 1;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // AbsListView calls this after every layout and scroll step.
        super.onScrollChanged(l, t, oldl, oldt);
        if (loadMoreOn && !loadingMore && lastRowVisible()) post(loadMoreIfAtEnd);
    }

    private void applyPadding() {
        int top = basePaddingTop + headerShown + firstTopOffset;
        int bottom = basePaddingBottom + (loadMoreOn && footable != null ? footable.getHeight() : 0);
        if (top != getPaddingTop() || bottom != getPaddingBottom()) {
            setPadding(getPaddingLeft(), top, getPaddingRight(), bottom);
        }
        invalidate();
    }

    private boolean atTop() {
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (!pulling && !refreshing && refreshStartListener != null && dy > touchSlop && atTop()) {
                    pulling = true;
                    removeCallbacks(hideHeader);
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (pulling) {
                    headerShown = (int) Math.max(0, (dy - touchSlop) / 2);
                    headable.stateChange(headerShown >= headable.getHeight() ? Headable.STATE_RELEASE : Headable.STATE_PULL, null);
                    applyPadding();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && headable.getState() == Headable.STATE_RELEASE) {
                        refresh();
                    } else {
                        hideHeader.run();
                    }
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (headerShown > 0) {
            int top = basePaddingTop;
            canvas.save();
            canvas.clipRect(0, top, getWidth(), top + headerShown);
            headable.draw(canvas, getPaddingLeft(), top, getWidth() - getPaddingRight(), top + headerShown);
            canvas.restore();
        }
        if (loadingMore && footable != null && lastRowVisible()) {
            int top = getChildAt(getChildCount() - 1).getBottom();
            footable.draw(canvas, getPaddingLeft(), top, getWidth() - getPaddingRight(), top + footable.getHeight());
        }
    }
}
