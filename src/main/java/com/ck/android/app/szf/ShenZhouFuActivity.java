/*
 * Takes a prepaid card's number and password for an order whose ProductInfo and order id arrive as
 * Intent extras. It sends them off the main thread together with an MD5 check value. Whether the
 * reply succeeds, fails or the back key is pressed, a result code goes to a PayHelper handler
 * before the screen finishes.
 */
package com.ck.android.app.szf;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.fentavik.tc2.R;

import com.ck.android.app.App_Config;
import com.ck.android.app.NetworkManager;
import com.ck.android.app.PayHelper;
import com.ck.android.app.ProductInfo;
import com.ck.android.app.tools.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 神州付充值卡支付页面：输入卡号和密码，提交到神州付网关，
 * 结果转为90000（成功）/90001（失败）交给PayHelper，返回键为90002（取消）
 */
public class ShenZhouFuActivity extends Activity {
	private ProductInfo mProductInfo;
	private String mOrderId;
	private EditText mCardNum;
	private EditText mCardPwd;
	private Handler mHandler = new PayHelper.SZFPayResultHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.szf_pay);
		// The productInfo extra must be present, because the amount label below reads it straight
		// away.
		mProductInfo = (ProductInfo) getIntent().getSerializableExtra("productInfo");
		mOrderId = getIntent().getStringExtra("szfPayOrderId");
		mCardNum = (EditText) findViewById(R.id.szf_card_num);
		mCardPwd = (EditText) findViewById(R.id.szf_card_pwd);
		((TextView) findViewById(R.id.szf_money)).setText(mProductInfo.getMoney() + "元");
		findViewById(R.id.szf_pay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String cardNum = mCardNum.getText().toString();
				String cardPwd = mCardPwd.getText().toString();
				// If either field is empty, a toast is shown here and no request is sent.
				if (TextUtils.isEmpty(cardNum) || TextUtils.isEmpty(cardPwd)) {
					Toast.makeText(ShenZhouFuActivity.this, "请输入充值卡卡号和密码", Toast.LENGTH_SHORT).show();
					return;
				}
				new SZFPayTask().execute(cardNum, cardPwd);
			}
		});
	}

	@Override
	public void onBackPressed() {
		// 用户取消
		Message msg = new Message();
		msg.what = 90002;
		mHandler.sendMessage(msg);
		// The back key never calls super; finish closes the page after the cancel code has been
		// sent.
		finish();
	}

	// 提交充值卡支付
	class SZFPayTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String merId = App_Config.SHENZHOUFUMERID;
			String payMoney = mProductInfo.getMoney();
			JSONObject requestData = new JSONObject();
			try {
				requestData.put("merId", merId);
				requestData.put("orderId", mOrderId);
				requestData.put("payMoney", payMoney);
				requestData.put("cardNum", params[0]);
				requestData.put("cardPwd", params[1]);
				// The check value is the MD5 of merId, orderId, payMoney, the card number, the
				// card password and the key, joined in that order with no separator. A null field
				// enters the digest as the text null.
				requestData.put("md5String", Util.getMd5(merId + mOrderId + payMoney
						+ params[0] + params[1] + App_Config.SHENZHOUFU_PRIVATE));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return new NetworkManager(ShenZhouFuActivity.this).SendAndWaitResponse(
					requestData.toString(), App_Config.SHENZHOUFU_URL);
		}

		@Override
		protected void onPostExecute(String result) {
			Message msg = new Message();
			// The code starts as failure. A null or non-JSON reply throws below, and a status
			// other than ok fails the check, so both of these report 90001.
			msg.what = 90001;
			try {
				if (Util.checkResult(new JSONObject(result))) {
					msg.what = 90000;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			mHandler.sendMessage(msg);
			finish();
		}
	}
}
