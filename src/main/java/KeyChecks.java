/*
 * Identifies soft keys and direction or fire actions from the values the key handlers store in
 * GameState. Soft keys are fixed codes: -6 for left, -7 for right and -10 for menu, and the canvas
 * argument is not read. The action tests need a negative key code as well as the matching game
 * action, so positive keypad digit codes never match even when they map to a direction or FIRE.
 * Digits are tested separately in GameController.
 */
import javax.microedition.lcdui.Canvas;

import com.nokia.mid.ui.FullCanvas;

public final class KeyChecks
{
  public static final int rightSoftKey(FullCanvas canvas)
  { 
    return -7;
  }

  public static final int leftSoftKey(FullCanvas canvas)
  {
    return -6;
  }

  public static final int menuKey(FullCanvas canvas)
  {
    return -10;
  }

  public static final boolean isFire(FullCanvas canvas)
  {
    if (GameState.lastKeyCode < 0 && GameState.lastGameAction == Canvas.FIRE)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  public static final boolean isUp(FullCanvas canvas)
  {
    if (GameState.lastKeyCode < 0 && GameState.lastGameAction == Canvas.UP)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  public static final boolean isDown(FullCanvas canvas)
  {
    if (GameState.lastKeyCode < 0 && GameState.lastGameAction == Canvas.DOWN)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  public static final boolean isLeft(FullCanvas canvas)
  {
    if (GameState.lastKeyCode < 0 && GameState.lastGameAction == Canvas.LEFT)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  public static final boolean isRight(FullCanvas canvas)
  {
    if (GameState.lastKeyCode < 0 && GameState.lastGameAction == Canvas.RIGHT)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

}
