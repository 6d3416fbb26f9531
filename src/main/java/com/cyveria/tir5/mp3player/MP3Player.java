package com.cyveria.tir5.mp3player;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

import javazoom.spi.PropertiesContainer;
import javazoom.spi.mpeg.sampled.file.MpegAudioFormat;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Plays one loaded mp3 file on a background thread and reports state and position, in
 * milliseconds, to registered listeners.
 */
public class MP3Player {
	private static final Log log = LogFactory.getLog(MP3Player.class);
	
	/**
	 * @uml.property  name="mp3Stream"
	 */
	private AudioInputStream mp3Stream; 
	
	/**
	 * @uml.property  name="rawStream"
	 */
	private AudioInputStream rawStream;
	private AudioFormat rawFormat; 
	private int bitrate; 
	private double totalTime; 
	private double currentTime = 0;
	
	public static enum PlayerState {
		PLAYING,
		STOPPED,
		PAUSED
	}
	/**
	 * @uml.property  name="state"
	 */
	private PlayerState state = PlayerState.STOPPED;
	/**
	 * @uml.property  name="playThread"
	 * @uml.associationEnd  
	 */
	// -- to control playing thread
	private PlayThread playThread;
	
	// -- listeners
	/**
	 * @uml.property  name="listeners"
	 */
	private Set<MP3PlayerListener> listeners = new HashSet<MP3PlayerListener>(); 
	
	/**
	 * Constructor
	 */
	public MP3Player() {
	}
	
	/**
	 * Load mp3 file for playing
	 * @param file -- mp3 file to load
	 * @return	total time in milliseconds, or -1 if loading failed
	 */
	public double load(File file) {
		FileInputStream in = null;
		try {
			if (mp3Stream != null) {
				mp3Stream.close();
			}
			in = new FileInputStream(file);
			mp3Stream = AudioSystem.getAudioInputStream(new BufferedInputStream(in));
			// The mark lets every play() rewind to the start of the file and then skip to the
			// current position.
			mp3Stream.mark(Integer.MAX_VALUE);
			
			if (mp3Stream == null) {
				return -1;
			}
			// try to fetch time info
			MpegAudioFormat baseFormat = (MpegAudioFormat) mp3Stream.getFormat();
			// The bitrate is in bits per second. The total time is bytes * 8000 / bitrate, so
			// 1000000 bytes at 128000 bps gives 62500 ms. A stream whose format is not MPEG fails
			// the cast and ends in the -1 return.
			bitrate = ((Integer)baseFormat.properties().get("bitrate")).intValue();
			// determine total time
			totalTime = mp3Stream.available() * 8000.0 / bitrate;
			log.info("totalTime=" + totalTime);
			// decoded stream
			log.info("Source Format : " + baseFormat.toString());
			// The decoded format is signed 16-bit little-endian PCM with the source sample rate
			// and channels. A frame is channels * 2 bytes, so stereo gives 4, and the frame rate
			// equals the sample rate.
			rawFormat = new AudioFormat(
				AudioFormat.Encoding.PCM_SIGNED,
				baseFormat.getSampleRate(),
				16,
				baseFormat.getChannels(),
				baseFormat.getChannels() * 2,
				baseFormat.getSampleRate(),
				false
			);
			return totalTime;
		} catch (Exception e) {
			log.error("Error loading mp3 file", e);
			if (in != null) {
				try {
					in.close();
				} catch (IOException ce) {
					log.error("Error closing mp3 file", ce);
				}
			}
			// Any failure here, including a missing bitrate property, yields -1 and leaves the
			// previous fields partly overwritten.
			return -1;
		}
	}
	
	/**
	 * Start playing the file from the current position
	 */
	public synchronized void play() {
		if (state == PlayerState.PLAYING) {
			//already in playing state
			return;
		}
		
		// fetch proper stream
		try {
			// The decoded stream is rebuilt from the file start on every play. The skip converts
			// the time back to bytes with the bitrate, so 10000 ms at 128000 bps skips 160000
			// bytes.
			mp3Stream.reset();
			rawStream = AudioSystem.getAudioInputStream(rawFormat, mp3Stream);
			int bytesToSkip = (int)(currentTime * bitrate / 8000);
			rawStream.skip(bytesToSkip);
		} catch (IOException e) {
			log.error("error skipping stream", e);
		}
		
		// This only logs; playback still goes ahead.
		if (!(rawStream instanceof PropertiesContainer)) {
			log.error("Wrong PropertiesContainer instance");
		}
		
		// start playing
		playThread = new PlayThread();
		// PLAYING is announced before the thread starts, so a thread that ends at once still
		// reports STOPPED last.
		setState(PlayerState.PLAYING);
		playThread.start();
	}
	
