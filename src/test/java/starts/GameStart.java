package starts;

import cn.fentavik.tc2.UnityPlayerNativeActivity;

import com.ck.android.app.InternetSend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import payserver.PayServerStandIn;

/** Start of the game: the pay SDK's server stand-in on 127.0.0.1, then the game's launcher activity. Run: mvn test -Dtest=GameStart */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
    @Test
    public void start() throws Exception {
        PayServerStandIn server = PayServerStandIn.start("TC2_APP_KEY", "TC2_SECRET_KEY");
        InternetSend.SERVER_URL = server.baseUrl();
        Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup();
        System.out.println("UnityPlayerNativeActivity resumed, pay SDK server stand-in at " + server.baseUrl());
        server.stop();
    }
}
