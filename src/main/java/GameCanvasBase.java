/*
 * Runs the game's main loop on its own thread and draws the full-screen canvas, whose look depends
 * on the static phase value. Startup is split between the thread and paint. The first paint stores
 * the Graphics object and sets startTime. Meanwhile run calls startGame, which waits for that
 * Graphics, loads resources, settings and audio, then shows the splash and moves phase to 3. In
 * phase 3 each loop pass calls update and repaints; hideNotify switches to the pause phase 5, and
 * the loop ends when stopThread clears the thread field.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class GameCanvasBase extends FullCanvas implements Runnable
{
  /**
   * Compared against the running thread in run; clearing or replacing it ends that thread's loop
   * after its current pass.
   */
  private volatile Thread gameThread = null;
  public static Graphics graphics;
  public static RegionRenderer regionRenderer;
  /**
   * Starts at 0, which makes run perform startup; it is 1 during the splash, 3 while playing (the
   * only phase in which update runs), 4 to show the progress bar and 5 for the pause screen.
   */
  public static byte phase;
  public static Rect progressBar = new Rect();

  public GameCanvasBase()
  {
    initCanvas();
    GameState.backgroundImage = Image.createImage(GameState.viewport.width, GameState.viewport.height);
    DrawUtil.loadImageSlot(0);
    DrawUtil.loadImageSlot(1);
  }

  public final synchronized void startThread()
  {
    gameThread = new Thread(this);
    gameThread.start();
  }

  public final synchronized void stopThread()
  {
    gameThread = null;
  }

  public abstract void update();

  public abstract void loadResources();

  public final void hideNotify()
  {
    // With GameState.exiting set, losing focus does not pause the game.
    if (GameState.exiting)
      return;
    GameState.pauseShown = true;
    // Phase 5 makes paint draw the pause screen and also keeps run from calling update.
    phase = 5;
    GameState.sounds.stopCurrent();
    repaintScreen();
  }

  public final void showNotify()
  {
    repaintScreen();
  }

  public final void repaintScreen()
  {
    // Passes GameState.screenWidth as the width and screenHeight as the height, the same area
    // fillScreen clears.
    repaint(0, 0, GameState.screenWidth, GameState.screenHeight);
  }

  public final void showSplash()
  {
    GameState.startTime = System.currentTimeMillis();
    phase = 1;
    fillScreen(16777215);
    ScreenDrawer.drawGrid();
    repaintScreen();
    for (byte i = 0; i < 2; i++)
      DrawUtil.loadImageSlot(2 + i);
    ScreenDrawer.initTitle();
    // startTime was reset at the top of this method, so the splash stays up for at least 2000 ms,
    // with the image loading counted inside that time.
    sleepRemaining(2000L);
    phase = 3;
    fillScreen(0);
  }

  public final void fillScreen(int color)
  {
    graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
    graphics.setColor(color);
    graphics.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
  }

  public final void startGame()
  {
    // Polls every 50 ms until the first paint has stored the Graphics that fillScreen and the
    // drawing helpers use.
    do
    {
      sleepMillis(50L);
    }
    while (graphics == null);
    GameState.inputDelay = 100;
    repaintScreen();
    loadResources();
    RecordStorage.loadEnvironment();
    GameState.sounds.bank.initAudio();
    // startTime is set by that first paint, so this waits until 2000 ms after it.
    sleepRemaining(2000L);
    showSplash();
    GameState.inputDelay = 0;
  }

  public final void run()
  {
    Thread gameThread = Thread.currentThread();
    if (phase == 0)
      startGame();
    // The local copy is compared with the field, so stopThread (field null) or a later startThread
    // (a different thread) ends this loop.
    while (gameThread == this.gameThread)
    {
      switch (phase)
      {
        case 3:
          update();
      }
      repaintScreen();
      // Holds the same monitor as sleepMillis, startThread and stopThread.
      synchronized (this)
      {
        DelayController.updateDelay();
      }
    }
    if (GameState.exiting)
      GameState.midlet.quit();
  }

  public final void paint(Graphics graphics)
  {
    // Only the first call stores the Graphics, creates the RegionRenderer and draws the startup
    // header; later calls draw according to phase.
    if (GameCanvasBase.graphics == null)
    {
      GameCanvasBase.graphics = graphics;
      regionRenderer = new RegionRenderer();
      GameState.startTime = System.currentTimeMillis();
      fillScreen(16777215);
      ScreenDrawer.bindGraphics();
      ScreenDrawer.drawHeader();
      DrawUtil.loadImageSlot(2);
      DrawUtil.drawTile(GameCanvasBase.graphics, 2, 0, -10, 212);
    }
    else if (phase == 4)
    {
      drawProgressBar(GameCanvasBase.graphics);
    }
    else if (phase == 5)
    {
      fillScreen(0);
      DrawUtil.drawStatusBar(GameCanvasBase.graphics, (byte) 0, (byte) 0, (byte) 3);
      DrawUtil.drawTextCenter(GameCanvasBase.graphics, GameState.scrollX, GameState.tileSize, "PAUSE");
    }
  }

  public final void drawProgressBar(Graphics graphics)
  {
    DrawUtil.setRect(progressBar, GameState.scrollX - 52, GameState.tileSize - 22, 100, 52);
    DrawUtil.setClip(graphics, progressBar);
    DrawUtil.drawRectColor(graphics, progressBar, 3420980);
    DrawUtil.drawText(graphics, (short)(GameState.scrollX - 17), (short)(progressBar.y + 10), GameState.saveLoadLabels[GameState.slotCount]);
    // Reuses the same Rect, placing a 70 by 10 bar 28 pixels below the top of the box just drawn.
    DrawUtil.setRect(progressBar, GameState.scrollX - 37, progressBar.y + 28, 70, 10);
    DrawUtil.setClip(graphics, progressBar);
    DrawUtil.drawRectColor(graphics, progressBar, 2434341);
    // fill width scaled by the progress value (0..10)
    progressBar.width = (short)(progressBar.width * GameState.loadProgress / 10);
    // Example: loadProgress 4 gives 70 * 4 / 10 = 28 pixels, and the 9 set near the end of saving
    // gives 63.
    DrawUtil.drawRectColor(graphics, progressBar, 7429446);
  }

  public final void initCanvas()
  {
    new ViewportInit((short)getWidth(), (short)getHeight());
  }

  public final void sleepRemaining(long delay)
  {
    long currentTime;
    long elapsed = (currentTime = System.currentTimeMillis()) - GameState.startTime;
    // A negative elapsed time cannot happen here because startTime is set before this is called. 1
    // is passed once the delay has already passed, as wait(0) would wait until notified.
    sleepMillis(elapsed < delay ? delay - elapsed : 1L);
  }

  /**
   * Waits on this object's monitor for up to delay ms; an interrupt or other exception just ends
   * the wait early.
   */
  public final synchronized void sleepMillis(long delay)
  {
    try
    {
      wait(delay);
    }
    catch (Exception e)
    {
    }
  }
}
