import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The title, the main menu and the screens it leads to; Exit ends the MIDlet, so it runs last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest extends GameHarness {
  @Test
  public void a_splashIsHeldThenTheTitleGivesWayToTheMainMenu() {
    // splashHeld is recorded by startMidlet, whichever test class started the MIDlet.
    assertTrue("the splash is held before the title", splashHeld);
    assertEquals(0, GameState.screenId);
    key(FIRE);
    toScreen(2);
    assertEquals(0, GameState.cursorPos);
  }

  @Test
  public void b_cursorMovesAndWrapsOverTheSixEntries() {
    toMenu();
    // This waits for the bar to be laid out before its top is taken.
    waitFor("the highlight bar", () -> GameController.regionRenderer.region.height > 0);
    int top = GameController.regionRenderer.region.y;
    key(DOWN);
    // Both down and key 8 move the cursor down, so it goes from 0 to 2.
    key(56);
    assertEquals(2, GameState.cursorPos);
    // Each row is playerX high, so two rows down is top + 2 * playerX.
    waitFor("the bar two rows down", () -> GameController.regionRenderer.region.y == top + 2 * player().playerX);
    // Three ups from 2 wrap past 0 to 5, the last of six entries. One down then wraps back to 0.
    key(UP);
    key(UP);
    key(UP);
    assertEquals(5, GameState.cursorPos);
    key(DOWN);
    assertEquals(0, GameState.cursorPos);
  }

  /** Help turns its pages with 5 and ends on the menu; About shows its page and goes back too. */
  @Test
  public void c_helpAndAboutShowTheirTextAndLeadBack() {
    toMenu();
    choose(3, 17);
    waitFor("help text", () -> player().stageNames != null);
    assertEquals("IN THE BUILDING", player().stageNames[0]);
    nextPage();
    assertEquals("RULES", player().stageNames[0]);
    for (int i = 0; i < 9 && GameState.screenId == 17; i++)
      nextPage();
    assertEquals(2, GameState.screenId);
    choose(4, 19);
    waitFor("about text", () -> player().stageNames != null);
    assertEquals("ABOUT", player().stageNames[0]);
    key(FIRE);
    toScreen(2);
  }

  /** Options changes sound and speed; leaving saves them in /env and the title reads them back. */
  @Test
  public void d_optionsAreKeptInTheEnvironmentStore() {
    toMenu();
    choose(2, 8);
    boolean sound = GameState.soundEnabled;
    key(FIRE);
    assertEquals(!sound, GameState.soundEnabled);
    key(DOWN);
    // Key 6 raises the speed, and the test expects 4.
    key(54);
    assertEquals(4, GameState.gameSpeed);
    key(SOFT_BACK);
    toScreen(2);
    // The options are overwritten in memory, so the asserts below pass only if the title reads
    // /env back.
    GameState.soundEnabled = sound;
    GameState.gameSpeed = 3;
    key(SOFT_BACK);
    toScreen(0);
    assertEquals(!sound, GameState.soundEnabled);
    assertEquals(4, GameState.gameSpeed);
  }

  @Test
  public void e_exitAsksFirstThenEndsTheMidlet() {
    toMenu();
    choose(5, 15);
    waitFor("the question", () -> player().stageNames != null);
    assertEquals("Exit the game?", player().stageNames[0]);
    // Key 2 answers no and returns to the menu.
    key(50);
    toScreen(2);
    assertNotNull(GameController.stage);
    choose(5, 15);
    // Key 1 answers yes.
    key(49);
    // From here the MIDlet is gone, and startMidlet will not start it again because game stays
    // set.
    waitFor("the MIDlet to end", () -> GameController.stage == null);
    assertEquals(11, GameState.screenId);
    assertTrue(GameState.exiting);
    assertFalse(GameCanvasBase.phase == 3);
    assertNull(GameController.stage);
  }

  /** Moves the menu cursor to the entry and chooses it. */
  static void choose(int entry, int screen) {
    // At most six downs are pressed, one full turn of the menu.
    for (int i = 0; i < 6 && GameState.cursorPos != entry; i++)
      key(DOWN);
    assertEquals(entry, GameState.cursorPos);
    key(FIRE);
    toScreen(screen);
  }
}
