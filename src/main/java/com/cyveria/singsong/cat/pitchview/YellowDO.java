package com.cyveria.singsong.cat.pitchview;

import java.awt.Image;
import java.awt.Rectangle;
import java.awt.geom.GeneralPath;

/**
 * Plain holder for an image, its ramka path, imageX and rep. The constructor keeps the given
 * references and does not copy them.
 */
class YellowDO {
	Image image;

	GeneralPath ramka;

	int imageX;

	Rectangle rep;

	public YellowDO(Image im, GeneralPath r, int x, Rectangle rtep) {
		image = im;
		ramka = r;
		imageX = x;
		rep =rtep;
	}

	public Image getImage() {
		return image;
	}

	public GeneralPath getRamka() {
		return ramka;
	}

	public int getImageX() {
		return imageX;
	}

	public Rectangle getRep() {
		return rep;
	}
}
