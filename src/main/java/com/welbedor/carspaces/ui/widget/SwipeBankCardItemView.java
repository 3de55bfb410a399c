/*
 * Wraps a bank card row together with a delete button, both inflated from a fixed layout. setData
 * stores the row position and hands the card to the inner BankItemView. Tapping delete reports the
 * stored position to the listener from setOnEventListener, so the listener gets whatever position
 * the latest setData supplied.
 */
package com.welbedor.carspaces.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lansanix.bean.BankCard;
import com.welbedor.carspaces.R;
import com.welbedor.utils.UITools;

/**
 * 侧滑删除控件
 */

public class SwipeBankCardItemView extends FrameLayout {
    private OnEventListener mOnEventListener;
    private int position;
    private BankItemView itemView;

    /**
     * The position field is read at click time rather than captured, so a reused view reports the
     * row it currently shows.
     */
    private OnClickListener mClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mOnEventListener != null) {
                mOnEventListener.deleteItem(position);
            }
        }
    };

    public SwipeBankCardItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public SwipeBankCardItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SwipeBankCardItemView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        this.setBackgroundColor(0xFFFFFFFF);

        // Inflating with this view as root makes the layout's views children of this FrameLayout,
        // which is why the findViewById calls below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.view_item_swipe_bank_cards, this);
        TextView txtDelete = (TextView) findViewById(R.id.item_delete);
        txtDelete.getLayoutParams().width = UITools.XW(160);

        // The delete button gets a fixed width of 160 scaled units and the card row a height of
        // 168.
        itemView = (BankItemView) findViewById(R.id.swipe_item_content);
        itemView.getLayoutParams().height = UITools.XH(168);

        txtDelete.setOnClickListener(mClickListener);
    }

    public void setData(int position, BankCard card) {
        this.position = position;
        itemView.setData(card);
    }

    /**
     * Passed straight to the inner row so it can reset before the view is reused.
     */
    public void clearCacheData() {
        itemView.clearCacheData();
    }

    public void setOnEventListener(OnEventListener listener) {
        this.mOnEventListener = listener;
    }


    public static interface OnEventListener {
        void deleteItem(int position);
    }
}
