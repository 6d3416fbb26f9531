package com.cyveria.tir5.vocalrange;

import static com.cyveria.tir5.vocalrange.GConstVocalRange.*;

import com.cyveria.tir5.cache.FontCache;
import com.cyveria.websingingtutor.dataobject.SPLPoint;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.awt.image.VolatileImage;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.JPanel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * draws a graph of the singing. Receives dataobjects. 
 * User sings in given interval of notes. 
 * Handles different vr constructions cases
 */
public class GraphVocalRange extends JPanel {

	private static final Log log = LogFactory.getLog(GraphVocalRange.class);

	boolean test = true;

	// Geometry parametra and constants
	private int WIDTH = 1002; // Window Width
	private int HEIGHT = 694; // Window Height

	private int leftBorder = 0;
	private int rightBorder = 0;
	private int topBorder = 10;
	private int bottomBorder = 40;

	// Biz-logic parametra (for unit recalculation algs)
	// X resolution isn't yet customizable
	private final double xGridResolution = (double) 1; // Thick in value of xAxis between notegrid whiteline (in seconds)
	private double xTResolution = 200; // Thick in pixels between notegrid whiteline
	private double yFResolution = (double) 2.0; // Thick in pixels between notegrids note (blacked line)

	private double Fmin = (double) 36.0; // Minimal Frequency visible (MidiNote from 0 to 127)
	private double Fmax = (double) 84.0; // Maximal Frequency visible(MidiNote from 0 to 127)

	// sets, the time, during which one bar occures (in 1/timeScale)
	private int currentRythm = 4;

	private double timeVisible = (double) 2.0; // Visible time interval (in seconds)
	// the start displayed time of one beat(in 1/timeScale) in seconds
	private double Tmin = (double) 0; // Minimal Time Visible (in seconds)
	private double Tmax = (double) timeVisible; // Maximal time Visible (in seconds)

	/**
	 * Seconds before Tmax at which dataChanged counts a pass as finished.
	 */
	private double indent = 0.05; // shift of window (window does not change on signing) for N sec., all next graphView
									// is relative to moved window

	//
	// internal parametra-constants
	//

	private int RulerHeight = 20; // number of pixels for bottom ruler
	private int BarSigningDelta = 4; // (FontMetrics.height+[n]+[n]) gives full height of bar sign (rectangle)
	/**
	 * Computed at construction from the panel's own font metrics; constructCursor subtracts it so
	 * the cursor stops above the bar-number boxes.
	 */
	private int BarSigningHeight = BarSigningDelta / 2 + getFontMetrics(GRAPHVIEW_BarSignsFont).getHeight();

	private Rectangle rep; // for repaint
	private double deltaF = 0.0;
	private double deltaT = 0.0;

	private GeneralPath noteGrid = null;

	private GeneralPath graph = null;

	private GeneralPath cursor = null;

	private AffineTransform stepTransform = new AffineTransform();
	private AffineTransform backTransform = new AffineTransform();

	// special ruler-generating class
	BottomRulerFactory brf = null;

	// Volatile image for double-buffering
	private VolatileImage vImg = null;

	// true if background need to be repainted
	private boolean repaintBackground = true; // to unsure first call of reCreateBackground()

	private int repainting = 0; // number of repainted frames
	private int lastRepaintedX = 0; // used to know, which part of screen should be repainted

	// previous points. Used to zoom and scroll back in time
	private ArrayList<SPLPoint> points = new ArrayList<SPLPoint>();

	private boolean paintingGraph = true; // if false - skips points

	// Stuff for painting lines and signs of notes
	private Hashtable<String, String> noteLetters = new Hashtable<String, String>(); // to convert midi note to
																						// corresponding sign

	private boolean drawMinMaxNotes = false;
	/**
	 * Set by getAverageNote.
	 */
	private int rangeMin = 0; // midi note, from which singing showed
	private int rangeMax = 0; // midi note, up to which singing showed

	// Stuff for painting vocalRange info
	private boolean drawStandartRanges = false;
	private boolean highlightDeterminedRange = false;

	private int BASS_MAX = 0;
	private int BARITONE_MAX = 0;
	private int TENOR_MAX = 0;
	private int ALTO_MAX = 0;
	private int SOPRANO_MAX = 0;

	private String countdownString = "";

	private String hintString = "";

	private Font countdownFont = FontCache.getInstance().getFont("ARIAL-BOLD-100");
	private Font hintFont = FontCache.getInstance().getFont("ARIAL-BOLD-50");

	/**
	 * Provides the time span of one pixel (in seconds) for client classes
	 */
	double getCurrentTimeResolution() {
		// Seconds per pixel; at 501 pixels per second this is about 0.002.
		return (1 / xTResolution);
	}

