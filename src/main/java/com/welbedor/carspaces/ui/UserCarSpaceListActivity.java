/*
 * Lists the user's parking spaces in a swipeable pull-to-refresh list. onResume, pull-to-refresh,
 * the empty-state widget and a successful offline all call onLoad, which always requests the whole
 * list through mCallBack. mCallBack either replaces the adapter items or shows a lazily built
 * error overlay and clears them. Tapping a row opens UserCarSpaceInfoActivity with that CarSpace.
 * Row views report delete and offline actions to CarsAdapter, which confirms with a dialog, then
 * removes the item locally or reloads the list.
 */
package com.welbedor.carspaces.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.lansanix.api.domain.ApiTaskInfo;
import com.lansanix.api.domain.CommonError;
import com.lansanix.bean.CarSpace;
import com.lansanix.bean.PageBean;
import com.lansanix.core.GlobalApiTask;
import com.lansanix.core.task.DeleteUserCarSpaceTask;
import com.lansanix.core.task.GetUserCarSpaceListTask;
import com.lansanix.core.task.OfflineUserCarSpaceTask;
import com.welbedor.carspaces.R;
import com.welbedor.carspaces.ui.dialog.DialogInformation;
import com.welbedor.carspaces.ui.view.listview.zrc.ZrcAbsListView;
import com.welbedor.carspaces.ui.view.listview.zrc.ZrcListView;
import com.welbedor.carspaces.ui.widget.SwipeUserCarSpaceItemView;
import com.welbedor.carspaces.ui.widget.error.TryEgainErrorWidget;
import com.welbedor.utils.GeneralUtils;
import com.welbedor.utils.UITools;
import com.beldatia.CustomSwipeListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户车位列表界面
 */
