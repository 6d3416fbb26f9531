/*
 * Defines the names of application events, property keys and data headers as string constants in
 * one interface, so all code that uses them shares one spelling. Each constant's value repeats its
 * own name, except the two view values under PROPERTY_SS_VIEW, which are short codes.
 */
package com.cyveria.tir5.object.session;

/**
 * Fields in an interface are implicitly public, static and final, so the mixed "static final" and
 * "final static" modifiers below all declare the same kind of compile-time constant.
 */
public interface EventConstant {
	public static final String PLUGIN_CLOSED = "PLUGIN_CLOSED";
	public static final String PLUGIN_OPENED = "PLUGIN_OPENED";
	
	public static final String PLUGIN_START_OPEN ="PLUGIN_START_OPEN";
	
	/**
	 * Each value is a plain string, so editing a literal changes what every user of that constant
	 * sends or matches, even though the Java name stays the same.
	 */
	public final static String EXERCISE_SCORED = "EXERCISE_SCORED";
	public final static String EXERCISE_REHEARSED = "EXERCISE_REHEARSED";
	public final static String EXERCISE_CANCELLED = "EXERCISE_CANCELLED";
	
	public final static String SESSION_STARTED = "SESSION_STARTED";
	public final static String SESSION_SUSPENDED = "SESSION_SUSPENDED";
	public final static String SESSION_CANCELLED = "SESSION_CANCELLED";
	public final static String SESSION_FINISHED = "SESSION_FINISHED";
	public final static String SESSION_RESUMED = "SESSION_RESUMED";
	
	public final static String USER_LOGIN = "USER_LOGIN";
	public final static String USER_LOGOUT = "USER_LOGOUT";
	
	//TIF explorer events
	public static final String TIFEXPLORER_CLOSED = "TIFEXPLORER_CLOSED";
	/**
	 * The two library-object events, plain and scored, sit beside the lesson session events that
	 * follow.
	 */
	public static final String TIFEXPLORER_OPEN_LIBOBJECT = "TIFEXPLORER_OPEN_LIBOBJECT";
	public static final String TIFEXPLORER_OPEN_LIBOBJECT_SCORED = "TIFEXPLORER_OPEN_LIBOBJECT_SCORED";
	
	public static final String TIFEXPLORER_START_LESSON_SESSION = "TIFEXPLORER_START_LESSON_SESSION";
	public static final String TIFEXPLORER_PROCEED_LESSON_SESSION = "TIFEXPLORER_PROCEED_LESSON_SESSION";
	public static final String TIFEXPLORER_SUSPEND_LESSON_SESSION = "TIFEXPLORER_SUSPEND_LESSON_SESSION";
	public static final String TIFEXPLORER_CLOSE_LESSON_SESSION = "TIFEXPLORER_CLOSE_LESSON_SESSION";
	public final static String TIFEXPLORER_OPEN_VOCALRANGE = "TIFEXPLORER_OPEN_VOCALRANGE";	
	public final static String TIFEXPLORER_OPEN_AJUSTER = "TIFEXPLORER_OPEN_AJUSTER";	
	public final static String HIDE_STUDENTS_EXPLORER_TREE = "HIDE_STUDENTS_EXPLORER_TREE";
	
	public static final String PROPERTY_SCORE = "PROPERTY_SCORE";
	public static final String PROPERTY_TIME_SCORING = "PROPERTY_TIME_SCORING";
	public static final String PROPERTY_CURRENT_USER = "PROPERTY_CURRENT_USER";
	public static final String PROPERTY_CLOZE_DECISION = "PROPERTY_CLOZE_DECISION";

	public static final String DATAHEADER_SCORED_SONG_VOICE = "DATAHEADER_SCORED_SONG_VOICE";
	public static final String DATAHEADER_SCORED_SONG_SPL = "DATAHEADER_SCORED_SONG_SPL";
	public static final String DATAHEADER_SCORED_FRESHTALK = "DATAHEADER_SCORED_FRESHTALK";
	public static final String PROPERTY_FRESHTALK_SPECTRAL_SCORE = "PROPERTY_FRESHTALK_SPECTRAL_SCORE";
	public static final String PROPERTY_FRESHTALK_DURATION_SCORE = "PROPERTY_FRESHTALK_DURATION_SCORE";

	public static final String PROPERTY_SS_TIME_RECORDING = "PROPERTY_SS_TIME_RECORDING";
	public static final String PROPERTY_SS_TIME_PLAYING = "PROPERTY_SS_TIME_PLAYING";
	public static final String PROPERTY_TOTAL_TIME = "PROPERTY_TOTAL_TIME";
	
	public static final String PROPERTY_SS_VIEW = "PROPERTY_SS_VIEW";
	/**
	 * Use these two as values for the PROPERTY_SS_VIEW key; matching against the constant names
	 * instead of the literals would fail, since here the names and values differ.
	 */
	public static final String PROPERTY_SS_VIEW_GV = "GV";
	public static final String PROPERTY_SS_VIEW_SMV = "SMV";
	
	/**
	 * The level-change event is grouped with its two PROPERTY_ keys, and each again equals its own
	 * name.
	 */
	public static final String STUDENT_LEVEL_CHANGED = "STUDENT_LEVEL_CHANGED";
	public static final String PROPERTY_USER_LEVEL_CHANGED_BY = "PROPERTY_USER_LEVEL_CHANGED_BY";
	public static final String PROPERTY_USER_LEVEL_CHANGED_TO = "PROPERTY_USER_LEVEL_CHANGED_TO";
	
	public static final String DATAHEADER_SCORED_DIALOG = "DATAHEADER_SCORED_DIALOG";
	public static final String PROPERTY_DIALOG_SPECTRAL_SCORE = "PROPERTY_DIALOG_SPECTRAL_SCORE";
	public static final String PROPERTY_DIALOG_DURATION_SCORE = "PROPERTY_DIALOG_DURATION_SCORE";
}
