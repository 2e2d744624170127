/*
 * Fills the dialog's username and password fields, then calls the confirm listener directly, as if
 * the confirm button had been pressed.
 */
package com.syviria.xqwdroid;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.syviria.xqwdroid.account.LoginInfo;

/** Logs in to the user center with the uid and token that Weibo's authorization left, through the login dialog. */
final class WeiboLoginRunnable implements Runnable {
	/**
	 * Read at run time, so weiboUid and weiboToken must be set before run().
	 */
	private final LoginInfo info;
	private final EditText usernameField;
	private final EditText passwordField;
	/**
	 * A one-element array read at run time, so the listener may be stored after this object is
	 * built.
	 */
	private final View.OnClickListener[] confirmListener;

	WeiboLoginRunnable(ProgressDialog progressDialog, Context context, LoginInfo info,
			View.OnClickListener[] weiboListener, EditText usernameField, EditText passwordField,
			View.OnClickListener[] confirmListener) {
		this.info = info;
		this.usernameField = usernameField;
		this.passwordField = passwordField;
		this.confirmListener = confirmListener;
	}

	@Override
	public final void run() {
		// The user center knows a Weibo user by the "weibo:" prefix and takes the token as password.
		usernameField.setText("weibo:" + info.weiboUid);
		passwordField.setText(info.weiboToken);
		confirmListener[0].onClick(null);
	}
}
