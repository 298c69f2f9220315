import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Continue with and without a saved game, and New game over a saved one. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveTest extends GameHarness {
  /**
   * This expects a store with no saved game from any earlier class in this JVM.
   */
  @Test
  public void a_continueWithoutASaveSaysSoAndStartsANewGame() {
    assertFalse(RecordStorage.hasInfo(true));
    toMenu();
    // Down moves from New game to Continue.
    key(DOWN);
    key(FIRE);
    toScreen(26);
    waitFor("the text", () -> player().stageNames != null);
    assertEquals("There is no saved", player().stageNames[0]);
    nextPage();
    toScreen(3);
  }

  /** A game saved on floor 2 of stage 2 comes back on that floor and place, with its inventory and map. */
  @Test
  public void b_continueLoadsTheSavedStageAndState() {
    // Stage 2, floor 2 at (12, 4), with item 2 (stock 99) in slot 0 and item 7 (stock 1) in slot
    // 1.
    continueAt(2, 2, 12, 4, 2, 99, 7, 1);
    assertEquals(2, GameState.currentLevel);
    assertEquals(2, GameState.needsReload);
    assertEquals(12, tileX());
    assertEquals(4, tileY());
    assertEquals(7, player().slotStatus[1]);
    assertEquals(5, player().personTotal);
    // Tile (11, 4) of floor 2 holds object 37 with kind 1, the locked door beside him.
    assertEquals(37, level().getTileCount(1, 11, 4));
    assertEquals(1, level().getTileKind(1, 11, 4));
  }

  @Test
  public void c_newGameOverASavedGameAsksFirst() {
    toMenu();
    key(UP);
    key(FIRE);
    toScreen(16);
    waitFor("the question", () -> player().stageNames != null);
    assertEquals("A saved game is", player().stageNames[0]);
    // Key 2 answers no and keeps the save, while key 1 below starts over.
    key(50);
    toScreen(2);
    key(UP);
    key(FIRE);
    toScreen(16);
    key(49);
    toScreen(3);
  }
}
