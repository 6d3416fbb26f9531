/*
 * Collects recognized sound labels and their scores in two parallel lists that callers fill in
 * directly. toString pairs the lists by index.
 */
package com.cyveria.websingingtutor.dataobject;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RecognizedData {
  private final static Log log = LogFactory.getLog(RecognizedData.class);
  
  private List<String> sounds = new ArrayList<>();
  private List<Float> scores = new ArrayList<>();
  
  public List<String> getSounds() {
    return sounds;
  }

  public List<Float> getScores() {
    return scores;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    // Iterates by the size of sounds. If scores is shorter, get throws IndexOutOfBoundsException.
    for (int i = 0; i < sounds.size(); i++) {
      sb.append("S: " + sounds.get(i) + " = " + scores.get(i) + "\n");
    }
  
    return sb.toString();
  }
  
}
