/*
 * Holds shared constants for the application on top of those inherited from CATConstants: grade
 * labels, an auth node name and namespace, school property keys, fixed file names and the vocal
 * range table. Several values are read from JVM system properties once, when the class is first
 * initialized, so they reflect only the properties set before that moment.
 */
package com.cyveria.tir5.mainscreen;

import com.cyveria.singsong.cat.CATConstants;

/**
 * All constants of the TIR5 application
 */
public abstract class TIR5Constants extends CATConstants {
    /**
     * Thirteen labels: index 0 is "Grade K" and index n, from 1 to 12, is grade n.
     */
    public static final String[] grades = {"Grade K", "Grade 1", "Grade 2", "Grade 3", "Grade 4", "Grade 5", "Grade 6", "Grade 7", "Grade 8", "Grade 9", "Grade 10", "Grade 11", "Grade 12"};

    public static final String AUTH_NODE_NAME = "SpecNode";
    public static final String AUTH_NODE_NAMESPACE = "http://dao.dataobject.lhss.tif.cyveria.com/xsd";
    public static final String HTTPS_SERVER_PARAMETER = "httpsAddress";

    /**
     * Null when the "server" system property is not set.
     */
    public static final String SERVER_ADDRESS = System.getProperty("server");
    public static final int HTTPS_PORT;
    // port is taken from the part after the last ':' of the https address, 443 otherwise
    static {
        int port = 443;
        if (System.getProperty(HTTPS_SERVER_PARAMETER) != null) {
            String httpsServer = System.getProperty(HTTPS_SERVER_PARAMETER);
            try {
                String portStr = httpsServer.substring(httpsServer.lastIndexOf(":") + 1);
                port = Integer.parseInt(portStr);
            } catch (NumberFormatException e) {
            }
        }
        HTTPS_PORT = port;
    }
    public static final String SCHOOL_PROP_SHOW_PREDEFINED_LESSON = "SHOW_PREDEFINED_LESSONS";
    public static final String SCHOOL_PROP_CROSS_OUT_CLOZE_WORDS = "CROSS_OUT_CLOZE_WORDS";

    /**
     * Not final, so it can be reassigned at run time; it starts as the "part" system property, or
     * null.
     */
    public static String PART = System.getProperty("part");

    public static final String musicFileName = "accomp_new.mid";
    public static final String sampleFileName = "sample.ogg";
    public static final String sampleSPLFileName = "sampleSPLPointsList.xml.zip";
    public static final String dictionaryFileName = "Dictionary.zip";
    public static final String dictionaryDir = "Dictionary";
    public static final String quizFileName = "quiz.xml";
    public static final String clozeFileName = "cloze.xml";
    public static final String volumesFileName = "VolumeSettings.xml";

    /**
     * Each num packs two two-digit numbers: getUpNote returns the hundreds part and getDownNote
     * the remainder, so BASS with 5940 gives 59 and 40.
     */
    public enum VocalRange {
        BASS("BASS", 5940),
        BARITONE("BARITONE", 6445),
        TENOR("TENOR", 6950),
        ALTO("ALTO", 7252),
        SOPRANO("SOPRANO", 7657);
        private int num;
        private String name;

        VocalRange(String name, int num) {
            this.name = name;
            this.num = num;
        }

        public int getNum() {
            return num;
        }

        public int getUpNote() {
            return num / 100;
        }

        public int getDownNote() {
            return num % 100;
        }

        public String toString() {
            return name;
        }
    }
}
