/*
 * Exercises login, registration and Weibo login through the dialogs, against a user-center server
 * reached over the network. Helpers open dialogs by tapping the login button, fill views by id,
 * and wait on toasts or dialog titles with GameActivityTest.await. code() takes the captcha answer
 * from the server's log file. Tests that need an account register a fresh name first, and
 * withoutServer() repeats an action with connections sent to a closed local port, which exercises
 * the unreachable-server paths.
 */
package com.syviria.xqwdroid;

import static com.syviria.xqwdroid.GameActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.syviria.xianqi.R;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Login, registration and Weibo login against the user-center stand-in that the build starts. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
	/**
	 * UNREACHABLE is the toast for network failures and unusable replies; EMAIL passes the e-mail
	 * check.
	 */
	static final String UNREACHABLE = "无法访问用户中心，请稍后再试", EMAIL = "me@example.com";

	static String newName() {
		// A t followed by System.nanoTime modulo 10^10, so repeated registrations use different
		// names.
		return "t" + System.nanoTime() % 10000000000L;
	}

	static AlertDialog dialog() {
		// The most recently shown AlertDialog, whichever code opened it.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void awaitCard(String name) throws Exception {
		// The card dialog is titled with the user name followed by 的参赛证.
		await(() -> String.valueOf(shadowOf(dialog()).getTitle()).equals(name + "的参赛证"));
	}

	static String toast(Runnable action) throws Exception {
		// Counting toasts first means an older toast with the same text cannot satisfy the wait.
		int shown = ShadowToast.shownToastCount();
		action.run();
		await(() -> ShadowToast.shownToastCount() > shown);
		return ShadowToast.getTextOfLatestToast();
	}

	static void fill(AlertDialog d, int id, String text) {
		((EditText) d.findViewById(id)).setText(text);
	}

	static void click(AlertDialog d, int id) {
		d.findViewById(id).performClick();
	}

	static AlertDialog openLogin(GameActivity a) {
		// Row 10 at x 6 is button 1, which opens the login dialog.
		tap(a, 6, 10);
		return dialog();
	}

	static AlertDialog login(GameActivity a, String name, String password, boolean remember) {
		AlertDialog d = openLogin(a);
		fill(d, R.id.login_username, name);
		fill(d, R.id.login_password, password);
		((CheckBox) d.findViewById(R.id.login_remember)).setChecked(remember);
		// Returns without waiting; callers wait on a toast or the card.
		click(d, R.id.login_confirm);
		return d;
	}

	static AlertDialog openRegister(GameActivity a) throws Exception {
		click(openLogin(a), R.id.login_register);
		AlertDialog d = dialog();
		// The captcha image loads over the network, so the dialog is returned only after the image
		// appears.
		await(() -> ((ImageView) d.findViewById(R.id.register_captcha_image)).getDrawable() != null);
		return d;
	}

	/** The last captcha code that the stand-in printed. */
	static String code() throws Exception {
		List<String> lines = Files.readAllLines(Paths.get("target/usercenter.log"));
		// Keeps only captcha lines; the last one is the most recent.
		lines.removeIf(line -> !line.startsWith("captcha "));
		// The answer is the third space-separated word.
		return lines.get(lines.size() - 1).split(" ")[2];
	}

	static String submit(AlertDialog d, String... fields) throws Exception {
		// The order of the fields argument; a sixth entry, such as an expected message, is
		// ignored.
		int[] ids = {R.id.register_username, R.id.register_password, R.id.register_password2, R.id.register_email,
			R.id.register_captcha};
		for (int i = 0; i < ids.length; i++) {
			fill(d, ids[i], fields[i]);
		}
		return toast(() -> click(d, R.id.register_confirm));
	}

	static String register(GameActivity a) throws Exception {
		String name = newName();
		// A successful registration reports the new name, so the toast must contain it.
		assertTrue(submit(openRegister(a), name, "secret1", "secret1", EMAIL, code()).contains(name));
		return name;
	}

	/** Runs the action and waits, with a SOCKS proxy setting that points at a closed port on this machine. */
	static void withoutServer(Runnable action, BooleanSupplier done) throws Exception {
		System.setProperty("socksProxyHost", "127.0.0.1");
		System.setProperty("socksProxyPort", "9");
		try {
			action.run();
			await(done);
		} finally {
			System.clearProperty("socksProxyHost");
		}
	}

	@Test
	public void loginSavesTheAccountAndShowsTheCard() throws Exception {
		GameActivity a = start();
		String name = register(a);
		AlertDialog d = openLogin(a);
		for (int id : new int[] {R.id.login_username, R.id.login_password, R.id.login_remember, R.id.login_weibo_img,
				R.id.login_weibo_lnk, R.id.login_register, R.id.login_confirm, R.id.login_cancel}) {
			assertTrue(d.findViewById(id).isShown());
		}
		// Empty fields give their own message.
		assertEquals("用户名和密码不能为空", toast(() -> click(d, R.id.login_confirm)));
		assertEquals("用户名或密码不正确", toast(() -> login(a, name, "wrong1", false)));
		// A wrong password leaves the dialog open for another try.
		assertTrue(dialog().isShowing());
		login(a, name, "secret1", true);
		awaitCard(name);
		// A new account shows rating 1500.
		assertTrue(shadowOf(dialog()).getMessage().toString().contains("等级分：1500"));
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(a);
		assertEquals(name, prefs.getString("username", null));
		assertTrue(prefs.getBoolean("remember", false));
		// The saved password matches loginInfo.password, which no longer holds the typed secret1.
		assertEquals(a.loginInfo.password, prefs.getString("password", null));
		assertNotEquals("secret1", a.loginInfo.password);
	}

	@Test
	public void fiveWrongPasswordsOrNoServerCloseTheDialog() throws Exception {
		GameActivity a = start();
		String name = register(a);
		for (int i = 0; i < 4; i++) {
			assertEquals("用户名或密码不正确", toast(() -> login(a, name, "wrong1", false)));
		}
		// The fifth wrong password in a row gives a lock message and closes the dialog.
		assertTrue(toast(() -> login(a, name, "wrong1", false)).startsWith("您的密码已经连续5次输入错误"));
		assertFalse(dialog().isShowing());
		// Without a server, a login ends with UNREACHABLE and a closed dialog.
		withoutServer(() -> login(a, name, "secret1", false),
			() -> UNREACHABLE.equals(ShadowToast.getTextOfLatestToast()) && !dialog().isShowing());
	}

	@Test
	public void rememberedLoginRunsAtStart() throws Exception {
		GameActivity a = start();
		String name = register(a);
		login(a, name, "secret1", true);
		awaitCard(name);
		int shown = ShadowDialog.getShownDialogs().size();
		// A second activity reads the remembered account from preferences and logs in from
		// onCreate.
		start();
		await(() -> ShadowDialog.getShownDialogs().size() > shown);
		awaitCard(name);
		// The progress dialog and the card, but no login dialog.
		assertEquals(shown + 2, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void cancelClosesTheDialogAndRunsOnLogin() throws Exception {
		GameActivity a = start();
		boolean[] ran = new boolean[1];
		// The fifth argument runs when the dialog is cancelled; GameActivity passes null there.
		UiUtils.showLoginDialog(a, a.loginInfo, "userinfo", new UserInfoHandler(a), () -> ran[0] = true, false);
		AlertDialog d = dialog();
		click(d, R.id.login_cancel);
		await(() -> ran[0] && !d.isShowing());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void otherLoginResultsAndShortRepliesGiveTheirMessages() throws Exception {
		GameActivity a = start();
		String[][] results = {{"obsolete", "象棋巫师用户中心已升级"}, {"invalid", "您所提交的数据有错误"},
			{"nopoints 500", "您的帐户余额不足5.00元"}, {"unknown", UNREACHABLE}, {"ok", UNREACHABLE}, {"ok 0|1|1500", UNREACHABLE}};
		// Reflection reaches LoginTask's private response map, keyed in upper case as Http.request
		// stores header names, so each reply is set without a request.
		Field response = LoginTask.class.getDeclaredField("response");
		response.setAccessible(true);
		for (String[] result : results) {
			LoginTask task = new LoginTask(new LoginConfirmListener(a, null, null, null, null, null, null, null, null, null),
				null, null, new ProgressDialog(a), a.loginInfo, a, new AlertDialog.Builder(a).create(),
				new UserInfoHandler(a), null);
			((Map<String, String>) response.get(task)).put("LOGIN-RESULT", result[0]);
			// onPostExecute is called directly, so no network is used; ok with too few fields
			// counts as an unusable reply.
			assertTrue(result[0], toast(() -> task.onPostExecute(null)).startsWith(result[1]));
		}
		// Feeds a reply string straight to the handler to check the card text and the VIP line.
		new UserInfoHandler(a).onUserInfo("0|30|1800|2|0|2|0|0");
		assertEquals("净胜 30 场，等级分：1800，排名第2名；\n\n本选手是VIP选手，可无限次悔棋。",
			shadowOf(dialog()).getMessage().toString());
	}

	@Test
	public void registerDialogLoadsItsCaptchaAndCancelCloses() throws Exception {
		GameActivity a = start();
		AlertDialog d = openRegister(a);
		click(d, R.id.register_cancel);
		await(() -> !d.isShowing());
		// Without a server the register dialog cannot load its captcha.
		withoutServer(() -> click(openLogin(a), R.id.login_register),
			() -> "无法获取验证码，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void registerChecksLocallyFirst() throws Exception {
		AlertDialog d = openRegister(start());
		String[][] cases = {{"ab", "secret1", "secret1", EMAIL, "1", "用户名和密码都不能少于6个字符"},
			{"abc", "secret1", "secret1", "", "1", "所有信息"}, {"abc", "secret1", "secret2", EMAIL, "1", "两遍密码不一致"}};
		for (String[] c : cases) {
			// Each case is refused without another dialog appearing, so the same dialog stays the
			// latest.
			assertTrue(submit(d, c).startsWith(c[5]));
			assertSame(d, dialog());
		}
	}

	@Test
	public void registeredAccountLogsIn() throws Exception {
		GameActivity a = start();
		String taken = register(a), name = "棋手" + newName(), code;
		AlertDialog d = openRegister(a);
		Object image = ((ImageView) d.findViewById(R.id.register_captcha_image)).getDrawable();
		assertEquals("验证码错误，请重新输入", submit(d, name, "secret1", "secret1", EMAIL, "wrong"));
		// A wrong captcha leaves the same image, so the code stays usable for the submits that
		// follow.
		assertSame(image, ((ImageView) d.findViewById(R.id.register_captcha_image)).getDrawable());
		assertEquals("已经存在同样的用户名", submit(d, taken, "secret1", "secret1", EMAIL, code = code()));
		assertEquals("Email不符合规格", submit(d, name, "secret1", "secret1", "me", code));
		// 16 letters, one over the limit.
		assertEquals("用户名不能超过15个字符", submit(d, "abcdefghijklmnop", "secret1", "secret1", EMAIL, code));
		assertTrue(d.isShowing());
		// Success closes the dialog, and the name with Chinese characters then logs in.
		assertEquals("您已成功注册了帐号[" + name + "]，现在就可以登录了", submit(d, name, "secret1", "secret1", EMAIL, code));
		assertFalse(d.isShowing());
		login(a, name, "secret1", false);
		awaitCard(name);
	}

	@Test
	public void expiredCaptchaLoadsANewImage() throws Exception {
		GameActivity a = start();
		boolean[] refreshed = new boolean[1];
		HashMap<CharSequence, CharSequence> headers = new HashMap<CharSequence, CharSequence>();
		headers.put("Register-UserName", "abc");
		// A captcha token the server does not have gives the expired reply, which runs the refresh
		// runnable.
		assertEquals("验证码已过期，请重新输入", toast(() -> new RegisterTask(
			new RegisterConfirmListener(a, null, null, null, null, null, null, null, null), "nosuchtoken", headers,
			new ProgressDialog(a), () -> refreshed[0] = true, "abc", null).execute()));
		assertTrue(refreshed[0]);
	}

	@Test
	public void weiboAuthorizationLogsIn() throws Exception {
		GameActivity a = start();
		click(openLogin(a), R.id.login_weibo_img);
		// The positive button of the authorization dialog grants access.
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> !a.loginInfo.weiboUid.isEmpty());
		// The card title uses the same weibo: prefix that WeiboLoginRunnable puts before the uid.
		awaitCard("weibo:" + a.loginInfo.weiboUid);
	}

	@Test
	public void cancelledWeiboAuthorizationLogsNobodyIn() throws Exception {
		GameActivity a = start();
		click(openLogin(a), R.id.login_weibo_lnk);
		// The negative button refuses, and nobody is logged in.
		assertEquals("用户取消授权", toast(() -> dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()));
		assertEquals("", a.loginInfo.username);
	}

	@Test
	public void storedWeiboTokenSkipsAuthorization() throws Exception {
		GameActivity a = start();
		// A stored uid and token let the Weibo button log in without an authorization dialog.
		a.loginInfo.weiboUid = "12345";
		a.loginInfo.weiboToken = "token";
		click(openLogin(a), R.id.login_weibo_img);
		awaitCard("weibo:12345");
	}
}
