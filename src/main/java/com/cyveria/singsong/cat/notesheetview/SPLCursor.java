/*
 * Draws the playback cursor as a vertical black line centred in a fixed 6 by 100 box at the given
 * origin, inset by horOffset at the top and bottom, and remembers the last origin for getPosition.
 * For x 50 and y 0, the line runs at x 53 from y 10 to y 90.
 */
package com.cyveria.singsong.cat.notesheetview;

import com.cyveria.singsong.cat.component.DrawableObjectContext;
import com.cyveria.singsong.cat.component.IDrawableObject;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;

public class SPLCursor implements IDrawableObject {

    private final DrawableObjectContext position = new DrawableObjectContext();
    private final Dimension size = new Dimension(6, 100);
    private static final int horOffset = 10;

    public void draw(Graphics2D g2, int x, int y) {
        position.x = x;
        position.y = y;

        // Define line x coordinate
        int lineX = (int)(x + getSize(g2).getWidth() / 2.0);

        // Draw line
        g2.setColor(Color.BLACK);
        g2.drawLine(
           lineX,
           y + horOffset,
           lineX,
           (int)(y + getSize(g2).getHeight()) - horOffset
        );
    }

    public Dimension getSize(Graphics2D g2) {
        return size;
    }

    DrawableObjectContext getPosition() {
        return position;
    }

}
