/*
 * Shows a horizontal row of round page dots built from disabled radio buttons. setCount rebuilds
 * the row and setIndex checks one dot. Because the dots sit in a RadioGroup, checking one unchecks
 * the previous dot, and the overridden setChecked swaps each dot's background to match its state.
 */
package com.welbedor.carspaces.ui.widget.carouse;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.welbedor.carspaces.R;
import com.welbedor.utils.UITools;

/**
 * 轮播图指示器组件
 */
public class IndicatorWidget extends RadioGroup {

    public IndicatorWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IndicatorWidget(Context context) {
        super(context);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
    }

    /**
     * 设置轮播指示器的数量
     *
     * @param count 轮播图个数
     */
    public void setCount(int count) {
        // 清除旧的指示器，避免重复设置数据时数量累加
        removeAllViews();
        // Both sides use UITools.XW(13) so the dots stay square, and the one params object with
        // 10-unit side margins is shared by every dot.
        LayoutParams lp = new LayoutParams(UITools.XW(13), UITools.XW(13));
        lp.setMargins(UITools.XW(10), 0, UITools.XW(10), 0);
        IndicatorView indicator;
        for (int i = 0; i < count; i++) {
            indicator = new IndicatorView(getContext());
            addView(indicator, lp);
        }
    }

    /**
     * An index outside the row, such as -2 when there are no dots, gives a null child and is
     * ignored.
     */
    public void setIndex(int index) {
        View v = getChildAt(index);
        if (v != null) {
            ((IndicatorView) v).setChecked(true);
        }
    }

    private class IndicatorView extends RadioButton {

        public IndicatorView(Context context) {
            super(context);
            // Disabled so that tapping a dot cannot change its checked state; only setIndex moves
            // the selection.
            setEnabled(false);
            // An empty drawable hides the radio circle, leaving the background resource as the
            // only visible mark.
            setButtonDrawable(new BitmapDrawable());
            setPadding(0, 0, 0, 0);
        }

        @Override
        public void setChecked(boolean checked) {
            super.setChecked(checked);
            if (checked) {
                setBackgroundResource(R.drawable.indicator_select);
            } else {
                setBackgroundResource(R.drawable.indicator);
            }
        }
    }
}
