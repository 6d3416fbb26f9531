/*
 * Runs the single SSFacade, set up once on a temporary audio folder, through opening songs,
 * playing and recording. song builds a MIDI file and open copies it in as accomp_new.mid before
 * fireOpenSong, so a test must open a song before it plays or records. The facade's operations
 * return futures, which await blocks on. Model property 17 holds the engine state, and
 * awaitStopped polls it. Each test closes its song so the next one starts without an open song.
 */
package com.cyveria.websingingtutor.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyveria.websingingtutor.dataobject.Note;
import com.cyveria.websingingtutor.dataobject.SPLPoint;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The engine cycle through SSFacade, as the program runs it, on MIDI songs made here: open, play,
 * record, stop, close and destroy. SSFacade is a single instance, so one init serves all tests.
 */
public class SSFacadeCycleTest {

	private static File audioTemp;
	private static SSFacade facade;

	@BeforeClass
	public static void init() throws Exception {
		audioTemp = Files.createTempDirectory("ssfacade").toFile();
		facade = SSFacade.getInstance();
		facade.init(SSConfiguration.getTIRConfiguration(audioTemp + File.separator));
	}

	@AfterClass
	public static void destroy() {
		// Runs once, after the last test, since all tests share the one facade.
		facade.destroy();
	}

	@Test
	public void openSongPutsItsMelodyIntoTheModel() throws Exception {
		// Eight quarters in 4/4: note 3 starts at tick 144, which is 3 quarters, or 0.75 of a
		// measure, and the song lasts 2 measures.
		open(song(4, new int[] { 60, 62, 64, 62, 60, 62, 64, 62 }, "Ma-", "ry", "had", "a ", "lit-", "tle", "lamb", "!"));
		Note[] notes = facade.getModel().getAllNotes();
		assertArrayEquals(new int[] { 60, 62, 64, 62, 60, 62, 64, 62 }, pitches(notes));
		assertEquals("a ", notes[3].getStrLyric());
		assertEquals(0.75, notes[3].getStartTime(), 1e-9);
		// The tempo event holds 100000 µs a quarter, which gives 60000000 / 100000 = 600 quarters
		// a minute.
		assertEquals(600, facade.getModel().getProperty(6));
		assertEquals(SSEvents.Rythm._4, facade.getModel().getTimeSignature());
		assertEquals(2.0, facade.getModel().getTotalTime(), 1e-9);
		facade.fireCloseSong();

		// Three quarters in 3/4 make exactly one measure, hence the total time of 1.0.
		open(song(3, new int[] { 59, 65, 62 }, "la", "di", "da"));
		notes = facade.getModel().getAllNotes();
		assertArrayEquals(new int[] { 59, 65, 62 }, pitches(notes));
		assertEquals("di", notes[1].getStrLyric());
		assertEquals(SSEvents.Rythm._3, facade.getModel().getTimeSignature());
		assertEquals(1.0, facade.getModel().getTotalTime(), 1e-9);
		facade.fireCloseSong();
	}

	@Test
	public void poemRowsFormPagesAtBlankLines() throws Exception {
		// a second blank line adds no page, and the last row has no notes left
		File poem = new File(audioTemp, "poem.txt");
		// The rows are "la", two blank lines, "di da" and "more".
		Files.write(poem.toPath(), "la\n\n\ndi da\nmore\n".getBytes(StandardCharsets.UTF_8));
		try {
			open(song(4, new int[] { 60, 62, 64 }, "la ", "di ", "da"));
		} finally {
			// The poem is deleted as soon as the song is open, so only fireOpenSong can make use
			// of it.
			poem.delete();
		}
		assertEquals(2, facade.getModel().getPageCount());
		LyricsFormatter.SongPage page = facade.getModel().getLyricsFormatter().getPage(1);
		assertEquals(1, page.getRowCount());
		// The single row pairs "di " and "da" with the second and third notes; 0.75 is where the
		// third quarter ends in 4/4.
		assertEquals(2, page.getRow(0).size());
		assertEquals(0.75, page.getMaxTime(), 1e-9);
		facade.fireCloseSong();
	}

	@Test
	public void playRunsToTheEndOfTheSong() throws Exception {
		open(song(4, new int[] { 60, 64, 62, 60 }, "one", "two", "three", "four"));
		assertTrue(await(facade.fireStartPlay()));
		awaitStopped();
		// Four quarters in 4/4 make one measure, and play leaves the position at the end of the
		// song.
		assertEquals(1.0, facade.getModel().getCurrentTime(), 1e-9);
		facade.fireCloseSong();
	}

