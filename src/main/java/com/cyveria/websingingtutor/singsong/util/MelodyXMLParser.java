/*
 * Reads a melody XML file with JDOM and turns it into an array of Note objects timed in measures,
 * plus tempo, time signature and a song key. parseMelody first collects the timing "control"
 * elements, then walks the note records under "array" and converts their tick positions to measure
 * fractions. It then runs four passes that change the shared note array in place, in a fixed
 * order: triplet detection, rounding to sixteenths, lengthening irregular notes, and filling
 * odd-sixteenth gaps. Call parseMelody before the getters, which return defaults or null until
 * then; it returns the key as a MIDI pitch or -1 on failure.
 */
package com.cyveria.websingingtutor.singsong.util;

import com.cyveria.websingingtutor.dataobject.Note;
import com.cyveria.websingingtutor.dataobject.SongKey;
import com.cyveria.websingingtutor.dataobject.TripletType;
import com.cyveria.websingingtutor.lib.SSEvents.Rythm;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class MelodyXMLParser {

    /**
     * Turns the enlargeNotes pass on; with false, notes with lengths outside the standard set
     * would stay as rounded.
     */
    private static final boolean ENLARGE_NOTES = true;
    private static final Log log = LogFactory.getLog(MelodyXMLParser.class);
    private String melodyFileName;
    /**
     * Largest note stop time seen, in measures; it starts at 0 only in the constructor, so a
     * second parseMelody call keeps the earlier maximum.
     */
    private double totalTime = 0;
    /**
     * Microseconds per quarter note from the Tempo control; stays 0 when there is no Tempo
     * control.
     */
    private int mpq;
    /**
     * Beats per minute derived from mpq by processTempo; 0 when there is no Tempo control.
     */
    private int tempo;
    private Rythm timeSignature;
    private Note[] noteArray;

    public MelodyXMLParser(String melodyFileName) {
        this.melodyFileName = melodyFileName;
    }

    @SuppressWarnings("unchecked")
    public int parseMelody() {
        SAXBuilder builder = new SAXBuilder();
        // These three features stop the parser from fetching external entities and external DTDs,
        // so only the named file is read.
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        try {
            Document doc = builder.build(new File(melodyFileName));

            Note lastNote = null;

            Element keySig = null;
            List controls = doc.getRootElement().getChildren("control");
            Iterator citerator = controls.iterator();
            // -1 means no TimeDivision control was seen; the check after the loop relies on this
            // value.
            int TICKS_PER_QUARTER = -1;
            try {
                // Controls are handled in document order, so if a name repeats, the last one wins.
                // A control without a name attribute throws here, and the catch below turns that
                // into -1.
                while (citerator.hasNext()) {
                    Element control = (Element) citerator.next();
                    String name = control.getAttribute("name").getValue();
                    if (name.equalsIgnoreCase("TimeDivision")) {
                        TICKS_PER_QUARTER = processTimeDevision(control);
                    }
                    if (name.equalsIgnoreCase("Tempo")) {
                        processTempo(control);
                    }
                    if (name.equalsIgnoreCase("TimeSignature")) {
                        timeSignature = processTimeSignature(control);
                    }

                    if (name.equalsIgnoreCase("KeySignature")) {
                        keySig = control;
                    }
                }
            } catch (Exception ex1) {
                log.error("parsing song erro " + ex1);
                return -1;
            }
            // Tempo and KeySignature may be missing and fall back to defaults, but the
            // tick-to-measure conversion cannot work without these two controls.
            if (TICKS_PER_QUARTER == -1 || timeSignature == null) {
                log.error("parsing song erro: TimeDivision or TimeSignature control missing in " + melodyFileName);
                return -1;
            }

            Element array = doc.getRootElement().getChild("array");
            int amount = array.getAttribute("size").getIntValue();

            // These are declared outside the record loop, so a record that omits startTime,
            // pitchCode, type and so on inherits the previous record's value; only the lyric is
            // reset for each record.
            int pitchCode = 0;
            double startTime = 0;
            double stopTime = 0;
            String strLyric = "";

            long type = 0;
            long subType = 0;
            ArrayList<Note> notes = new ArrayList<Note>(amount);



            // An empty array is only logged; parsing goes on, lastNote stays null and the key
            // falls back to 60.
            if (amount == 0) {
                log.fatal("Amount of notes=0!!!");
            }

            for (int i = 0; i < amount; i++) {

                List li = ((Element) array.getChildren().get(i)).getChildren();

                int size = li.size();
                strLyric = "";
                for (int j = 0; j < size; j++) {
                    try {
                        Element param = (Element) li.get(j);
                        // Parameter names are matched case-sensitively, unlike the control names
                        // above, and unknown names are ignored.
                        if (param.getAttribute("name").getValue().equals("startTime")) {
                            startTime = Double.parseDouble(param.getValue().trim());
                        } else if (param.getAttribute("name").getValue().equals("stopTime")) {
                            stopTime = Double.parseDouble(param.getValue().trim());
                        } else if (param.getAttribute("name").getValue().equals("pitchCode")) {
                            pitchCode = Integer.parseInt(param.getValue().trim());
                        } else if (param.getAttribute("name").getValue().equals("lyric")) {
                            strLyric = param.getValue();
                        } else if (param.getAttribute("name").getValue().equals("type")) {
                            type = Long.parseLong(param.getValue().trim());
                        } else if (param.getAttribute("name").getValue().equals("subType")) {
                            subType = Long.parseLong(param.getValue().trim());
                        }

                    } catch (Exception ex) {
                        // One unreadable value in any record aborts the whole parse with -1, not
                        // just that note.
                        log.info("Error reading value from molody: " + ex);
                        return -1;
                    }
                }

                // Records with equal start and stop ticks are skipped, so no note reaches the
                // later passes with zero length; the triplet ratio divisions depend on this.
                if (stopTime != startTime) {
                    // Converts ticks to measures. For example, with 48 ticks per quarter and
                    // getQuatersPerTakt() at 4, tick 96 is 96 / 192 = 0.5 measure. This needs a
                    // TimeSignature control; a file without one is rejected above.
                    double stoTime = stopTime / (TICKS_PER_QUARTER * this.timeSignature.getQuatersPerTakt());
                    double staTime = startTime / (TICKS_PER_QUARTER * this.timeSignature.getQuatersPerTakt());
                    // Only types 1 and 4 become notes; type 7 is logged, and all other types are
                    // dropped silently.
                    if (type == 1 || type == 4) {
                        String lyric = "";
                        // On Mac OS, each character that isPrintableChar rejects is replaced by an
                        // apostrophe and logged with its bytes; on other systems the lyric is used
                        // unchanged.
                        if (System.getProperty("os.name").toLowerCase().indexOf("mac") > -1) {
                            for (int t = 0; t < strLyric.toCharArray().length; t++) {
                                char c = strLyric.toCharArray()[t];
                                if(!isPrintableChar(c)){
                                    String s = strLyric.substring(t, t+1);
                                    String symbolHex = "";
                                    for(byte bb : s.getBytes()) {
                                        // Integer.toHexString sign-extends a negative byte to
                                        // eight hex digits, for example -1 gives "ffffffff", so
                                        // only the last two digits are kept.
                                        String hex = Integer.toHexString(bb);
                                        if(hex.length() == 8)
                                            hex = hex.substring(6,8);
                                        symbolHex+=hex;
                                    }
                                    String rawHex = "";
                                    for(byte bb : strLyric.getBytes()) {
                                        String hex = Integer.toHexString(bb);
                                        if(hex.length() == 8)
                                            hex = hex.substring(6,8);
                                        rawHex+=hex+" ";
                                    }
                                    log.info("UNPRINTABLE="+s+" raw array="+rawHex+" string=\""+strLyric+"\" symbolHex="+symbolHex);
                                    lyric+="'";
                                } else {
                                    lyric += c;
                                }
                            }
                        } else
                            lyric = strLyric;
                        // The last argument is the length in whole notes. With 4 quarters per
                        // measure, a note spanning 0.25 measure gets 0.25 * 4 / 4 = 0.25, a
                        // quarter note.
                        Note n = new Note(staTime, stoTime, pitchCode, lyric, type, subType, ((stoTime - staTime) * this.timeSignature.getQuatersPerTakt()) / 4.0);
                        notes.add(n);
                        // lastNote is the note that ends latest, not the last record. On equal
                        // stop times the earlier note is kept; the key guess below uses this
                        // note's pitch.
                        if (stoTime > totalTime) {
                            totalTime = stoTime;
                            lastNote = n;
                        }


                    } else if (type == 7) {
                        log.fatal("TEMPO MAPS NOT SUPPORTED IN JAVA CODE ANYMORE!");
                    }
                }
            }

            int song_key = processKeySignature(keySig, lastNote);

            this.noteArray = new Note[notes.size()];
            notes.toArray(noteArray);

            // The order matters: tripletFilter marks triplets first so the next two passes leave
            // them alone; roundNotes snaps to the sixteenth grid before enlargeNotes compares
            // lengths with standard values; delete16dotPauses works on the final gaps.
            this.tripletFilter(this.noteArray, this.timeSignature);
            roundNotes(this.noteArray, this.timeSignature);
            if (ENLARGE_NOTES)
                enlargeNotes(this.noteArray, this.timeSignature);
            delete16dotPauses(this.noteArray, this.timeSignature);
            return song_key;
        } catch (JDOMException e) {
            log.info(this.melodyFileName + " is not well-formed.");
            log.info(e.getMessage());
            e.printStackTrace();
            return -1;
        } catch (IOException e) {
            log.info("Could not check " + this.melodyFileName);
            log.info(" because " + e.getMessage());
            return -1;
        }
    }

    /**
     * Returns false for ISO control characters, U+FFFF, characters with no Unicode block, and
     * characters in the Specials block; everything else counts as printable.
     */
    public boolean isPrintableChar( char c ) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of( c );
        return (!Character.isISOControl(c)) &&
                c != '\uffff' &&
                block != null &&
                block != Character.UnicodeBlock.SPECIALS;
    }

    /**
     * Lengths are in whole notes, from a whole note down to a 1/32. Triplet notes and notes longer
     * than a whole are left alone. A duration of three times one of the first four lengths is kept
     * as a dotted note; in practice only 0.75 and 0.375 qualify.
     */
    private void enlargeNotes(Note[] notArray, Rythm timSig) {
        double[] lengths = new double[]{1, 0.5, 0.25, 0.125, 0.0625, 0.03125};
        double eps = 0.000001;
        ln:
        for (int i = 0; i < notArray.length; i++) {
            Note n = notArray[i];
            // не трогаем триоли
            if (n.getTriplet() == TripletType.NONE) {
                // теперь понять по времени, делить или расширить
                double duration = n.getDuration();
                if (duration > 1)
                    continue;
                if (!isNormalNote(lengths, eps, duration)) {
                    boolean dotted = false;
                    int limit = 4;
                    for (int j = 0; j < limit; j++)
                        if (Math.abs((duration / lengths[j]) - 3) < eps) {
                            dotted = true;
                            break;
                        }
                    if (dotted)
                        continue; // в  с точкой разрешаем
                    double delta = 0.0;
                    // Tries additions from the smallest length upward until the sum is a standard
                    // length. For example, 0.1875 is not dotted here because 3 * 0.0625 uses index
                    // 4, so it gets +0.0625 = 0.25. Its span is then scaled by 1 + 0.0625 / 0.1875
                    // = 4/3.
                    for (int j = lengths.length - 1; j >= 0; j--) {
                        if (isNormalNote(lengths, eps, duration + lengths[j])) {
                            delta = lengths[j];
                            double len = n.getStopTime() - n.getStartTime();
                            len = len + len * (lengths[j] / duration);
                            double nStopTime = n.getStartTime() + len;

                            // The longer note is kept only if it does not run into the next note's
                            // start, allowing eps for rounding error. The last note in the array
                            // is never lengthened. Either way the note is finished once the first
                            // matching addition is found.
                            if (i + 1 < notArray.length) {
                                if (notArray[i + 1].getStartTime() >= nStopTime) {
                                    n.setStopTime(nStopTime);
                                    n.setDuration(duration + lengths[j]);
                                } else if (Math.abs(notArray[i + 1].getStartTime() - nStopTime) < eps) {
                                    n.setStopTime(nStopTime);
                                    n.setDuration(duration + lengths[j]);
                                }
                            }
                            continue ln;
                        }
                    }

                    // No addition gives a standard length, so the note stays as it was.
                    continue;
                } else {
                    // здесь протаскиваем по следующим
                    if (i + 1 < notArray.length) {
                        // Gap to the next note, in whole notes. A 1/32 followed by a 1/32 gap
                        // becomes a 1/16, and a 1/16 followed by a 1/16 gap becomes a 1/8; both
                        // then end exactly where the next note starts.
                        double delta = ((notArray[i + 1].getStartTime() - n.getStopTime()) * timSig.getQuatersPerTakt()) / 4.0;
                        if (Math.abs(n.getDuration() - 0.03125) < eps && Math.abs(delta - 0.03125) < eps) {
                            n.setDuration(0.0625);
                            n.setStopTime(notArray[i + 1].getStartTime());
                        } else if (Math.abs(n.getDuration() - 0.0625) < eps && Math.abs(delta - 0.0625) < eps) {
                            n.setDuration(0.125);
                            n.setStopTime(notArray[i + 1].getStartTime());
                        }
                    }
                }
            }
        }
    }

    /**
     * True when the duration is within eps of any entry in lengths; the loop stops at the first
     * match.
     */
    private boolean isNormalNote(double[] lengths, double eps, double duration) {
        boolean nnote = false;
        for (int j = 0; j < lengths.length; j++)
            if (Math.abs(duration - lengths[j]) < eps) {
                nnote = true;
                break;
            }
        return nnote;
    }

    /**
     * Reads only the first param child. It returns its number when the child is named
     * TicksPerQuarter, and 48 when the name differs or the text is not a number. A missing param
     * throws, and the caller turns that into -1.
     */
    private int processTimeDevision(Element e) {
        Element param = e.getChild("param");
        if (param.getAttribute("name").getValue().equals("TicksPerQuarter")) {
            String tpq = param.getValue();
            int tpqn = 48;
            try {
                tpqn = Integer.parseInt(tpq.trim());
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
            return tpqn;

        }
        return 48;
    }

    /**
     * Only the first item's params are scanned. For example, 500000 microseconds per quarter gives
     * round(60000000 / 500000) = 120 bpm. On a bad number, tempo becomes 96 and mpq keeps its old
     * value. The caller ignores the boolean result.
     */
    private boolean processTempo(Element e) {
        boolean result = false;
        Element item = e.getChild("item");
        List params = item.getChildren("param");
        Iterator iparams = params.iterator();
        while (iparams.hasNext()) {
            Element param = (Element) iparams.next();
            if (param.getAttribute("name").getValue().equals("MicrosecondsPerQuarter")) {
                String mks = param.getValue();
                int tempo = 96;
                try {
                    mpq = Integer.valueOf(mks.trim());
                    // 1 minute = (1000 milli seconds/second)*(1000 micro seconds/milli second)*(60 second/minute)= 60,000,000 micro seconds in one minute.
                    tempo = (int) Math.round(60000000 / (Double.valueOf(mks.trim())));
                    result = true;
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                }
                this.tempo = tempo;
            }
        }
        return result;
    }

    /**
     * Missing or unreadable params keep the 2/4 defaults, which map to _2. Any pair other than
     * 2/4, 3/4, 4/4 or 6/8 falls back to _4.
     */
    private Rythm processTimeSignature(Element e) {
        Rythm result = Rythm._4;
        Element item = e.getChild("item");
        List params = item.getChildren("param");
        Iterator iparams = params.iterator();
        int timeSig = 0;
        int numerator = 2;
        int denominator = 4;
        while (iparams.hasNext()) {
            Element param = (Element) iparams.next();
            if (param.getAttribute("name").getValue().equals("Denominator")) {
                String tss = param.getValue();

                try {
                    denominator = Integer.valueOf(tss.trim());
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                }
            } else if (param.getAttribute("name").getValue().equals("Numerator")) {
                String tss = param.getValue();
                try {
                    numerator = Integer.valueOf(tss.trim());
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                }
            }
        }

        if (numerator == 2 && denominator == 4) {
            result = Rythm._2;
        } else if (numerator == 3 && denominator == 4) {
            result = Rythm._3;
        } else if (numerator == 4 && denominator == 4) {
            result = Rythm._4;
        } else if (numerator == 6 && denominator == 8) {
            result = Rythm._6;
        }

        return result;
    }

    /**
     * Any exception, such as a null key element or a null lastNote, is swallowed and gives the
     * default 60. A Scale value other than 0 or 1 also gives 60.
     */
    private int processKeySignature(Element e, Note lastNote) {
        int song_key = 60;
        try {
            Element item = e.getChild("item");
            List params = item.getChildren("param");
            Iterator iparams = params.iterator();
            int signsAmount = -1000;
            int scale = -1000;
            while (iparams.hasNext()) {
                Element param = (Element) iparams.next();
                if (param.getAttribute("name").getValue().equals("Key")) {
                    String signs = param.getValue();
                    try {
                        signsAmount = Integer.valueOf(signs.trim());
                    } catch (NumberFormatException ex) {
                        ex.printStackTrace();
                    }
                } else if (param.getAttribute("name").getValue().equals("Scale")) {
                    //0=major 1=minor
                    String sc = param.getValue();
                    try {
                        scale = Integer.valueOf(sc.trim());
                    } catch (NumberFormatException ex) {
                        ex.printStackTrace();
                    }
                }
            }

            int durKeyNum = SongKey.getKeyByNumberFromMidi(signsAmount);
            // The relative minor tonic is three semitones below the major tonic, wrapped into
            // 0..11; for example, durKeyNum 0 gives mollKeyNum 9.
            int mollKeyNum = durKeyNum - 3;
            if (mollKeyNum < 0) {
                mollKeyNum += 12;
            }

            // Major: if the last note is on the tonic, its own pitch is the key; otherwise the
            // tonic is placed in the last note's octave. For example, last note 64 with durKeyNum
            // 0 gives 60 + 0 = 60.
            if (scale == 0) {
                // мажор
                if (lastNote.getPitchCode() % 12 == durKeyNum)
                {
                    song_key = lastNote.getPitchCode();
                } else {
                    int octaveStart = lastNote.getPitchCode() - (lastNote.getPitchCode() % 12);
                    song_key = octaveStart + durKeyNum;
                }
            } else if (scale == 1) {
                // минор
                if (lastNote.getPitchCode() % 12 == mollKeyNum) {
                    // Minor ending on its tonic: the key is three semitones up, the relative
                    // major. For example, 57 with mollKeyNum 9 gives 60. The other branch uses the
                    // major tonic in that octave.
                    song_key = lastNote.getPitchCode() + 3;
                } else {
                    int octaveStart = lastNote.getPitchCode() - (lastNote.getPitchCode() % 12);
                    song_key = octaveStart + durKeyNum;
                }
            }


        } catch (Exception ex1) {
        }

        return song_key;
    }

    /**
     * amountOf16InMeasure is sixteenths per measure, 16 for 4 quarters. The rounded times are
     * computed for every note, but only non-triplet notes are changed, so triplets keep the times
     * tripletFilter set.
     */
    private void roundNotes(Note[] notes, Rythm timeSig) {
        double amountOf16InMeasure = 4.0 * timeSig.getQuatersPerTakt();
        for (Note n : notes) {
            double start = round(amountOf16InMeasure, n.getStartTime());
            double end = round(amountOf16InMeasure, n.getStopTime());
            // If both ends round to the same grid point, start is floored and end is set one
            // sixteenth past the floored stop, so no note collapses to zero. For example, with 16
            // per measure, 0.26 and 0.27 both give 4/16, so they become 0.25 and 0.3125.
            if (Math.abs(start - end) < 0.0001) {
                start = (int) (n.getStartTime() * amountOf16InMeasure) / amountOf16InMeasure;
                end = ((int) (n.getStopTime() * amountOf16InMeasure) + 1) / amountOf16InMeasure;
            }
            if (n.getTriplet() == TripletType.NONE) {
                n.setStartTime(start);
                n.setStopTime(end);
                n.setDuration(((end - start) * timeSig.getQuatersPerTakt()) / 4.0);
            }

        }
    }

    /**
     * Rounding is biased upward: a fractional part of 0.4 or more goes up. For example, 0.1
     * measure * 16 = 1.6 becomes 2/16 = 0.125.
     */
    private double round(double amountOf16InMeasure, double value) {
        value *= amountOf16InMeasure;
        double valueDelta = value - ((int) value);
        if (valueDelta < 0.4) {
            return ((int) value) / amountOf16InMeasure;
        } else {
            return ((int) value + 1) / amountOf16InMeasure;
        }
    }

    /**
     * For each pair of neighbours whose gap rounds to an odd number of sixteenths, one note is
     * lengthened by a sixteenth. The measure shift 0.25 / quarters per measure equals one
     * sixteenth, for example 0.0625 with 4 quarters.
     */
    private void delete16dotPauses(Note[] notes, Rythm timeSig) {
        for (int i = 0; i < notes.length - 1; i++) {
            Note n1 = notes[i];
            Note n2 = notes[i + 1];

            double delta = (((n2.getStartTime() - n1.getStopTime()) * timeSig.getQuatersPerTakt()) / 4.0);
            if (Math.round((delta / (1.0 / 16.0))) % 2 == 1) {
                // The first note is preferred. If its length is an odd number of sixteenths but it
                // is a triplet, nothing changes, because the second note's branch is an else-if.
                if (Math.round(n1.getDuration() / (1.0 / 16.0)) % 2 == 1) { // нечет
                    if (n1.getTriplet() == TripletType.NONE) {
                        n1.setStopTime(n1.getStopTime() + 0.25 / timeSig.getQuatersPerTakt());
                        n1.setDuration(n1.getDuration() + 1.0 / 16.0);
                    }
                } else if (Math.round(n2.getDuration() / (1.0 / 16.0)) % 2 == 1 && n2.getTriplet() == TripletType.NONE) {
                    // The second note is lengthened by starting a sixteenth earlier, so its stop
                    // time stays where it was.
                    n2.setStartTime(n2.getStartTime() - 0.25 / timeSig.getQuatersPerTakt());
                    n2.setDuration(n2.getDuration() + 1.0 / 16.0);
                }
            }
        }
    }

    private void tripletFilter(Note[] notes, Rythm timeSig) {
        double amountOf16InMeasure = 4.0 * timeSig.getQuatersPerTakt();
        // Slides a window of three consecutive notes. A window is a candidate when its rounded
        // span from n1's start to n3's stop is one quarter, which is 1 / quarters per measure.
        for (int i = 0; i < notes.length - 2; i++) {
            Note n1 = notes[i];
            Note n2 = notes[i + 1];
            Note n3 = notes[i + 2];
            if (Math.abs(round(amountOf16InMeasure, n3.getStopTime()) - round(amountOf16InMeasure, n1.getStartTime()) - 1.0 / timeSig.getQuatersPerTakt()) < 0.0001) {
                // потенциальная триоль если они имеют примерно одинаковый тайм
                // осталось проверить равенство тоновых кодов
                double len12 = (n1.getStopTime() - n1.getStartTime()) / (n2.getStopTime() - n2.getStartTime());
                if (len12 > 1) {
                    len12 = 1 / len12;
                }
                double len13 = (n1.getStopTime() - n1.getStartTime()) / (n3.getStopTime() - n3.getStartTime());
                if (len13 > 1) {
                    len13 = 1 / len13;
                }
                double len23 = (n2.getStopTime() - n2.getStartTime()) / (n3.getStopTime() - n3.getStartTime());
                if (len23 > 1) {
                    len23 = 1 / len23;
                }
                if (n1.getPitchCode() == n2.getPitchCode() && n2.getPitchCode() == n3.getPitchCode() && Math.abs(len12 - len13) < 0.15 && Math.abs(len23 - len13) < 0.15 && Math.abs(len12 - len23) < 0.15) {
                    // Each triplet note gets a third of a quarter, for example 1/12 measure with 4
                    // quarters. n1 starts on the grid, n3 ends on the grid, and all three get a
                    // duration of 1/8.
                    double delta = 1.0 / (3.0 * timeSig.getQuatersPerTakt());
                    n1.setTriplet(TripletType.BEGINNING);
                    n1.setStartTime(round(amountOf16InMeasure, n1.getStartTime()));
                    n1.setStopTime(n1.getStartTime() + delta);
                    n1.setDuration(1.0 / 8.0);
                    n2.setTriplet(TripletType.MIDDLE);
                    n2.setStartTime(n1.getStopTime());
                    n2.setStopTime(n2.getStartTime() + delta);
                    n2.setDuration(1.0 / 8.0);
                    n3.setTriplet(TripletType.ENDING);
                    n3.setStartTime(n2.getStopTime());
                    n3.setStopTime(round(amountOf16InMeasure, n3.getStopTime()));
                    n3.setDuration(1.0 / 8.0);
                    log.info("Triplet: n1=" + n1 + " n2=" + n2 + " n3=" + n3);
                    // With the loop's own increment this moves past n3, so no note can belong to
                    // two triplets.
                    i += 2;
                }
            }
        }
    }


    /**
     * Latest note stop time in measures, set by parseMelody.
     */
    public double getTotalTime() {
        return totalTime;
    }

    public int getMpq() {
        return mpq;
    }

    public int getTempo() {
        return tempo;
    }

    public Rythm getTimeSignature() {
        return timeSignature;
    }

    /**
     * Returns the array the parser itself holds, not a copy, and null before a successful
     * parseMelody.
     */
    public Note[] getNoteArray() {
        return noteArray;
    }
}
