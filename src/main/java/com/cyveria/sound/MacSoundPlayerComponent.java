/*
 * Adapts an MP3Player to the SoundPlayerComponent contract. Playback calls go straight to the
 * MP3Player, which reports back to this object as its listener. State changes are mapped to
 * SoundPlayer.State and queued to the SoundPlayerListeners on the pool. Time updates are converted
 * from milliseconds to seconds and passed directly to the NativeSoundListeners. The isPlaying and
 * isPaused flags only follow successful calls here, and stop clears both. init, destroy and
 * setAudioOutputDevice do nothing.
 */
package com.cyveria.sound;

import com.cyveria.tir5.mp3player.MP3Player;
import com.cyveria.tir5.mp3player.MP3PlayerListener;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class MacSoundPlayerComponent extends SoundPlayerComponent implements MP3PlayerListener {

    private static final Log log = LogFactory.getLog(MacSoundPlayerComponent.class);
    private boolean isPaused;
    private boolean isPlaying;

    private MP3Player player;

    private Set<NativeSoundListener> nativeSoundListeners = new HashSet<NativeSoundListener>();


    /**
     * Registering itself here is what routes every MP3Player state and time callback into
     * stateChanged and currentTimeUpdated below.
     */
    public MacSoundPlayerComponent() {
        player = new MP3Player();
        player.addMP3PlayerListener(this);
    }

    /**
     * This player is ready before any listener exists, so a listener that is really added is told
     * INITED.
     */
    @Override
    public void addSoundPlayerListener(final SoundPlayerListener listener) {
        synchronized (listeners) {
            // Set.add returns false for a listener already present, so a duplicate gets no second
            // INITED; null is dropped as well.
            if (listener == null || !listeners.add(listener)) {
                return;
            }
        }
        // The INITED task is queued after the lock is released, so the listener runs on a pool
        // thread and never while the listeners set is held.
        threadPool.execute(new Runnable() {
            public void run() {
                listener.playerStatusUpdated(SoundPlayer.State.INITED);
            }
        });
    }

    public void addNativeSoundListener(NativeSoundListener listener) {
        if (listener != null) {
            synchronized (nativeSoundListeners) {
                nativeSoundListeners.add(listener);
            }
        }
    }

    public void removeNativeSoundListener(NativeSoundListener listener) {
        if (listener != null) {
            synchronized (nativeSoundListeners) {
                nativeSoundListeners.remove(listener);
            }
        }
    }



    @Override
    public boolean openFile(File file) {
        double res = player.load(file);
        // load signals failure only with -1; any other returned value counts as an opened file.
        if (res == -1) {
            return false;
        }
        return true;
    }

    @Override
    public boolean play() {
        try {
            player.play();
            // PLAYING is fired and isPlaying set only after player.play returns normally; if it
            // throws, both are skipped and false is returned.
            fireUpdatePlayerState(SoundPlayer.State.PLAYING);
            isPlaying = true;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Each press is one PAUSED, which the controls take as a toggle. Pausing leaves it to
     * MP3Player's own PAUSED (stateChanged); going on sends it here.
     */
    @Override
    public boolean pause() {
        try {
            // isPaused flips only when the MP3Player call succeeds; an exception leaves the flag
            // as it was, so the next press repeats the same branch.
            if (isPaused) {
                fireUpdatePlayerState(SoundPlayer.State.PAUSED);
                player.play();
                isPaused = false;
            } else {
                player.pause();
                isPaused = true;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean stop() {
        try {
            player.stop();
            // Rewinding to 0 makes the next play start from the beginning; clearing both flags
            // means the next pause call takes the pausing branch.
            player.setTime(0);
            isPlaying = false;
            isPaused = false;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    void init() {
    }

    @Override
    public void closeFile() {
        // Only stops when play succeeded earlier; nothing is unloaded from the MP3Player here.
        if (isPlaying) {
            stop();
        }
    }

    @Override
    void destroy() {
    }

    @Override
    public void setAudioOutputDevice(String deviceID) {
    }

    /**
     * Always reports success; the time in seconds is passed on in milliseconds.
     */
    @Override
    public boolean setPosition(double time) {
        player.setTime(time * 1000);
        return true;
    }

    /**
     * Time updates from MP3Player (milliseconds) go to the NativeSoundListeners in seconds.
     */
    public void currentTimeUpdated(double time, double totalTime) {
        synchronized (nativeSoundListeners) {
            for (NativeSoundListener listener : nativeSoundListeners) {
                // Runs on whatever thread MP3Player calls from, with the set locked, so a slow
                // listener delays playback callbacks; e.g. 90500 and 180000 ms arrive as 90.5 and
                // 180.0 s.
                listener.updateTime(time / 1000, totalTime / 1000);
            }
        }
    }

    /**
     * Any other MP3Player state is ignored and fires nothing.
     */
    public void stateChanged(MP3Player.PlayerState state) {
        if (state == MP3Player.PlayerState.STOPPED) {
            fireUpdatePlayerState(SoundPlayer.State.STOPPED);
        } else if (state == MP3Player.PlayerState.PLAYING) {
            fireUpdatePlayerState(SoundPlayer.State.PLAYING);
        } else if (state == MP3Player.PlayerState.PAUSED) {
            fireUpdatePlayerState(SoundPlayer.State.PAUSED);
        }
    }
}
