/*
 * Static helpers shared by the payment code: an MD5 hex digest and checks on server replies and
 * network state that post failure code 90001 to a Handler. There is also a reversible character
 * shift for protocol text, plus readers for device and locale details. Each device reader turns a
 * null value or a thrown exception into an empty string, so callers get a non-null String.
 */
package com.ck.android.app.tools;

import android.content.Context;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONObject;

public class Util {
	//协议编码所用的字符表（即Base64字符表）
	private static final String CK_TABLE = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	/**
	 * MD5，返回小写十六进制
	 */
	public static String getMd5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// & 0xff stops sign extension, so byte -1 prints as ff, and %02x pads with a zero,
				// so byte 5 prints as 05.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Any failure returns an empty string instead of throwing.
			return "";
		}
	}

	/**
	 * 服务器返回的status是否为ok
	 */
	public static boolean checkResult(JSONObject resultJson) {
		// optString gives an empty string when status is missing, which counts as not ok.
		return "ok".equals(resultJson.optString("status"));
	}

	/**
	 * 总开关关闭时（InternetSend.sendPost返回SWITCH IS OFF）按失败发给handler，返回true
	 */
	public static boolean check_General_Switch(String result, Message msg, Handler handler) {
		// Any other result, null included, returns false and sends nothing.
		if ("SWITCH IS OFF".equals(result)) {
			msg.what = 90001;
			msg.obj = result;
			handler.sendMessage(msg);
			return true;
		}
		return false;
	}

	/**
	 * 检查网络，无可用网络时发送90001（附回调信息）并返回false
	 */
	public static boolean CheckNetworkEnable(Context context, JSONObject callBackJson, Handler handler) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			Message msg = new Message();
			msg.what = 90001;
			// The caller's callback JSON travels as the message object.
			msg.obj = callBackJson;
			handler.sendMessage(msg);
			return false;
		}
		return true;
	}

	/**
	 * 协议编码：字符表内的字符向后移13位，其余不变
	 */
	public static String ckEncode(String str) {
		return shift(str, 13);
	}

	/**
	 * 协议解码：ckEncode的逆过程
	 */
	public static String ckDecode(String str) {
		// Shifting by 64 − 13 = 51 undoes the encode shift. A moves to N on encode, and N (index
		// 13) plus 51 is 64, which wraps to index 0, which is A.
		return shift(str, CK_TABLE.length() - 13);
	}

	private static String shift(String str, int n) {
		StringBuilder sb = new StringBuilder(str.length());
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			int idx = CK_TABLE.indexOf(c);
			// Characters outside the 64-character table, such as = or a space, pass through
			// unchanged. The modulo wraps indices past the end; for example, / (index 63) plus 13
			// becomes index 12, which is M.
			sb.append(idx < 0 ? c : CK_TABLE.charAt((idx + n) % CK_TABLE.length()));
		}
		return sb.toString();
	}

	/******************** 设备信息，取不到时返回"" ********************/

	private static TelephonyManager tm(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	private static String nn(String s) {
		// Maps null to an empty string, so every reader below returns a non-null value.
		return s == null ? "" : s;
	}

	public static String getIMEI(Context context) {
		try {
			// Without the phone-state permission, these telephony calls throw a SecurityException;
			// it is caught here and gives an empty string.
			return nn(tm(context).getDeviceId());
		} catch (Exception e) {
			return "";
		}
	}

	//系统类型：手机或平板
	public static String getOst(Context context) {
		try {
			int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
			// The large and extra-large screen size classes give pad; small, normal and undefined
			// give phone.
			return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "pad" : "phone";
		} catch (Exception e) {
			return "";
		}
	}

	//最近一次位置：纬度,经度
	public static String getGPS(Context context) {
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			// Only the network provider's cached fix is read and no new location is requested, so
			// a device without a cached fix returns an empty string.
			Location l = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			return l == null ? "" : l.getLatitude() + "," + l.getLongitude();
		} catch (Exception e) {
			return "";
		}
	}

	//机型
	public static String getDt() {
		return nn(Build.MODEL);
	}

	//系统版本
	public static String getOsv() {
		return nn(Build.VERSION.RELEASE);
	}

	//是否root
	public static String getJb() {
		// Gives 1 if an su binary exists at either fixed path, and 0 otherwise.
		return new File("/system/bin/su").exists() || new File("/system/xbin/su").exists() ? "1" : "0";
	}

	//屏幕分辨率
	public static String getSr(Context context) {
		try {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			return dm.widthPixels + "x" + dm.heightPixels;
		} catch (Exception e) {
			return "";
		}
	}

	//屏幕方向
	public static String getOri(Context context) {
		try {
			// Gives the Configuration orientation number as text, for example 1 for portrait and 2
			// for landscape.
			return String.valueOf(context.getResources().getConfiguration().orientation);
		} catch (Exception e) {
			return "";
		}
	}

	//网络类型
	public static String getNet(Context context) {
		try {
			NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
					.getActiveNetworkInfo();
			return info == null ? "" : nn(info.getTypeName());
		} catch (Exception e) {
			return "";
		}
	}

	//应用版本
	public static String getAppv(Context context) {
		try {
			return nn(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
		} catch (Exception e) {
			return "";
		}
	}

	//操作系统
	public static String getDevice() {
		return "android";
	}

	//国家
	public static String getCc() {
		// The country may be empty when the default locale has only a language.
		return Locale.getDefault().getCountry();
	}

	//语言
	public static String getLang() {
		return Locale.getDefault().getLanguage();
	}

	//系统SDK版本
	public static String getSDK() {
		return String.valueOf(Build.VERSION.SDK_INT);
	}

	public static String getCkid(Context context) {
		try {
			return new CCUniqueID().getUniqId(context);
		} catch (Exception e) {
			return "";
		}
	}

	public static String getMACAddress(Context context) {
		try {
			WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			return nn(wm.getConnectionInfo().getMacAddress());
		} catch (Exception e) {
			return "";
		}
	}

	//运营商
	public static String getIsp(Context context) {
		try {
			return nn(tm(context).getSimOperator());
		} catch (Exception e) {
			return "";
		}
	}

	public static String getIMSI(Context context) {
		try {
			return nn(tm(context).getSubscriberId());
		} catch (Exception e) {
			return "";
		}
	}

	public static String getPhoneNum(Context context) {
		try {
			return nn(tm(context).getLine1Number());
		} catch (Exception e) {
			return "";
		}
	}

	//本机IPv4地址
	public static String getIP() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress a : Collections.list(ni.getInetAddresses())) {
					if (!a.isLoopbackAddress() && a instanceof Inet4Address) {
						// Returns the first non-loopback IPv4 address in interface enumeration
						// order. IPv6 addresses are skipped, and an error or no match gives an
						// empty string.
						return a.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
		}
		return "";
	}
}
