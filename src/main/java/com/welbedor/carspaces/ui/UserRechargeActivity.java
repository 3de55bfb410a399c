/*
 * Tops up the user's account: the user enters an amount, picks one of two payment options and
 * submits. `userRecharge` returns an order id. Tag "2" passes that id to `PayUtils.alipay`, whose
 * result arrives in `mHandler` as message 1001. Tag "1" asks `userRechargeTn` for a transaction
 * number and starts the UnionPay payment activity, whose result returns in `onActivityResult`. On
 * success either path calls `payComplate`, which reads the `orderId` and `selectBankCard` set
 * during submit, reports them to the server and closes the screen.
 */
package com.welbedor.carspaces.ui;

import com.lansanix.core.ApiConstant;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;

import com.lansanix.api.domain.ApiTaskInfo;
import com.lansanix.api.domain.CommonError;
import com.lansanix.bean.PageBean;
import com.lansanix.core.GlobalApiTask;
import com.lansanix.core.task.RechargeResultTask;
import com.lansanix.core.task.RechargeTask;
import com.lansanix.core.task.RechargeTnResultTask;
import com.lansanix.domain.PayResult;
import com.welbedor.carspaces.R;
import com.welbedor.carspaces.ui.view.BankCardTextView;
import com.welbedor.carspaces.ui.widget.HintEditWidget;
import com.welbedor.utils.GeneralUtils;
import com.welbedor.utils.PayUtils;
import com.welbedor.utils.UITools;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

/**
 * 用户充值
 *
 */
public class UserRechargeActivity extends AbsBaseTitleActivity implements View.OnClickListener {

    /**
     * The checked payment option; it is null until one is tapped, and only one is checked at a
     * time.
     */
    private BankCardTextView selectBankCard;
    private BankCardTextView bkUnion;
    private BankCardTextView bkAli;
    private HintEditWidget hintPrice;

