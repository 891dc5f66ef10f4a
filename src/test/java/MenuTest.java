/*
 * Loads scene 0 on screen 4 and finds menu entries with entry, which maps a text id to its entry
 * index. The script keeps four ints per entry, the third holding the command. The tests check that
 * the list has six entries and wraps at both ends. They also check that the entries for more
 * games, help and exit open their screens and that the back key returns to screen 4.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Main menu, "more games", help and the exit screen. */
public class MenuTest
{
	private static int entry(int text)
	{
		return HG.findScriptOp(0, text);
	}

	@Test
	public void menuListsEveryEntryWithMoreGamesAfterHelp() throws Exception
	{
		Emu.boot();
		GameCanvas.setScreen(4);
		HG.loadScene(0);
		assertEquals(entry(116) + 1, entry(159));
		// Entries take four ints each, so index * 4 + 2 is the command of the entry just after
		// help, and it must be 102.
		assertEquals(102, HG.startScript[0][entry(159) * 4 + 2]);
		assertEquals("更多游戏", HG.getString(159));
		int n = HG.startScript[0].length / 4;
		assertEquals(6, n);
		Emu.press(55);
		// Pressing key 55 at entry 0 wraps to entry n - 1, 5 here, and key 56 then wraps back to
		// 0.
		assertEquals("up from the first entry wraps to the last", n - 1, HG.sceneCursor);
		Emu.press(56);
		assertEquals(0, HG.sceneCursor);
	}

	@Test
	public void moreGamesPagesAndReturns() throws Exception
	{
		Emu.boot();
		GameCanvas.setScreen(4);
		HG.loadScene(0);
		HG.sceneCursor = entry(159);
		Emu.press(65);
		assertEquals(5, GameCanvas.screen);
		Emu.press(58);
		Emu.press(57);
		Emu.press(85);
		assertEquals(4, GameCanvas.screen);
	}

	@Test
	public void helpShowsItsTextAndReturns() throws Exception
	{
		Emu.boot();
		GameCanvas.setScreen(4);
		HG.loadScene(0);
		HG.sceneCursor = entry(116);
		Emu.press(80);
		assertEquals(6, GameCanvas.screen);
		assertTrue(GameCanvas.mainScroll.lines.size() > 3);
		Emu.press(85);
		assertEquals(4, GameCanvas.screen);
	}

	@Test
	public void exitShowsTheLastScreen() throws Exception
	{
		Emu.boot();
		GameCanvas.setScreen(4);
		HG.loadScene(0);
		HG.sceneCursor = entry(117);
		Emu.press(65);
		assertEquals(0, GameCanvas.screen);
		assertEquals(3, SplashScreen.state);
		// The splash state is static, so it is reset here so that later tests do not start on the
		// last screen.
		SplashScreen.state = 0;
	}
}
