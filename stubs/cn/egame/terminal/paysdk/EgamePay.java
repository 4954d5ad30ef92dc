// Stand-in for China Telecom's Egame pay SDK (cn.egame.terminal.paysdk.EgamePay): no SMS is sent.
// pay needs a pay alias of digits (else payFailed, BAD_ALIAS); it answers unpaid (payFailed, NOT_PAID)
// unless a test calls setPays(true), then paySuccess. Answers come later on the main looper.
package cn.egame.terminal.paysdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class EgamePay {

	public static final int BAD_ALIAS = -1;
	public static final int NOT_PAID = -2;

	private static boolean pays = false;

	/** Test setting: true makes payments paid; default unpaid. */
	public static void setPays(boolean p) {
		pays = p;
	}

	public static void pay(Activity activity, final String alias, final EgamePayListener listener) {
		final boolean valid = alias != null && alias.matches("\\d+");
		final boolean paid = valid && pays;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (paid) {
					listener.paySuccess(alias);
				} else {
					listener.payFailed(alias, valid ? NOT_PAID : BAD_ALIAS);
				}
			}
		});
	}
}
