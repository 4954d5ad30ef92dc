/*
 * Describes one downloadable resource. It holds the version of the resource currently in use, a
 * download state, and per-resource options: Wi-Fi only, immediate use and an optional strategy to
 * run after download. The owning tunnel supplies the context used by the network check and the
 * DownloadMgr that startDownload hands this resource to.
 */
package com.alipay.mobile.datatunnel.ext.res;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.alipay.mobile.datatunnel.ext.AlipayDataTunnel;
import com.alipay.mobile.datatunnel.ext.DataTunnelStrategy;

import java.io.File;

/**
 * A resource of the data tunnel, by uuid. Its "last" fields are the version last offered (remote path, local path,
 * MD5, report params); submit makes that version the current one once it is downloaded.
 */
public class ResMeta {

    /**
     * 资源状态
     */
    public enum State {
        /**
         * Every resource starts as NEW; the state changes only through setState, which the
         * tunnel's changeState calls.
         */
        NEW, DOWNLOADING, DOWNLOADED
    }

    /**
     * 上报的下载状态
     */
    public enum OPState {
        /**
         * Each constant carries the lower-case text that getValue returns for reporting; for
         * example, FAILED gives failed.
         */
        RUNNING("running"), TERMINATED("terminated"), FAILED("failed");

        private final String value;

        private OPState(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    private AlipayDataTunnel   mDataTunnel;

    private String             mUuid;

    private String             mLastRemotePath;

    private String             mLastLocalPath;

    private String             mLastMd5;

    /**
     * 上报时带的参数
     */
    private Bundle             mLastParams = new Bundle();

    /**
     * 当前版本的本地路径，还没有下载过则为null
     */
    private String             mLocalPath;

    /**
     * volatile, so a state set on a download thread is seen by readers on other threads without
     * locking.
     */
    private volatile State     mState      = State.NEW;

    /**
     * 只在Wi-Fi下下载
     */
    private boolean            mWifiOnly;

    /**
     * 下载后需要立刻使用
     */
    private boolean            mImmediate;

    private DataTunnelStrategy mDataTunnelStrategy;

    /**
     * @param dataTunnel
     * @param uuid
     * @param remotePath 下载地址
     * @param localPath 本地路径
     * @param md5 文件的MD5
     */
    public ResMeta(AlipayDataTunnel dataTunnel, String uuid, String remotePath, String localPath, String md5) {
        // The local path of the version in use stays null until submit runs.
        mDataTunnel = dataTunnel;
        mUuid = uuid;
        mLastRemotePath = remotePath;
        mLastLocalPath = localPath;
        mLastMd5 = md5;
    }

    public String getUuid() {
        return mUuid;
    }

    public String getLastRemotePath() {
        return mLastRemotePath;
    }

    public String getLastLocalPath() {
        return mLastLocalPath;
    }

    public String getLastMd5() {
        return mLastMd5;
    }

    /**
     * @return the report params, to be filled by the resource's creator
     */
    public Bundle getLastParams() {
        // Returns the field itself rather than a copy, so values the caller puts into it are the
        // ones reported.
        return mLastParams;
    }

    /**
     * @return 当前版本的本地路径
     */
    public String getLocalPath() {
        return mLocalPath;
    }

    public State getState() {
        return mState;
    }

    public void setState(State state) {
        mState = state;
    }

    public void setWifiOnly(boolean wifiOnly) {
        mWifiOnly = wifiOnly;
    }

    public boolean isImmediate() {
        return mImmediate;
    }

    public void setImmediate(boolean immediate) {
        mImmediate = immediate;
    }

    /**
     * @return 业务自定义处理，没有则为null
     */
    public DataTunnelStrategy getDataTunnelStrategy() {
        return mDataTunnelStrategy;
    }

    public void setDataTunnelStrategy(DataTunnelStrategy dataTunnelStrategy) {
        mDataTunnelStrategy = dataTunnelStrategy;
    }

    /**
     * 当前网络是否符合下载要求：有连接，只在Wi-Fi下载的要求Wi-Fi
     * 
     * @return
     */
    public boolean checkNetwork() {
        ConnectivityManager cm = (ConnectivityManager) mDataTunnel.getContext().getSystemService(
            Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network, or one that is not yet connected, the check fails whatever the
        // Wi-Fi setting is.
        if (info == null || !info.isConnected()) {
            return false;
        }
        // When Wi-Fi only is off (the default), any connected network passes; when it is on, a
        // mobile connection fails.
        return !mWifiOnly || info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 删除当前版本的文件
     */
    public void removeOldFile() {
        if (mLocalPath != null) {
            // Call this before submit: after submit, mLocalPath already names the new file, and
            // this would delete it. The result of delete is ignored.
            new File(mLocalPath).delete();
        }
    }

    /**
     * 下载成功后，最新版本成为当前版本
     */
    public void submit() {
        // Only the local path moves over; the remote path and MD5 keep describing the latest
        // version.
        mLocalPath = mLastLocalPath;
    }

    /**
     * 通过数据通道的DownloadMgr开始下载
     */
    public void startDownload() {
        mDataTunnel.getDownloadMgr().startDownload(this);
    }

    @Override
    public String toString() {
        return "ResMeta[uuid=" + mUuid + ", url=" + mLastRemotePath + ", path=" + mLastLocalPath + ", md5="
               + mLastMd5 + ", state=" + mState + "]";
    }
}
