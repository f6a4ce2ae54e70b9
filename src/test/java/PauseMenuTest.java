/*
 * Plays a moment of QUICK MATCH, then walks the pause menu (gameState 10) opened with -7: sound
 * toggle, RESUME, MAIN MENU with CONTINUE offered, and EXIT with its question answered NO.
 * SaveTest.board snapshots the board so CONTINUE is checked to restore the same game.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseMenuTest {

	@Test
	public void pauseMenuResumesTogglesSoundLeavesAndAsksBeforeExit() {
		Game.startGame(0, true);
		Game.press(53);
		Game.hold(54, 300);
		int[] board = SaveTest.board();

		Game.press(-7);
		assertEquals("paused", 10, Game.num("gameState"));
		boolean sound = Game.flag("sfxEnabled");
		Game.press(56, 56, 53);
		assertEquals(!sound, Game.flag("sfxEnabled"));
		// Two presses of 2 climb from the sound row back to RESUME.
		Game.press(50, 50, 53);
		assertEquals("RESUME", 9, Game.num("gameState"));

		Game.press(-7, 56, 53);
		assertEquals("MAIN MENU", 1, Game.num("gameState"));
		assertTrue("the menu offers CONTINUE", Game.flag("continueGame"));
		Game.press(53);
		assertEquals("CONTINUE", 9, Game.num("gameState"));
		assertArrayEquals("the same game", board, SaveTest.board());

		Game.press(-7, 56, 56, 56, 53);
		assertEquals("EXIT asks", -10, Game.num("gameState"));
		Game.press(-7);
		assertEquals("NO returns to the pause menu", 10, Game.num("gameState"));
	}
}
