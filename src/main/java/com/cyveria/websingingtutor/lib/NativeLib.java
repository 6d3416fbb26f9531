package com.cyveria.websingingtutor.lib;

import com.cyveria.libraryloader.NativeLoader;
import com.cyveria.websingingtutor.dataobject.AudioDevice;
import com.cyveria.websingingtutor.dataobject.AudioDevice.AudioDeviceType;
import com.cyveria.websingingtutor.dataobject.MIDIInstrument;
import com.cyveria.websingingtutor.lib.SSEvents.State;
import com.cyveria.websingingtutor.lib.listeners.SSModelListener;
import com.cyveria.websingingtutor.lib.listeners.SongPropertyListener;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JOptionPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Wrapper class around the native measuring code.
 */
public class NativeLib implements SongPropertyListener {
	
	private static final boolean DEBUG = false;
	
	/**
	 * Each constant's number is the volume type code passed to the native SetVolume; reordering
	 * the constants does not change the codes, but changing the numbers does.
	 */
	private enum VolumeControls {
		MELODY(0), ACCOMPANIMENT(1), METRONOME(2), WAVE(3), MASTER(4), MICROPHONE_IN(5);

		private int number;

		VolumeControls(int num) {
			number = num;
		}

		public int getNum() {
			return number;
		}
	};

	public static int NATIVE_BUFFER_LENGTH = 2002;

	private final static Log log = LogFactory.getLog(NativeLib.class);

	private static NativeLib lib;
	// is the loaded lib ok (protected or not)
	private static boolean DllOk = false;

	/**
	 * Shared model: property 17 holds the State, property 4 the audio temp directory, and
	 * properties 40 to 45 the volumes that drive SetVolume.
	 */
	private SSModel cntx; // SOuld System context

	/**
	 * Set on the executor thread and read from caller threads, hence volatile. When true, the
	 * native side is recording only so the microphone level can be read, and it must be stopped
	 * before any real play or record.
	 */
	private volatile boolean micLevelRecording; // auxilary variable to notify deleting lib method that mic recording should be stopped 

	/* load native sound system library */
	private static boolean librarySystem_Loaded = false;

	/**
	 * Every native call that must share the measuring object's thread is submitted here. Callers
	 * block on Future.get, and exceptions from the task are swallowed, so the caller sees the
	 * default result (false or -1).
	 */
	private ExecutorService singleThreadExecutor;

	/**
	 * Read once at class load; on macOS the output device is never switched.
	 */
	private static boolean macOS = (System.getProperty("os.name").toLowerCase().indexOf("mac") > -1);

	/**
	 * State of model ( records, plays, etc.) before pausing
	 */
	private State beforePauseModelStatus;
	private State beforePauseCntxStatus;

	private native int getTimePlaying(double[] timeValues);

	private native boolean Play(int melodyTransp, int accompTransp, int tempo, boolean metronom, boolean accomp,
			boolean melody, double startTime, double endTime);

	private native boolean PlaySample(int melodyTransp, int accompTransp, int tempo, int sampleTempo, boolean metronom,
			boolean accomp, boolean melody, double startTime, double endTime);

	private native boolean Record();

	private native boolean RecordDVR();

	private native boolean Record(int melodyTransp, int accompTransp, int tempo, boolean metronom, boolean accomp,
			boolean melody, boolean playIntroTicks);

	private native void Stop();

	private native void Clear();

	
	/**
	 * @deprecated
	 * @param buffer
	 * @param size
	 * @return
	 */
	public native int GetData(double[] buffer, int size);

	private native int GetLevel();

	private native boolean OpenMidiSong(byte[] tmpFilePath, byte[] accompFilePath, byte[] voiceAudioPath,
			byte[] sampleAudioPath);

	private native boolean NewMeasuringObject();

	private native boolean DeleteMeasuringObject();
	
	private native void SetInstrument(int instrumentCode);

	
	public native int GetVersion();
	
	private native void SetVolume(int type, float volume);

	private native void PlayPreview();

	private native double GetAccompTotalTime();

	private native int StartEncodingOgg(byte[] targetFilePath);

	private native int StartEncoding(byte[] targetFilePath, int bitrate);

	private native int StartEncodingVoiceWithAccomp(byte[] targetFilePath, int bitrate, int tempo, int accompTransp);

	private native int GetCodedData(byte[] buffer);

	/**
	 * This method is used to obtain computer`s audio device amount from native code. 
	 * @param capture - if true, then capture devices amount is obtained. If false, then playback devices amount
	 * @param properties - it`s expected, that int[] array has size, equal to 1. Device amount will be placed in
	 * first array element.
	 * @return error code from native API. If success, then error code == 0.
	 */
	private native int GetNumberOfAudioDevices(boolean capture, int[] properties);

	/**
	 * This method is used to get computer device`s name, id and information is device chosen by default or not.
	 * @param capture - if true, then <b>properties</b> relate to capture devices. Otherwise to playback devices 
	 * @param index - index of device, which data we need. Max value for index = maxDevices-1, where maxDevices
	 * is device amount obtained from GetNumberOfAudioDevices(...) method.
	 * @param deviceName - array, which stores device name
	 * @param id - array, which stores device id.
	 * @param defaultDevice - array which stores boolean value, which identify was device selected by default or not. 
	 * @return error code from native API. If success, then error code == 0.
	 */
	private native int GetAudioDeviceData(boolean capture, int index, byte[] deviceName, byte[] id,
			boolean[] defaultDevice);

	private native int UseAudioDevice(boolean capture, byte[] id);

	private native int Pause();

	private native int GetDisneyAudioDeviceId(byte[] data);

	private native int IsStopped();

	private native String GetRecordedVoiceFileName();

	// *********************** get/change mome members functions ************************

	public static boolean isLibraryLoaded() {
		return DllOk;
	}

	/**
	 * 
	 * @return singleton instance of NativeLib, or null if DllOK field == false
	 */
	public static synchronized NativeLib getInstance() {
		if (DllOk)
			return lib;
		else
			return null;
	}

