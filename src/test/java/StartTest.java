/*
 * Starts the game and checks its first board: 8 by 8, colours 1 to 6, no three alike in any row or
 * column, and a grid that fits the canvas.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

	@Test
	public void startShowsAFreshBoardThatFitsTheScreen() throws Exception {
		Player.ready();
		int[][] board = ColourMixCanvas.gamefield;
		assertEquals(8, board.length);
		for (int x = 0; x < 8; x++) {
			assertEquals(8, board[x].length);
			for (int y = 0; y < 8; y++) {
				assertTrue("colour " + board[x][y], board[x][y] >= 1 && board[x][y] <= 6);
				// Comparing each cell with the two before it covers every run of three.
				assertTrue("run in column " + x, y < 2 || board[x][y] != board[x][y - 1] || board[x][y] != board[x][y - 2]);
				assertTrue("run in row " + y, x < 2 || board[x][y] != board[x - 1][y] || board[x][y] != board[x - 2][y]);
			}
		}
		int cellsize = ColourMixCanvas.cellsize;
		assertTrue(cellsize > 0);
		assertEquals(ColourMixCanvas.gameCanvas.getWidth(), ColourMixCanvas.screenwidth);
		// Eight cells plus 4 pixels of margin.
		assertTrue(8 * cellsize + 4 <= ColourMixCanvas.screenwidth);
		assertTrue(8 * cellsize + ColourMixCanvas.textheight + 3 <= ColourMixCanvas.screenheight);
		assertTrue(ColourMixCanvas.movesleft >= 32);
	}
}
