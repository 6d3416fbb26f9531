package com.cyveria.singsong.cat.notesheetview;

import com.cyveria.singsong.cat.component.AlignManager;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Rectangle2D;

/**
 * Encapsulates information about triplet sign position
 * and logic related to drawing it in the different size.
 */
public class Triplet {

    /**
     * Beginning point of the first stick in triplet sign
     * next to the first note of the triplet.
     */
    private Point beginningUp = null;

    /**
     * Bend point of the second stick in triplet sign
     * next to the second note of the triplet.
     */
    private Point middleUp = null;

    /**
     * Ending point of the third stick in triplet sign
     * next to the third note of the triplet.
     */
    private Point endingUp = null;

    /**
     * Beginning point of the first stick in triplet sign
     * next to the first note of the triplet.
     */
    private Point beginningDown = null;

    /**
     * Bend point of the second stick in triplet sign
     * next to the second note of the triplet.
     */
    private Point middleDown = null;

    /**
     * Ending point of the third stick in triplet sign
     * next to the third note of the triplet.
     */
    private Point endingDown = null;

    /**
     * Basic height of the sign's sticks.
     */
    private static final int BASE_STICK_HEIGHT =  11;

    /**
     * Basic thickness of the sign's sticks.
     */
    private static final int BASE_STICK_THICKNESS = 1;

    /**
     * Basic thickness of the sign's horizontal bar.
     */
    private static final int BASE_BAR_THICKNESS = 2;

    /**
     * Triplet number.
     */
    private static final String NUMBER = "3";

    /**
     * Actual height of the sign's sticks.
     */
    private int stickHeight = BASE_STICK_HEIGHT;

    /**
     * Actual thickness of the sign's sticks.
     */
    private int stickThickness = BASE_STICK_THICKNESS;

    /**
     * Actual thickness of the sign's horizontal bar.
     */
    private int barThickness = BASE_BAR_THICKNESS;

    /**
     * Performs wize scaling.
     */
    public void performWizeScale(double scale) { 
        // Height and bar scale linearly, stick thickness by ln(1+scale). Scale 2 gives height 22,
        // bar 4 and thickness round(1.099) = 1. Thickness first rounds to 2 at scale e^1.5 - 1,
        // about 3.48.
        scaleStickHeight(scale);
        scaleStickThickness(Math.log1p(scale));
        scaleBarThickness(scale);
    }

    /**
     * Scales bar thickness by scale factor.
     * @param factor > 0
     */
    public void scaleBarThickness(double factor){
        // A non-positive factor leaves the value unchanged. A factor below 0.25 rounds the bar to
        // 0 px.
        if(factor>0.0)
            barThickness = (int)Math.round(BASE_BAR_THICKNESS * factor);
    }

    /**
     * Scales stick height by scale factor.
     * @param factor > 0
     */
    public void scaleStickHeight(double factor){
        // Each scale starts from the base value, so repeated calls do not compound.
        if(factor>0.0)
            stickHeight = (int)Math.round(BASE_STICK_HEIGHT * factor);
    }

    /**
     * Scales stick thickness by scale factor.
     * @param factor > 0
     */
    public void scaleStickThickness(double factor){
        if(factor>0.0)
            stickThickness = (int)Math.round(BASE_STICK_THICKNESS * factor);
    }

    /**
     * Indicates if the triplet's sticks is in up or down position.
     */
    private boolean up = false;

    /**
     * Returns <code>true</code> if the sticks of the
     * <code>Triplet</code> element is drawn in up 
     * position, false otherwise.
     */
    public boolean isUp(){
        return up;
    }

    /**
     * Indicates if the sticks should be drawn in up position.
     * (Up position is sticky: once set, setUp(false) does not reset it.)
     */
    public void setUp(boolean up){
        // OR-assignment: once true, neither setUp(false) nor erase() clears it.
        this.up |= up;
    }
    
    /**
     * Drawing requires all six points, although only the up set or only the down set is used.
     */
    private boolean complete() {
        return  beginningUp!=null && endingUp!=null && middleUp!=null &&
                beginningDown!=null && endingDown!=null && middleDown!=null;
    }
    
