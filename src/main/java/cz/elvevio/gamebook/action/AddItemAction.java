/*
 * Action adding count items with the given ID; count defaults to one.
 */
package cz.elvevio.gamebook.action;

public class AddItemAction extends Action {
	public int ID;
	public int count = 1;
	
	@Override
	public ActionType getType() {
		return ActionType.AddItem;
	}
}
