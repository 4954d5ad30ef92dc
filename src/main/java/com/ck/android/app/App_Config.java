/*
 * Static settings for the card payment gateway; the merchant id and key stay null until they are
 * assigned.
 */
package com.ck.android.app;

public class App_Config {
	//神州付密钥，由获取订单接口下发
	public static String SHENZHOUFU_PRIVATE = null;
	//神州付商户编号，由获取订单接口下发
	public static String SHENZHOUFUMERID = null;
	//神州付支付网关地址
	public static String SHENZHOUFU_URL = "https://pay-api.example/szf/pay";
}
