/*
 * Checks the scoring, move, game-end and loading rules by setting the board, score and moves
 * directly, swapping (3,3) with (4,3), and reading the results once the game takes input again.
 * Player.ready between cases reselects (3,3).
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

/** The rules that the swap, game-over and start jobs rest on. */
public class RulesTest {

	@Before
	public void play() throws Exception {
		Player.ready();
	}

	/** Swaps the selected block (3,3) with its right neighbour on this board. */
	static void swap(int score, int moves, String... board) throws Exception {
		Player.board(board);
		ColourMixCanvas.score = score;
		ColourMixCanvas.movesleft = moves;
		Player.press('5', '6');
	}

	static void assertScoreAndMoves(int score, int moves) throws Exception {
		Player.idle();
		assertEquals(score, ColourMixCanvas.score);
		assertEquals(moves, ColourMixCanvas.movesleft);
	}

	@Test
	public void runsInARowAndInAColumnAndABlockInBothCountsOnce() throws Exception {
		Player.refills(1, 3, 6, 2, 4);
		// The swap puts a 3 at (4,3), making three 3s in row 3: 3 points, one move used.
		swap(0, 32, "12345612", "34561234", "56123456", "12335332", "34561234", "56123456", "12345612", "34561234");
		assertScoreAndMoves(3, 31);
		Player.ready();
		// Row 1 adds a 3 at (4,1), so (4,3) ends a column run and a row run at once and counts
		// once.
		swap(0, 32, "12345612", "34563234", "56123456", "12335332", "34561234", "56123456", "12345612", "34561234");
		assertScoreAndMoves(9, 32);
	}

	@Test
	public void fourAtOnceAndAChainReactionEachGiveASpareMove() throws Exception {
		Player.refills(1, 3, 6);
		// Four 2s in column 4 clear together: 6 points, and the spare move keeps 32.
		swap(0, 32, "12345612", "34562234", "56122456", "12325612", "34562234", "56123456", "12345612", "34561234");
		assertScoreAndMoves(6, 32);
		Player.ready();
		Player.refills(6, 6, 6, 1, 3, 6);
		// The refills 6, 6, 6 land in column 4 rows 0 to 2 and clear again, a chain refilled by 1,
		// 3 and 6.
		swap(0, 32, Player.COLUMN_RUN);
		assertScoreAndMoves(21, 32);
	}

	@Test
	public void reachingTheTopScoreEndsTheGame() throws Exception {
		Player.refills(1, 3, 6);
		// 9997 plus the run's 3 points is capped at 9999.
		swap(9997, 32, Player.COLUMN_RUN);
		Player.waitFor("the game to end", () -> ColourMixCanvas.gameover == -1);
		assertEquals(9999, ColourMixCanvas.score);
		Player.menu();
		Player.choose(ColourMixCanvas.mrestart);
	}

	@Test
	public void aStoreWithFewerThanTwoRecordsLeavesTheFreshBoard() throws Exception {
		Player.exit();
		// Exit has just saved, so its store is replaced by one holding a single record.
		RecordStore.deleteRecordStore("GameState");
		RecordStore store = RecordStore.openRecordStore("GameState", true);
		store.addRecord("1234".getBytes(), 0, 4);
		store.closeRecordStore();
		Player.startAgain();
		assertNotEquals(1234, ColourMixCanvas.score);
		assertTrue(ColourMixCanvas.movesleft >= 32);
	}
}
