/*
 * Drives the game through Emu's boot, frames and press calls to check stage dialogue, stage
 * results, saving, chapter progress and quest goals. GameCanvas state is static, so each test
 * boots again first. Several tests set fields directly to force a result, then advance one frame
 * and read screen, outcome and the script fields.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Story dialogue, the end of a stage and the goal rules. */
public class StoryTest
{
	@Test
	public void firstStageDialogueShowsOneLinePerKeyThenPlayResumes() throws Exception
	{
		Emu.boot();
		MapGenerator.startNewGame(1);
		GameCanvas.chapter = 1;
		Emu.canvas.enterStage(1);
		assertTrue(GameCanvas.scriptActive);
		assertEquals(1, GameCanvas.scriptIndex);
		int lines = 0;
		while (GameCanvas.scripts[0][lines * 2] != 480) lines++;
		for (int line = 1; line <= lines; line++)
		{
			// The low five bits of a line's first entry are a 1-based offset, so low bits of 3
			// select string scriptTextBase[0] + 2.
			int id = GameCanvas.scriptTextBase[0] + (GameCanvas.scripts[0][(line - 1) * 2] & 0x1F) - 1;
			assertEquals(line, GameCanvas.scriptLine);
			String shown = "";
			for (int k = 0; k < GameCanvas.mainScroll.lines.size(); k++)
				shown += GameCanvas.mainScroll.lines.elementAt(k);
			assertEquals(HG.getString(id), shown);
			int coins = GameCanvas.frameCount;
			Emu.frames(1);
			assertEquals("the world waits while a line is shown", coins, GameCanvas.frameCount);
			Emu.press(65);
		}
		assertTrue(GameCanvas.scriptDone);
		// Once scriptDone is set, the next frame closes the dialogue and frameCount moves by
		// exactly one.
		int coins = GameCanvas.frameCount;
		Emu.frames(1);
		assertFalse(GameCanvas.scriptActive);
		assertEquals(coins + 1, GameCanvas.frameCount);
	}

	@Test
	public void completingAStageSavesAndOpensTheNextOne() throws Exception
	{
		Emu.boot();
		Emu.newGame(1);
		Emu.stage(1);
		// Reaching the kill target ends the stage on the next frame with outcome 1 on screen 15.
		GameCanvas.questKills = (short) GameCanvas.questTarget;
		Emu.frames(1);
		assertEquals(15, GameCanvas.screen);
		assertEquals(1, GameCanvas.outcome);
		Emu.press(65);
		assertTrue("the closing lines run", GameCanvas.scriptActive);
		assertEquals(191, GameCanvas.scriptIndex);
		// Presses are capped at 40, so dialogue that never ends fails the next assert instead of
		// hanging.
		for (int i = 0; i < 40 && GameCanvas.screen == 15; i++)
			Emu.press(65);
		assertEquals(81, GameCanvas.screen);
		assertEquals(3, GameCanvas.menuCells[1][2]);
		assertEquals(1, GameCanvas.cursor);
		// Clears the in-memory unlock bit and reloads, so the bit coming back proves the clear was
		// saved.
		GameCanvas.slotUnlockMasks[0][1] = 0;
		Actor.loadFromStream();
		assertEquals("the cleared stage survives a restart", 1, GameCanvas.slotUnlockMasks[0][1] & 1);
		GameCanvas.unlockMask[1] = 0;
	}

	@Test
	public void theDropLevelStepsWithTheChapter() throws Exception
	{
		Emu.boot();
		Emu.newGame(1);
		// Clears stage 1 and then chapterStages[0][1]; runLevel should be 1 after the first and 2
		// after the second, which also moves chapter to 2.
		for (int n : new int[] {1, GameCanvas.chapterStages[0][1]})
		{
			Emu.stage(n);
			GameCanvas.questKills = (short) GameCanvas.questTarget;
			Emu.frames(1);
			assertEquals(1, GameCanvas.outcome);
			assertEquals("stage " + n, n == 1 ? 1 : 2, GameCanvas.runLevel);
		}
		assertEquals(2, GameCanvas.chapter);
		GameCanvas.runLevel = 0;
		Actor.loadSlot(0);
		Emu.stage(GameCanvas.chapterStages[1][0]);
		// Subtracts 10, takes modulo 50 and adds 1, so 163 gives 153 % 50 + 1 = 4.
		int level = (GameCanvas.scheduledDrop - 10) % 50 + 1;
		assertTrue("a chapter 2 drop: " + level, level == 4 || level == 5);
	}

	@Test
	public void dyingRestoresTheCharacterFromBeforeTheStage() throws Exception
	{
		Emu.boot();
		Emu.newGame(1);
		Emu.stage(1);
		// weaponLevel and experience are raised after entering the stage and a key is already
		// held; outcome 2 must bring them back to 1 and 0.
		GameCanvas.weaponLevel = 9;
		GameCanvas.experience = 999;
		GameCanvas.health = 0;
		GameCanvas.keyHit[65] = true;
		Emu.frames(1);
		assertEquals(2, GameCanvas.outcome);
		assertEquals(1, GameCanvas.weaponLevel);
		assertEquals(0, GameCanvas.experience);
		Emu.frames(1);
		assertEquals("a press made during play does not close the result panel", 15, GameCanvas.screen);
		Emu.press(65);
		assertEquals(81, GameCanvas.screen);
		assertEquals(3, GameCanvas.menuCells[0][2]);
	}

