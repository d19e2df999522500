/*
 * Section kinds: Normal, Fight, Roll, Win and Lose.
 */
package cz.elvevio.gamebook.section;

public enum SectionType {
	Normal,
	Fight,
	Roll,
	Win,
	Lose
}
