// Stand-in for China Mobile's MM SMS pay SDK (mm.sms.purchasesdk.SMSPurchase): no SMS is sent.
// smsInit needs the app info; smsOrder needs the init and a 14-digit paycode. It answers unpaid
// (BILL_FAILED) unless a test calls setPays(true); then 1001 with Paycode and a new TradeID.
// Answers come later on the main looper, as the real SDK calls back.
package mm.sms.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.UUID;

public class SMSPurchase {

	public static final int INIT_OK = 100;
	public static final int INIT_FAILED = 101;
	public static final int ORDER_OK = 1001;
	public static final int BILL_FAILED = 1201;

	private static SMSPurchase instance;
	private static boolean pays = false;

	private String appId, appKey;
	private boolean inited;

	public static SMSPurchase getInstance() {
		if (instance == null) {
			instance = new SMSPurchase();
		}
		return instance;
	}

	/** Test setting: true makes orders paid; default unpaid. */
	public static void setPays(boolean p) {
		pays = p;
	}

	public void setAppInfo(String appId, String appKey) {
		this.appId = appId;
		this.appKey = appKey;
	}

	public void smsInit(Context context, final OnSMSPurchaseListener listener) {
		inited = appId != null && appId.length() > 0 && appKey != null && appKey.length() > 0;
		final int code = inited ? INIT_OK : INIT_FAILED;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onInitFinish(code);
			}
		});
	}

	public void smsOrder(Context context, final String paycode, final OnSMSPurchaseListener listener) {
		final boolean paid = pays && inited && paycode != null && paycode.matches("\\d{14}");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (!paid) {
					listener.onBillingFinish(BILL_FAILED, null);
					return;
				}
				HashMap<String, String> info = new HashMap<String, String>();
				info.put("Paycode", paycode);
				info.put("TradeID", UUID.randomUUID().toString().replace("-", ""));
				listener.onBillingFinish(ORDER_OK, info);
			}
		});
	}
}
