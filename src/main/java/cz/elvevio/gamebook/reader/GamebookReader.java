/*
 * Parses a gamebook written in a small XML-like markup into stats, items, enemies and sections,
 * and appends each new object to one of four caller-supplied lists as soon as its opening tag is
 * read. read() drives a state machine: fetchNextToken splits the input into tags and text runs,
 * each ReadState accepts only the child tags of one element, and the fetch helpers pull a single
 * value followed by its matching closing tag. Two pieces of state are shared between calls:
 * parsingText changes how fetchNextToken treats whitespace inside a <text> element, and
 * lastTokenLineIndex/lastTokenColumnIndex give each error its position. Malformed input stops
 * parsing with a GamebookReaderException, and whatever was already appended stays in the lists.
 */
package cz.elvevio.gamebook.reader;

import cz.elvevio.gamebook.Card;
import cz.elvevio.gamebook.Enemy;
import cz.elvevio.gamebook.Item;
import cz.elvevio.gamebook.Stat;
import cz.elvevio.gamebook.action.Action;
import cz.elvevio.gamebook.action.AddItemAction;
import cz.elvevio.gamebook.action.ChangeStatAction;
import cz.elvevio.gamebook.action.ChangeVariableAction;
import cz.elvevio.gamebook.action.RemoveItemAction;
import cz.elvevio.gamebook.action.SetStatAction;
import cz.elvevio.gamebook.action.SetVariableAction;
import cz.elvevio.gamebook.choice.Choice;
import cz.elvevio.gamebook.choice.ConditionalGoto;
import cz.elvevio.gamebook.condition.Condition;
import cz.elvevio.gamebook.condition.EnemyKilledCondition;
import cz.elvevio.gamebook.condition.HasItemCondition;
import cz.elvevio.gamebook.condition.SectionVisitedCondition;
import cz.elvevio.gamebook.condition.StatHasValueCondition;
import cz.elvevio.gamebook.condition.UsesItemCondition;
import cz.elvevio.gamebook.condition.VariableHasValueCondition;
import cz.elvevio.gamebook.section.FightInfo;
import cz.elvevio.gamebook.section.RollInfo;
import cz.elvevio.gamebook.section.RollResultInfo;
import cz.elvevio.gamebook.section.Section;
import cz.elvevio.gamebook.section.SectionType;
import cz.elvevio.gamebook.section.Trigger;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds one input stream and four destination lists, all given at construction; a single read()
 * call consumes the stream through MyReader and fills the lists in document order.
 */
public class GamebookReader {
	/**
	 * Parser states used by read(). Each state other than Start, End and Undefined stands for an
	 * element whose children are being read, and it decides which tags may come next. Undefined
	 * only seeds the parent-state slots that let condition, action and card states return to the
	 * element that opened them.
	 */
	private enum ReadState
	{
		Undefined,
		Start,
		Gamebook,
		Stats,
		Items,
		Enemies,
		Sections,
		Stat,
		Item,
		Enemy,
		Section,
		ItemDescription,
		ItemCards,
		EnemyCards,
		SectionText,
		SectionTriggers,
		SectionChoices,
		SectionFightInfo,
		SectionRollInfo,
		Trigger,
		Choice,
		HasItemCondition,
		UsesItemCondition,
		EnemyKilledCondition,
		SectionVisitedCondition,
		StatHasValueCondition,
		VariableHasValueCondition,
		AddItemAction,
		RemoveItemAction,
		SetStatAction,
		ChangeStatAction,
		SetVariableAction,
		ChangeVariableAction,
		ChoiceText,
		ChoiceAppearCondition,
		ChoiceConditionalGoto,
		FightInfoCards,
		RollResult,
		Card,
		CardDescription,
		End
	}
	
	/**
	 * Set by fetchNextToken when it returns <text> and cleared when it returns </text>. Section
	 * text and choice text both set it; item and card descriptions do not. While it is true,
	 * whitespace in front of a tag is returned as its own token instead of being dropped.
	 */
	boolean parsingText = false;
	
	/**
	 * Read from its current position by read(), through a MyReader wrapper created there.
	 */
	InputStream istream;
	
	/**
	 * Caller-owned lists that read() appends to. Each new Stat, Item, Enemy or Section is added
	 * before its child elements are parsed and is then filled in place. Earlier contents are kept,
	 * and a failed parse leaves partly built entries at the end.
	 */
	List<Stat> destinationStatList;
	List<Item> destinationItemList;
	List<Enemy> destinationEnemyList;
	List<Section> destinationSectionList;
	
	/**
	 * Only stores its arguments; nothing is read until read() is called.
	 */
	public GamebookReader(InputStream istream, List<Stat> destinationStatList, List<Item> destinationItemList, List<Enemy> destinationEnemyList, List<Section> destinationSectionList)
	{
		this.istream=istream;
		
		this.destinationStatList=destinationStatList;
		this.destinationItemList=destinationItemList;
		this.destinationEnemyList=destinationEnemyList;
		this.destinationSectionList=destinationSectionList;
	}
	
