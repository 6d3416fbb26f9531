package com.cyveria.tir5.protocol;

import com.cyveria.sound.NativeSoundListener;
import com.cyveria.sound.SoundPlayer;
import com.cyveria.sound.SoundPlayerComponent;
import com.cyveria.sound.SoundPlayerFactory;
import com.cyveria.sound.SoundPlayerListener;
import com.cyveria.tir5.mainscreen.FolderConfig;
import com.cyveria.tir5.mainscreen.TIR5Facade;
import com.cyveria.tir5.protocol.ProtocolEvent.ProtocolEventType;
import com.cyveria.tir5.splashdialog.SplashDialog;
import com.cyveria.websingingtutor.extend.SingSongExtension;
import com.cyveria.websingingtutor.lib.SSEvents;
import com.cyveria.websingingtutor.lib.SSFacade;
import com.cyveria.websingingtutor.lib.SSModel;
import com.cyveria.websingingtutor.lib.listeners.SongPropertyListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *  This implementation enforces the TIR5 protocol by closely surveying the current state and mode of the system and enabling/disabling
 * functionality accordingly
 * 
 *
 */
public class ProtocolEnforcement implements SingSongExtension, SongPropertyListener {
	private static final Log log = LogFactory.getLog(ProtocolEnforcement.class);
	/**
	 * Enforcement State -- what is happening right now
	 *
	 */
	public enum ProtocolState {
		NO_SONGS_OPENED, STOPPED, PLAYING, RECORDING;
	}
	
	/**
	 * Enforcement Mode -- or what was happening with the last Song Opened
	 *
	 */
	public enum ProtocolMode {
		RECREATION, INTERVENTION, WARMUP, DEBUG;
	}

	/**
	 * Events we control on
	 *
	 */
	private enum ProtocolReceivedEvent {
		START, PLAY, RECORD, STOP, SONG_OPENED;
	}
	
	private TIR5Facade facade;
	private SSFacade ssfacade;
	private SSModel ssmodel;
	private ProtocolThread protocolThread;
	private List<ProtocolEventListener> listeners = new ArrayList<ProtocolEventListener>();
	private ProtocolState state;
	private ProtocolMode mode;
	private SplashDialog splashDialog;
	
    public ProtocolEnforcement(TIR5Facade facade) {
		this.facade = facade;
	}
    
	@Override
	public void init(SSModel model, SSFacade facade) {
		this.ssmodel = model;
		this.ssfacade = facade;
		protocolThread = new ProtocolThread();
		protocolThread.start();
		// The listener is registered after the thread starts, so property callbacks always have a
		// running thread to queue to.
		ssmodel.addListener(this);
	}

	@Override
	public void disposeSS() {
		protocolThread.stopThread();
		ssmodel = null;
		ssfacade = null;
	}
	
	 /**
	  * Check state of system
	  */
	public void start() {
		protocolThread.wakeThread(ProtocolReceivedEvent.START);
	}
	
	public void startDebug() {
		// DEBUG is set before START is queued so the thread takes the debug branch for START and
		// every later event.
		setState(null, ProtocolMode.DEBUG);
		start();
	}
	
	/**
	 * This will cause the listeners to be called with the new State and Modes
	 * @param state
	 * @param mode
	 */
	private void setState(ProtocolState state, ProtocolMode mode) {
		log.debug("set protocol state to " + state + " mode to " + mode);
		this.state = state;
		this.mode = mode;
		postProtocolEvent(ProtocolEventType.STATE_MODE_CHANGED, state, mode);
	}
	
	/**
	 * 
	 * @param listener - listener to add to list
	 */
	public void addProtocolListener(ProtocolEventListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}
	
	/**
	 * 
	 * @param listener - listener to remove from list
	 */
	public void removedProtocolListener(ProtocolEventListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}
	
	/**
	 * This will asynchronously post the event to each ProtocolEventListener in the list of listeners
	 * @param eventType - event type (enumeration specific to ProtocolEvent)
	 * @param parameters -- parameter list (variable types)
	 */
	private void postProtocolEvent(ProtocolEventType eventType, Object... parameters) {
		// One event object is shared by all listeners. Each listener gets its own Swing task, so
		// they run on the event dispatch thread in list order, after this method returns.
		final ProtocolEvent e = new ProtocolEvent(eventType, parameters);
		
		synchronized(listeners) {
			for(final ProtocolEventListener listener : listeners) {
				final ProtocolEventListener l = listener;
				SwingUtilities.invokeLater(new Runnable() {
					/**
					 * each time we post a protocol event we pass this off to one listener
					 */
					@Override
					public void run() {
						l.handleProtocolEvent(e);
					}			
				});
			}
		}
	}
	
