/*
 * Shows lessee orders as a paged list in a list view that supports pull-to-refresh and load-more.
 * The int field state is a bit set of INIT, REFRESH and MORE that records which load is in flight.
 * Gestures start a load only when state is NULL, while onResume and the retry tap start a first
 * load unless MORE is set. onLoad turns the bits into getLesseeList requests. Every reply, good or
 * failed, passes through mLesseeCallBack into refreshListUi and then clearState, which resets
 * state to NULL.
 */
package com.welbedor.carspaces.ui.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.lansanix.api.domain.ApiTaskInfo;
import com.lansanix.api.domain.CommonError;
import com.lansanix.bean.Lessee;
import com.lansanix.bean.LesseeList;
import com.lansanix.bean.PageBean;
import com.lansanix.core.GlobalApiTask;
import com.lansanix.core.task.GetLesseeListTask;
import com.lansanix.utils.Logger;
import com.welbedor.carspaces.R;
import com.welbedor.carspaces.ui.TenantInfoActivity;
import com.welbedor.carspaces.ui.view.listview.zrc.CustomListView;
import com.welbedor.carspaces.ui.view.listview.zrc.ZrcAbsListView;
import com.welbedor.carspaces.ui.widget.TenantItemView;
import com.welbedor.carspaces.ui.widget.error.TryEgainErrorWidget;
import com.welbedor.utils.GeneralUtils;
import com.welbedor.utils.UITools;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 承租明细列表
 * </p>
 */