	/**
	 * Runs the state machine until the input ends. Each iteration fetches one token and handles it
	 * by the current state. An opening tag either moves into a child state, usually after creating
	 * a new object and attaching it, or, for single-value elements, reads the value and its
	 * closing tag at once through the fetch helpers. A closing tag moves back to the parent state.
	 * The method returns normally only when input runs out in state End, that is, after
	 * </gamebook> followed by nothing but whitespace.
	 */
	public void read() throws GamebookReaderException
	{
		// MyReader supplies the single-character peek and read used by fetchNextToken, along with
		// the line and column numbers used for error positions.
		MyReader reader = new MyReader(istream);
		//CHECKSTYLE:OFF
		ReadState state = ReadState.Start;
		// Conditions, actions and cards can each sit under more than one parent element, so the
		// state to return to on their closing tag is saved here when they open. One slot per kind
		// is enough because none of these elements accepts another element of its own kind inside
		// it.
		ReadState conditionParentState=ReadState.Undefined;
		ReadState actionParentState=ReadState.Undefined;
		ReadState cardParentState=ReadState.Undefined;
		
		// The object most recently opened at each level. Child states write into these, so each
		// one is meaningful only while its element, or one of its children, is still open.
		Stat newStat=null;
		Item newItem=null;
		Enemy newEnemy=null;
		Section newSection=null;
		Trigger newTrigger=null;
		Choice newChoice=null;
		Condition newCondition=null;
		Action newAction=null;
		ConditionalGoto newConditionalGoto=null;
		RollResultInfo newRollResult=null;
		Card newCard=null;
		
		// Shared buffer for the four free-text states: item description, section text, choice text
		// and card description. It is created on the first token inside the element and set back
		// to null when the closing tag stores the text.
		StringBuilder textBuilder=null;
		
		while (true)
		{
			String token = fetchNextToken(reader);
			
			// fetchNextToken returns an empty string only when no characters are left, so this is
			// the single end-of-input check. Ending in any state but End means an element was left
			// open; for example, a file that stops after </sections> without </gamebook>.
			if (token.equals(""))
			{
				if (state!=ReadState.End)
					throw new GamebookReaderException("Unexpected end of file.", lastTokenLineIndex, lastTokenColumnIndex);
				return;
			}
			
			switch (state)
			{
				// The first token must be the root tag. Whitespace before it is dropped by
				// fetchNextToken because parsingText starts false.
				case Start:
					if (token.equals("<gamebook>"))
						state=ReadState.Gamebook;
					else
						throw new GamebookReaderException("Expected root element <gamebook> but found @.",token, lastTokenLineIndex, lastTokenColumnIndex);
					
					break;
					
				// The four top-level blocks may come in any order and more than once, because each
				// closing tag just returns here; a second <stats> block appends further stats to
				// the same list.
				case Gamebook:
					if (token.equals("<stats>"))
						state=ReadState.Stats;
					else if (token.equals("<items>"))
						state=ReadState.Items;
					else if (token.equals("<enemies>"))
						state=ReadState.Enemies;
					else if (token.equals("<sections>"))
						state=ReadState.Sections;
					else if (token.equals("</gamebook>"))
						state=ReadState.End;
					else
						throw new GamebookReaderException("Unexpected <gamebook> subtoken @.",token, lastTokenLineIndex, lastTokenColumnIndex);
					
					break;
				
				// Every container state follows one pattern: its child tag creates an object, adds
				// it to the list at once and enters the child state, its own closing tag returns
				// to Gamebook, and anything else throws.
				case Stats:
					if (token.equals("<stat>"))
					{
						state=ReadState.Stat;
						newStat = new Stat();
						// Added before its fields are read, so the stat is already in
						// destinationStatList even if a later token fails.
						destinationStatList.add(newStat);
					}
					else if (token.equals("</stats>"))
						state=ReadState.Gamebook;
					else
						throw new GamebookReaderException("Unexpected <stats> subtoken @.",token, lastTokenLineIndex, lastTokenColumnIndex);
					
					break;
				
				case Items:
					if (token.equals("<item>"))
					{
						state=ReadState.Item;
						newItem = new Item();
						destinationItemList.add(newItem);
					}
					else if (token.equals("</items>"))
						state=ReadState.Gamebook;
					else
						throw new GamebookReaderException("Unexpected <items> subtoken @.",token, lastTokenLineIndex, lastTokenColumnIndex);
					
					break;
					
				case Enemies:
					if (token.equals("<enemy>"))
					{
						state=ReadState.Enemy;
						newEnemy=new Enemy();
						destinationEnemyList.add(newEnemy);
					}
					else if (token.equals("</enemies>"))
						state=ReadState.Gamebook;
					else
						throw new GamebookReaderException("Unexpected <enemies> subtoken @.",token, lastTokenLineIndex, lastTokenColumnIndex);
					
					break;
					
				case Sections:
					if (token.equals("<section>"))
					{
						state=ReadState.Section;
						newSection=new Section();
						destinationSectionList.add(newSection);
					}
					else if (token.equals("</sections>"))
						state=ReadState.Gamebook;
					else
						throw new GamebookReaderException("Unexpected <sections> subtoken @.",token, lastTokenLineIndex, lastTokenColumnIndex);
					
					break;
					
				// Single-value children read their content and closing tag in one step, so
				// <name>Strength</name> is consumed here as three tokens and the state stays Stat.
				// A repeated child calls the setter again.
				case Stat:
					if (token.equals("<name>"))
					{
						newStat.setName(fetchPlainText(reader));
						fetchClosingTag(reader,token);
					}
					else if (token.equals("<initial_value>"))
					{
						// fetchInteger accepts negative numbers, whereas ids, hit points and
						// counts elsewhere go through fetchPositiveInteger.
						newStat.setInitialValue(fetchInteger(reader));
						fetchClosingTag(reader,token);
					}
					else if (token.equals("</stat>"))
						state=ReadState.Stats;
					else
						throw new GamebookReaderException("Unexpected <stat> subtoken @.",token, lastTokenLineIndex, lastTokenColumnIndex);
					
					break;
					
				case Item:
					if (token.equals("<id>"))
					{
						// Ids go through fetchPositiveInteger, so <id>-1</id> is rejected but
						// <id>0</id> is accepted.
						newItem.setID(fetchPositiveInteger(reader));
						fetchClosingTag(reader,token);
					}
					else if (token.equals("<name>"))
					{
						newItem.setName(fetchPlainText(reader));
						fetchClosingTag(reader,token);
					}
					else if (token.equals("<description>"))
						state=ReadState.ItemDescription;
					else if (token.equals("<image>"))
					{
						newItem.setImageName(fetchPlainText(reader));
						fetchClosingTag(reader,token);
					}
					else if (token.equals("<attack_bonus>"))
					{
						newItem.setAttackBonus(fetchInteger(reader));
						fetchClosingTag(reader,token);
					}
					else if (token.equals("<defense_bonus>"))
					{
						newItem.setDefenseBonus(fetchInteger(reader));
						fetchClosingTag(reader,token);
					}
					else if (token.equals("<cards>"))
					{
						state=ReadState.ItemCards;
						// A fresh list is assigned each time <cards> opens, so a second <cards>
						// block in the same item replaces the first list instead of adding to it.
						newItem.cards=new ArrayList<Card>();
					}
					else if (token.equals("</item>"))
						state=ReadState.Items;
					else
						throw new GamebookReaderException("Unexpected <item> subtoken @.",token, lastTokenLineIndex, lastTokenColumnIndex);
					
					break;
					
				case Enemy:
					if (token.equals("<id>"))
					{
						newEnemy.setID(fetchPositiveInteger(reader));
						fetchClosingTag(reader,token);
					}
					else if (token.equals("<name>"))
					{
						newEnemy.setName(fetchPlainText(reader));
						fetchClosingTag(reader,token);
					}
					else if (token.equals("<image>"))
					{
						newEnemy.setImageName(fetchPlainText(reader));
						fetchClosingTag(reader,token);
					}
					else if (token.equals("<hp>"))
					{
						newEnemy.setHP(fetchPositiveInteger(reader));
						fetchClosingTag(reader,token);
					}
					else if (token.equals("<attack>"))
					{
						newEnemy.setAttack(fetchInteger(reader));
						fetchClosingTag(reader, token);
					}
					else if (token.equals("<defense>"))
					{
						newEnemy.setDefense(fetchInteger(reader));
						fetchClosingTag(reader, token);
					}
					else if (token.equals("<cards>"))
					{
						state=ReadState.EnemyCards;
						newEnemy.cards=new ArrayList<Card>();
					}
					else if (token.equals("</enemy>"))
						state=ReadState.Enemies;
					else
						throw new GamebookReaderException("Unexpected <enemy> subtoken @.",token, lastTokenLineIndex, lastTokenColumnIndex);
					
					break;
					
				// <type> must come before <choices>, <fight> or <roll>, because those tags check
				// the section type at the moment they are read. With <type>Fight</type> first, a
				// later <fight> passes and a <choices> is rejected.
				case Section:
					if (token.equals("<id>"))
					{
						newSection.setID(fetchPositiveInteger(reader));
						fetchClosingTag(reader,token);
					}
					else if (token.equals("<type>"))
					{
						newSection.setType(fetchSectionTypeValue(reader));
						fetchClosingTag(reader,token);
					}
					else if (token.equals("<image>"))
					{
						newSection.setImageName(fetchPlainText(reader));
						fetchClosingTag(reader,token);
					}
					else if (token.equals("<text>"))
						state=ReadState.SectionText;
					else if (token.equals("<triggers>"))
					{
						state=ReadState.SectionTriggers;
						newSection.triggers=new ArrayList<Trigger>();
					}
					else if (token.equals("<death_redirect>"))
					{
						newSection.setDeathRedirect(fetchPositiveInteger(reader));
						fetchClosingTag(reader,token);
					}
					else if (token.equals("<choices>"))
					{
						if (newSection.getType()!=SectionType.Normal)
							throw new GamebookReaderException("Only normal sections can contain <choices>.", lastTokenLineIndex, lastTokenColumnIndex);
						state=ReadState.SectionChoices;
						newSection.choices=new ArrayList<Choice>();
					}
					else if (token.equals("<fight>"))
					{
						if (newSection.getType()!=SectionType.Fight)
							throw new GamebookReaderException("Only fight sections can contain <fight>.", lastTokenLineIndex, lastTokenColumnIndex);
						state=ReadState.SectionFightInfo;
						// The FightInfo object created here is afterwards reached only through
						// getFightInfo(), both by SectionFightInfo and by FightInfoCards.
						newSection.setFightInfo(new FightInfo());
					}
					else if (token.equals("<roll>"))
					{
						if (newSection.getType()!=SectionType.Roll)
							throw new GamebookReaderException("Only roll sections can contain <roll>.", lastTokenLineIndex, lastTokenColumnIndex);
						state=ReadState.SectionRollInfo;
						newSection.setRollInfo(new RollInfo());
					}
					else if (token.equals("</section>"))
						state=ReadState.Sections;
					else
						throw new GamebookReaderException("Unexpected <section> subtoken @.",token, lastTokenLineIndex, lastTokenColumnIndex);
					
					break;
					
				// Description text may mix plain text with the inline tags accepted by
				// isSupportedHtmlTag; any other tag throws. Because parsingText is false here,
				// whitespace in front of a tag is dropped: a line break between </b> and <i>
				// vanishes, joining them as "</b><i>". Text tokens still keep their own leading
				// and trailing spaces, so "A <b>big</b> sword" survives intact.
				case ItemDescription:
				{
					// Created before the token is examined so that an empty element such as
					// <description></description> stores an empty string instead of failing on a
					// null builder.
					if (textBuilder==null)
						textBuilder = new StringBuilder();
					
					if (isSupportedHtmlTag(token))
						textBuilder.append(token);
					else if (token.equals(""))
						throw new GamebookReaderException("Expected HTML text or </description> but found end of file.", lastTokenLineIndex, lastTokenColumnIndex);
					else if (token.equals("</description>"))
					{
						state=ReadState.Item;
						// Trimming removes the line breaks and indentation around the whole text,
						// and each remaining newline becomes <br/>. Indentation after inner line
						// breaks was already skipped by fetchNextToken, so "Line one", a newline,
						// then an indented "Line two" is stored as "Line one<br/>Line two".
						newItem.setDescription(textBuilder.toString().trim().replaceAll("\\n", "<br/>"));
						textBuilder=null;
					}
					else if (token.charAt(0)=='<')
						throw new GamebookReaderException("Expected HTML text or </description> but found @.",token, lastTokenLineIndex, lastTokenColumnIndex);
					else
						textBuilder.append(token);
					
					break;
				}
				
				case ItemCards:
					if (token.equals("<card>"))
					{
						// Remembers ItemCards so that </card> in the shared Card state comes back
						// here; the same Card state also serves EnemyCards and FightInfoCards.
						cardParentState=state;
						state=ReadState.Card;
						newCard = new Card();
						newItem.cards.add(newCard);
					}
					else if (token.equals("</cards>"))
						state=ReadState.Item;
					else
						throw new GamebookReaderException("Unexpected <cards> subtoken @.",token, lastTokenLineIndex, lastTokenColumnIndex);
					
					break;
					
				case EnemyCards:
					if (token.equals("<card>"))
					{
						cardParentState=state;
						state=ReadState.Card;
						newCard = new Card();
						newEnemy.cards.add(newCard);
					}
					else if (token.equals("</cards>"))
						state=ReadState.Enemy;
					else
						throw new GamebookReaderException("Unexpected <cards> subtoken @.",token, lastTokenLineIndex, lastTokenColumnIndex);
					
					break;
					
				// Same handling as ItemDescription, except that parsingText is on here because
				// <text> was just returned. fetchNextToken therefore also hands back the
				// whitespace between tags. For example, "<b>A</b>", a newline, then "<i>B</i>"
				// yields a separate newline token and ends as "<b>A</b><br/><i>B</i>".
				case SectionText:
				{
					if (textBuilder==null)
						textBuilder = new StringBuilder();
					
					if (isSupportedHtmlTag(token))
						textBuilder.append(token);
					else if (token.equals(""))
						throw new GamebookReaderException("Expected HTML text or </text> but found end of file.", lastTokenLineIndex, lastTokenColumnIndex);
					else if (token.equals("</text>"))
					{
						state=ReadState.Section;
						newSection.setText(textBuilder.toString().trim().replaceAll("\\n", "<br/>"));
						textBuilder=null;
					}
					else if (token.charAt(0)=='<')
						throw new GamebookReaderException("Expected HTML text or </text> but found @.",token, lastTokenLineIndex, lastTokenColumnIndex);
					else
						textBuilder.append(token);
					
					break;
				}
				
				// Each <trigger> appends a new Trigger to the section's list; its condition and
				// action are then read in the Trigger state.
				case SectionTriggers:
					if (token.equals("<trigger>"))
					{
						state=ReadState.Trigger;
						newTrigger=new Trigger();
						newSection.triggers.add(newTrigger);
					}
					else if (token.equals("</triggers>"))
						state=ReadState.Section;
					else
						throw new GamebookReaderException("Unexpected <triggers> subtoken @.",token, lastTokenLineIndex, lastTokenColumnIndex);
					
					break;
					
				case SectionChoices:
					if (token.equals("<choice>"))
					{
						state=ReadState.Choice;
						newChoice=new Choice();
						// Created with the choice because the Choice state checks this list's size
						// when <goto> or <else_goto> arrives, even if no <conditional_goto> was
						// ever opened.
						newChoice.conditionalGotos=new ArrayList<ConditionalGoto>();
						newSection.choices.add(newChoice);
					}
					else if (token.equals("</choices>"))
						state=ReadState.Section;
					else
						throw new GamebookReaderException("Unexpected <choices> subtoken @.",token, lastTokenLineIndex, lastTokenColumnIndex);
					
					break;
					
				// Inside <fight>, <enemy> holds an enemy id read as a number, not an enemy
				// definition as under <enemies>; fetchClosingTag still expects </enemy> after it.
				case SectionFightInfo:
					if (token.equals("<enemy>"))
					{
						newSection.getFightInfo().setEnemyID(fetchPositiveInteger(reader));
						fetchClosingTag(reader, token);
					}
					else if (token.equals("<win_section>"))
					{
						newSection.getFightInfo().setWinSectionID(fetchPositiveInteger(reader));
						fetchClosingTag(reader,token);
					}
					else if (token.equals("<lose_section>"))
					{
						newSection.getFightInfo().setLoseSectionID(fetchPositiveInteger(reader));
						fetchClosingTag(reader,token);
					}
					else if (token.equals("<cards>"))
					{
						state=ReadState.FightInfoCards;
						newSection.getFightInfo().cards=new ArrayList<Card>();
					}
					else if (token.equals("</fight>"))
						state=ReadState.Section;
					else
						throw new GamebookReaderException("Unexpected <fight> subtoken @.",token, lastTokenLineIndex, lastTokenColumnIndex);
					
					break;
					
				// Inside <roll>, <stat> holds a stat name as plain text, unlike the <stat> element
				// under <stats>. Each <result> adds one RollResultInfo, and <else_goto> holds a
				// single section id.
				case SectionRollInfo:
					if (token.equals("<stat>"))
					{
						newSection.getRollInfo().setStat(fetchPlainText(reader));
						fetchClosingTag(reader,token);
					}
					else if (token.equals("<result>"))
					{
						state=ReadState.RollResult;
						newRollResult=new RollResultInfo();
						newSection.getRollInfo().results.add(newRollResult);
					}
					else if (token.equals("<else_goto>"))
					{
						newSection.getRollInfo().setElseGoto(fetchPositiveInteger(reader));
						fetchClosingTag(reader,token);
					}
					else if (token.equals("</roll>"))
						state=ReadState.Section;
					else
						throw new GamebookReaderException("Unexpected <roll> subtoken @.",token, lastTokenLineIndex, lastTokenColumnIndex);
					
					break;
					
				// A trigger takes one of six condition elements and one of six action elements, in
				// either order. Each opening tag creates the object, attaches it to the trigger
				// and records Trigger as the state to return to. A second condition or action tag
				// in the same trigger passes a new object to setCondition or setAction again.
				case Trigger:
					if (token.equals("<has_item_condition>"))
					{
						conditionParentState=state;
						state=ReadState.HasItemCondition;
						newCondition=new HasItemCondition();
						newTrigger.setCondition(newCondition);
					}
					else if (token.equals("<uses_item_condition>"))
					{
						conditionParentState=state;
						state=ReadState.UsesItemCondition;
						newCondition=new UsesItemCondition();
						newTrigger.setCondition(newCondition);
					}
					else if (token.equals("<enemy_killed_condition>"))
					{
						conditionParentState=state;
						state=ReadState.EnemyKilledCondition;
						newCondition=new EnemyKilledCondition();
						newTrigger.setCondition(newCondition);
					}
					else if (token.equals("<section_visited_condition>"))
					{
						conditionParentState=state;
						state=ReadState.SectionVisitedCondition;
						newCondition=new SectionVisitedCondition();
						newTrigger.setCondition(newCondition);
					}
					else if (token.equals("<stat_has_value_condition>"))
					{
						conditionParentState=state;
						state=ReadState.StatHasValueCondition;
						newCondition=new StatHasValueCondition();
						newTrigger.setCondition(newCondition);
					}
					else if (token.equals("<variable_has_value_condition>"))
					{
						conditionParentState=state;
						state=ReadState.VariableHasValueCondition;
						newCondition=new VariableHasValueCondition();
						newTrigger.setCondition(newCondition);
					}
					else if (token.equals("<add_item_action>"))
					{
						actionParentState=state;
						state=ReadState.AddItemAction;
						newAction=new AddItemAction();
						newTrigger.setAction(newAction);
					}
					else if (token.equals("<remove_item_action>"))
					{
						actionParentState=state;
						state=ReadState.RemoveItemAction;
						newAction=new RemoveItemAction();
						newTrigger.setAction(newAction);
					}
					else if (token.equals("<set_stat_action>"))
					{
						actionParentState=state;
						state=ReadState.SetStatAction;
						newAction=new SetStatAction();
						newTrigger.setAction(newAction);
					}
					else if (token.equals("<change_stat_action>"))
					{
						actionParentState=state;
						state=ReadState.ChangeStatAction;
						newAction=new ChangeStatAction();
						newTrigger.setAction(newAction);
					}
					else if (token.equals("<set_variable_action>"))
					{
						actionParentState=state;
						state=ReadState.SetVariableAction;
						newAction=new SetVariableAction();
						newTrigger.setAction(newAction);
					}
					else if (token.equals("<change_variable_action>"))
					{
						actionParentState=state;
						state=ReadState.ChangeVariableAction;
						newAction=new ChangeVariableAction();
						newTrigger.setAction(newAction);
					}
					else if (token.equals("</trigger>"))
						state=ReadState.SectionTriggers;
					else
						throw new GamebookReaderException("Unexpected <trigger> subtoken @.",token, lastTokenLineIndex, lastTokenColumnIndex);
					break;
					
				// The goto layouts accepted are a single <goto>, or one or more <conditional_goto>
				// elements followed by one <else_goto>. For example, conditional, conditional,
				// else passes, while <goto> followed by <conditional_goto> fails because the
				// default goto is already non-zero. <text> and <appear_condition> may appear
				// anywhere among these.
				case Choice:
					if (token.equals("<text>"))
						state=ReadState.ChoiceText;
					else if (token.equals("<appear_condition>"))
						state=ReadState.ChoiceAppearCondition;
					else if (token.equals("<conditional_goto>"))
					{
						if (newChoice.getDefaultGoto()!=0) //<conditional_goto> cannot be preceded by <else_goto> or <goto>. They are always the last thing.
							throw new GamebookReaderException("<conditional_goto> cannot be preceded by <else_goto> or <goto>.", lastTokenLineIndex, lastTokenColumnIndex);
						state=ReadState.ChoiceConditionalGoto;
						newConditionalGoto = new ConditionalGoto();
						newChoice.conditionalGotos.add(newConditionalGoto);
					}
					else if (token.equals("<else_goto>"))
					{
						if (newChoice.getDefaultGoto()!=0) //<else_goto> can be used only when no <goto> or <else_goto had preceded. This is the only way how to enforce that <else_goto> can appear only once.
							throw new GamebookReaderException("Attempting to set default choice target using token <else_goto> but it has already been set either by <goto> or <else_goto>.", lastTokenLineIndex, lastTokenColumnIndex);
						if (newChoice.conditionalGotos.size()==0) //<else_goto> cannot be used without previous <conditional_goto>. In that case <goto> is used instead.
							throw new GamebookReaderException("Cannot use <else_goto> without preceding use of <conditional_goto>, <goto> should be used instead.", lastTokenLineIndex, lastTokenColumnIndex);
						
						newChoice.setDefaultGoto(fetchPositiveInteger(reader));
						fetchClosingTag(reader,token);
					}
					else if (token.equals("<goto>"))
					{
						if (newChoice.getDefaultGoto()!=0) //<goto> can be used only when no <goto> or <else_goto had preceded. This is the only way how to enforce that <goto> can appear only once.
							throw new GamebookReaderException("Attempting to set default choice target using token <goto> but it has already been set either by <goto> or <else_goto>.", lastTokenLineIndex, lastTokenColumnIndex);
						if (newChoice.conditionalGotos.size()!=0) //<goto> cannot be used with previous <conditional_goto>. In that case <else_goto> is used instead.
							throw new GamebookReaderException("Cannot use <goto> with preceding use of <conditional_goto>, <else_goto> should be used instead.", lastTokenLineIndex, lastTokenColumnIndex);
						
						newChoice.setDefaultGoto(fetchPositiveInteger(reader));
						fetchClosingTag(reader,token);
					}
					else if (token.equals("</choice>"))
						state=ReadState.SectionChoices;
					else
						throw new GamebookReaderException("Unexpected <choice> subtoken @.",token, lastTokenLineIndex, lastTokenColumnIndex);
					
					break;
					
				// Condition states fill the object held in newCondition, cast to the type matching
				// the state. <not/> arrives as one self-closing token, so it sets the flag without
				// fetching a closing tag. The closing tag returns to conditionParentState, which
				// is Trigger, ChoiceAppearCondition or ChoiceConditionalGoto.
				case HasItemCondition:
					if (token.equals("<id>"))
					{
						((HasItemCondition)newCondition).setID(fetchPositiveInteger(reader));
						fetchClosingTag(reader,token);
					}
					else if (token.equals("<cmp>"))
					{
						((HasItemCondition)newCondition).setCmp(fetchCmpChar(reader));
						// <cmp> takes one of the words equal, less or more, which fetchCmpChar
						// turns into '=', '<' or '>'.
						fetchClosingTag(reader,token);
					}
					else if (token.equals("<count>"))
					{
						((HasItemCondition)newCondition).setCount(fetchPositiveInteger(reader));
						fetchClosingTag(reader,token);
					}
					else if (token.equals("<not/>"))
					{
						((HasItemCondition)newCondition).setNot(true);
					}
					else if (token.equals("</has_item_condition>"))
						state=conditionParentState;
					else
						throw new GamebookReaderException("Unexpected <has_item_condition> subtoken @.",token, lastTokenLineIndex, lastTokenColumnIndex);
					
					break;
					
				case UsesItemCondition:
					if (token.equals("<id>"))
					{
						((UsesItemCondition)newCondition).setID(fetchPositiveInteger(reader));
						fetchClosingTag(reader,token);
					}
					else if (token.equals("<not/>"))
					{
						((UsesItemCondition)newCondition).setNot(true);
					}
					else if (token.equals("</uses_item_condition>"))
						state=conditionParentState;
					else
						throw new GamebookReaderException("Unexpected <uses_item_condition> subtoken @.",token, lastTokenLineIndex, lastTokenColumnIndex);
					
					break;
					
				case EnemyKilledCondition:
					if (token.equals("<id>"))
					{
						((EnemyKilledCondition)newCondition).ID=fetchPositiveInteger(reader);
						fetchClosingTag(reader,token);
					}
					else if (token.equals("<not/>"))
					{
						((EnemyKilledCondition)newCondition).setNot(true);
					}
					else if (token.equals("</enemy_killed_condition>"))
						state=conditionParentState;
					else
						throw new GamebookReaderException("Unexpected <enemy_killed_condition> subtoken @.",token, lastTokenLineIndex, lastTokenColumnIndex);
				
					break;
					
				case SectionVisitedCondition:
					if (token.equals("<id>"))
					{
						((SectionVisitedCondition)newCondition).setID(fetchPositiveInteger(reader));
						fetchClosingTag(reader,token);
					}
					else if (token.equals("<not/>"))
					{
						((SectionVisitedCondition)newCondition).setNot(true);
					}
					else if (token.equals("</section_visited_condition>"))
						state=conditionParentState;
					else
						throw new GamebookReaderException("Unexpected <section_visited_condition> subtoken @.",token, lastTokenLineIndex, lastTokenColumnIndex);
				
					break;
					
				// <value> is read with fetchPlainText and kept as a string, so no number check is
				// made here; the same holds in VariableHasValueCondition.
				case StatHasValueCondition:
					if (token.equals("<name>"))
					{
						((StatHasValueCondition)newCondition).setName(fetchPlainText(reader));
						fetchClosingTag(reader,token);
					}
					else if (token.equals("<cmp>"))
					{
						((StatHasValueCondition)newCondition).setCmp(fetchCmpChar(reader));
						fetchClosingTag(reader,token);
					}
					else if (token.equals("<value>"))
					{
						((StatHasValueCondition)newCondition).setValue(fetchPlainText(reader));
						fetchClosingTag(reader,token);
					}
					else if (token.equals("<not/>"))
					{
						((StatHasValueCondition)newCondition).setNot(true);
					}
					else if (token.equals("</stat_has_value_condition>"))
						state=conditionParentState;
					else
						throw new GamebookReaderException("Unexpected <stat_has_value_condition> subtoken @.",token, lastTokenLineIndex, lastTokenColumnIndex);
				
					break;
				
				case VariableHasValueCondition:
					if (token.equals("<name>"))
					{
						((VariableHasValueCondition)newCondition).setName(fetchPlainText(reader));
						fetchClosingTag(reader,token);
					}
					else if (token.equals("<cmp>"))
					{
						((VariableHasValueCondition)newCondition).setCmp(fetchCmpChar(reader));
						fetchClosingTag(reader,token);
					}
					else if (token.equals("<value>"))
					{
						((VariableHasValueCondition)newCondition).setValue(fetchPlainText(reader));
						fetchClosingTag(reader,token);
					}
					else if (token.equals("<not/>"))
					{
						((VariableHasValueCondition)newCondition).setNot(true);
					}
					else if (token.equals("</variable_has_value_condition>"))
						state=conditionParentState;
					else
						throw new GamebookReaderException("Unexpected <variable_has_value_condition> subtoken @.",token, lastTokenLineIndex, lastTokenColumnIndex);
					
					break;
					
				// Action states mirror the condition states: newAction is cast to the type
				// matching the state, and the closing tag returns to actionParentState. Only the
				// Trigger state saves that slot, so actions always return to Trigger.
				case AddItemAction:
					if (token.equals("<id>"))
					{
						((AddItemAction)newAction).ID=fetchPositiveInteger(reader);
						fetchClosingTag(reader,token);
					}
					else if (token.equals("<count>"))
					{
						((AddItemAction)newAction).count=fetchPositiveInteger(reader);
						fetchClosingTag(reader,token);
					}
					else if (token.equals("</add_item_action>"))
						state=actionParentState;
					else
						throw new GamebookReaderException("Unexpected <add_item_action> subtoken @.",token, lastTokenLineIndex, lastTokenColumnIndex);
				
					break;
				
				case RemoveItemAction:
					if (token.equals("<id>"))
					{
						((RemoveItemAction)newAction).ID=fetchPositiveInteger(reader);
						fetchClosingTag(reader,token);
					}
					else if (token.equals("<count>"))
					{
						((RemoveItemAction)newAction).count=fetchPositiveInteger(reader);
						fetchClosingTag(reader,token);
					}
					else if (token.equals("</remove_item_action>"))
						state=actionParentState;
					else
						throw new GamebookReaderException("Unexpected <remove_item_action> subtoken @.",token, lastTokenLineIndex, lastTokenColumnIndex);
				
					break;
					
				// Names, values and amounts of stat and variable actions are read with
				// fetchPlainText and stay strings here.
				case SetStatAction:
					if (token.equals("<name>"))
					{
						((SetStatAction)newAction).name=fetchPlainText(reader);
						fetchClosingTag(reader, token);
					}
					else if (token.equals("<value>"))
					{
						((SetStatAction)newAction).value=fetchPlainText(reader);
						fetchClosingTag(reader, token);
					}
					else if (token.equals("</set_stat_action>"))
						state=actionParentState;
					else
						throw new GamebookReaderException("Unexpected <set_stat_action> subtoken @.",token, lastTokenLineIndex, lastTokenColumnIndex);
				
					break;
					
				case ChangeStatAction:
					if (token.equals("<name>"))
					{
						((ChangeStatAction)newAction).name=fetchPlainText(reader);
						fetchClosingTag(reader, token);
					}
					else if (token.equals("<amount>"))
					{
						((ChangeStatAction)newAction).amount=fetchPlainText(reader);
						fetchClosingTag(reader, token);
					}
					else if (token.equals("</change_stat_action>"))
						state=actionParentState;
					else
						throw new GamebookReaderException("Unexpected <change_stat_action> subtoken @.",token, lastTokenLineIndex, lastTokenColumnIndex);
				
					break;
					
				case SetVariableAction:
					if (token.equals("<name>"))
					{
						((SetVariableAction)newAction).name=fetchPlainText(reader);
						fetchClosingTag(reader, token);
					}
					else if (token.equals("<value>"))
					{
						((SetVariableAction)newAction).value=fetchPlainText(reader);
						fetchClosingTag(reader, token);
					}
					else if (token.equals("</set_variable_action>"))
						state=actionParentState;
					else
						throw new GamebookReaderException("Unexpected <set_variable_action> subtoken @.",token, lastTokenLineIndex, lastTokenColumnIndex);
				
					break;
					
				case ChangeVariableAction:
					if (token.equals("<name>"))
					{
						((ChangeVariableAction)newAction).name=fetchPlainText(reader);
						fetchClosingTag(reader, token);
					}
					else if (token.equals("<amount>"))
					{
						((ChangeVariableAction)newAction).Amount=fetchPlainText(reader);
						fetchClosingTag(reader, token);
					}
					else if (token.equals("</change_variable_action>"))
						state=actionParentState;
					else
						throw new GamebookReaderException("Unexpected <change_variable_action> subtoken @.",token, lastTokenLineIndex, lastTokenColumnIndex);
				
					break;
					
				// Choice text is neither trimmed nor converted to <br/>; it is stored as read and
				// then rejected if it holds any line break. parsingText is on here too, so a line
				// break between two inline tags arrives as its own newline token and also triggers
				// the multi-line error.
				case ChoiceText:
				{
					if (textBuilder==null)
						textBuilder = new StringBuilder();
					
					if (isSupportedHtmlTag(token))
						textBuilder.append(token);
					else if (token.equals(""))
						throw new GamebookReaderException("Expected HTML text or </text> but found end of file.", lastTokenLineIndex, lastTokenColumnIndex);
					else if (token.equals("</text>"))
					{
						state=ReadState.Choice;
						newChoice.setText(textBuilder.toString());
						textBuilder=null;
						
						if (newChoice.getText().contains("\r") || newChoice.getText().contains("\n"))
							throw new GamebookReaderException("Choices cannot have multi-line text.", lastTokenLineIndex, lastTokenColumnIndex);
					}
					else if (!token.equals(""))
					{
						if (token.charAt(0)=='<')
							throw new GamebookReaderException("Expected HTML text or </text> but found @.",token, lastTokenLineIndex, lastTokenColumnIndex);
						else
							textBuilder.append(token);
					}
					
					break;
				}
				
				// Holds one condition element for the choice, passed to setAppearCondition. The
				// condition's closing tag returns here, and then </appear_condition> returns to
				// Choice.
				case ChoiceAppearCondition:
					if (token.equals("<has_item_condition>"))
					{
						conditionParentState=state;
						state=ReadState.HasItemCondition;
						newCondition=new HasItemCondition();
						newChoice.setAppearCondition(newCondition);
					}
					else if (token.equals("<uses_item_condition>"))
					{
						conditionParentState=state;
						state=ReadState.UsesItemCondition;
						newCondition=new UsesItemCondition();
						newChoice.setAppearCondition(newCondition);
					}
					else if (token.equals("<enemy_killed_condition>"))
					{
						conditionParentState=state;
						state=ReadState.EnemyKilledCondition;
						newCondition=new EnemyKilledCondition();
						newChoice.setAppearCondition(newCondition);
					}
					else if (token.equals("<section_visited_condition>"))
					{
						conditionParentState=state;
						state=ReadState.SectionVisitedCondition;
						newCondition=new SectionVisitedCondition();
						newChoice.setAppearCondition(newCondition);
					}
					else if (token.equals("<stat_has_value_condition>"))
					{
						conditionParentState=state;
						state=ReadState.StatHasValueCondition;
						newCondition=new StatHasValueCondition();
						newChoice.setAppearCondition(newCondition);
					}
					else if (token.equals("<variable_has_value_condition>"))
					{
						conditionParentState=state;
						state=ReadState.VariableHasValueCondition;
						newCondition=new VariableHasValueCondition();
						newChoice.setAppearCondition(newCondition);
					}
					else if (token.equals("</appear_condition>"))
						state=ReadState.Choice;
					else
						throw new GamebookReaderException("Unexpected <appear_condition> subtoken @.",token, lastTokenLineIndex, lastTokenColumnIndex);
				
					break;
					
				// Each <conditional_goto> pairs a condition with a target section id. Here
				// <section> is a single id read as a number, not a section definition, and it is
				// closed with </section>.
				case ChoiceConditionalGoto:
					if (token.equals("<has_item_condition>"))
					{
						conditionParentState=state;
						state=ReadState.HasItemCondition;
						newCondition=new HasItemCondition();
						newConditionalGoto.setCondition(newCondition);
					}
					else if (token.equals("<uses_item_condition>"))
					{
						conditionParentState=state;
						state=ReadState.UsesItemCondition;
						newCondition=new UsesItemCondition();
						newConditionalGoto.setCondition(newCondition);
					}
					else if (token.equals("<enemy_killed_condition>"))
					{
						conditionParentState=state;
						state=ReadState.EnemyKilledCondition;
						newCondition=new EnemyKilledCondition();
						newConditionalGoto.setCondition(newCondition);
					}
					else if (token.equals("<section_visited_condition>"))
					{
						conditionParentState=state;
						state=ReadState.SectionVisitedCondition;
						newCondition=new SectionVisitedCondition();
						newConditionalGoto.setCondition(newCondition);
					}
					else if (token.equals("<stat_has_value_condition>"))
					{
						conditionParentState=state;
						state=ReadState.StatHasValueCondition;
						newCondition=new StatHasValueCondition();
						newConditionalGoto.setCondition(newCondition);
					}
					else if (token.equals("<variable_has_value_condition>"))
					{
						conditionParentState=state;
						state=ReadState.VariableHasValueCondition;
						newCondition=new VariableHasValueCondition();
						newConditionalGoto.setCondition(newCondition);
					}
					else if (token.equals("<section>"))
					{
						newConditionalGoto.setSectionID(fetchPositiveInteger(reader));
						fetchClosingTag(reader,token);
					}
					else if (token.equals("</conditional_goto>"))
						state=ReadState.Choice;
					else
						throw new GamebookReaderException("Unexpected <conditional_goto> subtoken @.",token, lastTokenLineIndex, lastTokenColumnIndex);
					
					break;
					
				// Cards for the fight are appended to the list inside the FightInfo created when
				// <fight> opened.
				case FightInfoCards:
					if (token.equals("<card>"))
					{
						cardParentState=state;
						state=ReadState.Card;
						newCard = new Card();
						newSection.getFightInfo().cards.add(newCard);
					}
					else if (token.equals("</cards>"))
						state=ReadState.SectionFightInfo;
					else
						throw new GamebookReaderException("Unexpected <cards> subtoken @.",token, lastTokenLineIndex, lastTokenColumnIndex);
					
					break;
					
				// Each <result> sets an <up_to> bound and a <goto> target on the RollResultInfo
				// already added to the roll's results, so results keep the order in which they
				// appear.
				case RollResult:
					if (token.equals("<up_to>"))
					{
						newRollResult.setUpTo(fetchPositiveInteger(reader));
						fetchClosingTag(reader,token);
					}
					else if (token.equals("<goto>"))
					{
						newRollResult.setGoTo(fetchPositiveInteger(reader));
						fetchClosingTag(reader,token);
					}
					else if (token.equals("</result>"))
						state=ReadState.SectionRollInfo;
					else
						throw new GamebookReaderException("Unexpected <result> subtoken @.",token, lastTokenLineIndex, lastTokenColumnIndex);
				
					break;
					
				// Card fields other than <count> use fetchInteger and may be negative; <count>
				// must be zero or more. </card> returns to whichever of ItemCards, EnemyCards or
				// FightInfoCards opened the card.
				case Card:
					if (token.equals("<attack>"))
					{
						newCard.setAttack(fetchInteger(reader));
						fetchClosingTag(reader,token);
					}
					else if (token.equals("<defense>"))
					{
						newCard.setDefense(fetchInteger(reader));
						fetchClosingTag(reader,token);
					}
					else if (token.equals("<passive_attack>"))
					{
						newCard.setPassiveAttack(fetchInteger(reader));
						fetchClosingTag(reader,token);
					}
					else if (token.equals("<passive_defense>"))
					{
						newCard.setPassiveDefense(fetchInteger(reader));
						fetchClosingTag(reader, token);
					}
					else if (token.equals("<paralyze>"))
					{
						newCard.setParalyze(fetchInteger(reader));
						fetchClosingTag(reader, token);
					}
					else if (token.equals("<shuffle>"))
					{
						newCard.setShuffle(fetchInteger(reader));
						fetchClosingTag(reader, token);
					}
					else if (token.equals("<heal>"))
					{
						newCard.setHeal(fetchInteger(reader));
						fetchClosingTag(reader, token);
					}
					else if (token.equals("<attack_next>"))
					{
						newCard.setAttackNext(fetchInteger(reader));
						fetchClosingTag(reader,token);
					}
					else if (token.equals("<defense_next>"))
					{
						newCard.setDefenseNext(fetchInteger(reader));
						fetchClosingTag(reader,token);
					}
					else if (token.equals("<count>"))
					{
						newCard.setCount(fetchPositiveInteger(reader));
						fetchClosingTag(reader,token);
					}
					else if (token.equals("<description>"))
						state=ReadState.CardDescription;
					else if (token.equals("<image>"))
					{
						newCard.setImageName(fetchPlainText(reader));
						fetchClosingTag(reader,token);
					}
					else if (token.equals("</card>"))
						state=cardParentState;
					else
						throw new GamebookReaderException("Unexpected <card> subtoken @.",token, lastTokenLineIndex, lastTokenColumnIndex);
					
					break;
					
				// Same text handling as ItemDescription, ending with the trim and newline-to-<br/>
				// conversion. The builder is released on </description>, so the next text element
				// starts empty.
				case CardDescription:
				{
					if (textBuilder==null)
						textBuilder = new StringBuilder();
					
					if (isSupportedHtmlTag(token))
						textBuilder.append(token);
					else if (token.equals(""))
						throw new GamebookReaderException("Expected HTML text or </description> but found end of file.", lastTokenLineIndex, lastTokenColumnIndex);
					else if (token.equals("</description>"))
					{
						state=ReadState.Card;
						newCard.setDescription(textBuilder.toString().trim().replaceAll("\\n", "<br/>"));
						textBuilder=null;
					}
					else if (token.charAt(0)=='<')
						throw new GamebookReaderException("Expected HTML text or </description> but found @.",token, lastTokenLineIndex, lastTokenColumnIndex);
					else
						textBuilder.append(token);
					
					break;
				}
					
				// Only whitespace may follow </gamebook>. fetchNextToken returns whitespace at the
				// very end of the file as a non-empty token (a final newline, for example), so it
				// is trimmed before the check; the next call then returns the empty string that
				// ends read().
				case End:
					if (!token.trim().equals(""))
						throw new GamebookReaderException("Expected end of file but found @.",token, lastTokenLineIndex, lastTokenColumnIndex);
					break;
						
				// Undefined is the only state without its own case. state is set only to literal
				// states or to a parent slot saved just before entering a child, so this branch
				// marks a state-machine error rather than bad input.
				default:
					throw new GamebookReaderException("Unexpected state "+state+".", lastTokenLineIndex, lastTokenColumnIndex);
			}
		}
	}
	
