/*
 * Converts between note names and pitch-class numbers using SSConstants.notes, where index 0 is C.
 */
package com.cyveria.singsong.cat;

import com.cyveria.websingingtutor.lib.SSConstants;

/**
 * Note name and number conversions over SSConstants.notes.
 */
public abstract class CATConstants implements SSConstants {

    public static int getNoteNumber(String note) {
        for (int i = 0; i < notes.length; i++) {
            if (notes[i].equalsIgnoreCase(note)) return i;
        }
        // -1 when no name matches; sharp spellings such as C# are not in the table.
        return -1;
    }

    public static String getNoteName(int midiNote) {
        int n = midiNote % 12;
        // Java's remainder keeps the sign, so -1 becomes 11, B.
        if (n < 0) n += 12;
        return notes[n];
    }

    public static int getNoteIndex(int note) {
        int index = note / 12;
        if (index < 5) {
            index -= 5;
        } else {
            // From 60 up a C joins the group below: 60 gives 0, 61 and 72 give 1, while 59 gives
            // -1.
            if (note % 12 == 0) {
                index -= 5;
            } else {
                index -= 4;
            }
        }
        return index;
    }
}
