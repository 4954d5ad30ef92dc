/*
 * Checks the pay SDK's init, started from the demo screen or from InitHelper as a game does, and
 * then NetworkManager's server calls, all against a PayServerStandIn reached through
 * InternetSend.SERVER_URL. NetworkManager answers through Android Handlers. The shared handler
 * copies each message into got, and next waits by running the main looper until enough messages
 * have arrived. The demo's static INIT flag is cleared before each test so no init result carries
 * over.
 */
package com.ck.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.fentavik.tc2.R;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import payserver.PayServerStandIn;
import testsupport.Await;

/** Init from the demo screen; the NetworkManager calls a game makes after init, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PaySdkTest {
    private static final String KEY = "YOUR_APP_KEY";
    private PayServerStandIn server;
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Messages in arrival order; next(n) reads the n-th, counting from 1.
     */
    private final List<Message> got = new ArrayList<Message>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A copy is kept because the Looper recycles the message once handleMessage returns,
            // clearing what and obj.
            got.add(Message.obtain(msg));
        }
    };

    @Before
    public void startServer() throws Exception {
        server = PayServerStandIn.start(KEY, "YOUR_SECRET_KEY");
        InternetSend.SERVER_URL = server.baseUrl();
        CKPayPlatformDemo.INIT = false;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void clickInit(String toast) throws Exception {
        CKPayPlatformDemo demo = Robolectric.buildActivity(CKPayPlatformDemo.class).setup().get();
        demo.findViewById(R.id.imageView1).performClick();
        // Runs the main looper until the demo shows the expected toast text.
        Await.until(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Init as a game does, then the NetworkManager it calls. */
    private NetworkManager initedSdk() throws Exception {
        // An array, so the anonymous listener can set a flag that the waiting lambda reads.
        final boolean[] ok = new boolean[1];
        new InitHelper(context).initSDK(KEY, "YOUR_SECRET_KEY", new InitResultListener() {
            public void InitSuccess() {
                ok[0] = true;
            }

            public void InitFail() {
            }
        });
        Await.until(() -> ok[0]);
        assertEquals("1", NetworkManager.mGeneral); // the switch reaches the managers made before init
        return new NetworkManager(context);
    }

    private Message next(int count) throws Exception {
        Await.until(() -> got.size() >= count);
        // Waits until count messages have arrived and returns the count-th; earlier ones stay in
        // the list.
        return got.get(count - 1);
    }

    @Test
    public void demoInitButtonInitsAgainstServer() throws Exception {
        clickInit("初始化成功！");
        assertTrue(CKPayPlatformDemo.INIT);
    }

    @Test
    public void wrongSecretFailsInit() throws Exception {
        server.stop();
        // The server now expects a different secret than the one the demo sends, so init is
        // refused and INIT stays false.
        server = PayServerStandIn.start(KEY, "ANOTHER_SECRET");
        InternetSend.SERVER_URL = server.baseUrl();
        clickInit("初始化失败！");
        assertFalse(CKPayPlatformDemo.INIT);
    }

    @Test
    public void unreachableServerFailsInit() throws Exception {
        // InternetSend still points at the stopped server's address, so the init request cannot
        // connect.
        server.stop();
        clickInit("初始化失败！");
    }

    @Test
    public void cloudSaveReadsBackByKeyAndVersion() throws Exception {
        NetworkManager sdk = initedSdk();
        final List<Message> other = new ArrayList<Message>();
        // A read of the same key answers on its own handler and is not counted in got.
        sdk.getLastestData("slot", new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                other.add(Message.obtain(msg));
            }
        });
        sdk.archiveData("slot", "1", "金币=100", handler);
        assertEquals(30010, next(1).what); // each call answers its own handler
        Await.until(() -> other.size() == 1);
        // Reading key "slot" at version "1" answers 30002 with the saved text.
        sdk.new GetDataTask().execute("slot", "1");
        assertEquals(30002, next(2).what);
        assertEquals("金币=100", next(2).obj);
        // A key never saved answers 30003 with the text "unknown key".
        sdk.new GetDataTask().execute("nokey", "1");
        assertEquals(30003, next(3).what);
        assertEquals("unknown key", next(3).obj);
    }

    @Test
    public void recordUrlComesFromServer() throws Exception {
        initedSdk().getRecordUrl(handler);
        assertEquals(40000, next(1).what);
        // The returned URL is on this test's server.
        assertTrue(next(1).obj.toString().startsWith(server.baseUrl()));
    }

    @Test
    public void cancelOrderAnswersCancelWithCallback() throws Exception {
        initedSdk();
        JSONObject callBack = new JSONObject().put("name", "金币").put("order_id", "X1");
        // cancleOrder answers with whatever JSON is in the static mCallBackJson; assertSame checks
        // it is that same object.
        NetworkManager.mCallBackJson = callBack;
        NetworkManager.cancleOrder("X1", handler);
        assertEquals(90002, next(1).what);
        assertSame(callBack, next(1).obj);
    }

    @Test
    public void logoutSucceeds() throws Exception {
        initedSdk().LogoutServer(handler);
        assertEquals(50001, next(1).what);
    }

    @Test
    public void downloadWritesFileAndFailsOnDeadAddress() throws Exception {
        // A separate file server on a system-chosen port; urlDownloadToFile is called without any
        // init.
        HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        files.createContext("/res.txt", ex -> {
            byte[] body = "资源".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        files.start();
        String url = "http://127.0.0.1:" + files.getAddress().getPort() + "/res.txt";
        File dst = new File(context.getFilesDir(), "res.txt");
        NetworkManager sdk = new NetworkManager(context);
        assertTrue(sdk.urlDownloadToFile(context, url, dst.getPath()));
        // The body is written as UTF-8 and read back as UTF-8.
        assertEquals("资源", new String(Files.readAllBytes(dst.toPath()), StandardCharsets.UTF_8));
        files.stop(0);
        // After the server stops, the same URL cannot connect and the call returns false.
        assertFalse(sdk.urlDownloadToFile(context, url, dst.getPath()));
    }
}
