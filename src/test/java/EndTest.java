import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** How a stage and the game end: stage clear, game over and the ending after stage 6. */
public class EndTest extends GameHarness {
  /** The last person of stage 1 rescued, the crew is sent back; at the exit stage 2 starts. */
  @Test
  public void stageClearStartsTheNextStage() {
    // Four of stage 1's five persons are already out. The items are code 1 and code 2, each with
    // stock 99.
    continueAt(1, 1, 3, 4, p -> p.personsRescued = 4, 1, 99, 2, 99);
    // Key 8 (code 56) is held to walk down into the last person.
    press(56);
    waitFor("the last rescue", () -> player().personsRescued == 5);
    release(56);
    // Fire reads on through the texts until play resumes with redCardCount 1 and mode 0.
    pressUntil(FIRE, "the way back", () -> player().redCardCount == 1 && player().doorKeyCount == 0);
    assertEquals(30, player().blueCardCount);
    // Key 2 (code 50) is held to walk up to the exit.
    press(50);
    waitFor("the stage clear", () -> player().redCardCount == 2);
    release(50);
    waitFor("stage 2", () -> GameState.currentLevel == 2 && GameState.screenId == 1);
    // Stage 2 starts on its first floor at the start tile (3, 3), with nobody rescued.
    assertEquals(1, GameState.needsReload);
    assertEquals(0, player().personsRescued);
    assertEquals(3, tileX());
    assertEquals(3, tileY());
  }

  @Test
  public void timeRunningOutEndsTheGame() {
    // With one time unit left, the clock runs out without any key being pressed.
    continueAt(1, 1, 3, 3, p -> p.timeLeft = 1, 1, 99, 2, 99);
    waitFor("game over", () -> player().redCardCount == 3);
    toScreen(0);
  }

  /** After stage 6 the question; answer 4 leads to the epilogue and the end, then the title. */
  @Test
  public void theRightAnswerEndsTheGame() {
    clearStageSix();
    pressUntil(FIRE, "the question", () -> player().blueCardCount == 23);
    // Key 4 (code 52) answers the question.
    key(52);
    waitFor("answer 4", () -> player().hazardCount == 4);
    pressUntil(FIRE, "the epilogue", () -> GameState.screenId == 3);
    assertEquals(31, player().blueCardCount);
    waitFor("the epilogue text", () -> player().stageNames != null);
    assertEquals("You named Richard.", player().stageNames[0]);
    pressUntil(FIRE, "the end", () -> GameState.screenId == 12);
    toScreen(0);
  }

  @Test
  public void aWrongAnswerEndsOnTheTitle() {
    clearStageSix();
    pressUntil(FIRE, "the question", () -> player().blueCardCount == 23);
    // Key 2 (code 50) gives a wrong answer.
    key(50);
    waitFor("answer 2", () -> player().hazardCount == 2);
    pressUntil(FIRE, "the reply", () -> player().blueCardCount == 29);
    pressUntil(FIRE, "the title", () -> GameState.screenId == 0);
  }

  /** Stage 6 with every person out and every fire put out, one step from the exit. */
  static void clearStageSix() {
    continueAt(6, 1, 3, 4, p -> {
      p.personsRescued = 9;
      p.allRescued = true;
      p.redCardCount = 1;
      p.floorCleared[0] = p.floorCleared[1] = p.floorCleared[2] = true;
    }, 1, 99);
    // Key 2 walks up into the exit.
    press(50);
    waitFor("the stage clear", () -> player().redCardCount == 2);
    release(50);
    toScreen(4);
    assertEquals(20, player().blueCardCount);
  }
}
