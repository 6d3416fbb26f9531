/*
 * Checks the note helpers of CATConstants: the name and number round trip over all MIDI notes, the
 * wrap and miss cases, that every name gives a key SongKey fills, and the octave index at its
 * boundaries.
 */
package com.cyveria.singsong.cat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyveria.tir5.mainscreen.TIR5Constants;
import com.cyveria.websingingtutor.dataobject.SongKey;

import org.junit.Test;

public class CATConstantsTest {

	@Test
	public void noteNameAndNumberAreInverse() {
		for (int midi = 0; midi < 128; midi++) {
			String name = CATConstants.getNoteName(midi);
			assertEquals(midi % 12, CATConstants.getNoteNumber(name));
			// Upper case still matches because getNoteNumber ignores case, so "DB" finds "Db".
			assertEquals(midi % 12, CATConstants.getNoteNumber(name.toUpperCase()));
		}
		// In Java -1 % 12 is -1, which is shifted to 11 and gives "B"; "H" is not in the table, so
		// its number is -1.
		assertEquals("B", CATConstants.getNoteName(-1));
		assertEquals(-1, CATConstants.getNoteNumber("H"));
		// the program's constants are the same table
		assertEquals("Eb", TIR5Constants.getNoteName(63));
	}

	@Test
	public void everyNoteNameIsAKeySongKeyKnows() {
		// SongKey recognises flat spellings only; an unknown name gives a key with no accidentals
		assertEquals(0, accidentals(new SongKey(CATConstants.getNoteName(60))));
		for (int pitchClass = 1; pitchClass < 12; pitchClass++) {
			// The name of the failing pitch class becomes the assertion message.
			assertTrue(CATConstants.getNoteName(pitchClass), accidentals(new SongKey(CATConstants.getNoteName(pitchClass))) > 0);
		}
	}

	/**
	 * Counts the key's pitch codes whose getKey value is not zero.
	 */
	private static int accidentals(SongKey key) {
		int count = 0;
		for (int pitchCode : key.getPitchCodes()) {
			if (key.getKey(pitchCode) != 0) count++;
		}
		return count;
	}

	@Test
	public void octaveIndex() {
		assertEquals(-1, CATConstants.getNoteIndex(48));
		assertEquals(-1, CATConstants.getNoteIndex(59));
		// 60 / 12 is 5 with no remainder, so 5 - 5 = 0; 72 gives 6 - 5 = 1, and 73 gives 6 - 4 =
		// 2.
		assertEquals(0, CATConstants.getNoteIndex(60));
		assertEquals(1, CATConstants.getNoteIndex(61));
		assertEquals(1, CATConstants.getNoteIndex(72));
		assertEquals(2, CATConstants.getNoteIndex(73));
	}
}
