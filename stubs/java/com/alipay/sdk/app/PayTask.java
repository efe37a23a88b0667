package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK's pay call (com.alipay.sdk.app.PayTask). No payment is made: payV2
 * answers unpaid unless a test has called {@link #setAnswerPaidForTest(boolean)}.
 */
public class PayTask {
    private static boolean answerPaid;

    public PayTask(Activity activity) {
    }

    /** For tests only: makes payV2 answer paid (resultStatus 9000). The app never calls it. */
    public static void setAnswerPaidForTest(boolean paid) {
        answerPaid = paid;
    }

    /** Result map with the keys resultStatus, result and memo. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<String, String>();
        if (answerPaid) {
            result.put("resultStatus", "9000");
            result.put("memo", "");
        } else {
            result.put("resultStatus", "4000");
            result.put("memo", "订单支付失败");
        }
        result.put("result", "");
        return result;
    }
}
