/*
 * Receives playback time updates and requests to stop playing.
 */
package com.cyveria.sound;

public interface NativeSoundListener {
    void updateTime(double currentTime, double totalTime);
    void doStopPlaying();
}
