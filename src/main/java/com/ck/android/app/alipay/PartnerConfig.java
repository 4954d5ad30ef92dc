package com.ck.android.app.alipay;

/**
 * 支付宝合作账号配置，由获取订单接口下发
 */
public class PartnerConfig {
	//合作商户ID
	public static String PARTNER = "";
	//收款支付宝账号
	public static String SELLER = "";
	//商户私钥，PKCS#8格式，Base64编码
	public static String RSA_PRIVATE = "";
}