	public GraphVocalRange() {

		// Top notes are read once; drawStandartRanges places each box from these.
		BASS_MAX = VocalRange.BASS.getTopNote();
		BARITONE_MAX = VocalRange.BARITONE.getTopNote();
		TENOR_MAX = VocalRange.TENOR.getTopNote();
		ALTO_MAX = VocalRange.ALTO.getTopNote();
		SOPRANO_MAX = VocalRange.SOPRANO.getTopNote();

		// initialize dictionary of note letters
		noteLetters.put("0", "C");
		noteLetters.put("1", "C#");
		noteLetters.put("2", "D");
		noteLetters.put("3", "D#");
		noteLetters.put("4", "E");
		noteLetters.put("5", "F");
		noteLetters.put("6", "F#");
		noteLetters.put("7", "G");
		noteLetters.put("8", "G#");
		noteLetters.put("9", "A");
		noteLetters.put("10", "A#");
		noteLetters.put("11", "B");

		// Set component size
		setPreferredSize(new Dimension(WIDTH, HEIGHT));
		setSize(new Dimension(WIDTH, HEIGHT));

		// Calculate graphic grid parametra
		recalculateParametra();

		// Construct static drawing elements (grid, cursor)
		noteGrid = constructNoteGrid();
		cursor = constructCursor();
		graph = new GeneralPath();
		// The graph starts at the bottom-left corner; reset and moveLeft start it at (0, 0)
		// instead.
		graph.moveTo(leftBorder, HEIGHT);

		// A resize rebuilds all geometry through graphResized.
		addComponentListener(new ComponentListener() {
			@Override
			public void componentShown(ComponentEvent e) {
			}

			@Override
			public void componentResized(ComponentEvent e) {
				graphResized(e);
			}

			@Override
			public void componentMoved(ComponentEvent e) {
			}

			@Override
			public void componentHidden(ComponentEvent e) {
				System.out.println("qweqeqeqwe");
			}
		});

	}

	/**
	 * Must run after any change to WIDTH, HEIGHT, Fmin, Fmax or Tmin, since grid, cursor, graph
	 * and ruler are all placed with these scales. Example: (694 - 40 - 10) / (84 - 36) ≈ 13.4
	 * pixels per semitone.
	 */
	private void recalculateParametra() {
		// Calculate graphic grid parametra

		// parametra of total grid
		Tmax = Tmin + timeVisible;
		// Example with the defaults: (1002 - 0 - 0) / 2.0 = 501 pixels per second, replacing the
		// field's starting value of 200.
		xTResolution = (WIDTH - leftBorder - rightBorder) / (Tmax - Tmin); // Thick in pixels between notegrid
																			// whiteline
		yFResolution = ((double) HEIGHT - bottomBorder - topBorder) / (Fmax - Fmin); // Thick in pixels between seminotes

		// deltaT is 0.02 s in pixels, about 10 at 501 pixels per second; the repaint rectangle
		// adds 10 more.
		deltaT = 0.02 * xTResolution;
		deltaF = (double) HEIGHT;
		rep = new Rectangle(0, 0, (int) deltaT + 10, (int) deltaF); // contains area, around point being painted, for
																	// repaint operation

		// parametra of panel with Time-signs(on the bottom of whole diagramm)
		brf = new BottomRulerFactory(WIDTH, RulerHeight, xTResolution, currentRythm, leftBorder, rightBorder);
	}

	/**
	 * paints the buffered background, then the graph, cursor and overlays on top of it
	 */
	@Override
	public void paintComponent(Graphics gg) {
		// if back buffer hasn't been created yet
		if (vImg == null || repaintBackground == true) {
			// The buffer is built once; its content is redrawn only when repaintBackground is set
			// by a resize, a range change or a reset.
			if (vImg == null) {
				createBackBuffer();
			}
			reCreateBackground();
			repaintBackground = false;
		}
		// A volatile image can lose its contents at any time; validation restores or rebuilds it,
		// and the loop repeats until the copy succeeds intact.
		do {
			int valCode = vImg.validate(this.getGraphicsConfiguration());
			// Buffer contents have been restored, so we redraw them
			if (valCode == VolatileImage.IMAGE_RESTORED) {
				reCreateBackground();
			}
			// vImg has become incompatible so we need to recreate buffer
			else if (valCode == VolatileImage.IMAGE_INCOMPATIBLE) {
				createBackBuffer();
				reCreateBackground();
			}
			repainting++;
			gg.drawImage(vImg, 0, 0, this); // paints backBuffer
		} while (vImg.contentsLost()); // if image contents lost we draw it again

		// Everything below is drawn straight onto the screen graphics over the copied background,
		// so it is redone on every paint.
		Graphics2D g = (Graphics2D) gg;
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		Stroke s = g.getStroke();
		g.setStroke(new BasicStroke(2.0f));
		if (drawMinMaxNotes) {
			// draw highlighting note lines for determining vocal range
			drawNoteLine(g, GRAPHVIEW_RangeNotesColor, GRAPHVIEW_RangeNotesColorDark, rangeMin, true);
			drawNoteLine(g, GRAPHVIEW_RangeNotesColor, GRAPHVIEW_RangeNotesColorDark, rangeMax, true);
		}
		if (drawStandartRanges) {
			// draw standart ranges
			drawStandartRanges(g);
		}

		// draw vocalization graph
		g.setColor(GRAPHVIEW_VocalRange_RangeLine);
		g.draw(graph);
		g.setColor(GRAPHVIEW_CursorColor);
		g.draw(cursor);
		g.setStroke(s);

		// The ruler marker appears only once the cursor has left the left border.
		if (cursor.getCurrentPoint().getX() > leftBorder + 0.01) {
			YellowDO y = brf.constructYellowDO(cursor.getCurrentPoint().getX(), HEIGHT);
			g.draw(y.getBorder());
			g.drawImage(y.getImage(), y.getImageX(), HEIGHT - RulerHeight, null);
		}
		if (!countdownString.equals("")) {
			FontMetrics fm = g.getFontMetrics(countdownFont);
			Rectangle2D rect = fm.getStringBounds(countdownString, g);

			FontMetrics fm1 = g.getFontMetrics(hintFont);
			// An empty rectangle makes a missing hint add no height.
			Rectangle2D rect1 = new Rectangle(0, 0, 0, 0);
			if (!hintString.equals("")) {
				rect1 = fm1.getStringBounds(hintString, g);
			}
			int textHeight = (int) (rect.getHeight());
			int textWidth = (int) (rect.getWidth());

			int hintHeight = (int) (rect1.getHeight());
			int hintWidth = (int) (rect1.getWidth());
			int panelHeight = this.getHeight();

			int panelWidth = this.getWidth();

			// Countdown and hint are centered together as one block; the hint's top sits
			// textHeight below the countdown's top.
			int x = (panelWidth - textWidth) / 2;
			int y = (panelHeight - textHeight - hintHeight) / 2 + fm.getAscent();
			g.setColor(Color.RED);
			g.setFont(countdownFont);
			g.drawString(countdownString, x, y);

			if (!hintString.equals("")) {
				x = (panelWidth - hintWidth) / 2;
				y = (panelHeight + textHeight - hintHeight) / 2 + fm1.getAscent();
				g.setColor(Color.RED);
				g.setFont(hintFont);
				g.drawString(hintString, x, y);
			}
		}
	}

