package com.cyveria.websingingtutor.lib;

/**
 * Constants shared by the engine and the modules built on it.
 */
public interface SSConstants {
	/**
	 * Note names indexed by pitch class (0 = C), in the flat spellings that SongKey knows.
	 */
	String[] notes = {"C", "Db", "D", "Eb", "E", "F", "Gb", "G", "Ab", "A", "Bb", "B"};
}
