/*
 * Plays against the computer through BoardDriver, starting with gameMode 0 and human 0 to play
 * White or 1 to play Black. After each human move the test waits in real time for the status to
 * say it is the human's turn again. It then replays moveHistory on a fresh Board, checks that the
 * computer's reply was legal, and checks that the shown board matches. Further cases cover undo, a
 * hand-built endgame, and a new game started while a search is still running.
 */
package com.beldara.amazonsboardgamefree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;

import com.beldara.amazonsboardgamefree.model.AmazonMove;
import com.beldara.amazonsboardgamefree.model.Board;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** J4, J5 and undo against the computer. */
@RunWith(RobolectricTestRunner.class)
public class ComputerGameTest extends BoardDriver
{
	/** The computer's reply is one of the legal moves of the position before it, replayed from the history. */
	private void assertLegalReply(int reply)
	{
		Board replay = new Board();
		for (int i = 0; i < reply; i++)
			replay.makeMove(boardView.moveHistory.get(i));
		AmazonMove m = boardView.moveHistory.get(reply);
		boolean legal = false;
		// White moves first, so even history entries are White's and odd ones Black's, and reply %
		// 2 is the Board player number.
		for (AmazonMove l : replay.generateLegalMovesForPlayer(reply % 2))
			legal |= l.from == m.from && l.to == m.to && l.arr == m.arr;
		assertTrue("illegal " + m.from + "-" + m.to + "," + m.arr, legal);
		replay.makeMove(m);
		assertArrayEquals(replay.board, board().board);
	}

	@Test
	public void engineRepliesToWhite() throws InterruptedException
	{
		start(0, 0, 3);
		assertEquals("Computer Level:  Intermediate", activity.getTitle().toString());
		assertEquals("YOU", label(R.id.whiteLabelTV));
		assertEquals("COM", label(R.id.blackLabelTV));
		assertEquals("Your Turn. Please select a queen.", status());

		play(square(1, 7), square(1, 6), square(1, 5));
		waitForStatus("Your Turn", 60);
		assertEquals(0, board().currentPlayer);
		// moveNo counts single moves: the human's move and the computer's reply make 2.
		assertEquals(2, board().moveNo);
		assertLegalReply(1);
	}

	@Test
	public void engineMovesFirstAsWhiteAndUndoTakesBackTwoMoves() throws InterruptedException
	{
		start(0, 1, 4);
		assertEquals("COM", label(R.id.whiteLabelTV));
		assertEquals("YOU", label(R.id.blackLabelTV));
		waitForStatus("Your Turn", 60);
		assertEquals(1, board().currentPlayer);
		assertLegalReply(0);
		assertFalse(undoEnabled()); // nothing of the human's to take back
		// The position after the computer's opening move, which undo must return to.
		int[] afterFirst = board().copyBoardToArr();

		play(square(1, 4), square(1, 5), square(2, 5));
		waitForStatus("Your Turn", 60);
		assertLegalReply(2);

		assertTrue(undoEnabled());
		// With the human on Black, one undo removes both the computer's second move and the
		// human's move, leaving only the opening move in the history.
		activity.undoMove();
		idle();
		assertArrayEquals(afterFirst, board().board);
		assertEquals(1, board().currentPlayer);
		assertEquals(1, boardView.moveHistory.size());
		assertEquals("Your Turn. Please select a queen.", status());
	}

	@Test
	public void ownSearchRepliesBelowLevelThree() throws InterruptedException
	{
		start(0, 0, 1);
		play(square(1, 7), square(1, 6), square(1, 5));
		waitForStatus("Your Turn", 60);
		assertEquals(0, board().currentPlayer);
		assertLegalReply(1);
	}

	@Test
	public void ownSearchKeepsTheDeepestVerdict() throws InterruptedException
	{
		start(0, 0, 1);
		// an endgame corner with six free squares, searched to its end
		Board b = board();
		// Every square, border included, is first made an arrow; then the eight queens and the six
		// free squares are placed, so the edited queen array and squares agree.
		Arrays.fill(b.board, Board.ARR);
		int[] at = {square(2, 2), square(10, 10), square(9, 10), square(8, 10),
				square(2, 3), square(1, 1), square(10, 6), square(10, 5)};
		for (int q = 0; q < 8; q++)
		{
			b.queen[q] = at[q];
			b.board[at[q]] = q < 4 ? Board.WHITE : Board.BLACK;
		}
		for (int i : new int[] {square(2, 1), square(1, 2), square(4, 2), square(1, 3), square(3, 3), square(4, 3)})
			b.board[i] = Board.FREE;
		b.currentPlayer = 1;
		b.moveNo = 35;
		// The old views are removed so that initViews builds a fresh set from the edited board and
		// queen squares.
		boardView.removeAllViews();
		boardView.initViews(); // the computer, Black, to move

		waitForStatus("Your Turn", 30);
		AmazonMove m = boardView.moveHistory.get(0);
		// a shot to (1, 2) looks better one ply deep but loses the corner
		assertEquals(square(2, 3), m.from);
		assertEquals(square(3, 3), m.to);
		assertEquals(square(2, 3), m.arr);
	}

	@Test
	public void newGameDropsTheOldGamesSearch() throws InterruptedException
	{
		start(0, 0, 1);
		play(square(1, 7), square(1, 6), square(1, 5));
		// The reply is still being searched when the new game is confirmed.
		assertEquals("Computer's Turn. Thinking...", status());
		shadowOf(activity).clickMenuItem(R.id.action_newgame);
		answer(DialogInterface.BUTTON_POSITIVE);

		long end = System.currentTimeMillis() + 6500; // the old search runs out its 5 s
		while (System.currentTimeMillis() < end)
		{
			Thread.sleep(50);
			idle();
		}
		// Had the old search's move been applied, the board would differ from the start position
		// and the history would not be empty.
		assertArrayEquals(new Board().board, board().board);
		assertEquals(0, board().moveNo);
		assertTrue(boardView.moveHistory.isEmpty());
		assertEquals("Your Turn. Please select a queen.", status());
	}
}
