/*
 * Serializable holder of one card's effect numbers; Attack starts at -1000, the other numbers at
 * zero.
 */
package cz.elvevio.gamebook;

import java.io.Serializable;

class TCard implements Serializable {
		public TCard(){}
		
		int Attack = -1000;
		int Defense = 0;
		int PassiveAttack = 0;
		int PassiveDefense = 0;
		int Paralyze = 0;
		int Shuffle = 0;
		int Heal = 0;
		int AtNext = 0;
		int DfNext = 0;
		String Image = "";
		String Description;
	}
