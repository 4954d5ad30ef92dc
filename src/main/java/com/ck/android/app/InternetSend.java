/*
 * Builds signed request data and exchanges it with the pay server. get_JsonData sorts the map
 * keys, joins their values, hashes that with MD5, appends mSecret_key and hashes again to get a
 * sign entry, then turns the map into JSON, Base64-encodes it and runs the result through
 * Util.ckEncode. mSecret_key is set only inside sendPost, so each sign uses the key from the most
 * recent sendPost call. sendPost posts a token and the encoded json_data, sendGet sends a
 * query-string request and ignores the reply, and if_Success reads the status field of a reply.
 */
package com.ck.android.app;

import com.ck.android.app.tools.Base64;
import com.ck.android.app.tools.Util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class InternetSend {
	private static int CONNECT_TIMEOUT = 10000;
	private static int SOCKET_TIMEOUT = 10000;
	public static String mSecret_key;
	//服务器地址
	public static String SERVER_URL = "https://pay-api.example/v5/";

	/**
	 * Adds a sign entry to the caller's map, so a map passed in twice would have its old sign
	 * included in the next value list.
	 */
	private static String encode_JsonData(HashMap<String, String> infoMap){
		
		String[] myKeys = new String[infoMap.size()];
		Object[] objs = infoMap.keySet().toArray();
		for (int i = 0; i < objs.length; i++) {
			myKeys[i] = objs[i].toString();
		}
		// Sorting makes the joined string independent of HashMap iteration order; for {b=2, a=1}
		// the values join to "12".
		Arrays.sort(myKeys);//升序排列

		StringBuffer sBuffer = new StringBuffer();
		for (int i = 0; i < myKeys.length; i++) {
			sBuffer.append(infoMap.get(myKeys[i]));
		}
		//加之前先MD5
		
		String after_md5= Util.getMd5(sBuffer.toString());
		String sign = after_md5 + mSecret_key;
		infoMap.put("sign", Util.getMd5(sign));
		String json_data = new JSONObject(infoMap).toString();
		String encode = Base64.encode(json_data.getBytes());
		return 	Util.ckEncode(encode);
		
	}

	public static String getToken(String fAppKey, String fSecretKey, long fCurTime){
		long timestamp = System.currentTimeMillis()/1000;
		// The token is Base64 of the app key, the first 16 characters of MD5(seconds + appKey +
		// secret) and the seconds, joined by dots.
		String sign = Util.getMd5(timestamp+""+fAppKey+fSecretKey);
		return Base64.encode((fAppKey + "." +sign.substring(0,16)+ "." +timestamp).getBytes());
	}
	//返回 base64编码并经ckEncode处理之后的值
	public static String get_JsonData(HashMap<String, String> infoMap){

		return encode_JsonData(infoMap);
		
	}

	/**
	 * Returns true only when the text parses as JSON whose status is exactly "ok"; empty text, a
	 * parse error or a missing status key all give false.
	 */
	public static boolean if_Success(String result){
		boolean if_success = false;
		if (!"".equals(result) && result != null) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				String status = jsonObject.get("status").toString();
				if ("ok".equals(status)) {
					if_success = true;
				}
			} catch (JSONException e) {

			}
		}else{
			if_success = false;
		}
		return if_success;
	}

	public static void sendGet(String controller,String action,HashMap<String, String> infoMap){
		String[] myKeys = new String[infoMap.size()];
		Object[] objs = infoMap.keySet().toArray();
		for (int i = 0; i < objs.length; i++) {
			myKeys[i] = objs[i].toString();
		}

		StringBuffer stringBuffer = new StringBuffer();
		// Keys are appended in HashMap order, unsorted; String.valueOf turns a null value into the
		// text null.
		stringBuffer.append(SERVER_URL+controller+"/"+action+"?");
		
		for (int i = 0; i < myKeys.length; i++) {
			stringBuffer.append(myKeys[i] + "=" + URLEncoder.encode(String.valueOf(infoMap.get(myKeys[i]))));
			stringBuffer.append("&");
		}
		// Removes the trailing ampersand; with an empty map it removes the question mark instead.
		stringBuffer.deleteCharAt(stringBuffer.length()-1);
		String url = stringBuffer.toString().replace(" ", "%20");
		URL realUrl;
		try {
			realUrl = new URL(url);
			HttpURLConnection connection = (HttpURLConnection) realUrl.openConnection();
			connection.setConnectTimeout(5000);
			connection.setUseCaches(false);
			connection.setRequestMethod("GET");// 提交模式
			// 发送请求
			connection.getResponseCode();
			connection.disconnect();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (ProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}  
	}
	
	/**
	 * Returns the body on HTTP 200, "SWITCH IS OFF" with no request when statistical is "0", and
	 * "0" for any other status or a protocol or IO failure.
	 */
	public static String sendPost(String fAppKey,String fSecretKey,String controller,String action,String fJsonData,String url_to,long fCurTime,String statistical) {
		String result = "0";
		if ("0".equals(statistical)) {
			result = "SWITCH IS OFF";
		}else{
			mSecret_key = fSecretKey;
			// 创建HttpClient对象。
			HttpClient httpclient = new DefaultHttpClient();

			// 设置连接超时
			httpclient.getParams().setIntParameter("http.connection.timeout", CONNECT_TIMEOUT);
			HttpPost httppost;
			// url_to is added as an encoded query parameter only when it is non-empty.
			if(!"".equals(url_to)&&url_to!=null){
			httppost = new HttpPost(SERVER_URL+controller+"/"+action+"?"+"url_to="+URLEncoder.encode(url_to));
			}else{
				httppost = new HttpPost(SERVER_URL+controller+"/"+action);				
			}
			try { 
				// 构造最后要发送的数据
				List<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>(2);
				nvps.add(new BasicNameValuePair("token", getToken(fAppKey, fSecretKey,fCurTime)));
				nvps.add(new BasicNameValuePair("json_data", fJsonData));
				// 设置请求的参数。
				httppost.setEntity(new UrlEncodedFormEntity(nvps)); 
				// 发送请求并获取反馈。
				HttpResponse response = httpclient.execute(httppost);

				if (response.getStatusLine().getStatusCode() != 200) { 
					return result;
				}
				HttpEntity entity = response.getEntity(); 
				// 获取反馈内容。
				result = EntityUtils.toString(entity); 

				return result;
			} catch (ClientProtocolException e) { 

				result = "0"; 
			} catch (IOException e) { 

				result = "0"; 
			} finally {
				// Runs on every path out of the try, including the early return, so each call's
				// client is shut down.
				httpclient.getConnectionManager().shutdown();
			}
		}
		return result;
	}

}
