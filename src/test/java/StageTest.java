import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Jobs inside a stage, each from a saved game that puts the firefighter where the job is. */
public class StageTest extends GameHarness {
  /** Room A1 of stage 1: its wall stops him; walking on through its door scrolls the view. */
  @Test
  public void walkingStopsAtWallsAndScrollsTheView() {
    // He starts at (2, 5). Walking left must stop at x 1, beside the wall.
    continueAt(1, 1, 2, 5);
    int least = tileX();
    press(52);
    for (int i = 0; i < 30; i++) {
      sleep(50);
      // The smallest x over 1.5 s of holding key 4 is kept, so a step into the wall and back would
      // be caught.
      least = Math.min(least, tileX());
    }
    release(52);
    assertEquals(1, least);
    // The view stays at the left edge.
    assertEquals(0, player().drawX);
    key(56);
    press(54);
    waitFor("the view to scroll right", () -> player().drawX > 0);
    release(54);
    // The first scroll moves the view 8 tiles.
    assertEquals(8, player().drawX);
  }

  /** Stage 1's medicine fills the free third slot; with three slots taken it stays on the floor. */
  @Test
  public void itemsFillASlotUntilTheInventoryIsFull() {
    // With two slots taken, the medicine (object 25 at (18, 1)) goes into slot 2.
    continueAt(1, 1, 18, 3, 1, 99, 2, 99);
    press(50);
    waitFor("the medicine", () -> player().slotStatus[2] == 6);
    release(50);
    assertEquals(1, player().slotDelay[2]);
    // Item 5 holds the third slot, so the pickup is refused with notice 64 and object 25 stays on
    // the floor.
    continueAt(1, 1, 18, 3, 1, 99, 2, 99, 5, 1);
    press(50);
    waitFor("the refusal", () -> player().doorKeyCount == 6);
    release(50);
    assertEquals(64, player().noticeText);
    assertEquals(25, level().getTileCount(0, 18, 1));
    assertEquals(5, player().slotStatus[2]);
  }

  /** The blue card, chosen on the status screen, unlocks the blue door of stage 2; 9 opens it. */
  @Test
  public void aCardOpensItsLockedDoor() {
    continueAt(2, 2, 12, 4, 2, 99, 7, 1);
    // Key 4 faces the door and key 9 uses it, which is refused without the card.
    key(52);
    key(57);
    waitFor("the refusal", () -> player().doorKeyCount == 6);
    assertEquals(1, level().getTileKind(1, 11, 4));
    key(FIRE);
    toEquipmentTab();
    // Key 8 moves to slot 1, the card, and fire chooses it.
    key(56);
    key(FIRE);
    waitFor("the card chosen", () -> player().currentSlot == 1 && player().doorKeyCount == 0);
    key(57);
    waitFor("unlocked", () -> level().getTileKind(1, 11, 4) == 0);
    // Unlocking uses up the card's single stock.
    assertEquals(0, player().slotDelay[1]);
    waitFor("the message", () -> player().doorKeyCount == 6);
    key(FIRE);
    // Fire closes the message, and a second 9 opens the unlocked door.
    key(57);
    waitFor("the door to open", () -> level().getTileCount(1, 11, 4) == 0);
  }

  /** The ax, picked with #, takes the obstacle before room B1 of stage 4 down in seven swings. */
  @Test
  public void theAxClearsItsObstacle() {
    continueAt(4, 2, 15, 11, 1, 99, 4, 1);
    key(50);
    // Key # (code 35) picks the ax in slot 1.
    key(35);
    waitFor("the ax picked", () -> player().currentSlot == 1);
    // Each of the first six swings raises the obstacle's stage by one, and the seventh clears the
    // way.
    for (int swing = 1; swing <= 6; swing++) {
      // The swing number is copied into an effectively final local for the lambda.
      int stage = swing;
      key(57);
      waitFor("swing " + swing, () -> level().getTileStage(1, 15, 9) == stage);
    }
    key(57);
    waitFor("the way clear", () -> level().getTileCount(1, 15, 10) == 0);
  }

