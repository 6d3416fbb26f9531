/*
 * Lays out and paints two text lines as one stacked block: the first line starts at the given
 * position and the second sits directly beneath it, and both are placed against a container as
 * wide as the wider line. getSize measures both lines after the factory defaults are applied to
 * the graphics context. draw reuses that measurement, so sizing and painting use the same font
 * settings.
 */
package com.cyveria.singsong.cat.component.drawobject;

import com.cyveria.singsong.cat.component.AlignManager;
import com.cyveria.singsong.cat.component.CATComponentFactory;
import com.cyveria.singsong.cat.component.IDrawableObject;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;

public class TwoString implements IDrawableObject
{

    
    public final String line1;
    public final String line2;
    private String name;
    
    public void draw(Graphics2D g2, int x, int y)
    {
        CATComponentFactory.getInstance();
        CATComponentFactory.setToDefault(g2);
        
        // getSize also switches antialiasing on for g2, so painting here is antialiased as a side
        // effect. The container is as wide as the wider line.
        Rectangle contRect = new Rectangle(new Point(x, y), getSize(g2));
        Rectangle rect1 = AlignManager.getStringBounds(line1, g2);
        Rectangle rect2 = AlignManager.getStringBounds(line2, g2);
        
        rect1.setLocation(x, y);
        // The second line's top is the first line's bottom. For example, a 12-px-high first line
        // at y=100 puts the second line at y=112.
        rect2.setLocation(x, (int) rect1.getMaxY());
        AlignManager.alignHorzintalCenter(contRect, rect1);
        AlignManager.alignHorzintalCenter(contRect, rect2);
        
        AlignManager.drawString(g2, line1, rect1);
        AlignManager.drawString(g2, line2, rect2);
    }


    public Dimension getSize(Graphics2D g2)
    {
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        
        CATComponentFactory.getInstance();
        CATComponentFactory.setToDefault(g2);
        Rectangle rect1 = AlignManager.getStringBounds(line1, g2);
        Rectangle rect2 = AlignManager.getStringBounds(line2, g2);

        // Width is that of the wider line and height is the sum of both. For example, lines of
        // 40x12 and 30x12 give 40x24.
        return new Dimension((int) Math.max(rect1.getWidth(), rect2.getWidth()), 
                (int) (rect1.getHeight() + rect2.getHeight()));
    }
    
    /**
     * Возвращает название данного объекта.
     */
    @Override
    public String toString()
    {
        return name;
    }
    
    public TwoString(String line1, String line2, String name)
    {
        this.line1 = line1;
        this.line2 = line2;
        this.name = name;
    }
}