	/**
	 * Initialise NativeLib or return already initialised instance. Newly created instance loads the
	 * library from libPath if it exists, otherwise a platform specific library.
	 * 
	 * @param audioTempDir
	 *            directory for audio and other related temp files
	 * @param libPath
	 *            path to the native library, may be null
	 * @return
	 */
	public static synchronized NativeLib initInstance(String audioTempDir, String libPath) {
		// A failed start is not retried: lib stays set, so later calls skip startDLL and return
		// null until deleteInstance runs, and deleteInstance acts only when DllOk is true.
		if (lib == null) {
			lib = new NativeLib(libPath);
			// Must happen before startDLL, which reads the context.
			lib.cntx.setProperty(lib, 4, audioTempDir);

			/* Start native sound system lib */
			// you HAVE TO set context properties to SSModel before calling it!
			startDLL();
		}
		if (DllOk)
			return lib;
		else
			return null;
	}

	/**
	 * Stops sound recording or playing if any and releases native code resources.
	 */
	public static void deleteInstance() {

		if (DllOk) {
			// Only an active session needs the wait below; from other states the object is deleted
			// straight away.
			final State currentStatus = (State) lib.cntx.getProperty(17);

			if (currentStatus == State.RECORDING || currentStatus == State.PLAYING || currentStatus == State.PAUSED) {
				final Object synchronizer = new Object();
				SSModelListener boo = new SongPropertyListener() {

					public void propertyChanged(SSModel model, int propertyName, Object value) {
						if (propertyName == 17 && (State) value == State.STOPPED) {
							log.info("native code stopped. sending notification to listeners");
							synchronized (synchronizer) {
								synchronizer.notifyAll();
							}
						}
					}
				};
				// The listener is attached before Stop is submitted, so a STOPPED change made
				// during Stop is not lost.
				lib.cntx.addListener(boo);
				Runnable r = new Runnable() {
					public void run() {
						lib.Stop();
						lib.micLevelRecording = false;
					}
				};
				Future future = lib.singleThreadExecutor.submit(r);
				try {
					future.get();
				} catch (Exception e) {
				}

				synchronized (synchronizer) {
					try {
						log.info("Wait for native code to stop.");
						// State is re-checked under the same lock the listener notifies under, so
						// a STOPPED that arrived after future.get but before wait cannot be
						// missed. If STOPPED never arrives, this wait does not return.
						if ((State) lib.cntx.getProperty(17) != State.STOPPED)
							synchronizer.wait();
					} catch (InterruptedException ex) {
						log.error("Error deleting measuring object", ex);
					}
				}
			}

			// Runs even when nothing was playing, because the idle mic-level recording must be
			// stopped before DeleteMeasuringObject.
			Runnable r = new Runnable() {
				public void run() {
					if (lib.micLevelRecording) {
						lib.Stop();
						lib.micLevelRecording = false;
					}
					log.info("NL->DeleteMeasuringObject()");
					lib.DeleteMeasuringObject();
				}
			};
			Future future = lib.singleThreadExecutor.submit(r);
			try {
				future.get();
			} catch (Exception e) {
			}

			lib.cntx.destroy();
			lib.cntx = null;

			// Runs after the delete task has completed, so no queued native call is cut off.
			lib.singleThreadExecutor.shutdownNow();
			lib.singleThreadExecutor = null;
			lib = null;

			// librarySystem_Loaded stays true, so a later initInstance reuses the loaded library
			// and does not log the version again.
			DllOk = false;

			System.gc();
		}
	}

	/**
	 * Threads are forced to non-daemon and normal priority whatever the creating thread uses. A
	 * stack size of 0 means the platform default.
	 */
	private class NativeMethodInvocationThreadFactory implements ThreadFactory {
		final ThreadGroup group;
		final AtomicInteger threadNumber = new AtomicInteger(1);
		private static final String namePrefix = "NativeMethodInvocationThread";

		public NativeMethodInvocationThreadFactory() {
			SecurityManager s = System.getSecurityManager();
			group = (s != null) ? s.getThreadGroup() : Thread.currentThread().getThreadGroup();
		}

		public Thread newThread(Runnable r) {
			Thread t = new Thread(group, r, namePrefix + "(" + threadNumber.getAndIncrement() + ")", 0);
			if (t.isDaemon())
				t.setDaemon(false);
			if (t.getPriority() != Thread.NORM_PRIORITY)
				t.setPriority(Thread.NORM_PRIORITY);
			return t;
		}
	}

	/**
	 * Create empty model and associate it with native lib!!!!
	 * @param libPath 
	 */
	private NativeLib(String libPath) {
		// create executor to run all native method calls
		singleThreadExecutor = Executors.newSingleThreadExecutor(new NativeMethodInvocationThreadFactory());

		cntx = new SSModel();
		cntx.addListener(this);

		// The library is loaded at most once per class, even across deleteInstance and
		// initInstance cycles.
		if (!librarySystem_Loaded) {
			if (libPath != null && new File(libPath).exists()) {
				File f = new File(libPath);
				if (f.exists()) {
					System.load(libPath);
				} else {
					throw new RuntimeException("No library found at " + libPath);
				}
			} else {
				if (macOS){
					NativeLoader.loadLibrary("MeasuringSMac");
				} else 
				if (System.getProperty("sun.arch.data.model").contains("64")) {
					NativeLoader.loadLibrary("MeasuringSWin_64");
				} else {
					NativeLoader.loadLibrary("MeasuringSWin");
				}
			}
			librarySystem_Loaded = true;
			
			//read native code version
			try {
				int versMajor_versMinor = GetVersion();
				
				log.info("Measuring native code version=" + versMajor_versMinor);
			} catch (Error e) {
				log.error("Could not determine Measuring native code version.");
			}
		}

	}

	public static SSModel getLibContext() {
		if (lib == null)
			lib = getInstance();

		return lib.cntx;
	}

