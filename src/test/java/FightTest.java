/*
 * Checks combat rules on a live stage set up with Emu.boot, startNewGame and Emu.stage. monster
 * finds a monster slot, openColumn moves the player over open ground, and place pins one monster
 * at a fixed distance below the feet while putting every other actor to sleep. fight holds the
 * attack key one frame at a time and counts each rise of dashCooldown as one attack. Other tests
 * call Actor.damageEntity directly, spawn pickups at the player's feet, or raise hasSaveA around
 * frames. They then check health, levels, quest kills, pickup state and messages.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Fighting: melee, aimed shots, monsters hitting back, kills, loot and the rules under them. */
public class FightTest
{
	/**
	 * Returns the first slot whose field 13 is 2 or 19, looking 10 slots past actorCount, or -1 if
	 * there is none.
	 */
	private static int monster()
	{
		for (int i = 0; i < GameCanvas.actorCount + 10; i++)
			if (GameCanvas.actors[i][13] == 2 || GameCanvas.actors[i][13] == 19)
				return i;
		return -1;
	}

	/** Puts the player where the 80 pixels below it hold no wall, so that a shot has a free line. */
	static void openColumn()
	{
		// Walks the board in 8-pixel steps and probes a 25 by 81 pixel box on a 4-pixel grid
		// against flags 1 and 3; the first box with no flag hit becomes the player position. If
		// every box hits a flag, the player is not moved.
		for (int x = 0; x < GameCanvas.boardCols * GameCanvas.scaleX; x += 8)
			for (int y = 0; y < GameCanvas.boardRows * GameCanvas.scaleY - 80; y += 8)
			{
				boolean free = true;
				for (int dx = 0; dx <= 24 && free; dx += 4)
					for (int dy = 0; dy <= 80 && free; dy += 4)
						free = !MapGenerator.testCellFlags((short) (x + dx), (short) (y + dy), 1)
							&& !MapGenerator.testCellFlags((short) (x + dx), (short) (y + dy), 3);
				if (free)
				{
					GameCanvas.playerX = (short) x;
					GameCanvas.playerY = (short) y;
					return;
				}
			}
	}

	/** Keeps monster m, the only one awake, dy pixels below the player's feet. */
	private static void place(int m, int dy)
	{
		// Zeroing field 13 on every other slot, including the 10 past actorCount, leaves m the
		// only active monster, so no other actor changes the result.
		for (int i = 0; i < GameCanvas.actorCount + 10; i++)
			if (i != m) GameCanvas.actors[i][13] = 0;
		// Subtracting the monster's own offsets, which come from its type in field 2, lines its
		// body up with the player's foot column and puts it dy pixels below the feet.
		GameCanvas.actors[m][0] = (short) (GameCanvas.playerX + Actor.getHalfWidth() - Actor.getHorizontalOffsetOf(GameCanvas.actors[m][2]));
		GameCanvas.actors[m][1] = (short) (GameCanvas.playerY + Actor.getBaseOffsetY() + dy - Actor.getVerticalOffsetOf(GameCanvas.actors[m][2]));
	}

	/** Holds fire, facing monster m kept dy pixels below the feet, until it dies; returns the attacks made. */
	private static int fight(int m, int dy)
	{
		GameCanvas.facing = 0;
		int attacks = 0;
		// The loop stops when field 13 reaches 16 or after 300 frames; place runs every frame so
		// the distance stays dy whatever moved the monster.
		for (int f = 0; f < 300 && GameCanvas.actors[m][13] != 16; f++)
		{
			place(m, dy);
			int cooldown = GameCanvas.dashCooldown;
			GameCanvas.keyDown[65] = true;
			Emu.frames(1);
			// A frame counts as an attack only when dashCooldown grew during it, so frames spent
			// cooling down are not counted.
			if (GameCanvas.dashCooldown > cooldown) attacks++;
		}
		GameCanvas.keyDown[65] = false;
		return attacks;
	}

