/*
 * Drives GameActivity through touch events under Robolectric and checks drawing, selection, moves,
 * the computer's reply, mate and the buttons.
 */
package com.syviria.xqwdroid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.chess.engine.Position;
import com.chess.engine.PositionTest;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
	static void await(BooleanSupplier done) throws InterruptedException {
		// Polls up to 1500 times at 20 ms, about 30 seconds, idling the main looper so that work
		// posted there, such as onPostExecute, runs.
		for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	static GameBoardView board(GameActivity a) {
		return (GameBoardView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
	}

	static void touch(BoardView v, int action, float x, float y) {
		// Touches the centre of cell (x, y) by adding half a cell to each coordinate.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, v.left + (x + 0.5f) * v.size, v.top + (y + 0.5f) * v.size, 0));
	}

	/** Row 10, under the board, holds New game at x 0 to 4 and Login at x 5 to 8. */
	static void tap(GameActivity a, int x, int y) {
		touch(board(a), MotionEvent.ACTION_DOWN, x, y);
		touch(board(a), MotionEvent.ACTION_UP, x, y);
	}

	static GameActivity start() {
		return Robolectric.buildActivity(GameActivity.class).setup().get();
	}

	@Test
	public void startShowsAllPiecesAndTheButtons() {
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		board(start()).draw(canvas);
		StringBuilder texts = new StringBuilder();
		for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++) {
			texts.append(shadowOf(canvas).getDrawnTextEvent(i).text);
		}
		// Text is drawn square by square from row 0, black's back rank, to row 9, followed by the
		// button words.
		assertEquals("车马象士将士象马车炮炮卒卒卒卒卒兵兵兵兵兵炮炮车马相仕帅仕相马车新局登录", texts.toString());
	}

	@Test
	public void tappingOwnPiecesSelectsThem() {
		GameActivity a = start();
		tap(a, 1, 7);
		assertEquals(Position.square(1, 7), a.selectedSquare);
		tap(a, 0, 9);
		assertEquals(Position.square(0, 9), a.selectedSquare);
		tap(a, 0, 0);
		assertEquals(Position.square(0, 9), a.selectedSquare);
	}

	@Test
	public void legalMoveIsMadeAndTheComputerAnswers() throws Exception {
		GameActivity a = start();
		tap(a, 1, 7);
		// (2, 8) is not a cannon move, so the cannon stays selected.
		tap(a, 2, 8);
		assertEquals(Position.square(1, 7), a.selectedSquare);
		tap(a, 4, 7);
		assertEquals(8 + Position.CANNON, a.position.squares[Position.square(4, 7)]);
		assertEquals(1, a.lockState);
		assertFalse(a.buttons.enabled[0]);
		tap(a, 0, 9);
		// With black to move and the computer thinking, a tap on red's rook selects nothing.
		assertEquals(0, a.selectedSquare);
		// The computer's reply gives the move back to red.
		await(() -> a.position.side == 0);
		assertEquals(0, a.lockState);
		assertTrue(a.buttons.enabled[0]);
	}

	@Test
	public void mateEndsTheGame() {
		GameActivity a = start();
		a.position = PositionTest.board(0, 1, 8 + Position.ROOK, 8, 2, 8 + Position.ROOK);
		tap(a, 8, 2);
		// Moving the rook to (8, 0) mates; gameState 2 means black loses.
		tap(a, 8, 0);
		assertEquals(2, a.gameState);
		assertEquals("红方胜", ShadowToast.getTextOfLatestToast());
		tap(a, 0, 1);
		// After the game has ended, taps select nothing.
		assertEquals(0, a.selectedSquare);
	}

	@Test
	public void buttonsActOnlyWhenReleasedOnThemselves() {
		GameActivity a = start();
		// Plays on the Position directly, so no computer reply starts and black stays to move.
		a.position.makeMove(Position.move(Position.square(1, 7), Position.square(4, 7)));
		touch(board(a), MotionEvent.ACTION_DOWN, 1, 10);
		assertEquals(0, a.selectedButton);
		// Releasing away from the button clears the selection and runs nothing.
		touch(board(a), MotionEvent.ACTION_UP, 1, 5);
		assertEquals(-1, a.selectedButton);
		assertEquals(1, a.position.side);
		// A full tap runs New game: red is to move again and (4, 7) is empty.
		tap(a, 1, 10);
		assertEquals(0, a.position.side);
		assertEquals(0, a.position.squares[Position.square(4, 7)]);
		// x 6 falls in the second half of row 10, the login button.
		tap(a, 6, 10);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}
}
