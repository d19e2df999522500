/*
 * Condition comparing the named variable with value by the cmp character; value stays a string,
 * and unlike HasItemCondition, cmp has no default and is the zero char until set.
 */
package cz.elvevio.gamebook.condition;

public class VariableHasValueCondition extends Condition {
	private String name;
	private char cmp;
	private String value;
	
	@Override
	public ConditionType getType() {
		return ConditionType.VariableHasValue;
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
