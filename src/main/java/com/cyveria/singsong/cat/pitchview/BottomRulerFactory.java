/*
 * Pre-renders the bottom beat ruler of the pitch view and highlights the beat under a cursor. The
 * constructor does all drawing once: it makes a full-width ruler image with quarter-beat dashes,
 * beat lines and beat numbers. It also makes one highlighted tile per beat number, kept in a
 * table, and a path with the top and bottom edges of one bar. constructYellowDO then only maps a
 * cursor x to its bar and beat, and packages the matching tile, the bar border moved into place,
 * the tile's x and a repaint rectangle. Every result depends on the size, bar width, rhythm and
 * borders fixed at construction.
 */
package com.cyveria.singsong.cat.pitchview;

import com.cyveria.websingingtutor.lib.SSEvents;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.util.Hashtable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BottomRulerFactory {
	private int WIDTH = 800;
	private int HEIGHT = 20;
	/**
	 * Width of one bar in pixels; the constructor and constructYellowDO divide x offsets by it to
	 * get bar and beat positions.
	 */
	private double xTResolution = 200;
	private SSEvents.Rythm currentRythm = SSEvents.Rythm._4;
	private BufferedImage ruler = null;

	private GeneralPath yellowImageDashShape = null;
	private GeneralPath yellowImageBorderShape = null;

	private int yellowImageWidth = 0;

	private final float textHorisontalDelta = 3;
	private float textVerticalDelta = 0;

	/**
	 * Highlight tiles keyed by Integer beat number, 1 to the rhythm's nominator; a key is absent
	 * if its tile failed to render.
	 */
	private Hashtable yellowImages = new Hashtable();
	
	/**
	 * Pixel margins: ticks, beat lines and numbers start at leftBorder and stop near WIDTH minus
	 * rightBorder.
	 */
	int leftBorder = 0;
	int rightBorder = 0;
	
	public BottomRulerFactory(int width, int height, double xTResolution,
		SSEvents.Rythm rythm, int leftBorder, int rightBorder) 
	{
		WIDTH = width;
		HEIGHT = height;
		this.rightBorder = rightBorder;
		this.leftBorder = leftBorder;
		// Text baseline just below mid-height, e.g. HEIGHT 20 gives 10 + 3 = 13.
		textVerticalDelta = ((float)HEIGHT / 2) + textHorisontalDelta;
		this.xTResolution = xTResolution;
		this.currentRythm = rythm;

		this.ruler = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
		// Width of one beat: with xTResolution 200 and nominator 4 this is 50, so dashes fall
		// every 12.5 px and each tile is 50 px wide after truncation to int.
		double partBarWidth = (double)xTResolution / currentRythm.nominator();
		/**	yellowImage variables	*/
		yellowImageWidth = (int) partBarWidth;
		
		double lineDelta = partBarWidth / 4;
		
		/** Generate dash lines	*/
		GeneralPath dashes = new GeneralPath();
		int counter = 0;
		// The +1 lets a tick at the right margin survive floating-point accumulation of lineDelta;
		// odd ticks start at mid-height, so full and half ticks alternate.
		for (double i = leftBorder; i <= WIDTH - rightBorder + 1; i += lineDelta) {
			float startY = 1f;
			if(counter % 2 == 1) {
			 startY = ((float)HEIGHT / 2);
			}
			dashes.moveTo((float) i, startY);
			dashes.lineTo((float) i, HEIGHT);
			counter++;
		}
		/**	Get subpart of lines (for yellow images)	*/
		yellowImageDashShape = new GeneralPath();
		counter = 0;
		// Same tick pattern for one beat starting at x 0; beats begin on an even tick, so a tile
		// drawn at a beat start shows the ruler's own ticks.
		for (double i = 0; i < partBarWidth; i += lineDelta) {
			float startY = 1f;
			if(counter % 2 == 1) {
			 startY = ((float)HEIGHT / 2);
			}
			yellowImageDashShape.moveTo((float) i, startY);
			yellowImageDashShape.lineTo((float) i, HEIGHT);
			counter++;
		}

		GeneralPath lines = new GeneralPath();
		// Solid beat lines every partBarWidth, starting at y 2 rather than the top edge.
		for (double i = leftBorder; i <= WIDTH - rightBorder + 1; i += partBarWidth) {
			lines.moveTo((float) i, 2);
			lines.lineTo((float) i, HEIGHT);
		}

		Graphics2D graphics = ruler.createGraphics();
		graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
	            RenderingHints.VALUE_ANTIALIAS_ON);
		Color bg = GConst.GRAPHVIEW_RulerBackgroundColor;
		graphics.setColor(bg);
		graphics.fillRect(0, 0, WIDTH, HEIGHT);
		
		// Lighter top and right edges and darker left and bottom edges give the strip a bevel
		// look.
		graphics.setColor(bg.brighter());
		graphics.drawLine(0, 0, WIDTH, 0);
		graphics.drawLine(WIDTH, 0, WIDTH, HEIGHT);
		
		graphics.setColor(bg.darker());
		graphics.drawLine(0, 0, 0, HEIGHT);
		graphics.drawLine(0, HEIGHT, WIDTH, HEIGHT);
		
		float[] dash = new float[]{GConst.GRAPHVIEW_RulerDashWidth};
		// The default stroke is saved and restored so the numbers are not drawn with the dashed or
		// 2 px stroke.
		Stroke last = graphics.getStroke();
		
		graphics.setColor(GConst.GRAPHVIEW_RulerDashColor);
		BasicStroke dashStroke = new BasicStroke(1, BasicStroke.CAP_BUTT,
	            BasicStroke.JOIN_MITER, 10, dash, 0);
		graphics.setStroke(dashStroke);
		graphics.draw(dashes);
		
		graphics.setStroke(new BasicStroke(2));
		graphics.setColor(GConst.GRAPHVIEW_RulerBarPartLineColor);
		graphics.draw(lines);
		graphics.setStroke(last);			

		graphics.setFont(GConst.GRAPHVIEW_RulerTextFont);
		int cnt = 0;
		// Strict < keeps a number from being drawn at the right margin line; cnt modulo the
		// nominator restarts the count each bar, giving 1 2 3 4 1 2 ... for nominator 4.
		for (double i = leftBorder; i < WIDTH - rightBorder; i += partBarWidth) {
			String s = String.valueOf(cnt % currentRythm.nominator() + 1);
			graphics.drawString(s, (float) i + textHorisontalDelta, textVerticalDelta);
			cnt++;
		}

		graphics.dispose();

	    // A tile that fails to build, e.g. when the beat width truncates to 0 and BufferedImage
	    // rejects the size, is only logged, leaving its key absent.
	    for(int i = 0; i < currentRythm.nominator(); i++) {
	    	try {
		    	yellowImages.put(i + 1, createYellowImage(i + 1));
	    	} catch(Exception ex) {
	    		log.error("Error while creating Yellow image i=" + i);
	    		log.error("BottomRulerFactory.yellowImageWidth=" + yellowImageWidth);
	    		log.error("BottomRulerFactory.HEIGHT=" + HEIGHT);
	    		ex.printStackTrace();
	    	}
	    }
	    // Top and bottom lines spanning one bar from x 0; constructYellowDO clones this template
	    // and shifts it to the bar under the cursor.
	    this.yellowImageBorderShape = new GeneralPath();
	    yellowImageBorderShape.moveTo(0, 0);
	    yellowImageBorderShape.lineTo((float)(xTResolution), 0);
	    yellowImageBorderShape.moveTo(0, HEIGHT - 1);
	    yellowImageBorderShape.lineTo((float)(xTResolution), HEIGHT - 1);
	}

	/**
	 * Draws one tile: the ruler look in the active color, one beat of ticks, a 2 px line at x 0
	 * marking the beat start, and the beat number.
	 */
	private BufferedImage createYellowImage(int num) {
		BufferedImage image = null;
	    image = new BufferedImage(yellowImageWidth, HEIGHT, BufferedImage.TYPE_INT_RGB);
	    
	    Graphics2D graphics = image.createGraphics();
	    graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

	    Color bg = GConst.GRAPHVIEW_RulerItemActiveColor;
	    graphics.setColor(bg);
	    graphics.fillRect(0, 0, yellowImageWidth, HEIGHT);
	    
	    graphics.setColor(bg.brighter());
		graphics.drawLine(0, 0, yellowImageWidth, 0);
		graphics.drawLine(yellowImageWidth, 0, yellowImageWidth, HEIGHT);
		
		graphics.setColor(bg.darker());
		graphics.drawLine(0, 0, 0, HEIGHT);
		graphics.drawLine(0, HEIGHT, yellowImageWidth, HEIGHT);
	    
	    float[] dash = new float[]{GConst.GRAPHVIEW_RulerDashWidth};
	    Stroke last = graphics.getStroke();
		
	    graphics.setColor(GConst.GRAPHVIEW_RulerDashColor);
	    BasicStroke dashStroke = new BasicStroke(1, BasicStroke.CAP_BUTT,
	            BasicStroke.JOIN_MITER, 10, dash, 0);
	    graphics.setStroke(dashStroke);

	    graphics.draw(yellowImageDashShape);

		graphics.setStroke(new BasicStroke(2));
		graphics.setColor(GConst.GRAPHVIEW_RulerBarPartLineColor);
		graphics.drawLine(0, 0, 0, HEIGHT);
	    graphics.setStroke(last);

	    graphics.setColor(GConst.GRAPHVIEW_RulerItemActiveTextColor);
	    graphics.setFont(GConst.GRAPHVIEW_RulerTextFont);

	    graphics.drawString(String.valueOf(num), textHorisontalDelta, textVerticalDelta);

	    graphics.dispose();
	    
	    return image;
	}	

	public Image getRuler() {
		return this.ruler;
	}
	
	/**
	 * Returns null for numbers outside 1..nominator or whose tile failed to render.
	 */
	private Image getYellowImage(int i) {
		Integer key = Integer.valueOf(i);
		if(this.yellowImages.containsKey(key)) {
			return (Image)yellowImages.get(key);
		} else {
			return null;
		}
	}
	
	/**
	 * Example with leftBorder 10, xTResolution 200, nominator 4 and cursor 275: barNum 1, deltaBar
	 * 200, imageNum (275-10-200)/50+1 = 2, imageX 10+200+50 = 260. The border and repaint
	 * rectangle are placed at h - HEIGHT, so the ruler sits at the bottom of a height h.
	 */
	public YellowDO constructYellowDO(double cursor, int h) {
		int barNum = (int) ((cursor - leftBorder) / xTResolution); 
		float deltaBar = (float) (((double) barNum) * xTResolution);
		
		double imageWidth = xTResolution / currentRythm.nominator();
		int imageNum = (int) ((cursor - leftBorder - barNum * xTResolution) / imageWidth) + 1;
	    int imageX = (int) (leftBorder + barNum * xTResolution + (imageNum - 1) * imageWidth);

	    AffineTransform transform = new AffineTransform();
	    transform.setToTranslation(leftBorder + deltaBar, h - HEIGHT);
	    // Cloned so the shared template is never moved.
	    GeneralPath border = (GeneralPath) yellowImageBorderShape.clone();
	    border.transform(transform);
	    
	    // Spans the whole bar with one extra pixel left, right and above.
	    Rectangle repaintRect = new Rectangle((int)(barNum * xTResolution + leftBorder - 1) , h - HEIGHT - 1,
	    		(int)(xTResolution + 2), HEIGHT + 1);
	    YellowDO yellowDO = new YellowDO(getYellowImage(imageNum), border, imageX, repaintRect);
	    return yellowDO;	       
	}	
	
	private static final Log log = LogFactory.getLog(BottomRulerFactory.class);
}
