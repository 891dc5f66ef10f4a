import java.lang.reflect.Field;
import java.util.ArrayList;

import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;

/**
 * Prepara il dispositivo di MicroEmulator (senza finestra, RMS in memoria) per i test.
 */
public final class Emu
{
	private static boolean ready;

	static synchronized void init() throws Exception
	{
		if (ready) return;
		Field f = Headless.class.getDeclaredField("emulator");
		f.setAccessible(true);
		Common emulator = (Common) f.get(new Headless());
		ArrayList params = new ArrayList();
		params.add("--rms");
		params.add("memory");
		emulator.initParams(params, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
			org.microemu.device.j2se.J2SEDevice.class);
		org.microemu.MIDletBridge.setThreadMIDletContext(new org.microemu.MIDletContext());
		HG midlet = new HG();
		org.microemu.MIDletBridge.setCurrentMIDlet(midlet);
		ready = true;
	}
}
