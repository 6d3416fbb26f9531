/*
 * Integer keys for the entries in TIR5Model's property map; a property listener receives one of
 * them in propertyChanged to tell which value changed. Each number must stay distinct, because two
 * names with the same number would share one map slot, one trigger and one persistence mapping.
 */
package com.cyveria.tir5.mainscreen;

/**
 * Event Constants
 */
public interface TIR5Events {
    public static final int WORKING_DIR = 1;
    
    /**
     * Holds an ArrayList<Double> created by the model constructor. Unlike every other key, it is
     * notified again even when it is set to an equal value.
     */
    public static final int TOP_SCORES = 8;
    public static final int RECORD_BUTTON_ENABLED = 9;
    public static final int PLAY_BUTTON_ENABLED = 10;
    public static final int VIEW_CHANGING_ENABLED = 11;
    public static final int CYCLE_SCORE = 12;
    public static final int SESSION_SCORE = 13;
    public static final int CURRENT_SING_SONG_VIEW = 14;
    public static final int SAMPLE_BUTTON_ENABLED = 15;
    public static final int FOLDER_CONFIG = 19;
    public static final int SONG_NAME = 20;
    public static final int UPDATER = 21;
    public static final int MAX_SCORE = 22;
    public static final int SONG_COMPLEXITY = 23;
    public static final int PROTOCOL_MODE = 25;
    public static final int MAX_GRADE = 26;
    public static final int MAX_COMPLEXITY = 27;
    public static final int SONG_ID = 28;
    public static final int WARMUP_MODE = 29;

    public static final int STUDENT_FIRST_NAME = 30;
    public static final int STUDENT_LAST_NAME = 31;
    public static final int CURRENT_VOCAL_RANGE = 32;
    public static final int LAST_SELECTED_SSB_GRADE = 33;
    public static final int HIDE_SPLASH_DIALOG = 34;
    public static final int HIDE_WARMUP_DIALOG = 35;
    public static final int CURRENT_WARMUP = 36;
    public static final int HIDE_SETUP_WIZARD = 37;
    public static final int HIDE_VR_WIZARD = 38;


}
