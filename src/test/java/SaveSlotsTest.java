/*
 * Checks the save slots through Emu.newGame, the continue menu, the stage map and stage loading.
 * Slot values are zeroed by hand before Actor.loadFromStream, so that passing values must have
 * come back from the record store. The continue test empties slot 2 and plays as another class, so
 * loading slot 0 must bring class 2 back. The map test marks stages cleared in unlockMask and
 * resets it at the end.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** New game, continue, the saved record, the stage map and loading a stage. */
public class SaveSlotsTest
{
	@Test
	public void newGameSavesTheCharacterAndSurvivesARestart() throws Exception
	{
		Emu.boot();
		Emu.newGame(3);
		assertEquals(81, GameCanvas.screen);
		assertEquals(3, GameCanvas.slotClasses[0]);
		GameCanvas.slotClasses[0] = 0;
		GameCanvas.slotChapters[0] = 0;
		Actor.loadFromStream();
		assertEquals("the slot is read back from the record store", 3, GameCanvas.slotClasses[0]);
		assertEquals(1, GameCanvas.slotLevels[0]);
		assertEquals(1, GameCanvas.slotChapters[0]);
	}

	@Test
	public void continueIgnoresAnEmptySlotAndLoadsAFilledOne() throws Exception
	{
		Emu.boot();
		Emu.newGame(2);
		// Slot 2 is emptied, and the next line starts a class-1 game, so loading slot 0 later must
		// restore class 2 and not keep the current class.
		GameCanvas.slotClasses[2] = 0;
		MapGenerator.startNewGame(1);
		HG.handleCommand(101);
		assertEquals(11, GameCanvas.screen);
		// Pressing key 55 on slot 0 wraps to slot 2, the empty one, and key 56 wraps back to 0.
		Emu.press(55);
		assertEquals(2, GameCanvas.cursor);
		Emu.press(65);
		assertEquals("an empty slot does nothing", 11, GameCanvas.screen);
		Emu.press(56);
		Emu.press(65);
		assertEquals(81, GameCanvas.screen);
		assertEquals(2, GameCanvas.playerClass);
		assertEquals(0, GameCanvas.saveSlot);
		assertTrue(GameCanvas.maxHp > 0);
	}

	@Test
	public void mapMovesBetweenOpenStagesAndShowsTheirNames() throws Exception
	{
		Emu.boot();
		Emu.newGame(1);
		// Mask 3 has bits 0 and 1 set, marking the first two stages cleared, so the cursor opens
		// on stage 2.
		GameCanvas.unlockMask[1] = 3;
		GameCanvas.openMap();
		assertEquals("the first stage not cleared yet is the current one", 2, GameCanvas.cursor);
		assertEquals(1, GameCanvas.menuCells[3][2]);
		int[] order = { 57, 58, 55, 56 };
		int moved = -1;
		// Tries the four directions in turn until one moves the cursor off stage 2; the only
		// places it may reach are the cleared stages 0 and 1.
		for (int k = 0; k < 4 && moved < 0; k++)
		{
			Emu.press(order[k]);
			if (GameCanvas.cursor != 2) moved = GameCanvas.cursor;
		}
		assertTrue("a cleared stage is reachable", moved == 0 || moved == 1);
		assertTrue(((String) GameCanvas.mainScroll.lines.elementAt(0)).startsWith(HG.getString(131110 + moved)));
		GameCanvas.unlockMask[1] = 0;
	}

	@Test
	public void confirmOnTheMapLoadsTheStage() throws Exception
	{
		Emu.boot();
		Emu.newGame(1);
		Emu.press(65);
		assertTrue("the loading screen", GameCanvas.currentDialog instanceof DeferredLoader);
		// Loading runs on the DeferredLoader dialog, so this polls for up to about 5 seconds until
		// the dialog clears.
		for (int i = 0; i < 100 && GameCanvas.currentDialog != null; i++)
			Thread.sleep(50);
		assertNull(GameCanvas.currentDialog);
		assertEquals(20, GameCanvas.screen);
		assertEquals(1, GameCanvas.currentLevel2);
		assertEquals(20, GameCanvas.boardCols);
		assertEquals(GameCanvas.primaryGoal, GameCanvas.questType);
		boolean player = false;
		for (int i = 0; i < GameCanvas.objectCount; i++)
			player |= GameCanvas.objectIndex[i] == 600;
		assertTrue(player);
		assertTrue(GameCanvas.scriptActive);
	}
}
