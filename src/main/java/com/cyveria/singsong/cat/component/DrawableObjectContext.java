/*
 * A mutable holder passing a Graphics2D and a point together; coordinates start at -1 and g2 at
 * null until assigned, and toString prints only x and y.
 */
package com.cyveria.singsong.cat.component;

import java.awt.Graphics2D;

public class DrawableObjectContext {
	public Graphics2D g2 = null;
	public int x = -1;
	public int y = -1;
	@Override
	public String toString (){
		StringBuilder sb = new StringBuilder();
		sb.append("DrawableObjectContext[x=");
		sb.append(x);
		sb.append(", y=");
		sb.append(y);
		sb.append(']');
		return sb.toString();
	}
}
