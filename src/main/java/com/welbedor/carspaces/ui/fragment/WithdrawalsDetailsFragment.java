/*
 * Shows withdrawal records in a paged list with pull-to-refresh and load-more. Which load is
 * running is kept as bits in state; refresh and load-more begin only from NULL, while resume and
 * retry add INIT unless MORE is set. onLoad picks the first page or nextPage for
 * getWithdrawalsList. Every reply reaches mCallBack, then refreshListUi to update rows and the
 * error widget, and then clearState to end the indicators and reset state, which lets the next
 * load begin.
 */
package com.welbedor.carspaces.ui.fragment;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.lansanix.api.domain.ApiTaskInfo;
import com.lansanix.api.domain.CommonError;
import com.lansanix.bean.PageBean;
import com.lansanix.bean.Withdrawals;
import com.lansanix.bean.WithdrawalsList;
import com.lansanix.core.GlobalApiTask;
import com.lansanix.core.task.GetWithdrawalsListTask;
import com.lansanix.utils.Logger;
import com.welbedor.carspaces.R;
import com.welbedor.carspaces.ui.view.listview.zrc.CustomListView;
import com.welbedor.carspaces.ui.view.listview.zrc.ZrcAbsListView;
import com.welbedor.carspaces.ui.widget.DefTextItemView;
import com.welbedor.carspaces.ui.widget.error.TryEgainErrorWidget;
import com.welbedor.utils.GeneralUtils;
import com.welbedor.utils.UITools;

import java.util.ArrayList;
import java.util.List;

/**
 * 提现记录
 */
