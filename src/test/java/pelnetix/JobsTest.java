/*
 * Drives the PelneTix MIDlet end to end inside MicroEmulator's Headless runner, launched once by
 * start() and then fed key codes. press() hands each key to whichever PopupMenu or MainCanvas is
 * current, and settle() then waits on the display's serial queue, so each assertion sees what that
 * key produced. fresh() resets the one shared editor, while file() and name() walk the popup menu
 * and the file-name box; name() also waits for the editor to return to state 0 after the save or
 * open finishes.
 */
package pelnetix;

import static org.junit.Assert.*;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.siemens.mp.io.ExtendedFile;

/**
 * One test a job, through the MIDlet as MicroEmulator's Headless runs it. The tests share the
 * running MIDlet, so they run in name order: the start first, Exit last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest {
	/**
	 * Local folder behind the phone path a:/SMS, under the storage root named by the
	 * siemens.storage property; saved records appear here as .smo files.
	 */
	static final java.io.File SMS = new java.io.File(System.getProperty("siemens.storage"), "a/SMS");

	@BeforeClass
	public static void start() throws Exception {
		// RulesTest calls start() as well, so this check keeps a second call from launching the
		// emulator again while the MIDlet is running.
		if (PelneTix.instance == null) {
			org.microemu.app.Headless.main(new String[] {"--device", "siemens/device.xml",
					"--appclassloader", "system", "pelnetix.PelneTix"});
			// Headless.main returns before the MIDlet is ready, so the test polls until the
			// instance exists and the editor canvas is on screen.
			waitUntil(() -> PelneTix.instance != null && current() instanceof MainCanvas);
		}
	}

	static Displayable current() {
		return Display.getDisplay(PelneTix.instance).getCurrent();
	}

	static MainCanvas editor() {
		return PelneTix.instance.mainScreen;
	}

	/**
	 * Polls up to 100 times, 50 ms apart (about 5 seconds), then tests once more, so a condition
	 * that turns true during the last sleep still passes.
	 */
	static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** Waits until the display has shown the screens asked for so far. */
	static void settle() throws InterruptedException {
		CountDownLatch shown = new CountDownLatch(1);
		// callSerially runs its runnable after the display has serviced the repaints and events
		// already queued, so the latch opens only once earlier screen changes have taken effect.
		Display.getDisplay(PelneTix.instance).callSerially(shown::countDown);
		assertTrue("timed out", shown.await(5, TimeUnit.SECONDS));
	}

	/** Keys go to the current screen, as the phone's keypad sends them. */
	static void press(int... keys) throws InterruptedException {
		for (int key : keys) {
			// The current screen is read again for each key, because a key such as the menu key
			// can swap screens between presses.
			Displayable d = current();
			if (d instanceof PopupMenu) {
				((PopupMenu) d).keyPressed(key);
			} else {
				((MainCanvas) d).keyPressed(key);
			}
			settle();
		}
	}

	/** An empty editor, in state 0 with capital Russian letters. */
	static MainCanvas fresh() throws InterruptedException {
		MainCanvas e = editor();
		Display.getDisplay(PelneTix.instance).setCurrent(e);
		settle();
		// State 0 is the editing state, the one name() waits for; j01 shows 32 while the about box
		// is up.
		e.state = 0;
		e.shiftState = 0;
		e.text.clear();
		return e;
	}

	/** File menu entry: 0 New, 1 Open, 2 Save, 3 Exit. */
	static void file(int entry) throws InterruptedException {
		// -4 opens the popup menu (j05 checks this) and, pressed again, picks the highlighted
		// entry; each -60 steps down one entry, so file(2) sends -4, -60, -60, -4 for Save.
		press(-4);
		for (int i = 0; i < entry; i++) {
			press(-60);
		}
		press(-4);
	}

	/** Enters a name in the file-name box and confirms it, then waits for the worker. */
	static void name(String name) throws InterruptedException {
		MenuController box = (MenuController) current();
		box.setString(name);
		// The OK command is invoked on the box directly instead of through a key press.
		box.commandAction(new Command("OK", Command.OK, 1), box);
		settle();
		// Saving and opening finish on a worker, and only then does the editor leave state 1 (see
		// j05) and return to 0.
		waitUntil(() -> editor().state == 0);
	}

	@Test
	public void j01_startShowsTheAboutBoxThenKeysGoToTheEditor() throws Exception {
		MainCanvas e = editor();
		assertSame(e, current());
		// The about box is showing, so the first key only dismisses it and adds no text.
		assertEquals(32, e.state);
		press(50);
		assertEquals(0, e.state);
		int before = e.text.length();
		// -62 commits the character that 50 left pending, so the text grows by exactly one.
		press(50, -62);
		assertEquals(before + 1, e.text.length());
	}

	@Test
	public void j02_repeatedPressesCycleAKeysCharactersAndAnotherKeyCommits() throws Exception {
		MainCanvas e = fresh();
		// Two presses of 51 cycle to its second character; 50 commits it and starts its own, and
		// -62 commits that, giving capital Е then small а.
		press(51, 51, 50, -62);
		assertEquals("Еа", e.text.getText());
	}

	@Test
	public void j03_languageAndShiftKeysChangeTheInputMode() throws Exception {
		MainCanvas e = fresh();
		assertEquals("Абв~", e.getModeLabel());
		press(-11);
		assertEquals("abc~", e.getModeLabel());
		press(-6);
		assertEquals("abc-", e.getModeLabel());
		press(-6, -11);
		assertEquals("abc=", e.getModeLabel());
	}

	@Test
	public void j04_cursorKeysNewLineAndDeleteEditTheText() throws Exception {
		MainCanvas e = fresh();
		// Language 4 makes digit keys type their digits: 49, 50, 51 give 1, 2, 3, and -63 inserts
		// a new line.
		MultiTapTimer.language = 4;
		press(49, 50, -63, 51);
		assertEquals("12\n3", e.text.getText());
		assertEquals(1, e.text.currentLineIndex());
		press(-59);
		assertEquals(0, e.text.currentLineIndex());
		// From the first line these keys return to the second line and delete the new line before
		// 3, joining the two lines.
		press(-60, -61, -1);
		assertEquals("123", e.text.getText());
		assertEquals(0, e.text.currentLineIndex());
		assertEquals(1, e.text.getLineCount());

		// deleting the new line that ends the text leaves one line; 22 new lines outgrow 20 slots
		e.text.clear();
		MultiTapTimer.language = 4;
		press(49, -63);
		// The new line leaves a cursor move pending; the delete waits until it is done so it acts
		// on the moved cursor.
		waitUntil(() -> !e.needsCursorMove);
		press(-1, 50);
		assertEquals(1, e.text.getLineCount());
		assertEquals("12", e.text.getLine(0));
		for (int i = 0; i < 22; i++) {
			press(-63);
		}
		// One line for "12" plus one for each of the 22 new lines.
		assertEquals(23, e.text.getLineCount());
	}

	@Test
	public void j05_theMenuOpensMovesConfirmsAndCloses() throws Exception {
		MainCanvas e = fresh();
		press(-4);
		assertTrue(current() instanceof PopupMenu);
		// These keys move about the menu without choosing anything, and -12 closes it, back to the
		// editor in state 0.
		press(-62, -61, -60, -60, -59, -12);
		assertSame(e, current());
		assertEquals(0, e.state);
		file(1);
		assertTrue(current() instanceof MenuController);
		assertEquals(1, e.state);
		MenuController box = (MenuController) current();
		// Cancel returns to the editor in state 0 without reading a file.
		box.commandAction(new Command("Cancel", Command.BACK, 2), box);
		settle();
		assertEquals(0, e.state);
	}

	@Test
	public void j06_fileNewClearsTheText() throws Exception {
		MainCanvas e = fresh();
		e.text.setText("old");
		file(0);
		assertEquals("", e.text.getText());
	}

	@Test
	public void j07_fileSaveWritesTheRecordsAndAnEmptyNameSavesNothing() throws Exception {
		MainCanvas e = fresh();
		MultiTapTimer.language = 4;
		// 75 characters fill more than one record, so the save must also write memo_1.smo.
		for (int i = 0; i < 75; i++) {
			press(49 + i % 9);
		}
		// Deleting first makes isFile prove that this save wrote the files.
		new java.io.File(SMS, "memo.smo").delete();
		new java.io.File(SMS, "memo_1.smo").delete();
		file(2);
		name("memo");
		assertTrue(new java.io.File(SMS, "memo.smo").isFile());
		assertTrue(new java.io.File(SMS, "memo_1.smo").isFile());

		file(2);
		name("");
		assertSame(e, current());
		assertEquals(0, e.state);

		// an empty text is saved too, and the editor goes on working
		new java.io.File(SMS, "blank.smo").delete();
		e.text.clear();
		file(2);
		name("blank");
		assertTrue(new java.io.File(SMS, "blank.smo").isFile());
		MultiTapTimer.language = 4;
		press(49);
		assertEquals("1", e.text.getText());
	}

	@Test
	public void j08_fileOpenLoadsARecordAndAMissingNameKeepsTheText() throws Exception {
		MainCanvas e = fresh();
		// Writes the record directly, so Open has a file to read.
		Sender.save("greet", 8, "Привет, World", 70);
		file(1);
		name("greet");
		assertEquals("Привет, World", e.text.getText());
		file(1);
		// A name with no record leaves the text as it was.
		name("missing");
		assertEquals("Привет, World", e.text.getText());

		// a record of 26 lines opens whole
		Sender.save("lines", 8, "a" + new String(new char[25]).replace('\0', '\n'), 70);
		file(1);
		name("lines");
		assertEquals(26, e.text.getLineCount());
	}

	@Test
	public void j09_helpAboutShowsTheAboutBox() throws Exception {
		MainCanvas e = fresh();
		// -62 moves to the next menu, and -4 picks its first entry, the about box.
		press(-4, -62, -4);
		assertEquals(32, e.state);
	}

	@Test
	public void j10_extendedFileKeepsDriveAInNativeMemory() throws Exception {
		ExtendedFile file = new ExtendedFile();
		// The phone path a:/SMS/probe.bin lands in the local SMS folder, where exists gives a
		// non-negative length; a missing file gives a negative value.
		int fh = file.open("a:/SMS/probe.bin");
		file.write(fh, new byte[] {1, 2, 3}, 0, 3);
		file.close(fh);
		assertTrue(new java.io.File(SMS, "probe.bin").isFile());
		assertTrue(ExtendedFile.exists("a:/SMS/probe.bin") >= 0);
		assertTrue(ExtendedFile.exists("a:/SMS/none.bin") < 0);
	}

	@Test
	public void j11_fileExitDestroysTheMidlet() throws Exception {
		// fresh() puts the editor on screen so the menu keys reach it; once Exit destroys the
		// MIDlet, PelneTix.instance becomes null.
		fresh();
		file(3);
		waitUntil(() -> PelneTix.instance == null);
	}
}
