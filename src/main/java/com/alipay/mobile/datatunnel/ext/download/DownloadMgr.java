/*
 * Keeps a persistent list of resource download tasks keyed by uuid and drives their downloads
 * through a DownloadManager. Tasks are built from a resource's metadata and saved to a serialized
 * config file. A task is started when the resource's network check passes, and its running
 * download is tracked as a future so it can be paused, stopped or restarted when the network
 * changes. A finished download lands in a temporary file that must match the expected MD5 before
 * it replaces the local file; the task is then dropped from the list and the result is reported
 * over RPC. Public methods synchronize on this object, and the download callbacks lock it too
 * before touching the shared maps.
 */
package com.alipay.mobile.datatunnel.ext.download;

import android.os.Bundle;

import com.alipay.mobile.datatunnel.ext.AlipayDataTunnel;
import com.alipay.mobile.datatunnel.ext.AlipayDataTunnelUtil;
import com.alipay.mobile.datatunnel.ext.res.ResMeta;
import com.alipay.mobile.datatunnel.ext.res.ResMeta.OPState;
import com.alipay.mobile.datatunnel.ext.res.ResMeta.State;
import com.alipay.mobileapp.biz.rpc.datatunnel.ext.DataTunnelFacade;
import com.alipay.mobileapp.biz.rpc.datatunnel.ext.vo.DownloadResultReq;
import com.alipay.mobileapp.biz.rpc.datatunnel.ext.vo.ReportStatusReq;
import com.download.DownloadManager;
import com.download.RpcFactory;
import com.download.http.RpcException;
import com.download.log.LogCatLog;
import com.download.trans.Request;
import com.download.trans.Response;
import com.download.trans.TransportCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;

public class DownloadMgr {

    /**
     * 下载列表的配置文件后缀
     */
    private static final String TASK_CONFIG   = ".task.config";

    /**
     * 日志tag
     */
    private static final String TAG           = "AlipayDataTunnel/DownloadMgr";

    /**
     * 当前正在下载的任务
     */
    private Map<String, Future<?>> mCurrentDownloads;

    /**
     * 下载任务列表
     */
    private Map<String, DownloadTask> mDownloadTaskList;

    /**
     * DataTunnel对象
     */
    private AlipayDataTunnel           mDataTunnel;

    /**
     * 下载器
     */
    private DownloadManager            mDownloadManager;

    /**
     * rpc代理工厂
     */
    private RpcFactory mRpcFactory;

    /**
     * Last percentage written to the progress log, one value shared by every download started
     * through this manager.
     */
    private int progress = 0;

    public DownloadMgr(AlipayDataTunnel dataTunnel) {
        mDataTunnel = dataTunnel;

        mDownloadManager = new DownloadManager(mDataTunnel.getContext());

        // On a missing or unreadable file the field stays null, so the next step creates an empty
        // concurrent map.
        readDownloadListFromConfig(); // 先从本地配置文件读取下载任务，恢复

        if (mDownloadTaskList == null) {
            mDownloadTaskList = new ConcurrentHashMap<String, DownloadTask>();
        }

        // Futures of submitted downloads keyed by uuid; it is a plain HashMap, so every access
        // goes through this object's lock.
        mCurrentDownloads = new HashMap<String, Future<?>>();

        mRpcFactory = dataTunnel.getRpcFactory();
    }

    /**
     * 从配置文件读取下载任务列表
     * 
     * @return
     */
    private boolean readDownloadListFromConfig() {
        // Nothing to restore when the data tunnel gives no file or the file does not exist yet;
        // the current list is left as it was.
        File configFile = mDataTunnel.getConfigFile(TASK_CONFIG);
        if (configFile == null || !configFile.exists()) {
            return false;
        }

        boolean result = false;
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = new FileInputStream(configFile);
            ois = new ObjectInputStream(fis);
            // The map type is whatever writeDownloadListToConfig serialized.
            mDownloadTaskList = (Map<String, DownloadTask>) ois.readObject();
            result = true;
        } catch (Exception e) {
            // The unreadable file is deleted so later reads return false at once instead of
            // failing again; the in-memory list keeps its previous value.
            configFile.delete(); // 解析出错，删除配置文件

            e.printStackTrace();
            LogCatLog.e(TAG, e);
        } finally {
            try {
                if (ois != null) {
                    ois.close();
                }

                if (fis != null) {
                    fis.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogCatLog.e(TAG, e);
            }
        }

        return result;
    }

