/*
 * Draws one measure of a sheet-music view and its sung-pitch curve. The measure covers model time
 * tactNumber to tactNumber + 1. The full draw overload asks the superclass to draw the staff, then
 * draws the 1-based measure number, then the model's notes for this measure. Those notes are first
 * clipped to the measure and split into tied pieces, then drawn with lyrics, hyphens and
 * underscore runs. Rests are drawn in the gaps between notes, and finally a line through the
 * model's SPL points. Lyric text passes through AlignManager and is confirmed or aborted at the
 * end of drawNotes. drawNewSPLPoints needs an initialised context and continues from lastSPLPoint,
 * which drawGraph also updates. The static standartSize is shared by all instances, and each
 * instance scales its fonts relative to it.
 */
package com.cyveria.singsong.cat.notesheetview;

import com.cyveria.singsong.cat.component.AlignManager;
import com.cyveria.singsong.cat.component.CATComponentFactory;
import com.cyveria.singsong.cat.pitchview.GConst;
import com.cyveria.websingingtutor.dataobject.Legato;
import com.cyveria.websingingtutor.dataobject.Note;
import com.cyveria.websingingtutor.dataobject.SPLPoint;
import com.cyveria.websingingtutor.lib.SSEvents;
import com.cyveria.websingingtutor.lib.SSModel;

