package com.cyveria.stubs;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Stand-in for the native library Ogg2Wav (NativeVorbis), reached through stubs/native/Ogg2Wav.c.
 * Convert decodes the Ogg Vorbis file through Java Sound (the vorbisspi provider) into 16-bit PCM
 * and writes it as a WAV file; the file names are UTF-8. GetProgress is the share of the Ogg file
 * read so far by the conversion last started, 0 to 100.
 */
public class Ogg2Wav {
	private static final Log log = LogFactory.getLog(Ogg2Wav.class);

	private static final int PADDING = 16384;

	private static volatile int progress;

	static boolean convert(byte[] iFileName, byte[] oFileName) {
		final File source = new File(new String(iFileName, StandardCharsets.UTF_8));
		File out = new File(new String(oFileName, StandardCharsets.UTF_8));
		progress = 0;
		try (InputStream counting = new FilterInputStream(new FileInputStream(source)) {
				private long read;

				public int read(byte[] b, int off, int len) throws IOException {
					int n = super.read(b, off, len);
					if (n > 0) {
						read += n;
						progress = (int) Math.min(99, read * 100 / Math.max(1, source.length()));
					}
					return n;
				}
			};
			// vorbisspi's decoder takes one Ogg page for each read of its source and stops at the
			// source's end, losing the pages it has read ahead (in a file of a few KB, all of them):
			// zeros after the file give it the reads; Ogg's page sync skips them.
			AudioInputStream ogg = AudioSystem.getAudioInputStream(new BufferedInputStream(
					new SequenceInputStream(counting, new ByteArrayInputStream(new byte[PADDING]))))) {
			AudioFormat f = ogg.getFormat();
			AudioFormat pcm = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, f.getSampleRate(), 16,
					f.getChannels(), f.getChannels() * 2, f.getSampleRate(), false);
			// The decoder gives 0 bytes while it reads headers, which Java Sound's WAV writer takes
			// for the end: reads wait for data.
			InputStream decoded = new FilterInputStream(AudioSystem.getAudioInputStream(pcm, ogg)) {
				public int read(byte[] b, int off, int len) throws IOException {
					int n;
					do {
						n = super.read(b, off, len);
					} while (n == 0 && len > 0);
					return n;
				}
			};
			AudioSystem.write(new AudioInputStream(decoded, pcm, AudioSystem.NOT_SPECIFIED), AudioFileFormat.Type.WAVE, out);
			progress = 100;
			return true;
		} catch (IOException | UnsupportedAudioFileException | IllegalArgumentException e) {
			log.error("Cannot convert " + source + " to " + out, e);
			return false;
		}
	}

	static int getProgress() {
		return progress;
	}
}