	public void setCountdownString(String s) {
		this.countdownString = s;

		// s must not be null. Only "2" and "1" carry a hint; any other text clears it.
		if (s.equals("2")) {
			// TODO internationalize via properties
			this.hintString = "(Breathe In)";
		} else if (s.equals("1")) {
			// TODO internationalize via properties
			this.hintString = "(Say 'Maaaahhhh' for about two seconds)";
		} else {
			this.hintString = "";
		}

	}

	public String getCountdownString() {
		return this.countdownString;
	}

	/**
	 * Constructs gui element "cursor" which always at the beginning of paint queue (on the left)
	 * 
	 * @return cursor
	 */
	private GeneralPath constructCursor() {
		GeneralPath cursor = new GeneralPath();
		// A vertical line at the left border, from the top down to just above the bar-number boxes
		// and the ruler.
		cursor.moveTo((float) leftBorder, (float) 0);
		cursor.lineTo((float) leftBorder, (float) (HEIGHT - BarSigningHeight - RulerHeight));
		return cursor;
	}

	private GeneralPath constructNoteGrid() {
		GeneralPath grid = new GeneralPath();
		// Starts at Fmin on the bottom border and climbs yFResolution per semitone; each white
		// note's line runs from the pending moveTo at x 0 to WIDTH.
		grid.moveTo(0, HEIGHT - bottomBorder);
		float y = HEIGHT - bottomBorder;
		for (int i = (int) Fmin; i <= (int) Fmax; i++) {
			// Pitch classes 1, 3, 6, 8 and 10 are the sharps; they take vertical space but get no
			// line.
			if (i % 12 == 1 || i % 12 == 3 || i % 12 == 6 || i % 12 == 8 || i % 12 == 10) { // black key, no line
				y = (float) (y - yFResolution);
				grid.moveTo(0, y);

			} else {
				grid.lineTo(WIDTH, y);
				y = (float) (y - yFResolution);
				grid.moveTo(0, y);
			}
		}
		return grid;
	}

	/**
	 * Draws note signs on white notes
	 * 
	 * @param g
	 */
	private void drawNoteSign(Graphics g) {
		String noteText = null; // Letter(name) of note
		String noteIndex = null;// "small number near letter"
		float x = 40;

		float y = HEIGHT - bottomBorder;
		for (int note = (int) Fmin; note <= (int) Fmax; note++) {
			if (note % 12 == 1 || note % 12 == 3 || note % 12 == 6 || note % 12 == 8 || note % 12 == 10) { // black key,
																											// no sign
				y = (float) (y - yFResolution);
			} else {
				x = 3;
				noteText = noteLetters.get(String.valueOf(note % 12));
				// Octave numbers count from main C (60). Below it the index changes at each C: 48
				// to 59 give -1. From 60 up, C keeps the index of the notes below it: 62 to 72
				// give 1, 74 gives 2.
				int index = note / 12;
				if (index < 5) {
					index = index - 5;
				} else {// note belongs to next index in this octave
					if (note % 12 == 0) {
						index = index - 5;
					} else {
						index = index - 4;
					}
				}
				noteIndex = String.valueOf(index);

				Graphics2D gg = (Graphics2D) g;
				gg.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				// draw ovals, to make notes more visually attractive
				if (note == 60) {// if main C show main C color and no index
					// Note 60 gets its own color and no index.
					gg.setColor(GRAPHVIEW_MainCNoteColor);
					noteIndex = "";
				} else {
					gg.setColor(GRAPHVIEW_NoteSignsBackground);
				}
				// Two offset ovals form the badge on the left; the next two mirror it at the right
				// edge.
				gg.fillOval((int) x, (int) y - 8, 15, 15);
				gg.fillOval((int) x + 3, (int) y - 7, 15, 15);

				gg.fillOval(WIDTH - ((int) x + 3) - 15, (int) y - 8, 15, 15);
				gg.fillOval(WIDTH - (int) x - 15, (int) y - 7, 15, 15);

				gg.setColor(GRAPHVIEW_NoteSignsColor);

				gg.setFont(GRAPHVIEW_NoteSignsFont);
				gg.drawString(noteText, WIDTH - ((float) x + 16), (float) y + 3);
				gg.drawString(noteText, (float) x + 2, (float) y + 3);

				gg.setFont(GRAPHVIEW_NoteSignsIndexFont);
				gg.drawString(noteIndex, WIDTH - (x + 8), y + 5);
				gg.drawString(noteIndex, x + 10, y + 5);

				y = (float) (y - yFResolution);
			}
		}

	}

