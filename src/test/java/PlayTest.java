/*
 * Finds a spot with open floor and a wall flag 30 pixels to its right, puts the player's feet
 * there, and holds a move key for 20 frames. The player must move right, stop short of the wall on
 * a free cell, face 3, and have the view follow and stay clamped to the board.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Moving on a generated stage: walls stop the player, the view follows. */
public class PlayTest
{
	@Test
	public void playerStopsAtAWallTheGeneratorBuilt() throws Exception
	{
		Emu.boot();
		MapGenerator.startNewGame(1);
		Emu.stage(1);
		int hw = Actor.getHalfWidth(), by = Actor.getBaseOffsetY();
		int fx = -1, fy = -1, wall = -1;
		// The scan starts two cells in from the edges and stops 40 pixels short of the right side,
		// so the probe at x + 30 stays on the board.
		for (int y = GameCanvas.scaleY * 2; y < GameCanvas.boardRows * GameCanvas.scaleY && wall < 0; y += 4)
			for (int x = GameCanvas.scaleX * 2; x < GameCanvas.boardCols * GameCanvas.scaleX - 40 && wall < 0; x += 4)
				if (!MapGenerator.testCellFlags((short) x, (short) y, 3) && MapGenerator.testCellFlags((short) (x + 30), (short) y, 3))
				{
					fx = x; fy = y; wall = x + 30;
				}
		assertTrue("the stage has walls", wall > 0);
		GameCanvas.playerX = (short) (fx - hw);
		GameCanvas.playerY = (short) (fy - by);
		GameCanvas.hasSaveA = true;
		GameCanvas.keyDown[58] = true;
		Emu.frames(20);
		GameCanvas.keyDown[58] = false;
		GameCanvas.hasSaveA = false;
		int foot = GameCanvas.playerX + hw;
		assertTrue("the player moved", foot > fx);
		assertTrue("the player stopped before the wall", foot < wall);
		assertFalse(MapGenerator.testCellFlags((short) foot, (short) fy, 3));
		assertEquals(3, GameCanvas.facing);
		// The view is centred 120 pixels left of the middle of the hero sprite, whose width is
		// taken from spriteData[heroIndex * 12 + 4].
		int centre = GameCanvas.playerX + HG.spriteData[GameCanvas.heroIndex * 12 + 4] / 2 - 120;
		// The view is clamped between 0 and the board width minus 240; for example, a centre of
		// -10 must give viewX 0.
		assertEquals("the view follows the player and stays on the board",
			Math.max(0, Math.min(centre, GameCanvas.boardCols * GameCanvas.scaleX - 240)), GameCanvas.viewX);
	}
}
