/*
 * Pairs an upper bound upTo with a goTo target for one roll result; both stay 0 until set.
 */
package cz.elvevio.gamebook.section;

public class RollResultInfo {
	private int upTo;
	private int goTo;
	
	public int getUpTo() {
		return upTo;
	}

	public void setUpTo(int upTo) {
		this.upTo = upTo;
	}

	public int getGoTo() {
		return goTo;
	}

	public void setGoTo(int goTo) {
		this.goTo = goTo;
	}
}
