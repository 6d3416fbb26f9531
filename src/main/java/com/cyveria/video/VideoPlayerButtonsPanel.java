/*
 * Control strip with a seek slider, a play/pause toggle, a stop button and an mm:ss time label,
 * all driving and reflecting the VideoPlayer passed in. Button clicks and slider releases call
 * into the player, and the player calls back with playerStatusUpdated to swap icons and enable
 * stop, and with updateTime to refresh the label and slider. isPlayed and isPaused hold the last
 * reported state and decide what the play/pause button does next. sliderActivated keeps time
 * updates from moving the slider while the user holds it.
 */
package com.cyveria.video;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class VideoPlayerButtonsPanel extends JPanel implements VideoPlayerListener {

	private static final Log log = LogFactory.getLog(VideoPlayerButtonsPanel.class);

	private JButton playPauseButton;
	private JButton stopButton;
	private JLabel timeField;
	private JSlider slider;

	private VideoPlayer videoPlayer;
	
	private Icon playIconEnabled;
	private Icon pauseIconEnabled;
	private Icon stopIconEnabled;

	private Icon playIconDisabled;
	private Icon pauseIconDisabled;
	private Icon stopIconDisabled;

	private Icon playIconPressed;
	private Icon pauseIconPressed;
	private Icon stopIconPressed;
	
	private Icon pauseIconDown;
	
	
	private boolean isPaused = false;
	private boolean isPlayed = false;

	/**
	 * True between mouse press and release on the slider; it gates seeking and stops updateTime
	 * from moving the knob while the user holds it.
	 */
	private boolean sliderActivated;

	/**
	 * Both start at 0, so a first update with 0 current and 0 total time does nothing and the
	 * label keeps its initial text.
	 */
	private int currentTime;
	private int totalTime;
	
	
	public VideoPlayerButtonsPanel(VideoPlayer videoPlayer) {
		this.videoPlayer = videoPlayer;
		initialize();
	}
	
	public void initialize(){

		Dimension buttonDimension = new Dimension(48, 40); //80x38
		Dimension timeFieldDimension = new Dimension(80, 38);
		

		playPauseButton = new JButton();
		playPauseButton.setPreferredSize(buttonDimension);
        playPauseButton.setMinimumSize(buttonDimension);
        playPauseButton.setMaximumSize(buttonDimension);

		stopButton = new JButton();
		stopButton.setPreferredSize(buttonDimension);
        stopButton.setMinimumSize(buttonDimension);
        stopButton.setMaximumSize(buttonDimension);
        


        timeField = 
        		new JLabel("00:00 / 00:00") {

					@Override
					protected void paintComponent(Graphics g) {
						((Graphics2D)g).setRenderingHint(
		                RenderingHints.KEY_TEXT_ANTIALIASING,
		                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
						super.paintComponent(g);
					}
        	
        };
        
        
		slider = new JSlider();
		slider.addMouseListener(new MouseAdapter(){
			public void mousePressed(MouseEvent e) {
                sliderActivated = true;
            }
			public void mouseReleased(MouseEvent e) {
                sliderActivated = false;
            }
		});
		
		slider.setValue(0);
		slider.addChangeListener(new ChangeListener() {
		    public void stateChanged(ChangeEvent e) {
		        // Seeks only when the value has settled and the mouse is down on the slider, so
		        // setValue calls from updateTime, made with sliderActivated false, never seek back
		        // into the video. The value is in whole seconds because the maximum is set to the
		        // total time in seconds.
		        if (!slider.getValueIsAdjusting()) {
		        	if(sliderActivated)
		        		videoPlayer.setCurrentTime(slider.getValue());
		        }
		    }
		});
        
		setLayout(new GridBagLayout());
		
		add(slider, 
				new GridBagConstraints(
						0, 0, 4, 1, 1.0, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
						new Insets(5, 5, 3, 5), 0, 0));
	    // Columns 0 and 3 take all spare width; with play anchored east and the label west, the
	    // controls stay grouped in the middle, and column 1 stays empty.
	    add(playPauseButton,
				new GridBagConstraints(
						0, 1, 1, 1, 1.0, 0.0,
						GridBagConstraints.EAST, GridBagConstraints.NONE,
						new Insets(3, 5, 5, 3), 0, 0));
	    add(stopButton,
				new GridBagConstraints(
						2, 1, 1, 1, 0.0, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.NONE,
						new Insets(3, 3, 5, 3), 0, 0));
	    add(timeField,
				new GridBagConstraints(
						3, 1, 1, 1, 1.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(3, 3, 5, 5), 0, 0));
	   
	    
	    // Loading IMAGES !!!
	    
	    playIconEnabled = new ImageIcon(getClass().
	    		getResource("icons/act_play.jpg"));
	    playIconPressed = new ImageIcon(getClass().
	    		getResource("icons/down_play.jpg"));
	    playIconDisabled = new ImageIcon(getClass().
	    		getResource("icons/dis_play.jpg"));
	    
	    pauseIconEnabled = new ImageIcon(getClass().
	    		getResource("icons/act_pause.jpg"));
	    pauseIconPressed = new ImageIcon(getClass().
	    		getResource("icons/down_pause.jpg"));
	    pauseIconDisabled = new ImageIcon(getClass().
	    		getResource("icons/dis_pause.jpg"));
	    pauseIconDown = new ImageIcon(getClass().
	    		getResource("icons/down_on_pause.jpg"));
	    
	    stopIconEnabled = new ImageIcon(getClass().
	    		getResource("icons/act_stop.jpg"));
	    stopIconPressed = new ImageIcon(getClass().
	    		getResource("icons/down_stop.jpg"));
	    stopIconDisabled = new ImageIcon(getClass().
	    		getResource("icons/dis_stop.jpg"));

	    
	    // Setting ICONS for buttons
	    
	    playPauseButton.setIcon(playIconEnabled);
	    playPauseButton.setDisabledIcon(playIconDisabled);
	    playPauseButton.setPressedIcon(pauseIconEnabled);

	    stopButton.setIcon(stopIconEnabled);
	    stopButton.setDisabledIcon(stopIconDisabled);
	    stopButton.setPressedIcon(stopIconPressed);
	    
	    playPauseButton.setBorder(null);
	    stopButton.setBorder(null);
	    
	    timeField.setBorder(null);
	    timeField.setHorizontalAlignment(SwingConstants.CENTER);
	    Font font = new Font("Courier", Font.BOLD, 20);
	    
	    timeField.setBackground(videoPlayer.getBackground());

	    timeField.setFocusable(false);
	    
	    timeField.setFont(font);
	    
		stopButton.setEnabled(false);//disable stop button at startup
		
		videoPlayer.addVideoPlayerListener(this);
		
		
		// this event fires each time the panel's displayability changes
		this.addHierarchyListener(new HierarchyListener() {

			@Override
			public void hierarchyChanged(HierarchyEvent e) {
				// to avoid multiple events
				boolean displayableEvent = (e.getChangeFlags() & HierarchyEvent.DISPLAYABILITY_CHANGED) > 0;

				// Each time the panel becomes displayable again, e.g. when it is re-added to a
				// window, the stop button is disabled until a PLAYING or PAUSED status enables it.
				if(displayableEvent && VideoPlayerButtonsPanel.this.isDisplayable()){
					if(VideoPlayerButtonsPanel.this.isDisplayable()){
						stopButton.setEnabled(false);
					}
				}

			}
			
		});

        playPauseButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {

                // isPlayed stays true while paused, because only STOPPED clears it, so a click
                // while paused calls pause() again rather than play().
                if(isPlayed)
                    videoPlayer.pause();
                else 
                    videoPlayer.play();
                
            }
        });
        
        stopButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
            	videoPlayer.stop();
            }
        });

	}
	
	
	public void updateTime(double currentTime, double totalTime) {

		// The int fields hold the last whole seconds shown, so an update runs only when either
		// time has changed.
		if(((int)currentTime != this.currentTime || (int)totalTime != this.totalTime)){
		    Runnable r = new Runnable(){

		        @Override
		        public void run(){

		    		// Example: currentTime 125.7 and totalTime 3600.2 give 2 min 5 s and 60 min 0
		    		// s, shown as 02:05 / 60:00; minutes keep growing past 59 because there is no
		    		// hour field.
		    		int currentMinutes = (int) (currentTime / 60);
		    		int currentSeconds = (int) (currentTime  % 60);
		    		
		    		int totalMinutes = (int) (totalTime / 60);
		    		int totalSeconds = (int) (totalTime  % 60);
		    		
		    		String strCurMin;
		    		String strCurSec;
		    		String strTotMin;
		    		String strTotSec;
		    		
		    		
		    		if(currentMinutes < 10)
		    			strCurMin = "0"+currentMinutes;
		    		else 
		    			strCurMin = String.valueOf(currentMinutes);
		    		
		    		if(currentSeconds < 10)
		    			strCurSec = "0"+currentSeconds;
		    		else
		    			strCurSec = String.valueOf(currentSeconds);

		    		if(totalMinutes < 10)
		    			strTotMin = "0"+totalMinutes;
		    		else
		    			strTotMin = String.valueOf(totalMinutes);
		    		
		    		if(totalSeconds < 10)
		    			strTotSec = "0"+totalSeconds;
		    		else
		    			strTotSec = String.valueOf(totalSeconds);
		    		
		    		String time = new String(strCurMin+":"+strCurSec+" / "+strTotMin+":"+strTotSec);
		    		timeField.setText(time);
	        		
		        	// Only the part that changed is pushed to the slider; the fields are updated
		        	// afterwards, so these comparisons still see the previous values.
		        	if((int)totalTime != VideoPlayerButtonsPanel.this.totalTime)
		    			slider.setMaximum((int) totalTime);
		        	if((int)currentTime != VideoPlayerButtonsPanel.this.currentTime && !sliderActivated){
		    			slider.setValue((int) currentTime);
		        	}
		        	VideoPlayerButtonsPanel.this.currentTime = (int) currentTime;
		        	VideoPlayerButtonsPanel.this.totalTime = (int) totalTime;
		    		
		        }
		        
		    };
		    
		    // Transferring updating time task to AWT Event Queue
		    
		    try {
				// invokeAndWait blocks the calling thread until the label and slider are updated
				// on the event dispatch thread; called from that thread itself it throws an Error,
				// so updateTime must come from another thread. Interruption or an exception in the
				// task is only logged.
				SwingUtilities.invokeAndWait(r);
			} catch (InterruptedException e) {
				log.error(e);
			} catch (InvocationTargetException e) {
				log.error(e);
			}

		}
	}

	public void doStop() {
		// Clicking in code runs the stop button's action listener, so the player's stop() is
		// reached only while the button is enabled.
		stopButton.doClick();
	}
	
	@Override
	public void playerStatusUpdated(VideoPlayer.State state) {

		// When delivered through VideoPlayerComponent.fireUpdatePlayerState, this runs on a pool
		// thread, not the event dispatch thread.
		if(state==VideoPlayer.State.PLAYING){
			
			playPauseButton.setIcon(pauseIconEnabled);
            stopButton.setEnabled(true);
            
			isPlayed = true;
			
		} else if(state==VideoPlayer.State.PAUSED){
			
			// PAUSED acts as a toggle: the first one shows the play image and sets isPaused, a
			// second one in a row shows the pause image and clears it, and STOPPED resets the
			// flag.
			if(!isPaused){
				playPauseButton.setIcon(playIconEnabled);
	            stopButton.setEnabled(true);
            	isPaused = true;
			} else {
				playPauseButton.setIcon(pauseIconEnabled);
	            stopButton.setEnabled(true);
            	isPaused = false;
			}
			
		}  else if(state==VideoPlayer.State.STOPPED){
			
			playPauseButton.setIcon(playIconEnabled);
			stopButton.setEnabled(false);
			isPaused = false;
			isPlayed = false;
			timeField.setText("00:00 / 00:00");
			
		}  
		else if(state==VideoPlayer.State.INITED){
			System.out.println("creating textfield");
			timeField.setText("00:00 / 00:00");
			stopButton.setEnabled(false);
			
		}

	}

}
