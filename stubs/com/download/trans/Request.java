// Stand-in for the transport library's request (com.download.trans.Request): one download, its url and the file it
// is written to.
package com.download.trans;

public class Request {

    private final String mUrl;

    private final String mPath;

    public Request(String url, String path) {
        mUrl = url;
        mPath = path;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getPath() {
        return mPath;
    }
}