	/**
	 * @param g - current graphics object
	 */
	private void drawXMarks(Graphics2D g) {

		// get grid parametra
		int res = (int) (xGridResolution * xTResolution); // thick in pixels between grid lines
		Color bg = GRAPHVIEW_BarSignsBackground;
		Color textColor = GRAPHVIEW_BarSignsColor;
		Font font = GRAPHVIEW_BarSignsFont;
		int counter = 1; // counts 1, 2, 3...

		int delta = BarSigningDelta;
		int height = getFontMetrics(font).getHeight() + delta / 2;

		g.setFont(font);
		int i = leftBorder; // starts painting numbers on the left border
		while (i < (WIDTH - leftBorder - rightBorder)) {
			// The first box, at the left border, reads Tmin + 1; each next box is one second later
			// and res pixels further right.
			String text = String.valueOf((int) (xGridResolution * counter + Tmin));

			int width = getFontMetrics(font).stringWidth(text);

			g.setColor(bg);
			g.fillRect(i + 1, HEIGHT - RulerHeight - height, width + 2 * delta, height);
			g.setColor(textColor);
			g.drawString(text, i + delta, HEIGHT - RulerHeight - delta);
			i = i + res;
			counter++;
		}
	}

	// Draws a horizontal line at the given note
	private void drawNoteLine(Graphics g, Color color, Color colorDarker, int note, boolean darkBorder) {
		if (Fmin < note && Fmax > note) {
			int y = (int) (HEIGHT - bottomBorder - yFResolution * (note - Fmin));
			// Dark lines above and below a two-pixel colored line give a four-pixel band within
			// the borders. Otherwise three plain lines span the full width and colorDarker is
			// unused, so it may be null, as in the main C call.
			if (darkBorder) {
				g.setColor(colorDarker);
				g.drawLine(leftBorder + 1, y - 1, WIDTH - rightBorder - 1, y - 1);
				g.drawLine(leftBorder + 1, y + 2, WIDTH - rightBorder - 1, y + 2);

				g.setColor(color);
				g.drawLine(leftBorder + 1, y, WIDTH - rightBorder - 1, y);
				g.drawLine(leftBorder + 1, y + 1, WIDTH - rightBorder - 1, y + 1);
			} else {
				g.setColor(color);
				g.drawLine(0, y - 1, WIDTH, y - 1);
				g.drawLine(0, y, WIDTH, y);
				g.drawLine(0, y + 1, WIDTH, y + 1);
			}
		}
	}

	/**
	 * listens to changes in incoming data and overpaint part of screen
	 */
	public synchronized void dataChanged(SPLPoint p) {

		// Only the append is under the list's lock; the rest runs under the panel monitor taken by
		// this synchronized method.
		synchronized (points) {
			points.add(points.size(), p);
		}

		double f = p.getPitch();
		double t = p.getTime(); // Time of new VoiceParameter

		int oldX = (int) graph.getCurrentPoint().getX();
		paintNextPoint((float) t, (float) f);
		double tx = graph.getCurrentPoint().getX();
		// Example: with Tmax 2.0 and indent 0.05, any point at 1.95 s or later ends the pass.
		if (t >= Tmax - indent) {
			// true if visible time lasts
			getAverageNote();

			// activate vocalization loop
			synchronized (this) {
				// Wakes threads waiting on this panel's monitor; the lock is already held through
				// the synchronized method.
				notifyAll();
			}
			// move cursor back to the left
			stepTransform.setToTranslation(-1.0 * cursor.getCurrentPoint().getX(), 0.0);
			// Translating by minus the current x puts the cursor at x = 0.
			cursor = (GeneralPath) cursor.createTransformedShape(stepTransform);
		} else {
			// move cursor to the new point
			stepTransform.setToTranslation(tx - cursor.getCurrentPoint().getX(), 0.0);
			// Otherwise the cursor follows the last x reached by the graph.
			cursor = (GeneralPath) cursor.createTransformedShape(stepTransform);
		}

		// decrease oldX by 5 pixels
		oldX = oldX - 5;
		if (oldX < 0) {
			oldX = 0;
		}

		// Spans from just left of the last repainted column to one past the new point, so the old
		// cursor position is cleared as well.
		rep = new Rectangle(lastRepaintedX - 1, 0, (int) (tx - lastRepaintedX + 2.0), HEIGHT); // +1 is for saving
																								// cursor
		lastRepaintedX = (int) tx;
		repaint(rep);

		// repaint ruler area around the cursor
		rep = new Rectangle((int) ((double) lastRepaintedX - xTResolution), HEIGHT - RulerHeight - 2,
				(int) (xTResolution * 2.0), RulerHeight + 2);
		// The second area covers one second of pixels on each side of the cursor over the ruler,
		// where the yellow marker moves.
		repaint(rep);

	}

