/*
 * Exercises the card fight end to end. Each test starts in section 3 through the @Before taps, and
 * fight() opens the fight and keeps the two TFighter objects from activity.Fighters. Rounds are
 * then played either by tapping views or by calling ClickCardFight directly. The enemy's pick is
 * pinned by swapping activity.generator for a Random that always returns one index, and hands()
 * replaces both hands so each round's damage can be worked out by hand.
 */
package cz.elvevio.gamebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cz.elvevio.androidTest.R;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** Job 7: the card fight of section 3, opened with FIGHT!. */
public class FightTest extends AppTest {
	/**
	 * Set only by fight(), so each test calls it before reading them; later checks compare against
	 * these references to see whether a fight was resumed or rebuilt.
	 */
	TFighter player;
	TFighter enemy;

	@Before
	public void goToTheFight() {
		tap("New Game");
		tap("Fight the troll");
	}

	void fight() {
		tap("FIGHT!");
		player = activity.Fighters[0];
		enemy = activity.Fighters[1];
	}

	int fightScreen() {
		return ((ViewFlipper) activity.findViewById(R.id.FlipperSouboj)).getDisplayedChild();
	}

	/**
	 * Reads the health field of the HealthView with this ID; HealthBar2 tracks the player, as
	 * continueBringsTheSameFightBack compares it with player.HP, and HealthBar1 tracks the enemy.
	 */
	int health(int id) {
		return ((HealthView) activity.findViewById(id)).health;
	}

	String resultText() {
		return ((TextView) activity.findViewById(R.id.TextUnder)).getText().toString();
	}

	/** Index in the player's hand of the first card with this attack. */
	int cardWithAttack(TFighter fighter, int attack) {
		for (int i = 0; i < fighter.Hand.size(); i++)
			if (fighter.Hand.get(i).Attack == attack)
				return i;
		throw new AssertionError("no card with attack " + attack);
	}

	/** The enemy plays the card at this index of its hand. */
	void enemyPlays(final int index) {
		// The bound is ignored, so the index must be a valid position in the enemy's hand when the
		// activity asks for its pick.
		activity.generator = new Random() {
			@Override
			public int nextInt(int bound) {
				return index;
			}
		};
	}

