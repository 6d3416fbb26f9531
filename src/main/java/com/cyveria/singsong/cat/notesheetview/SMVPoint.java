/*
 * A point with a validity flag: it counts as valid only while the flag is set and x is above zero,
 * so a coordinate of 0 or less marks a missing position.
 */
package com.cyveria.singsong.cat.notesheetview;

import java.awt.Point;
import java.awt.geom.Point2D;

public class SMVPoint extends Point {

    private static final long serialVersionUID = -2726128271151769026L;
    private boolean isValid = false;
    
    public SMVPoint() {
        setLocation(-1,0);
    }
    
    public SMVPoint(int x, int y) {
        super(x, y);
        isValid = x>0;
    }
    
    @Override
    public void setLocation(double x, double y){
        super.setLocation(x, y);
        isValid = x>0.0;
    }
    
    @Override
    public void setLocation(Point2D p) {
        setLocation(p.getX(), p.getY());
    }
    
    public void setValid(boolean valid) {
        isValid = valid;
    }
    
    public boolean isValid() {
        // Both checks are needed: setValid(true) cannot make a point at x ≤ 0 valid, and a double
        // x of 0.3 sets the flag but is stored as 0.
        return isValid && (x>0);
    }
}
