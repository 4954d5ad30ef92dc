/*
 * Carries one resource's uuid and reported state; toString prints them as uuid:state, for example
 * abc:running.
 */
package com.alipay.mobileapp.biz.rpc.datatunnel.ext.vo;

/**
 * 一个资源的下载结果
 */
public class DownloadResultReq {

    /**
     * 资源uuid
     */
    public String uuid;

    /**
     * 状态，ResMeta.OPState的值
     */
    public String state;

    @Override
    public String toString() {
        return uuid + ":" + state;
    }
}
