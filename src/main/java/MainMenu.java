/*
 * A full-screen list of six entries that drives the app from the title screen. A chosen entry is
 * matched by its text against menuItems and then either starts a new game on the canvas, opens the
 * settings form, or builds an info form for high scores, instructions or about. Each info form
 * carries its own Back command and uses this menu as its listener, so Back on any of them comes
 * back through commandAction. Exit, from the list entry or the Exit soft key, is handed to the
 * canvas's saveAndExit.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

public class MainMenu extends List implements CommandListener {

	private final DiamondMIDlet midlet;
	private final MahjongCanvas game;
	private final Command selectCommand, exitCommand;
	private Form form;
	private final static String[] menuItems = { "New game", "Settings",
			"High scores", "Instructions", "About", "Exit game" };

	// constructor
	MainMenu(DiamondMIDlet midlet, MahjongCanvas g) {
		super("Menu", List.IMPLICIT);
		this.midlet = midlet;
		game = g;

		for (int i = 0; i < menuItems.length; i++) {
			append(menuItems[i], null);
		}

		// commands
		selectCommand = new Command("Select", Command.OK, 1);
		exitCommand = new Command("Exit", Command.EXIT, 1);
		addCommand(selectCommand);
		addCommand(exitCommand);
		// set command listener
		setCommandListener(this);
	}

	// receives commands
	public void commandAction(Command c, Displayable s) {
		// The selected entry is read for every command, including Back from an info form, where it
		// is simply not used.
		String label = getString(getSelectedIndex());
		// An IMPLICIT list fires List.SELECT_COMMAND when an entry is picked directly, while
		// selectCommand is the soft key, so both are treated the same.
		if (c == selectCommand || c == List.SELECT_COMMAND) {
			if (label.equals(menuItems[0])) {

				// start the game
				game.newGame();
				midlet.showGame();

			} else if (label.equals(menuItems[1])) {
				// settings
				midlet.showSettings();
			} else if (label.equals(menuItems[2])) {

				// A new Form replaces the field on each visit, so earlier info forms are dropped.
				form = new Form("High scores");
				StringItem info;
				// display only the top score
				info = new StringItem("Top score: " + game.savedHighScore, "");

				form.append(info);
				form.addCommand(new Command("Back", Command.CANCEL, 1));
				form.setCommandListener(this);
				midlet.display.setCurrent(form);

			} else if (label.equals(menuItems[3])) {

				form = new Form("Instructions");
				form
						.append("Mahjong Combo is a stunning and popular game that features a real excitement. The objective is to find the matching three tiles by swapping with the adjacent title and compete with the time to get the best score! \n"
								+"Keypad control: \n"
								+"2/Up: pointer moves up\n"
								+"8/Down: pointer moves down\n"
								+"4/Left: pointer moves left\n"
								+"6/Right: pointer moves right\n"
								+"5: locks the cursor on the pile. " +
										"Press 5 again on another pile interchange the position of the two tiles."
								+"\n\nSwapping is not allowed for the following situation: "
								+"1.The 2 tiles you dragged are not in consecutive units. "
								+"2.The swap cannot create 3 or more identical matches.");
				form.addCommand(new Command("Back", Command.CANCEL, 1));
				form.setCommandListener(this);
				midlet.display.setCurrent(form);

			} else if (label.equals(menuItems[4])) {
				form = new Form("About");
				StringItem info;
				info = new StringItem(
						"Example Games\nMahjong Combo\nv. 1.00\n\n"
								+ "Program by Example Games\n"
								+ "(c) Example Games 2003.\n" + "All rights reserved.",
						"");
				form.append(info);
				form.addCommand(new Command("Back", Command.CANCEL, 1));
				form.setCommandListener(this);
				midlet.display.setCurrent(form);
			} else if (label.equals(menuItems[5])) {
				System.out.println("menu exit game");
				game.saveAndExit();
			}

		} else if (c == exitCommand) {
			System.out.println("Selected R");
			game.saveAndExit();
		}
		// Back commands are neither select nor exit, so only this check handles them; showMenu
		// stops the game thread and shows this list again.
		if (c.getLabel().equals("Back")) {
			midlet.showMenu();
		}
	}
}
