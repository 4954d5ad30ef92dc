/*
 * Runs a PayTask payment on a new thread and maps its resultStatus to a message code. The code is
 * sent to a PayHelper handler, with the raw result text as the message object.
 */
package com.ck.android.app.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.ck.android.app.PayHelper;

/**
 * 调用支付宝支付，并把支付结果转为90000（成功）/90002（用户取消）/90001（失败）
 */
public class AliPayHelper {
	private Activity mActivity;
	// 在主线程创建，支付结果由它转给PayHelper
	private Handler mHandler;

	public AliPayHelper(Activity activity) {
		mActivity = activity;
		mHandler = new PayHelper.AliPayResultHandler();
	}

	/**
	 * 支付宝支付，在子线程中调用
	 * @param payInfo 签名后的完整订单信息
	 */
	public void pay(final String payInfo) {
		new Thread() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(mActivity);
				// PayTask.pay returns only when the payment finishes, which is why it runs on this
				// thread and not the caller's.
				String result = alipay.pay(payInfo);

				Message msg = new Message();
				String resultStatus = getValue(result, "resultStatus");
				if ("9000".equals(resultStatus)) {
					// 支付成功
					msg.what = 90000;
				} else if ("6001".equals(resultStatus)) {
					// 用户中途取消
					msg.what = 90002;
				} else {
					// 支付失败
					msg.what = 90001;
				}
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	// 从支付宝返回的 key={value};key={value} 中取值
	private static String getValue(String result, String key) {
		if (result == null) {
			return null;
		}
		String prefix = key + "={";
		// For resultStatus={9000};memo={} and the key resultStatus, start moves to just past the
		// brace and the value is 9000. A missing key or closing brace gives null, which pay treats
		// as a failure.
		int start = result.indexOf(prefix);
		if (start < 0) {
			return null;
		}
		start += prefix.length();
		int end = result.indexOf("}", start);
		if (end < 0) {
			return null;
		}
		return result.substring(start, end);
	}
}
