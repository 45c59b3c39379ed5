/*
 * Runs a match-three tile game on a full-screen canvas. A background thread calls updateGame() and
 * then paints, about every 150 ms, and screenState steps it through the logo, title, deal, play
 * and game-over screens. In play, two key presses pick neighbouring cells. The swapped layout is
 * previewed in animGrid, lines of three are marked with 50 in markedGrid, and paint() itself
 * writes 50 into grid and calls addScore() while drawing the vanishing stars. displace() then
 * drops the tiles and refills the column tops. drainTimeBar() shrinks the bar by a score-based
 * step, refills it from inARow, and sends the game to game over once it runs low. The three grid
 * arrays are static, so every instance shares them.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// MahjongCanvas - the game canvas of the match-3 game 'Mahjong Combo'.
// Swapping two neighbouring tiles so that 3 of the same image line up scores points.
// This class owns the 8x8 playing field, runs the sequence of screens (logo, title,
// game, game over), handles the keypad and draws everything with the Graphics API.
// The game runs in its own Thread so that repaint() shows up.
public class MahjongCanvas extends FullCanvas implements Runnable
{
    private int dealFrame;
    /**
     * Length of the time bar: 160 when full, shown by showProgress() as progress/6 dots.
     */
    private int progress;
    /**
     * The two cells of the swap in progress. markSets() sets them to -1 once it has used them.
     */
    private int swappedRow1, swappedCol1, swappedRow2, swappedCol2;
    /**
     * Read once in the constructor and used for centring images and for resetting the clip after
     * each sprite draw.
     */
    private int screenWidth, screenHeight;

    private Image[] reela;
    private Image logo;
    private Image ground;
    private Image title;
    private Image ready;
    private Image topBar;
    private Image gameOverImage;
    private Image star;
    private Image notImage;
    private Image hey;
    // Sprite strips: every tile (and every digit) is cut out of one image with a clip.
    private Image c1;
    private Image cursor;
    private Image digits;
    private Image scoreLabel;
    private Image yellowDot;
    private Image redDot;
    private Image greenDot;
    /**
     * Tile kinds 0..5 come from c1, 6..11 from m2, 12..17 from t3 and 18..23 from t4, one 21-pixel
     * cell per kind; drawImage() picks the strip.
     */
    private Image m2;
    private Image t3;
    private Image t4;

	/**
	 * Seeded from the clock, so each run deals a different board.
	 */
	private static final Random RNG = new Random( System.currentTimeMillis() );
    // Cells holding 50 are emptied cells.
    private static final int[][] grid = new int[ 9 ][ 9 ];
    /**
     * grid as it would look after the pending swap. markSets() scans it and the star frames draw
     * it, while grid itself stays unchanged until the swap counts.
     */
    private static final int[][] animGrid = new int [ 9 ][ 9 ];
    /**
     * Starts as a copy of grid; markSets() overwrites matched cells with 50, and paint() uses
     * those 50s to place stars and empty cells. Only rows and columns 0..7 are used.
     */
    private static final int[][] markedGrid = new int [ 9 ][ 9 ];

    private boolean finished;
    private boolean left, right, up, down;
    private boolean swapping;
    /**
     * appears is set by markSets() whenever any line of three exists. halfTime together with
     * starimage makes paint() draw the star frame.
     */
    private boolean appears = false, halfTime = false, picstay = false;
    private boolean starimage;
    /**
     * Set only when a matched line passes through one of the swapped cells; if any is set, the
     * play tick commits the swap into grid with gridChange().
     */
    private boolean horizontalfirst, horizontalsame, horizontallast;
    private boolean verticalfirst, verticalsame, verticallast;
    /**
     * One-shot flag: the next play paint empties the marked cells, scores them and clears it.
     */
    private boolean refreshing;
    /**
     * True between the first and second pick, so paint() keeps a second cursor on the first cell.
     */
    private boolean touch;
    /**
     * Set when the second pick is not a direct neighbour; the play tick shows the Not image for
     * one second and then clears it.
     */
    private boolean notAppears;
    /**
     * Set for one second when a valid swap makes no line, so paint() shows the Hey image and the
     * tiles stay where they were.
     */
    private boolean waiting;
    private boolean gameover;

    /**
     * First picked cell (gridRow, gridCol) and second picked cell (swapRow, swapCol); paint()
     * slides these two tiles toward each other.
     */
    private int gridRow, gridCol, swapRow, swapCol;
    /**
     * Each game deals only the first 6 entries of tileKinds, out of 24 kinds in all.
     */
    private int sampleimages = 6;
    private int defaultImages = 24;
    /**
     * Board origin is pixel (5,37) with 21-pixel cells. xp, yp, drawRow and drawCol are the
     * drawing position, written by both the deal loop and paint(); cursorX and cursorY are the
     * cursor's pixels.
     */
    private int xp = 5, yp = 37, drawCol = 0, drawRow = 0, cursorX = 5, cursorY = 37;
    /**
     * selectLevel is 0 while waiting for the first pick and 1 while waiting for the second.
     */
    private int selectLevel = 0, swapTemp = 0;
    private int lastTileNumber, score;
    private int effects = 0;
    /**
     * drained is how far the bar has drained from initialProgress; slideOffset is how far the two
     * tiles of a swap have slid, in pixels.
     */
    private int drained, slideOffset;

    /**
     * Index 0 holds the first pick and index 1 the second; X is the column and Y the row.
     */
    private int[] selectX = new int [ 2 ];
    private int[] selectY = new int [ 2 ];
    /**
     * Cursor cell, kept in step with cursorX and cursorY by keyPressed().
     */
    private int cursorCol = 0, cursorRow = 0, turnL = 0;

    /**
     * Board size in cells; every board loop runs 0..7 even though the arrays have 9 slots.
     */
    private static int WIDTH = 8;
    private static int HEIGHT = 8;
    /**
     * The bar timer. It is non-null while a game's bar runs; setSlide() creates it, and
     * stopSlide() and resetBoard() cancel and clear it.
     */
    private Timer slide = null;

    private DiamondMIDlet  midlet;
    /**
     * run() keeps looping only while this field still points to the thread running it.
     */
    public Thread gameThread = null;

    /**
     * Gains 10 per cleared cell; drainTimeBar() turns it into bar refills and resets it.
     */
    private int inARow=0;
    /**
     * Set by drainTimeBar() when a bonus refills the bar, shown on the star frame, and cleared
     * after each match step.
     */
    private boolean combo, great, superC;
    private boolean drawBackground = false;
    private static final int[][] backupGrid = new int[ 9 ][ 9 ];
    /**
     * Text of the stored record, in the slash-separated form built by infostoString().
     */
    private static String record;
    /**
     * Raised on game over and written to storage only by saveAndExit().
     */
    public int savedHighScore;
    /**
     * Set true on pause, on a new game and during a swap, and false when play starts or resumes.
     */
    public boolean holdTimeBar = false;
    public boolean turnONsound;
	public boolean turnONvibrator;
	public SoundPlayer sound;
	private RecordStoreHelper midletRecordStore;
	/**
	 * A permutation of 0..23 built by shuffle().
	 */
	private int[] tileKinds = new int [ 24 ];

    /**
     * The screen currently shown; updateGame() and paint() both switch on it.
     */
    public int screenState = 0;

	/**
	 * Both are set on every setSlide() call: 160 for a full bar, and 5 as the floor below which
	 * the game ends.
	 */
	private int initialProgress;
	private int minimumProgress;

    /**
     * The record is loaded or created before anything else, so the sound and vibration flags are
     * known before play. initGame() at the end starts the loop while screenState is still 0, so
     * the logo shows first.
     */
    MahjongCanvas( DiamondMIDlet mid ) {

		midlet = mid;

		sound = new SoundPlayer();
		turnONsound = true;
		turnONvibrator = true;
		savedHighScore = 0;
		midletRecordStore = new RecordStoreHelper("MahjongCombo");

		// On first run a default record is written: with high score 0 and both flags on,
		// "0/true/true/" padded with '*' to 40 characters.
		if(midletRecordStore.getRecordCount()==0){
			record = infostoString();
			midletRecordStore.addRecord(record);
		}
		else{
			// Otherwise the last record is parsed back into savedHighScore and the two flags.
			record = midletRecordStore.readLastString();
			getInfos(record);
		}

		reela = new Image [ 6 ];

		try {

			c1 = Image.createImage( "/c1slide.png" );
            m2 = Image.createImage( "/m2slide.png" );
			t3 = Image.createImage( "/t3slide.png" );
            t4 = Image.createImage( "/t4slide.png" );

		    logo = Image.createImage( "/funmobile.png" );		// Logo shown on the very first splash screen

		    ground = Image.createImage( "/Groung.png" );		// Background image - the board
            title = Image.createImage( "/title.png" );		// Title image
		    ready = Image.createImage( "/Ready.png" );		// Ready image
			topBar = Image.createImage( "/TopBar.png" );		// Top info bar
            gameOverImage = Image.createImage( "/GameOver.png" );		// Gameover picture of the game over screen
		    star = Image.createImage( "/star.png" );			// Star
			notImage = Image.createImage( "/Not.png" );				// Not (When an invalid swap is made, this picture will pop up)
			hey = Image.createImage( "/Hey.png" );

		    cursor = Image.createImage( "/select.png" );		// Cursor select
		    digits = Image.createImage( "/num.png" );			// Number (the font)
            scoreLabel = Image.createImage( "/score.png" );		// Score info
			yellowDot = Image.createImage( "/yellowdot.png" );
            redDot = Image.createImage( "/reddot.png" );
            greenDot = Image.createImage( "/greendot.png" );

		}
		catch ( IOException ex ) {
        }
		screenWidth = this.getWidth();
		screenHeight = this.getHeight();

        for ( int i=0; i<2; i++ ) {

    		selectX [ i ] = 0;
			selectY [ i ] = 0;
		}
		initGame();
    }

	/**
	 * Returns 0..limit-1 by taking the remainder and flipping its sign; for example nextInt() =
	 * -13 with limit 6 gives -13 % 6 = -1, which becomes 1.
	 */
	static int randomInt ( int limit ) {

		int x = RNG.nextInt() % limit;

   		if ( x < 0 )
        	x = -x;
		return ( x );
	}

	/**
	 * Joins the three settings with '/' and pads to 40 characters. For example, high score 120
	 * with sound on and vibration off gives "120/true/false/" (15 characters) followed by 25 '*'.
	 */
	private String infostoString(){

		String tempInfo= savedHighScore + "/" + turnONsound + "/" + turnONvibrator + "/";
		for(int i=tempInfo.length(); i<40; i++) tempInfo = tempInfo + "*";
		return tempInfo;
	}
	/**
	 * Writes the current settings over the last record and closes the store before the MIDlet
	 * exits.
	 */
	public void saveAndExit( ) {

		if ( midletRecordStore != null ) {
    		midletRecordStore.updateLastRecord( infostoString( ) );
            midletRecordStore.close( );
        }
		midlet.exitApp( );
	}
	private void getInfos(String tempInfo) {
		String temp = "";
		int sum = tempInfo.length();
		String[] str = new String[50];
		int j=0;

		for(int i=0; i<sum; i++){
			if(tempInfo.charAt(i)!='/') temp = temp + tempInfo.charAt(i);
			else{
				str[j] = temp;
				temp = "";
				j++;
			}
		}
		try{
			savedHighScore = Integer.parseInt(str[0]);

			if(str[1].equals("true")) turnONsound = true;
    		else turnONsound = false;

			if(str[2].equals("true")) turnONvibrator = true;
    		else turnONvibrator = false;
		}
		catch(Exception e){
			startNewGame();
		}
	}
 	/**
 	 * Each call makes a new thread and points gameThread at it; an older run() loop sees the
 	 * change at its next check and exits.
 	 */
 	public synchronized void startThread( ) {

 		gameThread = new Thread ( this );
		gameThread.start( );
    }
 	/**
 	 * Resets the play flags and score and starts the loop; screenState is left as it is.
 	 */
 	void initGame( ) {

		finished = false;
		swapping = false;
		gameover = false;
		right = left = up = down = false;
		starimage = false;
		horizontalfirst = horizontalsame = horizontallast = false;
		verticalfirst = verticalsame = verticallast = false;
		refreshing = false;
		combo = great = superC = false;
		notAppears = false;
		score = 0;
		startThread();
    }

	/**
	 * Ends the deal loop in updateGame() after its single pass.
	 */
	void requestStop ( ) {

		finished = true;
    }
 	/**
 	 * The loop is not interrupted: it stops after the tick and wait it is already in.
 	 */
 	public synchronized void stopThread( ) {

		gameThread = null;
    }

	/**
	 * The cursor returns to the top-left cell (5,37) to match cursorCol = cursorRow = 0. With slide
	 * cancelled and cleared, the next setSlide() starts a new timer with a full bar.
	 */
	private void resetBoard( ) {

		if ( slide != null ) slide.cancel( );
		slide = null;
		score = 0;
		cursorX = 5;
		cursorY = 37;
		// clear the selection and the cursor cell so the board starts fresh
		for ( int i=0; i<2; i++ ) {
			selectX [ i ] = 0;
			selectY [ i ] = 0;
		}
		selectLevel = 0;
		touch = false;
		cursorCol = 0;
		cursorRow = 0;
	}

    /**
     * Goes back to the title screen (10) with a cleared board and the bar held.
     */
    public void startNewGame( ) {

		startThread();
		holdTimeBar = true;
		resetBoard();
		screenState = 10;
	}

    /**
     * Same as startNewGame(), but it also clears gameover.
     */
    public void restartGame( ) {
  		startThread();
		holdTimeBar = true;
		resetBoard();
        gameover = false;
		screenState = 10;
    }

    /**
     * Resumes play (60) with the bar released; the board and timer are left as they were.
     */
    public void enterPlay() {
       	startThread();
		holdTimeBar = false;
		screenState = 60;
	}

    /**
     * Goes to state 20, which deals a fresh board and then enters play.
     */
    public void newGame() {
       	startThread();
		resetBoard();
		screenState = 20;
	}

    /**
     * Frame loop of about 150 ms: the time left after update and paint is waited out, so 40 ms of
     * work leaves a 110 ms wait. The loop ends once gameThread no longer points to this thread.
     * startThread() therefore replaces a running loop, and stopThread() ends it.
     */
    public void run( ) {

  		long start;
        long delta;
        long sleep = 150;		//Thread speed
     	Thread thisThread = Thread.currentThread( );

		try {
        	while ( thisThread == gameThread )  {

				start = System.currentTimeMillis( );
				updateGame( );					// Game logic
           		repaint( );						// Draw the game image on the screen.
           		serviceRepaints( );
				System.gc();					// Let the garbage collection thread run if there is time
    			delta = System.currentTimeMillis( ) - start;
        		if ( delta < sleep ) {
					// wait() needs the monitor, and unlike sleep it releases it, so synchronized
					// methods such as drainTimeBar() and addScore() can run during the pause.
					synchronized( this ) {
           				this.wait( sleep - delta );
   					}
   				}
      		}
      	}
		catch ( InterruptedException e ) {
        }
	}
 	/**
 	 * Draws the score as five digits from x = 80, each 12 pixels wide. Score 1230 gives the digits
 	 * 0,1,2,3,0 from divisors 10000 down to 1, and above 99999 only the last five digits show.
 	 */
 	private void printScore( Graphics g ) {

		int divisor = 10000, digitX = 80, digitSize = 12;

		for ( int i=0; i<5; i++ ){

			int number = score/divisor%10;							// The 5 digits in the score.

			g.setClip( digitX, 3, digitSize, digitSize );
			// The digit strip is shifted left by number*12 so that only that digit's cell falls
			// inside the 12x12 clip.
			g.drawImage( digits, digitX - number*digitSize, 3, Graphics.TOP | Graphics.LEFT );
            g.setClip( 0, 0, screenWidth, screenHeight );
			digitX += digitSize;
			divisor = divisor/10;												// Get the next digit
		}
	}
 	private void showGround( Graphics g ) {

		g.drawImage( ground, 0, 0, Graphics.TOP | Graphics.LEFT );
    }
	private void showTopBar( Graphics g ) {

		g.drawImage( topBar, 3, 16, Graphics.TOP | Graphics.LEFT );
		g.drawImage( scoreLabel, 40, 3, Graphics.TOP | Graphics.LEFT );
    }
 	private void clearScreen( Graphics g ) {

		g.setColor( 0xFFFFFF );
	  	g.fillRect( 0, 0, screenWidth, screenHeight );
	}

	private void drawGridTile( Graphics g, int row, int col, int sx, int sy ) {

		drawImage( g, grid [ row ][ col ], sx, sy );
	}

	private void showNot( Graphics g ) {

		g.drawImage( notImage, screenWidth/2, screenHeight/2, Graphics.HCENTER | Graphics.VCENTER );
	}

	private void showHey( Graphics g ) {

		g.drawImage( hey, screenWidth/2, screenHeight/2, Graphics.HCENTER | Graphics.VCENTER );
	}

    /**
     * The clip spans 17x17 from (mx+1, my+1) with the star image drawn at mx, so image columns
     * 1..17 show.
     */
    private void drawDashedStar( Graphics g, int mx, int my ) {

		g.setClip( mx+1, my+1, 17, 17 );
		g.drawImage( star, mx, my+1, Graphics.TOP | Graphics.LEFT );
		g.setClip( 0, 0, screenWidth, screenHeight );
	 }
	/**
	 * The image is drawn 17 pixels left of the clip, so columns 17..33 of the star image show
	 * instead of the first 17.
	 */
	private void drawDashedStarDown( Graphics g, int mx, int my ) {

		g.setClip( mx, my, 17, 17 );
  		g.drawImage( star, mx-17, my+1, Graphics.TOP | Graphics.LEFT );
		g.setClip( 0, 0, screenWidth, screenHeight );
	}
	/**
	 * Chooses the strip by kind range and shifts it left so the kind's 21-pixel cell lands in the
	 * clip; for example, kind 14 uses t3 with offset 2, drawn at sx-42. Kinds 18 and above all go
	 * to t4. The clip is reset afterward.
	 */
	private void drawImage( Graphics g, int value, int sx, int sy ) {

		g.setClip( sx, sy, 21, 21 );		// pic size
    	if ( value < 6 )
    		g.drawImage( c1, sx-value*21, sy, Graphics.TOP | Graphics.LEFT );
    	else if ( value > 5 && value < 12 )
    		g.drawImage( m2, sx-( value-6 )*21, sy, Graphics.TOP | Graphics.LEFT );
    	else if ( value > 11 && value < 18 )
    		g.drawImage( t3, sx-( value-12 )*21, sy, Graphics.TOP | Graphics.LEFT );
		else
    		g.drawImage( t4, sx-( value-18 )*21, sy, Graphics.TOP | Graphics.LEFT );
		g.setClip( 0, 0, screenWidth, screenHeight );
	}
 	/**
 	 * Called on every play tick. The timer and the full bar are set up only while slide is null,
 	 * that is once per game after resetBoard() or stopSlide(). GameTimerTask is scheduled after
 	 * 2000 ms and every 2000 ms after that.
 	 */
 	private void setSlide( ) {

		initialProgress = 160;
		minimumProgress = 5;

		if ( slide == null ) {
    		slide = new Timer( );
			slide.schedule( new GameTimerTask( this ), 2000, 2000 );		// slide is the progress bar.
			progress = initialProgress;						// This value decides the length of the progress bar.
			drained = 0;
		}
	}

	/**
	 * Red dots are drawn for every position from x = 9, yellow from the 7th onward starting at x =
	 * 45, and green from the 15th onward starting at x = 93, each 6 pixels apart, so later colours
	 * cover the earlier ones. Progress 100 gives 16 dots: 6 red, 8 yellow, 2 green. A full bar of
	 * 160 gives 26 dots.
	 */
	private void showProgress( Graphics g ) {

		int position = Math.abs(  progress/6 );
		int i;

		if ( position > 0 ) {
			for ( i=0; i<position; i++ )			// 3 separate bars: red, yellow, green.
            {
				g.drawImage( redDot, 9+i*6, 18, Graphics.TOP | Graphics.LEFT );
			}
		}
		if ( position > 6 ) {
            for ( i=0; i<position-6; i++ )
            {
				g.drawImage( yellowDot, 45+i*6, 18, Graphics.TOP | Graphics.LEFT );
			}
		}
		if ( position > 14 ) {
            for ( i=0; i<position-14; i++ )
            {
				g.drawImage( greenDot, 93+i*6, 18, Graphics.TOP | Graphics.LEFT );
			}
		}
	}
	/**
	 * Clearing slide lets the next setSlide() start a fresh full bar, and it also ends the match
	 * loop in the play tick.
	 */
	private void stopSlide() {

		slide.cancel( );

        if ( turnONsound && sound != null ) sound.playGameOver();

		screenState = 80;
		slide = null;
	}
 	synchronized void drainTimeBar() {

		// The bar drains faster the higher the score is.
		if(score<400){
			// The drain step grows with the score: 2 below 400, 3 up to 699, 5 up to 1099, 7 up to
			// 1699, 9 up to 4998 and 12 from 4999. Near the floor the bar drops only 1; for
			// example, at score 500 with progress 8, 8-3 = 5 is not above 5, so progress goes to
			// 7.
			if ( progress-3 <= minimumProgress ) {
				progress--;
                drained += 1;
			}
			else {
				progress -= 2;
                drained += 2;
		 	}
		}
		else if(score>399 && score<700){
			if ( progress-3 <= minimumProgress ) {
				progress--;
                drained += 1;
			}
			else {
				progress -= 3;
                drained += 3;
		 	}
		}
		else if(score>699 && score<1100){
			if ( progress-5 <= minimumProgress ) {
				progress--;
                drained += 1;
			}
			else {
				progress -= 5;
                drained += 5;
		 	}
		}
		else if(score>1099 && score<1700){
			if ( progress-7 <= minimumProgress ) {
				progress--;
                drained += 1;
			}
			else {
				progress -= 7;
                drained += 7;
		 	}
		}
		else if(score>1699 && score<4999){
			if ( progress-9 <= minimumProgress ) {
				progress--;
                drained += 1;
			}
			else {
				progress -= 9;
                drained += 9;
		 	}
		}
       	else if(score>4998){
			if ( progress-12 <= minimumProgress ) {
				progress--;
                drained += 1;
			}
			else {
				progress -= 12;
                drained += 12;
		 	}
		}
  		// Bonuses come from inARow, which gains 10 per cleared cell, so 3 cells give 30 and a
  		// Combo. Each bonus zeroes inARow, so Great only fires for 60..89 and Super for 90 and up.
  		// Refills are capped at initialProgress, and drained always moves opposite to progress,
  		// staying equal to initialProgress minus progress.
  		if ( progress > minimumProgress-1 ) {
    		// Reached only while progress is 5 or more; at 4 or less, stopSlide() ends the game
    		// instead.
    		if(score<1000){
 				if ( inARow>20 && inARow<60 ) {
 					combo = true;
					if ( progress+12 > initialProgress ) {
						progress = initialProgress;
						drained = 0;
					}
					else{
						progress += 12;
						drained -= 12;
					}
					inARow = 0;
				}
			}
 			else if(score>999){
 				if ( inARow>20 && inARow<60 ) {
 					combo = true;
					if ( progress+24 > initialProgress ) {
						progress = initialProgress;
						drained = 0;
					}
					else{
						progress += 24;
						drained -= 24;
					}
					inARow = 0;
				}
			}
 			if ( inARow>50 && inARow<90 ) {
 				great = true;
				// Example: progress 140 with a Great would pass 160, so the bar is set to 160 and
				// drained to 0.
				if ( progress+30 > initialProgress ) {
					progress = initialProgress;
					drained = 0;
				}
				else{
					progress += 30;
					drained -= 30;
				}
				inARow = 0;
			}

			if ( inARow>80 ) {									// super
				superC = true;
				if ( progress+36 > initialProgress ) {
					progress = initialProgress;
					drained = 0;
				}
				else{
					progress += 36;
					drained -= 36;
				}
				inARow = 0;
			}
	 	}
		else stopSlide( );
	}

 	/**
 	 * tileKinds becomes a permutation of 0..23 by 100 random swaps. Only its first sampleimages (6)
 	 * entries are dealt, so each game uses 6 of the 24 tile kinds.
 	 */
 	private void shuffle() {

		for ( int i=0; i<defaultImages; i++ ) tileKinds [ i ] = i;
		for ( int i=0; i<100; i++ ) {				// Shuffle 100 times
			int first = randomInt( defaultImages );
			int second = randomInt( defaultImages );

			if ( first != second )
				swapKinds( first, second );
		}
	}
	private void swapKinds( int x, int y) {

		int t = tileKinds [ x ];
		tileKinds [ x ] = tileKinds [ y ];
		tileKinds [ y ] = t;
	}
	/**
	 * Fills all 64 cells with random kinds from the first 6 entries of tileKinds, then
	 * removeSets() rerolls cells until no line of three is left.
	 */
	private void fillNewGrid( ) {

		for ( int b=0; b<HEIGHT; b++ ) {
			for ( int a=0; a<WIDTH; a++ ) {
        		lastTileNumber = tileKinds[ randomInt( sampleimages ) ];
		    	grid [ b ][ a ] = lastTileNumber;
			}
		}
		removeSets();
	}

	/**
	 * Swaps grid[a][b] with grid[d][e]; the arguments go row, then column.
	 */
	public void gridChange ( int a, int b, int d, int e ) {

		swapTemp = grid [ a ][ b ];
		grid [ a ][ b ] = grid [ d ][ e ];
		grid [ d ][ e ] = swapTemp;
	}

	/**
	 * Rerolls until the value differs from the current one. This ends because the first six
	 * entries of tileKinds are distinct values.
	 */
	public void updateGrid ( int x, int y ) {

		lastTileNumber = tileKinds [ randomInt( sampleimages ) ];

		while ( lastTileNumber == grid [ x ][ y ] )
			lastTileNumber = tileKinds [ randomInt( sampleimages ) ];
		grid [ x ][ y ] = lastTileNumber;
	}

	/**
	 * Each cell is checked as the middle or either end of a row line and of a column line. After a
	 * reroll, the same cell is checked again because its new value could form a different line.
	 * For example, 2,2,2 in row 3 at columns 0..2 fires the b+2 check at (3,0), that cell is
	 * rerolled, and (3,0) is tested again. A later reroll can only form lines that include the
	 * later cell, which is checked in turn.
	 */
	public void removeSets ( ) {

 	 	boolean checked = false;
 	 	boolean rerolled = false;

        for ( int a=0; a<HEIGHT; a++ ) {
    		for ( int b=0; b<WIDTH; b++ ) {

				checked = false;
     	 		while ( checked == false || rerolled == true ) {
 	 				checked = true;
 	 				rerolled = false;

					if ( b-1 >= 0 && b+1 < WIDTH ) {

 						if ( grid [ a ][ b ] == grid [ a ][ b+1 ] && grid [ a ][ b+1 ] == grid [ a ][ b-1 ] && grid [ a ][ b ] == grid [ a ][ b-1 ] ) {
 							updateGrid ( a, b );
 							rerolled = true;
 						}
 					}
					if ( b+2 < WIDTH ) {
						if ( grid [ a ][ b ] == grid [ a ][ b+1 ] && grid [ a ][ b+1 ] == grid [ a ][ b+2 ] && grid [ a ][ b ] == grid [ a ][ b+2 ] ) {
 							updateGrid ( a, b );
 							rerolled = true;
	 					}
					}
					if ( b-2 >= 0 ) {
						if ( grid [ a ][ b ] == grid [ a ][ b-1 ] && grid [ a ][ b-1 ] == grid [ a ][ b-2 ] && grid [ a ][ b ] == grid [ a ][ b-2 ] ) {
							updateGrid ( a, b );
							rerolled = true;
						}
					}
					if ( a-1 >= 0 && a+1 < HEIGHT ) {
						if ( grid [ a ][ b ] == grid [ a+1 ][ b ] && grid [ a+1 ][ b ] == grid [ a-1 ][ b ] && grid [ a ][ b ] == grid [ a-1 ][ b ] ) {
 							updateGrid ( a, b );
 							rerolled = true;
                        }
					}
					if ( a+2 < HEIGHT ) {
						if ( grid [ a ][ b ] == grid [ a+1 ][ b ] && grid [ a+1 ][ b ] == grid [ a+2 ][ b ] && grid [ a ][ b ] == grid [ a+2 ][ b ] ) {
 							updateGrid ( a, b );
 							rerolled = true;
                        }
					}
					if ( a-2 >= 0 ) {
						if ( grid [ a ][ b ] == grid [ a-1 ][ b ] && grid [ a-1 ][ b ] == grid [ a-2 ][ b ] && grid [ a ][ b ] == grid [ a-2 ][ b ] ) {
							updateGrid ( a, b );
							rerolled = true;
                        }
					}
				}
			}
		}
	}

	// Marks three cells of one row as matched.
	public void markRow ( int a, int b, int c, int d ) {

		// a is the row and b, c and d are columns.
		markedGrid [ a ][ b ] = 50;
		markedGrid [ a ][ c ] = 50;
		markedGrid [ a ][ d ] = 50;
	}

	// Marks three cells of one column as matched.
	public void markColumn ( int a, int b, int c, int d ) {

		// The column comes first here: a picks the column, and b, c and d are rows.
		markedGrid [ b ][ a ] = 50;
		markedGrid [ c ][ a ] = 50;
		markedGrid [ d ][ a ] = 50;
	}

	/**
	 * Counts the cells paint() has just set to 50; each adds 10 to score and to inARow, so a line
	 * of three adds 30 and a cross of five adds 50. Synchronized with drainTimeBar(), which reads
	 * and resets inARow.
	 */
	public synchronized void addScore ( ) {

	   	for ( int f=0; f<HEIGHT; f++ ) {
			for ( int g=0; g<WIDTH; g++ ) {
				if ( grid [ f ][ g ] == 50 ) {
 					score += 10;
					inARow += 10;
  				}
			}
		}
	}

 	/**
 	 * For each column, tiles sink into cells holding 50. Rows 6 up to 0 are taken in turn, and
 	 * each tile keeps moving down while the cell below it is empty. For example, a tile on row 5
 	 * with rows 6 and 7 empty moves to 6 and then to 7. The empty cells left at the top are then
 	 * refilled with random kinds.
 	 */
 	public void displace ( ) {

 	 	int a, b;

    	for ( b=0; b<WIDTH; b++ ) {
			for ( a=6; a>=0; a-- ) {
   				for ( int j=0; j<HEIGHT-a-1; j++ ) {
 					if ( grid [ a+j ][ b ] != 50 ) {
						if ( grid [ a+j+1 ][ b ] == 50 ) {
							grid [ a+j+1 ][ b ] = grid [ a+j ][ b ];
							grid [ a+j ][ b ] = 50;
						}
					}
				}
			}
			for ( a=0; a<HEIGHT; a++ ) {
				if ( grid [ a ][ b ] == 50 ) {
					lastTileNumber = tileKinds [ randomInt( sampleimages ) ];
					grid [ a ][ b ] = lastTileNumber;
				}
			}
		}
		// Both work grids are reset to the new board, and markSets() looks for cascades. The
		// swapped cells are already -1 at this point, so no direction flag can be set, but appears
		// can be, which repeats the match loop.
		for ( a=0; a<HEIGHT; a++ ) {
			for ( b=0; b<WIDTH; b++ ) {
				animGrid[ a ][ b ] = grid [ a ][ b ];
				markedGrid[ a ][ b ] = grid [ a ][ b ];
			}
		}
		markSets ( );
	}
	/**
	 * Scans animGrid for lines of three and marks each one in markedGrid with 50, leaving animGrid
	 * unchanged for drawing. A direction flag is set only when the checked cell is one of the
	 * swapped cells (swappedRow1,swappedCol1) or (swappedRow2,swappedCol2).
	 */
	public void markSets ( ) {

		int a, b;

    	for ( a=0; a<HEIGHT; a++ ) {
    		for ( b=0; b<WIDTH; b++ ) {
 	 			if ( b-1 >= 0 && b+1 < WIDTH ) {
					// Because each cell is tested as middle, left end and right end, a line of
					// four or more has every cell marked; columns 0..3 of one kind are all set to
					// 50.
					if ( animGrid[ a ][ b ] == animGrid[ a ][ b+1 ] && animGrid[ a ][ b+1 ] == animGrid[ a ][ b-1 ] && animGrid[ a ][ b ] == animGrid[ a ][ b-1 ] ) {
						appears = true;
						starimage = true;
					  	markRow ( a, b, b+1, b-1 );
						// & binds tighter than |, so this reads (second swapped cell) or (first
						// swapped cell).
						if ( ( b == swappedCol2 ) & ( a == swappedRow2 ) | ( b == swappedCol1 ) & ( a == swappedRow1 ) )	// swapped item makes three in a row
							horizontalfirst = true;
					}
				}
				if ( b+2 < WIDTH ) {
					if ( animGrid[ a ][ b ] == animGrid[ a ][ b+1 ] && animGrid[ a ][ b+1 ] == animGrid[ a ][ b+2 ] && animGrid[ a ][ b ] == animGrid[ a ][ b+2 ] ) {
						appears = true;
						starimage = true;
						markRow ( a, b, b+1, b+2 );
						if ( ( b == swappedCol2 ) & ( a == swappedRow2 ) | ( b == swappedCol1 ) & ( a == swappedRow1 ) )
							horizontalsame = true;
				 	}
				}
				if ( b-2 >= 0 ) {
					if ( animGrid[ a ][ b ] == animGrid[ a ][ b-1 ] && animGrid[ a ][ b-1 ] == animGrid[ a ][ b-2 ] && animGrid[ a ][ b ] == animGrid[ a ][ b-2 ] ) {
						appears = true;
						starimage = true;
						markRow ( a, b, b-1, b-2 );
						if ( ( b == swappedCol2 ) & ( a == swappedRow2 ) | ( b == swappedCol1 ) & ( a == swappedRow1 ) )
							horizontallast = true;
					}
				}
				if ( a-1 >= 0 && a+1 < HEIGHT ) {
 					if ( animGrid[ a ][ b ] == animGrid[ a+1 ][ b ] && animGrid[ a+1 ][ b ] == animGrid[ a-1 ][ b ] && animGrid[ a ][ b ] == animGrid[ a-1 ][ b ] ) {
						appears = true;
						starimage = true;
   						markColumn ( b, a, a+1, a-1 );
						if ( ( b == swappedCol2 ) & ( a == swappedRow2 ) | ( b == swappedCol1 ) & ( a == swappedRow1 ) )
							verticalfirst = true;
					}
				}
				if ( a+2 < HEIGHT ) {
 					if ( animGrid[ a ][ b ] == animGrid[ a+1 ][ b ] && animGrid[ a+1 ][ b ] == animGrid[ a+2 ][ b ] && animGrid[ a ][ b ] == animGrid[ a+2 ][ b ] ) {
						appears = true;
						starimage = true;
 						markColumn ( b, a, a+1, a+2 );
						if ( ( b == swappedCol2 ) & ( a == swappedRow2 ) | ( b == swappedCol1 ) & ( a == swappedRow1 ) )
							verticalsame = true;
					}
				}
				if ( a-2 >= 0 ) {
 					if ( animGrid[ a ][ b ] == animGrid[ a-1 ][ b ] && animGrid[ a-1 ][ b ] == animGrid[ a-2 ][ b ] && animGrid[ a ][ b ] == animGrid[ a-2 ][ b ] ) {
						appears = true;
						starimage = true;
  						markColumn ( b, a, a-1, a-2 );
						if ( ( b == swappedCol2 ) & ( a == swappedRow2 ) | ( b == swappedCol1 ) & ( a == swappedRow1 ) )
							verticallast = true;
					}
				}
			}
		}
		// -1 is no cell, so the cascades that displace() scans next set no direction flag.
		swappedRow1 = -1;
		swappedCol1 = -1;
		swappedRow2 = -1;
		swappedCol2 = -1;
	}

	/**
	 * Input counts only while playing (screenState 60) and no swap is running. cursorCol and
	 * cursorRow follow the cursor: cursorX = 5 + cursorCol*21 and cursorY = 37 + cursorRow*21.
	 */
	protected void keyPressed( int keyCode ) {

		if ( ( screenState == 60 )	&& ( swapping == false ) ) {

			switch ( keyCode ) {

				// Soft keys freeze the bar, stop the loop and hand over to the pause screen.
				case -7:
				case -6:		//soft keys
				{
					holdTimeBar = true;
                	stopThread();
                    midlet.showPause();
				}
				break;
				case -5:
				case KEY_NUM0:
            	case KEY_NUM5:		//select
  				{
                    if ( turnONsound && sound != null )
						sound.playHighBeep();
             		// The first pick only stores the cursor cell; the swap logic waits for the
             		// second pick.
             		if ( selectLevel == 0 ) {
                		selectX [ selectLevel ] = cursorCol;
                		selectY [ selectLevel ] = cursorRow;
                		selectLevel = 1;
						touch = true;
       				}
                	else {
						touch = false;
						selectX [ selectLevel ] = cursorCol;
						selectY [ selectLevel ] = cursorRow;
						selectLevel = 0;
    					// The direction is decided from the columns first, then the rows, and down
    					// is the fallback. A pick that is not a neighbour still sets a flag; the
    					// play tick clears all four flags at its end.
    					if ( selectX [ 0 ]+1 == selectX [ 1 ] )
    						right = true;
						else if ( selectX [ 0 ]-1 == selectX [ 1 ] )
    						left = true;
						else if ( selectY [ 0 ]-1 == selectY [ 1 ] )
    						up = true;
						else
    						down = true;
						// Valid only when exactly one of row or column differs by one; picking the
						// same cell twice or a diagonal cell shows Not instead.
						if ( ( selectY [ 1 ] == selectY [ 0 ]+1 && selectX [ 1 ] == selectX [ 0 ] ) | ( selectY [ 1 ] == selectY [ 0 ]-1 && selectX [ 1 ] == selectX [ 0 ] ) | ( selectX [ 1 ] == selectX [ 0 ]+1 && selectY [ 1 ] == selectY [ 0 ] ) | ( selectX [ 1 ] == selectX [ 0 ]-1 && selectY [ 1 ] == selectY [ 0 ] ) ) {

							gridRow = selectY [ 0 ];
							gridCol = selectX [ 0 ];
							swapRow = selectY [ 1 ];
							swapCol = selectX [ 1 ];
							swapping = true;
							swappedRow1 = gridRow;
							swappedCol1 = gridCol;
							swappedRow2 = swapRow;
							swappedCol2 = swapCol;

							// animGrid gets grid with the two picked tiles exchanged, and
							// markedGrid gets an unchanged copy, so markSets() can mark the lines
							// the swap would make without touching grid.
							for ( int i=0; i<HEIGHT; i++ ) {
    							for ( int j=0; j<WIDTH; j++ ) {

									if ( ( i == swappedRow1 ) & ( j == swappedCol1 ) )
										animGrid[ swappedRow1 ][ swappedCol1 ] = grid[ selectY [ 1 ] ][ selectX [ 1 ] ];
									else if ( ( i == swappedRow2 ) & ( j == swappedCol2 ) )
										animGrid[ swappedRow2 ][ swappedCol2 ] = grid[ selectY [ 0 ] ][ selectX [ 0 ] ];
									else
										animGrid[ i ][ j ] = grid[ i ][ j ];
								}
							}
							for ( int i=0; i<HEIGHT; i++ ) {
    							for ( int j=0; j<WIDTH; j++ ) {
									markedGrid[ i ][ j ] = grid[ i ][ j ];
								}
							}
							markSets ( );
						}
						else {
							notAppears = true;
						}
        			}
				}
				break;
				case -4:
            	case KEY_NUM6:		//right
  				{
					// The bounds depend on the screen size. On a 176-pixel-wide screen, the cursor
					// moves right while cursorX < 134, stopping at 152 (cursorCol 7); left stops
					// at cursorX 5.
					if(cursorX<getWidth()-42){
					cursorX=cursorX+21;
					cursorCol++;
					repaint();
					}
				}
				break;
				case -3:
            	case KEY_NUM4:		//left
  				{
					if(cursorX>23){
					cursorX=cursorX-21;
					cursorCol--;
					repaint();
					}
				}
				break;
				case -2:
            	case KEY_NUM8:		//down
  				{
                	// On a 208-pixel-high screen the cursor moves down while cursorY < 166,
                	// stopping at 184 (cursorRow 7); up stops at 37.
                	if(cursorY<getHeight()-42){
					cursorY=cursorY+21;
					cursorRow++;
					repaint();
					}
				}
				break;
				case -1:
            	case KEY_NUM2:		//up
  				{
					if(cursorY>38){
					cursorY=cursorY-21;
					cursorRow--;
					repaint();
					}
				}
				break;
				default:
				break;
			}
		}
	}

	/**
	 * Screen states: 0 logo, 10 title, 11 hands over to the menu (90), 20 starts a
	 * game through 30 ready, 40 board and 50 dealing, 60 play, 80 game over. Sleeps here hold up
	 * this loop while paint() draws the current state. Any exception ends the tick silently.
	 */
	private void updateGame( ) {

		try {

			sound.setLightLevel(100);
				switch ( screenState ) {

				// The logo and the title each stay for 3 seconds.
				case 0:
					repaint();
					Thread.sleep( 3000 );
					screenState = 10;
					break;
				case 10:
					if ( turnONsound && sound != null )
						sound.playTitle();
					repaint();
					Thread.sleep( 3000 );
					screenState = 11;
					break;
				case 11:
					repaint();
					Thread.sleep( 3000 );
					// 90 is set first, so a hideNotify() that comes at once leaves the menu alone.
					screenState = 90;
					midlet.showMenu();
					break;

				// Deal sequence: the board background for 1 s, the Ready image with a tune for 2
				// s, then a new permutation and board. The empty board shows for 600 ms, then the
				// tiles appear one at a time, 70 ms apart, in state 50.
				case 20:
					repaint();
					Thread.sleep( 1000 );
					screenState = 30;
					repaint( );
					if ( turnONsound && sound != null ) {
										sound.playAltTune();}
					Thread.sleep( 2000 );
					shuffle();
					fillNewGrid();
					screenState = 40;
					repaint();
					Thread.sleep( 600 );
					screenState = 50;
					xp = 5;
					yp = 37;
					dealFrame = 0;
					// Deal the tiles one by one.
					while( !finished ) {
						for ( drawRow=0; drawRow<HEIGHT; drawRow++ ) {
							for ( drawCol=0; drawCol<WIDTH; drawCol++ ) {
								repaint();
								Thread.sleep( 70 );
								xp += 21;
							}
							xp = 5;
							yp += 21;
						}
						requestStop();
					}
					finished = false;

					screenState = 60;
					holdTimeBar = false;
					break;

				// setSlide() is called on every tick but starts the timer only once per game.
				case 60:
					setSlide();
					repaint();
					if ( notAppears == true ) {
						if ( turnONsound && sound != null )	 {
									sound.playLowBeep();}
						repaint();
						Thread.sleep( 1000 );
					}
					notAppears = false;
							// The two tiles slide in 7 frames (slideOffset 0, 3, ... 18) of 70 ms
							// each while the bar is held.
							while( swapping == true ) {
							holdTimeBar = true;
							for ( int startmove=0; startmove < 21; startmove += 3 ) {
								slideOffset = startmove;
								repaint();
								Thread.sleep( 70 );
							}

							// No line was found, so the Hey image shows; grid was never changed,
							// so the tiles drop back to their places.
							if ( !appears ) {
    							waiting = true;
								if ( turnONsound && sound != null )	 {
									sound.playLowBeep();}
								repaint();
								Thread.sleep( 1000 );
							}
   							waiting = false;
   							// Each pass is one match step. The swap is committed if it caused the
   							// line, stars are drawn, the refreshing frame empties and scores the
   							// cells, and displace() refills. If markSets() finds a cascade,
   							// appears is set again and the loop repeats. If the game ends in the
   							// middle, slide is null and the loop stops.
   							while ( appears && slide != null ) {
								if ( turnONsound && sound != null ) {
												sound.playOtherTune();}
								repaint();
								Thread.sleep( 200 );
								halfTime = true;
  								// The swap must be in grid before the refreshing frame, because
  								// paint() writes 50 into grid at the markedGrid positions, and
  								// those follow the swapped layout.
  								if ( horizontalfirst | horizontalsame | horizontallast | verticalfirst | verticalsame | verticallast ) {
									gridChange ( selectY [ 0 ], selectX [ 0 ], selectY [ 1 ], selectX [ 1 ] );
									repaint();
								}
								repaint();
								serviceRepaints();
								Thread.sleep( 200 );
								// serviceRepaints() makes paint() run now, so the cells are
								// emptied and addScore() is called before displace() runs.
								refreshing = true;
								repaint();
        						serviceRepaints();
								Thread.sleep( 500 );

								combo = false;
								great = false;
								superC = false;
								halfTime = false;
								appears = false;
								starimage = false;
								horizontalfirst = horizontalsame = horizontallast = false;
                				verticalfirst = verticalsame = verticallast = false;
								displace();
    						}
    						appears = false;
                			swapping = false;
                			holdTimeBar = false;
						}
						left = right = up = down = false;
						break;

				// The high score is updated in memory here; it reaches storage only through
				// saveAndExit(). After 4 seconds the title returns.
				case 80:
					gameover = true;
					if ( score > savedHighScore ) savedHighScore = score;
					repaint();
					Thread.sleep( 4000 );
					screenState = 10;
					break;
				default:
					break;
			}
		}
		catch( Exception e ) {
		}
	}

 	/**
 	 * Draws the screen chosen by screenState. State 50 draws only the single tile at drawRow,
 	 * drawCol; state 60 may also draw the swap slide, popups, the star frame or the refreshing
 	 * frame on top of the board.
 	 */
 	public void paint( Graphics g ) {

 		switch ( screenState ) {

 			case 0:
				clearScreen( g );
 				g.drawImage( logo, screenWidth/2, screenHeight/2, Graphics.HCENTER | Graphics.VCENTER );
 				break;
			case 10:
				clearScreen( g );
 				g.drawImage( title, 0, 0, Graphics.TOP | Graphics.LEFT );
 				break;
 			case 20:
 				g.drawImage( ground, 0, 0, Graphics.TOP | Graphics.LEFT );
 				break;
 			case 30:
 				g.drawImage( ready, screenWidth/2, screenHeight/2, Graphics.HCENTER | Graphics.VCENTER );
 				break;
			case 40:
				clearScreen( g );
				showGround( g );
				break;
			case 50:
				drawGridTile( g, drawRow, drawCol, xp, yp );
				break;

			// The full board is drawn from grid, skipping empty cells, at 5+col*21, 37+row*21,
			// followed by the bar and the cursor.
			case 60:
				showGround( g );
				showTopBar( g );
				printScore( g );
				xp = 5;
				yp = 37;

				for ( drawRow=0; drawRow<HEIGHT; drawRow++ ) {
					for ( drawCol=0; drawCol<WIDTH; drawCol++ ) {
						if ( grid [ drawRow ][ drawCol ] != 50 )
							drawImage( g, grid [ drawRow ][ drawCol ], xp, yp );
						xp += 21; 													// 21 pixels to the next column.
					}
					xp = 5;
					yp += 21;
				}

				showProgress( g );

				g.setColor( 0xFFFFFF );
				g.drawImage( cursor, cursorX, cursorY, Graphics.TOP | Graphics.LEFT );
				// The first pick keeps its own cursor until the second pick.
				if ( touch ) {
					g.drawImage( cursor, selectX [ 0 ]*21+5, selectY [ 0 ]*21+37, Graphics.TOP | Graphics.LEFT );
				}

				// Both cells are filled with one colour, then the tiles are redrawn slideOffset pixels
				// from their own cells, moving toward each other.
				if ( swapping ) {
					showProgress( g );
					g.setColor( 0x9EBB66 );
					if ( left ) {
						g.setClip( gridCol*21-21+5, gridRow*21+37, 44, 23 );
						g.fillRect( gridCol*21+5, gridRow*21+37, 21, 21 );
						g.fillRect( gridCol*21-21+5, gridRow*21+37, 21, 21 );
						g.setClip( 0, 0, screenWidth, screenHeight );
						drawImage( g, grid [ gridRow ][ gridCol ], gridCol*21-slideOffset+5, gridRow*21+37 );
						drawImage( g, grid [ swapRow ][ swapCol ], swapCol*21+slideOffset+5, swapRow*21+37 );
					}
					else if ( right ) {
						g.setClip( gridCol*21+5, gridRow*21+37, 44, 23 );
						g.fillRect( gridCol*21+5, gridRow*21+37, 21, 21 );
						g.fillRect( gridCol*21+21+5, gridRow*21+37, 21, 21 );
						g.setClip( 0, 0, screenWidth, screenHeight );
                		drawImage( g, grid [ gridRow ][ gridCol ], gridCol*21+slideOffset+5, gridRow*21+37 );
						drawImage( g, grid [ swapRow ][ swapCol ], swapCol*21-slideOffset+5, swapRow*21+37 );
					}
					else if ( up ) {
						g.setClip( gridCol*21+5, gridRow*21+37-21, 23, 44 );
						g.fillRect( gridCol*21+5, gridRow*21+37-21, 21, 42 );
						g.setClip( 0, 0, screenWidth, screenHeight );
						drawImage( g, grid [ gridRow ][ gridCol ], gridCol*21+5, gridRow*21+37-slideOffset );
						drawImage( g, grid [ swapRow ][ swapCol ], swapCol*21+5, swapRow*21+37+slideOffset );
					}
					else if ( down ) {
						g.setClip( gridCol*21+5, gridRow*21+37, 23, 44 );
						g.fillRect( gridCol*21+5, gridRow*21+37, 21, 42 );
						g.setClip( 0, 0, screenWidth, screenHeight );
	                    drawImage( g, grid [ gridRow ][ gridCol ], gridCol*21+5, gridRow*21+37+slideOffset );
						drawImage( g, grid [ swapRow ][ swapCol ], swapCol*21+5, swapRow*21+37-slideOffset );
					}
				}

				if ( waiting )
				showHey( g );				// hey image (when the swap makes no match)
				if ( notAppears )
                		showNot( g );

				// The star frame draws animGrid (the board after the swap) with a star on each
				// marked cell, plus at most one of the Combo, Great or Super popups, in that order
				// of priority.
				if ( halfTime && starimage ) {
					g.setClip( 0, 0, screenWidth, screenHeight );
                	showGround( g );
					showTopBar( g );
                	printScore( g );
					showProgress( g );
					xp = 5;
					yp = 37;
					for ( drawRow=0; drawRow<HEIGHT; drawRow++ ) {
						for ( drawCol=0; drawCol<WIDTH; drawCol++ ) {
							if ( markedGrid[ drawRow ][ drawCol ] == 50 ) {					// Matched items get the star effect.
								drawImage( g, animGrid[ drawRow ][ drawCol ], xp, yp );
								drawDashedStar( g, drawCol*21+5, drawRow*21+37 );
							}
							else {
							    drawImage( g, animGrid[ drawRow ][ drawCol ], xp, yp );
							}
                        	xp += 21;
                    	}
                    	xp = 5;
                    	yp += 21;
                    }

                    if ( combo ) {
	                    g.setColor( 0x4798CD );          		//combo image
        	            g.fillRoundRect( 37, 118, 55, 20, 15, 10 );
        	            g.setColor( 0xFFFFFF );
                	    g.setFont( Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE ) );
                	    g.drawString( "Combo!", 39, 120, Graphics.TOP | Graphics.LEFT );
	                }
	                else if ( great ) {
        	            g.setColor( 0x4798CD );
        	            g.fillRoundRect( 57, 128, 55, 20, 15, 10 );
        	            g.setColor( 0xFFFFFF );
                	    g.setFont( Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE ) );
                	    g.drawString( "Great!", 59, 130, Graphics.TOP | Graphics.LEFT );
	                }
	                else if ( superC ) {
        	            g.setColor( 0x4798CD );
        	            g.fillRoundRect( 37, 138, 55, 20, 15, 10 );
        	            g.setColor( 0xFFFFFF );
                	    g.setFont( Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE ) );
                	    g.drawString( "Super!", 39, 140, Graphics.TOP | Graphics.LEFT );
	                }
                }
				// This frame changes game state: marked cells become 50 in grid, the second star
				// frame is drawn over them, and addScore() counts them. It runs once per match
				// step because the flag is cleared at the end.
				if ( refreshing ) {
					g.setClip( 0, 0, screenWidth, screenHeight );
					showGround( g );
					showTopBar( g );
                	printScore( g );
					showProgress( g );
					xp = 5;
					yp = 37;
					for ( drawRow=0; drawRow<HEIGHT; drawRow++ ) {
						for ( drawCol=0; drawCol<WIDTH; drawCol++ ) {
							if ( markedGrid[ drawRow ][ drawCol ] == 50 ) {
								drawDashedStarDown( g, drawCol*21+6, drawRow*21+38 );	// the vanishing star
								grid [ drawRow ][ drawCol ] = 50;
							}
							else
								drawImage( g, animGrid[ drawRow ][ drawCol ], xp, yp );
                        	xp += 21;
                    	}
                    	xp = 5;
                    	yp += 21;
                    }
                    addScore();
                    showProgress( g );
                    refreshing = false;
				}
				break;
			case 80:
				g.drawImage( gameOverImage, screenWidth/2, screenHeight/2, Graphics.HCENTER | Graphics.VCENTER );
				break;
			default:
				break;
 		}
 	}

	/**
	 * The canvas is leaving the display. Outside game over (80) and the menu (90), the bar is
	 * held, the loop stopped and the pause screen shown; this also applies on the logo and title
	 * screens.
	 */
	protected void hideNotify( ) {

		if ( screenState != 80 && screenState != 90 ) {
			holdTimeBar = true;
			stopThread();
            midlet.showPause();										// Show pause if the game is being played
        }
	}
}
