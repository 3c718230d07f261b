import static org.junit.Assert.fail;

import java.util.Random;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Runs the real game in MicroEmulator's headless host, in this JVM, and plays it as a player does.
 */
class Player {

	/** A board on which swapping (3,3) with (4,3) lines up three in column 4. */
	static final String[] COLUMN_RUN = {"12345612", "34562234", "56122456", "12325612", "34561234", "56123456", "12345612", "34561234"};

	/** Starts the game once in this JVM, waits until it takes input and selects cell (3,3). */
	static void ready() throws Exception {
		if (GameMIDlet.instance == null) {
			System.setProperty("java.awt.headless", "true");
			Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "GameMIDlet"});
			waitFor("the game loop", () -> ColourMixCanvas.cok != null);
		}
		idle();
		press('4', '4', '4', '4', '4', '4', '4', '2', '2', '2', '2', '2', '2', '2', '6', '6', '6', '8', '8', '8');
		idle();
	}

	/** Has the emulator start the game again, as its launcher does after Exit. */
	static void startAgain() throws Exception {
		Command ok = ColourMixCanvas.cok;
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		waitFor("the game loop", () -> ColourMixCanvas.cok != ok);
		idle();
	}

	static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	/** Presses the keys in turn, each once the game has read the one before. */
	static void press(int... keys) throws InterruptedException {
		for (int key : keys) {
			ColourMixCanvas.gameCanvas.keyPressed(key);
			waitFor("the game to read key " + key, () -> ColourMixCanvas.keyCode == 0);
		}
	}

	/**
	 * Waits until the game takes input again: it reads keys only there, so once it has read a key
	 * that means nothing ('#'), all that came before is done.
	 */
	static void idle() throws InterruptedException {
		waitFor("the board", () -> GameMIDlet.currentDisplay == ColourMixCanvas.gameCanvas);
		press('#');
	}

	static void command(Command command) {
		GameMIDlet.instance.commandAction(command, GameMIDlet.currentDisplay);
	}

	/** Presses Menu and waits for the menu. */
	static void menu() throws InterruptedException {
		command(ColourMixCanvas.cmenu);
		waitFor("the menu", () -> GameMIDlet.currentDisplay == GameMIDlet.list && GameMIDlet.list.size() > 0
				&& GameMIDlet.list.getString(GameMIDlet.list.size() - 1).equals("Exit"));
	}

	/** Chooses Exit in the menu and waits until the MIDlet has ended. */
	static void exit() throws InterruptedException {
		GameMIDlet game = GameMIDlet.instance;
		menu();
		choose(ColourMixCanvas.mexit);
		waitFor("the game to end", () -> MIDletBridge.getCurrentMIDlet() != game);
	}

	/** Selects a menu entry and presses Ok once the menu has seen the selection. */
	static void choose(int index) throws InterruptedException {
		GameMIDlet.list.setSelectedIndex(index, true);
		waitFor("the menu to see entry " + index, () -> ColourMixCanvas.mselected == index);
		command(ColourMixCanvas.cok);
	}

	/** Sets the board from eight rows of eight colour digits, top row first. */
	static void board(String... rows) {
		for (int y = 0; y < 8; y++) {
			for (int x = 0; x < 8; x++) {
				ColourMixCanvas.gamefield[x][y] = rows[y].charAt(x) - '0';
			}
		}
	}

	/** The board as eight rows of colour digits, top row first. */
	static String[] rows() {
		String[] rows = new String[8];
		for (int y = 0; y < 8; y++) {
			rows[y] = "";
			for (int x = 0; x < 8; x++) {
				rows[y] += ColourMixCanvas.gamefield[x][y];
			}
		}
		return rows;
	}

	/** Makes the game fill new blocks with these colours, in turn and over again. */
	static void refills(int... colours) {
		ColourMixCanvas.random = new Random() {
			int next;

			public int nextInt() {
				return colours[next++ % colours.length] - 1;
			}
		};
	}
}
