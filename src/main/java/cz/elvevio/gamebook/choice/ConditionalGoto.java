package cz.elvevio.gamebook.choice;

import cz.elvevio.gamebook.condition.Condition;

/**
 * A choice target that is taken when its condition holds.
 */
public class ConditionalGoto {
	/**
	 * Within a choice these come first. The reader refuses a <conditional_goto> that follows
	 * <goto> or <else_goto>.
	 */
	private Condition condition;
	private int sectionID;
	
	public Condition getCondition() {
		return condition;
	}
	public void setCondition(Condition condition) {
		this.condition = condition;
	}
	public int getSectionID() {
		return sectionID;
	}
	public void setSectionID(int sectionID) {
		this.sectionID = sectionID;
	}
}
