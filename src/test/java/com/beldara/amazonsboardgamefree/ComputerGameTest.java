package com.beldara.amazonsboardgamefree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.beldara.amazonsboardgamefree.model.AmazonMove;
import com.beldara.amazonsboardgamefree.model.Board;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
		int[] afterFirst = board().copyBoardToArr();

		play(square(1, 4), square(1, 5), square(2, 5));
		waitForStatus("Your Turn", 60);
		assertLegalReply(2);

		assertTrue(undoEnabled());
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
}
