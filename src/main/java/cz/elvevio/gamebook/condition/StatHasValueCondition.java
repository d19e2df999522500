/*
 * Condition comparing the named stat with value by the cmp character; value stays a string, and
 * cmp has no default, so it is the zero char until set.
 */
package cz.elvevio.gamebook.condition;

public class StatHasValueCondition extends Condition {
	private String name;
	private char cmp;
	private String value;
	
	@Override
	public ConditionType getType() {
		return ConditionType.StatHasValue;
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public char getCmp() {
		return cmp;
	}
	public void setCmp(char cmp) {
		this.cmp = cmp;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
}
