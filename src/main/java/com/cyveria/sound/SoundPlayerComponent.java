/*
 * An abstract base for platform players. It owns the SoundPlayerListener set and a cached thread
 * pool. fireUpdatePlayerState delivers each state to every listener as a separate pool task, so
 * listeners never run on the caller's thread. Subclasses supply the playback, file, device and
 * native-listener operations. init and destroy are package-private and are driven by
 * SoundPlayerFactory.
 */
package com.cyveria.sound;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public abstract class SoundPlayerComponent {

    /**
     * Every access synchronizes on the set itself; subclasses that touch it directly must do the
     * same.
     */
    protected Set<SoundPlayerListener> listeners = new HashSet<SoundPlayerListener>();

    /**
     * Threads are created on demand and reused while idle, named SoundPlayerComponent_1,
     * SoundPlayerComponent_2 and so on.
     */
    protected ExecutorService threadPool = Executors.newCachedThreadPool(new ThreadFactory() {
        int index = 0;

        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r);
            index++;
            thread.setName("SoundPlayerComponent_" + index);
            return thread;
        }
    });

    public void addSoundPlayerListener(SoundPlayerListener listener) {
        if (listener != null) {
            synchronized (listeners) {
                listeners.add(listener);
            }
        }
    }

    public void removeSoundPlayerListener(SoundPlayerListener listener) {
        if (listener != null) {
            synchronized (listeners) {
                listeners.remove(listener);
            }
        }
    }

    /**
     * Because every notification is a separate task on a cached pool, two states fired in quick
     * succession can reach a listener in either order.
     */
    void fireUpdatePlayerState(final SoundPlayer.State state) {
        synchronized (listeners) {
            for (final SoundPlayerListener listener : listeners) {
                Runnable updateTimeTask = new Runnable() {
                    public void run() {
                        listener.playerStatusUpdated(state);
                    }
                };
                threadPool.execute(updateTimeTask);
            }
        }
    }

    public abstract void addNativeSoundListener(NativeSoundListener listener);

    public abstract void removeNativeSoundListener(NativeSoundListener listener);

    public abstract boolean play();

    public abstract boolean pause();

    public abstract boolean stop();

    public abstract boolean setPosition(double time);

    public abstract void closeFile();

    /**
     * Called once by the factory right after construction; destroy is called from destroyPlayer.
     */
    abstract void init();

    abstract void destroy();

    public abstract boolean openFile(File file);

    public abstract void setAudioOutputDevice(String deviceID);


}
