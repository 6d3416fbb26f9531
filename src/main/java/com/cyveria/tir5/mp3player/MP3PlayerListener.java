package com.cyveria.tir5.mp3player;

/**
 * Callbacks may run on the player's playback thread. All times are in milliseconds.
 */
public interface MP3PlayerListener {
	/**
	 * Notify this listener that the MP3 player's current playing time is changed.
	 * @param currentTime - player's current playing time
	 * @param totalTime - total playing time of the loaded mp3 file
	 */
	public void currentTimeUpdated(double currentTime, double totalTime);
	public void stateChanged(MP3Player.PlayerState state);
}
