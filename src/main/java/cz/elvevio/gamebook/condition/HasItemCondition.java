/*
 * Condition on the item with the given ID, holding a comparison character and a count to compare
 * against.
 */
package cz.elvevio.gamebook.condition;

public class HasItemCondition extends Condition {
	private int ID;
	/**
	 * Unlike the stat and variable conditions, cmp starts as '>' and count as 0 rather than unset.
	 */
	private char cmp = '>';
	private int count = 0;
	
	@Override
	public ConditionType getType() {
		return ConditionType.HasItem;
	}

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public char getCmp() {
		return cmp;
	}

	public void setCmp(char cmp) {
		this.cmp = cmp;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
