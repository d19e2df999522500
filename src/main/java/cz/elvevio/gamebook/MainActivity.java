/*
 * Runs a card-fighting gamebook as one activity. onStart builds the Gamebook and its Inventory,
 * StatsScreen and BookmarkScreen helpers and fills the gamebook's lists from a raw resource.
 * onResume wires the fight views, tries to load the autosave and shows the main menu. Screens are
 * children of one ViewFlipper, indexed by the ID_ constants; each changeTo method sets
 * currentFlipperID, recomputes side margins, switches the child and toggles menu items. Fight
 * state lives in Fighters (0 player, 1 opponent), maxHealth1/2, EndFight and PlayerWon, and
 * saveGame and loadGame persist it with the game state in one fixed field order.
 */
package cz.elvevio.gamebook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AndroidException;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cz.elvevio.androidTest.R;
import cz.elvevio.gamebook.reader.GamebookReader;
import cz.elvevio.gamebook.reader.GamebookReaderException;
import cz.elvevio.gamebook.section.Section;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class MainActivity extends Activity implements GestureDetector.OnGestureListener{
	Gamebook gamebook;
	Inventory inventory;
	StatsScreen statsScreen;
	BookmarkScreen bookmarkScreen;
	
	/**
	 * These values are passed directly to setDisplayedChild, so each must equal the child index of
	 * its screen in Flipper01. currentFlipperID keeps the logical screen for onBackPressed and
	 * adjustMargins.
	 */
	final int ID_GAMEBOOK = 0;
	final int ID_FIGHT = 1;
	final int ID_STATS = 2;
	final int ID_INVENTORY = 3;
	final int ID_MAINMENU = 4;
	final int ID_BOOKMARKS = 5;
	int currentFlipperID = ID_GAMEBOOK;
	
	/**
	 * Set when reading the gamebook or writing the autosave fails. onResume then skips all its
	 * setup, leaving the error message in the main text view.
	 */
	boolean error = false;
	
    TFighter[] Fighters;      // 0 = HRAC, 1 = NEPRITEL
    Drawable Drawables[];
    /**
     * Indexed [fighter][slot]: row 0 holds the IVCB views for the player's hand and row 1 the IVCT
     * views for the opponent's, five slots each to match a five-card hand.
     */
    ImageView CardViews[][];
    /**
     * Created in onResume and used only by UIThink to pick the opponent's card.
     */
    Random generator;
    /**
     * EndFight and PlayerWon are set by ClickCardFight and saved with the fight, so a resumed game
     * can go straight to the fight's outcome.
     */
    boolean EndFight;
    boolean PlayerWon;
    View.OnLongClickListener OnLongImageClickListener;
    /**
     * Record the card last opened in the info view. PlayCardFromInfo plays it only when SelInfoP
     * is 0, the player.
     */
    int SelInfoP; // Selected info player
    int SelInfoC; // Selected info card
    /**
     * Healing caps for the player (maxHealth1) and opponent (maxHealth2). They are set to the
     * starting HP when a fight is initialised and restored by loadGame.
     */
    int maxHealth1;
    int maxHealth2;
    
    /**
     * Decides whether saveGame writes fight data, whether continueGame resumes the fight or the
     * book, and which width ratio adjustMargins applies.
     */
    boolean inFight;
    
    /**
     * These stay null until onCreateOptionsMenu runs, which is why every screen change checks
     * showStats != null before toggling them.
     */
    MenuItem showStats;
    MenuItem hideStats;
    MenuItem showInv;
    MenuItem hideInv;
    MenuItem showMainMenu;
    MenuItem placeBookmark;
    
    GestureDetector gestureDetector;
    
    /**
     * Width-to-height limits used by adjustMargins; a wider display gets equal side margins so
     * content keeps at most this ratio.
     */
    final double MaxFightRatio = 1.4;
    final double MaxNormalRatio = 0.8;
    final boolean SmoothTransitions = true;
    
    @Override
    public void onStart() {
    	super.onStart();
    	// The layout and gamebook data are rebuilt on every start, which restores views emptied by
    	// unbindDrawables in onStop.
    	setContentView(R.layout.main);
    	// Reset on every start so a failure from an earlier start does not block onResume once the
    	// data reads correctly.
    	error = false;
        
        gamebook = new Gamebook(this);
        inventory = new Inventory(this, gamebook);
        statsScreen = new StatsScreen(this, gamebook);
        bookmarkScreen = new BookmarkScreen(this, gamebook);
        // The activity serves as both context and gesture listener, so onFling and the other
        // callbacks below receive its events.
        gestureDetector = new GestureDetector(this);
        
        InputStream gamebookStream = getResources().openRawResource(R.raw.gamebook);
        // The reader fills the gamebook's stat, item, enemy and section lists in place. Nothing is
        // shown if read() succeeds.
        GamebookReader reader = new GamebookReader(gamebookStream, gamebook.statList, gamebook.itemList, gamebook.enemyList, gamebook.sectionList);
        try {
			reader.read();
		} catch (GamebookReaderException e) {
			// The message replaces the book text, and onResume later returns early because of this
			// flag.
			error = true;
			gamebook.mainTextView.setText(e.getMessage());
		}           
    }
    
    @Override
    public void onResume(){
    	super.onResume();
    	// After a load failure the fight views, listeners and autosave are never set up, so the
    	// screen stays on the error text.
    	if(error)
    		return;
        ViewFlipper VF = (ViewFlipper) findViewById(R.id.Flipper01);
        // SmoothTransitions is a final true, so every switch of the main flipper fades in.
        if(SmoothTransitions)
        	VF.setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
        
        // Bojova cast
        generator = new Random();
        CardViews = new ImageView[2][5];
        CardViews[1][0] = (ImageView) findViewById(R.id.IVCT1);
        CardViews[1][1] = (ImageView) findViewById(R.id.IVCT2);
        CardViews[1][2] = (ImageView) findViewById(R.id.IVCT3);
        CardViews[1][3] = (ImageView) findViewById(R.id.IVCT4);
        CardViews[1][4] = (ImageView) findViewById(R.id.IVCT5);
        CardViews[0][0] = (ImageView) findViewById(R.id.IVCB1);
        CardViews[0][1] = (ImageView) findViewById(R.id.IVCB2);
        CardViews[0][2] = (ImageView) findViewById(R.id.IVCB3);
        CardViews[0][3] = (ImageView) findViewById(R.id.IVCB4);
        CardViews[0][4] = (ImageView) findViewById(R.id.IVCB5);
                
        // Listener
        OnLongImageClickListener = new View.OnLongClickListener()
        {
			public boolean onLongClick(View v) {
				switch (v.getId()){
		        case R.id.IVCB1:
		        	ClickCardFight(0);
		        	break;
		        case R.id.IVCB2:
		        	ClickCardFight(1);
		            break;
		        case R.id.IVCB3:
		        	ClickCardFight(2);
		            break;
		        case R.id.IVCB4:
		        	ClickCardFight(3);
		        	break;
		        case R.id.IVCB5:
		        	ClickCardFight(4);
		        	break;
		    	}
				
				return true;
			}
        };
        
        // Only the player's row gets the long-press handler; the opponent's cards can be inspected
        // but not played.
        CardViews[0][0].setOnLongClickListener(OnLongImageClickListener);
        CardViews[0][1].setOnLongClickListener(OnLongImageClickListener);
        CardViews[0][2].setOnLongClickListener(OnLongImageClickListener);
        CardViews[0][3].setOnLongClickListener(OnLongImageClickListener);
        CardViews[0][4].setOnLongClickListener(OnLongImageClickListener);

        // drawables
        Context mContext = getApplicationContext();
        Resources res = mContext.getResources();
              
        Drawables = new Drawable[1];
        Drawables[0] = res.getDrawable(R.drawable.sword250);
        
        // Placeholder fighters give the fight methods objects before any fight starts; loadGame or
        // changeToSoubojInit replaces them.
        Fighters = new TFighter[2];
        
        Fighters[0] = new TFighter();
        Fighters[1] = new TFighter();
        
        findViewById(R.id.newGame).setVisibility(View.VISIBLE);
        // A missing or unreadable autosave surfaces as AndroidException, and the continue button
        // is hidden.
        try {
			loadGame("autosave");
		} catch (AndroidException e) {
			findViewById(R.id.continueGame).setVisibility(View.GONE);
		}
		// changeToMenu sets continueGame's visibility again from whether gamebook.gameState is
		// null, and when it is not null it also rewrites the autosave.
		changeToMenu();
		
    }
    
    
    /**
     * Reads currentFlipperID and inFight, so callers must set both before calling. The main menu
     * always gets zero margin.
     */
    public void adjustMargins(){
    	double width = getWindowManager().getDefaultDisplay().getWidth();
    	double height = getWindowManager().getDefaultDisplay().getHeight();
    	int margin = 0;
    	
    	if(currentFlipperID != ID_MAINMENU){
    		if(inFight){
    			// Example on a 1280x720 display during a fight: ratio 1.78 exceeds 1.4, newWidth =
    			// (int)(1.4*720) = 1008, margin = (1280-1008)/2 = 136 on each side.
    			if((width/height) > MaxFightRatio){
    				int newWidth = (int)(MaxFightRatio * height);
    				margin = (int)((width - newWidth)/2.0);
    			}
    		}else{
    			// Same display outside a fight: ratio 1.78 exceeds 0.8, newWidth = 576, margin =
    			// (1280-576)/2 = 352 on each side. A portrait 720x1280 display (0.56) keeps margin
    			// 0.
    			if((width/height) > MaxNormalRatio){
    				int newWidth = (int)(MaxNormalRatio * height);
    				margin = (int)((width - newWidth)/2.0);
    			}
    		}
    	}
    	
    	RelativeLayout rl = (RelativeLayout) findViewById(R.id.rootapp);
    	FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
    			ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
    	// Only left and right margins are set; height always fills the parent.
    	lp.setMargins(margin, 0, margin, 0);
    	rl.setLayoutParams(lp);
    	rl.requestLayout();
    }
    
    @Override
    public void onPause(){
    	super.onPause();
    	// The autosave is skipped while the main menu is shown. A write failure shows the message
    	// and sets error, which blocks the next onResume.
    	if(((ViewFlipper) findViewById(R.id.Flipper01)).getDisplayedChild() != ID_MAINMENU)
    	try {
    		saveGame("autosave");
    	} catch (AndroidException e) {
    		gamebook.mainTextView.setText(e.getMessage());
    		error = true;
    	}
    }
    
    @Override
    public void onStop(){
    	super.onStop();
    	// Drops every view of the flipper. onStart's setContentView rebuilds the whole layout
    	// before the activity is shown again.
    	unbindDrawables(findViewById(R.id.Flipper01));
    }
    
    private void unbindDrawables(View view) {
        // Clearing the callback detaches the background drawable from the view being discarded.
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            // Children are handled depth-first before removeAllViews, so nested backgrounds are
            // detached too.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.layout.menu, menu);
        // References are kept so the changeTo methods can switch items later. The hide variants
        // start hidden because the book is assumed to be showing.
        showStats = menu.findItem(R.id.menu_show_stats);
        hideStats = menu.findItem(R.id.menu_hide_stats);
        hideStats.setVisible(false);
        showInv = menu.findItem(R.id.menu_show_inv);
        hideInv = menu.findItem(R.id.menu_hide_inv);
        hideInv.setVisible(false);
        showMainMenu = menu.findItem(R.id.menu_show_main_menu);
        placeBookmark = menu.findItem(R.id.menu_place_bookmark);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean b = true;
        switch (item.getItemId()) {
        case R.id.menu_place_bookmark:
        	try{
        		saveBookmark();
        	}catch(AndroidException e){
        		// A failed bookmark write is reported by appending to the book text rather than
        		// replacing it.
        		gamebook.mainTextView.append("\n\nError! Bookmark not saved!" + e.getMessage());
        	}
        	break;
        case R.id.menu_show_main_menu:
        	changeToMenu();
        	break;
        case R.id.menu_show_stats:
        	changeToStats();
            break;
        case R.id.menu_hide_stats:
        	changeToBook();
            break;
        case R.id.menu_show_inv:
        	changeToInventory();
            break;
        case R.id.menu_hide_inv:
        	changeToBook();
            break;
        default:
        	b = super.onOptionsItemSelected(item);
        }
       
        return b;
    }
    
    public void continueGame(View v){
		int id = gamebook.gameState.currentSectionID;
		// In a fight, the current section is resolved first because changeToBook(boolean) reads
		// its fight info to choose the win or lose section.
		if(inFight){
			Section section;
			try {
				section = gamebook.getSectionByID(id);
			} catch (AndroidException e) {
				gamebook.Error("Invalid section ID: " + id);
				changeToBook();
				return;
			}
			gamebook.currentSection = section;
			// A fight that ended before saving goes straight to its outcome. Otherwise the
			// no-argument changeToSouboj redisplays the loaded Fighters without dealing new cards.
			if(EndFight){
				changeToBook(PlayerWon);
			}else{
				changeToSouboj();
			}
		}else{
			gamebook.goToSection(gamebook.gameState.currentSectionID, false, true);
		}
    }
    
    public void newGame(View v){
    	// Cleared before changeToBook so margins and saving treat the new game as outside a fight.
    	inFight = false;
    	gamebook.startNewGame();
    	// Bookmarks belong to one playthrough, so they are removed when a new game starts.
    	bookmarkScreen.deleteBookmarks();
    	changeToBook();
    }
    
    public void saveGame(String filename) throws AndroidException{
    	try {
			// MODE_PRIVATE replaces any earlier file of the same name, so each save overwrites the
			// last.
			ObjectOutputStream oos = new ObjectOutputStream(
					this.openFileOutput(filename, Context.MODE_PRIVATE));
			// The field order written here (state, inFight flag, then the fighter array, both
			// max health values and the fight's end and winner only when in a fight) must match
			// loadGame exactly, or reading fails or misreads fields.
			oos.writeObject(gamebook.gameState);
			oos.writeBoolean(inFight);
			if(inFight){
				oos.writeObject(Fighters);
				oos.writeInt(maxHealth1);
				oos.writeInt(maxHealth2);
				oos.writeBoolean(EndFight);
				oos.writeBoolean(PlayerWon);
			}
			oos.close();
		} catch (StreamCorruptedException e) {
			throw new AndroidException(e);
		} catch (IOException e) {
			throw new AndroidException(e);
		}
    }
    
    public void loadGame(String filename) throws AndroidException{
    	// try-with-resources closes the stream on success and on each failure. Writing TFighter[]
    	// and GameState with writeObject requires both to be Serializable.
    	try (ObjectInputStream ois = new ObjectInputStream(this.openFileInput(filename))) {
			gamebook.gameState = (GameState)(ois.readObject());
			inFight = ois.readBoolean();
			if(inFight){
				Fighters = (TFighter[])(ois.readObject());
				maxHealth1 = ois.readInt();
				maxHealth2 = ois.readInt();
				EndFight = ois.readBoolean();
				PlayerWon = ois.readBoolean();
			}
		} catch (StreamCorruptedException e) {
			throw new AndroidException(e);
		} catch (FileNotFoundException e) {
			throw new AndroidException(e);
		}  catch (IOException e) {
			throw new AndroidException(e);
		} catch (ClassNotFoundException e) {
			throw new AndroidException(e);
		}
    }
    
    public void saveBookmark() throws AndroidException{
		// Bookmark files are numbered from 1. Example: with 2 stored, n = 3 and the state goes to
		// "bookmark3"; with 5 stored, n = 6 and only the dialog is shown.
		int n = bookmarkScreen.getBookmarkCount()+1;
		if(n > 5){
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setMessage("Maximum number of bookmarks per game reached. Tough luck, compadre!");
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
			      public void onClick(DialogInterface dialog, int which) {
			    	  dialog.dismiss();
			    }});
			alertDialog.show();
			return;
		}
		// At most five names, bookmark1 through bookmark5, are ever produced.
		String filename = "bookmark" + n;
		
    	try {
			ObjectOutputStream oos = new ObjectOutputStream(
					this.openFileOutput(filename, Context.MODE_PRIVATE));
			// Only the game state is stored here; fight data is not part of a bookmark.
			oos.writeObject(gamebook.gameState);
			oos.close();
			// bookmarksInfo is rewritten with the new count after the bookmark file is written.
			oos = new ObjectOutputStream(
					this.openFileOutput("bookmarksInfo", Context.MODE_PRIVATE));
			oos.writeInt(n);
			oos.close();
		} catch (StreamCorruptedException e) {
			throw new AndroidException(e);
		} catch (IOException e) {
			throw new AndroidException(e);
		}
    }
	
    public void exit(View v){
    	this.finish();
    }
    public void changeToBookmarks(View v){
    	currentFlipperID = ID_BOOKMARKS;
    	adjustMargins();
        ViewFlipper VF = (ViewFlipper) findViewById(R.id.Flipper01);
        VF.setDisplayedChild(ID_BOOKMARKS);
        // The bookmark buttons are rebuilt each time this screen is opened. Only the main-menu
        // item stays visible here.
        bookmarkScreen.showButtons();
        if(showStats != null){
        	showStats.setVisible(false);
        	hideStats.setVisible(false);
        	showInv.setVisible(false);
        	hideInv.setVisible(false);
        	showMainMenu.setVisible(true);
        	placeBookmark.setVisible(false);
        }
    }
	public void changeToMenu(boolean noSave){
		currentFlipperID = ID_MAINMENU;
		adjustMargins();
		// Autosaves before showing the menu unless told not to. A write failure puts the message
		// in the book text and sets error.
		if(!noSave)
			try {
				saveGame("autosave");
			} catch (AndroidException e) {
				gamebook.mainTextView.setText(e.getMessage());
				error = true;
			}
		if(showStats != null){
        	showStats.setVisible(false);
        	hideStats.setVisible(false);
        	showInv.setVisible(false);
        	hideInv.setVisible(false);
        	showMainMenu.setVisible(false);
        	placeBookmark.setVisible(false);
        }
		// The continue button is shown exactly when a save was attempted, that is when there is
		// game state to resume.
		if(noSave){
			findViewById(R.id.continueGame).setVisibility(View.GONE);
		}else{
			findViewById(R.id.continueGame).setVisibility(View.VISIBLE);
		}
        ViewFlipper VF = (ViewFlipper) findViewById(R.id.Flipper01);
        VF.setDisplayedChild(ID_MAINMENU);
	}
	public void changeToMenu(){
		// With no game state there is nothing to save or continue, so both are skipped.
		changeToMenu(gamebook.gameState == null);
	}
	public void changeToInventory(){
		currentFlipperID = ID_INVENTORY;
		if(showStats != null){
        	// Each screen shows the item leading to the other panel and the hide item for itself;
        	// bookmarks can be placed only from the book.
        	showStats.setVisible(true);
        	hideStats.setVisible(false);
        	showInv.setVisible(false);
        	hideInv.setVisible(true);
        	placeBookmark.setVisible(false);
        }
    	adjustMargins();
        ViewFlipper VF = (ViewFlipper) findViewById(R.id.Flipper01);
		VF.setDisplayedChild(ID_INVENTORY);
		
		// The inventory is refreshed after the switch, so it reflects the current game state.
		inventory.show();
    }
    public void changeToStats(){
    	currentFlipperID = ID_STATS;
    	if(showStats != null){
        	showStats.setVisible(false);
        	hideStats.setVisible(true);
        	showInv.setVisible(true);
        	hideInv.setVisible(false);
        	placeBookmark.setVisible(false);
        }
		adjustMargins();
        ViewFlipper VF = (ViewFlipper) findViewById(R.id.Flipper01);
		VF.setDisplayedChild(ID_STATS);
		
		// Stats are recomputed every time the screen opens.
		statsScreen.update();
    }
    public void changeToSouboj(){
    	currentFlipperID = ID_FIGHT;
    	// Resumes the fight in Fighters as it stands, with no new decks; used after loading a
    	// saved fight.
    	changeToSoubojPre();
    	changeToSoubojPost();
    	adjustMargins();
    }
	public void changeToSouboj(Enemy enemy, List<Card> sectionCards, GameState state){
		currentFlipperID = ID_FIGHT;
		changeToSoubojPre();
		// Pre, Init, then Post: Post reads the HP and max health that Init sets, and adjustMargins
		// runs last because Pre sets inFight.
		changeToSoubojInit(enemy, sectionCards, state);
		changeToSoubojPost();
		adjustMargins();
	}
	private void changeToSoubojPre(){
		// Marks the fight before any save can happen, so saveGame includes the fight data.
		inFight = true;
		if(showStats != null){
        	showStats.setVisible(true);
        	hideStats.setVisible(false);
        	showInv.setVisible(true);
        	hideInv.setVisible(false);
        	placeBookmark.setVisible(false);
        }
	    ViewFlipper VF = (ViewFlipper) findViewById(R.id.Flipper01);
	    VF.setDisplayedChild(ID_FIGHT);
	    
	    // Fighter Flipper
	    ViewFlipper VSF =( ViewFlipper) findViewById(R.id.FlipperSouboj);
	    VSF.setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
	    // The inner flipper uses child 0 for the hands, 1 for card info and 2 for the round
	    // result; entering a fight always starts on the hands.
	    VSF.setDisplayedChild(0);
	}
	private void changeToSoubojInit(Enemy enemy, List<Card> sectionCards, GameState state){
		
		// New fighters ensure no deck, hand or discard pile carries over from an earlier fight.
		Fighters[0] = new TFighter();
		Fighters[1] = new TFighter();
		EndFight = false;
		Fighters[1].AtPlus = 0;
		Fighters[1].Attack = enemy.getAttack();
		Fighters[1].Defense = enemy.getDefense();
		Fighters[1].DfPlus = 0;
		Fighters[1].HP = enemy.getHP();
		Fighters[1].Paralyz = 0;
		Fighters[1].Image = enemy.getImageName();

		Fighters[0].AtPlus = 0;
		Fighters[0].Attack = state.getAttack();
		Fighters[0].Defense = state.getDefense();
		Fighters[0].DfPlus = 0;
		Fighters[0].HP = state.getHP();
		Fighters[0].Paralyz = 0;
		// The player's portrait is this fixed image name, whatever the enemy or state.
		Fighters[0].Image = "f_dwarf";
		
		int i = 0;

		// Each Card expands into getCount() separate TCard copies; a count of 0 adds nothing. The
		// enemy's cards are expanded the same way below.
		for(i = 0; i < sectionCards.size(); i++){
			Card rcar = sectionCards.get(i);
			
			for(int j = 0; j < rcar.getCount(); j++){
				
				TCard Nova = new TCard();
				Nova.AtNext = rcar.getAttackNext();
				Nova.Attack = rcar.getAttack();
				Nova.Defense = rcar.getDefense();
				Nova.Description = rcar.getDescription();
				Nova.DfNext = rcar.getDefenseNext();
				Nova.Heal = rcar.getHeal();
				Nova.Image = rcar.getImageName();
				Nova.Paralyze = rcar.getParalyze();
				Nova.PassiveAttack = rcar.getPassiveAttack();
				Nova.PassiveDefense = rcar.getPassiveDefense();
				Nova.Shuffle = rcar.getShuffle();
				
				Fighters[0].Deck.add(Nova);
			}
		}
		
		for(i = 0; i < enemy.cards.size(); i++){
			Card rcar = enemy.cards.get(i);
			
			for(int j = 0; j < rcar.getCount(); j++){
				
				TCard Nova = new TCard();
				Nova.AtNext = rcar.getAttackNext();
				Nova.Attack = rcar.getAttack();
				Nova.Defense = rcar.getDefense();
			
				Nova.Description = rcar.getDescription();
				Nova.DfNext = rcar.getDefenseNext();
				Nova.Heal = rcar.getHeal();
				Nova.Image = rcar.getImageName();

				Nova.Paralyze = rcar.getParalyze();
				Nova.PassiveAttack = rcar.getPassiveAttack();
				Nova.PassiveDefense = rcar.getPassiveDefense();
				Nova.Shuffle = rcar.getShuffle();
				
				Fighters[1].Deck.add(Nova);
			}
		}
		
		// Both decks are shuffled before dealing, so the starting hands are random.
		Reshuffle(0);
		Reshuffle(1);
		// Five rounds of GetCard deal up to five cards each, one per call while the deck has
		// cards; a deck of fewer than five cards gives a smaller hand.
		for(i = 0; i < 5; i++)
		{
			GetCard(0);
		    GetCard(1);
		}
		
		// The HP at the start of the fight becomes the healing cap and the health bar maximum.
		maxHealth1 = Fighters[0].HP;
    	maxHealth2 = Fighters[1].HP;
	}
	private void changeToSoubojPost(){
		UpdateImages();
		// HealthBar2 shows the player (Fighters[0]) and HealthBar1 the opponent; ClickCardFight
		// uses the same mapping.
		HealthView hv1 = (HealthView) findViewById(R.id.HealthBar2);
		HealthView hv2 = (HealthView) findViewById(R.id.HealthBar1);
		hv1.setMaxHealth(maxHealth1);
		hv2.setMaxHealth(maxHealth2);
		hv1.setHealth(Fighters[0].HP);
    	hv2.setHealth(Fighters[1].HP);
    	hv1.invalidate();
    	hv2.invalidate();
	}
	public void changeToBook(){
		currentFlipperID = ID_GAMEBOOK;
		adjustMargins();
		if(showStats != null){
			showMainMenu.setVisible(true);
        	showStats.setVisible(true);
        	hideStats.setVisible(false);
        	showInv.setVisible(true);
        	hideInv.setVisible(false);
        	placeBookmark.setVisible(true);
        }
		ViewFlipper VF = (ViewFlipper) findViewById(R.id.Flipper01);
		VF.setDisplayedChild(ID_GAMEBOOK);
		
	}
	public void changeToBook(boolean win){
		// Ends the fight so saves and margins go back to book mode.
		inFight = false;
		currentFlipperID = ID_GAMEBOOK;
		adjustMargins();
		if(showStats != null){
			showMainMenu.setVisible(true);
	    	showStats.setVisible(true);
	    	hideStats.setVisible(false);
	    	showInv.setVisible(true);
	    	hideInv.setVisible(false);
	    	placeBookmark.setVisible(true);
	    }
		ViewFlipper VF = (ViewFlipper) findViewById(R.id.Flipper01);
		VF.setDisplayedChild(ID_GAMEBOOK);
		
		// The player's remaining fight HP is carried back into the game state before moving on.
		gamebook.gameState.setHP(Fighters[0].HP);

		if(win){
			// Relies on gamebook.currentSection still being the fight's section. A win records the
			// enemy ID and goes to the win section; a loss goes to the lose section.
			gamebook.gameState.EnemiesKilled.add(gamebook.currentSection.getFightInfo().getEnemyID());
			gamebook.goToSection(gamebook.currentSection.getFightInfo().getWinSectionID());
		}else{
			gamebook.goToSection(gamebook.currentSection.getFightInfo().getLoseSectionID());
		}
	}
	
	public void Reshuffle(int xFighter) {

		 // Hand and Replenish are moved back into Deck and emptied, then the whole deck is
		 // shuffled.
		 Fighters[xFighter].Deck.addAll(Fighters[xFighter].Hand);
		 Fighters[xFighter].Hand.clear();
		 Fighters[xFighter].Deck.addAll(Fighters[xFighter].Replenish);
		 Fighters[xFighter].Replenish.clear();
		 Collections.shuffle(Fighters[xFighter].Deck);

	}
	public void GetCard(int xFighter) {

		int getnum = 1;
		// Only when both deck and hand are empty are the played cards reshuffled and a full hand
		// of up to five drawn. Example: deck 0, hand 2 draws nothing; deck 3, hand 0 draws one.
		if( ( Fighters [ xFighter ].Deck.size() == 0 ) && ( Fighters [ xFighter ].Hand.size() == 0) ) {
		Reshuffle( xFighter );
		getnum = 5;
		}
		for(int i = 0; i < getnum; i++){
			if (Fighters [ xFighter ].Deck.size() > 0){
			// Cards are drawn from the end of the deck list.
			Fighters [ xFighter ].Hand.add(Fighters [ xFighter ].Deck.get(Fighters [ xFighter ].Deck.size() - 1 ));
			Fighters [ xFighter ].Deck.remove(Fighters [ xFighter ].Deck.get(Fighters [ xFighter ].Deck.size() - 1 ));
			}
		}

	}
	
	public int UIThink(int xCard){
		// The argument is not used: the opponent's card is a uniformly random index into its hand.
		// The hand must not be empty, since nextInt rejects a bound of 0.
		return generator.nextInt(Fighters[1].Hand.size());
	}
	
	public void PlayCardFromInfo(View v){
				
		// Only the player's cards can be played from the info view; an opponent's card shown there
		// is only displayed.
		if (SelInfoP == 0)
		{
			ClickCardFight(SelInfoC);
		}

	}
	
	public void ClickCardFight(int xCard){
		int xJehoCard;
        String ResultText = "";
		xJehoCard = UIThink(xCard);
		
		TCard Moje = Fighters[0].Hand.get(xCard);
		TCard Jeho = Fighters[1].Hand.get(xJehoCard);

		// Effective attack and defense are base values plus the bonus from the previous card plus
		// the passive values of every card in hand, the played card included.
		int Aatk = Fighters[0].Attack + Fighters[0].AtPlus;
		int Adef = Fighters[0].Defense + Fighters[0].DfPlus;
		for (int i = 0; i < Fighters[0].Hand.size(); i++ ) {
			Aatk += Fighters[0].Hand.get(i).PassiveAttack;
			Adef += Fighters[0].Hand.get(i).PassiveDefense;
		}
		
		int Batk = Fighters[1].Attack + Fighters[1].AtPlus;
		int Bdef = Fighters[1].Defense + Fighters[1].DfPlus;
		for (int i = 0; i < Fighters[1].Hand.size(); i++){
			Batk += Fighters[1].Hand.get(i).PassiveAttack;
			Bdef += Fighters[1].Hand.get(i).PassiveDefense;
		}
		
		int DmgPlayer = 0;
		int DmgOponent = 0;
		
		// Cards with Attack below -1000 deal no damage. Example: card Attack 2, Aatk 4, Bdef 5
		// gives max(2+4-5, 0) = 1 damage; both sides' damage is computed before either is applied.
		if (Moje.Attack >= -1000 )  DmgOponent = Math.max(Moje.Attack + Aatk - Bdef, 0);    // Normal attack
		if (Jeho.Attack >= -1000 )  DmgPlayer = Math.max(Jeho.Attack + Batk - Adef, 0);      // Normal attack
			
		Fighters[0].HP = Fighters[0].HP - DmgPlayer;
		Fighters[1].HP = Fighters[1].HP - DmgOponent;

		ResultText += "You did " + Integer.toString(DmgOponent) + " damage. ";
		ResultText += "Opponent did " + Integer.toString(DmgPlayer) + " damage. ";

		// Healing comes after damage and is capped at the fighter's starting HP, so a fighter at 0
		// HP can be healed back above zero before the defeat checks below.
		Fighters[0].HP = Math.min(Fighters[0].HP + Moje.Heal, maxHealth1);
		Fighters[1].HP = Math.min(Fighters[1].HP + Jeho.Heal, maxHealth2);

		// The played card's next-turn bonuses replace the previous ones instead of adding to them.
		Fighters[0].AtPlus = Moje.AtNext;
		Fighters[0].DfPlus = Moje.DfNext;
		Fighters[1].AtPlus = Jeho.AtNext;
		Fighters[1].DfPlus = Jeho.DfNext;

		// The player's death is checked last, so when both fighters reach 0 HP the fight counts as
		// a loss.
		EndFight = false;
		if (Fighters[1].HP <= 0) {
		ResultText += "Opponent was defeated. ";
		PlayerWon = true;
		EndFight = true;
		}
		if (Fighters[0].HP <= 0) {
		ResultText += "You died! ";
		PlayerWon = false;
		EndFight = true;
		}
		
		HealthView hv1 = (HealthView) findViewById(R.id.HealthBar2);
		HealthView hv2 = (HealthView) findViewById(R.id.HealthBar1);
    	hv1.setHealth(Fighters[0].HP);
    	hv2.setHealth(Fighters[1].HP);
    	hv1.invalidate();
    	hv2.invalidate();

		// Played cards go to Replenish, where Reshuffle later returns them to the deck; the hand
		// slots are removed by index.
		Fighters[0].Replenish.add(Moje);
		Fighters[0].Hand.remove(xCard);
		
		Fighters[1].Replenish.add(Jeho);
		Fighters[1].Hand.remove(xJehoCard);
		
		// One card is drawn per side to refill the hands; with both deck and hand empty, a full
		// reshuffle and redraw happens instead.
		GetCard(0);
		GetCard(1);
		
		UpdateImages();
        
        View v = getWindow().getDecorView().findViewById(android.R.id.content);
    	((TextView)v.findViewById(R.id.TextUnder)).setText(ResultText);
    	try{
    		((ImageView) v.findViewById(R.id.IVPlayerCard)).setImageDrawable(gamebook.getDrawableFromString(Moje.Image));
    		((ImageView) v.findViewById(R.id.IVOponentCard)).setImageDrawable(gamebook.getDrawableFromString(Jeho.Image));
    		((ImageView) v.findViewById(R.id.IVPlayer)).setImageDrawable(gamebook.getDrawableFromString(Fighters[0].Image));
    		((ImageView) v.findViewById(R.id.IVOponent)).setImageDrawable(gamebook.getDrawableFromString(Fighters[1].Image));
    	}catch(AndroidException e){}
    	

		// VIEW FLIPPER
		ViewFlipper VSF = ( ViewFlipper) findViewById(R.id.FlipperSouboj);
		// Shows the result screen; ClickFightscreen decides what the next tap does.
		VSF.setDisplayedChild(2);
		
		
	}
	
	public void ClickFightscreen(View v){
		// After the last round the tap leaves the fight with the recorded outcome; otherwise it
		// returns to the hand view.
		if (EndFight) changeToBook(PlayerWon);
		else {
			ViewFlipper VSF = ( ViewFlipper) findViewById(R.id.FlipperSouboj);
			VSF.setDisplayedChild(0);
		}
	}
	
	public void UpdateImages(){
		for (int i = 0; i < 2; i++) {
  	    	for (int j = 0; j < 5; j++) {
  	    		// Slot j is visible only while that fighter holds more than j cards, so empty
  	    		// slots disappear as the hand shrinks.
  	    		if (Fighters[i].Hand.size()<=j) CardViews[i][j].setVisibility(View.INVISIBLE);
  	    		else 
  	    		{
  	    			CardViews[i][j].setVisibility(View.VISIBLE);
  	    			try {
  						CardViews[i][j].setImageDrawable(gamebook.getDrawableFromString(Fighters[i].Hand.get(j).Image));
  					} catch (AndroidException E) {
  						E.printStackTrace();
  					}
  	    		}
  	    	}
  	    }
	}
	

	public void ShowInfoCard(int p, int c){
	    ViewFlipper VSF;
        View v = getWindow().getDecorView().findViewById(android.R.id.content);
		SelInfoP = p;
		SelInfoC = c;
		
		// Visibility is set before the negative check, so closing with (-1,-1) leaves the play
		// button visible for the next player card.
		if (p == 1) v.findViewById(R.id.PlayCardView).setVisibility(View.INVISIBLE);
		else v.findViewById(R.id.PlayCardView).setVisibility(View.VISIBLE);
		// Negative arguments close the info view: the text is cleared and the hand view shown
		// again.
		if ((p < 0)||(c < 0)) {
			((TextView)v.findViewById(R.id.Centertext)).setText("" );
			VSF =( ViewFlipper) findViewById(R.id.FlipperSouboj);
			VSF.setDisplayedChild(0);
		}
		else
		{
			
			((TextView)v.findViewById(R.id.Centertext)).setText(Fighters[p].Hand.get(c).Description);
			
			// An image that cannot be loaded leaves the previous card picture in place.
			try{
				((ImageView)v.findViewById(R.id.IVKarta)).setImageDrawable(gamebook.getDrawableFromString(Fighters[p].Hand.get(c).Image));
    		}catch(AndroidException e){}
			
			
			// INFO KARTA
			VSF =( ViewFlipper) findViewById(R.id.FlipperSouboj);
			VSF.setDisplayedChild(1);
		}
	}
	
	public void ClickIV(View v){
    	// Maps each card view to (fighter, slot): IVCT views are the opponent (1), IVCB views the
    	// player (0).
    	switch (v.getId()){
        case R.id.IVCT1:
        	ShowInfoCard(1,0);
        	break;
        case R.id.IVCT2:
        	ShowInfoCard(1,1);
            break;
        case R.id.IVCT3:
        	ShowInfoCard(1,2);
            break;
        case R.id.IVCT4:
        	ShowInfoCard(1,3);
        	break;
        case R.id.IVCT5:
        	ShowInfoCard(1,4);
        	break;
        case R.id.IVCB1:
        	ShowInfoCard(0,0);
	        break;
        case R.id.IVCB2:
        	ShowInfoCard(0,1);
	        break;
        case R.id.IVCB3:
        	ShowInfoCard(0,2);
	        break;
        case R.id.IVCB4:
        	ShowInfoCard(0,3);
	        break;
        case R.id.IVCB5:
        	ShowInfoCard(0,4);
	        break;
    	}
    }
	
	public void Centerclick(View v){
		// The negative pair is the signal ShowInfoCard uses to close the info view.
		ShowInfoCard(-1,-1);
	}

	@Override
	public boolean onDown(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean result = true;
		// Mostly vertical flings are reported as unhandled. A horizontal fling with equal start
		// and end X returns true without changing screens.
		if(Math.abs(velocityX) < Math.abs(velocityY))
			result = false;
		else if(e1.getRawX() < e2.getRawX()){
			swipeLeft();
		}else if(e1.getRawX() > e2.getRawX()){
			swipeRight();
		}
		
		return result;
	}
    public void swipeLeft(){
    	ViewFlipper VF = (ViewFlipper) findViewById(R.id.Flipper01);
		// Swipes cycle only between the book, the stats and the inventory.
		if(VF.getCurrentView() == VF.getChildAt(ID_GAMEBOOK))
			changeToStats();
		else if(VF.getCurrentView() == VF.getChildAt(ID_INVENTORY))
			changeToBook();
    }
    public void swipeRight(){
    	ViewFlipper VF = (ViewFlipper) findViewById(R.id.Flipper01);
		if(VF.getCurrentView() == VF.getChildAt(ID_GAMEBOOK))
			changeToInventory();
		else if(VF.getCurrentView() == VF.getChildAt(ID_STATS))
			changeToBook();
    }
    
    @Override
    public void onBackPressed(){
    	// The book and bookmarks return to the menu, which autosaves when game state exists; stats
    	// return to the book; the menu falls through to the default behaviour.
    	switch(currentFlipperID){
    	case ID_GAMEBOOK:
    		changeToMenu();
    		break;
    	case ID_BOOKMARKS:
    		changeToMenu();
    		break;
    	case ID_FIGHT:
			// From the hand view or the result view back goes to the menu; from the info view it
			// only returns to the hands.
			ViewFlipper VSF = ( ViewFlipper) findViewById(R.id.FlipperSouboj);
			switch(VSF.getDisplayedChild()){
			case 0:
				changeToMenu();
				break;
			case 1:
				//Nothing
				break;
			case 2:
				changeToMenu();
				break;
			default:
				return;
			}
			// The inner flipper is reset to the hands on every handled case, so a later return to
			// the fight starts there.
			VSF.setDisplayedChild(0);
    		break;
    	case ID_STATS:
    		changeToBook();
    		break;
    	case ID_INVENTORY:
    		// Inventory sub-screens 1 and 2 fall back to sub-screen 0; only from 0 does back leave
    		// for the book.
    		ViewFlipper invFlip = (ViewFlipper) findViewById(R.id.inventory_flipper);
    		switch(invFlip.getDisplayedChild()){
    		case 0:
    			changeToBook();
    			break;
    		case 1:
    			// Nothing
    			break;
    		case 2:
    			// Nothing
    			break;
			default:
				return;
    		}
    		invFlip.setDisplayedChild(0);
    		break;
    	case ID_MAINMENU:
    		super.onBackPressed();
    		break;
    	}
    }
	@Override
	public void onLongPress(MotionEvent e) {

	}
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		
		return false;
	}
	
	
	
	@Override
	public void onShowPress(MotionEvent e) {
		
	}
	
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		
		return false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent me) {
		// Events the detector does not consume go to the activity's default handling.
		return gestureDetector.onTouchEvent(me) ? true : super.onTouchEvent(me);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent me)
	{
	    // Every touch reaches the gesture detector first, before any view sees it.
	    boolean ret = gestureDetector.onTouchEvent(me);
	    if(!ret) {
	            ret = super.dispatchTouchEvent(me);
	    }
	    else{
        	// When the detector reports the event handled, for example a horizontal fling, it is
        	// not dispatched to the views and false is returned.
        	ret = false;
	    }
	    return ret;
	}


}
