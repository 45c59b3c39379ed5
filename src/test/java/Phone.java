/*
 * Phone lets tests reach a running game: start launches MicroEmulator's headless runner on its own
 * thread with an in-memory record store and waits for the new MIDlet. waitFor polls a condition,
 * and get, set and call read and write private fields and call no-argument private methods by
 * reflection. board copies the game's 8x8 grid, and inLines counts the cells that stand in lines.
 */
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts DiamondMIDlet in MicroEmulator without a window, the way the phone runs it, and reaches
 * the private parts of the game that the tests look at.
 */
class Phone {

	interface Check {
		boolean ok() throws Exception;
	}

	static DiamondMIDlet start() throws Exception {
		// The MIDlet current beforehand is noted so that a restart waits for a new one instead of
		// returning the old one.
		final MIDlet before = MIDletBridge.getCurrentMIDlet();
		System.setProperty("java.awt.headless", "true");
		new Thread(() -> Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
				"DiamondMIDlet" })).start();
		// The game field must be set as well, since tests read it as soon as this returns.
		waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof DiamondMIDlet
				&& MIDletBridge.getCurrentMIDlet() != before
				&& get(MIDletBridge.getCurrentMIDlet(), "game") != null, 20);
		return (DiamondMIDlet) MIDletBridge.getCurrentMIDlet();
	}

	static void waitFor(Check check, int seconds) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000L;
		// An exception from the check goes straight up; a timeout throws AssertionError, so the
		// test fails instead of hanging.
		while (!check.ok()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("not reached in " + seconds + " s");
			}
			Thread.sleep(10);
		}
	}

	@SuppressWarnings("unchecked")
	static <T> T get(Object o, String name) throws Exception {
		// getDeclaredField looks only at the object's own class, not its superclasses, so the
		// field must be declared in that exact class.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(o);
	}

	static void set(Object o, String name, Object value) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}

	static Object call(Object o, String name) throws Exception {
		Method m = o.getClass().getDeclaredMethod(name);
		m.setAccessible(true);
		return m.invoke(o);
	}

	// the board as it is now
	static int[][] board(MahjongCanvas game) throws Exception {
		// A copy is returned, so a caller such as findSwap can change it without touching the
		// game.
		int[][] grid = get(game, "grid"), copy = new int[8][8];
		for (int r = 0; r < 8; r++) {
			System.arraycopy(grid[r], 0, copy[r], 0, 8);
		}
		return copy;
	}

	// how many cells of an 8x8 board stand in a line of three or more
	static int inLines(int[][] b) {
		boolean[][] hit = new boolean[8][8];
		for (int r = 0; r < 8; r++) {
			for (int c = 0; c < 8; c++) {
				// A run longer than three marks every cell through overlapping windows; e.g. four
				// equal cells in a row mark 4, and two lines sharing a corner count it once, 5 in
				// all.
				if (c < 6 && b[r][c] == b[r][c + 1] && b[r][c] == b[r][c + 2]) {
					hit[r][c] = hit[r][c + 1] = hit[r][c + 2] = true;
				}
				if (r < 6 && b[r][c] == b[r + 1][c] && b[r][c] == b[r + 2][c]) {
					hit[r][c] = hit[r + 1][c] = hit[r + 2][c] = true;
				}
			}
		}
		int n = 0;
		for (int r = 0; r < 8; r++) {
			for (int c = 0; c < 8; c++) {
				if (hit[r][c]) n++;
			}
		}
		return n;
	}
}
