package com.cyveria.singsong.cat.pitchview;

import java.awt.Image;
import java.awt.Rectangle;
import java.awt.geom.GeneralPath;

/**
 * Plain holder for an image, its border path, imageX and rep. The constructor keeps the given
 * references and does not copy them.
 */
class YellowDO {
	Image image;

	GeneralPath border;

	int imageX;

	Rectangle rep;

	public YellowDO(Image im, GeneralPath r, int x, Rectangle repaintRect) {
		image = im;
		border = r;
		imageX = x;
		rep =repaintRect;
	}

	public Image getImage() {
		return image;
	}

	public GeneralPath getBorder() {
		return border;
	}

	public int getImageX() {
		return imageX;
	}

	public Rectangle getRep() {
		return rep;
	}
}
