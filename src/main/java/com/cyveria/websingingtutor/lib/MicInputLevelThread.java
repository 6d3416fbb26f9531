/*
 * Low-priority loop that reads the native microphone level every 100 ms, scales 0..100 to 0.0..1.0
 * and pushes it to the model, skipping negative readings. setRunning(false) ends the loop, and the
 * level is then reset to 0.
 */
package com.cyveria.websingingtutor.lib;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MicInputLevelThread extends Thread {

	private static final Log log = LogFactory.getLog(MicInputLevelThread.class);

	private SSModel model;

	private volatile boolean running = true;
	private static final int TIMEOUT = 100;

	public MicInputLevelThread(SSModel model) {
		this.model = model;
		setPriority(Thread.MIN_PRIORITY);
	}

	@Override
	public void run() {
		NativeLib lib = NativeLib.getInstance();
		while (running) {
			int newVal = lib.getMicrophoneLevel();
			//0..100
			if (newVal >= 0) model.setMicInValue(newVal / 100.0D);
			// An interrupt only cuts the pause short; the loop continues until running is false.
			try {
				sleep(TIMEOUT);
			} catch (InterruptedException ex) {}
		}
		model.setMicInValue(0D);
		running = false;
	}

	public void setRunning(boolean b) {
		if (!b) log.debug("MicInputLevelThread asked to stop.");
		this.running = b;
	}

	public boolean isRunning() {
		return running;
	}

}
