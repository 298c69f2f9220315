import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import org.junit.Test;

/** The rules the jobs rest on: level files, the record store, stats, fires and texts. */
public class RulesTest extends GameHarness {
  /** Every stage loads, holds exactly the persons it asks for, and its floors are joined both ways. */
  @Test
  public void everyStageHoldsItsPersonsAndStairs() {
    // This covers stages 1 to 6, each floor 32 by 28 tiles.
    for (int stage = 1; stage <= 6; stage++) {
      level().loadLevel(stage, false);
      int floors = player().fireLevels[stage - 1];
      int persons = 0;
      for (int floor = 0; floor < floors; floor++) {
        boolean up = false, down = false;
        for (int x = 0; x < 32; x++)
          for (int y = 0; y < 28; y++) {
            byte tile = level().getTileCount(floor, x, y);
            if (level().isPersonType(tile))
              persons++;
            // Stair tiles are 56 + floor going up and 54 + floor going down, with floor 0-based.
            // On floor 1, for example, up is 57 and down is 55.
            up |= tile == 56 + floor;
            down |= floor > 0 && tile == 54 + floor;
          }
        // Every floor but the top has stairs up, and every floor but the first has stairs down.
        assertEquals("stairs up on stage " + stage + " floor " + (floor + 1), floor < floors - 1, up);
        assertEquals("stairs down on stage " + stage + " floor " + (floor + 1), floor > 0, down);
      }
      // personCounts is indexed by stage minus 1.
      assertEquals("persons on stage " + stage, player().personCounts[stage - 1], persons);
    }
  }

  /** Tile words are three lowercase hex digits, read whole from a stream that gives a byte a read
   * (as a packed jar's may); bit 9 is a wall, and the loader keeps 10 bits. */
  @Test
  public void hexTileWords() {
    LevelLoader loader = level();
    // The digits '3', 'f', 'f' make 0x3ff = 1023, the largest 10-bit value.
    assertEquals(1023, loader.parseHexTriplet((byte) '3', (byte) 'f', (byte) 'f'));
    // The stream hands out at most one byte per read, so readWord must keep reading until a whole
    // word is in.
    loader.input = new ByteArrayInputStream("2007ff".getBytes()) {
      public synchronized int read(byte[] b, int off, int len) {
        return super.read(b, off, Math.min(len, 1));
      }
    };
    assertTrue(loader.readWord());
    // "200" is 0x200 = 512, bit 9 alone.
    assertEquals(512, loader.lastWord);
    assertTrue(loader.readWord());
    // lastWord holds the word as read. Six characters make exactly two words, so the third read
    // meets the end.
    assertEquals(0x7ff, loader.lastWord);
    assertFalse(loader.readWord());
    loader.loadLevel(1, false);
    // After a real load, the corner (0, 0) is a wall and the start (3, 3) is not.
    assertTrue(loader.isSolid(0, 0, 0));
    assertFalse(loader.isSolid(0, 3, 3));
  }

  /** The command letters: two-cell doors with their parts, locks, specials, places; others skipped. */
  @Test
  public void commandLetters() {
    LevelLoader loader = level();
    loader.loadLevel(1, false);
    // Coordinates in the commands are one more than the tile they land on. For example, D at 20 20
    // fills (19, 19) to (20, 20) with tiles 29, 37, 45 and 49.
    loader.input = new ByteArrayInputStream("xD292020\nC012020 J032525?I010203M021011".getBytes());
    // Seven letters give five commands, because x and ? are skipped by readCommand.
    for (int i = 0; i < 5; i++) {
      assertTrue(loader.readCommand());
      loader.applyCommand((byte) 1);
    }
    assertEquals(29, loader.getTileCount(0, 19, 19));
    assertEquals(37, loader.getTileCount(0, 20, 19));
    assertEquals(45, loader.getTileCount(0, 19, 20));
    assertEquals(49, loader.getTileCount(0, 20, 20));
    assertEquals(1, loader.getTileKind(0, 20, 20));
    assertEquals(57, loader.getTileCount(0, 24, 24));
    assertEquals(1, loader.targetX[0]);
    assertEquals(2, loader.targetY[0]);
    assertEquals(9, loader.endX[0]);
    assertEquals(10, loader.endY[0]);
    // The text is used up, so a sixth read fails.
    assertFalse(loader.readCommand());
  }

  /** A saved floor comes back from the record store: objects, fire types and marks. */
  @Test
  public void recordStoreRoundTrip() {
    LevelLoader loader = level();
    GameState.currentLevel = 2;
    loader.loadLevel(2, false);
    loader.setTileCount(1, 5, 6, (byte) 26);
    loader.setTileType(1, 7, 8, 3);
    loader.setTileMarked(1, 7, 8, true);
    RecordStorage.saveLevel((byte) 2);
    // tilesB is copied before reloading from the file replaces it, for comparison after the
    // restore.
    short[][][] tilesB = copy(loader.tilesB);
    loader.loadLevel(2, true);
    // Reloading from the file drops the placed object.
    assertEquals(0, loader.getTileCount(1, 5, 6));
    assertTrue(RecordStorage.loadLevel((byte) 2));
    assertEquals(26, loader.getTileCount(1, 5, 6));
    assertEquals(3, loader.getTileType(1, 7, 8));
    assertTrue(loader.isTileMarked(1, 7, 8));
    // Two floors of stage 2 are compared.
    for (int f = 0; f < 2; f++)
      for (int x = 0; x < 32; x++)
        assertArrayEquals(tilesB[f][x], loader.tilesB[f][x]);
    // Stage 5 is expected to have no saved floors.
    assertFalse(RecordStorage.loadLevel((byte) 5));
    // Info is written with currentLevel 0, and reading it back must then fail.
    GameState.currentLevel = 0;
    RecordStorage.saveInfo(false);
    assertFalse(RecordStorage.loadInfo(false));
  }

