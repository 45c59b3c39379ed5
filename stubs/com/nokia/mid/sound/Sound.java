// Stand-in for the phone's own Nokia UI API, which no registry serves: the speaker is a device, so
// this keeps what it is given and plays nothing.
package com.nokia.mid.sound;

public class Sound {

	public static final int FORMAT_TONE = 1;

	private byte[] data;
	private int format;
	private int frequency;
	private long duration;
	private int gain;
	private SoundListener listener;

	public Sound(byte[] data, int type) {
		init(data, type);
	}

	public Sound(int freq, long duration) {
		frequency = freq;
		this.duration = duration;
	}

	public void init(byte[] data, int type) {
		this.data = data;
		format = type;
	}

	public void setSoundListener(SoundListener listener) {
		this.listener = listener;
	}

	public void setGain(int gain) {
		this.gain = gain;
	}

	/**
	 * This plays nothing, unlike Nokia's Sound, which plays the tone or data it holds.
	 */
	public void play(int loops) {
	}
}
