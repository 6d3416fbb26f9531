/*
 * Renders the bottom beat ruler as one fixed image and prepares yellow per-beat tiles for it. The
 * constructor does all drawing up front. It builds the tick and beat-line paths, paints the whole
 * ruler with repeating beat numbers, pre-renders one tile per beat into the cache, and then builds
 * the bar border path. constructYellowDO later maps a cursor x to a bar and a beat, takes the
 * cached tile for that beat, and returns it with the bar's border outline and the area to repaint.
 */
package com.cyveria.tir5.vocalrange;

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

/*
 * Генерирует изображения для нижней рулетки: желтые кусочки/разметку
 */
public class BottomRulerFactory {
											
	private int WIDTH = 800, HEIGHT = 20;
	/**
	 * Pixel width of one bar; each beat gets xTResolution/currentRythm of it.
	 */
	private double xTResolution = 200;
	private int currentRythm = 4;											
	private BufferedImage ruler = null;	   //изображение с рулеткой											
	private GeneralPath yellowImageDashShape = null; //для желтого изображения. Создается 1 раз.
	private GeneralPath yellowImageBorderShape = null;
	private int yellowImageWidth = 0;
	private final float textHorisontalDelta = 3f;
	/**
	 * Text baseline, set in the constructor to HEIGHT/2 + 3, e.g. 13 for a height of 20.
	 */
	private float textVerticalDelta = 0;
	int leftBorder = 0;
	int rightBorder = 0 ;

	/**
	 * Keys are Integer beat numbers 1..currentRythm; values are the tiles built by
	 * createYellowImage.
	 */
	private Hashtable yellowImages = new Hashtable(); //желтые изображения номером n. Начиная с 1.
	
	public BottomRulerFactory(int WIDTH, int HEIGHT, double xTResolution,
			int rythm, int leftBorder, int rightBorder){
		this.WIDTH = WIDTH;
		this.HEIGHT = HEIGHT;
		this.rightBorder = rightBorder;
		this.leftBorder = leftBorder;
		textVerticalDelta = (float) (HEIGHT/2f + textHorisontalDelta); 
		this.xTResolution = xTResolution;
		currentRythm = rythm;

		ruler = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
		// Example: xTResolution 200 and rythm 4 give 50 px per beat; the tile width is truncated,
		// so 200/3 gives 66.
		double partBarWidth = xTResolution/currentRythm; 
		yellowImageWidth = (int)partBarWidth;	

		
		// Four ticks per beat, alternating full height (from y=1) and half height, so at 50 px per
		// beat a tick falls every 12.5 px, with the tall ones on beats and half-beats.
		double lineDelta = partBarWidth/4;
		GeneralPath dashes = new GeneralPath();  //общие точки по всей ширине изображения
		int counter = 0;
		for (double i=leftBorder; i <= WIDTH-rightBorder+1; i+=lineDelta){
			float startY = 1;
			if (counter%2 == 1)
				startY = HEIGHT/2f;
			dashes.moveTo((float)i, startY);
			dashes.lineTo((float)i, HEIGHT);
			counter++;
		}
		
		yellowImageDashShape = new GeneralPath(); //общие точки в границах изображения
		counter = 0;
		// Same tick pattern in tile coordinates starting at 0, so each tile repeats the ruler
		// ticks under it; it must exist before the tile loop below draws it.
		for (double i=0; i < partBarWidth; i+=lineDelta){ 
			float startY = 1;
			if (counter%2==1)
				startY = HEIGHT/2f;
			yellowImageDashShape.moveTo((float)i, startY);
			yellowImageDashShape.lineTo((float)i, HEIGHT);
			counter++;
		}

		//границы долей такта
		GeneralPath lines = new GeneralPath();
		// The upper limit WIDTH-rightBorder+1 is inclusive, so a line landing at the right border
		// is still drawn.
		for(double i=leftBorder; i <= WIDTH-rightBorder+1; i+=partBarWidth){
			lines.moveTo((float)i, 2);
			lines.lineTo((float)i, HEIGHT);
		}

		Graphics2D g = ruler.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		
		//рамка
		Color bg = GConstVocalRange.RulerBackgroundColor;
		g.setColor(bg);	
		g.fillRect(0,0,WIDTH, HEIGHT);
		g.setColor(bg.brighter());
		g.drawLine(0,0,WIDTH,0); //top
		g.drawLine(WIDTH,0,WIDTH,HEIGHT); //right
		g.setColor(bg.darker());
		g.drawLine(0,0,0,HEIGHT); //left
		g.drawLine(0,HEIGHT,WIDTH,HEIGHT); //bottom		

		//пунктир
		float [] dash = {GConstVocalRange.RulerDashWidth};

		// The original stroke is saved and put back after the separators, so the dashed and 2 px
		// strokes do not stay set on the context.
		Stroke last = g.getStroke();
		g.setColor(GConstVocalRange.RulerDashColor);
		
		// The dash array {RulerDashWidth} gives equal dash and gap lengths along each tick.
		BasicStroke bs = new BasicStroke(1, BasicStroke.CAP_BUTT,
				BasicStroke.JOIN_MITER, 10, dash, 0);
		
		g.setStroke(bs);
		g.draw(dashes);
		//разделители
		g.setStroke(new BasicStroke(2));
		g.setColor(GConstVocalRange.RulerBarPartLineColor);
		g.draw(lines);
		g.setStroke(last);
		
		g.setFont(GConstVocalRange.RulerTextFont);
		int cnt=0;
		// Labels cycle 1..currentRythm, e.g. 1 2 3 4 1 2 … for rythm 4; the strict < keeps a label
		// from starting at the right border.
		for (double i=leftBorder; i<WIDTH-rightBorder; i+=partBarWidth){ //рисуем текст
			String s = String.valueOf(cnt%currentRythm+1);
			g.drawString(s, textHorisontalDelta + (float)i,textVerticalDelta);
			cnt++;
		}
		g.dispose();

		//заранее созданные
		for (int i = 0; i < currentRythm; i++){
			yellowImages.put(i+1, createYellowImage(i+1));
		}
		
		// Two horizontal lines, at the top and bottom edges, spanning one whole bar at the origin;
		// constructYellowDO clones this path and shifts it to the active bar.
		yellowImageBorderShape = new GeneralPath(); // фигура, обрамляющая желтый квадратик
		yellowImageBorderShape.moveTo(0, 0);
		yellowImageBorderShape.lineTo((float)xTResolution, 0);
		yellowImageBorderShape.moveTo(0, HEIGHT-1);
		yellowImageBorderShape.lineTo((float)xTResolution, HEIGHT-1);
		
	}
	
