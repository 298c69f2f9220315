import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.microemu.app.Headless;

/**
 * Starts the firefighter MIDlet in-process on MicroEmulator's headless host, as the phone does,
 * and presses keys through the canvas the way a player does.
 */
public abstract class GameHarness {
  /**
   * Negative codes are the canvas codes for arrows, fire and the soft keys. Digit keys are passed
   * as their character codes, so '0' is 48.
   */
  static final int UP = -1, DOWN = -2, FIRE = -5, SOFT_MENU = -6, SOFT_BACK = -7, MENU = -10;

  static GameController game;

  /** What the game and the host print, so that a test class fails on any exception they report. */
  static final ByteArrayOutputStream log = new ByteArrayOutputStream();

  /** Whether the game thread was seen waiting while the splash (phase 1) was up. */
  static boolean splashHeld;

  @BeforeClass
  public static void startMidlet() {
    // Every test class calls this, but the MIDlet starts only once per JVM.
    if (game != null)
      return;
    // Output is copied into log before the host starts, so exceptions printed during startup are
    // checked too.
    System.setOut(tee(System.out));
    System.setErr(tee(System.err));
    Thread host = new Thread(() -> Headless.main(new String[] {"--appclassloader", "system", "firefighter"}));
    // The host thread is a daemon so it does not keep the JVM alive after the tests.
    host.setDaemon(true);
    host.start();
    waitFor("the title screen", () -> {
      // This is polled on every check because the splash phase passes by. The flag only ever turns
      // true.
      splashHeld |= GameCanvasBase.phase == 1 && Thread.getAllStackTraces().values().stream().anyMatch(GameHarness::waitsInSplash);
      return GameState.controller != null && GameState.screenId == 0 && GameCanvasBase.phase == 3;
    });
    game = GameState.controller;
  }

  static boolean waitsInSplash(StackTraceElement[] stack) {
    // The game thread counts as held when showSplash is on its stack and one of its top two frames
    // is a wait call.
    return stack.length > 1 && Arrays.stream(stack).anyMatch(frame -> frame.getMethodName().equals("showSplash"))
        && Arrays.stream(stack).limit(2).anyMatch(frame -> frame.getMethodName().startsWith("wait"));
  }

  /** Presses the key once a frame or so until the condition holds. */
  static void pressUntil(int code, String what, BooleanSupplier condition) {
    // This allows up to 60 presses about 150 ms apart. After that, waitFor gives the condition its
    // own 20 s before failing.
    for (int i = 0; i < 60; i++) {
      // Each press waits until input is taken and no screen change is pending.
      waitFor("input", () -> GameState.inputDelay == 0 && GameState.nextScreen == GameState.screenId);
      if (condition.getAsBoolean())
        return;
      key(code);
      sleep(150);
    }
    waitFor(what, condition);
  }

  /** Presses 5 on a text and waits until its next page, or the next screen, is shown. */
  static void nextPage() {
    String[] shown = player().stageNames;
    int screen = GameState.screenId;
    key(FIRE);
    // A new stageNames array marks a new page. In play (screen 1), the text may instead close back
    // to mode 0.
    waitFor("the next page", () -> GameState.screenId != screen || player().stageNames != null && player().stageNames != shown
        || screen == 1 && player().doorKeyCount == 0);
  }

  /**
   * Sets up a stage the way New game and the floor change do, puts the player on tile (x, y) of
   * the floor with the given inventory (pairs of item code and stock), writes it as a saved game
   * through RecordStorage, as the in-game Save does, and loads it with Continue from the menu.
   */
  static void continueAt(int stage, int floor, int x, int y, int... items) {
    continueAt(stage, floor, x, y, p -> {}, items);
  }

  /** As above, with a change of the saved state (counts, time, flags) made before it is written. */
  static void continueAt(int stage, int floor, int x, int y, Consumer<GameData> change, int... items) {
    toMenu();
    GameData p = player();
    // currentLevel is set first, as New game does, before the stage is started and loaded.
    GameState.currentLevel = (byte) stage;
    game.startLevel();
    game.loadLevel();
    GameController.stage.startLevel((byte) floor);
    // setCursor takes a 0-based floor, while stages and floors are 1-based elsewhere here.
    level().setCursor(floor - 1, (byte) x, (byte) y);
    p.axCount = 0;
    // Pair k fills slot k: the code goes into slotStatus and the stock into slotDelay. An odd
    // items length runs past the array's end.
    for (int i = 0; i < items.length; i += 2) {
      p.slotStatus[i / 2] = (byte) items[i];
      p.slotDelay[i / 2] = (short) items[i + 1];
    }
    // The change runs after the items are set and before saving, so it can override any of them.
    change.accept(p);
    RecordStorage.saveInfo(true);
    RecordStorage.saveLevel((byte) stage);
    // The right soft key leaves the menu for the title. Continue then reads the store back.
    key(SOFT_BACK);
    toScreen(0);
    key(FIRE);
    toScreen(2);
    waitFor("Continue preselected", () -> GameState.cursorPos == 1);
    key(FIRE);
    toScreen(1);
    // Play counts as loaded once slotIndex is 0 and no text is open (mode 0).
    waitFor("the saved game", () -> GameState.slotIndex == 0 && player().doorKeyCount == 0);
  }

