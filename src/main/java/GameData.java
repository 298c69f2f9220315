/*
 * Holds shared state as public mutable fields: per-stage tables, counters, panel rectangles, slot
 * arrays, lookup offsets and the message strings, with no synchronization of its own. Other code
 * reads and writes these fields directly. The class itself adds only two reads of the slot arrays
 * at currentSlot and two draw calls that forward drawX and drawY to spriteRenderer. Object fields
 * such as spriteRenderer, stageNames and the ChannelBuffer arrays start as null, so they must be
 * assigned before any code that uses them runs.
 */
import javax.microedition.lcdui.Graphics;

public final class GameData {
	/**
	 * Byte fields keep values in -128..127, and storing 128 into one wraps it to -128, so counters
	 * and coordinates held as bytes must stay within that range.
	 */
	public byte playerX;
	public byte fadeType;
	public byte fadeFrames;
	public LevelLoader spriteRenderer;
	public TextResourceReader textReader;
	public LoadThread loadThread;
	public boolean stageCleared;
	public boolean speedUp;
	public boolean speedUp2;
	public boolean inGame;
	public byte pendingFloor;
	public byte stage;
	public byte burnRate;
	
	public byte fireCount;
	public byte hoseLevel;
	public byte idleFrames;
	public byte axCount;
	public byte medicineCount;
	public byte mapCount;
	public Rect inventory = new Rect();
	
	public short elapsedTime;
	public byte cursorIndex;
	public boolean needsOxygen;
	public short oxygen;
	
	public Rect itemList = new Rect();
	public byte selectedItem;
	public byte menuIndex;
	public byte lineLength;
	public Rect healthBox = new Rect();
	public Rect stockBox = new Rect();
	public Rect itemBox = new Rect();
	public Rect personBox = new Rect();
	public Rect timeBox = new Rect();
	
	public byte[] timeDigits = new byte[4];
	/**
	 * Per-stage tables: fireLevels, stageTimes, spreadDelays and personCounts each hold six
	 * entries, so any index into them must stay within 0..5 and the tables must keep equal
	 * lengths.
	 */
	public byte[] fireLevels = new byte[] {1, 2, 2, 2, 3, 3};
	/**
	 * Held as shorts because 390 and 600 do not fit a byte's maximum of 127; every value in
	 * spreadDelays and personCounts stays below it, so bytes suffice there.
	 */
	public short[] stageTimes = new short[] {180, 390, 300, 300, 300, 600};
	public byte[] spreadDelays = new byte[] {60, 50, 45, 40, 30, 25};
	public byte extinguishStreak;
	public byte targetFireKind;
	/**
	 * Four two-element offsets, one per index 0..3: rows 0 and 1 change only the second component,
	 * by +1 and -1, and rows 2 and 3 change only the first, by -1 and +1. For example, index 2
	 * adds -1 to the first component and 0 to the second.
	 */
	public byte[][] directionOffsets = new byte[][] {
		{0, 1}, {0, -1}, {-1, 0}, {1, 0}
	};
	/**
	 * Four entries of two coordinate pairs each, matching the four rows of directionOffsets,
	 * hoseOffsets and sprayOffsets, so one index in 0..3 is valid for all of these tables.
	 */
	public byte[][][] collisionBoxes = new byte[][][] {
		{{-6, 2}, {5, 2}}, 
		{{-6, -5}, {5, -5}}, 
		{{-7, -4}, {-5, 2}}, 
		{{7, -4}, {5, 2}}
	};
	public ChannelBuffer[] fireSlots;
	public ChannelBuffer[] personSlots;
	public ChannelBuffer[] doorSlots;
	public ChannelBuffer[] itemSlots;
	public ChannelBuffer[] exitSlots;
	public ChannelBuffer[] hazardSlots;
	
	public ChannelBuffer activeFire;
	public ChannelBuffer activePerson;
	public ChannelBuffer activeDoor;
	public ChannelBuffer activeItem;
	public boolean needsRedraw;
	public short health;
	public short shownHealth;
	public short maxHealth;
	public short cameraY;
	public short experienceLevel;
	public short slotLimit;
	public int experience;
	public int experienceNeeded;
	public int timeLeft;
	public int pauseTime;
	
