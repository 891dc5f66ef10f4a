import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * MIDlet del gioco: avvio, testi, salvataggi, audio e menu.
 */
public class HG extends MIDlet
{
	static HG app;
	static ByteArrayInputStream loadBuffer;
	static DataInputStream loadReader;
	static ByteArrayOutputStream saveBuffer;
	static DataOutputStream saveWriter;
	static boolean soundPaused;
	static Image[] spriteImages;
	static int[] spriteData = new int[381 * 12];
	/** liste dei menu: 4 valori per voce (testo, tipo, comando, argomento) */
	static short[][] startScript = {
		{ 113, 1, 100, -1, 114, 1, 101, -1, 115, 1, 103, -1, 116, 1, 104, -1, 117, 1, 105, -1 },
	};
	static String[][] texts;
	/** opzioni: bit 1 = audio attivo */
	static int flags;
	static GameCanvas canvas;
	static MoreGamesPanel morePanel;
	/** scena di menu corrente e voce selezionata */
	static int scene, sceneCursor;
	private static Random random = new Random();
	private static Player[] players = new Player[32];

	protected void startApp()
	{
		soundPaused = false;
		if (app != null)
			return;
		app = this;
		texts = new String[5][];
		for (int i = 0; i < 5; i++)
			texts[i] = loadTexts("/text/t" + i + ".txt");
		canvas = new GameCanvas();
		canvas.setFullScreenMode(true);
		Display.getDisplay(this).setCurrent(canvas);
		Actor.loadFromStream();
		morePanel = new MoreGamesPanel(this);
		new EventQueueThread().start();
		new Thread(canvas).start();
	}

	protected void pauseApp()
	{
		soundPaused = true;
	}

	protected void destroyApp(boolean unconditional)
	{
		releaseAllTracks();
		notifyDestroyed();
	}

	static String[] loadTexts(String name)
	{
		Vector lines = new Vector();
		try
		{
			InputStream in = HG.class.getResourceAsStream(name);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int c;
			while ((c = in.read()) != -1) out.write(c);
			in.close();
			String all = new String(out.toByteArray(), "UTF-8");
			int start = 0;
			while (start <= all.length())
			{
				int end = all.indexOf('\n', start);
				if (end < 0) end = all.length();
				String line = all.substring(start, end);
				if (line.endsWith("\r")) line = line.substring(0, line.length() - 1);
				int k;
				while ((k = line.indexOf("\\n")) >= 0)
					line = line.substring(0, k) + "\n" + line.substring(k + 2);
				lines.addElement(line);
				start = end + 1;
			}
		} catch (Exception e) { }
		String[] res = new String[lines.size()];
		lines.copyInto(res);
		return res;
	}

	/**
	 * Testo con indice (tabella << 16) + riga; mai null.
	 */
	static String getString(int id)
	{
		String[] table = texts[id >> 16];
		int i = id & 0xFFFF;
		if (table == null || i >= table.length) return "";
		return table[i];
	}

	static int randomInt(int n)
	{
		if (n <= 0) return 0;
		return (random.nextInt() & 0x7FFFFFFF) % n;
	}

	static int getFontHeight(int index)
	{
		return GameCanvas.fonts[index].getHeight();
	}

