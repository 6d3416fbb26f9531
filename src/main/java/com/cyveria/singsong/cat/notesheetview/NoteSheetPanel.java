/*
 * Draws a scrollable sheet of music with lyrics and a live singing trace. Bars (Tact) are built
 * from the model's total time and grouped into rows (NoteString, with a SongTitle row first).
 * setTaktsPerRow, called on every paint, rebuilds or resizes those rows and picks a window of
 * visible rows; renderOffscreen draws that window into a VolatileImage. paintComponent copies the
 * image to the screen and draws the cursor and lyrics on top. During playback, SPLUpdated and
 * currentTimeUpdated queue points in newSPLPoints, move the window when a new row is reached, and
 * repaint, so that paintComponent can add just the new points to the image. Mouse hover runs on a
 * single-thread executor that exists only while the panel is in a component hierarchy; it finds
 * lyrics in the rectangle set built by the last full render and queues old highlights so the next
 * paint restores them.
 */
package com.cyveria.singsong.cat.notesheetview;

import com.cyveria.singsong.cat.CATConstants;
import com.cyveria.singsong.cat.component.CATComponentFactory;
import com.cyveria.singsong.cat.component.DrawableObjectContext;
import com.cyveria.singsong.cat.pitchview.GConst;
import com.cyveria.websingingtutor.dataobject.Legato;
import com.cyveria.websingingtutor.dataobject.Note;
import com.cyveria.websingingtutor.dataobject.SPLPoint;
import com.cyveria.websingingtutor.dataobject.SongKey;
import com.cyveria.websingingtutor.lib.SSEvents;
import com.cyveria.websingingtutor.lib.SSModel;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.awt.image.VolatileImage;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Панель нотного стана.
 * strings : прямоугольники лирики для отрисованных на данный момент строк.
 * previousActiveLyricsRectangles : прямоугольники, которые были активными ранее
 *    и которые нужно перерисовать обычным цветом.<br>
 */
public class NoteSheetPanel extends JPanel {
    private final static boolean ENABLE_CLICKABLE_LYRICS = true;
    private final static long serialVersionUID = 8828927504710826684L;

    private static final Log log = LogFactory.getLog(NoteSheetPanel.class);
	// количество видимых строк по умолчанию
	private static final int DEFAULT_ROW_COUNT = 5;

    // TODO remove it to kind of settings
    public static final int MAX_TACTS = 4;

    // порог минимального количества пикселей, ниже которого
    // перестает перерисовываться панель
	private static final double MIN_COMPONENT_HEIGHT = 250;

    // rowCount - requested number of rows, -1 automatic
	private int rowCount = DEFAULT_ROW_COUNT;

    // буфффер, содержимое которого будет копироваться на экран для отображения
	private VolatileImage buffer;

    /**
     * One bar per unit of model time: tacts[i] covers times from i up to i+1, so floor(time)
     * indexes it directly.
     */
    private Tact[] tacts = new Tact[0]; // Все такты

    /*
       Все строки нотного стана (первая - заголовок песни). Каждой строке соответствует массив тактов.
    */
    private NoteString[] noteStrings = new NoteString[0];

    /**
     * Filled by onNewSPLPoints and emptied either by updateSPLOnBuffer after drawing the points or
     * by renderOffscreen, which discards the queue on every full render.
     */
    private final Vector<SPLPoint> newSPLPoints = new Vector<SPLPoint>(); // синхронизировано

    /**
     * Passed to Tact.drawCursor, and its position and size are read while new points are being
     * copied onto the buffer.
     */
    private SPLCursor splCursor = new SPLCursor();
    // время последней отрисовки
    private double lastDrawTime = -1;

    // время, на котором (с которого) мы пытаемся отрисовать нотный стан
    private double currVisibleTime = 0;

    /**
     * Shared by every row; it is re-initialised with the time signature whenever the key or the
     * time signature changes.
     */
    private final RowHeader header = new RowHeader();

    // рисовать ли курсор и идёт ли воспроизведение
    private boolean isDrawCursor = true;
    /**
     * Picks the window rule in initVisibleRows: set by onNewSPLPoints, and cleared by clearSPL.
     */
    private boolean isPlayingMode = false;

    // панель видима и следовательно вызов репейнта - рисовать
    private boolean isVisible = false;

    // Размер при последнем пересчёте строк
	private Dimension oldSize = new Dimension(1, 1);

	/**
	 * Starts at MAX_TACTS-1 = 3. paintComponent passes it back into setTaktsPerRow, so the layout
	 * is only rebuilt when the size or the bars change. A value of -1 makes initVisibleRows do
	 * nothing.
	 */
	private int currentTaktsPerRowCount = MAX_TACTS-1;

	// size or takts were changed.
    private boolean needRescale = true;
    /**
     * Set by createTacts so that the next setTaktsPerRow call rebuilds the rows even when the
     * number of bars per row is unchanged.
     */
    private boolean tactsUpdated;

    // строки, которые видны на данный момент
	private NoteString[] visibleRows = new NoteString[0];
	/**
	 * Handed to every Tact that createTacts builds.
	 */
	private Shallowness shallowness = Shallowness.NORMAL;
    private SSModel model;
	private SSEvents.Rythm timeSignature;
	/**
	 * Given to the title row each time setTaktsPerRow rebuilds the rows.
	 */
	private String songTitle = "";