    /**
     * Order id from a successful `userRecharge`, later sent back by `payComplate`.
     */
    private String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_user_recharge, "充值");
        initViews();
    }

    private void initViews() {

        hintPrice = (HintEditWidget) findViewById(R.id.recharge_price);
        // Numeric keyboard that also allows a decimal point.
        hintPrice.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        hintPrice.setData("金额", "请输入充值金额");

        bkUnion = (BankCardTextView) findViewById(R.id.recharge_bank_card1);
        bkUnion.getLayoutParams().height = UITools.XH(191);
        bkUnion.setContent("银行卡支付", "支持信用卡、储蓄卡，需先开通网银");
        // Tags name the payment method, "1" and "2"; submit branches on them and `payComplate`
        // sends the selected one to the server.
        bkUnion.setTag("1");
        bkUnion.setOnClickListener(this);

        bkAli = (BankCardTextView) findViewById(R.id.recharge_bank_card2);
        bkAli.getLayoutParams().height = UITools.XH(191);
        bkAli.setContent("支付宝", "推荐有支付宝账号的用户使用");
        bkAli.setTag("2");
        bkAli.setOnClickListener(this);

        findViewById(R.id.recharge_done).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.recharge_bank_card1:
            case R.id.recharge_bank_card2:
                // Works like a radio group: the previous choice is unchecked before the tapped
                // view is checked.
                if (selectBankCard != null)
                    selectBankCard.setChecked(false);
                selectBankCard = (BankCardTextView) v;
                selectBankCard.setChecked(true);
                break;
            case R.id.recharge_done:
                // The amount is checked first, then the method; the amount is only tested for
                // emptiness here, not parsed.
                if (TextUtils.isEmpty(hintPrice.getInputText())) {
                    UITools.ShowLogicErrorCustomToast(getContext(), "\n请输入支付金额\n");
                    return;
                }
                if (selectBankCard == null) {
                    UITools.ShowLogicErrorCustomToast(getContext(), "\n请选择支付方式\n");
                    return;
                }
                // Each callback below hides this dialog.
                showProgressDialog();
                GlobalApiTask.i().userRecharge(hintPrice.getInputText(), new RechargeTask.CallBack() {
                    @Override
                    public void onSuccess(ApiTaskInfo taskInfo, PageBean<String> info) {
                        hideProgressDialog();
                        if (GeneralUtils.checkResultHeadError(info)) {
                            GeneralUtils.buildGeneralLogicError(getContext(), info);
                        } else {
                            // The data field carries the order id used by both payment paths.
                            orderId = info.getData();
                            // The alipay call receives `mHandler` for its result and a callback
                            // URL built from ApiConstant.HOST; tag "1" instead fetches a
                            // transaction number for the same order.
                            if (selectBankCard.getTag().equals("2"))
                                PayUtils.getInstance().alipay(UserRechargeActivity.this, mHandler
                                        , orderId, getResources().getString(R.string.app_name) + "-账户充值"
                                        , hintPrice.getInputText(), ApiConstant.HOST + "/alipay_rechargecallback");
                            else if (selectBankCard.getTag().equals("1"))
                                GlobalApiTask.i().userRechargeTn(info.getData(), "1", new RechargeTnResultTask.CallBack() {
                                    @Override
                                    public void onSuccess(ApiTaskInfo taskInfo, PageBean<String> info) {
                                        // An empty transaction number starts no payment and only
                                        // shows a toast.
                                        if (GeneralUtils.checkResultHeadError(info)) {
                                            GeneralUtils.buildGeneralLogicError(getContext(), info);
                                        } else {
                                            if (TextUtils.isEmpty(info.getData())) {
                                                UITools.ShowLogicErrorCustomToast(getContext(), "\n无效的支付，请重试\n");
                                            } else {
                                                // The payment activity's outcome comes back through
                                                // `onActivityResult` below.
                                                UPPayAssistEx.startPayByJAR(((Activity) getContext()), PayActivity.class, null, null, info.getData(), "00");
                                            }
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

                    @Override
                    public void onError(ApiTaskInfo taskInfo, CommonError error) {
                        hideProgressDialog();
                        GeneralUtils.buildGeneralHttpError(getContext(), taskInfo, error);
                    }
                });
                break;
        }
    }

    /**
     * Reads the "pay_result" extra; only "success" goes on to `payComplate`, "fail" and "cancel"
     * only show a toast, and a result without data is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            String msg = data.getExtras().getString("pay_result");
            if (msg.equalsIgnoreCase("success")) {
                UITools.ShowSuccessCustomToast(getContext(), "支付成功!");
                payComplate();
            } else if (msg.equalsIgnoreCase("fail")) {
                UITools.ShowLogicErrorCustomToast(getContext(), "支付失败!");
            } else if (msg.equalsIgnoreCase("cancel")) {
                UITools.ShowLogicErrorCustomToast(getContext(), "用户取消了支付!");
            }
        }
    }

    /**
     * Reports the order id and selected method's tag; the screen closes only when the response has
     * no head error.
     */
    private void payComplate() {
        GlobalApiTask.i().userRechargeComplate(orderId, (String) selectBankCard.getTag(), new RechargeResultTask.CallBack() {
            @Override
            public void onSuccess(ApiTaskInfo taskInfo, PageBean<String> info) {
                hideProgressDialog();
                if (GeneralUtils.checkResultHeadError(info)) {
                    GeneralUtils.buildGeneralLogicError(getContext(), info);
                } else {
                    finish();
                }
            }

            @Override
            public void onError(ApiTaskInfo taskInfo, CommonError error) {
                hideProgressDialog();
                GeneralUtils.buildGeneralHttpError(getContext(), taskInfo, error);
            }
        });
    }

    /**
     * Receives the alipay result as message 1001 with the raw result string in `obj`; any other
     * `what` is ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 支付宝支付结果
                case 1001: {
                    // The status parsed here drives the branch below: only 9000 confirms the
                    // recharge with the server, while 8000 and any other code only show a toast.
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        UITools.ShowSuccessCustomToast(getContext(), "支付成功");
                        payComplate();
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        // 支付结果确认中
                        UITools.ShowLogicErrorCustomToast(getContext(), "支付结果确认中");
                    } else {
                        UITools.ShowLogicErrorCustomToast(getContext(), "支付失败");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
}
