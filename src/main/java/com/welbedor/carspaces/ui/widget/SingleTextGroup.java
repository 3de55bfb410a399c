/*
 * Builds a horizontal row of tappable text options separated by thin vertical lines, and keeps at
 * most one of them checked at a time. setData adds the options as children, and each option sends
 * its clicks to the group's onClick. onClick unchecks the previous selection, checks or toggles
 * the tapped option, and reports the option's index and new state to the registered listener. The
 * selection is held in selectView. clearState only unchecks it and keeps the reference, so a later
 * tap on that same option toggles it back on.
 */
package com.welbedor.carspaces.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbedor.carspaces.R;
import com.welbedor.utils.UITools;

/**
 * 单选框分组
 */

public class SingleTextGroup extends LinearLayout implements View.OnClickListener {
    private OnEventListener mOnEventListener;

    /**
     * Set on the first tap of an option and never reset to null, so it names the last option
     * chosen, whether or not it is still checked.
     */
    private SingleText selectView; // 当前选中的view

    public SingleTextGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public SingleTextGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SingleTextGroup(Context context) {
        super(context);
        initViews();
    }

    /**
     * 初始化页面
     */
    private void initViews() {
        setOrientation(LinearLayout.HORIZONTAL);
    }

    /**
     * 设置 item选项
     *
     * @param names 选项名称
     */
    public void setData(String... names) {
        // isFirst puts a divider before every option but the first, so n names give 2n-1 children.
        // For example, three names give options at child indexes 0, 2 and 4, with lines at 1 and
        // 3.
        boolean isFirst = true;
        // Each divider is 1 scaled unit wide and full height, minus a 16-unit margin top and
        // bottom. This one LayoutParams object is shared by every divider added in this call.
        LayoutParams lineLP = new LayoutParams(UITools.XW(1), LayoutParams.MATCH_PARENT);
        lineLP.setMargins(0, UITools.XH(16), 0, UITools.XH(16));
        LayoutParams itemLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // Weight 1 on each option makes the options split the row width evenly.
        itemLP.weight = 1;
        // Options are appended after any existing children. The index math in onClick assumes the
        // children alternate option and divider starting at index 0.
        for (String name : names) {
            if (!isFirst) {
                View v = new View(getContext());
                v.setBackgroundColor(0xFFD6B8BC);
                addView(v, lineLP);
            }
            isFirst = false;
            SingleText txtItem = new SingleText(getContext());
            txtItem.setText(name);
            txtItem.setOnClickListener(this);
            addView(txtItem, itemLP);
        }
    }

    public void clearState() {
        if (selectView != null) {
            selectView.setChecked(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping a different option first unchecks the old one; this is what keeps at most one
        // option checked.
        if (selectView != null && selectView != v) {
            selectView.setChecked(false);
        }
        if (v instanceof SingleText) {
            SingleText cacheView = (SingleText) v;
            // 选项之间夹有分隔线，子view下标除以2即为选项序号
            int i = indexOfChild(v);
            // A second tap on the current selection toggles it, so the listener can receive
            // checked=false here. The third option (child index 4) reports position 2.
            if (selectView == v) {
                cacheView.setChecked(!cacheView.isChecked());
                if (mOnEventListener != null) {
                    mOnEventListener.onSelect(i / 2, cacheView.isChecked());
                }
            } else {
                // A newly tapped option is always checked and becomes the selection, so the
                // listener receives true on this path.
                cacheView.setChecked(true);
                selectView = cacheView;
                if (mOnEventListener != null) {
                    mOnEventListener.onSelect(i / 2, cacheView.isChecked());
                }
            }
        }
    }

    /**
     * 设置事件监听类
     *
     * @param listener 监听对象
     */
    public void setOnEventListener(OnEventListener listener) {
        mOnEventListener = listener;
    }


    /**
     * TextView that keeps its own checked flag and shows it as a small icon on its right, swapping
     * between two drawables.
     */
    private class SingleText extends TextView {
        private boolean isChecked = false;

        public SingleText(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            setPadding(UITools.XW(20), UITools.XH(20), UITools.XW(20), UITools.XH(20));
            setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(33));
            setChecked(false);
        }

        /**
         * Both branches size the icon to 16 by 16 scaled units and shift the drawable's bounds
         * rect 10 units left in place. setCompoundDrawables draws with these bounds as they are,
         * so setBounds must come first.
         */
        public void setChecked(boolean flg) {
            this.isChecked = flg;
            if (flg) {
                Drawable d = getResources().getDrawable(R.drawable.single_item_up);
                d.setBounds(0, 0, UITools.XW(16), UITools.XH(16));
                d.getBounds().offset(-UITools.XW(10), 0);
                setCompoundDrawables(null, null, d, null);
            } else {
                Drawable d = getResources().getDrawable(R.drawable.single_item);
                d.setBounds(0, 0, UITools.XW(16), UITools.XH(16));
                d.getBounds().offset(-UITools.XW(10), 0);
                setCompoundDrawables(null, null, d, null);
            }
        }

        public boolean isChecked() {
            return this.isChecked;
        }

    }

    /**
     * 定义事件监听类
     */
    public static interface OnEventListener {
        /**
         * @param position 选项序号
         * @param checked  是否选中
         */
        void onSelect(int position, boolean checked);
    }
}
