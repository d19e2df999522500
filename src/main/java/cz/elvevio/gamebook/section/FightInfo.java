/*
 * Describes a fight: the enemy's ID, the section IDs to go to on a win or a loss, and a public
 * card list.
 */
package cz.elvevio.gamebook.section;

import cz.elvevio.gamebook.Card;

import java.util.List;

public class FightInfo {
	private int enemyID;
	private int winSectionID;
	/**
	 * All three IDs stay 0 until their setters are called.
	 */
	private int loseSectionID;
	
	public int getEnemyID() {
		return enemyID;
	}
	public void setEnemyID(int enemyID) {
		this.enemyID = enemyID;
	}
	public int getWinSectionID() {
		return winSectionID;
	}
	public void setWinSectionID(int winSectionID) {
		this.winSectionID = winSectionID;
	}
	public int getLoseSectionID() {
		return loseSectionID;
	}
	public void setLoseSectionID(int loseSectionID) {
		this.loseSectionID = loseSectionID;
	}
	
    /**
     * Not initialized here, so it is null until a caller assigns a list.
     */
    public List<Card> cards;
}
