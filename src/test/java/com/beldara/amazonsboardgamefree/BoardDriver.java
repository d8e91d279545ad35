/*
 * Base for Robolectric tests of BoardActivity. start launches the activity through an intent
 * carrying gameMode, human and computerLevel, and keeps the BoardView that every other helper
 * works on, so start must run first. Moves are made by clicking views found by tag, and the main
 * looper is advanced after each step so that animations and posted work finish before the next
 * tap. The activity's timer is stopped after each test.
 */
package com.beldara.amazonsboardgamefree;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.beldara.amazonsboardgamefree.model.Board;
import com.beldara.amazonsboardgamefree.view.BoardView;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** Starts BoardActivity as Android would and plays on it by taps. */
public abstract class BoardDriver
{
	protected ActivityController<BoardActivity> controller;
	protected BoardActivity activity;
	protected BoardView boardView;

	protected void start(int gameMode, int human, int computerLevel)
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BoardActivity.class)
				.putExtra("gameMode", gameMode).putExtra("human", human).putExtra("computerLevel", computerLevel);
		// setup runs the activity through creation, start and resume to a visible window, as a
		// real launch would.
		controller = Robolectric.buildActivity(BoardActivity.class, intent).setup();
		activity = controller.get();
		boardView = activity.findViewById(R.id.board);
	}

	@After
	public void stopStopwatch()
	{
		// activity is still null when a test never reached start.
		if (activity != null)
			activity.stopTimer();
	}

	protected Board board()
	{
		return boardView.getBoard();
	}

	protected static int square(int column, int row)
	{
		return Board.BOARD_INDEX(column, row);
	}

	/** Taps the queen standing on a board index, or else the square there. */
	protected void tap(int index)
	{
		View v = boardView.findViewWithTag(index);
		// With no queen standing on the index, the square's own view, tagged with the offset, is
		// tried instead.
		if (v == null)
			v = boardView.findViewWithTag(index + BoardView.SQUARE_TAG_CONSTANT);
		assertNotNull("nothing at " + index, v);
		v.performClick();
	}

	/** Lets the 1 s animations run. */
	protected static void idle()
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
	}

	/** Presses a button of the dialog on show. */
	protected void answer(int button)
	{
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(button).performClick();
		idle();
	}

	protected void play(int from, int to, int arrow)
	{
		tap(from);
		tap(to);
		// Lets the queen's slide finish before the arrow square is tapped.
		idle();
		tap(arrow);
		idle();
	}

	protected String status()
	{
		return ((TextView) activity.findViewById(R.id.insTextView)).getText().toString();
	}

	protected String label(int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected boolean undoEnabled()
	{
		// as Android does after invalidateOptionsMenu
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		return menu.findItem(R.id.action_undo).isEnabled();
	}

	/** Waits in real time for the computer's search, running the main looper meanwhile. */
	protected void waitForStatus(String prefix, long seconds) throws InterruptedException
	{
		// The search takes real time. Each pass sleeps 20 ms and then runs the looper, so a reply
		// posted back to the main thread can update the status text.
		long end = System.currentTimeMillis() + seconds * 1000;
		while (!status().startsWith(prefix))
		{
			// Fails and shows the last status text once the deadline has passed.
			if (System.currentTimeMillis() > end)
				fail("still \"" + status() + "\"");
			Thread.sleep(20);
			idle();
		}
	}
}
