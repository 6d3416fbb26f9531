/*
 * Converts a small Ogg Vorbis resource to WAV through NativeVorbis, then reads the WAV back with
 * Java Sound to check its format fields, its length and its pitch, which is measured by counting
 * sign changes.
 */
package com.cyveria.NativeVorbis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.nio.charset.StandardCharsets;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NativeVorbisTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void convertsOggToWav() throws Exception {
		// 0.5 s of a 440 Hz sine, 8000 Hz mono, under 3 KB
		File ogg = new File(getClass().getResource("/tone.ogg").toURI());
		File wav = new File(folder.getRoot(), "tone.wav");
		NativeVorbis vorbis = new NativeVorbis();
		// Both paths reach Convert as UTF-8 byte arrays, and the progress must read 100 once
		// Convert returns.
		assertTrue(vorbis.Convert(ogg.getAbsolutePath().getBytes(StandardCharsets.UTF_8),
				wav.getAbsolutePath().getBytes(StandardCharsets.UTF_8)));
		assertEquals(100, vorbis.GetProgress());
		try (AudioInputStream in = AudioSystem.getAudioInputStream(wav)) {
			AudioFormat format = in.getFormat();
			assertEquals(8000, format.getSampleRate(), 0);
			assertEquals(1, format.getChannels());
			assertEquals(16, format.getSampleSizeInBits());
			// WAV PCM samples are little-endian, so the bytes are read as shorts in that order;
			// 4000 samples are 0.5 s at 8000 Hz.
			ShortBuffer samples = ByteBuffer.wrap(in.readAllBytes()).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
			assertTrue(samples.limit() >= 4000);
			int crossings = 0;
			for (int i = 1; i < samples.limit(); i++) {
				if ((samples.get(i) < 0) != (samples.get(i - 1) < 0))
					crossings++;
			}
			// A sine crosses zero twice per cycle, so 440 Hz for 0.5 s gives 2 × 440 × 0.5 = 440
			// crossings, with 20 allowed either way.
			assertEquals(440, crossings, 20);
		}
	}
}
