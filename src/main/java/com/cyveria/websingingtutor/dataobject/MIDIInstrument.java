/*
 * Pairs a display name with a MIDI code. Equality uses the code only, and ordering falls back to
 * comparing names when the codes differ.
 */
package com.cyveria.websingingtutor.dataobject;

public class MIDIInstrument implements Comparable {

  private String name;
  private int midiCode;

  public MIDIInstrument(String name, Integer val) {
    this.name = name;
    this.midiCode = val;
  }

  /**
   * Leaves name null, so toString returns null and compareTo against a different code throws
   * NullPointerException.
   */
  public MIDIInstrument(int val) {
    this.midiCode = val;
  }

  @Override
  public String toString() {
    return name;
  }

  public int getMIDICode() {
    return midiCode;
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof MIDIInstrument) {
      return midiCode == ((MIDIInstrument) o).getMIDICode();
    } else {
      return false;
    }
  }

  @Override
  public int compareTo(Object o) {
    if (((MIDIInstrument) o).getMIDICode() == midiCode) {
      return 0;
    } else {
      return name.compareTo(o.toString());   
    }
  }
}
