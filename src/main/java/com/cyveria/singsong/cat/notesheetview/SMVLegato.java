/*
 * Draws a legato arc as a filled crescent made of two cubic Bézier curves that join the same start
 * and end points. One curve bulges by π·ln(1+Δx) and the other by e·ln(1+Δx), so the gap between
 * them gives the slur its thickness. The end point is either a horizontal x taken from the
 * inherited legato data or a caller-supplied SMVPoint. The up flag picks the side the arcs bend
 * toward.
 */
package com.cyveria.singsong.cat.notesheetview;

import com.cyveria.websingingtutor.dataobject.Legato;

import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

/**
 * Encapsulates information and logic about legato object
 * on joined sheet-and-SPL view.
 */
public class SMVLegato extends Legato {

    public SMVLegato(boolean backWard) {
        super(backWard);
    }
    
    public SMVLegato(boolean backWard, boolean builtIn) {
        super(backWard, builtIn);
    }
    
    public SMVLegato(int xDrawTo, boolean backWard) {
        super(xDrawTo, backWard);
    }

    /**
     * Draws nothing unless this legato is valid itself, or it is backward and end is a valid
     * point; both curves start and finish at begin.
     */
    public void draw(Point2D begin, SMVPoint end, boolean up, Graphics2D g2) {
        if(isValid() || (end.isValid() && isBackward())) {
            GeneralPath legato = new GeneralPath(
                GeneralPath.WIND_EVEN_ODD
            );
            // When valid, the arc stays level at begin's y and ends at getXDrawTo(); otherwise it
            // ends at end, which the guard above allows only for a backward legato with a valid
            // end.
            Point2D xyDrawTo = isValid() 
                    ? new Point2D.Double(getXDrawTo(), begin.getY()) 
                    : end;

            // Basic curve control points are under one-third of horizontal
            // distance between first and second points.
            double basicControlX1 = (2.0*begin.getX() + xyDrawTo.getX()) 
                                    / 3.0;
            double basicControlX2 = (begin.getX() + 2.0*xyDrawTo.getX())
                                    / 3.0;

            // Build first branch of the legato. It's height is
            // Pi*ln(1+deltaX).
            // Build second branch of the legato. It's height is
            // e*ln(1+deltaX).
            double maxDrawnDev1 = Math.PI 
                                * Math.log1p(Math.abs(begin.getX() 
                                                      - xyDrawTo.getX()));
            // Example: begin x 0 and target x 30 give ln 31 ≈ 3.43, so dev1 ≈ 10.79 and dev2 ≈
            // 9.33; the two curves differ by about 1.5 units at their control points, which sets
            // the crescent's thickness.
            double maxDrawnDev2 = Math.E    
                                * Math.log1p(Math.abs(begin.getX() 
                                                      - xyDrawTo.getX()));
            double basicControlY1 = (2.0*begin.getY() + xyDrawTo.getY())
                                    / 3.0;
            double basicControlY2 = (begin.getY() + 2.0*xyDrawTo.getY())
                                    / 3.0;
            // up adds the deviation to y and otherwise subtracts it, so both curves bend to the
            // same side and only their depth differs.
            double devControlY11 = up ? (basicControlY1 + maxDrawnDev1)
                                      : (basicControlY1 - maxDrawnDev1);
            double devControlY21 = up ? (basicControlY1 + maxDrawnDev2)
                                      : (basicControlY1 - maxDrawnDev2);
            double devControlY12 = up ? (basicControlY2 + maxDrawnDev1)
                                      : (basicControlY2 - maxDrawnDev1);
            double devControlY22 = up ? (basicControlY2 + maxDrawnDev2)
                                      : (basicControlY2 - maxDrawnDev2);

            Point2D controlPoint11 = new Point2D.Double(basicControlX1, 
                                                      devControlY11);
            Point2D controlPoint12 = new Point2D.Double(basicControlX2, 
                                                      devControlY12);
            legato.moveTo((float)begin.getX(), (float)begin.getY());
            legato.curveTo(
                    (float)controlPoint11.getX(), 
                    (float)controlPoint11.getY(),
                    (float)controlPoint12.getX(), 
                    (float)controlPoint12.getY(),
                    (float)xyDrawTo.getX(), 
                    (float)xyDrawTo.getY()
            );
            // The second curve reuses the same control x positions with the shallower depths.
            controlPoint11 = new Point2D.Double(basicControlX1, 
                    devControlY21);
            controlPoint12 = new Point2D.Double(basicControlX2, 
                    devControlY22);
            // Control points are given in reverse order because this curve runs back from the
            // target to begin, so the outline returns along the shallower arc and forms one closed
            // loop.
            legato.curveTo(
                    (float)controlPoint12.getX(), 
                    (float)controlPoint12.getY(),
                    (float)controlPoint11.getX(), 
                    (float)controlPoint11.getY(),
                    (float)begin.getX(), 
                    (float)begin.getY()
            );
            legato.closePath();
            // Filling the closed even-odd path paints the area enclosed between the two arcs.
            g2.fill(legato);
        }
    }
}
