/*
 * Builds a horizontal beat ruler image and the small highlight images used to mark the beat under
 * a cursor. The constructor does all of the drawing once. It paints the full ruler, with dashed
 * ticks, bar-part lines and repeating beat numbers, into `ruler`. It also builds one highlight
 * image per beat and a border path spanning one bar. `constructYellowDO` then only does arithmetic
 * on these cached pieces. It maps a cursor x to its bar and beat, then returns the matching beat
 * image, a translated copy of the border, and a repaint rectangle.
 */
package com.cyveria.singsong.cat.vocalrange;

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

public class BottomRulerFactory {
	
	private int WIDTH = 800;
	private int HEIGHT = 20;
	
	/**
	 * Pixel width of one bar; dividing it by `currentRythm` gives the width of one beat.
	 */
	private double xTResolution = 200;
	
	private int currentRythm = 4;
	
	private BufferedImage ruler = null;
	
	//yellow image shapes
	private GeneralPath yellowImageDashShape = null;
	private GeneralPath yellowImageBorderShape = null;
	private int yellowImageWidth = 0;
	
	private final float textHorisontalDelta = 3;
	private float textVerticalDelta = 0;
	
	private Hashtable yellowImages = new Hashtable();
	
	int leftBorder = 0;
	int rightBorder = 0;
	
	public BottomRulerFactory(int width, int height, double xTResolution, int rythm, int leftBorder, int rightBorder) {		
		
		this.WIDTH = width;
		this.HEIGHT = height;
		this.rightBorder = rightBorder;
		this.leftBorder = leftBorder;
		
		// Text baseline just below the vertical middle, e.g. HEIGHT 20 gives y = 13.
		textVerticalDelta = (float)HEIGHT/2f+3f;
		
		this.xTResolution = xTResolution;
		
		currentRythm = rythm;	
		
		ruler = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
		
		// With xTResolution 200 and rythm 4, a beat is 50 px and ticks fall every 12.5 px; the int
		// cast truncates, so rythm 3 gives 66.67 but highlight images 66 px wide.
		double partBarWidth = (double)xTResolution/(double)currentRythm;
		yellowImageWidth = (int)partBarWidth;
		double lineDelta = (double)partBarWidth/4.0;		
		
		GeneralPath dashes = new GeneralPath();
		int counter = 0;
		// Odd ticks start at half height, so full and half ticks alternate; the +1 lets a tick
		// that lands on the right limit survive floating-point steps.
		for (double i = leftBorder; i <= (double)WIDTH-(double)rightBorder+1; i += lineDelta) {
			float startY = 1;
			if (counter%2 == 1) {
				startY = (float)HEIGHT/2f;
			}
			dashes.moveTo((float)i, startY);
			dashes.lineTo((float)i, (float)HEIGHT);
			counter++;
		}
		
		// The same tick pattern in local coordinates for one beat; it has to exist before the
		// `createYellowImage` loop below, which draws it.
		yellowImageDashShape = new GeneralPath();
		counter = 0;
		for (double i = 0; i < partBarWidth; i += lineDelta) {
			float startY = 1;
			if (counter%2 == 1) {
				startY = (float)HEIGHT/2f;
			}
			yellowImageDashShape.moveTo((float)i, startY);
			yellowImageDashShape.lineTo((float)i, HEIGHT);
			counter++;
		}
		
		GeneralPath lines = new GeneralPath();
		for (double i = leftBorder; i <= (double)WIDTH-(double)rightBorder+1; i += partBarWidth) {
			lines.moveTo((float)i, 2);
			lines.lineTo((float)i, (float)HEIGHT);			
		}
		
		Graphics2D g = ruler.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
	           RenderingHints.VALUE_ANTIALIAS_ON);
		
		Color bg = GConstVocalRange.RulerBackgroundColor;
		g.setColor(bg);
		g.fillRect(0, 0, WIDTH, HEIGHT);
		
		g.setColor(bg.brighter());
		g.drawLine(0,0, WIDTH, 0);
		g.drawLine(WIDTH, 0, WIDTH, HEIGHT);
		
		g.setColor(bg.darker());
		g.drawLine(0,0,0, HEIGHT);
		g.drawLine(0, HEIGHT, WIDTH, HEIGHT);
		
