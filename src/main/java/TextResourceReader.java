/*
 * Reads text resource "/t/<index>" line by line into a String array, with index 22 served from
 * resource 21. readLine fills a fixed char buffer until a newline, end of stream or a full buffer,
 * skipping carriage returns and trimming the result. readLines repeats this for each slot and
 * stores the non-empty count minus one in GameController.player.lineCount.
 */
import java.io.InputStreamReader;

public final class TextResourceReader {
	public char[] buffer;
	public InputStreamReader reader;

	public TextResourceReader(int index, final int length) {
		if (index == 22) {
			index = 21;
		}// end if...
		try {
			reader =
				new InputStreamReader(getClass().getResourceAsStream(new StringBuffer().append("/t/").append(index).toString()));
		} catch(final Exception e) {}
		this.buffer = new char[length];
	}// end TextResourceReader...

	/**
	 * With force, once a line has ended in a newline every remaining slot is set to "" without
	 * reading; the result is readLine's last return code.
	 */
	public final byte readLines(final String[] output, final byte length,
			final boolean force) {
		byte last = 0;
		byte index = last;
		byte count = index;
		do {
			if (force && last == 1) {
				output[index] = "";
			} else {
				last = readLine(output, index);
			}// end else...
			if (output[index].length() > 0) {
				count++;
			}// end if...
			++index;
		} while (index < length);
		GameController.player.lineCount = (byte) (count - 1);
		return last;
	}// end readLines...

	public final void close() {
		try {
			reader.close();
		} catch(final Exception e) {}
		reader = null;
	}// end close...

	/**
	 * Returns 1 after a newline, the negative read value at end of stream, and 0 otherwise.
	 */
	public final byte readLine(final String[] output, final byte index) {
		int data = -1;
		short delta = 0;
		do {
			try {
				data = reader.read();
			} catch(final Exception e) {}
			// carriage returns are skipped
			if (data != 13) {
				if (data <= 0 || data == 10) {
					break;
				}// end if...
				this.buffer[delta] = (char) data;
				delta++;
			}// end if...
		} while (data > 0 && delta < this.buffer.length);
		if (delta > 0) {
			output[index] = new String(this.buffer, 0, delta).trim();
		} else {
			output[index] = "";
		}// end else...
		if (data == 10) {
			return 1;
		} else if (data < 0) {
			return (byte) data;
		}// end else if...
		return 0;
	}// end readLine...
}// end class TextResourceReader...
