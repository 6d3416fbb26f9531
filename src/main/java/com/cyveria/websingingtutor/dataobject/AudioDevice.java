/*
 * Describes an audio device by type, name, byte id and active flag, and compares devices by a hex
 * string of the id that is computed once and then cached.
 */
package com.cyveria.websingingtutor.dataobject;

public class AudioDevice {
  public static enum AudioDeviceType { 
    PLAYBACK,
    CAPTURE 
  }
  
  private AudioDeviceType type = AudioDeviceType.CAPTURE; 
  private boolean active = false;
  private String name;
  private byte[] id = new byte[1];
  
  public AudioDevice(String name) {
    // Derives a one-byte id, truncated to a byte, from the name's first two code points and its
    // length. For example, "ab" gives 97*98*2 = 19012, which is 0x44. A name shorter than two
    // characters throws from codePointAt(1).
    id[0] = (byte)(name.codePointAt(0)*name.codePointAt(1)*name.length());
    this.name = name;
  }
  
  public AudioDevice(AudioDeviceType type, String name, byte[] id, boolean active) {
    this.type = type;
    this.name = name;
    this.id = id;
    this.active = active;
  }
  
  @Override
  public String toString() {
    return name;
  }
  
  public byte[] getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public boolean isActive() {
    return active;
  }

  public void setId(byte[] id) {
    this.id = id;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setActive(boolean active) {
    this.active = active;
  }
  
  /**
   * "-1" means not yet computed. setId does not reset it, so the first string computed keeps being
   * returned.
   */
  private String byteStrId = "-1";
  
  public String getStringId() {
    if (!byteStrId.equals("-1")) {
      return byteStrId;
    }
    
    // A null id caches the empty string.
    if (id == null) {
      synchronized (byteStrId) {
        byteStrId = "";
        return byteStrId;
      }
    }
    
    
    synchronized (byteStrId) {
      StringBuilder byteStrId = new StringBuilder();
      for (byte b : id) {
        // Each byte is masked to unsigned and padded to two hex digits, so byte -1 gives "ff" and
        // byte 10 gives "0a".
        String byteStr = Integer.toHexString(b & 0xFF);
        if (byteStr.length() == 1) {
          byteStr = "0" + byteStr;
        }
        byteStrId.append(byteStr);
      }
      this.byteStrId = byteStrId.toString();
      return this.byteStrId;
    }
  }
  
  @Override
  public boolean equals(Object o) {
    if (!(o instanceof AudioDevice)) {
      return false;
    }
    
    return getStringId().equals(((AudioDevice)o).getStringId());
  }

  /**
   * @return the type
   */
  public AudioDeviceType getType() {
    return type;
  }
}
