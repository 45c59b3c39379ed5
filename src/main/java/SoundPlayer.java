/*
 * Plays sounds through the Nokia Sound API and sets the device lights. Each beep builds a new
 * Sound with a frequency and a duration. Every tune shares one tuneSound, created on first use and
 * then re-initialised with that tune's data, so starting a tune replaces the one before. The
 * static soundEnabled and musicEnabled flags are not read in this class, and playback or light
 * errors are ignored.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.sound.SoundListener;
import com.nokia.mid.ui.DeviceControl;

class SoundPlayer implements SoundListener {
	
	// sound and music objects
	private Sound spareSound = null, tuneSound = null, toneSound; // tones
	public static boolean soundEnabled = true; // sound on at first
	public static boolean musicEnabled = true;  // music on at first

	public void soundStateChanged(Sound sound, int event) {
	}

	/**
	 * The first call creates the Sound from data and sets full gain (255). init then reloads data
	 * on every call, including the first, so one object serves all tunes. Any failure ends
	 * silently.
	 */
	private void playTune(byte[] data, int loops) {
		try {
			if (tuneSound == null) {
				tuneSound = new Sound(data, Sound.FORMAT_TONE);
				tuneSound.setSoundListener(this);
				tuneSound.setGain(255);
			}
			tuneSound.init(data, Sound.FORMAT_TONE);
			tuneSound.play(loops);

		} catch (Exception e) {

		}
	}

	public SoundPlayer() {
	}

	public void playHighBeep() {
		// a high beep for a very short duration
		toneSound = new Sound(1500, 100);
		try{
		      
			toneSound.play(1);
			
		}catch(IllegalArgumentException e){}
	}

	public void playLowBeep(){
		// a low beep
		toneSound = new Sound(800, 600);
		try{
		toneSound.play(1);
	}catch(IllegalArgumentException e){}
	}

	public void playGameOver() {
		System.out.println("play gameover sound");
		playTune(gameOverTuneData, 1);
	}

    public void playTitle() {
    	playTune(titleTuneData, 1);
    	System.out.println("play title sound");
    }
	
    public void playAltTune() {
        playTune(altTuneData, 1);
    }

    public void playOtherTune() {
        playTune(otherTuneData, 1);
    }
	
	/**
	 * Sets light number 0 to the given level through Nokia DeviceControl; exceptions are ignored
	 * so devices without the call keep running.
	 */
	public void setLightLevel(int level) {
		try {
			DeviceControl.setLights(0, level);
		} catch (Exception e) {
			// ignore
		}
	}
	
	/**
	 * The tune arrays are passed to playTune as Sound.FORMAT_TONE data.
	 */
	private final static byte[] titleTuneData = {2, 74, 58, 64, 4, 1, -1, 30,
			-125, 84, 73, -124, 23, 65, 86, 32, -45,
			13, 32, -43, 18, 98, 38, 24, 93, -123,
			-40, 85, -120, 52, -61, 72, 53, 68, -104,
			65, 116, 21, 97, 120, 21, -127, 54, 17 }; 

	private final static byte[] gameOverTuneData = {2, 74, 58, 64, 4, 0, 63, 32,
			81, -122, -40, -94, -120, 73, -74, 20, 97,
			22, 24, 98, -120, -95, 38, 24, 69, -120,
			54, -60 };
	private final static byte[] altTuneData = {2, 74, 58, 64, 4, 1, -1, 32,
		    86, 5, -96, 86, 5, -96, 86, 5, -96,
            86, 5, -96, 86, 5, -96, 86, 5, -96,
            86, 5, -96, 86, 5, -96, 86, 5, -96,
            86, 5, -96, 86, 5, -96, 86, 5, -96
	 };
	
	private final static byte[] otherTuneData = {2, 74, 58, 64, 4, 1, -1, 34,
        -94, 48, 73, -120, -116, 9, -64
    };
}
