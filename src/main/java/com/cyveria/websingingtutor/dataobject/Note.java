/*
 * Holds one note: start and stop times, pitch code, lyric with a per-character color array and
 * font, type and subtype, duration, a set of legatos and a triplet marker. clone gives the copy
 * its own legato set and color array, while the Legato objects themselves are shared.
 */
package com.cyveria.websingingtutor.dataobject;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class Note implements Serializable, Cloneable {

  public final static int PT_NOT_DEFINED = 0;
  public final static int PT_PITCH = 1;
  public final static int PT_BREATHING = 2;
  public final static int PT_REST = 3;
  public final static int PT_INTRO = 4;
  public final static int PT_SCAT = 5;

  private int pitchCode;
  private double startTime;
  private double stopTime;
  
  private String strLyric = null;
  private byte lyricFont = 0;
  
  private long type = 0;
  private long subType = 0;

  public static final byte FONT_PLAIN = 0;
  public static final byte FONT_BOLD = 1;
  public static final byte FONT_ITALIC = 2;
  /**
   * Bit flags combined by OR: 1 | 2 = 3.
   */
  public static final byte FONT_BOLD_ITALIC = (FONT_BOLD | FONT_ITALIC);

  /**
   * The lyric constructors size this to one entry per lyric character. setStrLyric does not resize
   * it, and it stays null after the no-arg constructor.
   */
  private int colors[];

  private double duration = 0.0;

  public Note() {}

  public Note(double duration) {
    setDuration(duration);
  }

  public void setDuration(double duration) {
    // Zero or negative values are ignored, so duration keeps its previous value, which starts at
    // 0.0.
    if (duration > 0.0) { // negative number is illegal here!
      this.duration = duration;
    }
  }

  public double getDuration() {
    return duration;
  }

  public Note(double start, double stop, int pitch, String text, long type,
      long subType, double duration) {
    this(start, stop, pitch, text, type, subType);
    setDuration(duration);
  }

  public Note(double start, double stop, int pitch, String text, double duration) {
    this(start, stop, pitch, text);
    setDuration(duration);
  }

  public Note(double start, double stop, int pitch, String text, long type,
      long subType) {
    startTime = start;
    stopTime = stop;
    pitchCode = pitch;
    strLyric = text;
    this.type = type;
    this.subType = subType;
    // A null lyric throws NullPointerException here.
    colors = new int[strLyric.length()];
  }

  public Note(double start, double stop, int pitch, String text) {
    startTime = start;
    stopTime = stop;
    pitchCode = pitch;
    strLyric = text;
    colors = new int[strLyric.length()];
  }

  @Override
  public Note clone() {
    try {
      Note note = (Note) super.clone();
      // A new set holding the same Legato references, so adding to or removing from one note's set
      // leaves the other unchanged.
      note.legatos = new HashSet<>(legatos);
      if (colors != null) {
        note.colors = colors.clone();
      }
      return note;
    } catch (CloneNotSupportedException e) {
      e.printStackTrace(); // Should never happen
    }
    // Reached only if super.clone throws, which Cloneable rules out.
    return null;
  }

  @Override
  public String toString() {
    return "Note[" + String.valueOf(startTime) + ", " + String.valueOf(stopTime)
        + " " + String.valueOf(pitchCode) + ", " + "\"" + strLyric
        + "\", type=" + type + ", subtype=" + subType + "]";
  }

  public int getPitchCode() {
    return pitchCode;
  }

  public double getStartTime() {
    return startTime;
  }

  public double getStopTime() {
    return stopTime;
  }

  public String getStrLyric() {
    return strLyric;
  }

  public long getType() {
    return type;
  }

  public long getSubType() {
    return subType;
  }

  public void setStartTime(double d) {
    startTime = (double)d;
  }

  public void setStopTime(double d) {
    stopTime = (double)d;
  }

  public void setStrLyric(String lyric) {
    strLyric = lyric;
  }

  public void setPitchCode(int pitchcode) {
    pitchCode = pitchcode;
  }
  
  public void setSubType(long subType) {
    this.subType = subType;
  }
  
  public void setType(long type) {
    this.type = type;
  }

  private Set<Legato> legatos = new HashSet<>();

  /**
   * true empties the set. false removes only the non-built-in legatos, through the iterator so the
   * set is not modified during iteration.
   */
  public void clearLegatos(boolean clearBuiltInLegatos) {
    if (clearBuiltInLegatos) {
      legatos.clear();
    } else {
      Iterator<Legato> i = legatos.iterator();
      while (i.hasNext()) {
        if (!i.next().isBuiltIn()) {
          i.remove();
        }
      }
    }
  }
  
/**
 * true appends to the existing legatos. false replaces all of them, including built-in ones, with
 * this one.
 */
public void setLegato(Legato legato, boolean add) { 
  if (add) {
    addLegato(legato);
  } else {
    setLegato(legato);
  }
}

  
  
  public void setLegato(Legato legato) {
    legatos.clear();
    legatos.add(legato);
  }

  public boolean addLegato(Legato legato) {
    return legatos.add(legato);
  }

  /**
   * Returns the live set, so callers' changes alter this note.
   */
  public Collection<Legato> getLegatos() {
    return legatos;
  }
    
  public boolean hasBackwardLegato() {
    for (Legato l : legatos) {
      if (l.isBackward()) {
        return true;
      }
    }
    return  false;
  }
  
  public boolean hasForwardLegato() {
    for (Legato l : legatos) {
      if (l.isForward()) {
        return true;
      }
    }  
    return  false;
  }
  
  private TripletType triplet = TripletType.NONE;
  
  public TripletType getTriplet() {
    return triplet;
  }
  
  public void setTriplet(TripletType triplet) {
    this.triplet = triplet;
  }

  public void clearTriplet() {
    this.triplet = TripletType.NONE;
  }
  
  /**
   * Returns the live array, with no copy.
   */
  public int[] getColors() {
    return colors;
  }

  public void setColors(int[] colors) {
    this.colors = colors;
  }

  public byte getLyricFont() {
    return lyricFont;
  }

  public void setLyricFont(byte font) {
    lyricFont = font;
  }
}
