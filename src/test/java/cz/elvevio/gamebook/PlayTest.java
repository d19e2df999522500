/*
 * Plays the shipped book through taps on visible text, checking section numbers, game state and
 * the book text after each step. Randomness is pinned by replacing gamebook.rnd, and the
 * section-image animation is stopped before a test moves on.
 */
package cz.elvevio.gamebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;

import cz.elvevio.androidTest.R;

import org.junit.Test;

import java.util.Arrays;
import java.util.Random;

/** Jobs 3 to 6, 8 and 14 on the shipped book, from the main menu. */
public class PlayTest extends AppTest {
	/**
	 * Searches only the book's choice layout, and find skips invisible views, so a hidden choice
	 * counts as absent.
	 */
	View choice(String text) {
		return find(activity.findViewById(R.id.book_linear_layout), text);
	}

	@Test
	public void newGameResetsStatsClearsBookmarksAndShowsSectionOne() throws Exception {
		tap("New Game");
		// A bookmark and a changed Strength are set first so the second New Game has something to
		// reset.
		activity.saveBookmark();
		activity.gamebook.gameState.Stats.put("Strength", 99);
		activity.changeToMenu();
		tap("New Game");
		// Stats are expected in the book's declaration order, so the assertion relies on the map
		// keeping insertion order.
		assertEquals(Arrays.asList("Health", "Max Health", "Strength", "Dexterity"),
				Arrays.asList(activity.gamebook.gameState.Stats.keySet().toArray()));
		assertEquals(Integer.valueOf(30), activity.gamebook.gameState.Stats.get("Strength"));
		assertEquals(0, activity.bookmarkScreen.getBookmarkCount());
		assertEquals(activity.ID_GAMEBOOK, screen());
		assertTrue(bookText().startsWith("You stand at the mouth of the old mine.\nA chasm"));
		assertEquals(View.VISIBLE, activity.gamebook.imageView.getVisibility());
		assertNotNull(activity.gamebook.imageView.getDrawable());
		for (String text : new String[] {"Cross the chasm", "Fight the troll", "Enter the gnome forest", "Open the sealed door"})
			assertNotNull(text, choice(text));
	}

	@Test
	public void choicesConditionsAndTriggersLeadThroughTheBook() {
		tap("New Game");
		GameState state = activity.gamebook.gameState;
		// section 1's triggers: the axe once, gold 0 until the forest is visited
		assertEquals(Integer.valueOf(1), state.Items.get(1));
		assertEquals(Integer.valueOf(0), state.Variables.get("gold"));
		assertNull("appears only with the scroll", choice("Read the scroll"));
		tap("Enter the gnome forest");
		assertEquals(4, state.currentSectionID);
		assertEquals(Integer.valueOf(1), state.Items.get(2));
		assertEquals(Integer.valueOf(5), state.Variables.get("gold"));
		tap("Go back to the mine");
		assertEquals(Integer.valueOf(1), state.Items.get(1));
		tap("Enter the gnome forest");
		assertEquals("gold is no longer 0: no second scroll", Integer.valueOf(1), state.Items.get(2));
		tap("Go back to the mine");
		tap("Read the scroll");
		assertFalse(state.Items.containsKey(2));
		assertEquals(Integer.valueOf(40), state.Stats.get("Strength"));
		tap("Go back to the mine");
		assertNull(choice("Read the scroll"));
		tap("Open the sealed door");
		assertEquals("Strength above 35 opens the door", 7, state.currentSectionID);
		assertNotNull(choice("THE END (victory)"));
	}

	@Test
	public void theSealedDoorFallsBackToElseGotoAndHealthZeroShowsTheDeathRedirect() {
		tap("New Game");
		tap("Open the sealed door");
		assertEquals(9, activity.gamebook.gameState.currentSectionID);
		assertTrue(activity.gamebook.gameState.SectionsVisited.contains(5));
		assertEquals(Integer.valueOf(0), activity.gamebook.gameState.Stats.get("Health"));
		assertTrue(bookText().contains("Your adventure ends here."));
		assertNotNull(choice("THE END (defeat)"));
	}

	/** Die values 1, 3 and 5 with Dexterity 20 give 21, 23 and 25 against up_to 23 and 25. */
	@Test
	public void rollAddsTheStatAndTakesTheFirstResultAboveIt() {
		// Each row pairs a die value with the section it should lead to: 21 goes to 9, 23 to 1 and
		// 25 to 4.
		int[][] dieAndSection = {{1, 9}, {3, 1}, {5, 4}};
		for (final int[] row : dieAndSection) {
			tap("New Game");
			tap("Cross the chasm");
			// Replaced after entering the roll section and before ROLL!, returning the die value
			// minus one as the pinned draw.
			activity.gamebook.rnd = new Random() {
				@Override
				public int nextInt(int bound) {
					return row[0] - 1;
				}
			};
			tap("ROLL!");
			assertTrue(bookText().endsWith("You've rolled " + row[0] + ".\nYour Dexterity was added to the result, yielding "
					+ (row[0] + 20) + "."));
			tap("Continue");
			assertEquals(row[1], activity.gamebook.gameState.currentSectionID);
			activity.gamebook.animation.stop();
			// The animation is stopped and the menu shown so the next New Game begins from the
			// menu.
			activity.changeToMenu();
		}
	}

	@Test
	public void theEndReturnsToTheMenuAndDeletesTheAutosave() {
		tap("New Game");
		activity.onBackPressed();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.continueGame).getVisibility());
		tap("Continue");
		tap("Open the sealed door");
		tap("THE END (defeat)");
		assertEquals(activity.ID_MAINMENU, screen());
		assertEquals(View.GONE, activity.findViewById(R.id.continueGame).getVisibility());
		// Reaching THE END removes the autosave file, which is why Continue is hidden again.
		assertFalse(Arrays.asList(activity.fileList()).contains("autosave"));
	}

	@Test
	public void sectionImagesAnimateAndAMissingOneIsReported() throws Exception {
		tap("New Game");
		tap("Enter the gnome forest");
		Drawable first = awaitFrame(null);
		assertNotSame(first, awaitFrame(first));
		activity.gamebook.animation.stop();

		// Section 1's image name is changed in place so that going back to the mine hits a missing
		// picture; the text gets an error prefix, the image view is hidden, and the choices still
		// appear.
		activity.gamebook.sectionList.get(0).setImageName("no_such_picture");
		tap("Go back to the mine");
		assertTrue(bookText().startsWith("Image \"no_such_picture\" not found.\n\nYou stand"));
		assertEquals(View.GONE, activity.gamebook.imageView.getVisibility());
		assertNotNull(choice("Cross the chasm"));
	}

	/** Waits for the animation's timer to show a frame other than the given one. */
	Drawable awaitFrame(Drawable previous) throws InterruptedException {
		// Up to 40 tries with 50 ms sleeps gives about two seconds; idle() runs the main looper's
		// pending tasks so the timer's frame change can land.
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Drawable now = activity.gamebook.imageView.getDrawable();
			if (now != null && now != previous)
				return now;
			Thread.sleep(50);
		}
		throw new AssertionError("no new frame");
	}
}
