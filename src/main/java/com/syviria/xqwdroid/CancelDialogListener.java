/*
 * Click listener that cancels the dialog it wraps, which also runs any cancel listener set on that
 * dialog.
 */
package com.syviria.xqwdroid;

import android.app.AlertDialog;
import android.view.View;

final class CancelDialogListener implements View.OnClickListener {
	private final AlertDialog dialog;

	CancelDialogListener(AlertDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.cancel();
	}
}