	/**
	 * This will synchronously post the event to each ProtocolEventListener in the list of listeners
	 * @param eventType - event type (enumeration specific to ProtocolEvent)
	 * @param parameters -- parameter list (variable types)
	 */
	private void postSyncProtocolEvent(ProtocolEventType eventType, Object... parameters) {
		// Listeners run on the caller's thread while the list lock is held, so this returns only
		// after all have handled the event. A listener must not add or remove listeners from
		// inside this call.
		final ProtocolEvent e = new ProtocolEvent(eventType, parameters);
		
		synchronized(listeners) {
			for(final ProtocolEventListener listener : listeners) {
				listener.handleProtocolEvent(e);
			}
		}
	}
	
	/**
	 * @param model - model as of state change
	 * @param propertyName - the state
	 * @param value - value for the state
	 * Called asynchronously when the SSModel property is changed
	 */
	@SuppressWarnings("incomplete-switch")
	@Override
	public void propertyChanged(SSModel model, int propertyName, Object value) {
		// Only property 17 is watched, and its value is cast to SSEvents.State. States other than
		// these three are ignored.
		if (propertyName == 17) {
			switch ((SSEvents.State)value) {
				case PLAYING: protocolThread.wakeThread(ProtocolReceivedEvent.PLAY); break;
				case RECORDING: protocolThread.wakeThread(ProtocolReceivedEvent.RECORD); break;
				case STOPPED: protocolThread.wakeThread(ProtocolReceivedEvent.STOP); break;
			}
		}
	}
	
	/**
	 * Called asynchronously when a song is opened
	 */
	public void songOpened() {
		protocolThread.wakeThread(ProtocolReceivedEvent.SONG_OPENED);
	}
	
	/**
	 * This sends a command to disable everything.
	 */
	public void disableAll() {
		log.debug("posted disable all");
		postSyncProtocolEvent(ProtocolEventType.DISABLE_ALL);
	}
	
    /**
     * Internal event queue processor
     */
	private class ProtocolThread extends Thread {
		private boolean running;
		private Queue<ProtocolReceivedEvent> eventQueue;
		
		/**
		 * Constructor of ProtocolThread
		 */
		public ProtocolThread() {
			running = true;
			eventQueue = new ConcurrentLinkedQueue<ProtocolReceivedEvent>();
		}
	
		/**
		 * Processes queued events one at a time until the thread is stopped
		 */
		@Override
		public void run() {
			while (waitForNextStep()) {
				// The thread can wake with an empty queue, from stopThread's notify or a spurious
				// wakeup, so the queue is checked again before polling.
				if (eventQueue.isEmpty()) {
					continue;
				} else {
					ProtocolReceivedEvent e = eventQueue.poll();
					// Once in DEBUG, every event is consumed and only re-announces DEBUG with a
					// null state, and nothing in this loop leaves that mode.
					if (mode == ProtocolMode.DEBUG) {
						setState(null, ProtocolMode.DEBUG);
						continue;
					}
					
					if (e == ProtocolReceivedEvent.START) {
						// A value of 0 selects RECREATION and 1 selects INTERVENTION. Any other
						// value leaves state and mode unchanged.
						int m = (Integer)facade.getModel().getProperty(25);
						if (m == 0) {
							setState(ProtocolState.NO_SONGS_OPENED, ProtocolMode.RECREATION);
						} else if (m == 1) {
							setState(ProtocolState.NO_SONGS_OPENED, ProtocolMode.INTERVENTION);
						}
					}
					
					if (e == ProtocolReceivedEvent.SONG_OPENED) {
						// The warmup flag takes priority over the 0/1 value.
						boolean warmup = (Boolean)facade.getModel().getProperty(29);
						
						int m = (Integer)facade.getModel().getProperty(25);
						
						if (warmup) {
							setState(ProtocolState.STOPPED, ProtocolMode.WARMUP);
						} else if (m == 0) {
							setState(ProtocolState.STOPPED, ProtocolMode.RECREATION);
						} else if (m == 1) {
							setState(ProtocolState.STOPPED, ProtocolMode.INTERVENTION);
						}
					}
					
					if(e == ProtocolReceivedEvent.PLAY) {
						setState(ProtocolState.PLAYING, mode);
					}
					
					if (e == ProtocolReceivedEvent.STOP) {
						// STOP in any other state is ignored. Scoring runs only when recording
						// stopped with the cursor at END.
						if (state == ProtocolState.PLAYING) {
							setState(ProtocolState.STOPPED, mode);
						} else if (state == ProtocolState.RECORDING) {
							setState(ProtocolState.STOPPED, mode);
							log.info("ssmodel.getCurrentCursorPositionInSong()=" + ssmodel.getCurrentCursorPositionInSong());
							if (ssmodel.getCurrentCursorPositionInSong() == SSEvents.CursorPosition.END) {
								facade.getModel().flushSongScoreToDatabase();
								
								// Applause and splash are skipped in WARMUP mode. In that case the
								// rewind is fired here, because no player will fire it.
								if ( !(mode == ProtocolMode.WARMUP) && facade.getModel().getProperty(34) == Boolean.FALSE) {
									// Integer truncation applies. A score of 30 against a property
									// 22 value of 40 gives 75, so level 4. A result of 74.9
									// becomes 74, so level 3.
									int percentage = (int)(facade.getModel().getScore() * 100.0 / (Double)facade.getModel().getProperty(22));
							
									//set pictureName and select applause
									int level = 1;
									String pictureName = "EoS1_keeptrying.gif";
									if ( percentage >= 75 ) {
										level = 4;
										pictureName = "yourock.gif";
									}
									else if ( percentage >= 50 ) {
										level = 3;
										pictureName = "EoS3_doinggreat2.jpg";
									}
									else if ( percentage >= 25 ) {
										level = 2;
										pictureName = "EoS2_prettygood.gif";
									}
									
									final SoundPlayerComponent player = playApplause(level);
								
									// The player listeners read splashDialog to hide it when the
									// applause stops. It is cleared after the dialog closes so
									// later callbacks leave it alone.
									splashDialog = new SplashDialog(facade, pictureName, player);
									splashDialog.setVisible(true); //Pauses this thread
									splashDialog = null;
								} else {
									SSFacade.getInstance().fireRewind();																
								}
								
			
								if (mode == ProtocolMode.RECREATION) {
									//Don't have to do anything
								} else if (mode == ProtocolMode.INTERVENTION) {
									// The message dialog blocks this thread until dismissed, and
									// queued events wait until then.
									if (facade.getModel().tryUpdateLevel()) {
										int maxGrade = (Integer)facade.getModel().getProperty(26);
										int maxComplexity = (Integer)facade.getModel().getProperty(27);
										JOptionPane.showMessageDialog(facade.getMainFrame(), "Now can open songs up to grade=" + maxGrade
												+ "  complexity=" + maxComplexity);
									}
								}
								
								if ( facade.getModel().getProperty(29) == Boolean.TRUE )
								{
									Integer currentWarmUp = (Integer)facade.getModel().getProperty(36);
									
									// A value of 0 shows no repeat dialog.
									if (currentWarmUp != 0) {
										facade.showRepeatNextDialog(currentWarmUp);
									}
								}
							}
						}
					}
					
					if (e == ProtocolReceivedEvent.RECORD) {
						setState(ProtocolState.RECORDING, mode);
					}
					
				}
			}
		}
		
