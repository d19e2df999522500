/*
 * Base type for story actions; each subclass reports its kind through getType.
 */
package cz.elvevio.gamebook.action;

public abstract class Action {
	public abstract ActionType getType();
}