	/**
	 * A skeleton of stage 1 has 16 life (life 2 x 8); the warrior's sword does 10..15 at the reach the
	 * skeleton strikes from, a shot of the mage or the archer 8..12: two swings or three shots at most.
	 */
	@Test
	public void aNewCharacterKillsAStageOneSkeletonInTheHitsTheTablesGive() throws Exception
	{
		// Indexed by class; slot 0 is unused because the classes run from 1 to 3.
		int[] hits = { 0, 2, 3, 3 };
		for (int cls = 1; cls <= 3; cls++)
		{
			Emu.boot();
			MapGenerator.startNewGame(cls);
			Emu.stage(1);
			openColumn();
			int m = monster();
			// Field 13 is forced to 2 so the monster is awake whichever of the two values
			// monster() matched.
			GameCanvas.actors[m][13] = 2;
			// the warrior meets it below, where the skeleton strikes from; mage and archer shoot from afar
			int attacks = fight(m, cls == 1 ? GameCanvas.monsterTypes[0][2] * 3 / 2 - 1 : 60);
			assertEquals("class " + cls, 16, GameCanvas.actors[m][13]);
			assertTrue("class " + cls + " needed " + attacks, attacks <= hits[cls]);
			assertEquals("a skeleton counts for the kill goal", 1, GameCanvas.questKills);
			assertTrue(GameCanvas.experience > 0);
		}
	}

	@Test
	public void aHurtPlayerGetsLifeBackFromTheLifePotion() throws Exception
	{
		Emu.boot();
		MapGenerator.startNewGame(1);
		Emu.stage(1);
		int m = monster();
		GameCanvas.actors[m][13] = 2;
		int hp = GameCanvas.health;
		// Gives the skeleton up to 100 frames at 20 pixels below the feet to land a hit.
		for (int f = 0; f < 100 && GameCanvas.health == hp; f++)
		{
			place(m, 20);
			Emu.frames(1);
		}
		assertTrue("the skeleton hurts the player", GameCanvas.health < hp);
		// The skeleton is put to sleep so that no further damage upsets the check on healing.
		GameCanvas.actors[m][13] = 0;
		hp = GameCanvas.health;
		// rollOutcome drops pickup 1 for missing life
		int e = MapGenerator.spawnEntity(501, GameCanvas.playerX + Actor.getHalfWidth(), GameCanvas.playerY + Actor.getBaseOffsetY(), false);
		MapGenerator.insertSortedItem((short) (e + 100));
		Emu.frames(5);
		GameCanvas.shieldTimer = 0;
		// Field 4 at 0 shows the pickup has been taken.
		assertEquals(0, GameCanvas.entities[e][4]);
		assertTrue(GameCanvas.health > hp);
		assertEquals(GameCanvas.maxMp, GameCanvas.bonusCount);
	}

	@Test
	public void pickingUpAWeaponRaisesItsLevelAndAction() throws Exception
	{
		Emu.boot();
		MapGenerator.startNewGame(1);
		Emu.stage(1);
		int foot = GameCanvas.playerX + Actor.getHalfWidth(), y = GameCanvas.playerY + Actor.getBaseOffsetY();
		int e = MapGenerator.spawnEntity(514, foot, y, false);
		MapGenerator.insertSortedItem((short) (e + 100));
		Emu.frames(1);
		assertEquals(5, GameCanvas.weaponLevel);
		assertEquals(0, GameCanvas.entities[e][4]);
		assertEquals("the weapon slot uses the same row as resetSpawnSlots",
			1 + GameCanvas.animData[0][0][4], GameCanvas.slotActions[0][0][0]);
		assertEquals(HG.getString(65719 + 4), GameCanvas.messageTexts[0]);
	}

	@Test
	public void damageGrowsWithThePlayerLevel() throws Exception
	{
		Emu.boot();
		MapGenerator.startNewGame(1);
		Emu.stage(1);
		int m = monster();
		int row = GameCanvas.slotActions[0][0][0] - 2;
		// A life of 30000 is large enough that neither hit kills, so the fall in field 7 measures
		// the damage; at player level 11 the same hit must take more.
		GameCanvas.actors[m][7] = 30000;
		Actor.damageEntity(0, m, 10, 0, row);
		int low = 30000 - GameCanvas.actors[m][7];
		GameCanvas.playerLevel = 11;
		GameCanvas.actors[m][7] = 30000;
		Actor.damageEntity(0, m, 10, 0, row);
		assertTrue(30000 - GameCanvas.actors[m][7] > low);
	}