		/**
		 * This will pause this thread until it is awakened (work will get done)
		 * @return - boolean state ** running **?
		 */
		private boolean waitForNextStep() {
			// The emptiness check and wait() share this monitor with the notify in wakeThread, so
			// an event queued just after the check still wakes the thread once wait() releases the
			// lock.
			synchronized(this) {
				try {
					if (eventQueue.isEmpty()) {
						wait();
					}
				} catch (InterruptedException e) {
					// An interrupt is only logged, and the loop continues with the current value
					// of running.
					e.printStackTrace();
				}
			}
			
			return running;
		}
		
		/**
		 * This will stop ** running and ** wakeThread() and clear the event queue
		 */
		public void stopThread() {
			// running is cleared before the wake so the thread exits at its next check. Events
			// still queued are discarded.
			running = false;
			wakeThread(null);
			eventQueue.clear();
		}
		
		/**
		 * This will enqueue input and then notify on 'this'
		 * @param e -- event
		 */
		public void wakeThread(ProtocolReceivedEvent e) {
			// A null event only wakes the thread without queueing anything; stopThread relies on
			// this.
			if (e != null) eventQueue.add(e);
			synchronized (this) {
				notify();
			}
		}
	}
	
	/**
	 * Plays the applause sound for the given level and returns the player
	 */
	private SoundPlayerComponent playApplause(int level) {
		log.debug("Applause level = " + level);
		
		final SoundPlayerComponent player = SoundPlayerFactory.getSoundPlayer(ssfacade);
		// Both listener kinds hide the splash and fire a rewind when playback stops, then
		// unregister themselves so each acts once.
		player.addSoundPlayerListener(new SoundPlayerListener() {
		
			@Override
			public void playerStatusUpdated(SoundPlayer.State state) {
				if (state == SoundPlayer.State.STOPPED) {
					if (splashDialog != null && splashDialog.isVisible()) {
						splashDialog.setVisible(false);
					}
					
					SSFacade.getInstance().fireRewind();
					
					player.removeSoundPlayerListener(this);				
				}				
			}
			
		});
		
		player.addNativeSoundListener(new NativeSoundListener() {
			@Override
			public void updateTime(double currentTime, double totalTime) {
			}
			@Override
			public void doStopPlaying() {
				
				if (splashDialog != null && splashDialog.isVisible()) {
					splashDialog.setVisible(false);
				}
				
				SSFacade.getInstance().fireRewind();
				
				player.removeNativeSoundListener(this);			
			}
			
		});
		
		FolderConfig folderConfig = (FolderConfig)facade.getModel().getProperty(19);
		// This gives <dir>/data/sounds/applause_<level>.mp3, where level is 1 to 4.
		String soundsDir = folderConfig.getDirectory("LHSS_INSTALLATION_DIR") + File.separator + "data" + File.separator + "sounds";
		player.openFile(new File(soundsDir, "applause_" + level + ".mp3"));
		player.play();
		return player;
	}
}
