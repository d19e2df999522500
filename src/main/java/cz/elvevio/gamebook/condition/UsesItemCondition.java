/*
 * Condition reporting UsesItem for the item with the given ID; ID stays 0 until set.
 */
package cz.elvevio.gamebook.condition;

public class UsesItemCondition extends Condition {
	private int ID;
	
	@Override
	public ConditionType getType() {
		return ConditionType.UsesItem;
	}
	public int getID() {
		return ID;
	}
	public void setID(int iD) {
		ID = iD;
	}
}
