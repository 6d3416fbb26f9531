/*
 * Groups shared constants: integer property identifiers, all distinct and with gaps in their
 * numbering, plus enums for time signatures, cursor positions and player states. Rythm pairs a
 * numerator with a denominator and converts the length of one bar into quarter notes.
 */
package com.cyveria.websingingtutor.lib;

public interface SSEvents {
	/**
	 * Each constant's name is its numerator with a leading underscore, since a Java identifier
	 * cannot start with a digit; _6 is 6/8, while the others are over 4.
	 */
	public enum Rythm {
		_2(2, 4),
		_3(3, 4),
		_4(4, 4),
		_6(6, 8);
		
		private final int nominator;
		private final int denominator;
		
		Rythm (int nominator, int denominator){
			this.nominator = nominator;
			this.denominator = denominator;
		}
		
		public int nominator (){
			return this.nominator;
		}
		
		public int denominator () {
			return this.denominator;
		}
		
		/**
		 * The length of one bar in quarter notes is computed as 4 * nominator / denominator in
		 * floating point: _4 gives 4.0, and _6 gives 4*6/8 = 3.0, the same value that _3 gives
		 * with 4*3/4.
		 */
		public double  getQuatersPerTakt(){
			return 4.0*(double)nominator / (double)denominator;
		}
	}
	
	/**
	 * These are plain int codes rather than an enum, so nothing enforces uniqueness, and a new
	 * identifier must not reuse any value listed below.
	 */
	public static final int	TIME_SIGNATURE = 1;
	public static final int	TIME_LENGTH = 2;
	public static final int	SONG_KEY = 3;
	public static final int	AUDIO_TEMP_DIR = 4;
	public static final int	TEMPO = 5;
	
	public static final int	INITIAL_SONG_TEMPO = 6;
	public static final int MICROSECONDS_PER_QUATER = 7;
	
	public static final int	CURRENT_VOCAL_RANGE = 13; 
	
	public static final int	INITIAL_SONG_KEY = 15;
	
	public static final int	SS_STATE = 17;
	
	public static final int	INTRA_TICK_POSITION = 18; //INTRA_TICK POSITION 
	public static final int	RECORDED_TEMPO = 25;
	public static final int	RECORDED_KEY = 26;
	public static final int SAMPLE_KEY = 27;
	public static final int	SAMPLE_POINTS_SHIFT = 28;
	public static final int	SAMPLE_TEMPO = 29;
	
	public static final int	MASTER_VOLUME = 40;
	public static final int ACCOMPANIMENT_VOLUME = 41;
	public static final int	MELODY_VOLUME = 42;
	
	public static final int WAVE_VOLUME = 43;
	public static final int	METRONOME_VOLUME = 44;
	public static final int MICROPHONE_IN_LEVEL = 45;
    
	public static final int	MELODY_INSTRUMENT = 46;
	public static final int	PLAY_METRONOME = 47;
	public static final int	PLAY_ACCOMPANIMENT = 48;	
	public static final int	PLAY_MELODY = 49;
	
	/**
	 * set to the name of an audio device to use
	 */
	public static final int	AUDIO_IN_SELECTED_DEVICE_NAME = 50;
	/**
	 * a List of AudioDeviceDescription objects
	 */
	public static final int	AUDIO_IN_DEVICE_LIST = 51;
	/**
	 * set to the id of a device to use
	 */
	public static final int	AUDIO_IN_SELECTED_DEVICE_ID = 52;
	
	

	  public static final int	ENCODING_VOICE_PROGRESS = 53;
	  
	  public static final int	SS_CONFIG = 54;
	  
	  public static final int	SAMPLE_AVAILABLE = 55;
	  
	  public static final int	MIDI_INSTRUMENTS = 56;
	  
	  public static final int	SONG_MIN_NOTE = 57;
	  public static final int	SONG_MAX_NOTE = 58;
	  
	  public static final int	RECOGNIZER = 59;
	  public static final int	WORDS_ITALIC = 60;
	  public static final int AUDIO_OUT_DEVICE_LIST = 61;
	  public static final int AUDIO_OUT_SELECTED_DEVICE_NAME = 62;
	  public static final int AUDIO_OUT_SELECTED_DEVICE_ID = 63;
	  
	  public static final int	MPL = 64;
	  public static final int	LFS = 65;
	  
	  public enum CursorPosition{
		  BEGINNING,
		  MIDDLE,
		  END
	  }
	  
	  public enum State {
		  /**
		   * Declaration order fixes the ordinal() values, so inserting a constant shifts the
		   * ordinals of every constant after it.
		   */
		  NO_SONGS_OPENED, STOPPED, PLAYING, PAUSED, RECORDING, RECORDING_MIC_INPUT_LEVEL,RECORDING_VR, ENCODING_VOICE_DATA, RECOGNIZING
		}
}
