/*
 * Checks the registration form on the UI thread. If the form passes, it shows a progress dialog
 * and starts a RegisterTask. That task carries the fields as request headers, along with the
 * captcha token, the captcha refresher and the dialog to close on success. RegisterTask reports
 * back through showMessage.
 */
package com.syviria.xqwdroid;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import java.util.HashMap;

final class RegisterConfirmListener implements View.OnClickListener {
	private final Context context;
	private final EditText usernameField;
	private final EditText passwordField;
	private final EditText emailField;
	private final EditText captchaField;
	private final EditText password2Field;
	private final String token;
	private final Runnable refreshCaptcha;
	private final AlertDialog dialog;

	RegisterConfirmListener(Context context, EditText usernameField, EditText passwordField,
			EditText emailField, EditText captchaField, EditText password2Field, String token,
			Runnable refreshCaptcha, AlertDialog dialog) {
		this.context = context;
		this.usernameField = usernameField;
		this.passwordField = passwordField;
		this.emailField = emailField;
		this.captchaField = captchaField;
		this.password2Field = password2Field;
		this.token = token;
		this.refreshCaptcha = refreshCaptcha;
		this.dialog = dialog;
	}

	final void showMessage(String msg) {
		UiUtils.showToast(context, msg);
	}

	@Override
	public void onClick(View v) {
		final String username = usernameField.getText().toString();
		final String password = passwordField.getText().toString();
		final String email = emailField.getText().toString();
		final String captcha = captchaField.getText().toString();
		// The checks run in order, and the first failure shows one toast and returns. Lengths come
		// first (username under 3 or password under 6 characters), then an empty email or captcha,
		// then the repeated password. For example, username "ab" fails the first check even when
		// the email is also empty.
		if (username.length() < 3 || password.length() < 6) {
			showMessage("用户名和密码都不能少于6个字符");
			return;
		}
		if (email.length() == 0 || captcha.length() == 0) {
			showMessage("所有信息(用户名、密码、Email、验证码)都是必填的");
			return;
		}
		if (!password.equals(password2Field.getText().toString())) {
			showMessage("两遍密码不一致");
			return;
		}
		// ProgressDialog.show creates and shows the dialog immediately. RegisterTask dismisses it
		// once the request has finished.
		ProgressDialog progressDialog = ProgressDialog.show(context, null, "正在访问用户中心，请稍等...");
		HashMap<CharSequence, CharSequence> headers = new HashMap<CharSequence, CharSequence>();
		// The UTF-8 username gets the same Latin-1 reinterpretation as in login, and
		// Register-Charset names UTF-8 for it.
		headers.put("Register-UserName", UiUtils.utf8ToIso(username));
		headers.put("Register-Password", password);
		headers.put("Register-Email", email);
		headers.put("Register-Captcha", captcha);
		headers.put("Register-Charset", "UTF-8");
		new RegisterTask(this, token, headers, progressDialog, refreshCaptcha, username, dialog).execute();
	}
}
