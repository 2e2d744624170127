/*
 * Shared helpers for the login and registration dialogs. They reinterpret strings between charsets
 * for header values, build and wire the login dialog, show toasts, and log caught exceptions.
 * showLoginDialog creates every listener of the login dialog before any button can be pressed, so
 * the weibo and confirm listeners can reach each other.
 */
package com.syviria.xqwdroid;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.syviria.xianqi.R;
import com.syviria.xqwdroid.account.LoginInfo;

import java.io.IOException;

final class UiUtils {
	/** 将UTF-8编码的字节按Latin1重新解释 */
	static String utf8ToIso(String str) {
		try {
			// Each UTF-8 byte becomes one char of the result; for example, "é" (bytes C3 A9)
			// becomes the two chars U+00C3 and U+00A9. Both charsets are always available in Java,
			// so the catch does not trigger in practice.
			return new String(str.getBytes("UTF-8"), "ISO-8859-1");
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** 将Latin1编码的字节按UTF-8重新解释 */
	static String isoToUtf8(String str) {
		try {
			// This is the inverse of utf8ToIso, and it round-trips only chars at or below U+00FF.
			// Any other char is encoded as '?' before decoding.
			return new String(str.getBytes("ISO-8859-1"), "UTF-8");
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	static void showLoginDialog(Context context, LoginInfo info, String cmd,
			ResponseCallback cb, Runnable onlogin, boolean autologin) {
		// 布局
		View layout = LayoutInflater.from(context).inflate(R.layout.login, null);
		EditText usernameField = layout.findViewById(R.id.login_username);
		EditText passwordField = layout.findViewById(R.id.login_password);
		CheckBox remember = layout.findViewById(R.id.login_remember);
		// 登录对话框
		AlertDialog loginDialog = new AlertDialog.Builder(context).setTitle("登录")
			.setView(layout).setOnCancelListener(new RunOnCancelListener(onlogin)).create();

		// 监听器放在数组中，以便在创建后再赋值
		View.OnClickListener[] confirmListener = new View.OnClickListener[1];
		// WeiboLoginRunnable receives these holders before the listeners exist, and the slots are
		// filled right after it is built. It can therefore reach both listeners once a button
		// fires.
		View.OnClickListener[] weiboListener = new View.OnClickListener[1];

		// 正在登录的对话框
		ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("正在访问用户中心，请稍等...");

		WeiboLoginRunnable weiboLogin = new WeiboLoginRunnable(progressDialog, context, info, weiboListener,
			usernameField, passwordField, confirmListener);
		weiboListener[0] = new WeiboLoginClickListener(info, weiboLogin, context);
		confirmListener[0] = new LoginConfirmListener(context, info, usernameField, passwordField, remember,
			progressDialog, cmd, loginDialog, cb, onlogin);

		layout.findViewById(R.id.login_weibo_img).setOnClickListener(weiboListener[0]);
		layout.findViewById(R.id.login_weibo_lnk).setOnClickListener(weiboListener[0]);
		layout.findViewById(R.id.login_register).setOnClickListener(new RegisterClickListener(context));
		layout.findViewById(R.id.login_confirm).setOnClickListener(confirmListener[0]);
		layout.findViewById(R.id.login_cancel).setOnClickListener(new CancelDialogListener(loginDialog));

		// The fields are prefilled from info, so after a remembered login they hold the saved
		// username and cookie. With autologin, these prefilled values are what gets submitted.
		usernameField.setText(info.username);
		passwordField.setText(info.password);
		remember.setChecked(info.remember);

		if (autologin) {
			// Auto login clicks confirm with a null view and never shows the dialog here.
			// LoginTask shows it later only on a wrong-password result.
			confirmListener[0].onClick(null);
		} else {
			loginDialog.show();
		}
	}

	/** 显示Toast */
	static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	/** 记录异常信息 */
	static void logThrowable(Throwable t) {
		String msg = t.getMessage();
		// A null message is replaced by an empty string before logging.
		Log.w("Login", msg == null ? "" : msg);
	}
}
