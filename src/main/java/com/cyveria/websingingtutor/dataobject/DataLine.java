/*
 * Declares the ring-buffer state that implementations update directly (indices, fill count,
 * retained count, EOF flag), plus the read/write contract. available reports the unread count.
 */
package com.cyveria.websingingtutor.dataobject;

/**
 * An abstract class to represent a FIFO buffer of SPLPoints.
 */

abstract public class DataLine {
  int id;
  SPLPoint[] buffer;
  int size;
  int head = 0;
  int tail = 0;

  /**
   * Number of points written but not yet read.
   */
  int full = 0;

  int realsize = 0;
  boolean eof = false;
  boolean DEBUG = false;
  static final int WAITINGPERIOD = 50;

  abstract public int write(SPLPoint[] buf, int length);

  abstract public SPLPoint read();

  abstract public void reset();

  abstract public void setEOF();

  abstract public void restart();

  abstract public SPLPoint[] getBuffer();

  abstract public int size();

  public int available() {
    return full;
  }

}
