/*
 * Small UI and I/O helpers: one shows a progress dialog, the other reads a whole stream as UTF-8
 * text.
 */
package com.ck.android.app.alipay;

import android.app.ProgressDialog;
import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class BaseHelper {
	/**
	 * 显示进度框，返回该进度框，由调用者关闭
	 */
	public static ProgressDialog showProgress(Context context, CharSequence title, CharSequence message,
			boolean indeterminate, boolean cancelable) {
		return ProgressDialog.show(context, title, message, indeterminate, cancelable);
	}

	/**
	 * 将输入流读成字符串（UTF-8）
	 */
	public static String convertStreamToString(InputStream is) {
		StringBuilder sb = new StringBuilder();
		String line;
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			while ((line = reader.readLine()) != null) {
				// Lines are joined again with \n and get no trailing newline, so a\r\nb\n becomes
				// a\nb.
				if (sb.length() > 0) {
					sb.append("\n");
				}
				sb.append(line);
			}
			is.close();
		} catch (IOException e) {
			// After a read error, the text read so far is returned.
			e.printStackTrace();
		}
		return sb.toString();
	}
}