    /**
     * Passed to every row's draw call during a full render.
     */
    private int songKey;

	/**
	 * When set, getVerticalScrollPosition uses the panel's real width instead of a fixed width.
	 */
	private boolean smartResolutionMode;

	/**
	 * Horizontal offset passed both to row drawing and to incremental point drawing, so both must
	 * see the same value.
	 */
	private int shift;

    void setShift(int shift) {
	    this.shift = shift;
    }

    void setSmartResolutionMode(boolean smartResolutionMode) {
	    this.smartResolutionMode = smartResolutionMode;
    }

	/**
	 * Also changes the static standard bar size, which row height and the scroll position read.
	 * Existing Tact objects keep the shallowness they were built with until createTacts runs
	 * again.
	 */
	void setShallowness(Shallowness shallowness) {
		this.shallowness = shallowness;
		Tact.setStandartSize(shallowness);
	}

	/**
	 * onNewTimeSignature re-initialises the header on the event dispatch thread and flags the
	 * layout for a rescale.
	 */
	void setTimeSignature(SSEvents.Rythm timeSignature) {
		this.timeSignature = timeSignature;
		onNewTimeSignature();
	}

	void setSongTitle(String title) {
		songTitle = title;
		repaint(); // TODO Правильно разобраться с прорисовками !!!
	}

	/*
	 * Устанавливает тональность песни и заново инициализирует заголовок строк.
	 */
	void setSongKey(final int songKey) {
		this.songKey = songKey;

		// Runs on the event dispatch thread and waits for it. invokeAndWait throws an Error if
		// called from that thread, so setSongKey must be called from another thread.
		Runnable r = new Runnable() {
            public void run() {
                NoteFactory.getInstance().setSongKey( new SongKey(CATConstants.getNoteName(songKey)));
                refreshVocalRange();

                header.init(timeSignature);
            }
        };

		try {
			SwingUtilities.invokeAndWait(r);
		} catch (InterruptedException e) {
			log.error("Error", e);
		} catch (InvocationTargetException e) {
			log.error("Error", e);
		}

		// Dropping the image makes the next paint create a new one and render it fully;
		// needRescale makes setTaktsPerRow recompute the row sizes.
		buffer = null;

		needRescale = true;
		repaint();
	}

	/**
	 * получение времени, на котором мы пытаемся отрисоваться
	 * @return время в тактах
	 */
	double getCurrVisibleTime() {
		return currVisibleTime;
	}

    /**
     * The lyrics rectangle under the mouse, or null. It is written by the hover task on the
     * executor thread.
     */
    public LyricsRectangle getActiveLyricsRectangle() {
        return activeLyricsRectangle;
    }

