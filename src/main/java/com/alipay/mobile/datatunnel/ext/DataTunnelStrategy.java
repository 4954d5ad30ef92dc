package com.alipay.mobile.datatunnel.ext;

import com.alipay.mobile.datatunnel.ext.res.ResMeta;

/**
 * 业务自定义处理：资源下载成功后调用
 */
public interface DataTunnelStrategy {

    /**
     * 下载后处理
     * 
     * @param meta
     * @return true 则上报成功状态
     */
    boolean postDownload(ResMeta meta);
}
