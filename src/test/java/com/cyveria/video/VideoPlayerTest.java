/*
 * Drives a VideoPlayer shown in a frame through open, play, pause, resume and a seek near the end.
 * The player's listener pushes each state change into a queue, and an overridden updateTime stores
 * the reported times in volatile fields. next takes states from the queue, and waitFor polls the
 * times, each with a 5 s limit.
 */
package com.cyveria.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.swing.JFrame;

import org.junit.Test;

/**
 * The player on the stand-in of its native library: states, the file's duration and the running
 * time. Needs a display.
 */
public class VideoPlayerTest {
	private final BlockingQueue<VideoPlayer.State> states = new LinkedBlockingQueue<VideoPlayer.State>();
	/**
	 * Written by the player's thread through updateTime and read by the test thread; -1 means no
	 * time has been reported yet.
	 */
	private volatile double current = -1;
	private volatile double total = -1;

	@Test
	public void playsPausesSeeksAndStopsAtTheEnd() throws Exception {
		VideoPlayer player = new VideoPlayer(false) {
			@Override
			public void updateTime(double currentTime, double totalTime) {
				current = currentTime;
				total = totalTime;
				super.updateTime(currentTime, totalTime);
			}
		};
		player.addVideoPlayerListener(states::add);
		JFrame frame = new JFrame();
		frame.add(player);
		frame.setSize(200, 150);
		frame.setVisible(true);
		try {
			// INITED must be the first state, queued once the frame is visible.
			assertEquals(VideoPlayer.State.INITED, next());
			// 3 s long
			assertTrue(player.open(new File("release/data/video/lesson1.mp4")));
			assertTrue(player.play());
			assertEquals(VideoPlayer.State.PLAYING, next());
			waitFor(() -> current > 0.3);
			assertEquals(3.0, total, 0.01);

			// A second call to pause resumes playback, but the listener still reports PAUSED; the
			// resume shows only as the time moving on again.
			assertTrue(player.pause());
			assertEquals(VideoPlayer.State.PAUSED, next());
			// The first 200 ms lets any last time update settle; the time must then stay exactly
			// the same for a further 300 ms.
			Thread.sleep(200);
			double paused = current;
			Thread.sleep(300);
			assertEquals(paused, current, 0);
			assertTrue(player.pause());
			assertEquals(VideoPlayer.State.PAUSED, next());
			waitFor(() -> current > paused);

			// A seek to 2.8 of 3 s brings the end within moments, so STOPPED must follow and the
			// current time must reach the total.
			player.setCurrentTime(2.8);
			assertEquals(VideoPlayer.State.STOPPED, next());
			waitFor(() -> current == total);
		} finally {
			frame.dispose();
		}
	}

	private VideoPlayer.State next() throws InterruptedException {
		// poll returns null after 5 s, so a missing state fails the assertEquals instead of
		// blocking the test.
		return states.poll(5, TimeUnit.SECONDS);
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
