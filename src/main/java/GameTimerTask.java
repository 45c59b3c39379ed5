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
		// Updates are skipped while holdTimeBar is set, for example during a swap, and while the
		// game loop is stopped, for example after pauseApp or a pause that came during a swap.
		if (!game.holdTimeBar && game.gameThread != null) {
			game.drainTimeBar();
		}
	}
}
