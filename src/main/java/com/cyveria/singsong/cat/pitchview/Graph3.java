/*
 * Draws a scrolling chart of pitch against time on a Swing panel: horizontal note lines with
 * letter labels, vertical unit lines with numbers, song notes drawn as images, a recorded pitch
 * path and a moving time cursor. Static layers are painted once into a VolatileImage back buffer
 * and redrawn only when repaintBackground is set, usually through myRepaint. The pitch path and
 * cursor are GeneralPaths kept in screen pixels, so every setter that changes size, range or
 * window first calls recalculateParametra and then rebuilds the paths. Points are pulled from
 * PVSSModelProxy by paintSPLAt, or pushed while recording through updateSPL, dataChanged and
 * paintNextPoint. The visible window is split into a left part [Tmin, TminEnd] and a one-unit
 * right part [TmaxStart, Tmax], which currentTimeUpdated uses to show the next page before the
 * cursor reaches the right edge.
 */
package com.cyveria.singsong.cat.pitchview;

import com.cyveria.singsong.cat.CATConstants;
import com.cyveria.singsong.cat.CATEvents;
import com.cyveria.websingingtutor.dataobject.Note;
import com.cyveria.websingingtutor.dataobject.SPLPoint;
import com.cyveria.websingingtutor.lib.SSEvents;
import com.cyveria.websingingtutor.lib.SSModel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.image.VolatileImage;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JPanel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A JPanel, responsible for graph displaying. Communicates with it's model via
 * PVSSModelProxy.
 * 
 */
public class Graph3 extends JPanel {

    private final static int MIN_VISIBLE_TACTS = 1;

    /**
     * Initial width of the visible window in time units; Tmax starts at this value and every unit
     * gets one vertical grid line.
     */
    private final static int STARTING_VISIBLE_AMOUNT_OF_TACTS = 4;

    private final static Log log = LogFactory.getLog(Graph3.class);

    boolean test = true;

    // Parameters of component

    // Width
    private int WIDTH = 800;

    // Height
    private int HEIGHT = 600;

    // Borders
    private int leftBorder = 25;

    private int rightBorder = 25;

    private int topBorder = 10;

    private int bottomBorder = 40;

    // Resolution in time-coordinate
    private final double xGridResolution = 1;

    /**
     * Pixels per time unit, recomputed from the plot width and the window span; 750 px over 4
     * units gives 187.5.
     */
    private double xTResolution = 200;

    // Resolution in note-coordinate
    private double yFResolution = 2;

    /**
     * Lowest and highest note numbers shown; get/setFminFmax pack them as Fmax * 100 + Fmin.
     */
    private double Fmin = 43.0;

    private double Fmax = 65.0;

    public static final double absoluteMax = 85.0;
    public static final double absoluteMin = 34.0;

    /**
     * Note numbers that get the highlighted range lines; drawNoteSign labels them even when
     * diatonic mode would skip them.
     */
    private double RangeMin = 40.0;
    private double RangeMax = 59.0;

    // "time visible" is DELTA T
    private double timeVisible = STARTING_VISIBLE_AMOUNT_OF_TACTS;

    // Start time of the visible segment, so timeVisible=Tmax-Tmin
    private double Tmin = 0.0;

    /**
     * Kept equal to Tmin + timeVisible by recalculateParametra, except during the look-ahead step
     * in currentTimeUpdated, where Tmin moves a page ahead before Tmax does.
     */
    private double Tmax = timeVisible;

    // Height of the Ruler
    private int RulerHeight = 20;

    /**
     * Padding in pixels around the unit numbers drawn above the ruler.
     */
    private int BarSigningDelta = 4;

    /**
     * Evaluated while the field is initialised, from the font's line height; the cursor line stops
     * this many pixels plus RulerHeight above the bottom.
     */
    private int BarSigningHeight = (BarSigningDelta / 2 + getFontMetrics(GConst.GRAPHVIEW_BarSignsFont)
            .getHeight());

    // Rectangle for the update when cursor is moving
    private Rectangle rep;

    // Cache of deltas
    private double deltaF = 0.0;

    /**
     * Pixel width of 0.02 time units; used only to size the initial repaint rectangle.
     */
    private double deltaT = 0.0;

    // -------- for now using GeneralPath to get anti-aliasing graph --------//

    // Connecting Points to get a Graph for Time Grid
    private GeneralPath timeGrid = null;

    // Connecting Points to get a Graph for Note Grid
    private GeneralPath noteGrid = null;

    // Connecting Points to get a Graph for Black Note Grid
    private GeneralPath blackNoteGrid = null;

    // Connecting Points to get a current-time-cursor
    private GeneralPath cursor = null;

    // Connecting Points to get a singer graph
    private GeneralPath graph = null;

    // Connecting Points to get sample graph
    private GeneralPath sampleGraph = null;

    // Transform to move cursor
    private AffineTransform stepTransform = new AffineTransform();

    // Transform to move cursor back
    private AffineTransform backTransform = new AffineTransform();

    // Creates ruler with anti-aliased text
    BottomRulerFactory brf = null;

    // Back buffer
    private VolatileImage vImg = null;

    // Check if background changed
    private boolean repaintBackground = true;

    // How much times repaint() occured
    private int repainting = 0;

    // What pixel was last used as a cursor
    private int lastRepaintedX = 0;

    /**
     * True while the pen is inside a drawn segment of the pitch path, so the next valid point is
     * joined with lineTo; false means the next point starts a new segment with moveTo.
     */
    private boolean paintingGraph = false;

    /**
     * Once set, reCreateBackground also draws the song notes; nothing in this class sets it back
     * to false.
     */
    private boolean drawSong = false;

    /**
     * Makes the look-ahead step in currentTimeUpdated run only once per page; it is cleared again
     * when the page actually advances.
     */
    private boolean repaintedLeftGraphPart = false;

    // End of the left part of the graph
    private double TminEnd;

    // Start of the right part of the graph
    private double TmaxStart;

    // Model, our middleman
    private PVSSModelProxy model;

    // The key that the song notes should be interpreted in.
    private int songKey = 60;

    // The type of displayed notes lines, DIATONIC as default
    private CATEvents.NoteGridType noteGridType = CATEvents.NoteGridType.DIATONIC;

    // The type of text displaying mode in the tone rectangles,
    // DISPLAY_LYRICS as default
    private CATEvents.TextDisplayMode textDisplayMode = CATEvents.TextDisplayMode.DISPLAY_LYRICS;

    // The type of displaying transition option
    private CATEvents.TransitionType transitionType;

    // The length in beats of displaying transition
    private double transitionTime;

    private CATEvents.SkillLevel skillLevel;

    // Solfege type (fixed o movable)
    private CATEvents.SolfegeType solfegeType;

    private SSEvents.State currentStatus = SSEvents.State.STOPPED;

    private SSEvents.Rythm currentRythm = SSEvents.Rythm._4;

    private int samplePointsShift = 0;

    private List<NoteLyricsRectangle> lyricsRectangles = new LinkedList<NoteLyricsRectangle>();

