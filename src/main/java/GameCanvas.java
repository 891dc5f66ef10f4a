/*
 * Runs the whole game on one canvas. A thread loop calls update, which handles keys for the screen
 * named by the static screen id, then repaints, where paintScreen draws the same screen. Key
 * events are turned into internal ids and latched in keyDown/keyHit. Screens read them through
 * isKeyPressed, and setScreen clears them so a press never carries over into a new screen. Nearly
 * all state is static and shared with HG, MapGenerator and Actor, which read and write these
 * fields directly. A stage starts in enterStage, runs updatePlay every frame until finishStage
 * switches to the outcome screen, and leaveStage returns to the chapter map or the arena. The
 * balance tables at the end are read by index elsewhere, and loadStageParams copies one stageTable
 * row into the stage fields.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas principale: stato del gioco, ciclo dei frame, input e disegno.
 */
public class GameCanvas extends Canvas implements Runnable
{
	/**
	 * While this is non-null, update does nothing at all and paintScreen shows only a loading
	 * caption and a progress bar filled to currentDialog.progress out of 100.
	 */
	static DeferredLoader currentDialog;
	/**
	 * A null ScrollState means "nothing to show". drawScroll and tickScroll return early on null,
	 * and several screens null these to force a rebuild of their text.
	 */
	static ScrollState extraScroll, hintScroll, mainScroll, statusScroll, subScroll;
	/**
	 * messageTexts[i] is drawn in paintPlay only while popupEntries[i][2] > 0, so the two arrays
	 * share indexes 0..4.
	 */
	static String[] messageTexts, wrappedTitle;
	/**
	 * aimActive blocks walking, keeps firing the current action every frame and draws the
	 * crosshair. scriptActive with !scriptDone freezes the world so that only dialogue keys are
	 * handled. compactLayout is set by enterStage when the stage is an arena tier.
	 */
	static boolean aimActive, alarmActive, attackReady, captionVisible, compactLayout, dialogOpen,
		didCrit, hasSaveA, menuAllEnabled, menuFlag, newItemFlag, pauseFlag, scheduledDropUsed,
		scriptActive, scriptDone, scriptEnded, scriptVisible, slotAdvanced, regionMarked;
	static boolean[] openDirs, savedSlotTaken, slotTaken;
	/**
	 * primaryAmount, primaryParam, secondaryAmount, secondaryParam and roomWeightSmall/Single are
	 * filled from stageTable with a byte cast, so their table values must stay within -128..127
	 * (column 12 reaches 127). lastResult holds countGoalProgress cut to a byte.
	 */
	static byte lastResult, primaryAmount, primaryParam, roomWeightSingle, roomWeightSmall,
		secondaryAmount, secondaryParam;
	static byte[] flagBytes;
	/**
	 * enemies rows are also used as trigger areas: [0],[1] are the top-left cell, [2],[3] the
	 * bottom-right cell (inclusive), and [7] is cleared to 0 once the player stands inside.
	 */
	static byte[][] cellMask, enemies, roomRects;
	/**
	 * boardCells[x][y][0] is the tile id, drawn as sprite 306 + id. boardCells[x][y][1] holds flag
	 * bits: 0x20 marks a cell that already holds a placed item, and isOpenArea rejects any cell
	 * with 0x20 or 0x40 set.
	 */
	static byte[][][] boardCells, wallBits;
	/**
	 * Shared game and layout state. Counters such as questTimer, fadeTimer and the bonus timers
	 * drop by one per update, so their units are frames. questTimer is shown divided by 10 in the
	 * HUD.
	 */
	static int actionCost, actionHeight, actionSpeed, actionState, actionType, actionWidth, actorCount,
		agility, aimDirection, aimRange, aimSpan, aimStep, aimX, aimY, alertCount, alertLevel, anchorX,
		anchorY, attackDuration, attackKind, attackRange, baseHp, baseMp, bodyHeight, bodyTop, boostCharge,
		bossMode, burnTimer, cardHeight, cardSpacing, chapter, chestFlag, frameCount, colorB, columnWidth,
		columnX, comboCount, currentLevel2, cursorX, descTop, difficultyTier, dropChara, dropMax, dropMin,
		dropRate, dropTableId, dungeonBonus, dungeonFlags, dungeonKills, dungeonLosses, dungeonPenalty,
		dungeonScore, encounterChance, encounterIndex, enemyCount, entityCount, experience, expGained,
		extraScrollHeight, facing, fadeTimer, flashTimer, focusCursor, focusDelay, focusIndex, focusTimer,
		footerHeight, footerSize, footerTop, formIndex, freezeTimer, gaugeBottom, gaugeHeight, gaugeIndex,
		gaugeLabelHeight, gaugeWidth, goldTotal, headerHeight, healItemsPlaced, healItemTotal, healthCost,
		healthReduction, heroIndex, hintScrollY, hintVisible, iconHeight, iconWidth, iconX, iconY,
		infoHeight, inputState, layoutLeft, layoutShade, layoutStyle, layoutTheme, layoutTop, levelBase,
		levelProgress, levelScore, listLeft, listTop, listWidth, liveCount, lives, lostCount, luck,
		mainScrollHeight, mainScrollWidth, mainScrollX, mainScrollY, manaCost, manaItemTotal, marginX,
		marginY, markerCount, maxRegen, maxSpawns, menuCol, menuMode, menuRow, menuScroll, menuSelection,
		musicTrack, nameBoxHeight, nameBoxWidth, nameBoxX, nameBoxY, noteHeight, noteTop, objectCount,
		otherIconHeight, otherIconTop, otherLabelTop, otherNoteHeight, otherNoteTop, otherTop, pageHeight,
		pageLength, pageScrollY, pageTop, panelBottom, panelGap, panelMarginX, panelMarginY, panelSpare,
		panelWidth, pendingOffset, pendingSlot, manaItemsPlaced, poisonTimer, portraitHeight, portraitIndex,
		portraitSprite, portraitTop, primaryGoal, questItems, questKills, questObjects, questParam,
		questTarget, questTimer, questType, recoilY, recordValue, relicFlag, roomCount, roomRectCount,
		roomWeightHall, roundLength, roundTime, roundTimer, row1Top, row2Top, row3Top, row4Top, row5Top,
		row6Top, row7Top, rowBoxHeight1, rowBoxHeight2, rowBoxHeight3, rowHeight, runLevel, savedExperience,
		savedBaseHealth, savedBaseMana, scaleX, scaleY, scheduledDrop, screenHeight, screenMode,
		screenWidth, scriptIndex, scriptLine, scriptSlots, scriptTimer, scriptWait, secondaryGoal,
		selectedAction, shotCount, sideIconHeight, sideIconTop, sideLabelTop, sideScrollY, sideTop,
		spawnedCount, spawnEntryCount, spawnWeightId, stageLimit, stageNumber, startSector, statBoxHeight,
		statLine1, statLine2, statLine3, statLine4, statTop, statusScrollHeight, stepCounter, strengthBuff,
		strengthValue, subScrollHeight, subScrollWidth, subScrollX, subScrollY, tabCount, targetIndex,
		targetOffset, targetStep, targetTimer, tierOneCount, tierTwoCount, timeLimit, timerB,
		timerSnapshot, titleTop, vibrateLength, vibrateStart, vibrateTimer, viewHeight;
	/**
	 * Text styles share the layout of statusStyle: [0] anchor flags (HCENTER centres a line), [3]
	 * index into fonts, [4] shadow mode (3 draws a shadow), [5] text colour, [6] shadow colour.
	 */
	static int[] highlightStyle, smallStyle, textStyle, titleStyle, warnStyle;
	/**
	 * playerX/playerY are pixel coordinates of the hero sprite's top-left corner on the board.
	 * health runs against maxHp, and bonusCount is the mana value drawn against maxMp.
	 */
	static short attack, attackTimer, baseAttack, baseDefense, boardCols, boardRows, bonusCount,
		bonusPoints, captionHeight, chargeRate, spawnInterval, dashCooldown, defense, focusCount, playerLift,
		healAmount, health, leftItemLevel, levelAverage, levelMin, maxHp, maxMp, mazeComplexity, moveSpeed,
		playerClass, playerLevel, playerX, playerY, prevX, prevY, projType, rightItemLevel, runSpeed,
		savedBonusPoints, savedPlayerLevel, savedLeftItemLevel, savedRightItemLevel, savedScore, savedWeaponLevel,
		savedSpellLevel, score, shieldTimer, speedBoostTimer, spellLevel, timer, totalCost, weaponLevel;
	/**
	 * Three action slots indexed 0..2: slotLengths[k] is how many actions slot k holds and
	 * slotCursor[k] is the one currently in use. focusX/focusY[0] is where the camera looks during
	 * dialogue.
	 */
	static short[] focusX, focusY, objectIndex, slotCursor, slotLengths;
	/**
	 * Draw-order ids map onto these tables: actors below 100, entities 100..349 (200 rows, id -
	 * 100), beamObjects 400..499 (50 rows), markers 500..599, and 600 for the hero. popupEntries
	 * has 5 rows and unitList 10.
	 */
	static short[][] actors, beamObjects, entities, markers, popupEntries, spawnEntries, unitList;
	/**
	 * slotActions[k][slotCursor[k]] is the active action of slot k; paintPlay shows its [0] as the
	 * label and [6] - [5] out of [6] as the recharge bar.
	 */
	static short[][][] slotActions;

