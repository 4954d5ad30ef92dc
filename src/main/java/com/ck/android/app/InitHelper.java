/*
 * Stores the listener in a static field, so it outlives this helper and each later initSDK call
 * replaces it. It then starts the server-time request.
 */
package com.ck.android.app;

import android.content.Context;

/**
 * SDK初始化：获取服务器时间，再获取开关配置，结果经PayHelper.MainSDKHandler回调mlistener
 */
public class InitHelper {
	public static InitResultListener mlistener;
	private Context mContext;

	public InitHelper(Context context) {
		mContext = context;
	}

	public void initSDK(String appKey, String secretKey, InitResultListener listener) {
		mlistener = listener;
		new NetworkManager(mContext).getServerTime(PayHelper.MainSDKHandler, appKey, secretKey);
	}
}
