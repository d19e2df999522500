/*
 * Builds the bookmark list inside the activity's bookmarks layout and restores a saved GameState
 * when a bookmark is picked. The bookmark count comes from the private file "bookmarksInfo", and
 * bookmark i is a serialized GameState in the file "bookmark" followed by i. Each call to
 * showButtons rebuilds the buttons from that count. A button's click calls loadBookmark, which
 * replaces gamebook.gameState, leaves fight mode and returns the activity to the book at the saved
 * section. deleteBookmarks only rewrites the count file and leaves the bookmark files in place.
 */
package cz.elvevio.gamebook;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.elvevio.androidTest.R;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class BookmarkScreen {
	MainActivity activity;
	LinearLayout layout;
	Gamebook gamebook;
	/**
	 * Read once at construction; showButtons reads the file again and does not use this value.
	 */
	Integer bookmarkCount = 0;
	/**
	 * Buttons currently added to the layout, kept so the next showButtons call can remove exactly
	 * these and leave the heading in place.
	 */
	List<Button> buttons;

	public BookmarkScreen(MainActivity activity, Gamebook gamebook) {
		this.activity = activity;
		this.gamebook = gamebook;
		// The layout is looked up after this, so the count read here does not depend on any view.
		bookmarkCount = getBookmarkCount();
		
		//vytvoreni vnejsich tlacitek
		buttons = new ArrayList<Button>();
		
		//ziskani layoutu 
		layout = (LinearLayout) activity.findViewById(R.id.bookmarks);
		
		//vyvtoreni nadpisu
		TextView textV = new TextView(activity);
		textV.setText("BOOKMARKS");
		textV.setGravity(Gravity.CENTER);
		textV.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		textV.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(
				R.dimen.headings_font_size));
		layout.addView(textV);
		textV.setTextColor(Color.BLACK);
		textV.setTypeface(Typeface.SERIF);
	}

	/**
	 * Vypise vsechny pridane bookmarky. <b>buttons</b> ukazuje na jednotlive
	 * tlacitka.
	 */
	public void showButtons() {
		int n = getBookmarkCount();

		// Without this removal, every later call would stack a second set of buttons under the old
		// ones.
		for (Button but : buttons) {
			layout.removeView(but);
		}
		buttons = new ArrayList<Button>();

		// Numbers start at 1 to match the file names, so a count of 3 gives buttons "Bookmark 1"
		// to "Bookmark 3", which load bookmark1 to bookmark3.
		for (int i = 1; i <= n; i++) {
			Button but = new Button(activity);
			but.setGravity(Gravity.CENTER);
			but.setText("Bookmark " + i);
			// add to buttons collection.
			buttons.add(but);

			// set button type properties
			but.setTextColor(Color.BLACK);
			but.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(
					R.dimen.stats_font_size));
			but.setTypeface(Typeface.SERIF);

			// set layout properties - big button, light color background
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
			
			// background colour depends on the pressed state
			ColorDrawable colorUnpressed = new ColorDrawable(Color.argb(22,64,64,0));
			ColorDrawable colorPressed = new ColorDrawable(Color.argb(58,96,96,32));
			 
			// StateListDrawable uses the first state set that matches, and the empty set matches
			// every state, so the pressed entry must be added before it.
			StateListDrawable states = new StateListDrawable();
			states.addState(new int[]{android.R.attr.state_pressed}, colorPressed);
			states.addState(new int[]{}, colorUnpressed);
			
			but.setBackgroundDrawable(states);

			layoutParams.topMargin = 5;
			layout.addView(but, layoutParams);

			// add listener to load the bookmark
			final int index = i;
			// Each listener captures its own final copy of the loop number, so every button loads
			// its own bookmark.
			but.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					loadBookmark(index);
				}
			});
		}
	}

	/**
	 * Loads specific bookmark. New file is loaded and displayed.
	 * 
	 * @param i bookmark number
	 */
	public void loadBookmark(int i) {
		// If the file is missing or cannot be read, the empty catch leaves the current gameState
		// unchanged, and the steps below still switch to the book at its current section.
		try (ObjectInputStream ois = new ObjectInputStream(
					activity.openFileInput("bookmark" + i))) {
			gamebook.gameState = (GameState) ois.readObject();
		} catch (Exception e) {
		}
		// Fight mode is cleared and the book view shown before goToSection, so the restored
		// section is displayed in the book rather than in a fight.
		activity.inFight = false;
		activity.changeToBook();
		gamebook.goToSection(gamebook.gameState.currentSectionID,
				false, true);
	}

	/**
	 * Removes all bookmarks.
	 */
	public void deleteBookmarks() {
		// Writes a zero Integer to "bookmarksInfo" and removes none of the "bookmark" files.
		ObjectOutputStream oos;
		try {
			oos = new ObjectOutputStream(activity.openFileOutput("bookmarksInfo",
					Context.MODE_PRIVATE));
			Integer pom = 0;
			oos.writeObject(pom);
			oos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Gets info, how many bookmarks have been created.
	 * 
	 * @return number of bookmarks, 0 when unknown
	 */
	public int getBookmarkCount() {
		// Any failure, such as the count file not existing yet, returns 0, and showButtons then
		// shows no buttons.
		int result = 0;
		try (ObjectInputStream ois = new ObjectInputStream(
					activity.openFileInput("bookmarksInfo"))) {
			result = ois.readInt();
		} catch (Exception e) {
		}
		return result;
	}
}
