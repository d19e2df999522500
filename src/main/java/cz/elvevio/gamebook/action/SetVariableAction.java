/*
 * Action setting the named variable to value, which is held as a string.
 */
package cz.elvevio.gamebook.action;

public class SetVariableAction extends Action {
	public String name;
	public String value;
	
	@Override
	public ActionType getType() {
		return ActionType.SetVariable;
	}
}