	/**
	 * Accepts exact matches only: six opening and six closing inline tags. Any other tag, such as
	 * <B> or <br>, makes the text states throw.
	 */
	boolean isSupportedHtmlTag(String text)
	{
		return text.equals("<b>") || text.equals("<i>") || text.equals("<u>") || text.equals("<s>") || text.equals("<sup>") || text.equals("<sub>") || text.equals("</b>") || text.equals("</i>") || text.equals("</u>") || text.equals("</s>") || text.equals("</sup>") || text.equals("</sub>"); 
	}

	/**
	 * Position of the start of the last token fetched, after its leading whitespace.
	 * fetchNextToken sets it, and every GamebookReaderException built with explicit coordinates
	 * uses it.
	 */
	int lastTokenLineIndex;
	int lastTokenColumnIndex;
	/**
	 * Reads one token and parses it with Integer.parseInt, so a sign is allowed but spaces are
	 * not. "<hp> 5</hp>" yields the token " 5" and fails, as does a number beyond the int range.
	 */
	int fetchInteger(MyReader reader) throws GamebookReaderException
	{
		String token = fetchNextToken(reader);
		
		if (token.equals(""))
			throw new GamebookReaderException("Expected integer but found end of file.", lastTokenLineIndex, lastTokenColumnIndex);
		
		try {
			return Integer.parseInt(token);
		}
		catch (NumberFormatException e)
		{
			throw new GamebookReaderException("Expected integer but found @.",token, lastTokenLineIndex, lastTokenColumnIndex);
		}
	}
	
