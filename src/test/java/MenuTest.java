/*
 * Drives the menus of the running MIDlet with key codes (53 for 5, 56 for 8, 50 for 2, and -7 and
 * -6, which also answer NO and YES at the exit question) and with taps, reading gameState to see
 * which screen is up: 1 main menu, 2 NEWGAME, 3 SETTINGS, 5 HELP, 6 ABOUT, -10 the exit question.
 * Tests begin from Game.toMenu or Game.toPrompt, so no earlier game or saved game shapes the menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest {

	@Test
	public void soundPromptLeadsToTheMainMenu() {
		Game.toPrompt();
		Game.press(-7);
		assertFalse(Game.flag("sfxEnabled"));
		assertEquals("Press 5", Game.message());
		Game.press(53);
		assertEquals(1, Game.num("gameState"));
	}

	@Test
	public void menusOpenToggleScrollAndGoBack() {
		Game.toMenu();
		// without a saved game the cursor runs over the four items after CONTINUE
		Game.press(50);
		assertEquals(3, Game.num("menuCursor"));
		Game.press(56);
		assertEquals(0, Game.num("menuCursor"));

		// In SETTINGS each 5 toggles the row under the cursor, so two presses restore sound.
		Game.press(56, 53);
		assertEquals("SETTINGS", 3, Game.num("gameState"));
		boolean sound = Game.flag("sfxEnabled");
		Game.press(53);
		assertEquals(!sound, Game.flag("sfxEnabled"));
		Game.press(53);
		assertEquals(sound, Game.flag("sfxEnabled"));
		Game.press(56, 53);
		// The guideline starts on, and its label in settingsItems follows the toggle.
		assertFalse(Game.flag("guidelineOn"));
		assertEquals("GUIDELINE OFF", ((String[]) Game.get("settingsItems"))[1]);
		Game.press(53);
		assertTrue(Game.flag("guidelineOn"));
		Game.press(-7);
		assertEquals(1, Game.num("gameState"));

		Game.press(56, 56, 53);
		assertEquals("HELP", 5, Game.num("gameState"));
		// In HELP each 8 lowers menuCursor by one and 2 raises it: two down and one up give -1.
		Game.press(56, 56, 50);
		assertEquals(-1, Game.num("menuCursor"));
		for (int i = 0; i < 60; i++) {
			Game.press(56);
		}
		assertEquals("the help text stops at its end", -48, Game.num("menuCursor"));
		Game.press(-7);
		assertEquals(1, Game.num("gameState"));

		Game.press(56, 56, 56, 53);
		assertEquals("ABOUT", 6, Game.num("gameState"));
		Game.press(-7);
		assertEquals(1, Game.num("gameState"));

		Game.press(53);
		assertEquals("NEWGAME", 2, Game.num("gameState"));
		Game.press(-7);
		assertEquals(1, Game.num("gameState"));
	}

	@Test(timeout = 10000)
	public void aWordWiderThanItsLineIsStillDrawn() {
		Game.start();
		Graphics g = Image.createImage(240, 320).getGraphics();
		// The timeout fails the test if either call never returns; the first wraps the long word
		// alone, the second after a word that fits.
		Game.call("drawWrappedText", "Congratulations", g, 0, 0, 0, 100, 1);
		Game.call("drawWrappedText", "Well done! Congratulations", g, 0, 0, 0, 100, 0);
	}

	@Test
	public void exitAsksFirstAndYesEndsTheMidlet() {
		Game.toMenu();
		Game.press(-7);
		assertEquals(-10, Game.num("gameState"));
		Game.press(-7);
		assertEquals("NO returns to the menu", 1, Game.num("gameState"));

		// YES stops the loop and ends the MIDlet; restart brings a new one up so later tests have
		// a game.
		Game.press(-7, -6);
		assertNull("the game loop stops", Game.canvas.gameThread);
		assertFalse(MIDletBridge.getCurrentMIDlet() instanceof CarromMidlet);
		Game.restart();
		assertSame(Game.midlet, MIDletBridge.getCurrentMIDlet());
	}

	@Test
	public void tapsPickMenuRowsAndSoftKeys() {
		Game.toMenu();
		// On the 240 by 320 screen, (120, 145) falls on the SETTINGS row and the bottom right
		// corner goes back.
		Game.tap(120, 145);
		assertEquals("the SETTINGS row", 3, Game.num("gameState"));
		Game.tap(230, 315);
		assertEquals("the right soft key corner", 1, Game.num("gameState"));
	}
}
