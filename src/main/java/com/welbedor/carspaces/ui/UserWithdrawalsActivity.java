/*
 * Withdraws money from the user's balance to a chosen bank card. The balance arrives as the
 * EXTRA_PRICE string and is displayed. Tapping the prompt or the card opens
 * UserBankCardListActivity with request 2001, and the chosen BankCard returns in
 * `onActivityResult`, where it is shown and stored as `bankItem`'s tag. Submitting checks for a
 * card and an amount, parses the amount, requires it to be from 100 to 50000 and no more than the
 * balance, then calls `userWithdrawals`. On success the screen updates the balance text and
 * finishes.
 */
package com.welbedor.carspaces.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lansanix.api.domain.ApiTaskInfo;
import com.lansanix.api.domain.CommonError;
import com.lansanix.bean.BankCard;
import com.lansanix.bean.PageBean;
import com.lansanix.core.GlobalApiTask;
import com.lansanix.core.task.WithdrawalsTask;
import com.lansanix.utils.Logger;
import com.welbedor.carspaces.R;
import com.welbedor.carspaces.ui.widget.BankItemView;
import com.welbedor.carspaces.ui.widget.HintEditWidget;
import com.welbedor.carspaces.ui.widget.HintTextWidget;
import com.welbedor.utils.GeneralUtils;
import com.welbedor.utils.UITools;

import java.io.Serializable;

/**
 * 提现操作
 *
 */
public class UserWithdrawalsActivity extends AbsBaseTitleActivity implements View.OnClickListener {

    /**
     * Intent extra holding the available balance as a string; it is parsed as a float on submit.
     */
    public static final String EXTRA_PRICE = "price";

    private String livePrice;

    private BankItemView bankItem;
    private TextView forward;
    private TextView txtPrice;
    private HintEditWidget hintPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_user_withdrawal, "提现");
        initViews();
    }

    private void initViews() {

        forward = (TextView) findViewById(R.id.withdrawal_bank_forward);
        forward.setPadding(UITools.XW(15), UITools.XW(20), UITools.XW(15), UITools.XW(20));
        forward.getLayoutParams().height = UITools.XH(150);
        forward.setOnClickListener(this);

        bankItem = (BankItemView) findViewById(R.id.withdrawal_bank_card);
        bankItem.setOnClickListener(this);

        txtPrice = (TextView) findViewById(R.id.withdrawal_live_price);
        livePrice = getIntent().getStringExtra(EXTRA_PRICE);
        txtPrice.setText(Html.fromHtml("可转出金额：<font color='#FF9736'>" + livePrice + "</font>"));
        HintTextWidget hintTime = (HintTextWidget) findViewById(R.id.withdrawal_success_time);
        // Clears the field's compound drawables; it shows a fixed arrival-time text.
        hintTime.getEditText().setCompoundDrawables(null, null, null, null);
        hintTime.setData("　到账时间", null);
        hintTime.setInputText("T+1日内到账");

        hintPrice = (HintEditWidget) findViewById(R.id.withdrawal_price);
        hintPrice.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        hintPrice.setData("金额", "请输入提现金额");

        findViewById(R.id.withdrawal_done).setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 2001 matches the request started in `onClick`; only a BankCard under "data" is accepted,
        // and anything else is ignored.
        if (requestCode == 2001 && data != null) {
            Serializable obj = data.getSerializableExtra("data");
            if (obj instanceof BankCard) {
                // Swaps the empty prompt for the card view.
                if (forward.getVisibility() == View.VISIBLE)
                    forward.setVisibility(View.GONE);
                if (bankItem.getVisibility() != View.VISIBLE)
                    bankItem.setVisibility(View.VISIBLE);
                BankCard bk = (BankCard) obj;
                bankItem.setData(bk);
                // The tag stores the card so submit can read its id; a non-null tag is how submit
                // knows a card was chosen.
                bankItem.setTag(bk);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.withdrawal_bank_forward:
            case R.id.withdrawal_bank_card:
                // The prompt and the card both open the list, so the user can change the card
                // later.
                Intent intent = new Intent(getContext(), UserBankCardListActivity.class);
                intent.putExtra("type", 1);
                startActivityForResult(intent, 2001);
                break;
            case R.id.withdrawal_done:
                // The checks run in order: card, empty amount, then numeric range and balance.
                if (bankItem.getTag() == null) {
                    UITools.ShowLogicErrorCustomToast(getContext(), "\n请选择提现银行卡\n");
                    return;
                }
                if (TextUtils.isEmpty(hintPrice.getInputText())) {
                    UITools.ShowLogicErrorCustomToast(getContext(), "\n请输入提现金额\n");
                    return;
                }
                try {

                    // Text such as "." or "1.2.3" makes `Float.valueOf` throw, and the outer catch
                    // shows the format toast. The bounds are inclusive: 100 and 50000 pass, while
                    // 99.5 is rejected.
                    float price = Float.valueOf(hintPrice.getInputText());
                    if (price > 50000) {
                        UITools.ShowLogicErrorCustomToast(getContext(), "\n单笔提现金额不能大于伍万\n");
                        return;
                    } else if (price < 100) {
                        UITools.ShowLogicErrorCustomToast(getContext(), "\n单笔提现金额必须大于壹佰\n");
                        return;
                    }
                    // The balance is parsed as well; a missing or non-numeric extra also lands in
                    // the outer catch. For example, a balance of "300" with an amount of 350 is
                    // rejected.
                    float live = Float.valueOf(livePrice);
                    if (price > live) {
                        UITools.ShowLogicErrorCustomToast(getContext(), "\n亲~余额不足\n");
                        return;
                    }

                    BankCard bk = (BankCard) bankItem.getTag();
                    showProgressDialog();
                    // The amount goes out as `String.valueOf(price)`, so an input of "150" is sent
                    // as "150.0".
                    GlobalApiTask.i().userWithdrawals(bk.getId(), String.valueOf(price), new WithdrawalsTask.CallBack() {
                        @Override
                        public void onSuccess(ApiTaskInfo taskInfo, PageBean<?> info) {
                            hideProgressDialog();
                            if (GeneralUtils.checkResultHeadError(info)) {
                                GeneralUtils.buildGeneralLogicError(getContext(), info);
                            } else {
                                UITools.ShowSuccessCustomToast(getContext(), "\n提现操作成功\n");
                                try {
                                    // Subtracts the entered amount from the balance for display. A
                                    // parse failure here is only logged, and `finish` still runs.
                                    livePrice = String.valueOf(Float.valueOf(livePrice) - Float.valueOf(hintPrice.getInputText()));
                                    txtPrice.setText(Html.fromHtml("可转出金额：<font color='#FF9736'>" + livePrice + "</font>"));
                                } catch (Exception e) {
                                    Logger.i("--->UN 提现完成，格式化失败.");
                                }
                                finish();
                            }
                        }

                        @Override
                        public void onError(ApiTaskInfo taskInfo, CommonError error) {
                            hideProgressDialog();
                            GeneralUtils.buildGeneralHttpError(getContext(), taskInfo, error);
                        }
                    });
                } catch (Exception e) {
                    UITools.ShowLogicErrorCustomToast(getContext(), "\n提现金额格式有误\n");
                }
                break;
        }
    }

}
