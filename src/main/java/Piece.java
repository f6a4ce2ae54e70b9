/**
 * One piece on the board: index 0 is the striker, 1 the red, the others white (type 2) and black
 * (type 3) coins. A piece moves in straight lines from startX/startY along angle.
 */
public class Piece
{

	int x;
	int y;

	int angle;

	/**
	 * Distance from piece 1 while the coins are spun before the break.
	 */
	int radius;

	int type;

	/**
	 * -1 off the board, 0 at rest, above 0 the distance moved per frame.
	 */
	int velocity;

	/**
	 * Distance travelled from startX/startY along angle; it is set back to 0 whenever the start
	 * point moves.
	 */
	int distance;

	int startX;
	int startY;

	boolean moving;

	int tickCount;

	public Piece()
	{
	}

	public Piece(int x, int y, int type)
	{
		this.x = x;
		this.y = y;
		this.type = type;
	}
}