    /**
     * 下载后，上报状态
     * 
     * @param uuid
     */
    private void reportStatus(String uuid, Bundle bundle, boolean success) {
        // Sends one RPC that lists every task still in the list as RUNNING, then this uuid as
        // TERMINATED on success or FAILED otherwise, with the bundle converted into the extend
        // parameters.
        LogCatLog.d(TAG, "start reportStatus: " + uuid + ", succes: " + success);
        AlipayDataTunnelUtil.versionInfo();
        DataTunnelFacade rpcProxy = mRpcFactory.getRpcProxy(DataTunnelFacade.class);
        ReportStatusReq req = new ReportStatusReq();
        List<DownloadResultReq> downloadResults = new ArrayList<DownloadResultReq>();
        DownloadResultReq state = new DownloadResultReq();
        state.uuid = uuid;
        if (success) {
            state.state = OPState.TERMINATED.getValue();
        } else {
            state.state = OPState.FAILED.getValue();
        }

        // On success the finished task was removed from the list before this runs, so it appears
        // once; on failure it is still listed, so it is sent twice, first as RUNNING and then with
        // its final state.
        for (DownloadTask task : mDownloadTaskList.values()) {
            DownloadResultReq running = new DownloadResultReq();
            running.uuid = task.getUuid();
            running.state = OPState.RUNNING.getValue();
            downloadResults.add(running);
        }

        downloadResults.add(state);
        req.setDownloadResults(downloadResults);
        req.setExtend(AlipayDataTunnelUtil.buildParams(bundle));

        // RPC failures are only logged; the report is not retried and the caller carries on.
        try {
            rpcProxy.reportStatus(req);
        } catch (RpcException e) {
            e.printStackTrace();
            LogCatLog.w(TAG, e);
        }
    }

    /**
     * 将下载任务列表，写入配置文件
     * 
     * @return
     */
    private boolean writeDownloadListToConfig() {
        boolean success = false;

        File configFile = mDataTunnel.getConfigFile(TASK_CONFIG);
        if (configFile == null) {
            return success;
        }

        // The list is serialized into a second file whose name is prefixed with the package name,
        // and it is renamed over the real config only after a complete write, so a write that
        // throws leaves the existing config file untouched.
        File tmpConfigFile = mDataTunnel.getConfigFile(mDataTunnel.getContext().getPackageName() + TASK_CONFIG);
        if (tmpConfigFile == null) {
            return success;
        }

        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            fos = new FileOutputStream(tmpConfigFile);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(mDownloadTaskList);
            oos.flush();
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
            LogCatLog.e(TAG, e);
        } finally {
            try {
                if (oos != null) {
                    oos.close();
                }

                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogCatLog.e(TAG, e);
            }
        }

        if (success) {
            tmpConfigFile.renameTo(configFile);
        }

