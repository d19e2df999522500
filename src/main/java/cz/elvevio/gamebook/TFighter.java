/*
 * Serializable fighter state: base numbers that start at zero, and hand, deck and replenish card
 * lists that each start empty.
 */
package cz.elvevio.gamebook;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

class TFighter implements Serializable {
	public TFighter(){}
	
    String Image;
    int Attack = 0;
    int Defense = 0;
    int HP = 0;
    List<TCard> Hand = new ArrayList<TCard>();
    List<TCard> Deck = new ArrayList<TCard>();
    List<TCard> Replenish = new ArrayList<TCard>();
    int Paralyz = 0;
    int DfPlus = 0;
    int AtPlus = 0;
}
