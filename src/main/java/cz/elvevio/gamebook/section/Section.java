package cz.elvevio.gamebook.section;

import cz.elvevio.gamebook.choice.Choice;

import java.util.List;

/**
 * One section of the book. Its type decides which of choices, fight info and roll info it holds.
 */
public class Section {
	private int ID;
	private SectionType type;
	private String imageName;
	private String text;
	/**
	 * Where the book goes when Health reaches 0 here. The sealed-door test visits section 5 and
	 * ends on section 9.
	 */
	private int deathRedirect;
	/**
	 * Left null except in Fight sections, because the reader refuses <fight> in any other type.
	 */
	private FightInfo fightInfo;
	/**
	 * Left null except in Roll sections, because the reader refuses <roll> in any other type.
	 */
	private RollInfo rollInfo;
	
	public int getID() {
		return ID;
	}
	public void setID(int iD) {
		ID = iD;
	}
	public SectionType getType() {
		return type;
	}
	public void setType(SectionType type) {
		this.type = type;
	}
	public String getImageName() {
		return imageName;
	}
	public void setImageName(String imageName) {
		this.imageName = imageName;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public int getDeathRedirect() {
		return deathRedirect;
	}
	public void setDeathRedirect(int deathRedirect) {
		this.deathRedirect = deathRedirect;
	}
	public FightInfo getFightInfo() {
		return fightInfo;
	}
	public void setFightInfo(FightInfo fightInfo) {
		this.fightInfo = fightInfo;
	}
	public RollInfo getRollInfo() {
		return rollInfo;
	}
	public void setRollInfo(RollInfo rollInfo) {
		this.rollInfo = rollInfo;
	}
	
    /**
     * Public and never initialized here, so they are null until assigned.
     */
    public List<Trigger> triggers;
    /**
     * Only Normal sections may hold <choices>; the reader refuses them in any other type.
     */
    public List<Choice> choices;
}
