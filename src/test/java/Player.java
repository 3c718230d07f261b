import static org.junit.Assert.fail;

import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

/**
 * Runs the real game in MicroEmulator's headless host, in this JVM, and plays it as a player does.
 */
class Player {

	/** Starts the game once for all tests and waits until it takes input. */
	static void start() throws Exception {
		if (GameMIDlet.instance == null) {
			System.setProperty("java.awt.headless", "true");
			Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "GameMIDlet"});
			waitFor("the game loop", () -> ColourMixCanvas.cok != null);
			idle();
		}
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

	/**
	 * Waits until the game loop takes input again: it reads keys only there, so once it has read
	 * a key that means nothing ('#'), all that came before is done.
	 */
	static void idle() throws InterruptedException {
		waitFor("the board", () -> GameMIDlet.currentDisplay == ColourMixCanvas.gameCanvas);
		ColourMixCanvas.gameCanvas.keyPressed('#');
		waitFor("the game to take input", () -> ColourMixCanvas.keyCode == 0);
	}
}
