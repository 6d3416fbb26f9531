/*
 * Links a note to an x position it is drawn to, in one direction, where a negative x means unset.
 * Two valid legatos are equal when their x matches, whatever their direction. Two invalid ones are
 * equal when their direction matches. builtIn never affects equality.
 */
package com.cyveria.websingingtutor.dataobject;

/**
 * Legato representation. <br>
 * A Legato is valid when its xDrawTo is not negative.
 */
public abstract class Legato {
  
  private int xDrawTo;
  private boolean backward; // Backward-Forward
  private boolean builtIn = false;
  
  public Legato(boolean backward) {
    // Starts at -1, so the legato is invalid until given a non-negative x.
    setXDrawTo(-1);
    this.backward = backward;
  }
  
  public Legato(boolean backward, boolean builtIn) {
    this(backward);
    this.builtIn = builtIn;
  }
  
  public Legato(int xDrawTo, boolean backward) {
    this(backward);
    setXDrawTo(xDrawTo);
  }

  /**
   * @return the xDrawTo
   */
  public int getXDrawTo() {
    return xDrawTo;
  }

  /**
   * @param xDrawTo the xDrawTo to set
   */
  public void setXDrawTo(int xDrawTo) {
    this.xDrawTo = xDrawTo;
  }

  /**
   * @return the backward
   */
  public boolean isBackward() {
    return backward;
  }
  
  public boolean isForward() {
    return !backward;
  }

  
  public boolean isValid() {
    return xDrawTo >= 0;
  }

  /**
   * @return the builtIn
   */
  public boolean isBuiltIn() {
    return builtIn;
  }
  
  @Override
  public boolean equals(Object o) {
    if (o == null || !(o instanceof Legato)) return false;
    Legato l = (Legato)o;
    boolean result = false;
    if (isValid()) {
      result = (l.getXDrawTo() == getXDrawTo()) && l.isValid();
    } else {
      result = (!l.isValid() && (isBackward() == l.isBackward()));
    }
    return result;
  }
  
  @Override
  public String toString() {
    // For example, x 12 gives "valid[12]", and an unset backward legato gives "invalid[backward]".
    return String.format(isValid() ? "valid[%d]" : "invalid[%s]", isValid() ? getXDrawTo() : (isBackward() ? "backward" : "forward"));
  }
}
