/*
 * Checks the Board model that the board screen and the tests' own move checks rest on. It counts
 * legal moves from the start position both ways, checks that unmakeMove reverses makeMove, and
 * checks that hasMovesForPlayer follows squares being shut. It also checks that
 * checkCanEndGameEarly succeeds only once a wall seals the two halves, along with the territory
 * counts it leaves behind.
 */
package com.beldara.amazonsboardgamefree.model;

import static com.beldara.amazonsboardgamefree.model.Board.BOARD_INDEX;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules the board and the computer's own search rest on. */
public class BoardTest
{
	@Test
	public void startPositionHas2176MovesASide()
	{
		Board board = new Board();
		for (int player = 0; player < 2; player++)
		{
			// Counting and generating are separate calls and must agree.
			assertEquals(2176, board.countLegalMovesForPlayer(player));
			assertEquals(2176, board.generateLegalMovesForPlayer(player).size());
		}
	}

	@Test
	public void unmakeRestoresBoardAndQueens()
	{
		Board board = new Board();
		int[] squares = board.copyBoardToArr();
		int[] queens = board.queen.clone();
		AmazonMove m = new AmazonMove();
		m.from = BOARD_INDEX(1, 7);
		m.to = BOARD_INDEX(1, 6);
		m.arr = m.from; // shot back where the queen came from
		board.makeMove(m);
		assertEquals(Board.ARR, board.board[m.from]);
		assertEquals(Board.WHITE, board.board[m.to]);
		assertEquals(m.to, board.queen[0]);

		board.unmakeMove(m);
		assertArrayEquals(squares, board.board);
		assertArrayEquals(queens, board.queen);
		// unmakeMove also turns moveNo back to 0.
		assertEquals(0, board.moveNo);
	}

	@Test
	public void boxedInSideHasNoMoves()
	{
		Board board = new Board();
		// only (1,5), beside the black queen at (1,4), and (1,6), beside the white one at (1,7), stay free
		for (int c = 1; c <= 10; c++)
			for (int r = 1; r <= 10; r++)
				if (board.isSquare(c, r, Board.FREE) && !(c == 1 && (r == 5 || r == 6)))
					board.setSquare(c, r, Board.ARR);
		assertTrue(board.hasMovesForPlayer(0));
		assertTrue(board.hasMovesForPlayer(1));
		// The arrow takes Black's only free square, while White's queen still has (1,6).
		board.setSquare(1, 5, Board.ARR);
		assertTrue(board.hasMovesForPlayer(0));
		assertFalse(board.hasMovesForPlayer(1));
		board.setSquare(1, 6, Board.ARR);
		assertFalse(board.hasMovesForPlayer(0));
		assertFalse(board.hasMovesForPlayer(1));
		assertEquals(0, board.countLegalMovesForPlayer(0));
	}

	@Test
	public void earlyEndOnlyOnceTerritoriesAreSealed()
	{
		Board board = new Board();
		assertFalse(board.checkCanEndGameEarly(0));
		for (int c = 2; c <= 10; c++)
			board.setSquare(c, 5, Board.ARR);
		// The gap at (1,5) leaves the two halves connected.
		assertFalse(board.checkCanEndGameEarly(0)); // a gap at (1,5)

		board.setSquare(1, 5, Board.ARR);
		// Black, player 1, is current here: rows 1-4 hold 40 squares less four queens, 36, and
		// rows 6-10 hold 50 less four, 46.
		assertTrue(board.checkCanEndGameEarly(1));
		assertEquals(36, board.estimateCurPlayerStonePly); // Black, rows 1-4
		assertEquals(46, board.estimateCurOppPlayerStonePly); // White, rows 6-10
	}
}
