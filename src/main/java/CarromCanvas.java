import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class CarromCanvas extends GameCanvas implements Runnable
{

	private CarromMidlet midlet;

	Piece[] pieces;

	public Thread gameThread;

	private Random random;

	private int canvasWidth;

	private int canvasHeight;

	private int boardWidth;
	private int boardHeight;

	private int offsetX;
	private int offsetY;

	private static byte numPieces = 20;
	private static byte spinDirection = 0;

	private static byte gameState = (byte) -2;

	public static byte gameMode = -1;

	public static byte defaultSide = 0;

	public static byte cpuTurnSide = -1;

	public static byte currentPlayer = -1;

	public static byte boardType = -1;
	public static byte blackCoin = -1;
	public static byte foulState = -1;

	public static byte humanSide = 1;

	public static byte blackCover = 2;

	public int pieceCount = 20;

	private int animTicks;
	private int animPhase;

	/**
	 * Start positions in board pixels, indexed by piece number. Entry 0 is the striker's spot.
	 */
	private int[] startX = { 118, 114, 114, 104, 104, 114, 124, 124, 114, 104, 94, 94, 94, 104, 114, 124, 134, 134, 134, 124 };
	private int[] startY = { 232, 151, 162, 156, 145, 140, 145, 156, 173, 167, 162, 151, 140, 134, 129, 134, 140, 151, 162, 167 };

	private Image boardFrame;
	private Image[] coinImages;
	private Image bar;
	private Image sliderBar;
	private Image slider;
	private Image bottomBar;
	private Image topBar;
	private Image progress;
	private Image smallLogo1;
	private Image smallLogo2;
	private Image boardmain;
	private Image coinEffect;
	private Image strikerDull;
	private Sprite touchIcon;
	private Image aboutLogo;
	private Image font;
	private Image indicator2;
	public static byte[] moveSequence = { (byte) -1, (byte) -1, (byte) -1, (byte) -1, (byte) -1, (byte) -1, (byte) -1, (byte) -1 };

	public static byte music = 0;
	public static byte[] black;
	public static byte blackPieces = 0;
	public static byte[] cpuPieces;
	public static byte cpuPieceCount = 0;
	public static int angleStart_X = 120;
	public static int angleStart_Y = 53;

	public static int angleStart_X2 = 120;
	public static int angleStart_Y2 = 53;

	public static int aimAngle = 272;

	public static int coineradious = 5;

	public static int strikerradious = 7;

	private static byte aimStage;

	public static byte selectedoption;
	public static byte matchstate;
	public static byte layoutIndex = 0;
	public static byte lives = 0;
	public static byte turnOfFoul = (byte) 0;

	public int nPockets = 0;
	public int strokes = 0;
	/**
	 * The pocket reference points are the four board corners, given in board pixels.
	 */
	private int[] PocketXoffset = { 19, 220, 19, 220 };
	private int[] PocketYoffset = { 59, 59, 260, 260 };
	private int maxFoulStrokes = 3;
	public int aimAngle2;
	public int collisionAngle;
	public int animFrame;

	private long t0;

	int allPockets = 0;
	int gameWinner = 0;
	private String[] items = { "CONTINUE", "NEWGAME", "SETTINGS", "HELP", "ABOUT" };
	private String[] items2 = { "SOUND      ON", "GUIDELINE ON" };
	private static String[] FourItem = { "QUICK MATCH", "CLASSIC", "CHAMPIONSHIP", "PUZZLE CARROM" };
	private static String[] soft = { "SELECT", "EXIT", "BACK", "RESUME", "RESTART" };
	private boolean onOff = true;
	private boolean guidline = true;
	private boolean showGuidline = true;
	public byte[] scrOPoint;
	public byte[] foul;
	private byte moveIndex = 0;
	public byte autoTiming = 0;
	byte aimDirection = -1;
	int selectPowbar = 0;
	int yposition = 0;
	int[] CoinRtPocket = { 0, 0, 0, 0, 0, 0, 0, 0 };
	int[] CoinRtCpuPocket = { 0, 0, 0, 0, 0, 0, 0, 0 };

	/**
	 * These are sine values at one-degree steps from 0 to 90, scaled so that 16384 represents 1.0.
	 */
	private short sinTable[] = { 0, 286, 572, 857, 1143, 1428, 1713, 1997, 2280, 2563,
			2845, 3126, 3406, 3686, 3964, 4240, 4516, 4790, 5063, 5334, 5604, 5872, 6138, 6402,
			6664, 6924, 7182, 7438, 7692, 7943, 8192, 8438, 8682, 8923, 9162, 9397, 9630, 9860,
			10087, 10311, 10531, 10749, 10963, 11174, 11381, 11585, 11786, 11982, 12176, 12365, 12551, 12733,
			12911, 13085, 13255, 13421, 13583, 13741, 13894, 14044, 14189, 14330, 14466, 14598, 14726, 14849,
			14968, 15082, 15191, 15296, 15396, 15491, 15582, 15668, 15749, 15826, 15897, 15964, 16026, 16083,
			16135, 16182, 16225, 16262, 16294, 16322, 16344, 16362, 16374, 16382, 16384 };

	private short cosTable[] = { 0, 18, 36, 54, 72, 90, 108, 126, 144, 162,
			181, 199, 218, 236, 255, 274, 294, 313, 333, 353,
			373, 393, 414, 435, 456, 477, 499, 522, 544, 568,
			591, 615, 640, 665, 691, 717, 744, 772, 800, 829,
			859, 890, 922, 955, 989, 1024 };

	private int pauseTimer = 0;

	private int sliderPos = 19;

	private StringBuffer cBuffer = null;

	private InputStream stream;

	private InputStream bgmusic;

	private Player introplayer;

	private Player bgplayer;

	int pauseCount;

	public static int moveSequenceItem[];

	int change = 0;

	private int kiser_color = 0;

	private int cpuChoice = 0;

	boolean cup = false;

	private boolean back = false;

	boolean touchhand = false;

	boolean stateChanged = false;

	private Image bg;

	private boolean resume_state = false;

	private byte[] fontWidths;

	public CarromCanvas(CarromMidlet midlet)
	{
		// Passing false keeps key events delivered to the keyPressed callbacks as well as being
		// available through polling.
		super(false);

		byte[] charWidths = { 5, 8, 10, 9, 9, 10, 5, 6, 6, 9, 9, 6, 8, 5, 9, 9, 6, 9, 9, 9, 9, 9, 8, 9, 9, 5, 6, 7, 8, 7, 8, 9,
				9, 9, 9, 9, 9, 9, 9, 9, 5, 8, 9, 8, 13, 9, 9, 9, 9, 9, 9, 9, 9, 9, 13, 9, 9, 9, 6, 9, 6, 9, 9, 6, 8, 8,
				8, 8, 8, 6, 8, 8, 5, 6, 8, 5, 11, 8, 8, 8, 8, 7, 8, 7, 8, 8, 11, 8, 8, 8, 7, 5, 7, 9 };
		fontWidths = new byte[] { 5, 8, 13, 10, 15, 12, 5, 7, 7, 8, 11, 6, 6, 5, 8, 10, 7, 10, 9, 10, 10, 10, 9, 9, 10, 5, 6, 11,
				11, 12, 8, 16, 13, 10, 10, 11, 9, 9, 12, 10, 5, 7, 11, 9, 12, 10, 13, 10, 13, 11, 8, 10, 10, 11, 11, 12,
				11, 10, 6, 8, 6, 11, 10, 6, 9, 11, 8, 11, 10, 7, 9, 9, 5, 6, 10, 5, 13, 9, 10, 11, 11, 7, 7, 6, 9, 9,
				13, 10, 10, 9, 8, 5, 8, 11, 0, 0 };

		setFullScreenMode(true);

		this.midlet = midlet;

		canvasWidth = getWidth();
		canvasHeight = getHeight();

		boardWidth = 240;
		boardHeight = 320;

		// The 240x320 board is centred on the canvas. On a smaller screen the offset goes
		// negative, for example 176x208 gives -32 and -56.
		offsetX = (canvasWidth - boardWidth) >> 1;
		offsetY = (canvasHeight - boardHeight) >> 1;
		defaultSide = -2;
		cBuffer = new StringBuffer();
		cBuffer.append("ENABLE SOUND?");

		random = new Random();

		// A failure here is only printed. Any image or player created after the failing call stays
		// null for the rest of the run.
		try
		{
			boardmain = Image.createImage("/res/splashbg.png");
			smallLogo2 = Image.createImage("/res/splash-text.png");
			coinEffect = Image.createImage("/res/splashboard.png");
			smallLogo1 = Image.createImage("/res/logoNext.png");

			boardFrame = Image.createImage("/res/board.png");
			bar = Image.createImage("/res/bar.png");
			sliderBar = Image.createImage("/res/power.png");
			Image.createImage("/res/font-class.png");
			slider = Image.createImage("/res/tos.png");

			coinImages = new Image[4];
			coinImages[0] = Image.createImage("/res/striker-2.png");
			coinImages[1] = Image.createImage("/res/red-coin.png");
			coinImages[2] = Image.createImage("/res/white-coin.png");
			coinImages[3] = Image.createImage("/res/black-coin.png");

			bottomBar = Image.createImage("/res/bottom-panel.png");
			topBar = Image.createImage("/res/top-panel.png");
			touchIcon = new Sprite(Image.createImage("/res/hand.png"), 16, 20);
			progress = Image.createImage("/res/text.png");
			strikerDull = Image.createImage("/res/dullStriker1.png");
			aboutLogo = Image.createImage("/res/aboutLogo.png");
			indicator2 = Image.createImage("/res/gold-arw.png");
			font = Image.createImage("/res/font1.png");
			bg = Image.createImage("/res/table.png");

			stream = getClass().getResourceAsStream("/res/sound/splash.mid");

			bgmusic = getClass().getResourceAsStream("/res/sound/coinpot.mid");
			introplayer = Manager.createPlayer(stream, "audio/midi");

			bgplayer = Manager.createPlayer(bgmusic, "audio/midi");

		}

		catch (Exception e)
		{
			e.printStackTrace();
		}

		// The resume flag is captured before the thread starts, so the first state the game loop
		// sees already reflects it.
		resume_state = midlet.isContinue;

		System.out.println(" iscontinue : " + midlet.isContinue);

		gameState = -2;

		// The thread is started last so that run() sees all the fields set above.
		gameThread = new Thread(this);

		gameThread.start();

	}

	private void setupPieces()
	{
		if (gameMode < 3)
		{

			pieceCount = 20;
			moveSequenceItem = new int[pieceCount];
			defaultSide = (byte) -2;
			pieces = new Piece[pieceCount];

			// Index 0 is created as team 0, index 1 as team 1, even indices as team 2, and odd
			// indices from 3 upward as team 3.
			for (int i = 0; i < pieceCount; ++i)
			{
				if (i == 0)
				{
					// Unlike the others, piece 0 is not shifted down by the coin radius.
					pieces[i] = new Piece(startX[i] + coineradious, startY[i], 0);
				}
				else if (i == 1)
				{
					pieces[i] = new Piece(startX[i] + coineradious, startY[i] + coineradious, 1);
				}
				else if (i % 2 == 0)
				{
					pieces[i] = new Piece(startX[i] + coineradious, startY[i] + coineradious, 2);
				}
				else
				{
					pieces[i] = new Piece(startX[i] + coineradious, startY[i] + coineradious, 3);
				}

				if (i > 1)
				{
					// The angle and radius are measured from piece 1, so rotatePieces can later
					// orbit every coin around it. Pieces 0 and 1 get neither value.
					pieces[i].angle = getAngle(pieces[1].x, pieces[1].y, pieces[i].x, pieces[i].y);
					pieces[i].radius = getStepSize(pieces[1].x, pieces[1].y, pieces[i].x, pieces[i].y, pieces[i].angle);
				}
			}
		}
		else if (gameMode == 3)
		{
			defaultSide = 0;

			boardType = 2;

			if (layoutIndex == 0)
			{
				pieceCount = 5;
				lives = 3;

				pieces = new Piece[pieceCount];

				// Puzzle layouts give fixed pixel positions. Index 0 is always the striker, and
				// pieceCount must match the number of slots filled.
				pieces[0] = new Piece(120, 232, 0);

				pieces[1] = new Piece(65, 145, 2);
				pieces[2] = new Piece(118, 156, 2);
				pieces[3] = new Piece(109, 165, 2);
				pieces[4] = new Piece(205, 80, 2);
			}
			else if (layoutIndex == 1)
			{
				pieceCount = 9;
				pieces = new Piece[pieceCount];

				pieces[0] = new Piece(120, 232, 0);

				pieces[1] = new Piece(34, 59, 2);
				pieces[2] = new Piece(209, 70, 2);
				pieces[3] = new Piece(57, 125, 2);
				pieces[4] = new Piece(107, 149, 2);
				pieces[5] = new Piece(119, 149, 2);
				pieces[6] = new Piece(202, 59, 1);
				pieces[7] = new Piece(60, 138, 1);
				pieces[8] = new Piece(195, 244, 1);

			}
			else if (layoutIndex == 2)
			{
				pieceCount = 13;

				pieces = new Piece[pieceCount];

				pieces[0] = new Piece(120, 232, 0);
				pieces[1] = new Piece(46, 106, 2);
				pieces[2] = new Piece(46, 157, 2);
				pieces[3] = new Piece(66, 86, 2);

				pieces[4] = new Piece(84, 123, 2);

				pieces[5] = new Piece(114, 86, 2);
				pieces[6] = new Piece(173, 86, 2);

				pieces[7] = new Piece(155, 123, 2);

				pieces[8] = new Piece(193, 159, 2);
				pieces[9] = new Piece(193, 106, 2);

				pieces[10] = new Piece(72, 154, 1);
				pieces[11] = new Piece(118, 154, 1);
				pieces[12] = new Piece(178, 154, 1);
			}

			moveSequenceItem = new int[pieceCount];
		}

		foulState = -1;
		humanSide = 1;
		blackCover = 2;
		// Mode 2 allocates 20-slot tracking arrays, with -1 marking an empty slot. Every other
		// mode gets 10-slot score and foul arrays.
		if (gameMode == 2)
		{
			black = new byte[20];
			cpuPieces = new byte[20];
			for (int i = 0; i < 20; i++)
			{
				black[i] = -1;
				cpuPieces[i] = -1;

			}
			cpuPieceCount = 0;
			blackPieces = 0;

			allPockets = 0;
			gameWinner = 0;
			scrOPoint = new byte[20];
			foul = new byte[20];

		}
		if (gameMode != 2)
		{
			scrOPoint = new byte[10];
			foul = new byte[10];
		}

		// The striker's x is reset to the raw start column in every mode. This overrides the
		// radius shift and the puzzle layouts' own x of 120.
		pieces[0].x = startX[0];
		aimAngle = 272;
	}

	private void showVservAd()
	{
		midlet.vservDisplayable = this;
		Hashtable params = new Hashtable();

		params.put("zoneId", "YOUR_ZONE_ID");
		params.put("showAt", "mid");
		new AdDisplay(midlet, params);
	}

	private void rotatePieces()
	{
		int bx = pieces[1].x;
		int by = pieces[1].y;
		if (currentPlayer == 1)
		{
			if (cpuChoice == 0)
				spinDirection = 2;
		}
		for (int i = 2; i < pieceCount; ++i)
		{
			// The coins rotate 5 degrees per call. spinDirection 1 reverses the direction, and any
			// other value turns the same way as 0.
			int direction = (spinDirection == 1) ? (-5) : (5);
			pieces[i].angle = (pieces[i].angle + direction) % 360;
			// Each coin orbits piece 1 at its stored radius. Its position is rebuilt from the
			// angle each frame instead of being moved incrementally, so rounding errors do not
			// accumulate.
			pieces[i].x = bx + ((pieces[i].radius * cos(pieces[i].angle)) >> 14);
			pieces[i].y = by + ((pieces[i].radius * sin(pieces[i].angle)) >> 14);
		}
		if (currentPlayer == 1)
		{
			animFrame++;
			// When currentPlayer is 1, cpuChoice 0 ends the spin after one frame and cpuChoice 1
			// after five frames. At that point defaultSide becomes 4 and the frame counter is
			// cleared.
			if (cpuChoice == 0 && animFrame > 0 || cpuChoice == 1 && animFrame >= 5)
			{
				defaultSide = 4;
				animFrame = 0;
			}
		}
	}

	private void computeShot()
	{
		if (currentPlayer == 0)
		{
			int angle = -1;

			int strikerX = pieces[0].x;
			int strikerY = pieces[0].y;
			int x = 0;
			int y = 0;

			pauseTimer = 1;
			// walk along the aim line until it touches a coin or a board edge
			for (; angle < 0; angle--)
			{
				// Fixed-point probe: the table values are scaled by 16384, so the shift by 14
				// turns step times cosine back into pixels. For example, at step 20 along angle 0,
				// (20*16384)>>14 = 20 pixels.
				int line_x = strikerX + ((pauseTimer * cos(aimAngle)) >> 14);
				int line_y = strikerY + ((pauseTimer * sin(aimAngle)) >> 14);
				for (int j = 1; j < pieceCount; ++j)
				{
					if (pieces[j].team < 0)
					{
						continue;
					}
					x = pieces[j].x;
					y = pieces[j].y;
					// A hit is judged on squared distances to avoid a square root. With radii 5
					// and 7, the probe centre must come within 12 pixels, which is a squared
					// distance of 144.
					if ((((line_x - x) * (line_x - x)) + ((line_y - y) * (line_y - y))) <= ((coineradious + strikerradious) * (coineradious + strikerradious)))
					{
						aimStage = 1;
						if (currentPlayer == 1 && aimDirection == j)
						{

						}
						else if (currentPlayer == 0)
						{
							aimDirection = 0;
						}
						if (pieces[j].team == 2)
						{
							kiser_color = 12081184;
						}
						else if (pieces[j].team == 3)
						{
							kiser_color = 0;
						}
						else if (pieces[j].team == 1)
						{
							kiser_color = 16711680;
						}

						angleStart_X = line_x;
						angleStart_Y = line_y;
						angleStart_X2 = x;
						angleStart_Y2 = y;

						collisionAngle = getAngle(line_x, line_y, x, y);

						int diff = 0;
						// The deflection is clamped to 84 and offset by 45 from the line joining
						// the centres. When the raw difference is 180 or more, the angles straddle
						// 0/360, so the complement is used instead.
						if ((diff = Math.abs(aimAngle - collisionAngle)) < 180)
						{
							if (diff > 84)
								diff = 84;
							if (collisionAngle > aimAngle)
							{
								if (collisionAngle > aimAngle)
								{
									aimAngle2 = (collisionAngle - (diff + 45)) % 360;

								}
							}
							else
							{
								aimAngle2 = (collisionAngle + (diff + 45)) % 360;
							}
						}
						else
						{
							if ((diff = (360 - diff)) > 84)
								diff = 84;
							else
							{
								diff += 45;

							}
							if (collisionAngle < 90 && aimAngle >= 270)
							{
								aimAngle2 = (collisionAngle - (diff + 45)) % 360;
							}
							else
							{

								aimAngle2 = (collisionAngle + (diff + 45)) % 360;

							}
						}
						// Java's % keeps the sign of the dividend, so a negative result is wrapped
						// back into 0..359 here.
						if (aimAngle2 < 0)
						{
							aimAngle2 = 360 + aimAngle2;
						}
						break;
					}
				}
				// This check relies on aimStage being 0 when the method is entered. If it is not,
				// the break below fires after the first probe step.
				if (aimStage == 0)
				{
					kiser_color = 16777215;

					// The top and bottom edges mirror the angle vertically: 360 - a.
					if (line_y <= 58)
					{
						aimStage = 2;

						angleStart_X = line_x;
						angleStart_Y = line_y;
						angleStart_X2 = x;
						angleStart_Y2 = y;
						aimAngle2 = 360 - aimAngle;
					}
					else if (line_y >= 265)
					{
						aimStage = 2;

						angleStart_X = line_x;
						angleStart_Y = line_y;
						angleStart_X2 = x;
						angleStart_Y2 = y;
						aimAngle2 = 360 - aimAngle;
					}
					// The side edges mirror horizontally. Adding 540 instead of 180 keeps the
					// result within 0..359. For example, aimAngle 272 at the left wall gives 540 -
					// 272 = 268.
					if (line_x <= 19)
					{
						if (aimAngle > 180)
						{
							aimAngle2 = 540 - aimAngle;
						}
						else
						{
							aimAngle2 = 180 - aimAngle;
						}

						aimStage = 3;
						angleStart_X = line_x;
						angleStart_Y = line_y;
						angleStart_X2 = x;
						angleStart_Y2 = y;
					}
					else if (line_x >= 221)
					{
						if (aimAngle < 90)
						{
							aimAngle2 = 180 - aimAngle;
						}
						else
						{
							aimAngle2 = 540 - aimAngle;
						}

						aimStage = 4;
						angleStart_X = line_x;
						angleStart_Y = line_y;
						angleStart_X2 = x;
						angleStart_Y2 = y;
					}
				}
				if (aimStage != 0 || pauseTimer >= 250)
				{
					break;
				}
				pauseTimer += 1;
			}

		}
	}

}
