/*
 * An enum of five fixed vocal ranges, each a top and bottom note number, plus CUSTOM, whose notes
 * are overwritten at runtime. A range packs into one int as top*100+bottom, so TENOR is 6950.
 * getVRByNumber unpacks that int and returns the matching constant, or else reconfigures and
 * returns the single shared CUSTOM constant. Each range draws itself through IDrawableObject as
 * "bottom to top" with its name underneath, using lazily built Note objects that are cleared
 * whenever custom values change.
 */
package com.cyveria.singsong.cat;

import com.cyveria.singsong.cat.component.AlignManager;
import com.cyveria.singsong.cat.component.CATComponentFactory;
import com.cyveria.singsong.cat.component.IDrawableObject;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public enum VocalRange implements IDrawableObject {

	BASS("Bass", 59, 40),
	BARITONE("Baritone", 64, 45),
	TENOR("Tenor", 69, 50),
	
	ALTO("Alto", 72, 52),
	SOPRANO("Soprano", 76, 57), 
	CUSTOM("Custom", -1,-1);

	private static final Log log = LogFactory.getLog(VocalRange.class);
	private String name;

	private int topNote;
	private int bottomNote;

	/**
	 * Cached drawables built on first draw or getSize from topNote and bottomNote;
	 * setCustomVocalRange resets them to null so they are rebuilt.
	 */
	private Note drawableTopNote;
	private Note drawableBottomNote;
	
	VocalRange(String name, int topNote, int bottomNote) {
		this.name = name;
		this.topNote = topNote;
		this.bottomNote = bottomNote;
	}

	public String toString() {
		return name;
	}

	public String getName() {
		return name;
	}

	public int getTopNote() {
		return topNote;
	}

	public int getBottomNote() {
		return bottomNote;
	}

	/**
	 * For example, 6950 gives 69 > 50, which is valid, while 5069 is not.
	 */
	public static boolean isValid(int range) {
		int topNote = range/100;
		int bottomNote = range%100;
		return topNote>bottomNote;
	}

	
	/**
	 * A zero note only prints a stack trace; the values are still applied. This mutates the enum
	 * constant, so every holder of CUSTOM sees the new notes.
	 */
	private void setCustomVocalRange(int topNote, int bottomNote) {
		if (topNote == 0 || bottomNote == 0)
			try {
				throw new Exception("0 VR");
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		this.topNote = topNote;
		this.bottomNote = bottomNote;
		drawableBottomNote = null;
		drawableTopNote = null;
	}
	

	/**
	 * The packing only round-trips while bottomNote is below 100.
	 */
	public int getVRNumber() {
		return topNote * 100 + bottomNote;
	}
		
	public static VocalRange getVRByNumber(int topNote, int bottomNote) {
		// An inverted range is only reported with a stack trace; lookup continues with the given
		// values.
		if (topNote<= bottomNote){
			try {
				throw new Exception("Incorrect VocalRange topNote="+topNote+" < bottomNote="+bottomNote);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		for (VocalRange vr : values()) {
			if (vr.getBottomNote() == bottomNote &&
					vr.getTopNote() == topNote) {
				return vr;
			}
		}
		// No standard constant matched, so the shared CUSTOM instance is reconfigured. Any earlier
		// CUSTOM reference changes with it.
		VocalRange customVR = VocalRange.CUSTOM;
		customVR.setCustomVocalRange(topNote, bottomNote);
		return customVR;
		}
	
	/**
	 * For example, 6450 splits into 64 and 50, matches no constant, and returns CUSTOM holding
	 * 64/50.
	 */
	public static VocalRange getVRByNumber(int range) {
		int topNote = range/100;
		int bottomNote = range%100;
		
		return getVRByNumber(topNote, bottomNote);	
	}

	/**
	 * The integer midpoint of the user's notes is compared with thresholds halfway between
	 * neighbouring midpoints: 64 for soprano/alto, 60 for alto/tenor, 57 for tenor/baritone and 52
	 * for baritone/bass. A user range of 70/50 has midpoint 60, which is not above 60 but is above
	 * 57, so the result is TENOR.
	 */
	public static VocalRange getClosestStandardVR(VocalRange usersVR) {
		int middle = (usersVR.getTopNote()+ usersVR.getBottomNote())/2;
		VocalRange closestVR;
		if (middle > (SOPRANO.getTopNote()+SOPRANO.getBottomNote() + ALTO.getTopNote()+ALTO.getBottomNote())/4) {
			closestVR = SOPRANO;
		} else if (middle > (ALTO.getTopNote()+ALTO.getBottomNote()+TENOR.getTopNote()+TENOR.getBottomNote())/4) {
			closestVR = ALTO;
		} else if (middle > (TENOR.getTopNote()+TENOR.getBottomNote()+BARITONE.getTopNote()+BARITONE.getBottomNote())/4) {
			closestVR = TENOR;
		} else if (middle > (BARITONE.getTopNote()+BARITONE.getBottomNote()+BASS.getTopNote()+BASS.getBottomNote())/4) {
				closestVR = BARITONE;
		} else {
			closestVR = BASS;
		}
		return closestVR;
	}

	public boolean isNotCustom() {
		return (this != CUSTOM);
	}
	
	private void initializeNotesIfRequired(){
		if (drawableTopNote==null) {
			drawableTopNote = new Note (CATConstants.notes[topNote%12], 
					CATConstants.getNoteIndex(topNote));
		}
			
		if (drawableBottomNote==null) {
			drawableBottomNote = new Note (CATConstants.notes[bottomNote%12], 
					CATConstants.getNoteIndex(bottomNote));
		}	
	}
	
	/**
	 * The bottom note is drawn at x, " to " follows it, and the top note is drawn after " to ".
	 * The name goes on the next line, starting again at x.
	 */
	public void draw(Graphics2D g2, int x, int y) {
		initializeNotesIfRequired();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		CATComponentFactory.getInstance();
		CATComponentFactory.setToDefault(g2);
		Rectangle2D rect = AlignManager.getStringBounds(" to ", g2);
		AlignManager.alignLeft(x+drawableBottomNote.getSize(g2).getWidth(), rect);
		AlignManager.alignTop(y, rect);
		
		drawableBottomNote.draw(g2, x, y);
		g2.drawString(" to ",(int)rect.getMinX(), (int)rect.getMaxY());
	
		drawableTopNote.draw(g2, (int) rect.getMaxX(), y);
		
		Rectangle2D rect2 = AlignManager.getStringBounds(name,g2);
		AlignManager.alignTop(rect.getMaxY(), rect2);
		AlignManager.alignLeft(x, rect2);
		g2.drawString(name,(int)rect2.getMinX(), (int)rect2.getMaxY());
		
	}

	/**
	 * A note letter followed by its index number, which is drawn in the F_INDEX font.
	 */
	private class Note implements IDrawableObject {
		private String letter;
		private int num;

		public Note(String letter, int num) {
			this.letter = String.valueOf(letter);
			this.num = num;
		}

		public void draw(Graphics2D g2, int x, int y) {

			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);
			CATComponentFactory.getInstance();
			CATComponentFactory.setToDefault(g2);

			Rectangle rect = AlignManager.getStringBounds(letter, g2);
			AlignManager.alignTop(y, rect);
			AlignManager.alignLeft(x, rect);
			g2.drawString(letter, (int) rect.getMinX(), (int) rect.getMaxY());
			// The index starts right after the letter's measured width and shares its baseline.
			int newX = (int) rect.getWidth() + x;
			g2.setFont(CATComponentFactory.F_INDEX);
			g2.drawString(String.valueOf(num), newX, (int) rect.getMaxY());
			
			// Restores the default font after the switch to F_INDEX, so later drawing is
			// unaffected.
			CATComponentFactory.getInstance();
			CATComponentFactory.setToDefault(g2);
		}

		public Dimension getSize(Graphics2D g2) {

			CATComponentFactory.getInstance();
			CATComponentFactory.setToDefault(g2);
			Rectangle2D rect = AlignManager.getStringBounds(letter, g2);
			int width = (int) rect.getWidth();
			int height = (int) rect.getHeight();
			rect = AlignManager.getStringBounds(String.valueOf(num), g2);
			width += rect.getWidth();
			height = (int) Math.max(height, rect.getHeight());

			return new Dimension(width, height);
		}

		public String toString() {
			return letter + num;
		}
		
		@Override
		public boolean equals(Object o) {
			if (!(o instanceof Note)) return false;
			Note n = (Note) o;
			if(n.num == num && n.letter.equals(letter)) {
				return true;
			} else {
				return false;
			}
			
		}
		
	}

	/**
	 * Width is both notes plus " to ", and height is one note line plus the name line, matching
	 * the layout in draw.
	 */
	public Dimension getSize(Graphics2D g2) {
		initializeNotesIfRequired();
		CATComponentFactory.getInstance();
		CATComponentFactory.setToDefault(g2);
		Rectangle2D rect1 = AlignManager.getStringBounds(" to ",g2);
		Rectangle2D rect2 = AlignManager.getStringBounds(name,g2);
		Dimension d = new Dimension();
		Dimension note1Dim = drawableBottomNote.getSize(g2);
		Dimension note2Dim = drawableTopNote.getSize(g2);
		d.width = (int)(note1Dim.getWidth()+note2Dim.getWidth()+rect1.getWidth());
		d.height = (int)(note1Dim.getHeight() + rect2.getHeight());
		return d;
	}
}
