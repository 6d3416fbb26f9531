/*
 * Draws the start of a staff row: a staff segment with no bar line, the key image reaching past
 * the staff, the key signature accidentals from NoteFactory's shared song key, then the time
 * signature image. init must run before setHeight, draw or getPreferredWidth, since they switch on
 * the time signature; setHeight scales the images and sets the width that getSize reports.
 */
package com.cyveria.singsong.cat.notesheetview;

import com.cyveria.singsong.cat.component.ImageFactory;
import com.cyveria.websingingtutor.dataobject.SongKey;
import com.cyveria.websingingtutor.lib.SSEvents;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;

public class RowHeader extends NoteLines{
	
	public static final int KEY_OFFSET = 5;
	public static final int KEY_INTERVAL_OFFSET = 3;
	
	private Image keyImg;
	private Image rithmImg;
	private Dimension size = new Dimension(100, 100);
	private SSEvents.Rythm timeSignature;
	private SongKey songKey;
	
	public RowHeader() {
	}
	
	public void init(SSEvents.Rythm timeSignature) {
		this.timeSignature = timeSignature;
		setHeight(size.height);
		songKey = NoteFactory.getInstance().getSongKey();
	}

	@Override
	public void draw(Graphics2D g2, int x, int y) {
		super.draw(g2, x, y, false);
		
		g2.drawImage(keyImg, x, getLineY(5.5), null);
		// Re-read on each draw so key changes in NoteFactory show; setHeight's width uses
		// whichever value was read last.
		songKey = NoteFactory.getInstance().getSongKey();
		int rithmX = x + keyImg.getWidth(null);
		int[] picthCodes = songKey.getPitchCodes();
		for (int pitch: picthCodes) {
			SongKey.Key key = songKey.getKeyObject(pitch);
			if (key.getValue() != 0) {
				// Each accidental goes to the slot named by its key position, one key width plus 3
				// px per slot after the key image.
				int keyX = x + keyImg.getWidth(null) + KEY_OFFSET + 
						key.getPosition() * (NoteFactory.getInstance().getKeyWidth() + KEY_INTERVAL_OFFSET);
				int keyY = getLineY(getLineYByPitch(pitch));
				if (key.getValue() == -1) keyY += 2; // for y correct shift
				NoteFactory.getInstance().drawSymbol(g2, keyX, keyY, key.getValue(), true);
				rithmX = Math.max(rithmX, keyX);
			}
		}
		
		// The time signature starts one key width after the last accidental, or after the key
		// image if there are none, with its top on the top line.
		g2.drawImage(rithmImg, rithmX + NoteFactory.getInstance().getKeyWidth(), getLineY(4), null);
	}

	@Override
	public Dimension getSize(Graphics2D g2) {
		return size;
	}
	
	
	public void setHeight(int height) {
		// Set first because getLineY reads this height; differences of getLineY do not depend on
		// context.y. E.g. height 100 gives a 35 px key image and a 20 px time signature.
		size.height = height;
		//init images
		keyImg = ImageFactory.getScaledInstanceByHeight("notesheet/key.png", getLineY(-1.5) - getLineY(5.5)); //from 1.5 below the bottom line to 1.5 above the top line
		String rithmImgStr = "";
		switch(timeSignature) {
		case _2: rithmImgStr = "notesheet/2_4.png"; break;
		case _3: rithmImgStr = "notesheet/3_4.png"; break;
		case _4: rithmImgStr = "notesheet/4_4.png"; break;
		case _6: rithmImgStr = "notesheet/6_8.png"; break;	
		}
		rithmImg = ImageFactory.getScaledInstanceByHeight(rithmImgStr, getLineY(0) - getLineY(4));
		int maxPos = songKey != null? songKey.getKeyCount() : 0;
		int maxWidth = NoteFactory.getInstance().getKeyWidth() + KEY_INTERVAL_OFFSET;
		size = new Dimension(keyImg.getWidth(null) + rithmImg.getWidth(null) + KEY_OFFSET + maxWidth * maxPos, height);
	}
	
	/**
	 * Measures the width for another height while leaving size as it was: the height is set
	 * briefly and NoteFactory is rescaled to that line spacing so getKeyWidth matches, then both
	 * are restored; e.g. height 100 scales to 5. The local images shadow the fields.
	 */
	public int getPreferredWidth(int height) {
		int h = size.height;
		size.height = height;
		//force keys images, etc.. init to real size
		NoteFactory.getInstance().initImagesSize(getLineY(0.0) - getLineY(1.0));
		Image keyImg = ImageFactory.getScaledInstanceByHeight("notesheet/key.png", getLineY(-1.5) - getLineY(5.5)); //from 1.5 below the bottom line to 1.5 above the top line
		String rithmImgStr = "";
		switch(timeSignature) {
		case _2: rithmImgStr = "notesheet/2_4.png"; break;
		case _3: rithmImgStr = "notesheet/3_4.png"; break;
		case _4: rithmImgStr = "notesheet/4_4.png"; break;
		case _6: rithmImgStr = "notesheet/6_8.png"; break;	
		}
		Image rithmImg = ImageFactory.getScaledInstanceByHeight(rithmImgStr, getLineY(0) - getLineY(4));
		int maxPos = songKey != null? songKey.getKeyCount() : 0;
		int maxWidth = NoteFactory.getInstance().getKeyWidth() + KEY_INTERVAL_OFFSET;
		size.height = h;
		NoteFactory.getInstance().initImagesSize(getLineY(0.0) - getLineY(1.0));
		return keyImg.getWidth(null) + rithmImg.getWidth(null) + KEY_OFFSET + maxWidth * maxPos;
	}
}
