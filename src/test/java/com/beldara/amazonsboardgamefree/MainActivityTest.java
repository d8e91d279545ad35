/*
 * Launches MainActivity and checks that the list has three rows, with "Two players" as the second
 * caption. It then clicks each row in turn and reads the intent that click recorded, checking its
 * target screen. Row 1 must also carry gameMode 1.
 */
package com.beldara.amazonsboardgamefree;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J1: the launcher's main menu, and where each row leads. This is also the README's start command. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	@Test
	public void menuRowsOpenTheirScreens()
	{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.mainMenuList);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Two players",
				((TextView) list.getChildAt(1).findViewById(R.id.menuItemText)).getText().toString());

		Class<?>[] opened = {ChooseDiffActivity.class, BoardActivity.class, SettingsActivity.class};
		for (int row = 0; row < 3; row++)
		{
			// Each click records one intent and getNextStartedActivity consumes it, so each row
			// sees only its own.
			shadowOf(list).performItemClick(row);
			Intent started = shadowOf(activity).getNextStartedActivity();
			assertEquals(opened[row].getName(), started.getComponent().getClassName());
			if (row == 1)
				assertEquals(1, started.getIntExtra("gameMode", -1));
		}
	}
}
