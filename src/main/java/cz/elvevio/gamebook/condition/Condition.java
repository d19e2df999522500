package cz.elvevio.gamebook.condition;

/**
 * Each subclass reports a fixed ConditionType; not negates the result of the evaluation.
 */
public abstract class Condition {
	/**
	 * False by default, so a condition holds exactly as evaluated unless <not/> sets this.
	 */
	private boolean not;
	
	public abstract ConditionType getType();
	
	public boolean isNot() {
		return not;
	}
	public void setNot(boolean not) {
		this.not = not;
	}
}