		//paint dashes
		{
			float dash[] = {3f};
			Stroke last = g.getStroke();		
			g.setColor(GConstVocalRange.RulerDashColor);
			BasicStroke bs = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, dash, 0f);	
			g.setStroke(bs);
			g.draw(dashes);
			g.setStroke(new BasicStroke(2));
			g.setColor(GConstVocalRange.RulerBarPartLineColor);
			g.draw(lines);
			g.setStroke(last);		
		}		
		
		//paint text
		{
			g.setFont(GConstVocalRange.RulerTextFont);
			int cnt = 0;
			// Labels cycle 1..rythm (rythm 4 gives 1 2 3 4 1 2 …), and the strict < keeps a label
			// from starting on the right limit.
			for (double i = leftBorder; i < WIDTH-rightBorder; i += partBarWidth) {
				String s = String.valueOf(cnt%currentRythm+1);
				g.drawString(s, (float)i+textHorisontalDelta, textVerticalDelta);
				cnt++;
			}
		}
		g.dispose();
		
		// Keys run 1..rythm so they match the 1-based `imageNum` computed in `constructYellowDO`.
		for (int i = 0; i < currentRythm; i++) {
			yellowImages.put(new Integer(i+1), createYellowImage(i+1));
		}		
		
		// Top and bottom edges of one whole bar at origin; callers get a translated clone, so this
		// shared path is never moved.
		yellowImageBorderShape = new GeneralPath();
		yellowImageBorderShape.moveTo(0,0);
		yellowImageBorderShape.lineTo((float)xTResolution, 0);
		yellowImageBorderShape.moveTo(0, HEIGHT-1);
		yellowImageBorderShape.lineTo((float)xTResolution, HEIGHT-1);
		
		
	}
	
	/**
	 * Draws one beat cell like the ruler but in the active colour with its beat number; only the
	 * left bar-part line is drawn because the image is placed at the start of a beat.
	 */
	private BufferedImage createYellowImage(int num) {
		BufferedImage im = new BufferedImage(yellowImageWidth, HEIGHT, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = im.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
	           RenderingHints.VALUE_ANTIALIAS_ON);
		
		Color bg = GConstVocalRange.RulerItemActiveColor;
		g.setColor(bg);
		g.fillRect(0, 0, yellowImageWidth, HEIGHT);
		
		g.setColor(bg.brighter());
		g.drawLine(0,0, yellowImageWidth, 0);
		g.drawLine(yellowImageWidth, 0, yellowImageWidth, HEIGHT);
		
		g.setColor(bg.darker());
		g.drawLine(0,0,0, HEIGHT);
		g.drawLine(0, HEIGHT, yellowImageWidth, HEIGHT);
		
		//paint dashes
		{
			float dash[] = {3f};
			Stroke last = g.getStroke();		
			g.setColor(GConstVocalRange.RulerDashColor);
			BasicStroke bs = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, dash, 0f);	
			g.setStroke(bs);
			g.draw(yellowImageDashShape);
			g.setStroke(new BasicStroke(2));			
			g.setColor(GConstVocalRange.RulerBarPartLineColor);			
			g.drawLine(0, 0, 0, HEIGHT);
			g.setStroke(last);		
		}
		
		//paint text
		{
			g.setColor(GConstVocalRange.RulerItemActiveTextColor);
			g.setFont(GConstVocalRange.RulerTextFont);
			g.drawString(String.valueOf(num), (float)3, textVerticalDelta);
		}
		g.dispose();
		return im;
	}
	
	public Image getRuler() {
		return ruler;
	}
	
	/**
	 * Returns null for any number outside 1..rythm; that null is passed on into the `YellowDO`.
	 */
	private Image getYellowImage(int i) {
		Integer in = i;
		if (yellowImages.containsKey(in)) {
			return (Image)yellowImages.get(in);
		}
		return null;
	}
	
	
	/**
	 * Example with leftBorder 10, xTResolution 200, rythm 4 and cursor 330. barNum = 320/200 = 1,
	 * imageNum = (330−10−200)/50 + 1 = 3, and imageX = 10 + 200 + 2·50 = 310.
	 */
	public YellowDO constructYellowDO(double cursor, int h) {

		int barNum = (int)( (cursor-leftBorder)/xTResolution);
		float deltaBar = (float)(barNum*xTResolution);
		
		double imageWidth = (double)xTResolution/(double)currentRythm;
		int imageNum = (int)((cursor-(double)leftBorder-(double)barNum*(double)xTResolution)/(double)imageWidth) + 1;
		
		int imageX = (int)(leftBorder + (double)barNum*(double)xTResolution + (double)(imageNum - 1)*imageWidth);
		
		AffineTransform af = new AffineTransform();
		// Moves the bar border to the bar's left edge and to the bottom strip of a component of
		// height h.
		af.setToTranslation((float)leftBorder+deltaBar, h-HEIGHT);
		GeneralPath border = (GeneralPath)yellowImageBorderShape.clone();
		border.transform(af);
		
		// The rectangle covers the whole bar plus one pixel around it, so the thick edge lines are
		// repainted too.
		Rectangle rep = new Rectangle(
				(int)((double)barNum*(double)xTResolution+(double)leftBorder-1), h-HEIGHT-1,
				(int)((double)xTResolution+2), HEIGHT+1
			);
		
		YellowDO y = new YellowDO(getYellowImage(imageNum), border, imageX, rep);
		
		return y;		
	}	
	
}
