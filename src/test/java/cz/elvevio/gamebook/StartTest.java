/*
 * Checks the app's first start with no game in progress, and how a book that the reader rejects is
 * reported. The first two tests use the activity that AppTest builds; the last builds its own
 * BadBookActivity, whose every raw resource reads as a short broken book.
 */
package cz.elvevio.gamebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.view.View;

import cz.elvevio.androidTest.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class StartTest extends AppTest {
	@Test
	public void opensOnTheMainMenuWithoutContinue() {
		assertEquals(activity.ID_MAINMENU, screen());
		assertNotNull(find(activity.findViewById(R.id.main_menu), "New Game"));
		assertNotNull(find(activity.findViewById(R.id.main_menu), "Bookmarks"));
		assertNotNull(find(activity.findViewById(R.id.main_menu), "Exit"));
		assertNull(find(activity.findViewById(R.id.main_menu), "Continue"));
		// The bundled book holds nine sections once loaded.
		assertEquals(9, activity.gamebook.sectionList.size());
	}

	@Test
	public void noGameGivesNoContinueAfterBookmarksOrARestart() {
		tap("Bookmarks");
		activity.onBackPressed();
		assertEquals(View.GONE, activity.findViewById(R.id.continueGame).getVisibility());
		restart();
		assertEquals(View.GONE, activity.findViewById(R.id.continueGame).getVisibility());
	}

	/** MainActivity whose raw book is one that the reader rejects. */
	public static class BadBookActivity extends MainActivity {
		/**
		 * Built on the first getResources call and reused after, so every caller gets the same
		 * wrapped object.
		 */
		Resources resources;

		@Override
		public Resources getResources() {
			Resources real = super.getResources();
			if (resources == null)
				resources = new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
					@Override
					public InputStream openRawResource(int id) {
						// Any raw resource id gets the same bytes: a stats element whose third
						// line opens an unknown oops tag.
						return new ByteArrayInputStream("<gamebook>\n  <stats>\n  <oops>".getBytes());
					}
				};
			return resources;
		}
	}

	@Test
	public void aRejectedBookShowsTheReadersMessageOnTheBookScreen() {
		MainActivity bad = Robolectric.buildActivity(BadBookActivity.class).setup().get();
		assertTrue(bad.error);
		// The flipper's displayed child is compared with ID_GAMEBOOK, so the screen IDs serve as
		// child indexes of Flipper01.
		assertEquals(bad.ID_GAMEBOOK, ((android.widget.ViewFlipper) bad.findViewById(R.id.Flipper01)).getDisplayedChild());
		assertEquals("Unexpected <stats> subtoken <oops>. [Line: 3, Column: 3]",
				bad.gamebook.mainTextView.getText().toString());
	}
}