	public byte[] personCounts = new byte[] {5, 5, 6, 7, 8, 9};
	public byte speaker;
	public byte framesPerSecond;
	public byte waterAmount;
	public byte shownFacing;
	public byte moveDirection;
	public byte pressure;
	public byte currentSlot;
	public byte personTotal;
	public byte personsRescued;
	public byte shownItem;
	public byte deadCount;
	public byte hazardCount;
	public boolean isFiring;
	public boolean isRescuing;
	public boolean stopRequested;
	
	public Rect menuPanel = new Rect();
	public Rect hudPanel = new Rect();
	public Rect actionTile = new Rect();
	public boolean isDrawing;
	public boolean dropMode;
	public byte difficulty;
	/**
	 * slotStatus and slotDelay have eight entries but slotTimers only six, so an index of 6 or 7,
	 * valid for the first two, throws ArrayIndexOutOfBoundsException on slotTimers.
	 */
	public byte[] slotStatus = new byte[8];
	public byte[] slotTimers = new byte[6];
	public short[] slotDelay = new short[8];
	
	// Text strings
	public final String[] messages = {
		/* 0 */ "None", 
		/* 1 */ "Water Hose", 
		/* 2 */ "extinguisher B", 
		/* 3 */ "extinguisher C", 
		/* 4 */ "Ax", 
		/* 5 */ "Oxygen mask", 
		/* 6 */ "medicine (small)", 
		/* 7 */ "Blue Card", 
		/* 8 */ "Red Card", 
		/* 9 */ "Gotta put out the", 
		/* 10 */ "remaining fires quickly", 
		/* 11 */ "Please help ...", 
		/* 12 */ "// where be ?", 
		/* 13 */ "Still more", 
		/* 14 */ "lives to save!", 
		/* 15 */ "I think I hear", 
		/* 16 */ "people talking.", 
		/* 17 */ "USE", 
		/* 18 */ "=THE END=", 
		/* 19 */ "STAGE CLEAR", 
		/* 20 */ "-END-", 
		/* 21 */ "person", 
		/* 22 */ "clue", 
		/* 23 */ "Other", 
		/* 24 */ "Obtained", 
		/* 25 */ "Door Locked", 
		/* 26 */ "card needed", 
		/* 27 */ "Ax Needed", 
		/* 28 */ "NEW GAME", 
		/* 29 */ "CONTINUE GAME", 
		/* 30 */ "OPTIONS", 
		/* 31 */ "HELP", 
		/* 32 */ "Michael", 
		/* 33 */ "Charles", 
		/* 34 */ "Christopher", 
		/* 35 */ "Richard", 
		/* 36 */ "Catherine", 
		/* 37 */ "John", 
		/* 38 */ "MAIL", 
		/* 39 */ "GAME OVER", 
		/* 40 */ "Thank", 
		/* 41 */ "for using", 
		/* 42 */ "game introduction", 
		/* 43 */ "help1", 
		/* 44 */ "-NEXT-", 
		/* 45 */ "ABOUT", 
		/* 46 */ "EXIT GAME", 
		/* 47 */ "DUMP", 
		/* 48 */ "SOUND", 
		/* 49 */ "SPEED", 
		/* 50 */ "HURRY UP!", 
		/* 51 */ "RESUME GAME", 
		/* 52 */ "SAVE GAME", 
		/* 53 */ "EXIT TO MAIN MENU", 
		/* 54 */ "RETURN MAIN MENU", 
		/* 55 */ "Instruction", 
		/* 56 */ "Extinguisher Type", 
		/* 57 */ "Wrong Extinguisher", 
		/* 58 */ "", 
		/* 59 */ "", 
		/* 60 */ "0:BACK", 
		/* 61 */ "Wrong Location", 
		/* 62 */ "Can't discard Equipment", 
		/* 63 */ "took away", 
		/* 64 */ "Equipment Storage Full", 
		/* 65 */ "no water hose", 
		/* 66 */ "bad position", 
		/* 67 */ "medicine (large)", 
		/* 68 */ "map", 
		/* 69 */ "time Added", 
		/* 70 */ "aleady using map", 
		/* 71 */ "", 
		/* 72 */ "", 
		/* 73 */ "Save Not Allowed", 
		/* 74 */ "unlocked", 
		/* 75 */ "Health Restored"
	};
	
