/*
 * Plays a short MP3 through MacSoundPlayerComponent and checks pause, resume, stop and seeking.
 * Two queues record what the listeners report: states collects status changes and times collects
 * each reported current time. Before each test, open skips the test when no output line exists,
 * registers both listeners and opens the file. The After method stops the player after every test.
 */
package com.cyveria.sound;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Line;
import javax.sound.sampled.SourceDataLine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The player behind the SoundPlayer panel (MP3Player through Java Sound), driven as its controls
 * drive it. Needs an audio output line; skipped without one.
 */
public class MacSoundPlayerComponentTest {

	private final BlockingQueue<SoundPlayer.State> states = new LinkedBlockingQueue<SoundPlayer.State>();
	private final BlockingQueue<Double> times = new LinkedBlockingQueue<Double>();
	private final MacSoundPlayerComponent player = new MacSoundPlayerComponent();

	@Before
	public void open() throws Exception {
		// assumeTrue marks the test as skipped, not failed, when Java Sound offers no
		// SourceDataLine.
		assumeTrue(AudioSystem.getSourceLineInfo(new Line.Info(SourceDataLine.class)).length > 0);
		player.addSoundPlayerListener(new SoundPlayerListener() {
			public void playerStatusUpdated(SoundPlayer.State state) {
				states.add(state);
			}
		});
		player.addNativeSoundListener(new NativeSoundListener() {
			public void updateTime(double currentTime, double totalTime) {
				times.add(currentTime);
			}

			public void doStopPlaying() {
			}
		});
		assertTrue(player.openFile(new File(getClass().getResource("two-seconds.mp3").toURI())));
	}

	@After
	public void stop() {
		player.stop();
	}

	@Test
	public void pauseHoldsThePlaceAndTheNextPausePlaysOn() throws Exception {
		assertTrue(heard(SoundPlayer.State.INITED));
		player.play();
		player.pause();
		// The first wait lets any time updates already under way arrive; they are then cleared,
		// and the next 300 ms must bring none while the player is paused.
		Thread.sleep(600);
		times.clear();
		Thread.sleep(300);
		assertTrue(times.isEmpty());
		assertFalse(states.contains(SoundPlayer.State.STOPPED));
		// The second pause resumes playback, and the clip must report STOPPED once it plays to its
		// end.
		player.pause();
		assertTrue(heard(SoundPlayer.State.STOPPED));
	}

	@Test
	public void stopWhilePausedStops() throws Exception {
		player.play();
		player.pause();
		Thread.sleep(300);
		// Clearing the queue here means only states reported after stop count.
		states.clear();
		player.stop();
		assertTrue(heard(SoundPlayer.State.STOPPED));
	}

	@Test
	public void positionIsInSeconds() throws Exception {
		player.setPosition(1);
		player.play();
		// poll returns null after 5 s, and unboxing null throws, which fails the test; a first
		// time in [1, 1.5) shows that setPosition takes seconds.
		double first = times.poll(5, TimeUnit.SECONDS);
		assertTrue("first time " + first, first >= 1 && first < 1.5);
	}

	/**
	 * Takes states in order and discards those that don't match; it returns false only when no
	 * state arrives for 5 s.
	 */
	private boolean heard(SoundPlayer.State state) throws InterruptedException {
		SoundPlayer.State s;
		while ((s = states.poll(5, TimeUnit.SECONDS)) != null) {
			if (s == state) {
				return true;
			}
		}
		return false;
	}
}
