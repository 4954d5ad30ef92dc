package starts;

import com.ck.android.app.App_Config;
import com.ck.android.app.CKPayPlatformDemo;
import com.ck.android.app.InternetSend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import payserver.PayServerStandIn;

/** Start of the pay SDK's demo: the server and card gateway stand-in on 127.0.0.1, then the demo activity. Run: mvn test -Dtest=DemoStart */
@RunWith(RobolectricTestRunner.class)
public class DemoStart {
    @Test
    public void start() throws Exception {
        PayServerStandIn server = PayServerStandIn.start("YOUR_APP_KEY", "YOUR_SECRET_KEY");
        InternetSend.SERVER_URL = server.baseUrl();
        App_Config.SHENZHOUFU_URL = server.cardGatewayUrl();
        Robolectric.buildActivity(CKPayPlatformDemo.class).setup();
        System.out.println("CKPayPlatformDemo resumed, pay SDK server stand-in at " + server.baseUrl());
        server.stop();
    }
}
