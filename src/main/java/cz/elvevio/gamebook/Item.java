/*
 * Stores one item's book declaration, with its name, text, image, combat bonuses and card list,
 * through plain setters and getters.
 */
package cz.elvevio.gamebook;

import java.util.List;

/**
 * An item as the book declares it. The game state holds only its ID and count.
 */
public class Item {
	private int ID;
	private String name;
	private String description;
	private String imageName;
	private int attackBonus;
	private int defenseBonus;
	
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
	public void setAttackBonus(int attackBonus) {
		this.attackBonus = attackBonus;
	}
	public void setDefenseBonus(int defenseBonus) {
		this.defenseBonus = defenseBonus;
	}
	
    /**
     * Public and never initialized here, so it stays null until assigned; the item's cards are
     * reached through this field alone.
     */
    public List<Card> cards;
}
