/*
 * Holds one song row as it is read from or written to the song table. It can turn that row into a
 * selection-dialog Song whose icon paths follow the folder layout songsDir/grade
 * label/complexity/name.
 */
package com.cyveria.tir5.db;

import com.cyveria.tir5.selectsongdialog.Song;

import java.io.File;

public class DBSong  {

	private String name;
	private int grade;
	private int complexity;
	private int id;
	private double maxBBSScore;

	public DBSong(String name, int grade, int complexity, double maxBBSScore, int id) {
		this.name = name;
		this.grade = grade;
		this.complexity = complexity;
		this.maxBBSScore = maxBBSScore;
		this.id = id;
	}

	/**
	 * Sets id to -1; addSong in TIR5Database never writes the id column, so this form fits songs
	 * that are about to be inserted.
	 */
	public DBSong(String name, int grade, int complexity, double maxBBSScore) {
		this(name, grade, complexity, maxBBSScore, -1);
	}

	public String getName() {
		return name;
	}

	public int getGrade() {
		return grade;
	}

	public int getComplexity() {
		return complexity;
	}

	public int getId() {
		return id;
	}

	public double getMaxBBSScore() {
		return maxBBSScore;
	}	
	
	public Song toSong(String songsDir){
		// A negative grade yields the folder label "Warm Up", otherwise "Level N"; for example,
		// grade 3 gives "Level 3".
		String grade;
		if( getGrade() < 0){
			grade  = "Warm Up";
		} else {
			grade = "Level " + getGrade();
		}
		// A code that matches none of the five constants, such as 7, stays Easy, and the chosen
		// enum value's string form becomes the complexity folder segment.
		Song.SongComplexity complexity = Song.SongComplexity.Easy;
		if(  getComplexity() == TIR5DatabaseOptions.COMPLEXITY_EASY)
			complexity = Song.SongComplexity.Easy;
		if(getComplexity() == TIR5DatabaseOptions.COMPLEXITY_MEDIUM )
			complexity =  Song.SongComplexity.Medium;
		if( getComplexity() == TIR5DatabaseOptions.COMPLEXITY_HARD )
			complexity=  Song.SongComplexity.Hard;
		if( getComplexity() == TIR5DatabaseOptions.COMPLEXITY_WARMUP )
			complexity=  Song.SongComplexity.Warmup;
		if (getComplexity() == TIR5DatabaseOptions.COMPLEXITY_IMPORTS)
			complexity=  Song.SongComplexity.Imports;
		// Example: songsDir "songs", grade 2 and name "Lullaby" give songs/Level
		// 2/<complexity>/Lullaby with the platform separator, and both icon files are looked up
		// inside that folder.
		String songDir = songsDir 
				+ File.separator + grade
				+ File.separator + complexity
				+ File.separator + getName();
	
		return new Song(  songDir + File.separator + "song_icon.png", 
				songDir + File.separator + "song_icon_f.png", 
				getName(), 
				"public", 
				grade ,
				complexity,
				getMaxBBSScore(),
				getId());
	}
	@Override
	public String toString() {
		return "DBSong[" + name + " grade=" + grade + " complexity=" + complexity + " maxScore=" + maxBBSScore +  "]";
	}


}
