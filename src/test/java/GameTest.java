/*
 * Drives the whole game in the emulator through its keys and screens. running starts the MIDlet
 * once, puts in a SoundPlayer that only records what it is asked to play, and logs each
 * screenState until the main menu shows. The MIDlet, its canvas and the recorder are static and
 * shared by every test. So helpers such as menu and play first read screenState and the shown
 * screen, and reach their goal from whatever an earlier test left behind. Input goes in as key
 * codes to the canvas or as commands to lists and forms, and results are read from private fields
 * through Phone.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The jobs of the game, driven through its screens and keys as the phone drives them.
 */
public class GameTest {

	static DiamondMIDlet midlet;
	static MahjongCanvas game;
	/**
	 * One recorder serves every test; tests clear its list just before the step they check, so
	 * they see only what that step asked for.
	 */
	static final Heard heard = new Heard();
	/**
	 * A state is appended only when it differs from the last one logged, so a state held over many
	 * polls counts once.
	 */
	static final List<Integer> startStates = new ArrayList<Integer>();
	/**
	 * These keep what start produced, because later tests clear heard and change the display.
	 */
	static List<String> startTunes;
	static Displayable startScreen;

	// notes which tunes and beeps the game asks for
	static class Heard extends SoundPlayer {
		/**
		 * This is a Vector because the game's own thread adds to it while the test thread reads
		 * and clears it.
		 */
		final List<String> asked = new Vector<String>();

		public void playHighBeep() { asked.add("high beep"); }
		public void playLowBeep() { asked.add("low beep"); }
		public void playGameOver() { asked.add("game over"); }
		public void playTitle() { asked.add("title"); }
		public void playAltTune() { asked.add("ready"); }
		public void playOtherTune() { asked.add("match"); }
	}