	/**
	 * Starts native code. Note: you HAVE TO set context properties to SSModel
	 * before call it!
	 */
	private static void startDLL() {
		if (!DllOk) {
			// Stays false when the task throws, which is then treated the same as
			// NewMeasuringObject returning false.
			Boolean result = false;

			Callable<Boolean> c = new Callable<Boolean>() {
				public Boolean call() throws Exception {
					log.info("in call");
					boolean ok = lib.NewMeasuringObject();
					log.info("in call ok " + ok);
					return ok;
				}
			};

			try {
				result = (Boolean) lib.singleThreadExecutor.submit(c).get();
			} catch (Exception e) {
				log.error(e);
			}
			log.info("result = " + result);

			if (!result) {
				log.error("Error while starting library! NewMeasuringObject() returns false!!!");
			} else {
				DllOk = true;
				// Needs DllOk already true and runs on the executor, which also starts the idle
				// mic-level recording.
				lib.AudioDeviceListUpdated();

				/******** adjust all volumes from start ********/
				Runnable r = new Runnable() {
					public void run() {
						// Properties 40 to 45 must hold Double values; any other type makes the
						// task fail silently and leaves the remaining volumes unset.
						lib.SetVolume(VolumeControls.MASTER.getNum(), ((Double) lib.cntx.getProperty(40)).floatValue());
						lib.SetVolume(VolumeControls.ACCOMPANIMENT.getNum(), ((Double) lib.cntx.getProperty(41))
								.floatValue());
						lib.SetVolume(VolumeControls.MELODY.getNum(), ((Double) lib.cntx.getProperty(42)).floatValue());
						lib.SetVolume(VolumeControls.METRONOME.getNum(), ((Double) lib.cntx.getProperty(44)).floatValue());
						lib.SetVolume(VolumeControls.MICROPHONE_IN.getNum(), ((Double) lib.cntx.getProperty(45))
								.floatValue());
						lib.SetVolume(VolumeControls.WAVE.getNum(), ((Double) lib.cntx.getProperty(43)).floatValue());
					}
				};
				Future future = lib.singleThreadExecutor.submit(r);
				try {
					future.get();
				} catch (Exception e) {
				}

				// Wakes any thread waiting on the instance monitor for the library to come up.
				synchronized (lib) {
					lib.notifyAll();
				}

			}
		}
	}

	/**
	 * This method calls native code to start recording. It runs it in separate thread, that we don`t know right now, that code was called, furthermore it is possibly for
	 * recording to fail. So we shold check returned value and correctly handle failed call.
	 * @param melodyTransp
	 * @param accompTransp
	 * @param temp
	 * @param metronom
	 * @param accomp
	 * @param melody
	 * @param playIntroTicks
	 * @return
	 */
	public boolean jRecord(final int melodyTransp, final int accompTransp, final int temp, final boolean metronom, final boolean accomp,
			final boolean melody, final boolean playIntroTicks) {

		if (!DllOk) {
			log.error("NATIVE CODE IS NOT INITIALIZED PROPERLY");
			return false;
		}

		Callable<Boolean> c = new Callable<Boolean>() {

			public Boolean call() throws Exception {

				// The idle mic-level recording is stopped on the same thread before Record, so the
				// two never overlap.
				if (NativeLib.this.micLevelRecording) {
					NativeLib.this.Stop();
					NativeLib.this.micLevelRecording = false;
				}

				return NativeLib.this.Record(melodyTransp, accompTransp, temp, metronom, accomp, melody, playIntroTicks);
			}
		};

		boolean res = false;
		try {
			res = (Boolean) singleThreadExecutor.submit(c).get();
		} catch (Exception e) {
		}

		if (!res) {
			log.info("RECORD START FAILED");
			restartMicLevelRecording();
			// A failed start reports STOPPED, so listeners never see RECORDING without a running
			// native recording.
			cntx.setProperty(this, 17, SSEvents.State.STOPPED);
		} else {
			cntx.setProperty(this, 17, SSEvents.State.RECORDING);
		}

		return res;
	}

	/**
	 * Starts voice recognition recording.
	 * 
	 * @return true if voice recognition recording started successfully
	 */
	public boolean jRecordVR() {

		if (!DllOk) {
			log.error("NATIVE CODE IS NOT INITIALIZED PROPERLY");
			return false;
		}

		Callable<Boolean> c = new Callable<Boolean>() {

			public Boolean call() throws Exception {

				if (NativeLib.this.micLevelRecording) {
					NativeLib.this.Stop();
					NativeLib.this.micLevelRecording = false;
				}

				return NativeLib.this.RecordDVR();
			}
		};

		boolean res = false;
		try {
			res = (Boolean) singleThreadExecutor.submit(c).get();
		} catch (Exception e) {
		}

		// On failure property 17 is left unchanged, unlike jRecord, which reports STOPPED.
		if (!res) {
			log.info("RECORD VR START FAILED");
		} else {
			cntx.setProperty(this, 17, SSEvents.State.RECORDING_VR);
		}

		return res;
	}

	/**
	 * Pause recording or playing if it's on, resume if it is paused.
	 * 
	 * @return final state of the model after native library processes pause request.
	 */
	public State jPause() {

		if (!DllOk) {
			log.error("NATIVE CODE IS NOT INITIALIZED PROPERLY");
			return null;
		}

		SSEvents.State currentStatus = (State) cntx.getProperty(17);

		// From any other state nothing is sent to the native side, and the current state is
		// returned as is.
		if (currentStatus == State.RECORDING || currentStatus == State.PLAYING || currentStatus == State.PAUSED) {

			if (currentStatus != State.PAUSED) {
				beforePauseModelStatus = currentStatus;
				beforePauseCntxStatus = (State) cntx.getProperty(17);
				
				Callable<Integer> c = new Callable<Integer>() {
					public Integer call() throws Exception {
						// The same native Pause call is used both to pause and to resume; it acts
						// as a toggle.
						int res = NativeLib.this.Pause();
						return res;
					}
				};

				int res = -1;
				try {
					res = (Integer) singleThreadExecutor.submit(c).get();
				} catch (Exception e) {
				}
				log.debug("Pause res=" + res);

				currentStatus = State.PAUSED;
				// PAUSED is published whatever Pause returned; the result is only logged.
				cntx.setProperty(this, 17, State.PAUSED);
			} else {
				Callable<Integer> c = new Callable<Integer>() {
					public Integer call() throws Exception {
						int res = NativeLib.this.Pause();

						return res;
					}
				};

				int res = -1;
				try {
					res = (Integer) singleThreadExecutor.submit(c).get();
				} catch (Exception e) {
				}
				log.debug("Pause res=" + res);

				// Restores the state recorded when pausing, for example PLAYING, so the next call
				// pauses again.
				cntx.setProperty(this, 17, beforePauseCntxStatus);
				currentStatus = beforePauseCntxStatus;


			}

		}

		return currentStatus;
	}

