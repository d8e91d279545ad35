/*
 * Opens the preference screen, whose list holds three entries, and clicks entries by position
 * while reading the default shared preferences. Clicking entry 2 turns earlyEndGame from unset to
 * true, and clicking entry 0 writes false to enableSound.
 */
package com.beldara.amazonsboardgamefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J10: the settings screen writes what the board reads. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest
{
	@Test
	public void tickingEarlyEndWritesIt()
	{
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		ListView list = activity.getListView();
		assertEquals(3, list.getAdapter().getCount());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		assertFalse(prefs.getBoolean("earlyEndGame", false));

		shadowOf(list).performItemClick(2);
		assertTrue(prefs.getBoolean("earlyEndGame", false));
		shadowOf(list).performItemClick(0);
		// The fallback of true means this only passes if the click actually stored false.
		assertFalse(prefs.getBoolean("enableSound", true));
	}
}