        return success;
    }

    /**
     * 添加下载任务
     * 
     * @param uuid
     * @return
     */
    public synchronized boolean addDownloadTask(String uuid) {
        // Returns true only when a download was submitted. False means an unknown uuid, a download
        // already running, or a failed network check; in that last case the task stays listed for
        // checkNetwork to start later.
        LogCatLog.e(TAG, "addDownloadTask： " + uuid);

        ResMeta resMeta = this.mDataTunnel.getMeta(uuid);
        if (resMeta == null) {
            return false;
        }

        if (mDownloadTaskList.containsKey(uuid)) {
            LogCatLog.d(TAG, "下载列表中已经有： " + uuid);
            String url = mDownloadTaskList.get(uuid).getUrl();
            // A stored task with a different URL is stale. Its partial .tmp file is deleted, and a
            // running download is cancelled and dropped from both maps, which lets the check below
            // build a fresh task.
            if (url == null || !url.equals(resMeta.getLastRemotePath())) {
                LogCatLog.w(TAG, "下载地址有变化");
                LogCatLog.w(TAG, "old url: " + url);
                LogCatLog.w(TAG, "new url: " + resMeta.getLastRemotePath());
                File tempFile = new File(resMeta.getLastLocalPath() + ".tmp");
                tempFile.delete();

                stopDownload(uuid);
            }
        }

        // Only a uuid without a live future gets a new task; an idle stored task is replaced by
        // one carrying the current URL.
        if (!mCurrentDownloads.containsKey(uuid)) {
            DownloadTask task = new DownloadTask();
            task.setUuid(uuid);
            task.setState(State.DOWNLOADING);
            task.setUrl(resMeta.getLastRemotePath());

            mDownloadTaskList.put(uuid, task);

            LogCatLog.e(TAG, "下载任务列表");
            for (String u : mDownloadTaskList.keySet()) {
                LogCatLog.e(TAG, "任务: " + u);
            }

            // 同步写入配置文件
            writeDownloadListToConfig();

            if (resMeta.checkNetwork()) { // 下载前，检测网络
                LogCatLog.d(TAG, "网络OK，开始下载");
                return startDownload(resMeta);
            }

            LogCatLog.w(TAG, "网络不OK，等待");
        } else {
            LogCatLog.w(TAG, "正在下载中： " + uuid);
        }

        return false;
    }

    /**
     * 根据网络情况，启动或者暂停下载
     */
    public synchronized void checkNetwork() {
        LogCatLog.d(TAG, "checkNetwork");

        // Iterates a copy of the keys because pauseDownload removes entries from mCurrentDownloads
        // inside the loop; paused tasks stay in the task list.
        for (String uuid : new ArrayList<String>(mCurrentDownloads.keySet())) {
            LogCatLog.d(TAG, "暂停已经运行但不符合网络要求的");
            ResMeta meta = mDataTunnel.getMeta(uuid);
            if (!meta.checkNetwork()) {
                LogCatLog.d(TAG, "网络不ok，暂停下载: " + uuid);
                pauseDownload(uuid);
            }
        }

        // Starts each listed task that has no live future and whose resource passes its network
        // check; a task paused just above fails the same check and is skipped.
        for (DownloadTask task : mDownloadTaskList.values()) {
            LogCatLog.d(TAG, "启动暂停但符合网络要求的");
            ResMeta meta = mDataTunnel.getMeta(task.getUuid());
            if (!mCurrentDownloads.containsKey(task.getUuid()) && meta.checkNetwork()) {
                LogCatLog.d(TAG, "网络ok，开始下载: " + task.getUuid());
                startDownload(meta);
            } else {
                LogCatLog.d(TAG, "网络不ok，没有下载: " + task.getUuid());
            }
        }
    }

    /**
     * 获取下载任务列表(内存)
     * 
     * @return
     */
    public synchronized Map<String, DownloadTask> getDownloadList() {
        // Returns the field itself rather than a copy, so callers see later additions and
        // removals.
        return mDownloadTaskList;
    }

    /**
     * 获取下载任务列表（读取配置文件）
     * 
     * @return
     */
    public synchronized Map<String, DownloadTask> getDownloadListFromCache() {
        // When the file reads successfully, its contents replace the in-memory list before it is
        // returned; otherwise the current list is returned.
        readDownloadListFromConfig();

        return mDownloadTaskList;
    }

    /**
     * 获取该任务的下载状态（内存）
     * 
     * @param uuid
     * @return
     */
    public synchronized State getDownloadState(String uuid) {
        if (mDownloadTaskList == null || uuid == null) {
            return null;
        }

        DownloadTask task = mDownloadTaskList.get(uuid);

        return task == null ? null : task.getState();
    }

    public synchronized State getDownloadStateFromCache(String uuid) {
        // Unlike getDownloadState, first replaces the in-memory list with the file's contents when
        // the file can be read.
        readDownloadListFromConfig();

        if (mDownloadTaskList == null || uuid == null) {
            return null;
        }

        DownloadTask task = mDownloadTaskList.get(uuid);

        return task == null ? null : task.getState();
    }

    /**
     * 暂停一个任务
     * 
     * @param uuid
     */
    public synchronized void pauseDownload(String uuid) {
        // Cancels with interruption but keeps the task in mDownloadTaskList, unlike stopDownload;
        // an unknown uuid is ignored.
        Future<?> future = mCurrentDownloads.get(uuid);

        if (future != null) {
            future.cancel(true);
            mCurrentDownloads.remove(uuid);
        }
    }

    /**
     * 启动所有未下载的任务
     */
    public synchronized void startAllDownload() {
        // Goes through each resource's own startDownload rather than this class's, skipping tasks
        // that already have a future.
        for (DownloadTask task : mDownloadTaskList.values()) {
            ResMeta resMeta = mDataTunnel.getMeta(task.getUuid());
            if (!mCurrentDownloads.containsKey(task.getUuid())) {
                resMeta.startDownload();
            }
        }
    }

    /**
     * 启动一个下载任务
     * 
     * @param resMeta
     * @return
     */
    public synchronized boolean startDownload(final ResMeta resMeta) {
        // Always returns true once the download is handed to the manager; the future is recorded
        // only when the manager returns one.
        LogCatLog.d(TAG, "start download: " + resMeta.getLastRemotePath());
        final String uuid = resMeta.getUuid();
        // Data is written to the local path plus .tmp, and the real path is filled only by the
        // rename after the MD5 check.
        final File tempFile = new File(resMeta.getLastLocalPath() + ".tmp");
        
        Future<?> future = mDownloadManager.addDownload(resMeta.getLastRemotePath(), resMeta.getLastLocalPath() + ".tmp", null, new TransportCallback() {

            // Does nothing, because pauseDownload and stopDownload already remove the future
            // themselves.
            @Override
            public void onCancelled(Request request) {
            }

            @Override
            public void onFailed(Request request, int code, String msg) {
                LogCatLog.e(TAG, "下载失败 - code:" + code + ",msg:" + msg);
                // The lock is held only around the map update. The state goes back to NEW while
                // the task stays listed, so checkNetwork or startAllDownload can retry it.
                synchronized (DownloadMgr.this) {
                    mCurrentDownloads.remove(uuid);
                }
                mDataTunnel.changeState(uuid, State.NEW);
                reportStatus(uuid, resMeta.getLastParams(), false);
            }

            @Override
            public void onPreExecute(Request request) {
                LogCatLog.d(TAG, "pre download: " + resMeta.getLastRemotePath());
                mDataTunnel.changeState(uuid, State.DOWNLOADING);
            }

            @Override
            public void onPostExecute(Request request, Response response) {
                LogCatLog.d(TAG, "post download: " + resMeta.getLastRemotePath());
                // Success needs the temp file to exist and match the resource's expected MD5; the
                // old file is removed first so the renamed file can take its path.
                if (tempFile.exists() && mDataTunnel.checkLocalFile(tempFile, resMeta.getLastMd5())) {
                    resMeta.removeOldFile();
                    tempFile.renameTo(new File(resMeta.getLastLocalPath())); // 校验通过，重命名
                    resMeta.submit();// 下载成功后submit

                    mDataTunnel.changeState(uuid, State.DOWNLOADED);
                    // Removing the task and rewriting the config drops the finished download from
                    // the persisted list, so it is not restored on the next construction.
                    synchronized (DownloadMgr.this) {
                        mCurrentDownloads.remove(uuid);
                        mDownloadTaskList.remove(uuid);
                        writeDownloadListToConfig();
                    }

                    // 在data tunnel线程池中执行
                    mDataTunnel.getExecutorService().submit(new Callable<Void>() {

                        // Runs on the data tunnel's executor. A strategy whose postDownload
                        // returns false suppresses both the success report and the immediate-task
                        // check, while a null strategy allows both.
                        @Override
                        public Void call() throws Exception {
                            // 业务自定义处理
                            if (resMeta.getDataTunnelStrategy() == null || resMeta.getDataTunnelStrategy().postDownload(resMeta)) {
                                reportStatus(uuid, resMeta.getLastParams(), true);

                                mDataTunnel.checkImmediateTask(resMeta); // 可能需要立刻执行
                            }

                            return null;
                        }

                    });

                    LogCatLog.d(TAG, "下载成功: " + resMeta.getLastRemotePath());
                } else {
                    LogCatLog.d(TAG, "file md5 error: " + resMeta.toString());

                    // A missing or mismatched temp file is deleted so no bad data stays at the
                    // .tmp path; the task stays listed in state NEW for a later retry.
                    tempFile.delete();
                    synchronized (DownloadMgr.this) {
                        mCurrentDownloads.remove(uuid);
                    }
                    mDataTunnel.changeState(uuid, State.NEW);
                    reportStatus(uuid, resMeta.getLastParams(), false);
                }
            }

            @Override
            public void onProgressUpdate(Request request, double progress) {
                // Progress arrives as a fraction, so 0.37 becomes 37. A value is logged only if it
                // is at least 10 above the last logged one: from 30, a value of 37 is skipped and
                // 41 is logged and stored.
                int p = (int) (progress * 100);
                if (p - DownloadMgr.this.progress >= 10) {
                    DownloadMgr.this.progress = p;
                    LogCatLog.d(TAG, "下载进度: " + DownloadMgr.this.progress + "%");
                }
            }

        });

        // With a null future no entry is made, so addDownloadTask and checkNetwork treat the uuid
        // as not running and may submit it again.
        if (future != null) {
            mCurrentDownloads.put(uuid, future);
        }

        return true;
    }

    /**
     * 取消所有下载
     */
    public synchronized void stopAllDownload() {
        // Copies the keys because stopDownload removes entries while looping; listed tasks with no
        // future are left untouched.
        for (String uuid : new ArrayList<String>(mCurrentDownloads.keySet())) {
            stopDownload(uuid);
        }
    }

    /**
     * 取消一个下载
     * 
     * @param uuid
     */
    public synchronized void stopDownload(String uuid) {
        // Removes both the future and the task only when a future exists. An idle task stays
        // listed, and the config file is not rewritten here.
        Future<?> future = mCurrentDownloads.get(uuid);
        if (future != null) {
            future.cancel(true);
            mCurrentDownloads.remove(uuid);
            mDownloadTaskList.remove(uuid);
        }
    }
}
