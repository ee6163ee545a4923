/*
 * Boots the Calculator MIDlet in MicroEmulator's headless host before every test, then drives it
 * as a user would: pointer taps at button centres, keypad keys and commands. Results are checked
 * in two ways: private state read by reflection, such as the entry "inp" and the button geometry,
 * and pixels painted into an offscreen image. Every input helper finishes with handled(), so
 * assertions run only after the emulator thread has processed that input. A button is found by its
 * label's index in "codes", and the same index is used in "buttons", so those two arrays must stay
 * aligned.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.launcher.Launcher;

/**
 * Starts the MIDlet in MicroEmulator's headless host and works it as a user does: taps, keypad keys
 * and commands go in through the host's DisplayAccess and are handled on the emulator's own thread.
 */
public class CalculatorTest {

	private Calculator midlet;
	private Canvas calc;
	private DisplayAccess display;

	@Before
	public void start() throws Exception {
		// The last argument names the MIDlet class to start; the MIDlet is then fetched back from
		// the bridge rather than constructed here.
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Calculator"});
		midlet = (Calculator) MIDletBridge.getCurrentMIDlet();
		calc = (Canvas) field(midlet, "calc");
		display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
		// Waits for startup events so each test begins from a settled screen.
		handled();
	}

	@Test
	public void startShowsTheCalculatorWithAnEmptyEntry() throws Exception {
		assertSame(calc, display.getCurrent());
		assertEquals(30, ((Object[]) field(calc, "buttons")).length);
		assertEquals("", entry());
	}

	@Test
	public void touchEntryAppendsDigitsAndTakesOneDotPerNumber() throws Exception {
		// The second dot is ignored because "12.5" already holds one, giving "12.53".
		tap("1", "2", ".", "5", ".", "3");
		assertEquals("12.53", entry());
		// An operator starts a new number, so a dot is accepted again.
		tap("+", "4", ".", "5");
		assertEquals("4.5", entry());
		tap("*", ".", "5");
		assertEquals(".5", entry());
	}

	@Test
	public void keypadEntersDigits() throws Exception {
		// The trailing "*" leaves an operation pending, so the keypad digits begin a fresh number.
		tap("1", ".", "5", "+", "2", ".", "5", "*");
		key('9');
		key('0');
		key('#');
		tap(".", "5");
		assertEquals("90.5", entry());
	}

	@Test
	public void arithmeticChainsAndMixesIntegersAndDecimals() throws Exception {
		// Operators apply strictly left to right: 2+3 gives 5, then *4 gives 20.
		assertResult("20", "2", "+", "3", "*", "4", "=");
		// 9-4 gives 5, and 5/2 gives 2 because both operands are integers.
		assertResult("2", "9", "-", "4", "/", "2", "=");
		assertResult("3.5", "1", ".", "5", "+", "2", "=");
		// Once a decimal is involved the result stays a double: 2*1.5 gives 3.0, and 3.0-1 gives
		// 2.0.
		assertResult("2.0", "2", "*", "1", ".", "5", "-", "1", "=");
		assertResult("2.0", "3", "/", "1", ".", "5", "=");
		assertResult("9", "2", "+", "3", "=", "4", "+", "5", "=");
		assertResult("5", "5", "=");
		assertResult("0", "6", "/", "0", "=");
		// With "+" following the division instead of "=", the chain ends at 8, the same as 6+2.
		assertResult("8", "6", "/", "0", "+", "2", "=");
	}

	@Test
	public void clearEmptiesTheEntryAndDropsThePendingOperation() throws Exception {
		// "C" drops the pending "2+", so the next sum is just 5+1.
		tap("2", "+", "3", "C");
		assertEquals("", entry());
		tap("5", "+", "1", "=");
		assertEquals("6", entry());
	}

	@Test
	public void signToggles() throws Exception {
		tap("+/-");
		assertEquals("", entry());
		tap("5", "+/-");
		assertEquals("-5", entry());
		tap("+/-");
		assertEquals("5", entry());
	}

	@Test
	public void memoryStoresRecallsAndClears() throws Exception {
		assertFalse(memoryMarker());
		tap("MR");
		assertEquals("", entry());
		// "C" clears only the entry, and the later MR shows that the stored 7 survives it.
		tap("7", "M", "C");
		assertTrue(memoryMarker());
		tap("MR");
		assertEquals("7", entry());
		tap("MC");
		assertFalse(memoryMarker());
	}

	@Test
	public void functionsActOnTheEntry() throws Exception {
		// Functions put a double's string form into the entry, so sqrt(9) shows "3.0".
		assertResult("3.0", "9", "sqrt");
		assertResult("" + Math.sin(1), "1", "sin");
		assertResult("" + Math.cos(1), "1", "cos");
		assertResult("" + Math.tan(1), "1", "tan");
		assertResult("2.5", "1", ".", "5", "-", "4", "=", "abs");
		assertResult("2.0", "1", ".", "2", "ceil");
		assertResult("1.0", "1", ".", "7", "flr");
		assertResult("" + Math.toDegrees(1), "1", "toD");
		assertResult("" + Math.toRadians(180), "1", "8", "0", "toR");
		// An entry holding only a dot is left unchanged.
		assertResult(".", ".", "sqrt");
	}

