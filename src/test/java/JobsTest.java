/*
 * Plays the game's jobs through Player, which feeds keys and commands to the live game and then
 * reads the static fields of ColourMixCanvas and GameMIDlet. One game runs for the whole JVM, so
 * each test starts from what the one before left: play reselects cell (3,3), and tests that end
 * the game choose Restart before they return. Selection and highlight positions are pixels,
 * stepping by cellsize from a left edge of 2 and a top of textheight + 1.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

/** The player's jobs, played through the real game. */
public class JobsTest {

	/**
	 * No colour appears three times running in any row or column, even after (3,3) and (4,3) swap,
	 * so that swap clears nothing.
	 */
	static final String[] NO_RUNS = {"12345612", "34561234", "56123456", "12345612", "34561234", "56123456", "12345612", "34561234"};

	@Before
	public void play() throws Exception {
		Player.ready();
	}

	@Test
	public void selectionMovesAndStopsAtTheEdge() throws Exception {
		Canvas canvas = ColourMixCanvas.gameCanvas;
		int cellsize = ColourMixCanvas.cellsize;
		// Each entry holds a key code and the expected step in cells, x then y; y grows downward,
		// so '2' and UP give -1.
		int[][] moves = {{'4', -1, 0}, {'6', 1, 0}, {'2', 0, -1}, {'8', 0, 1},
				{canvas.getKeyCode(Canvas.LEFT), -1, 0}, {canvas.getKeyCode(Canvas.RIGHT), 1, 0},
				{canvas.getKeyCode(Canvas.UP), 0, -1}, {canvas.getKeyCode(Canvas.DOWN), 0, 1}};
		// The moves pair off to return to (3,3), so no step ever meets an edge.
		for (int[] move : moves) {
			int x = ColourMixCanvas.selectionx;
			int y = ColourMixCanvas.selectiony;
			Player.press(move[0]);
			Player.idle();
			assertEquals(x + move[1] * cellsize, ColourMixCanvas.selectionx);
			assertEquals(y + move[2] * cellsize, ColourMixCanvas.selectiony);
		}
		int top = ColourMixCanvas.textheight + 1;
		// Four steps left and up from (3,3) overshoot by one, so the selection must stop at column
		// 0 and row 0.
		Player.press('4', '4', '4', '4', '2', '2', '2', '2');
		Player.idle();
		assertEquals(2, ColourMixCanvas.selectionx);
		assertEquals(top, ColourMixCanvas.selectiony);
		// From (0,0), eight steps right and down overshoot column 7 and row 7 by one.
		Player.press('6', '6', '6', '6', '6', '6', '6', '6', '8', '8', '8', '8', '8', '8', '8', '8');
		Player.idle();
		assertEquals(7 * cellsize + 2, ColourMixCanvas.selectionx);
		assertEquals(7 * cellsize + top, ColourMixCanvas.selectiony);
	}

	@Test
	public void fireHighlightsAndUnhighlights() throws Exception {
		Player.press('5');
		Player.idle();
		assertEquals(ColourMixCanvas.selectionx, ColourMixCanvas.highlightx);
		assertEquals(ColourMixCanvas.selectiony, ColourMixCanvas.highlighty);
		Player.press(ColourMixCanvas.gameCanvas.getKeyCode(Canvas.FIRE));
		Player.idle();
		// The selection's x is never below 2, so 0 marks that nothing is highlighted.
		assertEquals(0, ColourMixCanvas.highlightx);
	}

	@Test
	public void swapClearsARunLetsBlocksFallAndRefills() throws Exception {
		Player.board(Player.COLUMN_RUN);
		Player.refills(1, 3, 6);
		int score = ColourMixCanvas.score;
		int moves = ColourMixCanvas.movesleft;
		// '5' highlights (3,3), and '6' then swaps it with (4,3), lining up three 2s in column 4,
		// rows 1 to 3.
		Player.press('5', '6');
		Player.idle();
		// Column 4 rows 1 to 3 clear, the 5 from row 0 falls to row 3, and the refills 1, 3 and 6
		// fill rows 0 to 2 from the top down.
		assertArrayEquals(new String[] {"12341612", "34563234", "56126456", "12355612", "34561234", "56123456", "12345612", "34561234"}, Player.rows());
		assertEquals(score + 3, ColourMixCanvas.score);
		assertEquals(moves - 1, ColourMixCanvas.movesleft);
		assertEquals(0, ColourMixCanvas.highlightx);
	}