  /** Stats grow with the experience level: quota, health, slots, burn damage, spray length. */
  @Test
  public void levelUpStats() {
    player().experienceLevel = 4;
    // recalcStats must run after experienceLevel is set, since the asserts read the stats it
    // derives.
    GameController.stage.recalcStats();
    assertEquals(150, player().experienceNeeded);
    assertEquals(42, player().maxHealth);
    assertEquals(4, player().slotLimit);
    assertEquals(1, player().burnRate);
    assertEquals(7, player().sprayLength);
    player().experienceLevel = 40;
    GameController.stage.recalcStats();
    assertEquals(8, player().slotLimit);
    assertEquals(18, player().sprayLength);
  }

  /** The hose cannot put out a fire of type 2; tool B can, in three hits. */
  @Test
  public void extinguisherMustMatchTheFire() {
    GameController2 stage = GameController.stage;
    GameState.needsReload = 1;
    level().loadLevel(1, false);
    level().setTileType(0, 5, 5, 2);
    // The view sits at the map origin, so target pixels 5 * 16 fall on tile (5, 5).
    player().drawX = player().drawY = 0;
    player().slotStatus[0] = 1;
    player().currentSlot = 0;
    player().targetFireKind = 2;
    stage.setTarget(5 * 16, 5 * 16, (byte) 2);
    // The hose (item 1) on fire type 2 is refused with mode 6 and notice 57.
    assertEquals(6, player().doorKeyCount);
    assertEquals(57, player().noticeText);
    player().slotStatus[0] = 2;
    // The counters are reset so item 2's hits count from zero.
    stage.resetCounters();
    stage.setTarget(5 * 16, 5 * 16, (byte) 2);
    stage.setTarget(5 * 16, 5 * 16, (byte) 2);
    // After two hits the fire is still type 2, and the third hit puts it out.
    assertEquals(2, level().getTileType(0, 5, 5));
    stage.setTarget(5 * 16, 5 * 16, (byte) 2);
    assertEquals(0, level().getTileType(0, 5, 5));
  }

  /** On its tick a fire first grows (marks) and on the next spreads to a free neighbour, whichever
   * half of the tile sheet the floor is drawn from. */
  @Test
  public void firesGrowThenSpread() {
    GameState.needsReload = 1;
    LevelLoader loader = level();
    loader.loadLevel(1, false);
    loader.clearTiles(true);
    for (int x = 0; x < 32; x++)
      for (int y = 0; y < 28; y++)
        loader.tilesA[0][x][y] |= 256;
    player().drawX = player().drawY = 0;
    player().hudPanel.x = player().hudPanel.y = 0;
    int before = burning(loader);
    player().mapX = 1;
    // Both draws start from mapX 1, but spreadPhase is cleared only before the first one. The
    // first draw only marks, and the second spreads.
    player().spreadPhase = false;
    loader.drawMap(GameCanvasBase.graphics, 0, 0);
    // (3, 1) is stage 1's burning tile. Marking it adds no fires.
    assertTrue(loader.isTileMarked(0, 3, 1));
    assertEquals(before, burning(loader));
    player().mapX = 1;
    loader.drawMap(GameCanvasBase.graphics, 0, 0);
    assertTrue(burning(loader) > before);
  }

  /** Play texts show one line a page; dialogs fill their rows; the end of a text reads as -1. */
  @Test
  public void textPaging() {
    String[] page = new String[2];
    TextResourceReader reader = new TextResourceReader(22, 24);
    // A play text shows one line per page, so one line comes back and the second row stays blank.
    assertEquals(1, reader.readLines(page, (byte) 2, true));
    assertArrayEquals(new String[] {"6Who set the fires?", ""}, page);
    reader.readLines(page, (byte) 2, true);
    // -1 reports the last page, whose line is still filled in.
    assertEquals(-1, reader.readLines(page, (byte) 2, true));
    assertEquals("6press fire.", page[0]);
    String[] rows = new String[4];
    reader = new TextResourceReader(32, 20);
    // The whole dialog fits in four rows, so the first fill already returns -1.
    assertEquals(-1, reader.readLines(rows, (byte) 4, false));
    assertArrayEquals(new String[] {"Exit the game?", "", "1: yes", "2: no"}, rows);
    assertEquals(2, player().lineCount);
  }

  static int burning(LevelLoader loader) {
    int n = 0;
    for (int x = 0; x < 32; x++)
      for (int y = 0; y < 28; y++)
        if (loader.getTileType(0, x, y) > 0)
          n++;
    return n;
  }

  static short[][][] copy(short[][][] tiles) {
    // Each row is cloned, because copying only the outer arrays would share rows with the loader.
    short[][][] c = new short[tiles.length][32][];
    for (int f = 0; f < tiles.length; f++)
      for (int x = 0; x < 32; x++)
        c[f][x] = tiles[f][x].clone();
    return c;
  }
}
