/*
 * Checks the QUICK MATCH (mode 0) rules for turns, the red and the end of the match. humanToMove
 * starts with the human to shoot on white and stops the loop. resolve then lets a test score
 * several shots in a row without the loop: it brings every piece dropped by Game.drop to rest and
 * calls resolveQuickMatchShot. The last test runs the striker through the live loop to follow the
 * penalty coin to the centre.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * QUICK MATCH: the human plays white (type 2, even indices), the CPU black (type 3, odd
 * indices), piece 1 is the red.
 */
public class QuickMatchTest {

	private static void humanToMove() {
		Game.startGame(0, true);
		Game.pause();
		assertEquals(2, CarromCanvas.humanCoinType);
	}

	private static void resolve() {
		// Only speeds above 0 are cleared, so pieces off the board keep -1.
		for (Piece p : Game.canvas.pieces) {
			if (p.velocity > 0) {
				p.velocity = 0;
			}
		}
		Game.call("resolveQuickMatchShot");
	}

	@Test
	public void ninthCoinEndsTheMatchAndFiveReturnsToTheMenu() {
		humanToMove();
		// Red covered and eight whites off: piece 18 is the ninth white and wins the match; 5 then
		// returns to the menu and resets gameMode to -1.
		Game.remove(1);
		CarromCanvas.redState = CarromCanvas.humanCover;
		for (int i = 2; i <= 16; i += 2) {
			Game.remove(i);
		}
		Game.shootIn(18, 0);
		Game.strike();
		Game.waitFor("the result screen", () -> Game.num("gameState") == 11, 10000);
		assertEquals("the player won", 1, CarromCanvas.winner);
		assertEquals(-1, Game.piece(18).velocity);

		Game.press(53);
		assertEquals(1, Game.num("gameState"));
		assertEquals(-1, CarromCanvas.gameMode);
	}

	@Test
	public void ownCoinKeepsTheTurnAndTheOthersPassIt() {
		humanToMove();
		// An own white keeps the turn, a black passes it, and a shot potting nothing passes it
		// back.
		Game.drop(0, 2);
		resolve();
		assertEquals("own coin", 0, CarromCanvas.currentPlayer);
		Game.drop(1, 3);
		resolve();
		assertEquals("the CPU's coin", 1, CarromCanvas.currentPlayer);
		assertEquals(0, CarromCanvas.gameMode);
		resolve();
		assertEquals("nothing potted", 0, CarromCanvas.currentPlayer);
		assertEquals(0, CarromCanvas.pottedCount);
	}

	@Test
	public void theRedNeedsAnOwnCoinFirstAndThenACover() {
		humanToMove();
		// The red before any own coin returns to the board, redState goes back to -1 and the turn
		// passes.
		Game.drop(2, 1);
		resolve();
		assertEquals("too early: the red goes back", 0, Game.piece(1).velocity);
		assertEquals(-1, CarromCanvas.redState);
		assertEquals(1, CarromCanvas.currentPlayer);

		// The turn is handed back directly; white then red leaves redState 0 with the turn kept,
		// and white 4 covers it.
		CarromCanvas.currentPlayer = 0;
		Game.drop(0, 2);
		resolve();
		Game.drop(2, 1);
		resolve();
		assertEquals("red potted, to be covered", 0, CarromCanvas.redState);
		assertEquals(0, CarromCanvas.currentPlayer);
		Game.drop(3, 4);
		resolve();
		assertEquals("covered by the human", CarromCanvas.humanCover, CarromCanvas.redState);

		// In a fresh game the shot after the red pots nothing, so the red goes back and the turn
		// passes.
		humanToMove();
		Game.drop(0, 2);
		resolve();
		Game.drop(2, 1);
		resolve();
		resolve();
		assertEquals("not covered: the red goes back", 0, Game.piece(1).velocity);
		assertEquals(-1, CarromCanvas.redState);
		assertEquals(1, CarromCanvas.currentPlayer);
	}

	@Test
	public void lastCoinBeforeTheRedLosesTheMatch() {
		humanToMove();
		// With all other whites off, piece 18 goes down while the red is still out, and the CPU
		// wins.
		for (int i = 2; i <= 16; i += 2) {
			Game.remove(i);
		}
		Game.drop(0, 18);
		resolve();
		assertEquals(11, Game.num("gameState"));
		assertEquals("the CPU won", 2, CarromCanvas.winner);
	}

	@Test
	public void pottedStrikerReturnsACoinThatSlidesBackToTheCentre() {
		humanToMove();
		// White 6 is off, so the potted striker brings it back as the penalty: it leaves from x
		// 220, lands at rest at aimX, aimY within 20 of (119, 156), and the turn passes.
		Game.remove(6);
		Game.place(0, 205, 75);
		Game.shoot(0, 315, 6);
		Game.strike();
		Game.waitFor("the penalty coin", () -> CarromCanvas.shotStage == -1, 10000);
		assertEquals("it comes out of the striker's pocket", 220, CarromCanvas.aimX2);
		Game.waitFor("the penalty coin to land", () -> CarromCanvas.shotStage == 4, 10000);
		Game.pause();
		Piece coin = Game.piece(6);
		assertEquals(0, coin.velocity);
		assertEquals(CarromCanvas.aimX, coin.x);
		assertEquals(CarromCanvas.aimY, coin.y);
		assertTrue(Math.abs(coin.x - 119) < 20 && Math.abs(coin.y - 156) < 20);
		assertEquals("the turn passes", 1, CarromCanvas.currentPlayer);
	}
}