	/**
	 * equipped[0..8] are the 3x3 talent levels raised on the talent screen, each capped at 3.
	 * unlockMask[c] holds one bit per cleared stage of chapter c, so entry 0 is left to the arena.
	 * The saved* arrays are the backup copies.
	 */
	static int[] equipped = new int[20], unlockMask = new int[7], flagsDone = new int[7], savedEquipped = new int[20];
	static int[][] statBonus = new int[2][5], savedStatBonus = new int[2][5];
	/**
	 * Three save slots, one entry each. A slotClasses entry of 0 marks an empty slot that
	 * updateSlots refuses to load.
	 */
	static short[] slotWeaponLevels = new short[3], slotScores = new short[3], slotBonusPoints = new short[3], slotLeftItemLevels = new short[3],
		slotRightItemLevels = new short[3], slotSpellLevels = new short[3], slotLevels = new short[3], slotClasses = new short[3];
	/**
	 * Per-slot base health, mana, experience and chapter, stored next to the other slot arrays
	 * above.
	 */
	static int[] slotBaseHp = new int[3], slotChapters = new int[3], slotExperience = new int[3], slotBaseMp = new int[3];
	/**
	 * Per-slot copies of the unlock masks, done flags, talent levels and the four taken-drop
	 * counters, so each slot keeps its own progress.
	 */
	static int[][] slotUnlockMasks = new int[3][7], slotFlagsDone = new int[3][7], slotEquipped = new int[3][20], slotDropsTaken = new int[3][4];
	static int[][][] slotStatBonus = new int[3][2][5];
	/**
	 * Arena records per tier, written only when a run beats bestLevelScore. A bestLevelStat entry
	 * above 0 is what makes the map show a record. There are 10 entries for levelCount = 9 tiers.
	 */
	static int[] chapterCleared = new int[10], bestLevelRound = new int[10], bestLevelScore = new int[10], bestLevelStat = new int[10];
	/**
	 * Two tabs on the slot screen. tabSizes is the number of rows. tabKinds == 2 marks a tab of
	 * ready-made stages whose tabItemIds are stage numbers + 10.
	 */
	static int[] tabKinds = new int[2], tabSizes = new int[2], tabStyles = new int[2];
	static short[][] tabItemIds = new short[2][9];
	static int[][] tabItemTypes = new int[2][9], tabItemValues = new int[2][9];
	/**
	 * 61 tile entries; enterStage zeroes tileLayer whenever an arena tier is built.
	 */
	static byte[] tileFlags = new byte[61], tileLayer = new byte[61];
	static short[][] tileGrid = new short[5][5];
	/**
	 * Three fonts: 0 small plain, 1 small bold, 2 medium plain. Styles choose one through index 3,
	 * while the text helper always uses index 2.
	 */
	static Font[] fonts = { Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL), Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM) };
	/**
	 * Default style: top-left anchor, medium font, shadow mode 3, white text with a black shadow.
	 */
	static int[] statusStyle = { Graphics.TOP | Graphics.LEFT, 0, 0, 2, 3, 0xFFFFFF, 0x000000 };
	/**
	 * Frame period is 100 / speedDivisor ms. Frame-counted lengths (spawnInterval, roundLength,
	 * attack timing, health drain) are multiplied by it so they last the same real time. For
	 * example, with 2 frames take 50 ms and a 45-frame round becomes 90 frames.
	 */
	static int speedDivisor = 1;

	/** schermata corrente: 0 intro/uscita, 4 menu, 5 altri giochi, 6 aiuto, 9 caricamento, 10 classe,
	 *  11 slot, 81 mappa, 13 stato, 14 talenti, 15 esito, 20 gioco */
	static int screen;
	/** tasti: stato premuto e pressione non ancora letta, per id interno */
	static boolean[] keyDown = new boolean[100], keyHit = new boolean[100];
	/**
	 * Built in init, painted while screen is 0, and driven by updateSplash until it hands over to
	 * the menu.
	 */
	static SplashScreen splash;
	/** cursore generico dei menu, slot di salvataggio scelto, pagina */
	static int cursor, saveSlot, page;
	/** visuale sulla mappa */
	static int viewX, viewY;
	/** fase dell'esito: 1 completato, 2 fallito */
	static int outcome;

	/** Testo scorrevole disegnato dal canvas. */
	static final class ScrollState
	{
		/**
		 * mode 5 is a one-line ticker that scrolls sideways and repeats; other modes stack wrapped
		 * lines and scroll them up. wait counts down the remaining still frames before offset
		 * starts moving.
		 */
		int width, height, mode, icon, pause, dx, dy, offset, wait;
		/**
		 * lines and styles are parallel: element i of styles is the style array used for line i.
		 */
		Vector lines = new Vector(), styles = new Vector();
	}

	/**
	 * wait starts equal to pause, so new text stays still for pause ticks before tickScroll begins
	 * moving it.
	 */
	static ScrollState createScrollState(int width, int height, int mode, int icon, int pause)
	{
		ScrollState s = new ScrollState();
		s.width = width; s.height = height; s.mode = mode; s.icon = icon; s.pause = pause; s.wait = pause;
		return s;
	}

	/**
	 * The style array is stored by reference on every line, not copied. Screens that later change
	 * textStyle[5] or titleStyle[5] therefore recolour text that was already added. In mode 5 the
	 * text is kept as one line so the ticker can scroll it; otherwise it is wrapped to the box
	 * width in the style's font.
	 */
	static void addScrollItem(ScrollState s, String text, int[] style)
	{
		String[] l = s.mode == 5 ? new String[] { text } : HG.wrapText(text, fonts[style[3]], s.width);
		for (int i = 0; i < l.length; i++)
		{
			s.lines.addElement(l[i]);
			s.styles.addElement(style);
		}
	}

	static void setScrollSpeed(ScrollState s, int dx, int dy)
	{
		s.dx = dx; s.dy = dy;
	}

	/**
	 * Line pitch is always the height of font 2, whatever font a line uses. The clip is at least
	 * one line tall, so a box with height 0 still shows its first line.
	 */
	static void drawScroll(Graphics g, ScrollState s, int x, int y)
	{
		if (s == null) return;
		int fh = HG.getFontHeight(2);
		g.setClip(x, y, s.width, Math.max(s.height, fh));
		for (int i = 0; i < s.lines.size(); i++)
		{
			int[] st = (int[]) s.styles.elementAt(i);
			String line = (String) s.lines.elementAt(i);
			g.setFont(fonts[st[3]]);
			int w = fonts[st[3]].stringWidth(line);
			// Stacked mode: line i sits i lines below y, moved up by offset. Lines pushed above or
			// below the box are cut by the clip.
			int lx = x, ly = y + i * fh - s.offset;
			if (s.mode == 5)
			{
				ly = y;
				// A ticker line wider than the box wraps around. With w = 100 and offset = 130 the
				// text starts at x - 30 and a second copy (see below) follows at x + 70, which
				// fills the gap.
				if (w > s.width) lx = x - s.offset % w;
				else if ((st[0] & Graphics.HCENTER) != 0) lx = x + (s.width - w) / 2;
			}
			else if ((st[0] & Graphics.HCENTER) != 0)
				lx = x + (s.width - w) / 2;
			// The shadow is drawn first, one pixel right and down, so the main colour lands on top
			// of it.
			if (st[4] == 3)
			{
				g.setColor(st[6]);
				g.drawString(line, lx + 1, ly + 1, Graphics.TOP | Graphics.LEFT);
			}
			g.setColor(st[5]);
			g.drawString(line, lx, ly, Graphics.TOP | Graphics.LEFT);
			// Second copy for the wrapping ticker, placed exactly one text width to the right.
			if (s.mode == 5 && w > s.width) g.drawString(line, lx + w, ly, Graphics.TOP | Graphics.LEFT);
		}
		// Resets the clip to the full screen; without this, everything drawn after the text would
		// stay cut to the text box.
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	/** Avanza lo scorrimento automatico dei testi. */
	static void tickScroll(ScrollState s)
	{
		if (s == null) return;
		// Still frames come first; offset only moves once they run out.
		if (s.wait > 0) { s.wait--; return; }
		// dx and dy are simply added together, because both modes use the one offset. offset keeps
		// growing, and the ticker's modulo keeps it visible.
		s.offset += s.dx + s.dy;
	}

	/** Scorre a mano un testo lungo. */
	static void pageScroll(ScrollState s, int d)
	{
		// The largest useful offset is total text height minus box height. When the text fits,
		// this is negative and the clamp gives 0. Example: 3 lines of 16 px in a 60 px box give
		// -12, so the offset stays 0.
		int max = s.lines.size() * HG.getFontHeight(2) - s.height;
		s.offset = Math.max(0, Math.min(max, s.offset + d));
	}

	static boolean isOpenArea(int x, int y)
	{
		// True only for an in-board cell with cellMask 1 and neither flag 0x20 nor 0x40 set.
		// Bounds are tested first, so out-of-board coordinates are never used as indexes.
		return x >= 0 && y >= 0 && x < boardCols && y < boardRows && cellMask[x][y] == 1 && (boardCells[x][y][1] & 0x60) == 0;
	}

	private static boolean isDecor(int x, int y)
	{
		// Out-of-board neighbours count as not decor, so edge cells get no bit for the missing
		// side.
		return x >= 0 && y >= 0 && x < boardCols && y < boardRows && boardCells[x][y][0] == 40;
	}

	/**
	 * Returns 0 for any cell whose tile is not 0. Otherwise it sets one bit per decor (tile 40)
	 * neighbour: 1 up, 2 down, 4 left, 8 right, 16 up-right, 32 down-right, 64 down-left, 128
	 * up-left. Decor above and to the left gives 1 | 4 = 5.
	 */
	static int getNeighborMask(int x, int y)
	{
		if (boardCells[x][y][0] != 0) return 0;
		int m = 0;
		if (isDecor(x, y - 1)) m |= 1;
		if (isDecor(x, y + 1)) m |= 2;
		if (isDecor(x - 1, y)) m |= 4;
		if (isDecor(x + 1, y)) m |= 8;
		if (isDecor(x + 1, y - 1)) m |= 16;
		if (isDecor(x + 1, y + 1)) m |= 32;
		if (isDecor(x - 1, y + 1)) m |= 64;
		if (isDecor(x - 1, y - 1)) m |= 128;
		return m;
	}

	/** Piazza n generatori (marker di tipo 1) su celle libere. */
	static void spawnHealItems(int n)
	{
		// Each item is placed on its own random free cell by placeMarker with type 1.
		for (int i = 0; i < n; i++)
			placeMarker(1);
	}

	/** Piazza n cristalli bonus (marker 10..16) su celle libere. */
	static void spawnManaItems(int n)
	{
		for (int i = 0; i < n; i++)
			placeMarker(10 + HG.randomInt(7));
	}

	/**
	 * Picks random cells inside a 2-cell border until one has tile 0 or 40..59 and a flag byte
	 * below 32. The loop has no limit, so the board must contain such a cell. The effect is
	 * created at the cell's pixel corner; if that succeeds, the cell is flagged and the marker
	 * joins the draw order.
	 */
	private static void placeMarker(int type)
	{
		int x, y;
		do
		{
			// For a 20-cell board this asks randomInt for a value in a range of 16, moved in by 2,
			// which keeps items off the two outer rings of cells.
			x = HG.randomInt(boardCols - 4) + 2;
			y = HG.randomInt(boardRows - 4) + 2;
		} while ((boardCells[x][y][0] != 0 && (boardCells[x][y][0] < 40 || boardCells[x][y][0] >= 60)) || boardCells[x][y][1] >= 32);
		int k = MapGenerator.spawnEffect(type, x * scaleX, y * scaleY);
		if (k >= 0)
		{
			// Flag 0x20 raises the flag byte to at least 32, so later placements skip this cell
			// and isOpenArea treats it as taken.
			boardCells[x][y][1] |= 0x20;
			// k + 500 falls in the 500..599 draw-order range that paintPlay draws from markers[id
			// - 500].
			MapGenerator.insertSortedItem((short) (k + 500));
		}
	}

	/**
	 * Contatore dell'obiettivo delle missioni 8, 9 e 10: inneschi attivati dal giocatore
	 * (enemies[i][7] azzerato), oppure oggetti da proteggere ancora integri (entita' 91).
	 */
	static int countGoalProgress()
	{
		// Each loop tests questType itself, so only one of them ever counts. Mission 10 counts
		// live kind-91 entities among all 200 entity rows; every other mission counts enemy areas
		// whose [7] was cleared by the player.
		int n = 0;
		for (int i = 0; i < 200; i++)
			if (questType == 10 && entities[i][2] == 91 && entities[i][4] != 0) n++;
		for (int i = 0; i < enemyCount; i++)
			if (questType != 10 && enemies[i][7] == 0) n++;
		return n;
	}

	/** Cambia schermata: la nuova reagisce solo ai tasti premuti da ora in poi. */
	static void setScreen(int id)
	{
		// cursor is reset on every screen change, so callers that want another start position must
		// set it after calling this.
		screen = id;
		cursor = 0;
		// Clearing the keys keeps the press that changed the screen from also acting on the new
		// one.
		clearKeys();
	}

	/**
	 * Reading a hit consumes it, so a second check of the same key in the same frame returns
	 * false.
	 */
	static boolean isKeyPressed(int key)
	{
		boolean res = keyHit[key];
		keyHit[key] = false;
		return res;
	}

	static void clearKeys()
	{
		for (int i = 0; i < 100; i++)
			keyHit[i] = keyDown[i] = false;
	}

	/**
	 * Maps device key codes to the ids used throughout: -6 to 80 (left soft key), -7 to 85 (right
	 * soft key), keys 1, 3 and 7 to 61, 63 and 67, and the game actions up/down/left/right/fire to
	 * 55/56/57/58/65. Any other key goes to id 0.
	 */
	private int keyId(int keyCode)
	{
		// Raw codes are checked before getGameAction so that keys 1, 3 and 7 keep their own ids
		// even when the device also reports them as game actions.
		if (keyCode == -6) return 80;
		if (keyCode == -7) return 85;
		if (keyCode == KEY_NUM1) return 61;
		if (keyCode == KEY_NUM3) return 63;
		if (keyCode == KEY_NUM7) return 67;
		int a = 0;
		// getGameAction throws IllegalArgumentException for a code that is not valid; the catch
		// leaves a = 0, and the key then maps to id 0.
		try { a = getGameAction(keyCode); } catch (Exception e) { }
		if (a == UP) return 55;
		if (a == DOWN) return 56;
		if (a == LEFT) return 57;
		if (a == RIGHT) return 58;
		if (a == FIRE) return 65;
		return 0;
	}

	protected void keyPressed(int keyCode)
	{
		int k = keyId(keyCode);
		// A press sets both the held state and a latched hit, so a tap shorter than a frame is
		// still seen by isKeyPressed.
		keyDown[k] = keyHit[k] = true;
	}

	protected void keyReleased(int keyCode)
	{
		// Release clears only the held state; a hit that has not been read stays latched until
		// isKeyPressed consumes it.
		keyDown[keyId(keyCode)] = false;
	}

	protected void hideNotify()
	{
		// Called when the canvas leaves the screen; the shared flag tells the sound code to pause.
		HG.soundPaused = true;
	}

	protected void showNotify()
	{
		HG.soundPaused = false;
	}

	/**
	 * Carica le immagini degli sprite segnati come necessari (spriteData[id*12+11]) e libera le altre.
	 */
	static void loadSprites()
	{
		// spriteData holds 12 values per sprite: [4] width, [5] height, [11] "needed" flag.
		// Not-needed sprites are dropped so their memory can be reclaimed. Needed ones with a
		// positive width are loaded once from /sp/<id>.png. A load failure leaves the entry null
		// without any message.
		int n = HG.spriteData.length / 12;
		if (HG.spriteImages == null) HG.spriteImages = new Image[n];
		for (int id = 0; id < n; id++)
		{
			// An image already loaded is kept rather than reloaded, so calling this again after
			// changing flags only loads what is new.
			if (HG.spriteData[id * 12 + 11] == 0)
				HG.spriteImages[id] = null;
			else if (HG.spriteImages[id] == null && HG.spriteData[id * 12 + 4] > 0)
				try { HG.spriteImages[id] = Image.createImage("/sp/" + id + ".png"); } catch (Exception e) { }
		}
	}

	/** Disegna lo sprite id con l'angolo in alto a sinistra in (x, y) dello schermo. */
	static void drawSprite(Graphics g, int id, int x, int y)
	{
		g.drawImage(HG.spriteImages[id], x, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Draws a dark background of full width, then a fill of width w * value / max clamped to 0..w.
	 * Example: w = 60, value 45, max 120 gives 22 px. When max is 0 or less, only the background
	 * is drawn.
	 */
	private static void drawBar(Graphics g, int x, int y, int w, int h, int value, int max, int color)
	{
		g.setColor(0x202020);
		g.fillRect(x, y, w, h);
		g.setColor(color);
		if (max > 0) g.fillRect(x, y, Math.max(0, Math.min(w, w * value / max)), h);
	}

	/**
	 * Each loop runs one update, forces the paint to finish with serviceRepaints, then sleeps for
	 * what is left of the frame. An exception in update is printed and that frame's logic is
	 * skipped, but the loop keeps going.
	 */
	public void run()
	{
		while (true)
		{
			long start = System.currentTimeMillis();
			try
			{
				update();
			} catch (Exception e) {
				e.printStackTrace();
			}
			repaint();
			serviceRepaints();
			// Example with speedDivisor 1: 70 ms of work leaves a 30 ms sleep. With 98 ms of work
			// the sleep is still 5 ms, so slow frames stretch the frame period instead of skipping
			// it.
			long wait = 100 / speedDivisor - (System.currentTimeMillis() - start);
			try { Thread.sleep(wait > 5 ? wait : 5); } catch (Exception e) { }
		}
	}

	/** Dimensioni dello schermo, stato iniziale, immagini dell'interfaccia e intro. */
	static void init(int width, int height)
	{
		// Screen size is stored first because the status strip height and viewHeight below depend
		// on it.
		screenWidth = width;
		screenHeight = height;
		MapGenerator.initGameState();
		statusScrollHeight = HG.getFontHeight(2) + 4;
		viewHeight = screenHeight;
		for (int id = 0; id < HG.spriteData.length / 12; id++)
			HG.spriteData[id * 12 + 11] = id > 221 && id < 277 ? 0 : 1;
		loadSprites();
		splash = new SplashScreen(screenWidth, screenHeight);
	}

	private static boolean confirm()
	{
		// Uses the non-short-circuit | so both the fire and left-soft hits are consumed; with || a
		// pending second press would stay latched and fire on a later frame.
		return isKeyPressed(65) | isKeyPressed(80);
	}

	/** Un passo logico della schermata corrente. */
	void update()
	{
		// While a deferred load runs, no screen logic and no scroll ticks happen.
		if (currentDialog != null) return;
		switch (screen)
		{
		case 0:
			updateSplash();
			break;
		case 4:
			// Each menu entry in startScript takes 4 shorts: [0] is its text id, [2] the command
			// passed to handleCommand. Adding n - 1 before the modulo makes "up" wrap from the
			// first entry to the last.
			int n = HG.startScript[HG.scene].length / 4;
			if (isKeyPressed(55)) HG.sceneCursor = (HG.sceneCursor + n - 1) % n;
			if (isKeyPressed(56)) HG.sceneCursor = (HG.sceneCursor + 1) % n;
			if (confirm()) HG.handleCommand(HG.startScript[HG.scene][HG.sceneCursor * 4 + 2]);
			break;
		case 5:
			HG.morePanel.scroll();
			HG.morePanel.handleKeys();
			break;
		case 6:
			// The help screen scrolls by one line height per key press; the right soft key goes
			// back.
			if (isKeyPressed(55)) pageScroll(mainScroll, -HG.getFontHeight(2));
			if (isKeyPressed(56)) pageScroll(mainScroll, HG.getFontHeight(2));
			if (isKeyPressed(85)) toMenu();
			break;
		case 10:
			// Three classes: left adds 2 modulo 3, which is one step back (0 becomes 2), and right
			// adds 1. drawEventText redraws the description of the new choice.
			if (isKeyPressed(57)) MapGenerator.drawEventText(cursor = (cursor + 2) % 3);
			if (isKeyPressed(58)) MapGenerator.drawEventText(cursor = (cursor + 1) % 3);
			if (confirm())
			{
				// Class numbers are 1-based, so cursor 0..2 starts class 1..3. Mode 1 then asks
				// for the slot to save the new game into.
				MapGenerator.startNewGame(cursor + 1);
				openSlots(1);
			}
			if (isKeyPressed(85)) toMenu();
			break;
		case 11:
			updateSlots();
			break;
		case 81:
			updateMap();
			break;
		case 13:
			// Status pages cycle through 0..3 in both directions. On a change, the old texts are
			// nulled so layoutPanels rebuilds them for the new page.
			int p = isKeyPressed(57) ? (page + 3) % 4 : isKeyPressed(58) ? (page + 1) % 4 : page;
			if (p != page)
			{
				mainScroll = extraScroll = hintScroll = null;
				MapGenerator.layoutPanels(page = p);
			}
			if (isKeyPressed(85)) openMap();
			break;
		case 14:
			updateTalents();
			break;
		case 15:
			updateOutcome();
			break;
		case 20:
			updatePlay();
			break;
		}
		// These ticks run after every screen's update, so scrolling text keeps moving on any
		// screen that holds a ScrollState.
		tickScroll(mainScroll);
		tickScroll(subScroll);
		tickScroll(statusScroll);
	}

	private void updateSplash()
	{
		// State 3 waits for a choice: the left soft key opens the default address through the
		// platform, and the right soft key closes the application.
		if (SplashScreen.state == 3)
		{
			if (isKeyPressed(80)) try { HG.app.platformRequest(SplashScreen.defaultUrl); } catch (Exception e) { }
			if (isKeyPressed(85)) HG.app.destroyApp(false);
			return;
		}
		// The splash advances first, so the state checks below see this frame's state.
		splash.update();
		if (SplashScreen.state == 2)
		{
			// Both keys are read before testing so both latched hits are consumed. Left soft means
			// sound on: it sets HG.flags to 1 and starts the music; right soft stores 0.
			boolean yes = isKeyPressed(80), no = isKeyPressed(85);
			if (yes || no)
			{
				SplashScreen.soundOn = yes;
				HG.flags = yes ? 1 : 0;
				if (yes)
				{
					splash.initSound();
					splash.playMusic();
				}
				SplashScreen.state = 1;
			}
		}
		// The menu opens only once the splash has reached state 1 and its animation has finished;
		// its images are released before leaving.
		if (SplashScreen.state == 1 && !SplashScreen.animating)
		{
			splash.releaseImages();
			toMenu();
		}
	}

	static void toMenu()
	{
		setScreen(4);
		HG.loadScene(0);
	}

	/** Apre l'elenco degli slot di salvataggio (1 nuova partita, 2 continua, 3 sfida). */
	static void openSlots(int mode)
	{
		// The mode is set before the menu layout is built, so layoutMenu can fill the tabs for
		// that mode.
		MapGenerator.setMode(mode);
		MapGenerator.resetMenuLayout();
		MapGenerator.layoutMenu(0);
		setScreen(11);
	}

	/**
	 * menuRow picks one of the two tabs and n is its row count. Up/down wrap within the tab, and
	 * left/right switch tabs when there are two. On confirm, mode 1 saves the new game into the
	 * chosen slot. Otherwise it loads a ready-made stage or a filled save slot, resets base stats
	 * from classStats and opens the arena (mode 3) or the chapter map.
	 */
	private void updateSlots()
	{
		int row = menuRow;
		int n = tabSizes[row];
		if (isKeyPressed(55) && n > 0) MapGenerator.drawSlotText(cursor = (cursor + n - 1) % n);
		if (isKeyPressed(56) && n > 0) MapGenerator.drawSlotText(cursor = (cursor + 1) % n);
		// Non-short-circuit | consumes both arrow hits. Switching tabs puts the cursor back on row
		// 0.
		if ((isKeyPressed(57) | isKeyPressed(58)) && tabCount > 1)
		{
			menuRow = 1 - row;
			MapGenerator.layoutMenu(menuRow);
			MapGenerator.drawSlotText(cursor = 0);
		}
		if (isKeyPressed(85)) toMenu();
		// confirm() runs before the empty-tab test, so a confirm on an empty tab is consumed and
		// ignored rather than kept for later.
		if (!confirm() || n == 0) return;
		if (menuMode == 1)
		{
			saveSlot = cursor;
			MapGenerator.saveBackup();
			Actor.storeSlot(saveSlot);
			Actor.saveToStream();
			openMap();
		}
		else if (tabKinds[row] == 2 || slotClasses[cursor] != 0)
		{
			if (tabKinds[row] == 2)
			{
				// saveSlot -1 means this run is not tied to a save slot; finishStage and the
				// talent screen only store a slot when saveSlot >= 0.
				saveSlot = -1;
				MapGenerator.setupStage(tabItemIds[row][cursor] - 10);
			}
			else
			{
				saveSlot = cursor;
				MapGenerator.initGameState();
				Actor.loadSlot(saveSlot);
			}
			MapGenerator.saveBackup();
			MapGenerator.resetSpawnSlots();
			// classStats columns 2..5 are attack, defense, agility and luck. maxHp and maxMp come
			// from recalculateStats, which runs before the refill below.
			short[] stats = classStats[playerClass - 1];
			attack = baseAttack = stats[2]; defense = baseDefense = stats[3]; agility = stats[4]; luck = stats[5];
			MapGenerator.recalculateStats();
			health = maxHp; bonusCount = maxMp;
			if (menuMode == 3) openArena();
			else openMap();
		}
	}

	/** Mappa delle tappe del capitolo corrente. */
	static void openMap()
	{
		// Builds one map cell per stage of the chapter, as {x, y, state, stage}. State 0 means
		// cleared, 3 is the stage to play next, and 1 is locked. The cursor starts on the stage to
		// play next, or on the last stage when all are cleared.
		int first = chapterStages[chapter - 1][0], last = chapterStages[chapter - 1][1];
		menuCells = new int[last - first + 1][4];
		int current = 0;
		for (int i = 0; i < menuCells.length; i++)
		{
			// stageMapXY is indexed by stage number - 1, so first + i - 1 is the entry for stage
			// first + i.
			menuCells[i][0] = stageMapXY[first + i - 1][0];
			menuCells[i][1] = stageMapXY[first + i - 1][1];
			menuCells[i][3] = first + i;
			menuCells[i][2] = 1;
			// Example: chapter 1 with unlockMask[1] = 0b0111. Cells 0..2 are cleared and move
			// current to 3, cell 3 becomes state 3, and cells 4..9 stay locked.
			if ((unlockMask[chapter] & (1 << i)) != 0)
				menuCells[i][2] = 0;
			else if (current == i)
				menuCells[i][2] = 3;
			if (menuCells[i][2] == 0) current = i + 1;
		}
		mapLayout();
		setScreen(81);
		// Set after setScreen because setScreen resets cursor to 0.
		cursor = Math.min(current, menuCells.length - 1);
		MapGenerator.drawItemInfo(cursor);
		MapGenerator.drawStatusLine();
	}

	/** Mappa delle fasce di livello dell'arena (capitolo 0). */
	static void openArena()
	{
		// Chapter 0 marks arena mode for the map, enterStage and finishStage. The tiers sit in two
		// columns 160 px apart and 40 px rows; tier 5 lands at (200, 150). Their state stays 0, so
		// paintScreen colours every tier like a cleared stage.
		chapter = 0;
		menuCells = new int[levelCount][4];
		for (int i = 0; i < levelCount; i++)
		{
			menuCells[i][0] = 40 + i % 2 * 160;
			menuCells[i][1] = 70 + i / 2 * 40;
		}
		mapLayout();
		setScreen(81);
		// cursor was reset to 0 by setScreen, so the selection and formIndex both start at tier 0.
		formIndex = 0;
		MapGenerator.drawItemInfo(cursor);
		MapGenerator.drawStatusLine();
	}

	/**
	 * Shared by the chapter map and the arena: it rebuilds the menu layout, widens both text boxes
	 * to the screen minus 8 px and turns textStyle text white.
	 */
	private static void mapLayout()
	{
		MapGenerator.resetMenuLayout();
		MapGenerator.layoutMenu(0);
		mainScrollWidth = subScrollWidth = screenWidth - 8;
		textStyle[5] = 0xFFFFFF;
	}

	/**
	 * Arrows move the cursor to the nearest cell in that direction. In a chapter, key 1 opens the
	 * status pages and key 3 opens the talents. The right soft key returns to the menu. Confirm
	 * starts a DeferredLoader with the stage number (column 3) in a chapter, or the tier index in
	 * the arena, which are the two meanings of enterStage's index.
	 */
	private void updateMap()
	{
		// Only one arrow is read per frame, in the order up, right, down, left. Because the
		// ternary stops at the first hit, lower-priority hits stay latched and act on later
		// frames. Directions 1..4 are passed to findNearestTarget as 0..3.
		int dir = isKeyPressed(55) ? 1 : isKeyPressed(58) ? 2 : isKeyPressed(56) ? 3 : isKeyPressed(57) ? 4 : 0;
		if (dir > 0)
		{
			cursor = MapGenerator.findNearestTarget(cursor, menuCells.length, dir - 1);
			formIndex = cursor;
			MapGenerator.drawStatusLine();
		}
		if (chapter > 0 && isKeyPressed(61))
		{
			mainScroll = extraScroll = hintScroll = null;
			MapGenerator.resetLayout(0);
			setScreen(13);
			page = 0;
		}
		if (chapter > 0 && isKeyPressed(63))
		{
			MapGenerator.setupPanel(0, 0);
			setScreen(14);
		}
		if (isKeyPressed(85)) toMenu();
		if (confirm())
			new DeferredLoader(this, chapter > 0 ? menuCells[cursor][3] : cursor, -1);
	}

	/**
	 * Costruisce la tappa index (capitolo > 0) o la fascia d'arena index (capitolo 0).
	 */
	void enterStage(int index)
	{
		// Clears the per-stage counts before building anything. An arena tier uses fixed 24 px
		// cells, music 11, no script, and blocks ids 65, 70, ..., 120 (12 calls) before rolling
		// random unlocks. A chapter stage takes everything from its stageTable row.
		roomCount = 0; entityCount = 0; markerCount = 0;
		aimActive = false;
		Actor.setSpawnBias(30);
		compactLayout = chapter == 0;
		if (compactLayout)
		{
			gaugeIndex = index;
			scaleX = scaleY = 24;
			musicTrack = 11;
			scriptIndex = 0;
			for (int k = 0; k < 61; k++) tileLayer[k] = 0;
			for (int k = 65; k <= 120; k += 5) Actor.blockUnavailable(k);
			Actor.rollRandomUnlocks();
		}
		else
			loadStageParams(index);
		MapGenerator.generateLevel();
		// 600 is the hero's draw-order id. paintPlay draws the hero for it, and movePlayer moves
		// this entry when the hero walks vertically.
		MapGenerator.insertSortedItem((short) 600);
		// The quest fields are the live copy of the primary goal that the HUD, countGoalProgress
		// and the end-of-stage checks read.
		questType = primaryGoal; questParam = primaryAmount; questTarget = primaryParam;
		int slot = MapGenerator.pickFreeSlot();
		// When pickFreeSlot finds a slot, the stage's scheduled drop is chosen for that slot;
		// otherwise it comes from a general drop roll.
		scheduledDrop = slot >= 0 ? (short) MapGenerator.chooseSlotDrop(slot) : (short) MapGenerator.rollDrop();
		int specials = Actor.sumTierOneCounts() + Actor.sumTierTwoCounts();
		// targetStep stays 0 when there are no tier-one or tier-two specials; otherwise it is 1
		// plus a random value drawn over their total count.
		targetStep = specials > 0 ? 1 + HG.randomInt(specials) : 0;
		// The monster sprites are all marked unneeded first, and only those flagged again by
		// updateFlagsFromInventory are loaded by loadSprites. Images from the previous stage that
		// are no longer used are dropped.
		for (int id = 222; id < 277; id++) HG.spriteData[id * 12 + 11] = 0;
		Actor.updateFlagsFromInventory();
		loadSprites();
		// Hero sprites 303..305 for classes 1..3, the same images as on the class screen.
		heroIndex = 302 + playerClass;
		MapGenerator.recalculateStats();
		// The refill comes after recalculateStats so it uses this stage's maximums.
		health = maxHp; bonusCount = maxMp;
		dungeonScore = 0; outcome = 0; frameCount = 0;
		newItemFlag = true;
		// The play view is the screen minus the HUD band on top and the status strip at the
		// bottom, each counted as one font-2 line plus 2 px.
		viewHeight = screenHeight - 2 * (HG.getFontHeight(2) + 2);
		MapGenerator.drawStatusLine();
		MapGenerator.playCue();
		scriptActive = false;
		// Only stages with a script number start dialogue. scriptActive was cleared just above, so
		// a stage without a script begins in play.
		if (scriptIndex > 0)
			MapGenerator.resetScript();
		setScreen(20);
	}

	/** Dopo un comando eseguito al termine di un caricamento: ridisegna tutto. */
	void resetGame()
	{
		// Any key still latched from the loading phase is dropped before the next frame.
		clearKeys();
		repaint();
	}

	/** Comandi del menu principale. */
	void command(int code)
	{
		// Menu commands: 100 opens class selection, 101 lists slots to continue, 103 lists arena
		// choices (mode 3), 104 shows the help text 118. For 100 the box size is set before
		// drawEventText(0) builds the first description.
		if (code == 100)
		{
			setScreen(10);
			mainScrollWidth = screenWidth - 16;
			mainScrollHeight = screenHeight / 2;
			MapGenerator.drawEventText(0);
		}
		if (code == 101) openSlots(2);
		if (code == 103) openSlots(3);
		if (code == 104)
		{
			MapGenerator.resetMenuLayout();
			MapGenerator.layoutMenu(0);
			textStyle[5] = 0xFFFFFF;
			MapGenerator.showTitle(118);
			setScreen(6);
		}
	}

	/**
	 * The grid has rows 0..3 and columns 0..2; row 3 is the "done" button. Talent r,c is
	 * equipped[r * 3 + c]. Points left are playerLevel - bonusPoints, which is the count shown on
	 * screen.
	 */
	private void updateTalents()
	{
		int r = menuRow, c = menuCol;
		if (isKeyPressed(55)) r = (r + 3) % 4;
		if (isKeyPressed(56)) r = (r + 1) % 4;
		if (isKeyPressed(57)) c = (c + 2) % 3;
		if (isKeyPressed(58)) c = (c + 1) % 3;
		if (r != menuRow || c != menuCol)
		{
			menuRow = r; menuCol = c;
			MapGenerator.drawNameLabel(r, c);
			MapGenerator.showHintFor(r);
		}
		boolean ok = confirm();
		// A point is spent only on a talent row, while no hint is showing, when a point is left
		// and the talent is below 3. Example: level 5 with 3 points spent leaves 2; one more spend
		// sets bonusPoints to 4.
		if (ok && r < 3 && hintVisible == 0 && playerLevel > bonusPoints && equipped[r * 3 + c] < 3)
		{
			equipped[r * 3 + c]++;
			bonusPoints++;
		}
		// Leaving by the done row or by the right soft key stores the backup, and the save slot as
		// well when one is in use.
		if ((ok && r == 3) || isKeyPressed(85))
		{
			MapGenerator.saveBackup();
			if (saveSlot >= 0)
			{
				Actor.storeSlot(saveSlot);
				Actor.saveToStream();
			}
			MapGenerator.refreshAndShow(true);
			openMap();
		}
	}

	/** Il tasto di conferma mostra la riga successiva del dialogo. */
	private static void scriptKey()
	{
		// Each confirm advances the dialogue by one step, then the script's flags are applied.
		if (confirm())
		{
			MapGenerator.runScriptStep();
			MapGenerator.handleScriptFlags();
		}
	}

	/** Un frame di gioco sulla mappa. */
	private void updatePlay()
	{
		// During dialogue only confirm is handled, and the camera follows the first focus point;
		// nothing else in the world moves that frame.
		if (scriptActive && !scriptDone)
		{
			scriptKey();
			if (focusCount > 0) clampView(focusX[0], focusY[0]);
			return;
		}
		scriptActive = false;
		// frameCount counts only frames of real play, so effects keyed on it pause during
		// dialogue.
		frameCount++;
		movePlayer();
		// Keys 7, 1 and 3 pick slots 0, 1 and 2. Pressing the key of the slot already in use steps
		// through its actions when it has more than one; any non-empty slot then triggers.
		int slot = isKeyPressed(67) ? 0 : isKeyPressed(61) ? 1 : isKeyPressed(63) ? 2 : -1;
		if (slot >= 0)
		{
			if (slot == encounterIndex && slotLengths[slot] > 1) MapGenerator.advanceSlot(slot);
			if (slotLengths[slot] > 0) MapGenerator.triggerAction(slot);
			actionType = 0;
		}
		// actionState 1 holds the timer, because the && stops before the decrement. Otherwise the
		// timer counts down, and the frame it reaches 0 resets actionState.
		if (attackTimer > 0 && actionState != 1 && --attackTimer == 0) actionState = 0;
		if (dashCooldown > 0) dashCooldown--;
		// Fire is read as held (keyDown), so keeping it pressed repeats the current slot's action
		// whenever attackTimer and dashCooldown are both 0. Aiming bypasses that wait.
		if ((keyDown[65] || aimActive) && slotLengths[encounterIndex] > 0 && (aimActive || attackTimer == 0 && dashCooldown == 0))
			MapGenerator.triggerAction(encounterIndex);
		else
			actionType = 0;
		Actor.updatePlayerActions();
		// The shot leaves halfway through the attack. Example: duration 8 with speedDivisor 1
		// fires when attackTimer has counted down to 4. attackReady is cleared so it fires once.
		if (attackReady && attackTimer <= attackDuration * speedDivisor / 2)
		{
			attackReady = false;
			// Takes the radius (column 6) and element (column 8) of the current playerAttacks row,
			// and starts from the hero's foot point.
			Actor.shootAtTargets(playerAttacks[projType][6], (short) (playerX + Actor.getHalfWidth()), (short) (playerY + Actor.getBaseOffsetY()),
				(short) actionWidth, (short) actionHeight, (short) 5, (short) actionCost, 3, (short) playerAttacks[projType][8], projType);
		}
		Actor.tickCooldowns();
		// Runs AI and status timers for actorCount + 10 actor rows each frame.
		for (int i = 0; i < actorCount + 10; i++)
		{
			Actor.updateEntityAi(i);
			Actor.updateStatusTimer(i);
		}
		for (int i = 0; i < 50; i++)
			if (beamObjects[i][0] != 0) Actor.updateProjectile(i);
		for (int i = 0; i < 10; i++)
			Actor.updatePickup(i);
		Actor.updateTimedObjects();
		touchEntities();
		updateTimers();
		// Experience gained this frame goes to both the stage score and the total, and the frame
		// counter is cleared.
		dungeonScore += expGained;
		experience += expGained;
		expGained = 0;
		// A loop, so one large gain can raise several levels in one frame; it stops at 99. Each
		// level adds the class's columns 6 and 7, so a warrior gains 12 health and 3 mana.
		while (experience >= MapGenerator.triangularSum(playerLevel + 1) && playerLevel < 99)
		{
			playerLevel++;
			baseHp += classStats[playerClass - 1][6];
			baseMp += classStats[playerClass - 1][7];
			MapGenerator.recalculateStats();
			MapGenerator.addMessage(HG.getString(129), 2);
		}
		// questTimer stands still while timerB runs.
		if (questTimer > 0 && timerB == 0) questTimer--;	// il cristallo 0 ferma il tempo: tempo esteso
		// Mission 12 drains health every 10 * speedDivisor frames, which is once per second at 100
		// / speedDivisor ms per frame.
		if (questType == 12 && frameCount % (10 * speedDivisor) == 0) health -= healthReduction;
		lastResult = (byte) countGoalProgress();
		MapGenerator.updateMessagePopups();
		follow();
		// Success is checked first, so reaching the goal on the same frame as running out of
		// health still counts as a clear.
		if (MapGenerator.isQuestComplete()) finishStage(1);
		else if (MapGenerator.isFailCondition() || health <= 0) finishStage(2);
	}

	/**
	 * One direction per frame, with priority up, down, left, right. Facing changes even when the
	 * hero cannot move, such as while aiming or during action state 1. The hero then advances
	 * pixel by pixel and stops at the first pixel whose foot point leaves the board or hits a
	 * blocked cell.
	 */
	private void movePlayer()
	{
		int dx = 0, dy = 0;
		if (keyDown[55]) { dy = -1; facing = 1; }
		else if (keyDown[56]) { dy = 1; facing = 0; }
		else if (keyDown[57]) { dx = -1; facing = 2; }
		else if (keyDown[58]) { dx = 1; facing = 3; }
		if ((dx | dy) == 0 || aimActive || actionState == 1) return;
		// Pixels per frame = moveSpeed * 3 / (100 * speedDivisor), doubled while cursorX > 0.
		// moveSpeed 200 gives 6 px at speedDivisor 1 and 3 px at 2, which is the same speed per
		// second.
		int step = moveSpeed * (cursorX > 0 ? 2 : 1) * 3 / (100 * speedDivisor);
		for (int k = 0; k < step; k++)
		{
			// Collision is tested at the foot point (half width across, base offset down), not at
			// the sprite's corner.
			int fx = playerX + dx + Actor.getHalfWidth(), fy = playerY + dy + Actor.getBaseOffsetY();
			if (fx < 0 || fy < 0 || fx >= boardCols * scaleX || fy >= boardRows * scaleY
				|| MapGenerator.testCellFlags((short) fx, (short) fy, 3))
				break;
			playerX += dx;
			playerY += dy;
			// A vertical step also moves the hero's entry in the draw list, up or down by
			// direction.
			if (dy != 0) MapGenerator.moveSortedItem((short) 600, dy < 0);
		}
	}

	/**
	 * Le entita' con un tempo di vita (entities[k][3] > 0) scadono; il giocatore tocca bottino,
	 * oggetti della missione e le aree degli inneschi.
	 */
	private static void touchEntities()
	{
		// Each entity row is {x, y, kind, lifetime, alive}. A timed entity dies when its lifetime
		// reaches 0. Contact means the hero's foot point is within half a cell of the entity's
		// position plus a quarter cell. With 24 px cells, an entity at (100, 100) is touched
		// within 12 px of (106, 106).
		int px = playerX + Actor.getHalfWidth(), py = playerY + Actor.getBaseOffsetY();
		for (int k = 0; k < 200; k++)
		{
			int kind = entities[k][2];
			// Expired entities also leave the draw order (id k + 100), even if the hero is
			// touching them this frame.
			if (entities[k][4] != 0 && entities[k][3] > 0 && --entities[k][3] == 0)
			{
				entities[k][4] = 0;
				MapGenerator.removeSortedItem((short) (k + 100));
			}
			if (entities[k][4] == 0 || Math.abs(entities[k][0] + scaleX / 4 - px) > scaleX / 2 || Math.abs(entities[k][1] + scaleY / 4 - py) > scaleY / 2)
				continue;
			// Kinds 500 and up are loot. Kinds 100..109 are always collected, and kind 91 only in
			// missions 6 and 14; in mission 10 the same kind is the object to protect and is never
			// picked up.
			if (kind >= 500)
				MapGenerator.applyPickup(k);
			else if ((kind >= 100 && kind <= 109) || (kind == 91 && (questType == 6 || questType == 14)))
			{
				questItems++;
				entities[k][4] = 0;
				MapGenerator.removeSortedItem((short) (k + 100));
				HG.startTrack(26);
			}
		}
		// Trigger areas run from the top-left cell to the bottom-right cell inclusive, hence the +
		// 1 on the far edges. Entering one clears [7] for good, which countGoalProgress then
		// counts.
		for (int i = 0; i < enemyCount; i++)
			if (px >= enemies[i][0] * scaleX && px < (enemies[i][2] + 1) * scaleX && py >= enemies[i][1] * scaleY && py < (enemies[i][3] + 1) * scaleY)
				enemies[i][7] = 0;
	}

	/** Timer dei bonus e delle pozioni; il cristallo 4 brucia i mostri intorno al giocatore. */
	private static void updateTimers()
	{
		// While the speed bonus lasts, mana refills by 1 per frame; while the shield lasts, health
		// refills by 1 per frame, up to the maximum.
		if (speedBoostTimer > 0) { speedBoostTimer--; if (bonusCount < maxMp) bonusCount++; }
		if (shieldTimer > 0) { shieldTimer--; if (health < maxHp) health++; }
		// Taken before the countdowns: a value of 1 means the effect ends this frame, so stats are
		// recalculated exactly once, on that frame.
		boolean change = poisonTimer == 1 || freezeTimer == 1 || strengthValue == 1;
		if (timerB > 0) timerB--;
		if (goldTotal > 0) goldTotal--;
		if (flashTimer > 0) flashTimer--;
		if (cursorX > 0) cursorX--;
		// While burnTimer runs, a burst is fired around the hero's foot point every frame.
		if (burnTimer > 0)
		{
			burnTimer--;
			Actor.shootAtTargets(spriteIndices[105], (short) (playerX + Actor.getHalfWidth()), (short) (playerY + Actor.getBaseOffsetY()),
				(short) (spriteIndices[108] - 1), (short) (spriteIndices[108] + 1), (short) 1, (short) 0, 99, (short) 1, (short) 0);
		}
		if (poisonTimer > 0) poisonTimer--;
		if (freezeTimer > 0) freezeTimer--;
		// The strength bonus is cleared on the frame its counter reaches 0.
		if (strengthValue > 0 && --strengthValue == 0) strengthBuff = 0;
		if (change) MapGenerator.recalculateStats();
	}

	/** La visuale segue il giocatore restando sulla mappa. */
	private static void follow()
	{
		// Centres the view on the middle of the hero sprite, using its width and height from
		// spriteData.
		clampView(playerX + HG.spriteData[heroIndex * 12 + 4] / 2 - screenWidth / 2, playerY + HG.spriteData[heroIndex * 12 + 5] / 2 - viewHeight / 2);
	}

	private static void clampView(int x, int y)
	{
		// Keeps the view inside the board. With a 20 x 24 = 480 px board and a 240 px screen,
		// viewX stays within 0..240. A board smaller than the screen clamps to 0.
		viewX = Math.max(0, Math.min(x, boardCols * scaleX - screenWidth));
		viewY = Math.max(0, Math.min(y, boardRows * scaleY - viewHeight));
	}

	/** Fine della tappa: 1 obiettivo raggiunto, 2 fallita. */
	private void finishStage(int result)
	{
		// Moves to the outcome screen with the message panel. In the arena a better score records
		// score, time and level, and the state is always restored from the backup. A cleared
		// chapter stage sets its unlock bit, may open the next chapter and saves. A failed stage
		// restores the backup, which discards progress made during the run.
		outcome = result;
		actionType = 0;
		MapGenerator.resetMenuLayout();
		MapGenerator.layoutMenu(0);
		mainScrollWidth = screenWidth - 32;
		mainScrollHeight = screenHeight / 3;
		MapGenerator.drawMessagePanel(result);
		setScreen(15);
		if (chapter == 0)
		{
			if (dungeonScore > bestLevelScore[gaugeIndex])
			{
				bestLevelScore[gaugeIndex] = dungeonScore;
				// Time used is shown in the same tenths as the HUD timer (questTimer / 10).
				bestLevelRound[gaugeIndex] = (timeLimit - questTimer) / 10;
				bestLevelStat[gaugeIndex] = playerLevel;
				Actor.saveToStream();
			}
			MapGenerator.loadBackup();
		}
		else if (result == 1)
		{
			MapGenerator.setScriptChoices(playerLevel > savedPlayerLevel, !newItemFlag, 0);
			// Bit index within the chapter: stage 13 of chapter 2 (stages 11..20) is bit 2.
			int stageInChapter = currentLevel2 - chapterStages[chapter - 1][0];
			unlockMask[chapter] |= 1 << stageInChapter;
			// Clearing the last stage moves to the next chapter only for chapters below 6, so the
			// last chapter stays current after it is finished.
			if (currentLevel2 == chapterStages[chapter - 1][1] && chapter < 6)
			{
				chapterCleared[chapter - 1] = 1;
				chapter = MapGenerator.nextChapter(chapter);
			}
			MapGenerator.saveBackup();
			if (saveSlot >= 0)
			{
				Actor.storeSlot(saveSlot);
				Actor.saveToStream();
			}
		}
		else
			MapGenerator.loadBackup();
	}

	private void updateOutcome()
	{
		// After a cleared chapter stage, confirm starts script 191 (whose row 190 setScriptChoices
		// rewrites) before leaving. Once the script has ended, fadeTimer counts down to 0 and then
		// the stage is left. Arena runs and failures leave on the first confirm.
		if (scriptActive)
		{
			scriptKey();
			// fadeTimer also drives the black fade in paintPlay, covering screenHeight * (16 -
			// fadeTimer) / 16; at 8 half the screen is covered.
			if (scriptEnded && --fadeTimer <= 0)
			{
				scriptActive = scriptEnded = false;
				leaveStage();
			}
			return;
		}
		if (!confirm()) return;
		if (outcome == 1 && chapter > 0)
		{
			screenMode = 3;
			scriptIndex = 191;
			MapGenerator.resetScript();
		}
		else
			leaveStage();
	}

	private static void leaveStage()
	{
		// All tracks are released before returning to the arena or to the chapter map.
		HG.releaseAllTracks();
		if (chapter == 0) openArena();
		else openMap();
	}

	protected void paint(Graphics g)
	{
		// A full clip is set before each paint. An exception while drawing is printed and leaves
		// that frame only partly drawn.
		g.setClip(0, 0, screenWidth, screenHeight);
		try
		{
			paintScreen(g);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void text(Graphics g, String s, int x, int y, int color, int anchor)
	{
		g.setFont(fonts[2]);
		g.setColor(color);
		g.drawString(s, x, y, anchor);
	}

	/** Barra dei tasti funzione in basso. */
	private static void softKeys(Graphics g, int left, int right)
	{
		// A label id of 0 draws nothing on that side.
		int fh = HG.getFontHeight(2);
		if (left > 0) text(g, HG.getString(left), 2, screenHeight - fh - 2, 0xFFFFFF, Graphics.TOP | Graphics.LEFT);
		if (right > 0) text(g, HG.getString(right), screenWidth - 2, screenHeight - fh - 2, 0xFFFFFF, Graphics.TOP | Graphics.RIGHT);
	}

	/**
	 * The splash and the panel of screen 5 draw themselves fully. Every other screen starts from a
	 * dark background, and a running load replaces the whole screen with its progress bar.
	 */
	private void paintScreen(Graphics g)
	{
		int fh = HG.getFontHeight(2);
		if (screen == 0)
		{
			splash.paint(g);
			return;
		}
		if (screen == 5)
		{
			HG.morePanel.paint(g);
			return;
		}
		g.setColor(0x102030);
		g.fillRect(0, 0, screenWidth, screenHeight);
		if (currentDialog != null)
		{
			text(g, HG.getString(119), screenWidth / 2, screenHeight / 2 - fh, 0xFFFFFF, Graphics.TOP | Graphics.HCENTER);
			drawBar(g, 40, screenHeight / 2 + 4, screenWidth - 80, 6, currentDialog.progress, 100, 0x40C040);
			return;
		}
		switch (screen)
		{
		case 4:
			short[] ops = HG.startScript[HG.scene];
			for (int i = 0; i < ops.length / 4; i++)
			{
				// Entries start a quarter of the way down, one line plus 8 px apart; the highlight
				// is drawn first so the text sits on top of it.
				int y = screenHeight / 4 + i * (fh + 8);
				if (i == HG.sceneCursor)
				{
					g.setColor(0x4060A0);
					g.fillRect(40, y - 2, screenWidth - 80, fh + 4);
				}
				text(g, HG.getString(ops[i * 4]), screenWidth / 2, y, 0xFFFFFF, Graphics.TOP | Graphics.HCENTER);
			}
			softKeys(g, 121, 0);
			break;
		case 6:
			drawScroll(g, mainScroll, listLeft, bodyTop);
			softKeys(g, 0, 122);
			break;
		case 10:
			// Three class boxes 70 px apart with hero sprites 303..305; the selected box is
			// yellow.
			text(g, HG.getString(123), screenWidth / 2, 8, 0xFFFFFF, Graphics.TOP | Graphics.HCENTER);
			for (int c = 0; c < 3; c++)
			{
				g.setColor(c == cursor ? 0xFFFF80 : 0x606060);
				g.fillRect(24 + c * 70, 40, 52, 60);
				drawSprite(g, 303 + c, 38 + c * 70, 54);
			}
			g.setColor(0x8090A0);
			// The description box uses the mainScrollHeight set when command 100 opened this
			// screen.
			g.fillRect(4, 110, screenWidth - 8, mainScrollHeight + 8);
			drawScroll(g, mainScroll, 8, 114);
			softKeys(g, 121, 122);
			break;
		case 11:
			drawScroll(g, subScroll, subScrollX, subScrollY);
			for (int i = 0; i < tabSizes[menuRow]; i++)
			{
				// Each row is two lines tall plus 8 px, with 4 px between rows. Type 0 shows the
				// empty-slot label; other types show the class name (20 + type) and the stored
				// value.
				int y = bodyTop + i * (fh * 2 + 12);
				g.setColor(i == cursor ? 0xFFFF80 : 0xC0C0C0);
				g.fillRect(listLeft, y, listWidth, fh * 2 + 8);
				int t = tabItemTypes[menuRow][i];
				text(g, t == 0 ? HG.getString(262144 + 79) : HG.getString(20 + t), listLeft + 4, y + 4, 0, Graphics.TOP | Graphics.LEFT);
				if (t != 0) text(g, HG.getString(30) + " " + tabItemValues[menuRow][i], listLeft + listWidth - 4, y + 4, 0, Graphics.TOP | Graphics.RIGHT);
			}
			g.setColor(0xE0E0E0);
			g.fillRect(listLeft, footerTop - fh - 12, listWidth, fh + 8);
			drawScroll(g, mainScroll, listLeft + 4, footerTop - fh - 8);
			softKeys(g, 121, 122);
			break;
		case 81:
			// In a chapter, stages are joined by lines in order. Colour shows the state: green
			// cleared, orange next, grey locked. Arena tiers with a record show their best score
			// next to them.
			drawScroll(g, statusScroll, 0, 4);
			for (int i = 0; i < menuCells.length; i++)
			{
				if (i > 0 && chapter > 0)
				{
					g.setColor(0x808080);
					g.drawLine(menuCells[i - 1][0], menuCells[i - 1][1], menuCells[i][0], menuCells[i][1]);
				}
				g.setColor(menuCells[i][2] == 0 ? 0x40C040 : menuCells[i][2] == 3 ? 0xFFC040 : 0x606060);
				g.fillArc(menuCells[i][0] - 6, menuCells[i][1] - 6, 12, 12, 0, 360);
				if (chapter == 0 && bestLevelStat[i] > 0)
					text(g, "" + bestLevelScore[i], menuCells[i][0] + 10, menuCells[i][1] - fh / 2, 0xFFFFFF, Graphics.TOP | Graphics.LEFT);
			}
			g.setColor(0xFFFFFF);
			// Ring around the selected cell.
			g.drawArc(menuCells[cursor][0] - 9, menuCells[cursor][1] - 9, 18, 18, 0, 360);
			g.setColor(0x304050);
			// Footer band for the two info lines of the selected cell.
			g.fillRect(0, footerTop - 2 * fh - 12, screenWidth, 2 * fh + 10);
			drawScroll(g, mainScroll, 4, footerTop - 2 * fh - 10);
			drawScroll(g, subScroll, 4, footerTop - fh - 6);
			if (chapter == 0 && bestLevelStat[cursor] > 0)
				text(g, HG.getString(138) + " " + bestLevelScore[cursor] + " / " + bestLevelRound[cursor] + HG.getString(170),
					screenWidth - 4, footerTop - fh - 6, 0xFFFFFF, Graphics.TOP | Graphics.RIGHT);
			softKeys(g, 121, 122);
			if (chapter > 0)
				text(g, "1:" + HG.getString(130) + "  3:" + HG.getString(131), screenWidth / 2, screenHeight - fh - 2, 0xFFFF80, Graphics.TOP | Graphics.HCENTER);
			break;
		case 13:
			paintStatus(g, fh);
			break;
		case 14:
			for (int r = 0; r < 3; r++)
				for (int c = 0; c < 3; c++)
				{
					// Talent boxes are one column wide and one icon tall; each shows its current
					// level 0..3.
					int x = columnX + c * columnWidth, y = iconY + r * (iconHeight + panelGap);
					g.setColor(r == menuRow && c == menuCol ? 0xFFFF80 : 0x606060);
					g.fillRect(x, y, columnWidth - 4, iconHeight);
					text(g, "" + equipped[r * 3 + c], x + 4, y + 2, 0, Graphics.TOP | Graphics.LEFT);
				}
			g.setColor(menuRow == 3 ? 0xFFFF80 : 0x606060);
			g.fillRect(nameBoxX, panelBottom, nameBoxWidth, fh + 4);
			text(g, HG.getString(162), screenWidth / 2, panelBottom + 2, 0, Graphics.TOP | Graphics.HCENTER);
			g.setColor(0xE0E0E0);
			g.fillRect(nameBoxX, nameBoxY, nameBoxWidth, nameBoxHeight);
			// Changes the colour shared by every line added with textStyle, so the talent
			// description is drawn in black here.
			textStyle[5] = 0;
			drawScroll(g, mainScroll, mainScrollX, mainScrollY);
			text(g, HG.getString(132) + ": " + (playerLevel - bonusPoints), screenWidth / 2, 4, 0xFFFFFF, Graphics.TOP | Graphics.HCENTER);
			if (hintVisible != 0)
			{
				g.setColor(0x303060);
				g.fillRect(subScrollX, subScrollY, subScrollWidth, subScrollHeight);
				titleStyle[5] = 0xFFFFFF;
				drawScroll(g, subScroll, subScrollX, subScrollY);
			}
			softKeys(g, 121, 122);
			break;
		case 15:
		case 20:
			paintPlay(g, fh);
			// On the outcome screen the play view stays underneath, and the result panel is drawn
			// over it once no script is running.
			if (screen == 15 && !scriptActive)
			{
				g.setColor(0xE0E0E0);
				g.fillRect(12, screenHeight / 3, screenWidth - 24, mainScrollHeight + 8);
				titleStyle[5] = 0;
				drawScroll(g, mainScroll, 16, screenHeight / 3 + 4);
				softKeys(g, 121, 0);
			}
			break;
		}
	}

	/**
	 * Page 0 lists class, level and stats. Pages 1..3 show the weapon, the spell and the left
	 * item, each with its level between a title and a description. Page 3 adds the right item in a
	 * second block a third of the screen lower.
	 */
	private static void paintStatus(Graphics g, int fh)
	{
		text(g, HG.getString(130) + " " + (page + 1) + "/4", screenWidth / 2, 4, 0xFFFFFF, Graphics.TOP | Graphics.HCENTER);
		int y = 4 + fh + 8;
		if (page == 0)
		{
			String[] rows = { HG.getString(20 + playerClass), HG.getString(133) + ": " + playerLevel,
				HG.getString(124) + ": " + health + "/" + maxHp, HG.getString(125) + ": " + bonusCount + "/" + maxMp,
				HG.getString(126) + ": " + experience + "/" + MapGenerator.triangularSum(playerLevel + 1),
				HG.getString(134) + ": " + attack, HG.getString(135) + ": " + defense,
				HG.getString(136) + ": " + agility, HG.getString(137) + ": " + luck };
			for (int i = 0; i < rows.length; i++)
				text(g, rows[i], 12, y + i * (fh + 4), 0xFFFFFF, Graphics.TOP | Graphics.LEFT);
		}
		else
		{
			// Page 1 shows the weapon level, page 2 the spell level, page 3 the left item level.
			int level = page == 1 ? weaponLevel : page == 2 ? spellLevel : leftItemLevel;
			drawScroll(g, subScroll, 12, y);
			text(g, HG.getString(133) + ": " + level, 12, y + 2 * fh, 0xFFFF80, Graphics.TOP | Graphics.LEFT);
			drawScroll(g, mainScroll, 12, y + 3 * fh + 4);
			if (page == 3)
			{
				y += screenHeight / 3;
				drawScroll(g, extraScroll, 12, y);
				text(g, HG.getString(133) + ": " + rightItemLevel, 12, y + 2 * fh, 0xFFFF80, Graphics.TOP | Graphics.LEFT);
				drawScroll(g, hintScroll, 12, y + 3 * fh + 4);
			}
		}
		softKeys(g, 0, 122);
	}

	/** Sprite di un'entita' secondo il suo tipo. */
	private static int entitySprite(int kind)
	{
		// Ranges are tested from the highest down, so the first match wins. Loot kind 501 gives
		// 372. Kind 620 gives 373 + min(3, 110 / 50) = 375. Kind 505 gives 373, because (505 -
		// 510) / 50 truncates to 0.
		if (kind >= 710) return 377;
		if (kind >= 500) return kind < 502 ? 372 : 373 + Math.min(3, (kind - 510) / 50);
		if (kind >= 200) return 53;
		// Decoration kinds map through effectIndex to a decoration row and then through spriteIds
		// to its sprite.
		if (kind >= 160) return spriteIds[effectIndex[kind - 160]];
		if (kind >= 100) return 43;
		if (kind == 91 || kind == 90) return 60;
		if (kind == 92) return 61;
		if (kind == 93) return 65;
		if (kind >= 31 && kind <= 33) return 378;
		return 377;
	}

	private static void paintPlay(Graphics g, int fh)
	{
		int top = fh + 4;
		// The world is drawn shifted below the HUD band and clipped to the play view.
		g.translate(0, top);
		g.setClip(0, 0, screenWidth, viewHeight);
		// Only visible tiles are drawn: from the cell under the view corner, one screen of cells
		// plus 2, so partly visible cells at both edges are covered. A 240 px screen with 24 px
		// cells draws up to 14 columns.
		int c0 = Math.max(0, viewX / scaleX), r0 = Math.max(0, viewY / scaleY);
		for (int c = c0; c < Math.min(boardCols, c0 + screenWidth / scaleX + 2); c++)
			for (int r = r0; r < Math.min(boardRows, r0 + viewHeight / scaleY + 2); r++)
				drawSprite(g, 306 + boardCells[c][r][0], c * scaleX - viewX, r * scaleY - viewY);
		// Rings of two cells' diameter around active units: purple for kinds 120 and up, green for
		// 10..12, orange otherwise.
		for (int i = 0; i < 10; i++)
			if (unitList[i][0] != 0 && unitList[i][3] > 0)
			{
				g.setColor(unitList[i][0] >= 120 ? 0xA020A0 : unitList[i][0] >= 10 && unitList[i][0] <= 12 ? 0x40FF40 : 0xFF8020);
				g.drawArc(unitList[i][1] - viewX - scaleX, unitList[i][2] - viewY - scaleY, 2 * scaleX, 2 * scaleY, 0, 360);
			}
		// objectIndex lists the draw order; each id range picks the table it is drawn from,
		// matching the ids used when items are inserted.
		for (int n = 0; n < objectCount; n++)
		{
			int id = objectIndex[n];
			if (id < 100)
			{
				short[] a = actors[id];
				// Actors are skipped when [13] is 0 or 18 or when [2] is 0.
				if (a[13] == 0 || a[13] == 18 || a[2] == 0) continue;
				int x = a[0] - viewX, y = a[1] - viewY, sp = Actor.getPrimaryIndex(a[2]);
				// While the low byte of [14] is positive, the actor flashes as a white box on even
				// frames.
				if (a[14] % 256 > 0 && frameCount % 2 == 0) { g.setColor(0xFFFFFF); g.fillRect(x, y, HG.spriteData[sp * 12 + 4], HG.spriteData[sp * 12 + 5]); }
				else drawSprite(g, sp, x, y);
				// An actor whose [20] / 16 is 4 gets a green outline.
				if (a[20] / 16 == 4) { g.setColor(0x40FF40); g.drawRect(x, y, HG.spriteData[sp * 12 + 4], HG.spriteData[sp * 12 + 5]); }
				// Health bar [7] of [8] above each actor, except when [13] is 16.
				if (a[13] != 16) drawBar(g, x, y - 4, HG.spriteData[sp * 12 + 4], 2, a[7], a[8], 0xFF4040);
			}
			else if (id < 350)
			{
				short[] e = entities[id - 100];
				if (e[4] != 0) drawSprite(g, entitySprite(e[2]), e[0] - viewX, e[1] - viewY);
			}
			else if (id >= 400 && id < 500)
			{
				short[] b = beamObjects[id - 400];
				// The beam frame is 282 plus [15] - 71 clamped to 0..20. The sprite is raised by
				// [18] and [3].
				if (b[0] != 0) drawSprite(g, 282 + Math.max(0, Math.min(20, b[15] - 71)), b[1] - viewX, b[2] - b[18] - b[3] - viewY);
			}
			else if (id >= 500 && id < 600)
			{
				short[] m = markers[id - 500];
				if (m[7] == 0) continue;
				// Type-1 markers use sprite 61 and others 66. State 3 or type 30 draws a grey
				// lower-half block instead of the sprite and no bar. A positive [9] shakes the
				// sprite by -1, 0 or +1 px with the frame.
				int sp = m[0] == 1 ? 61 : 66, x = m[1] - viewX, y = m[2] - viewY;
				if (m[7] == 3 || m[0] == 30) { g.setColor(0x404040); g.fillRect(x, y + HG.spriteData[sp * 12 + 5] / 2, HG.spriteData[sp * 12 + 4], HG.spriteData[sp * 12 + 5] / 2); }
				else drawSprite(g, sp, x + (m[9] > 0 ? frameCount % 3 - 1 : 0), y);
				if (m[7] != 3 && m[0] != 30) drawBar(g, x, y - 4, HG.spriteData[sp * 12 + 4], 2, m[5], m[6], 0xFFFF40);
			}
			else if (id == 600)
				drawSprite(g, heroIndex, playerX - viewX, playerY - playerLift - viewY);
		}
		if (aimActive)
		{
			g.setColor(0xFF0000);
			// The crosshair sits on the aim anchor, raised by targetOffset.
			int ax = anchorX - viewX, ay = anchorY - targetOffset - viewY;
			g.drawArc(ax - 6, ay - 6, 12, 12, 0, 360);
			g.drawLine(ax - 8, ay, ax + 8, ay);
			g.drawLine(ax, ay - 8, ax, ay + 8);
		}
		// The shift and the clip are undone so the HUD is drawn in screen coordinates.
		g.translate(0, -top);
		g.setClip(0, 0, screenWidth, screenHeight);
		// HUD
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, top);
		// Health and mana bars, each 60 px wide.
		drawBar(g, 2, 2, 60, 5, health, maxHp, 0xE03030);
		drawBar(g, 2, 9, 60, 5, bonusCount, maxMp, 0x3050E0);
		text(g, HG.getString(133) + playerLevel, 64, 1, 0xFFFFFF, Graphics.TOP | Graphics.LEFT);
		String goal = MapGenerator.getCategoryLabel(questType) + MapGenerator.getDetailText(questType);
		// With a timer the goal text is prefixed by questTimer / 10 and its unit string.
		if (questTimer > 0) goal = questTimer / 10 + HG.getString(170) + " " + goal;
		// obiettivo allineato a destra, preceduto dalla sua icona (una delle 8 della striscia 380)
		int gx = screenWidth - 2 - fonts[2].stringWidth(goal);
		g.setClip(gx - 18, 1, 16, 16);
		drawSprite(g, 380, gx - 18 - 16 * MapGenerator.getCategoryIndex(questType), 1);
		g.setClip(0, 0, screenWidth, screenHeight);
		text(g, goal, screenWidth - 2, 1, 0xFFFF80, Graphics.TOP | Graphics.RIGHT);
		// Bottom strip below the play view, for the status text and the three slot boxes.
		int bottom = top + viewHeight;
		g.setColor(0);
		g.fillRect(0, bottom, screenWidth, screenHeight - bottom);
		drawScroll(g, statusScroll, 0, bottom + 2);
		// Slot boxes sit 22 px apart at the right edge, slot 0 at screenWidth - 66. The slot in
		// use is yellow, and the bar shows the current action's recharge.
		for (int k = 0; k < 3; k++)
			if (slotLengths[k] > 0)
			{
				short[] act = slotActions[k][slotCursor[k]];
				g.setColor(k == encounterIndex ? 0xFFFF80 : 0x808080);
				g.drawRect(screenWidth - 66 + k * 22, bottom + 1, 20, fh);
				if (act[6] > 0) drawBar(g, screenWidth - 65 + k * 22, bottom + fh - 2, 18, 2, act[6] - act[5], act[6], 0x40C0FF);
				text(g, "" + act[0], screenWidth - 56 + k * 22, bottom + 1, 0xFFFFFF, Graphics.TOP | Graphics.HCENTER);
			}
		// Popup y is stored in tenths of a pixel, hence the / 10. [5] chooses the colour: 2
		// yellow, 1 green, other values white.
		for (int i = 0; i < 5; i++)
			if (popupEntries[i][2] > 0 && messageTexts[i] != null)
				text(g, messageTexts[i], popupEntries[i][0], popupEntries[i][1] / 10, popupEntries[i][5] == 2 ? 0xFFFF40 : popupEntries[i][5] == 1 ? 0x80FF80 : 0xFFFFFF, Graphics.TOP | Graphics.HCENTER);
		if (scriptActive && !scriptDone)
		{
			// The dialogue caption sits just above the bottom line. A portrait, when set, stands
			// on the caption's bottom edge, and the text sits to its right.
			int y = screenHeight - captionHeight - fh;
			g.setColor(0xE0E0E0);
			g.fillRect(0, y, screenWidth, captionHeight);
			if (portraitIndex >= 0) drawSprite(g, 366 + portraitIndex, 2, y - HG.spriteData[(366 + portraitIndex) * 12 + 5] + captionHeight);
			drawScroll(g, mainScroll, screenWidth - mainScrollWidth - 2, y + 4);
		}
		if (scriptEnded)
		{
			g.setColor(0);
			// The fade grows downward from the top as fadeTimer counts toward 0.
			g.fillRect(0, 0, screenWidth, screenHeight * (16 - fadeTimer) / 16);
		}
	}

	/** Costanti di bilanciamento, lette per indice da Actor e MapGenerator. */
	static short[] spriteIndices = {
		10, 10, 15, 10, 10, 18, 22, 26, 10, 15, 20, 20, 30, 40, 3, 5, 8, 24, 30, 36,
		3, 5, 8, 24, 30, 36, 10, 20, 30, 10, 20, 30, 0, 0, 0, 10, 20, 30, 0, 10,
		10, 15, 20, 3, 4, 5, 10, 20, 30, 50, 75, 100, 0, 0, 0, 0, 0, 3, 4, 5,
		56, 57, 58, 1, 2, 3, 5, 8, 10, 24, 30, 36, 3, 5, 8, 3, 4, 5, 20, 35,
		50, 20, 2, 3, 4, 10, 20, 30, 0, 0, 0, 0, 0, 20, 10, 25, 50, 75, 90, 10,
		30, 20, 60, 80, 100, 20, 24, 28, 2, 3, 4, 0, 200, 150, 0, 0, 30, 10, 3, 20,
		3, 5, 50, 50, 50, 10, 8, 20, 50, 5, 30, 20, 2, 30, 24, 3
	};

	/** Per tipo di mostro (riga = tipo - 1): {riga di dialogTexts + 1, profilo di itemNames + 1}. */
	static byte[][] helpTexts = {
		{1, 1},
		{2, 2},
		{3, 3},
		{4, 1},
		{5, 4},
		{6, 1},
		{7, 2},
		{8, 3},
		{9, 1},
		{10, 4},
		{11, 1},
		{12, 2},
		{13, 3},
		{14, 1},
		{15, 4},
		{16, 1},
		{17, 2},
		{18, 3},
		{19, 1},
		{20, 4},
		{21, 1},
		{22, 2},
		{23, 3},
		{24, 1},
		{25, 4},
		{26, 1},
		{27, 2},
		{28, 3},
		{29, 1},
		{30, 4},
		{31, 1},
		{32, 2},
		{33, 3},
		{34, 1},
		{35, 4},
		{36, 1},
		{37, 2},
		{38, 3},
		{39, 1},
		{40, 4},
		{41, 1},
		{42, 2},
		{43, 3},
		{44, 1},
		{45, 4},
		{46, 1},
		{47, 2},
		{48, 3},
		{49, 1},
		{50, 4},
		{51, 1},
		{52, 2},
		{53, 3},
		{54, 1},
		{55, 4},
		{56, 5},
		{57, 5},
		{58, 5},
		{59, 5},
		{60, 5}
	};

	/** Mostri, una riga per tipo: tipo, rango (0, 1 elite, 2 boss), attacchi (riga di monsterTypes + 1) e
	 *  loro pesi, vita, rigenerazione, danni a contatto, velocita', movimento, resistenze 1..4, esperienza. */
	static byte[][] dialogTexts = {
		{1, 0, 1, 2, 1, 70, 30, 0, 2, 0, 1, 2, 24, 3, 0, 0, -25, 0, 8},
		{2, 0, 4, 1, 3, 50, 20, 30, 3, 0, 1, 2, 18, 3, 25, 0, -25, 0, 9},
		{3, 0, 6, 5, 1, 40, 40, 20, 3, 0, 1, 2, 16, 3, 25, 0, -25, 0, 9},
		{4, 1, 2, 5, 4, 40, 30, 30, 4, 2, 2, 4, 22, 3, 25, 0, -25, 0, 12},
		{5, 2, 19, 25, 27, 40, 30, 30, 4, 5, 3, 6, 18, 3, 25, 0, -25, 0, 20},
		{6, 0, 1, 2, 1, 70, 30, 0, 4, 0, 1, 2, 24, 3, 0, 25, 0, -25, 9},
		{7, 0, 4, 1, 3, 50, 20, 30, 3, 0, 1, 2, 18, 3, 0, 25, 0, -25, 10},
		{8, 0, 6, 5, 1, 40, 40, 20, 3, 0, 1, 2, 16, 3, 0, 25, 0, -25, 10},
		{9, 1, 2, 5, 4, 40, 30, 30, 4, 2, 2, 4, 22, 3, 0, 25, 0, -25, 14},
		{10, 2, 22, 21, 23, 40, 30, 30, 4, 5, 3, 6, 18, 3, 0, 25, 0, -25, 23},
		{11, 0, 1, 2, 1, 70, 30, 0, 5, 0, 1, 2, 28, 1, -25, 0, 25, 0, 10},
		{12, 0, 4, 1, 3, 50, 20, 30, 4, 0, 1, 2, 22, 1, -25, 0, 25, 0, 11},
		{13, 0, 6, 5, 1, 40, 40, 20, 4, 0, 1, 2, 20, 1, -25, 0, 25, 0, 11},
		{14, 1, 2, 5, 4, 40, 30, 30, 5, 2, 2, 4, 22, 1, -25, 0, 25, 0, 16},
		{15, 2, 19, 25, 20, 40, 30, 30, 5, 5, 3, 6, 18, 1, -25, 0, 25, 0, 26},
		{16, 0, 1, 2, 1, 70, 30, 0, 5, 0, 1, 2, 24, 3, 0, -25, 0, 25, 11},
		{17, 0, 4, 1, 3, 50, 20, 30, 4, 0, 1, 2, 18, 3, 0, -25, 0, 25, 12},
		{18, 0, 6, 5, 1, 40, 40, 20, 4, 0, 1, 2, 16, 3, 0, -25, 0, 25, 12},
		{19, 1, 2, 5, 4, 40, 30, 30, 5, 2, 2, 4, 22, 3, 0, -25, 0, 25, 18},
		{20, 2, 22, 21, 23, 40, 30, 30, 5, 5, 3, 6, 18, 3, 0, -25, 0, 25, 29},
		{21, 0, 7, 8, 7, 70, 30, 0, 6, 0, 1, 2, 24, 3, 25, 0, -25, 0, 12},
		{22, 0, 10, 7, 9, 50, 20, 30, 5, 0, 1, 2, 18, 3, 25, 0, -25, 0, 13},
		{23, 0, 12, 11, 7, 40, 40, 20, 5, 0, 1, 2, 16, 3, 25, 0, -25, 0, 13},
		{24, 1, 8, 11, 10, 40, 30, 30, 6, 2, 2, 4, 22, 3, 25, 0, -25, 0, 20},
		{25, 2, 19, 25, 26, 40, 30, 30, 6, 5, 3, 6, 18, 3, 25, 0, -25, 0, 32},
		{26, 0, 7, 8, 7, 70, 30, 0, 6, 0, 1, 2, 24, 3, 0, 25, 0, -25, 13},
		{27, 0, 10, 7, 9, 50, 20, 30, 5, 0, 1, 2, 18, 3, 0, 25, 0, -25, 14},
		{28, 0, 12, 11, 7, 40, 40, 20, 5, 0, 1, 2, 16, 3, 0, 25, 0, -25, 14},
		{29, 1, 8, 11, 10, 40, 30, 30, 6, 2, 2, 4, 22, 3, 0, 25, 0, -25, 22},
		{30, 2, 22, 21, 27, 40, 30, 30, 6, 5, 3, 6, 18, 3, 0, 25, 0, -25, 35},
		{31, 0, 7, 8, 7, 70, 30, 0, 7, 0, 1, 2, 24, 3, -25, 0, 25, 0, 14},
		{32, 0, 10, 7, 9, 50, 20, 30, 6, 0, 1, 2, 18, 3, -25, 0, 25, 0, 15},
		{33, 0, 12, 11, 7, 40, 40, 20, 6, 0, 1, 2, 16, 3, -25, 0, 25, 0, 15},
		{34, 1, 8, 11, 10, 40, 30, 30, 7, 2, 2, 4, 22, 3, -25, 0, 25, 0, 24},
		{35, 2, 19, 25, 26, 40, 30, 30, 7, 5, 3, 6, 18, 3, -25, 0, 25, 0, 38},
		{36, 0, 7, 8, 7, 70, 30, 0, 7, 0, 1, 2, 28, 1, 0, -25, 0, 25, 15},
		{37, 0, 10, 7, 9, 50, 20, 30, 6, 0, 1, 2, 22, 1, 0, -25, 0, 25, 16},
		{38, 0, 12, 11, 7, 40, 40, 20, 6, 0, 1, 2, 20, 1, 0, -25, 0, 25, 16},
		{39, 1, 8, 11, 10, 40, 30, 30, 7, 2, 2, 4, 22, 1, 0, -25, 0, 25, 26},
		{40, 2, 22, 21, 27, 40, 30, 30, 7, 5, 3, 6, 18, 1, 0, -25, 0, 25, 41},
		{41, 0, 13, 14, 13, 70, 30, 0, 8, 0, 1, 2, 24, 3, 25, 0, -25, 0, 16},
		{42, 0, 16, 13, 15, 50, 20, 30, 7, 0, 1, 2, 18, 3, 25, 0, -25, 0, 17},
		{43, 0, 18, 17, 13, 40, 40, 20, 7, 0, 1, 2, 16, 3, 25, 0, -25, 0, 17},
		{44, 1, 14, 17, 16, 40, 30, 30, 8, 2, 2, 4, 22, 3, 25, 0, -25, 0, 28},
		{45, 2, 19, 25, 26, 40, 30, 30, 8, 5, 3, 6, 18, 3, 25, 0, -25, 0, 44},
		{46, 2, 13, 14, 13, 70, 30, 0, 8, 0, 1, 2, 24, 3, 0, 25, 0, -25, 17},
		{47, 2, 16, 13, 15, 50, 20, 30, 7, 0, 1, 2, 18, 3, 0, 25, 0, -25, 18},
		{48, 0, 18, 17, 13, 40, 40, 20, 7, 0, 1, 2, 16, 3, 0, 25, 0, -25, 18},
		{49, 1, 14, 17, 16, 40, 30, 30, 8, 2, 2, 4, 22, 3, 0, 25, 0, -25, 30},
		{50, 2, 22, 21, 27, 40, 30, 30, 8, 5, 3, 6, 18, 3, 0, 25, 0, -25, 47},
		{51, 0, 13, 14, 13, 70, 30, 0, 9, 0, 1, 2, 24, 3, -25, 0, 25, 0, 18},
		{52, 0, 16, 13, 15, 50, 20, 30, 8, 0, 1, 2, 18, 3, -25, 0, 25, 0, 19},
		{53, 0, 18, 17, 13, 40, 40, 20, 8, 0, 1, 2, 16, 3, -25, 0, 25, 0, 19},
		{54, 1, 14, 17, 16, 40, 30, 30, 9, 2, 2, 4, 22, 3, -25, 0, 25, 0, 32},
		{55, 2, 19, 25, 26, 40, 30, 30, 9, 5, 3, 6, 18, 3, -25, 0, 25, 0, 50},
		{56, 0, 28, 28, 28, 100, 0, 0, 10, 1, 0, 0, 30, 3, 0, 0, 0, 0, 0},
		{57, 0, 29, 29, 29, 100, 0, 0, 10, 1, 0, 0, 30, 3, 0, 0, 0, 0, 0},
		{58, 0, 30, 30, 30, 100, 0, 0, 10, 1, 0, 0, 30, 3, 0, 0, 0, 0, 0},
		{59, 0, 28, 29, 28, 60, 40, 0, 10, 1, 0, 0, 30, 3, 0, 0, 0, 0, 0},
		{60, 0, 29, 30, 29, 60, 40, 0, 10, 1, 0, 0, 30, 3, 0, 0, 0, 0, 0}
	};

	/** Profili dei mostri: pesi di caccia, giro, zona, guardia e alleato, poi aggressivita', aiuto e fuga. */
	static int[][] itemNames = {
		{60, 20, 20, 0, 0, 30, 40, 70, 50, 0, 20, 100, 80, 0},
		{20, 40, 40, 0, 0, 30, 30, 50, 50, 25, 30, 100, 80, 5},
		{10, 20, 30, 40, 0, 30, 35, 60, 50, 0, 50, 100, 100, 0},
		{100, 0, 0, 0, 0, 10, 60, 90, 0, 0, 0, 0, 0, 0},
		{0, 0, 0, 0, 100, 0, 40, 80, 0, 0, 0, 0, 0, 0}
	};

	/** Attacchi dei mostri: id, tipo (< 64 corpo a corpo), portata, danno min e max, durata, raggio,
	 *  effetto, elemento. Le righe 25 e 26 sono le bombe tossica e di fuoco dei boss. */
	static short[][] monsterTypes = {
		{0, 1, 20, 4, 8, 12, 0, 0, 1},
		{1, 2, 22, 6, 10, 18, 0, 2, 1},
		{2, 82, 60, 3, 6, 20, 8, 0, 3},
		{3, 85, 80, 3, 7, 20, 8, 0, 1},
		{4, 74, 60, 4, 8, 24, 16, 0, 2},
		{5, 75, 70, 4, 7, 24, 12, 0, 4},
		{6, 1, 20, 6, 12, 12, 0, 0, 1},
		{7, 2, 22, 9, 16, 18, 0, 2, 1},
		{8, 82, 60, 4, 9, 20, 8, 0, 3},
		{9, 85, 80, 4, 11, 20, 8, 0, 1},
		{10, 74, 60, 6, 12, 24, 16, 0, 2},
		{11, 75, 70, 6, 11, 24, 12, 0, 4},
		{12, 1, 20, 9, 18, 12, 0, 0, 1},
		{13, 2, 22, 13, 23, 18, 0, 2, 1},
		{14, 82, 60, 6, 13, 20, 8, 0, 3},
		{15, 85, 80, 6, 16, 20, 8, 0, 1},
		{16, 74, 60, 9, 18, 24, 16, 0, 2},
		{17, 75, 70, 9, 16, 24, 12, 0, 4},
		{18, 3, 26, 10, 16, 20, 0, 3, 1},
		{19, 4, 24, 8, 14, 16, 0, 1, 3},
		{20, 88, 40, 3, 5, 24, 0, 0, 2},
		{21, 5, 28, 12, 20, 22, 0, 2, 1},
		{22, 6, 26, 10, 18, 18, 0, 0, 1},
		{23, 7, 30, 14, 22, 24, 0, 3, 1},
		{24, 86, 90, 8, 14, 24, 10, 0, 4},
		{25, 74, 60, 6, 10, 24, 16, 1, 3},
		{26, 74, 60, 8, 12, 24, 16, 0, 2},
		{27, 1, 20, 6, 10, 12, 0, 0, 1},
		{28, 85, 80, 5, 9, 20, 8, 0, 1},
		{29, 75, 70, 6, 10, 24, 12, 0, 4}
	};

	/** Sprite di ogni tipo di mostro (221 + tipo); spriteSetB e' la stessa tabella. */
	static int[] spriteSetA = {
		222, 223, 224, 225, 226, 227, 228, 229, 230, 231, 232, 233, 234, 235, 236, 237, 238, 239, 240, 241,
		242, 243, 244, 245, 246, 247, 248, 249, 250, 251, 252, 253, 254, 255, 256, 257, 258, 259, 260, 261,
		262, 263, 264, 265, 266, 267, 268, 269, 270, 271, 272, 273, 274, 275, 276, 277, 278, 279, 280, 281
	};

	/**
	 * Same array object as spriteSetA, so a write through either name is seen through both.
	 */
	static int[] spriteSetB = spriteSetA;

	/**
	 * One entry per monster type, all 0.
	 */
	static int[] spriteSetC = {
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
	};

	/** Costo di sblocco di ogni famiglia di mostri nell'arena (99 = mai). */
	static int[] triggerCodes = {
		4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 10, 99
	};

	/** Smorzamento del rinculo: coppie {numeratore, denominatore}. */
	static int[] easeTable = {
		1, 2, 1, 2, 3, 4
	};

	/** Classi: vita, magia, attacco, difesa, agilita', fortuna, crescita di vita e di magia per livello. */
	static short[][] classStats = {
		{120, 30, 12, 6, 5, 5, 12, 3},  // guerriero
		{80, 80, 6, 3, 6, 6, 7, 8},  // mago
		{100, 50, 9, 4, 8, 7, 9, 5}  // arciere
	};

	/** Personaggi pronti dell'arena: tappa richiesta, classe, livello, vita, magia, livelli di arma,
	 *  magia e oggetti, talenti. */
	static short[][] presetCharacters = {
		{1, 1, 5, 168, 42, 4, 3, 4, 3, 1, 1, 0, 0, 0, 0},
		{1, 2, 5, 108, 112, 4, 3, 4, 3, 1, 1, 0, 0, 0, 0},
		{1, 3, 5, 136, 70, 4, 3, 4, 3, 1, 1, 0, 0, 0, 0},
		{3, 1, 10, 228, 57, 9, 8, 9, 8, 1, 1, 1, 1, 1, 0},
		{3, 2, 10, 143, 152, 9, 8, 9, 8, 1, 1, 1, 1, 1, 0},
		{3, 3, 10, 181, 95, 9, 8, 9, 8, 1, 1, 1, 1, 1, 0},
		{6, 1, 15, 288, 72, 14, 13, 14, 13, 2, 2, 1, 1, 1, 1},
		{6, 2, 15, 178, 192, 14, 13, 14, 13, 2, 2, 1, 1, 1, 1},
		{6, 3, 15, 226, 120, 14, 13, 14, 13, 2, 2, 1, 1, 1, 1}
	};

	/** [classe][arma, magia, oggetto destro, oggetto sinistro][livello - 1]: per arma e magia l'azione
	 *  (riga di playerAttacks + 1), per gli oggetti la riga di itemTable + 1. */
	static int[][][] animData = {
		{  // classe 1
			{32, 32, 34, 34, 36, 36, 38, 38, 40, 40, 42, 42, 44, 44},
			{46, 46, 48, 48, 50, 50, 52, 52, 54, 54, 56, 56, 58, 58},
			{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14},
			{15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28}
		},
		{  // classe 2
			{60, 60, 62, 62, 64, 64, 66, 66, 68, 68, 70, 70, 72, 72},
			{74, 74, 76, 76, 78, 78, 80, 80, 82, 82, 84, 84, 86, 86},
			{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14},
			{15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28}
		},
		{  // classe 3
			{88, 88, 90, 90, 92, 92, 94, 94, 96, 96, 98, 98, 100, 100},
			{102, 102, 104, 104, 106, 106, 108, 108, 110, 110, 112, 112, 114, 114},
			{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14},
			{15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28}
		}
	};

	/** Oggetti: lato (0 destro, 1 sinistro), livello, armatura. */
	static int[][] itemTable = {
		{0, 1, 1},
		{0, 2, 2},
		{0, 3, 3},
		{0, 4, 4},
		{0, 5, 5},
		{0, 6, 6},
		{0, 7, 7},
		{0, 8, 8},
		{0, 9, 9},
		{0, 10, 10},
		{0, 11, 11},
		{0, 12, 12},
		{0, 13, 13},
		{0, 14, 14},
		{1, 1, 0},
		{1, 2, 0},
		{1, 3, 1},
		{1, 4, 1},
		{1, 5, 2},
		{1, 6, 2},
		{1, 7, 3},
		{1, 8, 3},
		{1, 9, 4},
		{1, 10, 4},
		{1, 11, 5},
		{1, 12, 5},
		{1, 13, 6},
		{1, 14, 6}
	};

	/** Effetto aggiunto da ogni livello di arma (+0) e di magia (+14) per classe: 1..5, 99 a caso, 0 nessuno. */
	static int[] mapMeta = {
		0, 3, 0, 3, 0, 3, 0, 99, 0, 2, 0, 99, 0, 2,
		0, 1, 0, 1, 0, 1, 0, 99, 0, 3, 0, 99, 0, 2,
		0, 5, 0, 5, 0, 5, 0, 99, 0, 3, 0, 99, 0, 3,
		0, 1, 0, 1, 0, 2, 0, 99, 0, 5, 0, 99, 0, 1,
		0, 4, 0, 4, 0, 4, 0, 99, 0, 3, 0, 99, 0, 2,
		0, 2, 0, 2, 0, 3, 0, 99, 0, 4, 0, 99, 0, 2
	};

	/** Azioni del giocatore: righe 0..29 talenti, poi 14 righe per ogni arma e magia delle tre classi, uguali
	 *  a coppie (animData usa la seconda); activateWeapon conta su queste posizioni. Colonne: id, tipo,
	 *  portata, danno min e max, durata, raggio, effetto, elemento, costo in vita e in magia, ricarica. */
	static int[][] playerAttacks = {
		{0, 72, 48, 8, 14, 8, 12, 2, 1, 0, 5, 15},
		{1, 72, 60, 11, 18, 8, 12, 2, 1, 0, 6, 15},
		{2, 72, 72, 14, 22, 8, 12, 2, 1, 0, 7, 15},
		{3, 71, 40, 10, 16, 10, 20, 3, 1, 0, 8, 20},
		{4, 71, 48, 14, 21, 10, 24, 3, 1, 0, 10, 20},
		{5, 71, 56, 18, 26, 10, 28, 3, 1, 0, 12, 20},
		{6, 73, 80, 8, 12, 10, 10, 4, 4, 0, 6, 8},
		{7, 73, 90, 12, 16, 10, 10, 5, 4, 0, 8, 8},
		{8, 73, 100, 16, 20, 10, 10, 6, 4, 0, 10, 8},
		{9, 75, 70, 12, 18, 12, 20, 7, 4, 0, 8, 12},
		{10, 75, 80, 16, 24, 12, 24, 8, 4, 0, 10, 12},
		{11, 75, 90, 20, 30, 12, 28, 9, 4, 0, 12, 12},
		{12, 74, 60, 14, 20, 12, 24, 0, 2, 0, 10, 15},
		{13, 74, 70, 18, 26, 12, 28, 0, 2, 0, 12, 15},
		{14, 74, 80, 22, 32, 12, 32, 0, 2, 0, 14, 15},
		{15, 75, 70, 10, 14, 12, 20, 15, 3, 0, 10, 20},
		{16, 75, 80, 13, 18, 12, 24, 16, 3, 0, 12, 20},
		{17, 75, 90, 16, 22, 12, 28, 17, 3, 0, 14, 20},
		{18, 81, 100, 14, 20, 10, 10, 10, 1, 0, 6, 10},
		{19, 81, 110, 18, 26, 10, 10, 10, 1, 0, 8, 10},
		{20, 81, 120, 22, 32, 10, 10, 10, 1, 0, 10, 10},
		{21, 73, 90, 10, 16, 10, 10, 0, 1, 0, 6, 10},
		{22, 73, 100, 14, 20, 10, 10, 0, 1, 0, 8, 10},
		{23, 73, 110, 18, 24, 10, 10, 0, 1, 0, 10, 10},
		{24, 74, 50, 6, 10, 12, 16, 0, 2, 0, 10, 25},
		{25, 74, 60, 8, 12, 12, 16, 0, 2, 0, 12, 25},
		{26, 74, 70, 10, 14, 12, 16, 0, 2, 0, 14, 25},
		{27, 75, 70, 10, 16, 12, 24, 0, 4, 0, 10, 20},
		{28, 75, 80, 14, 20, 12, 28, 0, 4, 0, 12, 20},
		{29, 75, 90, 18, 24, 12, 32, 0, 4, 0, 14, 20},
		{30, 1, 20, 10, 16, 8, 24, 0, 1, 0, 0, 0},
		{31, 1, 20, 10, 16, 8, 24, 0, 1, 0, 0, 0},
		{32, 1, 20, 15, 23, 8, 24, 0, 1, 0, 0, 0},
		{33, 1, 20, 15, 23, 8, 24, 0, 1, 0, 0, 0},
		{34, 1, 20, 20, 30, 8, 24, 0, 1, 0, 0, 0},
		{35, 1, 20, 20, 30, 8, 24, 0, 1, 0, 0, 0},
		{36, 1, 20, 25, 37, 8, 24, 0, 1, 0, 0, 0},
		{37, 1, 20, 25, 37, 8, 24, 0, 1, 0, 0, 0},
		{38, 1, 20, 30, 44, 8, 24, 2, 1, 0, 0, 0},
		{39, 1, 20, 30, 44, 8, 24, 2, 1, 0, 0, 0},
		{40, 1, 20, 35, 51, 8, 24, 2, 1, 0, 0, 0},
		{41, 1, 20, 35, 51, 8, 24, 2, 1, 0, 0, 0},
		{42, 1, 20, 40, 58, 8, 24, 2, 1, 0, 0, 0},
		{43, 1, 20, 40, 58, 8, 24, 2, 1, 0, 0, 0},
		{44, 73, 60, 8, 14, 12, 12, 0, 4, 0, 5, 0},
		{45, 73, 60, 8, 14, 12, 12, 0, 4, 0, 5, 0},
		{46, 73, 65, 12, 20, 12, 12, 0, 4, 0, 6, 0},
		{47, 73, 65, 12, 20, 12, 12, 0, 4, 0, 6, 0},
		{48, 73, 70, 16, 26, 12, 12, 0, 4, 0, 7, 0},
		{49, 73, 70, 16, 26, 12, 12, 0, 4, 0, 7, 0},
		{50, 73, 75, 20, 32, 12, 12, 0, 4, 0, 8, 0},
		{51, 73, 75, 20, 32, 12, 12, 0, 4, 0, 8, 0},
		{52, 73, 80, 24, 38, 12, 12, 0, 4, 0, 9, 0},
		{53, 73, 80, 24, 38, 12, 12, 0, 4, 0, 9, 0},
		{54, 73, 85, 28, 44, 12, 12, 0, 4, 0, 10, 0},
		{55, 73, 85, 28, 44, 12, 12, 0, 4, 0, 10, 0},
		{56, 73, 90, 32, 50, 12, 12, 0, 4, 0, 11, 0},
		{57, 73, 90, 32, 50, 12, 12, 0, 4, 0, 11, 0},
		{58, 82, 70, 9, 14, 10, 10, 0, 4, 0, 0, 0},
		{59, 82, 70, 9, 14, 10, 10, 0, 4, 0, 0, 0},
		{60, 82, 70, 13, 20, 10, 10, 0, 4, 0, 0, 0},
		{61, 82, 70, 13, 20, 10, 10, 0, 4, 0, 0, 0},
		{62, 82, 70, 17, 26, 10, 10, 0, 4, 0, 0, 0},
		{63, 82, 70, 17, 26, 10, 10, 0, 4, 0, 0, 0},
		{64, 82, 70, 21, 32, 10, 10, 0, 4, 0, 0, 0},
		{65, 82, 70, 21, 32, 10, 10, 0, 4, 0, 0, 0},
		{66, 82, 70, 25, 38, 10, 10, 0, 4, 0, 0, 0},
		{67, 82, 70, 25, 38, 10, 10, 0, 4, 0, 0, 0},
		{68, 82, 70, 29, 44, 10, 10, 0, 4, 0, 0, 0},
		{69, 82, 70, 29, 44, 10, 10, 0, 4, 0, 0, 0},
		{70, 82, 70, 33, 50, 10, 10, 0, 4, 0, 0, 0},
		{71, 82, 70, 33, 50, 10, 10, 0, 4, 0, 0, 0},
		{72, 74, 60, 14, 22, 14, 20, 0, 2, 0, 6, 0},
		{73, 74, 60, 14, 22, 14, 20, 0, 2, 0, 6, 0},
		{74, 74, 65, 20, 30, 14, 22, 0, 2, 0, 7, 0},
		{75, 74, 65, 20, 30, 14, 22, 0, 2, 0, 7, 0},
		{76, 74, 70, 26, 38, 14, 24, 0, 2, 0, 8, 0},
		{77, 74, 70, 26, 38, 14, 24, 0, 2, 0, 8, 0},
		{78, 74, 75, 32, 46, 14, 26, 0, 2, 0, 9, 0},
		{79, 74, 75, 32, 46, 14, 26, 0, 2, 0, 9, 0},
		{80, 74, 80, 38, 54, 14, 28, 0, 2, 0, 10, 0},
		{81, 74, 80, 38, 54, 14, 28, 0, 2, 0, 10, 0},
		{82, 74, 85, 44, 62, 14, 30, 0, 2, 0, 11, 0},
		{83, 74, 85, 44, 62, 14, 30, 0, 2, 0, 11, 0},
		{84, 74, 90, 50, 70, 14, 32, 0, 2, 0, 12, 0},
		{85, 74, 90, 50, 70, 14, 32, 0, 2, 0, 12, 0},
		{86, 85, 80, 9, 15, 10, 10, 0, 1, 0, 0, 0},
		{87, 85, 80, 9, 15, 10, 10, 0, 1, 0, 0, 0},
		{88, 85, 80, 13, 21, 10, 10, 0, 1, 0, 0, 0},
		{89, 85, 80, 13, 21, 10, 10, 0, 1, 0, 0, 0},
		{90, 85, 80, 17, 27, 10, 10, 0, 1, 0, 0, 0},
		{91, 85, 80, 17, 27, 10, 10, 0, 1, 0, 0, 0},
		{92, 85, 80, 21, 33, 10, 10, 0, 1, 0, 0, 0},
		{93, 85, 80, 21, 33, 10, 10, 0, 1, 0, 0, 0},
		{94, 85, 80, 25, 39, 10, 10, 0, 1, 0, 0, 0},
		{95, 85, 80, 25, 39, 10, 10, 0, 1, 0, 0, 0},
		{96, 85, 80, 29, 45, 10, 10, 0, 1, 0, 0, 0},
		{97, 85, 80, 29, 45, 10, 10, 0, 1, 0, 0, 0},
		{98, 85, 80, 33, 51, 10, 10, 0, 1, 0, 0, 0},
		{99, 85, 80, 33, 51, 10, 10, 0, 1, 0, 0, 0},
		{100, 75, 70, 12, 18, 14, 18, 0, 4, 0, 6, 0},
		{101, 75, 70, 12, 18, 14, 18, 0, 4, 0, 6, 0},
		{102, 75, 70, 17, 25, 14, 20, 0, 4, 0, 7, 0},
		{103, 75, 70, 17, 25, 14, 20, 0, 4, 0, 7, 0},
		{104, 75, 70, 22, 32, 14, 22, 0, 4, 0, 8, 0},
		{105, 75, 70, 22, 32, 14, 22, 0, 4, 0, 8, 0},
		{106, 75, 70, 27, 39, 14, 24, 11, 4, 0, 9, 0},
		{107, 75, 70, 27, 39, 14, 24, 11, 4, 0, 9, 0},
		{108, 75, 70, 32, 46, 14, 26, 11, 4, 0, 10, 0},
		{109, 75, 70, 32, 46, 14, 26, 11, 4, 0, 10, 0},
		{110, 75, 70, 37, 53, 14, 28, 11, 4, 0, 11, 0},
		{111, 75, 70, 37, 53, 14, 28, 11, 4, 0, 11, 0},
		{112, 75, 70, 42, 60, 14, 30, 11, 4, 0, 12, 0},
		{113, 75, 70, 42, 60, 14, 30, 11, 4, 0, 12, 0}
	};

	/** Abilita' 200..223: costo in vita e in magia, durata, ricarica. */
	static short[][] cutsceneFrames = {
		{0, 8, 40, 120},
		{0, 10, 50, 140},
		{0, 12, 60, 160},
		{5, 10, 10, 200},
		{8, 12, 10, 220},
		{11, 14, 10, 240},
		{0, 8, 10, 100},
		{0, 10, 10, 100},
		{0, 12, 10, 100},
		{0, 8, 10, 100},
		{0, 10, 10, 100},
		{0, 12, 10, 100},
		{0, 12, 40, 200},
		{0, 14, 50, 200},
		{0, 16, 60, 200},
		{0, 10, 10, 120},
		{0, 12, 10, 120},
		{0, 14, 10, 120},
		{0, 15, 12, 150},
		{0, 18, 12, 150},
		{0, 21, 12, 150},
		{0, 10, 10, 120},
		{0, 12, 10, 120},
		{0, 14, 10, 120}
	};

	/** Tipi degli alleati da scortare. */
	static short[] targetKinds = {
		59, 60, 59, 60, 59, 60, 59
	};

	/** Record iniziali dell'arena: crescono con la fascia, sotto l'esperienza dei suoi mostri. */
	static int[] defaultItemIds = {
		100, 200, 300, 400, 500, 600, 700, 800, 900, 1000
	};

	/** Tappe 1..64: settore iniziale, complessita', pesi delle stanze, generatori, cristalli, mostri,
	 *  budget, tabelle dei mostri, obiettivo primario e secondario (tipo, quantita', parametro), musica,
	 *  script, decorazioni, intervallo dei generatori. */
	static short[][] stageTable = {
		{  12,  52,  23,   5,  13,   1,   1,  23,  23,   1,   1,   1,  65,   8,   0,   0,   0,   1,   1,   0, 160 },	// 1
		{  12,  59,  21,  10,  16,   1,   1,  23,  23,   2,   2,   1,  65,  10,   0,   0,   0,   1,   2,   0, 159 },	// 2
		{   0,  66,  19,   0,  19,   2,   1,  23,  23,   3,   3,  15,   0,   2,   0,   0,   0,   1,   0,   0, 158 },	// 3
		{  14,  73,  17,   5,  22,   2,   1,  23,  23,   4,   3,   1,  65,   8,   0,   0,   0,   1,   0,   0, 157 },	// 4
		{  12,  80,  15,  10,  10,   1,   1,  23,  23,   3,   3,   4,   0,   5,   0,   0,   0,   1,   0,   0, 155 },	// 5
		{   0,  47,  13,   0,  13,   1,   1,  23,  23,   5,   3,   1,  70,  10,   0,   0,   0,   1,   0,   0, 154 },	// 6
		{   7,  54,  11,   5,  16,   3,   1,  23,  23,   8,   2,  15,   0,   3,   0,   0,   0,   1,   0,   0, 153 },	// 7
		{   8,  61,  24,  10,  19,   2,   1,  23,  23,   4,   6,   1, 127,  12,   0,   0,   0,   1,   0,   0, 152 },	// 8
		{  14,  68,  22,   0,  22,   0,   0,  23,  23,  32,   2,   7,  18,   1,   0,   0,   0,   1,   9,   3, 150 },	// 9
		{  14,  75,  20,   5,  10,   0,   0,  23,  23,   9,   3,   2,   5,   1,   0,   0,   0,   7,  10,   3, 149 },	// 10
		{  14,  82,  18,  10,  13,   0,   0,  26,  26,   6,   5,   1, 127,  18,   0,   0,   0,   2,  11,   3, 148 },	// 11
		{  12,  49,  16,   0,  16,   2,   1,  26,  26,   7,  19,   1,  75,  17,   0,   0,   0,   2,   0,   0, 147 },	// 12
		{  12,  56,  14,   5,  19,   2,   1,  26,  26,  11,   7,   6,   0,   1,   0,   0,   0,   2,  13,   0, 145 },	// 13
		{  12,  63,  12,  10,  22,   3,   1,  26,  26,  11,   7,  15,   0,   3,   0,   0,   0,   2,   0,   0, 144 },	// 14
		{  12,  70,  10,   0,  10,   2,   1,  26,  26,  15,  10,   9,   0,   2,   0,   0,   0,   2,  15,   0, 143 },	// 15
		{  12,  77,  23,   5,  13,   2,   1,  26,  26,  13,   9,   1,  80,  15,   0,   0,   0,   2,   0,   0, 141 },	// 16
		{  12,  84,  21,  10,  16,   2,   1,  26,  26,  21,  11,   4,   1,   6,   0,   0,   0,   2,   0,   0, 140 },	// 17
		{  12,  51,  19,   0,  19,   3,   1,  26,  26,  19,  11,  15,   0,   3,   0,   0,   0,   2,   0,   0, 139 },	// 18
		{   0,  58,  17,   5,  22,   2,   1,  26,  26,  21,  11,   1,  80,  15,   0,   0,   0,   2,   0,   0, 138 },	// 19
		{  12,  65,  15,  10,  10,   2,   1,  26,  26,  18,  19,   2,  15,   1,   0,   0,   0,   7,  20,   0, 136 },	// 20
		{  12,  72,  13,   0,  13,   2,   1,  29,  29,  25,  13,   1,  85,   5,   0,   0,   0,   3,  21,   1, 135 },	// 21
		{  11,  79,   0,  10,  16,   0,   0,  29,  29,  28,  18,   7,  24,   1,   0,   0,   0,   3,  22,   3, 134 },	// 22
		{  11,  46,   0,  10,  19,   0,   0,  29,  29,  27,  17,   1, 127,  18,   0,   0,   0,   3,   0,   3, 133 },	// 23
		{  11,  53,   0,  10,  22,   0,   0,  29,  29,  28,  18,   1,  85,  12,   0,   0,   0,   3,   0,   3, 131 },	// 24
		{  11,  60,  20,   5,  10,   2,   1,  29,  29,  33,  15,   4,   2,   8,   0,   0,   0,   3,   0,   1, 130 },	// 25
		{   0,  67,  18,  10,  13,   2,   1,  29,  29,  28,  18,   5,   0,   6,   0,   0,   0,   3,   0,   1, 129 },	// 26
		{  11,  74,  16,   0,  16,   3,   1,  29,  29,  20,  13,  15,   0,   3,   0,   0,   0,   3,   0,   1, 127 },	// 27
		{   0,  81,  14,   5,  19,   3,   1,  29,  40,  21,  11,   5,   0,   3,   0,   0,   0,   3,   0,   1, 126 },	// 28
		{  11,  48,  12,  10,  22,   2,   1,  29,  29,  29,  18,   1,  85,  11,   0,   0,   0,   3,   0,   1, 125 },	// 29
		{  14,  55,  10,   0,  10,   2,   1,  29,  29,  35,  18,   2,  25,   1,   0,   0,   0,   7,  30,   1, 124 },	// 30
		{  12,  62,  23,   5,  13,   2,   2,  32,  32,  36,  22,   7,  24,   1,   0,   0,   0,   4,  31,   1, 122 },	// 31
		{  12,  69,  21,  10,  16,   2,   2,  32,  32,  36,  25,   1,  95,  15,   0,   0,   0,   4,   0,   1, 121 },	// 32
		{  12,  76,  19,   0,  19,   3,   2,  32,  32,  38,  23,  15,   0,   3,   0,   0,   0,   4,   0,   1, 120 },	// 33
		{   0,  83,  17,   5,  22,   2,   2,  32,  32,  39,  25,   9,   0,   1,   0,   0,   0,   4,   0,   1, 119 },	// 34
		{  12,  50,  15,  10,  10,   2,   2,  32,  32,  41,  24,   6,   0,   1,   0,   0,   0,   4,  35,   1, 117 },	// 35
		{  12,  57,  13,   0,  13,   2,   2,  32,  32,  38,  25,   4,   3,   8,   0,   0,   0,   4,   0,   1, 116 },	// 36
		{  12,  64,  11,   5,  16,   2,   2,  32,  32,  38,  25,   1,  95,  10,   0,   0,   0,   4,   0,   1, 115 },	// 37
		{   0,  71,  24,  10,  19,   3,   2,  32,  32,  41,  24,  11,  24,   0,   0,   0,   0,   4,   0,   1, 114 },	// 38
		{  12,  78,  22,   0,  22,   2,   2,  32,  35,  39,  24,   1, 127,  25,   0,   0,   0,   4,   0,   1, 112 },	// 39
		{  12,  45,  20,   5,  10,   3,   2,  32,  32,  37,  25,   2,  35,   1,   0,   0,   0,   7,  40,   1, 111 },	// 40
		{  14,  52,  18,  10,  13,   2,   2,  35,  35,  48,  28,   1, 105,  10,   0,   0,   0,   5,  41,   2, 110 },	// 41
		{  14,  59,   0,  10,  16,   3,   2,  35,  35,  47,  27,  15,   0,   3,   0,   0,   0,   5,   0,   2, 108 },	// 42
		{   0,  66,  14,   5,  19,   3,   2,  35,  35,  47,  27,  11,  30,   0,   0,   0,   0,   5,   0,   2, 107 },	// 43
		{   0,  73,  12,  10,  22,   2,   2,  35,  35,  48,  28,   1, 105,  10,   0,   0,   0,   5,   0,   2, 106 },	// 44
		{  14,  80,  10,   0,  10,   2,   2,  35,  35,  49,  27,   2,  44,   1,   0,   0,   0,   5,   0,   2, 105 },	// 45
		{   0,  47,  23,   5,  13,   2,   2,  35,  35,  41,  25,   5,   0,   6,   0,   0,   0,   5,   0,   2, 103 },	// 46
		{   0,  54,  21,  10,  16,   2,   2,  35,  35,  47,  27,   9,   0,   3,   0,   0,   0,   5,  47,   2, 102 },	// 47
		{  11,  61,  19,   0,  19,   2,   2,  35,  35,  50,  29,   7,  30,   1,   0,   0,   0,   5,  48,   2, 101 },	// 48
		{  11,  68,  17,   5,  22,   2,   2,  35,  35,  48,  28,   1, 105,  10,   0,   0,   0,   5,   0,   2, 100 },	// 49
		{  11,  75,  15,  10,  10,   3,   2,  35,  35,  48,  28,   1, 105,  10,   0,   0,   0,   5,   0,   2,  98 },	// 50
		{  14,  82,  13,   0,  13,   4,   2,  35,  35,  53,  32,  15,   0,   4,   0,   0,   0,   5,   0,   2,  97 },	// 51
		{  14,  49,  11,   5,  16,   3,   2,  35,  35,  56,  27,   2,  45,   1,   0,   0,   0,   7,  52,   2,  96 },	// 52
		{  14,  56,  24,  10,  19,   3,   2,  38,  35,  54,  33,   1, 127,  25,   0,   0,   0,   6,  53,   2,  94 },	// 53
		{  12,  63,  22,   0,  22,   2,   2,  38,  38,  55,  34,   4,   4,  10,   0,   0,   0,   6,   0,   2,  93 },	// 54
		{   0,  70,  20,   5,  10,   4,   2,  38,  38,  59,  35,  11,  36,   0,   0,   0,   0,   6,   0,   2,  92 },	// 55
		{   0,  77,  18,  10,  13,   2,   2,  38,  38,  48,  28,   5,   0,  10,   0,   0,   0,   6,   0,   2,  91 },	// 56
		{  14,  84,  16,   0,  16,   3,   2,  38,  38,  57,  36,   2,  46,   1,   0,   0,   0,   7,  57,   2,  89 },	// 57
		{   0,  51,  14,   5,  19,   2,   2,  38,  38,  55,  37,   9,   0,   4,   0,   0,   0,   6,  58,   2,  88 },	// 58
		{  11,  58,  12,  10,  22,   2,   2,  38,  38,  60,  37,   7,  36,   1,   0,   0,   0,   6,  59,   2,  87 },	// 59
		{  11,  65,  10,   0,  10,   3,   2,  38,  40,  60,  31,   1,  80,  15,   0,   0,   0,   6,   0,   2,  86 },	// 60
		{  11,  72,  23,   5,  13,   4,   2,  38,  38,  51,  37,  15,   0,   4,   0,   0,   0,   6,   0,   2,  84 },	// 61
		{   0,  79,  21,  10,  16,   2,   2,  38,  38,  43,  33,   5,   0,  10,   0,   0,   0,   6,   0,   2,  83 },	// 62
		{   0,  46,  19,   0,  19,   3,   2,  38,  40,  55,  34,   1, 127,  25,   0,   0,   0,   6,   0,   2,  82 },	// 63
		{  14,  53,   0,  10,  22,   4,   2,  38,  38,  58,  38,   2,  47,   1,   0,   0,   0,   8,  64,   3,  80 },	// 64
	};

	/** Livello dei mostri di ogni tappa. */
	static int[][] stageLevels = {
		{1}, {1}, {2}, {3}, {4}, {5}, {6}, {7}, {8}, {9}, {10}, {11}, {12}, {13}, {14}, {15},
		{15}, {16}, {17}, {18}, {19}, {20}, {21}, {22}, {23}, {24}, {25}, {26}, {27}, {28}, {29}, {30},
		{30}, {31}, {32}, {33}, {34}, {35}, {36}, {37}, {38}, {39}, {40}, {41}, {42}, {43}, {44}, {45},
		{45}, {46}, {47}, {48}, {49}, {50}, {51}, {52}, {53}, {54}, {55}, {56}, {57}, {58}, {59}, {60}
	};

	/** Caselle della mappa {x, y, stato, tappa}. */
	static int[][] menuCells;

	/** Prima e ultima tappa dei capitoli 1..6. */
	static short[][] chapterStages = {{1, 10}, {11, 20}, {21, 30}, {31, 40}, {41, 52}, {53, 64}};

	/** Posizione sulla mappa di ogni tappa. */
	static short[][] stageMapXY = {
		{30, 80}, {90, 92}, {150, 80}, {210, 92}, {210, 172}, {150, 160}, {90, 172}, {30, 160},
		{30, 240}, {90, 252}, {30, 80}, {90, 92}, {150, 80}, {210, 92}, {210, 172}, {150, 160},
		{90, 172}, {30, 160}, {30, 240}, {90, 252}, {30, 80}, {90, 92}, {150, 80}, {210, 92},
		{210, 172}, {150, 160}, {90, 172}, {30, 160}, {30, 240}, {90, 252}, {30, 80}, {90, 92},
		{150, 80}, {210, 92}, {210, 172}, {150, 160}, {90, 172}, {30, 160}, {30, 240}, {90, 252},
		{30, 80}, {90, 92}, {150, 80}, {210, 92}, {210, 172}, {150, 160}, {90, 172}, {30, 160},
		{30, 240}, {90, 252}, {150, 240}, {210, 252}, {30, 80}, {90, 92}, {150, 80}, {210, 92},
		{210, 172}, {150, 160}, {90, 172}, {30, 160}, {30, 240}, {90, 252}, {150, 240}, {210, 252}
	};

	/** Nomi delle fasce dell'arena. */
	static String[] formNames = {"新手试炼", "青铜斗技场", "白银斗技场", "黄金斗技场", "白金斗技场", "钻石斗技场", "大师斗技场", "宗师斗技场", "传说斗技场"};
	/** Fasce dell'arena, una per didascalia in t0 12..20; l'ultima ha regole speciali. */
	static int levelCount = 9;

	/** Angoli di una chiazza di terreno -> tile di bordo 40 + valore (-1 invariato). */
	static byte[] paletteIndex = {-1, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 0};
	/** Un bit per ognuna delle 8 colonne di collisione di una cella. */
	static short[] bitMasks = {1, 2, 4, 8, 16, 32, 64, 128};

	/** Decorazioni del pavimento 0..18: tipo di entita', densita' %, tipo, sprite. */
	static int[] floorItemKinds = {170, 171, 160, 161, 172, 162, 163, 173, 174, 164, 165, 175, 176, 177, 190, 191, 192, 166, 167};
	/**
	 * dropChances, unitTypes and spriteIds are parallel to floorItemKinds: 19 entries each, one
	 * per decoration row.
	 */
	static int[] dropChances = {6, 6, 10, 8, 4, 10, 6, 8, 8, 15, 12, 7, 6, 6, 4, 6, 6, 12, 10};
	static int[] unitTypes = {0, 0, 3, 2, 0, 3, 2, 0, 0, 3, 2, 0, 0, 0, 0, 0, 0, 3, 1};
	/**
	 * entitySprite reaches this table through effectIndex for entity kinds 160 and up.
	 */
	static int[] spriteIds = {19, 23, 160, 161, 24, 162, 163, 26, 27, 164, 165, 31, 35, 25, 33, 34, 36, 166, 167};
	/** Entita' di decorazione (tipo - 160) -> riga della decorazione. */
	static int[] effectIndex = {
		2, 3, 5, 6, 9, 10, 17, 18, 0, 0, 0, 1, 4, 7, 8, 11, 12, 13, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 14, 15, 16, 0, 0, 0, 0, 0, 0, 0
	};

	/** sin(2*pi*i/64) * 1024. */
	static int[][] sinTable = {
		{0}, {100}, {200}, {297}, {392}, {483}, {569}, {650}, {724}, {792}, {851}, {903}, {946}, {980}, {1004}, {1019},
		{1024}, {1019}, {1004}, {980}, {946}, {903}, {851}, {792}, {724}, {650}, {569}, {483}, {392}, {297}, {200}, {100},
		{0}, {-100}, {-200}, {-297}, {-392}, {-483}, {-569}, {-650}, {-724}, {-792}, {-851}, {-903}, {-946}, {-980}, {-1004}, {-1019},
		{-1024}, {-1019}, {-1004}, {-980}, {-946}, {-903}, {-851}, {-792}, {-724}, {-650}, {-569}, {-483}, {-392}, {-297}, {-200}, {-100}
	};

	/** Script della storia (riga = script - 1): per riga {parlante | numero, camera | musica << 5 | uscita << 11
	 *  | rilascio << 13}; 480 chiude. La riga 190 e' riscritta da setScriptChoices. */
	static short[][] scripts = {
		{257, 0, 258, 15, 35, 0, 260, 7, 480, 0},	// 1
		{33, 0, 258, 8, 35, 0, 480, 0},	// 2
		{480, 0},	// 3
		{480, 0},	// 4
		{480, 0},	// 5
		{480, 0},	// 6
		{480, 0},	// 7
		{480, 0},	// 8
		{161, 3, 34, 0, 163, 17, 36, 0, 480, 0},	// 9
		{257, 9, 194, 9, 35, 0, 196, 9, 480, 0},	// 10
		{257, 0, 34, 0, 259, 15, 480, 0},	// 11
		{480, 0},	// 12
		{257, 8, 34, 0, 480, 0},	// 13
		{480, 0},	// 14
		{257, 10, 34, 0, 480, 0},	// 15
		{480, 0},	// 16
		{480, 0},	// 17
		{480, 0},	// 18
		{480, 0},	// 19
		{193, 9, 34, 0, 195, 9, 480, 0},	// 20
		{257, 0, 34, 0, 259, 15, 480, 0},	// 21
		{161, 2, 34, 0, 163, 3, 480, 0},	// 22
		{480, 0},	// 23
		{480, 0},	// 24
		{480, 0},	// 25
		{480, 0},	// 26
		{480, 0},	// 27
		{480, 0},	// 28
		{480, 0},	// 29
		{193, 9, 34, 0, 480, 0},	// 30
		{257, 0, 162, 2, 35, 0, 480, 0},	// 31
		{480, 0},	// 32
		{480, 0},	// 33
		{480, 0},	// 34
		{257, 8, 34, 0, 480, 0},	// 35
		{480, 0},	// 36
		{480, 0},	// 37
		{480, 0},	// 38
		{480, 0},	// 39
		{193, 9, 194, 9, 35, 0, 480, 0},	// 40
		{257, 0, 34, 0, 259, 15, 480, 0},	// 41
		{480, 0},	// 42
		{480, 0},	// 43
		{480, 0},	// 44
		{480, 0},	// 45
		{480, 0},	// 46
		{257, 10, 34, 0, 480, 0},	// 47
		{161, 19, 34, 0, 480, 0},	// 48
		{480, 0},	// 49
		{480, 0},	// 50
		{480, 0},	// 51
		{193, 9, 34, 0, 480, 0},	// 52
		{257, 0, 258, 15, 35, 0, 480, 0},	// 53
		{480, 0},	// 54
		{480, 0},	// 55
		{480, 0},	// 56
		{193, 9, 34, 0, 480, 0},	// 57
		{257, 10, 34, 0, 480, 0},	// 58
		{161, 3, 34, 0, 480, 0},	// 59
		{480, 0},	// 60
		{480, 0},	// 61
		{480, 0},	// 62
		{480, 0},	// 63
		{193, 9, 34, 0, 195, 9, 260, 0, 37, 0, 480, 0},	// 64
		{480, 0},	// 65
		{480, 0},	// 66
		{480, 0},	// 67
		{480, 0},	// 68
		{480, 0},	// 69
		{480, 0},	// 70
		{480, 0},	// 71
		{480, 0},	// 72
		{480, 0},	// 73
		{480, 0},	// 74
		{480, 0},	// 75
		{480, 0},	// 76
		{480, 0},	// 77
		{480, 0},	// 78
		{480, 0},	// 79
		{480, 0},	// 80
		{480, 0},	// 81
		{480, 0},	// 82
		{480, 0},	// 83
		{480, 0},	// 84
		{480, 0},	// 85
		{480, 0},	// 86
		{480, 0},	// 87
		{480, 0},	// 88
		{480, 0},	// 89
		{480, 0},	// 90
		{480, 0},	// 91
		{480, 0},	// 92
		{480, 0},	// 93
		{480, 0},	// 94
		{480, 0},	// 95
		{480, 0},	// 96
		{480, 0},	// 97
		{480, 0},	// 98
		{480, 0},	// 99
		{480, 0},	// 100
		{480, 0},	// 101
		{480, 0},	// 102
		{480, 0},	// 103
		{480, 0},	// 104
		{480, 0},	// 105
		{480, 0},	// 106
		{480, 0},	// 107
		{480, 0},	// 108
		{480, 0},	// 109
		{480, 0},	// 110
		{480, 0},	// 111
		{480, 0},	// 112
		{480, 0},	// 113
		{480, 0},	// 114
		{480, 0},	// 115
		{480, 0},	// 116
		{480, 0},	// 117
		{480, 0},	// 118
		{480, 0},	// 119
		{480, 0},	// 120
		{480, 0},	// 121
		{480, 0},	// 122
		{480, 0},	// 123
		{480, 0},	// 124
		{480, 0},	// 125
		{480, 0},	// 126
		{480, 0},	// 127
		{480, 0},	// 128
		{480, 0},	// 129
		{480, 0},	// 130
		{480, 0},	// 131
		{480, 0},	// 132
		{480, 0},	// 133
		{480, 0},	// 134
		{480, 0},	// 135
		{480, 0},	// 136
		{480, 0},	// 137
		{480, 0},	// 138
		{480, 0},	// 139
		{480, 0},	// 140
		{480, 0},	// 141
		{480, 0},	// 142
		{480, 0},	// 143
		{480, 0},	// 144
		{480, 0},	// 145
		{480, 0},	// 146
		{480, 0},	// 147
		{480, 0},	// 148
		{480, 0},	// 149
		{480, 0},	// 150
		{480, 0},	// 151
		{480, 0},	// 152
		{480, 0},	// 153
		{480, 0},	// 154
		{480, 0},	// 155
		{480, 0},	// 156
		{480, 0},	// 157
		{480, 0},	// 158
		{480, 0},	// 159
		{480, 0},	// 160
		{480, 0},	// 161
		{480, 0},	// 162
		{480, 0},	// 163
		{480, 0},	// 164
		{480, 0},	// 165
		{480, 0},	// 166
		{480, 0},	// 167
		{480, 0},	// 168
		{480, 0},	// 169
		{480, 0},	// 170
		{480, 0},	// 171
		{480, 0},	// 172
		{480, 0},	// 173
		{480, 0},	// 174
		{480, 0},	// 175
		{480, 0},	// 176
		{480, 0},	// 177
		{480, 0},	// 178
		{480, 0},	// 179
		{480, 0},	// 180
		{480, 0},	// 181
		{480, 0},	// 182
		{480, 0},	// 183
		{480, 0},	// 184
		{480, 0},	// 185
		{480, 0},	// 186
		{480, 0},	// 187
		{480, 0},	// 188
		{480, 0},	// 189
		{480, 0},	// 190
		{33, 0, 480, 0, 480, 0, 480, 0, 480, 0},	// 191
	};
	/** Id del testo della riga 1 di ogni script. */
	static int[] scriptTextBase = {
		196608, 196612, 196608, 196608, 196608, 196608, 196608, 196608, 196615, 196619,
		196623, 196608, 196626, 196608, 196628, 196608, 196608, 196608, 196608, 196630,
		196633, 196636, 196608, 196608, 196608, 196608, 196608, 196608, 196608, 196639,
		196641, 196608, 196608, 196608, 196644, 196608, 196608, 196608, 196608, 196646,
		196649, 196608, 196608, 196608, 196608, 196608, 196652, 196654, 196608, 196608,
		196608, 196656, 196658, 196608, 196608, 196608, 196661, 196663, 196665, 196608,
		196608, 196608, 196608, 196667, 196608, 196608, 196608, 196608, 196608, 196608,
		196608, 196608, 196608, 196608, 196608, 196608, 196608, 196608, 196608, 196608,
		196608, 196608, 196608, 196608, 196608, 196608, 196608, 196608, 196608, 196608,
		196608, 196608, 196608, 196608, 196608, 196608, 196608, 196608, 196608, 196608,
		196608, 196608, 196608, 196608, 196608, 196608, 196608, 196608, 196608, 196608,
		196608, 196608, 196608, 196608, 196608, 196608, 196608, 196608, 196608, 196608,
		196608, 196608, 196608, 196608, 196608, 196608, 196608, 196608, 196608, 196608,
		196608, 196608, 196608, 196608, 196608, 196608, 196608, 196608, 196608, 196608,
		196608, 196608, 196608, 196608, 196608, 196608, 196608, 196608, 196608, 196608,
		196608, 196608, 196608, 196608, 196608, 196608, 196608, 196608, 196608, 196608,
		196608, 196608, 196608, 196608, 196608, 196608, 196608, 196608, 196608, 196608,
		196608, 196608, 196608, 196608, 196608, 196608, 196608, 196608, 196608, 196608,
		196608, 196608, 196608, 196608, 196608, 196608, 196608, 196608, 196608, 196608,
		196672
	};

	/** Parametri della tappa stage (1..64) letti da generateLevel. */
	static void loadStageParams(int stage)
	{
		// stage is 1-based. Every chapter stage gets a 20 x 20 board of 24 px cells. The columns
		// are copied in table order, and goal amounts and parameters are cut to bytes. Round and
		// spawn lengths are scaled by speedDivisor. Heal amount and charge rate grow with the
		// stage's monster level: stage 5 has level 4, so healAmount is 64 and chargeRate is 12.
		short[] r = stageTable[stage - 1];
		scaleX = 24; scaleY = 24;
		boardCols = 20; boardRows = 20;
		currentLevel2 = stage;
		startSector = r[0];
		mazeComplexity = r[1];
		roomWeightSmall = (byte) r[2]; roomWeightHall = r[3]; roomWeightSingle = (byte) r[4];
		healItemTotal = r[5]; manaItemTotal = r[6];
		healItemsPlaced = 0; manaItemsPlaced = 0;
		// actorCount also sets how many actor rows updatePlay runs each frame (actorCount + 10).
		actorCount = r[7]; maxSpawns = r[8];
		dropTableId = r[9]; spawnWeightId = r[10];
		// The primary goal is copied into questType, questParam and questTarget by enterStage
		// after the level is generated.
		primaryGoal = r[11]; primaryAmount = (byte) r[12]; primaryParam = (byte) r[13];
		secondaryGoal = r[14]; secondaryAmount = (byte) r[15]; secondaryParam = (byte) r[16];
		int level = stageLevels[stage - 1][0];
		levelAverage = (short) level;
		musicTrack = r[17];
		scriptIndex = r[18];
		difficultyTier = r[19];
		// Column 20 shrinks from 160 toward 80 across the stages; scaling by speedDivisor keeps
		// the real-time interval the same at any frame rate.
		spawnInterval = (short) (r[20] * speedDivisor);
		roundLength = 45 * speedDivisor;
		healAmount = (short) (40 + level * 6);
		chargeRate = (short) (10 + level / 2);
	}
}
