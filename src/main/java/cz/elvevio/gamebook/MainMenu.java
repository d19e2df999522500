/*
 * Stores the main activity reference and defines no other behavior.
 */
package cz.elvevio.gamebook;

public class MainMenu {
	MainActivity activity;
	
	public MainMenu(MainActivity activity){
		this.activity = activity;
	}

}
