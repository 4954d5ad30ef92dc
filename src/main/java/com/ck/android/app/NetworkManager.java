/*
 * Wraps the SDK's server calls (registration, heartbeat, cloud storage of game settings, orders,
 * logout, server time and switches) in AsyncTasks, and adds helpers for POST requests and file
 * downloads. A public method stores the caller's Handler, and sometimes other inputs, in static
 * fields, then starts a task. That task copies the Handler when it is constructed, sends its
 * request through InternetSend on a worker thread, and in onPostExecute parses the JSON reply into
 * a Message with a numeric code for that Handler. Keys, the time offset and the switch values live
 * in statics loaded from preferences, so each instance built reloads them for every task.
 */
package com.ck.android.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ck.android.app.alipay.BaseHelper;
import com.ck.android.app.alipay.PartnerConfig;
import com.ck.android.app.szf.ShenZhouFuActivity;
import com.ck.android.app.tools.Base64;
import com.ck.android.app.tools.CCUniqueID;
import com.ck.android.app.tools.Util;
import com.ck.android.app.upomp.CKUpompActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The static fields below are shared by every instance and every task, so the most recent
 * constructor or setter call decides what all later requests send.
 */
public class NetworkManager {
	/**
	 * Set by each constructor call; addData, the order task's activity launches and InitSwichTask
	 * all read it.
	 */
	static Context mContext;
	static CCUniqueID ccid;
	/**
	 * Seconds to add to the device clock to match the server, as computed in GetServerTimeTask; it
	 * is passed with every signed request and is 0 until that runs.
	 */
	static long mTimeDifference;
	/**
	 * Set from the getOrderId reply, or by cancleOrder before its task is built.
	 */
	static String mOrder_id = null;
	static String mApp_key = null;
	static String mSecret_key = null;
	/**
	 * Passed in by getOrderId and then given "order_id" by addCallBack; it is the payload of the
	 * order failure and cancel messages.
	 */
	static JSONObject mCallBackJson;
	/**
	 * Loaded from preferences, cleared by getOrderId, and passed as the target to most sendPost
	 * calls.
	 */
	static String mUrl_To = null;
	/**
	 * Switch value saved by InitSwichTask and passed as the last sendPost argument of most
	 * requests.
	 */
	static String mGeneral = null;
	static String mOrder_expand = null;
	/**
	 * Decoded bytes of "order_expand", kept after a channel 100 order starts its activity.
	 */
	static byte[] upomp_xml = null;
	/**
	 * Hand-off slot for the caller's Handler; it must be assigned before a task is constructed,
	 * because each task copies it into its own field at construction time.
	 */
	static Handler mHandler = null;
	/**
	 * Both are cancelled and cleared by a successful logout in checkLogoutResult.
	 */
	public static Timer mTimer;
	public static TimerTask mTimerTask;
	// 系统原有的主机名校验器
	private static final HostnameVerifier SYSTEM_HOSTNAME_VERIFIER = HttpsURLConnection
			.getDefaultHostnameVerifier();

