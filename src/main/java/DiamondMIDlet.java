import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Entry point. Owns the canvas and the three menu screens and switches the display between them.
 */
public class DiamondMIDlet extends MIDlet {

	/**
	 * Fields initialise in textual order, so the canvas exists before the menus and the settings
	 * form receive it.
	 */
	private MahjongCanvas game = new MahjongCanvas(this); // game canvas
	private MainMenu menu = new MainMenu(this, game); // main menu
	private SettingsForm settings = new SettingsForm(this, game); // settings
	private PauseMenu pauseMenu = new PauseMenu(this, game); // pause menu
	/**
	 * Cached so other screens can show their own forms through midlet.display.
	 */
	public Display display = Display.getDisplay(this); // the display

	// constructor: is automatically called when the application starts
	public DiamondMIDlet() {

	}

	// starts the application
	protected void startApp() throws MIDletStateChangeException {
		if (game != null) {
			Display.getDisplay(this).setCurrent(game);
			// start the game
			game.startThread();
		}

	}

	// pauses the application
	protected void pauseApp() {
		if (game != null) {
			// Set before stopping the thread so a timer tick that still fires skips drainTimeBar.
			game.holdTimeBar = true;
			game.stopThread();
		}
	}

	// when the application is closed
	protected void destroyApp(boolean unconditional) {
		if (game != null) {
			game.stopThread();
		}
	}

	// exit the midlet
	void exitApp() {
		// call the destroy stuff
		destroyApp(false);
		// notify the midlet manager
		notifyDestroyed();
	}

	// show the main menu
	public void showMenu() {
		if (menu != null) {
			// The game thread is stopped while the menu is shown; startApp starts it again.
			game.stopThread();
			Display.getDisplay(this).setCurrent(menu);
		}
	}

	// show the settings menu
	public void showSettings() {
		if (settings != null) {
			Display.getDisplay(this).setCurrent(settings);
		}
	}

	// show the pause menu
	public void showPause() {
		if (pauseMenu != null) {
			Display.getDisplay(this).setCurrent(pauseMenu);
		}
	}

	// show the game canvas
	public void showGame() {
		if (game != null) {
			Display.getDisplay(this).setCurrent(game);
		}
	}
}
