/*
 * Works as a cancel callback: each run shows a long toast saying the user cancelled authorization,
 * using the context it was built with.
 */
package com.syviria.xqwdroid;

import android.content.Context;

final class CancelAuthorizationRunnable implements Runnable {
	final WeiboLoginClickListener owner;
	private final Context context;

	CancelAuthorizationRunnable(WeiboLoginClickListener owner, Context context) {
		this.owner = owner;
		this.context = context;
	}

	@Override
	public final void run() {
		UiUtils.showToast(context, "用户取消授权");
	}
}
