/*
 * Condition reporting EnemyKilled, naming the enemy through its public ID field.
 */
package cz.elvevio.gamebook.condition;

public class EnemyKilledCondition extends Condition {
	public int ID;

	@Override
	public ConditionType getType() {
		return ConditionType.EnemyKilled;
	}
}