	@Test
	public void aBombMarkGoesAwayAfterItsTime() throws Exception
	{
		Emu.boot();
		MapGenerator.startNewGame(1);
		Emu.stage(1);
		int e = MapGenerator.spawnEntity(32, 0, 0, true);
		MapGenerator.insertSortedItem((short) (e + 100));
		GameCanvas.hasSaveA = true;
		// spriteIndices[130] gives the mark's lifetime in frames: one frame short of it the mark
		// is still in state 2, and one frame later it is gone from both the entity table and
		// objectIndex.
		Emu.frames(GameCanvas.spriteIndices[130] - 1);
		assertEquals(2, GameCanvas.entities[e][4]);
		Emu.frames(1);
		GameCanvas.hasSaveA = false;
		assertEquals(0, GameCanvas.entities[e][4]);
		for (int i = 0; i < GameCanvas.objectCount; i++)
			assertTrue(GameCanvas.objectIndex[i] != e + 100);
	}

	/** Breaks crystal 10 + bonus, as a hit that empties it does. */
	private static void breakCrystal(int bonus)
	{
		int k = MapGenerator.spawnEffect(10 + bonus, 0, 0);
		// Setting marker field 7 to 3 puts the crystal in the same state as one broken by a hit.
		GameCanvas.markers[k][7] = 3;
	}

	@Test
	public void crystalsExtendTheTimeAndBurnTheMonstersAround() throws Exception
	{
		Emu.boot();
		MapGenerator.startNewGame(1);
		Emu.stage(1);
		// The timer is fixed at 50, and after 20 frames with hasSaveA raised it must still read
		// 50.
		GameCanvas.questTimer = 50;
		breakCrystal(0);
		GameCanvas.hasSaveA = true;
		Emu.frames(20);
		assertEquals("时间延长!", GameCanvas.messageTexts[0]);
		assertEquals("the stage time stands still", 50, GameCanvas.questTimer);
		int m = monster();
		breakCrystal(4);
		for (int f = 0; f < 20; f++)
		{
			GameCanvas.actors[m][0] = GameCanvas.playerX;
			GameCanvas.actors[m][1] = GameCanvas.playerY;
			Emu.frames(1);
		}
		GameCanvas.hasSaveA = false;
		GameCanvas.timerB = GameCanvas.burnTimer = 0;
		assertTrue("the flame aura hurts a monster next to the player", GameCanvas.actors[m][7] < GameCanvas.actors[m][8]);
	}

	@Test
	public void aLevelUpRaisesTheClassLife() throws Exception
	{
		Emu.boot();
		MapGenerator.startNewGame(2);
		Emu.stage(1);
		int hp = GameCanvas.maxHp, mp = GameCanvas.maxMp;
		// triangularSum(2) is enough experience for exactly one level, so a single frame takes the
		// class-2 character to level 2 with 7 more max life and 8 more max mana.
		GameCanvas.expGained = MapGenerator.triangularSum(2);
		GameCanvas.hasSaveA = true;
		Emu.frames(1);
		GameCanvas.hasSaveA = false;
		assertEquals(2, GameCanvas.playerLevel);
		assertEquals(hp + 7, GameCanvas.maxHp);
		assertEquals(mp + 8, GameCanvas.maxMp);
	}

	@Test
	public void onlyTheNamedKindCountsForAHuntGoal() throws Exception
	{
		Emu.boot();
		MapGenerator.startNewGame(1);
		Emu.stage(1);
		int m = monster();
		// The kind is looked up from the actor's type in field 2, through helpTexts, to the first
		// value of a dialogTexts row.
		int kind = GameCanvas.dialogTexts[GameCanvas.helpTexts[GameCanvas.actors[m][2] - 1][0] - 1][0];
		GameCanvas.questType = 2;
		// Naming kind + 1 asks for a different kind, so killing m must leave questKills at 0.
		GameCanvas.questParam = kind + 1;
		Actor.damageEntity(0, m, 10000, 0, 0);
		assertEquals(0, GameCanvas.questKills);
		// monster() is called again after the kill, so n is a slot that still matches 2 or 19, and
		// its own kind is named before it is killed.
		int n = monster();
		GameCanvas.questParam = GameCanvas.dialogTexts[GameCanvas.helpTexts[GameCanvas.actors[n][2] - 1][0] - 1][0];
		Actor.damageEntity(0, n, 10000, 0, 0);
		assertEquals(1, GameCanvas.questKills);
	}
}
