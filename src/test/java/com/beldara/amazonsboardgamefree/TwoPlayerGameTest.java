/*
 * Plays two-player games, gameMode 1, by taps on the BoardActivity that BoardDriver starts. After
 * each step it checks the board array, currentPlayer, moveNo, the status text and the undo item.
 * Some cases paint arrows straight into board().board to reach a shut-in or sealed position in a
 * single move. Sounds are caught through a static Robolectric media-player listener that is
 * cleared after each case, and move targets and outlines are read off the square views.
 */
package com.beldara.amazonsboardgamefree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;

import com.beldara.amazonsboardgamefree.model.Board;
import com.beldara.amazonsboardgamefree.view.BoardView;
import com.beldara.amazonsboardgamefree.view.SquareView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** J3, J6-J9, J11 on the two-player board. */
@RunWith(RobolectricTestRunner.class)
public class TwoPlayerGameTest extends BoardDriver
{
	/**
	 * The white queen on (1,7) and the black one on (1,4) face each other up the first column,
	 * with (1,5) and (1,6) free between them.
	 */
	private static final int WHITE_QUEEN = square(1, 7);
	private static final int BLACK_QUEEN = square(1, 4);

	@After
	public void forgetPlayers()
	{
		// The listener is static, so without clearing it would keep collecting players in later
		// tests.
		ShadowMediaPlayer.setCreateListener(null);
	}

	@Test
	public void movePassesTheTurn()
	{
		start(1, 0, 3);
		assertEquals("WHITE", label(R.id.whiteLabelTV));
		assertEquals("BLACK", label(R.id.blackLabelTV));
		assertEquals("White's Turn. Please select a queen.", status());

		tap(BLACK_QUEEN); // not Black's turn
		assertEquals(BoardView.NORMAL, boardView.boardState);

		tap(WHITE_QUEEN);
		assertEquals("Please select where to move the queen.", status());
		assertTrue(square(1, 6) + " is no target", target(square(1, 6)));
		assertFalse(target(square(1, 3))); // behind the black queen

		tap(square(1, 6));
		idle();
		assertEquals("Please select where to shoot the arrow.", status());
		assertEquals(Board.WHITE, board().board[square(1, 6)]);
		assertEquals(Board.FREE, board().board[WHITE_QUEEN]);
		assertTrue(target(WHITE_QUEEN)); // the arrow may go back where the queen came from

		tap(square(1, 5));
		idle();
		assertEquals(Board.ARR, board().board[square(1, 5)]);
		assertEquals(1, board().currentPlayer);
		assertEquals(1, board().moveNo);
		assertEquals("Black's Turn. Please select a queen.", status());
		// The time label is two digits, a spaced colon, and two more digits.
		assertTrue(label(R.id.timeLabelTv).matches("\\d\\d : \\d\\d"));
	}

	@Test
	public void anotherQueenWaitsUntilTheSlideEnds()
	{
		start(1, 0, 3);
		tap(WHITE_QUEEN);
		tap(square(1, 6));
		tap(square(4, 10)); // another white queen, while the first still slides
		tap(square(4, 9));
		idle();
		// Both taps made during the slide are ignored: that queen stays on (4,10) and (4,9) stays
		// free.
		assertEquals(Board.WHITE, board().board[square(4, 10)]);
		assertEquals(Board.FREE, board().board[square(4, 9)]);

		tap(square(2, 5)); // the arrow flies from where the first queen landed
		idle();
		assertEquals(Board.ARR, board().board[square(2, 5)]);
		assertEquals(1, board().currentPlayer);
	}

	@Test
	public void leavingTheGameStopsTheStopwatch() throws InterruptedException
	{
		start(1, 0, 3);
		// pause, stop and destroy follow the lifecycle of leaving the screen; the seconds counter
		// must then hold still through 1.5 s of real time.
		controller.pause().stop().destroy();
		int seconds = activity.seconds;
		Thread.sleep(1500);
		assertEquals(seconds, activity.seconds);
	}