	/**
	 * Extends graphical line to new point
	 * 
	 * @param t - time of new point
	 * @param f - frequency of new point
	 */
	private void paintNextPoint(float t, float f) {

		// draw line
		float fy = (float) ((f - Fmin) * yFResolution) + bottomBorder;
		// Pitch grows upward: fy is measured from the panel bottom, so the drawn y is HEIGHT - fy.
		// Example: pitch 60 with Fmin 36 and about 13.4 pixels per semitone gives fy ≈ 362 and y ≈
		// 332.
		float tx = (float) ((t - Tmin) * xTResolution) + leftBorder;
		// Only pitches strictly between 20 and 1000 are plotted, so a pitch of 0 counts as
		// silence.
		if (f > 20.0 && f < 1000.0) {
			if (paintingGraph) {
				graph.lineTo(tx, HEIGHT - fy);
			} else {
				// The first in-range point after a gap opens a new segment instead of joining the
				// old one.
				graph.moveTo(tx, HEIGHT - fy);
				paintingGraph = true;
			}
		} else {
			paintingGraph = false;
			fy = (float) graph.getCurrentPoint().getX(); // used as temporaryVariable
			graph.moveTo(tx, HEIGHT - fy); // used as temporaryVariable
		}
	}

	private void moveLeft(double timeIndent) {

		Tmin = Tmin + (double) timeIndent; // Minimal Time Visible (in seconds)
		Tmax = Tmax + (double) timeIndent;

		// find first point to draw
		int startPointNum = 0;
		// Scans back for the newest point before Tmin so the redrawn line enters from the left
		// edge. Index 0 is never tested, and 0 is used when no point is found.
		for (int i = points.size() - 1; i > 0; i--) {
			if (points.get(i).getTime() < Tmin) {
				startPointNum = i;
				break;
			}
		}

		// Rebuilds the path from the stored points at the current scale; moveLeft(0.0) redraws
		// without scrolling.
		graph.reset();
		graph.moveTo(0, 0);
		// Makes the first replayed point open the path with moveTo.
		paintingGraph = false;
		for (int i = startPointNum; i < points.size(); i++) {
			paintNextPoint((float) points.get(i).getTime(), (float) points.get(i).getPitch());
		}
		// X,Y correction
		double back = (double) 0.0;
		// Shifts the cursor to the x where the rebuilt graph ends.
		back = graph.getCurrentPoint().getX() - cursor.getCurrentPoint().getX();
		backTransform.setToTranslation(back, 0.0);
		cursor = (GeneralPath) cursor.createTransformedShape(backTransform);

		// The next dataChanged repaint then starts from the left edge.
		lastRepaintedX = 0; // due algorithm of repainting
	}

	/**
	 * Order matters: scales first, then grid and cursor built from them, then the graph replayed,
	 * then a buffer of the new size before the background is redrawn.
	 */
	private void graphResized(ComponentEvent e) {
		WIDTH = getWidth();
		HEIGHT = getHeight();
		log.debug("WIDTH=" + WIDTH + " HEIGHT=" + HEIGHT);
		// Calculate graphic grid parametra
		recalculateParametra();
		noteGrid = constructNoteGrid();
		cursor = constructCursor();
		moveLeft(0.0);
		createBackBuffer();
		repaintBackground = true;
		repaint();
	}

	/**
	 * allows visualization component to set boundaries for view (to avoid resetting current graph)
	 * 
	 * @param minNote
	 * @param maxNote
	 */
	void setNoteRange(int minNote, int maxNote) {
		// setting borders slightly wider
		Fmin = (double) minNote - 2;
		// Example: notes 48 to 72 give a view of 46 to 73. drawNoteLine draws only notes strictly
		// inside Fmin and Fmax, so the given ends stay drawable.
		Fmax = (double) maxNote + 1;

		recalculateParametra();
		noteGrid.reset();
		noteGrid = constructNoteGrid();
		moveLeft(0.0);
		repaintBackground = true;
		repaint();
	}

	void reset() {
		// The scales depend only on the span Tmax - Tmin, which stays timeVisible, so running this
		// before Tmin is reset gives the same results.
		recalculateParametra();
		points.clear();
		graph.reset();
		graph.moveTo(0, 0);
		paintingGraph = false;
		cursor = constructCursor();
		Tmin = (double) 0; // Minimal Time Visible (in seconds)
		Tmax = (double) timeVisible;
		lastRepaintedX = 0;
		repaintBackground = true;
		repaint();
	}

