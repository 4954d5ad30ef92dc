/*
 * Success reports the product, the channel number and the price; failure and cancel carry nothing.
 */
package com.ck.android.app;

/**
 * 支付结果回调
 */
public interface PaymentResultListener {
	public void PaymentSuccess(String product, int channel, String price);

	public void PaymentFail();

	public void PaymentCancel();
}
