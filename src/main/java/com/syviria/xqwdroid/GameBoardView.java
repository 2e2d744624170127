/*
 * Board view for a game in progress that turns square and button presses into changes on the
 * GameActivity it holds. Selection state, sounds and moves all live in that activity, and each
 * selection change made here is followed by its refresh().
 */
package com.syviria.xqwdroid;

import android.content.Context;

import com.chess.engine.Position;

/**
 * 对弈中的棋盘界面，处理格子的点击和选择事件
 * @see BoardView
 */
final class GameBoardView extends BoardView {
	final GameActivity activity;

	GameBoardView(GameActivity activity, Context context, int left, int top, int size) {
		super(context, left, top, size);
		this.activity = activity;
	}

	@Override
	final void onSquareClick(int xy) {
		// Clicks are handled only while gameState and lockState are both 0; at any other time they
		// are ignored.
		if (activity.gameState == 0 && activity.lockState == 0) {
			// A square holding a piece of the side to move becomes the new selection. Any other
			// square is a move target from the current selection, and is ignored unless
			// selectedSquare is above 0.
			if ((activity.position.squares[xy] & Position.sideTag(activity.position.side)) != 0) {
				activity.playSound(0);
				activity.selectedSquare = xy;
				activity.refresh();
			} else if (activity.selectedSquare > 0) {
				int mv = Position.move(activity.selectedSquare, xy);
				activity.makeMove(mv, false);
			}
		}
	}

	@Override
	final void onSquareSelect(int button, boolean released) {
		// released true ends a press: it fires the button only when released on the selected one,
		// otherwise it just clears it.
		if (released) {
			if (activity.selectedButton >= 0) {
				boolean fire = button == activity.selectedButton;
				activity.selectedButton = -1;
				activity.refresh();
				if (fire) {
					activity.onButton(activity.buttons.actions[button]);
				}
			}
		} else if (activity.buttons.enabled[button]) {
			activity.selectedButton = button;
			activity.refresh();
		}
	}
}
