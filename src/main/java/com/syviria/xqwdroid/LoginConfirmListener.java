/*
 * Handles the login confirm button. It copies the typed username, password and remember flag into
 * the shared LoginInfo, shows the progress dialog, and builds a form body holding the command plus
 * the login headers. It then hands everything to a LoginTask, which makes the request, reports
 * results back through showMessage and decides what happens to the login dialog. UiUtils also
 * calls onClick with a null view to log in without showing the dialog.
 */
package com.syviria.xqwdroid;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.chess.util.ByteData;
import com.syviria.xqwdroid.account.LoginInfo;

import java.util.HashMap;

final class LoginConfirmListener implements View.OnClickListener {
	private final Context context;
	private final LoginInfo info;
	private final EditText usernameField;
	private final EditText passwordField;
	private final CheckBox rememberBox;
	private final ProgressDialog progressDialog;
	private final String command;
	private final AlertDialog loginDialog;
	private final ResponseCallback callback;
	private final Runnable onSuccess;

	LoginConfirmListener(Context context, LoginInfo info, EditText usernameField,
			EditText passwordField, CheckBox rememberBox, ProgressDialog progressDialog,
			String command, AlertDialog loginDialog, ResponseCallback callback,
			Runnable onSuccess) {
		this.context = context;
		this.info = info;
		this.usernameField = usernameField;
		this.passwordField = passwordField;
		this.rememberBox = rememberBox;
		this.progressDialog = progressDialog;
		this.command = command;
		this.loginDialog = loginDialog;
		this.callback = callback;
		this.onSuccess = onSuccess;
	}

	final void showMessage(String msg) {
		UiUtils.showToast(context, msg);
	}

	public final void onClick(View v) {
		// The fields are written into info before validation, so even a rejected attempt
		// overwrites the username and password held there.
		info.username = usernameField.getText().toString();
		info.password = passwordField.getText().toString();
		// An empty username or password stops here with a toast and sends no request. The progress
		// dialog is not shown and the login dialog is left as it is.
		if (info.username.length() == 0 || info.password.length() == 0) {
			showMessage("用户名和密码不能为空");
			return;
		}
		info.remember = rememberBox.isChecked();
		progressDialog.show();

		ByteData data = new ByteData();
		data.write(("cmd=" + command).getBytes());

		HashMap<CharSequence, CharSequence> reqMap = new HashMap<CharSequence, CharSequence>();
		reqMap.put("Content-Type", "application/x-www-form-urlencoded");
		// The username's UTF-8 bytes are reinterpreted as Latin-1 chars, and Login-Charset names
		// UTF-8 for them. For example, a three-byte Chinese character becomes three chars in the
		// header value.
		reqMap.put("Login-UserName", UiUtils.utf8ToIso(info.username));
		reqMap.put("Login-Password", info.password);
		reqMap.put("Login-Charset", "UTF-8");
		reqMap.put("Login-Version", "5.3");
		new LoginTask(this, data, reqMap, progressDialog, info, context, loginDialog, callback, onSuccess).execute();
	}
}
