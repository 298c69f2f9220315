import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** Stage 1 from New game: the prologue, a burn, spraying, a rescue, pausing and the in-game menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest extends GameHarness {
  /**
   * These tests run in name order on one game, each starting where the last one stopped.
   */
  @Test
  public void a_newGameLeadsThroughThePrologueIntoStageOne() {
    // Fire leaves the title, then fire chooses the first entry, New game.
    key(FIRE);
    toScreen(2);
    key(FIRE);
    toScreen(3);
    waitFor("the prologue", () -> player().stageNames != null);
    assertEquals("Fire broke out in a", player().stageNames[0]);
    nextPage();
    // The prologue leads through screen 12 to the mail on screen 13.
    toScreen(12);
    toScreen(13);
    waitFor("the mail", () -> player().stageNames != null);
    assertEquals("From: the chief", player().stageNames[0]);
    nextPage();
    toScreen(1);
    assertEquals(1, GameState.currentLevel);
    assertEquals(1, GameState.needsReload);
    assertEquals(3, tileX());
    assertEquals(3, tileY());
    assertEquals(0, player().personsRescued);
    assertEquals(5, player().personTotal);
    waitFor("the briefing", () -> player().doorKeyCount == 5 && player().stageNames != null);
    assertEquals("6Stage 1: a hotel.", player().stageNames[0]);
    // Briefing pages are read until mode 0, at most nine of them.
    for (int i = 0; i < 9 && player().doorKeyCount != 0; i++)
      nextPage();
    assertEquals(0, player().doorKeyCount);
  }

  /** Walking up from the start into the fire burns the firefighter; he does not get through it. */
  @Test
  public void b_walkingIntoAFireBurns() {
    // Tile (3, 1), two tiles above the start, burns with fire type 1.
    assertEquals(1, fire(3, 1));
    press(50);
    waitFor("the burn", () -> player().hazardCount == 6);
    release(50);
    // He stays at row 2 or below and never enters the fire on row 1.
    assertTrue(tileY() >= 2);
  }

  @Test
  public void c_sprayPutsOutTheFireInFrontOfTheHose() {
    // waterAmount indexes directionOffsets as the facing. After walking up it is 1, towards the
    // fire.
    assertEquals(1, player().waterAmount);
    waitFor("a full hose", () -> !player().hoseRefilling);
    // Key 5 sprays while it is held.
    press(53);
    waitFor("the fire to go out", () -> fire(3, 1) == 0);
    release(53);
    // This waits for both hose flags to clear before the next test moves.
    waitFor("the hose to stop", () -> !player().selectReleased && !player().spraying);
  }

  @Test
  public void d_walkingIntoAPersonRescuesHim() {
    // Key 8 walks down into the person.
    press(56);
    waitFor("the rescue", () -> player().personsRescued == 1);
    release(56);
    waitFor("the thanks", () -> player().doorKeyCount == 5);
    nextPage();
    waitFor("play", () -> player().doorKeyCount == 0);
  }

  /** The right soft key pauses and resumes, and so do losing and regaining focus and the phone
   * pausing and resuming the MIDlet. */
  @Test
  public void f_pauseStopsTheClockUntilResumed() throws Exception {
    key(SOFT_BACK);
    waitFor("the pause", () -> GameCanvasBase.phase == 5);
    assertTrue(GameState.pauseShown);
    int time = player().timeLeft;
    // Three seconds paused must leave the clock where it was.
    sleep(3000);
    assertEquals(time, player().timeLeft);
    // The key is sent straight to the canvas, and the resume is checked on the same call with no
    // wait.
    game.keyPressed(SOFT_BACK);
    assertEquals(3, GameCanvasBase.phase);
    // Losing focus pauses at once as well.
    game.hideNotify();
    assertEquals(5, GameCanvasBase.phase);
    game.keyPressed(SOFT_BACK);
    waitFor("the clock", () -> player().timeLeft < time);
    // The phone pauses the MIDlet (its window is minimized) and resumes it: the paused canvas is
    // shown again, paused, and its clock runs on after the soft key.
    MIDletBridge.getMIDletAccess(GameState.midlet).pauseApp();
    // pauseApp then startApp stand for the phone minimizing and restoring the MIDlet.
    MIDletBridge.getMIDletAccess(GameState.midlet).startApp();
    waitFor("the pause", () -> GameCanvasBase.phase == 5);
    game.keyPressed(SOFT_BACK);
    int paused = player().timeLeft;
    waitFor("the clock", () -> player().timeLeft < paused);
    // After the resume the game canvas, not another displayable, is current.
    assertSame(game, Display.getDisplay(GameState.midlet).getCurrent());
  }

  /** The left soft key opens the in-game menu: resume, save (records written) and exit. */
  @Test
  public void g_inGameMenuResumesSavesAndExits() {
    key(SOFT_MENU);
    toScreen(22);
    key(FIRE);
    toScreen(1);
    key(SOFT_MENU);
    toScreen(22);
    key(DOWN);
    key(FIRE);
    toScreen(23);
    // Key 1 confirms the save.
    key(49);
    toScreen(25);
    waitFor("the save", () -> GameCanvasBase.phase == 3);
    // After saving, both the info record and the stage 1 store /st1 exist.
    assertTrue(RecordStorage.hasInfo(true));
    assertTrue(RecordStorage.openStore("/st1", false));
    // The store is closed again so later store calls open their own.
    RecordStorage.closeStore();
    nextPage();
    toScreen(22);
    key(UP);
    key(FIRE);
    toScreen(24);
    key(49);
    toScreen(2);
    // With a save present, the menu preselects Continue, which continueAt relies on.
    waitFor("Continue preselected", () -> GameState.cursorPos == 1);
  }
}