	@Test
	public void undoTakesBackQueenMoveThenWholeMove()
	{
		start(1, 0, 3);
		assertFalse(undoEnabled());

		tap(WHITE_QUEEN);
		tap(square(1, 6));
		idle();
		assertTrue(undoEnabled());
		// After only the queen's move, undo takes back that half move: the queen goes home, the
		// turn is unchanged, and undo is off again.
		shadowOf(activity).clickMenuItem(R.id.action_undo);
		idle();
		assertEquals(Board.WHITE, board().board[WHITE_QUEEN]);
		assertEquals(Board.FREE, board().board[square(1, 6)]);
		assertEquals("White's Turn. Please select a queen.", status());
		assertFalse(undoEnabled());

		int[] before = board().copyBoardToArr();
		int[] queens = board().queen.clone();
		play(WHITE_QUEEN, square(1, 6), WHITE_QUEEN); // arrow back on the square left
		assertTrue(undoEnabled());
		shadowOf(activity).clickMenuItem(R.id.action_undo);
		idle();
		// A whole-move undo restores the squares, the queen positions, the turn and the move
		// number.
		assertArrayEquals(before, board().board);
		assertArrayEquals(queens, board().queen);
		assertEquals(0, board().currentPlayer);
		assertEquals(0, board().moveNo);
		assertFalse(undoEnabled());

		// the queen is back under its view: it plays again
		play(WHITE_QUEEN, square(2, 6), square(3, 6));
		assertEquals(Board.WHITE, board().board[square(2, 6)]);
		assertEquals(1, board().currentPlayer);
	}

	@Test
	public void newGameAsksFirst()
	{
		start(1, 0, 3);
		// Kept to compare identity: the same board object survives a declined new game and is
		// replaced after an accepted one.
		Board played = board();
		play(WHITE_QUEEN, square(1, 6), square(1, 5));

		shadowOf(activity).clickMenuItem(R.id.action_newgame);
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertSame(played, board());
		assertEquals(1, board().moveNo);

		shadowOf(activity).clickMenuItem(R.id.action_newgame);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertNotSame(played, board());
		assertEquals(0, board().moveNo);
		assertEquals(Board.WHITE, board().board[WHITE_QUEEN]);
		assertEquals("White's Turn. Please select a queen.", status());
	}

	/** Leaves only the given squares free. */
	private void fillWithArrowsBut(int... free)
	{
		// Only free squares turn into arrows, so queens stay put; then the listed squares are
		// reopened, and with none listed nothing is free.
		int[] b = board().board;
		for (int i = 0; i < b.length; i++)
			if (b[i] == Board.FREE)
				b[i] = Board.ARR;
		for (int i : free)
			b[i] = Board.FREE;
	}

