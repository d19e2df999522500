/*
 * Runs the inventory screen, which is a ViewFlipper showing an item list at child 0. show()
 * rebuilds one button per entry in gameState.Items, labelled with the item name and its count.
 * Each button calls showItemDetail, which fills the headings, image and HTML description and flips
 * to child 1. Tapping detailLayout flips to child 2, and tapping detailLayout2 returns to the
 * list. After the buttons are laid out, a one-time layout listener sets the background image
 * height to the taller of the root view and the list.
 */
package cz.elvevio.gamebook;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Html;
import android.util.AndroidException;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cz.elvevio.androidTest.R;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;

public class Inventory {
	MainActivity activity;
	LinearLayout overviewLayout;
	LinearLayout detailLayout, detailLayout2;
	Gamebook gamebook;
	ViewFlipper invFlipper;
	ImageView detailImage;
	TextView detailTextView, detailHeading, detailHeading2;
	/**
	 * Buttons currently in overviewLayout, kept so show() can remove them before it rebuilds the
	 * list.
	 */
	List<Button> buttons;

	public Inventory(MainActivity acti, Gamebook gamebook) {
		this.activity = acti;
		this.gamebook = gamebook;

		// vytvoreni vnejsich tlacitek
		buttons = new ArrayList<Button>();

		// ziskani layoutu
		overviewLayout = (LinearLayout) activity
				.findViewById(R.id.inventory_layout);

		detailLayout = (LinearLayout) acti.findViewById(R.id.inventory_detail);
		detailLayout2 = (LinearLayout) acti.findViewById(R.id.inventory_detail2);
		detailImage = (ImageView) acti.findViewById(R.id.inv_detail_img);
		invFlipper = (ViewFlipper) acti.findViewById(R.id.inventory_flipper);
		detailTextView = (TextView) acti.findViewById(R.id.inv_detail_text);
		// Only an in animation is set, so every flip between pages fades the new page in.
		invFlipper.setInAnimation(AnimationUtils.loadAnimation(activity,
				android.R.anim.fade_in));
		detailHeading = (TextView) acti.findViewById(R.id.inv_heading);
		detailHeading2 = (TextView) acti.findViewById(R.id.inv_heading2);
		
		TextView textV = (TextView) acti.findViewById(R.id.inv_overview_heading);
		textV.setText("INVENTORY");
		
		textV.setTypeface(Typeface.SERIF);
		detailTextView.setTypeface(Typeface.SERIF);
		detailHeading.setTextColor(Color.BLACK);
		detailHeading2.setTextColor(Color.BLACK);
		detailHeading.setTypeface(Typeface.SERIF);
		detailHeading2.setTypeface(Typeface.SERIF);
		textV.setTextColor(Color.BLACK);
		detailTextView.setTextColor(Color.BLACK);
		detailTextView.setPadding(10, 10, 10, 0);

		detailLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Goes to the flipper's third child; the listener on detailLayout2 returns from
				// there to the list.
				invFlipper.setDisplayedChild(2);
			}
		});
		detailLayout2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showOverview();
			}
		});

	}

	public void show() {
		// show() always opens on the list, even if a detail page was showing.
		invFlipper.setDisplayedChild(0);
		SortedMap<Integer, Integer> items = gamebook.gameState.Items;
		// Old buttons are removed from the layout and from the list.
		for (Button but : buttons) {
			overviewLayout.removeView(but);
		}
		buttons = new ArrayList<Button>();

		final ImageView iv = (ImageView) activity
				.findViewById(R.id.inv_bgd_image_view);

		// TreeMap keys come in ascending order, so buttons are sorted by item id: ids {7, 2} give
		// the button for 2 first.
		for (final Integer i : items.keySet()) {
			// add button to layout
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
			Button button = new Button(activity);
			button.setTypeface(Typeface.SERIF);
			buttons.add(button);

			button.setBackgroundColor(Color.argb(32, 64, 64, 0)); // #404000;
			button.setTextColor(Color.BLACK);
			button.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(
					R.dimen.inventory_font_size));

			// If getItemByID throws AndroidException, the button is still added and clickable, but
			// its label is the error text instead of the name and count.
			try {
				button.setText(gamebook.getItemByID(i).getName() + " ("
						+ items.get(i) + ")");
			} catch (AndroidException ex) {
				button.setText("Item not found: " + ex.getMessage());
			}

			ColorDrawable colorUnpressed = new ColorDrawable(Color.argb(22,64,64,0));
			ColorDrawable colorPressed = new ColorDrawable(Color.argb(58,96,96,32));
			 
			StateListDrawable states = new StateListDrawable();
			states.addState(new int[]{android.R.attr.state_pressed}, colorPressed);
			states.addState(new int[]{}, colorUnpressed);
			
			button.setBackgroundDrawable(states);

			layoutParams.topMargin = 5;
			overviewLayout.addView(button, layoutParams);

			// add listener to show the detail of each item
			final int ID = i;
			// Each listener holds its own final copy of the item id.
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					showItemDetail(ID);
				}

			});

		}
		
		
		// The listener waits for the next layout pass, because the list's new height is known only
		// after the added buttons are measured.
		ViewTreeObserver vto = overviewLayout.getViewTreeObserver(); 
		
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
		    @SuppressWarnings("deprecation")
		    @SuppressLint("NewApi")
		    @Override
		    public void onGlobalLayout() {
		    	try{
			        // The listener removes itself first, so it runs once per show() call and
			        // listeners do not build up over repeated calls.
			        overviewLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			        RelativeLayout rootApp = (RelativeLayout)activity.findViewById(R.id.rootapp);
			        int h1 = rootApp.getHeight();
			        int h2 = overviewLayout.getHeight();
			        // A root of 800 px and a list of 1200 px give the image a height of 1200, so
			        // the background covers the whole list.
			        iv.getLayoutParams().height = Math.max(h1, h2);
			        iv.requestLayout();
		    	}catch (Exception ex){
		    		System.out.println("Caught exception " + ex + " in onGlobalLayout.");
		    	}
		    }
		});
	}

	/**
	 * On a lookup failure the message is appended to the detail text and the page does not flip.
	 */
	public void showItemDetail(int itemID) {
		Item item;
		try {
			item = gamebook.getItemByID(itemID);
		} catch (AndroidException ex) {
			detailTextView.append("\n" + ex.getMessage());
			return;
		}

		detailHeading.setText(item.getName());
		detailHeading.setTypeface(Typeface.SERIF);
		detailHeading2.setText(item.getName());
		detailHeading2.setTypeface(Typeface.SERIF);

		// A missing image name hides the view with GONE so it takes no space. If loading the image
		// fails, the method returns after the headings have already changed and without flipping.
		if (item.getImageName() != null) {
			try {
				detailImage.setImageDrawable(gamebook
						.getDrawableFromString(item.getImageName()));
				detailImage.setVisibility(View.VISIBLE);
			} catch (AndroidException ex) {
				detailTextView.append("\n" + ex.getMessage());
				return;
			}
		} else {
			detailImage.setVisibility(View.GONE);
		}

		// A null description clears the text, so the previous item's description does not remain.
		if (item.getDescription() != null)
			detailTextView.setText(Html.fromHtml(item.getDescription()));
		else
			detailTextView.setText("");

		// The flip happens only after every field is filled, so the detail page never shows
		// half-updated content.
		invFlipper.setDisplayedChild(1);
	}

	/**
	 * Only flips back to the list and does not rebuild it, so the counts are those from the last
	 * show() call.
	 */
	public void showOverview() {
		invFlipper.setDisplayedChild(0);
	}

}
