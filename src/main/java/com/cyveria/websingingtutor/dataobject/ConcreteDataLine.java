/*
 * Implements the SPLPoint FIFO as a fixed ring buffer with blocking write and read that coordinate
 * through wait/notifyAll on the array's monitor. write waits for room for the whole chunk, and
 * read waits for an element. Both stop waiting once EOF is set. realsize counts stored points,
 * capped at capacity, so restart can make them readable again from slot 0.
 */
package com.cyveria.websingingtutor.dataobject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ConcreteDataLine extends DataLine {
  private static final Log log = LogFactory.getLog(ConcreteDataLine.class);

  public ConcreteDataLine(int i, int s) {
    id = i;
    size = s;
    buffer = new SPLPoint[size];
    reset();
  }

  @Override
  public void reset() {
    tail = 0;
    head = 0;
    full = 0;
    eof = false;
    realsize = 0;
  }

  @Override
  public void setEOF() {
    eof = true;
    synchronized (buffer) {
      buffer.notifyAll();
    }
    if (DEBUG) {
      log.info("setEOF for stream " + id);
      dump();
    }
    head = realsize;
  }

  @Override
  public synchronized void restart() {
    // Rewinds reading to slot 0 and marks all realsize retained points as unread.
    tail = 0;
    full = realsize;
    if (DEBUG)
      log.info("DataLine::restart(): full = " + full);
  }

  @Override
  public SPLPoint[] getBuffer() {
    return buffer;
  }

  @Override
  public int size() {
    return realsize;
  }

  public void dump() {
    log.info("full = " + full + '\n' + " head = " + head + '\n' + " tail = "
        + tail + '\n' + " realsize = " + realsize);
  }

  @Override
  public int write(SPLPoint[] buf, int length) {
    synchronized (buffer) {
      // Waits until the whole chunk fits in free space. After EOF it returns -1 instead. A chunk
      // longer than size can never fit, so it waits until EOF and then returns -1.
      while (full + length > size) {
        try {
          if (!eof) {
            buffer.wait();
          } else {
            buffer.notifyAll();
            return -1;
          }
        } catch (InterruptedException ex) {
          ex.printStackTrace();
          Thread.currentThread().interrupt();
          return -1;
        }
      }
      // Wrap-around case. With size 10, head 8 and length 5, split is 2: slots 8–9 get 2 points
      // and slots 0–2 get 3, and head becomes 13 - 10 = 3.
      if (length + head > size) {
        if (id == 17) {
          log.info("SPL BUFFER OVERFLOW!!!");
          log.info("Proceeding from the buffer beginning. Data lost!!! ");
        }
        final int split = size - head;
        System.arraycopy(buf, 0, buffer, head, split);
        System.arraycopy(buf, split, buffer, 0, length - split);
      } else {
        System.arraycopy(buf, 0, buffer, head, length);
      }
      full += length;
      realsize = Math.min(size, realsize + length);
      buffer.notifyAll();
      head += length;
      if (head >= size) {
        head -= size;
      }
      return length;
    }
  }

  @Override
  public synchronized SPLPoint read() {
    SPLPoint value = null;
    synchronized (buffer) {
      // Returns null only when EOF is set and nothing is buffered. An interrupted wait is printed
      // and the loop waits again.
      if (full == 0) {
        if (eof) {
          buffer.notifyAll();
          return null;
        }
        while (full == 0 && !eof) {
          try {
            buffer.wait();
            if (eof && full == 0) {
              buffer.notifyAll();
              return null;
            }
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        }
      }
      value = buffer[tail];
      full--;
      buffer.notifyAll();
      tail++;
      if (tail >= size) {
        tail -= size;
      }
      return value;
    }
  }
}
