/*
 * The id is kept in a private preferences file named uniq_id. Clearing the app's data removes it,
 * so a new UUID is created on the next call.
 */
package com.ck.android.app.tools;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 本设备的唯一标识：首次生成后存入SharedPreferences，之后保持不变
 */
public class CCUniqueID {
	public String getUniqId(Context context) {
		SharedPreferences sp = context.getSharedPreferences("uniq_id", Context.MODE_PRIVATE);
		String id = sp.getString("uniq_id", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			sp.edit().putString("uniq_id", id).commit();
		}
		return id;
	}
}
