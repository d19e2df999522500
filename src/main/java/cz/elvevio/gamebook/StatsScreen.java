/*
 * Shows the game's stats as text: the constructor finds and styles the stats views once, and
 * update rebuilds the text from the gamebook's current stat map whenever it is called.
 */
package cz.elvevio.gamebook;

import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.elvevio.androidTest.R;

import java.util.Map;

public class StatsScreen {

	
	/**
	 * The activity's layout holding these view IDs must already be set, or the lookups return null
	 * and the styling calls throw.
	 */
	public StatsScreen(MainActivity activity, Gamebook gamebook){
		this.activity = activity;
		this.gamebook = gamebook;
		
		layout = (LinearLayout)activity.findViewById(R.id.stats_layout);
		
		textV = (TextView)activity.findViewById(R.id.stats_text);
		textV.setTypeface(Typeface.SERIF);
		textV.setTextColor(Color.BLACK);
		
		TextView tv = (TextView)activity.findViewById(R.id.stats_heading);
		tv.setText("STATS");
		tv.setTypeface(Typeface.SERIF);
		tv.setTextColor(Color.BLACK);
	}
	
	MainActivity activity;
	Gamebook gamebook;
	
	LinearLayout layout;
	TextView textV;

	public void update() {
		StringBuilder sb = new StringBuilder();
		Map<String, Integer> stats = gamebook.gameState.Stats;
		for (String key : stats.keySet()) {
			//skip "Max xxx"s
			if(!key.startsWith("Max ")&&!key.startsWith("max ")){
				sb.append(key)
				.append(": ")
				.append(stats.get(key));
				// A key such as "HP" with "Max HP" at 10 prints "HP: 7 / 10"; "Max " is checked
				// before "max ", so it wins if both exist.
				if (stats.containsKey("Max "+key))
					sb.append(" / ").append(stats.get("Max "+key));
				else if (stats.containsKey("max "+key))
					sb.append(" / ").append(stats.get("max "+key));

				sb.append("\n");
			}
		}
		this.textV.setText(sb.toString());
	}
}