	@Test
	public void lastMoveEndsTheGame() throws Exception {
		Player.board(NO_RUNS);
		ColourMixCanvas.movesleft = 1;
		// The store exists beforehand, so the check that no store is left shows that ending the
		// game deletes it.
		RecordStore.openRecordStore("GameState", true).closeRecordStore();
		Player.press('5', '6');
		int cellsize = ColourMixCanvas.cellsize;
		int[] frame = new int[1];
		Player.waitFor("the game-over screen", () -> {
			// Reads one pixel of the back buffer and masks off alpha, so only the RGB of the drawn
			// screen is compared.
			ColourMixCanvas.backImage.getRGB(frame, 0, 1, cellsize, ColourMixCanvas.screenheight / 2, 1, 1);
			return ColourMixCanvas.gameover == -1 && (frame[0] & 0xFFFFFF) == 0xFAFAFA;
		});
		assertNull(RecordStore.listRecordStores());
		Player.menu();
		// With the game over, the menu has three entries with Restart first, where a running game
		// shows four.
		assertEquals(3, GameMIDlet.list.size());
		assertEquals("Restart", GameMIDlet.list.getString(0));
		Player.choose(ColourMixCanvas.mrestart);
		Player.idle();
	}

	@Test
	public void continueReturnsToTheSameGame() throws Exception {
		String[] board = Player.rows();
		int score = ColourMixCanvas.score;
		int moves = ColourMixCanvas.movesleft;
		Player.menu();
		assertEquals("Continue", GameMIDlet.list.getString(ColourMixCanvas.mcontinue));
		Player.choose(ColourMixCanvas.mcontinue);
		Player.idle();
		assertArrayEquals(board, Player.rows());
		assertEquals(score, ColourMixCanvas.score);
		assertEquals(moves, ColourMixCanvas.movesleft);
	}

	@Test
	public void restartStartsAFreshGame() throws Exception {
		ColourMixCanvas.score = 120;
		ColourMixCanvas.movesleft = 7;
		// With refills cycling 1 to 6, the fresh board is filled column by column, top down:
		// column 0 gets 1 to 6 then 1 and 2, and column 1 starts at 3.
		Player.refills(1, 2, 3, 4, 5, 6);
		Player.menu();
		Player.choose(ColourMixCanvas.mrestart);
		Player.idle();
		assertArrayEquals(new String[] {"13513513", "24624624", "35135135", "46246246", "51351351", "62462462", "13513513", "24624624"}, Player.rows());
		assertEquals(0, ColourMixCanvas.score);
		assertEquals(32, ColourMixCanvas.movesleft);
	}

	@Test
	public void helpShowsTheFormAndOkRebuildsTheMenu() throws Exception {
		Player.menu();
		Player.choose(ColourMixCanvas.mhelp);
		Player.waitFor("the help", () -> GameMIDlet.currentDisplay == GameMIDlet.form && GameMIDlet.form.size() == 16);
		assertEquals("Help / About", GameMIDlet.form.getTitle());
		Object menu = GameMIDlet.list;
		Player.command(ColourMixCanvas.cok);
		// Ok builds a new List rather than showing the old one, so waiting for another object
		// proves the rebuild.
		Player.waitFor("the menu again", () -> GameMIDlet.list != menu);
		Player.waitFor("the menu", () -> GameMIDlet.currentDisplay == GameMIDlet.list && GameMIDlet.list.size() == 4);
		Player.choose(ColourMixCanvas.mcontinue);
		Player.idle();
	}

	@Test
	public void exitSavesAndTheNextStartLoads() throws Exception {
		ColourMixCanvas.score = 120;
		ColourMixCanvas.movesleft = 7;
		String[] board = Player.rows();
		GameMIDlet game = GameMIDlet.instance;
		Player.exit();
		Player.startAgain();
		// A different instance shows that the values below survived a full new start.
		assertNotSame(game, GameMIDlet.instance);
		assertArrayEquals(board, Player.rows());
		assertEquals(120, ColourMixCanvas.score);
		assertEquals(7, ColourMixCanvas.movesleft);
	}
}
