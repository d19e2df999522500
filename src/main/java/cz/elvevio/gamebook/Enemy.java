/*
 * Carries one opponent's identity, image and fighting numbers through plain accessors, while its
 * card list is reached directly as a field.
 */
package cz.elvevio.gamebook;

import java.util.List;

/**
 * An opponent of a Fight section, with the cards that make up its deck.
 */
public class Enemy {
	private int ID;
	private String name;
	private String imageName;
	private int HP;
	private int attack;
	private int defense;
	
	public int getID() {
		return ID;
	}
	public void setID(int iD) {
		ID = iD;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getImageName() {
		return imageName;
	}
	public void setImageName(String imageName) {
		this.imageName = imageName;
	}
	public int getHP() {
		return HP;
	}
	public void setHP(int hP) {
		HP = hP;
	}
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
	
    /**
     * Public and never initialized here, so it stays null until whatever builds the enemy assigns
     * a list.
     */
    public List<Card> cards;
}
