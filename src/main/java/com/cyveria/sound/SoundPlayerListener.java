/*
 * Receives SoundPlayer.State changes queued by the component's pool threads.
 */
package com.cyveria.sound;

public interface SoundPlayerListener {
    void playerStatusUpdated(SoundPlayer.State state);
}
