// Stand-in for the SlidingMenu library's SlidingMenu: a FrameLayout holding the content ("above")
// and the menu ("behind"). The menu is shown over the content, leaving a strip of behindOffset
// pixels of content uncovered (dimmed when fade is on); no sliding animation. A tap on that strip,
// back, or a swipe towards the menu's edge closes it; a swipe the other way opens it, from anywhere
// (TOUCHMODE_FULLSCREEN), from the edge only (TOUCHMODE_MARGIN) or never (TOUCHMODE_NONE).
package com.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    public interface OnOpenedListener {
        void onOpened();
    }

    private final FrameLayout above;
    private final FrameLayout behind;
    private final Paint paint = new Paint();
    private final int touchSlop;
    private final int edgeWidth;
    private int mode = LEFT;
    private int behindOffset;
    private int shadowWidth;
    private boolean fadeEnabled;
    private float fadeDegree;
    private float behindScrollScale;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private OnOpenedListener onOpenedListener;
    private float downX, downY;

    public SlidingMenu(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The swipe-to-open edge is fixed at 24dp here, while the library sets it through
        // setTouchmodeMarginThreshold.
        edgeWidth = (int) (24 * getResources().getDisplayMetrics().density);
        above = new FrameLayout(context);
        behind = new FrameLayout(context);
        behind.setClickable(true);
        behind.setVisibility(GONE);
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setWillNotDraw(false);
    }

    public void setContent(View view) {
        fill(above, view);
    }

    public void setMenu(View view) {
        fill(behind, view);
    }

    private static void fill(FrameLayout part, View view) {
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        part.removeAllViews();
        part.addView(view);
    }

    public void setMode(int mode) {
        this.mode = mode;
        placeBehind();
    }

    public void setBehindOffset(int offset) {
        this.behindOffset = offset;
        placeBehind();
    }

    public void setShadowWidth(int width) {
        this.shadowWidth = width;
        invalidate();
    }

    public void setFadeEnabled(boolean enabled) {
        this.fadeEnabled = enabled;
        invalidate();
    }

    public void setFadeDegree(float degree) {
        this.fadeDegree = degree;
        invalidate();
    }

    /** Kept only: without a sliding animation the menu never scrolls. */
    public void setBehindScrollScale(float scale) {
        this.behindScrollScale = scale;
    }

    public float getBehindScrollScale() {
        return behindScrollScale;
    }

    public void setTouchModeAbove(int touchMode) {
        this.touchModeAbove = touchMode;
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        this.onOpenedListener = listener;
    }

    public boolean isMenuShowing() {
        return behind.getVisibility() == VISIBLE;
    }

    public void showMenu() {
        if (isMenuShowing()) return;
        behind.setVisibility(VISIBLE);
        invalidate();
        // onOpened runs at once, inside showMenu; the library calls it only when its slide
        // animation ends.
        if (onOpenedListener != null) onOpenedListener.onOpened();
    }

    public void showContent() {
        behind.setVisibility(GONE);
        invalidate();
    }

    public void toggle() {
        if (isMenuShowing()) showContent(); else showMenu();
    }

    private void placeBehind() {
        LayoutParams lp = (LayoutParams) behind.getLayoutParams();
        lp.gravity = mode == RIGHT ? Gravity.RIGHT : Gravity.LEFT;
        lp.leftMargin = mode == RIGHT ? behindOffset : 0;
        lp.rightMargin = mode == RIGHT ? 0 : behindOffset;
        behind.setLayoutParams(lp);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            return isMenuShowing() && inContentStrip(downX);
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dx = ev.getX() - downX;
            if (Math.abs(dx) < 2 * touchSlop || Math.abs(dx) < 2 * Math.abs(ev.getY() - downY)) return false;
            boolean towardsOpen = mode == RIGHT ? dx < 0 : dx > 0;
            if (isMenuShowing() && !towardsOpen) {
                showContent();
                return true;
            }
            if (!isMenuShowing() && towardsOpen && swipeMayOpen(downX)) {
                showMenu();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Reached for a touch on the uncovered content strip, or after a swipe was taken over.
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && isMenuShowing() && inContentStrip(ev.getX())) {
            showContent();
        }
        return true;
    }

    private boolean swipeMayOpen(float x) {
        if (touchModeAbove == TOUCHMODE_NONE) return false;
        if (touchModeAbove == TOUCHMODE_FULLSCREEN) return true;
        return mode == RIGHT ? x > getWidth() - edgeWidth : x < edgeWidth;
    }

    private boolean inContentStrip(float x) {
        return mode == RIGHT ? x < behindOffset : x > getWidth() - behindOffset;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!isMenuShowing()) return;
        int edge = mode == RIGHT ? behindOffset : getWidth() - behindOffset;
        if (fadeEnabled) {
            // The library's fade darkens the menu as it slides in and is gone once the menu is
            // fully open; here the content strip stays dimmed while open, at alpha fadeDegree
            // times 128, so a degree of 0.35 gives 44.
            paint.setColor(((int) (fadeDegree * 0x80) << 24));
            if (mode == RIGHT) canvas.drawRect(0, 0, edge, getHeight(), paint);
            else canvas.drawRect(edge, 0, getWidth(), getHeight(), paint);
        }
        if (shadowWidth > 0) {
            // The library draws a shadow only from a drawable set by setShadowDrawable; here a
            // fixed translucent black band is painted.
            paint.setColor(0x40000000);
            if (mode == RIGHT) canvas.drawRect(edge - shadowWidth, 0, edge, getHeight(), paint);
            else canvas.drawRect(edge, 0, edge + shadowWidth, getHeight(), paint);
        }
    }
}
