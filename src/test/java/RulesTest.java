/*
 * Tests the deal, the fall of the columns and the time-bar steps on their own. One MIDlet is
 * started for the class and its canvas thread stopped, so tests can set fields and call private
 * methods with no loop changing them in between. Each time-bar case goes through tick, which sets
 * every value drainTimeBar reads and checks that drained stays in step with progress.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the jobs rest on: the deal, the fall of the columns and the time bar.
 */
public class RulesTest {

	static MahjongCanvas game;
	static final String[] FLAGS = { "horizontalfirst", "horizontalsame", "horizontallast",
			"verticalfirst", "verticalsame", "verticallast" };

	@BeforeClass
	public static void phone() throws Exception {
		game = Phone.get(Phone.start(), "game");
		// With the thread stopped, the fields a test sets stay as set until it reads them back.
		game.stopThread();
	}

	static List<Integer> kindsInPlay() throws Exception {
		int[] tileKinds = Phone.get(game, "tileKinds");
		List<Integer> kinds = new ArrayList<Integer>();
		// Only the first six entries of tileKinds count as kinds a deal may use.
		for (int i = 0; i < 6; i++) kinds.add(tileKinds[i]);
		return kinds;
	}

	@Test
	public void dealtBoardHoldsNoLineOfThreeAndOnlyTheKindsInPlay() throws Exception {
		// Fifty deals, each after a fresh shuffle, cover many random boards.
		for (int deal = 0; deal < 50; deal++) {
			Phone.call(game, "shuffle");
			Phone.call(game, "fillNewGrid");
			int[][] board = Phone.board(game);
			assertEquals(0, Phone.inLines(board));
			for (int[] row : board) {
				for (int cell : row) assertTrue(kindsInPlay().contains(cell));
			}
		}
	}

	@Test
	public void displaceDropsTilesThroughEmptiedCellsRefillsOnlyTheTopAndRescans() throws Exception {
		Phone.call(game, "shuffle");
		int[][] grid = Phone.get(game, "grid");
		for (int r = 0; r < 8; r++) {
			// Each cell gets its own value 100+r*8+c, so no line forms by chance except the three
			// 99s in column 0.
			for (int c = 0; c < 8; c++) grid[r][c] = 100 + r * 8 + c;
		}
		for (int r = 0; r < 3; r++) grid[r][0] = 99; // a line away from any swapped cell
		// In column 2, rows 2, 4 and 5 hold 50, the emptied cells; the other rows keep their own
		// values, e.g. 102 in row 0 and 126 in row 3.
		int[] column = { 102, 110, 50, 126, 50, 50, 150, 158 };
		for (int r = 0; r < 8; r++) grid[r][2] = column[r];
		int[][] before = Phone.board(game);
		// as in play: the scan of the swap, then its flags cleared before the columns fall
		game.markSets();
		for (String flag : FLAGS) Phone.set(game, flag, false);
		game.displace();
		int[][] board = Phone.board(game);
		// Three emptied cells mean three new tiles on top, drawn from the kinds in play.
		for (int r = 0; r < 3; r++) assertTrue(kindsInPlay().contains(board[r][2]));
		int[] fallen = new int[5];
		for (int r = 3; r < 8; r++) fallen[r - 3] = board[r][2];
		// The five kept tiles drop to rows 3 to 7 in their old order.
		assertArrayEquals(new int[] { 102, 110, 126, 150, 158 }, fallen);
		for (int r = 0; r < 8; r++) {
			for (int c = 0; c < 8; c++) {
				if (c != 2) assertEquals(before[r][c], board[r][c]);
			}
		}
		// the rescan marks the line, and since no swapped cell is in it the swap is not redone
		assertEquals(50, ((int[][]) Phone.get(game, "markedGrid"))[1][0]);
		for (String flag : FLAGS) assertFalse(flag, (Boolean) Phone.get(game, flag));
	}

	// one tick of the time bar with 160 as the full bar; returns what is left
	static int tick(int score, int progress, int inARow) throws Exception {
		// 160 stands in as the full bar; drained is set to match progress before each tick.
		Phone.set(game, "initialProgress", 160);
		Phone.set(game, "minimumProgress", 5);
		Phone.set(game, "score", score);
		Phone.set(game, "progress", progress);
		Phone.set(game, "drained", 160 - progress);
		Phone.set(game, "inARow", inARow);
		game.drainTimeBar();
		int left = Phone.get(game, "progress");
		assertEquals(160 - left, (int) Phone.get(game, "drained"));
		return left;
	}

	@Test
	public void timeBarDrainsFasterPastEachScoreStepAndSlowlyNearlyEmpty() throws Exception {
		int[] scores = { 0, 400, 700, 1100, 1700, 5000 };
		int[] steps = { 2, 3, 5, 7, 9, 12 };
		for (int i = 0; i < scores.length; i++) {
			// From 100 the step is 2 at score 0, 3 at 400, 5 at 700, 7 at 1100, 9 at 1700 and 12
			// at 5000; e.g. score 700 leaves 95.
			assertEquals("score " + scores[i], 100 - steps[i], tick(scores[i], 100, 0));
		}
		// Nearly empty, at 8 left, a tick takes only 1 instead of 2.
		assertEquals(7, tick(0, 8, 0));
	}

	@Test
	public void comboGreatAndSuperRefillTheBarButNeverAboveFull() throws Exception {
		// An inARow of 30 adds 12 at score 0: 100 − 2 + 12 = 110; at score 1000 the step is 5 and
		// the refill is 24.
		assertEquals(98 + 12, tick(0, 100, 30));
		assertEquals(95 + 24, tick(1000, 100, 30));
		assertEquals(98 + 30, tick(0, 100, 60));
		// 60 refills 30 and 90 refills 36, and after that tick inARow is back to 0.
		assertEquals(98 + 36, tick(0, 100, 90));
		assertEquals(0, (int) Phone.get(game, "inARow"));
		// From 150 the sum 150 − 2 + 36 = 184 is held at the full 160.
		assertEquals(160, tick(0, 150, 90));
	}
}
