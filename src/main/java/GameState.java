/*
 * Holds the game's global state as static fields, plus small integer helpers used across the
 * controller. Screen flow runs through screenId and nextScreen. screenId starts at 1 and
 * nextScreen at 0, so the first update sees a change and enters screen 0. The key handlers write
 * lastKeyCode and lastGameAction here, and every key test reads them back from these fields.
 */
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class GameState
{
  public static final int randomIndex(int value)
  {
    // value must not be 0, or % throws ArithmeticException.
    return abs(random.nextInt()) % value;
  }

  public static final int textWidth(String text)
  {
     // For example, "Saving" measures 6 * 6 + 2 = 38 pixels.
     return text.length() * 6 + 2; //  6 times
  }

  public static final void splitLabel(String text, int width)
  {
    byte index;

    // Splits at the last space at or before width, but only when that space is past index 0 and
    // the text is at least width long. "Press any key" with width 8 finds the space at 5, giving
    // "Press" and "any key". Otherwise the whole text goes to message 58 and message 59 is
    // emptied.
    if ((index = (byte) text.lastIndexOf(' ', width)) > 0 && text.length() >= width)
    {
      GameController.player.messages[58] = text.substring(0, index);
      GameController.player.messages[59] = text.substring(index + 1);
    }
    else
    {
      GameController.player.messages[58] = text;
      GameController.player.messages[59] = "";
    }
  }

  public static final boolean isPositive(int value)
  {
    if (value > 0)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  public static final boolean isOdd(int value)
  {
    // Masks the low bit, so negative odd values count as odd too: -3 & 1 is 1.
    return isPositive(value & 1);
  }

  public static final boolean isEqual(int calc1, int calc2)
  {
    if (calc1 == calc2)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  public static final boolean not(boolean value)
  {
    if (value)
    {
      return false;
    }
    else
    {
      return true;
    }
  }

  public static final byte boolToByte(boolean value)
  {
    if (value)
    {
      return 1;
    }
    else {
      return 0;
    }
  }

  //  computes the minimum value from a and b and returns it
  public static final int min(int a, int b)
  {
    if (a > b)
    {
      return b;
    }
    else
    {
      return a;
    }
  }

  public static final int abs(int calc)
  {
    if (calc < 0)
    {
      return -calc;
    }
    else
    {
      return calc;
    }
  }

  public static final int select(boolean isValid,int a, int b)
  {
    if (isValid) return a;
    return b;
  }

  // +=
  public static final int addClamped(int value, int addend, int limit)
  {
    // Caps the sum at limit: 8 + 5 with limit 10 gives 10.
    int calc2 = value + addend;

    if (calc2 <= limit)
    {
      return calc2;
    }
    else
    {
      return limit;
    }
  }

  // -=
  public static final int subClamped(int value, int subtrahend, int floor)
  {
    // Stops at floor: inputDelay 0 minus 1 with floor 0 stays 0.
    int calc = value - subtrahend;

    if (calc >= floor)
    {
      return calc;
    }
    else
    {
      return floor;
    }
  }

  public static final int wrapValue(int value, int delta, int min, int max)
  {
    int calc2;

    // Jumps to the opposite end instead of carrying the remainder: 4 + 3 in the range 0..5 gives
    // 0, not 1.
    if ((calc2 = value + delta) > max)
    {
      calc2 = min;
    }
    else if (calc2 < min)
    {
      calc2 = max;
    }

    return calc2;
  }

  public GameState()
  {
  }

  // ==== members and variables =========
  public static boolean exiting;

  public static byte loadProgress;
  public static byte slotIndex;
  public static byte slotCount;

  public static String[] saveLoadLabels = {"Saving", "Loading"};
  public static boolean repeatSound = true;
  public static int lastKeyCode;
  public static int lastGameAction;
  public static boolean
      advanceRequested,
      paused,
      fireLatched,
      keyDown,
      pauseShown;
  public static boolean needsRedraw = true;
  public static byte releaseTimer;
  public static byte inputDelay;

  public static byte
      screenId = 1,
      nextScreen,
      cursorPos;

  public static SoundPlayer sounds = new SoundPlayer();
  public static Random random = new Random();
  public static Font font = Font.getDefaultFont();

  public static long startTime;
  public static long elapsedTime;

  public static GameController controller;
  public static firefighter midlet;

  public static boolean soundEnabled;
  public static byte currentLevel;
  public static byte loadedLevelKey;
  public static byte needsReload;
  /**
   * At the default of 3, resetState adds no speed bonus to framesPerSecond.
   */
  public static byte gameSpeed = 3;

  public static Image backgroundImage;
  public static Image[] frameImages = new Image[12];
  public static Image levelImage;
  
  /**
   * X anchors indexed in parallel with frameAnchorY; both arrays hold 52 entries and must stay the
   * same length.
   */
  public static byte[] frameAnchorX = { 9, 8, 9, 7, 7, 9, 9, 9, 9, 15, 9, 6, 5, 9, 9, 11, 19, 7, 6, 6, 8, 7, 8, 10, 8, 7, 7,
      9, 9, 9, 10, 11, 10, 11, 4, 4, 11, 20, 10, 10, 7, 7, 8, 7, 8, 7, 8, 7, 11, 3, 4, 6 };

  public static byte[] frameAnchorY =
  {
      99,
      3,
      33,
      33,
      33,
      32,
      33,
      42,
      33,
      35,
      31,
      31,
      31,
      31,
      31,
      31,
      35,
      31,
      31,
      31,
      31,
      31,
      31,
      35,
      33,
      35,
      35,
      33,
      33,
      20,
      32,
      32,
      27,
      27,
      4,
      4,
      32,
      35,
      40,
      40,
      31,
      34,
      35,
      39,
      39,
      35,
      31,
      27,
      35,
      1,
      1,
      1
  };

  // screen size
  public static Rect viewport = new Rect();
  public static short scrollX;

  public static short tileSize;
  public static short screenWidth;
  public static short screenHeight;
  public static short playHeight;
  public static byte lastDir;
  public static byte lastAction;

}