    /**
     * Constructor for the Graph3
     * 
     * @param model
     *            Model of this view.
     * @param config
     *            Initial configuration of the view
     */
    public Graph3(PVSSModelProxy model, PitchViewConfiguration config) {

        // The configuration is copied before recalculateParametra runs, because the scales depend
        // on Fmin, Fmax and the rhythm.
        this.model = model;

        setSize(WIDTH, HEIGHT);

        currentRythm = config.currentRythm;
        currentStatus = config.currentStatus;
        solfegeType = config.solfegeType;
        skillLevel = config.skillLevel;
        transitionTime = config.transitionTime;
        transitionType = config.transitionType;
        textDisplayMode = config.textDisplayMode;
        noteGridType = config.noteGridType;
        songKey = config.songKey;
        // Unpacks two note numbers from one int: 6543 gives Fmin 43 and Fmax 65.
        Fmin = config.fMinfMax % 100;
        Fmax = config.fMinfMax / 100;

        // Scales must exist before any grid or cursor path is built, since those paths are stored
        // in pixel coordinates.
        recalculateParametra();

        timeGrid = constructGrid();
        noteGrid = constructNoteGrid();
        blackNoteGrid = constructBlackNoteGrid();

        cursor = constructCursor();

        graph = new GeneralPath();
        // Starts each path with a moveTo so it has a current point before the first lineTo or
        // getCurrentPoint call.
        graph.moveTo(0, HEIGHT);

        sampleGraph = new GeneralPath();
        sampleGraph.moveTo(0, HEIGHT);

        // Adding mouse listener to move the current time cursor
        addMouseListener(new MouseAdapter() {

            public void mousePressed(MouseEvent e) {

                // The cursor can only be dragged by clicking while stopped, and only strictly
                // inside the left and right borders.
                if (currentStatus == SSEvents.State.STOPPED && e.getX() > leftBorder
                        && e.getX() < WIDTH - rightBorder) {
                    double tx = e.getX();

                    // The cursor's current point is the bottom end of its line, so translating by
                    // the difference in x puts the line exactly at the click.
                    stepTransform.setToTranslation(tx - cursor.getCurrentPoint().getX(), 0);

                    cursor = (GeneralPath) cursor.createTransformedShape(stepTransform);

                    // Two 3-pixel-wide strips are repainted, first at the old cursor x and then,
                    // after lastRepaintedX is updated, at the new x, which erases the old line and
                    // draws the new one.
                    rep = new Rectangle(lastRepaintedX - 1, 0, 3, HEIGHT);
                    lastRepaintedX = (int) tx;
                    repaint(rep);

                    rep = new Rectangle(lastRepaintedX - 1, 0, 3, HEIGHT);
                    repaint(rep);

                    log.debug("MouseAdapter getCurrentCursorPosition()=" + getCurrentCursorPosition());
                    // Converts the new pixel position back to a time, taking the look-ahead split
                    // into account, and reports it to the model.
                    model.fireCurrentTimeChanged(getCurrentCursorPosition());
                }

            }

        });

        addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                // Resizing rebuilds every pixel-based path and the back buffer; see graphResized.
                graphResized(e);
            }
        });

    }

    /**
     * Derives the time and pitch scales from the current size and range; for an 800x600 panel, a
     * 4-unit window and notes 43..65 it gives xTResolution 750 / 4 = 187.5 and yFResolution 550 /
     * 22 = 25.
     */
    private void recalculateParametra() {

        Tmax = Tmin + timeVisible;
        // TminEnd and TmaxStart both sit one unit before the right edge, so the left part and the
        // one-unit right part cover the window without a gap: 0..3 and 3..4.
        TminEnd = Tmin + timeVisible - 1;
        TmaxStart = TminEnd;

        xTResolution = (WIDTH - leftBorder - rightBorder) / (Tmax - Tmin);

        yFResolution = (HEIGHT - bottomBorder - topBorder) / (Fmax - Fmin);

        deltaT = 0.02 * xTResolution;

        deltaF = HEIGHT;

        // Default repaint rectangle covering full height and deltaT + 10 pixels of width.
        rep = new Rectangle(0, 0, (int) deltaT + 10, (int) deltaF);

        // The ruler factory is rebuilt because its image depends on width, time scale and rhythm.
        brf = new BottomRulerFactory(WIDTH, RulerHeight, xTResolution, currentRythm, leftBorder,
                rightBorder);
    }

    /**
     * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
     */
    public void paintComponent(Graphics gg) {
        // The background is kept in a back buffer which is recreated when
        // it doesn't exist yet or the background changed
        synchronized (this) {
            // The back buffer is created lazily on the first paint and redrawn whenever a setter
            // has flagged the background as changed.
            if (vImg == null || repaintBackground) {
                if (vImg == null) {
                    createBackBuffer();
                }
                reCreateBackground();
                repaintBackground = false;
            }

            int valCode;
            // Repeat until the back buffer contents survived the drawing
            do {

                // Standard VolatileImage loop: restored contents are redrawn, an incompatible
                // image is recreated, and the copy is retried while the contents were lost during
                // drawing.
                valCode = vImg.validate(getGraphicsConfiguration());

                if (valCode == VolatileImage.IMAGE_RESTORED) {
                    reCreateBackground();
                } else if (valCode == VolatileImage.IMAGE_INCOMPATIBLE) {
                    createBackBuffer();
                    reCreateBackground();
                }

                // Counts image copies, including retries; it is not read in this class.
                repainting++;

                gg.drawImage(vImg, 0, 0, this);
            } while (vImg.contentsLost());

            Graphics2D g = (Graphics2D) gg;

            // Set to antialiasing
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            // Get old one, to restore it later
            Stroke s = g.getStroke();

            g.setStroke(new BasicStroke(3));

            // While recording the path is drawn live over the buffer so new points show without
            // rebuilding the background; in other states reCreateBackground draws it into the
            // buffer.
            if (currentStatus == SSEvents.State.RECORDING) {
                g.setColor(GConst.GRAPHVIEW_GraphColor);
                g.draw(graph);
            }
            g.setStroke(new BasicStroke(2));
            g.setColor(GConst.GRAPHVIEW_CursorColor);
            g.draw(cursor);

            if (currentStatus != SSEvents.State.STOPPED) {
                g.setStroke(s);
                // The ruler marker from BottomRulerFactory is drawn only while running and once
                // the cursor has moved 0.01 pixel past the left border.
                if (cursor.getCurrentPoint().getX() > leftBorder + 0.01) {
                    YellowDO y = brf.constructYellowDO(cursor.getCurrentPoint().getX(), HEIGHT);
                    
                    g.draw(y.getBorder());
                    g.drawImage(y.getImage(), y.getImageX(), HEIGHT - RulerHeight, null);
                }
            }
            
        }

    }

    /**
     * Builds a vertical line at the left border from the top down to just above the unit numbers
     * and ruler; its last point is the bottom end, which other methods read as the cursor
     * position.
     */
    private GeneralPath constructCursor() {
        GeneralPath cursor = new GeneralPath();

        cursor.moveTo(leftBorder, 0);
        cursor.lineTo(leftBorder, HEIGHT - BarSigningHeight - RulerHeight);

        return cursor;
    }

    /**
     * Draws one horizontal line per semitone from Fmin upward, yFResolution pixels apart, starting
     * at the bottom of the plot area; with notes 43..65 the 23 lines run from y 560 to y 10.
     */
    private GeneralPath constructNoteGrid() {
        GeneralPath grid = new GeneralPath();

        grid.moveTo(0, HEIGHT - bottomBorder);
        float y = HEIGHT - bottomBorder;
        int songKey = this.songKey % 12;
        boolean diatonic = (noteGridType == CATEvents.NoteGridType.DIATONIC);
        for (int i = (int) Fmin; i <= (int) Fmax; i++) {
            // In diatonic mode, semitone offsets 1, 3, 6, 8 and 10 from the key's pitch class are
            // left out here and drawn in the black grid instead; y still moves up so the remaining
            // lines stay at their note heights.
            if (diatonic
                    && (((i - songKey) % 12 == 1) || ((i - songKey) % 12 == 3) || ((i - songKey) % 12 == 6)
                            || ((i - songKey) % 12 == 8) || ((i - songKey) % 12 == 10))) {
                y -= yFResolution;
                grid.moveTo(0, y);

            } else {
                grid.lineTo((float) WIDTH, (float) y);
                y -= yFResolution;
                grid.moveTo(0, y);
            }

        }
        return grid;
    }

    /**
     * Draws lines only for the offsets 1, 3, 6, 8 and 10 from the key that the white grid skips;
     * in any other grid type the path is left empty.
     */
    private GeneralPath constructBlackNoteGrid() {
        GeneralPath grid = new GeneralPath();

        int songKey;
        if (noteGridType == CATEvents.NoteGridType.DIATONIC) {
            grid.moveTo(0, HEIGHT - bottomBorder);
            float y = HEIGHT - bottomBorder;
            songKey = this.songKey % 12;

            for (int i = (int) Fmin; i <= (int) Fmax; i++) {
                if (((i - songKey) % 12 == 0) || ((i - songKey) % 12 == 2) || ((i - songKey) % 12 == 4)
                        || ((i - songKey) % 12 == 5) || ((i - songKey) % 12 == 7)
                        || ((i - songKey) % 12 == 9) || ((i - songKey) % 12 == 11)) {
                    y -= yFResolution;
                    grid.moveTo(0, y);

                } else {
                    grid.lineTo((float) WIDTH, (float) y);
                    y -= yFResolution;
                    grid.moveTo(0, y);
                }

            }
        }
        return grid;
    }

    /**
     * Labels note lines at both edges with a letter and index, stepping y up one semitone per note
     * like the grids so labels line up with their lines.
     */
    private void drawNoteSign(Graphics g) {
        float x, y;
        String noteText = null;
        String noteIndex = null;
        int songKey = this.songKey % 12;
        int n;
        boolean diatonic = (noteGridType == CATEvents.NoteGridType.DIATONIC);
        x = 40;
        y = HEIGHT - bottomBorder;
        for (int i = (int) Fmin; i <= (int) Fmax; i++) {

            // In diatonic mode, out-of-key notes get no label unless they are one of the range
            // limits or note 60.
            if ((((i - songKey) % 12 == 1) || ((i - songKey) % 12 == 3) || ((i - songKey) % 12 == 6)
                    || ((i - songKey) % 12 == 8) || ((i - songKey) % 12 == 10))
                    && diatonic
                    && (i != RangeMin && i != RangeMax)
                    && (i != 60)) {

                y -= yFResolution;

            } else {
                x = 3;

                // Java's % can return a negative value, so the offset is shifted into 0..11 before
                // it is used as an array index.
                n = (i - songKey) % 12;
                if (n < 0) {
                    n += 12;
                }
                if (songKey < 0) {
                    songKey += 12;
                }
                // The label text comes from a per-key table indexed by the key's pitch class and
                // the note's offset from it.
                noteText = (String) ((String[]) GConst.noteLetters.get(songKey))[n];
                int index = CATConstants.getNoteIndex(i);
                noteIndex = String.valueOf(index);
                Graphics2D gg = (Graphics2D) g;
                gg.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_ON);
                // Note 60 gets its own background colour and no index number.
                if (i == 60) {
                    gg.setColor(GConst.GRAPHVIEW_MainCNoteColor);
                    noteIndex = "";
                } else {
                    gg.setColor(GConst.GRAPHVIEW_NoteSignsBackground);
                }
                // Two overlapping 15-pixel circles make a pill-shaped badge at the left edge, and
                // the same shape is mirrored at the right edge.
                gg.fillOval((int) x, (int) y - 8, 15, 15);
                gg.fillOval((int) x + 3, (int) y - 7, 15, 15);
                gg.fillOval(WIDTH - ((int) x + 3) - 15, (int) y - 8, 15, 15);
                gg.fillOval(WIDTH - (int) x - 15, (int) y - 7, 15, 15);
                gg.setColor(GConst.GRAPHVIEW_NoteSignsColor);
                gg.setFont(GConst.GRAPHVIEW_NoteSignsFont);
                // draw main note sign
                gg.drawString(noteText.substring(0, 1), WIDTH - (16 + x), y + 3);
                gg.drawString(noteText.substring(0, 1), (float) x + 2, y + 3);
                // draw note index
                gg.setFont(GConst.GRAPHVIEW_NoteSignsIndexFont);

                gg.drawString(noteIndex, WIDTH - (x + 8), y + 5);
                gg.drawString(noteIndex, (float) x + 10, y + 5);

                if (noteText.length() > 1) {
                    // draw second part of note
                    gg.drawString(noteText.substring(1, 2), WIDTH - (x + 8), y - 1);
                    gg.drawString(noteText.substring(1, 2), (float) x + 10, y - 1);
                }

                y -= yFResolution;
            }
        }
    }

    /**
     * Constructs List of Lines for grid
     */
    private GeneralPath constructGrid() {
        GeneralPath grid = new GeneralPath();

        // One vertical line per time unit from the left border; the + 1 in the limit lets the line
        // at the right border survive rounding, giving lines at 25, 212.5, 400, 587.5 and 775 for
        // four units.
        double res = xGridResolution * xTResolution;
        for (double i = leftBorder; i <= WIDTH - rightBorder + 1; i += res) {

            grid.moveTo((float) i, 0);
            grid.lineTo((float) i, HEIGHT);
        }
        return grid;
    }

    /**
     * Writes 1-based unit numbers at the start of each unit column above the ruler; with Tmin 0
     * and four units the loop writes "1", "2", "3" at x 25, 212.5 and 400, and the last column
     * gets (int) Tmax = "4".
     */
    private void drawXMarks(Graphics2D g) {
        // Set to antialiasing
        double i;
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        double res = xGridResolution * xTResolution;

        Color bg = GConst.GRAPHVIEW_BarSignsBackground;
        Color color = GConst.GRAPHVIEW_BarSignsColor;
        Font font = GConst.GRAPHVIEW_BarSignsFont;
        int counter = 1;
        int delta = BarSigningDelta;
        int height = delta / 2 + getFontMetrics(font).getHeight();

        g.setFont(font);

        // The loop stops one column early because the last column is labelled separately from
        // Tmax; during the look-ahead step that column shows the old page while the others show
        // Tmin + 1 onwards.
        for (i = leftBorder; i < WIDTH - leftBorder - rightBorder - res; i += res) {
            String text = String.valueOf((int) (xGridResolution * counter + Tmin));
            int width = getFontMetrics(font).stringWidth(text);

            g.setColor(bg);

            g.fillRect((int) (i + 1), HEIGHT - RulerHeight - height, width + 2 * delta, height);

            g.setColor(color);
            g.drawString(text, (int) (i + delta), HEIGHT - RulerHeight - delta);
            counter++;
        }

        // Draw the rightmost beat
        String text = String.valueOf((int) Tmax);

        int width = getFontMetrics(font).stringWidth(text);
        g.setColor(bg);

        // Each label sits on a filled box of the label width plus padding on both sides.
        g.fillRect((int) (leftBorder + (timeVisible - 1) * res + 1), HEIGHT - RulerHeight - height,
                width + 2 * delta, height);
        g.setColor(color);

        g.drawString(text, (int) (leftBorder + (timeVisible - 1) * res + delta), HEIGHT
                - RulerHeight - delta);
    }

    /**
     * Draws a horizontal line at a note's height, only when the note is inside Fmin..Fmax; with
     * Fmin 43 and 25 px per semitone, note 60 lands at y = 600 - 40 - 425 = 135. D3 adds darker
     * lines above and below for a three-pixel band, otherwise the line is two pixels thick.
     */
    private void drawNoteLine(Graphics g, Color color, int note, boolean D3) {
        float y;
        Color darker;
        if (Fmin <= note && Fmax >= note) {

            y = (float) (HEIGHT - bottomBorder - yFResolution * (note - Fmin));
            darker = color.darker();

            g.setColor(color);
            if (D3 == true) {
                g.setColor(color);
                g.drawLine(0, (int) y, WIDTH, (int) y);
                g.setColor(darker);
                g.drawLine(0, (int) (y - 1), WIDTH, (int) (y - 1));
                g.drawLine(0, (int) (y + 1), WIDTH, (int) (y + 1));

            } else {
                g.setColor(color);
                g.drawLine(0, (int) y, WIDTH, (int) y);
                g.drawLine(0, (int) (y + 1), WIDTH, (int) (y + 1));
            }
        }
    }

    private void paintSPLAt(double tStart, double tEnd, boolean append, boolean isSample) {
        if (isSample) {
            return;
        }

        SPLPoint[] points = null;
        GeneralPath graph = null;
        int pitchShift = 0;

        if (isSample) {
            points = model.getSamplePoints(tStart, tEnd);
            graph = sampleGraph;
            pitchShift = samplePointsShift;
        } else {
            // Pitch points for the requested time span come from the model; the path and its x
            // origin are this view's own.
            points = model.getPoints(tStart, tEnd);
            graph = this.graph;
        }

        // Without append the path is restarted at the left border with y 0, so the first valid
        // point opens a new segment.
        if (append == false) {
            graph.reset();
            graph.moveTo(leftBorder, 0);

            paintingGraph = false;

        }

        paintingGraph = false;
        double time = tStart;
        SPLPoint pp = null;
        // The current pen x becomes the x origin for this span, so an appended right part
        // continues from where the left part's closing moveTo left the pen.
        double lastX = graph.getCurrentPoint().getX();

        if (points != null && points.length > 0) {

            // Time advances one pixel's worth per step, and for each step the first point at or
            // after that time is plotted, giving about one point per pixel column; three units at
            // 187.5 px per unit take about 562 steps.
            do {
                // Get to the next point for current resolution
                // and paint from last paint time to nearest
                // available point time.
                time += getCurrentTimeResolution();

                // Stop on first point with time value greater
                // than the point to which we should ascend...
                int i = 0;
                // The scan restarts at the first point on each step and stops at the last point
                // when none is late enough, so the last point is repeated once time passes it.
                do {
                    pp = points[i];
                    i++;
                } while (i != points.length && pp.getTime() < time);

                if (pp != null) {
                    paintNextPoint(graph, (float) pp.getTime(), (float) pp.getPitch() + pitchShift,
                            lastX, tStart);
                }
            } while (pp != null && time < tEnd);
        }
        if (append == false) {
            // Close graph-path at the right
            paintingGraph = false;
            // Moves the pen to the right end of the span at y 0; paintNextPoint treats y 0 as a
            // break, and an appended span starts its x origin here.
            graph.moveTo((float) (leftBorder + (tEnd - tStart) * xTResolution), 0);

        }
    }

    /*
     * Paints a newly recorded point.
     */
    private synchronized void dataChanged(SPLPoint p) {

        double t = p.getTime();

        if (currentStatus == SSEvents.State.RECORDING) {
            double f = p.getPitch();

            // Live points are placed relative to the time at the left border of the current page,
            // Tmax - timeVisible; with Tmax 8 and a 4-unit window, a point at 5.5 lands at 1.5 *
            // 187.5 + 25 = 306.25.
            paintNextPoint(graph, (float) t, (float) f, leftBorder, Tmax - timeVisible);

        }

    }

    /**
     * Maps a time and pitch to pixels and extends the path; fy is measured up from the bottom, so
     * with Fmin 43 and 25 px per semitone, pitch 60 gives fy 465 and is drawn at y 600 - 465 =
     * 135.
     */
    private void paintNextPoint(GeneralPath graph, float t, float f, double lastX, double startTime) {

        float fy = (float) ((f - Fmin) * yFResolution) + bottomBorder;
        float tx = (float) ((t - startTime) * xTResolution) + (float) lastX;

        // A path positioned at y==0 was closed, so a new segment must be started
        if (graph.getCurrentPoint().getY() == 0.0 && paintingGraph) {
            paintingGraph = false;
        }

        // Pitches outside the configured garbage limits, or at or below Fmin, break the path
        // instead of being drawn.
        if (f > GConst.garbageMinLevel && f < GConst.garbageMaxLevel && fy > bottomBorder) {

            if (paintingGraph) {

                graph.lineTo(tx, HEIGHT - fy);

            } else {
                graph.moveTo(tx, HEIGHT - fy);

                paintingGraph = true;
            }
        } else {
            paintingGraph = false;

        }

        // Only a 4x4 area around the new point is repainted.
        repaint((int) (tx - 2), (int) (HEIGHT - fy - 2), 4, 4);
    }

    /**
     * Redraws the path for the new page after Tmax has advanced; TmaxStart is moved back to
     * TminEnd so the right part again covers the last unit of the same page.
     */
    private void moveLeft() {

        TmaxStart = TminEnd;

        // While recording the existing path is dropped, because recorded points for the new page
        // arrive through dataChanged.
        if (currentStatus == SSEvents.State.RECORDING) {

            graph.reset();
            graph.moveTo(leftBorder, 0);
            paintingGraph = false;

            paintSPLAt(Tmin, TminEnd, false, true);
            paintSPLAt(TmaxStart, Tmax, true, true);

        } else {
            // Outside recording the new page is redrawn from the model's stored points.
            paintSPLAt(Tmin, TminEnd, false, false);
            paintSPLAt(TmaxStart, Tmax, true, false);
            paintSPLAt(Tmin, TminEnd, false, true);
            paintSPLAt(TmaxStart, Tmax, true, true);
        }

        setCursorPosition();

    }

    /**
     * Moves the cursor back to the left border, or while recording to the x where the path
     * currently ends, and resets lastRepaintedX so the next repaint strip starts at 0.
     */
    private void setCursorPosition() {
        double back = 0;

        if (currentStatus == SSEvents.State.RECORDING) {
            back = graph.getCurrentPoint().getX() - cursor.getCurrentPoint().getX();

        } else {
            back = leftBorder - cursor.getCurrentPoint().getX();
        }

        backTransform.setToTranslation(back, 0);
        cursor = (GeneralPath) cursor.createTransformedShape(backTransform);
        lastRepaintedX = 0;

    }

    /**
     * A frame with graph was resized...
     */
    public synchronized void graphResized(ComponentEvent e) {

        // Adopts the new panel size before anything pixel-based is rebuilt.
        WIDTH = getWidth();

        HEIGHT = getHeight();

        // Scales first, then grids and cursor, then points, because each step uses the pixel
        // values of the one before it.
        recalculateParametra();

        timeGrid = constructGrid();
        noteGrid = constructNoteGrid();
        blackNoteGrid = constructBlackNoteGrid();
        cursor = constructCursor();

        paintSPLAt(Tmin, TminEnd, false, false);
        paintSPLAt(TmaxStart, Tmax, true, false);
        setCursorPosition();

        // A VolatileImage has a fixed size, so a new one is made at the new size.
        createBackBuffer();

        myRepaint();
    }

    public void setIndent(double indent) {
    }

    /***************************************************************************
     * Set a range for visible time segment.
     * 
     * @param tmin
     * @param timeVisible
     **************************************************************************/
    public void setTimeVisible(int tmin, double timeVisible) {
        // Sets the window start and span; only the time grid is rebuilt because the note grids
        // don't depend on time.
        Tmin = tmin;
        this.timeVisible = timeVisible;

        recalculateParametra();
        timeGrid = constructGrid();
        paintSPLAt(Tmin, TminEnd, false, false);
        paintSPLAt(TmaxStart, Tmax, true, false);
        setCursorPosition();
        myRepaint();
    }

    /**
     * Changes the pitch range shown; the note grids and the pitch path are rebuilt because every y
     * coordinate depends on Fmin and yFResolution.
     */
    private void setNoteRange(int minNote, int maxNote) {
        Fmin = minNote;
        Fmax = maxNote;
        recalculateParametra();

        noteGrid.reset();
        noteGrid = constructNoteGrid();
        blackNoteGrid = constructBlackNoteGrid();

        paintSPLAt(Tmin, TminEnd, false, false);
        paintSPLAt(TmaxStart, Tmax, true, false);
        setCursorPosition();

        myRepaint();

    }

    /**
     * Flags the background for regeneration and asks for a full repaint; the flag is set under the
     * same lock that paintComponent holds while it reads it.
     */
    private synchronized void myRepaint() {
        synchronized (this) {
            repaintBackground = true;
            repaint();
        }
    }

    /**
     * Stores the range limits drawn as highlighted lines; a repaint is requested here only when
     * the model holds no notes, otherwise the lines change on the next background regeneration.
     */
    private void setVocalRange(int minNote, int maxNote) {

        RangeMin = minNote;
        RangeMax = maxNote;

        if (model.getNotesAmount() == 0) {
            myRepaint();
        }

    }

    private void reset() {
        log.info("RESET ");

        // Recalculates with the old Tmin; the span is timeVisible either way, so the scales match
        // the reset window set below.
        recalculateParametra();

        graph.reset();
        graph.moveTo(0.0f, 0.0f);
        paintingGraph = false;
        // The path is cleared, the cursor rebuilt at the left border and the window returned to
        // 0..timeVisible, and nextTime is zeroed for the next recording.
        cursor = constructCursor();
        Tmin = 0;
        Tmax = timeVisible;
        TminEnd = Tmin + timeVisible - 1;
        TmaxStart = TminEnd;
        nextTime = 0.0;
        lastRepaintedX = 0;

        myRepaint();

    }

    /**
     * Returns the window to time 0 and redraws the stored points from the model;
     * currentTimeUpdated calls it when stopped at time 0.
     */
    private synchronized void restart() {

        Tmin = 0;
        TminEnd = timeVisible - 1;
        TmaxStart = TminEnd;
        Tmax = timeVisible;

        paintSPLAt(Tmin, TminEnd, false, false);
        paintSPLAt(TmaxStart, Tmax, true, false);
        setCursorPosition();

        myRepaint();

    }

    /**
     * The old image is flushed before being replaced; the new one has the panel's current size.
     */
    private void createBackBuffer() {
        if (vImg != null) {
            vImg.flush();
            vImg = null;
        }

        vImg = createVolatileImage(WIDTH, HEIGHT);
    }

    /**
     * Paints the static layers in order, later ones on top: fill, time grid, white and black note
     * grids, note-60 and range lines, unit numbers, note labels and the ruler image along the
     * bottom.
     */
    private void reCreateBackground() {
        Graphics2D g = vImg.createGraphics();

        // Setting background
        g.setColor(GConst.GRAPHVIEW_Background);

        g.fillRect(0, 0, WIDTH, HEIGHT);

        // Drawing time grid
        g.setColor(GConst.GRAPHVIEW_TimeGridColor);
        g.draw(timeGrid);
        // Drawing note grid
        g.setColor(GConst.GRAPHVIEW_WhiteNoteGridColor);
        g.draw(noteGrid);
        g.setColor(GConst.GRAPHVIEW_BlackNoteGridColor);
        g.draw(blackNoteGrid);

        // Note 60 and the two range limits get the three-pixel band lines.
        drawNoteLine(g, GConst.GRAPHVIEW_MainCNoteColor, 60, true);
        drawNoteLine(g, GConst.GRAPHVIEW_RangeNotesColor, (int) RangeMin, true);
        drawNoteLine(g, GConst.GRAPHVIEW_RangeNotesColor, (int) RangeMax, true);

        drawXMarks(g);
        drawNoteSign(g);
        g.drawImage(brf.getRuler(), 0, HEIGHT - RulerHeight, WIDTH, RulerHeight, null);

        if (drawSong == true) {
            drawSongNotes(g);
            g.setStroke(new BasicStroke(2));
            g.setColor(GConst.GRAPHVIEW_SampleGraphColor);

            paintSPLAt(Tmin, TminEnd, false, true);
            paintSPLAt(TmaxStart, Tmax, true, true);

            if (sampleGraph != null) {
                g.draw(sampleGraph);
            }
        }
        // Outside recording the pitch path is part of the cached background.
        if (currentStatus != SSEvents.State.RECORDING) {
            g.setStroke(new BasicStroke(2));
            g.setColor(GConst.GRAPHVIEW_GraphColor);
            g.draw(graph);
        }

        g.dispose();

    }

    /**
     * Method that controlls recording.
     */
    public void setCurrentStatus(SSEvents.State status) {
        // On entering recording, nextTime is set one pixel's worth of time ahead, which starts the
        // thinning in updateSPL; any other non-recording status rebuilds the background so the
        // path is baked in again.
        SSEvents.State previousStatus = currentStatus;
        currentStatus = status;

        if (previousStatus != SSEvents.State.RECORDING && status == SSEvents.State.RECORDING) {
            prevTime = 0.0;
            nextTime = 1.0 / xTResolution;

        } else if (status != SSEvents.State.RECORDING) {
            myRepaint();
        }
    }

    /**
     * @return current range max, in noteNumber
     */
    public double getRangeMax() {
        return RangeMax;
    }

    /**
     * @return current range min,in noteNumber
     */
    public double getRangeMin() {
        return RangeMin;
    }

    // In seconds
    private double getCurrentTimeResolution() {
        // Time covered by one pixel column, in the same units as Tmin and Tmax: 1 / 187.5 is about
        // 0.00533.
        return 1.0 / xTResolution;
    }

    /**
     * Redraws the points, then turns on song note drawing and rebuilds the background.
     */
    private void updateNotes() {
        prepareGraphForSong();

        drawSong = true;
        myRepaint();
    }

    /*
     * @param g Drawable object
     */
    private void drawSongEndLine(Graphics2D g) {
        g.setColor(Color.white);
        Stroke oldStroke = g.getStroke();

        g.setStroke(new BasicStroke(3));

        // Vertical line at the first whole unit at or after the song's total time; with total 10.3
        // and Tmin 8 it falls at 1 + round(3 * 187.5 + 26.25) = 590 and runs down to the bottom of
        // the plot area.
        g.drawLine(1 + Math.round((float) ((xTResolution
                * (Math.ceil(model.getTotalTime()) - Tmin) + leftBorder * 1.05))), 0, 1
                + Math.round((float) ((xTResolution * (Math.ceil(model.getTotalTime()) - Tmin) + leftBorder * 1.05))),
                HEIGHT - bottomBorder);
        g.setStroke(oldStroke);
    }

    /**
     * Draws each note from the model in the given span as a SongNote image, clipped against its
     * part of the window; firstPart selects left-part positions measured from Tmin, otherwise
     * right-part positions measured from Tmax - timeVisible.
     */
    private void drawSongNotesAt(Graphics2D g, double tStart, double tEnd, boolean firstPart) {

        Note[] notes = model.getNotes(tStart, tEnd);
        int height = 0;
        int width = 0;
        String text = null;

        // The end line is drawn only when the song ends before the end of this span.
        if (model.getTotalTime() <= tEnd) {
            // Draw end line of song, only when it fits
            // in the drawing area
            drawSongEndLine(g);
        }

        for (Note note : notes) {
            // Note width in pixels is its duration times the time scale: 0.5 units at 187.5 px per
            // unit is 94 px.
            width = Math.round((float) (xTResolution * (note.getStopTime() - note.getStartTime())));

            // Height of SongNote depends on skill level
            if (skillLevel == CATEvents.SkillLevel.BEGINNER) {
                // Note height depends on skill level: with 25 px per semitone, beginner is 50 px,
                // intermediate 25 px and advanced round(12.5) = 13 px; with no level set it stays
                // 0.
                height = Math.round((float) yFResolution * 2);
            } else if (skillLevel == CATEvents.SkillLevel.INTERMEDIATE) {
                height = Math.round((float) (yFResolution * 2 * 0.5));
            } else if (skillLevel == CATEvents.SkillLevel.ADVANCED) {
                height = Math.round((float) (yFResolution * 2 * 0.25));
            }
            if (height < 0) {
                log.info("Bla, pisec! Height=" + height + " <0! note=" + note);
                height = 0;
            }

            // Text of SongNote depends on application text displaing mode
            if (textDisplayMode == CATEvents.TextDisplayMode.DISPLAY_NONE) {
                text = "";
            } else if (textDisplayMode == CATEvents.TextDisplayMode.DISPLAY_NUMBERS) {
                // Numeric labels show the note's scale degree relative to songKey.
                int code = note.getPitchCode();
                text = getNoteStrangeNumber(code, songKey);
            } else if (textDisplayMode == CATEvents.TextDisplayMode.DISPLAY_DOREMI) {
                if (solfegeType == CATEvents.SolfegeType.FIXED) {
                    // Fixed solfege takes the syllable from the note's pitch class, while movable
                    // solfege first subtracts the key's pitch class.
                    text = GConst.doReMi[note.getPitchCode() % 12];
                } else {
                    text = GConst.doReMi[(note.getPitchCode() - this.songKey % 12) % 12];
                }
            } else if (textDisplayMode == CATEvents.TextDisplayMode.DISPLAY_LYRICS) {
                text = note.getStrLyric();
            }
            int transitionWidth = 0;
            // Transition width treats one time unit as a bar of getQuatersPerTakt() quarters;
            // 187.5 px per unit, 4 quarters and a transition time of 0.5 give round(23.4) = 23 px.
            transitionWidth = Math.round((float) (xTResolution / currentRythm.getQuatersPerTakt() * transitionTime));

            // Widen the note image when its text doesn't fit
            SongNote note1;
            // A note narrower than its text plus 2 pixels is built with the text width passed in,
            // so the image can be wider than the note's duration.
            if (width < getFontMetrics(GConst.GRAPHVIEW_SongLyricsFont).stringWidth(text) + 2) {
                note1 = new SongNote(width, height, transitionWidth, transitionType, text, this,
                        (int) note.getType(), getFontMetrics(GConst.GRAPHVIEW_SongLyricsFont)
                                .stringWidth(text) + 2);
            } else {
                note1 = new SongNote(width, height, transitionWidth, transitionType, text, this,
                        (int) note.getType());
            }

            int sx1;
            int sy1;
            int dx1;
            int dy1;
            int sx2;
            int sy2;
            int dx2;
            int dy2;
            boolean simpleDraw = true;

            // Source x1..x2 is the part of the note image that is drawn, and dest x1..x2 is where
            // it goes on screen; any clipping turns simpleDraw off.
            if (firstPart) {

                if (note.getStartTime() < Tmin) {
                    simpleDraw = false;
                    // Both branches give the number of pixels of the note that lie before Tmin; a
                    // note starting 0.2 units early at 187.5 px per unit skips round(37.5) = 38
                    // source pixels and is drawn from the left border.
                    if (Math.round((float) (xTResolution * (note.getStartTime() - Tmin)) + leftBorder) > 0) {
                        sx1 = Math.round(leftBorder
                                - ((float) (xTResolution * (note.getStartTime() - Tmin)) + leftBorder));
                    } else {
                        sx1 = Math.abs(Math.round((float) (xTResolution * (note.getStartTime() - Tmin))
                                + leftBorder))
                                + leftBorder;
                    }
                    dx1 = leftBorder;
                } else {
                    sx1 = 0;
                    dx1 = Math.round((float) (xTResolution * (note.getStartTime() - tStart))
                            + leftBorder);
                }

                // Left-part notes are cut at the seam one unit before the right edge, where the
                // right part takes over.
                if (Math.round((float) (xTResolution * (note.getStartTime() - Tmin)) + leftBorder
                        + note1.getWidth()) > Math.round((float) (xTResolution * (timeVisible - 1)) + leftBorder)) {
                    simpleDraw = false;

                    sx2 = note1.getWidth()
                            - (Math
                                    .round((float) (xTResolution * (note.getStartTime() - Tmin)) + leftBorder
                                            + note1.getWidth()) - Math
                                    .round((float) (xTResolution * (timeVisible - 1)) + leftBorder));

                    dx2 = Math.round((float) (xTResolution * (timeVisible - 1)) + leftBorder);

                } else {

                    sx2 = note1.getWidth();
                    dx2 = Math.round((float) (xTResolution * (note.getStartTime() - Tmin)) + leftBorder
                            + note1.getWidth());

                }

            } else {
                // In the right part, notes that started before TmaxStart are cut so they begin at
                // the seam.
                if (note.getStartTime() < TmaxStart) {
                    simpleDraw = false;

                    sx1 = Math.round((float) (xTResolution * (timeVisible - 1)) + leftBorder)
                            - Math.round((float) (xTResolution * (note.getStartTime() - (Tmax - timeVisible))) + leftBorder);
                    dx1 = Math.round((float) (xTResolution * (timeVisible - 1)) + leftBorder);
                } else {
                    sx1 = 0;

                    dx1 = Math.round((float) (xTResolution * (note.getStartTime() - (Tmax - timeVisible))) + leftBorder);
                }

                // Right-part notes are also cut at the right border.
                if (Math.round((float) (xTResolution * (note.getStartTime() - (Tmax - timeVisible))) + leftBorder
                        + note1.getWidth()) > WIDTH - rightBorder) {
                    simpleDraw = false;
                    dx2 = WIDTH - rightBorder;
                    sx2 = note1.getWidth()
                            - (Math
                                    .round((float) (xTResolution * (note.getStartTime() - (Tmax - timeVisible))) + leftBorder
                                            + note1.getWidth()) - (WIDTH - rightBorder));
                } else {

                    sx2 = note1.getWidth();
                    dx2 = Math.round((float) (xTResolution * (note.getStartTime() - (Tmax - timeVisible)))
                            + leftBorder + note1.getWidth());
                }
            }

            // The note's top is half its height above the note line, which centres an image of
            // that height on the line.
            dy1 = Math.round((float) (HEIGHT - (float) ((note.getPitchCode() - Fmin) * yFResolution
                    + bottomBorder + (double) height / 2.0)));

            dy2 = Math.round((float) (HEIGHT - (float) ((note.getPitchCode() - Fmin) * yFResolution
                    + bottomBorder + (double) height / 2.0) + note1.getHeight()));

            sy2 = note1.getHeight();

            // Rows below the bottom of the plot area are cut off by shrinking both the source and
            // the destination.
            if (dy2 > HEIGHT - bottomBorder) {
                simpleDraw = false;
                sy2 = note1.getHeight() - (dy2 - (HEIGHT - bottomBorder));
                dy2 = HEIGHT - bottomBorder;
            }

            sy1 = 0;

            // Unclipped notes are drawn at their natural size; clipped ones use matching source
            // and destination rectangles, so they are not scaled.
            if (simpleDraw) {
                g.drawImage(note1, dx1, dy1, this);
            } else {
                g.drawImage(note1, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, this);
            }
        }
    }

    /**
     * The left part and the one-unit right part are drawn separately, so each can be clipped at
     * the seam between them.
     */
    private void drawSongNotes(Graphics2D g) {

        drawSongNotesAt(g, Tmin, TminEnd, true);
        drawSongNotesAt(g, TmaxStart, Tmax, false);

    }

    /**
     * Rebuilds the pitch path for both parts and puts the cursor back to match.
     */
    private void prepareGraphForSong() {
        paintSPLAt(Tmin, TminEnd, false, false);
        paintSPLAt(TmaxStart, Tmax, true, false);
        paintSPLAt(Tmin, TminEnd, false, true);
        paintSPLAt(TmaxStart, Tmax, true, true);

        setCursorPosition();
    }

    public double getTmin() {
        return Tmin;
    }

    public double getTmax() {
        return Tmax;
    }

    public void currentTimeUpdated(double currentTime) {

        // Time 0 while stopped rewinds the window to the start.
        if (currentTime < 0.00001 && currentStatus == SSEvents.State.STOPPED) {

            restart();

        } else {

            // Look-ahead paging: with a 4-unit window and Tmax 4, reaching time 3 moves Tmin to 4,
            // TminEnd to 7 and TmaxStart to 3, so the left three columns show units 4..7 while the
            // cursor crosses the last column, which still shows unit 3..4.
            if (currentTime >= Tmax - 1 && repaintedLeftGraphPart == false) {

                repaintedLeftGraphPart = true;

                Tmin += timeVisible;

                // End of left part
                TminEnd = Tmin + timeVisible - 1;

                // Start of right part
                TmaxStart = Tmax - 1;

                if (currentStatus == SSEvents.State.PLAYING) {
                    paintSPLAt(Tmin, TminEnd, false, false);
                    paintSPLAt(TmaxStart, Tmax, true, false);
                } else if (currentStatus == SSEvents.State.RECORDING) {

                    // While recording, the path restarts at the seam at y 0, so new points aren't
                    // joined to the previous page's path.
                    graph.reset();
                    graph.moveTo((float) ((timeVisible - 1) * xTResolution) + leftBorder, 0);
                    paintingGraph = false;

                }

                myRepaint();

            }
            // At the right edge the page advances: Tmax becomes Tmin + timeVisible (8 in the
            // example) and moveLeft redraws both parts for the new page.
            if (currentTime >= Tmax) {
                repaintedLeftGraphPart = false;
                Tmax = Tmin + timeVisible;
                moveLeft();
                repaintBackground = true;
                repaint();
            }

            // Cursor x is measured from the time at the left border; during look-ahead Tmax -
            // timeVisible is still the old page start, so the cursor keeps moving through the last
            // column.
            double tx = (float) ((currentTime - (Tmax - timeVisible)) * xTResolution) + leftBorder;

            stepTransform.setToTranslation(tx - cursor.getCurrentPoint().getX(), 0);
            cursor = (GeneralPath) cursor.createTransformedShape(stepTransform);

            // When stopped the cursor can jump either way, so the strip spans from the smaller to
            // the larger x; while running it moves right, and the strip runs from the old x to the
            // new one plus 2 pixels.
            if (currentStatus == SSEvents.State.STOPPED) {
                rep = new Rectangle((int) Math.min(lastRepaintedX - 1, tx - 1), 0,
                        (int) (Math.abs(tx - lastRepaintedX) + 2), HEIGHT);

            } else {
                rep = new Rectangle(lastRepaintedX - 1, 0, (int) (tx - lastRepaintedX + 2),
                        HEIGHT);
            }

            lastRepaintedX = (int) tx;
            repaint(rep);

            // The ruler strip one unit either side of the cursor is repainted so the ruler marker
            // follows it.
            rep = new Rectangle((int) (lastRepaintedX - xTResolution),
                    HEIGHT - RulerHeight - 2, (int) (xTResolution * 2),
                    RulerHeight + 2);

            repaint(rep);

            // A time before both parts of the window pages back by one full window; with Tmin 8, a
            // 4-unit window and time 5, Tmin becomes 4.
            if (currentTime < Tmin && currentTime < TmaxStart) {
                setTimeVisible((int) (Tmin - timeVisible), timeVisible);
            }

        }
    }

    public void setTimeSignature(SSEvents.Rythm timeSignature) {
        currentRythm = timeSignature;
        // The ruler factory is rebuilt inside recalculateParametra with the new rhythm.
        recalculateParametra();
        repaintBackground = true;
        repaint();
    }

    public void setFminFmax(int FminFmax) {
        int Fmin = FminFmax % 100;
        // Unpacks the same format as the constructor: 6543 becomes notes 43..65.
        int Fmax = (FminFmax - Fmin) / 100;
        setNoteRange(Fmin, Fmax);
    }

    /**
     * Packs the current range back into one int, Fmax * 100 + Fmin.
     */
    public int getFminFmax() {
        return (int) (Fmax * 100 + Fmin);
    }

    public void setTminTmax(long TminTmax) {
        // The low three digits are the window start and the rest is the end, so 4000 sets start 0
        // and a span of 4.
        int min = (int) TminTmax % 1000;
        int max = (int) ((TminTmax - min) / 1000);
        setTimeVisible(min, max - min);
    }

    public void setVocalRange(int vocalRange) {
        // 5940 sets the range limits to 40 and 59.
        int min = vocalRange % 100;
        int max = (vocalRange - min) / 100;
        setVocalRange(min, max);
    }

    public void setNoteGridType(CATEvents.NoteGridType noteGridType) {
        this.noteGridType = noteGridType;
        // Both grids are rebuilt because the grid type decides which semitones go into each.
        noteGrid = constructNoteGrid();
        blackNoteGrid = constructBlackNoteGrid();
        repaintBackground = true;
        repaint();
    }

    public void setTextDisplayMode(CATEvents.TextDisplayMode textDisplayMode) {
        this.textDisplayMode = textDisplayMode;
        myRepaint();
    }

    public void setSongKey(int songKey) {
        // The grids depend on the key's pitch class, so they are rebuilt; labels and note text
        // read songKey on the next background regeneration.
        this.songKey = songKey;
        noteGrid = constructNoteGrid();
        blackNoteGrid = constructBlackNoteGrid();
        myRepaint();
    }

    public void setSolfegeType(CATEvents.SolfegeType solfegeType) {
        this.solfegeType = solfegeType;
        myRepaint();
    }

    public void setTransitionType(CATEvents.TransitionType transitionType) {
        this.transitionType = transitionType;
        myRepaint();
    }

    public void setTransitionTime(double transitionTime) {
        this.transitionTime = transitionTime;
        myRepaint();
    }

    public void setSkillLevel(CATEvents.SkillLevel skillLevel) {
        this.skillLevel = skillLevel;
        // Turning on song drawing here makes the notes appear with their new heights.
        drawSong = true;
        repaintBackground = true;
        repaint();
    }

    public void clearSPL(SSModel model) {
        // The model argument is not used; the view clears its own path and window.
        reset();
    }

    /**
     * Searches for a window span in which each lyric plus 2 pixels fits inside its note, reducing
     * the span one unit at a time and recomputing the pixels per unit for each try.
     */
    public void updateNotes(SSModel model, Note[] newNotes) {

        double curVisible = timeVisible;
        double curXTResolution = xTResolution;
        boolean lyricsFit = true;

        // Look for a visible time span at which all lyrics fit into their notes
        do {
            lyricsFit = true;
            for (Note n : newNotes) {
                double noteWidth = curXTResolution * (n.getStopTime() - n.getStartTime());
                double textWidth = getFontMetrics(GConst.GRAPHVIEW_SongLyricsFont)
                        .stringWidth(n.getStrLyric()) + 2;

                if (textWidth > noteWidth) {
                    lyricsFit = false;

                }
            }

            if (!lyricsFit) {

                curVisible--;

                // The search stops at a span of 1 unit even if some lyrics still don't fit.
                if (Math.abs(curVisible) < 1.0001) {
                    lyricsFit = true;
                    log.info("Vse ravno ne vlazit!");
                    curVisible = 1.0;
                } else {
                    curXTResolution = (WIDTH - leftBorder - rightBorder) / curVisible;
                }
            }
        } while (!lyricsFit);

        // Then redraws the path and turns on song note drawing.
        updateNotes();
    }

    /**
     * Time the next live point must pass before it is plotted; it advances one pixel's worth at a
     * time while recording.
     */
    double nextTime = 0.0;

    double prevTime = 0.0;

    /**
     * While recording, incoming points are thinned to about one per pixel column; the first and
     * last entries are read, so the batch must be non-empty and ordered by time.
     */
    public void updateSPL(SSModel model, SPLPoint[] newPoints) {

        SPLPoint point = null;

        if (currentStatus == SSEvents.State.RECORDING) {
            // Batches that end before nextTime are skipped entirely.
            if (newPoints[newPoints.length - 1].getTime() >= nextTime) {

                double pointStep = getCurrentTimeResolution();

                // Skip the points that are not needed
                while (nextTime < newPoints[0].getTime()) {
                    // After a gap, nextTime is moved forward to the first point of the batch so
                    // plotting doesn't fall behind.
                    nextTime += pointStep;
                }

                // With a step of 0.00533 and nextTime 0.00533, points at 0.002, 0.004, 0.006 and
                // 0.008 plot only 0.006 and move nextTime to 0.01067.
                for (int i = 0; i < newPoints.length; i++) {
                    if (newPoints[i].getTime() > nextTime) {
                        dataChanged(newPoints[i]);
                        prevTime = nextTime;
                        nextTime += pointStep;
                    }
                }

            }
        } else if (currentStatus != SSEvents.State.PLAYING && currentStatus == SSEvents.State.STOPPED) {

            // Only when stopped, new points are redrawn from the model into the cached background.
            paintSPLAt(Tmin, TminEnd, false, false);
            paintSPLAt(TmaxStart, Tmax, true, false);
            repaintBackground = true;
            repaint();
        }
    }

    /**
     * Converts the cursor's pixel x back into a time, counting the last column from TmaxStart and
     * the rest from Tmin.
     */
    public double getCurrentCursorPosition() {

        double res = 0.0;

        double current = (cursor.getCurrentPoint().getX() - leftBorder) / xTResolution;
        // If we are at right side of graph, we show time
        // from the time at start of right part of graph.
        if (current > timeVisible - 1) {
            // During look-ahead with Tmin 4 and TmaxStart 3, a cursor 3.5 units from the left
            // border reads 3.5 rather than 7.5, while one at 1 unit reads 5.
            res = TmaxStart + (current - (timeVisible - 1));
        } else {
            res = Tmin + current;
        }

        return res;

    }

    /**
     * Scale degree labels for the twelve semitone offsets above the key, with lowered degrees
     * marked "b".
     */
    final String noteStrangeNumbers[] = { "1", "2b", "2", "3b", "3", "4", "5b", "5", "6b", "6", "7b",
            "7" };

    private String getNoteStrangeNumber(int note, int key) {

        // With key 60 and note 64 the index is 4, which gives "3".
        int index = (note - key % 12) % 12;
        String ret = noteStrangeNumbers[index];

        return ret;

    }

    public void setSamplePointsShift(int samplePointsShift) {
        log.debug("samplePointsShift="+samplePointsShift);
        this.samplePointsShift = samplePointsShift;
    }

    private class NoteLyricsRectangle extends Rectangle {

        private Note note;

        public NoteLyricsRectangle(Note note) {

        }

        public Note getNote() {
            return note;
        }

    }

}