public class UserCarSpaceListActivity extends AbsBaseTitleActivity implements View.OnClickListener {
    private CustomSwipeListView refreshListView;
    private CarsAdapter adapter;
    private String nextPage;
    // 错误提示界面
    private TryEgainErrorWidget layoutError;
    /**
     * Container that receives the error overlay at child index 1.
     */
    private FrameLayout layContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_user_car_space_list, "我的车位");
        initViews();
    }

    private void initViews() {
        // The title button reports to this activity's onClick, which opens AddCarSpaceActivity.
        buildCustomTextView4Title(R.id.title_car_space_add, "新建　 ", this);
        layContent = (FrameLayout) findViewById(R.id.car_space_content);
        refreshListView = (CustomSwipeListView) findViewById(R.id.car_space_list);

        // The swipe list's left offset is the screen width minus a fixed amount computed by
        // UITools.
        refreshListView.setOffsetLeft(UITools.SCREEN_WIDTH - UITools.XW(320));
        // Load-more is stopped at once; items only arrive through full reloads that replace the
        // adapter contents.
        refreshListView.stopLoadMore();

        adapter = new CarsAdapter();
        refreshListView.setAdapter(adapter);
        refreshListView.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                // Opened rows are closed before reloading, so no row stays swiped open while the
                // list is replaced.
                refreshListView.closeOpenedItems();
                onLoad();
            }
        });
        refreshListView.setOnSwipeEventListener(new CustomSwipeListView.OnSwipeEventListener() {
            @Override
            public void clickItem(int position) {
                // 跳转到车位详情页
                CarSpace space = adapter.getItem(position);
                Intent intent = new Intent(getContext(), UserCarSpaceInfoActivity.class);
                // Passing a CarSpace under EXTRA_DATA makes the detail screen take its branch with
                // the edit button.
                intent.putExtra(UserCarSpaceInfoActivity.EXTRA_DATA, space);
                startActivity(intent);
            }
        });
    }

    /**
     * Takes no page argument, so every load fetches the full list and setItems replaces all rows.
     */
    private void onLoad() {
        GlobalApiTask.i().getUserCarSpaceList(mCallBack);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (refreshListView != null) {
            refreshListView.closeOpenedItems();
        }
        showProgressDialog();
        onLoad();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_car_space_add:
                startActivity(new Intent(getContext(), AddCarSpaceActivity.class));
                break;
            // This id is given to the error overlay in the empty-list case, so tapping the overlay
            // retries the load.
            case R.id.err_none_list_data:
                showProgressDialog();
                onLoad();
                break;
        }
    }

    Handler mHandler = new Handler();

    /**
     * Holds the CarSpace rows and is the event listener of every row view for delete and offline
     * actions.
     */
    public class CarsAdapter extends BaseAdapter implements SwipeUserCarSpaceItemView.OnEventListener {
        private List<CarSpace> items = new ArrayList<>();

        /**
         * One LayoutParams instance with a fixed height is shared by all row views.
         */
        private final ZrcAbsListView.LayoutParams lp = new ZrcAbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UITools.XH(224));

        public CarsAdapter() {
        }

        /**
         * Replaces the contents; null or empty input leaves an empty list and still notifies the
         * view.
         */
        public void setItems(List<CarSpace> list) {
            if (list == null || list.size() == 0) {
                items.clear();
                notifyDataSetChanged();
                return;
            }
            items.clear();
            items.addAll(list);
            notifyDataSetChanged();
        }

        /**
         * Appends to the current items; null or empty input returns without notifying.
         */
        public void addItems(List<CarSpace> list) {
            if (list == null || list.size() == 0) {
                return;
            }
            items.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public CarSpace getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeUserCarSpaceItemView itemView;
            // A new row view registers this adapter as its listener once, and recycled views are
            // cast back, so every row view is assumed to be a SwipeUserCarSpaceItemView.
            if (convertView == null) {
                itemView = new SwipeUserCarSpaceItemView(getContext());
                itemView.setOnEventListener(this);
                itemView.setLayoutParams(lp);
            } else {
                itemView = (SwipeUserCarSpaceItemView) convertView;
            }
            // The position is passed on every bind because a recycled view may now show a
            // different row.
            itemView.setData(position, items.get(position));
            return itemView;
        }

        @Override
        public void deleteItem(final CarSpace space) {
            refreshListView.closeOpenedItems();
            DialogInformation dlg = new DialogInformation(getContext());
            dlg.setData("您确定要删除该车位信息吗？");
            dlg.setOnEventListener(new DialogInformation.OnEventListener() {
                @Override
                public void result(boolean sure) {
                    if (sure) {
                        showProgressDialog();
                        GlobalApiTask.i().deleteUserCarSpace(space.getParkid(), new DeleteUserCarSpaceTask.CallBack() {
                            @Override
                            public void onSuccess(ApiTaskInfo taskInfo, PageBean<?> info) {
                                hideProgressDialog();
                                if (GeneralUtils.checkResultHeadError(info)) {
                                    GeneralUtils.buildGeneralLogicError(getContext(), info);
                                } else {
                                    UITools.ShowSuccessCustomToast(getContext(), "\n删除成功\n");
                                    items.remove(space);
                                    notifyDataSetChanged();
                                    refreshListView.closeOpenedItems();
                                }
                            }

                            @Override
                            public void onError(ApiTaskInfo taskInfo, CommonError error) {
                                hideProgressDialog();
                                GeneralUtils.buildGeneralHttpError(getContext(), taskInfo, error);
                            }
                        });
                    }
                }
            });
            dlg.show();
        }

        @Override
        public void offline(final CarSpace space) {
            refreshListView.closeOpenedItems();
            DialogInformation dlg = new DialogInformation(getContext());
            dlg.setData("您确定要下线该车位信息吗？");
            dlg.setOnEventListener(new DialogInformation.OnEventListener() {
                @Override
                public void result(boolean sure) {
                    if (sure) {
                        showProgressDialog();
                        GlobalApiTask.i().offlineUserCarSpace(space.getParkid(), new OfflineUserCarSpaceTask.CallBack() {
                            @Override
                            public void onSuccess(ApiTaskInfo taskInfo, PageBean<?> info) {
                                hideProgressDialog();
                                if (GeneralUtils.checkResultHeadError(info)) {
                                    GeneralUtils.buildGeneralLogicError(getContext(), info);
                                } else {
                                    UITools.ShowSuccessCustomToast(getContext(), "\n下线成功\n");
                                    showProgressDialog();
                                    onLoad();
                                }
                            }

                            @Override
                            public void onError(ApiTaskInfo taskInfo, CommonError error) {
                                hideProgressDialog();
                                GeneralUtils.buildGeneralHttpError(getContext(), taskInfo, error);
                            }
                        });
                    }
                }
            });
            dlg.show();
        }
    }

    /**
     * Three outcomes: a header error marks the refresh failed and keeps the current rows; an empty
     * list shows the overlay and clears the rows; otherwise the overlay is hidden and the rows are
     * replaced.
     */
    private GetUserCarSpaceListTask.CallBack mCallBack = new GetUserCarSpaceListTask.CallBack() {
        @Override
        public void onSuccess(ApiTaskInfo taskInfo, PageBean<List<CarSpace>> info) {
            hideProgressDialog();
            if (GeneralUtils.checkResultHeadError(info)) {
                refreshListView.setRefreshFail(info.getErrorMsg());
                GeneralUtils.buildGeneralLogicError(getContext(), info);
            } else if (info.getData() == null || info.getData().size() == 0) {
                // buildErrorLayout creates the overlay only on its first call, so these three
                // calls all act on the same widget.
                buildErrorLayout().setId(R.id.err_none_list_data);
                buildErrorLayout().setVisibility(View.VISIBLE);
                buildErrorLayout().setErrorMsg("亲，您还没有添加车位哦！\r\n点击右上角按钮，快速新建自己的车位吧~");
                refreshListView.setRefreshFail("暂无数据");
                adapter.setItems(null);
            }
            else {
                // The overlay is only hidden if it was created and is visible; otherwise it is
                // left alone.
                if (layoutError != null && layoutError.getVisibility() == View.VISIBLE) {
                    layoutError.setVisibility(View.GONE);
                }
                refreshListView.setRefreshSuccess();
                adapter.setItems(info.getData());
            }
        }

        @Override
        public void onError(ApiTaskInfo taskInfo, CommonError error) {
            hideProgressDialog();
            // A transport failure marks the refresh failed but keeps the rows already shown.
            refreshListView.setRefreshFail();
            GeneralUtils.buildGeneralHttpError(getContext(), taskInfo, error);
        }
    };

    /**
     * The overlay is created lazily and clicks on it go to onClick. addView at index 1 requires
     * layContent to already hold at least one child and puts the overlay above the first.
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
}
