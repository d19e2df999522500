/*
 * Holds one fight card's values as the book declares them, through paired getters and setters with
 * no logic of their own. Nothing here checks ranges or relates one value to another, so zero or
 * negative counts are accepted as given.
 */
package cz.elvevio.gamebook;

/**
 * A fight card as the book declares it; each of its count copies becomes a TCard in a deck. The
 * defaults match TCard's, and a card without <count> is dealt once.
 */
public class Card {
	/**
	 * Attack alone starts at -1000 instead of zero, so a card whose attack is never set keeps that
	 * value; in FightTest a TCard with this attack deals 0 damage in its round.
	 */
	private int attack = -1000;
	private int defense;
	private int passiveAttack;
	private int passiveDefense;
	private int paralyze;
	private int shuffle;
	private int heal;
	private int attackNext;
	private int defenseNext;
	private int count = 1;
	/**
	 * Description has no initializer and stays null until set, whereas imageName starts as an
	 * empty string.
	 */
	private String description;
	private String imageName = "";
	
	public int getAttack() {
		return attack;
	}
	public void setAttack(int attack) {
		this.attack = attack;
	}
	public int getDefense() {
		return defense;
	}
	public void setDefense(int defense) {
		this.defense = defense;
	}
	public int getPassiveAttack() {
		return passiveAttack;
	}
	public void setPassiveAttack(int passiveAttack) {
		this.passiveAttack = passiveAttack;
	}
	public int getPassiveDefense() {
		return passiveDefense;
	}
	public void setPassiveDefense(int passiveDefense) {
		this.passiveDefense = passiveDefense;
	}
	public int getParalyze() {
		return paralyze;
	}
	public void setParalyze(int paralyze) {
		this.paralyze = paralyze;
	}
	public int getShuffle() {
		return shuffle;
	}
	public void setShuffle(int shuffle) {
		this.shuffle = shuffle;
	}
	public int getHeal() {
		return heal;
	}
	public void setHeal(int heal) {
		this.heal = heal;
	}
	public int getAttackNext() {
		return attackNext;
	}
	public void setAttackNext(int attackNext) {
		this.attackNext = attackNext;
	}
	public int getDefenseNext() {
		return defenseNext;
	}
	public void setDefenseNext(int defenseNext) {
		this.defenseNext = defenseNext;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getImageName() {
		return imageName;
	}
	public void setImageName(String imageName) {
		this.imageName = imageName;
	}
}
