/*
 * Thin wrapper over android.util.Base64 that encodes without line breaks; decode throws
 * IllegalArgumentException on bad input.
 */
package com.ck.android.app.tools;

/**
 * Base64编解码，交由系统的android.util.Base64完成
 */
public class Base64 {
	//编码，不换行
	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}

	//解码
	public static byte[] decode(String str) {
		return android.util.Base64.decode(str, android.util.Base64.DEFAULT);
	}
}