	@Test
	public void recordingTakesThePitchesOfTheMicrophone() throws Exception {
		open(song(4, new int[] { 60, 62, 64, 62, 60, 62, 64, 62 }, "a", "b", "c", "d", "e", "f", "g", "h"));
		File microphone = new File(audioTemp, "microphone.txt");
		// Lines are "seconds midiNote": pitch 62 starts at 0.1 s, and the 0 at 0.5 s ends it.
		Files.write(microphone.toPath(), "# sings D from 0.1 s to 0.5 s\n0.1 62\n0.5 0\n".getBytes(StandardCharsets.UTF_8));
		// A recording reads this property when it starts, so it is set before fireStartRecord and
		// cleared afterwards to keep later recordings silent.
		System.setProperty("stub.microphone", microphone.getPath());
		try {
			assertTrue(await(facade.fireStartRecord()));
			awaitStopped();
		} finally {
			System.clearProperty("stub.microphone");
		}
		// tempo 498 quarters a minute (83% of 600) in 4/4: 2.075 measures a second
		int sung = 0;
		for (SPLPoint p : facade.getModel().getPoints(0, 10)) {
			if (p.getPitch() > 0) {
				assertEquals(62, p.getPitch(), 0);
				// 0.1 s and 0.5 s at 2.075 measures a second are 0.2075 and 1.0375 measures.
				assertTrue(p.getTime() > 0.2 && p.getTime() < 1.04);
				sung++;
			}
		}
		// The engine yields 100 pitches a second, so 0.4 s of singing gives about 40 frames, give
		// or take 3.
		assertEquals(40, sung, 3);

		// without a microphone file nothing is sung; the stop button ends the recording once the
		// intro ticks are over
		assertTrue(await(facade.fireStartRecord()));
		// A false result means the stop was refused, and the state must still be RECORDING; the
		// stop is tried again every 20 ms.
		while (!await(facade.fireStop())) {
			assertEquals(SSEvents.State.RECORDING, facade.getModel().getProperty(17));
			Thread.sleep(20);
		}
		awaitStopped();
		// Stopped before the song's end at 2 measures.
		assertTrue(facade.getModel().getCurrentTime() < 2.0);
		for (SPLPoint p : facade.getModel().getPoints(0, 10))
			assertEquals(0, p.getPitch(), 0);
		facade.fireCloseSong();
	}

	/**
	 * A song at 600 quarters a minute: one track of accompaniment, then the melody, one quarter
	 * note a lyric.
	 */
	private static File song(int numerator, int[] pitches, String... lyrics) throws Exception {
		// 48 ticks a quarter; each melody note spans 48 ticks.
		Sequence sequence = new Sequence(Sequence.PPQ, 48);
		Track accompaniment = sequence.createTrack();
		// Tempo meta event: 0x0186A0 is 100000 µs a quarter, which is 600 quarters a minute.
		accompaniment.add(new MidiEvent(new MetaMessage(0x51, new byte[] { 0x01, (byte) 0x86, (byte) 0xA0 }, 3), 0));
		// Time signature: the numerator, then the denominator as a power of two (2 means
		// quarters), then the MIDI standard's click fields.
		accompaniment.add(new MidiEvent(new MetaMessage(0x58, new byte[] { (byte) numerator, 2, 24, 8 }, 4), 0));
		accompaniment.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 1, 36, 90), 0));
		// One held bass note makes the accompaniment track as long as the melody, 48 ticks for
		// each note.
		accompaniment.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 1, 36, 0), 48 * pitches.length));
		Track melody = sequence.createTrack();
		for (int i = 0; i < pitches.length; i++) {
			byte[] lyric = lyrics[i].getBytes(StandardCharsets.ISO_8859_1);
			// The lyric goes on the same tick as its note-on, which ties it to that note's start.
			melody.add(new MidiEvent(new MetaMessage(0x05, lyric, lyric.length), 48 * i));
			melody.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, pitches[i], 100), 48 * i));
			// A note-on with velocity 0 ends the note, as a note-off does.
			melody.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, pitches[i], 0), 48 * i + 48));
		}
		File file = File.createTempFile("song", ".mid", audioTemp);
		// Type 1, since the sequence has two tracks.
		MidiSystem.write(sequence, 1, file);
		return file;
	}

	/** As the program opens a song: its MIDI file copied in as accomp_new.mid. */
	private static void open(File song) throws Exception {
		// REPLACE_EXISTING because every open overwrites the song the previous one copied in.
		Files.copy(song.toPath(), new File(audioTemp, "accomp_new.mid").toPath(), StandardCopyOption.REPLACE_EXISTING);
		facade.fireOpenSong(false);
	}

	private static int[] pitches(Note[] notes) {
		int[] pitches = new int[notes.length];
		for (int i = 0; i < notes.length; i++)
			pitches[i] = notes[i].getPitchCode();
		return pitches;
	}

	private static boolean await(SSFOperationFuture future) {
		future.awaitUninterruptibly();
		return future.getResult();
	}

	private static void awaitStopped() throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		// Checks every 20 ms for up to 10 s; the assertion after the loop reports the final state
		// if STOPPED never came.
		while (facade.getModel().getProperty(17) != SSEvents.State.STOPPED && System.currentTimeMillis() < end)
			Thread.sleep(20);
		assertEquals(SSEvents.State.STOPPED, facade.getModel().getProperty(17));
	}
}