	/*
	 * @param: n - порядковый номер доли от начала такта
	 */
	private BufferedImage createYellowImage(int n){ 
		BufferedImage im = new BufferedImage(yellowImageWidth, HEIGHT, BufferedImage.TYPE_INT_RGB); 
		Graphics2D g = im.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		
		//рамка
		Color bg = GConstVocalRange.RulerItemActiveColor;
		g.setColor(bg);
		g.fillRect(0,0,yellowImageWidth, HEIGHT);
		g.setColor(bg.brighter());
		g.drawLine(0,0,yellowImageWidth,0); //top
		g.drawLine(yellowImageWidth,0,yellowImageWidth,HEIGHT); //right
		g.setColor(bg.darker());
		g.drawLine(0,0,0,HEIGHT); //left
		g.drawLine(0,HEIGHT,yellowImageWidth,HEIGHT); //bottom
		
		//пунктир
		float [] dash = {GConstVocalRange.RulerDashWidth};
		
		Stroke last = g.getStroke();
		g.setColor(GConstVocalRange.RulerDashColor);
		BasicStroke bs = new BasicStroke(1, BasicStroke.CAP_BUTT,
				BasicStroke.JOIN_MITER, 10, dash, 0);
		g.setStroke(bs);
		g.draw(yellowImageDashShape);
		//разделители
		g.setStroke(new BasicStroke(2));
		g.setColor(GConstVocalRange.RulerBarPartLineColor);
		g.drawLine(0,0,0,HEIGHT);
		g.setStroke(last);

		//текст с порядковым номером доли
		g.setColor(GConstVocalRange.RulerItemActiveTextColor);
		g.setFont(GConstVocalRange.RulerTextFont);
		g.drawString(String.valueOf(n), textHorisontalDelta, textVerticalDelta); 

		g.dispose();
		return im;
	}
	
	//*****методы интерфейса*****//
	
	public Image getRuler(){
		return ruler;
	}
	
	//так как изображения создаются уже готовыми - просто контроллирует их поступление
	private Image getYellowImage(int i){
		Integer in = new Integer(i);
		if (yellowImages.containsKey(in))
			return (java.awt.Image)yellowImages.get(in);
		return null;
	}
	
	//создает объект желтого изображения!!!
	public YellowDO constructYellowDO(double cursor, int h){
		// The (int) casts truncate toward zero, so a cursor 60 px left of leftBorder gives barNum
		// 0 and imageNum (int)(-1.2)+1 = 0, which yields a null tile.
		int barNum = (int) ((cursor - leftBorder) / xTResolution); //номер текущего такта
		float deltaBar = (float)(barNum*xTResolution); //смещение такта
		double imageWidth = xTResolution/currentRythm; //ширина изображения
		// Example with leftBorder 10, xTResolution 200, rythm 4 and cursor 275: barNum 1, deltaBar
		// 200, imageNum (265-200)/50+1 = 2, imageX 10+200+50 = 260.
		int imageNum = (int) ((cursor - leftBorder - barNum*xTResolution)/imageWidth) + 1; //номер текущего изображения
		int imageX =(int) (leftBorder+barNum*xTResolution + (imageNum-1)*imageWidth); //абсцисса левого угла
		
		AffineTransform af = new AffineTransform();
		af.setToTranslation(leftBorder + deltaBar,h-HEIGHT);
		// Cloned so the shared shape at the origin is never moved.
		GeneralPath border = (GeneralPath)yellowImageBorderShape.clone();
		border.transform(af);
		// перерисовывать больше чем квадратик плюс по 1 точке слева и справа - нет смысла.
		Rectangle rep = new Rectangle((int)(barNum*xTResolution +leftBorder - 1), h - HEIGHT - 1, (int)(xTResolution + 2) ,  HEIGHT + 1);
		YellowDO y = new YellowDO(getYellowImage(imageNum),border, imageX,rep);
		return y;
	}
}
