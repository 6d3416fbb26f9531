package com.cyveria.singsong.cat.notesheetview;

import com.cyveria.websingingtutor.dataobject.Note;

import java.awt.Rectangle;

/**
 * The bounds of one drawn lyric, with its text and the note it is sung on.
 */
public class LyricsRectangle extends Rectangle {

	private String text;
	private Note note;

	public LyricsRectangle(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	/**
	 * Null until the tact assigns the note.
	 */
	public Note getNote() {
		return note;
	}

	public void setNote(Note note) {
		this.note = note;
	}

	/**
	 * Moves the rectangle so that its top left corner is at x, y.
	 */
	public void update(int x, int y) {
		setLocation(x, y);
	}
}
