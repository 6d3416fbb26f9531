/*
 * Draws a pitch-versus-time chart on a Swing panel: each incoming SPLPoint is appended to the
 * upper or lower trace, chosen by upMode, and paintNextPoint turns it into pixels using the
 * current note window Fmin..Fmax and time window Tmin..Tmax. Background, note grid, labels, bar
 * marks and ruler are drawn into a VolatileImage back buffer only when that buffer is missing or
 * lost or repaintBackground is set. Traces, cursor and overlays are painted over it on every
 * paint. Any geometry change must run recalculateParametra before paths are rebuilt, since cached
 * paths hold pixels from the old scale. Sample extremes feed rangeMax/rangeMin, the note labels
 * and getDeterminedVR.
 */
package com.cyveria.singsong.cat.vocalrange;

import com.cyveria.singsong.cat.VocalRange;
import com.cyveria.websingingtutor.dataobject.SPLPoint;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.awt.image.VolatileImage;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.ResourceBundle;

import javax.swing.JPanel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GraphVocalRange extends JPanel {
    private static final Log log = LogFactory.getLog(GraphVocalRange.class);
    //for debug (test mode)
    boolean test = true;
    //the size at the start
    private int WIDTH = 1002;
    private int HEIGHT = 694;
    /**
     * Pixel margins around the plot area. Every coordinate formula below subtracts them, so the
     * drawable width is WIDTH - leftBorder - rightBorder and the drawable height is HEIGHT -
     * topBorder - bottomBorder.
     */
    private int leftBorder = 25;
    private int rightBorder = 25;
    private int topBorder = 10;
    private int bottomBorder = 40;
    //constants
    private final double xGridResolution = 1.0;

    //the initial resolution
    private double xTResolution = 200;
    /**
     * Pixels per semitone. It is recomputed from HEIGHT and the note window by
     * recalculateParametra: with the defaults, (694 - 40 - 10) / (84 - 36) = 644 / 48 ≈ 13.42.
     */
    private double yFResolution = 2;

    //the current F range
    private double Fmin = 36;
    /**
     * Visible pitch window in note numbers, where 60 is treated as the main C. setNoteRange
     * replaces both bounds.
     */
    private double Fmax = 84;


    //rythm info
    private int currentRythm = 4;
    //the current time range
    private double timeVisible = 2.0;
    /**
     * Visible time window in seconds. Tmax is always rebuilt as Tmin + timeVisible, so the window
     * width stays at timeVisible.
     */
    private double Tmin = 0;
    private double Tmax = timeVisible;
    /**
     * Margin in seconds before Tmax. dataChanged treats a sample at or after Tmax - indent (1.95 s
     * with the defaults) as the end of the window.
     */
    private double indent = 0.05;

    //height of time ruler at the bottom
    private int RulerHeight = 20;

    /**
     * Padding in pixels around the bar-mark labels. BarSigningHeight is half this padding plus the
     * label font height, and constructCursor subtracts it so the cursor stops above the labels and
     * the ruler.
     */
    private int BarSigningDelta = 4;
    private int BarSigningHeight = (int) (BarSigningDelta / 2 + getFontMetrics(GConstVocalRange.GRAPHVIEW_BarSignsFont).getHeight());


    //forming information
    private Rectangle rep;
    //forming const
    private double deltaF = 0;
    /**
     * Horizontal pixels covering 0.02 s, e.g. 0.02 × 476 ≈ 9.5 at the default width. It is
     * recomputed together with the repaint rectangle rep.
     */
    private double deltaT = 0;

    //vectors
    private GeneralPath noteGrid = null;
    /**
     * Upper and lower traces in pixel coordinates. They are only appended to by paintNextPoint and
     * are rebuilt from pointsUp/pointsDown by moveLeft whenever the scale changes.
     */
    private GeneralPath graphUp = null;
    private GeneralPath graphDown = null;
    /**
     * Vertical line marking the newest sample. It is never edited in place; every move replaces it
     * with a translated copy.
     */
    private GeneralPath cursor = null;

    //transform
    private AffineTransform stepTransform = new AffineTransform();
    private AffineTransform backTransform = new AffineTransform();//for graph moving backwards

    //bottom line
    BottomRulerFactory brf = null;

    //the optimization graphics flags
    private VolatileImage vImg = null;
    /**
     * Set whenever the cached background no longer matches the geometry or flags. paintComponent
     * redraws the back buffer and clears it.
     */
    private boolean repaintBackground = true;
    /**
     * Counts back-buffer blits, including each retry of the contents-lost loop in paintComponent.
     */
    private int repainting = 0;
    /**
     * Right edge, in pixels, of the last incremental repaint. dataChanged repaints only the strip
     * from here to the new trace end; it is reset to 0 whenever the traces are rebuilt.
     */
    private int lastRepaintedX = 0;

    //current points
    private ArrayList pointsUp = new ArrayList();
    /**
     * Raw samples in arrival order. They are needed because the pixel paths cannot be rescaled and
     * must be replayed after a resize or a new note range.
     */
    private ArrayList pointsDown = new ArrayList();
    /**
     * Shared by both traces. When false, the next valid pitch starts a new subpath with moveTo
     * instead of joining the previous point, which leaves a gap after out-of-range samples.
     */
    private boolean paintingGraph = true;

    //flags
    private boolean drawRangeInfo = false;

    //annotations
    private Hashtable noteLetters = new Hashtable();
    /**
     * Selects which trace and point list receive new samples. setWorkMode and dataChanged change
     * or read it under the panel's monitor.
     */
    private boolean upMode = true;

    /**
     * Display labels such as "E 1", built by getMaxNote/getMinNote. They stay empty until the
     * first sample reaches the end of the window.
     */
    private String minNoteRange = "";
    private String maxNoteRange = "";
    private boolean drawMinMaxNotes = false;
    /**
     * Rounded extreme note numbers from the last scan. They are drawn as range lines and passed to
     * VocalRange.getVRByNumber.
     */
    private int rangeMin = 0;
    private int rangeMax = 0;
    //standart ranges
    private boolean drawStandartRanges = false;
    /**
     * Top and bottom note numbers of each standard voice, copied once from VocalRange in the
     * constructor. drawStandartRanges uses only the *_MAX values, to place each box's top edge.
     */
    private int BASS_MIN = 0;
    private int BASS_MAX = 0;
    private int BARITONE_MIN = 0;
    private int BARITONE_MAX = 0;
    private int TENOR_MIN = 0;
    private int TENOR_MAX = 0;
    private int ALTO_MIN = 0;
    private int ALTO_MAX = 0;
    private int SOPRANO_MIN = 0;
    private int SOPRANO_MAX = 0;

    /**
     * Loaded at class initialisation. ResourceBundle.getBundle and getString throw
     * MissingResourceException if the bundle or a key is absent, so a missing entry makes the
     * class fail to load.
     */
    static private ResourceBundle messages =
            ResourceBundle.getBundle("com/cyveria/singsong/cat/vocalrange/messages");
    public static final String vocalText = messages.getString("Messages.58");
    public static final String vocalText2 = messages.getString("Messages.59");
    public static final String vocalText3 = messages.getString("Messages.60");
    public static final String vocalText4 = messages.getString("Messages.61");
    public static final String vocalText5 = messages.getString("Messages.62");
    public static final String vocalText6 = messages.getString("Messages.63");
    public static final String vocalText7 = messages.getString("Messages.64");

    static private BufferedImage dvVRBackground;
    
    /**
     * Seconds per horizontal pixel, the inverse of xTResolution, e.g. 1 / 476 ≈ 0.0021 at the
     * default size.
     */
    double getCurrentTimeResolution() {
        return 1 / xTResolution;
    }

    //=================================================================
    //constructor
    //=================================================================


    public GraphVocalRange() {
        super();

        // Caches the standard voice limits as plain ints so the drawing code needs no enum lookups
        // per paint.
        BASS_MIN = VocalRange.BASS.getBottomNote();
        BASS_MAX = VocalRange.BASS.getTopNote();
        BARITONE_MIN = VocalRange.BARITONE.getBottomNote();
        BARITONE_MAX = VocalRange.BARITONE.getTopNote();
        TENOR_MIN = VocalRange.TENOR.getBottomNote();
        TENOR_MAX = VocalRange.TENOR.getTopNote();
        ALTO_MIN = VocalRange.ALTO.getBottomNote();
        ALTO_MAX = VocalRange.ALTO.getTopNote();
        SOPRANO_MIN = VocalRange.SOPRANO.getBottomNote();
        SOPRANO_MAX = VocalRange.SOPRANO.getTopNote();

        // Keys are pitch classes (note % 12) written as decimal strings, so lookups must use
        // String.valueOf(note % 12), not an Integer.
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


        // Gives the fields WIDTH/HEIGHT a matching component size before the first layout. The
        // scale below is derived from those fields, not from getWidth().
        this.setSize(WIDTH, HEIGHT);


        // Must run before the grid and cursor are built, because both read yFResolution and the
        // borders.
        recalculateParametra();

        //prepare compoments
        noteGrid = constructNoteGrid();
        cursor = constructCursor();

        //graph
        graphUp = new GeneralPath();
        // Both traces start at the bottom-left corner of the panel, so the first lineTo draws from
        // there.
        graphUp.moveTo(leftBorder, HEIGHT);

        graphDown = new GeneralPath();
        graphDown.moveTo(leftBorder, HEIGHT);

        // Only resizing matters: graphResized re-reads the real size and rebuilds everything that
        // depends on it.
        this.addComponentListener(new ComponentListener() {
            public void componentShown(ComponentEvent e) {
            }

            public void componentResized(ComponentEvent e) {
                graphResized(e);
            }

            public void componentMoved(ComponentEvent e) {
            }

            public void componentHidden(ComponentEvent e) {
                System.out.println("qweqeqeqwe");
            }
        });
    }


    //=======================================
    //recalculating parametra after resizing
    //=======================================
    private void recalculateParametra() {
        // Derives both scale factors from the current size and windows. Example with the defaults:
        // (1002 - 25 - 25) / 2.0 = 476 px per second and 644 / 48 ≈ 13.42 px per semitone.
        Tmax = Tmin + timeVisible;
        xTResolution = (WIDTH - leftBorder - rightBorder) / (Tmax - Tmin);
        yFResolution = (HEIGHT - bottomBorder - topBorder) / (Fmax - Fmin);
        //TODO recalc RulerHeight, BarSigningHeight

        deltaT = 0.02 * xTResolution;
        deltaF = HEIGHT;
        rep = new Rectangle(0, 0, (int) deltaT + 10, (int) deltaF);

        // A new ruler factory is made on every call so the ruler image and the yellow marker match
        // the new width and time scale.
        brf = new BottomRulerFactory(WIDTH, RulerHeight, xTResolution, currentRythm, leftBorder, rightBorder);
    }

    //=======================================
    //painting
    //=======================================
    public void paintComponent(Graphics gg) {

        //create a new backbuffer if needed
        if (vImg == null || repaintBackground) {
            // A null buffer is created first; then the background is redrawn either way, because a
            // new or invalidated buffer holds no usable pixels.
            if (vImg == null) {
                createBackBuffer();
            }

            reCreateBackground();
            repaintBackground = false;
        }

        //do while cycle used for handling volatile image
        do {
            //test the state of the backbuffer
            int valCode = vImg.validate(getGraphicsConfiguration());
            // VolatileImage contents can vanish at any time. RESTORED keeps the surface but loses
            // pixels, so only a redraw is needed; INCOMPATIBLE needs a new surface for the current
            // GraphicsConfiguration. The loop repeats the blit until contentsLost() reports the
            // copy survived.
            if (valCode == VolatileImage.IMAGE_RESTORED) {
                // Contents need to be restored
                reCreateBackground();

            } else if (valCode == VolatileImage.IMAGE_INCOMPATIBLE) {
                //incompatible, recreate it and redraw it
                createBackBuffer();
                reCreateBackground();
            }
            repainting++;

            gg.drawImage(vImg, 0, 0, this);//handle g

        } while (vImg.contentsLost());

        //draw graph lines
        Graphics2D g = (Graphics2D) gg;

        //antialias
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);

        // The 2-pixel stroke applies only to the range lines, traces and cursor. The original
        // stroke is restored before the ruler marker is drawn.
        Stroke s = g.getStroke();
        g.setStroke(new BasicStroke(2));
        //paint the range min-max
        if (drawMinMaxNotes) {
            // Shadowed lines for the last computed extremes. drawNoteLine skips any note outside
            // the open window Fmin..Fmax.
            drawNoteLine(g, GConstVocalRange.GRAPHVIEW_RangeNotesColor, GConstVocalRange.GRAPHVIEW_RangeNotesColorDark, rangeMin, true);
            drawNoteLine(g, GConstVocalRange.GRAPHVIEW_RangeNotesColor, GConstVocalRange.GRAPHVIEW_RangeNotesColorDark, rangeMax, true);
        }

        if (drawStandartRanges) {
            drawStandartRanges(g);
        }

        g.setColor(GConstVocalRange.GRAPHVIEW_VocalRange_UpRangeLine);
        g.draw(graphUp);
        g.setColor(GConstVocalRange.GRAPHVIEW_VocalRange_DownRangeLine);
        g.draw(graphDown);
        g.setColor(GConstVocalRange.GRAPHVIEW_CursorColor);
        g.draw(cursor);

        g.setStroke(s);

        //paint the selector yellow map at the bottom
        //paint the yellow back
        if (cursor.getCurrentPoint().getX() > 0.01 + leftBorder) {
            // The ruler marker is drawn only once the cursor has moved right of the left border,
            // i.e. after at least one sample has advanced it.
            YellowDO y = brf.constructYellowDO(cursor.getCurrentPoint().getX(), HEIGHT);
            g.draw(y.getBorder());
            g.drawImage(y.getImage(), y.getImageX(), HEIGHT - RulerHeight, null);
        }

        if (drawRangeInfo) {
            drawInfoText(g);
        }
    }

    //=======================================
    //some advanced graphics features
    //=======================================
    private GeneralPath constructCursor() {
        // Runs from the top edge down to just above the bar labels and ruler at x = leftBorder.
        // dataChanged and moveLeft later shift copies of it sideways.
        GeneralPath cursor = new GeneralPath();
        cursor.moveTo(leftBorder, 0);
        cursor.lineTo(leftBorder, HEIGHT - BarSigningHeight - RulerHeight);
        return cursor;
    }

    private GeneralPath constructNoteGrid() {
        GeneralPath grid = new GeneralPath();

        // Walks upward one semitone per step from the bottom plot edge. A horizontal line ends at
        // the current y only for natural notes (pitch class not 1, 3, 6, 8 or 10), and each step
        // then moves back to x = 0. Example: Fmin 36 is class 0, so a line is drawn at y = 694 -
        // 40 = 654; 37 is class 1 and only advances y by about 13.42.
        grid.moveTo(0, HEIGHT - bottomBorder);
        float y = HEIGHT - bottomBorder;

        //cycle on notes scale
        for (int i = (int) Fmin; i <= (int) Fmax; i++) {
            if (!(i % 12 == 1 || i % 12 == 3 || i % 12 == 6 || i % 12 == 8 || i % 12 == 10))  //skip sharp & soft notes for easy solmization
            {
                grid.lineTo(WIDTH, y);
                y = (float) (y - yFResolution);
                grid.moveTo(0, y);
            } else {
                y = (float) (y - yFResolution);
                grid.moveTo(0, y);
            }
        }

        return grid;
    }

    private void drawNoteSign(Graphics g) {
        //note signs are drawn on both sides
        String noteText = null;
        String noteIndex = null;
        float x = 40;
        // Uses the same upward walk as constructNoteGrid, so each label lands on its grid line. y
        // must advance in both branches or the labels would drift from the grid.
        float y = HEIGHT - bottomBorder;

        //cycle on notes scale
        for (int note = (int) Fmin; note <= (int) Fmax; note++) {
            if (!(note % 12 == 1 || note % 12 == 3 || note % 12 == 6 || note % 12 == 8 || note % 12 == 10))  //skip sharp & soft notes for easy solmization
            {
                x = 3;
                noteText = (String) noteLetters.get(String.valueOf(note % 12));

                // Octave index shown after the letter, traced from the code: note 48 gives 4 - 5 =
                // -1, note 62 gives 5 - 4 = 1, and note 72 (class 0) gives 6 - 5 = 1. Note 60 gets
                // its index blanked below.
                int index = note / 12;
                if (index < 5) index = index - 5;
                else if (note % 12 == 0) index = index - 5;
                else index = index - 4;
                noteIndex = String.valueOf(index);

                //paint the circle
                Graphics2D gg = (Graphics2D) g;
                gg.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_ON);

                //Main C
                if (note == 60) {
                    gg.setColor(GConstVocalRange.GRAPHVIEW_MainCNoteColor);
                    noteIndex = "";
                } else gg.setColor(GConstVocalRange.GRAPHVIEW_NoteSignsBackground);

                // Two overlapping 15-pixel circles on each side form a small badge behind the
                // letter. The right-side pair is mirrored from WIDTH.
                gg.fillOval((int) x, (int) y - 8, 15, 15);
                gg.fillOval((int) x + 3, (int) y - 7, 15, 15);
                gg.fillOval(WIDTH - ((int) x + 3) - 15, (int) y - 8, 15, 15);
                gg.fillOval(WIDTH - (int) x - 15, (int) y - 7, 15, 15);

                //paint the text
                gg.setColor(GConstVocalRange.GRAPHVIEW_NoteSignsColor);
                gg.setFont(GConstVocalRange.GRAPHVIEW_NoteSignsFont);
                gg.drawString(noteText, WIDTH - (x + 6) - 10, y + 3);
                gg.drawString(noteText, x + 2, y + 3);
                gg.setFont(GConstVocalRange.GRAPHVIEW_NoteSignsIndexFont);
                gg.drawString(noteIndex, WIDTH - (x + 8), y + 5);//right
                gg.drawString(noteIndex, x + 10, y + 5);//left

                y = (float) (y - yFResolution);
            } else {
                y = (float) (y - yFResolution);
            }
        }
    }

    private void drawXMarks(Graphics2D g) {
        // One label per xTResolution pixels, i.e. one per second. With the default 476 px and Tmin
        // 0, labels "1" and "2" are placed at x = 25 and 501, because the loop bound is the
        // drawable width (952). Each label gets a filled box just above the ruler.
        int counter = 1;
        int res = (int) (counter * xTResolution);
        Color bg = GConstVocalRange.GRAPHVIEW_BarSignsBackground;
        Color textColor = GConstVocalRange.GRAPHVIEW_BarSignsColor;
        Font font = GConstVocalRange.GRAPHVIEW_BarSignsFont;
        int delta = BarSigningDelta;
        int height = getFontMetrics(font).getHeight() + delta / 2;

        g.setFont(font);

        for (int i = leftBorder; i < WIDTH - leftBorder - rightBorder; i += res) {
            String text = String.valueOf((int) (counter * xGridResolution + Tmin));
            int width = getFontMetrics(font).stringWidth(text);

            //paint the back
            g.setColor(bg);
            g.fillRect(i + 1, HEIGHT - RulerHeight - height, width + 2 * delta, height);
            //paint the text
            g.setColor(textColor);
            g.drawString(text, i + delta, HEIGHT - RulerHeight - delta);

            counter++;
        }
    }

    private void drawNoteLine(Graphics g, Color color, Color colorDarker, int note, boolean shadow) {
        // Strict bounds: a note exactly at Fmin or Fmax is not drawn. y uses the same mapping as
        // the traces, e.g. note 60 with the defaults gives 694 - 40 - 13.42 × 24 ≈ 332.
        if (Fmin < note && Fmax > note) {
            int y = (int) (HEIGHT - bottomBorder - yFResolution * (note - Fmin));
            // The shadowed style draws two bright rows (y, y+1) between two dark rows (y-1, y+2)
            // inside the borders. The plain style draws three rows across the full width and never
            // reads colorDarker, which is why the main C call passes null.
            if (shadow) {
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

    //=======================================
    //public interface
    //=======================================
    private void addPoint(SPLPoint p) {
        // Appends to the active list and extends the matching trace while holding that list's
        // lock.
        if (upMode) {
            synchronized (pointsUp) {
                pointsUp.add(pointsUp.size(), p);

                double f = p.getPitch();
                double t = p.getTime();
                //builde a graph
                paintNextPoint((float) t, (float) f);
            }
        } else {
            synchronized (pointsDown) {
                pointsDown.add(pointsDown.size(), p);

                double f = p.getPitch();
                double t = p.getTime();
                //builde a graph
                paintNextPoint((float) t, (float) f);
            }
        }
    }

    private void resetTime() {
    }
//====================================================
//modify a grafic elements by incoming SPLPoint
//====================================================

    public synchronized void dataChanged(SPLPoint p) {

        // Runs under the panel's monitor, so graphResized's mode flip and setWorkMode cannot
        // interleave with it. The point is stored before it is drawn so a later moveLeft replay
        // includes it.
        if (upMode) {
            pointsUp.add(pointsUp.size(), p);
        } else {
            pointsDown.add(pointsDown.size(), p);
        }

        double f = p.getPitch();
        double t = p.getTime();
        //builde a graph

        int oldX;
        double tx;
        //for dinamic repaint speedup

        if (upMode) {
            // The trace end x is read after paintNextPoint so the cursor and the repaint strip
            // follow the newly added point.
            oldX = (int) graphUp.getCurrentPoint().getX();
            paintNextPoint((float) t, (float) f);
            tx = graphUp.getCurrentPoint().getX();
        } else {
            oldX = (int) graphDown.getCurrentPoint().getX();
            paintNextPoint((float) t, (float) f);
            tx = graphDown.getCurrentPoint().getX();
        }

        //update cursor and make graph doing step if need
        if (t >= Tmax - indent) {
            //go to next measure
            //wake up the waiting threads
            getMaxNote();
            getMinNote();
            synchronized (this) {
                notifyAll();
            }

            //update cursor- need?
            stepTransform.setToTranslation(-1 * cursor.getCurrentPoint().getX(), 0);
            cursor = (GeneralPath) cursor.createTransformedShape(stepTransform);

        } else {
            //transform cursor
            stepTransform.setToTranslation(tx - cursor.getCurrentPoint().getX(), 0);
            cursor = (GeneralPath) cursor.createTransformedShape(stepTransform);
        }

        //calculate affected rectangle
        oldX = oldX - 5;
        if (oldX < 0) oldX = 0;

        // Repaints only the strip the new segment covers, one pixel wider on each side for the
        // anti-aliased stroke. Example: lastRepaintedX 100 and tx 110 give Rectangle(99, 0, 12,
        // HEIGHT).
        rep = new Rectangle(lastRepaintedX - 1, 0, (int) (tx - lastRepaintedX + 2), HEIGHT);
        lastRepaintedX = (int) tx;
        //TODO dont redraw graphics outside border!- and bottom notes

        repaint(rep);

        // A second region, two seconds wide and centred on the new x, covers the ruler and its
        // yellow marker, which move with the cursor.
        rep = new Rectangle((int) (lastRepaintedX - xTResolution), HEIGHT - RulerHeight - 2, (int) (2 * xTResolution), RulerHeight + 2);
        repaint(rep);

    }

    private void paintNextPoint(float t, float f) {

        // Maps a sample to pixels: x from the left border and y up from the bottom border. Example
        // with the defaults, t = 0.5 and f = 60: tx = 0.5 × 476 + 25 = 263, fy = 24 × 13.42 + 40 ≈
        // 362, so the point is drawn at y ≈ 694 - 362 = 332.
        float fy = (float) ((f - Fmin) * yFResolution) + bottomBorder;
        float tx = (float) ((t - Tmin) * xTResolution) + leftBorder;
        
        if (upMode) {
            // Only pitches strictly between 20 and 1000 are drawn. Any other value clears
            // paintingGraph, so the next valid sample begins a new subpath instead of joining
            // across the gap.
            if (f > 20 && f < 1000)
            {
                ///paint a line
                if (paintingGraph) {
                    graphUp.lineTo(tx, HEIGHT - fy);
                } else {
                    graphUp.moveTo(tx, HEIGHT - fy);
                    paintingGraph = true;
                }
            } else {
                paintingGraph = false;
                fy = (float) graphUp.getCurrentPoint().getX();
                graphUp.moveTo(tx, HEIGHT - fy);
            }
        } else {
            if (f > 20 && f < 1000)
            {
                if (paintingGraph) {
                    graphDown.lineTo(tx, HEIGHT - fy);
                } else {
                    graphDown.moveTo(tx, HEIGHT - fy);
                    paintingGraph = true;
                }
            } else {
                paintingGraph = false;
                fy = (float) graphDown.getCurrentPoint().getX();
                graphDown.moveTo(tx, HEIGHT - fy);
            }
        }
    }

    //=======================================
    //technical functions
    //=======================================
    //shift the time range and rebuild the graph
    private void moveLeft(double timeIndent) {
        // Shifts the window, then rebuilds the active trace from its stored points. Every call in
        // this class passes 0, so it works as a rescale or replay after a geometry change.
        Tmin = Tmin + timeIndent;
        Tmax = Tmax + timeIndent;
        //recount points
        //rebuild graphic
        //=================
        //hard solution, need to normalize
        //==================
        int startPointNum = 0;

        if (upMode) {
            // Scans from the newest point backward for the latest sample before Tmin. The loop
            // stops at index 1, and when nothing matches the replay starts from index 0.
            for (int i = pointsUp.size() - 1; i > 0; i--) {
                if (((SPLPoint) pointsUp.get(i)).getTime() < Tmin) {
                    startPointNum = i;
                    break;
                }
            }

            // The path restarts at (0, 0) and paintingGraph is cleared below, so the first
            // replayed point opens a fresh subpath rather than drawing a line from the corner.
            graphUp.reset();
            graphUp.moveTo(0, 0);
        } else {
            for (int i = pointsDown.size() - 1; i > 0; i--) {
                if (((SPLPoint) pointsDown.get(i)).getTime() < Tmin) {
                    startPointNum = i;
                    break;
                }
            }

            graphDown.reset();
            graphDown.moveTo(0, 0);
        }

        paintingGraph = false;

        if (upMode) {
            for (int i = startPointNum; i < pointsUp.size(); i++) {
                paintNextPoint((float) ((SPLPoint) pointsUp.get(i)).getTime(),
                        (float) ((SPLPoint) pointsUp.get(i)).getPitch());
            }
        } else {
            for (int i = startPointNum; i < pointsDown.size(); i++) {
                paintNextPoint((float) ((SPLPoint) pointsDown.get(i)).getTime(),
                        (float) ((SPLPoint) pointsDown.get(i)).getPitch());
            }
        }

        //move the cursor to the graph's end
        double back = 0;
        // Moves the cursor to the rebuilt trace's end, and resets lastRepaintedX so the next
        // incremental repaint starts from the left edge.
        if (upMode) {
            back = graphUp.getCurrentPoint().getX() - cursor.getCurrentPoint().getX();
        } else {
            back = graphDown.getCurrentPoint().getX() - cursor.getCurrentPoint().getX();
        }
        backTransform.setToTranslation(back, 0);
        cursor = (GeneralPath) cursor.createTransformedShape(backTransform);
        lastRepaintedX = 0;
    }

    //for component resized listener
    private void graphResized(ComponentEvent e) {

        // Takes the real component size, then rebuilds the scale, grid and cursor in that order,
        // because the grid and cursor read the new resolutions.
        WIDTH = this.getWidth();
        HEIGHT = this.getHeight();
        log.debug("WIDTH=" + WIDTH + " HEIGHT=" + HEIGHT);
        recalculateParametra();

        //recreate static components

        noteGrid = constructNoteGrid();
        cursor = constructCursor();

        synchronized (this) {
            // moveLeft only rebuilds the trace chosen by upMode. Flipping the mode, rebuilding,
            // flipping back and rebuilding again rescales both traces and leaves upMode unchanged.
            // The lock keeps dataChanged from adding a point to the wrong list meanwhile.
            upMode = !upMode;
            moveLeft(0);//rebuild the other trace
            upMode = !upMode;
            moveLeft(0);//move to same
        }

        // The old back buffer has the old size, so a new one is made and flagged for a full
        // background redraw.
        createBackBuffer();
        repaintBackground = true;
        repaint();
    }

    void setDrawRangeInfo(boolean drawRangeInfo) {
        this.drawRangeInfo = drawRangeInfo;
        repaintBackground = true;
        repaint();
    }

    void setNoteRange(int minNote, int maxNote) {
        //not min and max, but preferred min, max
        Fmin = minNote - 2;
        Fmax = maxNote + 1;


        recalculateParametra();

        //recreate static components
        noteGrid.reset();
        // The grid, traces and background all hold pixels from the old note scale, so each one is
        // rebuilt here.
        noteGrid = constructNoteGrid();
        moveLeft(0);//move to same

        repaintBackground = true;
        repaint();
    }

    void reset( boolean upGraph) {
        recalculateParametra();

        // Clears only the chosen trace and its samples; the other trace stays intact. The time
        // window then returns to 0..timeVisible.
        if (upGraph) {
            pointsUp.clear();
            graphUp.reset();
            graphUp.moveTo(0, 0);
        } else {
            pointsDown.clear();
            graphDown.reset();
            graphDown.moveTo(0, 0);
        }
        paintingGraph = false;

        cursor = constructCursor();

        //back to the start of the time range
        Tmin = 0;
        Tmax = timeVisible;
        lastRepaintedX = 0;
        repaintBackground = true;
        repaint();
    }
    private void createBackBuffer() {
        //create a new backbuffer
        if (vImg != null) {
            // Releases the old surface before allocating one at the current WIDTH × HEIGHT.
            vImg.flush();
            vImg = null;
        }
        vImg = createVolatileImage(WIDTH, HEIGHT);
    }

    private AlphaComposite makeComposite(float alpha) {
        // Source-over blending at the given alpha; AlphaComposite.getInstance throws
        // IllegalArgumentException for alpha outside 0.0 to 1.0.
        int type = AlphaComposite.SRC_OVER;
        return (AlphaComposite.getInstance(type, alpha));
    }

    //recreate background

    private void reCreateBackground() {
        // Order matters, since later layers paint over earlier ones: fill, four background bands,
        // grid, main C line, bar marks, note badges, then the ruler image stretched across the
        // bottom RulerHeight pixels.
        Graphics2D g = (Graphics2D) vImg.createGraphics();

        //fill the background
        g.setColor(GConstVocalRange.GRAPHVIEW_Background);
        g.fillRect(0, 0, WIDTH, HEIGHT);
        
        //paint the vocal range            
        g.setColor(GConstVocalRange.GRAPHVIEW_Background_vocal_1);
        // The plot height is split into four equal bands by integer division. Example: 644 / 4 =
        // 161 px, so the bands start at y = 11, 172, 333 and 494.
        g.fillRect(0 + leftBorder, 1 + topBorder, WIDTH - rightBorder - leftBorder, (HEIGHT - topBorder - bottomBorder) / 4);
        g.setColor(GConstVocalRange.GRAPHVIEW_Background_vocal_2);
        g.fillRect(0 + leftBorder, 1 + topBorder + (HEIGHT - topBorder - bottomBorder) / 4, WIDTH - rightBorder - leftBorder, (HEIGHT - topBorder - bottomBorder) / 4);
        g.setColor(GConstVocalRange.GRAPHVIEW_Background_vocal_3);
        g.fillRect(0 + leftBorder, 1 + topBorder + (HEIGHT - topBorder - bottomBorder) / 2, WIDTH - rightBorder - leftBorder, (HEIGHT - topBorder - bottomBorder) / 4);
        g.setColor(GConstVocalRange.GRAPHVIEW_Background_vocal_4);
        g.fillRect(0 + leftBorder, 1 + topBorder + 3 * (HEIGHT - topBorder - bottomBorder) / 4, WIDTH - rightBorder - leftBorder, (HEIGHT - topBorder - bottomBorder) / 4);

        //draw grid lines
        g.setColor(GConstVocalRange.GRAPHVIEW_RealWhiteNoteGridColor);
        g.draw(noteGrid);

        //draw the main C line
        drawNoteLine(g, GConstVocalRange.GRAPHVIEW_MainCNoteColor, null, 60, false);

        //paint the bar marks
        drawXMarks(g);

        //paint notes sides
        drawNoteSign(g);

        //paint the time ruler
        g.drawImage(brf.getRuler(), 0, HEIGHT - RulerHeight, WIDTH, RulerHeight, null);

        g.dispose();
    }


    //getters and setters
    boolean isDrawRangeInfo() {
        return drawRangeInfo;
    }

    String getMaxNoteRange() {
        return maxNoteRange;
    }

    String getMinNoteRange() {
        return minNoteRange;
    }

    /**
     * Synchronized so a mode change cannot land in the middle of dataChanged or of graphResized's
     * flip-and-rebuild.
     */
    synchronized void setWorkMode(boolean mode) {
        upMode = mode;
    }

    private void getMaxNote() {
        // Scans the upper samples for the highest pitch, then rounds it to a note number and
        // builds the label. Example: pitch 64.4 rounds to 64, class 4 gives "E", and index 5 - 4 =
        // 1, giving "E 1"; pitch 59.6 rounds to 60, giving "C " with no index.
        SPLPoint maxPoint = new SPLPoint(0, 0);
        for (Object aPointsUp : pointsUp) {
            if (maxPoint.getPitch() < ((SPLPoint) aPointsUp).getPitch())
                maxPoint = (SPLPoint) aPointsUp;
        }

        int note = Math.round((float) maxPoint.getPitch());
        int index = note / 12;
        if (index < 5) index = index - 5;
        else if (note % 12 == 0) index = index - 5;
        else index = index - 4;
        String noteIndex = String.valueOf(index);
        if (note == 60) noteIndex = "";
        maxNoteRange = noteLetters.get(String.valueOf(note % 12)) + " " + noteIndex;
        rangeMax = note;
    }

    private void getMinNote() {
        // Scans the lower samples for the lowest non-zero pitch, so zero readings never become the
        // minimum. If every pitch is zero or the list is empty, the starting point's pitch is
        // used.
        SPLPoint minPoint = new SPLPoint(10000, 100);
        for (Object aPointsDown : pointsDown) {
            if (!(((SPLPoint) aPointsDown).getPitch() == 0))
                if (minPoint.getPitch() > ((SPLPoint) aPointsDown).getPitch())
                    minPoint = (SPLPoint) aPointsDown;
        }

        int note = Math.round((float) minPoint.getPitch());
        int index = note / 12;
        if (index < 5) index = index - 5;
        else if (note % 12 == 0) index = index - 5;
        else index = index - 4;
        String noteIndex = String.valueOf(index);
        if (note == 60) noteIndex = "";
        // Notes 60 and 61 both get an empty octave index here, so 61 is labelled "C# " without a
        // number.
        if (note == 61) noteIndex = "";
        minNoteRange = noteLetters.get(String.valueOf(note % 12)) + " " + noteIndex;
        rangeMin = note;
    }

    void drawMinMaxNotes(boolean b) {
        drawMinMaxNotes = b;
        repaint();
    }

//draw standart ranges

    void drawStandartRanges(boolean b) {
        drawStandartRanges = b;
        repaint();
    }

    private void drawStandartRanges(Graphics g) {
        ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);

        //draw the range frames
        g.setColor(Color.white);
        // Five equal boxes side by side, each (drawable width - 180) / 5 wide with 30-pixel gaps.
        // With the defaults that is (952 - 180) / 5 = 154, and the boxes start at x = 55, 239,
        // 423, 607 and 791. Each top edge sits at the voice's top note, and the height is a fixed
        // 19 semitones (about 255 px by default).
        g.drawRect(leftBorder + 30, HEIGHT - bottomBorder - Math.round((float) ((BASS_MAX - Fmin) * yFResolution)), (WIDTH - leftBorder - rightBorder - 180) / 5, Math.round((float) yFResolution * 19f));
        g.drawRect(leftBorder + 60 + (WIDTH - leftBorder - rightBorder - 180) / 5, HEIGHT - bottomBorder - Math.round((float) ((BARITONE_MAX - Fmin) * yFResolution)), (WIDTH - leftBorder - rightBorder - 180) / 5, Math.round((float) yFResolution * 19f));
        g.drawRect(leftBorder + 90 + 2 * (WIDTH - leftBorder - rightBorder - 180) / 5, HEIGHT - bottomBorder - Math.round((float) ((TENOR_MAX - Fmin) * yFResolution)), (WIDTH - leftBorder - rightBorder - 180) / 5, Math.round((float) yFResolution * 19f));
        g.drawRect(leftBorder + 120 + 3 * (WIDTH - leftBorder - rightBorder - 180) / 5, HEIGHT - bottomBorder - Math.round((float) ((ALTO_MAX - Fmin) * yFResolution)), (WIDTH - leftBorder - rightBorder - 180) / 5, Math.round((float) yFResolution * 19f));
        g.drawRect(leftBorder + 150 + 4 * (WIDTH - leftBorder - rightBorder - 180) / 5, HEIGHT - bottomBorder - Math.round((float) ((SOPRANO_MAX - Fmin) * yFResolution)), (WIDTH - leftBorder - rightBorder - 180) / 5, Math.round((float) yFResolution * 19f));

        g.setColor(GConstVocalRange.GRAPHVIEW_VocalRange_StandartVocalRange);

        // The fills are inset one pixel on every side so the white outlines stay visible.
        g.fillRect(leftBorder + 31, 1 + (HEIGHT - bottomBorder - Math.round((float) ((BASS_MAX - Fmin) * yFResolution))), (WIDTH - leftBorder - rightBorder - 180) / 5 - 2, Math.round((float) yFResolution * 19f) - 2);
        g.fillRect(leftBorder + 1 + 60 + (WIDTH - leftBorder - rightBorder - 180) / 5, 1 + (HEIGHT - bottomBorder - Math.round((float) ((BARITONE_MAX - Fmin) * yFResolution))), (WIDTH - leftBorder - rightBorder - 180) / 5 - 2, Math.round((float) yFResolution * 19f) - 2);
        g.fillRect(leftBorder + 1 + 90 + 2 * (WIDTH - leftBorder - rightBorder - 180) / 5, 1 + (HEIGHT - bottomBorder - Math.round((float) ((TENOR_MAX - Fmin) * yFResolution))), (WIDTH - leftBorder - rightBorder - 180) / 5 - 2, Math.round((float) yFResolution * 19f) - 2);
        g.fillRect(leftBorder + 1 + 120 + 3 * (WIDTH - leftBorder - rightBorder - 180) / 5, 1 + (HEIGHT - bottomBorder - Math.round((float) ((ALTO_MAX - Fmin) * yFResolution))), (WIDTH - leftBorder - rightBorder - 180) / 5 - 2, Math.round((float) yFResolution * 19f) - 2);
        g.fillRect(leftBorder + 1 + 150 + 4 * (WIDTH - leftBorder - rightBorder - 180) / 5, 1 + (HEIGHT - bottomBorder - Math.round((float) ((SOPRANO_MAX - Fmin) * yFResolution))), (WIDTH - leftBorder - rightBorder - 180) / 5 - 2, Math.round((float) yFResolution * 19f) - 2);

        //current vocal range
        VocalRange usersVR = getDeterminedVR();

        //now define closest standard VR
        VocalRange vr = VocalRange.getClosestStandardVR(usersVR);
        g.setColor(GConstVocalRange.GRAPHVIEW_VocalRange_StandartVocalRangeSelected);

        // Repaints the box of the standard voice closest to the user's measured range with the
        // highlight colour. Any value not matched by an earlier case falls through to the bass
        // box.
        switch (vr) {
            case SOPRANO:
                g.fillRect(leftBorder + 1 + 150 + 4 * (WIDTH - leftBorder - rightBorder - 180) / 5, 1 + (HEIGHT - bottomBorder - Math.round((float) ((SOPRANO_MAX - Fmin) * yFResolution))), (WIDTH - leftBorder - rightBorder - 180) / 5 - 2, Math.round((float) yFResolution * 19f) - 2);
                break;
            case ALTO:
                g.fillRect(leftBorder + 1 + 120 + 3 * (WIDTH - leftBorder - rightBorder - 180) / 5, 1 + (HEIGHT - bottomBorder - Math.round((float) ((ALTO_MAX - Fmin) * yFResolution))), (WIDTH - leftBorder - rightBorder - 180) / 5 - 2, Math.round((float) yFResolution * 19f) - 2);
                break;
            case TENOR:
                g.fillRect(leftBorder + 1 + 90 + 2 * (WIDTH - leftBorder - rightBorder - 180) / 5, 1 + (HEIGHT - bottomBorder - Math.round((float) ((TENOR_MAX - Fmin) * yFResolution))), (WIDTH - leftBorder - rightBorder - 180) / 5 - 2, Math.round((float) yFResolution * 19f) - 2);
                break;
            case BARITONE:
                g.fillRect(leftBorder + 1 + 60 + (WIDTH - leftBorder - rightBorder - 180) / 5, 1 + (HEIGHT - bottomBorder - Math.round((float) ((BARITONE_MAX - Fmin) * yFResolution))), (WIDTH - leftBorder - rightBorder - 180) / 5 - 2, Math.round((float) yFResolution * 19f) - 2);
                break;
            case BASS:
            default:
                g.fillRect(leftBorder + 31, 1 + (HEIGHT - bottomBorder - Math.round((float) ((BASS_MAX - Fmin) * yFResolution))), (WIDTH - leftBorder - rightBorder - 180) / 5 - 2, Math.round((float) yFResolution * 19f) - 2);
        }

        g.setColor(Color.white);
        g.setFont(GConstVocalRange.GRAPHVIEW_VocalRangeInfoFont);
        // Each name is centred horizontally in its box. Its baseline is the font height plus the
        // box top plus half of (box height - font height).
        g.drawString(VocalRange.BASS.getName(), leftBorder + 30 + ((WIDTH - leftBorder - rightBorder - 180) / 5 - getFontMetrics(GConstVocalRange.GRAPHVIEW_VocalRangeInfoFont).stringWidth(VocalRange.BASS.getName())) / 2,
                getFontMetrics(GConstVocalRange.GRAPHVIEW_VocalRangeInfoFont).getHeight() + (HEIGHT - bottomBorder - Math.round((float) ((BASS_MAX - Fmin) * yFResolution)))
                        + (Math.round((float) yFResolution * 19f) - getFontMetrics(GConstVocalRange.GRAPHVIEW_VocalRangeInfoFont).getHeight()) / 2);
        g.drawString(VocalRange.BARITONE.getName(), leftBorder + 60 + (WIDTH - leftBorder - rightBorder - 180) / 5 + ((WIDTH - leftBorder - rightBorder - 180) / 5 - getFontMetrics(GConstVocalRange.GRAPHVIEW_VocalRangeInfoFont).stringWidth(VocalRange.BARITONE.getName())) / 2,
                getFontMetrics(GConstVocalRange.GRAPHVIEW_VocalRangeInfoFont).getHeight() + (HEIGHT - bottomBorder - Math.round((float) ((BARITONE_MAX - Fmin) * yFResolution)))
                        + (Math.round((float) yFResolution * 19f) - getFontMetrics(GConstVocalRange.GRAPHVIEW_VocalRangeInfoFont).getHeight()) / 2);
        g.drawString(VocalRange.TENOR.getName(), leftBorder + 90 + 2 * (WIDTH - leftBorder - rightBorder - 180) / 5 + ((WIDTH - leftBorder - rightBorder - 180) / 5 - getFontMetrics(GConstVocalRange.GRAPHVIEW_VocalRangeInfoFont).stringWidth(VocalRange.TENOR.getName())) / 2,
                getFontMetrics(GConstVocalRange.GRAPHVIEW_VocalRangeInfoFont).getHeight() + (HEIGHT - bottomBorder - Math.round((float) ((TENOR_MAX - Fmin) * yFResolution)))
                        + (Math.round((float) yFResolution * 19f) - getFontMetrics(GConstVocalRange.GRAPHVIEW_VocalRangeInfoFont).getHeight()) / 2);
        g.drawString(VocalRange.ALTO.getName(), leftBorder + 120 + 3 * (WIDTH - leftBorder - rightBorder - 180) / 5 + ((WIDTH - leftBorder - rightBorder - 180) / 5 - getFontMetrics(GConstVocalRange.GRAPHVIEW_VocalRangeInfoFont).stringWidth(VocalRange.ALTO.getName())) / 2,
                getFontMetrics(GConstVocalRange.GRAPHVIEW_VocalRangeInfoFont).getHeight() + (HEIGHT - bottomBorder - Math.round((float) ((ALTO_MAX - Fmin) * yFResolution)))
                        + (Math.round((float) yFResolution * 19f) - getFontMetrics(GConstVocalRange.GRAPHVIEW_VocalRangeInfoFont).getHeight()) / 2);
        g.drawString(VocalRange.SOPRANO.getName(), leftBorder + 150 + 4 * (WIDTH - leftBorder - rightBorder - 180) / 5 + ((WIDTH - leftBorder - rightBorder - 180) / 5 - getFontMetrics(GConstVocalRange.GRAPHVIEW_VocalRangeInfoFont).stringWidth(VocalRange.SOPRANO.getName())) / 2,
                getFontMetrics(GConstVocalRange.GRAPHVIEW_VocalRangeInfoFont).getHeight() + (HEIGHT - bottomBorder - Math.round((float) ((SOPRANO_MAX - Fmin) * yFResolution)))
                        + (Math.round((float) yFResolution * 19f) - getFontMetrics(GConstVocalRange.GRAPHVIEW_VocalRangeInfoFont).getHeight()) / 2);

    }

    private void drawInfoText(Graphics g) {
        ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.white);
        g.setFont(GConstVocalRange.GRAPHVIEW_VocalRangeInfoFont);
        // Draws a label at mid-height on the left, then two semi-transparent columns to its right:
        // the first fills the upper half, and the second, shifted right by one column width plus
        // 20, fills the lower half. Each column is the width of vocalText plus 20 pixels.
        g.drawString(vocalText3, leftBorder + 10, topBorder - 5 + (HEIGHT - bottomBorder - topBorder) / 2);

        g.setColor(GConstVocalRange.GRAPHVIEW_RectangleWhiteSemiTransparent);
        g.fillRect(leftBorder + 20 + getFontMetrics(GConstVocalRange.GRAPHVIEW_VocalRangeInfoFont).stringWidth(vocalText3), topBorder, getFontMetrics(GConstVocalRange.GRAPHVIEW_VocalRangeInfoFont).stringWidth(vocalText) + 20, (HEIGHT - bottomBorder - topBorder) / 2);
        g.fillRect(leftBorder + 40 + getFontMetrics(GConstVocalRange.GRAPHVIEW_VocalRangeInfoFont).stringWidth(vocalText3) + getFontMetrics(GConstVocalRange.GRAPHVIEW_VocalRangeInfoFont).stringWidth(vocalText), topBorder + (HEIGHT - bottomBorder - topBorder) / 2, getFontMetrics(GConstVocalRange.GRAPHVIEW_VocalRangeInfoFont).stringWidth(vocalText) + 20, (HEIGHT - bottomBorder - topBorder) / 2);

        g.setColor(Color.black);
        // Each string is centred in its column as (column width - string width) / 2. Rows start 25
        // px below a column or quarter-height top and step down by the font height.
        g.drawString(vocalText, leftBorder + 20 + getFontMetrics(GConstVocalRange.GRAPHVIEW_VocalRangeInfoFont).stringWidth(vocalText3) + (getFontMetrics(GConstVocalRange.GRAPHVIEW_VocalRangeInfoFont).stringWidth(vocalText) + 20 - getFontMetrics(GConstVocalRange.GRAPHVIEW_VocalRangeInfoFont).stringWidth(vocalText)) / 2, topBorder + 25);
        g.drawString(vocalText2, leftBorder + 20 + getFontMetrics(GConstVocalRange.GRAPHVIEW_VocalRangeInfoFont).stringWidth(vocalText3) + (getFontMetrics(GConstVocalRange.GRAPHVIEW_VocalRangeInfoFont).stringWidth(vocalText) + 20 - getFontMetrics(GConstVocalRange.GRAPHVIEW_VocalRangeInfoFont).stringWidth(vocalText2)) / 2, topBorder + 25 + getFontMetrics(GConstVocalRange.GRAPHVIEW_VocalRangeInfoFont).getHeight());
        g.drawString(vocalText3, leftBorder + 20 + getFontMetrics(GConstVocalRange.GRAPHVIEW_VocalRangeInfoFont).stringWidth(vocalText3) + (getFontMetrics(GConstVocalRange.GRAPHVIEW_VocalRangeInfoFont).stringWidth(vocalText) + 20 - getFontMetrics(GConstVocalRange.GRAPHVIEW_VocalRangeInfoFont).stringWidth(vocalText3)) / 2, topBorder + 25 + 2 * getFontMetrics(GConstVocalRange.GRAPHVIEW_VocalRangeInfoFont).getHeight());
        g.drawString(vocalText4, leftBorder + 20 + getFontMetrics(GConstVocalRange.GRAPHVIEW_VocalRangeInfoFont).stringWidth(vocalText3) + (getFontMetrics(GConstVocalRange.GRAPHVIEW_VocalRangeInfoFont).stringWidth(vocalText) + 20 - getFontMetrics(GConstVocalRange.GRAPHVIEW_VocalRangeInfoFont).stringWidth(vocalText4)) / 2, topBorder + 25 + (HEIGHT - bottomBorder - topBorder) / 4);
        g.drawString(vocalText2, leftBorder + 20 + getFontMetrics(GConstVocalRange.GRAPHVIEW_VocalRangeInfoFont).stringWidth(vocalText3) + (getFontMetrics(GConstVocalRange.GRAPHVIEW_VocalRangeInfoFont).stringWidth(vocalText) + 20 - getFontMetrics(GConstVocalRange.GRAPHVIEW_VocalRangeInfoFont).stringWidth(vocalText2)) / 2, topBorder + 25 + (HEIGHT - bottomBorder - topBorder) / 4 + getFontMetrics(GConstVocalRange.GRAPHVIEW_VocalRangeInfoFont).getHeight());
        g.drawString(vocalText3, leftBorder + 20 + getFontMetrics(GConstVocalRange.GRAPHVIEW_VocalRangeInfoFont).stringWidth(vocalText3) + (getFontMetrics(GConstVocalRange.GRAPHVIEW_VocalRangeInfoFont).stringWidth(vocalText) + 20 - getFontMetrics(GConstVocalRange.GRAPHVIEW_VocalRangeInfoFont).stringWidth(vocalText3)) / 2, topBorder + 25 + (HEIGHT - bottomBorder - topBorder) / 4 + 2 * getFontMetrics(GConstVocalRange.GRAPHVIEW_VocalRangeInfoFont).getHeight());
        g.drawString(vocalText4, leftBorder + 40 + getFontMetrics(GConstVocalRange.GRAPHVIEW_VocalRangeInfoFont).stringWidth(vocalText3) + getFontMetrics(GConstVocalRange.GRAPHVIEW_VocalRangeInfoFont).stringWidth(vocalText) + (getFontMetrics(GConstVocalRange.GRAPHVIEW_VocalRangeInfoFont).stringWidth(vocalText) + 20 - getFontMetrics(GConstVocalRange.GRAPHVIEW_VocalRangeInfoFont).stringWidth(vocalText4)) / 2, topBorder + 25 + (HEIGHT - bottomBorder - topBorder) / 2);
        g.drawString(vocalText5, leftBorder + 40 + getFontMetrics(GConstVocalRange.GRAPHVIEW_VocalRangeInfoFont).stringWidth(vocalText3) + getFontMetrics(GConstVocalRange.GRAPHVIEW_VocalRangeInfoFont).stringWidth(vocalText) + (getFontMetrics(GConstVocalRange.GRAPHVIEW_VocalRangeInfoFont).stringWidth(vocalText) + 20 - getFontMetrics(GConstVocalRange.GRAPHVIEW_VocalRangeInfoFont).stringWidth(vocalText5)) / 2, topBorder + getFontMetrics(GConstVocalRange.GRAPHVIEW_VocalRangeInfoFont).getHeight() + 25 + (HEIGHT - bottomBorder - topBorder) / 2);
        g.drawString(vocalText3, leftBorder + 40 + getFontMetrics(GConstVocalRange.GRAPHVIEW_VocalRangeInfoFont).stringWidth(vocalText3) + getFontMetrics(GConstVocalRange.GRAPHVIEW_VocalRangeInfoFont).stringWidth(vocalText) + (getFontMetrics(GConstVocalRange.GRAPHVIEW_VocalRangeInfoFont).stringWidth(vocalText) + 20 - getFontMetrics(GConstVocalRange.GRAPHVIEW_VocalRangeInfoFont).stringWidth(vocalText3)) / 2, topBorder + 2 * getFontMetrics(GConstVocalRange.GRAPHVIEW_VocalRangeInfoFont).getHeight() + 25 + (HEIGHT - bottomBorder - topBorder) / 2);
        g.drawString(vocalText, leftBorder + 40 + getFontMetrics(GConstVocalRange.GRAPHVIEW_VocalRangeInfoFont).stringWidth(vocalText3) + getFontMetrics(GConstVocalRange.GRAPHVIEW_VocalRangeInfoFont).stringWidth(vocalText) + (getFontMetrics(GConstVocalRange.GRAPHVIEW_VocalRangeInfoFont).stringWidth(vocalText) + 20 - getFontMetrics(GConstVocalRange.GRAPHVIEW_VocalRangeInfoFont).stringWidth(vocalText)) / 2, topBorder + 25 + 3 * (HEIGHT - bottomBorder - topBorder) / 4);
        g.drawString(vocalText5, leftBorder + 40 + getFontMetrics(GConstVocalRange.GRAPHVIEW_VocalRangeInfoFont).stringWidth(vocalText3) + getFontMetrics(GConstVocalRange.GRAPHVIEW_VocalRangeInfoFont).stringWidth(vocalText) + (getFontMetrics(GConstVocalRange.GRAPHVIEW_VocalRangeInfoFont).stringWidth(vocalText) + 20 - getFontMetrics(GConstVocalRange.GRAPHVIEW_VocalRangeInfoFont).stringWidth(vocalText5)) / 2, topBorder + getFontMetrics(GConstVocalRange.GRAPHVIEW_VocalRangeInfoFont).getHeight() + 25 + 3 * (HEIGHT - bottomBorder - topBorder) / 4);
        g.drawString(vocalText3, leftBorder + 40 + getFontMetrics(GConstVocalRange.GRAPHVIEW_VocalRangeInfoFont).stringWidth(vocalText3) + getFontMetrics(GConstVocalRange.GRAPHVIEW_VocalRangeInfoFont).stringWidth(vocalText) + (getFontMetrics(GConstVocalRange.GRAPHVIEW_VocalRangeInfoFont).stringWidth(vocalText) + 20 - getFontMetrics(GConstVocalRange.GRAPHVIEW_VocalRangeInfoFont).stringWidth(vocalText3)) / 2, topBorder + 2 * getFontMetrics(GConstVocalRange.GRAPHVIEW_VocalRangeInfoFont).getHeight() + 25 + 3 * (HEIGHT - bottomBorder - topBorder) / 4);

        g.setColor(Color.white);
        g.setFont(GConstVocalRange.GRAPHVIEW_VocalRangeInfoSmallFont);
        // Two small captions centred at one quarter and three quarters of the drawable width, 22
        // pixels above the bottom edge.
        g.drawString(vocalText6, leftBorder + (WIDTH - leftBorder - rightBorder) / 4 - getFontMetrics(GConstVocalRange.GRAPHVIEW_VocalRangeInfoSmallFont).stringWidth(vocalText6) / 2, HEIGHT - 22);
        g.drawString(vocalText7, leftBorder + 3 * (WIDTH - leftBorder - rightBorder) / 4 - getFontMetrics(GConstVocalRange.GRAPHVIEW_VocalRangeInfoSmallFont).stringWidth(vocalText7) / 2, HEIGHT - 22);
    }

    int getRangeMax() {
        return rangeMax;
    }

    int getRangeMin() {
        return rangeMin;
    }

    VocalRange getDeterminedVR() {
        // Keeps the two bounds distinct before the lookup; for example, both at 55 become max 55
        // and min 54. This changes the rangeMin field itself, so later range lines and calls see
        // the lowered value.
        if (rangeMax == rangeMin) rangeMin--;

        return VocalRange.getVRByNumber(rangeMax, rangeMin);
    }
}
