package com.cyveria.websingingtutor.dataobject;

import com.cyveria.websingingtutor.lib.SSConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * Represent song key and pitch manipulations analogy
 * 
 * 
 */
public class SongKey {

    @SuppressWarnings("unused")
    private static final Log log = LogFactory.getLog(SongKey.class);

    public static final int SHARP_KEY = 1;   // '#'
    public static final int FLAT_KEY = -1;   // 'b'
    public static final int NO_KEY = 0;      // ''
    public static final int UNDO_KEY = -2;   // 'nat'

    public static final int NEW_PITCH_IND = 0;
    public static final int KEY_IND = 1;

    public static final int MIN_PITCH = 48;
    public static final int MAX_PITCH = 93;

    /**
     * Natural (white-key) MIDI note numbers from 48 to 93, the only codes the keys map and
     * drawablePitches hold; 60 is middle C.
     */
    private static final int[] pitchCodes = new int[] {48, 50, 52, 53, 55, 57, 59, 60, 62, 64, 65, 67, 69, 71, 72, 74, 76, 77, 79, 81, 83, 84, 86, 88, 89, 91, 93};

    private static final String[] noteTexts = SSConstants.notes;

    private Map<Integer, Key> keys = new HashMap<Integer, Key>();
    private int keyCount;

    public  static final int INC_PITCH_BASS = 24;   // up two octaves for bass register notes
    public  static final int INC_PITCH_12   = 12;   // up one octave

    private int keyCode;

    /**
     * Normalize sharp or flat key pitch level to one octave
     * 
     * @param pitch
     * @return
     */
    private static final int normilizePitch(int pitch) {
        while (pitch < 69) {
            pitch += 12;
        }
        while (pitch > 80) {
            pitch -= 12;
        }
        return pitch;
    }

    /**
     * Represent single key position in song key definition 
     *
     */
    public static class Key {
        /**
         * value holds SHARP_KEY, FLAT_KEY or NO_KEY; position is the accidental's place in the key
         * signature order, starting at 0.
         */
        int value;
        int position;

        public Key(int value) {
            this.value = value;
            this.position = 0;
        }

        public Key(int position, int value) {
            this.position = position;
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public int getPosition() {
            return position;
        }
    }

    private int pitchIncr = 0;

    /**
     * Default constructor: A nautral key
     *
     */
    public SongKey() {
        this("A"); // default key
    }

    /**
     * Get pitch key by note pitch code
     * 
     * @param pitchCode
     * @return
     */
    public int getKey(int pitchCode) {
        // Only codes in pitchCodes have an entry, so check with hasKey to avoid the exception.
        Key key = keys.get(pitchCode);
        if (key==null) {
            throw new RuntimeException("Pitch code not in set: { 48, 50, 52, 53, 55, 57, 59, 60, 62, 64, 65, 67, 69, 71, 72, 74, 76, 77, 79, 81, 83, 84, 86, 88, 89, 91, 93 }");
        }
        return key.value;
    }

    /**
     * Initialize song key by string, like "A" (natural A)
     * 
     * @param key - name of key
     */
    public SongKey(String key)  {
        // Every natural note starts without an accidental and initByKey then marks the signature
        // notes. This must run first, since setKey throws for codes missing from the map.
        for(int pitchCode : pitchCodes) {
            keys.put(pitchCode, new Key(0));
        }
        initByKey(key);
        keyCode = getCodeByName(key);
    }

    public boolean hasKey(int pitchCode) {
        return keys.get(pitchCode) != null;
    }

    /**
     * Set pitch key for a note by pithcCode
     * 
     * @param keyValue
     * @param pitchCode
     */
    public void setKey(int keyValue, int pitchCode) {
        Key key = keys.get(pitchCode);
        if (key==null) {
            throw new RuntimeException("Pitch code not in set: { 48, 50, 52, 53, 55, 57, 59, 60, 62, 64, 65, 67, 69, 71, 72, 74, 76, 77, 79, 81, 83, 84, 86, 88, 89, 91, 93 }");
        }
        key.value = keyValue;
    }

    /**
     * Set pitch key for a note by pithcCode and key position
     * 
     * @param keyValue
     * @param pitchCode
     * @param position
     */
    public void setKey(int keyValue, int pitchCode, int position) {
        Key key = keys.get(pitchCode);
        if (key==null) {
            throw new RuntimeException("Pitch code not in set: { 48, 50, 52, 53, 55, 57, 59, 60, 62, 64, 65, 67, 69, 71, 72, 74, 76, 77, 79, 81, 83, 84, 86, 88, 89, 91, 93 }");
        }
        key.value = keyValue;
        key.position = position;
    }

    public Key getKeyObject(int pitchCode) {
        return keys.get(pitchCode);
    }

    /**
     * Get real note to be played as prior-note with respect to raw/paper note->pitch
     * I.e. single note can be written like A#, but display like Bb, if A# in key has a flat position  
     * 
     * @param pitch
     * @param key
     * @return
     */
    public int[] getKeyBeforeNote(int pitch, int key) {
        // normilizePitch always lands in 69..80, and keyCounters has all twelve of those, so kk is
        // never null. The result is {pitch to draw on the staff, accidental to show}.
        KeyCounter kk = keyCounters.get(normilizePitch(key));
        return kk.getDrawablePitch(pitch);
    }

