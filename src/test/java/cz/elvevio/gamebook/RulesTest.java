/*
 * Calls Gamebook's evaluateCondition and performAction directly on a freshly started game, with
 * items and variables emptied so section 1's triggers leave nothing behind. Each condition is
 * checked through holds(), which also proves the not flag inverts it, and missing stats are shown
 * to put the error text into the book view.
 */
package cz.elvevio.gamebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cz.elvevio.gamebook.action.AddItemAction;
import cz.elvevio.gamebook.action.ChangeStatAction;
import cz.elvevio.gamebook.action.ChangeVariableAction;
import cz.elvevio.gamebook.action.RemoveItemAction;
import cz.elvevio.gamebook.action.SetStatAction;
import cz.elvevio.gamebook.action.SetVariableAction;
import cz.elvevio.gamebook.condition.Condition;
import cz.elvevio.gamebook.condition.EnemyKilledCondition;
import cz.elvevio.gamebook.condition.HasItemCondition;
import cz.elvevio.gamebook.condition.SectionVisitedCondition;
import cz.elvevio.gamebook.condition.StatHasValueCondition;
import cz.elvevio.gamebook.condition.UsesItemCondition;
import cz.elvevio.gamebook.condition.VariableHasValueCondition;

import org.junit.Before;
import org.junit.Test;

/** Gamebook's conditions and actions, on a new game of the shipped book. */
public class RulesTest extends AppTest {
	Gamebook gamebook;
	GameState state;

	@Before
	public void newGame() {
		tap("New Game");
		gamebook = activity.gamebook;
		state = gamebook.gameState;
		state.Items.clear();
		state.Variables.clear();
	}

	/**
	 * Evaluates once, flips the not flag and expects the opposite answer, then flips it back so
	 * the caller can reuse the same condition.
	 */
	boolean holds(Condition condition) {
		boolean result = gamebook.evaluateCondition(condition);
		condition.setNot(!condition.isNot());
		assertEquals("<not/> negates", !result, gamebook.evaluateCondition(condition));
		condition.setNot(!condition.isNot());
		return result;
	}

	HasItemCondition hasItem(char cmp, int count) {
		HasItemCondition c = new HasItemCondition();
		c.setID(2);
		c.setCmp(cmp);
		c.setCount(count);
		return c;
	}

	StatHasValueCondition stat(String name, char cmp, String value) {
		StatHasValueCondition c = new StatHasValueCondition();
		c.setName(name);
		c.setCmp(cmp);
		c.setValue(value);
		return c;
	}

	@Test
	public void itemConditionsCountAMissingItemAsZero() {
		// With the items emptied, a missing item counts as zero: fewer than one holds, and a bare
		// condition does not.
		assertFalse(holds(new HasItemCondition()));
		assertTrue(holds(hasItem('<', 1)));
		state.Items.put(2, 2);
		// The anonymous subclass sets only the ID, leaving the comparison at its defaults, and
		// holds once two of item 2 are held.
		assertTrue(holds(new HasItemCondition() {{ setID(2); }}));
		assertTrue(holds(hasItem('=', 2)));
		assertFalse(holds(hasItem('>', 2)));
		UsesItemCondition uses = new UsesItemCondition();
		uses.setID(2);
		assertFalse(holds(uses));
		state.ItemsInUse.add(2);
		assertTrue(holds(uses));
	}

	@Test
	public void enemyKilledAndSectionVisitedReadTheirSets() {
		EnemyKilledCondition killed = new EnemyKilledCondition();
		killed.ID = 1;
		assertFalse(holds(killed));
		state.EnemiesKilled.add(1);
		assertTrue(holds(killed));
		SectionVisitedCondition visited = new SectionVisitedCondition();
		visited.setID(4);
		assertFalse(holds(visited));
		visited.setID(1);
		// Section 1 counts as visited because a new game starts there; section 4 is never reached.
		assertTrue(holds(visited));
	}

