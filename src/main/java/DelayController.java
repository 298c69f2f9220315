public final class DelayController {
	/**
	 * Frame time targets indexed by gameSpeed, so gameSpeed must be 0 to 5.
	 */
	public static short[] speedTable = {
			250, 200, 160, 130, 100, 50
	};

	public static short[] limitTable = {
			200, 150, 150, 100, 100, 50
	};

	public static int delay;

	public static final void updateDelay() {
		delay = (int) ((GameState.screenId == 1 ?
				speedTable[GameState.gameSpeed] : limitTable[GameState.gameSpeed]) -
				GameState.elapsedTime);
		// Time already used in the frame is subtracted, and the sleep never goes negative.
		GameState.controller.sleepMillis(delay < 0 ? 0L : delay);
	}
}
