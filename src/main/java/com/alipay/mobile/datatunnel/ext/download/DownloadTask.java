package com.alipay.mobile.datatunnel.ext.download;

import com.alipay.mobile.datatunnel.ext.res.ResMeta;

import java.io.Serializable;

/**
 * Stored in the task config file by Java serialization. An incompatible change makes existing
 * files unreadable, and DownloadMgr then deletes them.
 */
public class DownloadTask implements Serializable {
    private static final long serialVersionUID = 1L;
    private String            mUuid;
    private String            mUrl;
    private ResMeta.State     mState;

    /**
     * @return the state
     */
    public ResMeta.State getState() {
        return mState;
    }

    /**
     * @return the url
     */
    public String getUrl() {
        return mUrl;
    }

    /**
     * @return the uuid
     */
    public String getUuid() {
        return mUuid;
    }

    /**
     * @param state the state to set
     */
    public void setState(ResMeta.State state) {
        mState = state;
    }

    /**
     * @param url the url to set
     */
    public void setUrl(String url) {
        mUrl = url;
    }

    /**
     * @param uuid the uuid to set
     */
    public void setUuid(String uuid) {
        mUuid = uuid;
    }
}
