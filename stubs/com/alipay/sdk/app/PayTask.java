// Stand-in for Alipay's pay call (com.alipay.sdk.app.PayTask, which opens Alipay's pay screen):
// it parses the signed order text (key="value" pairs joined by &), requires a sign and sign_type="RSA",
// and answers as Alipay does: resultStatus={9000} paid, {6001} cancelled by the user, {4000} order refused.
// Unpaid (cancelled) unless a test calls setPays(true).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static volatile boolean pays = false;

    /** Test setting: true makes the next pay calls succeed; default false (the user cancels). */
    public static void setPays(boolean p) {
        pays = p;
    }

    public PayTask(Activity activity) {
    }

    /** Pays the order; blocks like Alipay's call, so call it off the main thread. */
    public String pay(String orderInfo) {
        Map<String, String> fields = new HashMap<String, String>();
        for (String pair : orderInfo.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                String value = pair.substring(eq + 1);
                if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                    value = value.substring(1, value.length() - 1);
                }
                fields.put(pair.substring(0, eq), value);
            }
        }
        String sign = fields.get("sign");
        if (sign == null || sign.isEmpty() || !"RSA".equals(fields.get("sign_type"))) {
            return answer("4000", "订单信息错误", "");
        }
        if (!pays) {
            return answer("6001", "用户中途取消", "");
        }
        return answer("9000", "", orderInfo + "&success=\"true\"");
    }

    private static String answer(String status, String memo, String result) {
        return "resultStatus={" + status + "};memo={" + memo + "};result={" + result + "}";
    }
}
