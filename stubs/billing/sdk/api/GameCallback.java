/*
 * Stand-in for the billing SDK's callback interface (the SDK itself can't be had here).
 * The SDK reports the end of a payment through one of these methods.
 */
package billing.sdk.api;

public interface GameCallback {
	/** Payment refused or failed. */
	void startGame();

	/** Payment done. */
	void playSound();

	/** Payment cancelled by the player. */
	void restartGame();
}
