/*
 * Draws note heads, stems, augmentation dots, accidentals and rests from one shared instance whose
 * images are rescaled together by initImagesSize. Callers size it to a staff line spacing, then
 * call drawNote, drawPause or drawSymbol with positions computed in NoteLines; drawNote uses
 * drawSymbol for the accidental and returns the width it consumed. The instance also holds the
 * song key that RowHeader reads, and the pitch shift that evalIncreaseValueBYnotes computes and
 * NoteLines.getPositionForSPLPoint adds to every pitch.
 */
package com.cyveria.singsong.cat.notesheetview;

import com.cyveria.singsong.cat.component.ImageFactory;
import com.cyveria.websingingtutor.dataobject.Legato;
import com.cyveria.websingingtutor.dataobject.Note;
import com.cyveria.websingingtutor.dataobject.SongKey;
import com.cyveria.websingingtutor.dataobject.TripletType;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NoteFactory {
	
	private static final Log log = LogFactory.getLog(NoteFactory.class);
	
	public static final int LENGTH_2_1 = -2;
	public static final int LENGTH_1_1 = 1;
	public static final int LENGTH_1_2 = 2;
	public static final int LENGTH_1_4 = 4;
	public static final int LENGTH_1_8 = 8;
	public static final int LENGTH_1_16 = 16;
	public static final int LENGTH_1_32 = 32;
	
	public final static Dimension baseNoteImageSize = new Dimension();
	
	private Image note_4_64;
	private Image note_2;
	private Image note_1;
	
	/**
	 * Line spacing the images are currently scaled to; -1 means none yet, so the first
	 * initImagesSize call never returns early.
	 */
	private int noteHeight = -1;
	
	private static NoteFactory instance = new NoteFactory();
	
	/**
	 * Keyed by inverse length (1, 2, 4 up to 32); each value is the stem-and-flag image for that
	 * length, drawn apart from the head.
	 */
	private Map<Integer, Image> noteLengthImages = new HashMap<Integer, Image>(); 
	private Map<Integer, Image> pauseLengthImages = new HashMap<Integer, Image>();
	private Map<Integer, Image> keyImages = new HashMap<Integer, Image>();
	private int dotSize = 1;
	
	private SongKey songKey = new SongKey();
	
	private int increaseValue = 0;
	
	private NoteFactory() {
		ImageFactory.getInstance();
		initImagesSize(100);
	}

	/**
	 * Rescales every image so a whole-note head is lineHeight pixels tall; asking for the current
	 * height again returns at once, so callers may call it before each measurement.
	 */
	public void initImagesSize(int lineHeight) {
		if (noteHeight == lineHeight) {
			return;
		}
		noteHeight = lineHeight;
		// All other images use this same factor rather than their own height, which keeps their
		// proportions to the head; e.g. a 50 px head image and lineHeight 10 give 0.2.
		double scale = (double)noteHeight / ImageFactory.getInstance().getImage("notesheet/full_note.png").getHeight(null);
		if (scale <= 0) {
			log.error(String.format("WARNING! scale <= 0 : %f", scale));
		}
		
		note_1 = ImageFactory.getScaledInstanceByHeight("notesheet/full_note.png", noteHeight);
		note_2 = ImageFactory.getScaledInstanceByHeight("notesheet/half_note.png", noteHeight);
		note_4_64 = ImageFactory.getScaledInstanceByHeight("notesheet/4_64_note.png", noteHeight);
		
		// A whole note has no stem, so length 1 maps to a 1x1 transparent image; drawNote's null
		// check passes and nothing visible is drawn.
		noteLengthImages.put(1, new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB));
		noteLengthImages.put(2, ImageFactory.getScaledInstance("notesheet/note_1_2.png", scale));
		noteLengthImages.put(4, ImageFactory.getScaledInstance("notesheet/note_1_4.png", scale));
		noteLengthImages.put(8, ImageFactory.getScaledInstance("notesheet/note_1_8.png", scale));
		noteLengthImages.put(16, ImageFactory.getScaledInstance("notesheet/note_1_16.png", scale));
		noteLengthImages.put(32, ImageFactory.getScaledInstance("notesheet/note_1_32.png", scale));
		
		pauseLengthImages.put(4, ImageFactory.getScaledInstance("notesheet/pause_1_4.png", scale));
		pauseLengthImages.put(8, ImageFactory.getScaledInstance("notesheet/pause_1_8.png", scale));
		pauseLengthImages.put(16, ImageFactory.getScaledInstance("notesheet/pause_1_16.png", scale));
		pauseLengthImages.put(32, ImageFactory.getScaledInstance("notesheet/pause_1_32.png", scale));

		keyImages.put(1, ImageFactory.getScaledInstance("notesheet/sharp_key.png", scale));
		keyImages.put(-1, ImageFactory.getScaledInstance("notesheet/flat_key.png", scale));
		keyImages.put(-2, ImageFactory.getScaledInstance("notesheet/undo_key.png", scale));
		dotSize = Math.max(note_1.getWidth(null) / 5, 1);
	}
	
	/**
	 * Draws the note (with its accidental, stem, dot, triplet part and legatos) at the given position
	 * and returns the width of the note including the accidental.
	 * @param g2
	 * @param pos
	 * @param note
	 * @param p
	 * @param triplet
	 * @param nf
	 * @return
	 */
	public int drawNote(Graphics2D g2, NoteLines.SymbolPosition pos, Note note, SMVPoint p, Triplet triplet, Font nf) {
		TripletType tripletType = note.getTriplet();
		// At line < 2 (below the middle line) the stem is mirrored to point up from the head's
		// right side; otherwise it hangs down from the left side.
		boolean needRotateLength = pos.line < 2;
		Image noteLengthImage = noteLengthImages.get(pos.inverseLength);
		Image baseNoteImage;
		AffineTransform transform = new AffineTransform();
		int keyImgWidth = 0;
		if (pos.inverseLength == 1) {
			baseNoteImage = note_1;
		} else if (pos.inverseLength == 2) {
			baseNoteImage = note_2;
		} else {
			baseNoteImage = note_4_64;
		}
		int imgY = pos.y + baseNoteImage.getHeight(null)/2;
		int imgX = pos.x;
		
		// The accidental is drawn first at pos.x and the head is pushed right by its width; code 0
		// adds no width.
		keyImgWidth = drawSymbol(g2, pos.x, pos.y, pos.key, true);
		imgX += keyImgWidth;

		if (noteLengthImage == null) {
			throw new RuntimeException("unsuppoted length of note");
		}

		// Stem anchors: right at 15/16 of the head width and a quarter of its height from the top,
		// left at 1/32 of the width and a quarter from the bottom; e.g. a 32 px wide head gives
		// imgX + 30 and imgX + 1.
		double stickXright = imgX +  15 * baseNoteImage.getWidth(null)/16;
		double stickXleft = imgX + baseNoteImage.getWidth(null)/32;
		double stickYright = imgY - 3*baseNoteImage.getHeight(null)/4;
		double stickYleft = imgY - baseNoteImage.getHeight(null)/4;
		if (needRotateLength) {
			transform.translate(stickXright, stickYright);
			transform.scale(1, -1);
		} else {
			transform.translate(stickXleft, stickYleft);			
		}

		g2.drawImage(baseNoteImage, imgX, imgY - baseNoteImage.getHeight(null), null);
		// Triplet notes get no stem here; their anchors go into the shared Triplet, which is drawn
		// when the ENDING note arrives, so triplet must be non-null for any note in a triplet.
		if (tripletType.equals(TripletType.NONE)) 
			g2.drawImage(noteLengthImage, transform, null);
		else {
			//common for triplet
			triplet.setUp(needRotateLength);
			if (tripletType.equals(TripletType.BEGINNING)) { //beginning
				triplet.setBeginningUp(new Point((int)stickXright, (int)stickYright));
				triplet.setBeginningDown(new Point((int)stickXleft, (int)stickYleft));
			} else if (tripletType.equals(TripletType.MIDDLE)) { //middle 
				triplet.setMiddleUp(new Point((int)stickXright, (int)stickYright));
				triplet.setMiddleDown(new Point((int)stickXleft, (int)stickYleft));
			} else if (tripletType.equals(TripletType.ENDING)) { //ending of triplet
				triplet.setEndingUp(new Point((int)stickXright, (int)stickYright));
				triplet.setEndingDown(new Point((int)stickXleft, (int)stickYleft));
				// draw triplet
				triplet.performWizeScale(dotSize);
				//set new font
				Font f = g2.getFont();
				g2.setFont(nf);
				triplet.draw(g2);
				//set old font
				g2.setFont(f);
				triplet.erase();
			}
		}
				
		if (pos.addtionalLength) {
			g2.fillOval(imgX + baseNoteImage.getWidth(null) + 3, imgY - baseNoteImage.getHeight(null)/2 - dotSize/2, dotSize, dotSize);		
		}
		//actual offset
		Point2D p1 = new Point2D.Double(imgX + baseNoteImage.getWidth(null)/2, needRotateLength ? pos.y + baseNoteImage.getHeight(null) : pos.y - baseNoteImage.getHeight(null));
		// The legato anchor is the head's horizontal centre, one head height on the side opposite
		// the stem; every legato must be an SMVLegato or the cast fails.
		for (Legato legato : note.getLegatos()) {
			((SMVLegato)legato).draw(p1, p, needRotateLength, g2);
		}
		//output coordinate for next note (if exists)
		if (p != null) {
			p.setLocation(p1);
		}
		
		return baseNoteImage.getWidth(null) + keyImgWidth;
	}
	
	/**
	 * Whole rests fill a rectangle hanging below y, half rests one sitting on y, and 4 to 32 are
	 * images centred on y; any other length throws. The dot is placed as in drawNote.
	 */
	public void drawPause(Graphics2D g2, int x, int y, double line, int inverseLength, boolean increaseLength) {
		Color col = g2.getColor();
		int length;
		int height = 0;
		if (inverseLength == 1) {
			g2.fillRect(x, y, noteHeight, noteHeight/2);
			length = noteHeight;
			height = noteHeight/2;
		} else if (inverseLength == 2) {
			g2.fillRect(x, y - noteHeight/2, noteHeight, noteHeight/2);
			length = noteHeight;
			height = noteHeight/2;
		} else {
			Image img = pauseLengthImages.get(inverseLength);
			if (img == null) {
				throw new RuntimeException("Incorrect length");
			}
			g2.drawImage(img, x, y - img.getHeight(null)/2, null);
			length = img.getWidth(null);
			height = img.getHeight(null);
		}
		if (increaseLength) {
			g2.fillOval(x + length + 3, y - height/2 - dotSize/2, dotSize, dotSize);
		}
		g2.setColor(col);
	}
	
	/**
	 * Returns the drawn width; code 0 draws nothing and returns 0, and an unknown code throws.
	 * isAlignLeft puts the image's left edge at x, otherwise its right edge.
	 */
	public int drawSymbol(Graphics2D g2, int x, int lineY, int symbolCode, boolean isAlignLeft) {
		if (symbolCode == 0) return 0;
		Image img = keyImages.get(symbolCode);
		if (img == null) {
			throw new RuntimeException("Incorrect symbol code");
		}
		int imgX;
		if (isAlignLeft) {
			imgX = x;
		} else {
			imgX = x - img.getWidth(null);
		}
		int imgY = lineY - img.getHeight(null)/2;
		// Codes 1 and -2 are centred on lineY; -1 is raised so lineY lies a quarter of its height
		// above its bottom, e.g. a 20 px image gets its top at lineY - 15.
		if (symbolCode == 1 || symbolCode == -2) {
			imgY = lineY - img.getHeight(null)/2;
		} else {
			imgY = lineY + img.getHeight(null)/4 - img.getHeight(null);
		}
		g2.drawImage(img, imgX, imgY, null);
		return img.getWidth(null);
	}
	
	public static NoteFactory getInstance() {
		return instance;
	}

	/**
	 * Width of the wider of the sharp and flat images.
	 */
	public int getKeyWidth() {
		return Math.max(keyImages.get(1).getWidth(null), keyImages.get(-1).getWidth(null));
	}

	public SongKey getSongKey() {
		return songKey;
	}
	
	public void setSongKey(SongKey songKey) {
		this.songKey = songKey;
	}
	
	public int getIncreaseValue() {
		return increaseValue;
	}
	
	public void setIncreaseValue(int increaseValue) {
		this.increaseValue = increaseValue;
	}
	
	/**
	 * Only notes of type 1 count. The shift brings the highest pitch down to 93 or the lowest up
	 * to 48, the latter winning if both apply; e.g. pitches 60 to 98 give -5. Returns whether the
	 * range is under 45. With no counted notes the extremes keep their start values and the
	 * subtraction wraps to 1, so the result is true and the shift 0.
	 */
	public boolean evalIncreaseValueBYnotes(Note[] notes) {
		int minPitch = Integer.MAX_VALUE;
		int maxPitch = Integer.MIN_VALUE;
		for (Note note: notes) {
			if (note.getType() == 1L) {
				int pitch = note.getPitchCode();
				minPitch = Math.min(pitch, minPitch);
				maxPitch = Math.max(pitch, maxPitch);
			
			}
		}
		int range = maxPitch - minPitch;
		boolean rangeOk = range < 45;
		increaseValue = 0;
		if (maxPitch > 93) {
			increaseValue = 93 - maxPitch;
		}
		if (minPitch < 48) {
			increaseValue = 48 - minPitch;
		}
		return rangeOk;
	}
	
}
