/*
 * Plays shots through keys, pointer events and direct calls, and checks the shot stage as it goes
 * from 0 (placing) to 1 (aiming), 2 (power) and 3 (struck). positions() flattens each piece's x
 * and y, and coinsMoved compares a new flattening with an earlier one. cpuToMove clears the board
 * with a piece radius of 5, lays out the given pieces and the striker, and hands the turn to the
 * CPU, so chooseCpuMove can be checked in isolation.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ShotTest {

	private static int[] positions() {
		int[] xy = new int[Game.canvas.pieces.length * 2];
		for (int i = 0; i < Game.canvas.pieces.length; i++) {
			xy[2 * i] = Game.piece(i).x;
			xy[2 * i + 1] = Game.piece(i).y;
		}
		return xy;
	}

	/**
	 * Starts at index 2, so only piece 0's x and y, the striker's, are ignored.
	 */
	private static boolean coinsMoved(int[] before) {
		int[] now = positions();
		for (int i = 2; i < now.length; i++) {
			if (now[i] != before[i]) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void humanPlacesAimsAndStrikes() {
		Game.startGame(0, true);
		int[] start = positions();
		Game.press(53);
		assertEquals("placing", 0, Game.num("shotStage"));
		Game.hold(52, 400);
		int x = Game.piece(0).x;
		assertTrue("4 moves the striker left", x < 118);

		// At x 75 the place is refused, the message is shown and the stage stays at placing; x is
		// then restored for the rest of the shot.
		Game.piece(0).x = 75;
		Game.press(53);
		assertEquals("Choose any other place", Game.message());
		assertEquals(0, Game.num("shotStage"));
		Game.piece(0).x = x;

		Game.press(53);
		assertEquals("aiming", 1, Game.num("shotStage"));
		Game.hold(54, 300);
		assertTrue("6 turns the aim", Game.num("aimAngle") > 272);
		assertTrue("the guideline meets a coin", Game.num("aimStage") == 1);
		// A guideline that reaches a coin ends above the striker, at a smaller y.
		assertTrue(Game.num("aimY") < Game.piece(0).y);

		Game.press(53);
		assertEquals("power", 2, Game.num("shotStage"));
		// The pause lets the power build before the second press strikes.
		Game.sleep(500);
		Game.press(53);
		assertEquals("struck", 3, Game.num("shotStage"));
		assertTrue(Game.piece(0).velocity > 0);

		Game.settle();
		assertTrue(coinsMoved(start));
		for (Piece p : Game.canvas.pieces) {
			// Settling ends with every velocity at or below zero.
			assertTrue("every piece stopped", p.velocity <= 0);
		}
	}

	@Test
	public void tapsAndDragsPlayAShotToo() {
		Game.startGame(0, true);
		Piece striker = Game.piece(0);
		Game.tap(striker.x, striker.y);
		assertEquals("placing", 0, Game.num("shotStage"));
		int x = striker.x;
		Game.canvas.pointerPressed(x, striker.y);
		// Five drags of 4 pixels each move the pointer up to 20 pixels left of where it was
		// pressed.
		for (int i = 1; i <= 5; i++) {
			Game.canvas.pointerDragged(x - 4 * i, striker.y);
			Game.sleep(60);
		}
		assertTrue("a drag moves the striker", striker.x < x);
		Game.canvas.pointerReleased(striker.x, striker.y);
		assertEquals("releasing on the striker places it", 1, Game.num("shotStage"));
		Game.tap(striker.x, striker.y);
		assertEquals("power", 2, Game.num("shotStage"));
		Game.sleep(400);
		// A tap away from the striker strikes once the stage is at power.
		Game.tap(120, 200);
		assertEquals("struck", 3, Game.num("shotStage"));
	}

	@Test
	public void cpuSpinsTheCoinsBreaksAndHandsTheTurnBack() {
		Game.startGame(0, false);
		int[] start = positions();
		Game.waitFor("the CPU's strike", () -> Game.num("shotStage") == 3, 10000);
		assertTrue("the coins were spun", coinsMoved(start));
		// The CPU's break is struck at a velocity of exactly 30.
		assertEquals("the break", 30, Game.piece(0).velocity);
		int[] spun = positions();
		// Waits at most 60000 for the turn to come back; the coins must have moved again after the
		// break.
		Game.waitFor("the human's turn", () -> Game.num("currentPlayer") == 0, 60000);
		Game.settle();
		assertTrue(coinsMoved(spun));
		assertNotEquals(3, Game.num("shotStage"));
	}

	/** The CPU, on black, to move with only the given pieces on the board: index, x, y for each. */
	private static void cpuToMove(int... pieces) {
		Game.startGame(0, true);
		Game.pause();
		CarromCanvas.currentPlayer = 1;
		CarromCanvas.pieceRadius = 5;
		// Removes pieces 1 to 19, so only the listed pieces and the striker stay in play.
		for (int i = 1; i < 20; i++) {
			Game.remove(i);
		}
		// Reads the arguments three at a time as index, x, y; a count that is not a multiple of
		// three would run past the end.
		for (int i = 0; i < pieces.length; i += 3) {
			Game.place(pieces[i], pieces[i + 1], pieces[i + 2]);
		}
		Game.place(0, 118, 87);
	}

	@Test
	public void cpuFindsAShotWhenNoCoinOfItsOwnHasAClearPocket() {
		cpuToMove();
		int[] xs = { 60, 80, 100, 140, 160, 180 };
		for (int k = 0; k < xs.length; k++) {
			// Lays the blacks 3 to 13 along y 95 at the six listed x values.
			Game.place(3 + 2 * k, xs[k], 95);
		}
		// whites guard both pockets on the CPU's side
		Game.place(2, 30, 70);
		Game.place(4, 209, 70);
		Game.call("chooseCpuMove");
		assertTrue(Game.piece(0).velocity >= 15);
		// A chosen move leaves the striker at a speed of at least 15 and the shot stage at 4.
		assertEquals(4, CarromCanvas.shotStage);
	}

	@Test
	public void cpuBanksACoinIntoAnUpperPocketWhenTheOthersAreBlocked() {
		// blacks 3 and 5 near the top left pocket have whites below them; black 7 is near the top right one
		cpuToMove(3, 60, 95, 5, 100, 75, 7, 180, 95, 2, 68, 117, 4, 110, 92);
		Game.call("chooseCpuMove");
		// An aim under 90 degrees sends the striker off the bottom edge before it rebounds up to
		// black 7.
		assertTrue("off the bottom edge and back up to black 7", CarromCanvas.aimAngle < 90);
		assertTrue("at a bank shot's speed", Game.piece(0).velocity >= 26);
	}

	@Test
	public void cpuPlaysACombinationFromTheSpotItScanned() {
		// white 4 stands in front of black 3; white 2 and 10 block the lines to black 3 and 5
		cpuToMove(2, 75, 180, 4, 56, 185, 8, 125, 194, 10, 170, 190, 3, 50, 215, 5, 180, 215);
		Game.call("chooseCpuMove");
		// aimDirection holds the index of the piece the striker is aimed at, and the striker must
		// start from x 68.
		assertEquals("the striker drives white 4 into black 3", 4, Game.num("aimDirection"));
		assertEquals(68, Game.piece(0).x);
	}

	@Test
	public void theGuidelineShowsWhereTheStrikerGoesAfterTheHit() {
		Game.startGame(0, true);
		Game.pause();
		CarromCanvas.pieceRadius = 5;
		for (int i = 1; i < 20; i++) {
			Game.remove(i);
		}
		// aim, coin x, coin y; the second aim and its hit lie either side of 0/360 degrees
		int[][] shots = { { 300, 75, 150 }, { 355, 100, 200 } };
		for (int[] shot : shots) {
			Game.place(0, 40, 200);
			Game.place(2, shot[1], shot[2]);
			CarromCanvas.aimAngle = shot[0];
			Game.set("aimStage", 0);
			// computeShot sets aimAngle2, the angle the striker should take after the hit, which
			// the real collision is checked against.
			Game.call("computeShot");
			Game.shoot(0, shot[0], 6);
			// Runs up to 40 move-and-collide steps, stopping once coin 2 starts to move, which
			// means it has been hit.
			for (int step = 0; step < 40 && Game.piece(2).velocity == 0; step++) {
				Game.call("movePieces");
				Game.call("resolveCollisions");
			}
			assertEquals("aim " + shot[0], Game.canvas.aimAngle2, Game.piece(0).angle);
		}
	}
}
