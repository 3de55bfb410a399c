// Stand-in for the Alipay SDK's PayTask: a billing stand-in. pay() answers at once with
// resultStatus 6001 (cancelled by the user), unless a test has called setNextResultStatus("9000"),
// which holds for the next payment only; 4000 (failed) when the order info is empty.
package com.alipay.sdk.app;

import android.app.Activity;
import android.text.TextUtils;

public class PayTask {
    private static String nextResultStatus = "6001";
    private static String lastOrderInfo;

    /**
     * The activity is ignored; the Alipay SDK's PayTask uses it to show its payment screen.
     */
    public PayTask(Activity activity) {
    }

    /** For tests: the resultStatus of the next payment, e.g. "9000" (paid) or "8000" (pending). */
    public static synchronized void setNextResultStatus(String status) {
        nextResultStatus = status;
    }

    /** The order info of the last payment asked for, or null. */
    public static synchronized String getLastOrderInfo() {
        return lastOrderInfo;
    }

    /** showLoading is ignored: nothing is shown. */
    public String pay(String orderInfo, boolean showLoading) {
        String status;
        synchronized (PayTask.class) {
            lastOrderInfo = orderInfo;
            status = TextUtils.isEmpty(orderInfo) ? "4000" : nextResultStatus;
            nextResultStatus = "6001";
        }
        String memo = "9000".equals(status) ? "支付成功" : "6001".equals(status) ? "用户取消" : "8000".equals(status) ? "正在处理中" : "支付失败";
        String result = "9000".equals(status) || "8000".equals(status) ? orderInfo + "&success=\"true\"" : "";
        return "resultStatus={" + status + "};memo={" + memo + "};result={" + result + "}";
    }
}
