package cz.elvevio.gamebook.section;

import java.util.ArrayList;
import java.util.List;

/**
 * Stat added to the die, the results tried in order, and the section taken when none fits.
 */
public class RollInfo {
	private String stat;
	private int elseGoto;
	
	public String getStat() {
		return stat;
	}
	public void setStat(String stat) {
		this.stat = stat;
	}
	public int getElseGoto() {
		return elseGoto;
	}
	public void setElseGoto(int elseGoto) {
		this.elseGoto = elseGoto;
	}
	
	/**
	 * Public and created empty, unlike Section's lists. With no results, nothing fits, so every
	 * roll goes to elseGoto.
	 */
	public List<RollResultInfo> results = new ArrayList<RollResultInfo>();
}