	@Test
	public void pressedButtonPaintsWithItsShadesSwapped() throws Exception {
		// While pressed, a button paints shades[0]; after release it paints shades[1].
		int[] shades = midlet.colors[midlet.THEME];
		point("5", true);
		assertEquals(shades[0], lowerHalf("5"));
		point("5", false);
		assertEquals(shades[1], lowerHalf("5"));
	}

	@Test
	public void themeIsChosenOnItsFormAndBackKeepsIt() throws Exception {
		command(midlet.ts, calc);
		assertSame(midlet.frm, display.getCurrent());
		assertEquals(midlet.THEME, midlet.cg.getSelectedIndex());
		midlet.cg.setSelectedIndex(0, true);
		command(midlet.select, midlet.frm);
		assertSame(calc, display.getCurrent());
		assertEquals(midlet.colors[0][1], lowerHalf("5"));

		command(midlet.ts, calc);
		midlet.cg.setSelectedIndex(1, true);
		// "back" discards the choice of index 1, so the colour from theme 0 remains.
		command(midlet.back, midlet.frm);
		assertSame(calc, display.getCurrent());
		assertEquals(midlet.colors[0][1], lowerHalf("5"));
	}

	@Test
	public void aboutShowsItsAlert() throws Exception {
		command(midlet.about, calc);
		assertSame(midlet.afrm, display.getCurrent());
	}

	@Test
	public void exitDestroysTheMidlet() throws Exception {
		display.commandAction(midlet.exit, calc);
		assertTrue(MIDletBridge.getCurrentMIDlet() instanceof Launcher);
	}

	private void assertResult(String expected, String... labels) throws Exception {
		// Clears first, so each case starts with an empty entry and no pending operation.
		tap("C");
		tap(labels);
		assertEquals(expected, entry());
	}

	private void tap(String... labels) throws Exception {
		for (String label : labels) {
			point(label, true);
			point(label, false);
		}
	}

	/** Presses or releases the pointer at the centre of the button with this label. */
	private void point(String label, boolean down) throws Exception {
		int[] r = button(label);
		// The centre is x + w/2; for example, x=10 and w=40 give 30.
		if (down)
			display.pointerPressed(r[0] + r[2] / 2, r[1] + r[3] / 2);
		else
			display.pointerReleased(r[0] + r[2] / 2, r[1] + r[3] / 2);
		handled();
	}

	private void key(char c) throws Exception {
		display.keyPressed(c);
		handled();
	}

	private void command(Command cmd, Displayable shown) throws Exception {
		display.commandAction(cmd, shown);
		handled();
	}

	/** Waits until the emulator's thread has handled every event given to it so far. */
	private void handled() throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		// callSerially runs after the events already queued, so the latch opens only once they
		// have all been handled.
		midlet.display.callSerially(done::countDown);
		assertTrue("the emulator's event thread stopped", done.await(5, TimeUnit.SECONDS));
	}

	private String entry() throws Exception {
		return (String) field(calc, "inp");
	}

	private int[] button(String label) throws Exception {
		// If the label is absent, indexOf returns -1 and the array access below throws.
		int i = Arrays.asList((String[]) field(calc, "codes")).indexOf(label);
		Object r = ((Object[]) field(calc, "buttons"))[i];
		return new int[] {(Integer) field(r, "x"), (Integer) field(r, "y"), (Integer) field(r, "w"), (Integer) field(r, "h")};
	}

	/** The colour painted just above the bottom edge of a button, below its label. */
	private int lowerHalf(String label) throws Exception {
		int[] r = button(label);
		// The row is three pixels above the bottom edge; for example, y=100 and h=30 give row 127.
		// The mask drops the alpha byte.
		return screen()[(r[1] + r[3] - 3) * calc.getWidth() + r[0] + r[2] / 2] & 0xFFFFFF;
	}

	/** Whether anything is drawn where paint puts the "m" marker, at the right of the entry. */
	private boolean memoryMarker() throws Exception {
		int[] pixels = screen();
		int w = calc.getWidth();
		// Scans rows 4 to 15 and columns w-17 to w-9; any pixel that is not white counts as the
		// marker.
		for (int y = 4; y < 16; y++)
			for (int x = w - 17; x < w - 8; x++)
				if ((pixels[y * w + x] & 0xFFFFFF) != 0xFFFFFF)
					return true;
		return false;
	}

	private int[] screen() {
		int w = calc.getWidth(), h = calc.getHeight();
		Image image = Image.createImage(w, h);
		// Paints whatever displayable is current into the mutable image.
		display.paint(image.getGraphics());
		int[] pixels = new int[w * h];
		image.getRGB(pixels, 0, w, 0, 0, w, h);
		return pixels;
	}

	private static Object field(Object target, String name) throws Exception {
		// Looks only at fields declared on the runtime class itself, not on its superclasses.
		return target.getClass().getDeclaredField(name).get(target);
	}
}
