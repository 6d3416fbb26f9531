/*
 * Wraps the NativeMp3Player JNI library. Private native methods do the work, and the public
 * j-prefixed wrappers log their int result and treat 0 as success. Native code calls back into
 * setTime and autoStop, and these fan the events out to NativeSoundListeners, one pool task per
 * listener. init must come first: it creates the pool, loads and initializes the library, and
 * applies any output device requested earlier. deleteLibrary undoes this only when init has run.
 */
package com.cyveria.sound;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NativeSoundModule {

    private final static String LIBRARY_NAME = "NativeMp3Player";
    private static final Log log = LogFactory.getLog(NativeSoundModule.class);

    private Set<NativeSoundListener> nativeSoundListeners = new HashSet<NativeSoundListener>();


    private boolean isPlaying;
    private boolean isInited;
    private double currentTime;
    private double totalTime;
    private byte[] outputDeviceID;
    /**
     * setTime reports nothing unless current or total time moves by more than this tolerance.
     */
    private final static double eps = 0.0001;
    /**
     * Created in init and shut down in deleteLibrary; carries every listener notification.
     */
    private ExecutorService threadPool;

    /**
     * Each native method returns an int status that the wrappers compare with 0.
     */
    private native int initLibrary();

    private native int releaseLibrary();

    private native int openFile(byte[] bytePath);

    private native int closeFile();

    private native int play();

    private native int stop();

    private native int pause();

    private native int UseAudioDevice(byte[] ID);

    private native int setPosition(double time);

    // Invoked from native code.
    private void setTime(final double currentTime, final double totalTime) {
        // With stored times 10.0/200.0, a call with 10.00005/200.0 changes neither by more than
        // eps and is dropped; 10.001/200.0 is stored and dispatched.
        if (Math.abs(this.currentTime - currentTime) > eps
                || Math.abs(this.totalTime - totalTime) > eps) {
            this.currentTime = currentTime;
            this.totalTime = totalTime;
            synchronized (nativeSoundListeners) {
                for (final NativeSoundListener listener : nativeSoundListeners) {
                    Runnable updateTimeTask = new Runnable() {
                        public void run() {
                            listener.updateTime(currentTime, totalTime);
                        }
                    };
                    // Queuing each listener separately keeps the native thread from waiting on
                    // listener code.
                    threadPool.execute(updateTimeTask);
                }
            }
        }
    }

    // Invoked from native code.
    private void autoStop(int error) {
        log.info("autoStop error=" + error);
        // isPlaying is cleared through jStop before listeners hear doStopPlaying; error is only
        // logged.
        jStop();
        synchronized (nativeSoundListeners) {
            for (final NativeSoundListener listener : nativeSoundListeners) {
                Runnable updateTimeTask = new Runnable() {
                    public void run() {
                        listener.doStopPlaying();
                    }
                };
                threadPool.execute(updateTimeTask);
            }
        }
    }

    public void deleteLibrary() {
        if (isInited) {
            log.info("MP3 Library destroyed.");
            // shutdownNow drops queued listener tasks and interrupts running ones before the
            // native side is released.
            threadPool.shutdownNow();
            releaseLibrary();
        } else {
            log.info("MP3 Library not inited.");
        }
    }

    public void init() {

        // Threads are made on demand and named NativeSoundModule_1, NativeSoundModule_2 and so on.
        threadPool = Executors.newCachedThreadPool(new ThreadFactory() {
            int index = 0;

            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r);
                index++;
                thread.setName("NativeSoundModule_" + index);
                return thread;
            }
        });

        // loadLibrary maps the name to the platform's file name and searches java.library.path; it
        // has to succeed before any native method is called.
        System.loadLibrary(LIBRARY_NAME);
        initLibrary();
        isInited = true;
        // isInited is already true here, so the stored descriptor takes the native branch of
        // setAudioOutputDevice.
        if (outputDeviceID != null) {
            setAudioOutputDevice(outputDeviceID);
        }
        log.info("library is initialized");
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


    public boolean jPlay() {
        int res = play();
        log.info("play res=" + res);
        // isPlaying follows the native result, so a failed play leaves it false.
        isPlaying = (res == 0);
        return res == 0;
    }

    public boolean jStop() {
        int res = stop();
        log.info("stop res=" + res);
        // Cleared even when the native stop reports an error.
        isPlaying = false;
        return res == 0;
    }

    public boolean jPause() {
        int res = pause();
        log.info("pause res=" + res);
        return res == 0;
    }

    public boolean jOpenFile(File file) {
        try {
            // The native side receives the absolute path as UTF-8 bytes; the catch is only
            // reachable if the charset name were unknown.
            byte[] bytePath = file.getAbsolutePath().getBytes("UTF-8");
            int res = openFile(bytePath);
            log.info("Opening file : " + file.getAbsolutePath() + " res=" + res);
            return res == 0;
        } catch (UnsupportedEncodingException e) {
            log.error("Wrong path ", e);
            return false;
        }
    }

    public boolean jCloseFile() {
        // Stops first when playing, then closes; isPlaying ends false whatever closeFile returns.
        if (isPlaying) {
            jStop();
        }
        int res = closeFile();
        log.info("closeFile res=" + res);
        isPlaying = false;
        return res == 0;
    }

    public boolean jSetPosition(double time) {
        int res = setPosition(time);
        log.info("set position res=" + res);
        return res == 0;
    }

    public void setAudioOutputDevice(byte[] deviceDescriptor) {
        // Before init only the latest descriptor is kept, each call overwriting the last, and init
        // applies it; a nonzero result is logged in hex, e.g. 255 as ff.
        if (isInited) {
            log.info("NL->UseAudioDevice(byte array, length=" + deviceDescriptor.length + ")");
            int result = UseAudioDevice(deviceDescriptor);
            if (result != 0) {
                log.error("Error settings audio output device: " + Integer.toHexString(result));
            }
        } else {
            outputDeviceID = deviceDescriptor;
        }
    }

}
