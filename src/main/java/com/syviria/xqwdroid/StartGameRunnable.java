/*
 * Sets the GameActivity's gameState to 3 and then calls its updateState.
 */
package com.syviria.xqwdroid;

final class StartGameRunnable implements Runnable {
	final GameActivity activity;

	StartGameRunnable(GameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.gameState = 3;
		activity.updateState();
	}
}
