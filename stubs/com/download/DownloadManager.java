// Stand-in for the transport library's download manager (com.download.DownloadManager): each download is a plain
// HTTP GET written to a file on a thread of its own. The callback gets onPreExecute, onProgressUpdate (the part
// done) and onPostExecute, or onFailed with the HTTP code (-1 for an I/O error) and message, or onCancelled once
// the returned Future is cancelled.
package com.download;

import android.content.Context;

import com.download.trans.Request;
import com.download.trans.Response;
import com.download.trans.TransportCallback;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class DownloadManager {

    private final ExecutorService mExecutor = Executors.newCachedThreadPool();

    public DownloadManager(Context context) {
    }

    /**
     * @param extra the library's request options; the download manager passes null and this stand-in has none
     */
    public Future<?> addDownload(String url, String path, Object extra, final TransportCallback callback) {
        final Request request = new Request(url, path);
        return mExecutor.submit(new Runnable() {

            @Override
            public void run() {
                try {
                    download(request, callback);
                } catch (IOException e) {
                    if (Thread.currentThread().isInterrupted()) {
                        callback.onCancelled(request);
                    } else {
                        callback.onFailed(request, -1, e.toString());
                    }
                }
            }
        });
    }

    private void download(Request request, TransportCallback callback) throws IOException {
        callback.onPreExecute(request);
        HttpURLConnection conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        try {
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                callback.onFailed(request, code, conn.getResponseMessage());
                return;
            }
            long length = conn.getContentLengthLong();
            long done = 0;
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(request.getPath());
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    if (Thread.currentThread().isInterrupted()) {
                        callback.onCancelled(request);
                        return;
                    }
                    out.write(buf, 0, n);
                    done += n;
                    if (length > 0) {
                        callback.onProgressUpdate(request, (double) done / length);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
        } finally {
            conn.disconnect();
        }
        if (Thread.currentThread().isInterrupted()) {
            callback.onCancelled(request);
        } else {
            callback.onPostExecute(request, new Response());
        }
    }
}
