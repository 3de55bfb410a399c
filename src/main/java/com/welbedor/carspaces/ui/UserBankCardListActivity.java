/*
 * Shows the user's bank cards in a pull-to-refresh swipe list and deletes a card after a
 * confirmation dialog. The list is fetched from the API on every onResume and on every pull-down.
 * Each load result, success or failure, goes through refreshUi. refreshUi either fills the adapter
 * or shows an empty-state widget, which is created on first need and reloads the list when
 * clicked. When started with type 1, tapping a card returns it to the caller and finishes.
 * Returning from the add-card screen triggers onResume, which reloads the list.
 */
package com.welbedor.carspaces.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.lansanix.api.domain.ApiTaskInfo;
import com.lansanix.api.domain.CommonError;
import com.lansanix.bean.BankCard;
import com.lansanix.bean.PageBean;
import com.lansanix.core.GlobalApiTask;
import com.lansanix.core.task.DeleteUserBankCardTask;
import com.lansanix.core.task.GetUserBankCardListTask;
import com.lansanix.utils.Logger;
import com.welbedor.carspaces.R;
import com.welbedor.carspaces.ui.dialog.DialogInformation;
import com.welbedor.carspaces.ui.view.listview.zrc.ZrcAbsListView;
import com.welbedor.carspaces.ui.view.listview.zrc.ZrcListView;
import com.welbedor.carspaces.ui.widget.SwipeBankCardItemView;
import com.welbedor.carspaces.ui.widget.error.TryEgainErrorWidget;
import com.welbedor.utils.GeneralUtils;
import com.welbedor.utils.UITools;
import com.beldatia.CustomSwipeListView;

import java.util.ArrayList;
import java.util.List;

public class UserBankCardListActivity extends AbsBaseTitleActivity implements View.OnClickListener {
    /**
     * Intent extra key read in onCreate; when the caller omits it, type is 0.
     */
    public static final String EXTRA_PAGE_TYPE = "type";
    /**
     * Result code passed to setResult when a card is picked in type 1 mode; the card goes under
     * the extra "data".
     */
    public static final int SUCCESS_CODE = 2001;
    /**
     * Only the value 1 is checked, and it turns item taps into a pick-and-return action; any other
     * value makes taps do nothing.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getIntent().getIntExtra(EXTRA_PAGE_TYPE, 0);
        setContentView(R.layout.ac_bank_card_list, "提现银行卡");
        // initViews runs after setContentView because every findViewById in it needs the inflated
        // layout.
        initViews();
    }

    private void initViews() {
        // Registers this activity as the title button's click listener, so the
        // title_user_bank_card case in onClick opens the add-card screen.
        buildCustomTextView4Title(R.id.title_user_bank_card, "新建　 ", this);
        layContent = (FrameLayout) findViewById(R.id.bank_lay_content);
        refreshListView = (CustomSwipeListView) findViewById(R.id.bank_list);
        // The offset is the screen width minus the scaled 160; for example, if XW(160) gives 240
        // on a 1080-pixel-wide screen, the offset is 840.
        refreshListView.setOffsetLeft(UITools.SCREEN_WIDTH - UITools.XW(160));
        adapter = new BankCardAdapter();
        refreshListView.setAdapter(adapter);
        refreshListView.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                Logger.i("--->UN 下拉刷新");
                // Any row left swiped open is closed before the reload replaces the data under it.
                refreshListView.closeOpenedItems();
                onLoad();
            }
        });
        refreshListView.stopLoadMore();
        refreshListView.setOnSwipeEventListener(new CustomSwipeListView.OnSwipeEventListener() {
            @Override
            public void clickItem(int position) {
                if (type == 1) {
                    Intent intent = new Intent();
                    // putExtra accepts the BankCard only as a Serializable or Parcelable, so the
                    // card type must be one of these for this call to compile.
                    intent.putExtra("data", adapter.getItem(position));
                    setResult(SUCCESS_CODE, intent);
                    finish();
                }
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The progress dialog shown here is hidden by both onSuccess and onError of mCallBack.
        showProgressDialog();
        onLoad();
    }

    private CustomSwipeListView refreshListView;
    private BankCardAdapter adapter;
    private String nextPage;

    /**
     * Holds the cards shown by refreshListView and is the event listener of every row view. A
     * row's delete action therefore reaches deleteItem with that row's position.
     */
    public class BankCardAdapter extends BaseAdapter implements SwipeBankCardItemView.OnEventListener {
        private List<BankCard> items = new ArrayList<BankCard>();
        /**
         * Rows match the parent width and take a height scaled from 168.
         */
        private final ZrcAbsListView.LayoutParams lp = new ZrcAbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UITools.XH(168));

