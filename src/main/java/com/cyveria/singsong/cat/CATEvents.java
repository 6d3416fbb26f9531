/*
 * Shared vocabulary for the CAT settings: nested enums, which are implicitly public and static,
 * plus int constants 1 to 15 that give each item a distinct id.
 */
package com.cyveria.singsong.cat;

public interface CATEvents {
	enum TextDisplayMode {
		DISPLAY_NONE (),
		DISPLAY_NUMBERS (),
		DISPLAY_DOREMI (),
		DISPLAY_LYRICS ()
	}
	
	enum NoteGridType{
		DIATONIC(),
		CHROMATIC()
	}
	
	enum SkillLevel{
		BEGINNER("Beginner",1d),
		INTERMEDIATE("Intermediate",0.5d),
		ADVANCED("Advanced",0.25d);
		private String text;
		private double halfOfNoteThickness;
		private SkillLevel(String text,double thickness){
			this.text = text;
			this.halfOfNoteThickness = thickness;
		}
		
		/**
		 * The value halves at each level: 1 for BEGINNER, 0.5 for INTERMEDIATE, 0.25 for ADVANCED.
		 */
		public double deltaNote(){
			return halfOfNoteThickness;
		}
		
		@Override
		public String toString() {
			return text;
		}
	}
	
	enum SolfegeType{
		MOVABLE(),
		FIXED()
	}
	
	enum TransitionType{
		NONE(),
		LEFT(),
		RIGHT(),
		BOTH()
	}
	
	enum SSView {
		GV("GV"),
		SMV("SMV"),
		SSV("SSV");
		
	    private String name;
		
	    private SSView(String name){
			this.name = name;
		}
		
		@Override
		public String toString() {
			return name;
		}

		/**
		 * Uses an exact, case-sensitive match on the stored name, so getSSView("gv") returns null,
		 * as does any unknown or null name.
		 */
		public static SSView getSSView(String name) {
			for (SSView view : values()) {
				if (view.name.equals(name))
					return view;
			}
	    	return null;
	    }
	}
	
	static final int TEXT_DISPLAY_MODE = 1;
	static final int NOTE_GRID_TYPE = 2;
	static final int SKILL_LEVEL = 3;
	static final int SOLFEGE_TYPE = 4;
	static final int TRANSITION_TYPE = 5;
	static final int TRANSITION_TIME = 6;
	static final int SONG_NAME = 7;
	static final int TOP_SCORES = 8;
	static final int RECORD_BUTTON_ENABLED = 9;
	static final int PLAY_BUTTON_ENABLED = 10;
	static final int VIEW_CHANGING_ENABLED = 11;
	static final int CYCLE_SCORE = 12;
	static final int SESSION_SCORE = 13;
	static final int CURRENT_SING_SONG_VIEW = 14;
	static final int SAMPLE_BUTTON_ENABLED = 15;
}
