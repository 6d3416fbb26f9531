/*
 * Holds settings as a mutable bean: a temp audio folder, encoding formats for voice and sample
 * files, and several on/off switches, all read and written through plain getters and setters.
 * Three static factory methods build preset instances. getTIRConfiguration and
 * getTIR3Configuration set identical values, choosing OGG and a starting tone, while
 * getDVConfiguration chooses MP3, encoding after recording stops and no tone. None of the
 * factories sets libraryPath, so it stays null until setLibraryPath is called.
 */
package com.cyveria.websingingtutor.lib;

public class SSConfiguration {
	/**
	 * Each constant carries a file extension that includes the leading dot, so
	 * Format.OGG.toString() yields ".ogg" and can be appended straight to a base file name.
	 */
	public enum Format {
		MP3(".mp3"),
		OGG(".ogg");
		Format(String extension){
			this.extension = extension;
		}
		private String extension;
		@Override
		public String toString() {
			return extension;
		}
	}
	private String audioTempFolder;
	private Format voiceFileEncodingFormat;
	private Format sampleFileEncodingFormat;
	private boolean enableVoiceEncodingAfterRecordStopped;
	private boolean playStartingTone;
	private boolean singingRecornizingEnabled;
	private String libraryPath;
	/**
	 * This is the only field with an initializer; every other boolean starts false and every
	 * reference starts null until a setter or factory assigns it.
	 */
	private boolean startMicThreadOnInit = true;
	
	//Getters start
	
	public Format getVoiceFileEncodingFormat() {
		return voiceFileEncodingFormat;
	}
	public Format getSampleFileEncodingFormat() {
		return sampleFileEncodingFormat;
	}
	public boolean isEnableVoiceEncodingAfterRecordStopped() {
		return enableVoiceEncodingAfterRecordStopped;
	}
	public String getAudioTempFolder(){
		return audioTempFolder;
	}
	public boolean getPlayStartingTone(){
		return playStartingTone;
	}
	public boolean isSingingRecornizingEnabled() {
		return singingRecornizingEnabled;
	}
	public String getLibraryPath() {
		return libraryPath;
	}
	
	//Getters end
	
	//Setters start
	
	public void setLibraryPath(String libraryPath) {
		this.libraryPath = libraryPath;
	}
	public void setSingingRecornizingEnabled(boolean singingRecornizingEnabled) {
		this.singingRecornizingEnabled = singingRecornizingEnabled;
	}
	public void setPlayStartingTone(boolean playStartingTone){
		this.playStartingTone = playStartingTone;
	}
	public void setAudioTempFolder(String audioTempFolder){
		this.audioTempFolder = audioTempFolder;
	}
	public void setVoiceFileEncodingFormat(Format voiceFileEncodingFormat) {
		this.voiceFileEncodingFormat = voiceFileEncodingFormat;
	}
	
	public void setSampleFileEncodingFormat(Format sampleFileEncodingFormat) {
		this.sampleFileEncodingFormat = sampleFileEncodingFormat;
	}
	
	public void setEnableVoiceEncodingAfterRecordStopped(
			boolean enableVoiceEncodingAfterRecordStopped) {
		this.enableVoiceEncodingAfterRecordStopped = enableVoiceEncodingAfterRecordStopped;
	}

	//Setters end
	
	//Factory methods
	public static SSConfiguration getTIRConfiguration(String audioTempFolder){
		// Fields are assigned directly rather than through setters, and startMicThreadOnInit keeps
		// its initializer value true.
		SSConfiguration result = new SSConfiguration();
		result.audioTempFolder = audioTempFolder;
		result.enableVoiceEncodingAfterRecordStopped = false;
		result.sampleFileEncodingFormat = Format.OGG;
		result.voiceFileEncodingFormat = Format.OGG;
		result.playStartingTone = true;
		result.singingRecornizingEnabled = false;
		return result;
	}
	public static SSConfiguration getTIR3Configuration(String audioTempFolder){
		SSConfiguration result = new SSConfiguration();
		result.audioTempFolder = audioTempFolder;
		result.enableVoiceEncodingAfterRecordStopped = false;
		result.sampleFileEncodingFormat = Format.OGG;
		result.voiceFileEncodingFormat = Format.OGG;
		result.playStartingTone = true;
		result.singingRecornizingEnabled = false;
		return result;
	}
	
	public static SSConfiguration getDVConfiguration(String audioTempFolder){
		SSConfiguration result = new SSConfiguration();
		result.audioTempFolder = audioTempFolder;
		// Unlike the other two presets, this one turns encoding after record stop on and the
		// starting tone off.
		result.enableVoiceEncodingAfterRecordStopped = true;
		result.sampleFileEncodingFormat = Format.MP3;
		result.voiceFileEncodingFormat = Format.MP3;
		result.playStartingTone = false;
		result.singingRecornizingEnabled = false;
		return result;
	}
	public boolean isStartMicThreadOnInit() {
		return startMicThreadOnInit;
	}
	public void setStartMicThreadOnInit(boolean startMicThreadOnInit) {
		this.startMicThreadOnInit = startMicThreadOnInit;
	}
}
