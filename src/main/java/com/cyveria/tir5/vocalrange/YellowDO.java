/*
 * Bundles an image, a border outline, an x position for the image and a rectangle, all set by the
 * constructor; the getters hand back the stored references without copying.
 */
package com.cyveria.tir5.vocalrange;

import java.awt.Image;
import java.awt.Rectangle;
import java.awt.geom.GeneralPath;

class YellowDO
{

    Image image;

    GeneralPath border;

    int imageX;

    Rectangle rep;

    public YellowDO(Image image, GeneralPath border, int imageX, Rectangle rep)
    {
        this.image = image;
        this.border = border;
        this.imageX = imageX;
        this.rep = rep;
    }

    public Image getImage()
    {
        return image;
    }

    public GeneralPath getBorder()
    {
        return border;
    }

    public int getImageX()
    {
        return imageX;
    }

    public Rectangle getRep()
    {
        return rep;
    }

}
