/*
 * Swing panel that puts a platform video component in the center and an optional control panel at
 * the bottom, and passes open, close, play, stop, pause, seek and audio-device calls to that
 * component. It registers itself with the component as the native listener and forwards time
 * updates and stop requests to the control panel, which in turn registers with the component for
 * state changes. The control panel is created even when it is not added, so forwarded updates
 * always have a target.
 */
package com.cyveria.video;

import java.awt.BorderLayout;
import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.JPanel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class VideoPlayer extends JPanel implements VideoPlayerListener, NativeVideoListener {
	
	private static final Log log = LogFactory.getLog(VideoPlayer.class);
	
	private VideoPlayerComponent playerComponent;
	private VideoPlayerButtonsPanel buttonsPanel;

	private ExecutorService threadPool;
	
    public static enum State {
    	NOT_INITED, INITED, STOPPED, PLAYING, PAUSED
    }

    private Set<VideoPlayerListener> listeners;
    
    private boolean withButtons = true;
	
    private State status = State.NOT_INITED;
    
	
	public VideoPlayer() {

        this(true);
	}
	
	public VideoPlayer(boolean withButtons){
        this.withButtons = withButtons;
        listeners = new HashSet<VideoPlayerListener>();
		threadPool = Executors.newCachedThreadPool();
        initialize();
	}

	
	private void initialize() {
		
		this.setLayout(new BorderLayout());
		
		String os = System.getProperty("os.name");

		// The player component is created only on Windows and Linux (the native library's
		// stand-in). Later calls dereference it, including the listener registrations below.
		if(os.startsWith("Win") || os.startsWith("Linux")){
            playerComponent = new WinVideoPlayerComponent();
            add(playerComponent, BorderLayout.CENTER);

            playerComponent.addNativeVideoListener(this);
            
        }

		buttonsPanel = new VideoPlayerButtonsPanel(this);
        if(withButtons) {
        	add(buttonsPanel, BorderLayout.SOUTH);
		}
		
		addVideoPlayerListener(this);
	}
	
   public boolean open(File file){
        return playerComponent.openFile(file);
    }

    public boolean close(){
        return playerComponent.close();
    }
    
    public boolean play(){
        return playerComponent.play();
    }

    public boolean stop(){
        return playerComponent.stop();
    }
    
    public boolean pause(){
        return playerComponent.pause();
    }
      
    public void addVideoPlayerListener(VideoPlayerListener listener){
        playerComponent.addVideoPlayerListener(listener);
    }

	@Override
	public void playerStatusUpdated(State state) {
	}

	@Override
	public void doStopPlaying() {
		// A stop request from the native side goes through the panel's stop button, so it follows
		// the same path as a user click.
		buttonsPanel.doStop();
	}

	
	@Override
	public void updateTime(double currentTime, double totalTime) {
		
		buttonsPanel.updateTime(currentTime, totalTime);
		
	}
	
	@Override
	protected void finalize() throws Throwable {

		threadPool.shutdownNow();
    }

	
	public void delete(){
		playerComponent.delete();
    }
	
	/**
	 * Sets current time position in video. Measured in seconds
	 * @param time - time in seconds used in video. 
	 * */
	public void setCurrentTime(double time) {
		playerComponent.setCurrentTime(time);
	}
	
	public void useAudioOutputDevice(String deviceID) {
		
		// deviceID must be a hex string of even length, two digits per byte: "0A1F" becomes {0x0A,
		// 0x1F}, and values above 7F wrap to negative bytes, e.g. FF to -1. An odd length makes
		// the last substring run past the end and throw, and a non-hex digit throws
		// NumberFormatException.
		byte [] id = new byte [deviceID.length() / 2];
		for(int i=0; i< deviceID.length(); i += 2)
		id[i/2] = (byte) Integer.parseInt(deviceID.substring(i,i+2), 16);
		
		playerComponent.useAudioOutputDevice(id);
	}
		
}
