/*
 * Adapts a NativeSoundModule to SoundPlayerComponent. Each playback call fires the matching
 * SoundPlayer.State to listeners, then forwards to the module's j-prefixed method and returns that
 * method's result. Native sound listeners are registered directly on the module. The fileOpened
 * flag makes openFile close any open file first and makes a second closeFile do nothing. destroy
 * deletes the module's library.
 */
package com.cyveria.sound;

import java.io.File;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * Sound player component backed by the native sound module.
 *
 */
@SuppressWarnings("serial")
class WinSoundPlayerComponent extends SoundPlayerComponent {

	private static final Log log = LogFactory
			.getLog(WinSoundPlayerComponent.class);

	private NativeSoundModule soundModule;

	/**
	 * True while a file opened by jOpenFile is open; closeFile does nothing while it is false.
	 */
	private boolean fileOpened;

	public WinSoundPlayerComponent() {
		super();
		soundModule = new NativeSoundModule();
	}

	@Override
	public void addNativeSoundListener(NativeSoundListener listener) {
		soundModule.addNativeSoundListener(listener);
	}
	
	@Override
	public void removeNativeSoundListener(NativeSoundListener listener) {
		soundModule.removeNativeSoundListener(listener);
	}

	@Override
	void init() {
		if (soundModule != null) {
			soundModule.init();
			// INITED is fired only after the module's init has returned.
			fireUpdatePlayerState(SoundPlayer.State.INITED);
		}
	}

	@Override
	void destroy() {
		soundModule.deleteLibrary();
	}

	@Override
	public void closeFile() {
		if (soundModule != null && fileOpened) {
			// Listeners see STOPPED, and the flag is cleared, before the native close runs.
			fireUpdatePlayerState(SoundPlayer.State.STOPPED);
			fileOpened = false;
			soundModule.jCloseFile();
		}
	}

	@Override
	public boolean openFile(File file) {
		if (fileOpened) {
			closeFile();
		}
		// A failed open leaves the flag false, so a later closeFile does nothing.
		fileOpened = soundModule.jOpenFile(file);
		return fileOpened;
	}

	@Override
	public boolean pause() {
		// PAUSED is fired before the native call, whether or not that call succeeds; play and stop
		// use the same order.
		fireUpdatePlayerState(SoundPlayer.State.PAUSED);
		return soundModule.jPause();
	}

	@Override
	public boolean play() {
		fireUpdatePlayerState(SoundPlayer.State.PLAYING);
		return soundModule.jPlay();
	}

	@Override
	public boolean stop() {
		fireUpdatePlayerState(SoundPlayer.State.STOPPED);
		return soundModule.jStop();
	}

	public NativeSoundModule getSoundModule() {
		return soundModule;
	}

	@Override
	public boolean setPosition(double time) {
		log.debug("set position " + time);
		return soundModule.jSetPosition(time);
	}

	@Override
	public void setAudioOutputDevice(String deviceID) {
		// device id is given as a hex string, two characters per byte
		byte[] id = new byte[deviceID.length()/2];
		// Each pair is parsed in base 16 and cast, so "0AFF" gives {10, -1}, because 255 wraps to
		// -1. The length must be even: "ABC" gives a one-byte array, then substring(2, 4) throws.
		for (int i = 0; i < deviceID.length(); i += 2) {
			id[i/2] = (byte) Integer.parseInt(deviceID.substring(i, i + 2), 16); 
		}
		soundModule.setAudioOutputDevice(id);
	}

}
