package cz.elvevio.gamebook;

import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cz.elvevio.androidTest.R;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Launches MainActivity on the shipped book and drives it as a player would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	ActivityController<MainActivity> controller;
	MainActivity activity;

	@Before
	public void launch() {
		// setup() creates, starts and resumes the activity, so every test begins on the main menu.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	/** Pauses and stops the activity, then brings it back as Android does. */
	void restart() {
		// No destroy happens here, so the same MainActivity instance and its fields come back.
		controller.pause().stop().restart().start().resume();
	}

	/** The child of Flipper01 shown now: one of MainActivity's ID_* values. */
	int screen() {
		return ((ViewFlipper) activity.findViewById(R.id.Flipper01)).getDisplayedChild();
	}

	String bookText() {
		return activity.gamebook.mainTextView.getText().toString();
	}

	/** Taps the visible view with this text on the screen shown now. */
	void tap(String text) {
		// Only the child the flipper shows now is searched, so a text on another screen is never
		// tapped.
		View view = find(((ViewFlipper) activity.findViewById(R.id.Flipper01)).getCurrentView(), text);
		assertNotNull("no visible \"" + text + "\"", view);
		view.performClick();
	}

	static View find(View view, String text) {
		// Invisible or gone subtrees count as absent, so tapping a hidden choice fails the
		// assertion.
		if (view.getVisibility() != View.VISIBLE)
			return null;
		// The text has to match exactly, including whitespace.
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}
}