public class WithdrawalsDetailsFragment extends AbsTitleFragment implements
        View.OnClickListener {
    /**
     * The list is the first child; the error widget is added later at index 1 so it covers the
     * list.
     */
    private FrameLayout layContent;
    private CustomListView refreshListView;
    private TryEgainErrorWidget layoutError;
    /**
     * Updated only by a reply with rows. After an empty or failed load-more it keeps its value,
     * and the footer stays on for another try at the same page.
     */
    private String nextPage;
    private CustomAdapter adapter;

    /**
     * 第一次初始化
     */
    private static final int STATE_INIT = 1;
    /**
     * 下拉刷新
     */
    private static final int STATE_REFRESH = 2;
    /**
     * 上拉加载更多
     */
    private static final int STATE_MORE = 4;
    /**
     * 无状态
     */
    private static final int STATE_NULL = 0;
    /**
     * 状态请求码
     */
    private int state = STATE_INIT;

    @Override
    public String getTitle() {
        return "提现记录";
    }

    @Override
    protected void createView() {
        layContent = new FrameLayout(getActivity());
        refreshListView = new CustomListView(getActivity());
        layContent.addView(refreshListView);
        setContent(layContent);
        adapter = new CustomAdapter();
        refreshListView.setAdapter(adapter);
        refreshListView.setOnEventListener(new CustomListView.OnEventListener() {
            @Override
            public void refresh() {
                // Accepted only when idle: state 0 becomes 2 for a pull or 4 for load-more, and
                // any other state drops the gesture.
                if (state == STATE_NULL) { // 如果当前请求为 null 状态，则继续处理
                    // 追加刷新状态
                    state |= STATE_REFRESH;
                    onLoad();
                }
            }

            @Override
            public void loadMore() {
                if (state == STATE_NULL) { // 如果当前请求为 null 状态，则继续处理
                    // 追加加载更多状态
                    state |= STATE_MORE;
                    onLoad();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume fetches the first page again with the dialog, replacing the rows when the
        // reply has data, unless a load-more reply is pending.
        if ((state & STATE_MORE) != STATE_MORE) {
            state |= STATE_INIT;
            onLoad();
        }
    }

    /**
     * Maps bits to requests. INIT or REFRESH fetch the first page, with the dialog only for INIT,
     * and MORE fetches nextPage. The reply cannot be matched to its request, only to the bits set
     * at the time it is handled.
     */
    private void onLoad() {
        if ((state & STATE_INIT) == STATE_INIT
                || (state & STATE_REFRESH) == STATE_REFRESH) {
            if ((state & STATE_INIT) == STATE_INIT) { // 如果是第一次 显示对话框
                showProgressDialog();
            }
            // 请求第一页
            GlobalApiTask.i().getWithdrawalsList(null, mCallBack);
        }
        // Pages forward with the token from the latest non-empty reply.
        if ((state & STATE_MORE) == STATE_MORE) { // 加载更多状态 则加载下一页
            GlobalApiTask.i().getWithdrawalsList(nextPage, mCallBack);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.err_none_list_data:
                // A retry counts as a first load, so the dialog shows again. Like refresh() and
                // loadMore(), it waits while a load-more reply is pending.
                if ((state & STATE_MORE) != STATE_MORE) {
                    state |= STATE_INIT;
                    onLoad();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Lazy single instance: the first call creates it, and later calls return it unchanged.
     */
    private TryEgainErrorWidget buildErrorLayout() {
        if (layoutError == null) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            layoutError = new TryEgainErrorWidget(getActivity());
            layoutError.setOnClickListener(this);
            layContent.addView(layoutError, 1, lp);
        }
        return layoutError;
    }

    /**
     * A failure, a head error and an empty page all come in as empty. Only during a first load
     * does the widget appear and the rows clear; otherwise the rows stay as they are.
     */
    private void refreshListUi(WithdrawalsList info) {
        if (info == null || info.getWithdrawals() == null
                || info.getWithdrawals().size() == 0) {
            if ((state & STATE_INIT) == STATE_INIT) { // 第一次加载没有数据
                // Lets the widget's tap trigger the retry case in onClick.
                buildErrorLayout().setId(R.id.err_none_list_data);
                buildErrorLayout().setVisibility(View.VISIBLE);
                buildErrorLayout().setErrorMsg("暂无提现记录,点击刷新!");
                adapter.setItems(null); // 清空数据
            }
            clearState(); // 不管刷新还是更多，都清空状态
        } else {
            if (layoutError != null
                    && layoutError.getVisibility() == View.VISIBLE) {
                layoutError.setVisibility(View.GONE);
            }
            // Taken from the reply before the rows change, for clearState to use.
            nextPage = info.getNextVal(); // 设置下一页面标记
            // Replace on a first load or refresh, append on load-more: 8 rows plus a page of 12
            // gives 20. If state is NULL when the reply is handled, no rows change.
            if ((state & STATE_INIT) == STATE_INIT
                    || (state & STATE_REFRESH) == STATE_REFRESH) {
                adapter.setItems(info.getWithdrawals());
            }

            if ((state & STATE_MORE) == STATE_MORE) { // 加载更多状态，追加数据
                adapter.addItems(info.getWithdrawals());
            }
            clearState();
        }

    }

    /**
     * <p>
     * 该方法是为了 清空加载状态 Refresh and/Or LoadMore
     * </p>
     */
    private void clearState() {
        // Reads the bits, so the reset to NULL has to come last.
        if ((state & STATE_INIT) == STATE_INIT
                || (state & STATE_REFRESH) == STATE_REFRESH) {
            refreshListView.setRefreshSuccess();
        }

        if ((state & STATE_MORE) == STATE_MORE) { // 加载更多状态，结束加载更多
            refreshListView.setLoadMoreSuccess();
        }

        // Null or "" means no further page and disables load-more; any token enables it.
        if (TextUtils.isEmpty(nextPage)) { // 下一页没有标记
            Logger.i("--->UN 内容已经看光.");
            refreshListView.stopLoadMore();
        } else {
            refreshListView.startLoadMore();
        }
        state = STATE_NULL; // 一次加载已经完毕，状态置为空，等待下一次加载
    }

    /**
     * Success, head error and network error all call refreshListUi, so every reply ends with state
     * at NULL. The failure paths then pass the details to GeneralUtils.
     */
    private GetWithdrawalsListTask.CallBack mCallBack = new GetWithdrawalsListTask.CallBack() {
        public void onSuccess(ApiTaskInfo taskInfo, PageBean<WithdrawalsList> info) {
            hideProgressDialog(); // 关闭加载提示
            if (GeneralUtils.checkResultHeadError(info)) { // 监测Head错误
                refreshListUi(null); // 刷新列表UI
                GeneralUtils.buildGeneralLogicError(getActivity(), info);
            } else {
                refreshListUi(info.getData());
            }

        }

        @Override
        public void onError(ApiTaskInfo taskInfo, CommonError error) {
            hideProgressDialog(); // 关闭加载提示
            refreshListUi(null); // 刷新列表UI
            GeneralUtils.buildGeneralHttpError(getActivity(), taskInfo, error);
        }
    };

    /**
     * <p>
     * 列表适配器
     * </p>
     */
    public class CustomAdapter extends BaseAdapter {
        private List<Withdrawals> items = new ArrayList<Withdrawals>();
        /**
         * A single instance shared across all rows fixes their width and height.
         */
        private final ZrcAbsListView.LayoutParams lp = new ZrcAbsListView.LayoutParams(
                ZrcAbsListView.LayoutParams.MATCH_PARENT, UITools.XH(180)); // 标准
        // item
        // 高度

        public void setItems(List<Withdrawals> list) {
            // Null or empty means clear the rows and refresh the view.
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
         * An empty or null page adds nothing and sends no notification.
         */
        public void addItems(List<Withdrawals> list) {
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
        public Withdrawals getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DefTextItemView itemView = null;
            // A new row is built and sized only when there is no view to reuse; setData then binds
            // the row for this position.
            if (convertView == null) {
                itemView = new DefTextItemView(mContext);
                itemView.setLayoutParams(lp);
            } else {
                itemView = (DefTextItemView) convertView;
            }
            itemView.setData(items.get(position));
            return itemView;
        }
    }
}
