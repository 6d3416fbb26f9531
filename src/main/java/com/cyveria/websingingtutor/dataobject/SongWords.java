/*
 * Builds the song's words from a note array, joining syllables into words and keeping three views:
 * the ordered word list, a map from note index to word, and the whole text. updateLyrics must run
 * before getFullSongText, since that is where the text buffer is created. Word times stay in the
 * notes' own units and are turned into seconds through the shared timeMultiplier, which
 * tempoChanged can reset later.
 */
package com.cyveria.websingingtutor.dataobject;

import com.cyveria.websingingtutor.lib.SSEvents;
import com.cyveria.websingingtutor.lib.SSModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SongWords {

    private static final Log log = LogFactory.getLog(SongWords.class);

    /** Buffered song text. Used to display the whole song text. */
    private StringBuffer songTextBuffer;

    /** Mapped words by noteNumber */
    private Map<Integer, SongWord> songWords = new TreeMap<Integer, SongWord>();

    /** All words in the song. */
    private List<SongWord> wordsList = new ArrayList<SongWord>();

    /**
     * Seconds per unit of note time, shared by every SongWord through the enclosing instance.
     */
    private double timeMultiplier;

    public class SongWord {
        private String   word;
        private double startTime;
        private double stopTime;
        public SongWord(String word, double startTime, double stopTime) {
            this.word = word;
            this.startTime = startTime;
            this.stopTime = stopTime;
        }
        public String getWord() {
            return word;
        }
        /**
         * Reads the current multiplier on each call, so a later tempoChanged rescales existing
         * words without rebuilding them.
         */
        public double getStartTimeSec() {
            return startTime * timeMultiplier;
        }
        public double getStopTimeSec() {
            return stopTime * timeMultiplier;
        }
        @Override
        public String toString() {
            return "SongWord[" + word + " (" + startTime + "; " + stopTime +")]";
        }
    }

    public void updateLyrics(Note[] notes, SSModel model) {

        // Skips the rebuild when the number of note indices already mapped equals the array
        // length.
        if (notes.length == songWords.size()) {
            return;
        }

        // full update with time multipliers
        songWords.clear();
        wordsList.clear();
        calculateTimeMultiplier((Integer)model.getProperty(5), model.getTimeSignature());

        songTextBuffer = new StringBuffer();

        String word = "";
        int  startWordIndex = -1;
        int    finishWordIndex = -1;
        double startWordTime = 0;
        double stopWordTime = 0;

        for(int index=0;index<notes.length;index++) {
            Note note = notes[index];
            String lyrics;
            // Only notes of type 1 add lyrics; other notes neither start nor close a word.
            if (note.getType() == 1L) {
                lyrics = note.getStrLyric();
                if (startWordIndex == -1) {

                    startWordTime = note.getStartTime();
                    startWordIndex = index;
                }

                // A trailing hyphen marks a syllable that continues in the next note: it is
                // dropped and the word stays open.
                if (lyrics.endsWith("-")) {
                    stopWordTime = note.getStopTime();
                    finishWordIndex = index;
                    word += lyrics.substring(0, lyrics.length()-1);
                } else {
                    // "_ " and empty lyrics leave an open word open and do not move its stop time.
                    if (lyrics.equals("_ ") || lyrics.equals("")) {
                        // placeholder or empty lyric: nothing to add
                    } else {
                        word += lyrics;
                        if (!word.equals("")) {
                            stopWordTime = note.getStopTime();
                            finishWordIndex = index;

                            SongWord wordWrapper = new SongWord(filterWord(word.trim()), startWordTime, stopWordTime);
                            wordsList.add(wordWrapper);

                            // Maps every index from the first to the last syllable note to one
                            // SongWord, including notes skipped in between. Example: "Hel-" at 0
                            // and "lo" at 1 give "Hello", mapped at 0 and 1, from note 0's start
                            // to note 1's stop.
                            for(int i=startWordIndex;i<=finishWordIndex;i++) {
                                songWords.put(i, wordWrapper);
                            }
                            songTextBuffer.append(word);

                            word = "";
                            startWordIndex = -1;
                            finishWordIndex = -1;
                        }
                    }
                }
            }
        }

        // Flushes a word left open because its last syllable ended with a hyphen.
        if (!word.equals("")) {

            SongWord wordWrapper = new SongWord(filterWord(word.trim()), startWordTime, stopWordTime);
            wordsList.add(wordWrapper);

            for(int i=startWordIndex;i<=finishWordIndex;i++) {
                songWords.put(i, wordWrapper);
            }
            songTextBuffer.append(word);
        }

    }

    /**
     * Removes just one trailing punctuation mark, so "end!?" becomes "end!".
     */
    private String filterWord(String word) {
        if (word.endsWith(".") ||
                word.endsWith(",") ||
                word.endsWith(";") ||
                word.endsWith(":") ||
                word.endsWith("!") ||
                word.endsWith("?")
                ) {

            word = word.substring(0, word.length()-1);
        }
        return word;
    }

    public String getWordByNoteNumber(int noteNumber) {
        SongWord word = songWords.get(noteNumber);
        return (word == null ? "" : word.getWord());
    }

    public String getFullSongText() {
        return songTextBuffer.toString();
    }

    private void calculateTimeMultiplier(int tempoBPM, SSEvents.Rythm timeSignature) {
        // Microseconds per quarter note; then quarters per takt times seconds per quarter.
        // Example: 120 BPM gives 500000, and 4 quarters give a multiplier of 2.0.
        double mpq = 60000000.0/tempoBPM;
        timeMultiplier = timeSignature.getQuatersPerTakt()*mpq/1000000;
    }

    public void tempoChanged(int tempo, SSEvents.Rythm timeSignature) {
        calculateTimeMultiplier(tempo, timeSignature);
    }

    public List<SongWord> getWordsList() {
        return Collections.unmodifiableList(wordsList);
    }


}
