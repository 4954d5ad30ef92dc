package com.alipay.mobileapp.biz.rpc.datatunnel.ext;

import com.alipay.mobileapp.biz.rpc.datatunnel.ext.vo.ReportStatusReq;

/**
 * 数据通道的rpc接口，通过RpcFactory的代理调用
 */
public interface DataTunnelFacade {

    /**
     * 上报下载状态
     * 
     * @param req
     */
    void reportStatus(ReportStatusReq req);
}