    /**
     * Avoid using this method
     * @return
     */
    public int[] getPitchCodes() {
        return pitchCodes;
    }

    /**
     * Absolute key position in full list of 12 notes
     * @return
     */
    public int getKeyCode() {
        return keyCode;
    }

    /**
     * Human readable name of note code
     * @param code
     * @return
     */
    public static String getNameByCode(int code) {
        // Example: code 11 gives ((11 - 56) % 12 + 12) % 12 = 3, the inverse of getCodeByName.
        int normCode =  ((code - 56)%12 + 12)%12;
        return noteTexts[normCode];
    }

    /**
     * Absolute key position in full list of 12 notes
     * @param str
     * @return
     */
    public static int getCodeByName(String str) {
        for (int i=0;i<noteTexts.length;i++) {
            if (noteTexts[i].equals(str)) {
                // Example: index 3 gives (3 + 56) % 12 = 11. A null or unknown name matches
                // nothing and throws.
                return (i + 56)%12;
            }
        }
        throw new RuntimeException("Incorrect string value, see SongKey.noteTexts");
    } 

    @Deprecated
    public void setPitchIncr(int i) {
        pitchIncr = i;
    }

    @Deprecated
    public int getPitchIncr() {
        return pitchIncr;
    }

    /**<br>MIDI message range is upto 127 or start from 0. Real input can be out of [48; 93] interval.</br>
     * <p>This function converts any real pitch code into display range {@link #MIN_PITCH} - {@link #MAX_PITCH}</br>
     * 
     * @param pitch
     * @return corrected pitch 
     */
    public static int toCorrectPitch(int pitch) {
        int newPitch = pitch;
        // Clamps rather than shifting by octaves: 30 becomes 48 and 100 becomes 93.
        if (!(MIN_PITCH<= pitch && pitch <= MAX_PITCH)) {
            newPitch = Math.max(MIN_PITCH, Math.min(MAX_PITCH, pitch));
        }
        return newPitch;
    }

    /**
     * An unrecognised name sets no accidentals and leaves keyCount at 0, the same as "C"; a null
     * name throws NullPointerException. Each signature note is marked in one octave only (72, 77,
     * 79 and so on), and the third argument is its place in the signature order.
     */
    private void initByKey(String key)  {
        if (key.equals("A")) {
            setKey(SHARP_KEY, 72, 1);
            setKey(SHARP_KEY, 77, 0); 
            setKey(SHARP_KEY, 79, 2); 
            keyCount = 3;
        } else if (key.equals("Ab")) {
            setKey(FLAT_KEY, 76, 1);
            setKey(FLAT_KEY, 74, 3);
            setKey(FLAT_KEY, 71, 0);
            setKey(FLAT_KEY, 69, 2);
            keyCount = 4;
        } else if (key.equals("Bb")) {
            setKey(FLAT_KEY, 71, 0);
            setKey(FLAT_KEY, 76, 1);            
            keyCount = 2;
        } else if (key.equals("B")) {
            setKey(SHARP_KEY, 79, 2);
            setKey(SHARP_KEY, 77, 0);
            setKey(SHARP_KEY, 74, 3);
            setKey(SHARP_KEY, 72, 1);
            setKey(SHARP_KEY, 69, 4);
            keyCount = 5;
        } else if (key.equals("C")) { 
            keyCount = 0;
        } else if (key.equals("Db")) {
            setKey(FLAT_KEY, 76, 1);
            setKey(FLAT_KEY, 74, 3);
            setKey(FLAT_KEY, 71, 0);
            setKey(FLAT_KEY, 69, 2);        
            setKey(FLAT_KEY, 67, 4);
            keyCount = 5;
        } else if (key.equals("D")) {
            setKey(SHARP_KEY, 77, 0);
            setKey(SHARP_KEY, 72, 1);        
            keyCount = 2;
        } else if (key.equals("Eb")) {
            setKey(FLAT_KEY, 76, 1);
            setKey(FLAT_KEY, 71, 0);
            setKey(FLAT_KEY, 69, 2);
            keyCount = 3;
        } else if (key.equals("E")) {
            setKey(SHARP_KEY, 79, 2);
            setKey(SHARP_KEY, 77, 0);
            setKey(SHARP_KEY, 74, 3);
            setKey(SHARP_KEY, 72, 1);
            keyCount = 4;
        } else if (key.equals("F")) {
            setKey(FLAT_KEY, 71, 0);
            keyCount = 1;
        } else if (key.equals("Gb")) {
            setKey(SHARP_KEY, 76, 5);
            setKey(SHARP_KEY, 74, 3);
            setKey(SHARP_KEY, 72, 1);
            setKey(SHARP_KEY, 77, 0);
            setKey(SHARP_KEY, 69, 4);
            setKey(SHARP_KEY, 79, 2);

            keyCount = 6;
        } else if (key.equals("G")) {
            setKey(SHARP_KEY, 77, 0);
            keyCount = 1;
        } 
    }

