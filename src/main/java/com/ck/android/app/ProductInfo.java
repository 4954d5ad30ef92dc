/*
 * Serializable product data that can travel as an Intent extra. It holds the name, amount and
 * description, plus the raw map the product was built from.
 */
package com.ck.android.app;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 商品信息：名称、金额、描述，其余字段（游戏ID、回调地址等）在otherInfo里
 */
public class ProductInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private String money;
	private String desc;
	private HashMap<String, String> otherInfo = new HashMap<String, String>();

	public ProductInfo(String name, String money, String desc) {
		this.name = name;
		this.money = money;
		this.desc = desc;
	}

	public ProductInfo(HashMap<String, String> info) {
		// If product_name, money or product_desc is missing, that field stays null. The whole map,
		// these three keys included, is then copied into otherInfo.
		this(info.get("product_name"), info.get("money"), info.get("product_desc"));
		otherInfo.putAll(info);
	}

	public String getName() {
		return name;
	}

	public String getMoney() {
		return money;
	}

	public String getDesc() {
		return desc;
	}

	public HashMap<String, String> getOtherInfo() {
		return otherInfo;
	}
}
