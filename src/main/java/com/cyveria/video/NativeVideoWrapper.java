/*
 * Connects Java calls to a native player library through JNI: the constructor loads the library,
 * and each public j* method calls one native function and turns its int status into a boolean,
 * with 0 meaning success. init must run before deleteLibrary, because only init creates the thread
 * pool that deleteLibrary shuts down. Seeking and audio-device selection go to their own native
 * functions.
 */
package com.cyveria.video;

import java.awt.Canvas;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class is used to connect JAVA App to Native Video Player.
 * Native Video Player uses Java Native Interface (JNI) 
 * 
 * */
public class NativeVideoWrapper {
	
    private static final Log log = LogFactory.getLog(NativeVideoWrapper.class);

	private static final boolean DEBUG = false;
	private static final String LIBRARY_NAME = "NativeVideoPlayer";
	
	Set<NativeVideoListener> nativeVideoListeners;
	
	ExecutorService threadPool;
	
	
	/*
	 *  Native functions to be called from JAVA App
	 * */
    private native int openFile(byte[] filename); 
    private native int closeFile(); 
    private native int play(); 
    private native int stop(); 
    private native int pause();

    private native int SetCurrentTime(double time);
    
	private native int UseAudioDevice(byte[] desriptor);
	
    
    /*
     *   Constructor
     * */
    public NativeVideoWrapper() {
    	
    	// Loading here, before any native call, binds the native methods declared above; if the
    	// library is missing from java.library.path the constructor throws UnsatisfiedLinkError.
    	System.loadLibrary(LIBRARY_NAME);

    	nativeVideoListeners = new HashSet<NativeVideoListener>();
		
	}
    
    
    public void deleteLibrary() {

    	threadPool.shutdownNow();
    }

    public void init(Canvas drawingCanvas) {
    	
    	threadPool = Executors.newCachedThreadPool();
    	
    }
    

    public void addNativeVideoListener(NativeVideoListener listener) {
		
		if(listener==null)
			return;
		
		// Add and remove both lock the set itself, so registration from several threads does not
		// corrupt the HashSet; null listeners are ignored.
		synchronized (nativeVideoListeners) {
			nativeVideoListeners.add(listener);
		}
		
	}

	public void removeNativeVideoListener(NativeVideoListener listener) {
		
		if(listener==null)
			return;
		
		synchronized (nativeVideoListeners) {
			nativeVideoListeners.remove(listener);
		}
		
	}
	
	
	
    /*
     * Play video
     * */
	public boolean jPlay() {	
		int res = play();
		return res==0;
	}
  
	/*
     * Stop video
     * */	
	public boolean jStop() {
		long t = System.currentTimeMillis();
		int res = stop();
		t = System.currentTimeMillis();
		return res==0;
	}
 
	/*
     * Pause video
     * */		
	public boolean jPause() {
		int res = pause();
		return res==0;
	}
 
	/*
     * Open file
     * */	
	public boolean jOpenFile(File file) {
	  	try {
			// The native side receives the absolute path as UTF-8 bytes rather than a Java string;
			// if encoding fails the error is logged and false is returned.
			byte[] bytePath = file.getAbsolutePath().getBytes("UTF-8");
			int res = openFile(bytePath);		
			return res==0;
		} catch (UnsupportedEncodingException e) {
			log.error("Wrong path ",e);
		}
	  	return false;
	}
   
	
	/*
     * Close file
     * */		
	public boolean jCloseFile() {
		int res = closeFile();
		return res==0;
	}
 
	public void setCurrentTime(double time) {
		int res = SetCurrentTime(time);
	}
	
	public void useAudioOutputDevice(byte[] deviceDescriptor) {
		int result = UseAudioDevice(deviceDescriptor);
		// A non-zero status is logged in hex, e.g. 255 appears as ff and -1 as ffffffff.
		if (result != 0)
			log.error("Error settings audio output device: "+Integer.toHexString(result));
	}
	
}
