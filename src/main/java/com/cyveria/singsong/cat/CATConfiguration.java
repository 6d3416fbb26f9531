/*
 * A mutable settings holder for the CAT views, with one getter and setter per field. It implements
 * CATEvents only to use that interface's nested enums unqualified. Each static factory builds a
 * new instance, so callers can change the result without affecting later calls. The protocol and
 * TIM variants start from the default and each differ from it in a single setting.
 */
package com.cyveria.singsong.cat;

/**
 * An instance made with new has null enum fields, false flags and a zero transition time until
 * set; the factories fill every field.
 */
public class CATConfiguration implements CATEvents{

	
	private SkillLevel skillLevel;
	
	private NoteGridType noteGridType;
	
	private TextDisplayMode textDisplayMode;
	
	private SolfegeType solfegeType;
	
	private TransitionType transitionType;
	
	private double transitionTime;
		
	private boolean viewChangingEnabled;
	
	private SSView startingView;
	
	private boolean recordButtonEnabled;
	
	private boolean playButtonEnabled;

	private boolean samleButtonEnabled;
	
	private boolean enableSSV;
	
	public SkillLevel getSkillLevel() {
		return skillLevel;
	}

	public NoteGridType getNoteGridType() {
		return noteGridType;
	}

	public TextDisplayMode getTextDisplayMode() {
		return textDisplayMode;
	}

	public SolfegeType getSolfegeType() {
		return solfegeType;
	}

	public TransitionType getTransitionType() {
		return transitionType;
	}

	public double getTransitionTime() {
		return transitionTime;
	}

	public boolean isViewChangingEnabled() {
		return viewChangingEnabled;
	}
	
	public SSView getStartingView() {
		return startingView;
	}
	
	public boolean isRecordButtonEnabled() {
		return recordButtonEnabled;
	}

	public boolean isPlayButtonEnabled() {
		return playButtonEnabled;
	}
	
	public boolean isSamleButtonEnabled() {
		return samleButtonEnabled;
	}
	
	public boolean isEnableSSV() {
		return enableSSV;
	}
	
	public void setEnableSSV(boolean enableSSV) {
		this.enableSSV = enableSSV;
	}
	
	public void setSamleButtonEnabled(boolean samleButtonEnabled) {
		this.samleButtonEnabled = samleButtonEnabled;
	}
	
	public void setViewChangingEnabled(boolean viewChangingEnabled) {
		this.viewChangingEnabled = viewChangingEnabled;
	}
	
	public void setStartingView(SSView startingView) {
		this.startingView = startingView;
	}

	public void setRecordButtonEnabled(boolean recordButtonEnabled) {
		this.recordButtonEnabled = recordButtonEnabled;
	}

	public void setPlayButtonEnabled(boolean playButtonEnabled) {
		this.playButtonEnabled = playButtonEnabled;
	}

	public void setSkillLevel(SkillLevel skillLevel) {
		this.skillLevel = skillLevel;
	}

	public void setNoteGridType(NoteGridType noteGridType) {
		this.noteGridType = noteGridType;
	}

	public void setTextDisplayMode(TextDisplayMode textDisplayMode) {
		this.textDisplayMode = textDisplayMode;
	}

	public void setSolfegeType(SolfegeType solfegeType) {
		this.solfegeType = solfegeType;
	}

	public void setTransitionType(TransitionType transitionType) {
		this.transitionType = transitionType;
	}

	public void setTransitionTime(double transitionTime) {
		this.transitionTime = transitionTime;
	}
	
	/**
	 * Assigns all twelve fields directly rather than through setters, so a newly added field must
	 * be set here or it keeps its Java default. Play, record and view changing start enabled, the
	 * sample button and SSV start disabled, and the starting view is GV.
	 */
	public static CATConfiguration getDefaultConfiguration(){
		CATConfiguration config = new CATConfiguration();
		config.noteGridType = NoteGridType.DIATONIC;
		config.skillLevel = SkillLevel.BEGINNER;
		config.solfegeType = SolfegeType.FIXED;
		config.textDisplayMode = TextDisplayMode.DISPLAY_LYRICS;
		config.transitionTime = 0.0625d;
		config.transitionType = TransitionType.BOTH;
		config.playButtonEnabled = true;
		config.recordButtonEnabled = true;
		config.viewChangingEnabled = true;
		config.samleButtonEnabled = false;
		config.startingView = SSView.GV;
		config.enableSSV = false;
		return config;
	}
	
	/**
	 * Play, record and GV only restate the default values, so the one real change is that view
	 * changing is disabled.
	 */
	public static CATConfiguration getProtocolConfiguration(){
		CATConfiguration config = getDefaultConfiguration();
		config.playButtonEnabled = true;
		config.recordButtonEnabled = true;
		config.viewChangingEnabled = false;
		config.startingView = SSView.GV;
		return config;
	}
	
	/**
	 * Identical to the default except that the sample button is enabled.
	 */
	public static CATConfiguration getTIMConfiguration(){
		CATConfiguration config = getDefaultConfiguration();
		config.samleButtonEnabled = true;
		return config;
	}
}