	public NoteSheetPanel(SSModel model) {
        // The hover executor lives only while the panel has an ancestor; isVisible follows the
        // same life cycle, which gates repaints and point updates.
        addAncestorListener(new AncestorListener() {
            @Override
            public void ancestorAdded(AncestorEvent event) {
                repaintTaskPool = Executors.newSingleThreadExecutor();
                isVisible = true;
            }

            @Override
            public void ancestorMoved(AncestorEvent event) {
            }

            @Override
            public void ancestorRemoved(AncestorEvent event) {
                // shutdownNow drops any queued hover tasks; setting the field to null makes later
                // mouse moves do nothing until the panel is added again.
                repaintTaskPool.shutdownNow();
                repaintTaskPool = null;
                isVisible = false;
            }
        });

        setSize(640,480); //minimal size

        setBorder(CATComponentFactory.getInstance().getDebugBorder());
		// Swing double buffering is switched off because the panel keeps its own VolatileImage
		// buffer.
		this.setDoubleBuffered(false);

		this.model = model;
		this.timeSignature = model.getTimeSignature();

		// The header must be set up before the bars exist. Rows are laid out later by
		// setTaktsPerRow on the first paint; before that, noteStrings is empty.
		header.init(timeSignature);
		createTacts();
		showRowsForTime(0);

		// обработчик ресайза
		this.addComponentListener(new ComponentAdapter() {
			// onPanelResize only drops the buffer when visible. The new row layout comes from
			// setTaktsPerRow, which sees the changed size on the next paint.
			@Override
            public void componentResized(ComponentEvent e) {
				log.debug("RESIZED getWidth()=" + getWidth() + " getHeight()"
                        + getHeight());

				// размеры панели изменились. Это значит, что нужно заново распределить ноты по строкам
				onPanelResize();
			}

            @Override
            public void componentShown(final ComponentEvent e) {
            }
		});

        addMouseMotionListener(new MouseMotionListener() {

            @Override
            public void mouseDragged(MouseEvent e) {
            }

            @Override
            public void mouseMoved(final MouseEvent e) {
                // Hover work runs off the event thread on the single-thread executor, so the tasks
                // run one at a time in the order the mouse moves arrive.
                final Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        LyricsRectangle over =  getLyricsMouseIsOverNow(e.getPoint());
                        if (over!=null) {
                            // The cursor is replaced only when its type differs, so moving within
                            // lyrics does not create a new Cursor on every event.
                            if (getCursor().getType() != Cursor.HAND_CURSOR) {
                                setCursor(new Cursor(Cursor.HAND_CURSOR));
                            }

                            // When the mouse moves from one lyric to another, the old one is
                            // queued so the next paint redraws it in its normal colours.
                            if (activeLyricsRectangle!=null && !activeLyricsRectangle.equals(over)) {
                                synchronized (previousActiveLyricsRectangles) {
                                    previousActiveLyricsRectangles.add(activeLyricsRectangle);
                                }
                            }

                            activeLyricsRectangle = over;

                            askRepaint(activeLyricsRectangle);
                        } else {
                            // The old highlight is queued and repainted only when the mouse first
                            // leaves lyrics (the cursor is still the hand); later moves over empty
                            // space only clear the field.
                            if (getCursor().getType() != Cursor.DEFAULT_CURSOR) {
                                setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

                                if (activeLyricsRectangle !=null) {
                                    synchronized (previousActiveLyricsRectangles) {
                                        previousActiveLyricsRectangles.add(activeLyricsRectangle);
                                    }

                                    askRepaint(null);
                                }
                            }
                            activeLyricsRectangle = null;
                        }
                    }
                };

                // Mouse moves before ancestorAdded or after ancestorRemoved are dropped.
                if (repaintTaskPool != null) {
                    repaintTaskPool.execute(r);
                }
            }
        });
	}


    /**
     * Перерисовывает область, охватывающую прежние активные прямоугольники лирики и r.
     * @param r новый активный прямоугольник или null
     */
    private void askRepaint(Rectangle r) {
        // Repaints the bounding box of all queued old highlights plus r. For example, an old
        // rectangle at (10,20) of size 30x10 and r at (50,20) of size 20x10 give x1=10, y1=20,
        // x2=70, y2=30, so repaint(10,20,60,10).
        if (previousActiveLyricsRectangles.size()>0) {
            // Это оптимизация - работаем только на территории, затронутой действиями (ниже - min/max чтобы это найти)
            int x1 = Integer.MAX_VALUE, y1 = Integer.MAX_VALUE, x2 = Integer.MIN_VALUE, y2 = Integer.MIN_VALUE;
            synchronized (previousActiveLyricsRectangles) {
                for (LyricsRectangle lr : previousActiveLyricsRectangles) {
                    x1 = Math.min(lr.x, x1);
                    y1 = Math.min(lr.y, y1);
                    x2 = Math.max(lr.x + lr.width, x2);
                    y2 = Math.max(lr.y + lr.height, y2);
                }
            }
            if (r != null) {
                x1 = Math.min(r.x, x1);
                y1 = Math.min(r.y, y1);
                x2 = Math.max(r.x + r.width, x2);
                y2 = Math.max(r.y + r.height, y2);
            }

            repaint(x1, y1, x2 - x1, y2 - y1);
        } else {
            repaint(r);
        }
    }

    /**
     * Returns the first rectangle in the set that contains the point. HashSet order is
     * unspecified, so when rectangles overlap, which one wins is arbitrary.
     */
    private LyricsRectangle getLyricsMouseIsOverNow(Point point) {
        synchronized (strings) {
            for (LyricsRectangle lr : strings) {
                if (lr.contains(point)) {
                    return lr;
                }
            }
        }
        return null;
    }


	@Override
	protected void paintComponent(Graphics g) {
		// оптимизация - если компонент ниже MIN_COMPONENT_HEIGHT пикселей, то мы перестаем его рисовать.
		if (getSize().getHeight() < MIN_COMPONENT_HEIGHT) {
			return;
		}

		// Recomputes the layout only if the size or the bars changed. When it does, it sets
		// repaintBackground, which triggers the full render just below.
		setTaktsPerRow(currentTaktsPerRowCount);

		// A full render happens when there is no image yet or when nullBuffer asked for a redraw
		// of the background.
		if (buffer == null || repaintBackground) {
			if (buffer == null) {
				buffer = createVolatileImage(getWidth(), getHeight());
			}

			renderOffscreen(buffer);
			repaintBackground = false;
		}

		// Standard VolatileImage loop: a restored image is redrawn, an incompatible one is
		// recreated and redrawn, and otherwise only queued points are added. The loop repeats
		// while the contents are lost.
		do {
			if (buffer == null) {
				return;
			}

			final int valCode = buffer.validate(getGraphicsConfiguration());

			if (valCode == VolatileImage.IMAGE_RESTORED) {
				renderOffscreen(buffer);
			} else if (valCode == VolatileImage.IMAGE_INCOMPATIBLE) {
				buffer = createVolatileImage(getWidth(), getHeight());
				renderOffscreen(buffer);
			} else {
				// Incremental path: only new singing points are drawn onto the existing image,
				// avoiding a full render on each playback tick.
				if (newSPLPoints.size() != 0) {
					Graphics2D vImgG = (Graphics2D) buffer.getGraphics();
					updateSPLOnBuffer(vImgG, g);
				}
			}

			g.drawImage(buffer, 0, 0, this);

		} while (buffer.contentsLost());

		// курсор и текст песни поверх буфера
		if (tacts.length > 0) {

			// All lyrics use the font of the first bar, restyled per note by lyricsFont.
			final Font font = tacts[0].getTextFont();

			if (isDrawCursor) {
				drawCursor((Graphics2D) g);
			}

			((Graphics2D) g).setRenderingHint(
					RenderingHints.KEY_TEXT_ANTIALIASING,
					RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

			// Lyrics are drawn over the buffer on every paint, each character in the colour its
			// note gives it.
			for (LyricsRectangle rect : strings) {
				drawLyricsString(g, rect, font);
            }

            // The hovered lyric is drawn again in the highlight colour over its normal drawing.
            if (activeLyricsRectangle != null) {
                drawLyricsString(g, activeLyricsRectangle, activeLyricsColor, font);
            }

            // Old highlights are redrawn in normal colours and then forgotten, so each one is
            // restored exactly once.
            if (previousActiveLyricsRectangles.size()>0) {
                synchronized (previousActiveLyricsRectangles) {
                    for (LyricsRectangle lr : previousActiveLyricsRectangles) {
                        drawLyricsString(g, lr, font);
                    }

                    previousActiveLyricsRectangles.clear();
                }
            }
		}
	}

    /**
     * Рисует текст прямоугольника лирики одним цветом.
     * @param g
     * @param lr
     * @param color
     */
    private void drawLyricsString(Graphics g, LyricsRectangle lr, Color color, Font font ) {
        // Text is drawn with its baseline at the bottom edge of the rectangle.
        g.setFont(lyricsFont(lr, font));
        g.setColor(color);
        g.drawString(lr.getText(), lr.x, lr.y + lr.height);
    }

    /**
     * A lyric is drawn in the style its note carries (Note.FONT_*, Font style bits).
     */
    private Font lyricsFont(LyricsRectangle lr, Font font) {
        // The note's lyric font value is used as java.awt.Font style bits (plain, bold, italic).
        // Without a note, the base font is used unchanged.
        return lr.getNote() != null ? font.deriveFont((int) lr.getNote().getLyricFont()) : font;
    }

    /**
     * Draws one character at a time: a white box behind it, then the character in colour i from
     * the note's colour array, moving right by the character's width. For "la", 'l' is drawn at x
     * and 'a' at x plus the width of 'l'. This requires a note and at least one colour per
     * character.
     */
    private void drawLyricsString(Graphics g, LyricsRectangle lr, Font font) {
        g.setFont(lyricsFont(lr, font));
        int shift = 0;
        FontMetrics fm = g.getFontMetrics();
        for (int i = 0; i < lr.getText().length(); i++) {
            String str = lr.getText().substring(i, i+1);
            Rectangle2D rect = fm.getStringBounds(str, g);

            g.setColor(Color.WHITE);
            g.fillRect(lr.x+shift, lr.y, (int)rect.getWidth() , (int)rect.getHeight());

            g.setColor(new Color(lr.getNote().getColors()[i]));
            g.drawString(str, lr.x + shift, lr.y + lr.height);

            shift += (int)rect.getWidth();
        }
    }

	/**
	 * Keeps the image and only flags it for a full re-render on the next paint.
	 */
	private void nullBuffer() {
		repaintBackground = true;
	}

    /**
     * Переносит новые SPL-точки на буфер
     * @param vImgG графический контекст буфера
     * @param g графический контекст компонента
     */
	private synchronized void updateSPLOnBuffer(Graphics2D vImgG, Graphics g) {

		// переносим spl-значения из массива на буфер
		synchronized (newSPLPoints) {
			// выясняем координаты последней точки
			SPLPoint lastSPLPoint = newSPLPoints.lastElement();

			// A point at time 7.3 belongs to bar 7.
			int taktNumber = (int) Math.floor(lastSPLPoint.getTime());
			// If that bar is not in the visible window, the points stay queued and lastDrawTime is
			// not advanced.
			if (isTactVisible(taktNumber)) {
				Tact tact = tacts[taktNumber];
				Rectangle clipRect = tact.drawNewSPLPoints(vImgG, newSPLPoints, shift);
				// lastDrawTime is where drawCursor places the cursor on later paints.
				lastDrawTime = newSPLPoints.lastElement().getTime();
				newSPLPoints.clear();

				Area clip = new Area();
				if (g.getClip() != null) {
					clip.add(new Area(g.getClip()));
				}

				clip.add(new Area(clipRect));
				if (isDrawCursor) {
					DrawableObjectContext context = splCursor.getPosition();
					Dimension size = splCursor.getSize(vImgG);
					clip.add(new Area(new Rectangle(context.x, context.y,
							size.width, size.height)));
				}
				// TODO clip!!!
			}
		}
	}
    
	/**
	 * отрисовка строк нот
	 * @param vImg
	 */
	private synchronized void renderOffscreen(VolatileImage vImg) {

		System.currentTimeMillis();

		if (GConst.DEBUG_MODE) { log.info("NoteSheetPanel.renderOffscreen: drawStart"); }

		if (vImg == null) {
			vImg = createVolatileImage(getWidth(), getHeight());
		}

		do {

			if (vImg.validate(getGraphicsConfiguration()) == VolatileImage.IMAGE_INCOMPATIBLE) {
				vImg = createVolatileImage(getWidth(), getHeight());
			}

			final Graphics2D g = vImg.createGraphics();

			// Resets the graphics state to the factory defaults before clearing to white, so that
			// nothing from an earlier render carries over.
			CATComponentFactory.setToDefault(g);

            g.setColor(Color.WHITE);
            g.fillRect(0, 0, getWidth(), getHeight());

            g.setTransform(AffineTransform.getScaleInstance(1.0, 1.0));

			// TODO optimization
			int myY = 0;
            // The hit set for mouse hovering is rebuilt on every full render. The hover thread
            // reads it under its lock.
            synchronized (strings) {
                // The hover hit set is cleared first so that only lyrics from this render can be
                // hovered.
                strings.clear();
            }
			for (int i = 0; i < visibleRows.length; i++) {

				// Legatos are cleared before each row draws, so the row starts with an empty list.
				visibleRows[i].clearLegatos();

                // Rows are stacked from the top; each draw returns the screen rectangles of its
                // lyrics, which become the hover targets.
                Set<LyricsRectangle> lrs = visibleRows[i].draw(g, 0, myY, songKey, shift);

                if (lrs != null) {
                    synchronized (strings) {
                        strings.addAll(lrs);
                    }
                }

				// The next row starts below this row's measured height.
				myY += visibleRows[i].getSize(g).getHeight();

			}

			// Points still queued are dropped because a full render replaces the incremental
			// state.
			newSPLPoints.clear();

			g.dispose();

		} while (vImg != null && vImg.contentsLost());
	}

	/**
	 * Draws nothing until updateSPLOnBuffer has set lastDrawTime, or when that time's bar is
	 * scrolled out of view.
	 */
	private void drawCursor(Graphics2D g2) {
		if (lastDrawTime < 0) {
			return;
		}

		int num = (int) Math.floor(lastDrawTime);
		if (!isTactVisible(num)) {
			return;
		}
		Tact currTact = tacts[num];

		currTact.drawCursor(g2, splCursor, lastDrawTime);
	}

	/**
	 * Bar count is the total time rounded up: a total of 9.2 gives 10 bars, and the last one is
	 * flagged as final. A total of 0 gives no bars, and setTaktsPerRow then returns early.
	 */
	private void createTacts() {
		int tactCount = (int) Math.ceil(model.getTotalTime());

		tacts = new Tact[tactCount];
		for (int i = 0; i < tacts.length; i++) {

			tacts[i] = new Tact(i, model, i == tacts.length-1, shallowness);
		}

		needRescale = true;

		tactsUpdated = true;
	}

	/**
	 * Linear scan of the visible rows for the bar floor(time).
	 */
	private boolean isTactVisible(double time) {
		int tactNumber = (int) Math.floor(time);
		for (NoteString str : visibleRows) {
			if (str.contain(tactNumber)) {
				return true;
			}
		}
		return false;
	}

    // номер строки, для которой последний раз обновлялись видимые строки при воспроизведении
	private int lastUpdatedRow = -1;

	/**
	 * Queues playback points and moves the window when playback reaches a new row. With 4 bars, a
	 * current time of 4.5 needs 5 and is ignored.
	 */
	private void onNewSPLPoints(SPLPoint[] points) {
		if( getSize().height == 0){return;} // we have null dimension's panel

		double currentTime = model.getCurrentTime();
		if (tacts.length < (int) Math.ceil (currentTime)) {
			return;
		}

		isDrawCursor = true;
		isPlayingMode = true;

		// если точек нет, перерисовываем только позицию курсора в текущем времени
		if (points == null) {
			// Without points, a single point with value 0 at the current time is queued, so the
			// cursor still moves.
			points = new SPLPoint[] {new SPLPoint(0, currentTime)};
		}

		SPLPoint lastPoint = points[0];
		newSPLPoints.add(lastPoint);
		for (int i = 1; i < points.length; i++) {
			SPLPoint point = points[i];
			lastPoint = point;
			newSPLPoints.add(lastPoint);
		}

		if (isVisible) { // don't do this when not visible

			// сдвигаем интервал, если время вышло за правую границу
			if ((int)points[points.length-1].getTime()/currentTaktsPerRowCount != lastUpdatedRow) {
				lastUpdatedRow = (int)points[points.length-1].getTime()/currentTaktsPerRowCount;
				showRowsForTime(points[points.length-1].getTime());
			}

			repaint();
		}
	}

	/**
	 * Dropping the image makes paintComponent create one at the new size; the layout itself is
	 * rebuilt there by setTaktsPerRow.
	 */
	private synchronized void onPanelResize() {
		if (! isVisible) {
			return;
		}
		buffer = null;
		nullBuffer();
		repaint();
	}

	/**
	 * Показывает строки, содержащие заданное время.
	 * @param time - время от начала.
	 */
	void showRowsForTime(double time) {
		// Asking for the same time again does nothing.
		if (currVisibleTime == time) {
			return;
		}

		NoteString[] oldInterval =  visibleRows.clone();
		currVisibleTime = time;

		initVisibleRows();

		boolean isEqual = true;

		if (oldInterval.length != visibleRows.length) {
			isEqual = false;
		}

		if (isEqual) {
			for (int i = 0; i < oldInterval.length; i++) {
				// Rows that contain the time are flagged for repaint. Any row that differs from
				// the old window is also flagged and forces a full render.
				visibleRows[i].setNeedRepaint(visibleRows[i].contain(time));
				if (oldInterval[i] != visibleRows[i]) {
					isEqual = false;
					visibleRows[i].setNeedRepaint(true);
				}
			}
		}

		if (! isEqual) {
			nullBuffer();
		}

		repaint();

	}

	private void initVisibleRows() {
		initVisibleRows(rowCount);
	}

	private void initVisibleRows(int r) {
        // A value of -1 for either the bars per row or the row count means the layout is not
        // ready, and the window is left as it is.
        if (currentTaktsPerRowCount == -1 || r == -1) {
            return;
        }

		// количество видимых строк
		final int length = Math.min(noteStrings.length, r);
        if (visibleRows.length != length) {
			visibleRows = new NoteString[length];
		}

		// место, куда тыкается курсор
		final int tactInd = (int) Math.floor(currVisibleTime);
		// Row number counted in bars, not in noteStrings: noteStrings[k+1] holds bar row k,
		// because index 0 is the title.
		final int rowInd = tactInd / currentTaktsPerRowCount;

		// When not playing, the window starts at rowInd and is pulled back to fill to the end.
		// With 10 rows, r=5 and rowInd=7, the last row would be 11 and is capped at 9, so the
		// first row becomes 5 and the window shows rows 5 to 9.
		if (! isPlayingMode) { // подъезд к найденному такту

            // must be [0..count)
            int newFirstRow = rowInd;
            int newLastRow = newFirstRow + r - 1;
            if (newLastRow > noteStrings.length-1) {
                newLastRow = noteStrings.length-1;
                int tmp = newLastRow - (r-1);
                newFirstRow = Math.max(0, tmp);
            }

			//copy
			System.arraycopy(noteStrings, newFirstRow, visibleRows, 0, visibleRows.length);

		} else { // isPlayingMode
            int newFirstRow = 0, newLastRow = 0;
            int length1 = 0;
            int length2 = 0;
            try {
                // Playing mode pages in blocks of r rows. With r=5 and 3 bars per row, floor times
                // 0 to 11 give first row 0 (the title plus bar rows 0 to 3), 12 to 26 give 5, and
                // 27 gives 10. The added row width lines the pages up with the title offset.
                newFirstRow = r * (((int)Math.floor(currVisibleTime) + currentTaktsPerRowCount) / (currentTaktsPerRowCount*r));
                // Past the last row, the window steps back one page, but never below 0.
                if (newFirstRow > noteStrings.length-1) {
                    newFirstRow = Math.max(newFirstRow - r, 0);
                }

                newLastRow = Math.min(newFirstRow + r - 1, noteStrings.length - 1);

                length1 = Math.min(visibleRows.length, noteStrings.length - newFirstRow);
                length1 = Math.min(length1, visibleRows.length);

                // copy current
                System.arraycopy(noteStrings, newFirstRow, visibleRows, 0, length1);

                // copy next
                if (newLastRow + 1 < noteStrings.length) {
                    length2 = Math.min(rowInd - newFirstRow + 1, noteStrings.length - newLastRow - 1);
                    length2 = Math.min(length2, visibleRows.length);
                    if (rowInd != 0) {
                        System.arraycopy(noteStrings, newLastRow + 1, visibleRows, 0, length2);
                    }
                }
            } catch (Exception e) {
                log.debug(MessageFormat.format("I try to copy next. [{0},{1}] and [{2},{3}], rowcount={4}, tactcount={5}",
                        newFirstRow, newFirstRow+length1, newLastRow + 1, newLastRow + 1 + length2,
                        noteStrings.length, tacts.length ));
            }
		}
	}

	/**
	 * Bars are rebuilt from the model, which sets tactsUpdated, so the next paint rebuilds the
	 * rows. The hover state is cleared because its rectangles point to the old notes.
	 */
	synchronized void onUpdateNotes(Note[] newNotes) {
		createTacts();
		// The hovered lyrics belong to the old notes.
		activeLyricsRectangle = null;
		synchronized (previousActiveLyricsRectangles) {
			previousActiveLyricsRectangles.clear();
		}

		nullBuffer();
		showRowsForTime(0);
		if (isVisible) {
			repaint();
		}
	}

	private void onNewTimeSignature() {
		Runnable r = new Runnable() { public void run() {
			header.init(timeSignature);
		} };

		try {
			// The same event-thread rule as setSongKey applies: this must not run on the event
			// dispatch thread.
			SwingUtilities.invokeAndWait(r);
		} catch (InterruptedException e) {
			log.error("Error", e);
		} catch (InvocationTargetException e) {
			log.error("Error", e);
		}

		this.needRescale = true;

		nullBuffer();

		if (isVisible) { // don't do this when not visible
			repaint();
		}
	}

	/**
	 * Распределяет такты по строкам и пересчитывает размеры строк.
	 * @param taktsPerRow
	 */
	synchronized void setTaktsPerRow(int taktsPerRow) {

		// Returns early when the size, the bars per row and the bars are all unchanged and no
		// rescale is pending; this check is what keeps the call on every paint cheap.
		if (this.oldSize.equals(this.getSize()) && taktsPerRow == currentTaktsPerRowCount
                && ! needRescale && !tactsUpdated) {
			return;
		}

		nullBuffer();

		// Rows are rebuilt only when the bars per row or the bars themselves change; a size change
		// alone only resizes the rows.
		if (taktsPerRow == this.currentTaktsPerRowCount && ! tactsUpdated) {
			// no need to rescale
		} else {
			// 10 bars at 3 per row give 4 rows.
			int generalRowCount = (int) Math.ceil(1.0 * tacts.length / taktsPerRow);
			log.info("generalRowCount=" + generalRowCount);

            // With no bars, this returns before any flag is reset, so the next paint tries again.
            if (generalRowCount == 0) return;

            // One extra slot for the title row, which is built from the same bars as the first
            // row.
            noteStrings =  new NoteString[generalRowCount+1];
			boolean titled = false;
			for (int i = 0; i < noteStrings.length - 1; i++) {
				// Only the last partial row is short: with 10 bars at 3 per row, row 3 holds 10 %
				// 3 = 1 bar.
				int tactsInRow = (i + 1) * taktsPerRow <= tacts.length ? taktsPerRow
						: tacts.length % taktsPerRow;
				Tact[] stringTacts = new Tact[tactsInRow];

				for (int j = 0; j < stringTacts.length; j++) {
					stringTacts[j] = tacts[i * taktsPerRow + j];
				}

				if (titled) {
					noteStrings[i+1] = new NoteString(stringTacts, header, i);
				} else {
					SongTitle title = new SongTitle(stringTacts, header, i);
					title.setTitle(songTitle);
					noteStrings[i] = title;
					// Decrementing i makes the loop visit bar row 0 again after the title, so that
					// row is stored at index 1; every later bar row i is stored at i+1.
					i--;
					titled = true;
				}
			}
		}

		// The cast applies to the height before multiplying by 3 and dividing by the bars per row:
		// a standard height of 120 with 3 bars per row gives 120.
		int rowHeight = (int) Tact.getStandartSize().getHeight()*3/taktsPerRow;

        if (noteStrings !=null && noteStrings.length > 0) {
            // The guess is refined so that the title row's preferred width approaches the view
            // width.
            rowHeight = getPreferredNoteStringHeight(noteStrings[0], getViewWidth(), rowHeight);
        }

		// Integer division decides how many rows fit: 600 pixels with rows 130 high gives 4.
		int rowCount = (int) Math.floor(getHeight() / rowHeight);

		// The window is recomputed only if the bars per row, the bars or the number of rows that
		// fit changed.
		if ( taktsPerRow != currentTaktsPerRowCount
                || this.tactsUpdated
                || (rowCount != this.rowCount)) {
            initVisibleRows(rowCount);
		}

        // Every row, including the title row, gets the same width and height.
        Dimension stringSize = new Dimension(getViewWidth(), rowHeight);
        for (NoteString str : noteStrings) {
			str.setSize(stringSize);
		}

		oldSize = getSize();
		currentTaktsPerRowCount = taktsPerRow;
		this.rowCount = rowCount;
		needRescale = false;
		tactsUpdated = false;

		if (isVisible) {
			repaint();
		}
	}

    /**
     * 16 pixels narrower than the panel; rows are sized to this width.
     */
    public int getViewWidth() {
        return getWidth() - 16;
    }

    // подбирает высоту строки так, чтобы её ширина приблизилась к requiredWidth
    public int getPreferredNoteStringHeight(NoteString string, int requiredWidth, int initialNoteStringHeight) {
        int maximumWidthDifference = 0;
        int iterationsLeft = 2;
        return getPreferredNoteStringHeight(string, requiredWidth, initialNoteStringHeight, maximumWidthDifference, iterationsLeft);
    }

    public int getPreferredNoteStringHeight(NoteString string, int requiredWidth, int initialNoteStringHeight,
            int maximumWidthDifference, int iterationsLeft ) {
        if(initialNoteStringHeight <= 0)
                log.error(String.format("WARNING! initialNoteStringHeight <= 0 : %d", initialNoteStringHeight));
        if(iterationsLeft>0) {
            int preferedNoteStringWidth = string.getPreferredWidth(initialNoteStringHeight);
            if(preferedNoteStringWidth <= 0)
                    log.error(String.format("WARNING! preferedNoteStringWidth <= 0 : %d", preferedNoteStringWidth));
            if(Math.abs(preferedNoteStringWidth-requiredWidth) > maximumWidthDifference) {
                // The height is scaled by required width over preferred width. With height 100,
                // preferred width 800 and required width 624, this gives 100 × (1 − 176/800) = 78.
                int iterationalNoteStringHeight = (int) (initialNoteStringHeight*(1.0+((double) requiredWidth - preferedNoteStringWidth)/preferedNoteStringWidth));
                if(iterationalNoteStringHeight <= 0)
                    log.error(String.format("WARNING! iterationalNoteStringHeight <= 0 : %d", iterationalNoteStringHeight));
                return getPreferredNoteStringHeight(string, requiredWidth, iterationalNoteStringHeight, maximumWidthDifference, iterationsLeft-1);
            }
        }
        // The result is never below 1, so the row-count division in setTaktsPerRow does not divide
        // by zero.
        return initialNoteStringHeight > 0 ? initialNoteStringHeight : 1;
    }


	public void refreshVocalRange() {
	}

	void currentTimeUpdated(double time, SSEvents.State currentState) {
		// While playing, only the cursor position is refreshed. When stopped, the cursor is hidden
		// at the song's beginning and the window jumps to the given time.
		if (currentState == SSEvents.State.PLAYING) {
			onNewSPLPoints(null);
		}
		if (currentState == SSEvents.State.STOPPED) {
			isDrawCursor = model.getCurrentCursorPositionInSong() != SSEvents.CursorPosition.BEGINNING;

			showRowsForTime(time);
		}
	}

	/**
	 * Очищаем панель
	 * @param model
	 */
	void clearSPL(SSModel model) {
		// Hides the cursor and leaves playing mode, so initVisibleRows goes back to the
		// row-following rule; then a full render is requested.
		isDrawCursor = false;
		isPlayingMode = false;
		nullBuffer();
		repaint();
	}

    /**
	 * Проинформировать панель, что были получены точки SPL.
	 * @param model
	 * @param newPoints
	 */
	void SPLUpdated(SSModel model, SPLPoint[] newPoints) {
        // Points arriving while the panel is hidden are dropped and not queued.
        if( ! isVisible ) {
			return;
		} else {
			onNewSPLPoints(newPoints);
		}
	}

	public int getVerticalScrollPosition(Shallowness shallowness) {
		// A step of 33 per missing column: with MAX_TACTS 4, a count of 4 gives 100, 3 gives 67
		// and 2 gives 34.
		int step = 33; // describes only for 33, 66 or 100 percents

		int colCount = MAX_TACTS;

		// When smart resolution mode is off, a fixed width of 787 is used instead of the real one.
		int panelWidth = this.smartResolutionMode ? this.getWidth() : 787;

		if (shallowness == Shallowness.NORMAL) {
			colCount = (int) Math.round(panelWidth/(Tact.getStandartSize().getWidth()));
		} else if(shallowness == Shallowness.SHALLOW) {
			// SHALLOW and VERY_SHALLOW divide the column count by 1.3 and 1.5 before rounding.
			colCount = (int) Math.round(panelWidth/(Tact.getStandartSize().getWidth()) / 1.3);
		} else if (shallowness == Shallowness.VERY_SHALLOW) {
			colCount = (int) Math.round(panelWidth/(Tact.getStandartSize().getWidth()) / 1.5);
		}
		return 100 - (MAX_TACTS - colCount) * step;
	}

    private String printLegatosInfo(boolean print, Note[] notes) {
		StringBuilder sb = new StringBuilder();
		int t = 0;
        String s;

		for (int i = 0; i < notes.length; i++) {
			Legato[] legatos = notes[i].getLegatos().toArray(new Legato[]{} );
			if (legatos.length > 0) {
				if (i > 0) {
					s = describeLegatos(0, t, i-1);
					appendln(s, print, sb);
				}
				s = describeLegatos(legatos.length, i);
				appendln(s, print, sb);
				for (int j=0; j< legatos.length; ++j) {
					s = String.format("\tLegato[%d]: %s", j, legatos[j]);
					appendln(s, print, sb);
				}
				t = i + 1;
			}
		}

		if (t < notes.length) {
			s = describeLegatos(0, t, notes.length-1);
			appendln(s, print, sb);
		}

		return sb.toString();
	}

    /**
     * Builds one summary line: (2, 5) gives "Note[5]: 2 Legatos" and (0, 3, 7) gives "Note[3-7]: 0
     * Legatos".
     */
    private static String describeLegatos(int legatoCount, int ... indices) {
    	String num;
	    if (indices.length<1) {
		    num = "";
	    } else if (indices.length<2) {
		    num = String.format("[%d]", indices[0]);
	    } else {
		    num = String.format("[%d-%d]", indices[0], indices[1]);
	    }
	    return String.format("Note%s: %d Legatos", num, legatoCount);
    }

    /**
     * Adds the line plus the platform line separator to each builder, and also logs it at info
     * level when print is true.
     */
    private static void appendln(String s, boolean print, StringBuilder ... builders) {
		for (StringBuilder builder : builders) {
			builder.append(String.format("%s%n", s));
		}
		if (print) {
			log.info(s);
		}
	}

    /**
     * Keeps isVisible in step with Swing visibility; the ancestor listener also writes the same
     * flag.
     */
    @Override
    public void setVisible(boolean flag) {
        this.isVisible = flag;
        log.debug("isVisible=" + isVisible);
        super.setVisible(flag);
    }

    /**
     * Set by nullBuffer and cleared after paintComponent does a full render.
     */
    private boolean repaintBackground;
    /**
     * Rebuilt on each full render and read by the hover task under its lock.
     */
    private Set<LyricsRectangle> strings = new HashSet<LyricsRectangle>();
    private LyricsRectangle activeLyricsRectangle;
    /**
     * Filled by the hover task and drained by paintComponent after redrawing; access is
     * synchronized on the set.
     */
    private Set<LyricsRectangle> previousActiveLyricsRectangles  = new HashSet<LyricsRectangle>();




    /**
     * Colour of the hovered lyric.
     */
    private Color activeLyricsColor = Color.blue;
    private Color passiveLyricsColor = Color.black;


    /**
     * Null except while the panel is in a component hierarchy; see the ancestor listener.
     */
    private ExecutorService repaintTaskPool;
}