	@Test
	public void anAimLockedWhenTheStageEndedDoesNotCarryIntoTheNext() throws Exception
	{
		Emu.boot();
		MapGenerator.startNewGame(3);
		Emu.stage(1);
		GameCanvas.aimActive = true;
		GameCanvas.targetIndex = GameCanvas.actors.length - 1;
		GameCanvas.targetTimer = 6;
		Emu.stage(2);
		Emu.frames(8);
		assertFalse(GameCanvas.aimActive);
	}

	@Test
	public void goalRules() throws Exception
	{
		Emu.boot();
		MapGenerator.startNewGame(1);
		Emu.stage(1);
		GameCanvas.questType = 1;
		GameCanvas.questTarget = 2;
		GameCanvas.questKills = 1;
		assertFalse(MapGenerator.isQuestComplete());
		GameCanvas.questKills = 2;
		assertTrue(MapGenerator.isQuestComplete());
		// With questTimer at 2, the first frame keeps play running on screen 20 and the second
		// completes the stage.
		GameCanvas.questType = 11;
		GameCanvas.questTimer = 2;
		GameCanvas.hasSaveA = true;
		Emu.frames(1);
		assertEquals(20, GameCanvas.screen);
		Emu.frames(1);
		assertEquals("a survived time completes the stage", 1, GameCanvas.outcome);
		GameCanvas.hasSaveA = false;
		// Type 7 with target 0 holds until lostCount reaches 1.
		GameCanvas.questType = 7;
		GameCanvas.questTarget = 0;
		GameCanvas.lostCount = 0;
		assertFalse(MapGenerator.isFailCondition());
		GameCanvas.lostCount = 1;
		assertTrue("losing the escort fails", MapGenerator.isFailCondition());
	}

	@Test
	public void everyKillGoalCanBeReachedFromTheMonstersAtTheStart() throws Exception
	{
		Emu.boot();
		MapGenerator.startNewGame(1);
		// Only stages whose stageTable column 11 is 1 or 2 are checked, three runs each.
		for (int n = 1; n <= 64; n++)
			for (int run = 0; run < 3 && GameCanvas.stageTable[n - 1][11] <= 2 && GameCanvas.stageTable[n - 1][11] > 0; run++)
			{
				Emu.stage(n);
				int kind = GameCanvas.questParam, placed = 0;
				for (int i = 0; i < GameCanvas.actors.length; i++)
				{
					short[] a = GameCanvas.actors[i];
					// Skips empty slots, slots with a[13] zero and those where a[20] / 16 & 0xf is
					// 4.
					if (a[2] <= 0 || a[13] == 0 || (a[20] / 16 & 0xf) == 4) continue;
					// helpTexts row a[2] - 1 gives a 1-based row of dialogTexts, whose first entry
					// is the type.
					int type = GameCanvas.dialogTexts[GameCanvas.helpTexts[a[2] - 1][0] - 1][0];
					// For questType 1, questParam 127 counts any monster, and otherwise types
					// questParam - 64 to questParam - 60 count, so 70 accepts 6 to 10; other goals
					// need the exact type.
					if (GameCanvas.questType == 1 ? kind == 127 || type >= kind - 64 && type < kind - 59 : type == kind) placed++;
				}
				assertTrue("stage " + n + ": " + placed + " of " + GameCanvas.questTarget, placed >= GameCanvas.questTarget);
			}
	}

	@Test
	public void triggerGoalCountsTheAreasThePlayerEnters() throws Exception
	{
		Emu.boot();
		MapGenerator.startNewGame(1);
		Emu.stage(15);
		assertEquals(9, GameCanvas.questType);
		assertTrue(GameCanvas.enemyCount > 0);
		GameCanvas.hasSaveA = true;
		Emu.frames(1);
		assertEquals("no trigger reached yet", 20, GameCanvas.screen);
		for (int i = 0; i < GameCanvas.enemyCount; i++)
		{
			// Trigger coordinates are scaled by scaleX and scaleY and shifted to the player's
			// anchor; lastResult must count each area entered.
			GameCanvas.playerX = (short) (GameCanvas.enemies[i][0] * GameCanvas.scaleX + 2 - Actor.getHalfWidth());
			GameCanvas.playerY = (short) (GameCanvas.enemies[i][1] * GameCanvas.scaleY + 2 - Actor.getBaseOffsetY());
			Emu.frames(1);
			assertEquals(i + 1, GameCanvas.lastResult);
		}
		GameCanvas.hasSaveA = false;
		assertEquals(1, GameCanvas.outcome);
	}
}
