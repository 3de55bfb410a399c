/*
 * Centered picker for a car identifier used as a filter. Each show() reloads the user's cars from
 * the API behind a progress dialog, then rebuilds the list with two sections: the user's cars and
 * the stored history of identifiers. Tapping a row passes its String tag to the listener and
 * closes the dialog, and the back view only closes it. The content view and its size reach the
 * AbsCustomDialog base through the two build overrides.
 */
package com.welbedor.carspaces.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lansanix.api.domain.ApiTaskInfo;
import com.lansanix.api.domain.CommonError;
import com.lansanix.bean.Car;
import com.lansanix.bean.PageBean;
import com.lansanix.core.GlobalApiTask;
import com.lansanix.core.task.GetUserCarListTask;
import com.lansanix.logic.HistroyLogic;
import com.welbedor.carspaces.R;
import com.welbedor.carspaces.ui.widget.CarIdItemView;
import com.welbedor.utils.GeneralUtils;
import com.welbedor.utils.UITools;

import java.util.List;

public class SelectFilterCarIdDialog extends AbsCustomDialog implements View.OnClickListener {

    private View viewBack;
    private LinearLayout viewGroup;
    private OnEventListener mOnEventListener;

    public SelectFilterCarIdDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public SelectFilterCarIdDialog(Context context, int theme) {
        super(context, theme);
    }

    public SelectFilterCarIdDialog(Context context) {
        super(context);
    }

    @Override
    protected View buildCustomView() {
        // This keeps references to the back view and the row container, which refreshUi fills
        // later.
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.dialog_filter_car_id, null);
        viewBack = rootView.findViewById(R.id.dlg_filter_car_id_back);
        viewBack.setOnClickListener(this);
        viewGroup = (LinearLayout) rootView.findViewById(R.id.dlg_filter_car_id_content);
        return rootView;
    }

    @Override
    protected FrameLayout.LayoutParams buildRootContentLayoutParams() {
        // A fixed-height panel centered in the frame with equal side margins.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, UITools.XH(580));
        lp.gravity = Gravity.CENTER;
        lp.setMargins(UITools.XW(60), 0, UITools.XW(60), 0);
        return lp;
    }

    /**
     * Every call empties the container first, so repeated shows never duplicate rows. A null or
     * empty car list omits the first section, and an empty history omits the second.
     */
    private void refreshUi(List<Car> info) {
        viewGroup.removeAllViews();

        if (info != null && info.size() > 0) {
            TextView txtTitle = new TextView(getContext());
            txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(36));
            txtTitle.setBackgroundColor(0xffdedede);
            txtTitle.setText("我的车辆");
            txtTitle.setPadding(UITools.XW(20), UITools.XH(5), UITools.XW(20), UITools.XH(10));
            viewGroup.addView(txtTitle);
            CarIdItemView itemView;
            for (Car car : info) {
                itemView = new CarIdItemView(getContext());
                // The car code becomes the tag read by the click handler, which accepts only
                // String tags.
                itemView.setTag(car.getCode());
                itemView.setData(car);
                itemView.setBackgroundResource(R.drawable.def_div_bkg);
                itemView.setOnClickListener(mItemClickListener);
                viewGroup.addView(itemView);
            }
        }

        // History is read again on each rebuild, so it reflects the store at the moment the
        // request finishes.
        List<String> carIds = HistroyLogic.getInstance().getHistoryItems();
        if (carIds != null && carIds.size() > 0) {
            TextView txtTitle = new TextView(getContext());
            txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(36));
            txtTitle.setBackgroundColor(0xffdedede);
            txtTitle.setText("历史记录");
            txtTitle.setPadding(UITools.XW(20), UITools.XH(5), UITools.XW(20), UITools.XH(10));
            viewGroup.addView(txtTitle);
            TextView txtItem;
            for (String car : carIds) {
                txtItem = new TextView(getContext());
                txtItem.setTag(car);
                txtItem.setTextColor(Color.BLACK);
                txtItem.setSingleLine();
                txtItem.setGravity(Gravity.CENTER_VERTICAL);
                txtItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(31));
                // Full-width spaces pad the identifier on both sides.
                txtItem.setText(String.format("　%s　", car));
                txtItem.setBackgroundResource(R.drawable.def_div_bkg);
                txtItem.setOnClickListener(mItemClickListener);
                // History rows get full width and a fixed height, while headers and car rows use
                // the container's default params.
                viewGroup.addView(txtItem, LinearLayout.LayoutParams.MATCH_PARENT, UITools.XH(70));
            }
        }


    }

    private View.OnClickListener mItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A row without a String tag shows an error toast and leaves the dialog open.
            if (!(v.getTag() instanceof String)) {
                UITools.ShowLogicErrorCustomToast(mContext, "\n无效的信息\n");
                return;
            }
            if (mOnEventListener != null) mOnEventListener.onRefresh((String) v.getTag());
            dismiss();
        }
    };


    @Override
    public void show() {
        // The base show runs first, so the dialog is visible before the progress dialog and the
        // request start.
        super.show();
        showProgressDialog();
        GlobalApiTask.i().getUserCarList(new GetUserCarListTask.CallBack() {
            @Override
            public void onSuccess(ApiTaskInfo taskInfo, PageBean<List<Car>> info) {
                hideProgressDialog();
                refreshUi(info.getData());
            }

            @Override
            public void onError(ApiTaskInfo taskInfo, CommonError error) {
                hideProgressDialog();
                // On failure the list is still rebuilt with null, so history entries stay
                // selectable alongside the error message.
                refreshUi(null);
                GeneralUtils.buildGeneralHttpError(getContext(), taskInfo, error);
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dlg_filter_car_id_back:
                dismiss();
                break;
        }
    }

    public void setOnEventListener(OnEventListener l) {
        mOnEventListener = l;
    }

    public interface OnEventListener {
        void onRefresh(String carId);
    }
}
