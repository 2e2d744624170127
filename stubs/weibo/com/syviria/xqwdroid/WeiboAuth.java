package com.syviria.xqwdroid;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.chess.util.TokenUtils;
import com.syviria.xqwdroid.account.LoginInfo;

/**
 * Stand-in for Weibo's sign-in service, which is not rebuilt here. It asks the user to authorize or
 * cancel; authorizing leaves a new uid and token in LoginInfo and runs onSuccess.
 */
final class WeiboAuth {
	static void authorize(Context context, final LoginInfo info, final Runnable onSuccess,
			Runnable onError, final Runnable onCancel) {
		new AlertDialog.Builder(context).setTitle("微博授权").setMessage("允许象棋使用你的微博帐号登录？")
			.setPositiveButton("授权", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					info.weiboUid = String.valueOf(System.currentTimeMillis());
					info.weiboToken = TokenUtils.toHex(TokenUtils.randomBytes());
					onSuccess.run();
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					onCancel.run();
				}
			}).show();
	}
}
