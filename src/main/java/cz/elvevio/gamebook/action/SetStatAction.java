/*
 * Action setting the named stat to value, which is held as a string.
 */
package cz.elvevio.gamebook.action;

public class SetStatAction extends Action {
	public String name;
	public String value;
	
	@Override
	public ActionType getType() {
		return ActionType.SetStat;
	}
}
