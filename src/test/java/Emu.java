import java.lang.reflect.Field;
import java.util.ArrayList;

import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Test helper: MicroEmulator's device without a window (record stores in memory), and the
 * game booted as HG.startApp does, with the frame loop driven by the test.
 */
public final class Emu
{
	static HG midlet;
	static GameCanvas canvas;

	static synchronized void boot() throws Exception
	{
		if (midlet == null)
		{
			// Headless keeps its Common in the private field "emulator"; reflection reaches it
			// without opening a window.
			Field f = Headless.class.getDeclaredField("emulator");
			f.setAccessible(true);
			Common emulator = (Common) f.get(new Headless());
			ArrayList params = new ArrayList();
			// Record stores live in memory, so saves last for the JVM and are shared by every test
			// in it.
			params.add("--rms");
			params.add("memory");
			emulator.initParams(params, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
			MIDletBridge.setThreadMIDletContext(new MIDletContext());
			midlet = new HG();
			MIDletBridge.setCurrentMIDlet(midlet);
			HG.app = midlet;
			// The five text tables must be loaded before loadFromStream and the canvas are set up.
			HG.texts = new String[5][];
			for (int i = 0; i < 5; i++)
				HG.texts[i] = HG.loadTexts("/text/t" + i + ".txt");
			Actor.loadFromStream();
			HG.morePanel = new MoreGamesPanel(midlet);
			HG.canvas = canvas = new GameCanvas();
			GameCanvas.init(240, 320);
		}
		// Keys are cleared on every call, so a key left down by an earlier test does not leak in.
		GameCanvas.clearKeys();
	}

	/** A new character of class cls saved in save slot 0, then the stage map. */
	static void newGame(int cls)
	{
		GameCanvas.setScreen(10);
		// The cursor is zero-based; cls counts from 1.
		GameCanvas.cursor = cls - 1;
		press(65);
		press(65);
	}

	/** Builds stage n (chapter from the stage table) and skips its dialogue. */
	static void stage(int n)
	{
		for (int c = 1; c <= 6; c++)
			if (n <= GameCanvas.chapterStages[c - 1][1]) { GameCanvas.chapter = c; break; }
		canvas.enterStage(n);
		// These two flags skip the stage's opening dialogue.
		GameCanvas.scriptActive = false;
		GameCanvas.scriptDone = true;
	}

	/** Presses an internal key id and runs one frame. */
	static void press(int key)
	{
		GameCanvas.keyHit[key] = true;
		canvas.update();
	}

	/** Runs n frames. */
	static void frames(int n)
	{
		for (int i = 0; i < n; i++)
			canvas.update();
	}
}
