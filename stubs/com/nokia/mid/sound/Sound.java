/*
 * Stand-in for the phone maker's tone player (com.nokia.mid.sound), a device no package registry
 * serves: it keeps the tone data and gain it is given and plays nothing.
 */
package com.nokia.mid.sound;

public class Sound
{
  private byte[] data;
  private int type;
  private int gain;

  public Sound(byte[] data, int type)
  {
    init(data, type);
  }

  public void init(byte[] data, int type)
  {
    this.data = data;
    this.type = type;
  }

  public void setGain(int gain)
  {
    this.gain = gain;
  }

  /**
   * Plays nothing here, unlike the device class.
   */
  public void play(int loops)
  {
  }

  public void stop()
  {
  }
}