	/**
	 * Spezza il testo in righe larghe al massimo width pixel.
	 */
	static String[] wrapText(String text, Font font, int width)
	{
		Vector lines = new Vector();
		if (text == null) text = "";
		String line = "";
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			if (c == '\n')
			{
				lines.addElement(line);
				line = "";
				continue;
			}
			if (line.length() > 0 && font.stringWidth(line + c) > width)
			{
				int sp = line.lastIndexOf(' ');
				if (c != ' ' && sp > 0 && line.charAt(line.length() - 1) < 128)
				{
					lines.addElement(line.substring(0, sp));
					line = line.substring(sp + 1);
				} else {
					lines.addElement(line);
					line = "";
				}
				if (c == ' ') continue;
			}
			line += c;
		}
		lines.addElement(line);
		String[] res = new String[lines.size()];
		lines.copyInto(res);
		return res;
	}

	static void beginSave()
	{
		saveBuffer = new ByteArrayOutputStream();
		saveWriter = new DataOutputStream(saveBuffer);
	}

	static void flushSave(int id) throws Exception
	{
		byte[] data = saveBuffer.toByteArray();
		RecordStore rs = RecordStore.openRecordStore("HG" + id, true);
		if (rs.getNumRecords() == 0)
			rs.addRecord(data, 0, data.length);
		else
			rs.setRecord(1, data, 0, data.length);
		rs.closeRecordStore();
	}

	static boolean recordExists(int id)
	{
		try
		{
			RecordStore rs = RecordStore.openRecordStore("HG" + id, false);
			boolean res = rs.getNumRecords() > 0;
			rs.closeRecordStore();
			return res;
		} catch (Exception e) {
			return false;
		}
	}

	static void loadSave(int id) throws Exception
	{
		RecordStore rs = RecordStore.openRecordStore("HG" + id, false);
		byte[] data = rs.getRecord(1);
		rs.closeRecordStore();
		loadBuffer = new ByteArrayInputStream(data);
		loadReader = new DataInputStream(loadBuffer);
	}

	static boolean getFlag(int flag)
	{
		return (flags & flag) != 0;
	}

	/**
	 * Accoda un brano (1..11 musica, 17..26 effetti) se l'audio e' attivo.
	 */
	static void startTrack(int id)
	{
		if (getFlag(1))
			EventQueueThread.enqueue(id);
	}

	static void queueTrack(int code) throws Exception
	{
		stopTrack(code);
		Player p = Manager.createPlayer(HG.class.getResourceAsStream("/snd/" + code + ".mid"), "audio/midi");
		players[code] = p;
		if (code <= 11) p.setLoopCount(-1);
		p.start();
		System.out.println("HG: track " + code + " started");
	}

	static void stopTrack(int index)
	{
		if (players[index] != null)
		{
			try { players[index].close(); } catch (Exception e) { }
			players[index] = null;
		}
	}

	static void pauseTracks()
	{
		for (int i = 0; i < players.length; i++)
			if (players[i] != null && players[i].getState() == Player.STARTED)
				try { players[i].stop(); } catch (Exception e) { }
	}

	static void releaseAllTracks()
	{
		for (int i = 0; i < players.length; i++)
			stopTrack(i);
	}

	/**
	 * Cerca nella lista script la voce con il testo value.
	 * @return indice della voce o -1
	 */
	static int findScriptOp(int script, int value)
	{
		for (int i = 0; i < startScript[script].length / 4; i++)
			if (startScript[script][i * 4] == value)
				return i;
		return -1;
	}

	static void insertScriptOp(int script, int position, int v0, int v1, int v2, int v3)
	{
		short[] old = startScript[script];
		short[] ops = new short[old.length + 4];
		System.arraycopy(old, 0, ops, 0, position * 4);
		ops[position * 4] = (short) v0;
		ops[position * 4 + 1] = (short) v1;
		ops[position * 4 + 2] = (short) v2;
		ops[position * 4 + 3] = (short) v3;
		System.arraycopy(old, position * 4, ops, position * 4 + 4, old.length - position * 4);
		startScript[script] = ops;
	}

	static void loadScene(int n)
	{
		scene = n;
		sceneCursor = 0;
	}

	static void enableInput()
	{
		GameCanvas.clearKeys();
	}

	/**
	 * Esegue un comando di menu.
	 */
	static void handleCommand(int code)
	{
		switch (code)
		{
		case 102:
			GameCanvas.setScreen(5);
			morePanel.select();
			break;
		case 105:
			SplashScreen.enterLastScreen(0);
			GameCanvas.setScreen(0);
			break;
		default:
			canvas.command(code);
		}
	}
}
