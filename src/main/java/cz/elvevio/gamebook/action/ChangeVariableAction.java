/*
 * Action changing the named variable by Amount, which is held as a string.
 */
package cz.elvevio.gamebook.action;

public class ChangeVariableAction extends Action {
	public String name;
	public String Amount;
	
	@Override
	public ActionType getType() {
		return ActionType.ChangeVariable;
	}
}
