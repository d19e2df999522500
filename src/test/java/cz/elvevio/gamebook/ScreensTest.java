/*
 * Drives the game screens through the activity's options menu, Back key, flings and taps, checking
 * which flipper screen shows and what it holds. Every test starts from the New Game that newGame
 * taps before it, so the book is open on its first section with full stats. The helpers here wrap
 * menu clicks, text lookups and the inventory flipper's page, while tap, screen, find, bookText,
 * restart and controller come from AppTest.
 */
package cz.elvevio.gamebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cz.elvevio.androidTest.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 9 to 13 and 15: stats, inventory, bookmarks, autosave, Back, swipes and Exit. */
public class ScreensTest extends AppTest {
	/**
	 * Runs before each test, so each one begins inside a fresh game rather than on the main menu
	 * the app opens on.
	 */
	@Before
	public void newGame() {
		tap("New Game");
	}

	void menu(int id) {
		// Asserting the click's result makes a menu item that could not be clicked fail here, not
		// in a later screen check.
		assertTrue(shadowOf(activity).clickMenuItem(id));
	}

	String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	int inventoryPage() {
		// Page 0 is the item list, page 1 the heading and picture of one item, page 2 its
		// description, as the inventory test walks through them.
		return ((ViewFlipper) activity.findViewById(R.id.inventory_flipper)).getDisplayedChild();
	}

	@Test
	public void statsShowMaxPairsAndHideReturnsToTheBook() {
		menu(R.id.menu_show_stats);
		assertEquals(activity.ID_STATS, screen());
		// Health shows its current value over its maximum, while Strength and Dexterity show a
		// single value each.
		assertEquals("Health: 20 / 20\nStrength: 30\nDexterity: 20\n", text(R.id.stats_text));
		// Only one of the two stats menu items is visible at a time, so the menu offers show or
		// hide but not both.
		assertTrue(activity.hideStats.isVisible());
		assertFalse(activity.showStats.isVisible());
		menu(R.id.menu_hide_stats);
		assertEquals(activity.ID_GAMEBOOK, screen());
	}

	@Test
	public void inventoryListsItemsAndPagesThroughOne() {
		menu(R.id.menu_show_inv);
		assertEquals(activity.ID_INVENTORY, screen());
		tap("Axe (1)");
		assertEquals(1, inventoryPage());
		assertEquals("Axe", text(R.id.inv_heading));
		assertNotNull(((ImageView) activity.findViewById(R.id.inv_detail_img)).getDrawable());
		// A click on a detail page moves on to the next page, and from page 2 the next click wraps
		// back to the list at page 0.
		activity.findViewById(R.id.inventory_detail).performClick();
		assertEquals(2, inventoryPage());
		assertEquals("A dwarven axe, sharp and heavy.", text(R.id.inv_detail_text));
		activity.findViewById(R.id.inventory_detail2).performClick();
		assertEquals(0, inventoryPage());
		menu(R.id.menu_hide_inv);
		assertEquals(activity.ID_GAMEBOOK, screen());
	}

	@Test
	public void backLeavesEachInventoryPageForTheListAndTheListForTheBook() {
		activity.changeToInventory();
		tap("Axe (1)");
		// Back from either detail page goes straight to the list at page 0, not to the page before
		// it.
		activity.onBackPressed();
		assertEquals(0, inventoryPage());
		tap("Axe (1)");
		activity.findViewById(R.id.inventory_detail).performClick();
		activity.onBackPressed();
		assertEquals(activity.ID_INVENTORY, screen());
		assertEquals(0, inventoryPage());
		activity.onBackPressed();
		assertEquals(activity.ID_GAMEBOOK, screen());
	}

	@Test
	public void fiveBookmarksAreKeptAndASixthIsRefused() {
		// Alternating sections 1 and 4 places five bookmarks, and the second pass sets Bookmark 2
		// on section 4.
		for (int section : new int[] {1, 4, 1, 4, 1}) {
			activity.gamebook.goToSection(section);
			menu(R.id.menu_place_bookmark);
		}
		// No dialog has been shown yet, so all five bookmarks were accepted.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		menu(R.id.menu_place_bookmark);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Maximum number of bookmarks"));
		activity.gamebook.animation.stop();

		menu(R.id.menu_show_main_menu);
		tap("Bookmarks");
		assertEquals(activity.ID_BOOKMARKS, screen());
		assertNotNull(find(activity.findViewById(R.id.bookmarks), "Bookmark 5"));
		assertNull(find(activity.findViewById(R.id.bookmarks), "Bookmark 6"));
		// Bookmark 2 was placed on section 4, which is why the book returns there with the gnome
		// text.
		tap("Bookmark 2");
		assertEquals(activity.ID_GAMEBOOK, screen());
		assertEquals(4, activity.gamebook.gameState.currentSectionID);
		assertTrue(bookText().contains("Gnomes dance"));
		activity.gamebook.animation.stop();
	}

