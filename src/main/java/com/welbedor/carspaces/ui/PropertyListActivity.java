/*
 * Shows a paged list of parking properties near a latitude and longitude passed in by the starting
 * intent, and lets the user narrow it by area and street or by a sort or filter choice. On
 * creation it requests the place and filter options, and their callback fills two overlay panels
 * or shows a retry panel. Choosing from a panel stores the chosen ids and sets the INIT bit in the
 * state mask. loadPropertyList then sends a request built from the coordinates, the ids and the
 * next-page token. The result callback replaces or appends adapter items and finally clears the
 * mask, which lets the next refresh or load-more through.
 */
package com.welbedor.carspaces.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.lansanix.api.domain.ApiTaskInfo;
import com.lansanix.api.domain.CommonError;
import com.lansanix.bean.LocationAndGrder2Property;
import com.lansanix.bean.PageBean;
import com.lansanix.bean.Property;
import com.lansanix.bean.PropertyList;
import com.lansanix.core.GlobalApiTask;
import com.lansanix.core.task.GetLocationListTask;
import com.lansanix.core.task.GetPropertyListTask;
import com.lansanix.domain.Filter;
import com.lansanix.domain.Place;
import com.lansanix.utils.Logger;
import com.welbedor.carspaces.R;
import com.welbedor.carspaces.ui.view.HasStateButton;
import com.welbedor.carspaces.ui.view.listview.zrc.CustomListView;
import com.welbedor.carspaces.ui.view.listview.zrc.ZrcAbsListView;
import com.welbedor.carspaces.ui.view.listview.zrc.ZrcListView;
import com.welbedor.carspaces.ui.widget.AllPlaceWidget;
import com.welbedor.carspaces.ui.widget.FilterPropertyWidget;
import com.welbedor.carspaces.ui.widget.PropertyItemView;
import com.welbedor.carspaces.ui.widget.error.TryEgainErrorWidget;
import com.welbedor.utils.GeneralUtils;
import com.welbedor.utils.UITools;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面：停车位列表页面
 */
public class PropertyListActivity extends AbsBaseTitleActivity implements View.OnClickListener {
    /**
     * Bit flags held together in state. NULL means no request is in flight, and the refresh and
     * load-more listeners act only in that case. INIT marks a new query after a filter change or a
     * retry, and it alone shows the progress dialog or the empty-data panel.
     */
    private static final int STATE_NULL = 0x00;
    private static final int STATE_INIT = 0x01;
    private static final int STATE_REFRESH = 0x02;
    private static final int STATE_MORE = 0x04;

    /**
     * Read from the intent extras, defaulting to -1 when an extra is absent. They are sent as text
     * via String.valueOf, so the default goes out as "-1.0".
     */
    private Double latLocation;
    private Double longLocation;

    /**
     * Starts as INIT, so the refresh and load-more listeners are ignored until a completed request
     * runs clearState.
     */
    private int state = STATE_INIT;

    private String mAreaId;
    private String mStreetId;
    private String mOrderId;

    /**
     * Opaque page token from the last non-empty result. It is sent only for load-more and is left
     * unchanged when a result comes back empty.
     */
    private String nextPage;

    private View layFilterContent;
    private HasStateButton btnPlace;
    private HasStateButton btnFilter;
    private FrameLayout layContent;

    private TryEgainErrorWidget layoutError;

    /**
     * The toolbar button whose overlay is open, or null. It is kept so refreshCheckedBtn can
     * uncheck it.
     */
    private HasStateButton btnCurrentState;

    private AllPlaceWidget allPlaceWidget;
    private FilterPropertyWidget filterPropertyWidget;

    private CustomListView refreshListView;
    private PropertyAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Coordinates must be in place before any list request, because loadPropertyList reads
        // these fields directly.
        latLocation = getIntent().getDoubleExtra(EXTRA_LAT, -1);
        longLocation = getIntent().getDoubleExtra(EXTRA_LONG, -1);

