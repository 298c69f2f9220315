/*
 * Replacement for the phone maker's UI API (com.nokia.mid.ui), which no package registry serves;
 * written from the game's callers. A full-screen Canvas: the constructor turns full-screen mode on.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas
{
  protected FullCanvas()
  {
    setFullScreenMode(true);
  }
}
