/*
 * Reloadable captcha trigger: each run starts a new CaptchaLoadTask for the same token and image
 * view, because an AsyncTask instance can be executed only once.
 */
package com.syviria.xqwdroid;

import android.content.Context;
import android.widget.ImageView;

final class CaptchaRefresher implements Runnable {
	private final String token;
	private final Context context;
	private final ImageView imageView;

	CaptchaRefresher(String token, Context context, ImageView imageView) {
		this.token = token;
		this.context = context;
		this.imageView = imageView;
	}

	@Override
	public final void run() {
		new CaptchaLoadTask(this, token, context, imageView).execute();
	}
}
