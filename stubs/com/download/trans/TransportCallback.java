// Stand-in for the transport library's callback (com.download.trans.TransportCallback): the steps of one download,
// called on the download's own thread.
package com.download.trans;

public interface TransportCallback {

    void onPreExecute(Request request);

    /** @param progress the part downloaded, from 0 to 1 */
    void onProgressUpdate(Request request, double progress);

    void onPostExecute(Request request, Response response);

    void onFailed(Request request, int code, String msg);

    void onCancelled(Request request);
}
