/*
 * Action changing the named stat by amount, which is held as a string.
 */
package cz.elvevio.gamebook.action;

public class ChangeStatAction extends Action {
	public String name;
	public String amount;
	
	@Override
	public ActionType getType() {
		return ActionType.ChangeStat;
	}
}
