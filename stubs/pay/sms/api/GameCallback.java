/*
 * Stand-in for the SMS payment SDK's callback interface (the SDK itself can't be had here).
 */
package pay.sms.api;

public interface GameCallback {
	void onBackPressed();

	void onConfirm();

	void onCancel();
}
