// Stand-in for Unity's player (com.unity3d.player.UnityPlayer), the game side of Wrapper.CallbackPurchase:
// UnitySendMessage would call a method of a game object's script; here it logs the object, method and text, and keeps the last message.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

	public static String lastObject, lastMethod, lastMessage;

	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i("Unity", gameObject + "." + method + "(" + message + ")");
		lastObject = gameObject;
		lastMethod = method;
		lastMessage = message;
	}
}
