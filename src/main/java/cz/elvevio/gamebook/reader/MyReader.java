/*
 * Wraps a byte stream in a character reader with one character of lookahead, and counts the
 * characters read along with the zero-based line and column. peek returns the next character
 * without consuming or counting it, and read consumes it and updates the counters.
 * GamebookReaderException reads the line and column getters to place its messages.
 */
package cz.elvevio.gamebook.reader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackReader;

class MyReader {
	PushbackReader streamReader;

	private int totalCharsRead;
	private int columnIndex;
	private int lineIndex;
	
	public MyReader(InputStream inputStream) {
		// InputStreamReader uses the platform default charset; PushbackReader's default one-char
		// buffer is enough for the single unread in peek.
		streamReader = new PushbackReader(new InputStreamReader(inputStream));
	}
	
	public int peek() throws IOException {
		int c = streamReader.read();
		// end of stream is not pushed back, so a later read still reports it
		if (c != -1) streamReader.unread(c);
		return c;
	}
	
	public int read() throws IOException {
		int c = streamReader.read();
		// The counters also advance when end of stream (-1) is returned, so each read past the end
		// keeps raising them.
		setTotalCharsRead(getTotalCharsRead() + 1);
		setColumnIndex(getColumnIndex() + 1);
		if (c=='\n') { setColumnIndex(0); setLineIndex(getLineIndex() + 1); }
		return c;
	}

	public void dispose() throws IOException {
		streamReader.close();
	}
	
	public int getTotalCharsRead() {
		return totalCharsRead;
	}

	private void setTotalCharsRead(int totalCharsRead) {
		this.totalCharsRead = totalCharsRead;
	}

	public int getColumnIndex() {
		return columnIndex;
	}

	private void setColumnIndex(int columnIndex) {
		this.columnIndex = columnIndex;
	}

	public int getLineIndex() {
		return lineIndex;
	}

	private void setLineIndex(int lineIndex) {
		this.lineIndex = lineIndex;
	}
}
