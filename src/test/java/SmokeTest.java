import static org.junit.Assert.*;
import org.junit.Test;
import javax.microedition.lcdui.*;
public class SmokeTest {
	@Test public void dev() throws Exception {
		Emu.init();
		Font f = Font.getFont(0,0,Font.SIZE_MEDIUM);
		System.out.println("fh=" + f.getHeight());
		System.out.println(org.microemu.device.j2se.J2SEDeviceDisplay.class.getResource("/logo/bg.png") + " " + org.microemu.MIDletBridge.getCurrentMIDlet());
		Image i = Image.createImage("/logo/bg.png");
		System.out.println("img=" + i.getWidth());
		GameCanvas c = new GameCanvas();
		System.out.println("w=" + c.getWidth()+" h="+c.getHeight());
		HG.beginSave(); HG.saveWriter.writeInt(5); HG.flushSave(3);
		assertTrue(HG.recordExists(3));
	}
}
