import java.util.TimerTask;

class GameTimerTask extends TimerTask {

	// store a reference to the Game Canvas
	private MahjongCanvas game;

	// constructor
	GameTimerTask(MahjongCanvas g) {
		game = g;
	}

	// the run method triggers the update method of the Game Canvas
	public void run() {
		// Updates are skipped while goToMainmenu is set, for example after pauseApp.
		if (!game.goToMainmenu) {
			game.flowControl();
		}
	}
}
