/*
 * Saves and loads game data in MIDP record stores, keeping one store open at a time in the shared
 * recordStore field, so each operation opens a store, reads or writes it, and closes it. Level
 * tile data goes to a store named "/st" plus the level number as a sequence of 4-byte records. For
 * each plane there is a heights section and a flags section, each opened by a marker record, and
 * an end marker follows the last plane. Settings go to "/env" and the running game's state to an
 * "/inf" store, each as one record with ID 1, packed big-endian into saveBuffer. Along the way
 * setRecordGroup stores a step number in GameState.loadProgress, which the canvas draws as a
 * progress bar.
 */
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

public final class RecordStorage
{
  /**
   * Holds the reference GameController.player had when this class was initialized; later
   * reassignments of that field are not seen here.
   */
  public static GameData game = GameController.player;
  
  public static RecordStore recordStore;
  
  /**
   * Staging array for one 4-byte tile record; loadLevelRecords replaces it with each array that
   * getRecord returns.
   */
  public static byte[] recordBuffer = new byte[4];
  
  /**
   * Holds the single record of the "/env" store (first 2 bytes) and of the "/inf" stores (all 91
   * bytes).
   */
  public static byte[] saveBuffer = new byte[91];

  /**
   * Returns false instead of throwing, for example when create is false and the store does not
   * exist; on success the store stays open in recordStore until closeStore.
   */
  public static final boolean openStore(String name, boolean create)
  {
    try
    {
      recordStore = RecordStore.openRecordStore(name, create);
      return true;
    }
    catch (Exception e)
    {
      return false;
    }
  }

