/*
 * Wraps a car row together with a delete button, both inflated from a fixed layout. setData stores
 * the Car and passes it to the inner CarItemView. Tapping delete hands that same Car object, not a
 * position, to the listener from setOnEventListener.
 */
package com.welbedor.carspaces.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lansanix.bean.Car;
import com.welbedor.carspaces.R;
import com.welbedor.utils.UITools;

/**
 * 车辆界面View
 */

public class SwipeCarItemView extends FrameLayout {
    private OnEventListener mOnEventListener;
    private int position;
    private CarItemView itemView;


    /**
     * The car field is read when the button is clicked, so the later declaration of car does not
     * matter. Before any setData call, the listener receives null.
     */
    private OnClickListener mClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mOnEventListener != null) {
                mOnEventListener.deleteItem(car);
            }
        }
    };
    private Car car;

    public SwipeCarItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public SwipeCarItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SwipeCarItemView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        this.setBackgroundColor(0xFFFDF5EB);

        LayoutInflater.from(getContext()).inflate(R.layout.view_item_swipe_cars, this);
        TextView txtDelete = (TextView) findViewById(R.id.item_delete);
        txtDelete.getLayoutParams().width = UITools.XW(160);

        itemView = (CarItemView) findViewById(R.id.swipe_item_content);
        // Delete width is 160 scaled units and the car row height is 224, taller than the bank
        // card row.
        itemView.getLayoutParams().height = UITools.XH(224);

        txtDelete.setOnClickListener(mClickListener);
    }

    /**
     * Keeps the car so the delete button reports exactly the object this row displays, then fills
     * the inner row.
     */
    public void setData(int position, Car car) {
        this.position = position;
        this.car = car;
        itemView.setData(car);
    }

    public void clearCacheData() {
        itemView.clearCacheData();
    }

    public void setOnEventListener(OnEventListener listener) {
        this.mOnEventListener = listener;
    }


    public static interface OnEventListener {
        void deleteItem(Car car);
    }
}