	/**
	 * Rejects negative values only, so "0" is returned as 0.
	 */
	int fetchPositiveInteger(MyReader reader) throws GamebookReaderException
	{
		int value=fetchInteger(reader);
		
		if (value<0)
			throw new GamebookReaderException("Expected positive integer but found @.",Integer.toString(value), lastTokenLineIndex, lastTokenColumnIndex);
		return value;
	}
	
	/**
	 * Reads one plain-text token and parses each piece between single spaces; for example, "3 7
	 * 12" gives [3, 7, 12]. Two spaces in a row leave an empty piece, which fails to parse and
	 * throws.
	 */
	List<Integer> fetchPositiveIntegerList(MyReader reader) throws GamebookReaderException
	{
		List<Integer> list = new ArrayList<Integer>();
		String text = fetchPlainText(reader);
		String[] tokens = text.split(" ");
		for (int i=0;i<tokens.length;i++)
		{
			try 
			{
				list.add(Integer.parseInt(tokens[i]));
			}
			catch (NumberFormatException e)
			{
				throw new GamebookReaderException("Expected positive integer but found @.",tokens[i], lastTokenLineIndex, lastTokenColumnIndex);
			}
		}
		
		return list;
	}
	
	/**
	 * Enum.valueOf needs the exact constant name, so the text must match a SectionType name such
	 * as Normal, Fight or Roll, case included. Both exceptions it may throw are turned into a
	 * GamebookReaderException naming the token.
	 */
	SectionType fetchSectionTypeValue(MyReader reader) throws GamebookReaderException
	{
		String token = fetchNextToken(reader);
		
		if (token.equals(""))
			throw new GamebookReaderException("Expected enum value but found end of file.", lastTokenLineIndex, lastTokenColumnIndex);
		
		try {
			return Enum.valueOf(SectionType.class, token);
		}
		catch (NullPointerException e)
		{
			throw new GamebookReaderException("Expected enum value but found @.",token, lastTokenLineIndex, lastTokenColumnIndex);
		}
		catch (IllegalArgumentException e)
		{
			throw new GamebookReaderException("Expected enum value but found @.",token, lastTokenLineIndex, lastTokenColumnIndex);
		}
	}
	
