/*
 * Downloads one file through AlipayDataTunnel's DownloadMgr from a local HttpServer and prints its
 * contents. A ResMeta holds the uuid, URL, target path and the body's MD5, and is registered with
 * the tunnel before addDownloadTask is called with that uuid. Await then runs the main looper
 * until the resource reaches DOWNLOADED.
 */
package starts;

import android.content.Context;

import com.alipay.mobile.datatunnel.ext.AlipayDataTunnel;
import com.alipay.mobile.datatunnel.ext.res.ResMeta;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.Await;

/** The README's download example: mvn test -Dtest=DownloadExample */
@RunWith(RobolectricTestRunner.class)
public class DownloadExample {

    @Test
    public void download() throws Exception {
        byte[] body = "hello from 127.0.0.1".getBytes("UTF-8");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/hello.txt", ex -> {
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/hello.txt";

        // README example
        Context context = RuntimeEnvironment.getApplication();
        // The body's MD5 as 32 lowercase hex digits, zero-padded; the download has to match it.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(body)));
        File file = new File(context.getFilesDir(), "hello.txt");

        AlipayDataTunnel tunnel = new AlipayDataTunnel(context);
        ResMeta meta = new ResMeta(tunnel, "hello", url, file.getPath(), md5);
        tunnel.addMeta(meta);
        tunnel.getDownloadMgr().addDownloadTask("hello");

        // Await fails after 20 seconds if the state never reaches DOWNLOADED.
        Await.until(() -> meta.getState() == ResMeta.State.DOWNLOADED);
        System.out.println("Downloaded " + url + " to " + file + ": " + new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        server.stop(0);
    }
}
