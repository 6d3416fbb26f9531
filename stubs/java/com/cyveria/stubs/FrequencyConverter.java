package com.cyveria.stubs;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Stand-in for the native library NativeFrequencyConverter, reached through
 * stubs/native/NativeFrequencyConverter.c. The target frequency of the original is not known, so it
 * copies the samples of the source WAV unchanged, at their own rate, into the destination WAV. The
 * paths are UTF-8; the result is 0 on success and 1 on failure.
 */
public class FrequencyConverter {
	private static final Log log = LogFactory.getLog(FrequencyConverter.class);

	static int convert(byte[] src, byte[] dst) {
		File in = new File(new String(src, StandardCharsets.UTF_8));
		File out = new File(new String(dst, StandardCharsets.UTF_8));
		try (AudioInputStream wav = AudioSystem.getAudioInputStream(in)) {
			AudioSystem.write(wav, AudioFileFormat.Type.WAVE, out);
			return 0;
		} catch (IOException | UnsupportedAudioFileException e) {
			log.error("Cannot convert " + in + " to " + out, e);
			return 1;
		}
	}
}
