/*
 * Stand-in for the Nokia UI API's Sound, the phone's tone generator, which no registry serves.
 * play writes one line naming the tone to standard output instead of sounding it.
 */
package com.nokia.mid.sound;

public class Sound
{
	private int freq;
	private long duration;

	public Sound(int freq, long duration)
	{
		this.freq = freq;
		this.duration = duration;
	}

	public void play(int loop)
	{
		// loop is only printed, and play returns at once, unlike Nokia's Sound, which plays the
		// tone loop times.
		System.out.println("Sound: tone " + freq + " Hz, " + duration + " ms, " + loop + " time(s)");
	}
}
