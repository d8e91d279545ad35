/*
 * Opens the difficulty screen and checks its two spinners: two sides, five levels, with
 * Intermediate preselected. It then picks the second side and the last level and presses start.
 * The recorded intent must target BoardActivity with gameMode 0, human 1 and computerLevel 4, so
 * both spinner positions pass through unchanged as extras.
 */
package com.beldara.amazonsboardgamefree;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J2: choosing side and level starts the board against the computer. */
@RunWith(RobolectricTestRunner.class)
public class ChooseDiffActivityTest
{
	@Test
	public void startGamePassesSideAndLevel()
	{
		ChooseDiffActivity activity = Robolectric.buildActivity(ChooseDiffActivity.class).setup().get();
		Spinner playAs = activity.findViewById(R.id.playAsSpinner);
		Spinner level = activity.findViewById(R.id.computerLevelSpinner);
		assertEquals(2, playAs.getCount());
		assertEquals(5, level.getCount());
		assertEquals("Intermediate", level.getSelectedItem());

		playAs.setSelection(1);
		level.setSelection(4);
		activity.findViewById(R.id.startGameBtn).performClick();

		// Robolectric records the started intent instead of launching it, and returns it here.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(BoardActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(0, started.getIntExtra("gameMode", -1));
		assertEquals(1, started.getIntExtra("human", -1));
		assertEquals(4, started.getIntExtra("computerLevel", -1));
	}
}
