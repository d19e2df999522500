/*
 * Kinds of action that each Action subclass returns from getType.
 */
package cz.elvevio.gamebook.action;

public enum ActionType {
	AddItem,
	RemoveItem,
	SetStat,
	ChangeStat,
	SetVariable,
	ChangeVariable
}