	@Test
	public void valueConditionsCompareWithANumberAStatOrAVariable() {
		state.Variables.put("gold", 30);
		// Strength starts at 30 and Dexterity at 20, so with gold at 30 Strength equals it and is
		// not above it.
		assertTrue(holds(stat("Strength", '=', "30")));
		assertTrue(holds(stat("Dexterity", '<', "Strength")));
		assertFalse(holds(stat("Strength", '>', "gold")));
		assertFalse("an unresolvable value is false", holds(stat("Strength", '=', "nothing")));

		VariableHasValueCondition variable = new VariableHasValueCondition();
		variable.setName("keys");
		variable.setCmp('<');
		variable.setValue("Dexterity");
		// The unknown variable keys reads as 0, below Dexterity's 20.
		assertTrue(holds(variable));
		assertEquals("an unknown variable is stored as 0", Integer.valueOf(0), state.Variables.get("keys"));
	}

	@Test
	public void aMissingStatInAConditionIsAnError() {
		// A missing stat makes the result false and puts the game into the Error state with the
		// message as the book text.
		assertFalse(gamebook.evaluateCondition(stat("Luck", '=', "1")));
		assertEquals(Gamebook.State.Error, gamebook.state);
		assertEquals("Stat not present: Luck", bookText());
	}

	@Test
	public void itemActionsAddAndRemoveCounts() {
		AddItemAction add = new AddItemAction();
		add.ID = 2;
		// An action with no count set adds one, and count 3 adds three more: 1 + 3 = 4.
		gamebook.performAction(add);
		add.count = 3;
		gamebook.performAction(add);
		assertEquals(Integer.valueOf(4), state.Items.get(2));
		state.ItemsInUse.add(2);
		RemoveItemAction remove = new RemoveItemAction();
		remove.ID = 2;
		remove.count = 3;
		gamebook.performAction(remove);
		assertEquals(Integer.valueOf(1), state.Items.get(2));
		// Removing 3 from 1 drops the item entirely instead of leaving a negative count.
		gamebook.performAction(remove);
		assertFalse(state.Items.containsKey(2));
		assertFalse("the in-use flag goes with the item", state.ItemsInUse.contains(2));
		gamebook.performAction(remove);
		assertFalse("removing an item not held does nothing", state.Items.containsKey(2));
	}

	@Test
	public void statAndVariableActionsResolveTheirValues() {
		ChangeStatAction change = new ChangeStatAction();
		change.name = "Strength";
		change.amount = "Dexterity";
		// The amount names a stat, so Strength becomes 30 + 20 = 50.
		gamebook.performAction(change);
		assertEquals(Integer.valueOf(50), state.Stats.get("Strength"));

		SetVariableAction set = new SetVariableAction();
		set.name = "gold";
		set.value = "7";
		gamebook.performAction(set);
		ChangeVariableAction changeVariable = new ChangeVariableAction();
		changeVariable.name = "silver";
		changeVariable.Amount = "gold";
		gamebook.performAction(changeVariable);
		assertEquals("an unknown variable starts at 0", Integer.valueOf(7), state.Variables.get("silver"));

		SetStatAction setStat = new SetStatAction();
		setStat.name = "Dexterity";
		setStat.value = "silver";
		gamebook.performAction(setStat);
		assertEquals(Integer.valueOf(7), state.Stats.get("Dexterity"));
		// A value that names nothing sets 0 in actions, whereas in conditions it made the result
		// false.
		setStat.value = "nothing";
		gamebook.performAction(setStat);
		assertEquals(Integer.valueOf(0), state.Stats.get("Dexterity"));
		set.value = "nothing";
		gamebook.performAction(set);
		assertEquals(Integer.valueOf(0), state.Variables.get("gold"));
	}

	@Test
	public void aStatActionOnAMissingStatIsAnError() {
		ChangeStatAction change = new ChangeStatAction();
		change.name = "Luck";
		change.amount = "1";
		// The stat is not created, and the error message replaces the book text.
		gamebook.performAction(change);
		assertFalse(state.Stats.containsKey("Luck"));
		assertEquals("Stat not present: Luck", bookText());
	}
}
