/*
 * Shows a white horizontal bar of tab titles, where one title at a time is highlighted and a click
 * reports that title's index. addItem appends equally weighted IndicatorView children, each tagged
 * with its index. refreshTitleState moves the highlight by child position, while onClick passes
 * the tag to the registered OnEventListener. Position and tag therefore match only if items are
 * added in index order.
 */
package com.welbedor.carspaces.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbedor.carspaces.R;
import com.welbedor.utils.UITools;

/**
 * 带选中指示的轻量标题widget
 *
 */
public class IndicatorTitleWidget extends LinearLayout implements View.OnClickListener{
    /**
     * Receives the tag index of a clicked title; clicks are dropped while this is null.
     */
    private OnEventListener mOnEventListener;

    public interface OnEventListener{
        void onClick(int index);
    }

    /**
     * A single LayoutParams instance is reused for every item, so all items share its height and
     * weight.
     */
    private LinearLayout.LayoutParams lp;

    public IndicatorTitleWidget(Context context) {
        super(context);
        lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, UITools.XH(97));
        initViews();
    }

    private void initViews() {
        setBackgroundResource(R.color.white);
        setOrientation(HORIZONTAL);
    }

    public void addItem(int index,String title) {
        // Weight 1 on each WRAP_CONTENT item splits the bar's spare width evenly among the titles.
        lp.weight = 1;
        addView(buildItem(index, title), lp);
    }

    /**
     * Holds the highlighted item so the next refresh can clear it before highlighting another one.
     */
    private IndicatorView currentSelect;
    /**
     * 刷新title选中效果
     * @param position  当前选中的第几个
     */
    public void refreshTitleState(int position){
        // A position out of range, or a child that is not an IndicatorView, leaves the current
        // highlight unchanged.
        if(position >=0 && position < getChildCount()){
            View v = getChildAt(position);
            if(v instanceof IndicatorView){
                if(currentSelect!=null){
                    currentSelect.setSelect(false);
                }
                currentSelect = (IndicatorView) v;
                currentSelect.setSelect(true);
            }
        }
    }

    public void setOnEventListener(OnEventListener l){
        mOnEventListener = l;
    }
    private IndicatorView buildItem(int index,String title){
        IndicatorView item = new IndicatorView(getContext());
        item.setTag(index);
        item.setText(title);
        item.setOnClickListener(this);
        return item;
    }

    @Override
    public void onClick(View v) {
        if(v instanceof IndicatorView){
            if(mOnEventListener!=null){
                // Reports the index passed to addItem, not the child position; a view without a
                // tag is reported as -1.
                mOnEventListener.onClick(v.getTag() == null ?-1 :(Integer)v.getTag());
            }
        }
    }

    /**
     * 指示视图
     */
    private class IndicatorView extends TextView
     {

        public IndicatorView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            init();
        }

        public IndicatorView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        public IndicatorView(Context context) {
            super(context);
            init();
        }

        private void init(){
            setTextColor(getResources().getColor(R.color.black));
            setGravity(Gravity.CENTER);
            setTextSize(TypedValue.COMPLEX_UNIT_PX,UITools.XH(37));
            setBackgroundResource(android.R.color.transparent);
        }
        /**
         * Selecting sets the indicator background and orange text; deselecting restores the
         * transparent background and black text that init sets.
         */
        public void setSelect(boolean isSelect){
            if(isSelect){
                setBackgroundResource(R.drawable.indicator_select_bkg);
                setTextColor(getResources().getColor(R.color.orange));
            }else{
                setBackgroundResource(android.R.color.transparent);
                setTextColor(getResources().getColor(R.color.black));
            }
        }

    }
}
