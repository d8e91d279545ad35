/*
 * Builds the launcher's menu. It fills a list view from a fixed list of MainMenuItem values, and
 * each row is drawn by an inline adapter as an icon and a caption. A tap starts the next screen,
 * chosen by the row's position alone: 0 opens the difficulty screen, 1 opens the board straight
 * away, and any other position opens the settings.
 */
package com.beldara.amazonsboardgamefree;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.beldara.amazonsboardgamefree.model.MainMenuItem;

import java.util.ArrayList;

public class MainActivity extends Activity
{
	ListView menuList;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		getActionBar().setDisplayShowHomeEnabled(false);
		menuList = (ListView) findViewById(R.id.mainMenuList);

		// The row order is the order handled in onItemClick below.
		ArrayList<MainMenuItem> items = new ArrayList<MainMenuItem>();
		items.add(new MainMenuItem(R.drawable.blackqueen, "Play against the computer"));
		items.add(new MainMenuItem(R.drawable.whitequeen, "Two players"));
		items.add(new MainMenuItem(android.R.drawable.ic_menu_preferences, "Settings"));

		menuList.setAdapter(new ArrayAdapter<MainMenuItem>(this, R.layout.main_menu_row, items)
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				// Reuses a recycled row when the list offers one and inflates a fresh one
				// otherwise. Either way both the image and the text are set again, so a reused row
				// never keeps the content of the item it showed before.
				View row = (convertView != null) ? convertView
						: getLayoutInflater().inflate(R.layout.main_menu_row, parent, false);
				MainMenuItem item = getItem(position);
				((ImageView) row.findViewById(R.id.menuItemImage)).setImageResource(item.imageResourceId);
				((TextView) row.findViewById(R.id.menuItemText)).setText(item.text);
				return row;
			}
		});

		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent i;
				if (position == 0)
					i = new Intent(MainActivity.this, ChooseDiffActivity.class);
				else if (position == 1)
				{
					i = new Intent(MainActivity.this, BoardActivity.class);
					// gameMode 1 is the two-player mode the board tests start with. The computer
					// path leaves this extra to ChooseDiffActivity, which passes 0.
					i.putExtra("gameMode", 1);
				}
				else
					i = new Intent(MainActivity.this, SettingsActivity.class);
				startActivity(i);
			}
		});
	}
}