	/**
	 * Puts the pair into the given object and returns that same object, so the result can be
	 * assigned back; a JSONException is only printed and the object comes back unchanged.
	 */
	public static JSONObject addCallBack(JSONObject callBackJson, String key,
			String value) {
		try {
			callBackJson.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return callBackJson;
	}

	/**
	 * 数据统一组装方法
	 * 
	 * @param mapData
	 * @return
	 */
	public static HashMap<String, String> addData(HashMap<String, String> mapData) {
		// Fills the caller's map in place with device and app fields and returns that same map, so
		// requests can pass addData(map) inline. The IMSI, phone number and IP are swapped for ""
		// when Util returns null. The other values are stored as Util returns them, and mContext
		// must already be set by a constructor.
		mapData.put("uid", Util.getIMEI(mContext));
		mapData.put("ost", Util.getOst(mContext));
		mapData.put("gps", Util.getGPS(mContext));
		mapData.put("dt", Util.getDt());
		mapData.put("osv", Util.getOsv());
		mapData.put("jb", Util.getJb());
		mapData.put("test", "1");
		mapData.put("fshv", "0");
		mapData.put("sr", Util.getSr(mContext));
		mapData.put("ori", Util.getOri(mContext));
		mapData.put("net", Util.getNet(mContext));
		mapData.put("app", NetworkManager.mApp_key);
		mapData.put("appv", Util.getAppv(mContext));
		mapData.put("os", Util.getDevice());
		mapData.put("cc", Util.getCc());
		mapData.put("lang", Util.getLang());
		mapData.put("sdk", Util.getSDK());
		mapData.put("ckid", Util.getCkid(mContext));
		mapData.put("wmac", Util.getMACAddress(mContext));
		mapData.put("isp", Util.getIsp(mContext));
		// Logs the id from ccid only; the value is not added to the map.
		Log.d("devid", ccid.getUniqId(mContext) + "");
		mapData.put("imsi", Util.getIMSI(mContext) == null ? "" : Util
				.getIMSI(mContext));
		mapData.put("phonenum", Util.getPhoneNum(mContext) == null ? ""
				: Util.getPhoneNum(mContext));
		mapData.put("ip", Util.getIP() == null ? "" : Util.getIP());
		return mapData;
	}

	// 配置网络请求的 等待时间， 设置为30秒
	private int mConnectTimeout = 30000;
	/**
	 * Both timeouts are in milliseconds and are applied to every connection opened in
	 * SendAndWaitResponse and urlDownloadToFile.
	 */
	private int mReadTimeout = 30000;
	ProductInfo mProductInfo;
	int mPayChannel;
	Proxy mProxy = null;
	public SharedPreferences mSharedPreferences;
	String mLogin_Token = null;
	String mHeartbeat = null;
	String mOrderType = null;

	/**
	 * Overwrites the shared static context, keys, URL, switch and time offset from the private
	 * preferences file, so the last instance built decides what every later task sends. Missing
	 * entries load as null, or 0 for the time offset.
	 */
	public NetworkManager(Context context) {
		mContext = context;
		ccid = new CCUniqueID();
		// Runs on every construction, but each run wraps the verifier captured once at class load,
		// so the wrappers do not nest.
		setDefaultHostnameVerifier();
		mSharedPreferences = mContext.getSharedPreferences(
				"CHUKONG_SDK", Context.MODE_PRIVATE);
		mTimeDifference = mSharedPreferences.getLong("timeDifference", 0);
		mLogin_Token = mSharedPreferences.getString("login_token", null);
		mUrl_To = mSharedPreferences.getString("url_to", null);
		mApp_key = mSharedPreferences.getString("app_key", null);
		mSecret_key = mSharedPreferences.getString("secret_key", null);
		mGeneral = mSharedPreferences.getString("general", null);
		mHeartbeat = mSharedPreferences.getString("heartbeat", null);
	}

	// 自动注册用户接口
	class registerServerTask extends AsyncTask<String, Integer, String> {
		// 创建时记下调用者的Handler，结果回给它
		Handler mHandler = NetworkManager.mHandler;

		/**
		 * The worker reads params[0] through params[9], so execute needs ten values in the order
		 * put below; fewer throws an index exception. The password is hashed with Util.getMd5
		 * before sending. Unlike the storage calls, this request passes null instead of mUrl_To.
		 */
		@Override
		protected String doInBackground(String... params) {
			HashMap<String, String> mapData = new HashMap<String, String>();
			mapData.put("user_name", params[0]);
			mapData.put("password", Util.getMd5(params[1]));
			mapData.put("platform", params[2]);
			mapData.put("email", params[3]);
			mapData.put("nickname", params[4]);
			mapData.put("phone", params[5]);
			mapData.put("from_id", params[6]);
			mapData.put("gender", params[7]);
			mapData.put("age", params[8]);
			mapData.put("avatar", params[9]);
			return InternetSend.sendPost(mApp_key, mSecret_key, "user",
					"register", InternetSend.get_JsonData(addData(mapData)),
					null, mTimeDifference, mGeneral);
		}

		@Override
		protected void onPostExecute(String result) {
			checkRegisterResult(result, mHandler);
		}
	}

	/**
	 * Sends the user id, name and login time with the device fields by GET. It returns null and
	 * reports nothing to any Handler.
	 */
	class HearBeatTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			HashMap<String, String> mapData = new HashMap<String, String>();
			mapData.put("user_id", params[0]);
			mapData.put("user_name", params[1]);
			mapData.put("login_time", params[2]);
			InternetSend.sendGet("user", "heartbeat", addData(mapData));
			return null;
		}
	}

	/**
	 * 存储用户游戏设置
	 * @param key 数据的key值
	 * @param version key值的版本号，此为字符串型
	 * @param data 需要存储的数据内容，此为字符串型
	 * @param mHandler
	 */
	public void archiveData(String key, String version, String data,
			Handler mHandler) {
		// The static must be set before the task is created, because the task's field initializer
		// reads it once.
		NetworkManager.mHandler = mHandler;
		new ArchiveDataTask().execute(key, version, data);
	}

	/**
	 * Replies to its Handler with 30010 when Util.checkResult passes and 30011 otherwise, with the
	 * reply's "data" as obj in both cases. If parsing fails, the message is still sent from
	 * finally with whatever code was set and no obj.
	 */
	public class ArchiveDataTask extends AsyncTask<String, Integer, String> {
		/**
		 * Captured at construction, so a later call that replaces the static Handler does not
		 * redirect this task's reply.
		 */
		Handler mHandler = NetworkManager.mHandler;

		@Override
		protected String doInBackground(String... params) {
			HashMap<String, String> mapData = new HashMap<String, String>();
			mapData.put("key", params[0]);
			mapData.put("version", params[1]);
			mapData.put("data", params[2]);
			mapData.put("login_token", mLogin_Token);
			return InternetSend.sendPost(mApp_key, mSecret_key, "storage",
					"archive", InternetSend.get_JsonData(addData(mapData)),
					mUrl_To, mTimeDifference, mGeneral);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Message msg = new Message();
			// Only when the general switch check returns false does this task fill and send msg
			// itself; otherwise it sends nothing here.
			if (!Util.check_General_Switch(result, msg, mHandler)) {
				msg.what = 30011;
				try {
					JSONObject resultJson = new JSONObject(result);
					if (Util.checkResult(resultJson)) {
						msg.what = 30010;
					}
					msg.obj = resultJson.get("data");
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					mHandler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * 获取用户游戏设置
	 * @param key 数据的key值
	 * @param mHandler
	 */
	public void getDataList(String key, Handler mHandler) {
		NetworkManager.mHandler = mHandler;
		new GetDataListTask().execute(key);
	}

	/**
	 * Codes 30000 on success and 30001 otherwise; "data" is read with getString. As in the other
	 * storage tasks, a JSONException still sends the message from finally.
	 */
	public class GetDataListTask extends AsyncTask<String, Integer, String> {
		Handler mHandler = NetworkManager.mHandler;

		@Override
		protected String doInBackground(String... params) {
			HashMap<String, String> mapData = new HashMap<String, String>();
			mapData.put("key", params[0]);
			mapData.put("login_token", mLogin_Token);
			return InternetSend.sendPost(mApp_key, mSecret_key, "storage",
					"getList", InternetSend.get_JsonData(addData(mapData)),
					mUrl_To, mTimeDifference, mGeneral);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Message msg = new Message();
			// Example: a reply whose checkResult passes but has no "data" key leaves what at
			// 30000, throws on getString, and the message goes out with no obj.
			if (!Util.check_General_Switch(result, msg, mHandler)) {
				msg.what = 30001;
				try {
					JSONObject resultJson = new JSONObject(result);
					if (Util.checkResult(resultJson)) {
						msg.what = 30000;
					}
					msg.obj = resultJson.getString("data");
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					mHandler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * Fetches one key at one version; replies 30002 or 30003, with "data" turned into a string.
	 */
	public class GetDataTask extends AsyncTask<String, Integer, String> {
		Handler mHandler = NetworkManager.mHandler;

		@Override
		protected String doInBackground(String... params) {
			HashMap<String, String> mapData = new HashMap<String, String>();
			mapData.put("key", params[0]);
			mapData.put("version", params[1]);
			mapData.put("login_token", mLogin_Token);
			return InternetSend.sendPost(mApp_key, mSecret_key, "storage",
					"getdata", InternetSend.get_JsonData(addData(mapData)),
					mUrl_To, mTimeDifference, mGeneral);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Message msg = new Message();
			if (!Util.check_General_Switch(result, msg, mHandler)) {
				msg.what = 30003;
				try {
					JSONObject resultJson = new JSONObject(result);
					if (Util.checkResult(resultJson)) {
						msg.what = 30002;
					}
					msg.obj = resultJson.get("data").toString();
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					mHandler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * Saves data under a key and version; replies 30004 or 30005, with the raw "data" value as
	 * obj.
	 */
	public class SaveDataTask extends AsyncTask<String, Integer, String> {
		Handler mHandler = NetworkManager.mHandler;

		@Override
		protected String doInBackground(String... params) {
			HashMap<String, String> mapData = new HashMap<String, String>();
			mapData.put("key", params[0]);
			mapData.put("version", params[1]);
			mapData.put("data", params[2]);
			mapData.put("login_token", mLogin_Token);
			return InternetSend.sendPost(mApp_key, mSecret_key, "storage",
					"save", InternetSend.get_JsonData(addData(mapData)),
					mUrl_To, mTimeDifference, mGeneral);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Message msg = new Message();
			if (!Util.check_General_Switch(result, msg, mHandler)) {
				msg.what = 30005;
				try {
					JSONObject resultJson = new JSONObject(result);
					if (Util.checkResult(resultJson)) {
						msg.what = 30004;
					}
					msg.obj = resultJson.get("data");
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					mHandler.sendMessage(msg);
				}

			}
		}
	}

	/**
	 * 删除用户游戏设置
	 * @param key 数据的key值
	 * @param version key值的版本号，此为字符串型
	 * @param mHandler
	 */
	public void deleteData(String key, String version, Handler mHandler) {
		NetworkManager.mHandler = mHandler;
		new DeleteDataTask().execute(key, version);
	}

	/**
	 * Replies 30006 or 30007, with the reply's "data" as obj.
	 */
	public class DeleteDataTask extends AsyncTask<String, Integer, String> {
		Handler mHandler = NetworkManager.mHandler;

		@Override
		protected String doInBackground(String... params) {
			HashMap<String, String> mapData = new HashMap<String, String>();
			mapData.put("key", params[0]);
			mapData.put("version", params[1]);
			mapData.put("login_token", mLogin_Token);
			return InternetSend.sendPost(mApp_key, mSecret_key, "storage",
					"delete", InternetSend.get_JsonData(addData(mapData)),
					mUrl_To, mTimeDifference, mGeneral);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Message msg = new Message();
			if (!Util.check_General_Switch(result, msg, mHandler)) {
				msg.what = 30007;
				try {
					JSONObject resultJson = new JSONObject(result);
					if (Util.checkResult(resultJson)) {
						msg.what = 30006;
					}
					msg.obj = resultJson.get("data");
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					mHandler.sendMessage(msg);
				}

			}
		}
	}

	/**
	 * 获取最新的用户游戏设置
	 * @param key 数据的key值
	 * @param mHandler
	 */
	public void getLastestData(String key, Handler mHandler) {
		NetworkManager.mHandler = mHandler;
		new GetLastestDataTask().execute(key);
	}

	/**
	 * Replies 30008 or 30009, with the reply's "data" as obj.
	 */
	public class GetLastestDataTask extends AsyncTask<String, Integer, String> {
		Handler mHandler = NetworkManager.mHandler;

		@Override
		protected String doInBackground(String... params) {
			HashMap<String, String> mapData = new HashMap<String, String>();
			mapData.put("key", params[0]);
			mapData.put("login_token", mLogin_Token);
			return InternetSend.sendPost(mApp_key, mSecret_key, "storage",
					"getLastestData",
					InternetSend.get_JsonData(addData(mapData)), mUrl_To,
					mTimeDifference, mGeneral);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Message msg = new Message();
			if (!Util.check_General_Switch(result, msg, mHandler)) {
				msg.what = 30009;
				try {
					JSONObject resultJson = new JSONObject(result);
					if (Util.checkResult(resultJson)) {
						msg.what = 30008;
					}
					msg.obj = resultJson.get("data");
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					mHandler.sendMessage(msg);
				}

			}
		}
	}

	/**
	 * 获取订单ID
	 */
	public void getOrderId(ProductInfo mProductInfo, int payChannel,
			String orderType, JSONObject callBackJson, Handler mHandler) {
		// Every input is stashed in instance or static fields, because the task's onPostExecute
		// needs the product, channel and callback object after the reply arrives.
		this.mProductInfo = mProductInfo;
		NetworkManager.mHandler = mHandler;
		// Clearing the shared URL also changes the target of later storage, cancel, logout and
		// record calls until the constructor loads it again.
		NetworkManager.mUrl_To = null;
		this.mPayChannel = payChannel;
		this.mOrderType = orderType;
		NetworkManager.mCallBackJson = callBackJson;
		new GetOrderIdTask().execute(mProductInfo, null, null);
	}

	/**
	 * Asks the server for an order id, then starts the payment flow chosen by mPayChannel.
	 * Channels 5, 100 and 20 each have a branch; any other channel, after a successful reply,
	 * neither starts a payment nor sends a message.
	 */
	public class GetOrderIdTask extends AsyncTask<ProductInfo, Void, String> {
		Handler mHandler = NetworkManager.mHandler;

		@Override
		protected String doInBackground(ProductInfo... params) {
			// Each optional entry of the product's other-info map is sent as "" when absent; money
			// and product name are sent as the getters return them.
			HashMap<String, String> mapData = new HashMap<String, String>();
			mapData.put("money", params[0].getMoney());
			mapData.put("coin_type_id",
					params[0].getOtherInfo().get("coin_type_id") == null ? ""
							: params[0].getOtherInfo().get("coin_type_id"));
			mapData.put("coin_num",
					params[0].getOtherInfo().get("coin_num") == null ? ""
							: params[0].getOtherInfo().get("coin_num"));
			mapData.put("game_id",
					params[0].getOtherInfo().get("game_id") == null ? ""
							: params[0].getOtherInfo().get("game_id"));
			mapData.put("game_user_id",
					params[0].getOtherInfo().get("game_user_id") == null ? ""
							: params[0].getOtherInfo().get("game_user_id"));
			mapData.put("game_server_id",
					params[0].getOtherInfo().get("game_server_id") == null ? ""
							: params[0].getOtherInfo().get("game_server_id"));
			mapData.put("world_id",
					params[0].getOtherInfo().get("world_id") == null ? ""
							: params[0].getOtherInfo().get("world_id"));
			mapData.put("product_id",
					params[0].getOtherInfo().get("product_id") == null ? ""
							: params[0].getOtherInfo().get("product_id"));
			mapData.put("user_id",
					params[0].getOtherInfo().get("user_id") == null ? ""
							: params[0].getOtherInfo().get("user_id"));
			mapData.put("app_order_id",
					params[0].getOtherInfo().get("app_order_id") == null ? ""
							: params[0].getOtherInfo().get("app_order_id"));
			mapData.put("private_data",
					params[0].getOtherInfo().get("private_data") == null ? ""
							: params[0].getOtherInfo().get("private_data"));
			mapData.put("callback",
					params[0].getOtherInfo().get("callback") == null ? ""
							: params[0].getOtherInfo().get("callback"));
			mapData.put("product_name", params[0].getName());
			mapData.put("order_type", mOrderType);
			// The return value is ignored because addData fills mapData in place.
			addData(mapData);
			return InternetSend.sendPost(mApp_key, mSecret_key, "Order",
					"getOrderId", InternetSend.get_JsonData(mapData), mUrl_To,
					mTimeDifference, mGeneral);
		}

		@Override
		protected void onPostExecute(String result) {
			// The progress indicator is closed before any branch, so it closes whether the order
			// succeeds or fails.
			PayHelper.closeProgress();
			Message msg = new Message();
			if (result != "0") {
				if (!Util.check_General_Switch(result, msg, mHandler)) {
					msg.what = 90001;
					try {
						JSONObject resultJson = new JSONObject(result);
						// Read before checkResult, so a reply without "data" throws and lands in
						// the catch with code 90001.
						Object data = resultJson.get("data");
						if (Util.checkResult(resultJson)) {
							JSONObject dataJson = new JSONObject(
									data.toString());
							mOrder_id = dataJson.get("order_id").toString();
							mCallBackJson = addCallBack(mCallBackJson,
									"order_id", mOrder_id);
							// Channel 5: expand01 and expand02 are each Base64-decoded, passed
							// through Util.ckDecode, and written into PartnerConfig as the private
							// key and the partner/seller id before PayHelper.pay uses them.
							if (5 == mPayChannel) {
								Object mExpand01 = dataJson.get("expand01");
								// 设置RSA-KEY
								PartnerConfig.RSA_PRIVATE = Util.ckDecode(
										new String(Base64.decode(mExpand01
												.toString())));
								Object mExpand02 = dataJson.get("expand02");
								// 设置合作账号
								PartnerConfig.SELLER = PartnerConfig.PARTNER = Util
										.ckDecode(new String(Base64
												.decode(mExpand02.toString())));
								PayHelper.pay(mOrder_id, mProductInfo);
							} else if (100 == mPayChannel) {
								// Channel 100: "order_expand" is Base64-decoded and the raw bytes
								// go to the started activity as the "xml" extra, along with a
								// fixed action command.
								mOrder_expand = dataJson.get("order_expand")
										.toString();
								upomp_xml = Base64.decode(mOrder_expand);
								Intent intent = new Intent();
								intent.putExtra("xml", upomp_xml);
								intent.putExtra("action_cmd", "cmd_pay_plugin");
								intent.setClass(mContext, CKUpompActivity.class);
								mContext.startActivity(intent);
							} else if (20 == mPayChannel) {
								// Channel 20: expand01 and expand02 are decoded the same way into
								// App_Config, then the activity is started with the product, the
								// order id and the channel number.
								Object mExpand01 = dataJson.get("expand01");
								// 设置RSA-KEY
								App_Config.SHENZHOUFU_PRIVATE = Util
										.ckDecode(new String(Base64
												.decode(mExpand01.toString())));
								Object mExpand02 = dataJson.get("expand02");
								// 设置商户编号
								App_Config.SHENZHOUFUMERID = Util
										.ckDecode(new String(Base64
												.decode(mExpand02.toString())));
								Intent intent = new Intent();
								intent.putExtra("productInfo", mProductInfo);
								intent.putExtra("szfPayOrderId", mOrder_id);
								intent.setClass(mContext,
										ShenZhouFuActivity.class);
								intent.putExtra("szfPaySupport", mPayChannel);
								mContext.startActivity(intent);
							}
						} else {
							// A failed checkResult reports 90001 with the callback object, which
							// at this point has no order id added.
							msg.obj = mCallBackJson;
							mHandler.sendMessage(msg);
						}

					} catch (Exception e) {
						// Any exception, including a missing key or a failed decode, reports 90001
						// with no obj.
						msg.what = 90001;
						mHandler.sendMessage(msg);
						e.printStackTrace();
					}
				}
			} else {
				msg.what = 79999;
				mHandler.sendMessage(msg);
			}
		}

	}

	/**
	 * 取消订单
	 */
	public static void cancleOrder(String order_id, Handler mHandler) {
		// Both statics must be set before the task below is built, because its field initializers
		// copy them.
		NetworkManager.mOrder_id = order_id;
		NetworkManager.mHandler = mHandler;
		new CancleOrderTask().execute(null, null, null);
	}

	/**
	 * Static, so it can be started from the static cancleOrder without an instance. The reply body
	 * is not parsed: once the switch check returns false it always reports 90002.
	 */
	static class CancleOrderTask extends AsyncTask<String, Integer, String> {
		/**
		 * Snapshot of the order id, so a later getOrderId reply cannot change which order this
		 * task cancels.
		 */
		String mOrder_id = NetworkManager.mOrder_id;
		Handler mHandler = NetworkManager.mHandler;

		@Override
		protected String doInBackground(String... params) {
			HashMap<String, String> mapData = new HashMap<String, String>();
			mapData.put("order_id", mOrder_id);
			addData(mapData);
			return InternetSend.sendPost(mApp_key, mSecret_key, "Order",
					"cancelOrder", InternetSend.get_JsonData(mapData), mUrl_To,
					mTimeDifference, mGeneral);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Message msg = new Message();
			// obj is the callback object when an order id was captured, or "no_order_id" when it
			// was null.
			if (!Util.check_General_Switch(result, msg, mHandler)) {
				msg.what = 90002;
				if (mOrder_id != null) {
					msg.obj = mCallBackJson;
				} else {
					msg.obj = "no_order_id";
				}

				mHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * 退出登录
	 */
	public void LogoutServer(Handler mHandler) {
		// The logout sends the stored login token; its result handling, including stopping the
		// timer, is in checkLogoutResult.
		NetworkManager.mHandler = mHandler;
		new LogoutServerTask().execute();
	}

	/**
	 * Reports through checkLogoutResult, using the Handler captured at construction.
	 */
	class LogoutServerTask extends AsyncTask<String, Integer, String> {
		Handler mHandler = NetworkManager.mHandler;

		@Override
		protected String doInBackground(String... params) {
			HashMap<String, String> mapData = new HashMap<String, String>();
			mapData.put("login_token", mLogin_Token);
			addData(mapData);
			return InternetSend.sendPost(mApp_key, mSecret_key, "user",
					"logout", InternetSend.get_JsonData(mapData), mUrl_To,
					mTimeDifference, mGeneral);
		}

		@Override
		protected void onPostExecute(String result) {
			checkLogoutResult(result, mHandler);
		}
	}

	/**
	 * 支付记录查询Url获取接口
	 */
	public void getRecordUrl(Handler mHandler) {
		// The token is passed as a task parameter and not read on the worker thread.
		NetworkManager.mHandler = mHandler;
		new RecordTask().execute(mLogin_Token);
	}

	/**
	 * Fetches the URL of the payment-record page; success is 40000 with the "url" value, and
	 * failure is 40001 with the raw "data".
	 */
	public class RecordTask extends AsyncTask<String, Integer, String> {
		Handler mHandler = NetworkManager.mHandler;

		@Override
		protected String doInBackground(String... params) {
			// Only the login token is sent here, with no device fields from addData.
			HashMap<String, String> mapData = new HashMap<String, String>();
			mapData.put("login_token", params[0]);
			return InternetSend.sendPost(mApp_key, mSecret_key, "Order",
					"record", InternetSend.get_JsonData(mapData), mUrl_To,
					mTimeDifference, mGeneral);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Message msg = new Message();
			if (!Util.check_General_Switch(result, msg, mHandler)) {
				msg.what = 40001;
				try {
					JSONObject resultJson = new JSONObject(result);
					if (Util.checkResult(resultJson)) {
						msg.what = 40000;
						// If "data" is valid but has no "url", the code is already 40000 when the
						// exception hits, so the message goes out as 40000 with no obj.
						JSONObject dataJson = new JSONObject(resultJson.get(
								"data").toString());
						msg.obj = dataJson.get("url");
					} else {
						msg.obj = resultJson.get("data");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					mHandler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * 获取服务器时间接口
	 */
	public void getServerTime(Handler mHandler, String app_key, String secret_key) {
		// The keys go into the statics first, because the task signs its request with them; the
		// task also writes them to preferences.
		NetworkManager.mHandler = mHandler;
		NetworkManager.mApp_key = app_key;
		NetworkManager.mSecret_key = secret_key;
		new GetServerTimeTask().execute(app_key, secret_key);
	}

	/**
	 * First step of initialization: fetch server time, store the offset, then chain into
	 * InitSwichTask, which sends the final 80001 or 80002.
	 */
	public class GetServerTimeTask extends AsyncTask<String, Integer, String> {
		Handler mHandler = NetworkManager.mHandler;

		@Override
		protected String doInBackground(String... params) {
			// These commit calls write to disk, which is why they run on the worker thread and not
			// in getServerTime.
			NetworkManager.this.mSharedPreferences.edit()
					.putString("app_key", params[0]).commit();
			NetworkManager.this.mSharedPreferences.edit()
					.putString("secret_key", params[1]).commit();
			// Sent with a zero offset, no payload and no target URL, because the offset is what
			// this call measures.
			return InternetSend.sendPost(mApp_key, mSecret_key, "unit",
					"serverTime", null, null, 0, "2");
		}

		@Override
		protected void onPostExecute(String result) {
			Message msg = new Message();
			msg.what = 80002;
			try {
				JSONObject resultJson = new JSONObject(result);
				if (Util.checkResult(resultJson)) {
					String serverTime = resultJson.get("data").toString();
					long clientTime = System.currentTimeMillis() / 1000;
					// The server's "data" is taken as epoch seconds. For example, server 1005
					// against a client value of 1000 gives an offset of +5, which is saved and
					// sent with later requests.
					long timeDifference = Long.parseLong(serverTime)
							- clientTime;
					NetworkManager.mContext
							.getSharedPreferences("CHUKONG_SDK",
									Context.MODE_PRIVATE).edit()
							.putLong("timeDifference", timeDifference).commit();
					mTimeDifference = timeDifference;
					// Re-seeds the static Handler so the chained task, which copies it at
					// construction, answers the same Handler as this one.
					NetworkManager.mHandler = mHandler;
					// The offset travels as a string parameter and is parsed back with
					// Long.valueOf in the next task.
					new InitSwichTask().execute(String.valueOf(timeDifference));
				} else {
					mHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				mHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * 初始化开关
	 */
	public class InitSwichTask extends AsyncTask<String, Integer, String> {
		/**
		 * Reports 80001 only when the reply passes checkResult and holds "general", "heartbeat"
		 * and "storage"; any other outcome sends 80002.
		 */
		Handler mHandler = NetworkManager.mHandler;

		@Override
		protected String doInBackground(String... params) {
			// Uses the offset just measured, passed as a parameter, not the static field.
			return InternetSend.sendPost(mApp_key, mSecret_key, "unit",
					"switchConfig", null, null, Long.valueOf(params[0]), "2");
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Message msg = new Message();
			msg.what = 80002;
			try {
				JSONObject resultJson = new JSONObject(result);
				// All three switch values are read before anything is saved, so a missing key
				// throws before preferences or the statics change.
				if (Util.checkResult(resultJson)) {
					Object obj = resultJson.get("data");
					JSONObject dataJson = new JSONObject(obj.toString());
					String general = dataJson.getString("general");
					String heartbeat = dataJson.getString("heartbeat");
					String storage = dataJson.getString("storage");
					SharedPreferences spPreferences = mContext
							.getSharedPreferences("CHUKONG_SDK",
									Context.MODE_PRIVATE);
					spPreferences.edit().putString("general", general)
							.commit();
					spPreferences.edit().putString("heartbeat", heartbeat)
							.commit();
					spPreferences.edit().putString("storage", storage).commit();
					mGeneral = general;
					mHeartbeat = heartbeat;
					// Set only after the switches are stored, so 80001 means they are in both
					// preferences and the statics.
					msg.what = 80001;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				mHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * 设置HTTPS默认的主机名校验器，校验交由系统原有的校验器完成
	 */
	private void setDefaultHostnameVerifier() {
		// Sets a process-wide default that delegates every check to the verifier captured at class
		// load, and it affects every HttpsURLConnection opened afterward in the process.
		HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
			public boolean verify(String hostname, SSLSession session) {
				return SYSTEM_HOSTNAME_VERIFIER.verify(hostname, session);
			}
		});
	}

	/**
	 * 检测是否使用代理
	 */
	private void detectProxy() {
		// Reset first, so a network change since the last call cannot leave an old proxy in place.
		mProxy = null;
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null) {
			// Only an available mobile network is checked for a proxy; with no active network, or
			// on any other network type, connections go direct.
			if (!info.isAvailable() || info.getType() != ConnectivityManager.TYPE_MOBILE)
				return;
			// A port is read even without a host, but mProxy is only built when the system reports
			// a host.
			String host = android.net.Proxy.getDefaultHost();
			int port = android.net.Proxy.getDefaultPort();
			if (host != null) {
				// 移动网络下设置了代理时，获得代理对象
				InetSocketAddress sa = new InetSocketAddress(host, port);
				mProxy = new Proxy(Proxy.Type.HTTP, sa);
			}
		}
	}

	/**
	 * 以POST方式将requestData发送到指定url，返回服务器响应内容，失败时返回null
	 * @param urlParameters requestData参数内容
	 * @param url 请求地址
	 */
	public String SendAndWaitResponse(String urlParameters, String url) {
		// Sends urlParameters as one form field named "requestData", URL-encoded as UTF-8, and
		// returns the body as text. Any IOException, including the encoding setup or a bad URL, is
		// printed and null is returned.
		this.detectProxy();
		URL connectURL = null;
		HttpURLConnection conProc = null;
		String responseString = null;
		OutputStream output = null;

		ArrayList<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		pairs.add(new BasicNameValuePair("requestData", urlParameters));
		try {
			// Built before the connection opens, so an encoding failure returns null without any
			// network traffic.
			final UrlEncodedFormEntity form = new UrlEncodedFormEntity(pairs,
					"utf-8");

			connectURL = new URL(url);
			if (mProxy != null) {
				conProc = (HttpURLConnection) connectURL.openConnection(mProxy);
			} else {
				conProc = (HttpURLConnection) connectURL.openConnection();
			}
			// Both 30-second limits apply, so a stalled connect or read ends as an IOException and
			// a null result.
			conProc.setConnectTimeout(mConnectTimeout);
			conProc.setReadTimeout(mReadTimeout);

			conProc.setDoOutput(true);
			conProc.addRequestProperty("Content-type",
					"application/x-www-form-urlencoded;charset=utf-8");
			conProc.connect();

			output = conProc.getOutputStream();
			form.writeTo(output);
			output.flush();
			// The body has to be fully written and flushed before the input stream is requested,
			// because reading the response ends the request.
			InputStream in = conProc.getInputStream();

			responseString = BaseHelper.convertStreamToString(in);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs on success and failure alike, so the connection is always released before
			// returning.
			if (conProc != null) {
				conProc.disconnect();
			}
		}
		return responseString;
	}

	/**
	 * 下载Url所指定的文件，并存为dstFile文件，成功时返回true，失败时返回false
	 * 
	 * @param srcUrl
	 *            文件的URL
	 * @param localDstFile
	 *            本地的文件名
	 * @return
	 */
	public boolean urlDownloadToFile(Context context, String srcUrl,
			String localDstFile) {
		// Streams the response of srcUrl to localDstFile in 1024-byte chunks, using the same proxy
		// and timeouts as SendAndWaitResponse. It returns true only after the whole body is
		// written, and false after any IOException.
		detectProxy();
		URL url;
		HttpURLConnection conProc = null;
		InputStream in = null;
		FileOutputStream fos = null;
		try {
			url = new URL(srcUrl);
			if (mProxy != null) {
				conProc = (HttpURLConnection) url.openConnection(mProxy);
			} else {
				conProc = (HttpURLConnection) url.openConnection();
			}
			conProc.setConnectTimeout(mConnectTimeout);
			conProc.setReadTimeout(mReadTimeout);

			conProc.setDoInput(true);
			conProc.connect();
			in = conProc.getInputStream();
			File dstFile = new File(localDstFile);
			// createNewFile leaves an existing file alone, and FileOutputStream then truncates it,
			// so an old file is replaced and not appended to.
			dstFile.createNewFile();
			fos = new FileOutputStream(dstFile);
			byte[] buf = new byte[1024];
			// The loop ends on the first read that returns a count of zero or less; -1 marks the
			// end of the stream.
			while (true) {
				int size = in.read(buf);
				if (size > 0)
					fos.write(buf, 0, size);
				else
					break;
			}
			// Closed here on success; the finally block closes them again, and on failure that is
			// the only place they are closed.
			fos.close();
			in.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// 出错时也关闭文件、输入流和连接
			try {
				// Each is null-checked because the exception may come before the stream or file
				// was opened.
				if (fos != null)
					fos.close();
				if (in != null)
					in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (conProc != null)
				conProc.disconnect();
		}
		return false;

	}

	/**
	 * 退出登录返回结果检查
	 */
	private void checkLogoutResult(String result, Handler handler) {
		// 50001 when checkResult passes and 50002 otherwise, with the reply's "data" as a string
		// in both cases. Nothing is sent when the general switch check returns true.
		Message msg = new Message();
		if (!Util.check_General_Switch(result, msg, handler)) {
			msg.what = 50002;// 检查失败
			try {
				JSONObject resultJson = new JSONObject(result);
				Object data = resultJson.get("data");
				if (Util.checkResult(resultJson)) {
					msg.what = 50001;// 退出成功
					// 取消定时任务
					if (mTimerTask != null) {
						// Logging out stops the shared static task and timer, and both are set to
						// null so a later caller knows to create new ones.
						mTimerTask.cancel();
						mTimerTask = null;
					}
					if (mTimer != null) {
						mTimer.cancel();
						mTimer.purge();
						mTimer = null;
					}
				}
				// If the reply has no "data", the earlier get already threw, so the message goes
				// out with its current code and no obj.
				msg.obj = data.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				handler.sendMessage(msg);
			}

		}
	}

	/**
	 * 注册返回信息解析处理
	 */
	public void checkRegisterResult(String result, Handler handler) {
		// 60001 when checkResult passes and 60002 otherwise; a missing "data" or bad JSON still
		// sends the message from finally, with no obj.
		Message msg = new Message();
		if (!Util.check_General_Switch(result, msg, handler)) {
			msg.what = 60002;// 检查失败
			try {
				JSONObject resultJson = new JSONObject(result);
				Object data = resultJson.get("data");
				if (Util.checkResult(resultJson)) {
					msg.what = 60001;// 检查成功
				}
				// Stringified so the Handler gets a String whether "data" is an object, an array
				// or a plain value.
				msg.obj = data.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				handler.sendMessage(msg);
			}

		}
	}
}
