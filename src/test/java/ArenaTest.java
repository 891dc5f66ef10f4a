/*
 * Drives challenge mode end to end through Emu, which boots the game and feeds key presses and
 * frames into the static GameCanvas state. The first test opens the arena menu with command 103,
 * checks each bracket's caption, and starts a preset fight through the loading dialog. It then
 * runs the timer out and checks that the next run returns to the chosen character. The second test
 * uses run to finish a stage in every bracket with a set number of kills, then checks that the
 * record table only takes better results and is read back by Actor.loadFromStream. Both tests
 * share static state, so each begins with Emu.boot.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Challenge mode: a preset in the arena, and its saved records. */
public class ArenaTest
{
	@Test
	public void presetFightsInTheArena() throws Exception
	{
		Emu.boot();
		HG.handleCommand(103);
		assertEquals(3, GameCanvas.menuMode);
		assertEquals(2, GameCanvas.tabCount);
		assertEquals(3, GameCanvas.tabSizes[1]);
		assertTrue(GameCanvas.tabSizes[0] >= 3);
		Emu.press(65);
		assertEquals(81, GameCanvas.screen);
		assertEquals(0, GameCanvas.chapter);
		assertEquals(GameCanvas.levelCount, GameCanvas.menuCells.length);
		// Every bracket index, counted down from levelCount - 1, must give a caption whose first
		// scroll line starts with string 10.
		for (int i = GameCanvas.levelCount - 1; i >= 0; i--)
		{
			MapGenerator.drawItemInfo(i);
			assertTrue("bracket " + i + " has an arena caption", ((String) GameCanvas.mainScroll.lines.elementAt(0)).startsWith(HG.getString(10)));
		}
		Emu.press(56);
		// After the key press the status scroll's first line is string 10, then " : ", then the
		// form name under the cursor, so it changes as the cursor moves.
		assertEquals("the top line follows the cursor", HG.getString(10) + " : " + GameCanvas.formNames[GameCanvas.cursor],
			GameCanvas.statusScroll.lines.elementAt(0));
		// The cursor is reset so that the first preset is the one started.
		GameCanvas.cursor = 0;
		Emu.press(65);
		// Loading runs behind a dialog, so this polls up to 100 times at 50 ms, about 5 seconds in
		// all, until currentDialog is cleared; the screen check below fails if it never is.
		for (int i = 0; i < 100 && GameCanvas.currentDialog != null; i++)
			Thread.sleep(50);
		assertEquals(20, GameCanvas.screen);
		assertTrue(GameCanvas.compactLayout);
		assertEquals(15, GameCanvas.boardCols);
		assertEquals(11, GameCanvas.questType);
		int monsters = 0;
		// A non-zero field 13 marks a live monster, so the count must come out above zero on the
		// arena board.
		for (int i = 0; i < GameCanvas.actorCount; i++)
			if (GameCanvas.actors[i][13] != 0) monsters++;
		assertTrue(monsters > 0);
		int timer = GameCanvas.questTimer;
		// hasSaveA is raised only for these three frames; in that time the quest timer must fall
		// by exactly one per frame, 3 in all.
		GameCanvas.hasSaveA = true;
		Emu.frames(3);
		GameCanvas.hasSaveA = false;
		assertEquals(timer - 3, GameCanvas.questTimer);
		GameCanvas.keyDown[65] = true;
		Emu.frames(1);
		GameCanvas.keyDown[65] = false;
		assertTrue("the preset swings its sword", GameCanvas.attackTimer > 0);
		// Level 7 and weapon 9 are set during the fight, and the run after this one must still
		// start at level 5 and weapon 4.
		GameCanvas.playerLevel = 7;
		GameCanvas.weaponLevel = 9;
		// A timer of 1 lets a single frame end the run; the press then leaves the result and comes
		// back to screen 81.
		GameCanvas.questTimer = 1;
		GameCanvas.hasSaveA = true;
		Emu.frames(1);
		GameCanvas.hasSaveA = false;
		Emu.press(65);
		assertEquals(81, GameCanvas.screen);
		Emu.press(65);
		for (int i = 0; i < 100 && GameCanvas.currentDialog != null; i++)
			Thread.sleep(50);
		assertEquals("the next run starts from the chosen character", 5, GameCanvas.playerLevel);
		assertEquals(4, GameCanvas.weaponLevel);
	}

	/** Ends a run in bracket b in which the player killed the first kills monsters. */
	private static void run(int b, int kills)
	{
		// Chapter 0 is set before each stage is entered, the same chapter the arena menu shows in
		// the first test.
		GameCanvas.chapter = 0;
		Emu.canvas.enterStage(b);
		for (int i = 0; i < GameCanvas.actorCount && kills > 0; i++)
			if (GameCanvas.actors[i][13] != 0)
			{
				// The damage is one more than the monster's field 7, so each hit is enough to kill
				// it; if the stage has fewer monsters than kills, the loop stops at actorCount.
				Actor.damageEntity(0, i, GameCanvas.actors[i][7] + 1, 0, 0);
				kills--;
			}
		// As in the first test, timer 1 plus one frame ends the run and the press leaves the
		// result screen.
		GameCanvas.questTimer = 1;
		GameCanvas.hasSaveA = true;
		Emu.frames(1);
		GameCanvas.hasSaveA = false;
		Emu.press(65);
	}

	@Test
	public void killingMostOfABracketBeatsItsDefaultRecord() throws Exception
	{
		Emu.boot();
		MapGenerator.setupStage(0);
		for (int b = 0; b < GameCanvas.levelCount; b++)
		{
			// Each bracket's record starts at its default item id and its stat at 0, so 15 kills
			// must push the stat above 0; the failure message prints dungeonScore.
			GameCanvas.bestLevelScore[b] = GameCanvas.defaultItemIds[b];
			GameCanvas.bestLevelStat[b] = 0;
			run(b, 15);
			assertEquals(81, GameCanvas.screen);
			assertTrue("bracket " + b + ": " + GameCanvas.dungeonScore, GameCanvas.bestLevelStat[b] > 0);
		}
		int best = GameCanvas.bestLevelScore[0];
		// One kill in bracket 0 is worse than the 15 before it, so the record must stay as it was.
		run(0, 1);
		assertEquals("only a better result replaces the record", best, GameCanvas.bestLevelScore[0]);
		// The record is zeroed first, so it can only come back through loadFromStream reading the
		// stored value.
		GameCanvas.bestLevelScore[0] = 0;
		Actor.loadFromStream();
		assertEquals("the record survives a restart", best, GameCanvas.bestLevelScore[0]);
	}
}
