/*
 * Replacement for the phone maker's UI API (com.nokia.mid.ui), which no package registry serves;
 * written from the game's callers. Hands a Graphics on as a DirectGraphics that works on 24-bit
 * RGB ints (format 888, the only one the game uses): getPixels reads what the host has drawn
 * through its image, drawPixels draws through Graphics.drawRGB.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

import org.microemu.device.DisplayGraphics;

public class DirectUtils
{
  public static DirectGraphics getDirectGraphics(final Graphics g)
  {
    return new DirectGraphics()
    {
      public void getPixels(int[] pixels, int offset, int scanlength, int x, int y, int width, int height, int format)
      {
        ((DisplayGraphics) g).getImage().getRGB(pixels, offset, scanlength, x + g.getTranslateX(), y + g.getTranslateY(), width, height);
      }

      // This stub ignores manipulation and format, unlike the device API, which applies flips and
      // rotations.
      public void drawPixels(int[] pixels, boolean transparency, int offset, int scanlength, int x, int y, int width, int height, int manipulation, int format)
      {
        g.drawRGB(pixels, offset, scanlength, x, y, width, height, transparency);
      }
    };
  }
}
