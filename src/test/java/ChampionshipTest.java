/*
 * Checks CHAMPIONSHIP (mode 2) scoring in two ways: by rolling pieces into pockets and letting the
 * game loop run the shot, or by dropping them and calling resolveChampionshipShot with the loop
 * stopped. humanToMove starts mode 2 with the human winning the toss and pauses the loop, so
 * fields can be set without racing it. listed stands in for a coin potted earlier in the board: it
 * records the index in a side's table and takes the piece off the board.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** CHAMPIONSHIP: either side pots any coin, white 10, black 5, the covered red 50. */
public class ChampionshipTest {

	private static void humanToMove() {
		Game.startGame(2, true);
		Game.pause();
	}

	/**
	 * Only fills slot count and removes the piece; callers set humanPieceCount or cpuPieceCount
	 * afterwards to match.
	 */
	private static void listed(byte[] indices, int count, int index) {
		indices[count] = (byte) index;
		Game.remove(index);
	}

	@Test
	public void coinsScoreAndABoardEndsInASettlement() {
		humanToMove();
		// A white (even index) and a black (odd index) go down in one shot, and both count for the
		// human: 10 + 5 = 15, with the turn kept.
		Game.shootIn(2, 0);
		Game.shootIn(19, 3);
		Game.strike();
		// pottedCount back at 0 with two coins counted means the shot has been scored.
		Game.waitFor("the shot", () -> CarromCanvas.pottedCount == 0 && CarromCanvas.humanPieceCount == 2, 10000);
		Game.pause();
		assertEquals("white 10 and black 5", 15, Game.canvas.playerScore);
		assertEquals(0, CarromCanvas.currentPlayer);

		// then the red covered and seven more whites for the human, eight blacks for the CPU
		CarromCanvas.redState = CarromCanvas.humanCover;
		// The red goes into slot 2, after the two coins of the first shot.
		listed(CarromCanvas.humanPieceIndices, 2, 1);
		// i = 4 to 16 is seven whites into slots i / 2 + 1, from 3 to 9, so ten pieces for the
		// human.
		for (int i = 4; i <= 16; i += 2) {
			listed(CarromCanvas.humanPieceIndices, i / 2 + 1, i);
		}
		CarromCanvas.humanPieceCount = 10;
		// 15 so far, 50 for the covered red and 70 for seven whites at 10.
		Game.canvas.playerScore = 15 + 50 + 70;
		// i = 3 to 17 is eight blacks into slots i / 2 - 1, from 0 to 7; at 5 each they make the
		// CPU's 40.
		for (int i = 3; i <= 17; i += 2) {
			listed(CarromCanvas.cpuPieceIndices, i / 2 - 1, i);
		}
		CarromCanvas.cpuPieceCount = 8;
		Game.canvas.cpuScore = 40;
		// Piece 18 is the last white, the nineteenth coin, and ends the board (gameState 12).
		Game.shootIn(18, 1);
		Game.strike();
		Game.waitFor("the board's end", () -> Game.num("gameState") == 12, 10000);
		Game.pause();
		// 135 + 10 for the last white.
		assertEquals(145, Game.canvas.playerBoardScores[0]);
		assertEquals(40, Game.canvas.cpuBoardScores[0]);
		// Settlement: 145 - 40 = 105 stays with the winner and the loser drops to 0.
		assertEquals("the winner keeps the margin", 105, Game.canvas.playerScore);
		assertEquals(0, Game.canvas.cpuScore);
		for (int i = 3; i <= 17; i += 2) {
			assertEquals("the loser's coins go back", 0, Game.piece(i).velocity);
		}
		// Whites 2, 4, 6 and 8 come back: four at 10 match the loser's 40.
		for (int i = 2; i <= 8; i += 2) {
			assertEquals("whites worth the loser's 40 go back", 0, Game.piece(i).velocity);
		}
		// The pieces still off the board must equal the human's count after the returns.
		int off = 0;
		for (Piece p : Game.canvas.pieces) {
			off += p.velocity < 0 ? 1 : 0;
		}
		assertEquals(off, CarromCanvas.humanPieceCount);
		assertEquals(0, CarromCanvas.cpuPieceCount);

		Game.resume();
		// Two presses of 5 leave the board result and resume play.
		Game.press(53, 53);
		assertEquals("play goes on", 9, Game.num("gameState"));
	}

	@Test
	public void theCoveredRedScores50() {
		humanToMove();
		// A white scores 10; the red alone then leaves redState at 0, waiting for a cover; the
		// black covers it for 5 + 50.
		Game.drop(0, 2);
		Game.call("resolveChampionshipShot");
		Game.drop(1, 1);
		Game.call("resolveChampionshipShot");
		assertEquals(0, CarromCanvas.redState);
		Game.drop(2, 3);
		Game.call("resolveChampionshipShot");
		assertEquals(CarromCanvas.humanCover, CarromCanvas.redState);
		assertEquals("10, then 5 and 50", 65, Game.canvas.playerScore);
		assertEquals("white, red, black", 3, CarromCanvas.humanPieceCount);
	}

	@Test
	public void aPottedStrikerCostsAnOwnCoin() {
		humanToMove();
		// The black's 5 is taken back with the potted striker, and the black returns to the board.
		Game.drop(0, 3);
		Game.call("resolveChampionshipShot");
		Game.drop(1, 0);
		Game.call("resolveChampionshipShot");
		assertEquals("the black goes back", 0, Game.piece(3).velocity);
		assertEquals(0, Game.canvas.playerScore);
		assertEquals(0, CarromCanvas.humanPieceCount);
		assertEquals("the turn passes", 1, CarromCanvas.currentPlayer);
		assertTrue(Game.num("aimStage") < 0);
	}

	@Test
	public void nineteenCoinsWinTheGame() {
		humanToMove();
		// Pieces 1 to 18 fill slots 0 to 17, so piece 19 is the human's nineteenth coin and wins
		// the game.
		for (int i = 1; i < 19; i++) {
			listed(CarromCanvas.humanPieceIndices, i - 1, i);
		}
		CarromCanvas.humanPieceCount = 18;
		Game.drop(0, 19);
		Game.call("resolveChampionshipShot");
		assertEquals(11, Game.num("gameState"));
		assertEquals(1, CarromCanvas.winner);
	}
}
