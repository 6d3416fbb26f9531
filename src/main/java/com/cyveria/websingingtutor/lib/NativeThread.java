/*
 * Drives the native audio library from a max-priority thread in one of three modes fixed at
 * construction. Playback polls the play position. DVR recording turns sample blocks into timed
 * points. Song recording does both, then may encode the voice and run recognition. Each mode loops
 * until running is cleared by setRunning(false) or by the library reporting its end, then calls
 * lib.autoStop(). Results reach the model through its time setters, point adders and numbered
 * properties. setStopButtonPressed must be called before the loop ends to keep the final time from
 * jumping to the total.
 */
package com.cyveria.websingingtutor.lib;

import com.cyveria.websingingtutor.dataobject.RecognizedData;
import com.cyveria.websingingtutor.dataobject.SPLPoint;
import com.cyveria.websingingtutor.lib.listeners.SongPropertyListener;
import com.cyveria.websingingtutor.singsong.util.SPLXMLParser;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NativeThread extends Thread {

	private static final Log log = LogFactory.getLog(NativeThread.class);
	
	private volatile boolean running = true;
	/**
	 * Pause in ms between polls when the library has little data.
	 */
	private final long TIMEOUT = 20;

	NativeLib lib = null;
	private double[] data = new double[NativeLib.NATIVE_BUFFER_LENGTH];
	private SPLPoint[] tempBuffer = new SPLPoint[NativeLib.NATIVE_BUFFER_LENGTH];
	private SSModel model;

	private int currentMode = 0;

	public static final int RECORD_DVR_MODE = 0;
	public static final int PLAY_SONG_MODE = 1;
	public static final int RECORD_SONG_MODE = 2;

	/**
	 * Set when song recording starts and cleared once GetData returns 0.
	 */
	private boolean intraTicksPlaying = false;
	private boolean stopButtonPressed;
        
        public void setStopButtonPressed(boolean stopButtonPressed) {
            this.stopButtonPressed = stopButtonPressed;
        }
        

	public NativeThread(int mode,SSModel model) {
		// A mode outside 0..2 sets nothing, leaving currentMode 0 and model null.
		if (mode == 0 || mode == 1 || mode == 2) {
			currentMode = mode;
			setName("NativeThread");
			this.model = model;
			setPriority(Thread.MAX_PRIORITY);
		}
	}

	public void run() {
		if (currentMode == PLAY_SONG_MODE) {
			runPlay();
		} else if (currentMode == RECORD_DVR_MODE) {
			runRecDVR();
		} else if (currentMode == RECORD_SONG_MODE) {
			runRecSong();
		}
		log.info("NATIVE THREAD FINISHED " + model.getCurrentCursorPositionInSong() + " (" + model.getCurrentTime() + "/" + model.getTotalTime() + ")");
	}

	public void setRunning(boolean b) {
		this.running = b;
	}

	private void runPlay() {
		lib = NativeLib.getInstance();

		// Cached so that a changed total is pushed to the model only when it differs by more than
		// 0.001.
		double accompTotalTime = model.getTotalTime();
		while (running) {
			// isStopped returning 0 means playback reached the end; continue rechecks running and
			// leaves the loop.
			if (lib.isStopped() == 0) {
				// the end of file
				running = false;
				continue;
			}
			final double[] times = new double[2];

			// Fills times[0] with the current position and times[1] with the total length. A
			// non-zero return is logged in hex and the pass is skipped.
			int errorcode = lib.getCurrentTimePlaying(times);
			if (errorcode == 0) {
				double currentTime = times[0];
				model.setCurrentTime(currentTime);

				if (Math.abs(times[1] - accompTotalTime) > 0.001) {
					log.debug("accompTotalTime CHANGED FROM " + accompTotalTime + " TO " + times[1]);
					model.setTotalTime(times[1]);
					accompTotalTime = times[1];
				}
			} else {
				log.error("getCurrentTimePlaying errorcode=" + Integer.toHexString(errorcode));
			}
			try {
				if (running) sleep(TIMEOUT);
			} catch (InterruptedException ex) {
			}
		}
                // After a natural end the position is pinned to the total so the cursor reaches
                // the end; after a stop press the last reported time is kept.
                if(!stopButtonPressed) {
                    double currentTime = accompTotalTime;
                    model.setCurrentTime(currentTime);
                }
		lib.autoStop();
	}

	private void runRecDVR() {
		lib = NativeLib.getInstance();
		int currentIntraTicPosition = 0;
		while (running) {
			int amount = 0;
			// On success data holds amount samples, followed by the block's start and end times at
			// data[amount] and data[amount + 1].
			amount = lib.GetData(data, data.length);
			if (amount > 0) {
				double timeMin = data[amount];
				double timeMax = data[amount + 1];
				double time = 0;
				double delta = 0;
				time = timeMin;
				// Times are spread evenly from timeMin. For example, amount 4, timeMin 1.0 and
				// timeMax 1.2 give delta 0.05 and times 1.0, 1.05, 1.1, 1.15.
				delta = (timeMax - timeMin) / amount;

				tempBuffer = new SPLPoint[amount];

				for (int i = 0; i < amount; i++) {
					tempBuffer[i] = new SPLPoint(data[i], time);
					time += delta;
				}

				model.addDVRPoints(tempBuffer);
			} else if (amount == -1) {
				break;
			} else if( amount < 0) {
				int ticPos = -1 * amount  - 1;
				if( currentIntraTicPosition != ticPos) {
					currentIntraTicPosition = ticPos;
					model.setProperty(this,18,ticPos);
				}
			}
			try {
				// Skips the pause while blocks of 200 or more arrive, so a backlog is drained
				// without delay.
				if (running && amount < 200) sleep(TIMEOUT);
			} catch (InterruptedException ex) {
			}
		}
		lib.autoStop();
	}

	/**
	 * This method performs delta / time configuration, extract time points from native part
	 * */
	private void runRecSong() {
		lib = NativeLib.getInstance();
		intraTicksPlaying = true;
		if (model == null) {
			log.error("ERROR IN NATIVE THREAD! model map=null");
			return;
		}

		double accompTotalTime = model.getTotalTime();

		double delta = 0;
		double time = 0;
		int currentIntraTicPosition = 0;
		while (running) {
			int amount = 0;
			amount = lib.GetData(data, data.length);
			// Negative amounts report the position as in DVR mode, but -1 does not end the loop
			// here; it decodes to 0.
			if( amount < 0) {
				int ticPos = -1 * amount  - 1;
				if( currentIntraTicPosition != ticPos) {
					currentIntraTicPosition = ticPos;
				model.setProperty(this,18,ticPos);
				}
			}
			if (amount == 0) {
				intraTicksPlaying = false;
			}
			if (amount > 0) {
				double timeMin = data[amount];
				double timeMax = data[amount + 1];
				// continue skips the time update and the pause for this pass.
				if (timeMax < 0.0d ) continue; // Negative time can be only in the case of error
				tempBuffer = new SPLPoint[amount];
				time = timeMin;

				delta = ((timeMax - timeMin) / amount);
				for (int i = 0; i < amount; i++) {
					tempBuffer[i] = new SPLPoint(data[i], time);
					time += delta;
				}
				model.addPoints(tempBuffer);

			}

                        final double[] times = new double[2];
                        log.info("lib.isStopped()= "+lib.isStopped());
			// The end is only flagged here; the rest of this pass still runs.
			if (lib.isStopped() == 0) {
				// the end of file
				running = false;
			}
			if (lib.getCurrentTimePlaying(times) == 0) {
				double currentTime = times[0];
				model.setCurrentTime(currentTime);
			}
			// Totals of 0.1 or less are ignored, so an unset length never replaces the cached
			// total.
			if (Math.abs(times[1] - accompTotalTime) > 0.001 && times[1] > 0.1) {
				log.debug("accompTotalTime CHANGED FROM " + accompTotalTime + " TO " + times[1]);
				accompTotalTime = times[1];
				model.setTotalTime(times[1]);
			}
			try {
				if (running && amount < 200 && running) sleep(TIMEOUT);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
		}
		log.info("return from loop");

                if(!stopButtonPressed) {
                    double currentTime = accompTotalTime;
                    model.setCurrentTime(currentTime);
                }

                // Encoding and recognition run only when the position is within 0.1 of the total,
                // as after a natural end that pinned it above. Each also needs its own
                // configuration switch.
                if (model.getCurrentTime() > accompTotalTime - 0.1) {
                    SSConfiguration config = (SSConfiguration)model.getProperty(54);
                    if(config.isEnableVoiceEncodingAfterRecordStopped()) {
                        model.setProperty(this, 17, SSEvents.State.ENCODING_VOICE_DATA);
                        encodeVoiceData();
                    }
                }
                
                if (model.getCurrentTime() > accompTotalTime - 0.1) {
                    SSConfiguration config = (SSConfiguration)model.getProperty(54);                
                    if( config.isSingingRecornizingEnabled() ) {
                        model.setProperty(this, 17, SSEvents.State.RECOGNIZING);
                        recognize();
                    }
                }

		lib.autoStop();
	}

        private void encodeVoiceData() {
                NativeLib lib = NativeLib.getInstance();
                SSConfiguration config;
                config = (SSConfiguration) model.getProperty(54);
                String voiceFileName = "voicefile" + config.getVoiceFileEncodingFormat();
                String audioTemp = (String) model.getProperty(4);
                File userVoice = new File(audioTemp, voiceFileName);
                log.debug("userVoice.getAbsolutePath()=" +
                    userVoice.getAbsolutePath());
                File userSPL = new File(audioTemp + "SPLPointsList.xml.zip");
                log.debug("userSPL.getAbsolutePath()=" +
                    userSPL.getAbsolutePath());
                //removing stuff from previous session
                if (userVoice.exists()) {
                    userVoice.delete();
                }
                if (userSPL.exists()) {
                    userSPL.delete();
                }
                // saving information about user singing
                SPLXMLParser.saveSPLFile(audioTemp + "SPLPointsList.xml.zip", model);
                //now the encoding the voice part
                // preparing native lib for encode
                model.setProperty(this, 53, new Integer(0));
                if (((SSConfiguration) model.getProperty(54)).
                    getVoiceFileEncodingFormat() == SSConfiguration.Format.MP3) {
                    lib.startEncodeVoiceMp3(userVoice.getAbsolutePath(),
                                            128);
                } else {
                    lib.startEncodeVoiceOgg(userVoice.
                                            getAbsolutePath());
                }
                // Waits on the lib monitor until the library context reports progress 100 (done)
                // or a negative value (error). The wait only ends when property 53 is updated and
                // notify is called on this same NativeLib instance.
                synchronized (lib) {
                while (((Integer)NativeLib.getLibContext().
                        getProperty(53)).intValue() !=
                       100 &&
                       ((Integer)NativeLib.getLibContext().
                        getProperty(53)).intValue() >=
                       0) {

                        try {
                            lib.wait();
                        } catch (InterruptedException e) {
                            log.error(e);
                        }

                }
                }
                int progress = ((Integer)NativeLib.getLibContext().
                                getProperty(53)).
                               intValue();
                 // On success the progress is reset to 0; any other value is logged as an error.
                 if(progress == 100) {
                     NativeLib.getLibContext().setProperty(this,
                         53, new Integer(0));
                     log.info(
                         "Voice encoding finished progress=" + progress);
                 }
                 else {
                     log.error(
                         "Encoding Voice Data error " + progress);
                 }
    }

    Boolean recognizerSynchronizer = new Boolean(false);
    RecognizedData recognizedData = null;
    private void recognize() {
        SongPropertyListener listener = new SongPropertyListener() {
                public void propertyChanged(SSModel model, int propertyName, Object value) {
                    if (propertyName == 59 &&
                        value instanceof RecognizedData) {
                        recognizedData = (RecognizedData) value;
                        synchronized (recognizerSynchronizer) {
                            recognizerSynchronizer.notifyAll();
                        }
                    }
                }
            };
        // Replaced before the listener is added, so the listener's notifyAll and the wait below
        // use the same object.
        recognizerSynchronizer = new Boolean(false);
        model.addListener(listener);
        // A fresh random string written to property 59 requests recognition. The answer arrives on
        // the same property as a RecognizedData, which the listener stores.
        model.setProperty(this,
                59, String.valueOf(Math.random()));
        synchronized (recognizerSynchronizer) {
            // Loops until the listener has stored a result, which also covers wake-ups that bring
            // none.
            while (recognizedData == null) {
                try {
                    recognizerSynchronizer.wait();
                } catch (InterruptedException e) {
                }
            }
        }
        log.info("Recognition done");
        ArrayList<String> sounds = new ArrayList<String>(recognizedData.getSounds().size());
        ArrayList<Float> scores = new ArrayList<Float>(recognizedData.getScores().size());
        for (int i = 0; i < recognizedData.getSounds().size(); i++) {
            String sound = (String) recognizedData.getSounds().get(i);
            float score = ((Float) recognizedData.getScores().get(i)).floatValue();

            // split multi symbol results into single symbols with the same score
            for (int j = 0; j < sound.length(); j++) {
                // For example, "ab" scored 0.8 becomes "a" and "b", both 0.8, so sounds and scores
                // line up character by character.
                sounds.add(sound.substring(j, j + 1));
                scores.add(new Float(score));
            }
        }
        String[] _sounds = sounds.toArray(new String[0]);
        Float[] _scores = scores.toArray(new Float[0]);
        model.updateLyricsColors(_sounds, _scores);
    }

	public boolean isIntraTicksPlaying() {
		return this.intraTicksPlaying;
	}
}
