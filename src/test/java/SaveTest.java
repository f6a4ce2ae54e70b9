/*
 * Checks that leaving a game saves it and that CONTINUE after a restart brings it back. board()
 * flattens every piece's six fields, then the mode, current player and both scores, into one int
 * array, so two snapshots compare with assertArrayEquals. exitTheGame leaves through the pause
 * menu and checks that the saved-game flag is set. restartToTheMenu restarts and waits until the
 * sound prompt has been fully typed before answering it. Each test builds a position, snapshots
 * it, exits, restarts, continues and compares.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The saved game: exit from a game, start again, CONTINUE. */
public class SaveTest {

	/** Every piece's place, motion and type, and whose turn it is. */
	static int[] board() {
		Piece[] pieces = Game.canvas.pieces;
		// Six ints per piece plus four trailing values; with 20 pieces that is 124 entries, the
		// trailing four at 120 to 123.
		int[] all = new int[pieces.length * 6 + 4];
		for (int i = 0; i < pieces.length; i++) {
			Piece p = pieces[i];
			int[] one = { p.x, p.y, p.angle, p.velocity, p.distance, p.type };
			// Piece i fills slots i*6 to i*6+5, in the order x, y, angle, velocity, distance,
			// type.
			System.arraycopy(one, 0, all, i * 6, 6);
		}
		// Mode and current player are static on CarromCanvas, while the scores are read from the
		// canvas instance.
		all[pieces.length * 6] = CarromCanvas.gameMode;
		all[pieces.length * 6 + 1] = CarromCanvas.currentPlayer;
		all[pieces.length * 6 + 2] = Game.canvas.playerScore;
		all[pieces.length * 6 + 3] = Game.canvas.cpuScore;
		return all;
	}

	/** Pause menu, MAIN MENU, exit, YES. */
	private static void exitTheGame() {
		Game.press(-7, 56, 53);
		Game.press(-7, -6);
		// The flag must already be set on exit, before any restart, or CONTINUE could not be
		// offered.
		assertTrue(Game.midlet.hasSavedGame);
	}

	/** Starts the program again and passes the sound prompt. */
	private static void restartToTheMenu() {
		Game.restart();
		Game.waitFor("the sound prompt",
				() -> Game.num("gameState") == -3 && Game.num("animFrame") - 6 == Game.message().length(), 5000);
		Game.press(-7, 53);
		assertEquals(1, Game.num("gameState"));
	}

	@Test
	public void anExitedGameContinuesAfterARestartUntilItEnds() {
		// Clears the red and every even-numbered piece from 2 to 16, then puts 18 near a pocket so
		// that one shot can end the game.
		Game.startGame(0, true);
		Game.pause();
		Game.remove(1);
		CarromCanvas.redState = CarromCanvas.humanCover;
		for (int i = 2; i <= 16; i += 2) {
			Game.remove(i);
		}
		Game.place(18, 30, 70);
		Game.remove(9);
		Game.resume();
		Game.press(53);
		// Taken after the press, so the snapshot holds the state the game was exited in.
		int[] board = board();
		exitTheGame();

		restartToTheMenu();
		assertTrue("CONTINUE", Game.flag("continueGame"));
		Game.press(53);
		assertEquals(-4, Game.num("gameState"));
		// The restored board must match the snapshot field for field, scores and turn included.
		assertArrayEquals(board, board());
		Game.press(53);
		assertEquals(9, Game.num("gameState"));

		Game.pause();
		Game.shootIn(18, 0);
		Game.strike();
		Game.waitFor("the result", () -> Game.num("gameState") == 11, 10000);
		// Finishing the game clears the save, so the next start offers no CONTINUE.
		assertFalse(Game.midlet.hasSavedGame);
		Game.press(53);

		restartToTheMenu();
		assertFalse("no CONTINUE after a finished game", Game.flag("continueGame"));
	}

	@Test
	public void championshipAndPuzzleGamesComeBackWhole() {
		Game.startGame(2, true);
		Game.pause();
		Game.drop(0, 2);
		Game.drop(1, 5);
		Game.call("resolveChampionshipShot");
		// Clearing both flags leaves no pending extra turn or banner, so the board is at rest when
		// it is snapshotted.
		Game.set("turnContinues", false);
		Game.set("turnBannerShown", false);
		Game.resume();
		int[] board = board();
		// A copy is kept because comparing with the live array would always pass.
		byte[] human = CarromCanvas.humanPieceIndices.clone();
		exitTheGame();
		restartToTheMenu();
		Game.press(53);
		assertArrayEquals(board, board());
		assertArrayEquals(human, CarromCanvas.humanPieceIndices);
		assertEquals(2, CarromCanvas.humanPieceCount);

		Game.startGame(3, true);
		Game.pause();
		Game.drop(0, 3);
		Game.call("resolvePuzzleShot");
		Game.set("turnContinues", false);
		Game.set("turnBannerShown", false);
		Game.resume();
		board = board();
		exitTheGame();
		restartToTheMenu();
		Game.press(53);
		// Only five pieces come back for this puzzle, along with its single human piece and three
		// lives.
		assertEquals(5, Game.canvas.pieces.length);
		assertArrayEquals(board, board());
		assertEquals(1, CarromCanvas.humanPieceCount);
		assertEquals(3, CarromCanvas.lives);
	}

	@Test
	public void aGameSavedBeforeTheBreakStillSpinsRoundTheRed() {
		Game.startGame(0, true);
		// A shot stage of -2 means the game is still before the break, when the coins circle the
		// red.
		assertEquals(-2, CarromCanvas.shotStage);
		int radius = Game.piece(2).radius;
		exitTheGame();
		restartToTheMenu();
		Game.press(53, 53);
		Game.hold(52, 600);
		Piece red = Game.piece(1);
		Piece coin = Game.piece(2);
		int dx = coin.x - red.x;
		int dy = coin.y - red.y;
		// The squared distance may stray by 3*radius; with radius 20 that is 400 ± 60, a distance
		// from about 18.4 to 21.4.
		assertTrue("the coin stays on its orbit", Math.abs(dx * dx + dy * dy - radius * radius) <= 3 * radius);
	}
}
