/*
 * Checks the rules the jobs rest on one at a time: TextBuffer wrapping, new lines and cursor
 * moves, the byte layout of a saved record, which record Converter.load picks, MultiTapTimer
 * cycling and cancelling, and MenuItem's entry limit. start() reuses JobsTest.start so the running
 * MIDlet and its editor are there when needed.
 */
package pelnetix;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules that the jobs rest on; fonts and images need the emulator's device. */
public class RulesTest {
	@BeforeClass
	public static void start() throws Exception {
		JobsTest.start();
	}

	@Test
	public void textBufferWrapsAtTheLineWidth() {
		TextBuffer text = new TextBuffer();
		// Types w until the text spills onto a second line, so the first line holds as many w as
		// fit in LINE_WIDTH.
		while (text.getLineCount() == 1) {
			text.insert('w');
		}
		String first = text.getLine(0);
		assertTrue(TextMetrics.stringWidth(first) <= CharTable.LINE_WIDTH);
		assertTrue(TextMetrics.stringWidth(first + "w") > CharTable.LINE_WIDTH);
		// Wrapping adds no character: the two lines join back into the whole text.
		assertEquals(text.getText(), first + text.getLine(1));
		assertEquals(1, text.currentLineIndex());
	}

	@Test
	public void textBufferNewLinesAndBackspaceMergingThem() {
		TextBuffer text = new TextBuffer();
		text.insertNewline();
		assertEquals(2, text.getLineCount());
		assertEquals(1, text.currentLineIndex());

		text.setText("abcd");
		// setText leaves the cursor at the end, so two moves left put it between b and c.
		text.moveLeft();
		text.moveLeft();
		text.insertNewline();
		assertEquals("ab\ncd", text.getText());
		assertEquals(2, text.getLineCount());
		assertEquals("ab", text.getLine(0));
		// Backspace at the start of a line removes the new line, joins the lines and returns true.
		assertTrue(text.backspace());
		assertEquals("abcd", text.getText());
		assertEquals(1, text.getLineCount());
		assertEquals(0, text.currentLineIndex());
	}

	@Test
	public void textBufferUpAndDownStopAtTheEndOfAShorterLine() {
		TextBuffer text = new TextBuffer();
		text.setText("abcd");
		text.insertNewline();
		text.insert('e');
		// cursor at the end of "abcd": down lands at the end of the shorter "\ne"
		text.moveUp();
		text.moveRight();
		text.moveRight();
		assertEquals(4, text.getCursor());
		assertTrue(text.moveDown());
		// 6 is the end of "abcd\ne"; this is the last line, so another down returns false.
		assertEquals(6, text.getCursor());
		assertFalse(text.moveDown());

		text.setText("a");
		text.insertNewline();
		text.insert('b');
		text.insert('c');
		// column 3 of "\nbc" is wider than "a": up goes to the end of "a"
		assertTrue(text.moveUp());
		// 1 is the end of "a"; with no line above it, a second up returns false.
		assertEquals(1, text.getCursor());
		assertFalse(text.moveUp());
	}

	@Test
	public void recordHoldsSlotLengthAndCharacterPairs() throws Exception {
		Sender.save("record", 8, "Aя", 70);
		byte[] data = Files.readAllBytes(new File(JobsTest.SMS, "record.smo").toPath());
		assertEquals(CharTable.RECORD_SIZE, data.length);
		// Byte 18 holds the slot given as the second argument, byte 20 the byte length of two
		// UTF-16 characters, and a big-endian pair follows for each: A is 0x0041, я is 0x044f,
		// then 0xff.
		assertEquals(8, data[18]);
		assertEquals(4, data[20]);
		assertArrayEquals(new byte[] {0x00, 0x41, 0x04, 0x4f, (byte) 0xff},
				java.util.Arrays.copyOfRange(data, 21, 26));
	}

	@Test
	public void openPrefersTheSentRecordToTheReceivedOne() throws Exception {
		Sender.save("both", 8, "sent", 70);
		Sender.save("other", 8, "received", 70);
		// A received record under the same name with different text, so the loaded text shows
		// which file was read; once the .smo is gone, load falls back to the .smi.
		Files.move(new File(JobsTest.SMS, "other.smo").toPath(), new File(JobsTest.SMS, "both.smi").toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		assertEquals("sent", Converter.load("both"));
		new File(JobsTest.SMS, "both.smo").delete();
		assertEquals("received", Converter.load("both"));
	}

	@Test
	public void multiTapWrapsCancelsAndCapitalisesAfterASentence() {
		final StringBuffer typed = new StringBuffer();
		MultiTapTimer tap = new MultiTapTimer(new CharListener() {
			public void setOverlay(int x, int y, Image image) {
			}

			public void onCharacter(char c) {
				typed.append(c);
			}
		});
		MultiTapTimer.language = 2;
		for (int i = 0; i < 5; i++) {
			tap.handleKey(50); // a b c 2 a
		}
		// 51 commits the a left pending by the fifth press of 50 and starts a pending character of
		// its own.
		tap.handleKey(51);
		assertEquals("a", typed.toString());
		// The first -1 cancels that pending character and returns true; with nothing pending, the
		// second returns false and types nothing.
		assertTrue(tap.handleKey(-1));
		assertFalse(tap.handleKey(-1));
		assertEquals("a", typed.toString());

		MainCanvas editor = JobsTest.editor();
		// Ending a sentence with ". " moves language from 2 to 3 for the next letter, and typing X
		// moves it back to 2.
		editor.onCharacter('.');
		editor.onCharacter(' ');
		assertEquals(3, MultiTapTimer.language);
		editor.onCharacter('X');
		assertEquals(2, MultiTapTimer.language);
	}

	@Test
	public void menuItemHoldsFourEntriesAndWraps() {
		MenuItem item = new MenuItem("file", Font.getDefaultFont());
		for (int i = 0; i < 4; i++) {
			assertEquals(i, item.addItem("entry"));
		}
		// addItem returns each new index and -1 once four entries are held; nextIndex wraps from 3
		// forward to 0 and from 0 back to 3.
		assertEquals(-1, item.addItem("fifth"));
		assertEquals(4, item.getCount());
		assertEquals(0, item.nextIndex(3, 1));
		assertEquals(3, item.nextIndex(0, -1));
	}
}
