import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet that the host starts. It sets up the canvas, its back buffer and the first form, and
 * runs ColourMixCanvas.gameLoop on a thread of its own. Commands are stored in lastCommand for the
 * game loop to poll and clear.
 */
public class GameMIDlet extends MIDlet implements CommandListener {

	public static GameMIDlet instance;
	public static Command lastCommand;
	public static List list;
	public static Form form;
	public static Displayable currentDisplay;
	public static int menuPressed;

	public void startApp() {
		// startApp is called again after pauseApp: the game is already running then.
		if(instance == this)
		{
			return;
		}
		instance = this;
		ColourMixCanvas.gameCanvas = new ColourMixCanvas();
		ColourMixCanvas.gameCanvas.setCommandListener(this);
		ColourMixCanvas.backImage = Image.createImage(ColourMixCanvas.gameCanvas.getWidth(), ColourMixCanvas.gameCanvas.getHeight());
		ColourMixCanvas.screenGraphics = ColourMixCanvas.backImage.getGraphics();
		form = new Form(new String());
		form.setCommandListener(this);
		Display.getDisplay(this).setCurrent(ColourMixCanvas.gameCanvas);
		currentDisplay = ColourMixCanvas.gameCanvas;
		new Thread(ColourMixCanvas.gameCanvas).start();
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
		notifyDestroyed();
	}

	public void commandAction(Command command, Displayable displayable) {
		lastCommand = command;
	}
}
