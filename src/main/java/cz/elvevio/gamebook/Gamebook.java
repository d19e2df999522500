/*
 * Runs an Android gamebook. It holds the loaded sections, stats, items and enemies, draws the
 * current section's image, HTML text and choice buttons into one LinearLayout, and reacts to
 * button taps. startNewGame seeds a fresh GameState and enters section 1. goToSection then runs
 * the section's triggers through evaluateCondition and performAction, checks Health and builds
 * buttons with setButtonCount. buttonClick dispatches on the shared state field and the current
 * section's type: it moves to another section, hands a fight to the activity, or rolls a die. All
 * stats, variables, items, kills and visited sections live in gameState, so it must exist before
 * any section is shown.
 */
package cz.elvevio.gamebook;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Html;
import android.util.AndroidException;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.elvevio.androidTest.R;
import cz.elvevio.gamebook.action.Action;
import cz.elvevio.gamebook.action.ActionType;
import cz.elvevio.gamebook.action.AddItemAction;
import cz.elvevio.gamebook.action.ChangeStatAction;
import cz.elvevio.gamebook.action.ChangeVariableAction;
import cz.elvevio.gamebook.action.RemoveItemAction;
import cz.elvevio.gamebook.action.SetStatAction;
import cz.elvevio.gamebook.action.SetVariableAction;
import cz.elvevio.gamebook.choice.Choice;
import cz.elvevio.gamebook.choice.ConditionalGoto;
import cz.elvevio.gamebook.condition.Condition;
import cz.elvevio.gamebook.condition.ConditionType;
import cz.elvevio.gamebook.condition.EnemyKilledCondition;
import cz.elvevio.gamebook.condition.HasItemCondition;
import cz.elvevio.gamebook.condition.SectionVisitedCondition;
import cz.elvevio.gamebook.condition.StatHasValueCondition;
import cz.elvevio.gamebook.condition.UsesItemCondition;
import cz.elvevio.gamebook.condition.VariableHasValueCondition;
import cz.elvevio.gamebook.section.RollResultInfo;
import cz.elvevio.gamebook.section.Section;
import cz.elvevio.gamebook.section.SectionType;
import cz.elvevio.gamebook.section.Trigger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class Gamebook {
	
	//state
    enum State {None, Section, Fight, Roll, Error};
    /**
     * Tells buttonClick how to read a tap. It is Section while a section's own buttons are shown,
     * Fight after FIGHT! is tapped, Roll after a roll, Error after Error(), and None after endGame
     * or a finished ending.
     */
    State state;
    
    GameState gameState;
    Section currentSection;
    /**
     * Number of buttons currently attached to layout. It can be smaller than buttons.size()
     * because button objects are kept and reused, so setButtonCount compares against this, not the
     * list size.
     */
    int buttonsShown = 0;
    /**
     * Die value plus any stat bonus, kept between the ROLL! tap and the Continue tap so the Roll
     * case can pick the target section.
     */
    int rollResult;
    
    
    //GUI, Context and Activity objects
    MainActivity activity;
    ImageView point;
    LinearLayout layout;
    ImageView imageView;
    TextView mainTextView;
    /**
     * Only grows. Each button's position here is the index it reports to buttonClick, which is
     * also the choice index it stands for.
     */
    List<Button> buttons;
    
    
    //data objects
    List<Section> sectionList;
    List<Stat> statList;
    List<Item> itemList;
    List<Enemy> enemyList;
    
    
    Random rnd;
    /**
     * A single frame sequence shared by every section; it is cleared and refilled whenever an
     * animated image is shown.
     */
    MyAnimation animation;
    
    /**
     * The image view is added before the text view so the image sits above the text;
     * setButtonCount later appends buttons below both.
     */
    public Gamebook(MainActivity activity)
    {
    	this.activity = activity;
        layout = (LinearLayout)activity.findViewById(R.id.book_linear_layout);
        sectionList = new ArrayList<Section>();
        statList = new ArrayList<Stat>();
        itemList = new ArrayList<Item>();
        enemyList = new ArrayList<Enemy>();
        buttons = new ArrayList<Button>();
        
        rnd = new Random();
        
        imageView = new ImageView(activity);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        imageView.setLayoutParams(params);
        imageView.setAdjustViewBounds(true);
        layout.addView(imageView);
        
        mainTextView = new TextView(activity);
        LayoutParams textParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mainTextView.setLayoutParams(textParams);
        // getDimension already returns pixels for the device, so the size is set in raw px to
        // avoid scaling it twice.
        mainTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.section_font_size));
        layout.addView(mainTextView);
	    mainTextView.setTextColor(Color.BLACK);
	    mainTextView.setTypeface(Typeface.SERIF);
	    mainTextView.setPadding(10, 10, 10, 0);
		animation = new MyAnimation(activity);
    }
    
    
    /**
     * Stats must be seeded before goToSection, because the Health check and stat conditions read
     * gameState.Stats. Section ID 1 is the starting section.
     */
    public void startNewGame()
    {
        gameState = new GameState();
        for (Stat stat : statList)
        {
            gameState.Stats.put(stat.getName(), stat.getInitialValue());
        }
        
        goToSection(1);
    }
    
    
    /**
     * Clears the screen and drops the game state; any later tap falls into the None case and only
     * removes buttons.
     */
    public void endGame()
    {
    	state = State.None;
    	gameState = null;
        mainTextView.setText("");
        setButtonCount(0);
    }
    
    
    // looks up a resource by its file name without the extension
    Drawable getDrawableFromString(String s, @SuppressWarnings("rawtypes") Class resClass) throws AndroidException
    {
    	// Drops everything from the first dot and lowercases the rest to match a resource field
    	// name, e.g. "Cave.PNG" becomes "cave".
    	s = s.split("\\.")[0].toLowerCase();
    	int drawableID;
    	
		try
		{
			// Reads the static int field of that name from the given R class by reflection. Any
			// failure becomes AndroidException, so callers treat it as "not found".
			drawableID = resClass.getField(s).getInt(null);
		}
		catch(Exception e)
		{
			throw new AndroidException("Could not find Drawable " + s);
		}

    	return activity.getResources().getDrawable(drawableID);
    }

    /**
     * The default lookup searches R.raw.
     */
    Drawable getDrawableFromString(String s) throws AndroidException
    {
    	return getDrawableFromString(s, R.raw.class);
    }
    
    
    // frames are resources named <name>1, <name>2, ... until the first missing one
    void updateAnimationFromString(String s) throws AndroidException
    {
    	String key;
    	animation.clear();
        s = s.split("\\.")[0].toLowerCase();
    	for(int i = 1;; i++)
    	{
    	    try
    	    {
                key = s + i;
    	    	animation.addFrame(getDrawableFromString(key));
    	    }
    	    catch(AndroidException e)
    	    {
    	    	if (i == 1)
    	    		throw e;
    	    	break;
    	    }
    	}
		// The owner view is attached only after all frames are added.
		animation.setOwnerView(imageView);
    }

    
    /**
     * MyInt acts as an out-parameter; output is left untouched when parsing fails.
     */
    private boolean tryParse(String s, MyInt output)
    	{boolean b;
    	try
    	{
    		output.val = Integer.parseInt(s);
    		b = true;
    	}
    	catch(NumberFormatException e)
    	{
    		b = false;
    	}
    	return b;
    	}
    
    
    /**
     * An absent key and a null value both give false and leave output untouched.
     */
    private boolean tryGetValue(Map<String, Integer> map, String s, MyInt output)
    	{Integer a;boolean b;
    	a = map.get(s);
    	if (a == null)
    	{
    		b = false;
    	}
    	else
    	{
    		b = true;
    		output.val = a;
    	}
    	return b;
    	}
    /**
     * Same lookup for integer keys, used for item ID to count.
     */
    private boolean tryGetValue(Map<Integer, Integer> map, Integer s, MyInt output)
    	{Integer a;boolean b;
    	a = map.get(s);
    	if (a == null)
    	{
    		b = false;
    	}
    	else
    	{
    		b = true;
    		output.val = a;
    	}
    	return b;
    	}
    
    
    /**
     * Default entry: triggers run and the Health check applies.
     */
    void goToSection(int sectionID)
    {
    	goToSection(sectionID, true, false);
    }
    /**
     * An unknown ID shows an error screen and stops instead of throwing.
     */
    void goToSection(int sectionID, boolean runTriggers, boolean skipHealthCheck)
    {
    	Section section;
    	try
    	{
    		section = getSectionByID(sectionID);
    	}
    	catch (AndroidException e)
    	{
    		Error("Invalid section ID: " + sectionID);
    		return;
    	}
    	goToSection(section, runTriggers, skipHealthCheck);
    }
    void goToSection(Section section)
    {
        goToSection(section, true, false);
    }
    void goToSection(Section section, boolean runTriggers, boolean skipHealthCheck)
    {
        // Nothing is drawn or changed while the activity reports an error.
        if (!activity.error)
    	{
	        state = State.Section;
	        gameState.currentSectionID = section.getID();
	        currentSection = section;
	        // The ID is added on every entry, including redisplays from hideStats and death
	        // redirects.
	        gameState.SectionsVisited.add(section.getID());
	        // The previous section's text, image and animation are cleared first, so a missing
	        // image never leaves the old one on screen.
	        mainTextView.setText("");
	        imageView.setVisibility(View.GONE);
	        imageView.setImageDrawable(null);
	        animation.stop();
	        if (section.getImageName() != null)
	        {
	        	// a leading '*' marks an animation
	        	if (section.getImageName().startsWith("*"))
	        	{
	        		try
	        		{
	        			updateAnimationFromString(section.getImageName().substring(1));
	        			animation.start(500);
	        			imageView.setVisibility(View.VISIBLE);
	        		}
	        		catch(AndroidException e)
	        		{
	    	        	// A missing animation or image is reported inline above the section text,
	    	        	// and the section still plays.
	    	        	mainTextView.append(e.getMessage() + "\n\n");
	        		}
	        	}
	        	else
	        	{
		            try
		            {
		                imageView.setImageDrawable(getDrawableFromString(section.getImageName()));
	        			imageView.setVisibility(View.VISIBLE);
		            }
		            catch(AndroidException e)
		            {
			        	mainTextView.append("Image \"" + section.getImageName() + "\" not found.\n\n");
		            }
	        	}
	        }
	        // Appended, not set, so any image error message stays above the text.
	        mainTextView.append(Html.fromHtml(section.getText()));
		    // Triggers run before the Health check, so a trigger that drops Health to 0 sends the
		    // player to the death redirect in this same call.
		    if (runTriggers)
	        	runTriggers(section);
		    
	
		    // skipHealthCheck is true for the death redirect itself, so a death section shown at
		    // Health 0 does not redirect again forever. hideStats also passes true.
		    if (skipHealthCheck || gameState.Stats.get("Health") > 0)
		    {
			    switch (section.getType())
			    {
			    case Normal:
			    	// One button per choice. Hidden ones stay in the layout as GONE, so button i
			    	// still maps to choice i in buttonClick.
			    	setButtonCount(section.choices.size());
			    	for (int i=0;i<section.choices.size();i++)
			    	{
			    		Condition c = section.choices.get(i).getAppearCondition();
			    		if (c == null || evaluateCondition(c))
			    		{
				            buttons.get(i).setText(Html.fromHtml(section.choices.get(i).getText()));
				            buttons.get(i).setVisibility(View.VISIBLE);
			    		}
			    		else
			    		{
				            buttons.get(i).setVisibility(View.GONE);
				            buttons.get(i).setText("This button should be invisible");
			    		}
			    	}
			    	break;
			    case Fight:
			    	setButtonCount(1);
			        buttons.get(0).setText("FIGHT!"); 
			    	break;
			    case Roll:
			    	setButtonCount(1);
			    	buttons.get(0).setText("ROLL!");
			    	break;
			    case Win:
			    	setButtonCount(1);
			    	buttons.get(0).setText("THE END (victory)");
			    	break;
			    case Lose:
			    	setButtonCount(1);
			    	buttons.get(0).setText("THE END (defeat)");
			    	break;
			    }
			    
			    // The button and text changes alter the layout height, so the background is
			    // resized after them.
			    updateBackgroundImageView();
			    
			    activity.changeToBook();
		    }
		    else
		    {
				// Triggers run in the death section but its health check is skipped.
				goToSection(section.getDeathRedirect(), true, true);
		    }
    	}
    }
    
    
    // stretches the background image to the taller of the root view and the book layout
    void updateBackgroundImageView()
    {
    	final ImageView iv = (ImageView)activity.findViewById(R.id.background_image_view);
	    ViewTreeObserver vto = layout.getViewTreeObserver();
	    vto.addOnGlobalLayoutListener (new ViewTreeObserver.OnGlobalLayoutListener() {
	        @Override
	        public void onGlobalLayout() {
	        	try
	        	{
					layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	        		int h1 = activity.findViewById(R.id.rootapp).getHeight();
					int h2 = layout.getHeight();
					iv.getLayoutParams().height = Math.max(h1, h2);
					iv.requestLayout();
	        	}
	        	catch (Exception e)
	        	{
	        		// Any exception is printed and swallowed; the background keeps its previous
	        		// height.
	        		System.out.println("Caught exception " + e + " in onGlobalLayout.");
	        	}
	        }
	    });
    }
    
    
    /**
     * Triggers run in list order, so an earlier action can change a value that a later trigger's
     * condition reads.
     */
    void runTriggers(Section section)
    {
    	if (section.triggers == null)
    		return;

    	for (Trigger t : section.triggers)
    	{
    		if (t.getCondition() == null || evaluateCondition(t.getCondition()))
    		{
    			performAction(t.getAction());
    		}
    	}
    }
    
    
    /**
     * Comparisons use the sign of compareTo against the cmp character '<', '=' or '>'; any other
     * character gives false. isNot then inverts the outcome.
     */
    boolean evaluateCondition(Condition condition)
    	{boolean result = false;
    	HasItemCondition hic;
    	UsesItemCondition uic;
    	EnemyKilledCondition ekc;
    	SectionVisitedCondition svc;
    	StatHasValueCondition shvc;
    	VariableHasValueCondition vhvc;
        MyInt value1 = new MyInt();
        MyInt value2 = new MyInt();
        Integer compareResult;
    	switch (condition.getType())
    	{
    	case HasItem:
    		hic = (HasItemCondition)condition;
    		// A missing item counts as 0. For example, item 7 absent with count 1 and '<' gives 0
    		// < 1, which is true.
    		if (!tryGetValue(gameState.Items, hic.getID(), value1))
    		{
    			value1.val = 0;
    		}
            compareResult = value1.compareTo(hic.getCount());
    		if	(		compareResult <	0	&& hic.getCmp() == '<'
    				||  compareResult ==0	&& hic.getCmp() == '='
    				||	compareResult >	0	&& hic.getCmp() == '>')
    		{result = true;}else{result = false;}
    		break;
    		
    	case UsesItem:
    		uic = (UsesItemCondition)condition;
    		result = gameState.ItemsInUse.contains(uic.getID());
    		break;
    		
    	case EnemyKilled:
    		ekc = (EnemyKilledCondition)condition;
    		result = gameState.EnemiesKilled.contains(ekc.ID);
    		break;
    		
    	case SectionVisited:
    		svc = (SectionVisitedCondition)condition;
    		result = gameState.SectionsVisited.contains(svc.getID());
    		break;
    	
    	case StatHasValue:
    		shvc = (StatHasValueCondition)condition;
    		if (!tryGetValue(gameState.Stats, shvc.getName(), value1))
    		{
    			// A missing stat shows the error screen; result stays false before the isNot
    			// inversion.
    			Error("Stat not present: " + shvc.getName());
    			break;
    		}
    		// The right-hand value is resolved in order: integer literal, then stat name, then
    		// variable name. "Strength" fails to parse, so it is looked up as a stat.
    		if (tryParse(shvc.getValue(), value2))
    			compareResult = value1.compareTo(value2);
    		else
    		if (tryGetValue(gameState.Stats, shvc.getValue(), value2))
    			compareResult = value1.compareTo(value2);
    		else
    		if (tryGetValue(gameState.Variables, shvc.getValue(), value2))
    			compareResult = value1.compareTo(value2);
    		else
    		{
    			// When nothing resolves, the break leaves result false before the isNot inversion.
    			compareResult = value1.compareTo(0);
    			break;
    		}
    		if	(		compareResult <	0	&& shvc.getCmp() == '<'
    				||  compareResult ==0	&& shvc.getCmp() == '='
    				||	compareResult >	0	&& shvc.getCmp() == '>')
    		{result = true;}else{result = false;}
    		break;
    		
    	case VariableHasValue:
    		vhvc = (VariableHasValueCondition)condition;
    		if (!tryGetValue(gameState.Variables, vhvc.getName(), value1))
    		{
    			// An unset variable is stored as 0, so evaluating a condition creates it and it
    			// then appears in getStatsString.
    			value1.val = 0;
    			gameState.Variables.put(vhvc.getName(), value1.val);
    		}
    		if (tryParse(vhvc.getValue(), value2))
    			compareResult = value1.compareTo(value2);
    		else
    		if (tryGetValue(gameState.Stats, vhvc.getValue(), value2))
    			compareResult = value1.compareTo(value2);
    		else
    		if (tryGetValue(gameState.Variables, vhvc.getValue(), value2))
    			compareResult = value1.compareTo(value2);
    		else
    		{
    			compareResult = value1.compareTo(0);
    			break;
    		}
    		if	(		compareResult <	0	&& vhvc.getCmp() == '<'
    				||  compareResult ==0	&& vhvc.getCmp() == '='
    				||	compareResult >	0	&& vhvc.getCmp() == '>')
    		{result = true;}else{result = false;}
    		break;
    	}
    	// Applies after every case, including the early breaks.
    	if (condition.isNot())
    	{
    		if (result)
    		{
    			result = false;
    		}
    		else
    		{
    			result = true;
    		}
    	}
    	return result;
    	}
    
    
    /**
     * Only mutates gameState; nothing on screen is refreshed here.
     */
    void performAction(Action action)
    	{
    	AddItemAction aia;
    	RemoveItemAction ria;
    	SetStatAction ssa;
    	ChangeStatAction csa;
    	SetVariableAction sva;
    	ChangeVariableAction cva;
        MyInt value = new MyInt();
    	
    	switch(action.getType())
    	{
    	case AddItem:
    		aia = (AddItemAction)action;
    		// Counts for the same item ID accumulate.
    		if (gameState.Items.containsKey(aia.ID))
    		{
    			gameState.Items.put(aia.ID, gameState.Items.get(aia.ID) + aia.count);
    		}
    		else
    		{
    			gameState.Items.put(aia.ID, aia.count);
    		}
    		break;
    	case RemoveItem:
    		ria = (RemoveItemAction)action;
    		if (gameState.Items.containsKey(ria.ID))
    		{
    			// If the count falls to zero or below, the item and its in-use mark are both
    			// removed. For example, 2 minus 3 gives -1, so the item is removed, HasItem sees 0
    			// and UsesItem gives false.
    			gameState.Items.put(ria.ID, gameState.Items.get(ria.ID) - ria.count);
    			if (gameState.Items.get(ria.ID) <= 0)
    			{
    				gameState.Items.remove(ria.ID);
    				gameState.ItemsInUse.remove(ria.ID);
    			}
    		}
    		break;
    	case ChangeStat:
    		csa = (ChangeStatAction)action;
    		if (!gameState.Stats.containsKey(csa.name))
    		{
    			Error("Stat not present: " + csa.name);
    		}
    		else
    		if (tryParse(csa.amount, value) || tryGetValue(gameState.Stats, csa.amount, value) || tryGetValue(gameState.Variables, csa.amount, value))
        		gameState.Stats.put(csa.name, gameState.Stats.get(csa.name) + value.val);
    		break;
    	case SetStat:
    		ssa = (SetStatAction)action;
    		if (!gameState.Stats.containsKey(ssa.name))
    		{
    			Error("Stat not present: " + ssa.name);
    		}
    		else
    		if (tryParse(ssa.value, value) || tryGetValue(gameState.Stats, ssa.value, value) || tryGetValue(gameState.Variables, ssa.value, value))
        		gameState.Stats.put(ssa.name, value.val);
        	else
        		gameState.Stats.put(ssa.name, 0);
    		break;
    	case ChangeVariable:
    		cva = (ChangeVariableAction)action;
    		// A missing variable starts at 0. For example, absent "gold" with amount "5" becomes
    		// 5.
    		if (!gameState.Variables.containsKey(cva.name))
    		{
    			gameState.Variables.put(cva.name, 0);
    		}
    		if (tryParse(cva.Amount, value) || tryGetValue(gameState.Stats, cva.Amount, value) || tryGetValue(gameState.Variables, cva.Amount, value))
        		gameState.Variables.put(cva.name, gameState.Variables.get(cva.name) + value.val);
    		break;
    	case SetVariable:
    		sva = (SetVariableAction)action;
    		// SetVariable creates the variable if needed; an unresolvable value stores 0.
    		if (tryParse(sva.value, value) || tryGetValue(gameState.Stats, sva.value, value) || tryGetValue(gameState.Variables, sva.value, value))
        		gameState.Variables.put(sva.name, value.val);
    		else
        		gameState.Variables.put(sva.name, 0);
    		break;
    	}
    	}
    	
    
    /**
     * Replaces the text and removes all buttons. With state set to Error, any later tap only
     * clears buttons.
     */
    void Error(String message)
    	{
        state = State.Error;
        mainTextView.setText(message);
        setButtonCount(0);
    	}
    
    
    /**
     * First creates button objects until at least count exist. It then attaches those from
     * buttonsShown up to count-1 and detaches from buttonsShown-1 down to count. For example,
     * going from 3 shown to 1 removes indices 2 and 1; going from 1 to 4 adds indices 1, 2 and 3.
     */
    void setButtonCount(int count)
    	{int i;
        for(i=buttons.size();i<count;i++)
       {
            addNewButton();
        }
        for (i=buttonsShown;i<count;i++)
        {
            Button but = buttons.get(i);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            // 5 px gap above each attached button.
            params.topMargin = 5;
            layout.addView(but, params);
        }
        for (i=buttonsShown-1;i>=count;i--)
            layout.removeView(buttons.get(i));
        // A button that a choice's condition hid is shown again for whatever it shows next.
        for (i=0;i<count;i++)
            buttons.get(i).setVisibility(View.VISIBLE);
        buttonsShown = count;
    	}
    
    
    void addNewButton()
    {
        // Captured as the list size before the add, so each button reports its own fixed position
        // in buttons; buttons are never removed from the list, so that index stays valid.
        final int i;
        LayoutParams params;
    	params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        Button button = new Button(activity);
        button.setLayoutParams(params);
        button.setTextColor(Color.BLACK);
        ColorDrawable colorUnpressed = new ColorDrawable(Color.argb(22, 64, 64, 0));
        ColorDrawable colorPressed = new ColorDrawable(Color.argb(58, 96, 96, 32));
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[] { android.R.attr.state_pressed }, colorPressed);
        // StateListDrawable uses the first matching state, and the empty set matches anything, so
        // the pressed state must be added before it.
        states.addState(new int[] { }, colorUnpressed);
        button.setBackgroundDrawable(states);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.choice_font_size));
        button.setTypeface(Typeface.SERIF);
        i = buttons.size();
        button.setOnClickListener(new View.OnClickListener()
            {
            @Override
            public void onClick(View v)
            {
                try
                {
                    buttonClick(i);
                }
                catch (AndroidException e)
                {
                    Error("Cannot create button");
                }
            }
        });
        buttons.add(button);
    }
    
    
    /**
     * Dispatches first on state, then on the current section's type.
     */
    private void buttonClick(int buttonIndex) throws AndroidException
    {
        Section section = currentSection;
        switch (state)
        {
        case Section:

            switch (section.getType())
            {
            case Normal:
            	Choice c = section.choices.get(buttonIndex);
    	    	// The first conditional goto whose condition holds wins; otherwise the choice's
    	    	// default goto is used.
    	    	if (c.conditionalGotos != null)
    	    		for (ConditionalGoto cg : c.conditionalGotos)
    	    		{
    	    			if (evaluateCondition(cg.getCondition()))
    	    			{
    	    				goToSection(cg.getSectionID());
    	    				return;
    	    			}
    	    		}
    	    	goToSection(c.getDefaultGoto());
            	break;
            	
            case Fight:
            	// The enemy, cards and gameState go to the activity. state becomes Fight so the
            	// next taps land in the Fight case.
            	Enemy e = getEnemyByID(section.getFightInfo().getEnemyID());
                activity.changeToSouboj(e, section.getFightInfo().cards, gameState);
                state = State.Fight;
                break;
                
            case Roll:
                state = State.Roll;
                String statName;
                // nextInt(6)+1 gives 1 to 6. A named stat is added, so a roll of 4 with that stat
                // at 3 gives 7. The single Continue button then resolves it.
                rollResult = rnd.nextInt(6)+1;
                statName = section.getRollInfo().getStat();
                mainTextView.append("\n\nYou've rolled " + rollResult + ".");
                if (statName != null && !statName.equals(""))
                	rollResult+=gameState.Stats.get(statName);
                if (statName != null && !statName.equals(""))
                	mainTextView.append("\nYour " + statName + " was added to the result, yielding " + rollResult + ".");
                setButtonCount(1);
	        	buttons.get(0).setText("Continue");
	        	updateBackgroundImageView();
                break;
            
            case Win:
            case Lose:
            	// Clears the screen and image, deletes the "autosave" file from app storage, and
            	// returns to the menu.
            	state = State.None;
            	mainTextView.setText("");
            	setButtonCount(0);
            	animation.stop();
    		    imageView.setVisibility(View.GONE);
    		    imageView.setImageDrawable(null);
            	activity.deleteFile("autosave");
            	activity.changeToMenu(true);
            	break;
            }
            break;
            
        case Fight:
        	// FIGHT! tapped again, from the book shown during the card fight, returns to that fight.
        	if (activity.inFight)
        	{
        		activity.changeToSouboj();
        		break;
        	}
        	// Index 0 records the enemy as killed, then enters the win section; index 1 enters the
        	// lose section.
        	if (buttonIndex == 0) // won fight
        	{	
        		gameState.EnemiesKilled.add(section.getFightInfo().getEnemyID());
        		goToSection(section.getFightInfo().getWinSectionID());
        	}
        	else
        	if (buttonIndex == 1) // lost fight
        	{
        		goToSection(section.getFightInfo().getLoseSectionID());
        	}
        	break;
        	
        case Roll:
        	if (buttonIndex == 0) // clicked GOTO
        	{
        		// Results are checked in list order, and the first whose upTo is strictly greater
        		// wins. For example, a result of 7 with thresholds 4 and 8 picks the second. If
        		// none is greater, the else goto is used.
        		for (RollResultInfo rri : section.getRollInfo().results)
        		{
        			if (rollResult < rri.getUpTo())
        			{
        		        goToSection(rri.getGoTo());
        		        return;
        			}
        		}
        		goToSection(section.getRollInfo().getElseGoto());
        		return;
        	}
        	else
        	if (buttonIndex == 1) // clicked ROLL again
        	{
            	String statName;
                rollResult = rnd.nextInt(6)+1;
                statName = section.getRollInfo().getStat();
                if (statName != null && !statName.equals(""))
                	rollResult+=gameState.Stats.get(statName);
                mainTextView.setText("*** Roll result: " + rollResult + " ***");
        	}
        	break;
        	
        // A tap in these states only removes the buttons.
        case Error:
        case None:
        	setButtonCount(0);
        	break;
        }
    }
    
    
    /**
     * Builds the plain-text stats report. Items and enemies are shown by name, falling back to the
     * raw ID when the lookup fails. gameState must not be null.
     */
    public String getStatsString()
    	{StringBuilder sb = new StringBuilder();
        sb.append("STATS:\n");
        for (Map.Entry<String, Integer> entry : gameState.Stats.entrySet())
        {
            sb.append(entry.getKey());
            sb.append(" = ");
            sb.append(entry.getValue());
            sb.append("\n");
        }
        sb.append("\nITEMS:\n");
        for (Map.Entry<Integer, Integer> entry : gameState.Items.entrySet())
        {
        	try
        	{
        		sb.append(getItemByID(entry.getKey()).getName());
        	}
        	catch(AndroidException e)
        	{
        		sb.append(entry.getKey());
        	}
            sb.append(" (");
            sb.append(entry.getValue());
            sb.append(")");
            if (gameState.ItemsInUse.contains(entry.getKey()))
            	sb.append(" [in use]");
            sb.append("\n");
        }
        sb.append("\nVARIABLES:\n");
        for (Map.Entry<String, Integer> entry : gameState.Variables.entrySet())
        {
            sb.append(entry.getKey());
            sb.append(" = ");
            sb.append(entry.getValue());
            sb.append("\n");
        }
        sb.append("\nENEMIES KILLED:\n");
        for (int id : gameState.EnemiesKilled)
        {
        	try
        	{
        		sb.append(getEnemyByID(id).getName());
        	}
        	catch(AndroidException e)
        	{
        		sb.append(id);
        	}
        	sb.append("\n");
        }
        sb.append("\nSECTIONS VISITED:\n");
        for (int id : gameState.SectionsVisited)
        {
    		sb.append(id);
    		sb.append(" ");
        }
    	return sb.toString();
    	}
    
    
    /**
     * Redraws the current section without rerunning its triggers or the Health redirect, so
     * returning from the stats view does not apply actions twice.
     */
    public void hideStats()
    {
    	goToSection(currentSection, false, true);
    }
    
    
    /**
     * Linear search that returns the first match; a miss throws AndroidException, which
     * goToSection turns into an error screen.
     */
    Section getSectionByID(int id) throws AndroidException
    	{
    	for(Section s : sectionList)
    		if (s.getID() == id)
    			return s;
		throw new AndroidException("Section \"" + id + "\" not found.");
    	}
    
    
    /**
     * Linear search that returns the first enemy with the ID; buttonClick lets the exception
     * propagate, and getStatsString falls back to the raw ID.
     */
    Enemy getEnemyByID(int id) throws AndroidException
		{
    	for (Enemy e : enemyList)
    		if (e.getID() == id)
    				return e;
    	throw new AndroidException("Enemy \"" + id + "\" not found.");
		}
    
    
    /**
     * Linear search that returns the first item with the ID; getStatsString falls back to the raw
     * ID on a miss.
     */
    Item getItemByID(int id) throws AndroidException
		{
    	for (Item i : itemList)
    		if (i.getID() == id)
    		{
    			return i;
    		}
    	throw new AndroidException("Item \"" + id + "\" not found.");
		}
    
    
    /**
     * Matches stat names by exact, case-sensitive equals and returns the first match.
     */
    Stat getStatByName(String name) throws AndroidException
    {
    	for (Stat st : statList)
    		if (st.getName().equals(name))
    			return st;
    	throw new AndroidException("Enemy \"" + name + "\" not found.");
    }
    
}
