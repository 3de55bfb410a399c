// Stand-in for the UnionPay SDK's PayActivity: a billing stand-in. It finishes at once with
// RESULT_OK and the extra "pay_result": "fail" without a trade number, otherwise "cancel" (unpaid),
// unless a test has called setNextResult("success"), which holds for the next payment only.
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

public class PayActivity extends Activity {
    private static String nextResult = "cancel";
    private static String lastTn;

    /** For tests: "success", "fail" or "cancel" for the next payment. */
    public static synchronized void setNextResult(String result) {
        nextResult = result;
    }

    /** The trade number of the last payment asked for, or null. */
    public static synchronized String getLastTn() {
        return lastTn;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String tn = getIntent().getStringExtra("tn");
        String result;
        synchronized (PayActivity.class) {
            lastTn = tn;
            result = TextUtils.isEmpty(tn) ? "fail" : nextResult;
            nextResult = "cancel";
        }
        setResult(RESULT_OK, new Intent().putExtra("pay_result", result));
        finish();
    }
}
