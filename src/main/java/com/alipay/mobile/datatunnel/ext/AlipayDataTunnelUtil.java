/*
 * Static helpers for the data tunnel. One builds and logs a text describing the running Android
 * release; the other flattens a Bundle into string parameters.
 */
package com.alipay.mobile.datatunnel.ext;

import android.os.Build;
import android.os.Bundle;

import com.download.log.LogCatLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据通道工具方法
 */
public class AlipayDataTunnelUtil {

    /**
     * 日志tag
     */
    private static final String TAG = "AlipayDataTunnel/Util";

    /**
     * 记录并返回系统版本信息
     * 
     * @return
     */
    public static String versionInfo() {
        // Produces text such as Android 9 (SDK 28).
        String info = "Android " + Build.VERSION.RELEASE + " (SDK " + Build.VERSION.SDK_INT + ")";
        LogCatLog.d(TAG, info);
        return info;
    }

    /**
     * 把bundle中的参数转成上报的扩展参数
     * 
     * @param bundle
     * @return
     */
    public static Map<String, String> buildParams(Bundle bundle) {
        Map<String, String> params = new HashMap<String, String>();
        for (String key : bundle.keySet()) {
            // The bundle must not be null. Each value becomes its String.valueOf text, so a null
            // value is stored as the text null.
            params.put(key, String.valueOf(bundle.get(key)));
        }
        return params;
    }
}
