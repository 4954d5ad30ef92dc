/*
 * Runs a payment through one of three channels using static state that each start method
 * overwrites: listener, product info, name, price, channel code and callback JSON. A start method
 * checks the network, shows a progress dialog and asks NetworkManager for an order id with
 * channel-specific arguments, passing mHandler for the reply. The three nested handlers forward
 * result codes to mHandler, which the constructor sets to MainSDKHandler, and MainSDKHandler turns
 * codes into PaymentResultListener or InitHelper.mlistener calls. Because this state is static, a
 * second payment started before the first reports back replaces the listener and product that the
 * first result is delivered against.
 */
package com.ck.android.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.ck.android.app.alipay.AliPayHelper;
import com.ck.android.app.alipay.BaseHelper;
import com.ck.android.app.tools.Util;

import java.net.URLEncoder;

import org.json.JSONObject;

public class PayHelper {

	private TelephonyManager mTelephonyManager;
	/**
	 * MainSDKHandler reads channel, price and product on code 90000, so they always describe the
	 * most recently started payment.
	 */
	private static int channel;//支付渠道
	private static String price,product;
	static ProductInfo mProductInfo;
	/**
	 * Channel codes passed to PaymentSuccess; each start method sets one.
	 */
	public static int ALIPAY =10000;
	public static int UNION =10001;
	public static int SHENZHOUFU =10002;
	static NetworkManager nMan;
	static String mOrder_Id;
	/**
	 * Kept static so closeProgress can dismiss the dialog opened by a start method.
	 */
	private static ProgressDialog mProgress = null;
	static PaymentResultListener mListener;
	private static Context mContext;
	static Handler mHandler = null;
	static JSONObject mCallBackJson;
	public static int ALIPAYSTATE;
	/**
	 * Each construction resets the shared handler, context and NetworkManager, so later toasts and
	 * dialogs use the newest PayHelper's context.
	 */
	public PayHelper(Context context){
		mHandler = MainSDKHandler;
		mContext = context;
		nMan = new NetworkManager(mContext);
		mTelephonyManager= (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
	}
    public static void closeProgress() {		        
        try {
            // Setting the field to null after dismiss makes a second call do nothing.
            if (mProgress != null) {
                mProgress.dismiss();
                mProgress = null;
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }
	public static void pay(String order, ProductInfo productInfo){
		mOrder_Id = order;


		String orderInfo = AliPayUtil.getOrderInfo(order, productInfo );

		String sign = AliPayUtil.sign(orderInfo);
		/**
		 * 仅需对sign 做URL编码
		 */
		sign = URLEncoder.encode(sign);

		/**
		 * 完整的符合支付宝参数规范的订单信息
		 */
		final String payInfo = orderInfo + "&sign=" + "\"" + sign + "\"" + "&"
				+ "sign_type=" + "\"" + "RSA" + "\"";


		// mContext is cast to Activity, so this path needs a PayHelper built with an Activity.
		AliPayHelper alipay = new AliPayHelper((Activity) mContext);
		alipay.pay(payInfo );


	}
	/**
	 * Copies only the what code, not msg.obj, into a new Message for mHandler; codes other than
	 * 90000 to 90002 are dropped.
	 */
	public static class AliPayResultHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			if (msg == null||mHandler==null) {
				return;
			}
			boolean SendFlag = true;
			Message mmsg = new Message();
			switch (msg.what) {
			case 90000:

					mmsg.what = 90000;

				break;
			case 90001:

					mmsg.what = 90001;

				break;
			case 90002:

					mmsg.what = 90002;

				break;
			default:
				SendFlag = false;
				break;
			}
			if(SendFlag){
				mHandler.sendMessage( mmsg );

			}
		}
	
	}

	/**
	 * Unlike the other two handlers, this one keeps msg.obj and also forwards 90003.
	 */
	public static class SZFPayResultHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			if (msg == null||mHandler==null) {
				return;
			}

			boolean SendFlag = true;
			Message mmsg = new Message();
			mmsg.obj = msg.obj;
			switch (msg.what) {
			case 90000:
				
					mmsg.what = 90000;
					
				
				break;
			case 90001:
					mmsg.what = 90001;
				
				
				break;
			case 90002:
					mmsg.what = 90002;
				
				break;
				case 90003:
						mmsg.what = 90003;

					break;
			default:
				SendFlag = false;
				break;
			}
			if(SendFlag){
				mHandler.sendMessage( mmsg );
				
			}
		}
	}
	static public class UpompResultHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			if (msg == null||mHandler==null) {
				return;
			}
			boolean SendFlag = true;
			Message mmsg = new Message();
			switch (msg.what) {
			case 90000:

					mmsg.what = 90000;

				break;
			case 90001:

					mmsg.what = 90001;

				break;
			case 90002:

					mmsg.what = 90002;

				break;
			default:
				SendFlag = false;
				break;
			}
			if(SendFlag){
				mHandler.sendMessage( mmsg );

			}
		}
	}
	/**
	 * Besides the three result codes it handles the order failure codes 79999 and 80000 and the
	 * init codes 80001 and 80002; any other code, 90003 included, is ignored.
	 */
	public static Handler MainSDKHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 79999://getOrderId failure
				Toast.makeText(mContext, "获取订单失败，请确保网络通畅", Toast.LENGTH_SHORT).show();
				mListener.PaymentFail();
				break;
			case 80000://orderquery:failure
				mListener.PaymentFail();	
				break;	
			case 80001://init:success
				InitHelper.mlistener.InitSuccess();
				break;	
			case 80002://init:failure
				InitHelper.mlistener.InitFail();
				break;	
			case 90000://result_success
				// Uses the static product, channel and price set by the last start method.
				mListener.PaymentSuccess(product, channel, price);
				break;	
			case 90001://result_failure
				mListener.PaymentFail();	
				break;
			case 90002://result_user_cancel
				mListener.PaymentCancel();	
				break;			
			default:
				break;
			}
		};
	};

	/**
	 * The context argument is not used; the result is true only when the constructor's
	 * TelephonyManager reports SIM_STATE_READY.
	 */
	public boolean IMSIEnable(Context context){
		if(mTelephonyManager.getSimState()==TelephonyManager.SIM_STATE_READY){
			return true;
		}else{
			return false;
		}
	}
	
		/** 
		* @Title: startAliPay 
		* @Description: 支付宝支付
		* @param productInfo
		* @param listener PaymentResultListener
		*/
	public void startAliPay(ProductInfo productInfo,PaymentResultListener listener){
		// The shared fields are set before the order request, since MainSDKHandler reads them
		// whenever a later result arrives.
		mListener = listener;
		mProductInfo = productInfo;

		product = productInfo.getName();
		price = productInfo.getMoney();
		channel = ALIPAY;
		// The callback JSON carries the product's name, money and desc.
		mCallBackJson = new JSONObject();
		mCallBackJson = NetworkManager.addCallBack(mCallBackJson, "name", productInfo.getName());
    	mCallBackJson = NetworkManager.addCallBack(mCallBackJson, "money", productInfo.getMoney());
    	mCallBackJson = NetworkManager.addCallBack(mCallBackJson, "desc", productInfo.getDesc());
		if(Util.CheckNetworkEnable(mContext, mCallBackJson,mHandler)){
			mProgress = BaseHelper.showProgress(mContext, "请稍等", "正在获取订单…", false, false);
			// The numeric and string arguments differ per channel: 5 and "10" here, 20 and "96" in
			// startSZFPay, 100 and "50" in startUnion.
			nMan.getOrderId(productInfo,5,"10", mCallBackJson,mHandler);
		}
	}
		/** 
		* @Title: startSZFPay 
		* @Description: 神州付支付
		* @param productInfo
		* @param listener PaymentResultListener
		*/
	public void startSZFPay(ProductInfo productInfo,PaymentResultListener listener){
		mListener = listener;
		product = productInfo.getName();
		price = productInfo.getMoney();
		channel = SHENZHOUFU;
		mProductInfo = productInfo;
		mCallBackJson = new JSONObject();
		mCallBackJson = NetworkManager.addCallBack(mCallBackJson, "name", productInfo.getName());
    	mCallBackJson = NetworkManager.addCallBack(mCallBackJson, "money", productInfo.getMoney());
    	mCallBackJson = NetworkManager.addCallBack(mCallBackJson, "desc", productInfo.getDesc());
		if(Util.CheckNetworkEnable(mContext, mCallBackJson,mHandler)){
			mProgress = BaseHelper.showProgress(mContext, "请稍等", "正在获取订单信息…", false, false);
			// The progress dialog stays open until closeProgress is called.
			nMan.getOrderId(productInfo,20,"96", mCallBackJson,mHandler);
		}
	}
	public void startUnion(ProductInfo productInfo,PaymentResultListener listener){
		mListener = listener;
		mProductInfo = productInfo;
		product = productInfo.getName();
		price = productInfo.getMoney();
		channel = UNION;
		mCallBackJson = new JSONObject();
		mCallBackJson = NetworkManager.addCallBack(mCallBackJson, "name", productInfo.getName());
    	mCallBackJson = NetworkManager.addCallBack(mCallBackJson, "money", productInfo.getMoney());
    	mCallBackJson = NetworkManager.addCallBack(mCallBackJson, "desc", productInfo.getDesc());
		if(Util.CheckNetworkEnable(mContext, mCallBackJson,mHandler)){
			mProgress = BaseHelper.showProgress(mContext, "请稍等", "正在获取订单信息…", false, false);
			nMan.getOrderId(productInfo,100,"50", mCallBackJson,mHandler);
		}
	}

}
