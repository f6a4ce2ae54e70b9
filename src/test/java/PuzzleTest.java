/*
 * Checks PUZZLE CARROM (mode 3), which starts with no toss: the first layout has five pieces, the
 * striker and four coins, and 3 lives. Tests either pot coins with the live loop or set
 * layoutIndex, call setupPieces and call resolvePuzzleShot on a paused loop.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** PUZZLE CARROM: three layouts of white coins to clear with a few lives. */
public class PuzzleTest {

	@Test
	public void clearedLayoutsLeadOnAndLivesRunOut() {
		Game.startGame(3, true);
		assertEquals(5, Game.canvas.pieceCount);
		assertEquals(3, CarromCanvas.lives);
		Game.pause();
		// One coin into each of the four pockets in a single shot.
		for (int i = 1; i <= 4; i++) {
			Game.shootIn(i, i - 1);
		}
		Game.strike();
		Game.waitFor("the level's end", () -> Game.num("gameState") == 12, 10000);
		assertEquals(1, CarromCanvas.layoutIndex);
		// 3 lives, plus 3 for the coins beyond the first, plus 1 for clearing the layout, give 7.
		assertEquals("3, then one per extra coin and one for the level", 7, CarromCanvas.lives);

		Game.press(53);
		assertEquals(9, Game.num("gameState"));
		assertEquals("the second layout", 9, Game.canvas.pieceCount);

		Game.pause();
		// With one life left, a shot that pots nothing ends the game (gameState 11), and 5 returns
		// to the menu.
		CarromCanvas.lives = 1;
		Game.call("resolvePuzzleShot");
		assertEquals("a shot that pots nothing costs the last life", 11, Game.num("gameState"));
		Game.resume();
		Game.press(53);
		assertEquals(1, Game.num("gameState"));
	}

	@Test
	public void theRedAndTheStrikerCostLives() {
		Game.startGame(3, true);
		Game.pause();
		CarromCanvas.layoutIndex = 1;
		Game.call("setupPieces");
		CarromCanvas.lives = 3;
		// In the second layout piece 1 counts as a coin with no life lost, piece 6 is the red and
		// costs one, and a potted striker costs one and puts that coin back.
		Game.drop(0, 1);
		Game.call("resolvePuzzleShot");
		assertEquals(1, CarromCanvas.humanPieceCount);
		assertEquals(3, CarromCanvas.lives);

		Game.drop(1, 6);
		Game.call("resolvePuzzleShot");
		assertEquals("the red", 2, CarromCanvas.lives);

		Game.drop(2, 0);
		Game.call("resolvePuzzleShot");
		assertEquals("the striker", 1, CarromCanvas.lives);
		assertEquals("and the white goes back", 0, Game.piece(1).velocity);
		assertEquals(1, Game.canvas.currentPiece);
		assertEquals(0, CarromCanvas.humanPieceCount);
		assertTrue(Game.num("aimStage") < 0);
	}

	@Test
	public void theLastLayoutWinsTheGame() {
		Game.startGame(3, true);
		Game.pause();
		CarromCanvas.layoutIndex = 2;
		Game.call("setupPieces");
		// Eight of the last layout's coins counted, so piece 9 clears it: layoutIndex moves past
		// the last layout to 3 and the game is won.
		CarromCanvas.humanPieceCount = 8;
		Game.drop(0, 9);
		Game.call("resolvePuzzleShot");
		assertEquals(11, Game.num("gameState"));
		assertEquals(3, CarromCanvas.layoutIndex);
		assertTrue(CarromCanvas.lives > 0);
	}
}
