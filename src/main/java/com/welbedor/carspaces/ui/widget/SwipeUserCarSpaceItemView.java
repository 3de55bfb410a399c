/*
 * Row for one of the user's own car spaces, with a content view and two side buttons, report and
 * delete, both handled by this view's onClick. setData stores the CarSpace and labels the report
 * button from its isPul value. A delete tap passes the space to the listener. A report tap opens
 * ReportCarSpaceActivity with the park id when isPul is 0, or asks the listener to take the space
 * offline when isPul is 1.
 */
package com.welbedor.carspaces.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lansanix.bean.CarSpace;
import com.welbedor.carspaces.R;
import com.welbedor.carspaces.ui.ReportCarSpaceActivity;
import com.welbedor.utils.UITools;

/**
 * 侧滑删除控件
 */

public class SwipeUserCarSpaceItemView extends FrameLayout implements View.OnClickListener {
    private OnEventListener mOnEventListener;
    private int position;
    private UserCarSpaceItemView itemView;
    private CarSpace carSpace;
    private TextView txtReport;

    public SwipeUserCarSpaceItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public SwipeUserCarSpaceItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SwipeUserCarSpaceItemView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_item_swipe_user_car_spaces, this);
        txtReport = (TextView) findViewById(R.id.item_report);
        txtReport.getLayoutParams().width = UITools.XW(160);
        TextView txtDelete = (TextView) findViewById(R.id.item_delete);
        txtDelete.getLayoutParams().width = UITools.XW(160);

        itemView = (UserCarSpaceItemView) findViewById(R.id.swipe_item_content);

        txtReport.setOnClickListener(this);
        txtDelete.setOnClickListener(this);
    }

    public void setData(int position, CarSpace carSpace) {
        this.position = position;
        this.carSpace = carSpace;
        // 0 shows 发布 and any other value shows 下线. onClick acts only on exactly 0 or 1, so other
        // values show 下线 but the tap does nothing.
        txtReport.setText(carSpace.getIsPul() == 0 ? "发布" : "下线");
        itemView.setData(carSpace);
    }

    public void clearCacheData() {
        itemView.clearCacheData();
    }

    public void setOnEventListener(OnEventListener listener) {
        this.mOnEventListener = listener;
    }

    @Override
    public void onClick(View v) {
        // One listener serves both buttons, so the view id decides the action.
        switch (v.getId()) {
            case R.id.item_delete:
                if (mOnEventListener != null) {
                    mOnEventListener.deleteItem(carSpace);
                }
                break;
            case R.id.item_report:
                // Before setData, carSpace is null and a report tap is ignored. The delete branch
                // above still calls the listener, passing null.
                if (carSpace != null) {
                    if (carSpace.getIsPul() == 0) {
                        Intent intent = new Intent(getContext(), ReportCarSpaceActivity.class);
                        // The activity receives the space's park id under the extra key "id".
                        intent.putExtra("id", carSpace.getParkid());
                        getContext().startActivity(intent);
                    } else if (carSpace.getIsPul() == 1 && mOnEventListener != null) {
                        mOnEventListener.offline(carSpace);
                    }
                }
                break;
        }
    }

    public static interface OnEventListener {
        void deleteItem(CarSpace carSpace);

        void offline(CarSpace carSpace);
    }
}
