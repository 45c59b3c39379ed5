/*
 * A list shown while a game is paused, answering only the Select soft key and direct picks. Resume
 * calls enterPlay on the canvas before showing it. Settings opens the settings form, which returns
 * to the game when screenState is 60. Back to title calls restartGame and shows the canvas, not
 * the main menu.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class PauseMenu extends List implements CommandListener {

	private final DiamondMIDlet midlet;
	private final MahjongCanvas game;
	private final Command selectCommand;
	private final static String[] menuItems = { "Resume game", "Settings",
			"Back to title" };

	// constructor
	PauseMenu(DiamondMIDlet midlet, MahjongCanvas g) {
		super("Paused", List.IMPLICIT);
		this.midlet = midlet;
		game = g;

		for (int i = 0; i < menuItems.length; i++) {
			append(menuItems[i], null);
		}

		// commands
		selectCommand = new Command("Select", Command.OK, 1);
		addCommand(selectCommand);
		// set command listener
		setCommandListener(this);
	}

	// receives commands
	public void commandAction(Command c, Displayable s) {
		String label = getString(getSelectedIndex());
		// List.SELECT_COMMAND covers a direct pick in the IMPLICIT list, alongside the soft key.
		if (c == selectCommand || c == List.SELECT_COMMAND) {
			if (label.equals(menuItems[0])) {
				game.enterPlay();				
				midlet.showGame();
			} else if (label.equals(menuItems[1])) {
				// settings
				midlet.showSettings();
			} else if (label.equals(menuItems[2])) {
				
				game.restartGame();				
				midlet.showGame();
			}
		}
	}
}
