package com.beldara.amazonsboardgamefree;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Writes the default shared preferences that BoardView and BoardActivity read.
 */
public class SettingsActivity extends PreferenceActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayShowHomeEnabled(false);
		addPreferencesFromResource(R.xml.preferences);
	}
}
