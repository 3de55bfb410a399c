// Stand-in for the swipe-list library's SwipeListView, on top of this project's pull-to-refresh
// ZrcListView. Each row has a front view (attr swipeFrontView) over a back view (attr
// swipeBackView). Dragging a row left moves its front view with the finger; let go past half the
// way and the row stays open, its front moved left by (row width - offsetLeft), else it closes.
// A tap reports onClickFrontView, or onClickBackView when it lands on an open row's back view; a
// vertical scroll closes the open rows. Positions given to the listener are adapter positions.
package com.beldatia;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.welbedor.carspaces.R;
import com.welbedor.carspaces.ui.view.listview.zrc.ZrcListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class SwipeListView extends ZrcListView {
    private int frontViewId;
    private int backViewId;
    private float offsetLeft;
    private BaseSwipeListViewListener listener = new BaseSwipeListViewListener();
    /** List positions (headers included) of the open rows. */
    private final Set<Integer> opened = new HashSet<Integer>();
    private int touchSlop;
    private float downX, downY;
    private int downPosition = INVALID_POSITION;
    private boolean swiping, scrolling;

    public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public SwipeListView(Context context, int backViewId, int frontViewId) {
        super(context);
        this.backViewId = backViewId;
        this.frontViewId = frontViewId;
        init(null);
    }

    private void init(AttributeSet attrs) {
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SwipeListView);
            frontViewId = a.getResourceId(R.styleable.SwipeListView_swipeFrontView, 0);
            backViewId = a.getResourceId(R.styleable.SwipeListView_swipeBackView, 0);
            offsetLeft = a.getDimension(R.styleable.SwipeListView_swipeOffsetLeft, 0);
            a.recycle();
        }
        // The ids this app's swipe rows use, when the layout does not name them.
        if (frontViewId == 0) frontViewId = R.id.swipe_item_content;
        if (backViewId == 0) backViewId = R.id.swipe_item_edit;
    }

    public void setFirstTopOffset(float offset) {
        setFirstTopOffset(Math.round(offset));
    }

    /** How much of an open row's front view stays in sight, in pixels. */
    public void setOffsetLeft(float offsetLeft) {
        this.offsetLeft = offsetLeft;
    }

    public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
        this.listener = listener != null ? listener : new BaseSwipeListViewListener();
    }

    public void closeOpenedItems() {
        for (int position : new ArrayList<Integer>(opened)) {
            close(position);
        }
    }

    private View row(int position) {
        return position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
    }

    private View front(View row) {
        return row == null ? null : row.findViewById(frontViewId);
    }

    private float openDistance(View row) {
        return Math.max(0, row.getWidth() - offsetLeft);
    }

    private void open(int position) {
        View row = row(position);
        if (front(row) != null) front(row).setTranslationX(-openDistance(row));
        if (opened.add(position)) listener.onOpened(position - getHeaderViewsCount(), false);
    }

    private void close(int position) {
        View front = front(row(position));
        if (front != null) front.setTranslationX(0);
        if (opened.remove(position)) listener.onClosed(position - getHeaderViewsCount(), true);
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        // Rows are reused for other positions: only the open positions keep their front moved.
        for (int i = 0; i < getChildCount(); i++) {
            View row = getChildAt(i);
            View front = front(row);
            if (front != null) front.setTranslationX(opened.contains(getFirstVisiblePosition() + i) ? -openDistance(row) : 0);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downPosition = pointToPosition((int) downX, (int) downY);
                swiping = false;
                scrolling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!swiping && !scrolling && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)
                        && front(row(downPosition)) != null) {
                    swiping = true;
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                } else if (!swiping && !scrolling && Math.abs(dy) > touchSlop) {
                    scrolling = true;
                    closeOpenedItems();
                }
                if (swiping) {
                    View row = row(downPosition);
                    View front = front(row);
                    if (front != null) {
                        float start = opened.contains(downPosition) ? -openDistance(row) : 0;
                        front.setTranslationX(Math.max(-openDistance(row), Math.min(0, start + dx)));
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    View row = row(downPosition);
                    if (front(row) != null && front(row).getTranslationX() < -openDistance(row) / 2) {
                        open(downPosition);
                    } else {
                        close(downPosition);
                    }
                    return true;
                }
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && !scrolling && downPosition != INVALID_POSITION
                        && Math.abs(dx) <= touchSlop && Math.abs(dy) <= touchSlop) {
                    int position = downPosition;
                    boolean handled = super.dispatchTouchEvent(ev);
                    reportTap(position, ev.getX());
                    return handled;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void reportTap(int position, float x) {
        View row = row(position);
        if (row == null || position < getHeaderViewsCount()) return;
        float rowX = x - row.getLeft();
        boolean onFront = hit(front(row), row, rowX);
        View back = row.findViewById(backViewId);
        boolean onBack = !onFront && (back == null || hit(back, row, rowX));
        if (opened.contains(position) && onBack) {
            listener.onClickBackView(position - getHeaderViewsCount());
        } else {
            listener.onClickFrontView(position - getHeaderViewsCount());
        }
    }

    /** Whether x (in the row's coordinates) falls within the view as drawn, translation included. */
    private static boolean hit(View view, View row, float x) {
        if (view == null) return false;
        float left = 0;
        for (View v = view; v != row && v != null; v = (View) v.getParent()) {
            left += v.getLeft() + v.getTranslationX();
        }
        return x >= left && x < left + view.getWidth();
    }
}
