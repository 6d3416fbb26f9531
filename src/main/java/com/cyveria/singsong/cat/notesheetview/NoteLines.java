/*
 * Base for staff-drawing objects: draw records its origin in context, draws a five-line staff in
 * the middle band of the object's height, then clears the graphics handle. getLineY maps staff
 * positions to y from that recorded origin, and getPositionForSPLPoint turns a timed pitch into a
 * SymbolPosition for NoteFactory through getLineYByPitch.
 */
package com.cyveria.singsong.cat.notesheetview;

import com.cyveria.singsong.cat.component.DrawableObjectContext;
import com.cyveria.singsong.cat.component.IDrawableObject;
import com.cyveria.websingingtutor.dataobject.SPLPoint;
import com.cyveria.websingingtutor.dataobject.SongKey;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

abstract class NoteLines implements IDrawableObject {
	private static final Log log = LogFactory.getLog(NoteLines.class);
	
	public static final double TOP_OFFSET_LENGTH_PERCENT=0.4d; 
	
	protected final DrawableObjectContext context = new DrawableObjectContext();
	/**
	 * Tact whose start maps to the left edge in getPositionForSPLPoint.
	 */
	protected int tactNumber = 1;
	protected SongKey songKey;
	
	@Override
	public void draw(Graphics2D g2, int x, int y) {
		draw(g2, x, y, true);
	}
	public void draw(Graphics2D g2, int x, int y, boolean drawVertical) {
		draw(g2, x, y, drawVertical, false);
	}
	public void draw(Graphics2D g2, int x, int y, boolean drawVertical, boolean drawDouble) {
		context.x = x;
		context.y = y;
		context.g2 = g2;
		g2.setStroke(new BasicStroke(1));
		g2.setColor(Color.BLACK);
		Dimension size = getSize(g2);
		
		drawRect(g2, x,  y + getTopOffset(),(int)size.getWidth(), (int)(size.getHeight() - 2 * getTopOffset()), drawVertical, drawDouble);
		for (int i=1; i<=3;i++) {
			g2.drawLine(x, getLineY(i), x + (int)size.getWidth(), getLineY(i));
		}
		
		context.g2 = null;
	}
	
	/**
	 * Draws the top and bottom staff lines and, optionally, the closing bar line (single or double).
	 * @param g2
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 * @param drawFourVertical
	 * @param drawTwoVertical
	 */
	private void drawRect(Graphics2D g2,int x, int y, int width, int height, boolean drawFourVertical, boolean drawTwoVertical) {
		g2.drawLine(x, y, x + width, y);
		
		if (drawFourVertical) {
			g2.drawLine(x + width, y, x + width, y + height);
			if (drawTwoVertical) {
				g2.drawLine(x + width - 1, y, x + width - 1, y + height);
				g2.drawLine(x + width - 3, y, x + width - 3, y + height);
			}
		}
		
		g2.drawLine(x, y + height, x + width, y + height);
	}
	

	/**
	 * Y coordinate of a staff position: 0 is the bottom line, 4 the top line,
	 * fractional and out-of-range values lie between or beyond the lines.
	 * @param i
	 * @return
	 */
	protected int getLineY(double i) {
		// Outside draw, context.g2 is null, so this works there only for subclasses whose getSize
		// ignores g2; it uses the y of the last draw.
		Dimension size = getSize(context.g2);
		return (int) (context.y + getTopOffset() + (size.getHeight() - 2 * getTopOffset()) * (4 - i) / 4);
	}
	
	public DrawableObjectContext getLastContext() {
		return context;
	}
	
	public int getTopOffset() {
		return (int) (getSize(null).height * TOP_OFFSET_LENGTH_PERCENT);
	}
	
    protected SymbolPosition getPositionForSPLPoint(int x, int y, SPLPoint point, boolean isNote, int keyIndex){
    	return getPositionForSPLPoint(x, y, point, isNote, keyIndex, 0);
    }
	
	protected SymbolPosition getPositionForSPLPoint(int x, int y, SPLPoint point, boolean isNote, int keyIndex, int shift){
		SymbolPosition res = new SymbolPosition();
		
		// Time within the tact maps to 3% to 97% of the width; e.g. width 200 and half a tact in
		// give x + 6 + 94.
		res.x = x + (int)(getSize(null).getWidth() * 0.03 + 0.94 * getSize(null).getWidth() * (point.getTime() - tactNumber));
		double pitch = point.getPitch() + NoteFactory.getInstance().getIncreaseValue();
		if (isNote) {
			// Notes go through the song key, which returns the pitch to place and the accidental
			// code to draw; other symbols only move by whole octaves.
			int intPitch = SongKey.toCorrectPitch((int)pitch);
			int[] key = songKey.getKeyBeforeNote(intPitch, keyIndex); 
			pitch =  key[0]; 
			res.key = key[1];
		} else {
			pitch += 12 * shift;
		}
		res.line = getLineYByPitch(pitch);
		res.y = getLineY(res.line);
		return res;
	}

	protected double getLineYByPitch(double pitch) {
		double line = (pitch - 64) / 4;
		if (pitch < 53) line -= 0.25;
		if (pitch < 60) line -= 0.25;
		if (pitch >= 65) line += 0.25;
		if (pitch >= 72) line += 0.25;
		if (pitch >= 77) line += 0.25;
		if (pitch >= 84) line += 0.25;
		if (pitch >= 89) line += 0.25;
		return line;
	}
	
	public static class SymbolPosition {
		public int x;
		public int y;
		public double line;
		public int inverseLength;
		public boolean addtionalLength = false;
		/**
		 * Accidental code for NoteFactory.drawSymbol; 0 draws none.
		 */
		public int key = 0;
		@Override
		public String toString() {
			return "Pos(line="+line+", inverseLength="+inverseLength+", addtionalLength"+addtionalLength+", key="+key+")";
		}
		
	}
}
