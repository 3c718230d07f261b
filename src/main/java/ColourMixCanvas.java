/*
 * Runs a colour-matching puzzle on an 8 by 8 board on a MIDP canvas. gameLoop, started through run
 * on its own thread, sets up state and restores a saved game. It then alternates between polling
 * keys and commands and showing the menu. A player move goes through getuserinput, then
 * swapblocks, then removeblocks, which repeats markblockstoremove, flashing, dropping and
 * refilling until no run of three remains. Drawing goes through screenGraphics and is pushed to
 * the display by repaint plus serviceRepaints, with paint copying backImage. All methods share the
 * static fields, including the scratch counters i, l, m and n, and flags that use -1 for true and
 * 0 for false.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

public class ColourMixCanvas extends Canvas implements Runnable {

	public static Random random;
	public static Image backImage;
	public static ColourMixCanvas gameCanvas;
	public static Graphics screenGraphics;
	/**
	 * Set by keyPressed on the event thread and reset to 0 by getuserinput once read, so one press
	 * is not handled twice by the game thread.
	 */
	public static int keyCode;
	public static int lastKeyPressed;
	public static int blocksremovedpercycle;
	public static Command cok;
	public static Command cmenu;
	public static Command cclicked;
	/**
	 * i, l, m and n are scratch variables reassigned by many methods, so a loop over one of them
	 * must not call another method that reassigns it inside that loop.
	 */
	public static int i;
	/**
	 * Indexed by board value: 0 is the empty cell in the background colour, and 1 to 6 are the
	 * block colours set in initializegame.
	 */
	public static RgbColor[] colours;
	/**
	 * Indexed [column][row], both 0-based; holds 1 to 6 for a block, and 0 for a removed cell only
	 * until the refill in removeblocks.
	 */
	public static int[][] gamefield;
	public static int ftext;
	/**
	 * Parallel to gamefield; 1 marks a cell inside a run of three or more, and it is reset to 0 as
	 * the cell is removed.
	 */
	public static int[][] gamefieldtoremove;
	/**
	 * Pixel position of the block picked with fire, or 0 when none is picked; a picked position is
	 * at least 2, so a value above 0 means picked.
	 */
	public static int highlightx;
	public static int gameover;
	public static int highlighty;
	public static int l;
	public static int cellsize;
	public static int joystickkey;
	public static int m;
	public static int n;
	public static int movesleft;
	public static int mcontinue;
	public static int mhelp;
	public static int mexit;
	public static int mrestart;
	public static int mselected;
	public static int screenwidth;
	public static int screenheight;
	public static int score;
	public static int pressedkey;
	public static int needmenuredraw;
	public static RecordStore rs;
	/**
	 * Takes the values 1, 6, 11 and so on across the cycles of one removeblocks call.
	 */
	public static int scoremultiplier;
	public static int textheight;
	public static String text;
	/**
	 * Cursor position in pixels, one pixel inside the cell: x is (column-1)*cellsize+2 and y is
	 * (row-1)*cellsize+textheight+1, for 1-based column and row.
	 */
	public static int selectionx;
	public static int selectiony;
	/**
	 * Set to -1 when the cursor moves while a block is picked, which makes gameLoop call
	 * swapblocks.
	 */
	public static int twoblocksselected;
	public static int thereareblockstoremove;

	
	public void paint(Graphics graphics) {
		// Anchor 20 is TOP|LEFT, so the off-screen image is copied to the canvas origin.
		graphics.drawImage(backImage, 0, 0, 20);
	}
	
	public void run() {
		try {
			gameLoop();
		} catch (Exception e) {
			// A failed loop ends the app instead of leaving a frozen screen.
			GameMIDlet.instance.destroyApp(true);
		}
	}
	
	public void keyPressed(int code) {
		keyCode = code;
		lastKeyPressed = code;
	}

	public void keyReleased(int code) {
		// Zero stands for no key held.
		lastKeyPressed = 0;
	}
	
	public static void initializegame()
	throws Exception {
		gameover = 0;
		colours[1 - 0].r = 255;
		colours[1 - 0].g = 0;
		colours[1 - 0].b = 0;
		colours[2 - 0].r = 255;
		colours[2 - 0].g = 150;
		colours[2 - 0].b = 10;
		colours[3 - 0].r = 255;
		colours[3 - 0].g = 255;
		colours[3 - 0].b = 0;
		colours[4 - 0].r = 0;
		colours[4 - 0].g = 255;
		colours[4 - 0].b = 0;
		colours[5 - 0].r = 0;
		colours[5 - 0].g = 0;
		colours[5 - 0].b = 255;
		colours[6 - 0].r = 238;
		colours[6 - 0].g = 130;
		colours[6 - 0].b = 238;
		colours[0 - 0].r = 10;
		colours[0 - 0].g = 10;
		colours[0 - 0].b = 10;
		i = 1;
		while(8 >= i)
		{
			n = 1;
			while(8 >= n)
			{
				// Masking with -1 >>> 1 clears the sign bit, so the remainder is 0 to 5 and the
				// colour index is 1 to 6, never the empty value 0.
				gamefield[i - 1][n - 1] = (random.nextInt() & -1 >>> 1) % 6 + 1;
				gamefieldtoremove[i - 1][n - 1] = 0;
				n++;
			}
			i++;
		}
		screenwidth = backImage.getWidth();
		screenheight = backImage.getHeight();
		// The widest expected status line, with a four-digit score and three-digit moves, decides
		// whether to switch to the small system font.
		i = screenGraphics.getFont().stringWidth("Score: 9896 / Moves left: 987") + 4;
		if((i > screenwidth ? -1 : 0) != 0)
		{
			screenGraphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		}
		// textheight is the height of the status band and also the board's top offset.
		textheight = screenGraphics.getFont().getHeight() + 4;
		// Starts from the larger screen side, so the loop below only ever has to shrink the cell
		// size.
		if((screenwidth > screenheight ? -1 : 0) != 0)
		{
			cellsize = screenwidth / 8;
		}
		else
		{
			cellsize = screenheight / 8;
		}
		// shrink the cell size until the board and the status line fit on the screen
		do{
			i = 1;
			// The height check needs room for the status band plus 3 pixels, and the width check
			// needs 4 pixels for the frame. Only one decrement happens per pass, even when both
			// checks fail. Example: a 176 by 208 screen with textheight 20 starts at 26 and stops
			// at 21, because 8*21+4 = 172 fits within 176.
			n = cellsize * 8 + textheight + 3;
			m = cellsize * 8 + 4;
			if((n > screenheight ? -1 : 0) != 0)
			{
				cellsize--;
				i = 0;
			}
			if((m > screenwidth ? -1 : 0) != 0)
			{
				if((i == 1 ? -1 : 0) != 0)
				{
					cellsize--;
				}
				i = 0;
			}
		}while(!((i == 1 ? -1 : 0) != 0));
		score = 0;
		movesleft = 32;
		// Puts the cursor on column 4, row 4.
		selectionx = 3 * cellsize + 2;
		selectiony = 3 * cellsize + textheight + 1;
		highlightx = 0;
		highlighty = 0;
		twoblocksselected = 0;
	}
	
	public static void drawgamescreen()
	throws Exception {
		screenGraphics.setColor(10, 10, 10);
		screenGraphics.fillRect(0, 0, screenwidth, screenheight);
		i = 1;
		while(8 >= i)
		{
			// l and m are the cell's top-left corner; the fill is inset by 2, leaving a dark gap
			// between blocks.
			l = (i - 1) * cellsize + 1;
			n = 1;
			while(8 >= n)
			{
				m = (n - 1) * cellsize + textheight;
				screenGraphics.setColor(colours[gamefield[i - 1][n - 1] - 0].r, colours[gamefield[i - 1][n - 1] - 0].g, colours[gamefield[i - 1][n - 1] - 0].b);
				screenGraphics.fillRect(l + 2, m + 2, cellsize - 2, cellsize - 2);
				n++;
			}
			i++;
		}
		screenGraphics.setColor(250, 250, 250);
		text = new String(new StringBuffer().append("Score: ").append(score).append(" / Moves left: ").append(movesleft).toString());
		screenGraphics.drawString(text, 1, 1, 20);
		// The frame is one pixel wider than the 8 cells so that it encloses the insets.
		m = 8 * cellsize + 1;
		screenGraphics.drawRect(1, textheight, m, m);
		// Outline of the cursor; the next inner outline marks the picked block, and the one after
		// it marks the cursor cell as the swap target.
		screenGraphics.drawRect(selectionx, selectiony, cellsize - 1, cellsize - 1);
		if((highlightx > 0 ? -1 : 0) != 0)
		{
			screenGraphics.drawRect(highlightx + 1, highlighty + 1, cellsize - 3, cellsize - 3);
		}
		if((twoblocksselected == -1 ? -1 : 0) != 0)
		{
			screenGraphics.drawRect(selectionx + 1, selectiony + 1, cellsize - 3, cellsize - 3);
		}
		// serviceRepaints waits until paint has run, so the frame is visible before the caller
		// sleeps or continues.
		gameCanvas.repaint();
		gameCanvas.serviceRepaints();
	}
	
	public static void getuserinput()
	throws Exception {
		// Each command and key is read once and then cleared, so an input arriving between polls
		// is not handled twice.
		cclicked = GameMIDlet.lastCommand;
		GameMIDlet.lastCommand = null;
		pressedkey = keyCode;
		keyCode = 0;
		// Mapping the key to a game action lets both a joystick and the number keys steer; each
		// test below accepts either one.
		joystickkey = pressedkey != 0 ? gameCanvas.getGameAction(pressedkey) : 0;
		if(((joystickkey == LEFT ? -1 : 0) | (pressedkey == KEY_NUM4 ? -1 : 0)) != 0)
		{
			// Column 1 has selectionx 2 and column 2 has cellsize+2, so a move left is allowed
			// only from column 2 onward; the other three bounds likewise stop at column 8, row 1
			// and row 8.
			if((selectionx > cellsize + 1 ? -1 : 0) != 0)
			{
				selectionx -= cellsize;
				// Moving while a block is picked means the player has chosen the neighbour to swap
				// with.
				if((highlightx > 0 ? -1 : 0) != 0)
				{
					twoblocksselected = -1;
				}
				drawgamescreen();
			}
		}
		if(((joystickkey == RIGHT ? -1 : 0) | (pressedkey == KEY_NUM6 ? -1 : 0)) != 0)
		{
			if((selectionx < cellsize * 7 ? -1 : 0) != 0)
			{
				selectionx += cellsize;
				if((highlightx > 0 ? -1 : 0) != 0)
				{
					twoblocksselected = -1;
				}
				drawgamescreen();
			}
		}
		if(((joystickkey == UP ? -1 : 0) | (pressedkey == KEY_NUM2 ? -1 : 0)) != 0)
		{
			if((selectiony > textheight + cellsize ? -1 : 0) != 0)
			{
				selectiony -= cellsize;
				if((highlightx > 0 ? -1 : 0) != 0)
				{
					twoblocksselected = -1;
				}
				drawgamescreen();
			}
		}
		if(((joystickkey == DOWN ? -1 : 0) | (pressedkey == KEY_NUM8 ? -1 : 0)) != 0)
		{
			if((selectiony < textheight + cellsize * 7 ? -1 : 0) != 0)
			{
				selectiony += cellsize;
				if((highlightx > 0 ? -1 : 0) != 0)
				{
					twoblocksselected = -1;
				}
				drawgamescreen();
			}
		}
		if(((joystickkey == FIRE ? -1 : 0) | (pressedkey == KEY_NUM5 ? -1 : 0)) != 0)
		{
			// Fire toggles: it unpicks a picked block, and otherwise picks the block under the
			// cursor.
			if((highlightx > 0 ? -1 : 0) != 0)
			{
				highlightx = 0;
				highlighty = 0;
			}
			else
			{
				highlightx = selectionx;
				highlighty = selectiony;
			}
			drawgamescreen();
		}
	}
	
	public static void swapblocks()
	throws Exception {
		// Blanks both cells between pauses so that the swap shows as a short animation.
		Thread.sleep(300);
		screenGraphics.setColor(10, 10, 10);
		screenGraphics.fillRect(selectionx + 1, selectiony + 1, cellsize - 2, cellsize - 2);
		screenGraphics.fillRect(highlightx + 1, highlighty + 1, cellsize - 2, cellsize - 2);
		gameCanvas.repaint();
		gameCanvas.serviceRepaints();
		Thread.sleep(300);
		// convert pixel positions back to 1-based board cells
		highlightx = highlightx - 1 + cellsize;
		// Example with cellsize 20: column 4 has highlightx 62, and (62-1+20)/20 = 81/20 = 4;
		// integer division drops the leftover from the inset.
		highlightx = highlightx / cellsize;
		highlighty = highlighty - textheight + cellsize;
		// Subtracting textheight leaves (row-1)*cellsize+1, and adding cellsize before dividing
		// gives the 1-based row.
		highlighty = highlighty / cellsize;
		// i holds the picked block while the two cells trade values.
		i = gamefield[highlightx - 1][highlighty - 1];
		l = selectionx - 1 + cellsize;
		l = l / cellsize;
		m = selectiony - textheight + cellsize;
		m = m / cellsize;
		gamefield[highlightx - 1][highlighty - 1] = gamefield[l - 1][m - 1];
		gamefield[l - 1][m - 1] = i;
		twoblocksselected = 0;
		highlightx = 0;
		highlighty = 0;
		// A swap costs a move whether or not it forms a run.
		movesleft--;
		drawgamescreen();
		Thread.sleep(300);
	}
	
	public static void markblockstoremove()
	throws Exception {
		// The first pass walks down each column and the second along each row. Overlapping windows
		// mark runs longer than three, and a cell in both a column run and a row run is simply set
		// to 1 twice.
		thereareblockstoremove = 0;
		i = 1;
		while(8 >= i)
		{
			n = 1;
			while(6 >= n)
			{
				if((gamefield[i - 1][n - 1] == gamefield[i - 1][n + 1 - 1] ? -1 : 0) != 0)
				{
					if((gamefield[i - 1][n + 1 - 1] == gamefield[i - 1][n + 2 - 1] ? -1 : 0) != 0)
					{
						gamefieldtoremove[i - 1][n - 1] = 1;
						gamefieldtoremove[i - 1][n + 1 - 1] = 1;
						gamefieldtoremove[i - 1][n + 2 - 1] = 1;
						thereareblockstoremove = -1;
					}
				}
				n++;
			}
			i++;
		}
		// i stops at 6 so that i+2 stays within column 8.
		i = 1;
		while(6 >= i)
		{
			n = 1;
			while(8 >= n)
			{
				if((gamefield[i - 1][n - 1] == gamefield[i + 1 - 1][n - 1] ? -1 : 0) != 0)
				{
					if((gamefield[i + 1 - 1][n - 1] == gamefield[i + 2 - 1][n - 1] ? -1 : 0) != 0)
					{
						gamefieldtoremove[i - 1][n - 1] = 1;
						gamefieldtoremove[i + 1 - 1][n - 1] = 1;
						gamefieldtoremove[i + 2 - 1][n - 1] = 1;
						thereareblockstoremove = -1;
					}
				}
				n++;
			}
			i++;
		}
	}
	
	public static void removeblocks()
	throws Exception {
		// Starts at -4 so that the first cycle's += 5 gives 1.
		scoremultiplier = -4;
		do{
			blocksremovedpercycle = 0;
			scoremultiplier += 5;
			// Each cycle re-checks the whole board, so runs formed by dropped or refilled blocks
			// are removed as chain cycles.
			markblockstoremove();
			if((thereareblockstoremove == -1 ? -1 : 0) != 0)
			{
				// Marked cells flash white, then after a pause they are blanked, and both grids
				// are reset for them.
				screenGraphics.setColor(250, 250, 250);
				i = 1;
				while(8 >= i)
				{
					l = (i - 1) * cellsize + 1;
					n = 1;
					while(8 >= n)
					{
						m = (n - 1) * cellsize + textheight;
						if((gamefieldtoremove[i - 1][n - 1] == 1 ? -1 : 0) != 0)
						{
							screenGraphics.fillRect(l + 2, m + 2, cellsize - 2, cellsize - 2);
						}
						n++;
					}
					i++;
				}
				gameCanvas.repaint();
				gameCanvas.serviceRepaints();
				Thread.sleep(300);
				screenGraphics.setColor(10, 10, 10);
				i = 1;
				while(8 >= i)
				{
					l = (i - 1) * cellsize + 1;
					n = 1;
					while(8 >= n)
					{
						m = (n - 1) * cellsize + textheight;
						if((gamefieldtoremove[i - 1][n - 1] == 1 ? -1 : 0) != 0)
						{
							screenGraphics.fillRect(l + 2, m + 2, cellsize - 2, cellsize - 2);
							gamefield[i - 1][n - 1] = 0;
							gamefieldtoremove[i - 1][n - 1] = 0;
							blocksremovedpercycle++;
						}
						n++;
					}
					i++;
				}
				// Points are (removed-2)*3*multiplier. Three blocks on the first cycle give 3,
				// four blocks give 6, and three blocks on the second cycle give 1*3*6 = 18.
				score += (blocksremovedpercycle - 2) * 3 * scoremultiplier;
				// Reaching the cap ends the game; clearing the flag stops the cascade once this
				// cycle's drop and refill finish.
				if((score > 9998 ? -1 : 0) != 0)
				{
					score = 9999;
					cclicked = cmenu;
					gameover = -1;
					thereareblockstoremove = 0;
				}
				// One move comes back for four or more blocks in a cycle, and one for every chain
				// cycle after the first.
				if((blocksremovedpercycle > 3 ? -1 : 0) != 0)
				{
					movesleft++;
				}
				if((scoremultiplier > 1 ? -1 : 0) != 0)
				{
					movesleft++;
				}
				// Keeps moves left within the three digits the status line was sized for.
				if((movesleft > 999 ? -1 : 0) != 0)
				{
					movesleft = 999;
				}
				drawgamescreen();
				Thread.sleep(300);
				// let the remaining blocks fall into the empty cells
				i = 1;
				while(8 >= i)
				{
					// For each column, passes run from row 8 up to row 2, pulling a block down
					// into an empty cell below it. Passes repeat until one moves nothing, so a
					// block can fall several cells over several passes.
					do{
						m = 0;
						n = 8;
						do{
							if((gamefield[i - 1][n - 1] == 0 ? -1 : 0) != 0)
							{
								if((gamefield[i - 1][n - 1 - 1] > 0 ? -1 : 0) != 0)
								{
									m = 1;
									gamefield[i - 1][n - 1] = gamefield[i - 1][n - 1 - 1];
									gamefield[i - 1][n - 1 - 1] = 0;
								}
							}
							n--;
						}while(!((n == 1 ? -1 : 0) != 0));
					}while(!((m == 0 ? -1 : 0) != 0));
					i++;
				}
				drawgamescreen();
				Thread.sleep(300);
				i = 1;
				while(8 >= i)
				{
					n = 1;
					while(8 >= n)
					{
						if((gamefield[i - 1][n - 1] == 0 ? -1 : 0) != 0)
						{
							// The empty cells, now gathered at the tops of columns, get new random
							// colours, which may form runs for the next cycle.
							gamefield[i - 1][n - 1] = (random.nextInt() & -1 >>> 1) % 6 + 1;
						}
						n++;
					}
					i++;
				}
				drawgamescreen();
				Thread.sleep(300);
			}
		}while(!((thereareblockstoremove == 0 ? -1 : 0) != 0));
		// Checked only after the cascade, so moves earned by this swap's removals can keep alive a
		// game that would otherwise end at zero.
		if((movesleft == 0 ? -1 : 0) != 0)
		{
			cclicked = cmenu;
			gameover = -1;
		}
	}
	
	public static void gameoverscreen()
	throws Exception {
		screenGraphics.setColor(10, 10, 10);
		screenGraphics.fillRect(0, 0, screenwidth, screenheight);
		screenGraphics.setColor(250, 250, 250);
		// The frame is inset by one cell size on every side. Text is centred by subtracting half
		// its width from the screen centre, because anchor 20 places the top-left corner.
		screenGraphics.drawRect(cellsize, cellsize, screenwidth - cellsize * 2, screenheight - cellsize * 2);
		i = screenwidth / 2;
		n = screenheight / 2 - textheight;
		// The two branches are complementary: a score of 9999 means the cap was reached, and any
		// lower score means moves ran out.
		if((score > 9998 ? -1 : 0) != 0)
		{
			m = screenGraphics.getFont().stringWidth("Great!") / 2;
			m = i - m;
			screenGraphics.drawString("Great!", m, n - textheight, 20);
			m = screenGraphics.getFont().stringWidth("You have") / 2;
			m = i - m;
			screenGraphics.drawString("You have", m, n, 20);
			m = screenGraphics.getFont().stringWidth("the highest score!") / 2;
			m = i - m;
			screenGraphics.drawString("the highest score!", m, n + textheight, 20);
			m = screenGraphics.getFont().stringWidth("9999") / 2;
			m = i - m;
			n += textheight * 2;
			screenGraphics.drawString("9999", m, n, 20);
		}
		if((score < 9999 ? -1 : 0) != 0)
		{
			m = screenGraphics.getFont().stringWidth("No moves left.") / 2;
			m = i - m;
			screenGraphics.drawString("No moves left.", m, n - textheight, 20);
			m = screenGraphics.getFont().stringWidth("Game over.") / 2;
			m = i - m;
			screenGraphics.drawString("Game over.", m, n, 20);
			m = screenGraphics.getFont().stringWidth("Your score is:") / 2;
			m = i - m;
			screenGraphics.drawString("Your score is:", m, n + textheight, 20);
			m = screenGraphics.getFont().stringWidth(new StringBuffer().append(score).toString()) / 2;
			m = i - m;
			n += textheight * 2;
			screenGraphics.drawString(new StringBuffer().append(score).toString(), m, n, 20);
		}
		gameCanvas.repaint();
		gameCanvas.serviceRepaints();
		Command command;
		// Polls every half second until the Menu command appears in GameMIDlet.lastCommand.
		do{
			Thread.sleep(500);
			command = GameMIDlet.lastCommand;
			GameMIDlet.lastCommand = null;
		}while(!((command == cmenu ? -1 : 0) != 0));
	}
	
	public static void savegamestate()
	throws Exception {
		// Deleting the store first leaves only these records: score, moves left, then one record
		// per column made of eight digit characters, one for each cell's colour index.
		RecordStoreUtil.deleteStore("GameState");
		rs = RecordStoreUtil.openStore("GameState");
		text = new String(new StringBuffer().append(score).toString());
		m = RecordStoreUtil.appendRecord(rs, text);
		text = new String(new StringBuffer().append(movesleft).toString());
		m = RecordStoreUtil.appendRecord(rs, text);
		i = 1;
		while(8 >= i)
		{
			text = new String("");
			n = 1;
			while(8 >= n)
			{
				text = new String(new StringBuffer().append(text).append(gamefield[i - 1][n - 1]).toString());
				n++;
			}
			m = RecordStoreUtil.appendRecord(rs, text);
			i++;
		}
		RecordStoreUtil.closeStore(rs);
	}
	
	public static void loadgamestate()
	throws Exception {
		rs = RecordStoreUtil.openStore("GameState");
		// At least two records are needed before reading; without a saved game, the board from
		// initializegame stays.
		if((RecordStoreUtil.getNumRecords(rs) > 1 ? -1 : 0) != 0)
		{
			text = new String(RecordStoreUtil.readRecord(rs, 1));
			score = StringUtil.parseInt(text);
			text = new String(RecordStoreUtil.readRecord(rs, 2));
			movesleft = StringUtil.parseInt(text);
			i = 1;
			while(8 >= i)
			{
				// Column records follow the two counters, so column i is record i+2, in the order
				// savegamestate appended them.
				text = new String(RecordStoreUtil.readRecord(rs, i + 2));
				n = 1;
				while(8 >= n)
				{
					// Each character is one cell's colour index, starting at row 1.
					gamefield[i - 1][n - 1] = StringUtil.parseInt(text.substring(n - 1, n));
					n++;
				}
				i++;
			}
		}
		RecordStoreUtil.closeStore(rs);
	}
	
	public static void menu()
	throws Exception {
		do{
			needmenuredraw = 0;
			// The list is rebuilt on each outer pass, so returning from help shows a fresh menu.
			GameMIDlet.list = new List("Colour Mix", List.IMPLICIT);
			Display.getDisplay(GameMIDlet.instance).setCurrent(GameMIDlet.list);
			GameMIDlet.currentDisplay = GameMIDlet.list;
			GameMIDlet.list.setCommandListener(GameMIDlet.instance);
			// Continue is offered only while the game runs; after game over mcontinue keeps an
			// older index, which is why it is compared only when gameover is 0.
			if((gameover == 0 ? -1 : 0) != 0)
			{
				mcontinue = GameMIDlet.list.append("Continue", null);
			}
			mrestart = GameMIDlet.list.append("Restart", null);
			mhelp = GameMIDlet.list.append("Help/About", null);
			mexit = GameMIDlet.list.append("Exit", null);
			GameMIDlet.currentDisplay.addCommand(cok);
			gameCanvas.repaint();
			gameCanvas.serviceRepaints();
			do{
				Thread.sleep(500);
				mselected = GameMIDlet.list.getSelectedIndex();
				cclicked = GameMIDlet.lastCommand;
				GameMIDlet.lastCommand = null;
				if((cclicked == cok ? -1 : 0) != 0)
				{
					if((mselected == mexit ? -1 : 0) != 0)
					{
						// Codes above 100 cannot clash with list indexes: 101 returns to the game,
						// 102 exits, and either ends the inner loop.
						mselected = 102;
					}
					if((gameover == 0 ? -1 : 0) != 0)
					{
						if((mselected == mcontinue ? -1 : 0) != 0)
						{
							mselected = 101;
						}
					}
					if((mselected == mrestart ? -1 : 0) != 0)
					{
						// Restart builds a new board and goes straight back to play.
						initializegame();
						mselected = 101;
					}
					if((mselected == mhelp ? -1 : 0) != 0)
					{
						// Help shows the form until Ok is chosen, then installs a new empty form
						// so the text is not appended twice next time.
						GameMIDlet.currentDisplay.removeCommand(cok);
						GameMIDlet.form.setTitle("Help / About");
						ftext = GameMIDlet.form.append("*CONTROLS* ");
						ftext = GameMIDlet.form.append("Use joystick or keys 4, 6, 2, 8 to move the selection rectangle. ");
						ftext = GameMIDlet.form.append("Press joystick or key 5 to select / unselect a block. ");
						ftext = GameMIDlet.form.append("Use joystick or keys 4, 6, 2, 8 again to swap the selected block with a neighbouring block. ");
						ftext = GameMIDlet.form.append("*GAMEPLAY* ");
						ftext = GameMIDlet.form.append("Get 3 or more blocks of the same colour in a vertical or horizontal row to remove this row. ");
						ftext = GameMIDlet.form.append("You start with 32 moves. Each swap reduces the number of moves left. ");
						ftext = GameMIDlet.form.append("When there are no moves left, the game is over. ");
						ftext = GameMIDlet.form.append("You receive 1 spare move for removing 4 or more blocks at a time and for each \"chain reaction\". ");
						ftext = GameMIDlet.form.append("Game state is automatically saved upon exit and is automatically loaded the next time you launch the game. ");
						ftext = GameMIDlet.form.append("*SCORING* ");
						ftext = GameMIDlet.form.append("Maximum score is 9999. The more blocks you remove at a time, the more score you get. ");
						ftext = GameMIDlet.form.append("\"Chain reactions\" give your extra points. ");
						ftext = GameMIDlet.form.append("*ABOUT* ");
						ftext = GameMIDlet.form.append("v1.1 (02.08.2007) by Ivan Petrov (ivan.petrov@mail.example). ");
						ftext = GameMIDlet.form.append("Developed in MIDletPascal 2.02 (www.midletpascal.com).");
						Display.getDisplay(GameMIDlet.instance).setCurrent(GameMIDlet.form);
						GameMIDlet.currentDisplay = GameMIDlet.form;
						GameMIDlet.currentDisplay.addCommand(cok);
						gameCanvas.repaint();
						gameCanvas.serviceRepaints();
						Command command;
						do{
							Thread.sleep(500);
							command = GameMIDlet.lastCommand;
							GameMIDlet.lastCommand = null;
						}while(!((command == cok ? -1 : 0) != 0));
						GameMIDlet.form = new Form(new String());
						GameMIDlet.form.setCommandListener(GameMIDlet.instance);
						Display.getDisplay(GameMIDlet.instance).setCurrent(GameMIDlet.form);
						GameMIDlet.currentDisplay = GameMIDlet.form;
						// -1 makes the outer loop show the list again; 101 only ends the inner
						// loop, and the next poll overwrites mselected.
						needmenuredraw = -1;
						mselected = 101;
					}
				}
			}while(!((mselected > 100 ? -1 : 0) != 0));
		}while(!((needmenuredraw == 0 ? -1 : 0) != 0));
	}
	
	public static void gameLoop()
	throws Exception {
		random = new Random();
		keyCode = 0;
		lastKeyPressed = 0;
		i = 0;
		l = 0;
		m = 0;
		n = 0;
		// Seven colours: index 0 for empty plus six block colours.
		colours = new RgbColor[7];
		i = 0;
		do{
			colours[i] = new RgbColor();
			i++;
		}while(!((i > 6 ? -1 : 0) != 0));
		screenwidth = 0;
		screenheight = 0;
		gamefield = new int[8][8];
		gamefieldtoremove = new int[8][8];
		cellsize = 0;
		textheight = 0;
		score = 0;
		movesleft = 0;
		text = new String();
		selectionx = 0;
		selectiony = 0;
		highlightx = 0;
		highlighty = 0;
		pressedkey = 0;
		joystickkey = 0;
		twoblocksselected = 0;
		gameover = 0;
		thereareblockstoremove = 0;
		blocksremovedpercycle = 0;
		scoremultiplier = 0;
		// Placeholder commands; cok and cmenu are replaced by the labelled Menu and Ok commands
		// just below.
		cok = new Command(new String(), 1, 1);
		cmenu = new Command(new String(), 1, 1);
		cclicked = new Command(new String(), 1, 1);
		mcontinue = 0;
		mrestart = 0;
		mhelp = 0;
		mexit = 0;
		mselected = 0;
		ftext = 0;
		needmenuredraw = 0;
		cmenu = new Command("Menu", 1, 1);
		GameMIDlet.currentDisplay.addCommand(cmenu);
		cok = new Command("Ok", 1, 1);
		// A new random board and layout are set up first, then a saved game, if there is one,
		// overwrites score, moves and board.
		initializegame();
		loadgamestate();
		do{
			Display.getDisplay(GameMIDlet.instance).setCurrent(gameCanvas);
			GameMIDlet.currentDisplay = gameCanvas;
			drawgamescreen();
			// Clears any runs already on a new, restored or restarted board before the player
			// moves.
			removeblocks();
			do{
				getuserinput();
				// The inner loop polls every 40 ms and ends when the Menu command arrives through
				// getuserinput, when GameMIDlet.menuPressed is -1, or when removeblocks ends the
				// game.
				if((twoblocksselected == -1 ? -1 : 0) != 0)
				{
					swapblocks();
					removeblocks();
				}
				if((GameMIDlet.menuPressed == -1 ? -1 : 0) != 0)
				{
					cclicked = cmenu;
				}
				Thread.sleep(40);
			}while(!((cclicked == cmenu ? -1 : 0) != 0));
			if((gameover == -1 ? -1 : 0) != 0)
			{
				// A finished game is not kept, so the next launch starts a fresh board.
				RecordStoreUtil.deleteStore("GameState");
				gameoverscreen();
			}
			menu();
		}while(!((mselected == 102 ? -1 : 0) != 0));
		// Only an unfinished game is saved on exit.
		if((gameover == 0 ? -1 : 0) != 0)
		{
			savegamestate();
		}
		GameMIDlet.instance.destroyApp(true);
	}
}
