/*
 * Keeps the resources it is given in a thread-safe map keyed by uuid. It shares one context, one
 * RPC factory, one download manager and one cached thread pool with the code that downloads those
 * resources. After a download it can check a file's MD5 against the expected value. For resources
 * marked immediate, it broadcasts their uuid and local path to the app's own package.
 */
package com.alipay.mobile.datatunnel.ext;

import android.content.Context;
import android.content.Intent;

import com.alipay.mobile.datatunnel.ext.download.DownloadMgr;
import com.alipay.mobile.datatunnel.ext.res.ResMeta;
import com.alipay.mobile.datatunnel.ext.res.ResMeta.State;
import com.download.RpcFactory;
import com.download.log.LogCatLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The data tunnel: holds the resources (ResMeta) it is given, by uuid, and owns their DownloadMgr.
 */
public class AlipayDataTunnel {

    /**
     * 日志tag
     */
    private static final String         TAG              = "AlipayDataTunnel";

    /**
     * 需要立刻使用的资源下载完成后发出的广播，带uuid和path
     */
    public static final String          ACTION_RES_READY = "com.alipay.mobile.datatunnel.ext.RES_READY";

    public static final String          EXTRA_UUID       = "uuid";

    public static final String          EXTRA_PATH       = "path";

    private Context                     mContext;

    /**
     * 资源列表
     */
    private Map<String, ResMeta>        mMetas           = new ConcurrentHashMap<String, ResMeta>();

    /**
     * 线程池
     */
    private ExecutorService             mExecutorService = Executors.newCachedThreadPool();

    private RpcFactory                  mRpcFactory;

    private DownloadMgr                 mDownloadMgr;

    public AlipayDataTunnel(Context context) {
        mContext = context;
        mRpcFactory = new RpcFactory();
        // mContext and mRpcFactory are assigned first because the tunnel passes itself to
        // DownloadMgr here. That way they are already set if DownloadMgr reads them while it is
        // being built.
        mDownloadMgr = new DownloadMgr(this);
    }

    public Context getContext() {
        return mContext;
    }

    public RpcFactory getRpcFactory() {
        return mRpcFactory;
    }

    public DownloadMgr getDownloadMgr() {
        return mDownloadMgr;
    }

    public ExecutorService getExecutorService() {
        return mExecutorService;
    }

    /**
     * 应用files目录下的配置文件
     * 
     * @param name
     * @return
     */
    public File getConfigFile(String name) {
        // Only builds a path under the app's private files directory; it neither creates the file
        // nor checks that it exists.
        return new File(mContext.getFilesDir(), name);
    }

    /**
     * 添加资源，uuid相同则替换
     * 
     * @param meta
     */
    public void addMeta(ResMeta meta) {
        // The uuid must not be null, because ConcurrentHashMap rejects null keys.
        mMetas.put(meta.getUuid(), meta);
    }

    /**
     * @param uuid
     * @return 资源，没有则为null
     */
    public ResMeta getMeta(String uuid) {
        return mMetas.get(uuid);
    }

    /**
     * 修改资源状态
     * 
     * @param uuid
     * @param state
     */
    public void changeState(String uuid, State state) {
        // The uuid must already be registered through addMeta; otherwise getMeta returns null and
        // this call cannot complete.
        getMeta(uuid).setState(state);
    }

    /**
     * 校验文件的MD5
     * 
     * @param file
     * @param md5
     * @return
     */
    public boolean checkLocalFile(File file, String md5) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(file);
            try {
                // The file is read in 8 KB chunks, so a large file is hashed without loading it
                // all into memory.
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    digest.update(buf, 0, n);
                }
            } finally {
                in.close();
            }
            // BigInteger(1, …) treats the digest as positive, and %032x puts back leading zeros,
            // so a digest that starts with byte 0x0a prints as 0a… instead of a…. The comparison
            // ignores case, so an upper-case expected value still matches.
            return String.format("%032x", new BigInteger(1, digest.digest())).equalsIgnoreCase(md5);
        } catch (Exception e) {
            // A missing or unreadable file, or any other failure, is logged and counted as a
            // mismatch.
            LogCatLog.w(TAG, e);
            return false;
        }
    }

    /**
     * 资源下载完成后，如果创建者标记为立刻使用，则广播通知应用
     * 
     * @param meta
     */
    public void checkImmediateTask(ResMeta meta) {
        if (meta.isImmediate()) {
            Intent intent = new Intent(ACTION_RES_READY);
            // Limiting the broadcast to this package means only this app's receivers get the
            // resource path.
            intent.setPackage(mContext.getPackageName());
            intent.putExtra(EXTRA_UUID, meta.getUuid());
            intent.putExtra(EXTRA_PATH, meta.getLocalPath());
            mContext.sendBroadcast(intent);
        }
    }
}
