/*
 * Reader error whose message can end with a position, turning zero-based indexes into one-based
 * line and column numbers.
 */
package cz.elvevio.gamebook.reader;

import android.util.AndroidException;

public class GamebookReaderException extends AndroidException {
	private static final long serialVersionUID = 1L;

	public GamebookReaderException() {
		super();
	}
	
	public GamebookReaderException(String str) {
		super(str);
	}
	
	public GamebookReaderException(String str, MyReader reader) {
		// Takes the reader's current position; line index 4 and column index 0 give "[Line: 5,
		// Column: 1]".
		super(str+" [Line: "+(reader.getLineIndex()+1)+", Column: "+(reader.getColumnIndex()+1)+"]");
	}
	
	public GamebookReaderException(String str, int lineIndex, int colIndex) {
		super(str+" [Line: "+(lineIndex+1)+", Column: "+(colIndex+1)+"]");
	}
	
	public GamebookReaderException(String str, String substr, int lineIndex, int colIndex) {
		// Every "@" in str is replaced with substr before the position is added.
		super(str.replace("@", substr)+" [Line: "+(lineIndex+1)+", Column: "+(colIndex+1)+"]");
	}
}