	// creates Volatile image. For using in backBuffer operations
	private void createBackBuffer() {
		// Flushing releases the old image's resources before one of the current size is made.
		if (vImg != null) {
			vImg.flush();
			vImg = null;
		}
		vImg = this.createVolatileImage(WIDTH, HEIGHT);
	}

	/**
	 * Draw order matters: fill, four bands, note grid, main C line, bar numbers, then the ruler
	 * over the bottom RulerHeight pixels.
	 */
	private void reCreateBackground() {
		// Fill reGridImage by background color
		Graphics2D g = vImg.createGraphics();
		g.setColor(GRAPHVIEW_Background);
		g.fillRect(0, 0, WIDTH, HEIGHT);

		// TODO cycle for filling in different colors for different "intersections"
		g.setColor(GRAPHVIEW_Background_vocal_1);
		// Each band is a quarter of the plotting height, by integer division: (694 - 10 - 40) / 4
		// = 161.
		g.fillRect(0 + leftBorder, 1 + topBorder, WIDTH - rightBorder - leftBorder,
				(HEIGHT - topBorder - bottomBorder) / 4);
		g.setColor(GRAPHVIEW_Background_vocal_2);
		g.fillRect(0 + leftBorder, 1 + topBorder + (HEIGHT - topBorder - bottomBorder) / 4, WIDTH - rightBorder
				- leftBorder, (HEIGHT - topBorder - bottomBorder) / 4);
		g.setColor(GRAPHVIEW_Background_vocal_3);
		g.fillRect(0 + leftBorder, 1 + topBorder + (HEIGHT - topBorder - bottomBorder) / 2, WIDTH - rightBorder
				- leftBorder, (HEIGHT - topBorder - bottomBorder) / 4);
		g.setColor(GRAPHVIEW_Background_vocal_4);
		g.fillRect(0 + leftBorder, 1 + topBorder + 3 * (HEIGHT - topBorder - bottomBorder) / 4, WIDTH - rightBorder
				- leftBorder, (HEIGHT - topBorder - bottomBorder) / 4);

		g.setColor(GRAPHVIEW_RealWhiteNoteGridColor);
		g.draw(noteGrid);

		drawNoteLine(g, GRAPHVIEW_MainCNoteColor, null, 60, false);
		drawXMarks(g);

		// paint ruler
		g.drawImage(brf.getRuler(), 0, HEIGHT - RulerHeight, WIDTH, RulerHeight, null);
		// The graphics was created here, so it is disposed here.
		g.dispose();
	}

	/**
	 * Sets rangeMin and rangeMax around the mean of every stored nonzero pitch, rounded to a midi
	 * note. Example: a mean of 57.4 rounds to 57, giving 52 to 67.
	 */
	private void getAverageNote() {
		double res = (double) 0;
		int n = 0;

		for (SPLPoint point : points) {
			if (point.getPitch() != 0) {
				n++;
				res = res + point.getPitch();
			}
		}
		// With no nonzero pitch stored, n is 0 and res / n is NaN; Math.round(NaN) gives 0, so the
		// range falls to the sentinel below.
		int note = (int) Math.round(res / n);
		if (note == 0) {
			// A min above the max marks that no range was found.
			rangeMin = 10000;
			rangeMax = 0;
		} else {
			rangeMin = note - 5;
			rangeMax = note + 10;
		}
	}

	void drawMinMaxNotes(boolean b) {
		this.drawMinMaxNotes = b;
		repaint();
	}

	void drawStandartRanges(boolean b) {
		this.drawStandartRanges = b;
		repaint();
	}

	void highlightDeterminedRange(boolean b) {
		this.highlightDeterminedRange = b;
		repaint();
	}