	@Test
	public void pausingSavesAndContinueResumesTheSection() {
		// This choice leads to section 4 and sets the gold variable to 5, both of which must
		// survive the restart.
		tap("Enter the gnome forest");
		activity.gamebook.animation.stop();
		// The saved game makes the main menu offer Continue after the restart, unlike the restart
		// in StartTest with no game.
		restart();
		assertEquals(activity.ID_MAINMENU, screen());
		tap("Continue");
		assertEquals(activity.ID_GAMEBOOK, screen());
		assertEquals(4, activity.gamebook.gameState.currentSectionID);
		assertTrue(bookText().contains("Gnomes dance"));
		assertEquals(Integer.valueOf(5), activity.gamebook.gameState.Variables.get("gold"));
		activity.gamebook.animation.stop();
	}

	@Test
	public void aPauseWithoutAStopKeepsTheScreens() {
		controller.pause().resume();
		assertEquals(activity.ID_MAINMENU, screen());
		tap("Continue");
		// Continue reopens the book at the first section's text.
		assertTrue(bookText().startsWith("You stand at the mouth of the old mine."));
	}

	/** getDimension gives pixels, which a dense screen must not scale a second time. */
	@Test
	@Config(qualifiers = "xhdpi")
	public void textSizesKeepTheirDimensionsOnADenseScreen() {
		Resources res = activity.getResources();
		// A delta of 0 demands exact equality, so any extra density factor shows up as a mismatch.
		assertEquals(res.getDimension(R.dimen.section_font_size), activity.gamebook.mainTextView.getTextSize(), 0);
		assertEquals(res.getDimension(R.dimen.choice_font_size), activity.gamebook.buttons.get(1).getTextSize(), 0);
		menu(R.id.menu_show_inv);
		assertEquals(res.getDimension(R.dimen.inventory_font_size), activity.inventory.buttons.get(0).getTextSize(), 0);
		// A bookmark is placed first so that the bookmark screen has a button to measure.
		menu(R.id.menu_place_bookmark);
		menu(R.id.menu_show_main_menu);
		tap("Bookmarks");
		assertEquals(res.getDimension(R.dimen.headings_font_size), ((TextView) activity.bookmarkScreen.layout.getChildAt(0)).getTextSize(), 0);
		assertEquals(res.getDimension(R.dimen.stats_font_size), activity.bookmarkScreen.buttons.get(0).getTextSize(), 0);
	}

	@Test
	public void backFromEachScreen() {
		// From stats Back goes to the book, from the book to the main menu, from bookmarks to the
		// main menu, and from the main menu it finishes the activity.
		activity.changeToStats();
		activity.onBackPressed();
		assertEquals(activity.ID_GAMEBOOK, screen());
		activity.onBackPressed();
		assertEquals(activity.ID_MAINMENU, screen());
		tap("Bookmarks");
		activity.onBackPressed();
		assertEquals(activity.ID_MAINMENU, screen());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	void fling(float fromX, float toX) {
		// Both events share y = 100 and the velocities are 1000 across against 10 down, so the
		// gesture is purely horizontal.
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 100, 0);
		MotionEvent up = MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, toX, 100, 0);
		activity.onFling(down, up, 1000, 10);
	}

	@Test
	public void horizontalFlingsMoveBetweenBookStatsAndInventory() {
		// The screens sit in the order stats, book, inventory: a rightward fling from 10 to 200
		// moves toward stats and a leftward one toward inventory.
		fling(10, 200);
		assertEquals(activity.ID_STATS, screen());
		fling(200, 10);
		assertEquals(activity.ID_GAMEBOOK, screen());
		fling(200, 10);
		assertEquals(activity.ID_INVENTORY, screen());
		fling(10, 200);
		assertEquals(activity.ID_GAMEBOOK, screen());
		// Actions 0 and 1 are down and up; x moves 190 while y moves 300 and the vertical speed is
		// 1000 against 10, so onFling returns false.
		assertFalse("a mostly vertical fling is no swipe",
				activity.onFling(MotionEvent.obtain(0, 0, 0, 10, 0, 0), MotionEvent.obtain(0, 0, 1, 200, 300, 0), 10, 1000));
	}

	@Test
	public void exitClosesTheActivity() {
		// Exit is on the main menu, so the test switches there from the book first.
		activity.changeToMenu();
		tap("Exit");
		assertTrue(activity.isFinishing());
	}
}
