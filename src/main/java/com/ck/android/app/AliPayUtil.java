/*
 * Builds the order string for a payment request from PartnerConfig and a product. It also signs a
 * string with the private key held in PartnerConfig.
 */
package com.ck.android.app;

import com.ck.android.app.alipay.PartnerConfig;
import com.ck.android.app.tools.Base64;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 支付宝订单信息的组装与签名
 */
public class AliPayUtil {

	/**
	 * 组装支付宝移动支付的订单信息
	 * @param order 订单号
	 * @param productInfo 商品信息
	 */
	public static String getOrderInfo(String order, ProductInfo productInfo) {
		// 合作商户ID
		String orderInfo = "partner=" + "\"" + PartnerConfig.PARTNER + "\"";
		// 收款支付宝账号
		orderInfo += "&seller=" + "\"" + PartnerConfig.SELLER + "\"";
		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=" + "\"" + order + "\"";
		// 商品名称
		orderInfo += "&subject=" + "\"" + productInfo.getName() + "\"";
		// 商品详情
		orderInfo += "&body=" + "\"" + productInfo.getDesc() + "\"";
		// 商品金额
		orderInfo += "&total_fee=" + "\"" + productInfo.getMoney() + "\"";
		// 服务器异步通知地址
		String callback = productInfo.getOtherInfo().get("callback");
		// The notify_url pair is added only when otherInfo has a non-empty callback, encoded with
		// the one-argument URLEncoder.encode. getOtherInfo is never null, so a product without a
		// callback simply skips this pair.
		if (callback != null && !"".equals(callback)) {
			orderInfo += "&notify_url=" + "\"" + URLEncoder.encode(callback) + "\"";
		}
		// 接口名称、支付类型、参数编码
		orderInfo += "&service=\"mobile.securitypay.pay\"";
		orderInfo += "&payment_type=\"1\"";
		orderInfo += "&_input_charset=\"utf-8\"";
		// Each value is wrapped in double quotes and the pairs are joined by &, giving for example
		// out_trade_no="123"&subject="Gem".
		return orderInfo;
	}

	/**
	 * RSA签名（SHA1WithRSA），私钥为PartnerConfig.RSA_PRIVATE（PKCS#8，Base64编码）
	 * @param orderInfo 待签名的订单信息
	 * @return Base64编码的签名，失败时返回null
	 */
	public static String sign(String orderInfo) {
		try {
			PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(
					Base64.decode(PartnerConfig.RSA_PRIVATE));
			KeyFactory keyf = KeyFactory.getInstance("RSA");
			PrivateKey priKey = keyf.generatePrivate(priPKCS8);

			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initSign(priKey);
			signature.update(orderInfo.getBytes("utf-8"));
			return Base64.encode(signature.sign());
		} catch (Exception e) {
			// Any failure, such as a key that cannot be decoded or parsed, is printed and gives
			// null, so callers must check the result before using it.
			e.printStackTrace();
		}
		return null;
	}
}
