/*
 * Feeds the reader small books built in memory and checks its error messages, positions included,
 * and the text it keeps.
 */
package cz.elvevio.gamebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import cz.elvevio.gamebook.reader.GamebookReader;
import cz.elvevio.gamebook.reader.GamebookReaderException;
import cz.elvevio.gamebook.section.Section;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

/** The reader's refusals, each with the place where it stopped, and its section text. */
public class ReaderTest {
	/** Reads a book of one section with this content and returns its sections. */
	static List<Section> read(String sectionContent) throws GamebookReaderException {
		String book = "<gamebook>\n<sections>\n<section>\n" + sectionContent + "\n</section>\n</sections>\n</gamebook>\n";
		List<Section> sections = new ArrayList<Section>();
		// Stats, items and enemies start empty; only the sections list is inspected afterwards.
		new GamebookReader(new ByteArrayInputStream(book.getBytes()), new ArrayList<Stat>(),
				new ArrayList<Item>(), new ArrayList<Enemy>(), sections).read();
		return sections;
	}

	static String refusal(String sectionContent) {
		try {
			read(sectionContent);
		} catch (GamebookReaderException e) {
			return e.getMessage();
		}
		fail("accepted: " + sectionContent);
		return null;
	}

	static String choice(String content) {
		return refusal("<type>Normal</type><choices><choice>" + content + "</choice></choices>");
	}

	@Test
	public void choiceGotosFollowTheirOrder() {
		String conditional = "<conditional_goto><section>2</section></conditional_goto>";
		// The column is where the offending tag starts: 19 + 9 + 8 + 14 = 50 characters of type,
		// choices, choice and goto precede it, so column 51.
		assertEquals("<conditional_goto> cannot be preceded by <else_goto> or <goto>. [Line: 4, Column: 51]",
				choice("<goto>1</goto>" + conditional));
		assertEquals("Cannot use <else_goto> without preceding use of <conditional_goto>, <goto> should be used instead. [Line: 4, Column: 37]",
				choice("<else_goto>1</else_goto>"));
		// The conditional goto adds 57 characters after the first 36, so the late goto starts at
		// column 94.
		assertEquals("Cannot use <goto> with preceding use of <conditional_goto>, <else_goto> should be used instead. [Line: 4, Column: 94]",
				choice(conditional + "<goto>1</goto>"));
		assertEquals("Attempting to set default choice target using token <goto> but it has already been set either by <goto> or <else_goto>. [Line: 4, Column: 51]",
				choice("<goto>1</goto><goto>2</goto>"));
		assertEquals("Choices cannot have multi-line text. [Line: 5, Column: 6]", choice("<text>Go\nnorth</text>"));
	}

	@Test
	public void aSectionHoldsOnlyWhatItsTypeAllows() {
		assertEquals("Only normal sections can contain <choices>. [Line: 4, Column: 19]", refusal("<type>Fight</type><choices>"));
		assertEquals("Only fight sections can contain <fight>. [Line: 4, Column: 20]", refusal("<type>Normal</type><fight>"));
		assertEquals("Only roll sections can contain <roll>. [Line: 4, Column: 20]", refusal("<type>Normal</type><roll>"));
		// The column points to the first letter of the unknown value, just after the type tag.
		assertEquals("Expected enum value but found Battle. [Line: 4, Column: 7]", refusal("<type>Battle</type>"));
	}

	@Test
	public void inlineTagsApartOnlyBySpacesKeepTheSpace() throws Exception {
		assertEquals("An <b>old</b> <i>mine</i>",
				read("<id>1</id><type>Win</type><text>An <b>old</b> <i>mine</i></text>").get(0).getText());
	}
}
