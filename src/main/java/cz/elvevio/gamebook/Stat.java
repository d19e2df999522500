package cz.elvevio.gamebook;

/**
 * A player stat as the book declares it; startNewGame copies the initial value into the game
 * state.
 */
public class Stat {
	private String name;
	/**
	 * A plain int copied at each new game. The play test sets Strength to 99, and New Game brings
	 * back its 30.
	 */
	private int initialValue;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getInitialValue() {
		return initialValue;
	}
	public void setInitialValue(int initialValue) {
		this.initialValue = initialValue;
	}
}