	/**
	 * Returns the next token as long as it does not start with '<'. The token is not trimmed, so
	 * "<name>Strength </name>" yields "Strength " with its space. An empty element such as
	 * <name></name> fails, because the next token is then the closing tag.
	 */
	String fetchPlainText(MyReader reader) throws GamebookReaderException
	{
		String token = fetchNextToken(reader);
		
		if (token.equals(""))
			throw new GamebookReaderException("Expected plain text but found end of file.", lastTokenLineIndex, lastTokenColumnIndex);
		
		if (token.charAt(0)=='<')
			throw new GamebookReaderException("Expected plain text but found @.",token, lastTokenLineIndex, lastTokenColumnIndex);
		
		return token;
	}
	
	/**
	 * The symbols themselves cannot be written inside an element, since fetchNextToken treats '<'
	 * as the start of a tag and rejects '>' outside one; hence the word forms.
	 */
	char fetchCmpChar(MyReader reader) throws GamebookReaderException
	{
		String token = fetchNextToken(reader);
		char cmpChar;
		
		if (token.equals(""))
			throw new GamebookReaderException("Expected '<', '=', or '>' but found end of file.", lastTokenLineIndex, lastTokenColumnIndex);
		
		if (token.equals("equal"))
			cmpChar='=';
		else if (token.equals("less"))
			cmpChar='<';
		else if (token.equals("more"))
			cmpChar='>';
		else
			throw new GamebookReaderException("Expected '<', '=', or '>' but found @.",token, lastTokenLineIndex, lastTokenColumnIndex);
		
		return cmpChar;
	}
	
