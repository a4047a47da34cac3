/*
 * Stand-in for the billing SDK (the SDK itself can't be had here, and billing is not rebuilt).
 * It takes no payment: every purchase is answered unpaid, through the failure callback, on the
 * main thread, a second later, as the SDK does after its own dialog. Only a test's own call to
 * setPaid(true) makes it answer paid.
 */
package billing.sdk.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class SdkBridge {

	private static boolean paid = false;

	private SdkBridge() {
	}

	/** For tests only: the answer that the following purchases get. */
	public static void setPaid(boolean answerPaid) {
		paid = answerPaid;
	}

	public static void init(Activity activity) {
	}

	public static void release(Activity activity) {
	}

	public static void pay(String orderId, Activity activity, final GameCallback callback,
			String code, String prompt, String thanks) {
		final boolean answer = paid;
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			public void run() {
				if (answer) {
					callback.playSound();
				} else {
					callback.startGame();
				}
			}
		}, 1000);
	}
}