	@Test
	public void gameOverNamesTheWinnerAndPlaysAgain()
	{
		start(1, 0, 3);
		fillWithArrowsBut(square(1, 6), square(1, 5));
		// The move frees (1,7), but only White's queen beside it can reach that square, while the
		// arrow on (1,5) takes the last free square of Black's queen on (1,4).
		play(WHITE_QUEEN, square(1, 6), square(1, 5)); // Black's last queen with a move is shut in

		assertEquals(BoardView.GAME_OVER, boardView.boardState);
		assertEquals("White Wins!", status());
		assertFalse(boardView.getChildAt(0).isEnabled());
		assertFalse(undoEnabled());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Play Again ?", shadowOf(dialog).getMessage().toString());

		// Accepting replay starts a new game: move 0, White to play, and the board's views enabled
		// again.
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, board().moveNo);
		assertEquals("White's Turn. Please select a queen.", status());
		assertTrue(boardView.getChildAt(0).isEnabled());
	}

	@Test
	public void gameOverTexts()
	{
		start(1, 0, 3);
		// With no free square, neither side can move, and the status reports a draw.
		fillWithArrowsBut();
		activity.onNewBoardState(BoardView.GAME_OVER);
		assertEquals("Game ends in Draw.", status());

		// A second start replaces activity and boardView, this time with the human as White
		// against the computer.
		start(0, 0, 3);
		fillWithArrowsBut(square(1, 6));
		activity.onNewBoardState(BoardView.GAME_OVER); // White, the human, to move and can
		assertEquals("You Win!", status());
		// Black, now to move, cannot reach the one free square on (1,6), so the human still wins.
		board().currentPlayer = 1;
		activity.onNewBoardState(BoardView.GAME_OVER);
		assertEquals("You Win!", status());
		// The arrow now on (1,6) cuts White's queen off, while Black's queen on (1,4) can step
		// onto (1,5).
		fillWithArrowsBut(square(1, 5));
		activity.onNewBoardState(BoardView.GAME_OVER); // Black to move and can
		assertEquals("You Lose.", status());
	}

	/** A wall of arrows on row 5 seals Black's rows 1-4 off from White's rows 6-10. */
	private void buildWall()
	{
		// commit writes synchronously, so the option is already stored when the next move is
		// played.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("earlyEndGame", true).commit();
		for (int c = 1; c <= 10; c++)
			board().board[square(c, 5)] = Board.ARR;
	}

	@Test
	public void earlyEndShowsTerritoriesAndEndsOnYes()
	{
		start(1, 0, 3);
		buildWall();
		play(WHITE_QUEEN, square(1, 6), square(2, 6));

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Rows 6-10 hold 50 squares, less White's four queens and the arrow on (2,6), leaving 45;
		// rows 1-4 hold 40, less Black's four queens, leaving 36.
		assertEquals("Do you want to end the game early ?\n\nWhite Territory: 45 squares\nBlack Territory: 36 squares",
				shadowOf(dialog).getMessage().toString());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Game Over. White Wins!", status());
		assertFalse(undoEnabled());
		assertFalse(boardView.getChildAt(0).isEnabled());
	}

	@Test
	public void earlyEndNoStopsAskingThisGame()
	{
		start(1, 0, 3);
		buildWall();
		play(WHITE_QUEEN, square(1, 6), square(2, 6));
		AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
		// Declining the early end is remembered for the rest of this game.
		answer(DialogInterface.BUTTON_NEGATIVE);

		play(BLACK_QUEEN, square(1, 3), square(1, 2));
		assertEquals("White's Turn. Please select a queen.", status());
		// No new dialog follows Black's move, even though the territories are still sealed.
		assertSame(asked, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void completedMoveIsOutlinedAndSounds()
	{
		start(1, 0, 3);
		// Registered before playing, so the move's media player is caught when it is created.
		List<ShadowMediaPlayer> sounds = listenForSounds();
		play(WHITE_QUEEN, square(1, 6), square(1, 5));
		for (int i : new int[] {WHITE_QUEEN, square(1, 6), square(1, 5)})
			assertTrue(outlined(i));
		assertEquals(1, sounds.size());
		assertEquals(R.raw.movesound, sounds.get(0).getSourceResId());
		assertEquals(ShadowMediaPlayer.State.STARTED, sounds.get(0).getState());

		play(BLACK_QUEEN, square(2, 4), square(3, 4)); // only the last move stays outlined
		assertFalse(outlined(WHITE_QUEEN));
		assertTrue(outlined(square(3, 4)));
		assertEquals(2, sounds.size());
	}

	@Test
	public void soundAndOutlineCanBeSwitchedOff()
	{
		start(1, 0, 3);
		List<ShadowMediaPlayer> sounds = listenForSounds();
		// The keys are written after start, so the board must read them at move time for this case
		// to pass.
		PreferenceManager.getDefaultSharedPreferences(activity).edit()
				.putBoolean(BoardView.enableSoundKey, false).putBoolean(BoardView.highlightLastMoveKey, false).commit();
		play(WHITE_QUEEN, square(1, 6), square(1, 5));
		for (int i : new int[] {WHITE_QUEEN, square(1, 6), square(1, 5)})
			assertFalse(outlined(i));
		assertTrue(sounds.isEmpty());
	}

	private List<ShadowMediaPlayer> listenForSounds()
	{
		// The shadow player needs media info for its data source before it can prepare; the source
		// is the android.resource form of the sound's id, with a 100 ms duration and no
		// preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + activity.getPackageName() + "/" + R.raw.movesound),
				new ShadowMediaPlayer.MediaInfo(100, 0));
		final List<ShadowMediaPlayer> sounds = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener()
		{
			@Override
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow)
			{
				sounds.add(shadow);
			}
		});
		return sounds;
	}

	private boolean outlined(int index)
	{
		// Looks the square up by its offset tag, so this works whether or not a queen or arrow
		// stands there.
		return ((SquareView) boardView.findViewWithTag(index + BoardView.SQUARE_TAG_CONSTANT)).isShowHighlightLastMove();
	}

	private boolean target(int index)
	{
		// An array element, because the anonymous Canvas can only write through an effectively
		// final local.
		final boolean[] shown = new boolean[1];
		SquareView square = (SquareView) boardView.findViewWithTag(index + BoardView.SQUARE_TAG_CONSTANT);
		// A target shows a dot: drawing it paints a circle.
		square.draw(new android.graphics.Canvas()
		{
			@Override
			public void drawCircle(float cx, float cy, float radius, android.graphics.Paint paint)
			{
				shown[0] = true;
			}
		});
		return shown[0];
	}
}
