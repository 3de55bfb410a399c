/*
 * Lists the user's cars in a pull-to-refresh swipe list and deletes a car after confirmation. Cars
 * are reloaded on every onResume and on every pull-down. All load results pass through refreshUi,
 * which fills the adapter or shows a lazily created empty-state widget whose click reloads. Unlike
 * the bank card screen, tapping a row does nothing and no result is returned. A delete names the
 * Car itself instead of a position.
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
import com.lansanix.bean.Car;
import com.lansanix.bean.PageBean;
import com.lansanix.core.GlobalApiTask;
import com.lansanix.core.task.DeleteUserCarTask;
import com.lansanix.core.task.GetUserCarListTask;
import com.lansanix.utils.Logger;
import com.welbedor.carspaces.R;
import com.welbedor.carspaces.ui.dialog.DialogInformation;
import com.welbedor.carspaces.ui.view.listview.zrc.ZrcAbsListView;
import com.welbedor.carspaces.ui.view.listview.zrc.ZrcListView;
import com.welbedor.carspaces.ui.widget.SwipeCarItemView;
import com.welbedor.carspaces.ui.widget.error.TryEgainErrorWidget;
import com.welbedor.utils.GeneralUtils;
import com.welbedor.utils.UITools;
import com.beldatia.CustomSwipeListView;

import java.util.ArrayList;
import java.util.List;

public class UserCarListActivity extends AbsBaseTitleActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_car_list, "我的车辆");
        initViews();
    }

    private void initViews() {
        // The activity handles the title button in onClick, where it opens the add-car screen.
        buildCustomTextView4Title(R.id.title_user_car_add, "新建　 ", this);
        layContent = (FrameLayout) findViewById(R.id.car_lay_content);
        refreshListView = (CustomSwipeListView) findViewById(R.id.car_list);
        // The offset is the screen width minus the scaled 160; for example, 1080 minus an XW(160)
        // of 240 gives 840.
        refreshListView.setOffsetLeft(UITools.SCREEN_WIDTH - UITools.XW(160));
        adapter = new CarsAdapter();
        refreshListView.setAdapter(adapter);
        refreshListView.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                Logger.i("--->UN 下拉刷新");
                // Open rows are closed before the reload so none stays swiped over replaced data.
                refreshListView.closeOpenedItems();
                onLoad();
            }
        });
        refreshListView.stopLoadMore();
        refreshListView.setOnSwipeEventListener(new CustomSwipeListView.OnSwipeEventListener() {
            @Override
            public void clickItem(int position) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both mCallBack paths hide this dialog, so every onResume load ends with it dismissed.
        showProgressDialog();
        onLoad();
    }

    private CustomSwipeListView refreshListView;
    private CarsAdapter adapter;
    private String nextPage;

    /**
     * Holds the cars shown by refreshListView and listens to every row view, so a row's delete
     * action calls deleteItem with the Car the row was bound to.
     */
    public class CarsAdapter extends BaseAdapter implements SwipeCarItemView.OnEventListener {
        private final List<Car> items = new ArrayList<Car>();
        /**
         * Rows match the parent width and take a height scaled from 224.
         */
        private final ZrcAbsListView.LayoutParams lp = new ZrcAbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UITools.XH(224));

        /**
         * Replaces the contents; null or an empty list clears the adapter, and both branches
         * notify the list.
         */
        public void setItems(List<Car> list) {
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
         * Appends; null or an empty list is ignored and sends no notification.
         */
        public void addItems(List<Car> list) {
            if (list == null || list.size() == 0) {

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
        public Car getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            SwipeCarItemView itemView;
            if (convertView == null) {
                itemView = new SwipeCarItemView(getContext());
                itemView.setLayoutParams(lp);
                itemView.setOnEventListener(this);
            } else {
                itemView = (SwipeCarItemView) convertView;
            }
            itemView.setData(position, items.get(position));
            return itemView;
        }

        @Override
        public void deleteItem(final Car car) {
            refreshListView.closeOpenedItems();
            DialogInformation dlg = new DialogInformation(getContext());
            dlg.setData("您确定要删除该车辆信息吗？");
            dlg.setOnEventListener(new DialogInformation.OnEventListener() {
                @Override
                public void result(boolean sure) {
                    if (sure) {
                        showProgressDialog();
                        GlobalApiTask.i().deleteUserCar(car.getId(), new DeleteUserCarTask.CallBack() {
                            @Override
                            public void onSuccess(ApiTaskInfo taskInfo, PageBean<?> info) {
                                hideProgressDialog();
                                if (GeneralUtils.checkResultHeadError(info)) {
                                    GeneralUtils.buildGeneralLogicError(getContext(), info);
                                } else {
                                    UITools.ShowSuccessCustomToast(getContext(), "\n删除成功\n");
                                    // remove(Object) finds the car by equals, so the match does
                                    // not depend on the row's index.
                                    items.remove(car);
                                    notifyDataSetChanged();
                                    // Deleting the last car switches the screen to the empty state
                                    // through refreshUi(null).
                                    if (items == null || items.size() == 0) {
                                        refreshUi(null);
                                    }
                                }
                            }

                            @Override
                            public void onError(ApiTaskInfo taskInfo,
                                                CommonError error) {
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

    private void onLoad() {
        // One call fetches the whole list, with no paging, and reports to mCallBack.
        GlobalApiTask.i().getUserCarList(mCallBack);
    }

    private GetUserCarListTask.CallBack mCallBack = new GetUserCarListTask.CallBack() {
        @Override
        public void onSuccess(ApiTaskInfo taskInfo, PageBean<List<Car>> info) {
            hideProgressDialog();
            // A header error clears the list and shows the empty state, then shows the logic-error
            // message.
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
            // Network failures also leave an empty list with the retry widget visible.
            refreshUi(null);
            GeneralUtils.buildGeneralHttpError(getContext(), taskInfo, error);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_user_car_add:
                startActivity(new Intent(getContext(), AddUserCarAcitivity.class));
                break;

            // This case is the empty-state widget, whose id is set in refreshUi; clicking it
            // reloads with a progress dialog.
            case R.id.err_none_list_data:
                showProgressDialog();
                onLoad();
                break;
        }
    }

    /**
     * Null or empty input shows the empty state and clears the adapter; otherwise it hides any
     * visible empty state and shows the cars.
     */
    private void refreshUi(List<Car> cars) {
        if (cars == null || cars.size() == 0) {
            // The id lets the widget's clicks reach the err_none_list_data case in onClick.
            buildErrorLayout().setId(R.id.err_none_list_data);
            buildErrorLayout().setVisibility(View.VISIBLE);
            buildErrorLayout().setErrorMsg("亲，您还没有添加车辆哦！\r\n点击右上角按钮，快速添加自己的车辆吧~");
            refreshListView.setRefreshFail("暂无数据");
            adapter.setItems(null);
        } else {
            // layoutError is null until the first empty result, hence the null check.
            if (layoutError != null && layoutError.getVisibility() == View.VISIBLE) {
                layoutError.setVisibility(View.GONE);
            }
            refreshListView.setRefreshSuccess();
            adapter.setItems(cars);
        }
    }

    Handler mHandler = new Handler();

    private FrameLayout layContent;
    private TryEgainErrorWidget layoutError;

    private TryEgainErrorWidget buildErrorLayout() {
        if (layoutError == null) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            layoutError = new TryEgainErrorWidget(getContext());
            layoutError.setOnClickListener(this);
            // Built once and added as the second child of layContent at full size, so it is drawn
            // over the first child; later calls reuse it.
            layContent.addView(layoutError, 1, lp);
        }
        return layoutError;
    }
}
