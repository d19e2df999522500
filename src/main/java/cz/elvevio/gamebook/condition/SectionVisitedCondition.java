/*
 * Condition reporting SectionVisited for the section with the given ID; ID stays 0 until set.
 */
package cz.elvevio.gamebook.condition;

public class SectionVisitedCondition extends Condition {
	private int ID;

	@Override
	public ConditionType getType() {
		return ConditionType.SectionVisited;
	}

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}
}
