/*
 * Checks when the splash tune is loaded and released depending on the sound prompt's answer, and
 * that the end-of-game ad leaves the game canvas on screen. Each test drives the canvas through
 * Game and reads the players or displayables back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Display;
import org.junit.Test;

public class SoundAndAdTest {

	@Test
	public void theSplashTunePlaysUntilAPotAndOnlyWithSoundOn() {
		Game.start();
		Game.set("splashPlayer", null);
		Game.set("midiStream", null);
		Game.toPrompt();
		// Answering the prompt with -6 loads the splash player again after it was cleared.
		Game.press(-6);
		assertNotNull("the splash tune is loaded again", Game.get("splashPlayer"));

		Game.startGame(0, true);
		Game.pause();
		Game.drop(0, 2);
		assertNull("a pot releases the splash tune for the jingle", Game.get("splashPlayer"));

		Game.toPrompt();
		Game.press(-7);
		assertNull("sound off loads nothing", Game.get("splashPlayer"));
		Game.startGame(0, true);
		Game.pause();
		// The player is set to another object, so an unchanged reference after the pot shows that
		// nothing was released or played.
		Game.set("splashPlayer", Game.get("bgPlayer"));
		Game.drop(0, 2);
		assertSame("sound off plays nothing", Game.get("bgPlayer"), Game.get("splashPlayer"));
	}

	@Test
	public void theAdAtTheEndOfAGameLeavesTheGameOnScreen() {
		Game.startGame(3, true);
		Game.pause();
		// With one life left, resolving the shot ends the puzzle and reaches state 11.
		CarromCanvas.lives = 1;
		Game.call("resolvePuzzleShot");
		assertEquals(11, Game.num("gameState"));
		assertSame(Game.canvas, Game.midlet.vservDisplayable);
		assertSame(Game.canvas, Display.getDisplay(Game.midlet).getCurrent());
		Game.resume();
		Game.press(53);
		// One press from the result goes back to state 1.
		assertEquals(1, Game.num("gameState"));
	}
}
