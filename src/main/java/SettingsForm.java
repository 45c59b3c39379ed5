/*
 * A form with a single Sound checkbox bound to the canvas's turnONsound flag. The checkbox is set
 * from the flag when the form is built, and the flag is written back only when OK is pressed.
 * After OK, a game in progress (screenState 60) is resumed through enterPlay and the canvas;
 * otherwise the main menu is shown.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class SettingsForm extends Form implements CommandListener {

	private final DiamondMIDlet midlet;
	private final MahjongCanvas game;
	private ChoiceGroup soundChoice;

	// sound player
	public SoundPlayer sound = new SoundPlayer();

	public SettingsForm(DiamondMIDlet m, MahjongCanvas g) {
		super("Settings");
		game = g;
		midlet = m;
		// A MULTIPLE group with one entry acts as a single checkbox at index 0.
		soundChoice = new ChoiceGroup("", Choice.MULTIPLE);
		soundChoice.append("Sound", null);

		// The checkbox starts from the current game.turnONsound value.
		soundChoice.setSelectedIndex(0, game.turnONsound);

		append(soundChoice);
		
		// OK has the CANCEL type but is matched by its label.
		addCommand(new Command("OK", Command.CANCEL, 1));
		setCommandListener(this);
	}

	public void commandAction(Command c, Displayable d) {
		String label = c.getLabel();
		if (label.equals("OK")) {
			// turnONsound changes only when OK is pressed.
			game.turnONsound = soundChoice.isSelected(0);
			// 60: the game is being played
			if (game.screenState == 60){
				game.enterPlay();
				midlet.showGame();
	        }
			else{
				midlet.showMenu();
			}
		}
		if (c.getLabel().equals("Back")) {
			if(game.screenState==60){
				game.enterPlay();
				midlet.showGame();
			}else{
				midlet.showMenu();
			}

		}
	}

}