	/**
	 * Five boxes of width (W - 180) / 5 with 30-pixel gaps, each topped at its range's top note
	 * and 19 semitones tall. Example: W 1002 gives width 164 at x 30, 224, 418, 612 and 806.
	 */
	private void drawStandartRanges(Graphics g) {

		((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		// draw framings of standart vocal ranges
		g.setColor(Color.white);
		g.drawRect(
				leftBorder + 30,
				HEIGHT - bottomBorder - Math.round((float) ((BASS_MAX - Fmin) * yFResolution)),
				(WIDTH - leftBorder - rightBorder - 180) / 5,
				Math.round((float) yFResolution * 19.0f));
		g.drawRect(
				leftBorder + 60 + (WIDTH - leftBorder - rightBorder - 180) / 5,
				HEIGHT - bottomBorder - Math.round((float) ((BARITONE_MAX - Fmin) * yFResolution)),
				(WIDTH - leftBorder - rightBorder - 180) / 5,
				Math.round((float) yFResolution * 19.0f));
		g.drawRect(
				leftBorder + 90 + 2 * (WIDTH - leftBorder - rightBorder - 180) / 5,
				HEIGHT - bottomBorder - Math.round((float) ((TENOR_MAX - Fmin) * yFResolution)),
				(WIDTH - leftBorder - rightBorder - 180) / 5,
				Math.round((float) yFResolution * 19.0f));
		g.drawRect(
				leftBorder + 120 + 3 * (WIDTH - leftBorder - rightBorder - 180) / 5,
				HEIGHT - bottomBorder - Math.round((float) ((ALTO_MAX - Fmin) * yFResolution)),
				(WIDTH - leftBorder - rightBorder - 180) / 5,
				Math.round((float) yFResolution * 19.0f));
		g.drawRect(
				leftBorder + 150 + 4 * (WIDTH - leftBorder - rightBorder - 180) / 5,
				HEIGHT - bottomBorder - Math.round((float) ((SOPRANO_MAX - Fmin) * yFResolution)),
				(WIDTH - leftBorder - rightBorder - 180) / 5,
				Math.round((float) yFResolution * 19.0f));

		// draw standart ranges
		g.setColor(GRAPHVIEW_VocalRange_StandartVocalRange);
		// Fills sit one pixel inside each frame.
		g.fillRect(leftBorder + 31,
				1 + (HEIGHT - bottomBorder - Math.round((float) ((BASS_MAX - Fmin) * yFResolution))),
				(WIDTH - leftBorder - rightBorder - 180) / 5 - 2,
				Math.round((float) yFResolution * 19.0f) - 2);
		g.fillRect(leftBorder + 1 + 60 + (WIDTH - leftBorder - rightBorder - 180) / 5,
				1 + (HEIGHT - bottomBorder - Math.round((float) ((BARITONE_MAX - Fmin) * yFResolution))),
				(WIDTH - leftBorder - rightBorder - 180) / 5 - 2,
				Math.round((float) yFResolution * 19.0f) - 2);
		g.fillRect(leftBorder + 1 + 90 + 2 * (WIDTH - leftBorder - rightBorder - 180) / 5,
				1 + (HEIGHT - bottomBorder - Math.round((float) ((TENOR_MAX - Fmin) * yFResolution))),
				(WIDTH - leftBorder - rightBorder - 180) / 5 - 2,
				Math.round((float) yFResolution * 19.0f) - 2);
		g.fillRect(leftBorder + 1 + 120 + 3 * (WIDTH - leftBorder - rightBorder - 180) / 5,
				1 + (HEIGHT - bottomBorder - Math.round((float) ((ALTO_MAX - Fmin) * yFResolution))),
				(WIDTH - leftBorder - rightBorder - 180) / 5 - 2,
				Math.round((float) yFResolution * 19.0f) - 2);
		g.fillRect(leftBorder + 1 + 150 + 4 * (WIDTH - leftBorder - rightBorder - 180) / 5,
				1 + (HEIGHT - bottomBorder - Math.round((float) ((SOPRANO_MAX - Fmin) * yFResolution))),
				(WIDTH - leftBorder - rightBorder - 180) / 5 - 2,
				Math.round((float) yFResolution * 19.0f) - 2);
		if (highlightDeterminedRange) {
			VocalRange usersVR = getDeterminedVR();
			VocalRange vr = VocalRange.getClosestStandardVR(usersVR);
			g.setColor(GRAPHVIEW_VocalRange_StandartVocalRangeSelected);
			// Repaints the matched box in the selected color over its fill; the BASS branch also
			// takes any other value.
			switch (vr) {
				case SOPRANO:
					g.fillRect(leftBorder + 1 + 150 + 4 * (WIDTH - leftBorder - rightBorder - 180) / 5,
							1 + (HEIGHT - bottomBorder - Math.round((float) ((SOPRANO_MAX - Fmin) * yFResolution))),
							(WIDTH - leftBorder - rightBorder - 180) / 5 - 2,
							Math.round((float) yFResolution * 19.0f) - 2);
					break;
				case ALTO:
					g.fillRect(leftBorder + 1 + 120 + 3 * (WIDTH - leftBorder - rightBorder - 180) / 5,
							1 + (HEIGHT - bottomBorder - Math.round((float) ((ALTO_MAX - Fmin) * yFResolution))),
							(WIDTH - leftBorder - rightBorder - 180) / 5 - 2,
							Math.round((float) yFResolution * 19.0f) - 2);
					break;
				case TENOR:
					g.fillRect(leftBorder + 1 + 90 + 2 * (WIDTH - leftBorder - rightBorder - 180) / 5,
							1 + (HEIGHT - bottomBorder - Math.round((float) ((TENOR_MAX - Fmin) * yFResolution))),
							(WIDTH - leftBorder - rightBorder - 180) / 5 - 2,
							Math.round((float) yFResolution * 19.0f) - 2);
					break;
				case BARITONE:
					g.fillRect(leftBorder + 1 + 60 + (WIDTH - leftBorder - rightBorder - 180) / 5,
							1 + (HEIGHT - bottomBorder - Math.round((float) ((BARITONE_MAX - Fmin) * yFResolution))),
							(WIDTH - leftBorder - rightBorder - 180) / 5 - 2,
							Math.round((float) yFResolution * 19.0f) - 2);
					break;
				case BASS:
				default:
					g.fillRect(leftBorder + 31,
							1 + (HEIGHT - bottomBorder - Math.round((float) ((BASS_MAX - Fmin) * yFResolution))),
							(WIDTH - leftBorder - rightBorder - 180) / 5 - 2,
							Math.round((float) yFResolution * 19.0f) - 2);
					break;
			}
		}

		// draw vocal range names
		g.setColor(Color.white);
		g.setFont(GRAPHVIEW_VocalRangeInfoFont);
		// Each name is centered in its box; the baseline is the font height plus the box top plus
		// half the leftover box height.
		g.drawString(
				VocalRange.BASS.getName(),
				leftBorder
						+ 30
						+ (((WIDTH - leftBorder - rightBorder - 180) / 5 - getFontMetrics(GRAPHVIEW_VocalRangeInfoFont)
								.stringWidth(VocalRange.BASS.getName())) / 2),
				getFontMetrics(GRAPHVIEW_VocalRangeInfoFont).getHeight()
						+ (HEIGHT - bottomBorder - Math.round((float) ((BASS_MAX - Fmin) * yFResolution)))
						+ (Math.round((float) yFResolution * 19.0f)
								- getFontMetrics(GRAPHVIEW_VocalRangeInfoFont).getHeight()) / 2);
		g.drawString(
				VocalRange.BARITONE.getName(),
				leftBorder
						+ 60
						+ (WIDTH - leftBorder - rightBorder - 180) / 5
						+ (((WIDTH - leftBorder - rightBorder - 180) / 5 - getFontMetrics(GRAPHVIEW_VocalRangeInfoFont)
								.stringWidth(VocalRange.BARITONE.getName())) / 2),
				getFontMetrics(GRAPHVIEW_VocalRangeInfoFont).getHeight()
						+ (HEIGHT - bottomBorder - Math.round((float) ((BARITONE_MAX - Fmin) * yFResolution)))
						+ (Math.round((float) yFResolution * 19.0f)
								- getFontMetrics(GRAPHVIEW_VocalRangeInfoFont).getHeight()) / 2);
		g.drawString(
				VocalRange.TENOR.getName(),
				leftBorder
						+ 90
						+ 2
						* (WIDTH - leftBorder - rightBorder - 180) / 5
						+ (((WIDTH - leftBorder - rightBorder - 180) / 5 - getFontMetrics(GRAPHVIEW_VocalRangeInfoFont)
								.stringWidth(VocalRange.TENOR.getName())) / 2),
				getFontMetrics(GRAPHVIEW_VocalRangeInfoFont).getHeight()
						+ (HEIGHT - bottomBorder - Math.round((float) ((TENOR_MAX - Fmin) * yFResolution)))
						+ (Math.round((float) yFResolution * 19.0f)
								- getFontMetrics(GRAPHVIEW_VocalRangeInfoFont).getHeight()) / 2);
		g.drawString(
				VocalRange.ALTO.getName(),
				leftBorder
						+ 120
						+ 3
						* (WIDTH - leftBorder - rightBorder - 180) / 5
						+ (((WIDTH - leftBorder - rightBorder - 180) / 5 - getFontMetrics(GRAPHVIEW_VocalRangeInfoFont)
								.stringWidth(VocalRange.ALTO.getName())) / 2),
				getFontMetrics(GRAPHVIEW_VocalRangeInfoFont).getHeight()
						+ (HEIGHT - bottomBorder - Math.round((float) ((ALTO_MAX - Fmin) * yFResolution)))
						+ (Math.round((float) yFResolution * 19.0f)
								- getFontMetrics(GRAPHVIEW_VocalRangeInfoFont).getHeight()) / 2);
		g.drawString(
				VocalRange.SOPRANO.getName(),
				leftBorder
						+ 150
						+ 4
						* (WIDTH - leftBorder - rightBorder - 180) / 5
						+ (((WIDTH - leftBorder - rightBorder - 180) / 5 - getFontMetrics(GRAPHVIEW_VocalRangeInfoFont)
								.stringWidth(VocalRange.SOPRANO.getName())) / 2),
				getFontMetrics(GRAPHVIEW_VocalRangeInfoFont).getHeight()
						+ (HEIGHT - bottomBorder - Math.round((float) ((SOPRANO_MAX - Fmin) * yFResolution)))
						+ (Math.round((float) yFResolution * 19.0f)
								- getFontMetrics(GRAPHVIEW_VocalRangeInfoFont).getHeight()) / 2);
	}

	/**
	 * @return the rangeMax
	 */
	int getRangeMax() {
		return rangeMax;
	}

	/**
	 * @return the rangeMin
	 */
	int getRangeMin() {
		return rangeMin;
	}

	/**
	 * @return Vocal range determined from users input
	 */
	VocalRange getDeterminedVR() {
		if (rangeMax != rangeMin) { // VocalRange doesn't allow equal BottomNote and TopNote
			return VocalRange.getVRByNumber(rangeMax, rangeMin);
		} else {
			// This changes rangeMin itself, so a later getRangeMin returns the widened value too.
			rangeMin--;// let VR be one semitone wide
			return VocalRange.getVRByNumber(rangeMax, rangeMin);
		}
	}
}