    public void erase() {
        beginningUp = null;
        middleUp = null;
        endingUp = null;
        beginningDown = null;
        middleDown = null;
        endingDown = null;
    }
    
    /**
     * Points with x or y <= 0 are ignored and the previous value is kept. The Point is stored by
     * reference, so later changes to it move the sign.
     */
    public void setBeginningUp(Point point) {
        if(point.getX()>0.0 && point.getY()>0.0)
        beginningUp = point; }
    
    public void setMiddleUp(Point point) {
        if(point.getX()>0.0 && point.getY()>0.0)
        middleUp = point; }
    
    public void setEndingUp(Point point) {
        if(point.getX()>0.0 && point.getY()>0.0)
        endingUp = point; }
    
    public void setBeginningDown(Point point) {
        if(point.getX()>0.0 && point.getY()>0.0)
        beginningDown = point; }
    
    public void setMiddleDown(Point point) {
        if(point.getX()>0.0 && point.getY()>0.0)
        middleDown = point; }
    
    public void setEndingDown(Point point) {
        if(point.getX()>0.0 && point.getY()>0.0)
        endingDown = point; }
    
    public void draw(Graphics2D g2) {
        if(complete()) {
            FontMetrics metrics = g2.getFontMetrics();
            Rectangle2D sr = metrics.getStringBounds(NUMBER,g2);
            if(up) {
                // The smallest y is the highest note on screen. The bar sits stickHeight above it.
                int minY = Math.min(beginningUp.y, Math.min(middleUp.y, endingUp.y));
                

                // The "3" is centered on the middle note's x, with its descent just above the bar.
                AlignManager.drawString(g2,NUMBER,
                    (int)(middleUp.x - sr.getWidth()/2.0),
                    minY-stickHeight-
                    barThickness-metrics.getDescent(),
                    true);

                // Draw horizontal bar
                g2.fillRect(
                        beginningUp.x-stickThickness+1,
                        minY-stickHeight-barThickness/2,
                        Math.abs(endingUp.x - beginningUp.x)+stickThickness,
                        barThickness
                );

                // Draw sticks
                g2.fillRect(
                        beginningUp.x-stickThickness+1,
                        minY-stickHeight,
                        stickThickness,
                        beginningUp.y - minY + stickHeight
                );
                // Each stick runs from the bar down to its own note's y, so the stick lengths
                // differ.
                g2.fillRect(
                        middleUp.x-stickThickness+1,
                        minY-stickHeight,
                        stickThickness,
                        middleUp.y - minY + stickHeight
                );
                g2.fillRect(
                        endingUp.x-stickThickness+1,
                        minY-stickHeight,
                        stickThickness,
                        endingUp.y - minY + stickHeight
                );

            } // if up
            else {
                // The largest y is the lowest note on screen. The bar sits stickHeight below it.
                int maxY = Math.max(beginningDown.y, 
                        Math.max(middleDown.y, endingDown.y));
                // The baseline is placed one string height minus descent below the bar, so the
                // number hangs under it.
                AlignManager.drawString(g2,NUMBER,
                    (int)(middleDown.x - sr.getWidth()/2.0),
                    maxY+stickHeight+barThickness +
                    (int)sr.getHeight() - metrics.getDescent(),
                    true);

                // Draw horizontal bar
                g2.fillRect(
                        beginningDown.x,
                        maxY+stickHeight-barThickness/2-1,
                        Math.abs(endingDown.x - beginningDown.x)+stickThickness,
                        barThickness
                );

                // Draw sticks
                g2.fillRect(
                        beginningDown.x,
                        beginningDown.y-1,
                        stickThickness,
                        maxY - beginningDown.y + stickHeight
                );
                // Down sticks start at the note x and 1 px above the note y. Up sticks are shifted
                // left by stickThickness - 1.
                g2.fillRect(
                        middleDown.x,
                        middleDown.y - 1,
                        stickThickness,
                        maxY - middleDown.y + stickHeight
                );
                g2.fillRect(
                        endingDown.x,
                        endingDown.y - 1,
                        stickThickness,
                        maxY - endingDown.y + stickHeight
                );
            } // if down
        }
    }
}
