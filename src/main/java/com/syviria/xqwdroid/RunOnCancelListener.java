/*
 * Adapts a Runnable to a dialog's cancel event, running it each time the dialog is cancelled.
 */
package com.syviria.xqwdroid;

import android.content.DialogInterface;

final class RunOnCancelListener implements DialogInterface.OnCancelListener {
	private final Runnable runnable;

	RunOnCancelListener(Runnable runnable) {
		this.runnable = runnable;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// The runnable may be null, then cancelling only closes the dialog.
		if (runnable != null) {
			runnable.run();
		}
	}
}
