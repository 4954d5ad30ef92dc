/*
 * Keeps the current activity in a static field, so static helpers can read manifest meta-data
 * through it and send purchased product ids to a fixed Unity object.
 */
package cn.fentavik.tc2;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.unity3d.player.UnityPlayer;

//Fiap 与 Activity、Unity 之间的连接
public class Wrapper {

	public static Activity mActivity;

	//接收购买结果的游戏对象和方法
	private static final String UNITY_OBJECT = "Main Camera";
	private static final String UNITY_METHOD = "CallbackPurchase";

	//读取 AndroidManifest.xml 中 <meta-data> 的值
	public static String getAppInfo(String key) {
		try {
			// mActivity must already be set. A missing key gives null, and so does a package that
			// cannot be found.
			return mActivity.getPackageManager().getApplicationInfo(mActivity.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString(key);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	//把购买成功的道具ID发给游戏
	public static void CallbackPurchase(String productId) {
		UnityPlayer.UnitySendMessage(UNITY_OBJECT, UNITY_METHOD, productId);
	}
}
