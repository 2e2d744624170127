/*
 * Fetches the captcha image for a registration token off the UI thread and shows it in an image
 * view, or shows a toast if nothing usable came back. doInBackground does the blocking request and
 * decode, and onPostExecute receives the bitmap on the UI thread, so the view is only touched
 * there.
 */
package com.syviria.xqwdroid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.chess.util.ByteData;
import com.syviria.util.http.Http;

import java.io.IOException;

final class CaptchaLoadTask extends AsyncTask<Void, Void, Bitmap> {
	final CaptchaRefresher owner;
	private final String token;
	private final Context context;
	private final ImageView imageView;

	CaptchaLoadTask(CaptchaRefresher owner, String token, Context context, ImageView imageView) {
		this.owner = owner;
		this.token = token;
		this.context = context;
		this.imageView = imageView;
	}

	@Override
	protected final Bitmap doInBackground(Void... param) {
		Bitmap bmp = null;
		// 第三个参数接收响应内容
		ByteData resData = new ByteData();
		try {
			// The response body is written into resData. A failed request is only logged and
			// leaves bmp null, which onPostExecute reports with a toast.
			Http.request("http://www.chess-center.example/users/?register=" + token, null, resData, null);
			// An empty body is skipped. decodeStream returns null for bytes it cannot decode,
			// which also ends in the toast.
			if (resData.length() != 0) {
				bmp = BitmapFactory.decodeStream(resData.getInputStream());
			}
		} catch (IOException e) {
			UiUtils.logThrowable(e);
		}
		return bmp;
	}

	@Override
	protected final void onPostExecute(Bitmap bmp) {
		if (bmp == null) {
			UiUtils.showToast(context, "无法获取验证码，请稍后再试");
		} else {
			imageView.setImageBitmap(bmp);
		}
	}
}
