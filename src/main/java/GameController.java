/**
 * Drives the game's screen state machine and level setup. update runs once per frame: it commits a
 * pending nextScreen through updateGameState and loadLevelImage, dispatches the current screenId
 * to the shared stage object, then advances the fade and the input delay. keyPressed and
 * keyReleased store lastKeyCode and lastGameAction in GameState, then turn them into screen
 * changes by setting nextScreen, which the next update picks up. Level setup runs loadLevel, then
 * resetState and beginStage. startLevel resets per-attempt values when screen 3 is entered, unless
 * blueCardCount is 31. All state lives in static GameState fields and the shared player and stage
 * objects.
 */
public final class GameController
    extends GameCanvasBase
{

  /**
   * Created lazily by loadResources, so repeated loads reuse the same instance.
   */
  public static GameController2 stage;
  /**
   * Shared game data read and written by the level and screen logic; it must be assigned before
   * update or any key handler runs.
   */
  public static GameData player;

  public final void loadResources()
  {
    if (stage == null)
    {
      stage = new GameController2();
    }

    // Graphics are bound on every call, even when stage already existed.
    ScreenDrawer.bindGraphics();
  }

  /**
   * Resets per-attempt counters and timers; recalcStats must run before health is copied from
   * maxHealth.
   */
  public final void startLevel()
  {
    GameState.needsReload = 1;
    player.burnRate = 0;
    player.blueCardCount = 0;
    player.experienceLevel = 0;

    stage.recalcStats();

    player.health = player.maxHealth;
    player.experience = 0;

    // Each slot timer is zeroed so no timer value carries over into the new attempt.
    for (byte slot = 0; slot < player.slotTimers.length; slot++)
    {
      player.slotTimers[slot] = 0;
    }
  }

  /**
   * Prepares the level in GameState.currentLevel, which must be 1 or more because several
   * per-level arrays are read at currentLevel - 1; it ends by calling beginStage.
   */
  public final void loadLevel()
  {
    player.speedUp = false;
    player.isDrawing = false;

    stage.resetCounters();

    player.redCardCount = 0;
    player.allRescued = false;

    // A floor starts uncleared only on even levels, and only for indexes below fireLevels for the
    // level. Level 2 with fireLevels[1] = 2 leaves floors 0 and 1 uncleared and floor 2 cleared,
    // while every floor on an odd level starts cleared.
    for (byte index = 0; index < 3; index++)
    {
      if (player.fireLevels[GameState.currentLevel - 1] - 1 >= index && !GameState.isOdd(GameState.currentLevel))
      {
        player.floorCleared[index] = false;
      }
      else
      {
        player.floorCleared[index] = true;
      }
    }

    resetState();

    player.spriteRenderer.loadLevel((int) GameState.currentLevel, false);
    player.timeLeft = player.stageTimes[GameState.currentLevel - 1];
    player.personsRescued = 0;
    player.currentSlot = 0;

    for (byte index = 0; index < player.slotStatus.length; index++)
    {
      player.slotStatus[index] = 0;
      player.slotDelay[index] = 0;
    }

    switch (GameState.currentLevel)
    {
      // Level 1 has no break, so it gets addResource(1, 0) and then addResource(2, 99); levels 2
      // and 3 get only the second call, and later levels only the first.
      case 1:
        stage.addResource(1, 0);

      case 2:
      case 3:
        stage.addResource(2, 99);
        break;

      default:
        stage.addResource(1, 0);
        break;
    }

    // Only level 3 uses oxygen, which starts at 50; other levels hold 0.
    player.needsOxygen = GameState.currentLevel == 3;
    player.oxygen = (short) (player.needsOxygen ? 50 : 0);

    beginStage();
  }

  public final void beginStage()
  {
    // The text is the level number plus one, e.g. level 2 sets fireCount and blueCardCount to 3.
    queueText((int) GameState.currentLevel + 1, 10);
    // With inputDelay at 12, keyPressed ignores keys for 12 update calls, since update lowers it
    // by one per call.
    player.stage = 11;
    GameState.inputDelay = 12;
  }

  public final void queueText(int text, int delay)
  {
    player.axCount = (byte) delay;
    player.blueCardCount = player.fireCount = (byte) text;
  }

  /**
   * Resets the per-attempt flags and counters. framesPerSecond restarts at 10 on each call, so the
   * speed bonus below is never added twice.
   */
  public final void resetState()
  {
    player.stageCleared = false;
    player.flashOn = false;
    player.hazardCount = 0;
    player.dropMode = false;

    stage.computeLimit();

    player.personTotal = player.personCounts[GameState.currentLevel - 1];

    stage.recalcStats();

    player.pressure = 0;
    player.isFiring = false;
    player.isRescuing = false;
    player.hoseRefilling = false;
    player.spraying = false;
    player.clockFrames = 0;
    player.doorKeyCount = 0;
    player.extraCount = 0;
    player.framesPerSecond = 10;

    // Each speed step above 3 adds 2 to framesPerSecond, e.g. speed 5 gives 14.
    if (GameState.gameSpeed > 3 && GameState.repeatSound)
    {
      player.framesPerSecond += (GameState.gameSpeed - 3) * 2;
    }
  }

  // ==================
  public final boolean startLoading(boolean mode)
  {
    // Returns true when no saved record exists for mode, telling the caller there is nothing to
    // load. Otherwise it sets slotIndex to 1 to mark a load in progress, sets phase to 4, starts a
    // LoadThread and returns false.
    if (!RecordStorage.hasInfo(mode))
    {
      return true;
    }
    else
    {
      phase = 4;

      GameState.slotIndex = 1;

      player.loadThread = new LoadThread((byte) 1, mode);
      player.loadThread.start();

      return false;
    }
  }

  // levelImage
  public final void loadLevelImage()
  {
    // Only screens 1 and 4 need a level image. The cached image is reloaded from /n/ plus
    // levelImageKey only when none is loaded or the key changed, so returning to the same level
    // skips the load.
    switch (GameState.nextScreen)
    {
      case 1:
      case 4:
        if (GameState.levelImage == null || GameState.loadedLevelKey != levelImageKey())
        {
          GameState.levelImage = DrawUtil.loadImage("/n/" + levelImageKey());
          GameState.loadedLevelKey = levelImageKey();
        }
        break;

      default:
        break;
    }
  }

  public final byte levelImageKey()
  {
    // Screen 4 always uses key 7. Otherwise levels 1, 5 and 6 share key 5 and other levels use
    // level + 4: level 2 gives 6, and level 3 gives 7, the same key as screen 4.
    return (byte) (GameState.nextScreen == 4 ? 7 : GameState.currentLevel != 1 && GameState.currentLevel != 5 && GameState.currentLevel != 6 ? GameState.currentLevel + 4 : 5);
  }

  /**
   * Runs once per transition, before screenId takes the value of nextScreen. Assigning nextScreen
   * here redirects the transition, because update copies nextScreen into screenId after this
   * returns.
   */
  public final void updateGameState()
  {
    stage.stopSound();

    // Leaving screen 13 restarts play at level 1.
    switch (GameState.screenId)
    {
      case 13:
        GameState.currentLevel = 1;
        GameState.needsReload = 1;
        break;

      default:
        break;
    }

    switch (GameState.nextScreen)
    {
      case 12:
        player.pressure = 0;
        break;

      case 1:
        // While a load runs, slotIndex stays 1 and this returns early. update then also returns,
        // so the transition is retried on each call until slotIndex changes.
        if (GameState.slotIndex == 1)
        {
          return;
        }

        if (GameState.screenId == 2 && GameState.cursorPos == 1)
        {
          // && binds tighter than ||, so this goes to screen 26 when slotIndex is 3, or when
          // slotIndex is 0 and startLoading finds no saved record. If a record exists,
          // startLoading sets slotIndex to 1 and the next check returns.
          if (GameState.slotIndex == 3 || GameState.slotIndex == 0 && startLoading(true))
          {
            GameState.nextScreen = 26;
            player.blueCardCount = 42;
            phase = 3;
            return;
          }

          if (GameState.slotIndex == 1)
          {
            return;
          }

          // With slotIndex 2, counters are reset and inGame is set first, so loadLevel below is
          // skipped; slotIndex then goes back to 0.
          if (GameState.slotIndex == 2)
          {
            stage.resetCounters();

            player.inGame = true;
            GameState.slotIndex = 0;
          }
        }

        // loadLevel runs only when no game is in progress, so coming back to screen 1 with inGame
        // set resumes the current level.
        if (!player.inGame)
        {
          loadLevel();

          player.inGame = true;
        }

        stage.changeMode(0);

        break;

      case 2:
        player.inGame = false;
        player.stage = 0;
        break;

      case 28:
        // Screen 28 never becomes current: saving starts and the transition is redirected to
        // screen 25.
        startSaving();

        GameState.nextScreen = 25;

        player.blueCardCount = 41;
        break;

      case 0:
        player.blueCardCount = 0;
        player.inGame = false;

        RecordStorage.loadEnvironment();

        stage.playSound(2);
        return;

      case 3:
        // blueCardCount 31 skips startLevel, which keeps the current health and counters.
        if (player.blueCardCount != 31)
        {
          startLevel();
        }

        stage.loopSound(3);

        break;

      case 15:
      case 16:
      case 17:
      case 19:
      case 23:
      case 24:
      case 25:
      case 26:
      case 27:
        // Maps the screen to a blueCardCount. Screen 16 gives 44, screens up to 17 add 17 (15
        // gives 32, 17 gives 34) and higher ones add 16 (19 gives 35, 27 gives 43). These match
        // the 41 and 42 set directly for screens 25 and 26 elsewhere in this method.
        player.blueCardCount = (byte) (GameState.nextScreen == 16 ? 44
            : GameState.nextScreen == 35 ? 49
            : GameState.nextScreen == 34 ? 48 : GameState.nextScreen == 33 ? 47 : GameState.nextScreen == 32 ? 46 : GameState.nextScreen <= 17 ? GameState.nextScreen + 17 : GameState.nextScreen + 16);

        break;

      case 4:
        // Screen 4 switches to level 3 and loads its sprites with the true flag; loadLevelImage
        // then uses key 7 for this screen.
        GameState.currentLevel = 3;
        GameState.needsReload = 1;

        player.spriteRenderer.loadLevel((int) GameState.currentLevel, true);

        player.drawY = (byte) (4 + GameState.boolToByte(false));
        player.blueCardCount = 20;
        break;

      case 13:
        stage.loopSound(4);

        player.blueCardCount = 1;
        break;

      default:
        break;
    }
  }

  // ================================
  // screen controller
  public final void update()
  {
    // A pending screen change is committed only here, at the start of a frame, so handlers that
    // set nextScreen take effect on the next update.
    if (GameState.nextScreen != GameState.screenId)
    {
      updateGameState();

      if (GameState.slotIndex == 1)
      {
        return;
      }

      loadLevelImage();

      // A new screen ignores keys for at least two updates, unless blueCardCount is 39, the value
      // screen 23 gets from updateGameState.
      if (player.blueCardCount != 39 && GameState.inputDelay < 2)
      {
        GameState.inputDelay = 2;
      }

      GameState.needsRedraw = true;
      GameState.screenId = GameState.nextScreen;
      GameState.advanceRequested = false;
      GameState.paused = false;
      GameState.fireLatched = false;

      // On screen 2 the cursor starts on item 1 when a saved record exists; updateGameState treats
      // that item on screen 2 as loading.
      if (GameState.screenId == 2 && RecordStorage.hasInfo(true))
      {
        GameState.cursorPos = 1;
      }
      else
      {
        GameState.cursorPos = 0;
      }

      GameState.lastKeyCode = 0;

      stage.releasePanel();

      player.stageNames = null;
      player.hoseLevel = 0;
      player.idleFrames = 0;
    }

    // --------

    switch (GameState.screenId)
    {
      case 2:
      case 8:
      case 22:
        stage.drawCursor();
        break;

      case 0:
        stage.renderFrame();
        break;

      case 1:
        stage.tick();
        break;

      case 11:
        // Reached from screen 15 by pressing 1; it marks the program as exiting and stops the
        // controller's thread.
        GameState.exiting = true;
        GameState.controller.stopThread();
        break;

      default:
        break;

      case 3:
      case 4:
      case 13:
      case 15:
      case 16:
      case 17:
      case 19:
      case 23:
      case 24:
      case 25:
      case 26:
      case 27:
      case 30:
        stage.updateFrame();

        // Screen 27 lasts a single frame before moving to 28, where updateGameState starts saving.
        if (GameState.screenId == 27)
        {
          GameState.nextScreen = 28;
        }

        break;

      case 12:
        stage.showMessage();
        break;
    }

    updateFade();

    // inputDelay counts down by one per update and stops at 0.
    GameState.inputDelay = (byte) GameState.subClamped(GameState.inputDelay, 1, 0);
    // blink flips on every update, giving a two-frame on/off cycle.
    player.blink = GameState.not(player.blink);
  }

  public final void updateFade()
  {
    // fadeFrames counts the remaining frames; nothing is drawn when it is 0 or less.
    if (player.fadeFrames <= 0)
    {
      return;
    }

    DrawUtil.drawBackground(graphics);

    switch (player.fadeType)
    {
      case 2:
      case 3:
        // Stripe size shrinks for type 2 and grows for type 3. With 8 frames left, type 2 gives 8
        // / 2 = 4 and type 3 gives 4 - 4 = 0; with 2 frames left they give 1 and 3.
        drawStripes((byte) (GameState.boolToByte(player.fadeType == 2) * player.fadeFrames / 2 + GameState.boolToByte(player.fadeType == 3) * (4 - player.fadeFrames / 2)), 0);

      default:
        break;
    }

    player.fadeFrames--;

    // A type-3 fade that ends after a cleared stage advances play. Level 6 goes to screen 4. Any
    // other level moves to the next level and sets screenId to -1, so the next update sees a
    // change even though nextScreen is already 1.
    if (player.stageCleared)
    {
      if (player.fadeFrames == 0 && player.fadeType == 3)
      {
        player.inGame = false;

        if (GameState.currentLevel == 6)
        {
          GameState.nextScreen = 4;
        }
        else
        {
          GameState.currentLevel++;
          GameState.needsReload = 1;
          GameState.nextScreen = 1;
          GameState.screenId = -1;
        }
      }
    }
  }

  /**
   * Draws four full-width bands that start tileSize / 2 apart. Each is tileSize / 2 / 4 * size
   * tall, so with tileSize 16 a size of 4 fills each band to 8 pixels and a size of 0 draws
   * nothing.
   */
  public final void drawStripes(byte size, int color)
  {
    for (byte row = 0; row < 4; row++)
    {
      DrawUtil.setRect(DrawUtil.tmpRect, 0, GameState.tileSize / 2 * row, GameState.viewport.width, GameState.tileSize / 2 / 4 * size);
      DrawUtil.drawRectColor(graphics, DrawUtil.tmpRect, color);
    }
  }

  /**
   * Stores the decoded key in hoseLevel, which update clears to 0 on every screen change.
   */
  public final void updateAction()
  {
    player.hoseLevel = detectKeyAction();
  }

  // true only when the cursor did not move and select is pressed
  public final boolean isActionAllowed(int key)
  {
    // key is passed on as the upper wrap limit for cursorPos.
    if (!isActionHeld(key))
    {
      if (!isSelectPressed())
      {
        return false;
      }

      return true;
    }

    return false;
  }

  /**
   * Soft key codes come from KeyChecks as fixed negative values.
   */
  public final boolean isLeftSoftKey()
  {
    if (GameState.lastKeyCode == KeyChecks.leftSoftKey(this))
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  public final boolean isRightSoftKey()
  {
    if (GameState.lastKeyCode == KeyChecks.rightSoftKey(this))
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  public final boolean isStar()
  {
    if (GameState.lastKeyCode == KEY_STAR)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  public final boolean isHash()
  {
    if (GameState.lastKeyCode == KEY_POUND)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  public final boolean isZero()
  {
    if (GameState.lastKeyCode == KEY_NUM0)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  public final boolean isOne()
  {
    if (GameState.lastKeyCode == KEY_NUM1)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  public final boolean isSeven()
  {
    if (GameState.lastKeyCode == KEY_NUM7)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  public final boolean isNine()
  {
    if (GameState.lastKeyCode == KEY_NUM9)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  public final boolean isOkPressed()
  {
    return isSelectPressed();
  }

  public final boolean isSelectPressed()
  {
    // Select is keypad 5, or any negative key code whose game action is FIRE.
    if (GameState.lastKeyCode != KEY_NUM5 && !KeyChecks.isFire(this))
    {
      return false;
    }
    else
    {
      return true;
    }
  }

  public final boolean isDirectionKey()
  {
    // Only the numeric keys 2, 8, 4 and 6 count; direction game actions are not checked here.
    if (!isKeyTwo() && !isKeyEight() && !isKeyFour() && !isKeySix())
    {
      return false;
    }
    else
    {
      return true;
    }
  }

  public final boolean isMenuKey()
  {
    if (GameState.lastKeyCode == KeyChecks.menuKey(this))
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  public final boolean isUpAction()
  {
    // Direction actions match only negative key codes, so a keypad digit mapped to UP is not
    // matched here.
    return KeyChecks.isUp(this);
  }

  public final boolean isDownAction()
  {
    return KeyChecks.isDown(this);
  }

  public final boolean isLeftAction()
  {
    return KeyChecks.isLeft(this);
  }

  public final boolean isRightAction()
  {
    return KeyChecks.isRight(this);
  }

  public final boolean isKeyTwo()
  {
    if (GameState.lastKeyCode == KEY_NUM2)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  public final boolean isKeyEight()
  {
    if (GameState.lastKeyCode == KEY_NUM8)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  public final boolean isKeyFour()
  {
    if (GameState.lastKeyCode == KEY_NUM4)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  public final boolean isKeySix()
  {
    if (GameState.lastKeyCode == KEY_NUM6)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  public final byte detectKeyAction()
  {
    // Checks run in a fixed order and the first match wins. Numeric keys give 1 to 6, 13 and 15,
    // select gives 12, and direction game actions give 18 to 21, so keypad 8 yields 1 while a DOWN
    // action key yields 18. A result of 0 means no listed key.
    if (isKeyEight())
    {
      return 1;
    }

    if (isKeyTwo())
    {
      return 2;
    }

    if (isKeyFour())
    {
      return 3;
    }

    if (isKeySix())
    {
      return 4;
    }

    if (isNine())
    {
      return 5;
    }

    if (isOne())
    {
      return 6;
    }

    if (isOkPressed())
    {
      return 12;
    }

    if (isZero())
    {
      return 13;
    }

    if (isLeftSoftKey())
    {
      return 14;
    }

    if (isSeven())
    {
      return 15;
    }

    if (isMenuKey())
    {
      return 17;
    }

    if (isDownAction())
    {
      return 18;
    }

    if (isUpAction())
    {
      return 19;
    }

    if (isLeftAction())
    {
      return 20;
    }

    if (isRightAction())
    {
      return 21;
    }

    if (isStar())
    {
      return 22;
    }

    if (isHash())
    {
      return 23;
    }

    if (isRightSoftKey())
    {
      return 28;
    }

    return 0;
  }

  // === keyReleased
  public final void keyReleased(int keycode)
  {
    // The released key overwrites lastKeyCode so the key tests below see it. On screen 1,
    // releasing select sets selectReleased and releasing a numeric direction key sets
    // stopRequested.
    GameState.lastKeyCode = keycode;
    GameState.lastGameAction = getGameAction(keycode);

    switch (GameState.screenId)
    {
      case 1:
        if (isOkPressed())
        {
          player.selectReleased = true;
        }
        else if (isDirectionKey())
        {
          player.stopRequested = true;
        }

        break;

      default:
        break;
    }

    GameState.keyDown = false;
    GameState.releaseTimer = 3;
    player.idleFrames = 0;
  }

  // === keyPressed
  public final void keyPressed(int keyCode)
  {
    // Both values are stored first, because every key test reads them from GameState rather than
    // from the argument.
    GameState.lastKeyCode = keyCode;
    GameState.lastGameAction = getGameAction(keyCode);

    // Closing the menu with the right soft key runs even during inputDelay, and clears the key so
    // it is not handled again.
    if (GameState.pauseShown && isRightSoftKey())
    {
      GameState.pauseShown = false;
      phase = 3;
      GameState.needsRedraw = true;

      repaintScreen();

      GameState.lastKeyCode = 0;
      GameState.lastGameAction = 0;

      return;
    }

    // Keys pressed while inputDelay is positive are dropped, and keyDown is left unset.
    if (GameState.inputDelay > 0)
    {
      return;
    }

    GameState.keyDown = true;

    // While spraying, any key other than select resets the stage flags.
    if (player.spraying && !isSelectPressed())
    {
      stage.resetFlags();
    }

    switch (GameState.screenId)
    {
      case 0:
        // Any key on screen 0 moves to screen 2.
        GameState.nextScreen = 2;
        return;

      case 1:
        updateAction();
        break;

      case 2:
      case 22:
        // The wrap limit is 5 on screen 2 and 4 on screen 22, so the ACTION index starts at 2 or
        // 8. On screen 2, cursor 0 picks ACTION[2] = 3 and cursor 1 picks ACTION[3] = 1; on screen
        // 22, cursor 1 picks 22 on level 6 and 23 otherwise.
        if (isActionAllowed(2 + 3 * GameState.boolToByte(GameState.screenId == 2) + 2 * GameState.boolToByte(GameState.screenId == 22)))
        {
          final byte ACTION[] =
              {
                  33,
                  19,
                  3,
                  1,
                  8,
                  17,
                  19,
                  15,
                  1,
                  (byte) (GameState.currentLevel == 6 ? 22 : 23),
                  17,
                  8,
                  24
              };

          GameState.nextScreen = ACTION[GameState.cursorPos
              + GameState.boolToByte(GameState.screenId == 2) * 2 + GameState.boolToByte(GameState.screenId == 22) * 8];

          // Starting a new game while a saved record exists goes to screen 16 first, where key 1
          // continues to screen 3 and key 2 returns to screen 2.
          if (GameState.nextScreen == 3 && RecordStorage.hasInfo(true))
          {
            GameState.nextScreen = 16;
            return;
          }

          break;
        }
        else if (!isRightSoftKey() && (!isLeftSoftKey() || GameState.screenId != 22))
        {
          break;
        }
        // Right soft key backs out: 22 to 1, 2 to 0; left soft key does so only on screen 22.
        GameState.nextScreen = (byte) (GameState.screenId == 22 ? 1 : GameState.screenId == 2 ? 0 : 2);

        return;

      case 8:
        // Up and down move cursorPos between 0 and 1 and consume the key.
        if (isActionHeld(1))
        {
          break;
        }

        if (isRightSoftKey())
        {
          // Leaving screen 8 saves the environment, then returns to screen 22 during a game or to
          // screen 2 otherwise.
          RecordStorage.saveEnvironment();

          GameState.nextScreen = (byte) (player.inGame ? 22 : 2);

          return;
        }
        else if (!isSelectPressed() && !isKeyFour() && !isKeySix() && !isLeftAction() && !isRightAction())
        {
          break;
        }

        // Left keys step by -1; select, 6 and right step by 1.
        int direction = 1;

        if (isKeyFour() || isLeftAction())
        {
          direction = -1;
        }

        stage.handleKey((byte) direction);
        return;

      case 12:
        return;

      case 3:
      case 4:
      case 13:
      case 15:
      case 16:
      case 17:
      case 19:
      case 23:
      case 24:
      case 25:
      case 26:
      case 30:
        // Select, or 6 or right when blueCardCount is not 23, requests an advance; the right soft
        // key instead sets fireLatched.
        if (isSelectPressed() || (isKeySix() || isRightAction()) && player.blueCardCount != 23)
        {
          GameState.advanceRequested = true;
        }
        else if (isRightSoftKey())
        {
          GameState.fireLatched = true;
        }

        // KEY_NUM1 to KEY_NUM5 are consecutive MIDP codes, so key 3 gives 3 - 1 + 1 = 3 and
        // hazardCount ranges from 1 to 5.
        if (GameState.screenId == 4 && player.blueCardCount == 23 && GameState.lastKeyCode >= KEY_NUM1 && GameState.lastKeyCode <= KEY_NUM5)
        {
          player.hazardCount = (byte) (GameState.lastKeyCode - KEY_NUM1 + 1);
          GameState.advanceRequested = true;

          return;
        }

        // On screens 23 and 24, key 2 goes to screen 22. Key 1 goes to screen 27 from 23, which
        // leads on to saving, or to screen 2 from 24.
        if (GameState.screenId == 23 || GameState.screenId == 24)
        {
          if (GameState.lastKeyCode == KEY_NUM2)
          {
            GameState.nextScreen = 22;
            return;
          }

          if (GameState.lastKeyCode == KEY_NUM1)
          {
            GameState.nextScreen = (byte) (GameState.screenId == 23 ? 27 : 2);
            return;
          }

          break;
        }

        if (GameState.screenId == 15)
        {
          // On screen 15, key 2 returns to screen 2 and key 1 goes to screen 11, which exits.
          if (GameState.lastKeyCode == KEY_NUM2)
          {
            GameState.nextScreen = 2;
            return;
          }

          if (GameState.lastKeyCode == KEY_NUM1)
          {
            GameState.nextScreen = 11;
            return;
          }

          break;
        }

        if (GameState.screenId == 16)
        {
          if (GameState.lastKeyCode == KEY_NUM2)
          {
            GameState.nextScreen = 2;
            return;
          }

          if (GameState.lastKeyCode == KEY_NUM1)
          {
            GameState.nextScreen = 3;
            return;
          }

          break;
        }

        break;

      default:
        break;
    }
  }

  public final boolean isActionHeld(int key)
  {
    // Up is keypad 2 or an UP action; down is keypad 8 or a DOWN action.
    return moveCursor(key, isKeyTwo() || isUpAction(), isKeyEight() || isDownAction());
  }

  public final boolean moveCursor(int soundId, boolean up, boolean down)
  {
    // soundId serves only as the upper wrap bound, and the sound played is always 1. Up wins when
    // both flags are set. With a bound of 5, down from 5 gives 0 and up from 0 gives 5.
    if (!up && !down)
    {
      return false;
    }

    int direction = 1;

    if (up)
    {
      direction = -1;
    }

    GameState.cursorPos = (byte) GameState.wrapValue(GameState.cursorPos, direction, 0, soundId);

    stage.playSound(1);

    return true;
  }

  public final void startSaving()
  {
    // Unlike startLoading, this does not set slotIndex itself, so update's slotIndex == 1 check
    // does not hold the screen transition on its account.
    phase = 4;

    player.loadThread = new LoadThread((byte) 0);
    player.loadThread.start();
  }

  public GameController()
  {
  }
}
