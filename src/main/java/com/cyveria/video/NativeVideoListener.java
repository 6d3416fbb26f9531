/*
 * Callbacks that report current and total playback time, and ask the player to stop.
 */
package com.cyveria.video;

public interface NativeVideoListener {
	
	public void updateTime(double currentTime,double totalTime);
	
	public void doStopPlaying();

}
