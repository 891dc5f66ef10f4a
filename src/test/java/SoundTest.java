/*
 * Checks that HG.startTrack only gets a player into HG.players through the EventQueueThread, and
 * gets none while HG.flags is 0 or HG.soundPaused is set. Playback is asynchronous, so each check
 * sleeps or polls first, and the test resets the static sound state when it ends.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Music and effects go through the EventQueueThread only while sound is on. */
public class SoundTest
{
	/**
	 * Polls up to 50 times, 50 ms apart, and returns quietly on timeout so the assert that follows
	 * reports it.
	 */
	private static void waitFor(int track, boolean present) throws Exception
	{
		for (int i = 0; i < 50 && (HG.players[track] != null) != present; i++)
			Thread.sleep(50);
	}

	@Test
	public void tracksPlayThroughTheQueueOnlyWithSoundOn() throws Exception
	{
		Emu.boot();
		if (!EventQueueThread.running) new EventQueueThread().start();
		HG.releaseAllTracks();
		HG.soundPaused = false;
		HG.flags = 0;
		HG.startTrack(21);
		Thread.sleep(300);
		assertNull("sound off: no player", HG.players[21]);
		HG.flags = 1;
		GameCanvas.musicTrack = 3;
		MapGenerator.playCue();
		HG.startTrack(21);
		waitFor(21, true);
		assertNotNull(HG.players[21]);
		assertNotNull(HG.players[GameCanvas.musicTrack]);
		EventQueueThread.stopTrack(21);
		assertNull(HG.players[21]);
		HG.soundPaused = true;
		HG.startTrack(26);
		Thread.sleep(300);
		assertNull("paused: nothing starts", HG.players[26]);
		HG.soundPaused = false;
		waitFor(26, true);
		assertNotNull("the queued effect plays after the pause", HG.players[26]);
		HG.startTrack(32);
		HG.startTrack(22);
		waitFor(22, true);
		assertNotNull("a track that fails (32: no player slot) does not hold up the queue", HG.players[22]);
		HG.releaseAllTracks();
		HG.flags = 0;
	}
}
