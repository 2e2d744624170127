/*
 * Runs the login request in the background and turns the server's LOGIN-RESULT response header
 * into UI outcomes. doInBackground fills the response map, which onPostExecute reads on the UI
 * thread. It dismisses the progress dialog, shows a toast for each result and saves preferences on
 * success. It then either shows the login dialog again or dismisses it and hands control to the
 * callback or to the onSuccess runnable.
 */
package com.syviria.xqwdroid;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.chess.util.ByteData;
import com.chess.util.NumberUtils;
import com.syviria.util.http.Http;
import com.syviria.xqwdroid.account.LoginInfo;

import java.io.IOException;
import java.util.HashMap;

final class LoginTask extends AsyncTask<Void, Void, Void> {
	final LoginConfirmListener owner;
	private final ByteData request;
	private final HashMap<CharSequence, CharSequence> headers;
	private final ProgressDialog progressDialog;
	private final LoginInfo info;
	private final Context context;
	private final AlertDialog loginDialog;
	private final ResponseCallback callback;
	private final Runnable onSuccess;
	/**
	 * Filled with the response headers by Http.request. It is read here under upper-case names
	 * such as LOGIN-RESULT and LOGIN-COOKIE.
	 */
	private HashMap<String, String> response;

	LoginTask(LoginConfirmListener owner, ByteData request,
			HashMap<CharSequence, CharSequence> headers, ProgressDialog progressDialog,
			LoginInfo info, Context context, AlertDialog loginDialog, ResponseCallback callback,
			Runnable onSuccess) {
		response = new HashMap<String, String>();
		this.owner = owner;
		this.request = request;
		this.headers = headers;
		this.progressDialog = progressDialog;
		this.info = info;
		this.context = context;
		this.loginDialog = loginDialog;
		this.callback = callback;
		this.onSuccess = onSuccess;
	}

	@Override
	protected final Void doInBackground(Void... param) {
		try {
			// A failed request is only logged. If the map then lacks LOGIN-RESULT, onPostExecute
			// shows the cannot-reach message.
			Http.request("https://www.chess-center.example/xqarena/", request, headers, null, response);
		} catch (IOException e) {
			UiUtils.logThrowable(e);
		}
		return null;
	}

	@Override
	protected final void onPostExecute(Void result) {
		progressDialog.dismiss();
		String userInfo = null;
		String res = response.get("LOGIN-RESULT");
		boolean showDialog;
		if (res != null) {
			// Only a wrong username or password sets showDialog, which shows the login dialog
			// again so the user can retry. Every other outcome dismisses it.
			if (res.equals("error")) {
				showDialog = true;
				owner.showMessage("用户名或密码不正确");
			} else if (res.equals("noretry")) {
				showDialog = false;
				owner.showMessage("您的密码已经连续5次输入错误，请过5分钟再做尝试");
			} else if (res.equals("obsolete")) {
				showDialog = false;
				owner.showMessage("象棋巫师用户中心已升级，您必须安装最新版本的象棋巫师才能登录。\n象棋巫师升级到新版后，原有的"
					+ "功能和成绩记录将完全保留，请放心使用。");
			} else if (res.equals("invalid")) {
				showDialog = false;
				owner.showMessage("您所提交的数据有错误，请退出并重新运行象棋巫师，然后再次尝试");
			} else if (res.equals("ok") || res.startsWith("ok ")) {
				showDialog = false;
				// On success the returned cookie replaces the typed password in info. That cookie
				// is what gets saved when remember is set; otherwise an empty password is saved.
				info.password = response.get("LOGIN-COOKIE");
				PreferenceManager.getDefaultSharedPreferences(context).edit()
					.putString("username", info.username)
					.putString("password", (info.remember ? info.password : ""))
					.putBoolean("remember", info.remember).commit();
				// The text after "ok " is user info. For "ok 1|2", userInfo becomes "1|2", while a
				// bare "ok" gives an empty string.
				if (res.length() < 3) {
					userInfo = ""; // 登录成功，但没有返回用户信息
				} else {
					userInfo = res.substring(3);
				}
			} else if (res.startsWith("nopoints ")) {
				showDialog = false;
				// The amount starts after the nine-character "nopoints " prefix. For example,
				// "nopoints 150" parses 150 before it is formatted.
				owner.showMessage("您的帐户余额不足" + NumberUtils.formatAmount(NumberUtils.parseInt(res.substring(9)))
					+ "元，充值或升级到VIP选手后才能使用此功能");
			} else {
				showDialog = false;
				owner.showMessage("无法访问用户中心，请稍后再试");
			}
		} else {
			showDialog = false;
			owner.showMessage("无法访问用户中心，请稍后再试");
		}
		if (showDialog) {
			loginDialog.show();
		} else {
			loginDialog.dismiss();
			// userInfo is set only on success, and in that case it goes to the callback. For the
			// other results that dismiss the dialog, onSuccess runs instead if one was given.
			if (userInfo != null) {
				this.callback.onUserInfo(userInfo);
			} else if (onSuccess != null) {
				onSuccess.run();
			}
		}
	}
}
