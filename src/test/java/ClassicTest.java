/*
 * Checks CLASSIC (mode 1) boards by setting up the end of a board with lastWhiteOfTheBoard and
 * then running the shot in the live loop or calling resolveClassicShot on a paused one. A board
 * result shows gameState 12 and a match result 11; key 5 (53) moves on from either. As the
 * assertions trace, the board winner with the red covered scores 5 plus 9 less the loser's coins
 * already down, and the match ends once a side reaches 28 or the eighth board is played.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** CLASSIC: boards of QUICK MATCH scored by resolveClassicShot, up to 28 points or 8 boards. */
public class ClassicTest {

	/** The human, on white, about to pot the last white with the red covered. */
	private static void lastWhiteOfTheBoard(int cpuCoinsDown) {
		// The red is off the board and counted as covered by the human.
		Game.remove(1);
		CarromCanvas.redState = CarromCanvas.humanCover;
		// Eight of the nine whites go, leaving piece 18 as the last.
		for (int i = 2; i <= 16; i += 2) {
			Game.remove(i);
		}
		// Blacks 3, 5, 7 and so on, one per coin the CPU has down; each lowers the human's board
		// score by one.
		for (int i = 0; i < cpuCoinsDown; i++) {
			Game.remove(3 + 2 * i);
		}
	}

	@Test
	public void boardsAreScoredAndTheMatchEndsAt28() {
		Game.startGame(1, true);
		Game.pause();
		lastWhiteOfTheBoard(3);
		Game.shootIn(18, 0);
		Game.strike();
		Game.waitFor("the board result", () -> Game.num("gameState") == 12, 10000);
		assertEquals("the player won the board", 1, CarromCanvas.winner);
		assertEquals("5 for the red and 9 - 3", 11, Game.canvas.playerScore);
		assertEquals(11, Game.canvas.playerBoardScores[0]);
		// Boards count from 0, so 1 follows the first.
		assertEquals(1, CarromCanvas.boardNumber);

		// From the board result, 5 resets the pieces for the next board (gameState -4); a second 5
		// starts play.
		Game.press(53);
		assertEquals("the next board", -4, Game.num("gameState"));
		for (Piece p : Game.canvas.pieces) {
			assertEquals(0, p.velocity);
		}
		Game.press(53);
		assertEquals(9, Game.num("gameState"));

		Game.pause();
		// No CPU coins down: 5 + 9 = 14, total 25, below 28, so only the board ends.
		lastWhiteOfTheBoard(0);
		Game.drop(0, 18);
		Game.call("resolveClassicShot");
		assertEquals(11 + 14, Game.canvas.playerScore);
		assertEquals("25 is not yet the end", 12, Game.num("gameState"));
		Game.press(53);
		Game.pause();
		// Six down: 5 + 3 = 8, total 33, which reaches 28 and ends the match.
		lastWhiteOfTheBoard(6);
		Game.drop(0, 18);
		Game.call("resolveClassicShot");
		assertEquals(11, Game.num("gameState"));
		assertEquals(1, CarromCanvas.winner);
		Game.press(53);
		assertEquals("5 returns to the main menu", 1, Game.num("gameState"));
	}

	@Test
	public void pottingTheOpponentsLastCoinBeforeTheRedGivesTheBoardAway() {
		Game.startGame(1, true);
		Game.pause();
		// All eight blacks and one white are off, so piece 19 is the CPU's last coin, potted by
		// the human while the red is still out.
		for (int i = 3; i <= 17; i += 2) {
			Game.remove(i);
		}
		Game.remove(2);
		Game.drop(0, 19);
		Game.call("resolveClassicShot");
		assertEquals(12, Game.num("gameState"));
		assertEquals("the CPU takes the board", 2, CarromCanvas.winner);
		assertEquals("3 and 9 less the human's one coin down", 11, Game.canvas.cpuScore);
	}

	@Test
	public void theMatchEndsAfterTheEighthBoard() {
		Game.startGame(1, true);
		Game.pause();
		// This is the eighth board; the human wins it by 5 + 9 - 8 = 6, yet loses the match 6 to
		// 20.
		CarromCanvas.boardNumber = 7;
		Game.canvas.cpuScore = 20;
		lastWhiteOfTheBoard(8);
		Game.drop(0, 18);
		Game.call("resolveClassicShot");
		assertEquals(11, Game.num("gameState"));
		assertEquals("6 against 20: the CPU won", 2, CarromCanvas.winner);
	}

	@Test
	public void aNewMatchChosenAfterLeavingOneThroughThePauseMenuStartsAtNil() {
		Game.startGame(1, true);
		Game.pause();
		lastWhiteOfTheBoard(3);
		Game.drop(0, 18);
		Game.call("resolveClassicShot");
		// Two presses of 5 start the next board; the loop is restarted after, having been paused
		// for the direct call.
		Game.press(53, 53);
		Game.resume();
		assertEquals(1, CarromCanvas.boardNumber);
		// A nonzero streak lets the new match be seen to clear it.
		Game.canvas.humanPotStreak = 1; // a coin of the human's potted on this turn

		// -7 opens the pause menu, 8 moves to MAIN MENU and 5 picks it.
		Game.press(-7, 56, 53);
		assertEquals("MAIN MENU", 1, Game.num("gameState"));
		// With CONTINUE offered, 8 moves to NEW GAME and 5 opens it; then 8 moves to the second
		// mode, CLASSIC, and 5 starts it.
		Game.press(56, 53, 56, 53);
		Game.waitFor("the toss", () -> Game.num("animFrame") >= 200, 5000);
		Game.press(53, 53);
		Game.waitFor("the board", () -> Game.num("gameState") == 9, 2000);
		assertEquals("CLASSIC", 1, CarromCanvas.gameMode);
		assertEquals("the first board", 0, CarromCanvas.boardNumber);
		assertEquals(0, Game.canvas.playerScore);
		assertEquals(0, Game.canvas.cpuScore);
		assertEquals(0, Game.canvas.playerBoardScores[0]);
		assertEquals("no coins potted in a row yet", 0, Game.canvas.humanPotStreak);
	}
}