	public void jStop() {

		if (!DllOk) {
			log.error("NATIVE CODE IS NOT INITIALIZED PROPERLY");
			return ;
		}

		State isStopped = (SSEvents.State) cntx.getProperty(17);
		// Property 17 is not changed here; Stop is followed by a restart of the idle mic-level
		// recording.
		if (isStopped != State.STOPPED) {
			Runnable r = new Runnable() {
				public void run() {
					NativeLib.this.Stop();
					startMicLevelRecording();
				}
			};
			try {
				singleThreadExecutor.submit(r).get();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Runs on the executor thread. Record with no arguments is the mic-level recording; it keeps
	 * GetLevel working while nothing is played.
	 */
	private void startMicLevelRecording() {
		if (!micLevelRecording) {
			micLevelRecording = Record();
			if (!micLevelRecording) {
				log.error("Failed to start mic level recording!");
			}
		}
	}

	private void restartMicLevelRecording() {
		Runnable r = new Runnable() {
			public void run() {
				startMicLevelRecording();
			}
		};
		try {
			singleThreadExecutor.submit(r).get();
		} catch (Exception e) {
		}
	}

	public boolean jPlay(final int melodyTransp, final int accompTransp, final int temp, final boolean metronom, final boolean accomp,
			final boolean melody, final double startTime, final double endTime) {
		
		if (!DllOk){
			log.error("NATIVE CODE IS NOT INITIALIZED PROPERLY");
			return false;
		}

		Callable<Boolean> c = new Callable<Boolean>() {

			public Boolean call() throws Exception {

				if (NativeLib.this.micLevelRecording) {
					NativeLib.this.Stop();
					NativeLib.this.micLevelRecording = false;
				}

				return NativeLib.this.Play(melodyTransp, accompTransp, temp, metronom, accomp, melody, startTime, endTime);
			}
		};

		boolean res = false;
		try {
			res = (Boolean) singleThreadExecutor.submit(c).get();
		} catch (Exception e) {
		}
		
		if (!res) {
			log.info("START PLAYING FAILED!");
			restartMicLevelRecording();
			cntx.setProperty(this, 17, SSEvents.State.STOPPED);
		} else {
			cntx.setProperty(this, 17, SSEvents.State.PLAYING);
		}

		return res;
	}

	public boolean jPlaySample(final int melodyTransp, final int accompTransp, final int tempo, final int sampleTempo,
			final boolean metronom, final boolean accomp, final boolean melody, final double startTime, final double endTime) {

		if (!DllOk){
			log.error("NATIVE CODE IS NOT INITIALIZED PROPERLY");
			return false;
		}
		
		Callable<Boolean> c = new Callable<Boolean>() {

			public Boolean call() throws Exception {

				if (NativeLib.this.micLevelRecording) {
					NativeLib.this.Stop();
					NativeLib.this.micLevelRecording = false;
				}

				return NativeLib.this.PlaySample(melodyTransp, accompTransp, tempo, sampleTempo, metronom, accomp, melody, startTime, endTime);
			}
		};
		boolean res = false;
		try {
			res = (Boolean) singleThreadExecutor.submit(c).get();
		} catch (Exception e) {
		}

		if (!res) {
			log.info("START PLAYING SAMPLE FAILED!");
			restartMicLevelRecording();
			cntx.setProperty(this, 17, SSEvents.State.STOPPED);
		} else {
			cntx.setProperty(this, 17, SSEvents.State.PLAYING);
		}

		return res;
	}

	public void jClear() {
		
		if (!DllOk){
			log.error("NATIVE CODE IS NOT INITIALIZED PROPERLY");
			return ;
		}

		Runnable r = new Runnable() {

			public void run() {
				NativeLib.this.Clear();

			}
		};
		try {
			singleThreadExecutor.submit(r).get();
		} catch (Exception e) {
		}

	}

	/**
	 * Native code automatically stops playing or recodring when has run to end.
	 * In that case we need to go to STOPPED state and notify our listeners about it.
	 */
	protected void autoStop() {
		
		if (!DllOk){
			log.error("NATIVE CODE IS NOT INITIALIZED PROPERLY");
			return ;
		}
		
		// Runs on the caller's thread, unlike the other native calls, while micLevelRecording is
		// read here directly.
		if (!micLevelRecording) {
			// Start recording so we can keep track of microphone level.
			Callable<Boolean> r = new Callable<Boolean>() {
				public Boolean call() throws Exception {
					return NativeLib.this.Record();
				}
			};
			try {
				micLevelRecording = (Boolean) singleThreadExecutor.submit(r).get();
			} catch (Exception e) {
			}
			if (!micLevelRecording) {
				log.error("Failed to start mic level recording!");
			}
		}
		
		// Stays true until openSong succeeds and becomes true again after closeCurrentSong.
		if (noSongsOpened) {
			cntx.setProperty(this, 17, SSEvents.State.NO_SONGS_OPENED);
		} else {
			cntx.setProperty(this, 17, SSEvents.State.STOPPED);
		}
	}

	/**
	 * <b>!!!!!!! NOTE: BEFORE CALLING THIS MTHOD, CNTX VARIABLE <i>MUST</i> CONTAIN:<br>
	 * the audio temp directory (property 4)<br>
	 * </b> This is done for providing correct functionality of underlying native loader
	 * 
	 * @return name of temp file, which may be modified for providing correct working on system
	 */
	public String openSong() {
		
		if (!DllOk){
			log.error("NATIVE CODE IS NOT INITIALIZED PROPERLY");
			return null;
		}
		
		try {
			String audioTempDir = (String) cntx.getProperty(4);
			// The trailing separator matters because the accompaniment path below is built by
			// string concatenation; File(path, name) would not need it.
			String path = audioTempDir.endsWith(System.getProperty("file.separator")) ? audioTempDir : audioTempDir
					+ System.getProperty("file.separator");

			byte[] voiceAudioPath = null;

			byte[] sampleAudioPath = null;

			File voiceAudioFile = getAudioFile(path, "voicefile");
			if (voiceAudioFile != null)
				voiceAudioPath = voiceAudioFile.getAbsolutePath().getBytes("UTF-8");

			File sampleAudioFile = getAudioFile(path, "sample");
			if (sampleAudioFile != null) {
				sampleAudioPath = sampleAudioFile.getAbsolutePath().getBytes("UTF-8");
				// Property 55 tells listeners whether a sample file exists for this song.
				cntx.setProperty(this, 55, true);
			} else {
				cntx.setProperty(this, 55, false);
			}

			// Delete the old file, if one exists
			File f = new File(path, "PitchList.xml");
			// PitchList.xml is emptied before every open, and its path is handed to the native
			// side as the first argument.
			if (f.exists()) {
				f.delete();
			}
			boolean tmpres = false;
			try {
				tmpres = f.createNewFile();
			} catch (IOException ex) {
				ex.printStackTrace();
			}

			final File tmpFile = f;

			final byte[] vap = voiceAudioPath;
			final byte[] sap = sampleAudioPath;

			Callable<Boolean> c = new Callable<Boolean>() {
				public Boolean call() throws Exception {
					return NativeLib.this.OpenMidiSong(tmpFile.getAbsolutePath().getBytes("UTF-8"), (path+"accomp_new.mid").getBytes("UTF-8"), vap,
							sap);
				}
			};

			Boolean opened = false;
			try {
				// The song counts as opened and the state becomes STOPPED only when OpenMidiSong
				// succeeds.
				opened = singleThreadExecutor.submit(c).get();
			} catch (Exception e) {
			}

			if (!opened) {
				log.error("OPEN SONG FAILED");
				return null;
			}

			noSongsOpened = false;

			cntx.setProperty(this, 17, SSEvents.State.STOPPED);

			return tmpFile.getAbsolutePath();
		} catch (UnsupportedEncodingException ex) {

			log.error("Error", ex);

		}

		return null;

	}

	/**
	 * Set new value to the given Volume type by calling equivalent function in SoundSystem library.
	 * 
	 * @param type
	 * @param volume
	 */
	public void setVolume(final int type, final double volume) {
		// Blocks until the executor runs the task, so calling this from a task already on the
		// executor thread would wait on itself.
		if (!DllOk){
			log.error("NATIVE CODE IS NOT INITIALIZED PROPERLY");
			return ;
		}
		
		Runnable r = new Runnable() {
			public void run() {
				NativeLib.this.SetVolume(type, (float) volume);
			}
		};
		try {
			singleThreadExecutor.submit(r).get();
		} catch (Exception e) {
		}
	}

	int getMicrophoneLevel() {
		
		if (!DllOk){
			log.error("NATIVE CODE IS NOT INITIALIZED PROPERLY");
			return 0;
		}
		
		// Called on the caller's thread, not through the executor.
		int res = GetLevel();
		
		return res;
	}

	public synchronized void playPreview() {

		if (!DllOk){
			log.error("NATIVE CODE IS NOT INITIALIZED PROPERLY");
			return ;
		}

		if (!DllOk){
			log.error("NATIVE CODE IS NOT INITIALIZED PROPERLY");
		}

		Runnable r = new Runnable() {
			public void run() {
				NativeLib.this.PlayPreview();
			}
		};
		try {
			singleThreadExecutor.submit(r).get();
		} catch (Exception e) {
		}
	}

	/**
	 * This method sets input device for native code and for current context.
	 * @param device - which device will be used as input
	 * @return boolean, if true, then input devide were successfully set 
	 */
	public boolean setInputDevice(final AudioDevice device) {
		Callable<Boolean> callable = new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Checks run inside the task, so they are ordered with other native calls.
				if (device.getType() != AudioDeviceType.CAPTURE) {
					log.error("Incorrect device type. Should be AudioDeviceType.CAPTURE");
					return false;
				}

				if (!DllOk) {
					log.error("NATIVE CODE IS NOT INITIALIZED PROPERLY");
					return false;
				}

				if (NativeLib.this.micLevelRecording) {
					NativeLib.this.Stop();
					NativeLib.this.micLevelRecording = false;
				}
				int errorCode = NativeLib.this.UseAudioDevice(true, device.getId());
				log.info("Set input device " + device + " errorcode =" + errorCode);

				// Mic-level recording is restarted even when UseAudioDevice failed, so level
				// tracking continues on whatever device the native side kept.
				if (!NativeLib.this.micLevelRecording) {
					NativeLib.this.micLevelRecording = NativeLib.this.Record();
					if (!NativeLib.this.micLevelRecording) {
						log.error("Failed to start mic level recording!");
					}
				}

				if (errorCode != 0) {
					log.error("Error while setting input device. ErrorCode=" + errorCode + " deviceId=" + device.getStringId());
					return false;
				}
				// Modify input device list for using certain device
				@SuppressWarnings("unchecked")
				ArrayList<AudioDevice> devices = (ArrayList<AudioDevice>) cntx.getProperty(51);
				// Exactly one entry, the one equal to the chosen device, ends up active; this
				// relies on AudioDevice.equals.
				for (AudioDevice audioDevice : devices) {
					if (audioDevice.equals(device)) {
						audioDevice.setActive(true);
					} else {
						audioDevice.setActive(false);
					}
				}
				cntx.setProperty(NativeLib.this, 50, device.getName());
				cntx.setProperty(NativeLib.this, 52, device.getStringId());
				return true;
			}
		};
		try {
			return singleThreadExecutor.submit(callable).get();
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * This method set output device for native code and for current context.
	 * @param device - which device will be used as output
	 * @return boolean, if true, then output device were successfully set
	 */
	public boolean setOutputDevice(final AudioDevice device) {
		// Output devices are never switched on macOS; the context is left unchanged.
		if (macOS) return false;
		
		Callable<Boolean> callable = new Callable<Boolean>() {
			public Boolean call() throws Exception {
				if (device.getType() != AudioDeviceType.PLAYBACK) {
					log.error("Incorrect device type. Should be AudioDeviceType.PLAYBACK");
					return false;
				}

				if (!DllOk) {
					log.error("NATIVE CODE IS NOT INITIALIZED PROPERLY");
					return false;
				}

				if (NativeLib.this.micLevelRecording) {
					NativeLib.this.Stop();
					NativeLib.this.micLevelRecording = false;
				}

				int errorCode = NativeLib.this.UseAudioDevice(false, device.getId());
				log.info("Set output device " + device + " errorcode =" + errorCode);

				if (!NativeLib.this.micLevelRecording) {
					NativeLib.this.micLevelRecording = NativeLib.this.Record();
					if (!NativeLib.this.micLevelRecording) {
						log.error("Failed to start mic level recording!");
					}
				}

				if (errorCode != 0) {
					log.error("Error while setting output device. ErrorCode=" + errorCode + " deviceId=" + device.getStringId());
					return false;
				}
				// Modify output device list for using certain device
				@SuppressWarnings("unchecked")
				ArrayList<AudioDevice> devices = (ArrayList<AudioDevice>) cntx.getProperty(61);
				for (AudioDevice audioDevice : devices) {
					if (audioDevice.equals(device)) {
						audioDevice.setActive(true);
					} else {
						audioDevice.setActive(false);
					}
				}

				cntx.setProperty(NativeLib.this, 62, device.getName());
				cntx.setProperty(NativeLib.this, 63, device.getStringId());
				return true;
			}
		};
		try {
			return singleThreadExecutor.submit(callable).get();
		} catch (Exception e) {
			return false;
		}
	}

	public double getAccompTotalTime() {
		if (!DllOk){
			log.error("NATIVE CODE IS NOT INITIALIZED PROPERLY");
			return 0;
		}
		
		double acc = 0;
		try {
			// The Error catch covers a missing native symbol; the result is then 0.
			acc = GetAccompTotalTime();
		} catch (Error ex) {
			ex.printStackTrace();
		}
		return acc;
	}

	public boolean startEncodeVoiceOgg(String targetFilePath) {
		if (!DllOk){
			log.error("NATIVE CODE IS NOT INITIALIZED PROPERLY");
			return false;
		}
		
		log.info("startEncodeVoiceOgg targetFilePath=" + targetFilePath);

		int errorCode = 0;

		try {

			log.info("NL->StartEncodingOgg(" + targetFilePath + ")");
			// Runs on the caller's thread, not through the executor. A nonzero native return value
			// means failure.
			errorCode = StartEncodingOgg(targetFilePath.getBytes("UTF-8"));
			log.info("errorCode=" + errorCode);

		} catch (UnsupportedEncodingException e) {
			log.error("error", e);
		}
		return (errorCode == 0);
	}

	public boolean startEncodeVoiceMp3(String targetFilePath, int bitrate) {
		if (!DllOk){
			log.error("NATIVE CODE IS NOT INITIALIZED PROPERLY");
			return false;
		}
		
		log.debug("startEncodeVoiceMp3 targetFilePath=" + targetFilePath + " bitrate=" + bitrate);

		int errorCode = 0;

		try {

			log.info("NL->StartEncoding(" + targetFilePath + ", " + bitrate + ")");
			errorCode = StartEncoding(targetFilePath.getBytes("UTF-8"), bitrate);
			log.info("errorCode=" + errorCode);

		} catch (UnsupportedEncodingException e) {
			log.error("error", e);
		}
		return (errorCode == 0);
	}

	/**
	 * Get encoded data
	 * @param buffer - buffer which receives the encoded data
	 * @return 
	 * <ul>
	 * 	<li>-1 as error code
	 * 	<li>0 - no data available
	 * 	<li>positive value - buffer length
	 * </ul>
	 */
	public int getEncodedData(byte[] buffer) {
		if (!DllOk){
			log.error("NATIVE CODE IS NOT INITIALIZED PROPERLY");
			return -1;
		}
		
		return GetCodedData(buffer);
	}

	private void AudioDeviceListUpdated() {
		Runnable r = new Runnable() {
			public void run() {

				log.info("AudioDeviceListUpdated started.");
				long t1 = System.currentTimeMillis();

				// Null means the list was not refreshed; the stored list and the active device in
				// the context stay as they were.
				ArrayList<AudioDevice> inputs = getAudioDeviceList(AudioDeviceType.CAPTURE);
				//TODO check if the following code for active devices works correct
				AudioDevice selectedInputDevice = null;
				if(inputs!=null){
					cntx.setProperty(NativeLib.this, 51, inputs);
	
					for (AudioDevice device : inputs) {
						// If several devices report active, the last one wins.
						if (device.isActive()) {
							selectedInputDevice = device;
							cntx.setProperty(NativeLib.this, 50, device.getName());
							cntx.setProperty(NativeLib.this, 52, device.getStringId());
						}
					}
				}

				ArrayList<AudioDevice> outputs = getAudioDeviceList(AudioDeviceType.PLAYBACK);
				//TODO check if the following code for active devices works correct
				AudioDevice selectedOutputDevice = null;
				if(outputs!=null){
					cntx.setProperty(NativeLib.this, 61, outputs);
	
					for (AudioDevice device : outputs) {
						if (device.isActive()) {
							selectedOutputDevice = device;
							cntx.setProperty(NativeLib.this, 62, device.getName());
							cntx.setProperty(NativeLib.this, 63, device.getStringId());
						}
					}
				}

				// devices stay unchanged when no active one was found or the lists were not refreshed
				AudioDevice out = selectedOutputDevice;
				AudioDevice in = selectedInputDevice;

				// Mic-level recording is stopped and restarted even when no device is reapplied.
				if (NativeLib.this.micLevelRecording) {
					NativeLib.this.Stop();
					NativeLib.this.micLevelRecording = false;
				}
				if (in != null) NativeLib.this.UseAudioDevice(true, in.getId());
				
				// Output is never switched on macOS, matching setOutputDevice.
				if (!macOS && out != null) NativeLib.this.UseAudioDevice(false, out.getId());

				if (!NativeLib.this.micLevelRecording) {
					NativeLib.this.micLevelRecording = NativeLib.this.Record();
					if (!NativeLib.this.micLevelRecording) {
						log.error("Failed to start mic level recording!");
						JOptionPane.showMessageDialog(null, "Faild to start recording!Please, check input audio device and restart TIR", "Error",JOptionPane.ERROR_MESSAGE);
					}
				}

				long t2 = System.currentTimeMillis();

				log.info("AudioDeviceListUpdated finished! Renew list in panel! EXIT " + (t2 - t1));

			}
		};
		try {
			singleThreadExecutor.submit(r).get();
		} catch (Exception e1) {
		}
	}

	/**
	 * This method is used to obtain list of audio devices, regarding to passed type.
	 * @param type - type of device, information about which we want to receive
	 * @return array, which stores all available devices of current type or null, if proper devices list already exist in
	 * current context.
	 */
	private ArrayList<AudioDevice> getAudioDeviceList(AudioDeviceType type) {

		// Holds capture or playback devices, depending on type, despite the name.
		ArrayList<AudioDevice> inputs = new ArrayList<AudioDevice>();
		int[] numberOfAudioDevices = new int[1];
		int errorCode = 0;

		errorCode = GetNumberOfAudioDevices(type == AudioDeviceType.CAPTURE, numberOfAudioDevices);
		// On error the count is whatever the native side left, initially 0, which yields an empty
		// list.
		if (errorCode != 0) {
			log.error("Error while getting input device amount. ErrorCode=" + errorCode + ". Obtained devices number="
					+ numberOfAudioDevices[0]);
		}

		//Check if the same amount of devices is detected by native code.
		//If it is, then it`s not use to update list of devices - we will have the same.
		int eventName = (type == AudioDeviceType.CAPTURE) ? 51 : 61;
		@SuppressWarnings("unchecked")
		ArrayList<AudioDevice> existingDevices = (ArrayList<AudioDevice>) cntx.getProperty(eventName);
		// Only the count is compared: swapping one device for another leaves the list stale, and
		// null is returned.
		if (existingDevices != null && existingDevices.size() == numberOfAudioDevices[0]) {
			log.error("IGNORE THIS CALL FROM NATIVE CODE. AMOUNT OF " + type + " DEVICES IS THE SAME. ");
			return null;
		}

		boolean isWindows = System.getProperty("os.name").toLowerCase().startsWith("win");

		for (int i = 0; i < numberOfAudioDevices[0]; i++) {
			// Each buffer holds up to 256 bytes. A buffer without a zero byte is kept whole at 256
			// bytes.
			byte[] nameBuf = new byte[256];
			byte[] id = new byte[256];
			boolean[] isDefault = new boolean[1];
			errorCode = GetAudioDeviceData(type == AudioDeviceType.CAPTURE, i, nameBuf, id, isDefault);

			if (errorCode == 0) {
				// cut extra bytes from array, get rid of '\0' code
				for (int j = 0; j < nameBuf.length; j++) {
					if ((nameBuf[j] & 0xFF) == 0) {
						// Keeps the bytes before the first zero. For example, bytes
						// 'M','i','c',0,... become a 3-byte array.
						byte[] nameBufHacked = new byte[j];
						System.arraycopy(nameBuf, 0, nameBufHacked, 0, j);
						nameBuf = nameBufHacked;
						break;
					}
				}

				for (int j = 0; j < id.length; j++) {
					if ((id[j] & 0xFF) == 0) {
						byte[] idHacked = new byte[j];
						System.arraycopy(id, 0, idHacked, 0, j);
						id = idHacked;
						break;
					}
				}
				String name = "";
				try {
					// The name is decoded as UTF-8, while the id stays as raw bytes and is later
					// passed back to UseAudioDevice unchanged.
					name = new String(nameBuf, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					log.error(e);
				}
				AudioDevice device = new AudioDevice(type, name.trim(), id, isDefault[0]);

				if (type == AudioDeviceType.PLAYBACK && isWindows) {
					// On Windows, playback names lose this prefix; for example "DirectSound:
					// Speakers" becomes "Speakers".
					if (device.getName().startsWith(DIRECT_SOUND_DEVICE_PREFIX)) {
						device.setName(device.getName().substring(DIRECT_SOUND_DEVICE_PREFIX.length(), device.getName().length())
								.trim());
						log.info("ADD device=" + device);
						inputs.add(device);
					} else {
					    log.info("ADD device=" + device);
					    inputs.add(device);
					}
				} else {
					log.info("ADD device=" + device);
					inputs.add(device);
				}

			} else {
				// Failed entries are skipped, so list positions can differ from native device
				// indices.
				log.error("Error while getting input device data. ErrorCode=" + errorCode + ". Device index=" + i);
			}
		}
		return inputs;
	}

	private static final String DIRECT_SOUND_DEVICE_PREFIX = "DirectSound:";

	private int lastProgress = -1;

	private void EncodingProgress(int progress, int error) {
		if (error == 0) {
			// Repeated values are dropped; progress 10, 10, 20 sets property 53 twice.
			if (lastProgress != progress) {
				lastProgress = progress;

				cntx.setProperty(this, 53, progress);

			}
		} else {

			lastProgress = -1;

			// Property 53 carries the error code in place of progress, so listeners see either
			// kind of value on the same property.
			cntx.setProperty(this, 53, error);

			synchronized (this) {
				this.notifyAll();
			}
		}

		// Reaching 100 resets the tracker, so the next encoding reports from the start, and wakes
		// threads waiting on this instance.
		if (progress == 100) {
			lastProgress = -1;

			synchronized (this) {
				this.notifyAll();
			}		
		}
	}

	private void EncodingVoiceAndMp3Progress(int progress, int error) {
		log.debug("EncodingVoiceAndMp3Progress progress=" + progress + " error=" + error);

	}

	/**
	 * Initiate encoding of voice with accompaniment.
	 * @param targetFilePath
	 * @param bitrate
	 * @param tempo
	 * @param accompTransp
	 * @return boolean, if true, then encoding was started without errors
	 */
	public boolean startEncodingVoiceWithAccomp(String targetFilePath, int bitrate, int tempo, int accompTransp) {
		if (!DllOk){
			log.error("NATIVE CODE IS NOT INITIALIZED PROPERLY");
			return false;
		}
		
		int errorCode = 0;

		try {
			errorCode = StartEncodingVoiceWithAccomp(targetFilePath.getBytes("UTF-8"), bitrate, tempo, accompTransp);
		} catch (UnsupportedEncodingException e) {
			log.error(e);
		}
		return (errorCode == 0);
	}

	private boolean noSongsOpened = true;

	/**
	 * This method clears all folder with opened song:
	 * <ul>
	 * <li>voicefile.mp3 or voicefile.ogg
	 * <li>sample.mp3 or sample.ogg
	 * <li>accomp_new.mid
	 * <li>SPLPointsList.xml.zip
	 * </ul>.
	 */
	public void closeCurrentSong() {
		
		if (!this.DllOk){
			log.error("NATIVE CODE IS NOT INITIALIZED PROPERLY");
			return ;
		}
		
		String path = (String) cntx.getProperty(4);

		deleteAudioFile(path, "voicefile");
		deleteAudioFile(path, "sample");
		// Now delete altered accompaniment
		File f = new File(path, "accomp_new.mid");
		if (f.exists()) {
			boolean res = f.delete();
			if (!res) {
				log.error("Cannot delete file " + f.getAbsolutePath());
			}
		}

		// Now delete SPLPonitsListFile
		String SPL_POINTS_FILE_NAME = "SPLPointsList.xml.zip";
		File splFile = new File(path, SPL_POINTS_FILE_NAME);
		if (splFile.exists()) {
			boolean res = splFile.delete();
			if (!res) {
				log.error("Cannot delete file " + splFile.getAbsolutePath());
			}
		}

		noSongsOpened = true;
		
		// Together with noSongsOpened, this makes autoStop report NO_SONGS_OPENED until the next
		// openSong.
		cntx.setProperty(this, 17, SSEvents.State.NO_SONGS_OPENED);
	}
	
	public void clearSongRecording() {
		
		if (!this.DllOk){
			log.error("NATIVE CODE IS NOT INITIALIZED PROPERLY");
			return ;
		}
		
		String path = (String) cntx.getProperty(4);

		// Only the recorded voice and the points file are removed; the sample and the
		// accompaniment remain.
		deleteAudioFile(path, "voicefile");

		// Now delete SPLPonitsListFile
		String SPL_POINTS_FILE_NAME = "SPLPointsList.xml.zip";
		File splFile = new File(path, SPL_POINTS_FILE_NAME);
		if (splFile.exists()) {
			boolean res = splFile.delete();
			if (!res) {
				log.error("Cannot delete file " + splFile.getAbsolutePath());
			}
		}
	}

	public AudioDevice getHanhahMicAudioDevice() {
		if (!this.DllOk){
			log.error("NATIVE CODE IS NOT INITIALIZED PROPERLY");
			return null;
		}
		
		byte[] id = new byte[256];
		int errorcode = GetDisneyAudioDeviceId(id);
		log.debug("GetDisneyAudioDeviceId errorcode=" + errorcode);
		for (int j = 0; j < id.length; j++) {
			// Trimmed at the first zero byte as in getAudioDeviceList; an empty id means the
			// native side found no such device.
			if ((id[j] & 0xFF) == 0) {
				byte[] idHacked = new byte[j];
				System.arraycopy(id, 0, idHacked, 0, j);
				id = idHacked;
				break;
			}
		}
		if (id.length == 0) {
			return null;
		}
		// The device gets a fixed name and is never marked default.
		return new AudioDevice(AudioDeviceType.CAPTURE, "BOO", id, false);
	}

	@Override
	public void propertyChanged(SSModel model, int propName, Object value) {

		// Same property-to-control mapping as in startDLL: 40 master, 41 accompaniment, 42 melody,
		// 43 wave, 44 metronome, 45 microphone.
		if (propName == 41) {
			setVolume(VolumeControls.ACCOMPANIMENT.getNum(), (Double) value);
		} else if (propName == 42) {
			setVolume(VolumeControls.MELODY.getNum(), (Double) value);
		} else if (propName == 40) {
			setVolume(VolumeControls.MASTER.getNum(), (Double) value);
		} else if (propName == 43) {
			setVolume(VolumeControls.WAVE.getNum(), (Double) value);
		} else if (propName == 44) {
			setVolume(VolumeControls.METRONOME.getNum(), (Double) value);
		} else if (propName == 45) {
			setVolume(VolumeControls.MICROPHONE_IN.getNum(), (Double) value);
		} else if (propName == 46){
			// Unlike the volumes, the instrument is set on the notifying thread, not through the
			// executor.
			SetInstrument(((MIDIInstrument)value).getMIDICode());
		}

	}
	

	/**
	 * Delete file with given filename (without extension) in the given directory.
	 * Function deletes the mp3 file if it exists, otherwise the ogg file.
	 * 
	 * @param directory
	 * @param fileName
	 * @return true if file was deleted
	 */
	public boolean deleteAudioFile(String directory, String fileName) {
		
		if (!this.DllOk){
			log.error("NATIVE CODE IS NOT INITIALIZED PROPERLY");
			return false;
		}
		
		// Only one file is deleted per call: if both mp3 and ogg exist, the ogg stays.
		File fMp3 = new File(directory, fileName + SSConfiguration.Format.MP3);
		if (fMp3.exists()) {
			boolean res = fMp3.delete();
			if (!res) {
				log.error("Cannot delete file " + fMp3.getAbsolutePath());
			}
			return res;
		}
		File fOgg = new File(directory, fileName + SSConfiguration.Format.OGG);
		if (fOgg.exists()) {
			boolean res = fOgg.delete();
			if (!res) {
				log.error("Cannot delete file " + fOgg.getAbsolutePath());
			}
			return res;
		}
		return false;
	}

	/**
	 * get audio file form the given directory with the given name.
	 * Function first searches for mp3 file and then for ogg.
	 * @param directory
	 * @param fileName
	 * @return file or null if there is no such file 
	 */
	public static File getAudioFile(String directory, String fileName) {
		// When both formats exist, the mp3 is returned.
		File fMp3 = new File(directory, fileName + SSConfiguration.Format.MP3);
		if (fMp3.exists()) {
			return fMp3;
		}
		File fOgg = new File(directory, fileName + SSConfiguration.Format.OGG);
		if (fOgg.exists()) {
			return fOgg;
		}
		return null;
	}
	
	int getCurrentTimePlaying (double[] timeValues) {
		return getTimePlaying(timeValues);
	}
	int isStopped() {
		return IsStopped();
	}
	public String getRecordedVoiceFileName(){
		return GetRecordedVoiceFileName();
	}
}
