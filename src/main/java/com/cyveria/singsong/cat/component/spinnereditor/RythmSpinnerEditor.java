/*
 * Paints a time signature beside a beat strip. The left area shows the two numbers over a
 * background image, and a 50-px strip to its right has one segment per beat, with the first
 * fillSegments segments in green. stateChanged takes a STATE_ code from a spinner and repaints.
 * paintComponent maps that code to the two numbers and a segment count, then draws the left area
 * before the strip.
 */
package com.cyveria.singsong.cat.component.spinnereditor;

import com.cyveria.singsong.cat.component.AlignManager;
import com.cyveria.singsong.cat.component.CATSpinner;
import com.cyveria.singsong.cat.component.ImageFactory;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Компонент для задания обозначения долей такта.
 * 
 */
public class RythmSpinnerEditor extends JComponent implements ChangeListener
{
    /**
     * These are the spinner model values this component understands; any other value leaves both
     * numbers empty when painting.
     */
    public static final int STATE_2_4 = 1;
    public static final int STATE_3_4 = 2;
    public static final int STATE_4_4 = 3;
    public static final int STATE_6_8 = 4;
    
    private static final Color dispColor = Color.CYAN;
    private static final Color lineColor = Color.BLACK;
    private static final Color filledColor = Color.GREEN;
    
    private Image leftBackground;
    private int state = STATE_2_4;
    private final int centerDispWidth = 50;
    
    private final int leftDispWidth;
    
    private int fillSegments = 0;
    
    public RythmSpinnerEditor(String leftBackground)
    {
        this.leftBackground = ImageFactory.getInstance().getImage(leftBackground);
        // Preferred width is the image width plus the 50-px strip. leftDispWidth keeps the image
        // width as the x where the strip starts.
        setPreferredSize(new Dimension(centerDispWidth + this.leftBackground.getWidth(null),
                this.leftBackground.getHeight(null)));
        leftDispWidth = this.leftBackground.getWidth(null);
    }
    
    public void stateChanged(ChangeEvent e)
    {
        CATSpinner s = (CATSpinner) e.getSource();
        // The source must be a CATSpinner whose model value is an Integer, or these casts throw
        // ClassCastException.
        state = (Integer) s.getModel().getValue();
        repaint();
    }
    
    protected @Override void paintComponent(Graphics g)
    {
        Graphics2D g2 = (Graphics2D) g;
        
        String s1 = "", s2 = "";
        int ranges = 0;

        // ranges equals the upper number, so 2/4, 3/4, 4/4 and 6/8 give 2, 3, 4 and 6 segments.
        switch (state)
        {
            case STATE_2_4 :
                s1 = "2";
                s2 = "4";
                ranges = 2;
                break;
            case STATE_3_4 :
                s1 = "3";
                s2 = "4";
                ranges = 3;
                break;
            case STATE_4_4 :
                s1 = "4";
                s2 = "4";
                ranges = 4;
                break;
            case STATE_6_8 :
                s1 = "6";
                s2 = "8";
                ranges = 6;
                break;
        }
        
        drawLeftDisplay(g2, s1, s2);
        drawCenterDisplay(g2, ranges);
    }
    
    private void drawLeftDisplay(Graphics2D g2, String s1, String s2)
    {
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        
        g2.drawImage(leftBackground, 0, 0, null);
        FontMetrics fm = getFontMetrics(getFont());
        g2.setColor(Color.BLACK);
        
        Rectangle2D rect1 = fm.getStringBounds(s1, g2);
        // The upper number sits at the top, 3 px from the left. The lower number sits 5 px above
        // the bottom and 3 px from the left area's right edge.
        AlignManager.alignTop(0.0, rect1);
        AlignManager.alignLeft(3.0, rect1);
        
        g2.drawString(s1, (int) rect1.getMinX(), (int) rect1.getMaxY());
        
        Rectangle2D rect2 = fm.getStringBounds(s2, g2);
        AlignManager.alignBottom(this.getHeight() - 5, rect2);
        AlignManager.alignRight(leftDispWidth - 3, rect2);
        
        g2.drawString(s2, (int) rect2.getMinX(), (int) rect2.getMaxY());
        // The diagonal between the numbers is 2 px thick. The previous stroke is restored
        // afterwards so the strip outline and dividers keep their own width.
        Stroke oldStroke = g2.getStroke();
        g2.setStroke(new BasicStroke(2.0f));
        g2.drawLine((int) rect1.getCenterX() - 3, (int) rect2.getCenterY() + 3, (int) rect2.getCenterX() + 3, (int) rect1.getCenterY());
        g2.setStroke(oldStroke);
    }
    
    private void drawCenterDisplay(Graphics2D g2, int ranges)
    {
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        
        // This is the segment width over the 50-px strip. For example, 6/8 gives 8.33, so the
        // dividers fall at rounded offsets 8, 17, 25, 33 and 42.
        double lineOffset = 50.0 / ranges;
        
        g2.setColor(dispColor);
        g2.fillRect(leftDispWidth, 0, centerDispWidth, getHeight());
        
        g2.setColor(filledColor);
        // Green covers fillSegments segments over the cyan background. For example, 3/4 with
        // fillSegments 2 gives round(33.33)=33 px. The outline and dividers are drawn after the
        // fill so they stay on top.
        g2.fillRect(leftDispWidth, 0, (int) Math.round(lineOffset * fillSegments), getHeight());
        
        g2.setColor(lineColor);
        g2.drawRect(leftDispWidth, 0, centerDispWidth - 1, getHeight() - 1);
        
        g2.setColor(lineColor);
        for (int i = 0; i < ranges - 1; i++)
        {
            g2.drawLine((int) Math.round(leftDispWidth + lineOffset * (i + 1)), 0, (int) Math.round(leftDispWidth + lineOffset * (i + 1)), getHeight());
        }
    }

    public void setFillSegments(int fillSegments)
    {
        this.fillSegments = fillSegments;
        repaint();
    }
    
}
