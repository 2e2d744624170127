/*
 * Draws the board, pieces and a button row from GameActivity's state, and turns touches into
 * square or button events. Cells are size pixels square from (left, top): rows 0 to 9 hold the
 * board with lines through the cell centres, and row 10 is split evenly among the buttons.
 * Subclasses decide what each event does.
 */
package com.syviria.xqwdroid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.chess.engine.Position;

/** GameActivity的棋盘和棋盘下的按钮；按下按钮时调用onSquareSelect(i, false)，松开时(i, true)，i是手指下的按钮或-1 */
abstract class BoardView extends View {
	private static final String RED_PIECES = "帅仕相马车炮兵", BLACK_PIECES = "将士象马车炮卒";
	final int left, top, size;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	BoardView(Context context, int left, int top, int size) {
		super(context);
		this.left = left;
		this.top = top;
		this.size = size;
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(size * 0.6f);
	}

	abstract void onSquareClick(int xy);

	abstract void onSquareSelect(int button, boolean released);

	@Override
	protected void onDraw(Canvas canvas) {
		GameActivity activity = (GameActivity) getContext();
		float half = size / 2f;
		canvas.drawColor(0xffeecc88);
		paint.setColor(0xff000000);
		for (int i = 0; i < 10; i++) {
			canvas.drawLine(left + half, top + i * size + half, left + 8 * size + half, top + i * size + half, paint);
			if (i < 9) {
				// Only the two side files cross the river.
				canvas.drawLine(left + i * size + half, top + half, left + i * size + half, top + (i % 8 == 0 ? 9 : 4) * size + half, paint);
				canvas.drawLine(left + i * size + half, top + 5 * size + half, left + i * size + half, top + 9 * size + half, paint);
			}
		}
		for (int sq = 1; sq <= 90; sq++) {
			int pc = activity.position.squares[sq];
			float x = left + (sq - 1) % 9 * size + half, y = top + (sq - 1) / 9 * size + half;
			if (sq == activity.selectedSquare) {
				paint.setColor(0xff2979ff);
				canvas.drawCircle(x, y, half, paint);
			}
			if (pc != 0) {
				// Pieces below 16 carry the red tag 8; black pieces carry 16.
				paint.setColor(pc < 16 ? 0xffc62828 : 0xff212121);
				canvas.drawCircle(x, y, half * 0.85f, paint);
				paint.setColor(0xffffffff);
				// pc % 8 runs from 1 for king to 7 for pawn, so kind - 1 indexes both name
				// strings, which list the pieces in that order.
				canvas.drawText((pc < 16 ? RED_PIECES : BLACK_PIECES).substring(pc % 8 - 1, pc % 8), x, y + size * 0.2f, paint);
			}
		}
		int n = activity.buttons.actions.length;
		for (int i = 0; i < n; i++) {
			boolean enabled = activity.buttons.enabled[i];
			paint.setColor(i == activity.selectedButton ? 0xffffb74d : enabled ? 0xff90caf9 : 0xffdddddd);
			float l = left + i * 9 * size / n;
			canvas.drawRect(l + 2, top + 10 * size + 2, l + 9 * size / n - 2, top + 11 * size - 2, paint);
			paint.setColor(enabled ? 0xff000000 : 0xff888888);
			// drawText places the baseline, so 0.2 size below the centre roughly centres the
			// glyphs.
			canvas.drawText(activity.buttons.words[i], l + 4.5f * size / n, top + 10 * size + half + size * 0.2f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int n = ((GameActivity) getContext()).buttons.actions.length;
		int x = (int) Math.floor((event.getX() - left) / size), y = (int) Math.floor((event.getY() - top) / size);
		// Measured across the whole board width, so with n 2 and size 50 a touch 300 pixels right
		// of left gives 600 / 450, which is button 1.
		int button = (int) Math.floor((event.getX() - left) * n / (9 * size));
		if (y != 10 || button < 0 || button >= n) {
			button = -1;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (button >= 0) {
				onSquareSelect(button, false);
			} else {
				// A touch off the board reaches onSquareClick as 0 from square().
				onSquareClick(Position.square(x, y));
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// Sent even away from the buttons, with -1, so a press can be cancelled by releasing
			// elsewhere.
			onSquareSelect(button, true);
		}
		// Consuming every event keeps the rest of the gesture, including ACTION_UP, coming to this
		// view.
		return true;
	}
}
