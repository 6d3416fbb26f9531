/*
 * Holds the settings that PitchView fills in and passes to Graph3, as package-private fields read
 * and written directly. Field initializers give defaults for some settings.
 * getDefaultConfiguration sets every field, which lets the demo run without a CAT model.
 */
package com.cyveria.singsong.cat.pitchview;

import com.cyveria.singsong.cat.CATEvents;
import com.cyveria.websingingtutor.lib.SSEvents;

/**
 * This object contains all required configuration parameters for the PitchView
 * class.
 */
public class PitchViewConfiguration {
	// Melody 
	int songKey = 60;
	
	CATEvents.NoteGridType noteGridType = CATEvents.NoteGridType.DIATONIC;

	CATEvents.TextDisplayMode textDisplayMode = CATEvents.TextDisplayMode.DISPLAY_LYRICS;

	/**
	 * Left null, or 0 for transitionTime, until PitchView.init or getDefaultConfiguration sets it.
	 */
	CATEvents.TransitionType transitionType;

	double transitionTime;

	CATEvents.SkillLevel skillLevel;

	CATEvents.SolfegeType solfegeType;

	SSEvents.State currentStatus = SSEvents.State.STOPPED;
	SSEvents.Rythm currentRythm = SSEvents.Rythm._4;

	/**
	 * Pitch window packed as fmax*100+fmin; 0 until set.
	 */
	int fMinfMax;

	/**
	 * Construct default configuration data
	 * 
	 * @return configuration object for use in the PitchView constructor
	 */
	public static PitchViewConfiguration getDefaultConfiguration() {
		PitchViewConfiguration config = new PitchViewConfiguration();

		config.currentRythm = SSEvents.Rythm._4;
		config.currentStatus = SSEvents.State.STOPPED;

		config.solfegeType = CATEvents.SolfegeType.FIXED;
		config.skillLevel = CATEvents.SkillLevel.BEGINNER;
		config.transitionTime = 0.25;
		config.transitionType = CATEvents.TransitionType.BOTH;
		config.textDisplayMode = CATEvents.TextDisplayMode.DISPLAY_LYRICS;
		config.noteGridType = CATEvents.NoteGridType.DIATONIC;

		config.songKey = 60;
		config.fMinfMax = 6543;

		return config;
	}
}
