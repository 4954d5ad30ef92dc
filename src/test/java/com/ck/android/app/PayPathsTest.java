/*
 * Pays through CKPayPlatformDemo's buttons on three channels, Alipay, UnionPay and the ShenZhouFu
 * card form. InternetSend and App_Config.SHENZHOUFU_URL point at a PayServerStandIn and its card
 * gateway. setUp wraps the demo's result listener so its own toasts still appear while each
 * outcome is recorded as one string in result. awaitResult waits for that string and clears it, so
 * each payment in a test is read on its own. The static switches of the demo, PayTask and
 * UpompPlugin are reset before and after each test because they outlive it.
 */
package com.ck.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import cn.fentavik.tc2.R;

import com.alipay.sdk.app.PayTask;
import com.ck.android.app.szf.ShenZhouFuActivity;
import com.ck.android.app.upomp.CKUpompActivity;
import com.unionpay.upomp.UpompPlugin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import payserver.PayServerStandIn;
import testsupport.Await;

/** Alipay, UnionPay and ShenZhouFu card payment: from the demo's buttons against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PayPathsTest {
    private PayServerStandIn server;
    private CKPayPlatformDemo demo;
    /**
     * volatile so a write from whichever thread runs a callback is seen by the polling read in
     * awaitResult.
     */
    private volatile String result;

    @Before
    public void setUp() throws Exception {
        resetStatics();
        server = PayServerStandIn.start("YOUR_APP_KEY", "YOUR_SECRET_KEY");
        InternetSend.SERVER_URL = server.baseUrl();
        App_Config.SHENZHOUFU_URL = server.cardGatewayUrl();
        demo = Robolectric.buildActivity(CKPayPlatformDemo.class).setup().get();
        // The demo's own listener is kept and called first, so the toasts checked in the tests
        // still show.
        final PaymentResultListener toasts = demo.listener;
        demo.listener = new PaymentResultListener() {
            public void PaymentSuccess(String product, int channel, String price) {
                toasts.PaymentSuccess(product, channel, price);
                result = "PaymentSuccess " + product + "|" + channel + "|" + price;
            }

            public void PaymentFail() {
                toasts.PaymentFail();
                result = "PaymentFail";
            }

            public void PaymentCancel() {
                toasts.PaymentCancel();
                result = "PaymentCancel";
            }
        };
    }

    @After
    public void tearDown() {
        server.stop();
        resetStatics();
    }

    private static void resetStatics() {
        CKPayPlatformDemo.INIT = false;
        PayTask.setPays(false);
        UpompPlugin.setPays(false);
    }

    @Test
    public void alipayNeedsInitThenPaysThroughAlipay() throws Exception {
        // Paying before init shows a toast and opens no progress dialog, so no order was
        // requested.
        click(R.id.title);
        assertEquals("未初始化，请先初始化插件", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog()); // no "正在获取订单…": nothing sent

        init();
        click(R.id.title);
        // PayTask answers 6001 unless setPays(true) was called, and the demo reports that as a
        // cancel.
        assertEquals("PaymentCancel", awaitResult());
        assertEquals("取消支付！", ShadowToast.getTextOfLatestToast());

        PayTask.setPays(true);
        click(R.id.title);
        // Recorded as product|channel|price: the demo's Alipay item, PayHelper.ALIPAY and 0.01.
        assertEquals("PaymentSuccess 啊呀哟0.01|" + PayHelper.ALIPAY + "|0.01", awaitResult());
        assertEquals("支付成功！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unionPayHandsTheOrderXmlToThePlugIn() throws Exception {
        init();
        // Until UpompPlugin.setPays(true) is called, the plugin reports a failure.
        assertEquals("PaymentFail", unionPay());
        assertEquals("支付失败！", ShadowToast.getTextOfLatestToast());
        UpompPlugin.setPays(true);
        assertEquals("PaymentSuccess union|" + PayHelper.UNION + "|0.01", unionPay());
    }

    @Test
    public void shenZhouFuCardFormPaysAtTheGateway() throws Exception {
        init();
        ShenZhouFuActivity form = cardForm();
        assertEquals("1元", ((TextView) form.findViewById(R.id.szf_money)).getText().toString());
        ((EditText) form.findViewById(R.id.szf_card_pwd)).setText("123456");
        form.findViewById(R.id.szf_pay).performClick();
        assertEquals("请输入充值卡卡号和密码", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());

        // The card gateway declines by default; after setCardGatewayPays(true) the card is
        // accepted at price 1, matching the "1元" shown.
        assertEquals("PaymentFail", payCard(form));
        server.setCardGatewayPays(true);
        assertEquals("PaymentSuccess union|" + PayHelper.SHENZHOUFU + "|1", payCard(cardForm()));

        form = cardForm();
        // Backing out of the form reports a cancel and closes it.
        form.onBackPressed();
        assertEquals("PaymentCancel", awaitResult());
        assertTrue(form.isFinishing());
    }

    private void init() throws Exception {
        click(R.id.imageView1);
        Await.until(() -> "初始化成功！".equals(ShadowToast.getTextOfLatestToast()));
    }

    private void click(int id) {
        demo.findViewById(id).performClick();
    }

    private String awaitResult() throws Exception {
        // Waits for an outcome, then clears it so the next call waits for a fresh one.
        Await.until(() -> result != null);
        String r = result;
        result = null;
        return r;
    }

    private Intent started(Class<?> activity) throws Exception {
        // Robolectric records started activities without running them; this takes the next one and
        // checks its class.
        Await.until(() -> shadowOf(demo).peekNextStartedActivity() != null);
        Intent intent = shadowOf(demo).getNextStartedActivity();
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private String unionPay() throws Exception {
        click(R.id.one_text1);
        Intent intent = started(CKUpompActivity.class);
        // The order XML arrives as UTF-8 bytes; its amount is checked before the plugin activity
        // is run with that intent.
        String xml = new String(intent.getByteArrayExtra("xml"), "UTF-8");
        assertTrue(xml, xml.contains("<merchantOrderAmt>1</merchantOrderAmt>"));
        Robolectric.buildActivity(CKUpompActivity.class, intent).setup();
        return awaitResult();
    }

    private ShenZhouFuActivity cardForm() throws Exception {
        click(R.id.one_layout);
        // The card form is built from the intent the demo started, so it runs with the demo's
        // extras.
        return Robolectric.buildActivity(ShenZhouFuActivity.class, started(ShenZhouFuActivity.class)).setup().get();
    }

    /**
     * Fills in a 16-digit card number and an 18-digit password, submits, and after the outcome
     * arrives checks that the form finishes.
     */
    private String payCard(ShenZhouFuActivity form) throws Exception {
        ((EditText) form.findViewById(R.id.szf_card_num)).setText("1101234567890123");
        ((EditText) form.findViewById(R.id.szf_card_pwd)).setText("123456789012345678");
        form.findViewById(R.id.szf_pay).performClick();
        String r = awaitResult();
        assertTrue(form.isFinishing());
        return r;
    }
}
