/*
 * Exercises DownloadMgr, reached through an AlipayDataTunnel, against a local HttpServer on a
 * system-chosen port. Each resource is a ResMeta registered with the tunnel under a uuid. The
 * manager downloads it and checks it against its MD5. It reports the outcome as a ReportStatusReq
 * through the tunnel's RPC factory, and on success broadcasts ACTION_RES_READY. Tests wait on the
 * recorded RPC calls or on server hit counts via Await, and set the active network type on the
 * shadow ConnectivityManager to drive wifi-only behaviour.
 */
package com.alipay.mobile.datatunnel.ext.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alipay.mobile.datatunnel.ext.AlipayDataTunnel;
import com.alipay.mobile.datatunnel.ext.res.ResMeta;
import com.alipay.mobile.datatunnel.ext.res.ResMeta.OPState;
import com.alipay.mobile.datatunnel.ext.res.ResMeta.State;
import com.alipay.mobileapp.biz.rpc.datatunnel.ext.vo.DownloadResultReq;
import com.alipay.mobileapp.biz.rpc.datatunnel.ext.vo.ReportStatusReq;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import testsupport.Await;

@RunWith(RobolectricTestRunner.class)
public class DownloadMgrTest {
    /**
     * Served for every path except /missing; the "good" resource expects its MD5.
     */
    private static final byte[] BODY = "resource v2".getBytes();
    /**
     * Holds /slow requests open until counted down, so a download stays in progress while pause,
     * resume and stop are tried; tearDown releases it.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    /**
     * Counts /slow requests, which shows whether a download was started again.
     */
    private final AtomicInteger slowHits = new AtomicInteger();
    private HttpServer server;
    private Application app;
    private AlipayDataTunnel tunnel;
    private DownloadMgr mgr;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, read back in give.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // /missing answers 404 with no body (length -1), so the download fails at the HTTP
            // status.
            if (ex.getRequestURI().getPath().equals("/missing")) {
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            }
            if (ex.getRequestURI().getPath().equals("/slow")) {
                slowHits.incrementAndGet();
                try {
                    // Blocks this handler thread; an interrupt ends the exchange without any
                    // response.
                    release.await();
                } catch (InterruptedException e) {
                    return;
                }
            }
            ex.sendResponseHeaders(200, BODY.length);
            ex.getResponseBody().write(BODY);
            ex.close();
        });
        // A cached pool gives each exchange its own thread, so a blocked /slow request does not
        // hold up other requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        app = RuntimeEnvironment.getApplication();
        tunnel = new AlipayDataTunnel(app);
        mgr = tunnel.getDownloadMgr();
    }

    @After
    public void tearDown() {
        // Releases blocked /slow handlers before stopping, so their threads do not wait forever.
        release.countDown();
        server.stop(0);
    }

    /**
     * The local file is named by the uuid under the app's files dir, the URL is urlPath on this
     * server, and md5 is the expected 32-hex-digit checksum.
     */
    private ResMeta give(String uuid, String urlPath, String md5) {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + urlPath;
        ResMeta meta = new ResMeta(tunnel, uuid, url, new File(app.getFilesDir(), uuid).getPath(), md5);
        tunnel.addMeta(meta);
        return meta;
    }

    private DownloadResultReq lastResult() {
        // Each recorded call is an argument array whose second element is the report; the newest
        // call's last result is the outcome of the latest download.
        List<Object[]> calls = tunnel.getRpcFactory().getCalls();
        List<DownloadResultReq> results = ((ReportStatusReq) calls.get(calls.size() - 1)[1]).getDownloadResults();
        return results.get(results.size() - 1);
    }

    private void network(int type) {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void downloadsKnownResourceChecksMd5AndReports() throws Exception {
        // BigInteger with signum 1 reads the digest as a positive number, and %032x pads it to 32
        // lowercase hex digits, so a digest with leading zero bytes still gives a full-length
        // string.
        ResMeta good = give("good", "/good", String.format("%032x",
                new BigInteger(1, MessageDigest.getInstance("MD5").digest(BODY))));
        good.setImmediate(true);
        assertTrue(mgr.addDownloadTask("good"));
        // The first report call marks the end of this download.
        Await.until(() -> tunnel.getRpcFactory().getCalls().size() == 1);
        File file = new File(good.getLastLocalPath());
        assertEquals("resource v2", new String(Files.readAllBytes(file.toPath())));
        assertEquals(State.DOWNLOADED, good.getState());
        // A finished download is held neither in the task list nor in the state cache.
        assertTrue(mgr.getDownloadList().isEmpty());
        assertNull(mgr.getDownloadStateFromCache("good"));
        assertEquals("good", lastResult().uuid);
        assertEquals(OPState.TERMINATED.getValue(), lastResult().state);
        Await.until(() -> !shadowOf(app).getBroadcastIntents().isEmpty());
        Intent ready = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(AlipayDataTunnel.ACTION_RES_READY, ready.getAction());
        assertEquals(file.getPath(), ready.getStringExtra(AlipayDataTunnel.EXTRA_PATH));

        ResMeta bad = give("bad", "/bad", "0123456789abcdef0123456789abcdef");
        // A file already at the local path has to survive a download whose MD5 does not match.
        Files.write(new File(bad.getLastLocalPath()).toPath(), "old".getBytes());
        assertTrue(mgr.addDownloadTask("bad"));
        Await.until(() -> tunnel.getRpcFactory().getCalls().size() == 2);
        assertEquals("old", new String(Files.readAllBytes(new File(bad.getLastLocalPath()).toPath())));
        // The ".tmp" file written during the download is removed after the mismatch.
        assertFalse(new File(bad.getLastLocalPath() + ".tmp").exists());
        assertEquals(State.NEW, bad.getState());
        assertEquals("bad", lastResult().uuid);
        assertEquals(OPState.FAILED.getValue(), lastResult().state);
        // Still only the broadcast from "good": a failed download announces nothing.
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
        assertTrue(mgr.addDownloadTask("bad")); // a failed download is not left "running"
        Await.until(() -> tunnel.getRpcFactory().getCalls().size() == 3);

        ResMeta missing = give("missing", "/missing", "0123456789abcdef0123456789abcdef");
        // A 404 gives a FAILED report and leaves the resource NEW, as the MD5 mismatch does.
        assertTrue(mgr.addDownloadTask("missing"));
        Await.until(() -> tunnel.getRpcFactory().getCalls().size() == 4);
        assertEquals("missing", lastResult().uuid);
        assertEquals(OPState.FAILED.getValue(), lastResult().state);
        assertEquals(State.NEW, missing.getState());
        assertTrue(mgr.addDownloadTask("missing"));
        Await.until(() -> tunnel.getRpcFactory().getCalls().size() == 5);

        // A uuid never registered with the tunnel is refused.
        assertFalse(mgr.addDownloadTask("unknown"));
    }

    @Test
    public void wifiOnlyWaitsForWifiAndPauseKeepsStopDrops() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        ResMeta meta = give("wifi", "/slow", "0123456789abcdef0123456789abcdef");
        meta.setWifiOnly(true);
        // On mobile data a wifi-only task is refused, and checkNetwork leaves it unstarted.
        assertFalse(mgr.addDownloadTask("wifi"));
        mgr.checkNetwork();
        assertEquals(State.NEW, meta.getState());

        network(ConnectivityManager.TYPE_WIFI);
        mgr.checkNetwork();
        mgr.checkNetwork(); // a running download is not started twice
        mgr.startAllDownload();
        // Only one hit after two checkNetwork calls and startAllDownload shows the running task
        // was not started again.
        Await.until(() -> slowHits.get() == 1);
        mgr.pauseDownload("wifi");
        // A paused task stays listed, so a later checkNetwork can start it again.
        assertTrue(mgr.getDownloadList().containsKey("wifi"));

        mgr.checkNetwork();
        // The resumed download makes a second request to /slow.
        Await.until(() -> slowHits.get() == 2);
        mgr.stopDownload("wifi");
        assertFalse(mgr.getDownloadList().containsKey("wifi"));
        // The stopped task is dropped, and no further request was made.
        assertEquals(2, slowHits.get());
    }

    @Test
    public void newMgrReadsSavedTaskList() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        give("wifi", "/slow", "0123456789abcdef0123456789abcdef").setWifiOnly(true);
        // The return value is not checked: the refused wifi-only task is still recorded.
        mgr.addDownloadTask("wifi");

        // A second manager on the same tunnel loads the saved list, and the waiting task comes
        // back as DOWNLOADING.
        DownloadMgr restarted = new DownloadMgr(tunnel);
        assertEquals(1, restarted.getDownloadList().size());
        assertEquals(State.DOWNLOADING, restarted.getDownloadState("wifi"));
    }
}
