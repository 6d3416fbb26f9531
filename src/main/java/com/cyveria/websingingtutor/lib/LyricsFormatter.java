/*
 * Splits a song's poem text into pages of rows of lyric items and ties each item to the melody
 * notes that sing it. The constructor records the pitch range, sorts the notes by start time,
 * reads poem.txt from the song folder and hands it to parsePoem. parsePoem walks the rows and has
 * processPoemRow consume notes from where the previous row stopped. Item and page times stay in
 * note time units; the inner classes convert them to seconds through the shared timeMultipliter,
 * which tempoChanged recomputes.
 */
package com.cyveria.websingingtutor.lib;

import com.cyveria.websingingtutor.dataobject.Note;
import com.cyveria.websingingtutor.dataobject.SPLPoint;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LyricsFormatter {

    private static final Log log = LogFactory.getLog(LyricsFormatter.class);

    /**
     * With an empty note array these stay at 0 and Integer.MAX_VALUE.
     */
    private int maxNotePitch = 0, minNotePitch = Integer.MAX_VALUE;

    /**
     * Stays null when the song folder has no poem.txt, and getPageCount then reports 0.
     */
    private List<SongPage> pages;
    private SSModel model;

    /**
     * represents seconds with coefficient depends on current BPM value
     */
    private volatile double timeMultipliter;

    /**
     * Note - LyricsFormatter takes ownership on this array (it is sorted in place)
     * @param notes Note[]
     * @param parentFolder String - folder containing poem.txt
     */
    LyricsFormatter(Note[] notes, String parentFolder,SSModel model) throws Exception {
        this.model = model;
        for (Note note : notes) {
          int pitch = note.getPitchCode();
          if (pitch < minNotePitch) {
            minNotePitch = pitch;
          }
          if (pitch > maxNotePitch) {
            maxNotePitch = pitch;
          }
        }
        // Sorted by start time so that rows take notes in sung order; notes starting together keep
        // their order.
        Arrays.sort(notes, new Comparator<Note>() {
            public int compare(Note o1, Note o2) {
                return Double.compare(o1.getStartTime(), o2.getStartTime());
            }
        });
        File file = new File(parentFolder, "poem.txt");
        if (file.exists()) {
            StringBuilder poemString = new StringBuilder();
            // Lines are rejoined with "\n" because readLine drops line terminators; this keeps the
            // empty separator lines that parsePoem uses as page breaks.
            BufferedReader rb = new BufferedReader(new InputStreamReader(new FileInputStream(file),"UTF-8"));
            String tmp;
            boolean firstTime = true;
            while ((tmp = rb.readLine()) != null) {
                if (!firstTime) {
                    poemString.append("\n");
                } else {
                    firstTime = false;
                }
                poemString.append(tmp);
            }
            // Strips trailing newlines; trim below also removes surrounding whitespace, so blank
            // lines at either end create no empty rows.
            while ((poemString.length() > 0) && ((poemString.charAt(poemString.length() - 1) == '\n'))) {
                poemString.deleteCharAt(poemString.length() - 1);
            }
            pages = parsePoem(notes, poemString.toString().trim());
        } else {
            log.info("No poem file. Lyrics formatting disabled");
        }
        // Property 5 is read as the tempo and property 1 as the rhythm; the casts fail if the
        // model holds other types there.
        calculateTimeMultiplier((Integer) model.getProperty(5), (SSEvents.Rythm) model.getProperty(1));
    }

    /**
     * Seconds per takt: microseconds per quarter is 60000000 / BPM, times quarters per takt,
     * divided by 1000000. At 120 BPM with 4 quarters per takt this gives 500000 µs per quarter, so
     * 4 × 0.5 = 2.0. A tempo of 0 gives an infinite multiplier.
     */
    private void calculateTimeMultiplier(int tempoBPM, SSEvents.Rythm timeSignature) {
        double mpq = 60000000d / tempoBPM;
        timeMultipliter = (timeSignature.getQuatersPerTakt() * mpq / 1000000);
    }


    /**
     * Splits the poem by "\n" into rows; an empty row ends a page, and further empty rows add no
     * page. A row left without notes is not added.
     * @param poem - poem text
     * @return List of song pages
     */
    private List<SongPage> parsePoem(Note[] notes, String poem) {
        List<SongPage> pages = new ArrayList<SongPage>();
        // Index of the last note consumed so far; each row starts one past it, so the first row
        // starts at 0.
        int noteArrayIndex = -1; // index on note array

        // With MULTILINE, ^.*$ also yields an empty match for each empty line between consecutive
        // "\n".
        Pattern p = Pattern.compile("^.*$", Pattern.MULTILINE);
        Matcher m = p.matcher(poem);
        String[] rows = new String[0];
        List<List<LyricsItem>> currentPageRows = new ArrayList<List<LyricsItem>>();
        while (m.find()) {
            String rowString = m.group();
            if (rowString.trim().length() > 0) {
                int[] lastIndex = new int[]{0}; // array is used to emulate & parameter of C++
                List<LyricsItem> items = processPoemRow(notes, noteArrayIndex + 1, rowString, lastIndex);
                // A row that found no lyric notes adds nothing, yet the note index still moves to
                // where the scan stopped.
                if (items.size() > 0) {
                    currentPageRows.add(items);
                }
                noteArrayIndex = lastIndex[0];
            } else if (currentPageRows.size() > 0) { // empty row - end of page
                SongPage page = new SongPage(currentPageRows);
                pages.add(page);
                currentPageRows = new ArrayList<List<LyricsItem>>();
            }
        }
        // Flushes the last page, since the trimmed poem has no empty row after it.
        if (currentPageRows.size() > 0) {
            SongPage page = new SongPage(currentPageRows);
            pages.add(page);
        }
        return pages;
    }

    public int getPageCount() {
        return (pages != null) ? pages.size() : 0;
    }

    public SongPage getPage(int index) {
        if ((0 <= index) && (index < pages.size())) {
            return pages.get(index);
        } else {
            return null;
        }
    }

    /**
     *
     * @return highest pitch code (located here because it is easier to calculate it here)
     */
    public int getMaxNotePitch() {
        return maxNotePitch;
    }

    public int getMinNotePitch() {
        return minNotePitch;
    }


    /**
     * Holds one note carrying filtered lyric text plus the following notes whose filtered text is
     * empty. Empty-text notes met before any lyric in a row form an item with empty lyrics.
     */
    public class LyricsItem {
        private List<Note> notes = new ArrayList<Note>();
        private String lyrics = "";

        private LyricsItem() {
        }

        private LyricsItem(List<Note> notes, String lyrics) {
            this.notes = notes;
            this.lyrics = lyrics;
        }

        public String getLyrics() {
            return lyrics;
        }

        public List<Note> getNotes() {
            return notes;
        }

        public double getStartTime() {
            return notes.get(0).getStartTime();
        }

        public double getStopTime() {
            return notes.get(notes.size() - 1).getStopTime();
        }

        /**
         * Converts through the current timeMultipliter, so results follow the latest tempoChanged
         * call.
         */
        public double getStartTimeSec() {
            return getStartTime() * timeMultipliter;
        }

        public double getStopTimeSec() {
            return getStopTime() * timeMultipliter;
        }

        private void appendLyrics(String lyrics) {
            this.lyrics += lyrics;
        }

        /**
         * Builds one color per lyric character. For each note with non-empty filtered text, it
         * copies that many leading entries of the note's color array. lyrics holds exactly that
         * text, so the result is fully filled, but each getColors array must be at least as long
         * as its note's filtered text.
         */
        public int[] getSymbolColors() {
            int[] result = new int[lyrics.length()];
            int index = 0;
            for (Note note : notes) {
                String lyrics = filterString(note.getStrLyric());
                final int lyricsLength = lyrics.length();
                if (lyricsLength > 0) {                    
                    System.arraycopy(note.getColors(), 0, result, index, lyricsLength);
                    index += lyricsLength;
                }
            }
            return result;
        }
        public int getLyricsType() {
            return notes.get(0).getLyricFont();
        }

        public String toString() {
            return "LyricsItem[" + lyrics + " notes=" + notes.size() + "]";
        }

    }
    /**
     * One page of rows; its time span runs from the first note of the first row's first item to
     * the last note of the last row's last item.
     */
    public class SongPage {
        private List<List<LyricsItem>> rows;
        private double minTime = 0d, maxTime = 0d;

        /**
         * Needs a non-empty row list in which every row and item holds at least one note, as
         * parsePoem and processPoemRow produce.
         */
        private SongPage(List<List<LyricsItem>> rows) {
            this.rows = rows;
            minTime = rows.get(0).get(0).notes.get(0).getStartTime();
            maxTime = rows.get(rows.size()-1).get(rows.get(rows.size()-1).size()-1).notes.get(
                    rows.get(rows.size()-1).get(rows.get(rows.size()-1).size()-1
                    ).notes.size()-1).getStopTime();
        }

        public List<List<LyricsItem>> getRows() {
            return rows;
        }
        public List<LyricsItem> getRow(int index) {
            return rows.get(index);
        }
        /**
        *
        * @return count of rows on this page of song
        */
       public int getRowCount() {
           return rows.size();
       }

        public String toString() {
            StringBuilder sb = new StringBuilder("SongPage[");
            for( List<LyricsItem> row : rows) {
                sb.append(row);
                sb.append("\n");
            }
            sb.append("]");
            return sb.toString();
        }

        public double getMinTime() {
            return minTime;
        }

        public double getMaxTime() {
            return maxTime;
        }
    }

    /**
     * 
     * @param notes melody notes loaded from file
     * @param offset Note array position to start from
     * @return List<LyricsItem>
     */
    private List<LyricsItem> processPoemRow(Note[] notes, int offset, String row, int[] lastIndex) {
        List<LyricsItem> items = new ArrayList<LyricsItem>();
        String rowFromNotes = "";
        LyricsItem currentItem = new LyricsItem();
        // Declared outside the loop so that its final value reaches lastIndex: the index of the
        // note that completed the row, or notes.length if none did.
        int noteIndex = offset;
        for (noteIndex = offset; noteIndex < notes.length; noteIndex++) {
            Note note = notes[noteIndex];
            // Notes of any other type are skipped: they are neither counted nor attached to an
            // item.
            if (note.getType() == 0x01) { // 1 means lyrics
                String noteLyrics = filterString(note.getStrLyric());
                // A note whose text filters to empty joins the current item instead of starting a
                // new one.
                if (noteLyrics.length() == 0) {
                    currentItem.notes.add(note);
                } else {
                    if (currentItem.notes.size() > 0) items.add(currentItem);
                    currentItem = new LyricsItem();
                    currentItem.notes.add(note);
                    currentItem.appendLyrics(noteLyrics);
                }
                rowFromNotes += noteLyrics;
                // The row is complete once the notes' filtered text is at least as long as the row
                // without apostrophes. For example, row "la la" (5) with notes "la " and "la"
                // reaches 3, then 5, and stops at the second note. Spaces count on both sides.
                if (rowFromNotes.length() >= fuckingLength(row)) {
                    break;
                }
            }
        }
        if (currentItem.notes.size() > 0) {
            items.add(currentItem);
        }
        lastIndex[0] = noteIndex;
        return items;
    }

    /**
     * Row length with apostrophes removed; processPoemRow compares the accumulated note text
     * against this target.
     */
    private static int fuckingLength(String str) {
        return str.replaceAll("'", "").length();
    }

    /**
     * Removes every "-" and every "_ " pair from note lyrics; both literals match as plain text
     * when used as regex patterns.
     */
    private static String filterString(String str) {
        str = str.replaceAll("-", "");
        str = str.replaceAll("_ ", "");
        return str;
    }

    /**
     * Delegates to the model; the list is fixed-size and backed by the returned array.
     */
    public List<SPLPoint> getPoints(double startTime, double endTime) {
        return Arrays.asList(model.getPoints(startTime, endTime));
    }

    /**
     * Only recomputes timeMultipliter; item and page times in note units are unchanged.
     */
    void tempoChanged(int newTempo, SSEvents.Rythm rythm) {
        calculateTimeMultiplier(newTempo, rythm);
    }

}
