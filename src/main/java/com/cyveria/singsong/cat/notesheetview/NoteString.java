/*
 * Lays out one row of the sheet: the header after a fixed margin, then each tact side by side at
 * its own width. Before each tact is drawn, notes crossing its boundaries get SMVLegato parts so
 * ties span tacts and rows; clearLegatos removes them. setSize fixes the height for header and
 * tacts and draws once off-screen, and getPreferredColCount decides how many tacts fit in a row.
 */
package com.cyveria.singsong.cat.notesheetview;

import com.cyveria.singsong.cat.component.IDrawableObject;
import com.cyveria.websingingtutor.dataobject.Note;
import com.cyveria.websingingtutor.lib.SSModel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.HashSet;
import java.util.Set;

/**
 * Holding logic of space among the tacts inside the line and the line's size.
 */
class NoteString implements IDrawableObject {

	protected static final int HORZ_OFFSET = 10;
	

	private Dimension size;
	
	private RowHeader header;
	private Tact[] tacts;
	private boolean needRepaint = true;
	private int index;
	

	public int getIndex() {
		return index;
	}
	
	public NoteString(Tact[] tacts, RowHeader header, int index) {
		this.index = index;
		// Null entries are rejected here because draw, clearLegatos and contain use every tact
		// unchecked.
		for (Tact t : tacts) {
			if (t == null) {
				throw new RuntimeException("ogo! tact==null");
			}
		}
		this.header = header;
		this.tacts = tacts;
	}
	
	@Override
	public void draw(Graphics2D g2, int x, int y) {
		draw(g2, x, y, -1, 0);
	}
	
	public Set<LyricsRectangle> draw(Graphics2D g2, int x, int y, int key, int shift) {
		g2.setColor(Color.BLACK);
		//draw header
		int myX = x + HORZ_OFFSET;
		header.draw(g2, myX, y);
		myX = (int) (myX + header.getSize(g2).getWidth());
		SMVPoint p1 = new SMVPoint();
		// p1 and p2 are passed to every tact in the row, so legato points set while drawing one
		// tact are seen by the next.
		SMVPoint p2 = new SMVPoint(x,0);
		Set<LyricsRectangle> strings = new HashSet<LyricsRectangle>();
		//draw content
		for (int i=0; i<tacts.length;i++) {
			Tact tact = tacts[i];
			Note[] tactNotes = tact.getNotesThroughModel();
			if (tactNotes != null && tactNotes.length > 0) {
				Note firstNote = tactNotes[0];
				Note lastNote = tactNotes[tactNotes.length - 1];
				// A first note starting before this tact continues from the previous one; in the
				// row's first tact its legato starts at this tact's left edge.
				if (firstNote.getStartTime() < tact.getNumber()) {
					if (i==0) {
						//draw legato from string beginning for first note
						firstNote.setLegato(new SMVLegato(myX, true));
					} else {
						firstNote.setLegato(new SMVLegato(true));
					}
				}
				// A last note ending after the next tact's start continues onward; in the row's
				// last tact its legato ends at this tact's right edge.
				if (lastNote.getStopTime() > tact.getNumber() + 1) {
					if (i==tacts.length - 1) {
						//draw legato to string end for last note
						lastNote.setLegato(new SMVLegato(myX + (int)tact.getSize(g2).getWidth(), false),
								lastNote == firstNote); //if is single, then not draw first part
					} else {
						lastNote.setLegato(new SMVLegato(false), lastNote == firstNote); //if is single, then not draw first part
					}
				}
			}
			strings.addAll(tact.draw(g2, myX, y, key, shift, p1, p2, i==0, i==tacts.length - 1));
			myX = (int) (myX + tact.getSize(g2).getWidth());
		}
		return strings;
	}

	/**
	 * Remove current tact-through legatos from all notes inside all tacts 
	 */
	public void clearLegatos() {
		for (Tact tact : tacts) {
			for (Note note : tact.getNotesThroughModel()) {
				note.clearLegatos(false);
			}
		}
	}
	
	@Override
	public Dimension getSize(Graphics2D g2) {
		// Null until setSize is called.
		return size;
	}
	
	public int getPreferredTactsWidth(int height) {
		return Tact.getPreferredWidth(height) * tacts.length;
	}
	
	public int getPreferredHeaderWidth(int height) {
		return header.getPreferredWidth(height);
	}
	
	public int getPreferredWidth(int height) {
		return getPreferredTactsWidth(height) + getPreferredHeaderWidth(height);
	}
	
	public void setSize(Dimension size) {
		this.size = size;
		header.setHeight(size.height);
		for (Tact tact : tacts) {
			tact.setSize(size.height);
		}
		// off-screen draw so that the tacts recompute their layout
		Graphics2D g2 = (Graphics2D)new BufferedImage(size.width, size.height, BufferedImage.TYPE_3BYTE_BGR).getGraphics();
		try {
			draw(g2, 0, 0);
		} finally {
			g2.dispose();
		}
	}

	public Dimension getHeaderSize() {
		return header.getSize(null);
	}
	
	public static int getPreferredColCount(int height, int width, SSModel model, RowHeader header) {
		int colCount = 1;
		header.setHeight(height);
		int tactWidth = Tact.getPreferredWidth(height, model);
		if (tactWidth != 0) {
			// Tacts fitting after both margins and the header, at least 1; e.g. width 1000, header
			// 120 and tact 200 give 860 / 200 = 4.
			colCount = Math.max(1, (width - HORZ_OFFSET * 2 - header.getSize(null).width) / tactWidth);
		}
		return colCount;
	}
	
	public boolean contain(int tactNumber) {
		// Inclusive range of the first and last tact numbers; the array must be non-empty and in
		// ascending order.
		return tacts[0].getNumber() <= tactNumber && tacts[tacts.length - 1].getNumber() >= tactNumber;
	}
	
	public boolean contain(double currVisibleTime) {
		// Floors the time, so 3.7 is tested as tact 3.
		return contain((int)Math.floor(currVisibleTime));
	}

	public boolean isNeedRepaint() {
		return needRepaint;
	}
	
	public void setNeedRepaint(boolean needRepaint) {
		this.needRepaint = needRepaint;
	}
}