	/**
	 * Builds the expected closing tag from the opening one ("<hp>" gives "</hp>") and requires the
	 * very next token to be exactly that. Whitespace after the value was already absorbed into the
	 * value token or dropped before the tag, so it does not get in the way.
	 */
	void fetchClosingTag(MyReader reader, String openingTag) throws GamebookReaderException
	{
		String closingTag = "</"+openingTag.substring(1);
		String token = fetchNextToken(reader);
		
		if (!token.equals(closingTag))
			throw new GamebookReaderException("Expected "+closingTag+" but found @.",token, lastTokenLineIndex, lastTokenColumnIndex);
	}
	
	/**
	 * Returns the next tag, text run or (inside <text>) whitespace run, and an empty string at end
	 * of input. A tag runs from '<' to the next '>' and may contain no whitespace or '<'. A text
	 * run stops before the next '<', keeps its leading whitespace and drops the indentation after
	 * each line break. One character of lookahead through peek() leaves the '<' that ends a text
	 * run for the next call.
	 */
	String fetchNextToken(MyReader reader) throws GamebookReaderException
	{
		StringBuilder sb = new StringBuilder();
		int c;
		// insideTag is true once the token began with '<'; skippingIndentation is true from a
		// newline until the next visible character.
		boolean insideTag=false;
		boolean skippingIndentation=false;
		
		try 
		{
			// Each IOException from MyReader becomes a GamebookReaderException that carries only a
			// message, with no position.
			c=reader.peek();
		} catch (IOException e) {
			throw new GamebookReaderException("IOException in String FetchNextToken(MyReader reader)");
		}
		
		// Leading whitespace is collected rather than skipped because, depending on what follows,
		// it is dropped (before a tag outside text), returned alone (before a tag inside text) or
		// kept as the start of a text run.
		while(c!=-1 && Character.isWhitespace((char)c))
		{
			try {
				sb.append((char)reader.read());
				c=reader.peek();
				
			} catch (IOException e) {
				throw new GamebookReaderException("IOException in String FetchNextToken(MyReader reader)");
			}
		}
		// Recorded after the leading whitespace, so error coordinates point at the token itself
		// rather than at the blank space before it.
		lastTokenLineIndex=reader.getLineIndex();
		lastTokenColumnIndex=reader.getColumnIndex();
		
		String trimmedToken;
		
		if (c=='<')
		{
			// Inside <text>, whitespace right before a tag is returned as a token of its own. When
			// it holds a line break, only its '\r' and '\n' characters are kept. For example,
			// "\n    <b>" gives "\n" now and "<b>" on the next call, while the space in
			// "</b> <i>" is kept. That is how line breaks next to tags survive into section text.
			if(parsingText)
			{
				if (sb.length()>0)
				{
					// inside text, white space before a tag on a new line is returned as its line breaks only
					if (sb.indexOf("\n")>=0 || sb.indexOf("\r")>=0)
					for(int i=0;i<sb.length();i++)
					{
						// deleteCharAt shifts the rest of the buffer left, so i is stepped back to
						// examine the character that moved into position i.
						if (sb.charAt(i)!='\r' && sb.charAt(i)!='\n')
							sb.deleteCharAt(i--);
					}
					
					return sb.toString();
				}
			}
			else
				sb = new StringBuilder();
			// sb is empty on both paths reaching this point, so the tag token starts with '<'.
			insideTag=true;
			sb.append((char)c);
			
			try 
			{
				reader.read();
				c=reader.peek();
			} 
			catch (IOException e)
			{
				throw new GamebookReaderException("IOException in String FetchNextToken(MyReader reader)");
			}
		}
		
		// Reads until a tag is closed by '>', a text run meets the next '<', or the input ends. A
		// tag cut off by the end of input is returned as far as it got, for example "<gamebook",
		// and then fails the caller's tag comparison.
		while(c!=-1)
		{
			// '<' is only peeked, not consumed, so the next call starts with this tag.
			if (c=='<')
			{
				if (insideTag)
					throw new GamebookReaderException("Illegal '<' character inside tag.", reader);
				break;
			}
			
			if (c=='>')
			{
				if (!insideTag)
					throw new GamebookReaderException("Illegal '>' character outside tag.", reader);
				sb.append((char)c);
				
				try {
					reader.read();
				}
				catch (IOException e) {
					throw new GamebookReaderException("IOException in String FetchNextToken(MyReader reader)");
				}
				
				break;
			}
			
			// Outside a tag a newline is kept and starts indentation skipping: spaces and tabs
			// after it are not appended until a visible character appears, so "a", a newline and
			// four spaces, then "b" becomes "a", a newline, "b".
			if (c=='\n')
			{
				if (insideTag)
					throw new GamebookReaderException("Illegal newline character inside tag.", reader);
				skippingIndentation=true;
				sb.append((char)c);
			}
			else if (Character.isWhitespace((char)c))
			{
				if (insideTag)
					throw new GamebookReaderException("Illegal white space character inside tag.", reader);
				if (!skippingIndentation) //skip indentation
					sb.append((char)c);
			}
			else
			{
				skippingIndentation=false;
				sb.append((char)c);
			}

			try
			{
				reader.read();
				c=reader.peek();
			} 
			catch (IOException e) 
			{
				throw new GamebookReaderException("IOException in String FetchNextToken(MyReader reader)");
			}
		}
		
		// Only tags lose trailing whitespace here. Text runs are returned as collected, spaces
		// included, because in text elements the spaces next to inline tags are content, as in "A
		// " before "<b>". A whitespace-only run at the end of the file therefore stays non-empty.
		trimmedToken=sb.toString().replaceAll("\\s+$", ""); //strip trailing white space;
		// Only the exact tags <text> and </text> switch parsingText, and the switch happens as the
		// tag is returned, so the very next fetch already uses the new whitespace rule.
		if (sb.length()>0 && sb.charAt(0)=='<')
		{
			if (trimmedToken.equals("<text>"))
				parsingText=true;
			else if (trimmedToken.equals("</text>"))
				parsingText=false;
		}
		else
			trimmedToken=sb.toString();
		
		return trimmedToken;
	}
}
