package com.cyveria.singsong.cat.vocalrange;

import java.awt.Image;
import java.awt.Rectangle;
import java.awt.geom.GeneralPath;

/**
 * Holds the beat image, which is null for an unknown beat, the bar border path in border, the image
 * x and the repaint rectangle.
 */
class YellowDO
{
	Image image;
	GeneralPath border;
	int imageX;	
	Rectangle rep;
	
	public YellowDO(Image im, GeneralPath r, int x, Rectangle repaintRect)
	{
		image = im;
		border = r;
		imageX = x;
		rep = repaintRect;		
	}
	
	public Image getImage(){
		return image;
	}
	
	public GeneralPath getBorder(){
		return border;
	}
	
	public int getImageX(){
		return imageX;
	}		
	
	public Rectangle getRep(){
		return rep;
	}
}
