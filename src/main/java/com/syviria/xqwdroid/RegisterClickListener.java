/*
 * Opens the registration dialog. A fresh random hex token links the captcha image to the later
 * registration request, and a CaptchaRefresher loads captcha images for that token. The confirm
 * and cancel buttons get listeners that share the same dialog, token and refresher. The first
 * captcha load starts just before the dialog is shown.
 */
package com.syviria.xqwdroid;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.chess.util.TokenUtils;
import com.syviria.xianqi.R;

final class RegisterClickListener implements View.OnClickListener {
	private final Context context;

	RegisterClickListener(Context context) {
		this.context = context;
	}

	public final void onClick(View v) {
		// Each click creates a new token, so each opened dialog has its own captcha. Both the
		// captcha fetch and RegisterTask put the token in the request query.
		final String token = TokenUtils.toHex(TokenUtils.randomBytes());
		View layout = LayoutInflater.from(context).inflate(R.layout.register, null);
		EditText usernameField = layout.findViewById(R.id.register_username);
		EditText passwordField = layout.findViewById(R.id.register_password);
		EditText password2Field = layout.findViewById(R.id.register_password2);
		EditText emailField = layout.findViewById(R.id.register_email);
		EditText captchaField = layout.findViewById(R.id.register_captcha);
		ImageView captchaImage = layout.findViewById(R.id.register_captcha_image);
		final AlertDialog registerDialog = new AlertDialog.Builder(context)
			.setTitle("注册").setView(layout).create();
		Runnable refreshCaptcha = new CaptchaRefresher(token, context, captchaImage);
		layout.findViewById(R.id.register_confirm).setOnClickListener(
			new RegisterConfirmListener(context, usernameField, passwordField, emailField,
			captchaField, password2Field, token, refreshCaptcha, registerDialog));
		layout.findViewById(R.id.register_cancel).setOnClickListener(new CancelDialogListener(registerDialog));

		// The load runs asynchronously, so the dialog appears at once and the image fills in when
		// the task finishes.
		refreshCaptcha.run();
		registerDialog.show();
	}
}