  public static final void closeStore()
  {
    try
    {
      recordStore.closeRecordStore();
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Record layout is the two index bytes, then the high and low byte of tileData. saveTileHeights
   * passes the column as row, so byte 0 is the first array index after the plane, matching
   * tilesB[plane][byte0][byte1] in the loader. Example: 0x0203 is stored as 2, 3.
   */
  public static final void writeTileRecord(short tileData, byte row, byte col)
  {
    recordBuffer[0] = row;
    recordBuffer[1] = col;
    recordBuffer[2] = (byte)(tileData >> 8 & 0xff);
    recordBuffer[3] = (byte)(tileData & 0xff);
    addRecordBuffer();
  }

  /**
   * Keeps only the low byte of tileData, so values must fit in a byte; also used for the section
   * marker (100) and the end marker (99, 99, 99).
   */
  public static final void writeSmallTileRecord(short tileData, byte row, byte col)
  {
    recordBuffer[0] = row;
    recordBuffer[1] = col;
    recordBuffer[2] = (byte)tileData;
    recordBuffer[3] = 0;
    addRecordBuffer();
  }

  public static final void addRecordBuffer()
  {
    try
    {
      // Each call appends a new record; in a store freshly created by saveLevel these get IDs 1,
      // 2, 3 and so on, the order in which loadLevelRecords reads them back. Failures are ignored.
      recordStore.addRecord(recordBuffer, 0, 4);
    }
    catch (Exception e)
    {
    }
  }

  public static final void saveTileHeights(byte plane)
  {
    for (byte row = 0; row < 28; row++)
    {
      for (byte col = 0; col < 32; col++)
      {
        short tileHeight;
        // Only positive heights are written, and loading sets only the cells it finds, so a cell
        // saved as zero keeps whatever value it had before loading.
        if ((tileHeight = game.spriteRenderer.tilesB[plane][col][row]) > 0)
          writeTileRecord(tileHeight, col, row);
      }
    }
  }

  public static final void saveTileFlags(byte plane)
  {
    for (byte row = 0; row < 28; row++)
    {
      for (byte col = 0; col < 32; col++)
      {
        short tileFlag;
        // Bits 10 to 12 of the tile word; example: 3077 (3 * 1024 + 5) gives flag 3. Only nonzero
        // flags are written.
        if ((tileFlag = (short)(game.spriteRenderer.tilesA[plane][col][row] >> 10 & 7)) > 0)
          writeSmallTileRecord(tileFlag, col, row);
      }
    }
  }

  public static final boolean loadLevelRecords()
  {
    // Record IDs start at 1, the ID of the first record added to a freshly created store.
    short index = 1;
    byte plane = 0;
    // 1 inside a heights section (records go to tilesB), 0 inside a flags section (bits are ORed
    // into tilesA).
    int skip = 0;
    setRecordGroup(3);
    recordBuffer = new byte[4];
    while (true)
    {
      try
      {
        // Reading past the last record throws, which leaves the loop through the catch and returns
        // true.
        recordBuffer = recordStore.getRecord(index);
        // 99,99,99 marks the end of the level data
        if (recordBuffer[0] == 99 && recordBuffer[1] == 99 && recordBuffer[2] == 99)
          break;
        // a 100 marker starts a section: [1] is the plane, [0] == 0 means heights, otherwise flags
        if (recordBuffer[2] == 100)
        {
          plane = recordBuffer[1];
          skip = recordBuffer[0] == 0 ? 1 : 0;
          // Progress grows one step per 8 records and stops at 9; example: record 40 gives 3 + 5 =
          // 8.
          setRecordGroup(3 + GameState.min(index / 8, 6));
        }
        else if (skip != 0)
        {
          // Rebuilds the big-endian short; masking with 255 keeps a negative low byte from setting
          // the high bits.
          game.spriteRenderer.tilesB[plane][recordBuffer[0]][recordBuffer[1]] = (short)((recordBuffer[2] & 255) << 8 | recordBuffer[3] & 255);
        }
        else
        {
          // ORs the 3 flag bits back into bits 10 to 12 without clearing bits already set.
          game.spriteRenderer.tilesA[plane][recordBuffer[0]][recordBuffer[1]] = (short)(game.spriteRenderer.tilesA[plane][recordBuffer[0]][recordBuffer[1]] | (recordBuffer[2] & 7) << 10);
        }
      }
      catch (Exception ex)
      {
        // True here means the end marker was never reached; loadLevel treats it as failure.
        return true;
      }
      index++;
    }
    // Reached only through the end-marker break, meaning the whole level was read.
    return false;
  }

  public static final void deleteStore(String name)
  {
    // Opening without create serves as an existence check; the store is closed first because RMS
    // does not delete an open store.
    if (openStore(name, false))
    {
      closeStore();
      try
      {
        RecordStore.deleteRecordStore(name);
      }
      catch (Exception e)
      {
      }
    }
  }

  public static final void setRecordGroup(int recordId)
  {
    // Only updates the progress value the canvas draws; recordId does not select any record.
    GameState.loadProgress = (byte) recordId;
  }

  public static final void saveLevel(byte level)
  {
    // Example: level 2 gives the store name "/st2".
    String storeName = new String(new StringBuffer().append("/st").append(level).toString());
    setRecordGroup(1);
    // Deleting the old store first makes the new records start again at ID 1, with no leftovers
    // from an earlier save.
    deleteStore(storeName);
    setRecordGroup(3);
    // Replaces any array loadLevelRecords took from getRecord with a fresh 4-byte staging array.
    recordBuffer = new byte[4];
    openStore(storeName, true);
    // level is 1-based, so level 1 reads fireLevels[0] for its number of planes.
    for (byte plane = 0; plane < game.fireLevels[level - 1]; plane++)
    {
      // Progress for plane 0 is 4 then 5, and for plane 1 it is 6 then 7.
      setRecordGroup(4 + plane * 2);
      // Heights marker bytes are 0, plane, 100, 0; the flags marker below starts with 1 instead,
      // which is how the loader tells the two apart.
      writeSmallTileRecord((short)100, (byte) 0, plane);
      saveTileHeights(plane);
      setRecordGroup(4 + plane * 2 + 1);
      writeSmallTileRecord((short)100, (byte) 1, plane);
      saveTileFlags(plane);
    }
    setRecordGroup(9);
    // End-marker bytes 99, 99, 99, 0 stop loadLevelRecords.
    writeSmallTileRecord((short) 99, (byte) 99, (byte) 99);
    closeStore();
  }

  /**
   * Returns true only if the store exists and its records end with the end marker; after a
   * successful open the store is closed on both result paths.
   */
  public static final boolean loadLevel(byte level)
  {
    String storeName;
    if (!openStore(storeName = new String(new StringBuffer().append("/st").append(level).toString()), false))
      return false;
    if (loadLevelRecords())
    {
      closeStore();
      return false;
    }
    closeStore();
    return true;
  }

  public static final void saveEnvironment()
  {
    openStore("/env", true);
    int index = 0;
    saveBuffer[index++] = GameState.boolToByte(GameState.soundEnabled);
    saveBuffer[index++] = GameState.gameSpeed;
    // Writes 2 bytes: the sound flag and then the speed setting.
    writeSaveBuffer((byte) 2);
    closeStore();
  }

  /**
   * Returns false if "/env" does not exist or its record 1 cannot be read, leaving the settings as
   * they were.
   */
  public static final boolean loadEnvironment()
  {
    if (!openStore("/env", false))
      return false;
    boolean loaded;
    if (loaded = readSaveBuffer((byte) 2))
    {
      int index = 0;
      GameState.soundEnabled = GameState.isEqual(saveBuffer[index++], 1);
      GameState.gameSpeed = saveBuffer[index++];
    }
    closeStore();
    return loaded;
  }

  /**
   * Overwrites record 1; if the store has no record 1 yet, the InvalidRecordIDException path adds
   * it, and in an empty store that record gets ID 1. Other failures are ignored.
   */
  public static final void writeSaveBuffer(byte length)
  {
    try
    {
      recordStore.setRecord(1, saveBuffer, 0, length);
    }
    catch (InvalidRecordIDException e)
    {
      try
      {
        recordStore.addRecord(saveBuffer, 0, length);
      }
      catch (Exception ex)
      {
      }
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Copies record 1 into saveBuffer from offset 0; returns false if the record is missing or
   * cannot be read.
   */
  public static final boolean readSaveBuffer(byte length)
  {
    try
    {
      recordStore.getRecord(1, saveBuffer, 0);
      return true;
    }
    catch (Exception e)
    {
      return false;
    }
  }

  /**
   * The store name ends with GameState.boolToByte(resume), so each resume value has its own store.
   * All 91 bytes of saveBuffer are always written. The fixed fields take 61 of them, leaving 30
   * for the three slot arrays (one byte per status and timer entry, two per delay entry). loadInfo
   * must read the fields in exactly this order.
   */
  public static final void saveInfo(boolean resume)
  {
    setRecordGroup(3);
    openStore(new StringBuffer().append("/inf").append(GameState.boolToByte(resume)).toString(), true);
    // Offsets: 0 level, 1 needsReload, 2 to 9 boolean flags, 10 to 14 single-byte values, 15 to 22
    // the two panel positions, 23 currentSlot.
    byte index = 0;
    saveBuffer[index++] = GameState.currentLevel;
    saveBuffer[index++] = GameState.needsReload;
    saveBuffer[index++] = GameState.boolToByte(game.needsOxygen);
    saveBuffer[index++] = GameState.boolToByte(game.isDrawing);
    for (byte i = 0; i < 3; i++)
      saveBuffer[index++] = GameState.boolToByte(game.floorCleared[i]);
    saveBuffer[index++] = GameState.boolToByte(game.isFiring);
    saveBuffer[index++] = GameState.boolToByte(game.isRescuing);
    saveBuffer[index++] = GameState.boolToByte(game.allRescued);
    saveBuffer[index++] = game.redCardCount;
    saveBuffer[index++] = game.drawX;
    saveBuffer[index++] = game.drawY;
    saveBuffer[index++] = game.axCount;
    saveBuffer[index++] = game.fireCount;
    // Each coordinate takes two bytes through writeShort, which returns the next free index.
    index = writeShort(index, game.menuPanel.x);
    index = writeShort(index, game.menuPanel.y);
    index = writeShort(index, game.hudPanel.x);
    index = writeShort(index, game.hudPanel.y);
    setRecordGroup(6);
    saveBuffer[index++] = game.currentSlot;
    for (byte i = 0; i < game.slotStatus.length; i++)
      saveBuffer[index++] = game.slotStatus[i];
    for (byte i = 0; i < game.slotTimers.length; i++)
      saveBuffer[index++] = game.slotTimers[i];
    for (byte i = 0; i < game.slotDelay.length; i++)
      index = (byte) (writeShort(index, game.slotDelay[i]));
    index = writeShort(index, game.health);
    index = writeShort(index, game.experienceLevel);
    index = writeShort(index, game.oxygen);
    index = writeInt(index, game.experience);
    index = writeInt(index, game.timeLeft);
    saveBuffer[index++] = game.waterAmount;
    saveBuffer[index++] = game.personsRescued;
    saveBuffer[index++] = game.hazardCount;
    for (byte i = 0; i < 3; i++)
    {
      saveBuffer[index++] = game.spriteRenderer.startX[i];
      saveBuffer[index++] = game.spriteRenderer.startY[i];
      saveBuffer[index++] = game.spriteRenderer.targetX[i];
      saveBuffer[index++] = game.spriteRenderer.targetY[i];
    }
    for (byte i = 0; i < 2; i++)
    {
      saveBuffer[index++] = game.spriteRenderer.endX[i];
      saveBuffer[index++] = game.spriteRenderer.endY[i];
      saveBuffer[index++] = game.spriteRenderer.altX[i];
      saveBuffer[index++] = game.spriteRenderer.altY[i];
    }
    setRecordGroup(9);
    writeSaveBuffer((byte) 91);
    closeStore();
  }

  /**
   * Returns false if the store or its record is missing, or if the level values fail the range
   * check.
   */
  public static final boolean loadInfo(boolean resume)
  {
    if (!openStore(new StringBuffer().append("/inf").append(GameState.boolToByte(resume)).toString(), false))
      return false;
    boolean loaded;
    if (loaded = readSaveBuffer((byte) 91))
    {
      byte index = 0;
      GameState.currentLevel = saveBuffer[index++];
      GameState.needsReload = saveBuffer[index++];
      // Checked before anything else is restored, so a rejected record leaves game unchanged,
      // although currentLevel and needsReload already hold the values read.
      if ((GameState.currentLevel < 1 || GameState.currentLevel > 9) || (GameState.needsReload < 1 || GameState.needsReload > 3))
      {
        closeStore();
        return false;
      }
      // Any positive byte counts as true.
      game.needsOxygen = saveBuffer[index++] > 0;
      game.isDrawing = saveBuffer[index++] > 0;
      for (byte i = 0; i < 3; i++)
        game.floorCleared[i] = saveBuffer[index++] > 0;
      game.isFiring = saveBuffer[index++] > 0;
      game.isRescuing = saveBuffer[index++] > 0;
      game.allRescued = saveBuffer[index++] > 0;
      game.redCardCount = saveBuffer[index++];
      game.drawX = saveBuffer[index++];
      game.drawY = saveBuffer[index++];
      game.axCount = saveBuffer[index++];
      game.fireCount = saveBuffer[index++];
      game.menuPanel.x = readShort(index);
      index += 2;
      game.menuPanel.y = readShort(index);
      index += 2;
      game.hudPanel.x = readShort(index);
      index += 2;
      game.hudPanel.y = readShort(index);
      index += 2;
      game.currentSlot = saveBuffer[index++];
      for (byte i = 0; i < game.slotStatus.length; i++)
        game.slotStatus[i] = saveBuffer[index++];
      for (byte i = 0; i < game.slotTimers.length; i++)
        game.slotTimers[i] = saveBuffer[index++];
      for (byte i = 0; i < game.slotDelay.length; i++)
      {
        game.slotDelay[i] = readShort(index);
        index += 2;
      }
      game.health = readShort(index);
      index += 2;
      game.experienceLevel = readShort(index);
      index += 2;
      game.oxygen = readShort(index);
      index += 2;
      game.experience = readInt(index);
      index += 4;
      game.timeLeft = readInt(index);
      index += 4;
      game.waterAmount = saveBuffer[index++];
      game.personsRescued = saveBuffer[index++];
      game.hazardCount = saveBuffer[index++];
      for (byte i = 0; i < 3; i++)
      {
        game.spriteRenderer.startX[i] = saveBuffer[index++];
        game.spriteRenderer.startY[i] = saveBuffer[index++];
        game.spriteRenderer.targetX[i] = saveBuffer[index++];
        game.spriteRenderer.targetY[i] = saveBuffer[index++];
      }
      for (byte i = 0; i < 2; i++)
      {
        game.spriteRenderer.endX[i] = saveBuffer[index++];
        game.spriteRenderer.endY[i] = saveBuffer[index++];
        game.spriteRenderer.altX[i] = saveBuffer[index++];
        game.spriteRenderer.altY[i] = saveBuffer[index++];
      }
    }
    closeStore();
    return loaded;
  }

  /**
   * Only checks that the store can be opened without creating it; its record is not read.
   */
  public static final boolean hasInfo(boolean resume)
  {
    if (!openStore(new StringBuffer().append("/inf").append(GameState.boolToByte(resume)).toString(), false))
      return false;
    closeStore();
    return true;
  }

  /**
   * Keeps the low 8 bits; example: 0x1FF gives 0xFF, which is stored as -1.
   */
  public static final byte toByte(int value)
  {
    return (byte)(value & 0xFF);
  }

  /**
   * Writes big-endian and returns the index after the two bytes; example: 0x1234 at index 15
   * stores 0x12, 0x34 and returns 17.
   */
  public static final byte writeShort(byte index, short value)
  {
    saveBuffer[index++] = toByte(value >> 8);
    saveBuffer[index++] = toByte(value);
    return index;
  }

  public static final byte writeInt(byte index, int value)
  {
    saveBuffer[index++] = toByte(value >> 24);
    saveBuffer[index++] = toByte(value >> 16);
    saveBuffer[index++] = toByte(value >> 8);
    saveBuffer[index++] = toByte(value);
    return index;
  }

  /**
   * The masks stop sign extension: bytes 0xFF, 0x80 give 0xFF80, which the cast turns into -128.
   */
  public static final short readShort(byte index)
  {
    return (short)(saveBuffer[index] << 8 & 65280 | saveBuffer[index + 1] & 255);
  }

  /**
   * Same big-endian rebuild for 4 bytes; each byte is masked into its own 8-bit lane so negative
   * bytes do not spill into higher ones.
   */
  public static final int readInt(byte index)
  {
    return saveBuffer[index] << 24 & -16777216 | saveBuffer[index + 1] << 16 & 16711680 | saveBuffer[index + 2] << 8 & 65280 | saveBuffer[index + 3] & 255;
  }
}
