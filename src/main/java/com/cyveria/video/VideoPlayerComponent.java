/*
 * Abstract Canvas base for platform video components: subclasses implement the playback and
 * native-listener methods, and this class keeps the set of state listeners and delivers state
 * changes to them. fireUpdatePlayerState submits one task per listener to a cached thread pool.
 * Listeners therefore run asynchronously, possibly at the same time and in no fixed order, and the
 * call returns before they finish.
 */
package com.cyveria.video;

import java.awt.Canvas;
import java.awt.Component;
import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The abstract class allows you to play a media source and gives you notification of events. 
 * You must extend this class and add any rendering component you wish. 
 * 
 * */
public abstract class VideoPlayerComponent extends Canvas {

    protected Set<VideoPlayerListener> listeners;
    private ExecutorService threadPool;


    public VideoPlayerComponent() {
        listeners = new HashSet<VideoPlayerListener>();
        threadPool = Executors.newCachedThreadPool();
    }

    abstract boolean play();
    abstract boolean pause();
    abstract boolean stop();
    abstract Component getComponent();
    abstract boolean isInited();
    abstract public boolean close();
    abstract public boolean openFile(File file);
    abstract public void addNativeVideoListener(NativeVideoListener listener);
    abstract public void removeNativeVideoListener(NativeVideoListener listener);
    abstract public void delete();
    abstract public void setCurrentTime(double time);
    
    abstract public void useAudioOutputDevice(byte[] deviceDescriptor);
    


    public void addVideoPlayerListener(VideoPlayerListener listener){
        if(listener == null){
            return;
        }

        synchronized (listeners){
            listeners.add(listener);
        }

    }
    public void removeVideoPlayerListener(VideoPlayerListener listener){
    	
    	if(listener == null)
    		return;
    	
    	synchronized (listeners) {
    	    listeners.remove(listener);
		}
    }

    public void fireUpdatePlayerState(final VideoPlayer.State state){
    	
        // The lock covers only the loop that submits tasks, and add and remove take the same lock,
        // so the set cannot change during iteration; the listener calls themselves run later
        // without it.
        synchronized (listeners) {
        
            for(final VideoPlayerListener listener : listeners){
                Runnable updateTimeTask = new Runnable(){
    
                    @Override
                    public void run() {
                        listener.playerStatusUpdated(state);

                    }
                };
    
                threadPool.execute(updateTimeTask);
            }

		}

    }

}
