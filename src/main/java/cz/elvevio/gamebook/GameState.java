/*
 * Serializable snapshot of a game in progress: current section, item counts, stats, variables and
 * the sets of items in use, enemies killed and sections visited. Bookmark loading reads it back as
 * a whole object. Attack and defense come from the Strength and Dexterity stats divided by ten.
 */
package cz.elvevio.gamebook;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public class GameState implements Serializable {
	/**
	 * A fixed serialVersionUID keeps saved bookmark files readable after compatible field changes;
	 * changing it makes them fail to deserialize.
	 */
	private static final long serialVersionUID = 6584493874322727137L;
	public int currentSectionID = 0;
	/**
	 * 	Items in the inventory. <b>key</b> represents item id, <b>value</b> item count.
	 */
	public SortedMap<Integer, Integer> Items = new TreeMap<Integer, Integer>();
	/*
	 * Player stats such as strength, dexterity and health
	 */
	public Map<String, Integer> Stats = new LinkedHashMap<String, Integer>();
	public Map<String, Integer> Variables = new HashMap<String, Integer>();
	/**
	 * Items in use.
	 */
	public Set<Integer> ItemsInUse = new HashSet<Integer>();
	public Set<Integer> EnemiesKilled = new HashSet<Integer>();
	public Set<Integer> SectionsVisited = new HashSet<Integer>();
	
	/**
	 * Integer division, so a Strength of 57 gives an attack of 5; a missing stat gives 0.
	 */
	public int getAttack() {
		Integer atk = Stats.get("Strength");
		return atk == null ? 0 : atk / 10;
	}

	public int getDefense() {
		Integer dext = Stats.get("Dexterity");
		return dext == null ? 0 : dext / 10;
	}

	/**
	 * There is no default here: if Health is missing, unboxing the null throws
	 * NullPointerException.
	 */
	public int getHP() {
		return Stats.get("Health");
	}

	public void setHP(int hp) {
		Stats.put("Health", hp);
	}
}