import java.awt.BasicStroke;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Tact extends NoteLines {

	private static final Log log = LogFactory.getLog(Tact.class);

	public final static Dimension SIZE_NORMAL = new Dimension(180, 120);
	public final static Dimension SIZE_LONG = new Dimension(240, 120);
	public final static Dimension SIZE_LONGER = new Dimension(300, 120);

	final boolean last;
	
	/**
	 * Just under 1/32, so a thirty-second note or rest whose computed length is slightly rounded
	 * down is still drawn, while anything shorter is skipped.
	 */
	public final static double DURATION_MIN = 1 / Math.pow(2, 5) - 1 / Math.pow(2, 20);

	/**
	 * Shared by every instance; getter and setter copy the Dimension, so callers cannot change the
	 * shared value through a returned or passed object.
	 */
	private static Dimension standartSize = (Dimension) SIZE_LONGER.clone();

	public static Dimension getStandartSize() {
		return (Dimension) standartSize.clone();
	}

	public static void setStandartSize(Dimension size) {
		standartSize = (Dimension) size.clone();
	}

	private SSModel model;
	private Note[] notes;
	/**
	 * End of the pitch curve drawn so far; drawGraph sets it to the measure's last point, and
	 * drawNewSPLPoints continues the path from it and advances it.
	 */
	private SPLPoint lastSPLPoint = null;
	private Dimension size = new Dimension();
	/**
	 * Scale from standartSize to this measure's size, applied to both fonts.
	 */
	private AffineTransform trans;
	private final static double EPS = 0.00001;

	private Font textFont = CATComponentFactory.getTactFont();
	private Font tactNumberTextFont = GConst.SMV_MEASURE_NUMBER_FONT;
	private final Font baseFont;
	private final Font tactNumberBaseFont = GConst.SMV_MEASURE_NUMBER_FONT;

	/**
	 * Pixel width of the measure number plus 5, set by drawNumber and read by drawNotes to keep
	 * high notes clear of the number, so drawNumber must run first.
	 */
	private int numberStringWidth;
	static final int interTextDelta = 3;

	/**
	 * Starts at standartSize, so the initial transform is the identity and the fonts keep their
	 * base size.
	 */
	public Tact(int tactNumer, SSModel model, boolean last, Shallowness shallowness) {
		super();
		this.last = last;
		this.tactNumber = tactNumer;
		this.model = model;
		baseFont = CATComponentFactory.getTactFont(shallowness);
		setSize(standartSize);
	}

	@Override
	public void draw(Graphics2D g2, int x, int y) {
		super.draw(g2, x, y, true, last);
		// The full overload asks the superclass to draw the staff as well; key -1, shift 0 and no
		// lyric points mean no transposition and no cross-measure hyphens or underscores.
		draw(g2, x, y, -1, 0, null, null, false, false);
	}

	public List<LyricsRectangle> draw(Graphics2D g2, int x, int y, int key, int shift, SMVPoint lPoint,
			SMVPoint llPoint, boolean firstInString, boolean lastInString) {

		super.draw(g2, x, y, true, last);

		// Отрисовываем нотный стан и номер такта
		notes = model.getTactNotes(tactNumber);
		// Reloaded on every draw, so processNotes and drawPauses work on this measure's current
		// notes rather than on a copy from an earlier call.
		songKey = NoteFactory.getInstance().getSongKey();

		// Must run before drawNotes and drawPauses, which both read the clipped and split array it
		// leaves in notes.
		processNotes();
		g2.setFont(tactNumberTextFont);
		drawNumber(g2, x, y);

		g2.setFont(textFont);
		List<LyricsRectangle> strings = drawNotes(g2, x, y, key, shift, lPoint, llPoint, firstInString, lastInString);
		drawPauses(g2, x, y);

		drawGraph(g2, x, y, shift);

		return strings;
	}

	public void drawCursor(Graphics2D g2, SPLCursor splCursor, double time) {
		Dimension cursorSize = splCursor.getSize(g2);

		cursorSize.height = (int) getSize(g2).getHeight();
		// Centres the cursor on the time's fraction of the measure width; for example, time 3.5 in
		// measure 3 of width 300 with a 10-px cursor gives context.x + 145.
		int x = (int) ((double) context.x + (time - tactNumber) * getSize(g2).getWidth() - cursorSize.getWidth() / 2);
		Shape clip = g2.getClip();
		// The clip limits the cursor to its own column and is restored afterwards, so later
		// drawing is not clipped.
		g2.setClip(x, context.y, cursorSize.width, cursorSize.height);
		splCursor.draw(g2, x, context.y);
		g2.setClip(clip);

	}

	/**
	 * Draws the new SPL points that fall into this tact.
	 * 
	 * @param g2
	 * @param newSPLPoints
	 * @param shift
	 * @return the area covered by the drawn points
	 */
	public Rectangle drawNewSPLPoints(Graphics2D g2, Collection<SPLPoint> newSPLPoints, int shift) {
		// context.x stays -1 until the measure has been laid out, and the point positions below
		// are computed from context.
		if (context.x == -1)
			throw new RuntimeException("" + this + " : Context not inited!, context=" + context);

		// Starts at the context origin and grows to take in every drawn point, giving the area the
		// caller has to repaint.
		Rectangle clipRect = new Rectangle(context.x, context.y, 0, 0);

		GeneralPath newSPLPointGraph = new GeneralPath();

		g2.setStroke(new BasicStroke(2));
		g2.setColor(GConst.SMV_SPL_COLOR);
		newSPLPointGraph.reset();

		Iterator<SPLPoint> iter = newSPLPoints.iterator();
		// On the first call the collection's first point becomes the start; an empty collection
		// then makes next() throw NoSuchElementException.
		if (lastSPLPoint == null)
			lastSPLPoint = iter.next();

		SymbolPosition pos = getPositionForSPLPoint(context.x, context.y, lastSPLPoint, false, -1, shift);
		newSPLPointGraph.moveTo(pos.x, pos.y);
		clipRect.add(pos.x, pos.y);

		boolean drawLineTo = false;
		while (iter.hasNext()) {
			lastSPLPoint = iter.next();
			// Points before the measure are skipped; iteration stops at the first point after its
			// end, and that point is left in lastSPLPoint.
			if (lastSPLPoint.getTime() < tactNumber) {
				continue;
			}
			if (lastSPLPoint.getTime() > tactNumber + 1) {
				break;
			}
			pos = getPositionForSPLPoint(context.x, context.y, lastSPLPoint, false, -1, shift);
			// A pitch within EPS of zero counts as silence: it breaks the path, and the next
			// voiced point starts a new segment with moveTo rather than lineTo.
			if (Math.abs(lastSPLPoint.getPitch()) > EPS) {
				if (drawLineTo)
					newSPLPointGraph.lineTo(pos.x, pos.y);
				else {
					newSPLPointGraph.moveTo(pos.x, pos.y);
					drawLineTo = true;
				}
			} else {
				newSPLPointGraph.moveTo(pos.x, pos.y);
				drawLineTo = false;
			}
			clipRect.add(pos.x, pos.y);
		}
		g2.draw(newSPLPointGraph);

		return clipRect;
	}

	private void drawNumber(Graphics2D g2, int x, int y) {
		// Draw number
		g2.setColor(GConst.SMV_MEASURE_NUMBER_COLOR);
		// Measures are shown 1-based.
		String number = String.valueOf(tactNumber + 1);
		Rectangle rect = AlignManager.getStringBounds(number, g2);
		numberStringWidth = (int) rect.getWidth() + 5;

		rect.setLocation(x, y);
		// Puts the number's baseline 3 px above the top staff offset, i.e. above the staff.
		AlignManager.alignBottom(y + getTopOffset() - 3, rect);

		AlignManager.drawString(g2, number, rect);

	}

	private void processNotes() {
		List<Note> noteList = new ArrayList<Note>();
		for (Note note : notes) {
			// A note that began in an earlier measure is copied, its notated duration is cut by
			// the share of its time left in this measure, and its lyric is dropped so the syllable
			// is not repeated. Example: duration 0.5 spanning 2.5 to 3.5, in measure 3, becomes
			// 0.5 × 0.5 / 1 = 0.25, starting at 3.
			if (note.getStartTime() < tactNumber) {
				note = note.clone();
				note.setDuration(note.getDuration() * (note.getStopTime() - tactNumber)
						/ (note.getStopTime() - note.getStartTime()));
				note.setStartTime(tactNumber);
				note.setStrLyric("");
			}
			// The same scaling for a note running past the end of the measure; changes go to a
			// copy, never to the object from the model's array.
			if (note.getStopTime() > tactNumber + 1) {
				note = note.clone();
				note.setDuration(note.getDuration() * (tactNumber + 1 - note.getStartTime())
						/ (note.getStopTime() - note.getStartTime()));
				note.setStopTime(tactNumber + 1);
			}
			Note[] notess = processNoteLength(note);
			// Pieces of a split note are tied: the first gets SMVLegato(false), the last
			// SMVLegato(true), and any middle piece both.
			if (notess.length > 1) {
				for (int i = 0; i < notess.length; i++) {
					if (i == 0) {
						notess[i].addLegato(new SMVLegato(false));
					} else if (i == notess.length - 1) {
						notess[i].addLegato(new SMVLegato(true));
					} else {
						notess[i].addLegato(new SMVLegato(false));
						notess[i].addLegato(new SMVLegato(true));
					}
				}
			}
			for (Note n : notess)
				noteList.add(n);
		}
		notes = noteList.toArray(new Note[0]);
	}

	private List<LyricsRectangle> drawNotes(Graphics2D g2, int x, int y, int key, int shift, SMVPoint lPoint,
			SMVPoint llPoint, boolean firstInString, boolean lastInString) {
		// Draw notes
		g2.setColor(GConst.SMV_NOTE_COLOR);
		int lastNoteBorder = 0;
		SymbolPosition pos;
		boolean drawingErrorOccured = false;
		Note note = null;
		boolean firstPassComplete = false;
		boolean firstNote = true;
		Triplet triplet = new Triplet();
		for (int i = 0; i < notes.length; i++) {
			note = notes[i].clone();
			// Each shift adds one octave (12 semitones) to the pitch code.
			note.setPitchCode(note.getPitchCode() + shift * 12);

			if (note.getType() == 4)
				continue;

			if (note.getDuration() < DURATION_MIN)
				continue;

			pos = getPositionForSPLPoint(x, y, new SPLPoint(note.getPitchCode(), note.getStartTime()), true, key);

			pos.y++;// TODO Make more optimal

			String noteLyrics = note.getStrLyric();
			if (noteLyrics.endsWith("-"))
				noteLyrics = noteLyrics.substring(0, noteLyrics.length() - 1);
			noteLyrics = noteLyrics.trim();
			int thisTextHalfWidth = AlignManager.getStringBounds(noteLyrics, g2).width / 2;

			// Keeps this lyric clear of the previous one by 3 px; e.g. with lastNoteBorder 100 and
			// a 20-px lyric, the note moves to at least x 113.
			if (lastNoteBorder + thisTextHalfWidth + 3 > pos.x)
				pos.x = lastNoteBorder + thisTextHalfWidth + 3;

			// Sets the note's symbol value and dot flag from its duration.
			evalInverseLength(note.getDuration(), pos);
			if (Math.abs(pos.x - x) < numberStringWidth && pos.line >= 4)
				pos.x = x + numberStringWidth;

			// Keeps the first lyric inside the measure; e.g. x 50, note at 55, half width 10: 55 −
			// 13 = 42, so the note moves 8 px to 63.
			if (firstNote && (pos.x - (thisTextHalfWidth + 3) < x))
				pos.x = pos.x + (x - (pos.x - (thisTextHalfWidth + 3)));
			firstNote = false;

			// Рисование ноты и ее хвостика
			int noteWidth = NoteFactory.getInstance().drawNote(g2, pos, note, lPoint, triplet, textFont);

			// Рисование дополнительных линеек
			if (pos.line <= -1) {
				int line = (int) Math.ceil(pos.line);
				for (int l = line; l <= -1; l++) {
					int baseLineY = getLineY(l);
					g2.drawLine(pos.x - noteWidth / 2, baseLineY, pos.x + noteWidth + noteWidth / 2, baseLineY);
				}
			}
			if (pos.line >= 5) {
				int line = (int) Math.floor(pos.line);
				for (int l = line; l >= 5; l--) {
					int baseLineY = getLineY(l);
					g2.drawLine(pos.x - noteWidth / 2, baseLineY, pos.x + noteWidth + noteWidth / 2, baseLineY);
				}
			}

			if (GConst.DEBUG_MODE)
				log.info("note = " + note + ", pos=" + pos);

			int tWidth = drawLyric(g2, noteLyrics, pos.x);
			// Right edge of this lyric, used both for the next note's spacing and for overflow
			// detection.
			lastNoteBorder = pos.x + (tWidth / 2);

			// llPoint carries the previous lyric's right edge across notes and measures. A tied
			// note draws an underscore run from it, except for the first note of a line.
			// Otherwise, if it is still valid, a hyphen goes midway between it and this lyric's
			// left edge.
			if (llPoint != null) {
				if (note.hasBackwardLegato() && (!firstInString || firstPassComplete)) {
					drawLyricEx(g2, getUnderline(g2, (int) (pos.x - llPoint.getX())), (int) llPoint.getX());
				} else {
					if (llPoint.isValid())
						drawLyric(g2, "-", (int) (pos.x - tWidth / 2 + llPoint.getX()) / 2);
				}

				llPoint.setLocation(lastNoteBorder, llPoint.getY());
			}

			// A raw lyric ending in a space, or empty, ends the word, so no hyphen is drawn before
			// the next syllable.
			if (llPoint != null && (note.getStrLyric().endsWith(" ") || note.getStrLyric().equals(""))) {
				llPoint.setValid(false);
			}

			// Overflow: the lyrics reach more than 4 px beyond the measure's right edge.
			if((lastNoteBorder - x - 4) > getSize(g2).getWidth()) {
				drawingErrorOccured = true;
			}
			
			firstPassComplete = true;

		}

		// At the end of a line, note still holds the array's last element even if that one was
		// skipped. A tied last note runs its underscore to the measure's right edge; otherwise a
		// pending hyphen is placed midway to that edge.
		if (lastInString && llPoint != null) {
			if (note != null && note.hasForwardLegato() && !note.getStrLyric().equals("")) {
				drawLyricEx(g2, getUnderline(g2, (int) (x + getSize(g2).getWidth() - llPoint.getX())),
						(int) llPoint.getX());
			} else {
				if (llPoint.isValid())
					drawLyric(g2, "-", (int) (x + getSize(g2).getWidth() + llPoint.getX()) / 2);
			}
		}

		List<LyricsRectangle> strings = null;
		if(drawingErrorOccured) {
			// Passes the overflow in pixels; a null result makes the method draw a forced
			// "<error>" mark at the measure centre, abort the pending lyric drawing and return
			// null.
			strings = AlignManager.confirmDrawing(x, 3, lastNoteBorder - x - 4 - getSize(g2).getWidth());
			if(strings == null) {
				log.error("Error drawing lyrics, tact "+(tactNumber + 1));
				drawLyric(g2, "<error>", (int)getSize(g2).getWidth() / 2 + x, true);
				AlignManager.abortDrawing();
				return strings;
			}
			setNoteNumbersForStringRectangles(notes, strings);
			return strings;
		}
		
		strings = AlignManager.confirmDrawing();
		setNoteNumbersForStringRectangles(notes, strings);

		return strings;
	}

	/**
	 * Pairs each non-blank lyric rectangle, in order, with the next note whose trimmed lyric
	 * starts with the rectangle's trimmed text; the index moves past each match, so a note is
	 * given to at most one rectangle.
	 */
	private void setNoteNumbersForStringRectangles(Note[] notes, List<LyricsRectangle> strings) {
		int noteIndex = 0;
		for (LyricsRectangle string : strings) {
			if (string.getText().trim().length() == 0)
				continue;
			while (notes[noteIndex].getStrLyric().trim().length() == 0) {
				noteIndex++;
			}
			while (noteIndex < notes.length && !notes[noteIndex].getStrLyric().trim().startsWith(string.getText().trim())) {
				noteIndex++;
			}
			string.setNote(notes[noteIndex]);
			noteIndex++;
		}
	}

	private String getUnderline(Graphics2D g2, int pixels) {
		// Number of underscores that fit the given pixel width, truncated; e.g. 50 px with a 7-px
		// underscore gives 7.
		int symbols = (int) (pixels / g2.getFontMetrics().getStringBounds("_", g2).getWidth());
		return getUnderline(symbols);
	}

	private String getUnderline(int symbols) {
		// A negative count becomes one underscore, while zero gives an empty string.
		if (symbols < 0)
			symbols = 1;
		char[] cs = new char[symbols];
		Arrays.fill(cs, '_');
		return new String(cs);
	}

	private int drawLyric(Graphics2D g2, String text, int noteCenterX, boolean forceDraw) {
		// Draw note lyrics

		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		Dimension size = getSize(g2);

		Rectangle rect = AlignManager.getStringBounds(text, g2);
		// Lyrics are bottom-aligned to the bottom of the measure area from context, not to the y
		// passed to draw.
		AlignManager.alignBottom(context.y + size.getHeight(), rect);

		// Centres the text on the note; drawLyricEx below places its left edge at a given x
		// instead.
		rect.x = (int) (noteCenterX - rect.getWidth() / 2);
		AlignManager.drawString(g2, text, rect, forceDraw);
		return rect.width;
	}

	private int drawLyricEx(Graphics2D g2, String text, int offset) {
		return drawLyricEx(g2, text, offset, false);
	}

	private int drawLyricEx(Graphics2D g2, String text, int offset, boolean forceDraw) {
		// Draw note lyrics

		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		Dimension size = getSize(g2);

		Rectangle rect = AlignManager.getStringBounds(text, g2);
		AlignManager.alignBottom(context.y + size.getHeight(), rect);

		rect.x = offset;

		AlignManager.drawString(g2, text, rect, forceDraw);

		return rect.width;
	}

	@Deprecated
	private int drawLyric(Graphics2D g2, String text, int noteCenterX) {
		return drawLyric(g2, text, noteCenterX, false);
	}

	private void drawPauses(Graphics2D g2, int x, int y) {
		int i = 0;
		// Runs one step past the last note, so the gaps before the first note, between notes and
		// after the last note are all checked.
		for (i = 0; i <= notes.length; i++) {

			double length, start;
			// An empty measure gets a single rest for the whole measure.
			if (notes.length == 0) {
				length = 1;
				start = tactNumber;
			} else {
				// When the first note has type 4, the rest runs from the measure start to the
				// latest stop time of the type-4 notes, capped at one whole measure.
				if (i == 0 && notes[i].getType() == 4) {
					length = 0;
					for (int j = i; j < notes.length; j++)
						if (notes[j].getType() == 4)
							length = Math.min(Math.max(notes[j].getStopTime() - tactNumber, length), 1);
					start = tactNumber;
				} else if (i == 0) {
					length = notes[i].getStartTime() - tactNumber;
					start = tactNumber;
				} else if (i == notes.length) {
					length = (tactNumber + 1) - notes[i - 1].getStopTime();
					start = notes[i - 1].getStopTime();
				} else {
					length = notes[i].getStartTime() - notes[i - 1].getStopTime();
					start = notes[i - 1].getStopTime();
				}
			}
			double lengthInTact = length;
			model.getTimeSignature();
			// Converts the measure fraction to a note value; e.g. a full gap in a 3/4 measure
			// gives 0.75, which is drawn as a dotted half. Gaps shorter than DURATION_MIN, and
			// negative gaps from overlapping notes, are skipped.
			length = length * (model.getTimeSignature().getQuatersPerTakt() / 4.0);
			if (length < DURATION_MIN)
				continue;
			SymbolPosition[] poss = evalInverseLength(length);
			drawPausesPos(g2, x, length, lengthInTact, start, i, poss);

		}
	}

	private void drawPausesPos(Graphics2D g2, int x, double length, double lengthInTact, double start, int i,
			SymbolPosition[] poss) {

		for (int j = 0; j < poss.length; j++) {

			if (poss[j].inverseLength == 1)
				poss[j].line = 3;
			else if (poss[j].inverseLength == 2)
				poss[j].line = 2;
			else if (poss[j].inverseLength == 4)
				poss[j].line = 2;
			else
				poss[j].line = 1.5;

			// A single symbol is centred in the gap; split symbols each advance by half the gap.
			// E.g. a 0.5 gap from 3.25 in measure 3, width 300, puts them at x + 75 and x + 150.
			poss[j].x = x + (int) (getSize(null).getWidth() * (start - tactNumber + (poss.length > 1 ? 0 : lengthInTact / 2)));
			start += lengthInTact / 2;
			poss[j].y = getLineY(poss[j].line);
			NoteFactory.getInstance().drawPause(g2, poss[j].x, poss[j].y, poss[j].line, poss[j].inverseLength,
					poss[j].addtionalLength);

			if (GConst.DEBUG_MODE) {
				log.info("Pause pos=" + poss[j]);
			}
		}

	}
	

	private void drawGraph(Graphics2D g2, int x, int y, int shift) {
		// Draw connected SPL points
		g2.setStroke(new BasicStroke(2));
		g2.setColor(GConst.SMV_SPL_COLOR);

		SPLPoint[] SPLPoints = model.getTactPoints(tactNumber);

		// With fewer than two points there is no segment to draw.
		if (SPLPoints.length < 2)
			return;

		SymbolPosition pos;
		GeneralPath graph = new GeneralPath();
		graph.reset();
		pos = getPositionForSPLPoint(x, y, SPLPoints[0], false, -1, shift);
		graph.moveTo(pos.x, pos.y);

		boolean drawLineTo = false;
		for (int i = 1; i < SPLPoints.length; i++) {
			// Leaves the measure's last point in lastSPLPoint, from which drawNewSPLPoints
			// continues.
			lastSPLPoint = SPLPoints[i];
			pos = getPositionForSPLPoint(x, y, lastSPLPoint, false, -1, shift);
			if (Math.abs(lastSPLPoint.getPitch()) > EPS) {
				if (drawLineTo)
					graph.lineTo(pos.x, pos.y);
				else {
					graph.moveTo(pos.x, pos.y);
					drawLineTo = true;
				}
			} else {
				graph.moveTo(pos.x, pos.y);
				drawLineTo = false;
			}
		}
		g2.draw(graph);
	}

	private void drawTwoLines(Graphics2D g2, int x, int y) {
		int lineX;
		g2.setStroke(new BasicStroke(1));
		g2.setColor(GConst.SMV_NOTE_COLOR);
		Dimension size = getSize(g2);

		lineX = x;
		g2.drawRect(lineX, y + getTopOffset(), (int) size.getWidth(), (int) (size.getHeight() - 2 * getTopOffset()));

		lineX += (int) size.getWidth();
		g2.drawLine(lineX, y, lineX, y + (int) size.getHeight());

		lineX += 4;
		g2.drawLine(lineX, y, lineX, y + (int) size.getHeight());
	}

	/**
	 * A rest length that is not a plain or dotted note value is split into two parts, and each
	 * part gets its own symbol.
	 */
	private SymbolPosition[] evalInverseLength(double normolizedbyTactLength) {
		double[] lengths = processsPauseLength(normolizedbyTactLength);
		SymbolPosition[] poss = new SymbolPosition[lengths.length];
		for (int i = 0; i < lengths.length; i++) {
			SymbolPosition pos = new SymbolPosition();
			this.evalInverseLength(lengths[i], pos);
			poss[i] = pos;
		}
		return poss;
	}

	/**
	 * Picks the closest of the plain values 1/1 to 1/32 and their dotted forms (1.5/v). On a tie
	 * the earlier candidate wins, and a plain value is checked before its dotted form. Example:
	 * 0.375 is exactly 1.5/4, giving inverseLength 4 with the dot flag set.
	 */
	private void evalInverseLength(double normolizedbyTactLength, SymbolPosition pos) {
		int v[] = { 1, 2, 4, 8, 16, 32 };

		double min = Double.MAX_VALUE;
		int ind = 0;
		boolean isExt = false;
		double length = normolizedbyTactLength * scaleByRythm(model.getTimeSignature());
		for (int i = 0; i < v.length; i++) {
			if (Math.abs(1.0 / (double) v[i] - length) < min) {
				ind = i;
				isExt = false;
				min = Math.abs(1.0 / (double) v[i] - length);
			}
			if (Math.abs(1.5 / (double) v[i] - length) < min) {
				ind = i;
				isExt = true;
				min = Math.abs(1.5 / (double) v[i] - length);
			}
		}
		pos.inverseLength = v[ind];
		pos.addtionalLength = isExt;
	}

	private void setSize(Dimension size) {
		this.size.setSize(size);
		// Scale factors relative to the current standartSize; e.g. standard 300×120 and size
		// 150×120 gives (0.5, 1).
		trans = AffineTransform.getScaleInstance((double) size.getWidth() / standartSize.getWidth(),
				(double) size.getHeight() / standartSize.getHeight());

		int h = getLineY(0.0) - getLineY(1.0);
		h = h <= 0 ? 1 : h;
		NoteFactory.getInstance().initImagesSize(h);
		textFont = baseFont.deriveFont(trans);
		tactNumberTextFont = tactNumberBaseFont.deriveFont(trans);
	}

	@Override
	public Dimension getSize(Graphics2D g2) {
		return (Dimension) size.clone();
	}

	public void setSize(int height) {
		// Only the height is chosen; the width follows it so the proportions of standartSize are
		// kept.
		setSize(new Dimension(getPreferredWidth(height, model), height));
	}

	public boolean isLast() {
		// Derived from the model's total time rather than the last flag; e.g. total 7.2 rounds up
		// to 8, so measure 7 (0-based) is last.
		return (int) Math.ceil(model.getTotalTime()) == tactNumber + 1;
	}

	public static int getPreferredWidth(int height, SSModel model) {
		// Width scaled by the height ratio; e.g. height 60 with standard 300×120 gives 300 × 60 /
		// 120 = 150.
		return (int) (standartSize.getWidth() * scaleByRythm(model.getTimeSignature())
				* ((double) height / (double) standartSize.getHeight()));
	}

	public static int getPreferredWidth(int height) {
		return (int) (standartSize.getWidth() * height / standartSize.getHeight());
	}

	public static double scaleByRythm(SSEvents.Rythm timeSignature) {
		// Always 1, so the time signature does not change widths or symbol values.
		double scale = 1;
		return scale;
	}

	@Override
	public String toString() {
		return new StringBuilder().append(Tact.class).append("[").append(tactNumber).append("]").toString();
	}

	public int getNumber() {
		return tactNumber;
	}

	public Note[] getNotes() {
		return notes;
	}

	public Note[] getNotesThroughModel() {
		return model.getTactNotes(tactNumber);
	}

	/**
	 * Only measures sized after this call use the new standard, because each instance keeps its
	 * own copied size.
	 */
	public static void setStandartSize(Shallowness shallowness) {
		if (shallowness == Shallowness.NORMAL)
			setStandartSize(SIZE_NORMAL);
		else if (shallowness == Shallowness.SHALLOW)
			setStandartSize(SIZE_LONG);
		else
			setStandartSize(SIZE_LONGER);
	}

	/**
	 * Plain note values from a whole down to a sixty-fourth, used to decide whether a length needs
	 * splitting.
	 */
	private static final double[] lengths = new double[] { 1, 1 / 2.0, 1 / 4.0, 1 / 8.0, 1 / 16.0, 1 / 32.0,
			1 / 64.0 };
	private static final double eps = 0.000001;

	/**
	 * Lengths above 1, plain values and dotted values (3 × a plain value) stay as one copy. Any
	 * other length is split at the first table value that divides it evenly into 3 units and the
	 * rest. Example: 5/8 divides by 1/8 five times, giving 3/8 and 2/8, with times split in the
	 * same ratio. Only the first piece keeps the lyric; backward legatos go to it and the others
	 * to the second piece.
	 */
	private static Note[] processNoteLength(Note n) {
		double duration = n.getDuration();

		if (duration > 1)
			return new Note[] { n.clone() };

		for (int i = 0; i < lengths.length; i++) {
			if (Math.abs(duration - lengths[i]) < eps)
				return new Note[] { n.clone() };
		}

		for (int i = 0; i < lengths.length; i++) {
			if (Math.abs(duration / lengths[i] - 3) < eps)
				return new Note[] { n.clone() };
		}
		int amount = 0;
		double bitlen = 0;
		for (int i = 0; i < lengths.length; i++) {
			if (Math.abs(duration / lengths[i] - (int) Math.round(duration / lengths[i])) < eps) {
				amount = (int) Math.round(duration / lengths[i]);
				bitlen = lengths[i];
				break;
			}
		}
		double duration1 = bitlen * 3;
		double duration2 = bitlen * (amount - 3);
		if (amount == 0)
			return new Note[] { n.clone() };
		double absLen = n.getStopTime() - n.getStartTime();
		Note n1 = new Note(n.getStartTime(), n.getStartTime() + absLen * duration1 / duration, n.getPitchCode(),
				n.getStrLyric(), n.getType(), n.getSubType(), duration1);
		Note n2 = new Note(n1.getStopTime(), n1.getStopTime() + absLen * duration2 / duration, n.getPitchCode(), "",
				n.getType(), n.getSubType(), duration2);
		for (Legato legato : n.getLegatos()) {
			if(legato.isBackward())
				n1.setLegato(legato);
			else
				n2.setLegato(legato);
		}
		return new Note[] { n1, n2 };
	}

	/**
	 * Same split rule as for notes, but returns only lengths, larger first; e.g. 5/8 gives 3/8
	 * then 2/8.
	 */
	private static double[] processsPauseLength(double duration) {
		if (duration > 1)
			return new double[] { duration };

		for (int i = 0; i < lengths.length; i++) {
			if (Math.abs(duration - lengths[i]) < eps)
				return new double[] { duration };
		}

		for (int i = 0; i < lengths.length; i++) {
			if (Math.abs(duration / lengths[i] - 3) < eps)
				return new double[] { duration };
		}
		int amount = 0;
		double bitlen = 0;
		for (int i = 0; i < lengths.length; i++) {
			if (Math.abs(duration / lengths[i] - (int) Math.round(duration / lengths[i])) < eps) {
				amount = (int) Math.round(duration / lengths[i]);
				bitlen = lengths[i];
				break;
			}
		}
		double duration1 = bitlen * 3;
		double duration2 = bitlen * (amount - 3);
		if (amount == 0)
			return new double[] { duration };
		return new double[] { Math.max(duration1, duration2), Math.min(duration1, duration2) };
	}

	/**
	 * The lyric font after scaling to the current size.
	 */
	Font getTextFont() {
		return textFont;
	}

}
