/*
 * Checks move rules, blocking, king safety and a mate search on hand-built positions.
 */
package com.chess.engine;

import static com.chess.engine.Position.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class PositionTest {
	/**
	 * The side tags that Position adds to a piece kind.
	 */
	static final int R = 8, B = 16;

	/** Kings at d10 and f1 (x 3 and 5) unless placed otherwise; then (x, y, piece) triples. */
	public static Position board(int... pieces) {
		// new Position() supplies side 0, red to move; its squares are then replaced by an empty
		// board.
		Position p = new Position();
		p.squares = new int[91];
		p.squares[square(3, 9)] = R + KING;
		p.squares[square(5, 0)] = B + KING;
		for (int i = 0; i < pieces.length; i += 3) {
			// A triple with piece 0 clears a square, which moves a default king.
			p.squares[square(pieces[i], pieces[i + 1])] = pieces[i + 2];
		}
		return p;
	}

	static boolean legal(Position p, int sx, int sy, int dx, int dy) {
		return p.legalMoves().contains(move(square(sx, sy), square(dx, dy)));
	}

	@Test
	public void eachPieceMovesByItsRule() {
		// 44 is the move count of the opening position.
		assertEquals(44, new Position().legalMoves().size());
		Position p = board(4, 8, R + ADVISOR, 2, 9, R + BISHOP, 4, 5, R + KNIGHT, 6, 6, R + PAWN, 6, 3, R + PAWN);
		assertTrue(legal(p, 3, 9, 3, 8));
		assertFalse(legal(p, 3, 9, 2, 9));
		assertTrue(legal(p, 4, 8, 5, 7));
		assertFalse(legal(p, 4, 8, 4, 7));
		assertTrue(legal(p, 2, 9, 4, 7));
		assertTrue(legal(p, 4, 5, 5, 3));
		assertFalse(legal(p, 4, 5, 5, 4));
		assertTrue(legal(p, 6, 6, 6, 5));
		// Red's pawn on row 6 has not crossed the river, so it cannot step sideways.
		assertFalse(legal(p, 6, 6, 7, 6));
		assertTrue(legal(p, 6, 3, 7, 3));
		assertFalse(legal(p, 6, 3, 6, 4));
		p = board(2, 5, R + BISHOP, 0, 5, R + ROOK, 0, 2, B + PAWN, 8, 5, R + CANNON, 8, 3, B + PAWN, 8, 1, B + ROOK);
		assertFalse(legal(p, 2, 5, 4, 3));
		assertTrue(legal(p, 0, 5, 0, 2));
		assertFalse(legal(p, 0, 5, 0, 1));
		assertTrue(legal(p, 8, 5, 8, 4));
		// Without a screen the cannon cannot take the pawn at (8, 3), but it jumps that pawn to
		// take the rook at (8, 1).
		assertFalse(legal(p, 8, 5, 8, 3));
		assertTrue(legal(p, 8, 5, 8, 1));
		assertFalse(legal(p, 8, 5, 8, 0));
	}

	@Test
	public void blockedPiecesDoNotPass() {
		Position p = board(4, 5, R + KNIGHT, 4, 4, R + PAWN, 2, 9, R + BISHOP, 3, 8, R + PAWN, 2, 1, B + CANNON);
		assertFalse(legal(p, 4, 5, 5, 3));
		assertFalse(legal(p, 4, 5, 3, 3));
		assertTrue(legal(p, 4, 5, 6, 4));
		assertFalse(legal(p, 2, 9, 4, 7));
		p.side = 1;
		// Nothing lies between the black cannon and the red bishop, so there is no screen to jump.
		assertFalse(legal(p, 2, 1, 2, 9));
	}

	@Test
	public void movesThatLeaveTheKingExposedAreIllegal() {
		// A black rook behind the red rook checks red's king when it leaves the file.
		Position p = board(3, 5, R + ROOK, 3, 1, B + ROOK);
		assertFalse(legal(p, 3, 5, 4, 5));
		assertTrue(legal(p, 3, 5, 3, 1));
		// The knight between the facing kings may not leave the file.
		p = board(5, 9, R + KING, 3, 9, 0, 5, 5, R + KNIGHT);
		// Red's king, moved to file 5, faces black's king across the knight.
		assertFalse(legal(p, 5, 5, 6, 3));
		assertTrue(legal(p, 5, 9, 4, 9));
	}

	@Test
	public void aMatedSideHasNoMoveAndTheSearchFindsTheMate() {
		// A rook moved to row 0 checks the king while the other rook holds row 1.
		Position p = board(0, 1, R + ROOK, 8, 2, R + ROOK);
		assertFalse(p.legalMoves().isEmpty());
		p.makeMove(p.search(3));
		assertTrue(p.legalMoves().isEmpty());
	}
}
