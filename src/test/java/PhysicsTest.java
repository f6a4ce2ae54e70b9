/*
 * Calls the loop's movement passes one at a time on a paused QUICK MATCH board. only clears every
 * piece, places the named ones and sets pieceRadius to 5, so two coins touch when their centres
 * are 10 apart. Angles are in degrees, with 270 pointing up the screen (y falling) and 0 to the
 * right, as the wall bounces trace.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The passes of the game loop that move pieces: friction, movement, collisions, walls. */
public class PhysicsTest {

	/** A board with only the given pieces on it, the loop stopped. */
	private static void only(int... indices) {
		Game.startGame(0, true);
		Game.pause();
		CarromCanvas.pieceRadius = 5;
		for (int i = 0; i < Game.canvas.pieceCount; i++) {
			Game.remove(i);
		}
		for (int i : indices) {
			Game.place(i, 120, 160);
		}
	}

	@Test
	public void movingPiecesSlowDownAndStopShortOfOthers() {
		only(2, 4);
		// Centres 15 apart: the edges meet with piece 2 at 75 - 10 = 65, so the move of 8 is cut
		// to 5.
		Game.place(2, 60, 150);
		Game.place(4, 75, 150);
		Game.shoot(2, 0, 8);
		Game.call("movePieces");
		assertEquals("it stops where the two edges meet", 65, Game.piece(2).x);
		assertEquals(150, Game.piece(2).y);

		// Speed drops from 7 to 5 in four ticks; within fifteen more it reaches 0 and moving is
		// cleared.
		Game.shoot(2, 180, 7);
		for (int i = 0; i < 4; i++) {
			Game.call("tickPieces");
		}
		assertEquals(5, Game.piece(2).velocity);
		for (int i = 0; i < 15; i++) {
			Game.call("tickPieces");
		}
		assertEquals(0, Game.piece(2).velocity);
		assertFalse(Game.piece(2).moving);
	}

	@Test
	public void theStrikerPushesACoinAlongTheLineOfTheirCentres() {
		only(0, 2);
		Game.place(0, 60, 230);
		Game.place(2, 60, 220);
		// The striker heads straight up at a coin 10 above it: the coin leaves along 270 at 8, and
		// the striker keeps 5 and turns to 315.
		Game.shoot(0, 270, 10);
		Game.call("resolveCollisions");
		Piece coin = Game.piece(2);
		assertEquals(270, coin.angle);
		assertEquals(8, coin.velocity);
		assertTrue(coin.moving);
		assertEquals("the striker keeps half its speed", 5, Game.piece(0).velocity);
		assertEquals("and turns aside", 315, Game.piece(0).angle);
	}

	@Test
	public void wallsMirrorTheAngleAndKeepPiecesInside() {
		only(0, 2, 4, 6, 8);
		Game.place(2, 19, 150);
		Game.shoot(2, 200, 5);
		Game.place(4, 221, 150);
		Game.shoot(4, 30, 5);
		Game.place(6, 120, 59);
		Game.shoot(6, 250, 5);
		Game.place(8, 120, 261);
		Game.shoot(8, 100, 5);
		Game.place(0, 21, 200);
		Game.shoot(0, 160, 5);
		Game.call("bounceWalls");
		// Each wall mirrors the angle: left 200 to 340 and right 30 to 150 (180 minus the angle),
		// top 250 to 110 and bottom 100 to 260 (360 minus it); the striker's 160 becomes 20.
		assertEquals(21, Game.piece(2).x);
		assertEquals("left wall", 340, Game.piece(2).angle);
		assertEquals(219, Game.piece(4).x);
		assertEquals("right wall", 150, Game.piece(4).angle);
		assertEquals(61, Game.piece(6).y);
		assertEquals("top wall", 110, Game.piece(6).angle);
		assertEquals(258, Game.piece(8).y);
		assertEquals("bottom wall", 260, Game.piece(8).angle);
		assertEquals("the bigger striker stays further in", 22, Game.piece(0).x);
		assertEquals(20, Game.piece(0).angle);
		// The bounce restarts the straight move from the wall, so later steps follow the new
		// angle.
		assertEquals("the move restarts at the wall", 0, Game.piece(2).distance);
		assertEquals(21, Game.piece(2).startX);
	}
}
