package cz.elvevio.gamebook.section;

import cz.elvevio.gamebook.action.Action;
import cz.elvevio.gamebook.condition.Condition;

/**
 * An action run on entering a section, when its condition is absent or holds.
 */
public class Trigger {
	/**
	 * Null means the action runs on every entry. A condition is checked again on each visit, which
	 * is how "gold is 0" limits the forest's scroll to one.
	 */
	private Condition condition;
	private Action action;
	
	public Condition getCondition() {
		return condition;
	}
	public void setCondition(Condition condition) {
		this.condition = condition;
	}
	public Action getAction() {
		return action;
	}
	public void setAction(Action action) {
		this.action = action;
	}
}
