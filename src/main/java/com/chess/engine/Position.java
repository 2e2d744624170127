/*
 * Keeps a xiangqi board and the side to move, lists moves and picks one by fixed-depth search.
 * moves() builds pseudo-legal moves through add() and slide(), and legalMoves() drops those after
 * which canCaptureKing() finds a reply that takes the king. search() scores the legal root moves
 * with negamax(), which skips that filter. All of this changes squares and side in place, so each
 * makeMove() must be undone with the piece it returned.
 */
package com.chess.engine;

import java.util.ArrayList;
import java.util.List;

/** 象棋局面：squares[1..90]按行存放，第0行是黑方底线；棋子是方标记(红8、黑16)加兵种；走法是起点加终点乘256 */
public final class Position {
	public static final int KING = 1, ADVISOR = 2, BISHOP = 3, KNIGHT = 4, ROOK = 5, CANNON = 6, PAWN = 7;
	private static final int[] VALUES = {0, 0, 20, 20, 40, 90, 45, 10};
	private static final int WIN = 10000;
	private static final int[][] DIRS = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}, {1, 1}, {1, -1}, {-1, 1}, {-1, -1}};
	private static final int[][] KNIGHT_STEPS = {{2, 1}, {2, -1}, {-2, 1}, {-2, -1}, {1, 2}, {1, -2}, {-1, 2}, {-1, -2}};

	/**
	 * Index 0 is the off-board point that square() returns; generated moves never write it, so
	 * lookups through it read an empty square.
	 */
	public int[] squares = new int[91];
	public int side;

	/** 开局局面 */
	public Position() {
		int[] back = {ROOK, KNIGHT, BISHOP, ADVISOR, KING, ADVISOR, BISHOP, KNIGHT, ROOK};
		for (int x = 0; x < 9; x++) {
			squares[square(x, 0)] = 16 + back[x];
			squares[square(x, 9)] = 8 + back[x];
			if (x % 2 == 0) {
				squares[square(x, 3)] = 16 + PAWN;
				squares[square(x, 6)] = 8 + PAWN;
			}
		}
		for (int x = 1; x < 9; x += 6) {
			squares[square(x, 2)] = 16 + CANNON;
			squares[square(x, 7)] = 8 + CANNON;
		}
	}

	public Position(Position p) {
		squares = p.squares.clone();
		side = p.side;
	}

	public static int sideTag(int side) {
		return 8 << side;
	}

	public static int move(int src, int dst) {
		// src 10 and dst 19 give 10 + 19 * 256 = 4874, and mv & 255 and mv >> 8 split it back,
		// since every square fits in 8 bits.
		return src + (dst << 8);
	}

	/** 第x列第y行的格子，在棋盘外时为0 */
	public static int square(int x, int y) {
		return x < 0 || x > 8 || y < 0 || y > 9 ? 0 : y * 9 + x + 1;
	}

	public int makeMove(int mv) {
		int src = mv & 255, dst = mv >> 8, captured = squares[dst];
		squares[dst] = squares[src];
		squares[src] = 0;
		side ^= 1;
		return captured;
	}

	private void undoMove(int mv, int captured) {
		squares[mv & 255] = squares[mv >> 8];
		squares[mv >> 8] = captured;
		side ^= 1;
	}

	/** 不送将、不让将帅照面的走法 */
	public List<Integer> legalMoves() {
		List<Integer> mvs = moves();
		mvs.removeIf(mv -> {
			int captured = makeMove(mv);
			boolean kingLost = canCaptureKing();
			undoMove(mv, captured);
			return kingLost;
		});
		return mvs;
	}

	/** 不管是否送将的走法；将帅照面算作将能吃对面的将 */
	private List<Integer> moves() {
		List<Integer> mvs = new ArrayList<Integer>();
		for (int src = 1; src <= 90; src++) {
			int pc = squares[src], x = (src - 1) % 9, y = (src - 1) / 9;
			if ((pc & sideTag(side)) == 0) {
				continue;
			}
			switch (pc % 8) {
			case KING:
				// With kind KING, slide() adds only a capture of the opposing king with nothing
				// between, which is how facing kings are found.
				slide(mvs, src, x, y, 0, side == 0 ? -1 : 1, KING);
				// fall through: the king steps like an advisor, orthogonally
			case ADVISOR:
				for (int d = pc % 8 == KING ? 0 : 4, n = d + 4; d < n; d++) {
					int dx = x + DIRS[d][0], dy = y + DIRS[d][1];
					if (dx >= 3 && dx <= 5 && (side == 0 ? dy >= 7 : dy <= 2)) {
						add(mvs, src, square(dx, dy));
					}
				}
				break;
			case BISHOP:
				for (int d = 4; d < 8; d++) {
					int dy = y + 2 * DIRS[d][1];
					// The eye point one diagonal step away must be empty, and the target must stay
					// on its own side of the river, rows 5 to 9 for red.
					if (squares[square(x + DIRS[d][0], y + DIRS[d][1])] == 0 && (side == 0 ? dy >= 5 : dy <= 4)) {
						add(mvs, src, square(x + 2 * DIRS[d][0], dy));
					}
				}
				break;
			case KNIGHT:
				for (int[] s : KNIGHT_STEPS) {
					// s / 2 rounds toward zero, so the leg is the orthogonal neighbour toward the
					// long step: (x + 1, y) for the step (2, 1).
					if (squares[square(x + s[0] / 2, y + s[1] / 2)] == 0) {
						add(mvs, src, square(x + s[0], y + s[1]));
					}
				}
				break;
			case ROOK:
			case CANNON:
				for (int d = 0; d < 4; d++) {
					slide(mvs, src, x, y, DIRS[d][0], DIRS[d][1], pc % 8);
				}
				break;
			default:
				add(mvs, src, square(x, side == 0 ? y - 1 : y + 1));
				// Sideways steps open only after crossing the river: red on rows 0 to 4, black on
				// rows 5 to 9.
				if (side == 0 ? y <= 4 : y >= 5) {
					add(mvs, src, square(x - 1, y));
					add(mvs, src, square(x + 1, y));
				}
			}
		}
		return mvs;
	}

	private void add(List<Integer> mvs, int src, int dst) {
		if (dst != 0 && (squares[dst] & sideTag(side)) == 0) {
			mvs.add(move(src, dst));
		}
	}

	private void slide(List<Integer> mvs, int src, int x, int y, int dx, int dy, int kind) {
		// Set at the first piece a cannon meets; after that the cannon may only capture the next
		// piece.
		boolean screen = false;
		for (int dst; (dst = square(x += dx, y += dy)) != 0; ) {
			int pc = squares[dst];
			if (pc == 0) {
				if (kind == ROOK || kind == CANNON && !screen) {
					mvs.add(move(src, dst));
				}
			} else if (kind == CANNON && !screen) {
				screen = true;
			} else {
				// Reached at a rook's first piece, a cannon's second piece or the king's first
				// piece.
				if ((pc & sideTag(side ^ 1)) != 0 && (kind != KING || pc % 8 == KING)) {
					mvs.add(move(src, dst));
				}
				return;
			}
		}
	}

	private boolean canCaptureKing() {
		for (int mv : moves()) {
			if (squares[mv >> 8] % 8 == KING) {
				return true;
			}
		}
		return false;
	}

	/** 固定深度搜索走子方的最佳合法走法 */
	public int search(int depth) {
		// Starting below -WIN keeps even a first move whose reply takes the king, which scores
		// -WIN.
		int best = 0, alpha = -WIN - 1;
		for (int mv : legalMoves()) {
			int captured = makeMove(mv);
			int score = -negamax(depth - 1, -WIN - 1, -alpha);
			undoMove(mv, captured);
			if (score > alpha) {
				alpha = score;
				best = mv;
			}
		}
		return best;
	}

	/** 能吃将就是胜，所以不必检查送将 */
	private int negamax(int depth, int alpha, int beta) {
		if (depth == 0) {
			return evaluate();
		}
		for (int mv : moves()) {
			// If the side to move can take the king, the previous move lost, so this ply scores
			// WIN without searching further.
			if (squares[mv >> 8] % 8 == KING) {
				return WIN;
			}
			int captured = makeMove(mv);
			int score = -negamax(depth - 1, -beta, -alpha);
			undoMove(mv, captured);
			if (score >= beta) {
				return score;
			}
			alpha = Math.max(alpha, score);
		}
		return alpha;
	}

	private int evaluate() {
		int value = 0;
		for (int pc : squares) {
			// The score is relative to the side to move, as negamax needs; empty squares add
			// VALUES[0], which is 0.
			value += (pc & sideTag(side)) != 0 ? VALUES[pc % 8] : -VALUES[pc % 8];
		}
		return value;
	}
}