        setContentView(R.layout.ac_property_list, "停车位");
        initViews();
    }

    private void initViews() {
        layFilterContent = findViewById(R.id.ppy_list_lay_filter_content);

        btnPlace = (HasStateButton) findViewById(R.id.ppy_lis_all_place);
        btnPlace.getLayoutParams().height = UITools.XH(96);
        btnPlace.setSelectDrawable(R.drawable.btn_place, R.drawable.btn_place_select);
        btnPlace.setOnClickListener(this);

        btnFilter = (HasStateButton) findViewById(R.id.ppy_lis_filter);
        btnFilter.getLayoutParams().height = UITools.XH(96);
        btnFilter.setSelectDrawable(R.drawable.btn_filter, R.drawable.btn_filter_select);
        btnFilter.setOnClickListener(this);

        layContent = (FrameLayout) findViewById(R.id.ppy_list_lay_list_content);


        refreshListView = (CustomListView) findViewById(R.id.ppy_list);
        adapter = new PropertyAdapter();
        refreshListView.setAdapter(adapter);
        refreshListView.setOnEventListener(refreshEventListener);
        refreshListView.setOnItemClickListener(mItemClickListener);
        // Only the place and filter options are requested here. The list request is sent later by
        // a filter choice, a tap on the empty-data panel, or a refresh or load-more once state is
        // NULL.
        loadFilter();
    }
    private void loadFilter() {
        showProgressDialog();
        GlobalApiTask.i().getLocationAndFilter2Propertys(mLocationCallBack);
    }



    /**
     * INIT and REFRESH send a first-page request with a null page token, for example refresh from
     * NULL gives state 0x02 and no dialog. MORE sends the stored nextPage instead. Both results go
     * to mPropertyCallBack.
     */
    private void loadPropertyList() {

        if ((state & STATE_INIT) == STATE_INIT || (state & STATE_REFRESH) == STATE_REFRESH) {
            if ((state & STATE_INIT) == STATE_INIT)
                showProgressDialog();
            GlobalApiTask.i().getPropertyList(String.valueOf(longLocation), String.valueOf(latLocation), null, mAreaId, mStreetId, mOrderId, mPropertyCallBack);
        }

        if ((state & STATE_MORE) == STATE_MORE) {
            GlobalApiTask.i().getPropertyList(String.valueOf(longLocation), String.valueOf(latLocation), nextPage, mAreaId, mStreetId, mOrderId, mPropertyCallBack);
        }

    }

    /**
     * 列表刷新与加载更多事件回调接口
     */
    private CustomListView.OnEventListener refreshEventListener = new CustomListView.OnEventListener() {
        @Override
        public void refresh() {
            // The equality test drops the gesture while any bit is set. The listener then waits
            // for clearState to call setRefreshSuccess or setLoadMoreSuccess and reset the mask.
            if (state == STATE_NULL) {
                state |= STATE_REFRESH;
                loadPropertyList();
            }
        }

        @Override
        public void loadMore() {
            if (state == STATE_NULL) {
                state |= STATE_MORE;
                loadPropertyList();
            }
        }
    };

    /**
     * Lazily creates the area panel once as a translucent full-size overlay appended to
     * layContent, starting hidden. Later calls return the same instance.
     */
    private AllPlaceWidget buildAllPlaceWidget() {
        if (allPlaceWidget == null) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            allPlaceWidget = new AllPlaceWidget(getContext());
            allPlaceWidget.setOnEventListener(placeEventListener);

            allPlaceWidget.setBackgroundColor(0x44000000);
            layContent.addView(allPlaceWidget, lp);
            allPlaceWidget.setVisibility(View.GONE);
        }
        return allPlaceWidget;
    }


    /**
     * Toggles the area panel. The filter panel is closed first so at most one overlay is visible,
     * and the area button's checked state follows the panel's visibility.
     */
    private void showAllPlaceWidget() {
        if (filterPropertyWidget != null && filterPropertyWidget.getVisibility() == View.VISIBLE)
            filterPropertyWidget.setVisibility(View.GONE);
        if (buildAllPlaceWidget().getVisibility() == View.VISIBLE) {
            refreshCheckedBtn(null);
            buildAllPlaceWidget().setVisibility(View.GONE);
        } else {
            refreshCheckedBtn(btnPlace);
            buildAllPlaceWidget().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same lazy, single-instance construction as the area panel, for the filter choices.
     */
    private FilterPropertyWidget buildFilterPropertyWidget() {
        if (filterPropertyWidget == null) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            filterPropertyWidget = new FilterPropertyWidget(getContext());
            filterPropertyWidget.setOnEventListener(filterEventListener);

            filterPropertyWidget.setBackgroundColor(0x44000000);
            layContent.addView(filterPropertyWidget, lp);
            filterPropertyWidget.setVisibility(View.GONE);
        }
        return filterPropertyWidget;
    }

    private void showFilterPropertyWidget() {
        if (allPlaceWidget != null && allPlaceWidget.getVisibility() == View.VISIBLE)
            allPlaceWidget.setVisibility(View.GONE);
        if (buildFilterPropertyWidget().getVisibility() == View.VISIBLE) {
            refreshCheckedBtn(null);
            buildFilterPropertyWidget().setVisibility(View.GONE);
        } else {
            refreshCheckedBtn(btnFilter);
            buildFilterPropertyWidget().setVisibility(View.VISIBLE);
        }
    }

    /**
     * One error panel is reused for two cases. Its view id is set by the caller, and onClick
     * switches on that id. It is inserted at index 1, so layContent must already hold at least one
     * child, or ViewGroup.addView throws. Children at higher indexes draw above it.
     */
    private TryEgainErrorWidget buildErrorLayout() {
        if (layoutError == null) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            layoutError = new TryEgainErrorWidget(getContext());
            layoutError.setOnClickListener(this);
            layContent.addView(layoutError, 1, lp);
        }
        return layoutError;
    }

    private void hideErrorWidget() {
        if (layoutError != null && layoutError.getVisibility() == View.VISIBLE)
            layoutError.setVisibility(View.GONE);
    }

    private AllPlaceWidget.OnEventListener placeEventListener = new AllPlaceWidget.OnEventListener() {
        @Override
        public void onItemClick(Place palce, Place street) {
            gone();
            Logger.i("--->UN 成功侦测到地区选择事件, 地区：" + palce + ",商圈：" + street);

            btnPlace.setText(street != null ? street.name : (palce == null ? "筛选区域" : palce.name));
            mAreaId = palce == null ? null : palce.id;
            mStreetId = street != null ? street.id : null;
            // OR-ing in INIT makes the next load reset the list and show the progress dialog.
            state |= STATE_INIT;
            loadPropertyList();
        }

        @Override
        public void gone() {
            refreshCheckedBtn(null);
        }
    };
    private FilterPropertyWidget.OnEventListener filterEventListener = new FilterPropertyWidget.OnEventListener() {
        @Override
        public void onClickItem(Filter filter) {
            gone();
            Logger.i("--->UN 成功侦测到按条件筛选事件：" + filter);
            btnFilter.setText(filter == null ? "其他筛选" : filter.getName());
            // A null filter clears the order id, so the next request is sent without it.
            mOrderId = filter == null ? null : filter.getId();
            state |= STATE_INIT;
            loadPropertyList();
        }

        @Override
        public void gone() {
            refreshCheckedBtn(null);
        }
    };


    /**
     * 刷新当前选择按钮状态
     *
     * @param btn 当前选择按钮
     */
    private void refreshCheckedBtn(HasStateButton btn) {
        if (btnCurrentState != null)
            btnCurrentState.setChecked(false);
        btnCurrentState = btn;
        if (btnCurrentState != null)
            btnCurrentState.setChecked(true);
    }

    @Override
    public void onClick(View v) {
        // The error panel's id tells the two retry cases apart. The filter-load failure retries
        // the options request, and the empty list retries the list as a fresh INIT query.
        switch (v.getId()) {
            case R.id.err_lay_try_again:
                loadFilter();
                break;
            case R.id.err_none_list_data:
                state |= STATE_INIT;
                loadPropertyList();
                break;
            case R.id.ppy_lis_all_place:
                showAllPlaceWidget();
                break;
            case R.id.ppy_lis_filter:
                showFilterPropertyWidget();
                break;
            default:

                break;
        }
    }


    private ZrcListView.OnItemClickListener mItemClickListener = new ZrcListView.OnItemClickListener() {
        @Override
        public void onItemClick(ZrcListView parent, View view, int position, long id) {
            Logger.i("--->UN 点击一个item项目 ： " + position);
            Property p = adapter.getItem(position);

            Intent intent = new Intent(getContext(), CopyOfCarSpaceListActivity.class);
            intent.putExtra("id", p.getId());
            intent.putExtra("title", p.getName());
            startActivity(intent);
        }
    };


    private GetLocationListTask.CallBack mLocationCallBack = new GetLocationListTask.CallBack() {
        @Override
        public void onSuccess(ApiTaskInfo taskInfo, PageBean<LocationAndGrder2Property> info) {
            // The dialog is hidden before the result is checked, so it closes on both the
            // logic-error path and the success path.
            hideProgressDialog();
            if (GeneralUtils.checkResultHeadError(info)) {
                refreshUi(null);
                GeneralUtils.buildGeneralLogicError(getContext(), info);
            } else {
                refreshUi(info.getData());
            }
        }

        @Override
        public void onError(ApiTaskInfo taskInfo, CommonError error) {
            hideProgressDialog();
            refreshUi(null);
            GeneralUtils.buildGeneralHttpError(getContext(), taskInfo, error);
        }
    };

    /**
     * Null, from a header error or an HTTP failure, hides the filter bar and shows the panel
     * tagged for retrying the options request. Data fills both overlays, which also creates them
     * if they do not exist yet.
     */
    private void refreshUi(LocationAndGrder2Property data) {
        if (data == null) {
            layFilterContent.setVisibility(View.GONE);
            buildErrorLayout().setId(R.id.err_lay_try_again);
            buildErrorLayout().setVisibility(View.VISIBLE);
            buildErrorLayout().setErrorMsg("不存在此接口,点击重试!");
        } else {
            hideErrorWidget();
            layFilterContent.setVisibility(View.VISIBLE);
            buildAllPlaceWidget().setData(data.getPlaces());
            buildFilterPropertyWidget().setData(data.getFilters());
        }
    }

    private GetPropertyListTask.CallBack mPropertyCallBack = new GetPropertyListTask.CallBack() {
        @Override
        public void onSuccess(ApiTaskInfo taskInfo, PageBean<PropertyList> info) {
            hideProgressDialog();
            if (GeneralUtils.checkResultHeadError(info)) {
                refreshListUi(null);
                GeneralUtils.buildGeneralLogicError(getContext(), info);
            } else {
                refreshListUi(info.getData());
            }
        }

        @Override
        public void onError(ApiTaskInfo taskInfo, CommonError error) {
            hideProgressDialog();
            refreshListUi(null);
            GeneralUtils.buildGeneralHttpError(getContext(), taskInfo, error);
        }
    };


    /**
     * An empty or missing result clears the adapter and shows the refresh panel only for an INIT
     * query. After a failed refresh or load-more, the rows already shown stay. A non-empty result
     * stores the new page token, then replaces the rows for INIT or REFRESH, or appends them for
     * MORE.
     */
    private void refreshListUi(PropertyList info) {

        if (info == null || info.getPropertys() == null || info.getPropertys().size() == 0) {
            if ((state & STATE_INIT) == STATE_INIT) {
                buildErrorLayout().setId(R.id.err_none_list_data);
                buildErrorLayout().setVisibility(View.VISIBLE);
                buildErrorLayout().setErrorMsg("暂无数据，请点击刷新！");
                adapter.setItems(null);
            }
            clearState();
        } else {
            if (layoutError != null && layoutError.getVisibility() == View.VISIBLE)
                layoutError.setVisibility(View.GONE);
            nextPage = info.getNextval();
            if ((state & STATE_INIT) == STATE_INIT || (state & STATE_REFRESH) == STATE_REFRESH)
                adapter.setItems(info.getPropertys());
            if ((state & STATE_MORE) == STATE_MORE)
                adapter.addItems(info.getPropertys());
            clearState();
        }
    }

    /**
     * Ends the list view's pull indicator for the bits that were set. Load-more is enabled only
     * while nextPage is non-empty. Resetting state to NULL last is what lets refresh and loadMore
     * start another request.
     */
    private void clearState() {
        if ((state & STATE_INIT) == STATE_INIT || (state & STATE_REFRESH) == STATE_REFRESH)
            refreshListView.setRefreshSuccess();
        if ((state & STATE_MORE) == STATE_MORE)
            refreshListView.setLoadMoreSuccess();
        if (TextUtils.isEmpty(nextPage)) {
            Logger.i("--->UN 内容已经看光.");
            refreshListView.stopLoadMore();
        } else {
            refreshListView.startLoadMore();
        }
        state = STATE_NULL;
    }

    public class PropertyAdapter extends BaseAdapter {

        private List<Property> items;

        /**
         * One params object is shared by all rows, giving each a fixed scaled height of 222 units.
         */
        private final ZrcAbsListView.LayoutParams lp = new ZrcAbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UITools.XH(222));

        public PropertyAdapter() {
            items = new ArrayList<Property>();
        }

        /**
         * Always copies into the adapter's own list, so a null or empty argument just empties it.
         * Later changes to the passed list do not touch the rows.
         */
        public void setItems(List<Property> list) {
            if (list == null || list.size() == 0) {
                items.clear();
                notifyDataSetChanged();
            } else {
                items.clear();
                items.addAll(list);
                notifyDataSetChanged();
            }
        }

        /**
         * Appends the rows for load-more. A null or empty page leaves the list as it is and sends
         * no change notification.
         */
        public void addItems(List<Property> list) {
            if (list == null || list.size() == 0) {
                return;
            } else {
                items.addAll(list);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Property getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports the same id, 0, so the id passed to click listeners does not
            // identify a property.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are cast to PropertyItemView, which holds as long as this adapter is
            // the only source of row views. clearCacheData runs before setData so a reused row
            // does not keep the previous property's contents.
            PropertyItemView itemView;
            if (convertView == null) {
                itemView = new PropertyItemView(getContext());
                itemView.setLayoutParams(lp);
            } else {
                itemView = (PropertyItemView) convertView;
                itemView.clearCacheData();
            }
            itemView.setData(items.get(position));
            return itemView;
        }
    }

    /**
     * Intent extra keys for the longitude and latitude read in onCreate. Callers must pass
     * doubles, or getDoubleExtra falls back to -1.
     */
    public static final String EXTRA_LONG = "long";
    public static final String EXTRA_LAT = "lat";
}
