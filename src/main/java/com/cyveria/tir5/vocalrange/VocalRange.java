/*
 * Five standard vocal ranges, each a pair of top and bottom note numbers, plus CUSTOM, whose notes
 * are overwritten at run time. A range is packed into one int as top*100+bottom. The static
 * methods unpack such numbers, look up the matching constant, and find the closest standard range
 * by its midpoint.
 */
package com.cyveria.tir5.vocalrange;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public enum VocalRange {

	BASS("Bass", 59, 40),
	BARITONE("Baritone", 64, 45),
	TENOR("Tenor", 69, 50),
	ALTO("Alto", 72, 52),
	SOPRANO("Soprano", 76, 57),
	CUSTOM("Custom", -1, -1);
	
	private final static Log log = LogFactory.getLog(VocalRange.class);
	
	private String name;
	private int topNote;
	private int bottomNote;

	
	private VocalRange(String name, int topNote, int bottomNote) {
		this.name = name;
		this.topNote = topNote;
		this.bottomNote = bottomNote;
	}
	
	public String toString() {
		return name;
	}
	
	public String getName() {
		return name;
	}

	public int getTopNote() {
		return topNote;
	}

	public int getBottomNote() {
		return bottomNote;
	}
	
	/**
	 * 
	 * @param range vocal range number
	 * @return true if low note is lower than top note
	 */
	public static boolean isValid(int range) {
		// Example: 6950 splits into top 69 and bottom 50, which is valid; 5069 is not.
		int topNote = range / 100;
		int bottomNote = range % 100;
		return (topNote > bottomNote);
	}
	
	private void setCustomVocalRange(int topNote, int bottomNote) {
		// CUSTOM is one shared constant, so these notes replace the ones every holder of CUSTOM
		// sees; zero notes only print a trace and are stored anyway.
		if (topNote == 0 || bottomNote == 0) {
			try {
				throw new Exception("0 VR");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		this.topNote = topNote;
		this.bottomNote = bottomNote;
	}

	public int getVRNumber() {
		// Example: TENOR gives 69*100+50 = 6950; the split in isValid and getVRByNumber relies on
		// both notes staying within 0..99.
		return topNote * 100 + bottomNote;
	}
	
	public static VocalRange getVRByNumber(int topNote, int bottomNote) {
		if (topNote < bottomNote) {
			try {
				throw new Exception("Incorrect VocalRange topNote=" + topNote + " < bottomNote=" + bottomNote);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// CUSTOM is in values() too, so a pair equal to its current notes returns it without any
		// change.
		for (VocalRange vr : values()) {
			if (vr.getBottomNote() == bottomNote && vr.getTopNote() == topNote) {
				return vr;
			}
		}
		VocalRange customVR = VocalRange.CUSTOM;
		customVR.setCustomVocalRange(topNote, bottomNote);
		return customVR; // for non-standard cases
	}
	
	public static VocalRange getVRByNumber(int range) {
		int topNote = range / 100;
		int bottomNote = range % 100;
		return getVRByNumber(topNote, bottomNote);
	}

	public static VocalRange getClosestStandardVR(VocalRange usersVR) {
		// The midpoint and the thresholds use integer division, and the thresholds come to 64, 60,
		// 57 and 52; e.g. notes 70/48 give a midpoint of 59, which is above 57, so the result is
		// TENOR.
		int middle = (usersVR.getTopNote() + usersVR.getBottomNote()) / 2;
		VocalRange closestVR;
		if (middle > (SOPRANO.getTopNote() + SOPRANO.getBottomNote()
				+ ALTO.getTopNote() + ALTO.getBottomNote()) / 4) {
			closestVR = SOPRANO;
		} else if (middle > (ALTO.getTopNote() + ALTO.getBottomNote()
				+ TENOR.getTopNote() + TENOR.getBottomNote()) / 4) {
			closestVR = ALTO;
		} else if (middle > (TENOR.getTopNote() + TENOR.getBottomNote()
				+ BARITONE.getTopNote() + BARITONE.getBottomNote()) / 4) {
			closestVR = TENOR;
		} else if (middle > (BARITONE.getTopNote() + BARITONE.getBottomNote()
				+ BASS.getTopNote() + BASS.getBottomNote()) / 4) {
			closestVR = BARITONE;
		} else {
			closestVR = BASS;
		}
		return closestVR;
	}

	public boolean isNotCustom() {
		return this != VocalRange.CUSTOM;
	}
}
