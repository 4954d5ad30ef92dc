/*
 * Drives the game's launcher activity through start-up and item purchases via its Fiap object,
 * against a PayServerStandIn whose address is written into the static InternetSend.SERVER_URL
 * before any activity is built. The SIM operator set on the shadow TelephonyManager picks which
 * pay path the game takes. SMSPurchase's static switch decides whether an SMS purchase counts as
 * paid. Results are read from toasts, alert dialogs, Robolectric's captured logs and
 * UnityPlayer.lastMessage.
 */
package cn.fentavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.telephony.TelephonyManager;

import cn.fentavik.tc2.UnityPlayerNativeActivity;

import com.ck.android.app.InternetSend;
import com.unity3d.player.UnityPlayer;

import mm.sms.purchasesdk.SMSPurchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import payserver.PayServerStandIn;
import testsupport.Await;

/** The game's start and buying an item, from the launcher activity, with the pay SDK's server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FiapTest {
    private PayServerStandIn server;

    @Before
    public void startServer() throws Exception {
        server = PayServerStandIn.start("TC2_APP_KEY", "TC2_SECRET_KEY");
        InternetSend.SERVER_URL = server.baseUrl();
    }

    @After
    public void stop() {
        server.stop();
        // The pay switch is static and outlives the test, so it is set back to unpaid here.
        SMSPurchase.setPays(false);
    }

    private static Fiap startGame(String simOperator) throws Exception {
        // Clears toasts from earlier starts, so the wait below and the checks after it see only
        // this start's toasts.
        ShadowToast.reset();
        // The operator is set before the activity is built so its setup sees it; Await then runs
        // the main looper until the init toast appears, or fails after 20 seconds.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSimOperator(simOperator);
        UnityPlayerNativeActivity game = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
        Await.until(() -> ShadowToast.showedToast("初始化成功！"));
        return game.mFiap;
    }

    private static String dialogText() {
        // Message of the newest alert dialog, as text for comparing with the expected prompt.
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void startInitsThePaySdkAndTheOperatorsPay() throws Exception {
        startGame("46000");
        // showedToast compares whole texts, so this checks for a second toast, not the one
        // startGame waits for, which ends in "！".
        assertTrue(ShadowToast.showedToast("初始化成功"));
        assertTrue(ShadowLog.getLogsForTag("UnicomPay").isEmpty());

        startGame("46001");
        assertFalse(ShadowToast.showedToast("初始化成功"));
        assertFalse(ShadowLog.getLogsForTag("UnicomPay").isEmpty());
    }

    @Test
    public void androidPayReachesUnityOnlyWhenPaid() throws Exception {
        Fiap fiap = startGame("46000");
        // Cleared so the null check below reflects only this purchase.
        UnityPlayer.lastMessage = null;
        fiap.android_pay("info.exampledev.tc2.coin100");
        // Runs the callbacks the purchase posted to the main looper before the results are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(UnityPlayer.lastMessage);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("1201", ShadowLog.getLogsForTag("MainActivity").get(1).msg);

        SMSPurchase.setPays(true);
        fiap.android_pay("info.exampledev.tc2.coin100");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("info.exampledev.tc2.coin100", UnityPlayer.lastMessage);
        assertEquals("恭喜获得了小袋金币", dialogText());

        // telecom: item 10 has no Egame alias and goes to the SDK's Alipay (unpaid), the others to Egame (unpaid)
        fiap = startGame("46003");
        UnityPlayer.lastMessage = null;
        fiap.android_pay("info.exampledev.tc2.libao3");
        Await.until(() -> ShadowToast.showedToast("取消支付！"));
        fiap.android_pay("info.exampledev.tc2.coin350");
        shadowOf(Looper.getMainLooper()).idle();
        // For an alias of digits, EgamePay answers unpaid with NOT_PAID through a main-looper
        // post, and the game shows this dialog instead of messaging Unity.
        assertEquals("请检查SIM卡是否可用!", dialogText());
        assertNull(UnityPlayer.lastMessage);
    }
}
