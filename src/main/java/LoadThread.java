public final class LoadThread extends Thread {
	public boolean force;

	public LoadThread(final byte slot) {
		GameState.slotCount = slot;
	}

	public LoadThread(final byte slot,
			   final boolean force) {
		GameState.slotCount = slot;
		this.force = force;
	}

	/**
	 * The slot count set by the constructor picks the path: zero runs saveGame, anything else runs
	 * loadGame.
	 */
	public final void run() {
		GameState.loadProgress = 0;
		GameState.startTime = System.currentTimeMillis();
		if (GameState.slotCount == 0) {
			saveGame();
		} else {
			loadGame();
		}// end else...
		// Set only after loading finishes, so a reader of loadProgress sees 0 while the work is in
		// progress.
		GameState.loadProgress = 10;
		// Tops the load up to at least one second measured from startTime; a load taking 300 ms
		// sleeps a further 700 ms.
		waitRemaining(1000L);
		// Published last, after the minimum wait, so state 3 means loading and waiting are both
		// done.
		GameController.phase =
                (byte) 3;
	}// end run...

	public final void loadGame() {
		RecordStorage.loadInfo(force);
		GameState.controller.resetState();
		// The level is widened to int for the loader; force is passed on as partialOnly.
		GameController.player.spriteRenderer.loadLevel((int) GameState.currentLevel, force);
		if (force) {
			// With force set, a failed level load leaves slotIndex at 3; every other path ends at
			// 2.
			if (!RecordStorage.loadLevel(GameState.currentLevel)) {
				GameState.slotIndex = 3;
				return;
			}
			GameState.slotIndex = 2;
			return;
		}
		GameState.slotIndex = 2;
	}// end loadGame...

	public final void saveGame() {
		RecordStorage.saveInfo(true);
		RecordStorage.saveLevel(GameState.currentLevel);
		if (!GameController.player.oldStageDeleted) {
			// Deletes the store for the level before the current one, only the first time oldStageDeleted is
			// unset.
			loadStage((byte) (GameState.currentLevel - 1));
			GameController.player.oldStageDeleted = true;
		}// end if...
	}// end saveGame...

	public final void loadStage(final byte stage) {
		// Stages below 1 have no store, so level 1 deletes nothing.
		if (stage < 1) {
			return;
		}// end if...
		RecordStorage.deleteStore(new StringBuffer().append("/st").append(stage).toString());
	}// end loadStage...

	public final void waitRemaining(final long minimum) {
		final long now = System.currentTimeMillis();
		final long elapsed = now - GameState.startTime;
		// Never passes a negative duration; a load already past the minimum sleeps 0.
		pause(elapsed < minimum ? (minimum - elapsed) : 0L);
	}// end waitRemaining...

	public final void pause(final long mills) {
		try {
			sleep(mills);
			return;
		} catch(final Exception e) {
			return;
		}// end catch...
	}// end pause...
}// end class LoadThread...
