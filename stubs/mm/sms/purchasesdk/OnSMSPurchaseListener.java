// Stand-in for China Mobile's MM SMS pay SDK: the listener its init and orders answer to.
package mm.sms.purchasesdk;

import java.util.HashMap;

public interface OnSMSPurchaseListener {
	void onInitFinish(int code);

	void onBillingFinish(int code, HashMap info);
}
