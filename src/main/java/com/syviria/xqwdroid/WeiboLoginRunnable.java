package com.syviria.xqwdroid;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.syviria.xqwdroid.account.LoginInfo;

/**
 * Runs once Weibo has authorized: logs in to the user center with the Weibo uid and token, through
 * the login dialog's own confirm listener.
 */
final class WeiboLoginRunnable implements Runnable {
	private final LoginInfo info;
	private final EditText usernameField;
	private final EditText passwordField;
	private final View.OnClickListener[] confirmListener;

	WeiboLoginRunnable(ProgressDialog progressDialog, Context context, LoginInfo info,
			View.OnClickListener[] cb_login, EditText uname, EditText passw, View.OnClickListener[] cb_slv) {
		this.info = info;
		usernameField = uname;
		passwordField = passw;
		confirmListener = cb_slv;
	}

	@Override
	public final void run() {
		// The user center knows a Weibo user by the "weibo:" prefix and takes the token as password.
		usernameField.setText("weibo:" + info.weiboUid);
		passwordField.setText(info.weiboToken);
		confirmListener[0].onClick(null);
	}
}
