package com.cyveria.singsong.cat.vocalrange;

import java.awt.Image;
import java.awt.Rectangle;
import java.awt.geom.GeneralPath;

/**
 * Holds the beat image, which is null for an unknown beat, the bar border path in ramka, the image
 * x and the repaint rectangle.
 */
class YellowDO
{
	Image image;
	GeneralPath ramka;
	int imageX;	
	Rectangle rep;
	
	public YellowDO(Image im, GeneralPath r, int x, Rectangle rtep)
	{
		image = im;
		ramka = r;
		imageX = x;
		rep = rtep;		
	}
	
	public Image getImage(){
		return image;
	}
	
	public GeneralPath getRamka(){
		return ramka;
	}
	
	public int getImageX(){
		return imageX;
	}		
	
	public Rectangle getRep(){
		return rep;
	}
}