	/**
	 * Set current playing time
	 * @param currentTime - time in miliseconds
	 */
	public synchronized void setTime(double currentTime) {
		// Changes under 0.00001 ms are ignored, so they never restart playback.
		if (Math.abs(currentTime - this.currentTime) < 0.00001) {
			// ignore too small time
			return;
		}
		
		// The join also waits for the thread's final setState(STOPPED). Without it, play() would
		// see PLAYING and return without seeking, and two threads could read the stream.
		if (state == PlayerState.PLAYING) {
			// stop playing thread to skip
			playThread.playing = false;
			try {
				playThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			this.currentTime = currentTime;
			// resume playing
			play();
		} else {
			this.currentTime = currentTime;
		}

	}
	
	/**
	 * Pause playing
	 */
	public synchronized void pause() {
		// The thread is joined after it is let go, so it keeps PAUSED, and currentTime is kept
		// so the next pause() call resumes from it.
		if(playThread != null && state == PlayerState.PLAYING) {
			// pause state
			setState(PlayerState.PAUSED);
			// stop the player thread
			playThread.playing = false;
			PlayThread oldThread = playThread;
			// A null thread together with PAUSED is what lets the next pause() call resume.
			playThread = null;
			try {
				oldThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} else if (playThread == null && state == PlayerState.PAUSED) {
			play();
		}
	}
	
	/**
	 * Stop playing
	 */
	public synchronized void stop() {
		// The time is reset only after the join, so the thread's last position update cannot
		// overwrite the 0.
		if(state != PlayerState.STOPPED) {
			if (playThread != null) {
				// stop the player thread
				playThread.playing = false;
				try {
					playThread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			playThread = null;
			setCurrentTime(0);
			setState(PlayerState.STOPPED);
		}
	}
	
	/**
	 * helper function to get a playing line
	 * @param audioFormat
	 * @return
	 * @throws LineUnavailableException
	 */
	private static SourceDataLine getLine(AudioFormat audioFormat)
		throws LineUnavailableException {
		// Opens a line in the given format; throws LineUnavailableException if the system has no
		// such line.
		SourceDataLine res = null;
		DataLine.Info info = new DataLine.Info(SourceDataLine.class, audioFormat);
		res = (SourceDataLine) AudioSystem.getLine(info);
		res.open(audioFormat);
		return res;
	}
	
	/**
	 * Player thread
	 */
	private class PlayThread extends Thread {
		/**
		 * A startPlayingTime of 0 means no block has been read yet in this run.
		 */
		private long startPlayingTime;
		private double initialCurrentTime;
		/**
		 * @uml.property  name="playing"
		 */
		private boolean playing = true;
		
		/**
		 * Begin the decoding.
		 */
		@Override
		public void run() {
			SourceDataLine line = null;
			try {
				byte[] data = new byte[4096];
				line = getLine(rawFormat);
				if (line != null) {
					// Start
					line.start();
					int nBytesRead = 0, nBytesWritten = 0;
					// The loop ends at end of stream, or when pause, stop or setTime clears
					// playing.
					while (nBytesRead != -1 && playing) {
						nBytesRead = rawStream.read(data, 0, data.length);
						if (nBytesRead != -1) {
							// The first block records the wall clock and the start position. Later
							// blocks add the elapsed time, so a start at 5000 ms with 1200 ms
							// elapsed reports 6200.
							if(startPlayingTime == 0) {
								startPlayingTime = System.currentTimeMillis();
								initialCurrentTime = currentTime;
							} else {
								double currentTime = System.currentTimeMillis() - startPlayingTime + initialCurrentTime;
								setCurrentTime(currentTime);
							}
							
							nBytesWritten = line.write(data, 0, nBytesRead);
						}
					}
					// Stop
					line.drain();
					// The line is stopped and closed only after draining, so buffered audio plays
					// out; each play opens a new line.
					line.stop();
					line.close();
				}
			} catch (Exception e) {
				log.error("Error playing file", e);
				if (line != null) {
					line.close();
				}
			}
			
			// check if near the end, then set current time to 0
			if (totalTime - currentTime < 2000) {
				// Ending within 2000 ms of the total counts as finished, so the next play starts
				// from the beginning.
				setCurrentTime(0);
			}
			// set state to stop State, unless pause() let this thread go (it keeps PAUSED) or a
			// newer thread plays already
			if (playThread == this) {
				setState(PlayerState.STOPPED);
			}
		}
	}
	
	/**
	 * @param  listener
	 */
	public void addMP3PlayerListener(MP3PlayerListener listener) {
		if(listener != null) {
			// The set has its own lock because notifications come from both the playback thread
			// and caller threads.
			synchronized (listeners) {
				listeners.add(listener);
			}
		}
	}
	
	/**
	 * @param  listener
	 */
	public void removeMP3PlayerListener(MP3PlayerListener listener) {
		if(listener != null) {
			synchronized (listeners) {
				listeners.remove(listener);
			}
		}
	}
	
	/**
	 * Set current playing time and notify all listeners that the current playing time is changed
	 * @param  currentTime
	 */
	private void setCurrentTime(double currentTime) {
		// Listeners are called while the set is being iterated, so a callback must not add or
		// remove listeners.
		if (Math.abs(currentTime - this.currentTime) > 0.00001) {
			this.currentTime = currentTime;
			synchronized (listeners) {
				for(MP3PlayerListener listener : listeners) {
					listener.currentTimeUpdated(currentTime, totalTime);
				}
			}
		}
	}
	
	/**
	 * @param  state
	 */
	private void setState(PlayerState state) {
		// Listeners are notified on every call, even when the state is unchanged.
		this.state = state;
		// notify all listeners that the status is changed
		synchronized (listeners) {
			for(MP3PlayerListener listener : listeners) {
				listener.stateChanged(state);
			}
		}
	}
	
}