	public ChannelBuffer activeExit;
	public boolean spraying;
	public boolean hoseRefilling;
	public Rect sprayTarget = new Rect();
	public byte fireTick;
	public byte sprayLength;
	public byte doorTick;
	public byte itemTick;
	/**
	 * Eighteen flags, so an index must lie in 0..17; true appears only at 1, 2, 8, 9, 15 and 17,
	 * so solidTiles[8] is true while solidTiles[3] is false.
	 */
	public boolean[] solidTiles = new boolean[] {
		false, true, true, false, false, false, false, false, true, 
		true, false, false, false, false, false, true, false, true
	};
	public byte[][] hoseOffsets = {
		{-4, -22}, {-4, -8}, {-4, -18}, {-4, -18}
	};
	public byte[][] sprayOffsets = {
		{-12, -12}, {8, -10}, {-8, 8}, {8, 8}
	};
	/**
	 * Three rows, so the level used to index fireStrength or fireHitsLeft must stay within 0..2,
	 * which matches the largest fireLevels value of 3 only if it is shifted down by one.
	 */
	public byte[][] fireStrength = {
		{2, 3}, {3, 4}, {4, 5}
	};
	/**
	 * Each value is one less than the fireStrength entry at the same position; for example,
	 * fireStrength[1][0] is 3 and fireHitsLeft[1][0] is 2.
	 */
	public byte[][] fireHitsLeft = {
		{1, 2}, {2, 3}, {3, 4}
	};
	public boolean selectReleased;
	public boolean spreadPhase;
	public boolean blink;
	public byte mapX;
	public byte mapY;
	public byte spreadTimer;
	
	public String[] stageNames;
	public boolean textEnded;
	public boolean showPageMark;
	public boolean showAbout;
	/**
	 * Three flags, so any index into it must be 0, 1 or 2.
	 */
	public boolean[] floorCleared = new boolean[3];
	public boolean allRescued;
	public byte doorKeyCount;
	public byte previousMode;
	public byte redCardCount;
	public byte blueCardCount;
	public byte pagesRead;
	public byte sprayPower;
	public byte noticeTitle;
	public byte noticeText;
	public byte menuOffset;
	public short noticeIcon;
	public byte drawX;
	public byte drawY;
	public boolean oldStageDeleted;
	public byte lineCount;
	public boolean flashOn;
	public byte clockFrames;
	public byte extraCount;
	public byte noticeTimer;
	public byte spreadDirection;
	public int shownTime;
	public byte shownCount;
	public byte hitCounter;
	
	/**
	 * Returns slotDelay at currentSlot, so with currentSlot 3 it yields slotDelay[3]; currentSlot
	 * must stay within 0..7 or the read throws ArrayIndexOutOfBoundsException.
	 */
	public final short getSlotStock() {
		return slotDelay[currentSlot];
	}
	
	/**
	 * Same bound as getSlotStock: currentSlot must index one of the eight slotStatus entries.
	 */
	public final byte getSlotItem() {
		return slotStatus[currentSlot];
	}
	
	/**
	 * Forwards drawX and drawY to spriteRenderer; that field starts null, so calling this before
	 * it is assigned throws NullPointerException.
	 */
	public final void drawFrame(Graphics graphics) {
		spriteRenderer.drawBackground(graphics, drawX, drawY);
	}
	
	/**
	 * Passes the same drawX and drawY as drawFrame, so changing either field changes the arguments
	 * of both calls.
	 */
	public final void drawOverlay(Graphics graphics) {
		spriteRenderer.drawMap(graphics, drawX, drawY);
	}
}
