/*
 * Runs the payment as soon as the screen is created, passing the Intent extras to the plugin as
 * input, and closes right after posting a single result code.
 */
package com.ck.android.app.upomp;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ck.android.app.PayHelper;
import com.unionpay.upomp.UpompPlugin;

/**
 * 银联支付：把订单xml交给银联支付插件，读取插件返回的结果xml，
 * 结果转为90000（成功）/90001（失败）/90002（取消）交给PayHelper，然后关闭
 */
public class CKUpompActivity extends Activity {
	private Handler mHandler = new PayHelper.UpompResultHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// extras："xml" 订单xml，"action_cmd" 插件命令
		byte[] result = UpompPlugin.pay(getIntent().getExtras());

		Message msg = new Message();
		if (result == null) {
			// 插件未返回结果：用户取消
			msg.what = 90002;
		} else if ("0000".equals(getTagValue(new String(result), "respCode"))) {
			msg.what = 90000;
		} else {
			msg.what = 90001;
		}
		mHandler.sendMessage(msg);
		finish();
	}

	// 取结果xml中某个标签的值
	private static String getTagValue(String xml, String tag) {
		int start = xml.indexOf("<" + tag + ">");
		int end = xml.indexOf("</" + tag + ">");
		if (start < 0 || end < 0) {
			return null;
		}
		// For <respCode>0000</respCode>, start points at the opening tag, and adding the tag
		// length plus 2 (for < and >) skips past it, giving 0000. A missing tag gives null, which
		// counts as failure.
		return xml.substring(start + tag.length() + 2, end);
	}
}
