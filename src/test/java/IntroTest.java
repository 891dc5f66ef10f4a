/*
 * Steps through the splash sequence by polling SplashScreen.state. The state must reach the
 * prompt, 2, no sooner than about 1.9 seconds, and stay there until a key is pressed. Key 80 turns
 * sound on and the animation then hands over to screen 4 with scene 0, while key 85 turns sound
 * off and goes straight to screen 4.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The intro: logo, sound prompt, animated logo, then the main menu. */
public class IntroTest
{
	@Test
	public void logoThenPromptThenAnimationThenMenu() throws Exception
	{
		Emu.boot();
		GameCanvas.setScreen(0);
		SplashScreen.state = 0;
		GameCanvas.splash = new SplashScreen(240, 320);
		long start = System.currentTimeMillis();
		// Polls for up to 5 seconds with real sleeps, because the logo's time is measured by the
		// clock and not in frames.
		while (SplashScreen.state == 0 && System.currentTimeMillis() - start < 5000)
		{
			Emu.frames(1);
			Thread.sleep(50);
		}
		assertEquals(2, SplashScreen.state);
		assertTrue(System.currentTimeMillis() - start >= 1900);
		Emu.frames(3);
		assertEquals("the prompt waits for a soft key", 2, SplashScreen.state);
		Emu.press(80);
		assertEquals(1, SplashScreen.state);
		assertTrue(SplashScreen.soundOn);
		assertTrue(HG.getFlag(1));
		for (int i = 0; i < 200 && GameCanvas.screen == 0; i++)
			Emu.frames(1);
		assertFalse(SplashScreen.animating);
		assertEquals(4, GameCanvas.screen);
		assertEquals(0, HG.scene);
	}

	@Test
	public void rightSoftKeyTurnsSoundOff() throws Exception
	{
		Emu.boot();
		GameCanvas.setScreen(0);
		SplashScreen.state = 2;
		SplashScreen.animating = false;
		Emu.press(85);
		assertFalse(SplashScreen.soundOn);
		assertFalse(HG.getFlag(1));
		assertEquals(4, GameCanvas.screen);
	}
}
