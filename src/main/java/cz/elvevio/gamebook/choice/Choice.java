/*
 * Holds one selectable option: its text, a condition for showing it, a default goto number and a
 * public list of conditional gotos.
 */
package cz.elvevio.gamebook.choice;

import cz.elvevio.gamebook.condition.Condition;

import java.util.List;

public class Choice {
	private String text;
	private Condition appearCondition;
	/**
	 * Stays 0 until setDefaultGoto is called.
	 */
	private int defaultGoto;
    /**
     * Not initialized here, so it is null until a caller assigns a list.
     */
    public List<ConditionalGoto> conditionalGotos;
	
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public Condition getAppearCondition() {
		return appearCondition;
	}
	public void setAppearCondition(Condition appearCondition) {
		this.appearCondition = appearCondition;
	}
	public int getDefaultGoto() {
		return defaultGoto;
	}
	public void setDefaultGoto(int defaultGoto) {
		this.defaultGoto = defaultGoto;
	}
}