    /**
     * Keyed by the tonic folded into 69..80; the trailing arguments list the altered notes in
     * signature order. This table and its static block must stay below pitchCodes, because
     * KeyCounter copies pitchCodes and would find it null if initialised earlier.
     */
    private static final HashMap<Integer, KeyCounter> keyCounters = new HashMap<Integer, KeyCounter>();

    static {
        keyCounters.put(72, new KeyCounter(72, SHARP_KEY));
        keyCounters.put(73, new KeyCounter(73, FLAT_KEY, 71, 76, 69, 74, 67));
        keyCounters.put(74, new KeyCounter(74, SHARP_KEY, 77, 72));
        keyCounters.put(75, new KeyCounter(75, FLAT_KEY, 71, 76, 69));
        keyCounters.put(76, new KeyCounter(76, SHARP_KEY, 77, 72, 79, 74));
        keyCounters.put(77, new KeyCounter(77, FLAT_KEY, 71));
        keyCounters.put(78, new KeyCounter(78, SHARP_KEY, 77, 72, 79, 74, 69, 76));
        keyCounters.put(79, new KeyCounter(79, SHARP_KEY, 77));
        keyCounters.put(80, new KeyCounter(80, FLAT_KEY, 71, 76, 69, 74));
        keyCounters.put(69, new KeyCounter(69, SHARP_KEY, 77, 72, 79));
        keyCounters.put(70, new KeyCounter(70, FLAT_KEY, 71, 76));
        keyCounters.put(71, new KeyCounter(71, SHARP_KEY, 77, 72, 79, 74, 69));    
    }

    /**
     * Works out how a pitch is written in one key: the staff note it sits on and the accidental it
     * needs.
     */
    private static class KeyCounter
    {
        int keyType = NO_KEY;
        ArrayList<Integer> keyPitches = new ArrayList<Integer>();
        int key = 0;

        ArrayList<Integer> drawablePitches = new ArrayList<Integer>();

        public KeyCounter(int key, int keyType, int ... pitches) {
            this.key = SongKey.normilizePitch(key);
            this.keyType = keyType;
            for (int i=0;i<pitches.length;i++) {
                keyPitches.add(normilizePitch(pitches[i]));
            }
            for (int i=0;i<pitchCodes.length;i++) {
                drawablePitches.add(pitchCodes[i]);
            }
        } 

        public int[] getDrawablePitch(int pitch) {
            // First case: an altered note the signature already covers is drawn one step off with
            // no sign. Example: in key 69, pitch 73 gives {72, NO_KEY}; in key 70, pitch 70 gives
            // {71, NO_KEY}. Any keyType other than SHARP_KEY takes the flat branch.
            if (keyType == SHARP_KEY) {
                if (keyPitches.contains(normilizePitch(pitch - 1))) {
                    return new int[] {pitch - 1, NO_KEY};
                }
            } else {
                if (keyPitches.contains(normilizePitch(pitch + 1))) {
                    return new int[] {pitch + 1, NO_KEY};
                }
            }
            // A natural whose letter the signature alters needs UNDO_KEY. drawablePitches holds
            // only the 48..93 naturals, so every other pitch, including naturals outside that
            // range, gets a sign: one below with SHARP_KEY in sharp keys, one above with FLAT_KEY
            // in flat keys.
            if (drawablePitches.contains(pitch)) {
                if (keyPitches.contains(normilizePitch(pitch))) {
                    return new int[] {pitch, UNDO_KEY};
                } else {
                    return new int[] {pitch, NO_KEY};
                }
            } else {
                if (keyType == SHARP_KEY) {
                    return new int[] {pitch - 1, SHARP_KEY};
                } else {
                    return new int[] {pitch + 1, FLAT_KEY};
                }
            }
        }
    };

    /**
     * Number of differences between default C key
     * @return
     */
    public int getKeyCount() {
        return keyCount;
    }

    /**
     * The argument is the signed sharps/flats count of a MIDI key signature. Values above 250 are
     * unsigned bytes made negative, so 255 becomes -1. Returns the tonic's semitones above C, or
     * -1000 for counts not handled (7 sharps, 6 or 7 flats).
     */
    public static int getKeyByNumberFromMidi(int num){
        if (num>250){
            num = num - 256;
        }
        if (num==0){
            return 0; //"C"
        }
        if (num>0){
            if (num==1){
                return 7; //"G";
            }            
            if (num==2){
                return 2; //"D";
            }
            if (num==3){
                return 9; //"A";
            }
            if (num==4){
                return 4; //"E";
            }          
            if (num==5){
                return 11; //"B";
            }         
            if (num==6){
                return 6; //"Gb";
            }        
        } else if (num<0){           
            if (num==-1){
                return 5; //"F";
            }
            if (num==-2){
                return 10; //"Bb";
            }
            if (num==-3){
                return 3; //"Eb";
            }
            if (num==-4){
                return 8; //"Ab";
            }
            if (num==-5){
                return 1; //"Db";
            }
        }
        return -1000;
    }
}
