/*
 * Replacement for the phone maker's UI API (com.nokia.mid.ui), which no package registry serves;
 * written from the game's callers: reads back drawn pixels and draws pixel arrays.
 */
package com.nokia.mid.ui;

public interface DirectGraphics
{
  void getPixels(int[] pixels, int offset, int scanlength, int x, int y, int width, int height, int format);

  void drawPixels(int[] pixels, boolean transparency, int offset, int scanlength, int x, int y, int width, int height, int manipulation, int format);
}
