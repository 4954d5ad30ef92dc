// Stand-in for China Unicom's pay SDK (com.unicom.dcLoader.Utils): no SMS is sent.
// init keeps the app id, cp code and cp id (all needed); pay needs the init, a 12-digit paycode, a
// whole price in yuan and an order id. Bad input answers flag 2 (failed); valid input answers unpaid,
// flag 3, unless a test calls setPays(true), then 9. Answers come later on the main looper.
package com.unicom.dcLoader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class Utils {

	public interface UnipayPayResultListener {
		void PayResult(String code, int flag, String error);
	}

	public static final int SUCCESS = 9;
	public static final int FAILED = 2;
	public static final int CANCEL = 3;

	private static Utils instance;
	private static boolean pays = false;

	private String appId, cpCode, cpId;

	public static Utils getInstances() {
		if (instance == null) {
			instance = new Utils();
		}
		return instance;
	}

	/** Test setting: true makes payments paid; default unpaid. */
	public static void setPays(boolean p) {
		pays = p;
	}

	public void init(Context context, String appId, String cpCode, String cpId, String company,
			String phone, String gameName, String uid, UnipayPayResultListener listener) {
		this.appId = appId;
		this.cpCode = cpCode;
		this.cpId = cpId;
		Log.i("UnicomPay", "init appid=" + appId + " cpcode=" + cpCode + " cpid=" + cpId + " game=" + gameName);
	}

	public void setBaseInfo(Context context, boolean flag1, boolean flag2, String info) {
		Log.i("UnicomPay", "setBaseInfo " + flag1 + " " + flag2 + " " + info);
	}

	public void pay(Context context, final String paycode, String vacCode, String props, String money,
			String orderId, final UnipayPayResultListener listener) {
		String error = null;
		if (isEmpty(appId) || isEmpty(cpCode) || isEmpty(cpId)) {
			error = "未初始化";
		} else if (paycode == null || !paycode.matches("\\d{12}")) {
			error = "计费点错误:" + paycode;
		} else if (money == null || !money.matches("[1-9]\\d*")) {
			error = "金额错误:" + money;
		} else if (isEmpty(orderId)) {
			error = "订单号为空";
		}
		final int flag = error != null ? FAILED : pays ? SUCCESS : CANCEL;
		final String text = error != null ? error : flag == SUCCESS ? "" : "用户取消";
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.PayResult(paycode, flag, text);
			}
		});
	}

	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
