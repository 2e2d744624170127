/*
 * Runs a game in which the player has red and the computer black, and keeps the state that the
 * board view draws. A player move goes through makeMove(), which checks it, plays it and calls
 * updateState(). If the game goes on, lockState is set and a depth-3 search runs in the background
 * on a copy of the position. The result returns to makeMove() on the main thread with computer
 * true, so it is checked the same way and starts no new search.
 */
package com.syviria.xqwdroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.chess.engine.Position;
import com.syviria.xqwdroid.account.LoginInfo;

/** 玩家执红与电脑对弈。gameState 0对弈中，1红方负，2黑方负，3开新局；lockState不为0时电脑在思考 */
public final class GameActivity extends Activity {
	static final String[] levels = {"入门", "业余", "专业"};

	/**
	 * selectedSquare 0 means no square is chosen, as square 0 is off the board; selectedButton -1
	 * means no button is chosen.
	 */
	int gameState, lockState, selectedSquare, rating;
	int selectedButton = -1;
	boolean vip;
	Position position;
	final LoginInfo loginInfo = new LoginInfo();
	final Buttons buttons = new Buttons();
	private GameBoardView board;

	final class Buttons {
		/**
		 * words, actions and enabled are parallel arrays, indexed by button number.
		 */
		final String[] words = {"新局", "登录"};
		final Runnable[] actions = {new StartGameRunnable(GameActivity.this), new Runnable() {
			@Override
			public void run() {
				login(false);
			}
		}};
		final boolean[] enabled = {true, true};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The keys that LoginTask writes after a successful login.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		loginInfo.username = prefs.getString("username", "");
		loginInfo.password = prefs.getString("password", "");
		loginInfo.remember = prefs.getBoolean("remember", false);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Fits 9 cells across and 12 cell heights down; on a 480 by 800 screen this is min(53, 66)
		// = 53, with left = (480 - 477) / 2 = 1.
		int size = Math.min(dm.widthPixels / 9, dm.heightPixels / 12);
		board = new GameBoardView(this, this, (dm.widthPixels - 9 * size) / 2, 0, size);
		setContentView(board);
		new StartGameRunnable(this).run();
		if (loginInfo.remember) {
			login(true);
		}
	}

	void login(boolean autologin) {
		UiUtils.showLoginDialog(this, loginInfo, "userinfo", new UserInfoHandler(this), null, autologin);
	}

	void playSound(int sound) {
		((AudioManager) getSystemService(AUDIO_SERVICE)).playSoundEffect(
			sound == 0 ? AudioManager.FX_KEY_CLICK : AudioManager.FX_KEYPRESS_STANDARD);
	}

	/** Buttons are disabled while the computer thinks. */
	void refresh() {
		buttons.enabled[0] = buttons.enabled[1] = lockState == 0;
		board.invalidate();
	}

	void onButton(Runnable action) {
		action.run();
	}

	/** Starts a new game when gameState is 3, otherwise ends the game when the side to move has no legal move. */
	void updateState() {
		if (gameState == 3) {
			position = new Position();
			selectedSquare = 0;
			gameState = 0;
		} else if (position.legalMoves().isEmpty()) {
			// Side 0 without moves gives 1, red loses; side 1 gives 2, black loses.
			gameState = 1 + position.side;
			showMessage(position.side == 0 ? "黑方胜" : "红方胜", false);
		}
		refresh();
	}

	void makeMove(int mv, boolean computer) {
		// Taps that do not form a legal move are ignored, and the computer's move passes the same
		// check.
		if (!position.legalMoves().contains(mv)) {
			return;
		}
		position.makeMove(mv);
		selectedSquare = 0;
		playSound(1);
		updateState();
		if (!computer && gameState == 0) {
			lockState = 1;
			refresh();
			// search() makes and undoes moves on its own squares, so it works on a copy while the
			// view keeps drawing position.
			final Position thinking = new Position(position);
			new AsyncTask<Void, Void, Integer>() {
				@Override
				protected Integer doInBackground(Void... param) {
					return thinking.search(3);
				}

				@Override
				protected void onPostExecute(Integer mv) {
					lockState = 0;
					makeMove(mv, true);
				}
			}.execute();
		}
	}

	void showMessage(String msg, boolean longTime) {
		Toast.makeText(this, msg, longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	void showInfo(String text, String title) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(text).setPositiveButton("确定", null).show();
	}
}
