/*
 * Lets the player pick a colour and a computer level, then starts BoardActivity in computer mode
 * with those choices as extras.
 */
package com.beldara.amazonsboardgamefree;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.beldara.amazonsboardgamefree.model.MyConstants;

import java.util.ArrayList;

public class ChooseDiffActivity extends Activity
{
	Spinner diff,playAs;
	Button startGame;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_diff);
		getActionBar().setDisplayShowHomeEnabled(false);
		playAs=(Spinner) findViewById(R.id.playAsSpinner);
		diff = (Spinner) findViewById(R.id.computerLevelSpinner);
		startGame = (Button) findViewById(R.id.startGameBtn);
		
		ArrayList<String> playList = new ArrayList<String>();
		playList.add("White (You move first)");
		playList.add("Black (Computer moves first)");
		
		ArrayAdapter<String> playAdapter = new ArrayAdapter<String>(this,R.layout.spinner_row, playList);
		playAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		playAs.setAdapter(playAdapter);

		ArrayList<String> diffList = MyConstants.computerLevels;
		ArrayAdapter<String> diffAdapter = new ArrayAdapter<String>(this,R.layout.spinner_row, diffList);
		diffAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		diff.setAdapter(diffAdapter);
		// Index 3 is selected first, the same level BoardActivity falls back to when no level is
		// passed.
		diff.setSelection(3);
		
		startGame.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent i = new Intent(ChooseDiffActivity.this,BoardActivity.class);
				i.putExtra("gameMode", 0);
				// The spinner position is passed as-is: position 0 (white) is human 0 and position
				// 1 (black) is human 1, as BoardActivity expects.
				i.putExtra("human", playAs.getSelectedItemPosition());
				// The level is the index into MyConstants.computerLevels, which BoardActivity also
				// uses for its title and its choice of search.
				i.putExtra("computerLevel", diff.getSelectedItemPosition());
				startActivity(i);
			}
		});
	}
}
