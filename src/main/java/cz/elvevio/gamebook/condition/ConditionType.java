/*
 * Kinds of condition that each Condition subclass returns from getType.
 */
package cz.elvevio.gamebook.condition;

public enum ConditionType {
	HasItem,
	UsesItem,
	EnemyKilled,
	SectionVisited,
	StatHasValue,
	VariableHasValue
}
