/*
 * Walks from the stage map into the status pages and the talent panel with Emu key presses. It
 * checks screen and page numbers and the text in the scroll panes, and for talents it checks the
 * points that are saved and reloaded.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Status pages and the talent panel, reached from the stage map. */
public class TalentTest
{
	/**
	 * Joins every line of a scroll pane into one string, or returns an empty string when the pane
	 * is null.
	 */
	private static String text(GameCanvas.ScrollState s)
	{
		String all = "";
		for (int k = 0; s != null && k < s.lines.size(); k++)
			all += s.lines.elementAt(k);
		return all;
	}

	@Test
	public void statusPagesShowTheWeaponAndSpell() throws Exception
	{
		Emu.boot();
		Emu.newGame(2);
		Emu.press(61);
		assertEquals(13, GameCanvas.screen);
		Emu.press(58);
		assertEquals(1, GameCanvas.page);
		// Each weapon level has its own string at a fixed base plus weaponLevel - 1, and the spell
		// page works the same way with spellLevel.
		assertEquals(HG.getString(65719 + 28 + GameCanvas.weaponLevel - 1), text(GameCanvas.subScroll));
		Emu.press(58);
		assertEquals(HG.getString(65733 + 28 + GameCanvas.spellLevel - 1), text(GameCanvas.subScroll));
		Emu.press(57);
		Emu.press(57);
		Emu.press(57);
		assertEquals("left from the first page wraps to the last", 3, GameCanvas.page);
		Emu.press(85);
		assertEquals(81, GameCanvas.screen);
		assertEquals("the map shows its stage again", HG.getString(131110), text(GameCanvas.mainScroll).trim());
	}

	@Test
	public void spendingAPointAddsTheSkillAndIsSaved() throws Exception
	{
		Emu.boot();
		Emu.newGame(1);
		GameCanvas.playerLevel = 2;
		Emu.press(63);
		assertEquals(14, GameCanvas.screen);
		assertEquals(HG.getString(65662), text(GameCanvas.mainScroll).trim());
		// Spending a point sets equipped[0] to 1, and bonusPoints goes up by one for each point
		// spent.
		Emu.press(65);
		assertEquals(1, GameCanvas.equipped[0]);
		assertEquals(1, GameCanvas.bonusPoints);
		Emu.press(56);
		assertEquals("a locked row shows its hint", 1, GameCanvas.hintVisible);
		Emu.press(65);
		assertEquals(0, GameCanvas.equipped[3]);
		Emu.press(55);
		Emu.press(58);
		Emu.press(65);
		Emu.press(65);
		assertEquals("the second point is spent, then none are left", 1, GameCanvas.equipped[1]);
		assertEquals(2, GameCanvas.bonusPoints);
		Emu.press(85);
		assertEquals(81, GameCanvas.screen);
		assertEquals(1, GameCanvas.slotLengths[1]);
		assertEquals(2, GameCanvas.slotActions[1][0][0]);
		// Clears the saved copy and reloads, so the restored values prove that leaving the panel
		// wrote them out.
		GameCanvas.slotEquipped[0][0] = 0;
		Actor.loadFromStream();
		assertEquals(1, GameCanvas.slotEquipped[0][0]);
		assertEquals(2, GameCanvas.slotBonusPoints[0]);
	}
}