	@Before
	public void running() throws Exception {
		// The restart is skipped while this MIDlet is still current; after an exit another MIDlet
		// is current, so a fresh start is made.
		if (midlet != null && MIDletBridge.getCurrentMIDlet() == midlet) return;
		midlet = Phone.start();
		game = Phone.get(midlet, "game");
		// The recorder goes in before the list is cleared, so only sounds asked for after the swap
		// are logged.
		game.sound = heard;
		heard.asked.clear();
		startStates.clear();
		// The loop polls every 10 ms for up to 20 s; a timeout ends it without failing, and the
		// start test then finds the wrong states.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			int state = game.screenState;
			if (startStates.isEmpty() || startStates.get(startStates.size() - 1) != state) startStates.add(state);
			// && binds before ||, so either state 90 with the menu shown or the timeout alone ends
			// the wait.
			if (state == 90 && current() instanceof MainMenu || System.currentTimeMillis() > end) break;
			Thread.sleep(10);
		}
		startTunes = new ArrayList<String>(heard.asked);
		startScreen = current();
	}

	// what shows once the screen changes and notices asked for so far have been handed out
	static Displayable current() throws Exception {
		// Each callSerially runs after the display work queued ahead of it, so three round trips
		// let a screen change settle before getCurrent is read; each wait gives up after 5 s
		// without failing.
		for (int i = 0; i < 3; i++) {
			final CountDownLatch done = new CountDownLatch(1);
			Display.getDisplay(midlet).callSerially(() -> done.countDown());
			done.await(5, TimeUnit.SECONDS);
		}
		return Display.getDisplay(midlet).getCurrent();
	}

	static void choose(javax.microedition.lcdui.List list, int index) {
		// The list is taken to be its own CommandListener, and SELECT_COMMAND is sent to it
		// straight away; a list that is not one throws ClassCastException.
		list.setSelectedIndex(index, true);
		((CommandListener) list).commandAction(javax.microedition.lcdui.List.SELECT_COMMAND, list);
	}

	static PauseMenu pauseMenu() throws Exception {
		return Phone.get(midlet, "pauseMenu");
	}

	// a soft key during play
	static void pause() throws Exception {
		// This waits until swapping is false before sending key code -6, and then fails unless the
		// pause menu is shown.
		Phone.waitFor(() -> !(Boolean) Phone.get(game, "swapping"), 20);
		game.keyPressed(-6);
		assertSame(pauseMenu(), current());
	}

	// brings the main menu up, by Back to title when a game runs
	static MainMenu menu() throws Exception {
		// State 60 is a running game: from the canvas it pauses first, and pause menu entry 2
		// leaves it; from any other state it only waits, up to 20 s, for the menu.
		if (game.screenState == 60) {
			if (current() == game) pause();
			choose(pauseMenu(), 2);
		}
		Phone.waitFor(() -> current() instanceof MainMenu, 20);
		return (MainMenu) current();
	}

	// a game in play on the canvas: resumed from the pause menu, or started from the main menu
	static void play() throws Exception {
		// In state 60, entry 0 of the pause menu resumes; otherwise entry 0 of the main menu
		// starts a new game.
		if (game.screenState == 60) {
			if (current() == game) pause();
			choose(pauseMenu(), 0);
		} else choose(menu(), 0);
		// A game counts as ready only once the state is 60 and slide is set, which the deal
		// reaches last.
		Phone.waitFor(() -> game.screenState == 60 && Phone.get(game, "slide") != null, 20);
		assertSame(game, current());
	}

	static void press(int key, int times) {
		for (int i = 0; i < times; i++) game.keyPressed(key);
	}

	// moves the cursor to a cell and presses 5 there
	static void pick(int col, int row) throws Exception {
		int v = Phone.get(game, "cursorCol"), w = Phone.get(game, "cursorRow");
		// The column is moved first with 6 or 4, then the row with 8 or 2, one press per cell;
		// e.g. from (3,5) to (1,1) that is two presses of 4, four presses of 2, then 5.
		press(col > v ? Canvas.KEY_NUM6 : Canvas.KEY_NUM4, Math.abs(col - v));
		press(row > w ? Canvas.KEY_NUM8 : Canvas.KEY_NUM2, Math.abs(row - w));
		game.keyPressed(Canvas.KEY_NUM5);
	}

	// a swap of a cell with its right or lower neighbour that makes a line, or one that makes
	// none: {col, row, col2, row2, cells lined up}
	static int[] findSwap(boolean makesLine) throws Exception {
		// This works on a copy, so the trial swaps never touch the game; the board is assumed to
		// hold no line yet, or lines already there would count too.
		int[][] b = Phone.board(game);
		for (int r = 0; r < 8; r++) {
			for (int c = 0; c < 8; c++) {
				for (int d = 0; d < 2; d++) {
					// d 0 tries the right neighbour (c+1, r) and d 1 the lower one (c, r+1); a
					// neighbour past index 7 is skipped.
					int r2 = r + d, c2 = c + 1 - d;
					if (r2 > 7 || c2 > 7) continue;
					int t = b[r][c];
					b[r][c] = b[r2][c2];
					b[r2][c2] = t;
					int cells = Phone.inLines(b);
					// The cells are swapped back before the next try, so every trial starts from
					// the real board.
					b[r2][c2] = b[r][c];
					b[r][c] = t;
					if ((cells > 0) == makesLine) return new int[] { c, r, c2, r2, cells };
				}
			}
		}
		throw new AssertionError("no such swap on this board");
	}

	@Test
	public void startShowsLogoThenTitleWithItsTuneThenTheMenu() throws Exception {
		// Each state appears once, since running logs only changes.
		assertEquals(Arrays.asList(0, 10, 11, 90), startStates);
		assertEquals(Arrays.asList("title"), startTunes);
		assertTrue(startScreen instanceof MainMenu);
	}

	@Test
	public void newGameShowsReadyAndDealsABoardWithNoLineAndAFullBar() throws Exception {
		final List<Integer> states = new Vector<Integer>();
		choose(menu(), 0);
		assertSame(game, current());
		Phone.waitFor(() -> {
			// Each new state is collected while waiting; a deal must pass 20, 30, 40 and 50 in
			// that order before reaching 60.
			if (!states.contains(game.screenState)) states.add(game.screenState);
			return game.screenState == 60 && Phone.get(game, "slide") != null;
		}, 20);
		assertEquals(Arrays.asList(20, 30, 40, 50, 60), states);
		assertEquals(0, Phone.inLines(Phone.board(game)));
		// A freshly dealt bar is full at 160.
		assertEquals(160, (int) Phone.get(game, "progress"));
	}

	@Test
	public void cursorMovesWithNumbersAndArrowsAndStopsAtTheEdges() throws Exception {
		play();
		// Nine presses are more than the board's eight cells, so the cursor must stop at 0 and 7
		// rather than wrap.
		press(Canvas.KEY_NUM4, 9);
		press(Canvas.KEY_NUM2, 9);
		assertEquals(0, (int) Phone.get(game, "cursorCol"));
		assertEquals(0, (int) Phone.get(game, "cursorRow"));
		press(Canvas.KEY_NUM6, 9);
		press(Canvas.KEY_NUM8, 9);
		assertEquals(7, (int) Phone.get(game, "cursorCol"));
		assertEquals(7, (int) Phone.get(game, "cursorRow"));
		// From (7,7), one left and two ups give (6,5); three rights and three downs then stop at
		// the edge, back at (7,7).
		press(-3, 1); // left arrow
		press(-1, 2); // up arrow
		assertEquals(6, (int) Phone.get(game, "cursorCol"));
		assertEquals(5, (int) Phone.get(game, "cursorRow"));
		press(-4, 3); // right arrow
		press(-2, 3); // down arrow
		assertEquals(7, (int) Phone.get(game, "cursorCol"));
		assertEquals(7, (int) Phone.get(game, "cursorRow"));
	}

	@Test
	public void swapThatMakesALineClearsItFor10ATileAndRefills() throws Exception {
		play();
		int[] swap = findSwap(true);
		int before = Phone.get(game, "score");
		pick(swap[0], swap[1]);
		pick(swap[2], swap[3]);
		Phone.waitFor(() -> (int) Phone.get(game, "score") != before, 5);
		// The score rises by 10 per lined-up cell; e.g. a swap that lines up 3 cells adds 30.
		assertEquals(10 * swap[4], (int) Phone.get(game, "score") - before);
		// Once the swap settles, no line may remain and no cell may hold 50, the value that marks
		// emptied cells in RulesTest.
		Phone.waitFor(() -> !(Boolean) Phone.get(game, "swapping"), 20);
		int[][] after = Phone.board(game);
		assertEquals(0, Phone.inLines(after));
		for (int[] row : after) {
			for (int cell : row) assertTrue(cell != 50);
		}
	}

	@Test
	public void swapThatMakesNoLineShowsHeyBeepsLowAndGoesBack() throws Exception {
		play();
		int[] swap = findSwap(false);
		int[][] before = Phone.board(game);
		heard.asked.clear();
		pick(swap[0], swap[1]);
		pick(swap[2], swap[3]);
		Phone.waitFor(() -> (Boolean) Phone.get(game, "waiting"), 5);
		Phone.waitFor(() -> !(Boolean) Phone.get(game, "swapping"), 5);
		// There is one high beep per pick and a low beep for the refused swap; waiting going true
		// and then swapping going false shows the swap went out and back.
		assertEquals(Arrays.asList("high beep", "high beep", "low beep"), heard.asked);
		assertTrue(Arrays.deepEquals(before, Phone.board(game)));
	}

	@Test
	public void secondPickNotNextToTheFirstShowsNotAndSwapsNothing() throws Exception {
		play();
		int[][] before = Phone.board(game);
		heard.asked.clear();
		// (1,1) and (3,2) are two columns apart, so they are not neighbours; notAppears is set at
		// once and no swap starts.
		pick(1, 1);
		pick(3, 2);
		assertTrue((Boolean) Phone.get(game, "notAppears"));
		assertFalse((Boolean) Phone.get(game, "swapping"));
		Phone.waitFor(() -> heard.asked.contains("low beep"), 5);
		assertTrue(Arrays.deepEquals(before, Phone.board(game)));
	}

	@Test
	public void timeBarDrainsAndWhenEmptyTheGameIsOverAndTheBestScoreKept() throws Exception {
		play();
		final int full = Phone.get(game, "progress");
		// This first waits for one tick, so the bar is known to drain by itself.
		Phone.waitFor(() -> (int) Phone.get(game, "progress") < full, 3);
		// The score is set 50 above the saved best, so a new best must be stored.
		int best = game.savedHighScore + 50;
		Phone.set(game, "score", best);
		heard.asked.clear();
		// drainTimeBar is called directly; the 200-call bound makes a bar that never empties fail
		// at the assert instead of hanging.
		for (int i = 0; i < 200 && game.screenState == 60; i++) game.drainTimeBar();
		assertEquals(80, game.screenState);
		// Game over is state 80 with slide cleared; the best score is checked only after gameover
		// is set, and the title tune must follow on the way back to the menu.
		assertNull(Phone.get(game, "slide"));
		assertEquals(Arrays.asList("game over"), heard.asked);
		Phone.waitFor(() -> (Boolean) Phone.get(game, "gameover"), 2);
		assertEquals(best, game.savedHighScore);
		Phone.waitFor(() -> current() instanceof MainMenu, 15);
		assertTrue(heard.asked.contains("title"));
	}

	@Test
	public void pauseStopsTheBarAndResumeOrSettingsGoesBackToPlay() throws Exception {
		play();
		pause();
		int progress = Phone.get(game, "progress");
		Thread.sleep(2200);
		assertEquals(progress, (int) Phone.get(game, "progress"));
		choose(pauseMenu(), 0);
		assertSame(game, current());
		// Resume must clear holdTimeBar and leave a game thread in place.
		assertFalse(game.holdTimeBar);
		assertNotNull(game.gameThread);

		// Losing the screen must bring up the pause menu by itself.
		game.hideNotify(); // losing the screen
		assertSame(pauseMenu(), current());
		// Entry 1 opens settings; OK there returns straight to play, not to the pause menu, and
		// the bar runs again.
		choose(pauseMenu(), 1);
		Form settings = (Form) current();
		((CommandListener) settings).commandAction(new Command("OK", Command.CANCEL, 1), settings);
		assertSame(game, current());
		assertEquals(60, game.screenState);
		assertFalse(game.holdTimeBar);

		// the screen is lost while a swap runs: the bar stays still once the swap is over
		int[] swap = findSwap(false);
		pick(swap[0], swap[1]);
		pick(swap[2], swap[3]);
		Phone.waitFor(() -> (Boolean) Phone.get(game, "waiting"), 5);
		game.hideNotify();
		Phone.waitFor(() -> !(Boolean) Phone.get(game, "swapping"), 5);
		// progress is read only after swapping turns false, so the 2.2 s check covers the time
		// after the swap ends.
		int still = Phone.get(game, "progress");
		Thread.sleep(2200);
		assertEquals(still, (int) Phone.get(game, "progress"));
	}

	@Test
	public void phonePauseStopsTheLoopAndTheBarAndResumeBringsTheCanvasBack() throws Exception {
		play();
		midlet.pauseApp();
		// pauseApp is called directly and must drop gameThread to null.
		assertNull(game.gameThread);
		int progress = Phone.get(game, "progress");
		Thread.sleep(2200);
		assertEquals(progress, (int) Phone.get(game, "progress"));
		// the phone's own screen, a call say, takes the display before the MIDlet goes on
		Display.getDisplay(midlet).setCurrent(new Form("Call"));
		// The queue is flushed so the Call form is really shown before startApp runs.
		current();
		midlet.startApp();
		// startApp must put the canvas back over the other screen and start a live thread.
		assertSame(game, current());
		assertTrue(game.gameThread.isAlive());
	}

	@Test
	public void backToTitleShowsTitleThenMenuAndTheNextBarDrainsAtTheNormalRate() throws Exception {
		play();
		pause();
		heard.asked.clear();
		choose(pauseMenu(), 2);
		// Back to title keeps the canvas shown while the title tune plays, and only then does the
		// menu come up.
		assertSame(game, current());
		Phone.waitFor(() -> heard.asked.contains("title"), 5);
		Phone.waitFor(() -> current() instanceof MainMenu, 10);
		choose((MainMenu) current(), 0);
		Phone.waitFor(() -> game.screenState == 60 && Phone.get(game, "slide") != null, 20);
		Thread.sleep(5000);
		// one timer: two ticks of 2 in 5 s
		assertEquals(156, (int) Phone.get(game, "progress"));
	}

	@Test
	public void settingsTurnsSoundOffAndThenNoTuneOrBeepIsAskedFor() throws Exception {
		choose(menu(), 1);
		Form settings = (Form) current();
		// Item 0 of the settings form is the sound choice, and it starts on.
		ChoiceGroup sound = (ChoiceGroup) settings.get(0);
		assertTrue(sound.isSelected(0));
		sound.setSelectedIndex(0, false);
		((CommandListener) settings).commandAction(new Command("OK", Command.CANCEL, 1), settings);
		assertTrue(current() instanceof MainMenu);
		// The OK command has type CANCEL, and it must save the choice into turnONsound and return
		// to the menu.
		assertFalse(game.turnONsound);
		try {
			heard.asked.clear();
			play();
			// Two picks would ask for beeps; with sound off nothing may be asked for, not even a
			// tune when play starts.
			pick(0, 0);
			pick(0, 0);
			Thread.sleep(500);
			assertEquals(new ArrayList<String>(), heard.asked);
		} finally {
			// Sound is turned back on in both the form and the field, even on failure, because
			// later tests share the game and expect sounds.
			sound.setSelectedIndex(0, true);
			game.turnONsound = true;
		}
	}

	@Test
	public void highScoresInstructionsAndAboutShowAFormAndBackGoesToTheMenu() throws Exception {
		// The score is read before the forms open; main menu entries 2, 3 and 4 open the three
		// forms in this order.
		String[][] forms = { { "High scores", "Top score: " + game.savedHighScore },
				{ "Instructions", "Keypad control" }, { "About", "v. 1.00" } };
		for (int i = 0; i < forms.length; i++) {
			MainMenu menu = menu();
			choose(menu, 2 + i);
			Form form = (Form) current();
			assertEquals(forms[i][0], form.getTitle());
			StringItem item = (StringItem) form.get(0);
			assertTrue(item.getLabel() + item.getText(), (item.getLabel() + item.getText()).contains(forms[i][1]));
			// Back is sent to the menu's own commandAction with the form as its source, and it
			// must show the same menu again.
			menu.commandAction(new Command("Back", Command.CANCEL, 1), form);
			assertSame(menu, current());
		}
	}

	@Test
	public void exitSavesTheRecordAndTheNextStartReadsItBackOrFallsBack() throws Exception {
		RecordStoreHelper store = null;
		// the Exit game entry, then the Exit command of a new start
		for (int way = 0; way < 2; way++) {
			running();
			MainMenu menu = menu();
			game.savedHighScore = 120 + way;
			game.turnONsound = false;
			if (way == 0) choose(menu, 5);
			else menu.commandAction((Command) Phone.get(menu, "exitCommand"), menu);
			assertFalse(MIDletBridge.getCurrentMIDlet() instanceof DiamondMIDlet);
			// --rms memory keeps the store across starts within this JVM, so the record the game
			// wrote can be read here.
			store = new RecordStoreHelper("MahjongCombo");
			assertEquals(1, store.getRecordCount());
			// The record begins score/sound/true/ separated by slashes; e.g. 121/false/true/ on
			// the second pass.
			assertTrue(store.readLastString().startsWith(120 + way + "/false/true/"));
		}
		MahjongCanvas next = new MahjongCanvas(midlet);
		// The thread of the new canvas is stopped at once, as RulesTest does, so only its
		// constructor's reading of the record is tested.
		next.stopThread();
		assertEquals(121, next.savedHighScore);
		assertFalse(next.turnONsound);

		// A two-field record is added last; the next canvas must still take 70 and sound on from
		// it and start at state 10.
		store.addRecord("70/true"); // cut short
		MahjongCanvas fallback = new MahjongCanvas(midlet);
		fallback.stopThread();
		store.close();
		assertEquals(10, fallback.screenState);
		assertEquals(70, fallback.savedHighScore);
		assertTrue(fallback.turnONsound);
	}
}
