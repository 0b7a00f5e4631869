/*
 * Callback with two no-argument notifications, onExit and onCancel.
 */
package com.talmevio.library.game;

public interface GameExitCallback {
	void onExit();

	void onCancel();
}
