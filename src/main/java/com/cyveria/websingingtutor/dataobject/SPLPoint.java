/*
 * Holds one mutable pitch-at-time sample. Its fields are package-private so same-package buffers
 * can use them, and toString prints the time first, for example (0.5;440.0).
 */
package com.cyveria.websingingtutor.dataobject;

import java.io.Serializable;

public class SPLPoint implements Serializable {
  double pitch, time;

  public SPLPoint(double f, double t) {
    pitch = f;
    time = t;
  }

  public double getPitch() {
    return pitch;
  }

  public double getTime() {
    return time;
  }

  @Override
  public String toString() {
    return "(" + String.valueOf(time) + ";" + String.valueOf(pitch) + ")";
  }

  public void setPitch(double f) {
    pitch = f;
  }

  public void setTime(double t) {
    time = t;
  }
}
