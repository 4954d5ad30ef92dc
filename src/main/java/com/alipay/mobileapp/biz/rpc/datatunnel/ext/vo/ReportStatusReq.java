package com.alipay.mobileapp.biz.rpc.datatunnel.ext.vo;

import java.util.List;
import java.util.Map;

/**
 * 下载状态上报请求
 */
public class ReportStatusReq {

    /**
     * 各资源的下载结果
     */
    private List<DownloadResultReq> downloadResults;

    /**
     * 扩展参数
     */
    private Map<String, String>     extend;

    /**
     * @return the downloadResults
     */
    public List<DownloadResultReq> getDownloadResults() {
        return downloadResults;
    }

    /**
     * @param downloadResults the downloadResults to set
     */
    public void setDownloadResults(List<DownloadResultReq> downloadResults) {
        this.downloadResults = downloadResults;
    }

    /**
     * @param extend the extend to set
     */
    public void setExtend(Map<String, String> extend) {
        this.extend = extend;
    }

    @Override
    public String toString() {
        return "ReportStatusReq" + downloadResults + extend;
    }
}
