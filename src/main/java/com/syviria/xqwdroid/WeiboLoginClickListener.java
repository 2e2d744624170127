/*
 * Starts the weibo login. If the click came from a view and info already holds a token and uid, it
 * runs the logged-in runnable directly. Otherwise it calls WeiboAuth.authorize and passes a
 * CancelAuthorizationRunnable for the cancel case.
 */
package com.syviria.xqwdroid;

import android.content.Context;
import android.view.View;

import com.syviria.xqwdroid.account.LoginInfo;

final class WeiboLoginClickListener implements View.OnClickListener {
	private final LoginInfo info;
	private final Runnable onLoggedIn;
	private final Context context;

	WeiboLoginClickListener(LoginInfo info, Runnable onLoggedIn, Context context) {
		this.info = info;
		this.onLoggedIn = onLoggedIn;
		this.context = context;
	}

	public final void onClick(View v) {
		// A null view forces authorization even when credentials are already stored.
		if (v == null || info.weiboToken.length() <= 0 || info.weiboUid.length() <= 0) {
			WeiboAuth.authorize(context, info, onLoggedIn, null, new CancelAuthorizationRunnable(this, context));
			return;
		}
		onLoggedIn.run();
	}
}