public class TenantDetailsFragment extends AbsTitleFragment implements
        View.OnClickListener {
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
    // 状态请求码 初始化
    private int state = STATE_INIT;
    /**
     * The list is child 0; the error widget, once built, becomes child 1 and is drawn over the
     * list.
     */
    private FrameLayout layContent;
    private CustomListView refreshListView;
    private TryEgainErrorWidget layoutError;
    /**
     * Page token from the last non-empty reply, used only by load-more. An empty or failed reply
     * leaves it unchanged, so the next load-more asks for the same page again.
     */
    private String nextPage;
    private CustomAdapter adapter;

    @Override
    public String getTitle() {
        return "承租订单";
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
                // Both gestures are ignored while any bit is set. For example, an idle pull sets
                // state from 0 to 2, and the first page is requested without the dialog.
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
        // Runs on every resume, so returning to this screen fetches the first page again with the
        // dialog and replaces the rows, unless a load-more reply is pending: that one is appended.
        if ((state & STATE_MORE) != STATE_MORE) {
            state |= STATE_INIT;
            onLoad();
        }
    }

    /**
     * Sends at most two requests: the first page when INIT or REFRESH is set, and nextPage when
     * MORE is set. State 3 gives one first-page request with the dialog; state 4 asks only for
     * nextPage. Both requests share one callback, so a reply is told apart only by the bits still
     * set when it arrives.
     */
    private void onLoad() {
        if ((state & STATE_INIT) == STATE_INIT // 当前状态为Init
                || (state & STATE_REFRESH) == STATE_REFRESH) { // 当前状态为刷新
            if ((state & STATE_INIT) == STATE_INIT) { // 如果是第一次 显示对话框
                showProgressDialog();
            }
            // A null page means the first page, whose rows replace the list.
            GlobalApiTask.i().getLesseeList(null, mLesseeCallBack);
        }

        if ((state & STATE_MORE) == STATE_MORE) { // 加载更多状态 则加载下一页
            GlobalApiTask.i().getLesseeList(nextPage, mLesseeCallBack);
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
     * 获取错误提示视图，没有则创建并添加到内容布局
     *
     * @return 错误提示视图
     */
    private TryEgainErrorWidget buildErrorLayout() {
        // Built once; the three calls in refreshListUi all get the same instance.
        if (layoutError == null) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            layoutError = new TryEgainErrorWidget(getActivity());
            layoutError.setOnClickListener(this);
            // The list is the only child at this point, so index 1 puts the widget last and on
            // top.
            layContent.addView(layoutError, 1, lp);
        }
        return layoutError;
    }

    /**
     * <p>
     * 更新列表UI.
     * </p>
     *
     * @param info info
     */
    private void refreshListUi(LesseeList info) {
        // Empty data, a failed request and a head error all arrive here as empty. Only a first
        // load shows the widget and clears the rows; an empty refresh or load-more keeps the rows
        // already shown.
        if (info == null || info.getLessees() == null
                || info.getLessees().size() == 0) {
            if ((state & STATE_INIT) == STATE_INIT) { // 第一次加载没有数据
                // This id routes the widget's tap to the retry case in onClick.
                buildErrorLayout().setId(R.id.err_none_list_data);
                buildErrorLayout().setVisibility(View.VISIBLE);
                buildErrorLayout().setErrorMsg("暂无数据，请点击刷新！");
                adapter.setItems(null); // 清空数据
            }
            clearState(); // 不管刷新还是更多，都清空状态
        } else {
            if (layoutError != null
                    && layoutError.getVisibility() == View.VISIBLE) {
                layoutError.setVisibility(View.GONE);
            }
            nextPage = info.getNextVal(); // 设置下一页面标记
            // INIT or REFRESH replaces the rows and MORE appends, so 20 rows plus a load-more page
            // of 10 gives 30. A reply handled while state is already NULL changes no rows, only
            // nextPage and the footer.
            if ((state & STATE_INIT) == STATE_INIT
                    || (state & STATE_REFRESH) == STATE_REFRESH) {
                adapter.setItems(info.getLessees());
            }

            if ((state & STATE_MORE) == STATE_MORE) { // 加载更多状态，追加数据
                adapter.addItems(info.getLessees());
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
        // Runs before state is reset at the end, because it reads the bits to choose which
        // indicator to end.
        if ((state & STATE_INIT) == STATE_INIT
                || (state & STATE_REFRESH) == STATE_REFRESH) {
            refreshListView.setRefreshSuccess();
        }

        if ((state & STATE_MORE) == STATE_MORE) { // 加载更多状态，结束加载更多
            refreshListView.setLoadMoreSuccess();
        }

        // TextUtils.isEmpty counts both null and "" as the last page and turns load-more off; any
        // other token turns it back on.
        if (TextUtils.isEmpty(nextPage)) { // 下一页没有标记
            Logger.i("--->UN 内容已经看光.");
            refreshListView.stopLoadMore();
        } else {
            refreshListView.startLoadMore();
        }
        state = STATE_NULL; // 一次加载已经完毕，状态置为空，等待下一次加载
    }

    /**
     * Both methods hide the dialog and then go through refreshListUi, so state returns to NULL
     * after every reply. After that, GeneralUtils is handed the reply or the error.
     */
    private GetLesseeListTask.CallBack mLesseeCallBack = new GetLesseeListTask.CallBack() {
        public void onSuccess(ApiTaskInfo taskInfo, PageBean<LesseeList> info) {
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
    public class CustomAdapter extends BaseAdapter implements
            View.OnClickListener {
        private List<Lessee> items = new ArrayList<Lessee>();
        /**
         * One LayoutParams instance is shared by every row, giving each row full width and the
         * same fixed height.
         */
        private final ZrcAbsListView.LayoutParams lp = new ZrcAbsListView.LayoutParams(
                ZrcAbsListView.LayoutParams.MATCH_PARENT, UITools.XH(224)); // 标准
        // item
        // 高度

        public void setItems(List<Lessee> list) {
            // Null and empty both only clear, so setItems(null) empties the list.
            if (list == null || list.size() == 0) {
                items.clear();
                notifyDataSetChanged();
                return;
            }
            items.clear();
            items.addAll(list);
            notifyDataSetChanged();
        }

        public void addItems(List<Lessee> list) {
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
        public Lessee getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TenantItemView itemView = null;
            // A new row is built, sized and given the click listener only when there is no view to
            // reuse; setData rebinds the row every time.
            if (convertView == null) {
                itemView = new TenantItemView(mContext);
                itemView.setLayoutParams(lp);
                itemView.setOnClickListener(this);
            } else {
                itemView = (TenantItemView) convertView;
            }
            itemView.setData(items.get(position));
            return itemView;
        }

        /**
         * Reads the Lessee from the tapped row view itself rather than from a position. putExtra
         * with this object compiles only if Lessee is Parcelable or Serializable.
         */
        @Override
        public void onClick(View v) {
            Logger.i("--->UN 点击一个item！！");
            if (v instanceof TenantItemView) {
                TenantItemView itemView = (TenantItemView) v;
                Lessee lessee = itemView.getLessee();
                Intent intent = new Intent(mContext, TenantInfoActivity.class);
                intent.putExtra("data", lessee);
                mContext.startActivity(intent);
            }
        }
    }
}