  /** Back to the main menu: from play through the in-game menu's Exit (reached from the prologue or
   * mail by reading on), from the title by a key. */
  static void toMenu() {
    // Screens above 2 are texts. Reading on, for at most nine pages, reaches play or the menu.
    for (int i = 0; i < 9 && GameState.screenId > 2; i++)
      nextPage();
    if (GameState.screenId == 1) {
      // The in-game menu is opened only once no text is open, the hose is full and no ax swing
      // runs. Mode 3 is closed with key 0, any other mode with fire.
      for (int i = 0; i < 99 && (player().doorKeyCount != 0 || player().hoseRefilling || player().axCount > 0); i++) {
        if (player().doorKeyCount != 0)
          key(player().doorKeyCount == 3 ? 48 : FIRE);
        sleep(50);
      }
      key(SOFT_MENU);
      toScreen(22);
      // Pressing up from the first entry reaches Exit.
      key(UP);
      key(FIRE);
      toScreen(24);
      // Key 1 confirms Exit, which leads to the main menu.
      key(49);
    } else if (GameState.screenId == 0) {
      key(FIRE);
    }
    toScreen(2);
  }

  static LevelLoader level() {
    return player().spriteRenderer;
  }

  /** The fire type of a map tile on the shown floor, 0 when it does not burn. */
  static int fire(int x, int y) {
    // needsReload holds the shown floor 1-based, so 1 is subtracted for the 0-based index.
    return level().getTileType(GameState.needsReload - 1, x, y);
  }

  /** The player's tile on the map. */
  static int tileX() {
    // drawX counts tiles, while the panel offset is in pixels, 16 to a tile.
    return player().drawX + player().menuPanel.x / 16;
  }

  static int tileY() {
    return player().drawY + player().menuPanel.y / 16;
  }

  static PrintStream tee(PrintStream out) {
    return new PrintStream(new OutputStream() {
      // Each byte goes to the real stream and into log. log is locked because game, host and test
      // threads print at once.
      public void write(int b) {
        out.write(b);
        synchronized (log) {
          log.write(b);
        }
      }
    }, true);
  }

  @AfterClass
  public static void noExceptionReported() {
    String printed;
    synchronized (log) {
      // The log is copied under the lock so no thread writes while it is read.
      printed = log.toString();
    }
    // This machine has no sound line, which the host reports when the sound option plays MIDI.
    for (String line : printed.split("\n"))
      assertFalse(printed, line.contains("Exception") && !line.contains("No line matching") && !line.contains("Can not open line"));
  }

  static GameData player() {
    return GameController.player;
  }

  static void waitFor(String what, BooleanSupplier condition) {
    // Every wait fails after 20 seconds, naming the screen and mode it was stuck on.
    long end = System.currentTimeMillis() + 20000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end)
        fail("timed out waiting for " + what + " (screen " + GameState.screenId + ", mode " + player().doorKeyCount + ")");
      sleep(10);
    }
  }

  static void sleep(long millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      // The exception is rethrown unchecked so helpers need no throws clause, and the test fails.
      throw new RuntimeException(e);
    }
  }

  /** Waits until the game takes keys again, presses and holds the key, and waits until play took it. */
  static void press(int code) {
    waitFor("input", () -> GameState.inputDelay == 0 && GameState.nextScreen == GameState.screenId);
    game.keyPressed(code);
    // Only in play does a press wait for hoseLevel 0.
    if (GameState.screenId == 1)
      waitFor("the key to be taken", () -> player().hoseLevel == 0);
  }

  static void release(int code) {
    game.keyReleased(code);
  }

  static void key(int code) {
    press(code);
    release(code);
  }

  static void toScreen(int screen) {
    // This also waits out inputDelay, so the next key is not sent while the new screen still
    // ignores input.
    waitFor("screen " + screen, () -> GameState.screenId == screen && GameState.inputDelay == 0);
  }
}
