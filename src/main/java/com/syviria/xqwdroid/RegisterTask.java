/*
 * Sends the registration in the background and maps the server's REGISTER-RESULT response header
 * to a toast. A null result and any unknown value both get the cannot-reach message; null comes
 * from a failed request or a missing header. Only "ok" closes the registration dialog and only
 * "expired" loads a new captcha. The other errors leave the dialog open with its fields as typed.
 */
package com.syviria.xqwdroid;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.syviria.util.http.Http;

import java.io.IOException;
import java.util.HashMap;

final class RegisterTask extends AsyncTask<Void, Void, String> {
	final RegisterConfirmListener owner;
	private final String token;
	private final HashMap<CharSequence, CharSequence> headers;
	private final ProgressDialog progressDialog;
	private final Runnable refreshCaptcha;
	private final String username;
	private final AlertDialog dialog;

	RegisterTask(RegisterConfirmListener owner, String token, HashMap<CharSequence, CharSequence> headers,
			ProgressDialog progressDialog, Runnable refreshCaptcha, String username,
			AlertDialog dialog) {
		this.owner = owner;
		this.token = token;
		this.headers = headers;
		this.progressDialog = progressDialog;
		this.refreshCaptcha = refreshCaptcha;
		this.username = username;
		this.dialog = dialog;
	}

	private String sendRegister() {
		String res = null;
		HashMap<String, String> resHeaders = new HashMap<String, String>();
		try {
			Http.request("https://www.chess-center.example/users/?register=" + token,
				headers, null, resHeaders);
			// Only this one header is read. When it is absent, res stays null.
			res = resHeaders.get("REGISTER-RESULT");
		} catch (IOException e) {
			UiUtils.logThrowable(e);
		}
		return res;
	}

	@Override
	protected final String doInBackground(Void... param) {
		return sendRegister();
	}

	@Override
	protected final void onPostExecute(String result) {
		progressDialog.dismiss();
		if (result == null) {
			owner.showMessage("无法访问用户中心，请稍后再试");
			return;
		}
		if (result.equals("expired")) {
			owner.showMessage("验证码已过期，请重新输入");
			// The new image uses the same token, and the typed captcha text stays in its field.
			refreshCaptcha.run();
			return;
		}
		if (result.equals("captcha")) {
			owner.showMessage("验证码错误，请重新输入");
			return;
		}
		if (result.equals("tooshort")) {
			owner.showMessage("用户名和密码都不能少于6个字符");
			return;
		}
		if (result.equals("toolong")) {
			owner.showMessage("用户名不能超过15个字符");
			return;
		}
		if (result.equals("email")) {
			owner.showMessage("Email不符合规格");
			return;
		}
		if (result.equals("username")) {
			owner.showMessage("已经存在同样的用户名");
			return;
		}
		if (result.equals("ok")) {
			owner.showMessage("您已成功注册了帐号[" + username + "]，现在就可以登录了");
			dialog.dismiss();
			return;
		}
		// Reached by any result string not matched above.
		owner.showMessage("无法访问用户中心，请稍后再试");
	}
}