  /** Key 0 opens the status screen; 4/6 turn its tabs; medicine restores health. */
  @Test
  public void statusScreenTabsAndMedicine() {
    continueAt(1, 1, 3, 3, 1, 99, 2, 99, 6, 1);
    // Health is lowered so the medicine's gain shows, from 10 to 20.
    player().health = 10;
    key(48);
    waitFor("the status screen", () -> player().doorKeyCount == 3);
    // difficulty holds the status tab, 0 to 2. The screen opens on whichever tab was last shown.
    int tab = player().difficulty;
    key(54);
    waitFor("the next tab", () -> player().difficulty == (tab + 1) % 3);
    key(52);
    key(52);
    // Two steps back from tab + 1 reach tab - 1, which is (tab + 2) % 3.
    waitFor("the tab before, wrapping", () -> player().difficulty == (tab + 2) % 3);
    // Tab 1 is the equipment tab.
    for (int i = 0; i < 3 && player().difficulty != 1; i++)
      key(54);
    // Two downs reach slot 2, the medicine.
    key(56);
    key(56);
    key(FIRE);
    waitFor("the medicine", () -> player().health == 20);
    assertEquals(0, player().slotStatus[2]);
    key(FIRE);
    waitFor("play", () -> player().doorKeyCount == 0);
  }

  /** On the equipment tab the menu key turns drop mode on and off; 5 then puts the chosen item on
   * the floor two tiles from the firefighter, on the tile he faces when the other three are taken. */
  @Test
  public void dropModePutsAnItemOnTheFloor() {
    continueAt(1, 1, 3, 3, 1, 99, 2, 99, 6, 2);
    toEquipmentTab();
    key(MENU);
    key(MENU);
    // Two presses leave drop mode off, so it starts off here.
    assertFalse(player().dropMode);
    key(MENU);
    assertTrue(player().dropMode);
    key(56);
    key(56);
    key(FIRE);
    waitFor("play", () -> player().doorKeyCount == 0);
    // There are two medicines, so one drop leaves stock 1.
    assertEquals(1, player().slotDelay[2]);
    int dropped = 0;
    // Exactly one of the four tiles two away, one in each direction, holds the dropped object.
    for (int d = -2; d <= 2; d += 4)
      dropped += (level().getTileCount(0, tileX() + d, tileY()) == 25 ? 1 : 0) + (level().getTileCount(0, tileX(), tileY() + d) == 25 ? 1 : 0);
    assertEquals(1, dropped);
    byte[] facing = player().directionOffsets[player().waterAmount];
    for (byte[] d : player().directionOffsets)
      if (d != facing && level().getTileCount(0, tileX() + 2 * d[0], tileY() + 2 * d[1]) == 0)
        level().setTileCount(0, tileX() + 2 * d[0], tileY() + 2 * d[1], (byte) 22);
    toEquipmentTab();
    key(FIRE);
    waitFor("play", () -> player().doorKeyCount == 0);
    assertEquals(0, player().slotStatus[2]);
    // The second drop empties slot 2 and lands on the faced tile.
    assertEquals(25, level().getTileCount(0, tileX() + 2 * facing[0], tileY() + 2 * facing[1]));
  }

  /** Key 7 shows the floor map, any key closes it; the map item shows the whole floor. */
  @Test
  public void mapScreen() {
    continueAt(4, 1, 14, 4, 1, 99);
    key(55);
    waitFor("the map", () -> player().doorKeyCount == 4);
    key(FIRE);
    waitFor("play", () -> player().doorKeyCount == 0);
    assertTrue(!player().isDrawing);
    // Key 2 walks up onto the map item.
    press(50);
    waitFor("the map item", () -> player().isDrawing);
    release(50);
  }

  /** Stairs on floor 1 of stage 2 lead up to floor 2, and its stairs lead back down. */
  @Test
  public void stairsChangeFloorAndBack() {
    // (25, 24) is the arrival tile of the stairs on both floors.
    continueAt(2, 1, 25, 24, 2, 99);
    press(54);
    waitFor("floor 2", () -> GameState.needsReload == 2);
    release(54);
    waitFor("the arrival", () -> tileX() == 25 && tileY() == 24);
    // Key 4 comes first, then key 6 is held to walk back onto the stairs.
    key(52);
    press(54);
    waitFor("floor 1", () -> GameState.needsReload == 1);
    release(54);
    waitFor("the arrival", () -> tileX() == 25 && tileY() == 24);
  }

  /** Opens the status screen with 0 and turns its tabs with 6 from the one last shown to the equipment tab. */
  static void toEquipmentTab() {
    key(48);
    waitFor("the status screen", () -> player().doorKeyCount == 3);
    // Tabs are turned only forward, at most three times, which is one full turn.
    for (int i = 0; i < 3 && player().difficulty != 1; i++)
      key(54);
  }
}