	@Test
	public void fightScreenDealsBothHandsAndShowsACard() {
		fight();
		assertEquals(activity.ID_FIGHT, screen());
		assertEquals(5, player.Hand.size());
		assertEquals(5, enemy.Hand.size());
		assertEquals(20, health(R.id.HealthBar2));
		assertEquals(12, health(R.id.HealthBar1));
		// Tapping the enemy's second card shows Hand.get(1) on child 1 of FlipperSouboj with
		// PlayCardView hidden, so it cannot be played from there; tapping the text returns to
		// child 0.
		activity.findViewById(R.id.IVCT2).performClick();
		assertEquals(1, fightScreen());
		assertEquals(enemy.Hand.get(1).Description, ((TextView) activity.findViewById(R.id.Centertext)).getText().toString());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.PlayCardView).getVisibility());
		activity.findViewById(R.id.Centertext).performClick();
		assertEquals(0, fightScreen());
	}

	@Test
	public void aWonFightCarriesHealthBackAndMarksTheEnemyKilled() {
		fight();
		// Axe 4 against club 3 costs the troll 6 and the player 1 each round: the enemy's 12 falls
		// to 6 and then 0, and the player's 20 falls to 19 and then 18, which is the HP carried
		// back.
		for (int round = 0; round < 2; round++) {
			enemyPlays(cardWithAttack(enemy, 3));
			// The bottom row's view IDs are taken as consecutive from IVCB1, so adding the hand
			// index picks that card.
			activity.findViewById(R.id.IVCB1 + cardWithAttack(player, 4)).performClick();
			activity.findViewById(R.id.PlayCardView).performClick();
			assertEquals(2, fightScreen());
			assertEquals("You did 6 damage. Opponent did 1 damage. " + (round == 1 ? "Opponent was defeated. " : ""), resultText());
			activity.findViewById(R.id.souboj_vysledek).performClick();
		}
		assertEquals(activity.ID_GAMEBOOK, screen());
		assertEquals(8, activity.gamebook.gameState.currentSectionID);
		assertEquals(18, activity.gamebook.gameState.getHP());
		assertTrue(activity.gamebook.gameState.EnemiesKilled.contains(1));
		tap("Go back to the mine");
		assertEquals(null, find(activity.findViewById(R.id.book_linear_layout), "Fight the troll"));
	}

	/** With 1 HP left, the player's axe against the troll's club ends the fight at once. */
	void loseTheFirstRound() {
		// Health is set before fight() so the fighter starts from 1, and the troll's 1 damage
		// drops it to 0 in the first round.
		activity.gamebook.gameState.setHP(1);
		fight();
		enemyPlays(cardWithAttack(enemy, 3));
		activity.ClickCardFight(cardWithAttack(player, 4));
	}

	@Test
	public void aLostFightLeadsToTheLoseSection() {
		loseTheFirstRound();
		assertTrue(resultText().endsWith("You died! "));
		activity.findViewById(R.id.souboj_vysledek).performClick();
		assertEquals(9, activity.gamebook.gameState.currentSectionID);
		assertEquals(0, activity.gamebook.gameState.getHP());
		assertEquals("Your adventure ends here.", bookText().trim());
		tap("THE END (defeat)");
		assertEquals(activity.ID_MAINMENU, screen());
	}

	@Test
	public void aFightLeftAfterItsLastRoundEndsOnContinueAfterARelaunch() {
		loseTheFirstRound();
		activity.onBackPressed();
		// Destroying the activity and calling launch() again builds a fresh one, so Continue works
		// only from state that outlived the old activity.
		controller.pause().stop().destroy();
		launch();
		tap("Continue");
		assertEquals(activity.ID_GAMEBOOK, screen());
		assertEquals("Your adventure ends here.", bookText().trim());
	}

	@Test
	public void fightTappedAgainFromTheBookReturnsToTheFight() {
		fight();
		activity.changeToStats();
		activity.onBackPressed();
		tap("FIGHT!");
		assertEquals(activity.ID_FIGHT, screen());
		assertFalse(activity.gamebook.gameState.EnemiesKilled.contains(1));
		assertSame(player, activity.Fighters[0]);
	}

	@Test
	public void aNewGameLeavesAnAbandonedFight() {
		fight();
		activity.onBackPressed();
		tap("New Game");
		tap("Enter the gnome forest");
		activity.onBackPressed();
		tap("Continue");
		assertEquals(activity.ID_GAMEBOOK, screen());
		assertEquals(4, activity.gamebook.gameState.currentSectionID);
	}

	@Test
	public void aSecondFightDealsOnlyItsOwnCards() {
		// Runs a whole lost fight first, so the new fight's five cards per side show that nothing
		// from the first fight is dealt again.
		aLostFightLeadsToTheLoseSection();
		tap("New Game");
		tap("Fight the troll");
		fight();
		assertEquals(5, player.Hand.size() + player.Deck.size() + player.Replenish.size());
		assertEquals(5, enemy.Hand.size() + enemy.Deck.size() + enemy.Replenish.size());
		activity.onBackPressed();
		tap("Continue");
		assertEquals("the first fight's end does not end this one", activity.ID_FIGHT, screen());
	}

	@Test
	public void aLongPressPlaysTheFifthCard() {
		fight();
		TCard fifth = player.Hand.get(4);
		activity.findViewById(R.id.IVCB5).performLongClick();
		assertEquals(2, fightScreen());
		// A long press plays the fifth card at once, skipping the preview, and it lands first in
		// Replenish.
		assertSame(fifth, player.Replenish.get(0));
		assertFalse(player.Hand.contains(fifth));
	}

	@Test
	public void continueBringsTheSameFightBack() {
		fight();
		// One round is played and its result dismissed, so the hand and HP that are saved differ
		// from the dealt ones.
		activity.ClickCardFight(0);
		activity.ClickFightscreen(null);
		List<String> hand = new ArrayList<String>();
		for (TCard card : player.Hand)
			hand.add(card.Image);
		int hp = player.HP;
		activity.onBackPressed();
		assertEquals(activity.ID_MAINMENU, screen());
		restart();
		tap("Continue");
		assertEquals(activity.ID_FIGHT, screen());
		assertEquals(0, fightScreen());
		List<String> resumed = new ArrayList<String>();
		for (TCard card : activity.Fighters[0].Hand)
			resumed.add(card.Image);
		assertEquals(hand, resumed);
		assertEquals(hp, health(R.id.HealthBar2));
		assertEquals(20, ((HealthView) activity.findViewById(R.id.HealthBar2)).maxHealth);
	}

	TCard card(int attack) {
		TCard card = new TCard();
		card.Attack = attack;
		card.Image = "kyj_s2";
		return card;
	}

	/** Replaces both hands, empties the decks and lets the enemy play its first card. */
	void hands(TCard[] mine, TCard[] his) {
		// Decks and played piles are emptied as well, so the only cards in the fight are the ones
		// passed here.
		player.Hand.clear();
		enemy.Hand.clear();
		player.Deck.clear();
		enemy.Deck.clear();
		player.Replenish.clear();
		enemy.Replenish.clear();
		for (TCard c : mine)
			player.Hand.add(c);
		for (TCard c : his)
			enemy.Hand.add(c);
		enemyPlays(0);
	}

	@Test
	public void damageCountsPassiveBonusesOfTheHandAndTheNextRoundBonus() {
		fight();
		TCard strike = card(2);
		strike.AtNext = 4;
		strike.DfNext = 1;
		TCard charm = card(0);
		charm.PassiveAttack = 2;
		TCard shield = card(1);
		shield.PassiveDefense = 3;
		hands(new TCard[] {strike, charm}, new TCard[] {shield, card(2)});
		activity.ClickCardFight(0);
		// 2 + attack 3 + passive 2 - (defense 1 + passive 3); 1 + 1 - defense 2
		assertEquals("You did 3 damage. Opponent did 0 damage. ", resultText());
		assertEquals(4, player.AtPlus);
		assertEquals(1, player.DfPlus);
		activity.ClickCardFight(0);
		// 0 + 3 + 4 + 2 - (1 + 0): the shield has been played; 2 + 1 - (2 + 1)
		assertEquals("You did 8 damage. Opponent did 0 damage. ", resultText());
		assertEquals(0, player.AtPlus);
	}

	@Test
	public void healingIsCappedAtTheStartingHealth() {
		fight();
		// An attack of -1000 deals 0 damage; the opponent's 3 costs 2, and 18 - 2 + 5 = 21 is cut
		// to the starting 20 whichever order damage and healing take.
		TCard potion = card(-1000);
		potion.Heal = 5;
		hands(new TCard[] {potion}, new TCard[] {card(3)});
		player.HP = 18;
		activity.ClickCardFight(0);
		assertEquals("You did 0 damage. Opponent did 2 damage. ", resultText());
		assertEquals(20, player.HP);
	}

	@Test
	public void bothFallingInOneRoundIsALoss() {
		fight();
		// The player takes 19 and falls to 0 while the troll takes 22 against its 12, so both fall
		// and the round counts as a loss.
		hands(new TCard[] {card(20)}, new TCard[] {card(20)});
		player.HP = 19;
		activity.ClickCardFight(0);
		assertTrue(activity.EndFight);
		assertFalse(activity.PlayerWon);
		assertEquals("You did 22 damage. Opponent did 19 damage. Opponent was defeated. You died! ", resultText());
	}

	@Test
	public void playedCardsAreReshuffledWhenDeckAndHandAreEmpty() {
		fight();
		TCard last = card(0);
		hands(new TCard[] {last}, new TCard[] {card(0), card(0)});
		for (int i = 0; i < 6; i++)
			player.Replenish.add(card(1));
		// Playing the only card empties hand and deck, so it and the six played cards, seven in
		// all, are reshuffled: five are dealt to the hand and two are left in the deck.
		activity.ClickCardFight(0);
		assertEquals(5, player.Hand.size());
		assertEquals(2, player.Deck.size());
		assertTrue(player.Replenish.isEmpty());
		assertEquals("the enemy still holds a card: no reshuffle", 1, enemy.Hand.size());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.IVCT2).getVisibility());
		assertNotNull(enemy.Replenish.get(0));
	}
}