        /**
         * Replaces the whole contents; null or an empty list clears the adapter, and both branches
         * notify the list.
         */
        public void setItems(List<BankCard> list) {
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
         * Appends to the current contents; null or an empty list leaves the items untouched and
         * sends no notification.
         */
        public void addItems(List<BankCard> list) {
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
        public BankCard getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            SwipeBankCardItemView itemView;
            if (convertView == null) {
                itemView = new SwipeBankCardItemView(getContext());
                itemView.setLayoutParams(lp);
                itemView.setOnEventListener(this);
            } else {
                itemView = (SwipeBankCardItemView) convertView;
            }
            itemView.setData(position, items.get(position));
            return itemView;

        }

        @Override
        public void deleteItem(final int position) {
            DialogInformation dlg = new DialogInformation(getContext());
            dlg.setData("您确定要删除该银行卡信息吗？");
            dlg.setOnEventListener(new DialogInformation.OnEventListener() {
                @Override
                public void result(boolean sure) {
                    if (sure) {
                        showProgressDialog();
                        GlobalApiTask.i().deleteUserBankCard(getItem(position).getId(), new DeleteUserBankCardTask.CallBack() {
                            @Override
                            public void onSuccess(ApiTaskInfo taskInfo, PageBean<?> info) {
                                hideProgressDialog();
                                // A response whose header reports an error shows a logic-error
                                // message, and the card stays in the list.
                                if (GeneralUtils.checkResultHeadError(info)) {
                                    GeneralUtils.buildGeneralLogicError(getContext(), info);
                                } else {
                                    UITools.ShowSuccessCustomToast(getContext(), "\n删除成功\n");
                                    // The card is removed by index, so the position captured when
                                    // the row event fired must still point at the same card.
                                    items.remove(position);
                                    notifyDataSetChanged();
                                    refreshListView.closeOpenedItems();
                                    // After the last card is deleted, refreshUi(null) switches the
                                    // screen to the empty state.
                                    if (items.size() == 0) {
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
        // Fetches the whole list in one call with no page argument; the result always arrives at
        // mCallBack.
        GlobalApiTask.i().getUserBankCardList(mCallBack);
    }

    /**
     * Shared by onResume, pull-down refresh and the empty-state retry, so these three paths update
     * the screen the same way.
     */
    private GetUserBankCardListTask.CallBack mCallBack = new GetUserBankCardListTask.CallBack() {
        @Override
        public void onSuccess(ApiTaskInfo taskInfo, PageBean<List<BankCard>> info) {
            hideProgressDialog();
            // On a header error the list is cleared and the empty state shown before the error
            // message, so no stale cards remain.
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
            // A network failure also clears the list and shows the empty state.
            refreshUi(null);
            GeneralUtils.buildGeneralHttpError(getContext(), taskInfo, error);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_user_bank_card:
                startActivity(new Intent(getContext(), AddUserBankCardActivity.class));
                break;

            // The empty-state widget gets this id in refreshUi; a click on it reloads the list
            // with a progress dialog, since no pull gesture is in progress.
            case R.id.err_none_list_data:
                showProgressDialog();
                onLoad();
                break;
        }
    }

    private void refreshUi(List<BankCard> cards) {
        if (cards == null || cards.size() == 0) {
            // The id must be set so the widget's clicks match the err_none_list_data case in
            // onClick.
            buildErrorLayout().setId(R.id.err_none_list_data);
            buildErrorLayout().setVisibility(View.VISIBLE);
            buildErrorLayout().setErrorMsg("亲，您还没有添加银行卡哦！\r\n点击右上角按钮，快速添加自己的银行卡吧~");
            refreshListView.setRefreshFail("暂无数据");
            adapter.setItems(null);
        } else {
            // layoutError stays null until the first empty result, so the check covers a widget
            // that was never created.
            if (layoutError != null && layoutError.getVisibility() == View.VISIBLE) {
                layoutError.setVisibility(View.GONE);
            }
            refreshListView.setRefreshSuccess();
            adapter.setItems(cards);
        }
    }

    private FrameLayout layContent;
    private TryEgainErrorWidget layoutError;

    private TryEgainErrorWidget buildErrorLayout() {
        if (layoutError == null) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            layoutError = new TryEgainErrorWidget(getContext());
            layoutError.setOnClickListener(this);
            // Created once and inserted as the second child of layContent, filling it, so it is
            // drawn over the first child; later calls return the same instance.
            layContent.addView(layoutError, 1, lp);
        }
        return layoutError;
    }
}
