/*
 * Centered filter dialog for parking spaces with two screens sharing one content slot. One is a
 * main list of three rows (space norm, start time, end time), and the other is a norm list fetched
 * from the API. The state field records which screen is showing, so the back view either returns
 * to the main list or closes the dialog. Times come from a separate time-picker dialog and are
 * written straight into the fields, after which the main list is rebuilt. Done tells the listener
 * to refresh, and the selections stay readable through the three getters.
 */
package com.welbedor.carspaces.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lansanix.api.domain.ApiTaskInfo;
import com.lansanix.api.domain.CommonError;
import com.lansanix.bean.PageBean;
import com.lansanix.core.GlobalApiTask;
import com.lansanix.core.task.GetNormListTask;
import com.lansanix.domain.Place;
import com.welbedor.carspaces.R;
import com.welbedor.carspaces.ui.view.ForwardView4FilterDialog;
import com.welbedor.utils.GeneralUtils;
import com.welbedor.utils.UITools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SelectFilterSpaceDialog extends AbsCustomDialog implements View.OnClickListener {

    /**
     * STATE_MAIN shows the three filter rows with done visible, and STATE_DESC shows the norm list
     * with done hidden.
     */
    private static final int STATE_MAIN = 0;
    private static final int STATE_DESC = 1;
    private OnEventListener mOnEventListener;

    private CustomAdapter mAdapter;
    private ViewGroup viewGroup;
    private View viewNorm;
    private View mainView;
    private View viewBack;
    private View viewDone;
    private TextView txtTitle;

    /**
     * Selections start empty, with a null norm and times of 0, which the main rows show as blank
     * text.
     */
    private Place dataNorm;
    private long dataStartTime;
    private long dataEndTime;

    private int state = STATE_MAIN;

    public SelectFilterSpaceDialog(Context context) {
        super(context);
    }

    public SelectFilterSpaceDialog(Context context, int theme) {
        super(context, theme);
    }

    public SelectFilterSpaceDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }


    @Override
    protected View buildCustomView() {
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.dialog_filter_space, null);
        viewBack = rootView.findViewById(R.id.dlg_filter_back);
        viewBack.setOnClickListener(this);
        viewDone = rootView.findViewById(R.id.dlg_filter_done);
        viewDone.setOnClickListener(this);
        txtTitle = (TextView) rootView.findViewById(R.id.dlg_filter_title);
        viewGroup = (ViewGroup) rootView.findViewById(R.id.dlg_filter_content);
        // The main rows fill the content slot as soon as the view is built, so the dialog opens on
        // the main screen.
        refreshUi(viewGroup, buildMainView());
        return rootView;
    }

    @Override
    protected FrameLayout.LayoutParams buildRootContentLayoutParams() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, UITools.XH(580));
        lp.gravity = Gravity.CENTER;
        lp.setMargins(UITools.XW(60), 0, UITools.XW(60), 0);
        return lp;
    }

    /**
     * These rows are kept so buildMainView can update their values without recreating them.
     */
    ForwardView4FilterDialog itemNorm;
    ForwardView4FilterDialog itemStartTime;
    ForwardView4FilterDialog itemEndTime;

    /**
     * The rows are created once and the same layout is returned afterwards. Every call, including
     * the first, rewrites the three values from the current selections.
     */
    private View buildMainView() {
        if (mainView == null) {
            LinearLayout layout = new LinearLayout(getContext());
            layout.setOrientation(LinearLayout.VERTICAL);
            itemNorm = buildMainItem(1, "车位规格");
            layout.addView(itemNorm, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            itemStartTime = buildMainItem(2, "开始时间");
            layout.addView(itemStartTime, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            itemEndTime = buildMainItem(3, "结束时间");
            layout.addView(itemEndTime, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            mainView = layout;
        }
        itemNorm.setValue(getDataNorm() != null ? getDataNorm().name : "");
        // Times are millisecond timestamps. A value of 0 shows as blank, and any other value is
        // formatted as hours and minutes in the default time zone.
        itemStartTime.setValue(getDataStartTime() == 0 ? "" : new SimpleDateFormat("HH:mm").format(new Date(getDataStartTime())));
        itemEndTime.setValue(getDataEndTime() == 0 ? "" : new SimpleDateFormat("HH:mm").format(new Date(getDataEndTime())));
        return mainView;
    }

    private ForwardView4FilterDialog buildMainItem(int tag, String name) {
        ForwardView4FilterDialog item = new ForwardView4FilterDialog(getContext());
        item.setKey(name);
        // The Integer tag 1 to 3 tells onClick which row was pressed.
        item.setTag(tag);
        item.setBackgroundResource(R.drawable.def_div_bkg);
        item.setOnClickListener(this);
        return item;
    }

    /**
     * The picker starts at the current time. Saving stores the chosen timestamp and rebuilds the
     * main view in place, and the state stays STATE_MAIN throughout.
     */
    private void buildStartTimeView() {
        CustomTimePickerDialog timePicker = new CustomTimePickerDialog(getContext(), Calendar.getInstance());
        timePicker.setOnEventListener(new CustomTimePickerDialog.OnEventListener() {
            @Override
            public void save(long time) {
                dataStartTime = time;
                refreshUi(viewGroup, buildMainView());
            }
        });
        timePicker.show();

    }

    private void buildEndTimeView() {
        CustomTimePickerDialog timePicker = new CustomTimePickerDialog(getContext(), Calendar.getInstance());
        timePicker.setOnEventListener(new CustomTimePickerDialog.OnEventListener() {
            @Override
            public void save(long time) {
                dataEndTime = time;
                refreshUi(viewGroup, buildMainView());
            }
        });
        timePicker.show();
    }

    /**
     * The ListView and adapter are built once and reused, so the adapter keeps the last loaded
     * items until a new response replaces them.
     */
    private View buildNormView() {
        if (viewNorm == null) {
            ListView listView = new ListView(getContext());
            // An empty ColorDrawable as selector removes the pressed highlight.
            listView.setSelector(new ColorDrawable());
            mAdapter = new CustomAdapter(getContext());
            listView.setAdapter(mAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    dataNorm = mAdapter.getItem(position);
                    // This reuses the back handling: because state is STATE_DESC here, it returns
                    // to the main screen, which now shows the new norm name.
                    onClick(viewBack);
                }
            });

            viewNorm = listView;
        }
        return viewNorm;
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * One callback serves every norm-list request, and both paths hide the progress dialog first.
     */
    private GetNormListTask.CallBack mSpaceNormCallBack = new GetNormListTask.CallBack() {
        @Override
        public void onSuccess(ApiTaskInfo taskInfo, PageBean<List<Place>> info) {
            hideProgressDialog();
            // A response with a header error is reported as a logic error, and the list keeps its
            // old items.
            if (GeneralUtils.checkResultHeadError(info)) {
                GeneralUtils.buildGeneralLogicError(mContext, info);
            } else {
                mAdapter.setItems(info.getData());
            }
        }

        @Override
        public void onError(ApiTaskInfo taskInfo, CommonError error) {
            hideProgressDialog();
            GeneralUtils.buildGeneralHttpError(mContext, taskInfo, error);
        }
    };

    /**
     * Only the child at index 1 is removed before the new view is appended, so the group's first
     * child stays fixed and index 1 is the swappable slot. With one child or none, nothing is
     * removed.
     */
    private void refreshUi(ViewGroup group, View v) {
        if (group.getChildCount() > 1) {
            group.removeViewAt(1);
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        lp.setMargins(UITools.XW(20), 0, UITools.XW(20), 0);
        group.addView(v, lp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dlg_filter_back:
                if (state == STATE_DESC) {
                    refreshUi(viewGroup, buildMainView());
                    state = STATE_MAIN;
                    viewDone.setVisibility(View.VISIBLE);
                } else if (state == STATE_MAIN) {
                    dismiss();
                }
                break;
            case R.id.dlg_filter_done: {
                if (mOnEventListener != null) mOnEventListener.onRefresh();
                dismiss();
                break;
            }
            default:
                // Only the three main rows carry Integer tags, and any other click that reaches
                // this point is ignored.
                if (v.getTag() == null || !(v.getTag() instanceof Integer)) {
                    return;
                }
                int tag = (Integer) v.getTag();
                if (tag == 1) {
                    // The norm list appears before the request finishes, so old items stay visible
                    // until the response arrives, while state and done visibility switch at once.
                    refreshUi(viewGroup, buildNormView());
                    showProgressDialog();
                    GlobalApiTask.i().getSpaceNormList(mSpaceNormCallBack);
                    state = STATE_DESC;
                    viewDone.setVisibility(View.GONE);
                } else if (tag == 2) {
                    buildStartTimeView();
                } else if (tag == 3) {
                    buildEndTimeView();
                }

                break;
        }

    }

    public class CustomAdapter extends BaseAdapter {

        private Context mContext;
        private List<Place> mItems = new ArrayList<>();

        public CustomAdapter(Context context) {
            this.mContext = context;
        }

        /**
         * Null or empty input clears the list, and both paths set the outer state to STATE_DESC.
         */
        public void setItems(List<Place> plcaes) {
            if (plcaes == null || plcaes.size() == 0) {
                mItems.clear();
                notifyDataSetChanged();
                state = STATE_DESC;
                return;
            }
            mItems.clear();
            mItems.addAll(plcaes);
            notifyDataSetChanged();
            state = STATE_DESC;
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Place getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0, so item clicks rely on the position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView itemView;
            // Rows are plain text views created once and reused through convertView, with only
            // their text updated.
            if (convertView == null) {
                itemView = new TextView(mContext);
                itemView.setPadding(0, UITools.XH(20), 0, UITools.XH(20));
                itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                itemView.setTextColor(Color.BLACK);
            } else {
                itemView = (TextView) convertView;
            }
            itemView.setText(mItems.get(position).name);
            return itemView;
        }
    }


    public Place getDataNorm() {
        return dataNorm;
    }

    public long getDataStartTime() {
        return dataStartTime;
    }

    public long getDataEndTime() {
        return dataEndTime;
    }

    public void setOnEventListener(OnEventListener l) {
        mOnEventListener = l;
    }


    public interface OnEventListener {
        void onRefresh();
    }
}
