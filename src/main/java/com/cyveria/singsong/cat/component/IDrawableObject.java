/*
 * Contract for items that paint themselves at a point in a Graphics2D's coordinate space and
 * report their size, measured with a Graphics2D.
 */
package com.cyveria.singsong.cat.component;

import java.awt.Dimension;
import java.awt.Graphics2D;

public interface IDrawableObject {
    // x,y in Graphics coordinates
    abstract void draw (Graphics2D g2, int x, int y);

	abstract Dimension getSize(Graphics2D g);
}
