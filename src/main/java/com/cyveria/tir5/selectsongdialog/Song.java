package com.cyveria.tir5.selectsongdialog;

/**
 * A song as the program opens it: its name, folder parts and maximum score.
 */
public class Song {

	/**
	 * The constant names are the folder names under a grade folder.
	 */
	public enum SongComplexity {
		Warmup, Easy, Medium, Hard, Imports
	}

	private String name;
	private String grade;
	private SongComplexity complexity;
	private double maxScore;
	private int id;

	public Song(String iconPath, String focusedIconPath, String name, String access, String grade,
			SongComplexity complexity, double maxScore, int id) {
		this.name = name;
		this.grade = grade;
		this.complexity = complexity;
		this.maxScore = maxScore;
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public String getGrade() {
		return grade;
	}

	public SongComplexity getComplexity() {
		return complexity;
	}

	public int getId() {
		return id;
	}

	public double getMaxScore() {
		return maxScore;
	}
}
