import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * Carrom game canvas: key handling drives a state machine held in the static gameState, and most
 * game flags are static so one loaded save sets them for all code that reads them.
 *
 * Piece 0 is the striker: collisions use strikerRadius for pairs with index 0, and its velocity is
 * cut by shifting rather than subtracting. A piece with velocity -1 is off the board and is
 * skipped by every pass below.
 */
public final class CarromCanvas extends GameCanvas implements Runnable {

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

	private static byte anchor = Graphics.LEFT | Graphics.TOP;
	private static byte keyAction = 0;

	private static byte gameState = -2;

	public static byte gameMode = -1;

	public static byte shotStage = 0;

	public static byte winner = -1;

	public static byte currentPlayer = -1;

	public static byte humanCoinType = -1;
	public static byte cpuCoinType = -1;
	public static byte redState = -1;

	public static byte humanCover = 1;

	public static byte cpuCover = 2;

	public int pieceCount = 20;

	private int pointerX;
	private int pointerY;

	/**
	 * Start positions in board pixels, indexed by piece number. Entry 0 is the striker's spot.
	 */
	private int[] startX = { 118, 114, 114, 104, 104, 114, 124, 124, 114, 104, 94, 94, 94, 104, 114, 124, 134, 134, 134, 124 };
	private int[] startY = { 232, 151, 162, 156, 145, 140, 145, 156, 173, 167, 162, 151, 140, 134, 129, 134, 140, 151, 162, 167 };

	private Image boardFrame;
	private Image[] coinImages;
	private Image barImage;
	private Image powerFill;
	private Image tossImage;
	private Image bottomBar;
	private Image topBar;
	private Image labelImage;
	private Image logoImage;
	private Image splashText;
	private Image splashBackground;
	private Image splashBoard;
	private Image strikerImage;
	private Sprite handSprite;
	private Image aboutImage;
	private Image fontImage;
	private Image arrowImage;
	/**
	 * This holds up to 8 indices of pieces pocketed in the current shot. Unused slots are -1, and
	 * pottedCount is the count of valid slots.
	 */
	public static byte[] pendingIndices = {-1, -1, -1, -1, -1, -1, -1, -1};

	public static byte pottedCount = 0;
	public static byte[] humanPieceIndices;
	public static byte humanPieceCount = 0;
	public static byte[] cpuPieceIndices;
	public static byte cpuPieceCount = 0;
	public static int aimX = 120;
	public static int aimY = 53;

	public static int aimX2 = 120;
	public static int aimY2 = 53;

	public static int aimAngle = 272;

	/**
	 * Both radii are in board pixels. Two pieces touch when their centres are within 2 *
	 * pieceRadius = 10 of each other, and the striker touches a piece within 5 + 7 = 12.
	 */
	public static int pieceRadius = 5;

	public static int strikerRadius = 7;

	private static byte aimStage;

	public static byte menuCursor;
	public static byte firstPlayer;
	public static byte layoutIndex = 0;
	public static byte lives = 0;
	public static byte boardNumber = 0;

	public int returnRadius = 0;
	public int currentPiece = 0;
	/**
	 * The pocket reference points are the four board corners, given in board pixels.
	 */
	private int[] pocketX = {19, 220, 19, 220};
	private int[] pocketY = {59, 59, 260, 260};
	private int pocketTolerance = 3;
	public int aimAngle2;
	public int collisionAngle;
	public int animFrame;

	private long frameStart;

	int playerScore = 0;
	int cpuScore = 0;
	private String[] mainMenuItems = {"CONTINUE","NEWGAME", "SETTINGS", "HELP","ABOUT"};
	private String[] settingsItems = {"SOUND      ON", "GUIDELINE ON"};
	private static String[] gameModeNames = {"QUICK MATCH", "CLASSIC", "CHAMPIONSHIP", "PUZZLE CARROM"};
	private static String[] commonButtons = { "SELECT", "EXIT", "BACK", "RESUME", "RESTART" };
	private boolean sfxEnabled = true;
	private boolean guidelineOn = true;
	private boolean guidelineEnabled = true;
	public byte[] candidatePieces;
	public byte[] candidatePockets;
	private byte animTick = 0;
	public byte humanPotStreak = 0;
	byte aimDirection = -1;
	int cpuContactX = 0;
	int cpuContactY = 0;
	int[] playerBoardScores = {0, 0, 0, 0, 0, 0, 0, 0};
	int[] cpuBoardScores = {0, 0, 0, 0, 0, 0, 0, 0};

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

	private short tanTable[] = { 0, 18, 36, 54, 72, 90, 108, 126, 144, 162,
			181, 199, 218, 236, 255, 274, 294, 313, 333, 353,
			373, 393, 414, 435, 456, 477, 499, 522, 544, 568,
			591, 615, 640, 665, 691, 717, 744, 772, 800, 829,
			859, 890, 922, 955, 989, 1024 };

	private int contactStep = 0;

	private int cpuFrameTick = 19;

	private StringBuffer message = null;

	private InputStream midiStream;

	private InputStream bgmusic;

	private Player splashPlayer;

	private Player bgPlayer;

	int pendingDelay;

	/**
	 * Indexed by piece number. Holds the speed a piece still had when movePieces stopped it short
	 * of another piece.
	 */
	public static int pendingMoves[];

	int keyHoldToggle = 0;

	private int highlightColor = 0;

	private int cpuChoice = 0;

	boolean cpuTurnNeeded = false;

	private boolean exitConfirm = false;

	boolean turnBannerShown = false;

	boolean turnContinues = false;

	private Image dialogImage;

	private boolean continueGame = false;

	private byte[] glyphWidths;

	public CarromCanvas(CarromMidlet midlet)
	{
		// Passing false keeps key events delivered to the keyPressed callbacks as well as being
		// available through polling.
		super(false);

		glyphWidths = new byte[] { 5, 8, 13, 10, 15, 12, 5, 7, 7, 8, 11, 6, 6, 5, 8, 10, 7, 10, 9, 10, 10, 10, 9, 9, 10, 5, 6, 11,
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
		shotStage = -2;
		message = new StringBuffer();
		message.append("ENABLE SOUND?");

		random = new Random();

		// A failure here is only printed. Any image or player created after the failing call stays
		// null for the rest of the run.
		try
		{
			splashBackground = Image.createImage("/res/splashbg.png");
			splashText = Image.createImage("/res/splash-text.png");
			splashBoard = Image.createImage("/res/splashboard.png");
			logoImage = Image.createImage("/res/logoNext.png");

			boardFrame = Image.createImage("/res/board.png");
			barImage = Image.createImage("/res/bar.png");
			powerFill = Image.createImage("/res/power.png");
			Image.createImage("/res/font-class.png");
			tossImage = Image.createImage("/res/tos.png");

			coinImages = new Image[4];
			coinImages[0] = Image.createImage("/res/striker-2.png");
			coinImages[1] = Image.createImage("/res/red-coin.png");
			coinImages[2] = Image.createImage("/res/white-coin.png");
			coinImages[3] = Image.createImage("/res/black-coin.png");

			bottomBar = Image.createImage("/res/bottom-panel.png");
			topBar = Image.createImage("/res/top-panel.png");
			handSprite = new Sprite(Image.createImage("/res/hand.png"), 16, 20);
			labelImage = Image.createImage("/res/text.png");
			strikerImage = Image.createImage("/res/dullStriker1.png");
			aboutImage = Image.createImage("/res/aboutLogo.png");
			arrowImage = Image.createImage("/res/gold-arw.png");
			fontImage = Image.createImage("/res/font1.png");
			dialogImage = Image.createImage("/res/table.png");

			midiStream = getClass().getResourceAsStream("/res/sound/splash.mid");

			bgmusic = getClass().getResourceAsStream("/res/sound/coinpot.mid");
			splashPlayer = Manager.createPlayer(midiStream, "audio/midi");

			bgPlayer = Manager.createPlayer(bgmusic, "audio/midi");

		}

		catch (Exception e)
		{
			e.printStackTrace();
		}

		// The resume flag is captured before the thread starts, so the first state the game loop
		// sees already reflects it.
		continueGame = midlet.hasSavedGame;

		System.out.println(" iscontinue : " + midlet.hasSavedGame);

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
			pendingMoves = new int[pieceCount];
			shotStage = -2;
			pieces = new Piece[pieceCount];

			// Index 0 is created as type 0, index 1 as type 1, even indices as type 2, and odd
			// indices from 3 upward as type 3.
			for (int i = 0; i < pieceCount; ++i)
			{
				if (i == 0)
				{
					// Unlike the others, piece 0 is not shifted down by the coin radius.
					pieces[i] = new Piece(startX[i] + pieceRadius, startY[i], 0);
				}
				else if (i == 1)
				{
					pieces[i] = new Piece(startX[i] + pieceRadius, startY[i] + pieceRadius, 1);
				}
				else if (i % 2 == 0)
				{
					pieces[i] = new Piece(startX[i] + pieceRadius, startY[i] + pieceRadius, 2);
				}
				else
				{
					pieces[i] = new Piece(startX[i] + pieceRadius, startY[i] + pieceRadius, 3);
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
			shotStage = 0;

			humanCoinType = 2;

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

			pendingMoves = new int[pieceCount];
		}

		redState = -1;
		humanCover = 1;
		cpuCover = 2;
		// Mode 2 allocates 20-slot tracking arrays, with -1 marking an empty slot. Every other
		// mode gets 10-slot candidate arrays.
		if (gameMode == 2)
		{
			humanPieceIndices = new byte[20];
			cpuPieceIndices = new byte[20];
			for (int i = 0; i < 20; i++)
			{
				humanPieceIndices[i] = -1;
				cpuPieceIndices[i] = -1;

			}
			cpuPieceCount = 0;
			humanPieceCount = 0;

			playerScore = 0;
			cpuScore = 0;
			candidatePieces = new byte[20];
			candidatePockets = new byte[20];

		}
		if (gameMode != 2)
		{
			candidatePieces = new byte[10];
			candidatePockets = new byte[10];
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
				keyAction = 2;
		}
		for (int i = 2; i < pieceCount; ++i)
		{
			// The coins rotate 5 degrees per call. keyAction 1 reverses the direction, and any
			// other value turns the same way as 0.
			int direction = (keyAction == 1) ? (-5) : (5);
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
			// after five frames. At that point shotStage becomes 4 and the frame counter is
			// cleared.
			if (cpuChoice == 0 && animFrame > 0 || cpuChoice == 1 && animFrame >= 5)
			{
				shotStage = 4;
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

			contactStep = 1;
			// walk along the aim line until it touches a coin or a board edge
			for (; angle < 0; angle--)
			{
				// Fixed-point probe: the table values are scaled by 16384, so the shift by 14
				// turns step times cosine back into pixels. For example, at step 20 along angle 0,
				// (20*16384)>>14 = 20 pixels.
				int line_x = strikerX + ((contactStep * cos(aimAngle)) >> 14);
				int line_y = strikerY + ((contactStep * sin(aimAngle)) >> 14);
				for (int j = 1; j < pieceCount; ++j)
				{
					if (pieces[j].type < 0)
					{
						continue;
					}
					x = pieces[j].x;
					y = pieces[j].y;
					// A hit is judged on squared distances to avoid a square root. With radii 5
					// and 7, the probe centre must come within 12 pixels, which is a squared
					// distance of 144.
					if ((((line_x - x) * (line_x - x)) + ((line_y - y) * (line_y - y))) <= ((pieceRadius + strikerRadius) * (pieceRadius + strikerRadius)))
					{
						aimStage = 1;
						if (currentPlayer == 1 && aimDirection == j)
						{

						}
						else if (currentPlayer == 0)
						{
							aimDirection = 0;
						}
						if (pieces[j].type == 2)
						{
							highlightColor = 12081184;
						}
						else if (pieces[j].type == 3)
						{
							highlightColor = 0;
						}
						else if (pieces[j].type == 1)
						{
							highlightColor = 16711680;
						}

						aimX = line_x;
						aimY = line_y;
						aimX2 = x;
						aimY2 = y;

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
					highlightColor = 16777215;

					// The top and bottom edges mirror the angle vertically: 360 - a.
					if (line_y <= 58)
					{
						aimStage = 2;

						aimX = line_x;
						aimY = line_y;
						aimX2 = x;
						aimY2 = y;
						aimAngle2 = 360 - aimAngle;
					}
					else if (line_y >= 265)
					{
						aimStage = 2;

						aimX = line_x;
						aimY = line_y;
						aimX2 = x;
						aimY2 = y;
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
						aimX = line_x;
						aimY = line_y;
						aimX2 = x;
						aimY2 = y;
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
						aimX = line_x;
						aimY = line_y;
						aimX2 = x;
						aimY2 = y;
					}
				}
				if (aimStage != 0 || contactStep >= 250)
				{
					break;
				}
				contactStep += 1;
			}

		}
	}


    /**
     * Finds a free spot near (119, 156) by walking a spiral. The angle steps 5 degrees at a time,
     * and after each full turn the radius grows by one. Example: radius 10 at angle 0 gives x =
     * 119 + (10 * cos(0) >> 14), which is 129 when cos(0) returns 16384. The first free spot
     * becomes the aim point, and a pocketed piece is put back there with its angle pointing from
     * the current pocket to that spot.
     */
    private void returnCoin() 
    {
    	int radius = 0; 
        int angle = 0;        
        aimStage = 0;
        // The loop only ends when aimStage is set to -1, so it keeps searching until some spot is
        // free of every piece.
        while (aimStage >= 0) // if aim stage is < 0 then stop checking for collision
        {
            // step along a spiral until a spot is found that no piece covers
            int x = 119 + ((radius * cos(angle)) >> 14);
            int y = 156 + ((radius * sin(angle)) >> 14);
            for (int i = 0; i < pieceCount; i++) 
			{
                if (pieces[i].type >= 0) 
				{
                    int destX = pieces[i].x;
                    int destY = pieces[i].y;
                    // This compares squared distances, so no square root is needed: the spot is
                    // covered when the distance squared is under (2 * 5)^2 = 100.
                    if (((x - destX) * (x - destX)) 
							+ ((y - destY) * (y - destY))
									< (2 * pieceRadius * (2 * pieceRadius)))
					{
                        if (aimStage == 0) {
                            if (angle >= 360) {
                                angle = 0;
                                radius++;
                            }
                            if (angle < 360) {
                                angle = angle + 5;
                            }
                        }
                        // Setting i past pieceCount ends the scan of this spot, so the next loop
                        // pass tries the next spiral point.
                        i = 100;
                    }
                    if (i == (pieceCount - 1)) // if no collision then aim stage should be -1 so that could stop collision checking
					{
                            aimStage = -1;
                            aimX = x;
                            aimY = y;
							if (redState == 0) 
							{							    
								pieces[1].angle = getAngle(pocketX[currentPiece], pocketY[currentPiece], aimX, aimY);
								aimX2 = pocketX[currentPiece];
								aimY2 = pocketY[currentPiece];
                                // Velocity 0 means on the board and at rest. -1 marks a piece that
                                // is off the board.
                                pieces[1].velocity = 0; // bring the piece back onto the board
								 currentPiece = 1;	
							}else if (currentPlayer == 0)
							{							    				
								if (gameMode != 2) 
								{
									for (int j = 1; j < pieceCount; j++) {
                                    // pick the first pocketed piece of this type
										if (pieces[j].type == humanCoinType
												&& pieces[j].velocity == -1) {
											pieces[j].angle = getAngle(pocketX[currentPiece], pocketY[currentPiece], aimX, aimY);
                                        aimX2 = pocketX[currentPiece];
											aimY2 = pocketY[currentPiece];			
											pieces[j].velocity = 0; // bring the selected piece back onto the board
											currentPiece = j; // update current piece
											j = 100;
											i = 100; // stop searching for pocketed pieces and aiming the remaining pieces for collision
										}									
									}	
								} else if (gameMode == 2)
								{
									for (int j = 0; j < humanPieceCount; j++)
									{
                                        // pick the first pocketed piece of type 3
										if (pieces[humanPieceIndices[j]].type == 3	&& pieces[humanPieceIndices[j]].velocity == -1) {
											pieces[humanPieceIndices[j]].angle = getAngle(pocketX[currentPiece], pocketY[currentPiece], aimX, aimY);
											aimX2 = pocketX[currentPiece];
											aimY2 = pocketY[currentPiece];
											pieces[humanPieceIndices[j]].velocity = 0; // bring the selected piece back onto the board
											currentPiece = humanPieceIndices[j]; // update current piece
											// The slot is marked -1 first. The loop below then
											// packs the remaining indices to the front, keeping
											// their order, before the count drops by one.
											humanPieceIndices[j] = -1;
                                          // update the human's indices array
											int c1 = 0;
											for (int k = 0; k < humanPieceCount; k++) {
												if (humanPieceIndices[k] != -1) {
													humanPieceIndices[c1] = humanPieceIndices[k];
													c1++;																			
												}
											}
											humanPieceCount--; // one index fewer in the list
											playerScore -= 5;
											j = 100;
											i = 100; // stop searching for pocketed pieces and aiming the remaining pieces for collision
										} else if (j == humanPieceCount - 1) 
										{
											for (int k = 0; k < humanPieceCount; k++) 
											{
                                            // otherwise pick the first pocketed piece of type 2
												if (pieces[humanPieceIndices[k]].type == 2
														&& pieces[humanPieceIndices[k]].velocity == -1) 
												{
													pieces[humanPieceIndices[k]].angle = getAngle(pocketX[currentPiece], pocketY[currentPiece], aimX, aimY);
                                                aimX2 = pocketX[currentPiece];
													aimY2 = pocketY[currentPiece];
													pieces[humanPieceIndices[k]].velocity = 0; // bring the selected piece back onto the board
													currentPiece = humanPieceIndices[k]; // update current piece																											
													humanPieceIndices[k] = -1; // update the human's indices array
													int c1 = 0;
													for (int l = 0; l < humanPieceCount; l++) 
													{
														if (humanPieceIndices[l] != -1) 
														{
															humanPieceIndices[c1] = humanPieceIndices[l];
															c1++;																			
														}
													}
													humanPieceCount--; // one index fewer in the list
													currentPlayer = 1;
													playerScore -= 10;
													k = 100;
													j = 100;
													i = 100; // stop searching for pocketed pieces and aiming the remaining pieces for collision
												}
                                            }
                                        }
                                    }
								}
							}
							else if(currentPlayer==1) 
							{							    				
								if(gameMode != 2)
								{
									for (int j = 2; j < pieceCount; j++)
									{
                                        // pick the first pocketed piece of this type
										if (pieces[j].type == cpuCoinType	&& pieces[j].velocity == -1) 
										{										    
											aimX2 = pocketX[currentPiece];
											aimY2 = pocketY[currentPiece];
											pieces[j].angle = getAngle(pocketX[currentPiece], pocketY[currentPiece], aimX, aimY);																						
											pieces[j].velocity = 0; // bring the selected piece back onto the board
											currentPiece = j; // update current piece
											j = 100;
											i = 100; // stop searching for pocketed pieces and aiming the remaining pieces for collision
										} 									
									}	
								}
								else if(gameMode==2)
								{									
									for (int j = 0; j < cpuPieceCount; j++) 
									{
                                        // pick the first pocketed piece of type 3
										if (pieces[cpuPieceIndices[j]].type == 3	&& pieces[cpuPieceIndices[j]].velocity == -1) {
											pieces[cpuPieceIndices[j]].angle = getAngle(pocketX[currentPiece], pocketY[currentPiece], aimX, aimY);
											aimX2 = pocketX[currentPiece];
											aimY2 = pocketY[currentPiece];

											pieces[cpuPieceIndices[j]].velocity = 0; // bring the selected piece back onto the board
											currentPiece = cpuPieceIndices[j]; // update current piece
											// This is the same mark-and-pack step as for
											// humanPieceIndices, applied to the cpu list.
											cpuPieceIndices[j] = -1; // update cpu indices array
											int c1 = 0;
											for (int k = 0; k < cpuPieceCount; k++) {																			
												if (cpuPieceIndices[k] != -1) {
													cpuPieceIndices[c1] = cpuPieceIndices[k];
													c1++;																			
												}
											}
											cpuPieceCount--; // one index fewer in the list
											cpuScore -= 5;
											j = 100;
											i = 100; // stop searching for pocketed pieces and aiming the remaining pieces for collision
										} else if (j == cpuPieceCount - 1) 
										{
											for (int k = 0;	k < cpuPieceCount; k++) 
											{
                                            // otherwise pick the first pocketed piece of type 2
												if (pieces[cpuPieceIndices[k]].type == 2	&& pieces[cpuPieceIndices[k]].velocity == -1)
												{
													pieces[cpuPieceIndices[k]].angle = getAngle(pocketX[currentPiece], pocketY[currentPiece], aimX, aimY);
												aimX2 = pocketX[currentPiece];
													aimY2 = pocketY[currentPiece];
													pieces[cpuPieceIndices[k]].velocity = 0; // bring the selected piece back onto the board
													currentPiece = cpuPieceIndices[k]; // update current piece
													cpuPieceIndices[k] = -1; // update cpu indices array
													int c1 = 0;
													for (int l = 0;	l < cpuPieceCount; l++) {
														if (cpuPieceIndices[l] != -1) {
															cpuPieceIndices[c1] = cpuPieceIndices[l];
															c1++;																			
														}
													}
													cpuPieceCount--; // one index fewer in the list
													currentPlayer = 0;
													cpuScore -= 10;
													k = 100;
													j = 100;
													i = 100; // stop searching for pocketed pieces and aiming the remaining pieces for collision
												}
											}
										}
									}
								}
							}
                    }
                }
            }
        }
    }

	/**
	 * Slows moving pieces by one unit of velocity, every 2nd tick above 5 and every 3rd tick at 5
	 * or below. Example: velocity 7 takes 4 ticks to reach 5, then 15 more ticks to stop.
	 * tickCount is only reset when a decrement actually happens.
	 */
	private void tickPieces()
	{
		for (int p = 0; p < pieces.length; p++)
		{	// Check whether a piece moves and slow it down every few ticks
			if(pieces[p].velocity>0 && pieces[p].moving)
			{
				pieces[p].tickCount++;
				if (pieces[p].velocity>5) 
				{
					if (pieces[p].tickCount%2!=0) 
					{
						continue;
					}
					pieces[p].velocity--;
				}else
				{
					if (pieces[p].tickCount%3!=0) continue;
					pieces[p].velocity--;
					// A stopped piece gets moving cleared, so the movement and decay passes ignore
					// it until a collision sets it moving again.
					if (pieces[p].velocity<=0) 
					{
						pieces[p].moving=false;
						pieces[p].velocity=0;					
					}
				}			
				pieces[p].tickCount=0;		
			}			
		}
	}

	/**
	 * Integer square root by Newton steps. Negative input gives 0, and 0, 1 or 2 all give 1.
	 * Example: n = 100 steps through 99, 50, 26, 15, 11, 10, 10 and returns 10.
	 */
	private static int isqrt(long n) {
        if(n < 0)
            return 0;
        else if(n < 3)
            return 1;
        else {
            long x = n-1, y = 0;
            while(x != y) {
                y = x;
                x = (x + (n - 1) / x + 1) >> 1;
            }
            return (int)x;
        }
    }

	/**
	 * Moves each piece to startX/startY plus distance along its angle. A piece never steps into
	 * another: when the next position would overlap a piece, it advances only by the gap between
	 * their edges, and the speed it did not use goes into pendingMoves.
	 */
	private void movePieces() {
	    int t;
	    // Update the piece movement and stop a piece where it would run into another one
	    for (int p = 0; p < pieceCount; p++) {
	        if (pieces[p].velocity >= 0) {
	            boolean rePositioned = false;
	            // 200 acts as "no limit yet". Every overlap found lowers it to the smallest
	            // edge-to-edge gap, measured from the current position.
	            int maxDist = 200;
	            if (pieces[p].moving) {
	                System.out.println("can move");
	                if (pieces[p].velocity > 2) {
	                    // check every step of this tick's movement
	                    for (int u = 2; u <= pieces[p].velocity; u++) {
	                        int s = pieces[p].distance + u;
	                        int newX = pieces[p].startX + ((s * cos(pieces[p].angle)) >> 14);
	                        int newY = pieces[p].startY + ((s * sin(pieces[p].angle)) >> 14);
	                        
	                        for (int a = 0; a < pieceCount; a++) {
	                            if (a == p)
	                                continue;
	                            if (pieces[a].velocity < 0)
	                                continue;
	                            // Contact test: the squared centre distance minus 10 is at most
	                            // 100, so centres within about sqrt(110) count as touching. t is
	                            // |current centre distance - 10|, the room left to move before
	                            // touching.
	                            if (((newX - pieces[a].x) * 
	                                (newX - pieces[a].x)) 
	                                + ((newY - pieces[a].y) * 
	                                        (newY - pieces[a].y)) 
	                                - (pieceRadius<<1) 
	                                <=  (2 * pieceRadius * (2 * pieceRadius))
	                                && (t=Math.abs(isqrt((pieces[p].x -pieces[a].x)*(pieces[p].x -pieces[a].x)
	                                + (pieces[p].y -pieces[a].y)*(pieces[p].y -pieces[a].y)) - (pieceRadius + pieceRadius))) < maxDist) {
	                                maxDist = t;
	                                rePositioned = true;
	                            }
	                        }
	                        if (rePositioned) {
	                            // keep the speed that is left over after stopping short
	                            if (pieces[p].velocity-maxDist > 3) {
	                                pendingMoves[p] = pieces[p].velocity-maxDist;
	                            }
	                            pieces[p].distance += maxDist;
	                            pieces[p].x = pieces[p].startX +((pieces[p].distance*cos(pieces[p].angle))>>14);
	                            pieces[p].y = pieces[p].startY +((pieces[p].distance*sin(pieces[p].angle))>>14);
	                            // Setting u to 100 ends the step scan once the piece has been
	                            // stopped.
	                            u=100;
	                        }
	                    }
	                    if (rePositioned)
	                        continue;
	                } else {
	                    int s = pieces[p].distance + pieces[p].velocity;
	                    int newX = pieces[p].startX + ((s * cos(pieces[p].angle)) >> 14);
	                    int newY = pieces[p].startY + ((s * sin(pieces[p].angle)) >> 14);
	                    
	                    for (int a = 0; a < pieceCount; a++) {
	                        if (a == p)
	                            continue;
	                        if (pieces[a].velocity < 0)
	                            continue;
	                        if (((newX - pieces[a].x) * 
	                            (newX - pieces[a].x)) 
	                            + ((newY - pieces[a].y) * 
	                                    (newY - pieces[a].y)) 
	                            - (pieceRadius<<1) 
	                            <=  (2 * pieceRadius * (2 * pieceRadius))
	                            && (t=Math.abs(isqrt((pieces[p].x -pieces[a].x)*(pieces[p].x -pieces[a].x)
	                            + (pieces[p].y -pieces[a].y)*(pieces[p].y -pieces[a].y)) - (pieceRadius + pieceRadius))) < maxDist) {
	                            maxDist = t;
	                            rePositioned = true;
	                        }
	                    }
	                    if (rePositioned) {
	                        // keep the speed that is left over after stopping short
	                        if (pieces[p].velocity-maxDist > 3) {
	                            pendingMoves[p] = pieces[p].velocity-maxDist;
	                        }
	                        pieces[p].distance += maxDist;
	                        pieces[p].x = pieces[p].startX +((pieces[p].distance*cos(pieces[p].angle))>>14);
	                        pieces[p].y = pieces[p].startY +((pieces[p].distance*sin(pieces[p].angle))>>14);
	                        continue;
	                    }
	                }
	                // No overlap was found, so the piece takes its full step for this tick.
	                pieces[p].distance += pieces[p].velocity;                            
	                pieces[p].x = pieces[p].startX +((pieces[p].distance*cos(pieces[p].angle))>>14);
	                pieces[p].y = pieces[p].startY +((pieces[p].distance*sin(pieces[p].angle))>>14);
	            }
			}
		}
	}

    /**
     * Tests every pair once (j > i). Pairs that touch get new angles and an exchange of velocity,
     * then both start a fresh straight move from where they are.
     */
    private void resolveCollisions() {
	    int distance;
	    int i, j;
	    
	    for (i = 0; i < pieceCount; i++) {
            if (pieces[i].velocity >= 0) {
                int destX = pieces[i].x;
                int destY = pieces[i].y;
                for (j = i + 1; j < pieceCount; j++) {
	             if(pieces[j].velocity >= 0) {
	                int destX2 = pieces[j].x;
	                int destY2 = pieces[j].y;
	                // Pairs with the striker use the 12 pixel reach: squared distance minus 12 is
	                // at most 144. Every pair also passes with the 10 pixel piece test.
	                if ((i == 0
	                          && 
	                          (((destX - destX2) * (destX - destX2)) + ((destY - destY2) * (destY - destY2)) 
	                          		- (pieceRadius+strikerRadius) <= 
	                          		(pieceRadius + strikerRadius) * (pieceRadius + strikerRadius)))
	                        || 
	                      ((i >= 0)
					&& (((((destX - destX2)) * ((destX - destX2)))
							+ (((destY - destY2)) * ((destY - destY2))) 
							- (pieceRadius<<1) 
							<= (2 * pieceRadius * (2 * pieceRadius))))))
	                      {  
	                         // On the cpu turn, the striker's first hit on the aimed piece
	                         // measures the angle from cpuContactX/cpuContactY instead of the striker's
	                         // current spot. aimDirection is then cleared so this happens only
	                         // once.
	                         if (aimDirection == j && currentPlayer == 1  && i == 0) {
	                        	 destX = cpuContactX;
	                             destY = cpuContactY;
	                             aimDirection = -1;
	                         } else if(pieces[i].velocity>0 || pieces[j].velocity>0) aimDirection = -1;

	                  // The faster piece pushes the slower one away along the line between their
	                  // centres. The faster piece is turned off that line by 45 degrees plus their
	                  // angle gap, with the gap capped at 84. Example: angles 10 and 40 give a gap
	                  // of 30, so the pusher turns to 40 - 75 = -35, which is stored as 325.
	                  if (pieces[i].velocity>= pieces[j].velocity) 
	                  {
	                            pieces[j].angle = getAngle(destX, destY, destX2, destY2);
	                        if ((distance = Math.abs(pieces[i].angle-pieces[j].angle))<180) 
	                        {
	                            if (distance > 84) {
	                                distance = 84;
	                            }
	    						if (pieces[j].angle > pieces[i].angle) {
									if (pieces[j].angle > pieces[i].angle) {
										pieces[i].angle = (pieces[j].angle - (distance + 45)) % 360;
	            					}
	    						} else {
	                                 pieces[i].angle = (pieces[j].angle + distance + 45) % 360;
	                             }
	                        }else{
								// A gap of 180 or more is measured the other way round the circle,
								// so the clamp and the side chosen use the shorter arc.
								distance = 360-distance;
								if (distance > 84) {
	                                distance = 84;
	                            }
								if (pieces[j].angle < 90
										&& pieces[i].angle >= 270) {
									   pieces[i].angle = (pieces[j].angle - (distance + 45)) % 360;
		            					} else {
		            						pieces[i].angle = (pieces[j].angle + distance + 45) % 360;
		            					}
							}
	    					// % keeps the sign of a negative left operand, so negative angles are
	    					// wrapped back into 0..359 here.
	    					if (pieces[i].angle < 0) {
	                             pieces[i].angle = 360 + pieces[i].angle;
	                        }
	                  }
	    				else if (pieces[j].velocity> pieces[i].velocity)
	                  {
	    					   pieces[i].angle = getAngle(destX2, destY2, destX, destY);
	    					if ((distance = Math.abs(pieces[i].angle-pieces[j].angle))<180) 
	                        {
	                            if (distance > 84) {
	                                distance = 84;
	                            }
	    						if (pieces[i].angle > pieces[j].angle) {
									if (pieces[i].angle > pieces[j].angle) {
										pieces[j].angle = (pieces[i].angle - (distance + 45)) % 360;
	            					}
	    						} else {
	                                 pieces[j].angle = (pieces[i].angle + distance + 45) % 360;
	                             }
	    					 }else{
								distance = 360-distance;
								if (distance > 84) {
	                                distance = 84;
	                            }
								if (pieces[i].angle < 90
										&& pieces[j].angle >= 270) {
									   pieces[j].angle = (pieces[i].angle - (distance + 45)) % 360;
		            					} else {
		            						pieces[j].angle = (pieces[i].angle + distance + 45) % 360;
		            					}
							}
	    					if (pieces[j].angle < 0) {
	                             pieces[j].angle = 360 + pieces[j].angle;
	                        }
	                  }
	    				
	    				// nearly head-on hit
	    				if (Math.abs(Math.abs(pieces[i].angle-pieces[j].angle)-180)<5) {
                        if (pieces[i].velocity <= 0) {
                            pieces[i].velocity = pieces[j].velocity;
                            pieces[j].velocity=pieces[j].velocity-(pieces[j].velocity-1);
                        } else if (pieces[j].velocity <= 0) {
                            pieces[j].velocity = pieces[i].velocity;
                            pieces[i].velocity=pieces[i].velocity-(pieces[i].velocity-1);
                        }else if (pieces[i].velocity> pieces[j].velocity){
	                            if (pieces[i].velocity> 4) {
	    							pieces[j].velocity = pieces[i].velocity - 2;
	                                if (i == 0) {
	            						// The striker keeps a quarter of its speed after a hard
	            						// head-on hit, for example 12 >> 2 = 3. Other pieces lose
	            						// 3.
	            						pieces[i].velocity=pieces[i].velocity>>2;
	    							} else {
	    								pieces[i].velocity=pieces[i].velocity - 3;
	    							}
	                            }  else if (pieces[i].velocity> 2) {
	    							pieces[j].velocity = pieces[i].velocity - 2;
	                                if (i == 0) {
	        							pieces[i].velocity=pieces[i].velocity>>1;
	    							} else {
	    								pieces[i].velocity=pieces[i].velocity - 2;
	    							}
	                            }else 
	    						{
	    							pieces[j].velocity = pieces[i].velocity - 1;
	                                pieces[i].velocity=pieces[i].velocity - 1;
	    						}
	                        }else if (pieces[j].velocity> pieces[i].velocity)
                        {
	                            if (pieces[j].velocity> 4) {
	                            	if (i == 0) {
		        						pieces[i].velocity=pieces[j].velocity >> 2;
		    						} else {
		    							pieces[i].velocity=pieces[j].velocity - 2 ;
		    						}
	                            	pieces[j].velocity = pieces[j].velocity - 3;
	                            }  else if (pieces[j].velocity> 2) {
	                            	if (i == 0) {
		        						pieces[i].velocity=pieces[j].velocity>>1;
		    						} else {
			    						pieces[i].velocity=pieces[j].velocity - 2;
		    						}
	                                pieces[j].velocity = pieces[j].velocity - 2;
	                            }else 
	    						{
	                                pieces[i].velocity=pieces[j].velocity - 1;
	    							pieces[j].velocity = pieces[j].velocity - 1;
	    						}
	                        }
	                    }else {
	    					if (pieces[i].velocity > pieces[j].velocity){
	    						if (pieces[i].velocity > 4) {
	    							pieces[j].velocity = pieces[i].velocity - 2;
	                                if (i == 0) {
	            						pieces[i].velocity=pieces[i].velocity>>1;
	    							} else {
	    								pieces[i].velocity=pieces[i].velocity - 3;
	    							}
	                            } else if (pieces[i].velocity> 2) {
	    							pieces[j].velocity = pieces[i].velocity - 2;
	                                if (i == 0) {
	        							pieces[i].velocity=pieces[i].velocity>>1;
	    							} else {
	    								pieces[i].velocity=pieces[i].velocity - 2;
	    							}
	                            } else 
	                            {
	                                if (pieces[i].velocity==1)
		    						{
	                               		pieces[j].velocity = 1;
	        							// A piece handed velocity 1 gets its tick count raised to
	        							// at least 18.
	        							pieces[j].tickCount = (pieces[j].tickCount<10)?18:pieces[j].tickCount;
	    								pieces[i].velocity=0;
	    							}else
									{
	    								pieces[j].velocity = pieces[i].velocity - 1;
		                                pieces[i].velocity=pieces[i].velocity - 1;
									}
	    						}
	                        } else if (pieces[j].velocity>pieces[i].velocity)
	                        {
	                            if (pieces[j].velocity > 4) {
		                            if (i == 0) {
		        						pieces[i].velocity=pieces[j].velocity>>1;
		    						} else {
			                            pieces[i].velocity=pieces[j].velocity -2;
		    						}
		                            	pieces[j].velocity = pieces[j].velocity - 3;
	                            } else if (pieces[j].velocity > 2) {
		                            if (i == 0) {
		        						pieces[i].velocity=pieces[j].velocity>>1;
		    						} else {
			                            pieces[i].velocity=pieces[j].velocity -2;
		    						}
	                            	pieces[j].velocity = pieces[j].velocity - 2;
	                            } else 
	                            {
	                            	if (pieces[j].velocity==1)
		    						{
	                               		pieces[i].velocity = 1;
	        							pieces[i].tickCount = (pieces[i].tickCount<10)?18:pieces[i].tickCount;
	                                	pieces[j].velocity = 0;
	    							}else
									{
	                                pieces[i].velocity = pieces[j].velocity - 1;
						    			pieces[j].velocity = pieces[j].velocity - 1;
									}
	                            }
	                        }
	                    }
	    				// both pieces start a new straight move from where they are
	    				pieces[j].startX = pieces[j].x;
	                    pieces[j].startY = pieces[j].y;
	                    pieces[j].distance = 0;
	                    
	                    // restart the slow-down count unless the piece is nearly stopped
	                    if (pieces[j].velocity>1) {
	                        pieces[j].tickCount = 0;
	                    }
	                    pieces[j].moving=(pieces[j].velocity>0);
	    
	                    pieces[i].startX = pieces[i].x;
	                    pieces[i].startY = pieces[i].y;
	                    pieces[i].distance = 0;
	                    
	                    // restart the slow-down count unless the piece is nearly stopped
	                    if (pieces[i].velocity>1) {
	                        pieces[i].tickCount = 0;
	                    }
	                    pieces[i].moving=(pieces[i].velocity>0);
	                }
	             }
	            }
	        }
	    }
	}

    // Reflects pieces that reached the board edges
    private void bounceWalls() {
        for (int i = 0; i < pieceCount; i++) {
            if (pieces[i].type >= 0 && pieces[i].velocity > 0) {
                boolean hit = false;
                // The striker is larger, so it is clamped further inside the left and top walls
                // (22 and 62) than coins (21 and 61).
                if (i != 0 && pieces[i].x <= 20 || i == 0 && pieces[i].x <= 22) {
                    if (i == 0) {
                        pieces[i].x = 22;
                    } else {
                        pieces[i].x = 21;
                    }
                    // Angles are in degrees from 0 to 360. Mirroring off a side wall uses 540
                    // minus the angle above 180 so the result stays in range: 200 becomes 340,
                    // while 120 becomes 60.
                    if (pieces[i].angle > 180) {
                        pieces[i].angle = 540 - pieces[i].angle;
                    } else {
                        pieces[i].angle = 180 - pieces[i].angle;
                    }
                    hit = true;
                } else if (i != 0 && pieces[i].x >= 220 || i == 0 && pieces[i].x >= 220) {
                    if (i == 0) {
                        pieces[i].x = 218;
                    } else {
                        pieces[i].x = 219;
                    }
                    if (pieces[i].angle < 90) {
                        pieces[i].angle = 180 - pieces[i].angle;
                    } else {
                        pieces[i].angle = 540 - pieces[i].angle;
                    }
                    hit = true;
                }
                if (i != 0 && pieces[i].y <= 60 || i == 0 && pieces[i].y <= 62) {
                    if (i == 0) {
                        pieces[i].y = 62;
                    } else {
                        pieces[i].y = 61;
                    }
                    // Top and bottom walls flip the vertical direction only: 30 becomes 330.
                    pieces[i].angle = 360 - pieces[i].angle;
                    hit = true;
                } else if (i != 0 && pieces[i].y >= 259 || i == 0 && pieces[i].y >= 258) {
                    pieces[i].y = 258;
                    pieces[i].angle = 360 - pieces[i].angle;
                    hit = true;
                }

                // After a bounce the path restarts from the clamped point, because later positions
                // are measured from startX and startY.
                if (hit) {
                    pieces[i].startX = pieces[i].x;
                    pieces[i].startY = pieces[i].y;
                    pieces[i].distance = 0;
                    aimDirection = -1;
                }
            }
        }
    }

    // Advances each piece by its pending move, stopping short of the nearest piece in reach
    private void applyPendingMoves() {
        for (int i = 0; i < pendingMoves.length; i++) {
            if (pendingMoves[i] > 0 && pieces[i].velocity > 0) {
                boolean hit = false;
                int gap;
                int nearestGap = 100;
                if (pieces[i].moving) {
                    int travel = pieces[i].distance + pendingMoves[i];
                    // Positions are always rebuilt from the start point plus the distance
                    // travelled along the angle, never by adding steps, so rounding does not build
                    // up; the shift by 14 treats cos and sin as fixed-point values scaled by
                    // 16384.
                    int iX = pieces[i].startX + (travel * cos(pieces[i].angle) >> 14);
                    int iY = pieces[i].startY + (travel * sin(pieces[i].angle) >> 14);

                    for (int j = 0; j < pieceCount; j++) {
                        if (j != i && pieces[j].velocity >= 0) {
                            int jX = pieces[j].x;
                            int jY = pieces[j].y;
                            // Two pieces overlap when their centres are within two radii; with
                            // radius 5 that is a squared distance of 100 or less.
                            if ((iX - jX) * (iX - jX) + (iY - jY) * (iY - jY) <= 2 * pieceRadius * (2 * pieceRadius)) {
                                // This is the gap between the two edges measured from the current
                                // position, not the projected one: centres 13 apart with radius 5
                                // give a gap of 3, so the piece can move only 3 and stops touching
                                // the other piece.
                                gap = Math.abs(isqrt((pieces[i].x - jX) * (pieces[i].x - jX)
                                        + (pieces[i].y - jY) * (pieces[i].y - jY)) - (pieceRadius << 1));
                                // A piece is only stopped short when the gap is smaller than the
                                // move it would make this step, and the closest such piece wins.
                                if (gap < nearestGap && gap < pendingMoves[i]) {
                                    nearestGap = gap;
                                    hit = true;
                                }
                            }
                        }
                    }
                    if (hit) {
                        pieces[i].distance += nearestGap;
                        pieces[i].x = pieces[i].startX + (pieces[i].distance * cos(pieces[i].angle) >> 14);
                        pieces[i].y = pieces[i].startY + (pieces[i].distance * sin(pieces[i].angle) >> 14);
                    } else {
                        pieces[i].distance += pendingMoves[i];
                        pieces[i].x = pieces[i].startX + (pieces[i].distance * cos(pieces[i].angle) >> 14);
                        pieces[i].y = pieces[i].startY + (pieces[i].distance * sin(pieces[i].angle) >> 14);
                    }
                }
            }
            // Every slot is cleared, including pieces that did not move, so a move left over from
            // a stopped piece is never applied later.
            pendingMoves[i] = 0;
        }
    }

    // True when a striker at (x, y) overlaps no coin on the board
    private boolean isPathClear(int x, int y) {
        boolean clear = true;
        // The loop starts at 1 so the striker is never tested against itself.
        for (int j = 1; j < pieceCount; j++) {
            if (pieces[j].type >= 0 && pieces[j].velocity >= 0) {
                int coinX = pieces[j].x;
                int coinY = pieces[j].y;
                // The striker and a coin overlap when their centres are closer than the two radii
                // added, 7 + 5 = 12, so a squared distance of 144 or less counts as blocked.
                if ((x - coinX) * (x - coinX) + (y - coinY) * (y - coinY) <= (strikerRadius + pieceRadius) * (strikerRadius + pieceRadius)) {
                    clear = false;
                }
            }
        }
        return clear;
    }

    private void checkPockets() {
        for (int j = 0; j < 4; j++) {
            int px = pocketX[j];
            int py = pocketY[j];

            for (int i = 0; i < pieceCount; i++) {
                if (pieces[i].type >= 0 && pieces[i].velocity > 0) {
                    int coinX = pieces[i].x;
                    int coinY = pieces[i].y;
                    // A piece drops when its centre is within pieceRadius - 2 + pocketTolerance of the
                    // pocket centre; with 5 and 3 that is a distance under 6, a squared distance
                    // under 36.
                    if ((px - coinX) * (px - coinX) + (py - coinY) * (py - coinY) < (pieceRadius - 2 + pocketTolerance) * (pieceRadius - 2 + pocketTolerance)) {
                        // pendingIndices has room for eight pieces, so no more than eight may be
                        // potted before resolveClassicShot clears the list.
                        pendingIndices[pottedCount] = (byte) i;
                        pottedCount++;

                        // Player 0 is the human and player 1 the CPU. humanPotStreak counts the human's
                        // pots in a row to pick the message, and the CPU's turn resets it to 0.
                        if (currentPlayer == 0) {
                            turnContinues = true;
                            turnBannerShown = true;
                            if (pieces[i].type == humanCoinType && gameMode < 2) {
                                humanPotStreak++;
                                // message must already hold a buffer here; each branch empties it
                                // before writing so only the latest pot is shown.
                                message.setLength(0);
                                if (redState == 0) {
                                    message = message.append("Red covered by you!");
                                } else if (humanPotStreak > 1 && humanPotStreak < 3) {
                                    message = message.append("Wow! " + humanPotStreak + " Coins potted!");
                                } else if (humanPotStreak > 2 && humanPotStreak < 5) {
                                    message = message.append("Superb! " + humanPotStreak + " Coins potted!");
                                } else if (humanPotStreak > 4) {
                                    message = message.append("Awesome! " + humanPotStreak + " Coins potted!");
                                } else {
                                    message = message.append(" Coin potted!");
                                }
                            } else if (pieces[i].type == cpuCoinType && gameMode < 2) {
                                message.setLength(0);
                                message = message.append("Wrong coin potted!");
                            } else if (pieces[i].type == 1) {
                                message.setLength(0);
                                humanPotStreak++;
                                message = message.append("Red potted!");
                            } else if (pieces[i].type == 0) {
                                turnContinues = false;
                                message.setLength(0);
                                message = message.append("Striker potted!");
                            } else {
                                humanPotStreak++;
                                message.setLength(0);
                                if (redState == 0) {
                                    message = message.append("Red covered by you!");
                                } else if (humanPotStreak > 1 && humanPotStreak < 3) {
                                    message = message.append("Wow! " + humanPotStreak + " Coins potted!");
                                } else if (humanPotStreak > 2 && humanPotStreak < 5) {
                                    message = message.append("Superb! " + humanPotStreak + " Coins potted!");
                                } else if (humanPotStreak > 4) {
                                    message = message.append("Awesome! " + humanPotStreak + " Coins potted!");
                                } else {
                                    message = message.append(" Coin potted!");
                                }
                            }
                        } else if (currentPlayer == 1) {
                            humanPotStreak = 0;
                            if (pieces[i].type == cpuCoinType && gameMode < 2) {
                                message.setLength(0);
                                if (redState == 0) {
                                    turnContinues = true;
                                    turnBannerShown = true;
                                    message = message.append("Red covered by CPU!");
                                } else {
                                    message = message.append("Coin potted!");
                                }
                            } else if (pieces[i].type == humanCoinType && gameMode < 2) {
                                message.setLength(0);
                                message = message.append("Wrong coin potted!");
                            } else if (pieces[i].type == 1) {
                                turnContinues = true;
                                turnBannerShown = true;
                                message.setLength(0);
                                message = message.append("Red potted by CPU!");
                            } else if (pieces[i].type == 0) {
                                turnContinues = false;
                                message.setLength(0);
                                message = message.append("Striker potted!");
                            } else {
                                message.setLength(0);
                                message = message.append("Coin potted!");
                            }
                        }

                        if (gameMode != 1 && gameMode != 0) {
                            if (gameMode == 2) {
                                // humanCover set to -1 and cpuCover set to -2 mark that a side
                                // potted a coin while the red was still open; resolveClassicShot turns
                                // them back to 1 and 2 once the red is covered.
                                if (currentPlayer == 0 && redState < 0 && i != 1
                                        && (pieces[1].velocity >= 0 || pottedCount > 1 && pieces[1].velocity == -1)) {
                                    humanCover = -1;
                                } else if (currentPlayer == 1 && redState < 0 && i != 1
                                        && (pieces[1].velocity >= 0 || pottedCount > 1 && pieces[1].velocity == -1)) {
                                    cpuCover = -2;
                                }
                            }
                        } else if (pieces[i].type == humanCoinType && humanCover == 1 && redState < 0
                                && (pieces[1].velocity >= 0 || pottedCount > 1 && pieces[1].velocity == -1)) {
                            humanCover = -1;
                        } else if (pieces[i].type == cpuCoinType && cpuCover == 2 && redState < 0
                                && (pieces[1].velocity >= 0 || pottedCount > 1 && pieces[1].velocity == -1)) {
                            cpuCover = -2;
                        }

                        if (i == 0) {
                            // For the striker, the number of the pocket it fell into is kept.
                            currentPiece = j;
                        }

                        // A potted piece gets velocity -1 and is moved to 0,0; the velocity > 0 test
                        // then keeps the other pockets from catching it again.
                        pieces[i].velocity = -1;
                        pieces[i].x = 0;
                        pieces[i].y = 0;

                        controlSound(1);
                    }
                }
            }
        }
    }

    private void resolveClassicShot() {
        // The count is taken before the loop because later steps clear pottedCount.
        byte iterations = pottedCount;
        // pieceRadius may have been shrunk to 4 during the shot; it is put back to 5 before the
        // next one.
        if (pieceRadius == 4) {
            pieceRadius = 5;
        }
        for (int i = 0; i < iterations; i++) {
            switch (currentPlayer) {
                case 0:
                    if (pieces[pendingIndices[i]].type == humanCoinType && redState == 0 && humanCover == -1) {
                        humanCover = 1;
                        redState = 1;
                    } else if (pieces[pendingIndices[i]].type == cpuCoinType && redState == 0 && cpuCover == -2) {
                        cpuCover = 2;
                        redState = 2;
                    } else if (pieces[pendingIndices[i]].type == 1) {
                        redState = 0;
                        // When the red is the last piece potted after another coin, that coin
                        // covers the red straight away and the red does not need to be covered on
                        // the next shot.
                        if (iterations > 1 && i == iterations - 1 && pendingIndices[iterations - 1] != 0) {
                            if (pieces[pendingIndices[i - 1]].type == humanCoinType) {
                                humanCover = 1;
                                redState = 1;
                            }
                            if (pieces[pendingIndices[i - 1]].type == cpuCoinType) {
                                cpuCover = 2;
                                redState = 2;
                            }
                        }
                    } else if (pieces[pendingIndices[i]].type == 0) {
                        humanPotStreak = 0;
                        // A striker potted while the red is uncovered, or right after the red,
                        // leaves the red to be placed back by returnCoin.
                        if (redState == 0 || pendingIndices[iterations - 1] == 1) {
                            redState = 0;
                        }
                        for (int j = 0; j < pieceCount; j++) {
                            if (pieces[j].type == humanCoinType && pieces[j].velocity == -1 || redState == 0) {
                                returnCoin();
                                if (redState == 0) {
                                    redState = -1;
                                }
                                // Setting j past pieceCount leaves the loop, so returnCoin runs at
                                // most once per potted striker.
                                j = 100;
                            }
                        }
                    }
                    break;
                case 1:
                    if (pieces[pendingIndices[i]].type == cpuCoinType && redState == 0 && cpuCover == -2) {
                        cpuCover = 2;
                        redState = 2;
                    } else if (pieces[pendingIndices[i]].type == humanCoinType && redState == 0 && humanCover == -1) {
                        humanCover = 1;
                        redState = 1;
                    } else if (pieces[pendingIndices[i]].type == 1) {
                        redState = 0;
                        if (iterations > 1 && i == iterations - 1 && pendingIndices[iterations - 1] != 0) {
                            if (pieces[pendingIndices[i - 1]].type == humanCoinType) {
                                humanCover = 1;
                                redState = 1;
                            }
                            if (pieces[pendingIndices[i - 1]].type == cpuCoinType) {
                                cpuCover = 2;
                                redState = 2;
                            }
                        }
                    } else if (pieces[pendingIndices[i]].type == 0) {
                        if (redState == 0 || pendingIndices[iterations - 1] == 1) {
                            redState = 0;
                        }
                        for (int j = 0; j < pieceCount; j++) {
                            if (pieces[j].type == cpuCoinType && pieces[j].velocity == -1 || redState == 0) {
                                returnCoin();
                                if (redState == 0) {
                                    redState = -1;
                                }
                                j = 100;
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        // Nothing potted: the turn always passes to the other player, and an uncovered red is put
        // back first.
        if (pottedCount <= 0) {
            if (redState == 0) {
                returnCoin();
                redState = -1;
            }
            if (currentPlayer == 0) {
                currentPlayer = 1;
            } else {
                currentPlayer = 0;
            }
        } else if (pottedCount > 0) {
            if (redState == 0) {
                if (currentPlayer == 0 && humanCover != -1) {
                    returnCoin();
                    redState = -1;
                    if (pieces[pendingIndices[pottedCount - 1]].type != 0) {
                        currentPlayer = 1;
                    }
                } else if (currentPlayer == 1 && cpuCover != -2) {
                    returnCoin();
                    redState = -1;
                    if (pieces[pendingIndices[pottedCount - 1]].type != 0) {
                        currentPlayer = 0;
                    }
                }
            }

            int humanPotted = 0;
            int cpuPotted = 0;

            // Counts potted coins of each side; nine of one side ends the board
            for (int i = 0; i < pieceCount; i++) {
                if (pieces[1].velocity < 0) {
                    if (pieces[i].type == humanCoinType && pieces[i].velocity < 0) {
                        if (++humanPotted < 9) {
                            continue;
                        }
                        winner = 1;
                    } else {
                        if (pieces[i].type != cpuCoinType || pieces[i].velocity >= 0 || ++cpuPotted < 9) {
                            continue;
                        }
                        winner = 2;
                    }
                } else {
                    if (pieces[1].velocity < 0) {
                        continue;
                    }
                    if (pieces[i].type == humanCoinType && pieces[i].velocity < 0) {
                        if (++humanPotted >= 9) {
                            if (currentPlayer == 1 && pieces[pendingIndices[pottedCount - 1]].type == humanCoinType) {
                                winner = 1;
                                currentPlayer = 0;
                                // A side that pots its opponent's last coin gives away the board:
                                // the opponent gets 3 plus 9 minus the coins the player has
                                // potted.
                                playerScore = playerScore + 3 + (9 - cpuPotted);
                            } else if (currentPlayer == 0 && pieces[pendingIndices[pottedCount - 1]].type == humanCoinType) {
                                winner = 2;
                                cpuScore += 3;
                                currentPlayer = 1;
                            }
                            gameState = 12;
                        }
                        continue;
                    }
                    if (pieces[i].type != cpuCoinType || pieces[i].velocity >= 0 || ++cpuPotted < 9) {
                        continue;
                    }
                    if (currentPlayer == 0 && pieces[pendingIndices[pottedCount - 1]].type == cpuCoinType) {
                        winner = 2;
                        cpuScore = cpuScore + 3 + (9 - humanPotted);
                        currentPlayer = 1;
                    } else if (currentPlayer == 1 && pieces[pendingIndices[pottedCount - 1]].type == cpuCoinType) {
                        winner = 1;
                        playerScore += 3;
                        currentPlayer = 0;
                    }
                }
                gameState = 12;
            }

            // The side of the last potted piece decides who plays next
            if (pieces[pendingIndices[pottedCount - 1]].type == humanCoinType) {
                currentPlayer = 0;
            } else if (pieces[pendingIndices[pottedCount - 1]].type == cpuCoinType) {
                currentPlayer = 1;
            } else if (pieces[pendingIndices[pottedCount - 1]].type == 0) {
                if (currentPlayer == 0) {
                    currentPlayer = 1;
                } else {
                    currentPlayer = 0;
                }
            } else if (pieces[pendingIndices[pottedCount - 1]].type == 1) {
                // the red leaves the turn unchanged
            }

            // The list is emptied only after every check above that reads the last potted index.
            for (int i = 0; i < pottedCount; i++) {
                pendingIndices[i] = -1;
            }
            pottedCount = 0;

            if (pieces[1].velocity < 0) {
                if (winner == 1) {
                    // A board win scores 9 minus the loser's potted coins, plus 5 when this side
                    // covered the red: with 6 potted by the loser and the red covered, 5 + 3 = 8.
                    playerBoardScores[boardNumber] = (redState == humanCover ? 5 : 0) + (9 - cpuPotted);
                    playerScore += (redState == humanCover ? 5 : 0) + (9 - cpuPotted);
                    currentPlayer = 0;
                } else if (winner == 2) {
                    cpuBoardScores[boardNumber] = (redState == cpuCover ? 5 : 0) + (9 - humanPotted);
                    cpuScore += (redState == cpuCover ? 5 : 0) + (9 - humanPotted);
                    currentPlayer = 1;
                }
            }
        }
        // The match ends at 28 points or after board 7, the last of the eight score slots;
        // gameState moves to 11 here, so boardNumber is never raised past 7.
        if (gameState == 12 && (playerScore >= 28 || cpuScore >= 28 || boardNumber == 7)) {
            gameState = 11;
            showVservAd();
            if (playerScore > cpuScore) {
                winner = 1;
            } else {
                winner = 2;
            }
            midlet.hasSavedGame = false;
            continueGame = false;
            midlet.setSettings();
        }
        // A new board starts with both cover markers reset and the red open.
        if (gameState == 12) {
            boardNumber++;
            humanCover = 1;
            cpuCover = 2;
            redState = -1;
        }
    }

	/**
	 * Settles the pockets recorded in pendingIndices (pottedCount holds their count) for the side
	 * in currentPlayer. It updates the scores, the per-side pocket lists, the foul flags and the
	 * turn, and checks for the end of a board or a game.
	 */
	private void resolveChampionshipShot() {
		if ((gameState != 12) || (gameState != 11)) {
			// The count is copied here because pottedCount is cleared only after the turn switch
			// further down, and that switch still reads the last pocketed entry.
			byte pendingCount = pottedCount;
			if (pieceRadius == 4) {
				pieceRadius = 5;
			}
			// Each pocketed piece scores by its type: 2 adds 10, 3 adds 5, and the piece at index
			// 1 (type 1) adds 50 once it is covered. Type 0 instead triggers returnCoin().
			for (int idx = 0; idx < pendingCount; idx++) {
				switch (currentPlayer) {
				case 0:
					if ((redState == 0) && (humanCover == -1)
							&& (pieces[pendingIndices[idx]].type != 0)) {
						humanCover = 1;
						redState = 1;
						humanPieceIndices[humanPieceCount] = 1;
						humanPieceCount++;
						if (pieces[pendingIndices[idx]].type == 2) {
							humanPieceIndices[humanPieceCount] = pendingIndices[idx];
							playerScore += 10;
							humanPieceCount++;
						} else if (pieces[pendingIndices[idx]].type == 3) {
							humanPieceIndices[humanPieceCount] = pendingIndices[idx];
							humanPieceCount++;
							playerScore += 5;
						}
						playerScore += 50;
					} else {
						if (pieces[pendingIndices[idx]].type == 2) {
							humanPieceIndices[humanPieceCount] = pendingIndices[idx];
							humanPieceCount++;
							playerScore += 10;
							// When 18 pieces are already pocketed and index 1 is still on the
							// board (velocity >= 0), pocketing another type 2 or 3 piece calls
							// returnCoin().
							if ((pieces[1].velocity >= 0)
									&& (cpuPieceCount + humanPieceCount == 18)) {
								returnCoin();
							}
						} else if (pieces[pendingIndices[idx]].type == 3) {
							humanPieceIndices[humanPieceCount] = pendingIndices[idx];
							humanPieceCount++;
							playerScore += 5;
							if ((pieces[1].velocity >= 0)
									&& (cpuPieceCount + humanPieceCount == 18)) {
								returnCoin();
							}
						} else if (pieces[pendingIndices[idx]].type == 1) {
							redState = 0;
							// A type-1 piece counts as covered in the same shot only when it is
							// the last entry and the entry just before it is type 2 or 3. The idx
							// - 1 read is safe only because pendingCount > 1 is checked first.
							if ((pendingCount > 1)
									&& (idx == pendingCount - 1)
									&& (pendingIndices[pendingCount - 1] != 0)
									&& ((pieces[pendingIndices[(idx - 1)]].type == 3) || (pieces[pendingIndices[(idx - 1)]].type == 2))) {
								humanCover = 1;
								redState = 1;
								humanPieceIndices[humanPieceCount] = 1;
								humanPieceCount++;
								playerScore += 50;
							}
						} else if (pieces[pendingIndices[idx]].type == 0) {
							if ((redState == 0)
									|| (pendingIndices[(pendingCount - 1)] == 1)) {
								redState = 0;
							}
							if ((humanPieceCount > 0) || (redState == 0)) {
								returnCoin();
							} else {
								// This break leaves only the switch, so the loop still goes on to
								// the next pocketed entry.
								break;
							}
							if (redState == 0) {
								redState = -1;
							}
						} else {
							continue;
						}
					}
					break;
				case 1:
					if ((redState == 0) && (cpuCover == -2)
							&& (pieces[pendingIndices[idx]].type != 0)) {
						cpuCover = 2;
						redState = 2;
						cpuPieceIndices[cpuPieceCount] = 1;
						cpuPieceCount++;
						if (pieces[pendingIndices[idx]].type == 2) {
							cpuPieceIndices[cpuPieceCount] = pendingIndices[idx];
							cpuScore += 10;
							cpuPieceCount++;
						} else if (pieces[pendingIndices[idx]].type == 3) {
							cpuPieceIndices[cpuPieceCount] = pendingIndices[idx];
							cpuScore += 5;
							cpuPieceCount++;
						}
						cpuScore += 50;
					} else if (pieces[pendingIndices[idx]].type == 2) {
						cpuPieceIndices[cpuPieceCount] = pendingIndices[idx];
						cpuPieceCount++;
						cpuScore += 10;
						if ((pieces[1].velocity >= 0)
								&& (cpuPieceCount + humanPieceCount == 18)) {
							returnCoin();
						}
					} else if (pieces[pendingIndices[idx]].type == 3) {
						cpuPieceIndices[cpuPieceCount] = pendingIndices[idx];
						cpuPieceCount++;
						cpuScore += 5;
						if ((pieces[1].velocity >= 0)
								&& (cpuPieceCount + humanPieceCount == 18)) {
							returnCoin();
						}
					} else if (pieces[pendingIndices[idx]].type == 1) {
						redState = 0;
						if ((pendingCount > 1)
								&& (idx == pendingCount - 1)
								&& ((pieces[pendingIndices[(idx - 1)]].type == 3) || (pieces[pendingIndices[(idx - 1)]].type == 2))) {
							cpuCover = 2;
							redState = 2;
							cpuPieceIndices[cpuPieceCount] = pendingIndices[idx];
							cpuPieceCount++;
							cpuScore += 50;
						}
					} else if (pieces[pendingIndices[idx]].type == 0) {
						if ((redState == 0)
								|| (pendingIndices[(pendingCount - 1)] == 1)) {
							redState = 0;
						}
						if ((cpuPieceCount > 0) || (redState == 0)) {
							returnCoin();
						} else {
							break;
						}
						if (redState == 0) {
							redState = -1;
						}
					} else {
						continue;
					}
				}
			}
			// With no pockets, the turn always passes to the other side. Any pending type-1 cover
			// is resolved first.
			if (pottedCount <= 0) {
				if (redState == 0) {
					returnCoin();
					redState = -1;
				}
				if (currentPlayer == 0) {
					currentPlayer = 1;
				} else {
					currentPlayer = 0;
				}
			} else if (pottedCount > 0) {
				if (redState == 0) {
					if ((currentPlayer == 0) && (humanCover != -1)) {
						returnCoin();
						redState = -1;
						if (pieces[pendingIndices[(pottedCount - 1)]].type != 0) {
							currentPlayer = 1;
						}
					} else if ((currentPlayer == 1) && (cpuCover != -2)) {
						returnCoin();
						redState = -1;
						if (pieces[pendingIndices[(pottedCount - 1)]].type != 0) {
							currentPlayer = 0;
						}
					}
				}
				// The turn decision is based only on the last pocketed entry. A last entry of type
				// 0 hands the turn over unless 18 pieces are down while index 1 is still in play.
				if (pieces[pendingIndices[(pottedCount - 1)]].type != 0) {
					if (currentPlayer == humanCoinType) {
						currentPlayer = 0;
					} else if (currentPlayer == 1) {
						currentPlayer = 1;
					}
				} else if ((pieces[pendingIndices[(pottedCount - 1)]].type == 0)
						&& (((pieces[1].velocity >= 0)
								&& (cpuPieceCount + humanPieceCount != 18)) || (pieces[1].velocity < 0))) {
					if (currentPlayer == 0) {
						currentPlayer = 1;
					} else {
						currentPlayer = 0;
					}
				}
			}
			// The used slots are reset to -1 before the count is zeroed, so pendingIndices never
			// holds stale entries beyond pottedCount.
			for (int idx = 0; idx < pottedCount; idx++) {
				pendingIndices[idx] = -1;
			}
			pottedCount = 0;
			// If one side's list reaches 19 entries, the game ends for that side. If both lists
			// together reach 19, only the board ends (state 12), and the settlement below runs.
			if (humanPieceCount == 19) {
				winner = 1;
				gameState = 11;
				midlet.hasSavedGame = false;
				continueGame = false;
				midlet.setSettings();
				showVservAd();
			} else if (cpuPieceCount == 19) {
				winner = 2;
				gameState = 11;
				midlet.hasSavedGame = false;
				continueGame = false;
				midlet.setSettings();
				showVservAd();
			} else if (humanPieceCount + cpuPieceCount == 19) {
				gameState = 12;
			}
		}
		if (gameState == 12) {
			System.out.println("2222222222222");
			// The side with the higher board score wins the board. The loser's pockets go back on
			// the board, and the winner returns enough of its own pieces to cover the loser's
			// points. For example, with a loser score of 25, two type-2 pieces (20) and one type-3
			// piece (5) are returned. If the scores are equal, nothing is settled.
			int bonusPoints = 0, humanBlack = 0, humanWhite = 0, cpuWhite = 0, blackToAdd = 0, whiteToAdd = 0, queenFlag = 0, cpuBlack = 0;
			if (playerScore > cpuScore) {
				for (int i2 = 0; i2 < cpuPieceCount; i2++) {
					if (pieces[cpuPieceIndices[i2]].type == 2) {
						cpuBlack++;
						cpuPieceIndices[i2] = -1;
					} else if (pieces[cpuPieceIndices[i2]].type == 3) {
						cpuWhite++;
						cpuPieceIndices[i2] = -1;
					} else if (pieces[cpuPieceIndices[i2]].type == 1) {
						queenFlag = 1;
						cpuPieceIndices[i2] = -1;
						pieces[1].x = startX[1] + pieceRadius;
						pieces[1].y = startY[1] + pieceRadius;
						pieces[1].velocity = 0;
						pieces[1].startX = pieces[1].x;
						pieces[1].startY = pieces[1].y;
						pieces[1].distance = 0;
					}
				}
				blackToAdd = cpuBlack;
				whiteToAdd = cpuWhite;
				if (cpuScore > 0) {
					// A returned type-1 piece (worth 50) is paid first, and only when the loser
					// holds the cover (redState equals that side's marker). Setting j = 100 stops
					// the loop after the first match.
					if ((cpuScore >= 50) && (50 <= cpuScore)
							&& redState == humanCover) {
						for (int j = 0; j < humanPieceCount; j++) {
							if (pieces[humanPieceIndices[j]].type == 1) {
								pieces[humanPieceIndices[j]].x = startX[1]
										+ pieceRadius;
								pieces[humanPieceIndices[j]].y = startY[1]
										+ pieceRadius;
								pieces[humanPieceIndices[j]].velocity = 0;
								pieces[humanPieceIndices[j]].startX = pieces[humanPieceIndices[j]].x;
								pieces[humanPieceIndices[j]].startY = pieces[humanPieceIndices[j]].y;
								pieces[humanPieceIndices[j]].distance = 0;
								bonusPoints += 50;
								humanPieceIndices[j] = -1;
								queenFlag = 1;
								j = 100;
							}
						}
					}
					// All type-2 returns (10 each) are taken before any type-3 returns (5 each),
					// and each is taken only while the running total stays within the loser's
					// score.
					for (int j = 0; j < humanPieceCount; j++) {
						if ((humanPieceIndices[j] != -1)
								&& (bonusPoints + 10 <= cpuScore)) {
							if (pieces[humanPieceIndices[j]].type == 2) {
								blackToAdd++;
								bonusPoints += 10;
								humanPieceIndices[j] = -1;
							}
						}
					}
					for (int j = 0; j < humanPieceCount; j++) {
						if ((humanPieceIndices[j] != -1)
								&& (bonusPoints + 5 <= cpuScore)) {
							if (pieces[humanPieceIndices[j]].type == 3) {
								whiteToAdd++;
								bonusPoints += 5;
								humanPieceIndices[j] = -1;
							}
						}
					}
				}
				if (blackToAdd > 0) {
					for (int j = 0; j < blackToAdd; j++) {
						if (queenFlag == 0 && j == 0) {
							// Because << binds looser than +, "j + 1 << 1" is (j + 1) * 2, giving
							// slots 2, 4, 6 and so on. White pieces use (j + 1) * 2 + 1, giving
							// slots 3, 5 and so on. When the type-1 piece is not being returned,
							// the first slot is placed at the position of slot 1.
							pieces[j + 1 << 1].x = startX[1] + pieceRadius;
							pieces[j + 1 << 1].y = startY[1] + pieceRadius;
							pieces[j + 1 << 1].velocity = 0;
							pieces[j + 1 << 1].startX = pieces[j + 1 << 1].x;
							pieces[j + 1 << 1].startY = pieces[j + 1 << 1].y;
							pieces[j + 1 << 1].distance = 0;
						} else {
							pieces[j + 1 << 1].x = startX[j + 1 << 1]
									+ pieceRadius;
							pieces[j + 1 << 1].y = startY[j + 1 << 1]
									+ pieceRadius;
							pieces[j + 1 << 1].velocity = 0;
							pieces[j + 1 << 1].startX = pieces[j + 1 << 1].x;
							pieces[j + 1 << 1].startY = pieces[j + 1 << 1].y;
							pieces[j + 1 << 1].distance = 0;
						}
					}
				}
				if (whiteToAdd > 0) {
					for (int j = 0; j < whiteToAdd; j++) {
						if (blackToAdd > 0) {
							// If no type-2 pieces are returned, the type-3 pieces use the start
							// positions of slots 1, 2, 3 and so on, instead of their own slots.
							pieces[(j + 1 << 1) + 1].x = startX[(j + 1 << 1) + 1]
									+ pieceRadius;
							pieces[(j + 1 << 1) + 1].y = startY[(j + 1 << 1) + 1]
									+ pieceRadius;
							pieces[(j + 1 << 1) + 1].velocity = 0;
							pieces[(j + 1 << 1) + 1].startX = pieces[(j + 1 << 1) + 1].x;
							pieces[(j + 1 << 1) + 1].startY = pieces[(j + 1 << 1) + 1].y;
							pieces[(j + 1 << 1) + 1].distance = 0;
						} else {
							pieces[(j + 1 << 1) + 1].x = startX[j + 1]
									+ pieceRadius;
							pieces[(j + 1 << 1) + 1].y = startY[j + 1]
									+ pieceRadius;
							pieces[(j + 1 << 1) + 1].velocity = 0;
							pieces[(j + 1 << 1) + 1].startX = pieces[(j + 1 << 1) + 1].x;
							pieces[(j + 1 << 1) + 1].startY = pieces[(j + 1 << 1) + 1].y;
							pieces[(j + 1 << 1) + 1].distance = 0;
						}
					}
				}
				// The winner's list is rebuilt from every piece whose velocity is -1, so it matches
				// the board again after the pieces are placed back.
				int j = 0;
				for (int k = 0; k < pieceCount; k++) {
					if (pieces[k].velocity == -1) {
						humanPieceIndices[j] = (byte) k;
						j++;
					}
				}
				cpuBoardScores[0] = cpuScore;
				playerBoardScores[0] = playerScore;
				// The winner keeps only the margin. For example, a board of 60 to 25 leaves the
				// winner with 35.
				playerScore -= cpuScore;
				cpuScore = 0;
				cpuPieceCount = 0;
				// The count is shrunk by the pieces the winner returned plus the cover, minus the
				// loser's pieces.
				if (redState == humanCover) {
					humanPieceCount -= whiteToAdd + blackToAdd + queenFlag
							- (cpuWhite + cpuBlack);
				} else {
					humanPieceCount -= whiteToAdd + blackToAdd
							- (cpuWhite + cpuBlack);
				}
			} else if (playerScore < cpuScore) {
				for (int i2 = 0; i2 < humanPieceCount; i2++) {
					if (pieces[humanPieceIndices[i2]].type == 2) {
						humanBlack++;
						humanPieceIndices[i2] = -1;
					} else if (pieces[humanPieceIndices[i2]].type == 3) {
						humanWhite++;
						humanPieceIndices[i2] = -1;
					} else if (pieces[humanPieceIndices[i2]].type == 1) {
						queenFlag = 1;
						humanPieceIndices[i2] = -1;
						pieces[1].x = startX[1] + pieceRadius;
						pieces[1].y = startY[1] + pieceRadius;
						pieces[1].velocity = 0;
						pieces[1].startX = pieces[1].x;
						pieces[1].startY = pieces[1].y;
						pieces[1].distance = 0;
					}
				}
				blackToAdd = humanBlack;
				whiteToAdd = humanWhite;
				if (playerScore > 0) {
					if ((playerScore >= 50) && (50 <= playerScore)
							&& redState == cpuCover) {
						for (int j = 0; j < cpuPieceCount; j++) {
							if (pieces[cpuPieceIndices[j]].type == 1) {
								pieces[cpuPieceIndices[j]].x = startX[1]
										+ pieceRadius;
								pieces[cpuPieceIndices[j]].y = startY[1]
										+ pieceRadius;
								pieces[cpuPieceIndices[j]].velocity = 0;
								pieces[cpuPieceIndices[j]].startX = pieces[cpuPieceIndices[j]].x;
								pieces[cpuPieceIndices[j]].startY = pieces[cpuPieceIndices[j]].y;
								pieces[cpuPieceIndices[j]].distance = 0;
								bonusPoints += 50;
								cpuPieceIndices[j] = -1;
								queenFlag = 1;
								j = 100;
							}
						}
					}
					for (int j = 0; j < cpuPieceCount; j++) {
						if ((cpuPieceIndices[j] != -1)
								&& (bonusPoints + 10 <= playerScore)) {
							if (pieces[cpuPieceIndices[j]].type == 2) {
								blackToAdd++;
								bonusPoints += 10;
								cpuPieceIndices[j] = -1;
							}
						}
					}
					for (int j = 0; j < cpuPieceCount; j++) {
						if ((cpuPieceIndices[j] != -1)
								&& (bonusPoints + 5 <= playerScore)) {
							if (pieces[cpuPieceIndices[j]].type == 3) {
								whiteToAdd++;
								bonusPoints += 5;
								cpuPieceIndices[j] = -1;
							}
						}
					}
				}
				if (blackToAdd > 0) {
					for (int j = 0; j < blackToAdd; j++) {
						if (queenFlag == 0 && j == 0) {
							pieces[j + 1 << 1].x = startX[1] + pieceRadius;
							pieces[j + 1 << 1].y = startY[1] + pieceRadius;
							pieces[j + 1 << 1].velocity = 0;
							pieces[j + 1 << 1].startX = pieces[j + 1 << 1].x;
							pieces[j + 1 << 1].startY = pieces[j + 1 << 1].y;
							pieces[j + 1 << 1].distance = 0;
						} else {
							pieces[j + 1 << 1].x = startX[j + 1 << 1]
									+ pieceRadius;
							pieces[j + 1 << 1].y = startY[j + 1 << 1]
									+ pieceRadius;
							pieces[j + 1 << 1].velocity = 0;
							pieces[j + 1 << 1].startX = pieces[j + 1 << 1].x;
							pieces[j + 1 << 1].startY = pieces[j + 1 << 1].y;
							pieces[j + 1 << 1].distance = 0;
						}
					}
				}
				if (whiteToAdd > 0) {
					for (int j = 0; j < whiteToAdd; j++) {
						if (blackToAdd > 0) {
							pieces[(j + 1 << 1) + 1].x = startX[(j + 1 << 1) + 1]
									+ pieceRadius;
							pieces[(j + 1 << 1) + 1].y = startY[(j + 1 << 1) + 1]
									+ pieceRadius;
							pieces[(j + 1 << 1) + 1].velocity = 0;
							pieces[(j + 1 << 1) + 1].startX = pieces[(j + 1 << 1) + 1].x;
							pieces[(j + 1 << 1) + 1].startY = pieces[(j + 1 << 1) + 1].y;
							pieces[(j + 1 << 1) + 1].distance = 0;
						} else {
							pieces[(j + 1 << 1) + 1].x = startX[j + 1]
									+ pieceRadius;
							pieces[(j + 1 << 1) + 1].y = startY[j + 1]
									+ pieceRadius;
							pieces[(j + 1 << 1) + 1].velocity = 0;
							pieces[(j + 1 << 1) + 1].startX = pieces[(j + 1 << 1) + 1].x;
							pieces[(j + 1 << 1) + 1].startY = pieces[(j + 1 << 1) + 1].y;
							pieces[(j + 1 << 1) + 1].distance = 0;
						}
					}
				}
				int j = 0;
				for (int k = 0; k < pieceCount; k++) {
					if (pieces[k].velocity == -1) {
						cpuPieceIndices[j] = (byte) k;
						j++;
					}
				}
				cpuBoardScores[0] = cpuScore;
				playerBoardScores[0] = playerScore;
				cpuScore -= playerScore;
				playerScore = 0;
				humanPieceCount = 0;
				if (redState == cpuCover) {
					cpuPieceCount -= whiteToAdd + blackToAdd + queenFlag
							- (humanWhite + humanBlack);
				} else {
					cpuPieceCount -= whiteToAdd + blackToAdd
							- (humanWhite + humanBlack);
				}
			}
		}
		// Once index 1 is back on the board after the settlement, both sides' cover markers and
		// the red's state are returned to their idle values.
		if ((gameState == 12) && (pieces[1].velocity >= 0)) {
			redState = -1;
			cpuCover = 2;
			humanCover = 1;
		}
	}

	/**
	 * This is the single-player round. Each type-2 pocket counts as one hit. Pocketing the type-1
	 * piece or a type-0 piece costs lives, and type 0 also calls returnCoin() and takes back one
	 * type-2 piece.
	 */
	private void resolvePuzzleShot() {
		byte pendingCount = pottedCount;
		if (pieceRadius == 4) {
			pieceRadius = 5;
		}
		int coinsPotted = 0;
		for (int idx = 0; idx < pendingCount; idx++) {
			switch (currentPlayer) {
			case 0:
				if (pieces[pendingIndices[idx]].type == 2) {
					coinsPotted++;
				} else if (pieces[pendingIndices[idx]].type == 1) {
					redState = 0;
					lives--;
				} else {
					if (pieces[pendingIndices[idx]].type != 0) {
						break;
					}
					// Only the first type-2 piece with state -1 is taken back, and the loop breaks
					// after it. An extra life is lost unless the type-1 foul is pending.
					for (int idx2 = 0; idx2 < pieceCount; idx2++) {
						if (pieces[idx2].velocity != -1
								|| pieces[idx2].type != 2) {
							continue;
						}
						returnCoin();
						humanPieceCount--;
						if (redState == 0) {
							break;
						}
						lives--;
						break;
					}
				}
				break;
			default:
				break;
			}
		}
		if (pendingCount > 0) {
			// Every hit after the first in one shot earns a life. For example, 3 hits add 2 lives.
			// A shot with no pockets costs one life while any remain.
			if (coinsPotted > 1) {
				lives += coinsPotted - 1;
			}
			humanPieceCount += coinsPotted;
		} else if ((pendingCount == 0) && (lives > 0)) {
			lives--;
		}
		currentPlayer = 0;
		// With pieceCount 20, the target is 19 type-2 pieces on the first layout and 16 on later
		// ones. Reaching it moves to the next layout and adds a life. After the third layout, the
		// game is over.
		int coinsToClear = layoutIndex > 0 ? pieceCount - 4 : pieceCount - 1;
		if (humanPieceCount >= coinsToClear) {
			gameState = 12;
			lives++;
			if (++layoutIndex == 3) {
				midlet.hasSavedGame = false;
				continueGame = false;
				gameState = 11;
				showVservAd();
				midlet.setSettings();
			}
		}
		// This is checked after the layout advance, so running out of lives ends the game even on
		// a board that was just cleared.
		if (lives <= 0) {
			gameState = 11;
			midlet.hasSavedGame = false;
			continueGame = false;
			midlet.setSettings();
			showVservAd();

		}
		for (int idx = 0; idx < pottedCount; idx++) {
			pendingIndices[idx] = -1;
		}
		pottedCount = 0;
		redState = -1;
	}


	/**
	 * Runs once all pieces have stopped after a shot. It reads the potted pieces from
	 * pendingIndices[0..pottedCount-1] in the order they went in, then uses the last entry to pick
	 * the next player. The list and its count are always cleared at the end, so every shot starts
	 * from an empty list.
	 */
	private void resolveQuickMatchShot() 
	{
		// settles the pieces potted by the last shot and decides whose turn is next
		byte pendingCount = pottedCount;
		// A radius of 4 is put back to 5 here, so the shrunken radius never lasts past the end of
		// the shot.
		if (pieceRadius == 4) {
			pieceRadius = 5;
		}
		// Each entry is an index into pieces, and only the first pottedCount entries are valid. An
		// entry of -1 here would throw, so the count and the filled slots must stay in step.
		for (int pendingPos = 0; pendingPos < pendingCount; pendingPos++) {
			switch (currentPlayer) {
				case 0:
					// This only fires while redState is 0 and the side flag holds its covered
					// value (-1). Then the flag goes back to 1 and redState becomes 1, and the
					// break skips the other checks for this entry.
					if (pieces[pendingIndices[pendingPos]].type == humanCoinType && redState == 0 && humanCover == -1) {
						humanCover = 1;
						redState = 1;
						break;
					}
					if (pieces[pendingIndices[pendingPos]].type == cpuCoinType && redState == 0 && cpuCover == -2) {
						cpuCover = 2;
						redState = 2;
						break;
					}
					// Colour 1 sets redState to 0. If it was the last of several entries, the
					// entry just before it is checked too, so that piece can set redState to 1 or
					// 2 instead.
					if (pieces[pendingIndices[pendingPos]].type == 1) {
						redState = 0;
						// The pendingCount > 1 test keeps pendingPos - 1 from going to -1.
						if (pendingCount > 1 && pendingPos == pendingCount - 1 && pendingIndices[pendingCount - 1] != 0) {
							if (pieces[pendingIndices[pendingPos - 1]].type == humanCoinType) {
								humanCover = 1;
								redState = 1;
							}
							if (pieces[pendingIndices[pendingPos - 1]].type == cpuCoinType) {
								cpuCover = 2;
								redState = 2;
							}
						}
						break;
					}
					// Colour 0 is the striker; the turn logic below treats it that way when it is
					// potted.
					if (pieces[pendingIndices[pendingPos]].type == 0) {
						if (redState == 0 || pendingIndices[pendingCount - 1] == 1) {
							redState = 0;
						}
						// Setting pieceIdx to 100 ends the scan early, so returnCoin runs at most
						// once per entry. The || redState == 0 makes the first piece match when
						// redState is 0, whatever that piece's colour.
						for (int pieceIdx = 0; pieceIdx < pieceCount; pieceIdx++) {
							if (pieces[pieceIdx].type == humanCoinType && pieces[pieceIdx].velocity == -1 || redState == 0) {
								returnCoin();
								if (redState == 0) {
									redState = -1;
								}
								pieceIdx = 100;
							}
						}
					}
					break;
				case 1:
					// This is the same as case 0 with the two side checks swapped, and the scan
					// below looks at cpuCoinType pieces instead of humanCoinType ones.
					if ((pieces[pendingIndices[pendingPos]].type == cpuCoinType) && (redState == 0) && (cpuCover == -2)) {
						cpuCover = 2;
						redState = 2;
						break;
					}
					if ((pieces[pendingIndices[pendingPos]].type == humanCoinType) && (redState == 0) && (humanCover == -1)) {
						humanCover = 1;
						redState = 1;
						break;
					}
					if (pieces[pendingIndices[pendingPos]].type == 1) {
						redState = 0;
						if (pendingCount > 1 && pendingPos == pendingCount - 1 && pendingIndices[pendingCount - 1] != 0) {
							if (pieces[pendingIndices[pendingPos - 1]].type == humanCoinType) {
								humanCover = 1;
								redState = 1;
							}
							if (pieces[pendingIndices[pendingPos - 1]].type == cpuCoinType) {
								cpuCover = 2;
								redState = 2;
							}
						}
						break;
					}
					if (pieces[pendingIndices[pendingPos]].type == 0) {
						if (redState == 0 || pendingIndices[pendingCount - 1] == 1) {
							redState = 0;
						}
						for (int pieceIdx = 0; pieceIdx < pieceCount; pieceIdx++) {
							if (pieces[pieceIdx].type == cpuCoinType && pieces[pieceIdx].velocity == -1 || redState == 0) {
								returnCoin();
								if (redState == 0) {
									redState = -1;
								}
								pieceIdx = 100;
							}
						}
					}
					break;
				default:
					break;
			}
		}

		// if nothing was potted
		if (pottedCount <= 0) {
			if (redState == 0) {
				returnCoin();
				redState = -1;
			}

			if (currentPlayer == 0) {
				currentPlayer = 1;
			} else {
				currentPlayer = 0;
			}
		} else if (pottedCount > 0) {
			// something was potted

			if (redState == 0) {
				// When redState is 0, returnCoin runs only if the current player's side flag is not
				// in its covered value.
				if (currentPlayer == 0 && humanCover != -1) {
					returnCoin();
					redState = -1;
					// unless the striker was potted last, pass the turn
					if (pieces[pendingIndices[pottedCount - 1]].type != 0) {
						currentPlayer = 1;
					}

				} else if (currentPlayer == 1 && cpuCover != -2) {
					returnCoin();
					redState = -1;
					// unless the striker was potted last, pass the turn
					if (pieces[pendingIndices[pottedCount - 1]].type != 0) {
						currentPlayer = 0;
					}

				}

			}
			int humanPotted = 0;
			int cpuPotted = 0;
			// Pieces with velocity < 0 are off the board. A ninth off-board piece of one colour ends
			// the game with gameState 11. While pieces[1] is still on the board, the winner also
			// depends on who potted last and what it was.
			for (int pieceIdx = 0; pieceIdx < pieceCount; pieceIdx++) {
				// pieces[1].velocity is re-read for every piece, but it does not change inside this
				// loop.
				if (pieces[1].velocity < 0) {
					if ((pieces[pieceIdx].type == humanCoinType) && (pieces[pieceIdx].velocity < 0)) {
						humanPotted++;
						if (humanPotted >= 9) {
							winner = 1;
							gameState = 11;
							showVservAd();
						}
					} else if ((pieces[pieceIdx].type == cpuCoinType) && (pieces[pieceIdx].velocity < 0)) {
						cpuPotted++;
						if (cpuPotted >= 9) {
							winner = 2;
							gameState = 11;
							showVservAd();
						}
					}
				} else if (pieces[1].velocity >= 0) {
					if ((pieces[pieceIdx].type == humanCoinType) && (pieces[pieceIdx].velocity < 0)) {
						humanPotted++;
						if (humanPotted >= 9) {
							if ((currentPlayer == 1) && (pieces[pendingIndices[pottedCount - 1]].type == humanCoinType)) {
								winner = 1;
							} else if ((currentPlayer == 0) && (pieces[pendingIndices[pottedCount - 1]].type == humanCoinType)) {
								winner = 2;
							}
							gameState = 11;
							showVservAd();
						}
					} else if ((pieces[pieceIdx].type == cpuCoinType) && (pieces[pieceIdx].velocity < 0)) {
						cpuPotted++;
						if (cpuPotted >= 9) {
							if ((currentPlayer == 0) && (pieces[pendingIndices[pottedCount - 1]].type == cpuCoinType)) {
								winner = 2;
							} else if ((currentPlayer == 1) && (pieces[pendingIndices[pottedCount - 1]].type == cpuCoinType)) {
								winner = 1;
							}
							gameState = 11;
							showVservAd();
							humanCover = 1;
							cpuCover = 2;
						}
					}
				}
			}
			// check who is the player to continue
			if (pieces[pendingIndices[pottedCount - 1]].type == humanCoinType) {
				// if last potted was his then he must play again
				currentPlayer = 0;
			} else if (pieces[pendingIndices[pottedCount - 1]].type == cpuCoinType) {
				// if last potted was his then he must play again
				currentPlayer = 1;
			} else if (pieces[pendingIndices[pottedCount - 1]].type == 0) {
				// if striker was potted
				if (currentPlayer == 0) {
					currentPlayer = 1;
				} else {
					currentPlayer = 0;
				}
			} else if (pieces[pendingIndices[pottedCount - 1]].type == 1) {
				// if red was potted ask him to cover its colour
			}
		}
		// erase all pending coins from the array
		for (int pendingPos = 0; pendingPos < pottedCount; pendingPos++) {
			pendingIndices[pendingPos] = -1;
		}
		pottedCount = 0;
		// A finished game clears continueGame and pushes the settings back through the midlet.
		if (gameState == 11) {
			continueGame = false;
			midlet.hasSavedGame = false;
			midlet.setSettings();
		}
	}


	/**
	 * This is the game loop. It runs while gameThread still points at this thread, so setting
	 * gameThread to another value or null stops it after the current frame. Each frame aims to
	 * take at least 50 ms, which is about 20 frames per second.
	 */
	public final void run() {
		try {
			Thread thread = Thread.currentThread();
			while (gameThread == thread) {
				frameStart = System.currentTimeMillis();
				if (gameState == -10) {
					animFrame = animFrame + 3;
					if (animFrame >= 6) {
						// animFrame - 6 is the number of characters shown so far. It is capped at
						// the message length plus 6, so text reveal never passes the end of the
						// message.
						if (animFrame - 6 > message.length()) {
							animFrame = message.length() + 6;
						}
					}
				}
				if (gameState == -2) {
					animFrame++;
					// The state -2 intro runs for 30 frames, about 1.5 s at 50 ms a frame. It then
					// moves to -3 with animFrame already at 7.
					if (animFrame > 30) {
						animFrame = 7;
						gameState = -3;
					}
				}
				else if (gameState == -3) {
					// this is to scroll the text with animation
					animFrame++;
					if (animFrame > 6) {
						if (animFrame - 6 > message.length()) {
							animFrame = message.length() + 6;
						}
					}
				}
				else if (gameState == 0) {
					animFrame++;
					// stop scrolling the text
					if (animFrame > message.length()) {
						animFrame = message.length();
					}
					animTick++;
					animTick %= 20;
				} 										
				else if (gameState == 8) {
					// The toss fills 8 per frame, so it takes 25 frames to reach the cap of 200.
					// firstPlayer cycles 0 to 4 while it runs. Once animFrame reaches 190, every
					// value except 0 is forced to 4 and a loss message is shown.
					animFrame = animFrame + 8;
					if (animFrame >= 200) {
						animFrame = 200;
					}
					if (animFrame < 200) {
						firstPlayer = (byte) (++firstPlayer % 5);
						if (animFrame >= 190) {
							if (gameMode < 2) {
								if (firstPlayer == 0) {
									message = message.delete(0, message.length());
									message = message.append("You win the toss! & strikes white coins");
								} else {
									firstPlayer = 4;
									message = message.delete(0, message.length());
									message = message.append("You lose the toss! & strikes black coins");
								}
							} else if (gameMode == 2) {
								if (firstPlayer == 0) {
									message = message.delete(0, message.length());
									message = message.append("You win the toss!\n& strikes first");
								} else {
									firstPlayer = 4;
									message = message.delete(0, message.length());
									message = message.append("You lose the toss!\n& CPU strikes first");
								}
							}
						}
					}
					animTick++;
					animTick %= 20;
				} 
				else if (gameState == 9) {
					if (turnContinues && shotStage != 3 && shotStage != -1) {
						// The slide-in stops at twice the screen width and moves 25 per frame.
						if (animFrame < boardWidth + boardWidth) {
							animFrame = animFrame + 25;
						}
						// achieve a delay before displaying message
						if (++firstPlayer > 30) {
							firstPlayer = 7;
							turnContinues = false;
							turnBannerShown = true;
							shotStage = 4;
							message.setLength(0);
							if (currentPlayer == 0) {
								message = message.append("Turn continue press 5");
							} else {
								humanPotStreak = 0;
								message = message.append("CPU Turn");
								turnBannerShown = false;
							}
						}
					} else if (currentPlayer == 1 && shotStage == -2) {
						if (animFrame > 5) {
							animFrame = 0;
						}
						keyAction = 1;
						rotatePieces();
					} else {
						if (turnBannerShown && animFrame < boardWidth + boardWidth) {
							animFrame = animFrame + 25;
						}
						if (currentPlayer != 1 && shotStage != 2) {
							if (pieces != null) {
								switch (keyAction) {
									case 1:
										if (shotStage == -2) {
											keyHoldToggle++;
											// &= 1 makes keyHoldToggle flip between 0 and 1. So
											// the later tests > 25 and >= 10 are never true, and
											// only animTick speeds up the movement.
											keyHoldToggle &= 1;
											if (keyHoldToggle == 0) {
												rotatePieces();
											}
											break;
										}
										if (shotStage == 0) {
											keyHoldToggle++;
											keyHoldToggle &= 1;
											// The striker is kept inside x 67 to 173. Each step
											// moves it 2, and the bigger jumps depend only on the
											// clamp above.
											if (pieces[0].x > 67) {
												if (keyHoldToggle == 0 || animTick > 10) {
													if (message.length() != 0
															&& message.charAt(0) == 'C') {
														message.setLength(0);
													}
													animTick++;
													if (keyHoldToggle <= 3 || keyHoldToggle >= 10) {
														if (keyHoldToggle >= 10) {
															pieces[0].x -= 8;
														}
													} else {
														pieces[0].x -= 8;
													}
													pieces[0].x = pieces[0].x - 2;
													break;
												}
											}
											break;
										}
										if (shotStage == 1) {
											aimStage = 0;
											keyHoldToggle++;
											keyHoldToggle &= 1;
											if (currentPlayer == 0 && (keyHoldToggle == 0 || animTick > 10)) {
												animTick++;
												if (animTick > 10) {
													CarromCanvas.aimAngle -= 3;
												}
												if (animTick > 20) {
													CarromCanvas.aimAngle -= 3;
												}
												if (keyHoldToggle > 25) {
													CarromCanvas.aimAngle -= 3;
												}
												--CarromCanvas.aimAngle;
												// The aim angle wraps between 180 and 360 degrees.
												// Going below 180 jumps to 360, and going above 360
												// jumps to 180.
												if (CarromCanvas.aimAngle < 180) {
													CarromCanvas.aimAngle = 360;
												}
											}
											computeShot();
											break;
										}
										break;
									case 2:
										if (shotStage == -2) {
											keyHoldToggle++;
											keyHoldToggle &= 1;
											if (keyHoldToggle == 0) {
												rotatePieces();
											}
											break;
										}
										if (shotStage == 0) {
											keyHoldToggle++;
											keyHoldToggle &= 1;
											if (pieces[0].x < 173) {
												if (keyHoldToggle == 0 || animTick > 10) {
													animTick++;
													if (message.length() != 0
															&& message.charAt(0) == 'C') {
														message.setLength(0);
													}
													if (keyHoldToggle <= 3 || keyHoldToggle >= 10) {
														if (keyHoldToggle >= 10) {
															pieces[0].x += 8;
														}
													} else {
														pieces[0].x += 8;
													}
													pieces[0].x = pieces[0].x + 2;
												}
											}
											break;
										}
										if (shotStage == 1) {
											aimStage = 0;
											keyHoldToggle++;
											keyHoldToggle &= 1;
											if (currentPlayer == 0 && (keyHoldToggle == 0 || animTick > 10)) {
												animTick++;
												if (animTick > 10) {
													CarromCanvas.aimAngle += 3;
												}
												if (animTick > 20) {
													CarromCanvas.aimAngle += 3;
												}
												if (keyHoldToggle > 25) {
													CarromCanvas.aimAngle += 3;
												}
												++CarromCanvas.aimAngle;
												if (CarromCanvas.aimAngle > 360) {
													CarromCanvas.aimAngle = 180;
												}
											}
											computeShot();
											break;
										}
										break;
									default:
										break;
								}
							}
						}


						if (shotStage == 0) {
							// if user is adjusting striker let it showing blinking
							animFrame++;
							// The blink changes every 10 frames, and pendingDelay cycles 0 to 2.
							animFrame %= 10;
							if (animFrame == 0) {
								pendingDelay++;
								pendingDelay %= 3;
							}
						} else if (shotStage == 2 && currentPlayer == 0) {
							// this is the blinking aim line
							animFrame = animFrame + 3;
							animFrame %= 60;
						} else if (shotStage == 3) {
							// pendingDelay counts up to 7. That gives 7 frames after the shot
							// before the check for stopped pieces begins.
							if (pendingDelay > 6) {
								pendingDelay = 7;
							}
							if (pendingDelay <= 6) {
								pendingDelay++;
							}
						}
						// if penalty coin is being removed
						if (shotStage == -1) {
							animFrame++;
							if (animFrame > message.length()) {
								animFrame = message.length();
							}
							turnBannerShown = false;
							// The penalty piece moves out from aimX2, aimY2 along its angle. sin
							// and cos are fixed point, so >> 14 divides by 16384. For example, a
							// radius of 40 times 16384 gives 40. The radius grows 5 per frame
							// until the piece passes aimY, and then it is put at aimX, aimY.
							pieces[currentPiece].x = CarromCanvas.aimX2
									+ (returnRadius * cos(pieces[currentPiece].angle) >> 14);
							pieces[currentPiece].y = CarromCanvas.aimY2
									+ (returnRadius * sin(pieces[currentPiece].angle) >> 14);
							// Which way the piece has passed aimY depends on whether aimY2 is in
							// the top or bottom half of the screen.
							if (CarromCanvas.aimY2 < boardHeight >> 1) {
								if (pieces[currentPiece].y <= CarromCanvas.aimY) {
									returnRadius += 5;
								} else {
									pieces[currentPiece].x = CarromCanvas.aimX;
									pieces[currentPiece].y = CarromCanvas.aimY;
									pieces[currentPiece].startX = pieces[currentPiece].x;
									pieces[currentPiece].startY = pieces[currentPiece].y;
									pieces[currentPiece].distance = 0;
									pieces[currentPiece].velocity = 0;
									shotStage = 4;
									aimStage = 0;
									returnRadius = 0;
									currentPiece = 0;
									if (currentPlayer == 0) {
										message = message.delete(0, message.length());
										message = message.append("Your turn press 5");
										turnBannerShown = true;
									} else {
										message = message.delete(0, message.length());
										message = message.append("CPU Thinking");
									}
								}
							} else if (pieces[currentPiece].y >= CarromCanvas.aimY) {
								returnRadius += 5;
							} else {
								pieces[currentPiece].x = CarromCanvas.aimX;
								pieces[currentPiece].y = CarromCanvas.aimY;
								pieces[currentPiece].startX = pieces[currentPiece].x;
								pieces[currentPiece].startY = pieces[currentPiece].y;
								pieces[currentPiece].distance = 0;
								pieces[currentPiece].velocity = 0;
								shotStage = 4;
								aimStage = 0;
								currentPiece = 0;
								returnRadius = 0;
								if (currentPlayer == 0) {
									turnBannerShown = true;
									message = message.delete(0, message.length());
									message = message.append("Your turn press 5");
								} else {
									message = message.delete(0, message.length());
									message = message.append("CPU Thinking");
								}
							}
							pieces[0].x = startX[0];
						}
						if (shotStage == 3 && pendingDelay > 6) {
							System.out.println(" striker move--------" + animFrame);
							animFrame=0;
							// The turn is only resolved once no piece has velocity > 0. The first
							// moving piece ends the scan, and reaching the last index means
							// everything has stopped.
							for (int pieceIdx = 0; pieceIdx < pieceCount; pieceIdx++) 
							{
								if (pieces[pieceIdx].velocity > 0) 
								{
									System.out.println("force >0");
									break;
								}
								if (pieceIdx == pieceCount - 1) 
								{
									// This spins animFrame up to 1000 and then sets it to 0, so it
									// adds no real delay.
									while (animFrame < 1000)
										animFrame++;

									animFrame = 0;
									// gameMode picks which rules resolve the turn.
									if (gameMode == 0) 
									{
										resolveQuickMatchShot();
									} else if (gameMode == 1) {
										resolveClassicShot();
									} else if (gameMode == 2) {
										resolveChampionshipShot();
									} else if (gameMode == 3) {
										resolvePuzzleShot();
									}
									if (currentPlayer == 0) 
									{
										pieces[0].x = startX[0];
										pieces[0].y = startY[0];
										pieces[0].angle = 0;
										pieces[0].velocity = 0;

										// If the striker's start spot is blocked, the code tries x
										// from 68 to 174. It skips 69 to 79 and 161 to 171, and
										// takes the first x where isPathClear passes.
										if (!isPathClear(pieces[0].x, startY[0])) 
										{
											for (int candidateX = 68; candidateX < 175; candidateX++) 
											{
												if (candidateX >= 80
														&& candidateX <= 160
														|| candidateX <= 68
														|| candidateX >= 172) {
													if (isPathClear(candidateX, startY[0])) 
													{
														pieces[0].x = candidateX;
														pieces[0].y = startY[0];
														break;
													}
												}
											}
										}
										aimAngle = 272;
										if (redState == 0) 
										{
											message.setLength(0);
											message = message.append("Red potted & try to cover red");
										} else if (!turnContinues) 
										{
											humanPotStreak = 0;
											message.setLength(0);
											turnBannerShown = true;
											message = message.append("Your turn press 5");
										}
										aimDirection = -1;
									} 
									else 
									{
										humanPotStreak = 0;
										pieces[0].y = 87;
										pieces[0].x = startX[0];
										if (redState == 0) 
										{
											message.setLength(0);
											message = message.append("CPU Try to cover queen");
										}
									}
									pieces[0].distance = 0;
									animFrame = 0;
									shotStage=4;
								}
							}

							// A negative aimStage starts the penalty coin return, which is state
							// -1.
							if (aimStage < 0 && shotStage != -1) {
								shotStage = -1;
								message.setLength(0);
								message = message.append("Penalty coin ");
							}

							// move coins once striker moves
							if (shotStage == 3) {
								System.out.println("11111111111");
								// now move the striker
								tickPieces();
								movePieces();
								if (currentPlayer == 1) {
									// A striker marked by aimDirection is put back after
									// contactStep. For the CPU this only happens within 8 frames
									// of that point.
									if (aimDirection != -1 && pieces[0].distance >= contactStep) {
										if (pieces[0].distance - contactStep < 8) {
											pieces[0].x = cpuContactX;
											pieces[0].y = cpuContactY;
										}
										aimDirection = -1;
									}
								} else if (currentPlayer == 0) {
									if (aimDirection != -1 && pieces[0].distance >= contactStep) {
										pieces[0].x = CarromCanvas.aimX;
										pieces[0].y = CarromCanvas.aimY;
										aimDirection = -1;
									}
								}
								resolveCollisions();
								bounceWalls();
								applyPendingMoves();
								checkPockets();
							}
						}
					}
				} else if (gameState == 12) {
					animTick++;
					animTick %= 20;
				} else if (gameState == 11) {
					animTick++;
					animTick %= 20;
				} else if (gameState == -4) {
					animTick++;
					animTick %= 20;
				}
				// The CPU acts once every 10 frames, about every half second. It only chooses a
				// new move while the striker is at rest.
				if (currentPlayer == 1 && gameState == 9 && shotStage != 3 && shotStage != -2) {
					cpuFrameTick++;
					cpuFrameTick %= 10;
					if (cpuFrameTick == 0) {
						if ((pieces[0].velocity == 0 && shotStage != -1)
								|| (pieces[0].velocity <= 0 && shotStage == 4)) {
							aimAngle = 90;
							chooseCpuMove();
						}
						stepState();
					}
				}
				repaint();
				frameStart = System.currentTimeMillis() - frameStart;
				// This sleeps for the rest of the 50 ms frame. If the frame took longer, it does
				// not sleep at all.
				if (frameStart < 50L) {
					Thread.sleep(50L - frameStart);
				}
			}
			return;
		} catch (Exception ex) {
			ex.printStackTrace();
			return;
		}
	}

    // Picks the striker position, angle and power for the computer's shot.
    private void chooseCpuMove() {
        // -1 means the shot does not aim through a specific contact point. The final speed choice
        // below reads this value.
        aimDirection = -1;
        int targetPiece = -1;
        int targetPocket = -1;
        // candidateCount indexes candidatePieces and candidatePockets in step. candidatePieces holds piece
        // indices and candidatePockets holds the pocket index (0..3) each piece is aimed at.
        byte candidateCount = 0;
        byte ownCoins = 0;
        switch (gameMode) {
            case 0:
            case 1:
                // Clears both candidate tables so entries left from an earlier turn cannot be read
                // as candidates.
                for (byte slot = 0; slot < candidatePieces.length; slot++) {
                    candidatePieces[slot] = 0;
                    candidatePockets[slot] = 0;
                }
                // Counts own coins still on the board, but only while piece 1 is on the board.
                // ownCoins == 1 switches the candidate search to a single-target mode that always
                // records piece 1.
                for (int coin = 0; coin < pieceCount; coin++) {
                    if (pieces[1].velocity >= 0 && pieces[coin].type == cpuCoinType && pieces[coin].velocity >= 0) {
                        ownCoins++;
                    }
                }
                // Candidate coins with a free path into the pockets at y = 260
                for (byte side = 0; side < 2; side++) {
                    for (int coin = 0; coin < pieceCount; coin++) {
                        if (pieces[coin].velocity >= 0 && pieces[coin].type == cpuCoinType || cpuCover == -2 && pieces[coin].type == 1) {
                            // Skips a coin that is already in the candidate table, so one coin is
                            // not listed twice.
                            int isNew = 1;
                            for (byte k = 0; k < candidateCount; k++) {
                                if (candidatePieces[k] == coin) {
                                    isNew = 0;
                                    break;
                                }
                            }
                            if (isNew != 0) {
                                int usable = 0;
                                if (side == 0 && pieces[coin].x <= 120 && pieces[coin].y >= 100) {
                                    usable = 1;
                                } else if (side == 1 && pieces[coin].x > 120 && pieces[coin].y >= 100) {
                                    usable = 1;
                                }
                                if (usable != 0) {
                                    int pocketCx = pocketX[side + 2];
                                    int pocketCy = pocketY[side + 2];
                                    // The walk starts at the pocket and moves toward the coin. The
                                    // first piece whose centre comes within two radii of the walk
                                    // is the one that would reach the pocket first.
                                    int angle = getAngle(pocketCx, pocketCy, pieces[coin].x, pieces[coin].y);
                                    int steps = getStepSize(pocketCx, pocketCy, pieces[coin].x, pieces[coin].y, angle);
                                    // Samples every second unit of the line. A narrower gap than
                                    // this between pieces can be missed.
                                    for (int step = 0; step < steps; step += 2) {
                                        // The cos and sin results are shifted right by 14, so they
                                        // are treated as fixed point values scaled by 16384. For
                                        // example, step 10 at 0 degrees gives 10 * 16384 >> 14 =
                                        // 10 pixels.
                                        int px = pocketCx + (step * cos(angle) >> 14);
                                        int py = pocketCy + (step * sin(angle) >> 14);
                                        for (byte other = 1; other < pieceCount; other++) {
                                            if (pieces[other].velocity >= 0) {
                                                int ox = pieces[other].x;
                                                int oy = pieces[other].y;
                                                // With pieceRadius 5 the threshold is 10 * 10 = 100,
                                                // so a centre closer than 10 pixels means the two
                                                // pieces would touch.
                                                if ((px - ox) * (px - ox) + (py - oy) * (py - oy)
                                                        < 2 * pieceRadius * (2 * pieceRadius)) {
                                                    if (pieces[other].type == cpuCoinType || cpuCover == -2 && pieces[other].type == 1) {
                                                        // When only one own coin is left, slot 0 is
                                                        // overwritten with piece 1 instead of a new slot
                                                        // being appended. candidateCount still increases, so
                                                        // later slots can be read as 0 entries.
                                                        if (ownCoins == 1) {
                                                            if (other == 1) {
                                                                candidatePieces[0] = 1;
                                                                candidatePockets[0] = (byte) (side + 2);
                                                                candidateCount++;
                                                            } else {
                                                                candidatePieces[0] = 1;
                                                                candidatePockets[0] = (byte) (side == 1 ? 2 : 3);
                                                                candidateCount++;
                                                            }
                                                        } else {
                                                            // The first own coin met on the path becomes the
                                                            // candidate, which may differ from the coin the
                                                            // search started from. It is dropped if it is
                                                            // already listed.
                                                            if (other != coin) {
                                                                for (byte k = 0; k < candidateCount; k++) {
                                                                    if (candidatePieces[k] == other) {
                                                                        usable = 0;
                                                                        break;
                                                                    }
                                                                }
                                                            }
                                                            if (usable != 0) {
                                                                candidatePieces[candidateCount] = other;
                                                                candidatePockets[candidateCount] = (byte) (side + 2);
                                                                candidateCount++;
                                                            }
                                                        }
                                                    }
                                                    // Setting both counters past their limits ends the
                                                    // inner loops after the first piece found on the
                                                    // path. pieceCount is 20, so 50 is out of range.
                                                    other = 50;
                                                    step = 350;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Direct shot from the baseline onto a candidate
                if (candidateCount > 0) {
                    for (int strikerX = 68; strikerX < 175; strikerX++) {
                        // Allowed striker positions in this scan are x = 68, 80..160 and 172..174.
                        // Every other x is skipped, and isPathClear must also accept the spot.
                        if ((strikerX >= 80 && strikerX <= 160 || strikerX <= 68 || strikerX >= 172) && isPathClear(strikerX, 87)) {
                            int startX = strikerX;
                            for (int candidate = 0; candidate < candidateCount; candidate++) {
                                if (pieces[candidatePieces[candidate]].velocity >= 0 && pieces[candidatePieces[candidate]].y >= 100) {
                                    int pocketAngle = getAngle(pocketX[candidatePockets[candidate]], pocketY[candidatePockets[candidate]], pieces[candidatePieces[candidate]].x, pieces[candidatePieces[candidate]].y);
                                    // The aim point lies (pieceRadius + 5) pixels behind the coin
                                    // on the line from the pocket, so the striker pushes the coin
                                    // toward that pocket. With radius 5 this is 10 pixels.
                                    int hitX = pieces[candidatePieces[candidate]].x + ((pieceRadius + 5) * cos(pocketAngle) >> 14);
                                    int hitY = pieces[candidatePieces[candidate]].y + ((pieceRadius + 5) * sin(pocketAngle) >> 14);
                                    int shotAngle = getAngle(startX, 87, hitX, hitY);
                                    int steps = getStepSize(startX, 87, pieces[candidatePieces[candidate]].x, pieces[candidatePieces[candidate]].y, shotAngle);
                                    // step is incremented both here and in the header, so the walk
                                    // samples steps 1, 3, 5 and so on.
                                    for (int step = 0; step < steps; step++) {
                                        step++;
                                        int px = startX + (step * cos(shotAngle) >> 14);
                                        int py = 87 + (step * sin(shotAngle) >> 14);
                                        for (int other = 1; other < pieceCount; other++) {
                                            if (pieces[other].velocity >= 0) {
                                                int ox = pieces[other].x;
                                                int oy = pieces[other].y;
                                                // Uses the striker radius plus the piece radius, 12
                                                // * 12 = 144 with the current radii, because the
                                                // moving body here is the striker.
                                                if ((px - ox) * (px - ox) + (py - oy) * (py - oy)
                                                        <= (pieceRadius + strikerRadius) * (pieceRadius + strikerRadius)) {
                                                    // The shot counts only when the first piece touched
                                                    // is the chosen candidate itself. Touching any other
                                                    // piece first abandons this striker position for
                                                    // this candidate.
                                                    if ((pieces[other].type == cpuCoinType || cpuCover == -2 && pieces[other].type == 1)
                                                            && other == candidatePieces[candidate]) {
                                                        targetPiece = candidatePieces[candidate];
                                                        targetPocket = candidatePockets[candidate];
                                                        pieces[0].x = strikerX;
                                                        pieces[0].y = 87;
                                                        // Math.abs of nextInt() % 4 is 0..3, so the speed is
                                                        // 12..15 before the final adjustment at the end of
                                                        // the method.
                                                        pieces[0].velocity = 12 + Math.abs(random.nextInt() % 4);
                                                        aimAngle = shotAngle;
                                                        cpuContactX = hitX;
                                                        cpuContactY = hitY;
                                                        // Stores the number of steps to contact, together
                                                        // with the contact point in cpuContactX and cpuContactY.
                                                        contactStep = step;
                                                        aimDirection = candidatePieces[candidate];
                                                        // Setting strikerX to 180 and candidate to 50 ends
                                                        // both outer loops once a shot is chosen.
                                                        strikerX = 180;
                                                        candidate = 50;
                                                    }
                                                    other = 50;
                                                    step = 350;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Combination shot: strike another piece into a candidate
                if (targetPiece == -1 && candidateCount > 0) {
                    int fromY = 87;
                    for (int strikerX = 68; strikerX < 175; strikerX++) {
                        if ((strikerX >= 80 && strikerX <= 160 || strikerX <= 68 || strikerX >= 172) && isPathClear(strikerX, 87)) {
                            int fromX = strikerX;
                            for (int first = 1; first < pieceCount; first++) {
                                if (pieces[first].velocity >= 0) {
                                    fromX = strikerX;
                                    fromY = 87;
                                    int angle = getAngle(fromX, fromY, pieces[first].x, pieces[first].y);
                                    int steps = getStepSize(fromX, fromY, pieces[first].x, pieces[first].y, angle);
                                    for (int step = 0; step < steps; step++) {
                                        int px = fromX + (step * cos(angle) >> 14);
                                        int py = fromY + (step * sin(angle) >> 14);
                                        for (int hit = 1; hit < pieceCount; hit++) {
                                            if (pieces[hit].velocity >= 0) {
                                                int ox = pieces[hit].x;
                                                int oy = pieces[hit].y;
                                                if ((px - ox) * (px - ox) + (py - oy) * (py - oy)
                                                        < (pieceRadius + strikerRadius) * (pieceRadius + strikerRadius)) {
                                                    if (hit == first) {
                                                        for (int candidate = 0; candidate < candidateCount; candidate++) {
                                                            int behind = 0;
                                                            // The hit piece must lie below the striker, and the
                                                            // candidate must lie below the hit piece and no
                                                            // nearer the striker side in x. Only then is the
                                                            // candidate considered to sit behind the hit piece.
                                                            if (pieces[hit].y > pieces[0].y && pieces[candidatePieces[candidate]].y > pieces[hit].y) {
                                                                if (pieces[hit].x < strikerX
                                                                        && pieces[candidatePieces[candidate]].x <= pieces[hit].x) {
                                                                    behind = 1;
                                                                } else if (pieces[hit].x > strikerX
                                                                        && pieces[candidatePieces[candidate]].x >= pieces[hit].x) {
                                                                    behind = 1;
                                                                }
                                                            }
                                                            if (behind != 0) {
                                                                int pocketAngle = getAngle(pocketX[candidatePockets[candidate]], pocketY[candidatePockets[candidate]],
                                                                        pieces[candidatePieces[candidate]].x, pieces[candidatePieces[candidate]].y);
                                                                // Contact point: two radii behind the candidate on
                                                                // the line from its pocket, where the hit piece must
                                                                // arrive to drive the candidate in. With radius 5
                                                                // this is 10 pixels.
                                                                int contactX = pieces[candidatePieces[candidate]].x + (2 * pieceRadius * cos(pocketAngle) >> 14);
                                                                int contactY = pieces[candidatePieces[candidate]].y + (2 * pieceRadius * sin(pocketAngle) >> 14);
                                                                angle = getAngle(contactX, contactY, pieces[hit].x, pieces[hit].y);
                                                                steps = getStepSize(contactX, contactY, pieces[hit].x, pieces[hit].y, angle);
                                                                // fromX and fromY are reused from the outer walk.
                                                                // The walk toward first ends below, and the next
                                                                // first piece is walked from the baseline again.
                                                                fromX = contactX;
                                                                fromY = contactY;
                                                                px = 0;
                                                                py = 0;
                                                                for (int pathStep = 0; pathStep < steps; pathStep++) {
                                                                    px = fromX + (pathStep * cos(angle) >> 14);
                                                                    py = fromY + (pathStep * sin(angle) >> 14);
                                                                    for (byte blocker = 1; blocker < pieceCount; blocker++) {
                                                                        // The candidate itself is excluded, because the walk
                                                                        // starts right beside it.
                                                                        if (pieces[blocker].velocity >= 0 && blocker != candidatePieces[candidate]) {
                                                                            int bx = pieces[blocker].x;
                                                                            int by = pieces[blocker].y;
                                                                            if ((px - bx) * (px - bx)
                                                                                    + (py - by) * (py - by)
                                                                                    <= 2 * pieceRadius * (2 * pieceRadius)) {
                                                                                // The first piece met on the way back from the
                                                                                // contact point must be the hit piece. Any other
                                                                                // piece blocks the combination.
                                                                                if (blocker == hit) {
                                                                                    // Second aim point: one striker-plus-piece radius
                                                                                    // behind the hit piece, on the line it must travel
                                                                                    // along. With radii 5 and 7 this is 12 pixels.
                                                                                    int aimX = pieces[hit].x
                                                                                            + ((pieceRadius + strikerRadius) * cos(angle) >> 14);
                                                                                    int aimY = pieces[hit].y
                                                                                            + ((pieceRadius + strikerRadius) * sin(angle) >> 14);
                                                                                    aimAngle = getAngle(strikerX, 87, aimX, aimY);
                                                                                    steps = getStepSize(strikerX, 87, aimX, aimY, aimAngle);
                                                                                    fromX = aimX;
                                                                                    fromY = aimY;
                                                                                    px = 0;
                                                                                    py = 0;
                                                                                    for (pathStep = 0; pathStep < steps; pathStep++) {
                                                                                        px = fromX + (pathStep * cos(aimAngle) >> 14);
                                                                                        py = fromY + (pathStep * sin(aimAngle) >> 14);
                                                                                        for (int check = 1; check < pieceCount; check++) {
                                                                                            if (pieces[check].velocity >= 0) {
                                                                                                int qx = pieces[check].x;
                                                                                                int qy = pieces[check].y;
                                                                                                if ((px - qx) * (px - qx)
                                                                                                        + (py - qy) * (py - qy)
                                                                                                        <= 2 * pieceRadius * (2 * pieceRadius)) {
                                                                                                    if (check == hit) {
                                                                                                        targetPiece = hit;
                                                                                                        targetPocket = -2;
                                                                                                        pieces[0].x = strikerX;
                                                                                                        // Combination shots get 19..28 before the final
                                                                                                        // adjustment, higher than direct shots because two
                                                                                                        // pieces must move.
                                                                                                        pieces[0].velocity = 19 + Math.abs(random.nextInt() % 10);
                                                                                                        cpuContactX = aimX;
                                                                                                        cpuContactY = aimY;
                                                                                                        contactStep = pathStep;
                                                                                                        aimDirection = (byte) hit;
                                                                                                        // Setting every loop counter out of range ends all
                                                                                                        // the nested loops once a combination is chosen.
                                                                                                        candidate = 300;
                                                                                                        hit = 300;
                                                                                                        first = 300;
                                                                                                        strikerX = 180;
                                                                                                    }
                                                                                                    check = 100;
                                                                                                    pathStep = 300;
                                                                                                    blocker = 100;
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                } else {
                                                                                    blocker = 100;
                                                                                    pathStep = 300;
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                    // Only the first piece met on the striker's line
                                                    // toward first is examined. Whatever happens, the
                                                    // walk stops here.
                                                    hit = 300;
                                                    step = 300;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Candidates for the pockets at y = 59, reached by banking off the edge at y = 260
                if (targetPiece == -1) {
                    // upperCount plays the same role for the tables that candidateCount played in
                    // the first search.
                    byte upperCount = 0;
                    for (byte slot = 0; slot < candidatePieces.length; slot++) {
                        candidatePieces[slot] = 0;
                        candidatePockets[slot] = 0;
                    }
                    for (byte side = 0; side < 2; side++) {
                        for (int coin = 0; coin < pieceCount; coin++) {
                            if (pieces[coin].velocity >= 0 && pieces[coin].type == cpuCoinType || cpuCover == -2 && pieces[coin].type == 1) {
                                int isNew = 1;
                                for (byte k = 0; k < upperCount; k++) {
                                    if (candidatePieces[k] == coin) {
                                        isNew = 0;
                                        break;
                                    }
                                }
                                if (isNew != 0) {
                                    int usable = 0;
                                    if (side == 0 && pieces[coin].x <= 120 && pieces[coin].y <= 100) {
                                        usable = 1;
                                    } else if (side == 1 && pieces[coin].x > 120 && pieces[coin].y <= 100) {
                                        usable = 1;
                                    }
                                    if (usable != 0) {
                                        int pocketCx = pocketX[side];
                                        int pocketCy = pocketY[side];
                                        int angle = getAngle(pocketCx, pocketCy, pieces[coin].x, pieces[coin].y);
                                        int steps = getStepSize(pocketCx, pocketCy, pieces[coin].x, pieces[coin].y, angle);
                                        for (int step = 0; step < steps; step += 2) {
                                            int px = pocketCx + (step * cos(angle) >> 14);
                                            int py = pocketCy + (step * sin(angle) >> 14);
                                            for (byte other = 1; other < pieceCount; other++) {
                                                if (pieces[other].velocity >= 0) {
                                                    int ox = pieces[other].x;
                                                    int oy = pieces[other].y;
                                                    if ((px - ox) * (px - ox) + (py - oy) * (py - oy)
                                                            < 2 * pieceRadius * (2 * pieceRadius)) {
                                                        if (pieces[other].type == cpuCoinType || cpuCover == -2 && pieces[other].type == 1) {
                                                            if (ownCoins == 1) {
                                                                if (other == 1) {
                                                                    candidatePieces[0] = 1;
                                                                    candidatePockets[0] = side;
                                                                    upperCount++;
                                                                } else {
                                                                    candidatePieces[0] = 1;
                                                                    candidatePockets[0] = (byte) (side == 1 ? 0 : 1);
                                                                    upperCount++;
                                                                }
                                                            } else {
                                                                if (other != coin) {
                                                                    for (byte k = 0; k < upperCount; k++) {
                                                                        if (candidatePieces[k] == other) {
                                                                            usable = 0;
                                                                            break;
                                                                        }
                                                                    }
                                                                }
                                                                if (usable != 0) {
                                                                    candidatePieces[upperCount] = other;
                                                                    candidatePockets[upperCount] = side;
                                                                    upperCount++;
                                                                }
                                                            }
                                                        }
                                                        other = 50;
                                                        step = 350;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (targetPiece == -1 && upperCount > 0) {
                        for (int candidate = 0; candidate < upperCount; candidate++) {
                            if (pieces[candidatePieces[candidate]].velocity >= 0 && (pieces[candidatePieces[candidate]].type == cpuCoinType || pieces[candidatePieces[candidate]].type == 1)) {
                                int pocketAngle = getAngle(pocketX[candidatePockets[candidate]], pocketY[candidatePockets[candidate]], pieces[candidatePieces[candidate]].x, pieces[candidatePieces[candidate]].y);
                                getStepSize(pocketX[candidatePockets[candidate]], pocketY[candidatePockets[candidate]], pieces[candidate].x, pieces[candidate].y, pocketAngle);
                                int contactX = pieces[candidatePieces[candidate]].x + ((pieceRadius + pieceRadius) * cos(pocketAngle) >> 14);
                                int contactY = pieces[candidatePieces[candidate]].y + ((pieceRadius + pieceRadius) * sin(pocketAngle) >> 14);
                                // For pocket 1 the striker scans x upward from 68. For pocket 0 it
                                // scans downward from 172, so the first hit found lies toward that
                                // pocket's side.
                                for (int strikerX = candidatePockets[candidate] == 1 ? 68 : 172; candidatePockets[candidate] == 1 && strikerX < 175
                                        || candidatePockets[candidate] == 0 && strikerX > 67; strikerX = candidatePockets[candidate] == 1 ? strikerX + 1 : strikerX - 1) {
                                    if ((strikerX >= 80 && strikerX <= 160 || strikerX <= 68 || strikerX >= 172) && isPathClear(strikerX, 87)) {
                                        for (int bankX = candidatePockets[candidate] == 1 ? 68 : 172; candidatePockets[candidate] == 1 && bankX < 200
                                                || candidatePockets[candidate] == 0 && bankX > 30; bankX = candidatePockets[candidate] == 1 ? bankX + 1 : bankX - 1) {
                                            // Once a target is found (targetPiece > 0), the
                                            // remaining bank positions are skipped.
                                            if (targetPiece <= 0) {
                                                // The striker travels from the baseline down to the
                                                // bank point at y = 260 and back up toward the
                                                // contact point.
                                                int toBank = getAngle(strikerX, 87, bankX, 260);
                                                int fromBank;
                                                // Angle of reflection must match the angle of incidence
                                                if (Math.abs((fromBank = getAngle(bankX, 260, contactX, contactY)) - (360 - toBank)) < 2) {
                                                    int blocked = 0;
                                                    int steps = getStepSize(strikerX, 87, bankX, 260, toBank);
                                                    // Checks the leg to the bank point. Any piece within
                                                    // 12 pixels of that leg blocks the shot.
                                                    for (int step = 0; step < steps; step += 2) {
                                                        int px = strikerX + (step * cos(toBank) >> 14);
                                                        int py = 87 + (step * sin(toBank) >> 14);
                                                        for (byte other = 1; other < pieceCount; other++) {
                                                            if (pieces[other].velocity >= 0) {
                                                                int ox = pieces[other].x;
                                                                int oy = pieces[other].y;
                                                                if ((px - ox) * (px - ox) + (py - oy) * (py - oy)
                                                                        <= (pieceRadius + strikerRadius) * (pieceRadius + strikerRadius)) {
                                                                    other = 50;
                                                                    step = 350;
                                                                    blocked = 1;
                                                                }
                                                            }
                                                        }
                                                    }
                                                    if (blocked == 0) {
                                                        // The return leg reuses toBank to size its walk but
                                                        // steps along fromBank.
                                                        int returnSteps = getStepSize(bankX, 260, contactX, contactY, toBank);
                                                        for (int step = 0; step < returnSteps; step += 2) {
                                                            int px = bankX + (step * cos(fromBank) >> 14);
                                                            int py = 260 + (step * sin(fromBank) >> 14);
                                                            for (byte other = 1; other < pieceCount; other++) {
                                                                if (pieces[other].velocity >= 0) {
                                                                    int ox = pieces[other].x;
                                                                    int oy = pieces[other].y;
                                                                    if ((px - ox) * (px - ox)
                                                                            + (py - oy) * (py - oy)
                                                                            <= (pieceRadius + strikerRadius) * (pieceRadius + strikerRadius)) {
                                                                        // Any piece reached on the return leg records this
                                                                        // striker position and angle, even when that piece
                                                                        // is not the candidate. This leaves a fallback shot.
                                                                        pieces[0].x = strikerX;
                                                                        targetPocket = candidatePockets[candidate];
                                                                        aimAngle = toBank;
                                                                        if (other == candidatePieces[candidate]) {
                                                                            pieces[0].x = strikerX;
                                                                            targetPiece = candidatePieces[candidate];
                                                                            targetPocket = candidatePockets[candidate];
                                                                            aimAngle = toBank;
                                                                            // Bank shots get 24..28 before the final adjustment,
                                                                            // because the path is longer.
                                                                            pieces[0].velocity = 24 + Math.abs(random.nextInt() % 5);
                                                                            // Moves both scan variables past their end
                                                                            // conditions so the bank and striker loops stop.
                                                                            strikerX = candidatePockets[candidate] == 0 ? 10 : 180;
                                                                            bankX = candidatePockets[candidate] == 0 ? 10 : 180;
                                                                        }
                                                                        other = 50;
                                                                        step = 350;
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                // Stops scanning further candidates once one has produced a
                                // target.
                                if (targetPiece > 0) {
                                    candidate = 100;
                                }
                            }
                        }
                    }
                    if (targetPiece == -1) {
                        if (upperCount == 0) {
                            // No candidate had a clear pocket line, so every own coin at y < 100
                            // is listed twice, once for each upper pocket.
                            for (int coin = 0; coin < pieceCount; coin++) {
                                if (pieces[coin].velocity >= 0 && pieces[coin].y < 100 && (pieces[coin].type == 1 || pieces[coin].type == cpuCoinType)) {
                                    // In single-coin mode piece 1 is listed for both pockets, once
                                    // for each coin found.
                                    if (ownCoins == 1 && pieces[1].velocity >= 0) {
                                        candidatePieces[upperCount] = 1;
                                        candidatePieces[upperCount + 1] = 1;
                                        if (pieces[1].x <= 120) {
                                            candidatePockets[upperCount] = 0;
                                            candidatePockets[upperCount + 1] = 1;
                                        } else {
                                            candidatePockets[upperCount + 1] = 1;
                                            candidatePockets[upperCount] = 0;
                                        }
                                        upperCount += 2;
                                    } else if (upperCount < candidatePieces.length) {
                                        candidatePieces[upperCount] = (byte) coin;
                                        candidatePieces[upperCount + 1] = (byte) coin;
                                        if (pieces[coin].x <= 120) {
                                            candidatePockets[upperCount] = 0;
                                            candidatePockets[upperCount + 1] = 1;
                                        } else {
                                            candidatePockets[upperCount + 1] = 1;
                                            candidatePockets[upperCount] = 0;
                                        }
                                        upperCount += 2;
                                    }
                                }
                            }
                        }
                        for (int candidate = 0; candidate < upperCount; candidate++) {
                            if (pieces[candidatePieces[candidate]].velocity >= 0 && pieces[candidatePieces[candidate]].type == cpuCoinType) {
                                int pocketAngle = getAngle(pocketX[candidatePockets[candidate]], pocketY[candidatePockets[candidate]], pieces[candidatePieces[candidate]].x, pieces[candidatePieces[candidate]].y);
                                getStepSize(pocketX[candidatePockets[candidate]], pocketY[candidatePockets[candidate]], pieces[candidate].x, pieces[candidate].y, pocketAngle);
                                // The contact offset here is 1 * cos >> 14, which is at most 1
                                // pixel. The striker aims almost at the coin's centre.
                                int contactX = pieces[candidatePieces[candidate]].x + (1 * cos(pocketAngle) >> 14);
                                int contactY = pieces[candidatePieces[candidate]].y + (1 * sin(pocketAngle) >> 14);
                                // For pocket 0 the striker scans rightward from 68 and stops 10
                                // pixels past the coin. For pocket 1 it scans leftward from 172
                                // and stops 10 pixels short of it.
                                for (int strikerX = candidatePockets[candidate] == 0 ? 68 : 172; candidatePockets[candidate] == 0 && strikerX < pieces[candidatePieces[candidate]].x + 10
                                        || candidatePockets[candidate] == 1 && strikerX > pieces[candidatePieces[candidate]].x - 10; strikerX = candidatePockets[candidate] == 0 ? strikerX + 1 : strikerX - 1) {
                                    if ((strikerX >= 80 && strikerX <= 160 || strikerX <= 68 || strikerX >= 172) && isPathClear(strikerX, 87)) {
                                        for (int bankX = candidatePockets[candidate] == 0 ? 68 : 172; candidatePockets[candidate] == 0 && bankX < pieces[candidatePieces[candidate]].x + 10
                                                || candidatePockets[candidate] == 1 && bankX > pieces[candidatePieces[candidate]].x - 10; bankX = candidatePockets[candidate] == 0 ? bankX + 1
                                                : bankX - 1) {
                                            if (targetPiece <= 0) {
                                                int toBank = getAngle(strikerX, 87, bankX, 260);
                                                int fromBank;
                                                if (Math.abs((fromBank = getAngle(bankX, 260, contactX, contactY)) - (360 - toBank)) < 2) {
                                                    int blocked = 0;
                                                    int steps = getStepSize(strikerX, 87, bankX, 260, toBank);
                                                    for (int step = 0; step < steps; step += 2) {
                                                        int px = strikerX + (step * cos(toBank) >> 14);
                                                        int py = 87 + (step * sin(toBank) >> 14);
                                                        for (byte other = 1; other < pieceCount; other++) {
                                                            if (pieces[other].velocity >= 0) {
                                                                int ox = pieces[other].x;
                                                                int oy = pieces[other].y;
                                                                if ((px - ox) * (px - ox) + (py - oy) * (py - oy)
                                                                        <= (pieceRadius + strikerRadius) * (pieceRadius + strikerRadius)) {
                                                                    other = 50;
                                                                    step = 350;
                                                                    blocked = 1;
                                                                }
                                                            }
                                                        }
                                                    }
                                                    if (blocked == 0) {
                                                        int returnSteps = getStepSize(bankX, 260, contactX, contactY, toBank);
                                                        for (int step = 0; step < returnSteps; step += 2) {
                                                            int px = bankX + (step * cos(fromBank) >> 14);
                                                            int py = 260 + (step * sin(fromBank) >> 14);
                                                            for (byte other = 1; other < pieceCount; other++) {
                                                                if (pieces[other].velocity >= 0) {
                                                                    int ox = pieces[other].x;
                                                                    int oy = pieces[other].y;
                                                                    if ((px - ox) * (px - ox)
                                                                            + (py - oy) * (py - oy)
                                                                            <= (pieceRadius + strikerRadius) * (pieceRadius + strikerRadius)) {
                                                                        // Keeps only the first fallback position. Later ones
                                                                        // do not overwrite it while targetPocket is already
                                                                        // set.
                                                                        if (targetPocket < 0) {
                                                                            pieces[0].x = strikerX;
                                                                            targetPocket = candidatePockets[candidate];
                                                                            aimAngle = toBank;
                                                                        }
                                                                        if (other == candidatePieces[candidate]) {
                                                                            pieces[0].x = strikerX;
                                                                            targetPiece = candidatePieces[candidate];
                                                                            targetPocket = candidatePockets[candidate];
                                                                            aimAngle = toBank;
                                                                            pieces[0].velocity = 24 + Math.abs(random.nextInt() % 4);
                                                                            // Moves the scan variables 15 pixels past the coin,
                                                                            // beyond the loop limit of 10, which ends both
                                                                            // loops.
                                                                            strikerX = candidatePockets[candidate] == 1 ? pieces[candidatePieces[candidate]].x - 15
                                                                                    : pieces[candidatePieces[candidate]].x + 15;
                                                                            bankX = candidatePockets[candidate] == 1 ? pieces[candidatePieces[candidate]].x - 15
                                                                                    : pieces[candidatePieces[candidate]].x + 15;
                                                                        }
                                                                        other = 50;
                                                                        step = 350;
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                if (targetPiece > 0) {
                                    candidate = 100;
                                }
                            }
                        }
                    }
                }
                // Any shot from the baseline that reaches one of the own coins
                if (targetPiece == -1) {
                    for (int strikerX = cpuChoice == 0 ? 80 : 160; cpuChoice == 0 && strikerX <= 175 || cpuChoice == 1 && strikerX >= 68; strikerX = cpuChoice == 0 ? strikerX + 1
                            : strikerX - 1) {
                        if ((strikerX >= 80 && strikerX <= 160 || strikerX <= 68 || strikerX >= 172) && isPathClear(strikerX, 87)) {
                            int startX = strikerX;
                            for (int coin = 1; coin < pieceCount; coin++) {
                                if (pieces[coin].velocity >= 0 && pieces[coin].y >= 100 && (pieces[coin].type == 1 || pieces[coin].type == cpuCoinType)) {
                                    int angle = getAngle(startX, 87, pieces[coin].x, pieces[coin].y);
                                    // Re-aims at a point 1 pixel beyond the coin centre along the
                                    // same line. This changes the angle by at most about a degree.
                                    int shotAngle = getAngle(startX, 87, pieces[coin].x + (1 * cos(angle) >> 14), pieces[coin].y + (1 * sin(angle) >> 14));
                                    int steps = getStepSize(startX, 87, pieces[coin].x, pieces[coin].y, shotAngle);
                                    for (int step = 0; step < steps; step++) {
                                        step++;
                                        int px = startX + (step * cos(shotAngle) >> 14);
                                        int py = 87 + (step * sin(shotAngle) >> 14);
                                        for (int hit = 1; hit < pieceCount; hit++) {
                                            if (pieces[hit].velocity >= 0) {
                                                int ox = pieces[hit].x;
                                                int oy = pieces[hit].y;
                                                // Only coins and piece type 1 stop the walk here.
                                                // Other piece types are passed through.
                                                if ((px - ox) * (px - ox) + (py - oy) * (py - oy)
                                                        <= (pieceRadius + strikerRadius) * (pieceRadius + strikerRadius)
                                                        && (pieces[hit].type == cpuCoinType || pieces[hit].type == 1)) {
                                                    if (pieces[hit].type == cpuCoinType || cpuCover == -2 && pieces[hit].type == 1) {
                                                        if (ownCoins == 1) {
                                                            if (hit == 1) {
                                                                targetPiece = hit;
                                                                if (pieces[hit].x <= 120) {
                                                                    targetPocket = 2;
                                                                } else {
                                                                    targetPocket = 3;
                                                                }
                                                                pieces[0].x = strikerX;
                                                                aimAngle = shotAngle;
                                                                pieces[0].y = 87;
                                                                aimDirection = -1;
                                                                if (cpuChoice == 0) {
                                                                    // Moves strikerX past the scan limit for the current
                                                                    // direction so the scan ends.
                                                                    strikerX = 180;
                                                                } else {
                                                                    strikerX = 40;
                                                                }
                                                                coin = 50;
                                                            } else {
                                                                targetPiece = 1;
                                                                if (pieces[hit].x <= 120) {
                                                                    targetPocket = 3;
                                                                } else {
                                                                    targetPocket = 2;
                                                                }
                                                                pieces[0].x = strikerX;
                                                                aimAngle = shotAngle;
                                                                pieces[0].y = 87;
                                                                aimDirection = -1;
                                                                if (cpuChoice == 0) {
                                                                    strikerX = 180;
                                                                } else {
                                                                    strikerX = 40;
                                                                }
                                                                coin = 50;
                                                            }
                                                        } else {
                                                            targetPiece = hit;
                                                            if (pieces[hit].x <= 120) {
                                                                targetPocket = 2;
                                                            } else {
                                                                targetPocket = 3;
                                                            }
                                                            pieces[0].x = strikerX;
                                                            aimAngle = shotAngle;
                                                            pieces[0].y = 87;
                                                            aimDirection = -1;
                                                            if (cpuChoice == 0) {
                                                                strikerX = 180;
                                                            } else {
                                                                strikerX = 40;
                                                            }
                                                            coin = 50;
                                                        }
                                                    }
                                                    // The first own-coin contact on the walk ends that
                                                    // walk, whether or not it was accepted.
                                                    hit = 50;
                                                    step = 350;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Trace a 45 (or 135) degree line from a coin back to the baseline
                if (targetPiece == -1 && (targetPocket != 0 && targetPocket != 1)) {
                    for (int coin = 0; coin < pieceCount; coin++) {
                        if (pieces[coin].velocity >= 0 && pieces[coin].y <= 100 && (pieces[coin].type == cpuCoinType || pieces[coin].type == 1)) {
                            int shotAngle = 45;
                            int startX = pieces[coin].x;
                            int startY = pieces[coin].y;
                            for (int step = 0; step < 250; step++) {
                                int px = startX + (step * cos(shotAngle) >> 14);
                                int py;
                                // Once the line passes below the baseline no further point can
                                // land on it.
                                if ((py = startY + (step * sin(shotAngle) >> 14)) > 87) {
                                    break;
                                }
                                // Takes a baseline spot by the spot rules, or an end spot, 68 or 172.
                                if (py == 87
                                        && (px >= 80 && px <= 160 || px == 68 || px == 172)
                                        && isPathClear(px, 87)) {
                                    pieces[0].x = px;
                                    pieces[0].y = py;
                                    // targetPocket 4 marks the trace fallback, which selects speed
                                    // 24..27 further below.
                                    targetPocket = 4;
                                    aimAngle = shotAngle;
                                    coin = 20;
                                    step = 260;
                                } else if (py == 87) {
                                    if (shotAngle == 135) {
                                        step = 260;
                                    } else {
                                        step = 0;
                                    }
                                    shotAngle = 135;
                                }
                            }
                        }
                    }
                }
                break;
            // Mode 2 repeats the same search order, but treats types 2 and 3 as own coins instead
            // of cpuCoinType.
            case 2:
                for (byte slot = 0; slot < candidatePieces.length; slot++) {
                    candidatePieces[slot] = 0;
                    candidatePockets[slot] = 0;
                }
                for (int coin = 0; coin < pieceCount; coin++) {
                    // Counts coins of type 2 and 3 while piece 1 is on the board. As in modes 0
                    // and 1, ownCoins == 1 selects single-target mode.
                    if (pieces[1].velocity >= 0 && (pieces[coin].type == 2 || pieces[coin].type == 3) && pieces[coin].velocity >= 0) {
                        ownCoins++;
                    }
                }
                // Candidate coins with a free path into the pockets at y = 260
                for (byte side = 0; side < 2; side++) {
                    for (int coin = 0; coin < pieceCount; coin++) {
                        if (pieces[coin].velocity >= 0 && (pieces[coin].type == 2 || pieces[coin].type == 3 || cpuCover == -2 && pieces[coin].type == 1)) {
                            int isNew = 1;
                            for (byte k = 0; k < candidateCount; k++) {
                                if (candidatePieces[k] == coin) {
                                    isNew = 0;
                                    break;
                                }
                            }
                            if (isNew != 0) {
                                int usable = 0;
                                if (side == 0 && pieces[coin].x <= 120 && pieces[coin].y >= 100) {
                                    usable = 1;
                                } else if (side == 1 && pieces[coin].x > 120 && pieces[coin].y >= 100) {
                                    usable = 1;
                                }
                                if (usable != 0) {
                                    int pocketCx = pocketX[side + 2];
                                    int pocketCy = pocketY[side + 2];
                                    int angle = getAngle(pocketCx, pocketCy, pieces[coin].x, pieces[coin].y);
                                    int steps = getStepSize(pocketCx, pocketCy, pieces[coin].x, pieces[coin].y, angle);
                                    for (int step = 0; step < steps; step += 2) {
                                        int px = pocketCx + (step * cos(angle) >> 14);
                                        int py = pocketCy + (step * sin(angle) >> 14);
                                        for (byte other = 1; other < pieceCount; other++) {
                                            if (pieces[other].velocity >= 0) {
                                                int ox = pieces[other].x;
                                                int oy = pieces[other].y;
                                                if ((px - ox) * (px - ox) + (py - oy) * (py - oy)
                                                        < 2 * pieceRadius * (2 * pieceRadius)) {
                                                    if (pieces[other].type == 2 || pieces[other].type == 3 || cpuCover == -2 && pieces[other].type == 1) {
                                                        if (ownCoins == 1) {
                                                            if (other == 1) {
                                                                candidatePieces[0] = 1;
                                                                candidatePockets[0] = (byte) (side + 2);
                                                                candidateCount++;
                                                            } else {
                                                                candidatePieces[0] = 1;
                                                                candidatePockets[0] = (byte) (side == 1 ? 2 : 3);
                                                                candidateCount++;
                                                            }
                                                        } else {
                                                            if (other != coin) {
                                                                for (byte k = 0; k < candidateCount; k++) {
                                                                    if (candidatePieces[k] == other) {
                                                                        usable = 0;
                                                                        break;
                                                                    }
                                                                }
                                                            }
                                                            if (usable != 0) {
                                                                candidatePieces[candidateCount] = other;
                                                                candidatePockets[candidateCount] = (byte) (side + 2);
                                                                candidateCount++;
                                                            }
                                                        }
                                                    }
                                                    other = 50;
                                                    step = 350;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Direct shot from the baseline onto a candidate
                if (candidateCount > 0) {
                    for (int strikerX = 68; strikerX < 175; strikerX++) {
                        if ((strikerX >= 80 && strikerX <= 160 || strikerX <= 68 || strikerX >= 172) && isPathClear(strikerX, 87)) {
                            int startX = strikerX;
                            for (int candidate = 0; candidate < candidateCount; candidate++) {
                                if (pieces[candidatePieces[candidate]].velocity >= 0 && pieces[candidatePieces[candidate]].y >= 100) {
                                    int pocketAngle = getAngle(pocketX[candidatePockets[candidate]], pocketY[candidatePockets[candidate]], pieces[candidatePieces[candidate]].x, pieces[candidatePieces[candidate]].y);
                                    // Here the aim point is two piece radii behind the coin (10
                                    // pixels), where modes 0 and 1 use pieceRadius + 5.
                                    int hitX = pieces[candidatePieces[candidate]].x + ((pieceRadius + pieceRadius) * cos(pocketAngle) >> 14);
                                    int hitY = pieces[candidatePieces[candidate]].y + ((pieceRadius + pieceRadius) * sin(pocketAngle) >> 14);
                                    int shotAngle = getAngle(startX, 87, hitX, hitY);
                                    int steps = getStepSize(startX, 87, pieces[candidatePieces[candidate]].x, pieces[candidatePieces[candidate]].y, shotAngle);
                                    for (int step = 0; step < steps; step++) {
                                        step++;
                                        int px = startX + (step * cos(shotAngle) >> 14);
                                        int py = 87 + (step * sin(shotAngle) >> 14);
                                        for (int other = 1; other < pieceCount; other++) {
                                            if (pieces[other].velocity >= 0) {
                                                int ox = pieces[other].x;
                                                int oy = pieces[other].y;
                                                if ((px - ox) * (px - ox) + (py - oy) * (py - oy)
                                                        <= (pieceRadius + strikerRadius) * (pieceRadius + strikerRadius)) {
                                                    if ((pieces[other].type == 2 || pieces[other].type == 3
                                                            || cpuCover == -2 && pieces[other].type == 1) && other == candidatePieces[candidate]) {
                                                        targetPiece = candidatePieces[candidate];
                                                        targetPocket = candidatePockets[candidate];
                                                        pieces[0].x = strikerX;
                                                        pieces[0].y = 87;
                                                        pieces[0].velocity = 12 + Math.abs(random.nextInt() % 4);
                                                        aimAngle = shotAngle;
                                                        cpuContactX = hitX;
                                                        cpuContactY = hitY;
                                                        contactStep = step;
                                                        aimDirection = candidatePieces[candidate];
                                                        strikerX = 180;
                                                        candidate = 50;
                                                    }
                                                    other = 50;
                                                    step = 350;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Combination shot: strike another piece into a candidate
                if (targetPiece == -1 && candidateCount > 0) {
                    int fromY = 87;
                    for (int strikerX = 68; strikerX < 175; strikerX++) {
                        if ((strikerX >= 80 && strikerX <= 160 || strikerX <= 68 || strikerX >= 172) && isPathClear(strikerX, 87)) {
                            int fromX = strikerX;
                            for (int first = 1; first < pieceCount; first++) {
                                if (pieces[first].velocity >= 0) {
                                    fromX = strikerX;
                                    fromY = 87;
                                    int angle = getAngle(fromX, fromY, pieces[first].x, pieces[first].y);
                                    int steps = getStepSize(fromX, fromY, pieces[first].x, pieces[first].y, angle);
                                    // Unlike modes 0 and 1, this walk samples every second step.
                                    for (int step = 0; step < steps; step += 2) {
                                        int px = fromX + (step * cos(angle) >> 14);
                                        int py = fromY + (step * sin(angle) >> 14);
                                        for (int hit = 1; hit < pieceCount; hit++) {
                                            if (pieces[hit].velocity >= 0) {
                                                int ox = pieces[hit].x;
                                                int oy = pieces[hit].y;
                                                if ((px - ox) * (px - ox) + (py - oy) * (py - oy)
                                                        < (pieceRadius + strikerRadius) * (pieceRadius + strikerRadius)) {
                                                    if (hit == first) {
                                                        for (int candidate = 0; candidate < candidateCount; candidate++) {
                                                            int behind = 0;
                                                            if (pieces[hit].y > pieces[0].y && pieces[candidatePieces[candidate]].y > pieces[hit].y) {
                                                                if (pieces[hit].x < strikerX
                                                                        && pieces[candidatePieces[candidate]].x <= pieces[hit].x) {
                                                                    behind = 1;
                                                                } else if (pieces[hit].x > strikerX
                                                                        && pieces[candidatePieces[candidate]].x >= pieces[hit].x) {
                                                                    behind = 1;
                                                                }
                                                            }
                                                            if (behind != 0) {
                                                                int pocketAngle = getAngle(pocketX[candidatePockets[candidate]], pocketY[candidatePockets[candidate]],
                                                                        pieces[candidatePieces[candidate]].x, pieces[candidatePieces[candidate]].y);
                                                                int contactX = pieces[candidatePieces[candidate]].x + (2 * pieceRadius * cos(pocketAngle) >> 14);
                                                                int contactY = pieces[candidatePieces[candidate]].y + (2 * pieceRadius * sin(pocketAngle) >> 14);
                                                                angle = getAngle(contactX, contactY, pieces[hit].x, pieces[hit].y);
                                                                steps = getStepSize(contactX, contactY, pieces[hit].x, pieces[hit].y, angle);
                                                                fromX = contactX;
                                                                fromY = contactY;
                                                                px = 0;
                                                                py = 0;
                                                                for (int pathStep = 0; pathStep < steps; pathStep++) {
                                                                    px = fromX + (pathStep * cos(angle) >> 14);
                                                                    py = fromY + (pathStep * sin(angle) >> 14);
                                                                    for (byte blocker = 1; blocker < pieceCount; blocker++) {
                                                                        if (pieces[blocker].velocity >= 0 && blocker != candidatePieces[candidate]) {
                                                                            int bx = pieces[blocker].x;
                                                                            int by = pieces[blocker].y;
                                                                            if ((px - bx) * (px - bx)
                                                                                    + (py - by) * (py - by)
                                                                                    <= 2 * pieceRadius * (2 * pieceRadius)) {
                                                                                if (blocker == hit) {
                                                                                    int aimX = pieces[hit].x
                                                                                            + ((pieceRadius + strikerRadius) * cos(angle) >> 14);
                                                                                    int aimY = pieces[hit].y
                                                                                            + ((pieceRadius + strikerRadius) * sin(angle) >> 14);
                                                                                    aimAngle = getAngle(strikerX, 87, aimX, aimY);
                                                                                    steps = getStepSize(strikerX, 87, aimX, aimY, aimAngle);
                                                                                    fromX = aimX;
                                                                                    fromY = aimY;
                                                                                    px = 0;
                                                                                    py = 0;
                                                                                    for (pathStep = 0; pathStep < steps; pathStep++) {
                                                                                        px = fromX + (pathStep * cos(aimAngle) >> 14);
                                                                                        py = fromY + (pathStep * sin(aimAngle) >> 14);
                                                                                        for (int check = 1; check < pieceCount; check++) {
                                                                                            if (pieces[check].velocity >= 0) {
                                                                                                int qx = pieces[check].x;
                                                                                                int qy = pieces[check].y;
                                                                                                if ((px - qx) * (px - qx)
                                                                                                        + (py - qy) * (py - qy)
                                                                                                        <= 2 * pieceRadius * (2 * pieceRadius)) {
                                                                                                    if (check == hit) {
                                                                                                        targetPiece = hit;
                                                                                                        targetPocket = -2;
                                                                                                        pieces[0].x = strikerX;
                                                                                                        // Combination speed here is 19..22 before the final
                                                                                                        // adjustment.
                                                                                                        pieces[0].velocity = 19 + Math.abs(random.nextInt() % 4);
                                                                                                        cpuContactX = aimX;
                                                                                                        cpuContactY = aimY;
                                                                                                        aimDirection = (byte) hit;
                                                                                                        contactStep = pathStep;
                                                                                                        candidate = 300;
                                                                                                        hit = 300;
                                                                                                        first = 300;
                                                                                                        strikerX = 180;
                                                                                                    }
                                                                                                    check = 100;
                                                                                                    pathStep = 300;
                                                                                                    blocker = 100;
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                } else {
                                                                                    blocker = 100;
                                                                                    pathStep = 300;
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                    hit = 300;
                                                    step = 300;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Candidates for the pockets at y = 59, reached by banking off the edge at y = 260
                if (targetPiece == -1) {
                    byte upperCount = 0;
                    for (byte slot = 0; slot < candidatePieces.length; slot++) {
                        candidatePieces[slot] = 0;
                        candidatePockets[slot] = 0;
                    }
                    for (byte side = 0; side < 2; side++) {
                        for (int coin = 0; coin < pieceCount; coin++) {
                            if (pieces[coin].velocity >= 0 && (pieces[coin].type == 2 || pieces[coin].type == 3) || cpuCover == -2 && pieces[coin].type == 1) {
                                int isNew = 1;
                                for (byte k = 0; k < upperCount; k++) {
                                    if (candidatePieces[k] == coin) {
                                        isNew = 0;
                                        break;
                                    }
                                }
                                if (isNew != 0) {
                                    int usable = 0;
                                    if (side == 0 && pieces[coin].x <= 120 && pieces[coin].y <= 100) {
                                        usable = 1;
                                    } else if (side == 1 && pieces[coin].x > 120 && pieces[coin].y <= 100) {
                                        usable = 1;
                                    }
                                    if (usable != 0) {
                                        int pocketCx = pocketX[side];
                                        int pocketCy = pocketY[side];
                                        int angle = getAngle(pocketCx, pocketCy, pieces[coin].x, pieces[coin].y);
                                        int steps = getStepSize(pocketCx, pocketCy, pieces[coin].x, pieces[coin].y, angle);
                                        for (int step = 0; step < steps; step += 2) {
                                            int px = pocketCx + (step * cos(angle) >> 14);
                                            int py = pocketCy + (step * sin(angle) >> 14);
                                            for (byte other = 1; other < pieceCount; other++) {
                                                if (pieces[other].velocity >= 0) {
                                                    int ox = pieces[other].x;
                                                    int oy = pieces[other].y;
                                                    if ((px - ox) * (px - ox) + (py - oy) * (py - oy)
                                                            < 2 * pieceRadius * (2 * pieceRadius)) {
                                                        if (pieces[other].type == 2 || pieces[other].type == 3
                                                                || cpuCover == -2 && pieces[other].type == 1) {
                                                            if (ownCoins == 1) {
                                                                if (other == 1) {
                                                                    candidatePieces[0] = 1;
                                                                    candidatePockets[0] = side;
                                                                    upperCount++;
                                                                } else {
                                                                    candidatePieces[0] = 1;
                                                                    candidatePockets[0] = (byte) (side == 1 ? 0 : 1);
                                                                    upperCount++;
                                                                }
                                                            } else {
                                                                if (other != coin) {
                                                                    for (byte k = 0; k < upperCount; k++) {
                                                                        if (candidatePieces[k] == other) {
                                                                            usable = 0;
                                                                            break;
                                                                        }
                                                                    }
                                                                }
                                                                if (usable != 0) {
                                                                    candidatePieces[upperCount] = other;
                                                                    candidatePockets[upperCount] = side;
                                                                    upperCount++;
                                                                }
                                                            }
                                                        }
                                                        other = 50;
                                                        step = 350;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (targetPiece == -1 && upperCount > 0) {
                        for (int candidate = 0; candidate < upperCount; candidate++) {
                            if (pieces[candidatePieces[candidate]].velocity >= 0
                                    && (pieces[candidatePieces[candidate]].type == 2 || pieces[candidatePieces[candidate]].type == 3 || pieces[candidatePieces[candidate]].type == 1)) {
                                int pocketAngle = getAngle(pocketX[candidatePockets[candidate]], pocketY[candidatePockets[candidate]], pieces[candidatePieces[candidate]].x, pieces[candidatePieces[candidate]].y);
                                getStepSize(pocketX[candidatePockets[candidate]], pocketY[candidatePockets[candidate]], pieces[candidate].x, pieces[candidate].y, pocketAngle);
                                int contactX = pieces[candidatePieces[candidate]].x + ((pieceRadius + pieceRadius) * cos(pocketAngle) >> 14);
                                int contactY = pieces[candidatePieces[candidate]].y + ((pieceRadius + pieceRadius) * sin(pocketAngle) >> 14);
                                for (int strikerX = candidatePockets[candidate] == 1 ? 68 : 172; candidatePockets[candidate] == 1 && strikerX < 175
                                        || candidatePockets[candidate] == 0 && strikerX > 67; strikerX = candidatePockets[candidate] == 1 ? strikerX + 1 : strikerX - 1) {
                                    if ((strikerX >= 80 && strikerX <= 160 || strikerX <= 68 || strikerX >= 172) && isPathClear(strikerX, 87)) {
                                        for (int bankX = candidatePockets[candidate] == 1 ? 68 : 172; candidatePockets[candidate] == 1 && bankX < 200
                                                || candidatePockets[candidate] == 0 && bankX > 30; bankX = candidatePockets[candidate] == 1 ? bankX + 1 : bankX - 1) {
                                            if (targetPiece <= 0) {
                                                int toBank = getAngle(strikerX, 87, bankX, 260);
                                                int fromBank;
                                                // Angle of reflection must match the angle of incidence
                                                if (Math.abs((fromBank = getAngle(bankX, 260, contactX, contactY)) - (360 - toBank)) < 2) {
                                                    int blocked = 0;
                                                    int steps = getStepSize(strikerX, 87, bankX, 260, toBank);
                                                    for (int step = 0; step < steps; step += 2) {
                                                        int px = strikerX + (step * cos(toBank) >> 14);
                                                        int py = 87 + (step * sin(toBank) >> 14);
                                                        for (byte other = 1; other < pieceCount; other++) {
                                                            if (pieces[other].velocity >= 0) {
                                                                int ox = pieces[other].x;
                                                                int oy = pieces[other].y;
                                                                if ((px - ox) * (px - ox) + (py - oy) * (py - oy)
                                                                        <= (pieceRadius + strikerRadius) * (pieceRadius + strikerRadius)) {
                                                                    other = 50;
                                                                    step = 350;
                                                                    blocked = 1;
                                                                }
                                                            }
                                                        }
                                                    }
                                                    if (blocked == 0) {
                                                        int returnSteps = getStepSize(bankX, 260, contactX, contactY, toBank);
                                                        for (int step = 0; step < returnSteps; step += 2) {
                                                            int px = bankX + (step * cos(fromBank) >> 14);
                                                            int py = 260 + (step * sin(fromBank) >> 14);
                                                            for (byte other = 1; other < pieceCount; other++) {
                                                                if (pieces[other].velocity >= 0) {
                                                                    int ox = pieces[other].x;
                                                                    int oy = pieces[other].y;
                                                                    if ((px - ox) * (px - ox)
                                                                            + (py - oy) * (py - oy)
                                                                            <= (pieceRadius + strikerRadius) * (pieceRadius + strikerRadius)) {
                                                                        pieces[0].x = strikerX;
                                                                        targetPocket = candidatePockets[candidate];
                                                                        aimAngle = toBank;
                                                                        if (other == candidatePieces[candidate]) {
                                                                            pieces[0].x = strikerX;
                                                                            targetPiece = candidatePieces[candidate];
                                                                            targetPocket = candidatePockets[candidate];
                                                                            aimAngle = toBank;
                                                                            pieces[0].velocity = 24 + Math.abs(random.nextInt() % 4);
                                                                            strikerX = candidatePockets[candidate] == 0 ? 10 : 180;
                                                                            bankX = candidatePockets[candidate] == 0 ? 10 : 180;
                                                                        }
                                                                        other = 50;
                                                                        step = 350;
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                if (targetPiece > 0) {
                                    candidate = 100;
                                }
                            }
                        }
                    }
                    if (targetPiece == -1) {
                        if (upperCount == 0) {
                            for (int coin = 0; coin < pieceCount; coin++) {
                                if (pieces[coin].velocity >= 0 && pieces[coin].y < 100
                                        && (pieces[coin].type == 1 || pieces[coin].type == 2 || pieces[coin].type == 3)) {
                                    if (ownCoins == 1 && pieces[1].velocity >= 0) {
                                        candidatePieces[upperCount] = 1;
                                        candidatePieces[upperCount + 1] = 1;
                                        if (pieces[1].x <= 120) {
                                            candidatePockets[upperCount] = 0;
                                            candidatePockets[upperCount + 1] = 1;
                                        } else {
                                            candidatePockets[upperCount + 1] = 1;
                                            candidatePockets[upperCount] = 0;
                                        }
                                        upperCount += 2;
                                    } else if (upperCount < 20) {
                                        candidatePieces[upperCount] = (byte) coin;
                                        candidatePieces[upperCount + 1] = (byte) coin;
                                        if (pieces[coin].x <= 120) {
                                            candidatePockets[upperCount] = 0;
                                            candidatePockets[upperCount + 1] = 1;
                                        } else {
                                            candidatePockets[upperCount + 1] = 1;
                                            candidatePockets[upperCount] = 0;
                                        }
                                        upperCount += 2;
                                    }
                                }
                            }
                        }
                        for (int candidate = 0; candidate < upperCount; candidate++) {
                            if (pieces[candidatePieces[candidate]].velocity >= 0
                                    && (pieces[candidatePieces[candidate]].type == 2 || pieces[candidatePieces[candidate]].type == 3 || pieces[candidatePieces[candidate]].type == 1)) {
                                int pocketAngle = getAngle(pocketX[candidatePockets[candidate]], pocketY[candidatePockets[candidate]], pieces[candidatePieces[candidate]].x, pieces[candidatePieces[candidate]].y);
                                getStepSize(pocketX[candidatePockets[candidate]], pocketY[candidatePockets[candidate]], pieces[candidate].x, pieces[candidate].y, pocketAngle);
                                int contactX = pieces[candidatePieces[candidate]].x + (1 * cos(pocketAngle) >> 14);
                                int contactY = pieces[candidatePieces[candidate]].y + (1 * sin(pocketAngle) >> 14);
                                for (int strikerX = candidatePockets[candidate] == 0 ? 68 : 172; candidatePockets[candidate] == 0 && strikerX < pieces[candidatePieces[candidate]].x + 10
                                        || candidatePockets[candidate] == 1 && strikerX > pieces[candidatePieces[candidate]].x - 10; strikerX = candidatePockets[candidate] == 0 ? strikerX + 1 : strikerX - 1) {
                                    if ((strikerX >= 80 && strikerX <= 160 || strikerX <= 68 || strikerX >= 172) && isPathClear(strikerX, 87)) {
                                        for (int bankX = candidatePockets[candidate] == 0 ? 68 : 172; candidatePockets[candidate] == 0 && bankX < pieces[candidatePieces[candidate]].x + 10
                                                || candidatePockets[candidate] == 1 && bankX > pieces[candidatePieces[candidate]].x - 10; bankX = candidatePockets[candidate] == 0 ? bankX + 1
                                                : bankX - 1) {
                                            if (targetPiece <= 0) {
                                                int toBank = getAngle(strikerX, 87, bankX, 260);
                                                int fromBank;
                                                if (Math.abs((fromBank = getAngle(bankX, 260, contactX, contactY)) - (360 - toBank)) < 2) {
                                                    int blocked = 0;
                                                    int steps = getStepSize(strikerX, 87, bankX, 260, toBank);
                                                    for (int step = 0; step < steps; step += 2) {
                                                        int px = strikerX + (step * cos(toBank) >> 14);
                                                        int py = 87 + (step * sin(toBank) >> 14);
                                                        for (byte other = 1; other < pieceCount; other++) {
                                                            if (pieces[other].velocity >= 0) {
                                                                int ox = pieces[other].x;
                                                                int oy = pieces[other].y;
                                                                if ((px - ox) * (px - ox) + (py - oy) * (py - oy)
                                                                        <= (pieceRadius + strikerRadius) * (pieceRadius + strikerRadius)) {
                                                                    other = 50;
                                                                    step = 350;
                                                                    blocked = 1;
                                                                }
                                                            }
                                                        }
                                                    }
                                                    if (blocked == 0) {
                                                        int returnSteps = getStepSize(bankX, 260, contactX, contactY, toBank);
                                                        for (int step = 0; step < returnSteps; step += 2) {
                                                            int px = bankX + (step * cos(fromBank) >> 14);
                                                            int py = 260 + (step * sin(fromBank) >> 14);
                                                            for (byte other = 1; other < pieceCount; other++) {
                                                                if (pieces[other].velocity >= 0) {
                                                                    int ox = pieces[other].x;
                                                                    int oy = pieces[other].y;
                                                                    if ((px - ox) * (px - ox)
                                                                            + (py - oy) * (py - oy)
                                                                            <= (pieceRadius + strikerRadius) * (pieceRadius + strikerRadius)) {
                                                                        if (targetPocket < 0) {
                                                                            pieces[0].x = strikerX;
                                                                            targetPocket = candidatePockets[candidate];
                                                                            aimAngle = toBank;
                                                                        }
                                                                        if (other == candidatePieces[candidate]) {
                                                                            pieces[0].x = strikerX;
                                                                            targetPiece = candidatePieces[candidate];
                                                                            targetPocket = candidatePockets[candidate];
                                                                            aimAngle = toBank;
                                                                            pieces[0].velocity = 24 + Math.abs(random.nextInt() % 4);
                                                                            strikerX = candidatePockets[candidate] == 1 ? pieces[candidatePieces[candidate]].x - 15
                                                                                    : pieces[candidatePieces[candidate]].x + 15;
                                                                            bankX = candidatePockets[candidate] == 1 ? pieces[candidatePieces[candidate]].x - 15
                                                                                    : pieces[candidatePieces[candidate]].x + 15;
                                                                        }
                                                                        other = 50;
                                                                        step = 350;
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                if (targetPiece > 0) {
                                    candidate = 100;
                                }
                            }
                        }
                    }
                }
                // Any shot from the baseline that reaches one of the own coins
                if (targetPiece == -1) {
                    // Mode 2 always scans the baseline from right to left, starting at 174.
                    for (int strikerX = 174; strikerX > 67; strikerX--) {
                        if ((strikerX >= 80 && strikerX <= 160 || strikerX <= 68 || strikerX >= 172) && isPathClear(strikerX, 87)) {
                            int startX = strikerX;
                            for (int coin = 1; coin < pieceCount; coin++) {
                                if (pieces[coin].velocity >= 0 && pieces[coin].y >= 100
                                        && (pieces[coin].type == 1 || pieces[coin].type == 2 || pieces[coin].type == 3)) {
                                    int angle = getAngle(startX, 87, pieces[coin].x, pieces[coin].y);
                                    int shotAngle = getAngle(startX, 87, pieces[coin].x + (1 * cos(angle) >> 14), pieces[coin].y + (1 * sin(angle) >> 14));
                                    int steps = getStepSize(startX, 87, pieces[coin].x, pieces[coin].y, shotAngle);
                                    for (int step = 0; step < steps; step++) {
                                        step++;
                                        int px = startX + (step * cos(shotAngle) >> 14);
                                        int py = 87 + (step * sin(shotAngle) >> 14);
                                        for (int hit = 1; hit < pieceCount; hit++) {
                                            if (pieces[hit].velocity >= 0) {
                                                int ox = pieces[hit].x;
                                                int oy = pieces[hit].y;
                                                if ((px - ox) * (px - ox) + (py - oy) * (py - oy)
                                                        <= (pieceRadius + strikerRadius) * (pieceRadius + strikerRadius)
                                                        && (pieces[hit].type == 2 || pieces[hit].type == 3 || pieces[hit].type == 1)) {
                                                    if (pieces[hit].type == 2 || pieces[hit].type == 3 || cpuCover == -2 && pieces[hit].type == 1) {
                                                        if (ownCoins == 1) {
                                                            if (hit == 1) {
                                                                targetPiece = hit;
                                                                if (pieces[hit].x <= 120) {
                                                                    targetPocket = 2;
                                                                } else {
                                                                    targetPocket = 3;
                                                                }
                                                                pieces[0].x = strikerX;
                                                                aimAngle = shotAngle;
                                                                pieces[0].y = 87;
                                                                aimDirection = -1;
                                                                // 10 is below the loop limit of 67, so this ends the
                                                                // striker scan.
                                                                strikerX = 10;
                                                                coin = 50;
                                                            } else {
                                                                targetPiece = 1;
                                                                if (pieces[hit].x <= 120) {
                                                                    targetPocket = 3;
                                                                } else {
                                                                    targetPocket = 2;
                                                                }
                                                                pieces[0].x = strikerX;
                                                                aimAngle = shotAngle;
                                                                pieces[0].y = 87;
                                                                aimDirection = -1;
                                                                strikerX = 10;
                                                                coin = 50;
                                                            }
                                                        } else {
                                                            targetPiece = hit;
                                                            if (pieces[hit].x <= 120) {
                                                                targetPocket = 2;
                                                            } else {
                                                                targetPocket = 3;
                                                            }
                                                            pieces[0].x = strikerX;
                                                            aimAngle = shotAngle;
                                                            pieces[0].y = 87;
                                                            aimDirection = -1;
                                                            strikerX = 10;
                                                            coin = 50;
                                                        }
                                                        // Stronger shot when all pieces are still on the board
                                                        for (int onBoard = 0; onBoard < pieceCount && pieces[onBoard].velocity >= 0; onBoard++) {
                                                            if (onBoard == 19) {
                                                                pieces[0].velocity = 20 + Math.abs(random.nextInt() % 4);
                                                            }
                                                        }
                                                    }
                                                    hit = 50;
                                                    step = 350;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Trace a 45 (or 135) degree line from a coin back to the baseline
                if (targetPiece == -1 && (targetPocket != 0 && targetPocket != 1)) {
                    for (int coin = 0; coin < pieceCount; coin++) {
                        if (pieces[coin].velocity >= 0 && pieces[coin].y <= 100 && (pieces[coin].type == 2 || pieces[coin].type == 3 || pieces[coin].type == 1)) {
                            int shotAngle = 45;
                            int startX = pieces[coin].x;
                            int startY = pieces[coin].y;
                            for (int step = 0; step < 250; step++) {
                                int px = startX + (step * cos(shotAngle) >> 14);
                                int py;
                                if ((py = startY + (step * sin(shotAngle) >> 14)) > 87) {
                                    break;
                                }
                                if (py == 87
                                        && (px >= 80 && px <= 160 || px == 68 || px == 172)
                                        && isPathClear(px, 87)) {
                                    pieces[0].x = px;
                                    pieces[0].y = py;
                                    targetPocket = 4;
                                    aimAngle = shotAngle;
                                    coin = 20;
                                    step = 260;
                                } else if (py == 87) {
                                    if (shotAngle == 135) {
                                        step = 260;
                                    } else {
                                        step = 0;
                                    }
                                    shotAngle = 135;
                                }
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
        // Final speed by shot kind. Lower-pocket shots through a contact point get 16..19, and
        // lower-pocket shots without one get 19..22.
        if (targetPiece != -1 && (targetPocket == 2 || targetPocket == 3) && aimDirection != -1) {
            pieces[0].velocity = 16 + Math.abs(random.nextInt() % 4);
        } else if (targetPiece != -1 && (targetPocket == 2 || targetPocket == 3) && aimDirection == -1) {
            pieces[0].velocity = 19 + Math.abs(random.nextInt() % 4);
        } else if (targetPiece != -1 && targetPocket == -2) {
            // For a combination shot the angle is recomputed straight from the striker to the hit
            // piece.
            aimAngle = getAngle(pieces[0].x, pieces[0].y, pieces[targetPiece].x, pieces[targetPiece].y);
        } else if (targetPiece == -1 || targetPocket != 0 && targetPocket != 1) {
            if (targetPiece == -1 && (targetPocket == 0 || targetPocket == 1)) {
                pieces[0].velocity = 24 + Math.abs(random.nextInt() % 4);
            } else if (targetPiece == -1 && targetPocket == 4) {
                pieces[0].velocity = 24 + Math.abs(random.nextInt() % 4);
            } else {
                // No shot found: take the first free baseline spot and aim at a remaining coin
                for (int strikerX = 68; strikerX < 175; strikerX++) {
                    if ((strikerX >= 80 && strikerX <= 160 || strikerX <= 68 || strikerX >= 172) && isPathClear(strikerX, 87)) {
                        pieces[0].x = strikerX;
                        strikerX = 180;
                    }
                }
                for (int coin = 0; coin < pieceCount; coin++) {
                    if (pieces[coin].velocity >= 0 && (pieces[coin].type == 2 || pieces[coin].type == 3 || pieces[coin].type == 1)) {
                        // Aims at the far edge, 5 pixels left of the coin's x.
                        aimAngle = getAngle(pieces[0].x, 87, pieces[coin].x - 5, 260);
                        coin = 100;
                    }
                }
            }
        }
        pieces[0].angle = aimAngle;
        // Clamps the speed to at least 13 before adding 2, so every shot leaves at 15 or more. For
        // example, 12 becomes 13 and then 15, and 20 becomes 22.
        if (pieces[0].velocity <= 13) {
            pieces[0].velocity = 13;
        }
        pieces[0].velocity += 2;
        pieces[0].distance = 0;
        // The striker always starts on the baseline, whatever y a search left in it.
        pieces[0].y = 87;
        currentPlayer = 1;
        shotStage = 4;
        // A pending cpuTurnNeeded overrides the chosen shot with speed 30 and shotStage -2, then
        // clears itself so it applies once.
        if (cpuTurnNeeded) {
            pieces[0].velocity = 30;
            shotStage = -2;
            cpuTurnNeeded = false;
        }
        // Angles above 180 would point away from the board. They are replaced by a random angle
        // from 10 to 174. This happens after pieces[0].angle has already been set.
        if (aimAngle > 180) {
            aimAngle = 10 + Math.abs(random.nextInt() % 165);
        }
        // The status text is rewritten only when the animation is not skipped.
        if (!turnContinues) {
            message.setLength(0);
            message.append("CPU Turn");
        }
    }

    /**
     * Draws one frame for the current gameState. It fills the whole canvas with the border colour,
     * then shifts the origin by offsetX/offsetY so every later coordinate is relative to the board
     * area. Any exception during drawing is printed and the frame is left partly drawn instead of
     * killing the paint thread.
     */
    public final void paint(Graphics g) {
        try {
            g.setColor(0xba5419);
            g.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
            // After this translate all coordinates are board-relative. canvasWidth/canvasHeight
            // fills below therefore overshoot the board to the right and bottom when the offsets
            // are positive.
            g.translate(this.offsetX, this.offsetY);
            g.fillRect(0, 0, this.boardWidth, this.boardHeight);

            // The menu background (board, logo, coin strip) is drawn under every state below 9
            // except 8 and 5, which draw their own background, and also under -3. States 9 to 12
            // and -4 draw the in-game board instead. -10 also gets this background because it is
            // below 9.
            if (CarromCanvas.gameState < 9 && CarromCanvas.gameState != 8 && CarromCanvas.gameState != 5
                    || CarromCanvas.gameState == -3) {
                g.drawImage(this.splashBackground, 0, 0, anchor);
                g.drawImage(this.splashText, 17, 4, anchor);
                g.drawImage(this.splashBoard, 0, 211, anchor);

            }
            switch (CarromCanvas.gameState) {
                case -2:
                    g.setColor(0xffffff);
                    g.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
                    // Centres the logo using its fixed size of 178x101. Changing the logo image's
                    // size needs these constants to change with it.
                    g.drawImage(this.logoImage, (this.boardWidth - 178) >> 1, (this.boardHeight - 101) >> 1, anchor);
                    break;
                case -3:
                    // Typewriter reveal: the first 6 frames show nothing, then one more character
                    // appears per frame. With a 10-character message, frames 7 to 16 show 1 to 10
                    // characters. The text is fully shown at frame 16, when animFrame - 6 equals
                    // the length.
                    if (this.animFrame > 6 && this.animFrame - 6 < this.message.length()) {
                        drawWrappedText(this.message.toString().substring(0, this.animFrame - 6), g, 66,
                                (this.boardHeight >> 1) - 8, 0, this.boardWidth, 0);
                    } else if (this.animFrame - 6 == this.message.length()) {
                        drawWrappedText(this.message.toString(), g, 0, (this.boardHeight >> 1) + 30, 0, this.boardWidth,
                                1);
                    }
                    // The YES/NO soft-key labels appear only after the whole message is revealed,
                    // not while it is still typing out.
                    if (this.animFrame - 6 == this.message.length()) {
                        drawWrappedText("YES", g, 3, this.boardHeight - 15, 0, this.boardWidth, 0);
                        drawWrappedText("NO", g, this.boardWidth - 25, this.boardHeight - 15, 0, this.boardWidth,
                                0);
                    }
                    break;
                case -10:
                    // Same 6-frame-delay typewriter as state -3. Here the partial and the full
                    // text share one centred position, so the text does not jump when the reveal
                    // finishes.
                    if (this.animFrame > 6 && this.animFrame - 6 <= this.message.length()) {
                        drawWrappedText(this.message.toString().substring(0, this.animFrame - 6), g, 0,
                                (this.boardHeight >> 1) - 8, 0, this.boardWidth, 1);
                    } else if (this.animFrame - 6 == this.message.length()) {
                        drawWrappedText(this.message.toString(), g, 0, (this.boardHeight >> 1) - 8, 0, this.boardWidth,
                                1);
                    }
                    if (this.animFrame - 6 == this.message.length()) {
                        drawWrappedText("YES", g, 3, this.boardHeight - 15, 0, this.boardWidth, 0);
                        drawWrappedText("NO", g, this.boardWidth - 25, this.boardHeight - 15, 0, this.boardWidth,
                                0);
                    }
                    break;
                case 9:
                case 10:
                case 11:
                case 12:
                case -4:
                    // In-game states 9 to 12 and -4 share this board drawing. The state-specific
                    // dialogs (pause, board result, intro, game over) are layered on afterwards.
                    g.drawImage(this.boardFrame, 0, 40, anchor);
                    g.drawImage(this.topBar, 0, 0, anchor);
                    g.drawImage(this.bottomBar, 0, 280, anchor);

                    // Shows which colour each side plays by drawing coinImages[2] or [3] at the
                    // bottom and top edges, swapped by humanCoinType. Mode 2 skips this because either
                    // colour may be pocketed. Mode 3 has no opponent, so the top marker is left
                    // out.
                    if (CarromCanvas.gameMode != 2) {
                        if (CarromCanvas.humanCoinType == 2) {
                            g.drawImage(this.coinImages[2], 156, 270, anchor);
                            if (CarromCanvas.gameMode != 3) {
                                g.drawImage(this.coinImages[3], 141, 42, anchor);
                            }
                        } else if (CarromCanvas.humanCoinType == 3) {
                            if (CarromCanvas.gameMode != 3) {
                                g.drawImage(this.coinImages[2], 141, 42, anchor);
                            }
                            g.drawImage(this.coinImages[3], 156, 270, anchor);
                        }
                    }
                    // Counters for the stacks of pocketed coins in the left (4) and right (233)
                    // columns. Each coin moves the stack down 8 pixels: 100 + (row << 3) gives
                    // 100, 108, 116 and so on.
                    int leftRow = 0;
                    int rightRow = 0;
                    for (int i = 0; i < this.pieces.length; i++) {
                        // Index 0 is the striker. It is skipped here and drawn after the loop so
                        // that it always appears on top of the coins.
                        if (this.pieces[i].type >= 0 && this.pieces[i].velocity >= 0) {
                            if (i != 0) {
                                g.drawImage(this.coinImages[this.pieces[i].type], this.pieces[i].x, this.pieces[i].y, Graphics.HCENTER | Graphics.VCENTER);
                            }
                        } else if (this.pieces[i].type > 0 && this.pieces[i].velocity < 0 && CarromCanvas.gameMode != 2) {
                            // pocketed coins are stacked in the side columns of their owner
                            if (CarromCanvas.shotStage == 2 && CarromCanvas.currentPlayer != 1
                                    || this.pieces[i].type != CarromCanvas.humanCoinType && (this.pieces[i].type != 1
                                            || CarromCanvas.redState != CarromCanvas.humanCover
                                            || CarromCanvas.redState <= 0)) {
                                // Only coins of the cpuCoinType type, or the red once the CPU has
                                // covered it, go to the right column. Other coins that fail the
                                // left-column test are not drawn at all.
                                if ((CarromCanvas.shotStage != 2 || CarromCanvas.currentPlayer == 0)
                                        && (this.pieces[i].type == CarromCanvas.cpuCoinType
                                                || this.pieces[i].type == 1 && CarromCanvas.redState == CarromCanvas.cpuCover
                                                        && CarromCanvas.redState > 0)) {
                                    g.drawImage(this.coinImages[this.pieces[i].type], 233, 100 + (rightRow << 3),
                                            Graphics.HCENTER | Graphics.VCENTER);
                                    ++rightRow;
                                }
                            } else {
                                g.drawImage(this.coinImages[this.pieces[i].type], 4, 100 + (leftRow << 3),
                                        Graphics.HCENTER | Graphics.VCENTER);
                                ++leftRow;
                            }
                        }
                    }
                    // The striker is drawn last, and only while its velocity is non-negative, so it
                    // covers any coin it overlaps.
                    if (this.pieces[0].velocity >= 0) {
                        g.drawImage(this.coinImages[0], this.pieces[0].x, this.pieces[0].y, Graphics.HCENTER | Graphics.VCENTER);
                    }
                    if (CarromCanvas.gameMode == 3) {
                        drawWrappedText(new StringBuffer().append("Lives : ").append(CarromCanvas.lives).toString(), g, 170, 285, 0,
                                this.boardWidth, 0);
                        drawWrappedText(new StringBuffer().append("Level : ").append(CarromCanvas.layoutIndex).toString(), g, 10, 285,
                                0, this.boardWidth, 0);
                    } else if (CarromCanvas.gameMode == 1) {
                        drawWrappedText(new StringBuffer().append("You : ").append(this.playerScore).toString(), g, 5, 284, 0,
                                this.boardWidth, 0);
                        drawWrappedText(new StringBuffer().append("CPU : ").append(this.cpuScore).toString(), g, 135, 284, 0,
                                this.boardWidth, 0);
                    } else if (CarromCanvas.gameMode == 2) {
                        // Mode 2 stacks the pocketed coins listed in humanPieceIndices (left) and
                        // cpuPieceIndices (right). Those index arrays must point into pieces, and
                        // the counts must not exceed the array lengths.
                        for (int i = 0; i < CarromCanvas.humanPieceCount; i++) {
                            g.drawImage(this.coinImages[this.pieces[CarromCanvas.humanPieceIndices[i]].type], 4, 100 + (leftRow << 3),
                                    Graphics.HCENTER | Graphics.VCENTER);
                            ++leftRow;
                        }
                        for (int i = 0; i < CarromCanvas.cpuPieceCount; i++) {
                            g.drawImage(this.coinImages[this.pieces[CarromCanvas.cpuPieceIndices[i]].type], 233,
                                    100 + (rightRow << 3), Graphics.HCENTER | Graphics.VCENTER);
                            ++rightRow;
                        }
                        drawWrappedText(new StringBuffer().append("You : ").append(this.playerScore).toString(), g, 5, 284, 0,
                                this.boardWidth, 0);
                        drawWrappedText(new StringBuffer().append("CPU : ").append(this.cpuScore).toString(), g, 135, 284, 0,
                                this.boardWidth, 0);
                    }

                    // labelImage is clipped to a 59x9 window at each edge. The bottom copy is
                    // drawn 9 pixels above its clip, so it shows a different band of the same
                    // image than the top copy.
                    if (CarromCanvas.gameMode != 3) {
                        g.setClip(91, 42, 59, 9);
                        g.drawImage(this.labelImage, 91, 42, anchor);
                    }

                    g.setClip(91, 270, 59, 9);
                    g.drawImage(this.labelImage, 91, 261, anchor);
                    // Resets the clip after the labels. Otherwise later drawing would stay
                    // confined to the 59x9 strip.
                    g.setClip(0, 0, this.boardWidth, this.boardHeight);

                    // Every listed value from -2 to 4 takes the same branch. Any other shotStage
                    // skips the guideline, power bar and hand overlay entirely.
                    switch (CarromCanvas.shotStage) {
                        case -2:
                        case -1:
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            g.setClip(0, 0, this.boardWidth, this.boardHeight);
                            // The prompt text shows only for the first 4 frames of animFrame while
                            // guidelines are enabled.
                            if (this.guidelineEnabled && this.animFrame < 5) {
                                drawWrappedText(this.message.toString(), g, 0, 300, 0, 230, Graphics.HCENTER);
                            }
                            if (CarromCanvas.shotStage == 1 && CarromCanvas.currentPlayer == 0) {
                                g.setColor(0);

                                // Aiming line from the striker to the aim point. It is drawn only
                                // while the human (currentPlayer 0) is aiming, when shotStage is
                                // 1.
                                g.drawLine(this.pieces[0].x, this.pieces[0].y, CarromCanvas.aimX, CarromCanvas.aimY);
                                if (CarromCanvas.aimStage > 0) {
                                    switch (CarromCanvas.aimStage) {
                                        case 1:

                                            if (this.guidelineOn) {
                                                g.setColor(0x0b8312);
                                                // Guideline vectors are 25 pixels long. cos/sin are
                                                // treated as fixed point scaled by 2^14, so 25 *
                                                // 16384 >> 14 gives 25 at angle 0.
                                                g.drawLine(CarromCanvas.aimX, CarromCanvas.aimY, CarromCanvas.aimX + ((25 * cos(this.aimAngle2)) >> 14),
                                                        CarromCanvas.aimY + ((25 * sin(this.aimAngle2)) >> 14));
                                                g.setColor(this.highlightColor);
                                                // Stage 1 also draws the deflection line from the
                                                // second aim point along collisionAngle, in
                                                // highlightColor.
                                                g.drawLine(CarromCanvas.aimX2, CarromCanvas.aimY2, CarromCanvas.aimX2
                                                        + ((25 * cos(this.collisionAngle)) >> 14), CarromCanvas.aimY2
                                                        + ((25 * sin(this.collisionAngle)) >> 14));

                                            }
                                            break;
                                        case 2:
                                        case 3:
                                        case 4:

                                            if (this.guidelineOn) {
                                                g.setColor(this.highlightColor);
                                                g.drawLine(CarromCanvas.aimX, CarromCanvas.aimY, CarromCanvas.aimX + ((25 * cos(this.aimAngle2)) >> 14),
                                                        CarromCanvas.aimY + ((25 * sin(this.aimAngle2)) >> 14));

                                            }
                                            break;
                                    }
                                }
                                g.drawImage(this.strikerImage, CarromCanvas.aimX, CarromCanvas.aimY, Graphics.HCENTER | Graphics.VCENTER);
                            } else if (CarromCanvas.shotStage == 2
                                    || (CarromCanvas.shotStage == 3 && this.pendingDelay < 6)) {
                                if (CarromCanvas.currentPlayer == 0) {
                                    // power meter height follows a triangle wave of the animation frame
                                    g.drawImage(this.barImage, 2, 121, anchor);
                                    // The power bar height is a triangle wave of animFrame: 2 *
                                    // frame up to 30, then 2 * (60 - frame). Frame 15 gives 30
                                    // pixels and frame 45 also gives 30. The clip grows upward
                                    // from the bar bottom at 124 + 59 and peaks at 60 pixels at
                                    // frame 30. animFrame is expected to stay within 0 to 60.
                                    // Above 60 the clip height goes negative.
                                    g.setClip(
                                            5,
                                            124 + (59 - ((this.animFrame <= 30 ? this.animFrame : 60 - this.animFrame) << 1)),
                                            3,
                                            ((this.animFrame <= 30 ? this.animFrame : 60 - this.animFrame) << 1));
                                    g.drawImage(this.powerFill, 5, 124, anchor);
                                } else if (CarromCanvas.currentPlayer == 1) {
                                    g.setClip(0, 0, this.boardWidth, this.boardHeight);
                                    g.drawImage(this.barImage, this.boardWidth - 2 - 9, 121, anchor);
                                    // For the CPU the bar fill uses pieces[0].velocity in place of
                                    // the frame counter. That velocity therefore has to stay within 0
                                    // to 30 while this bar shows.
                                    g.setClip(this.boardWidth - 5 - 3, 124 + (59 - (this.pieces[0].velocity << 1)), 3,
                                            this.pieces[0].velocity << 1);
                                    g.drawImage(this.powerFill, this.boardWidth - 5 - 3, 124, anchor);
                                }
                            }
                            if (CarromCanvas.shotStage == 0 || CarromCanvas.shotStage == 1 || CarromCanvas.shotStage == 2) {
                                g.setClip(0, 0, this.boardWidth, this.boardHeight);
                                if (CarromCanvas.currentPlayer == 0) {
                                    this.handSprite.setTransform(Sprite.TRANS_NONE);
                                    this.handSprite.setFrame(0);
                                    // The hand points down from behind the human's striker. The
                                    // CPU's hand is turned 180 degrees and lifted 10 pixels more,
                                    // so it sits on the far side.
                                    this.handSprite.setPosition(this.pieces[0].x - 8, this.pieces[0].y - 5);
                                    this.handSprite.paint(g);
                                    if (CarromCanvas.shotStage != 0) {
                                        drawWrappedText("cancel", g, 5, this.boardHeight - 21, 0, 240, 0);
                                    }
                                } else {
                                    this.handSprite.setTransform(Sprite.TRANS_ROT180);
                                    this.handSprite.setFrame(0);
                                    this.handSprite.setPosition(this.pieces[0].x - 8, this.pieces[0].y - 15);
                                    this.handSprite.paint(g);
                                }
                            } else if (CarromCanvas.shotStage == 3 && this.pendingDelay < 6) {
                                g.setClip(0, 0, this.boardWidth, this.boardHeight);
                                if (CarromCanvas.currentPlayer == 0) {
                                    this.handSprite.setTransform(Sprite.TRANS_NONE);
                                    // Strike animation over pendingDelay 0 to 5. The frames run 0,
                                    // 1, 2 and then back down 2, 1, 0 (5 - delay). Meanwhile the
                                    // hand moves 1 pixel per step toward the striker. At delay 6
                                    // and above the hand is no longer drawn.
                                    this.handSprite.setFrame(this.pendingDelay < 3 ? this.pendingDelay : 5 - this.pendingDelay);
                                    this.handSprite.setPosition(this.pieces[0].x - 8, this.pieces[0].y - 5 + this.pendingDelay);
                                    this.handSprite.paint(g);
                                } else {
                                    this.handSprite.setTransform(Sprite.TRANS_ROT180);
                                    this.handSprite.setFrame(this.pendingDelay < 3 ? this.pendingDelay : 5 - this.pendingDelay);
                                    this.handSprite.setPosition(this.pieces[0].x - 8, this.pieces[0].y - 15 - this.pendingDelay);
                                    this.handSprite.paint(g);
                                }
                            }
                            break;
                    }
                    if (CarromCanvas.gameState == 10) {
                        g.setColor(0xcb0000);
                        g.drawImage(this.dialogImage, (this.boardWidth >> 1) - 70, (this.boardHeight >> 1) - 53, anchor);
                        // The highlight row moves by 20 pixels per menuCursor step, matching the
                        // 20-pixel spacing of the four pause items below. The item order drawn is
                        // RESUME, MAIN MENU, sound, EXIT, which is not their order in the code.
                        g.fillRect((this.boardWidth >> 1) - 70 + 6, (this.boardHeight >> 2) + 39 + CarromCanvas.menuCursor * 20, 128, 20);
                        drawWrappedText("MAIN MENU", g, 0, (this.boardHeight >> 2) + 60, 0, this.boardWidth, 1);
                        drawWrappedText("RESUME", g, 0, (this.boardHeight >> 2) + 40, 0, this.boardWidth, 1);
                        drawWrappedText(this.settingsItems[0], g, 0, (this.boardHeight >> 2) + 80, 0, this.boardWidth, 1);
                        drawWrappedText("EXIT", g, 0, (this.boardHeight >> 2) + 100, 0, this.boardWidth, 1);
                    } else if (CarromCanvas.gameState == 12) {
                        if (CarromCanvas.gameMode == 1) {
                            g.drawImage(this.dialogImage, this.boardWidth >> 1, this.boardHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
                            if (CarromCanvas.winner == 1) {
                                drawWrappedText(
                                        new StringBuffer().append("Player won the board game : ")
                                                .append(CarromCanvas.boardNumber).toString(), g, 50, (this.boardHeight >> 2) + 37, 0, 140,
                                        1);

                                // boardNumber is 1-based here, since it indexes boardNumber - 1.
                                // It must be at least 1 and at most 8 when state 12 is shown in
                                // mode 1.
                                drawWrappedText(
                                        new StringBuffer().append("Player: ")
                                                .append(this.playerBoardScores[CarromCanvas.boardNumber - 1]).toString(), g, 0,
                                        (this.boardHeight >> 2) + 77, 0, this.boardWidth, 1);

                            } else {

                                drawWrappedText(
                                        new StringBuffer().append("CPU Won the board game :").append(CarromCanvas.boardNumber)
                                                .toString(), g, 50, (this.boardHeight >> 2) + 37, 0, 140, 1);

                                drawWrappedText(
                                        new StringBuffer().append("CPU: ")
                                                .append(this.cpuBoardScores[CarromCanvas.boardNumber - 1]).toString(), g, 0,
                                        (this.boardHeight >> 2) + 77, 0, this.boardWidth, 1);

                            }
                            // animTick below 15 shows the "Press 5" prompt, so the prompt blinks
                            // on half of a 30-tick cycle if animTick wraps at 30.
                            if (this.animTick < 15) {
                                drawWrappedText("Press 5", g, 0, (this.boardHeight >> 2) + 100, 0, this.boardWidth, 1);
                            }
                        } else if (CarromCanvas.gameMode == 2) {
                            g.drawImage(this.dialogImage, this.boardWidth >> 1, this.boardHeight >> 1, Graphics.HCENTER
                                    | Graphics.VCENTER);
                            // Mode 2 keeps its single result in slot 0 of the per-board score
                            // arrays. On a tie neither advantage line is drawn.
                            if (this.playerBoardScores[0] > this.cpuBoardScores[0]) {
                                drawWrappedText("Player got\nadvantage!", g, 30, (this.boardHeight >> 2) + 37, 0, 180, 1);
                            } else if (this.cpuBoardScores[0] > this.playerBoardScores[0]) {
                                drawWrappedText("CPU Got\nadvantage!", g, 30, (this.boardHeight >> 2) + 37, 0, 180, 1);
                            }
                            drawWrappedText(new StringBuffer().append("Player : ").append(this.playerBoardScores[0]).toString(), g,
                                    0, (this.boardHeight >> 2) + 77, 0, this.boardWidth, 1);
                            drawWrappedText(new StringBuffer().append("CPU : ").append(this.cpuBoardScores[0]).toString(), g, 0,
                                    (this.boardHeight >> 2) + 97, 0, this.boardWidth, 1);
                        } else if (CarromCanvas.gameMode == 3) {
                            g.drawImage(this.dialogImage, this.boardWidth >> 1, this.boardHeight >> 1, Graphics.HCENTER
                                    | Graphics.VCENTER);
                            if (CarromCanvas.lives > 0) {
                                drawWrappedText("Level complete", g, 30, (this.boardHeight >> 2) + 42, 0, 180,
                                        1);
                            }
                            drawWrappedText("You got one more life", g, 55, (this.boardHeight >> 2) + 62, 0, 130,
                                    1);
                            if (this.animTick < 15) {
                                drawWrappedText("Press 5", g, 0, (this.boardHeight >> 2) + 101, 0, this.boardWidth,
                                        1);
                            }
                        }
                    } else if (CarromCanvas.gameState == -4) {
                        if (CarromCanvas.gameMode == 0) {
                            g.drawImage(this.dialogImage, this.boardWidth >> 1, this.boardHeight >> 1, Graphics.HCENTER
                                    | Graphics.VCENTER);
                            drawWrappedText("Quick match", g, 30, (this.boardHeight >> 2) + 45, 0, 180, 1);
                            if (CarromCanvas.currentPlayer == 0) {
                                drawWrappedText("You strikes\nfirst!", g, 30, (this.boardHeight >> 2) + 66, 0, 180, 1);
                            } else {
                                drawWrappedText("CPU Strikes\nfirst!", g, 30, (this.boardHeight >> 2) + 66, 0, 180, 1);
                            }
                            if (this.animTick < 15) {
                                drawWrappedText("Press 5", g, 0, (this.boardHeight >> 2) + 101, 0, this.boardWidth,
                                        1);
                            }
                        } else if (CarromCanvas.gameMode == 1) {
                            g.drawImage(this.dialogImage, this.boardWidth >> 1, this.boardHeight >> 1, Graphics.HCENTER
                                    | Graphics.VCENTER);
                            drawWrappedText(
                                    new StringBuffer().append("Board game :").append(CarromCanvas.boardNumber + 1).toString(), g,
                                    30, (this.boardHeight >> 2) + 42, 0, 180, 1);
                            if (CarromCanvas.boardNumber == 0) {
                                if (CarromCanvas.currentPlayer == 0) {
                                    drawWrappedText("You strikes\nfirst!", g, 30, (this.boardHeight >> 2) + 62, 0, 180,
                                            1);
                                } else {
                                    drawWrappedText("CPU strikes\nfirst!", g, 30, (this.boardHeight >> 2) + 62, 0, 180,
                                            1);
                                }
                            } else if (CarromCanvas.currentPlayer == 0) {
                                drawWrappedText("You strikes \nwhite coins!", g, 30, (this.boardHeight >> 2) + 62,
                                        0, 180, 1);
                            } else {
                                drawWrappedText("You strikes \nblack coins!", g, 30, (this.boardHeight >> 2) + 62, 0, 180,
                                        1);
                            }
                            if (this.animTick < 15) {
                                drawWrappedText("Press 5", g, 0, (this.boardHeight >> 2) + 101, 0, this.boardWidth,
                                        1);
                            }
                        } else if (CarromCanvas.gameMode == 2) {
                            g.drawImage(this.dialogImage, this.boardWidth >> 1, this.boardHeight >> 1, Graphics.HCENTER
                                    | Graphics.VCENTER);
                            drawWrappedText("Champion game", g, 30, (this.boardHeight >> 2) + 42, 0, 180, 1);
                            if (CarromCanvas.currentPlayer == 0) {
                                drawWrappedText("Player strikes\nfirst!", g, 30, (this.boardHeight >> 2) + 62, 0, 180,
                                        1);
                            } else {
                                drawWrappedText("CPU Strikes\nfirst!", g, 30, (this.boardHeight >> 2) + 62, 0, 180,
                                        1);
                            }
                            if (this.animTick < 15) {
                                drawWrappedText("Press 5", g, 0, (this.boardHeight >> 2) + 101, 0, this.boardWidth,
                                        1);
                            }
                        }
                    } else if (CarromCanvas.gameState == 11) {
                        if (CarromCanvas.gameMode == 0) {
                            g.drawImage(this.dialogImage, this.boardWidth >> 1, this.boardHeight >> 1, Graphics.HCENTER
                                    | Graphics.VCENTER);
                            drawWrappedText("Game over!", g, 0, (this.boardHeight >> 2) + 42, 0, this.boardWidth, 1);
                            if (CarromCanvas.winner == 1) {
                                drawWrappedText("Player won\nthe game!", g, 30, (this.boardHeight >> 2) + 62, 0, 180,
                                        1);
                            } else {
                                drawWrappedText("CPU won\nthe game!", g, 30, (this.boardHeight >> 2) + 62, 0, 180, 1);
                            }
                            if (this.animTick < 15) {
                                drawWrappedText("Press 5", g, 0, (this.boardHeight >> 2) + 101, 0, this.boardWidth, 1);
                            }
                        } else if (CarromCanvas.gameMode == 1) {
                            g.setColor(0x730d02);
                            g.fillRect(26, (this.boardHeight >> 2) - 16, 188, 196);
                            g.setColor(0xdd5404);
                            g.fillRect(28, (this.boardHeight >> 2) - 14, 184, 192);
                            drawWrappedText("Game over!", g, 0, (this.boardHeight >> 2) - 10, 0, this.boardWidth, 1);
                            // A drawn score overrides winner, so equal totals always show
                            // "Match drawn!" whoever winner names.
                            if (CarromCanvas.winner == 1 && this.cpuScore != this.playerScore) {
                                drawWrappedText("You won", g, 0, (this.boardHeight >> 2) + 5, 0, this.boardWidth, 1);
                            } else if (this.cpuScore != this.playerScore) {
                                drawWrappedText("You lose", g, 0, (this.boardHeight >> 2) + 5, 0, this.boardWidth, 1);
                            } else if (this.cpuScore == this.playerScore) {
                                drawWrappedText("Match drawn!", g, 0, (this.boardHeight >> 2) + 5, 0, this.boardWidth, 1);
                            }
                            drawWrappedText("Board", g, 35, (this.boardHeight >> 2) + 24, 0, 170, 0);
                            drawWrappedText("Won", g, 171, (this.boardHeight >> 2) + 27, 0, 170, 0);
                            drawWrappedText("PLY", g, 90, (this.boardHeight >> 2) + 24, 0, this.boardWidth,
                                    0);
                            drawWrappedText("CPU", g, 126, (this.boardHeight >> 2) + 24, 0, this.boardWidth,
                                    0);
                            // Eight rows, one per board, 14 pixels apart. The arrays hold exactly
                            // 8 entries, so the board count is fixed at 8. The winner column
                            // checks the player first, so a board where both scored is shown as
                            // the player's.
                            for (int i = 0; i < 8; i++) {
                                drawWrappedText(new StringBuffer().append("").append(i + 1).toString(), g, 45,
                                        (this.boardHeight >> 2) + 45 + i * 14, 0, 170, 0);
                                drawWrappedText(new StringBuffer().append("").append(this.playerBoardScores[i]).toString(), g,
                                        97, (this.boardHeight >> 2) + 45 + i * 14, 0, 170, 0);
                                drawWrappedText(new StringBuffer().append("").append(this.cpuBoardScores[i]).toString(), g, 131,
                                        (this.boardHeight >> 2) + 45 + i * 14, 0, 170, 0);
                                if (this.playerBoardScores[i] != 0) {
                                    drawWrappedText("PLY", g, 171, (this.boardHeight >> 2) + 45 + i * 14, 0, 170,
                                            0);
                                } else if (this.cpuBoardScores[i] != 0) {
                                    drawWrappedText("CPU", g, 171, (this.boardHeight >> 2) + 45 + i * 14, 0, 170,
                                            0);
                                }
                            }
                            g.setColor(0);
                            g.drawLine(28, (this.boardHeight >> 2) + 22, 214, (this.boardHeight >> 2) + 22);
                            g.drawLine(28, (this.boardHeight >> 2) + 44, 214, (this.boardHeight >> 2) + 44);
                            g.drawLine(28, (this.boardHeight >> 2) + 160, 214, (this.boardHeight >> 2) + 160);
                            g.drawLine(85, (this.boardHeight >> 2) + 22, 85, (this.boardHeight >> 2) + 160);
                            g.drawLine(123, (this.boardHeight >> 2) + 22, 123, (this.boardHeight >> 2) + 160);
                            g.drawLine(159, (this.boardHeight >> 2) + 22, 159, (this.boardHeight >> 2) + 160);
                            drawWrappedText("TOT ", g, 35, (this.boardHeight >> 2) + 160, 0, this.boardWidth, 0);
                            drawWrappedText(new StringBuffer().append("").append(this.playerScore).toString(), g, 97,
                                    (this.boardHeight >> 2) + 160, 0, this.boardWidth, 0);
                            drawWrappedText(new StringBuffer().append("").append(this.cpuScore).toString(), g, 128,
                                    (this.boardHeight >> 2) + 160, 0, this.boardWidth, 0);
                            if (CarromCanvas.winner == 1 && this.cpuScore != this.playerScore) {
                                drawWrappedText("PLY", g, 171, (this.boardHeight >> 2) + 160, 0, 170, 0);
                            } else if (this.cpuScore != this.playerScore) {
                                drawWrappedText("CPU", g, 171, (this.boardHeight >> 2) + 160, 0, 170, 0);
                            } else {
                                drawWrappedText(" - ", g, 181, (this.boardHeight >> 2) + 160, 0, 170, 0);
                            }
                            drawWrappedText("Press 5", g, 0, 300, 0, this.boardWidth, 1);
                        } else if (CarromCanvas.gameMode == 2) {
                            g.drawImage(this.dialogImage, this.boardWidth >> 1, this.boardHeight >> 1, Graphics.HCENTER
                                    | Graphics.VCENTER);
                            drawWrappedText("Game over!", g, 0, (this.boardHeight >> 2) + 42, 0, this.boardWidth, 1);
                            if (CarromCanvas.winner == 1) {
                                drawWrappedText("Player won\nthe game!", g, 30, (this.boardHeight >> 2) + 62, 0, 180,
                                        1);
                            } else {
                                drawWrappedText("CPU won\nthe game!", g, 30, (this.boardHeight >> 2) + 62, 0, 180, 1);
                            }
                            if (this.animTick < 15) {
                                drawWrappedText("Press 5", g, 0, (this.boardHeight >> 2) + 101, 0, this.boardWidth, 1);
                            }
                        } else if (CarromCanvas.gameMode == 3) {
                            g.drawImage(this.dialogImage, this.boardWidth >> 1, this.boardHeight >> 1, Graphics.HCENTER
                                    | Graphics.VCENTER);
                            drawWrappedText("Game over!", g, 0, (this.boardHeight >> 2) + 42, 0, this.boardWidth, 1);
                            // The win line needs both lives left and layoutIndex of at least 3.
                            // Otherwise the loss text is shown.
                            if (CarromCanvas.lives <= 0 || CarromCanvas.layoutIndex < 3) {
                                drawWrappedText("You lose\nthe game!", g, 30, (this.boardHeight >> 2) + 62, 0, 180,
                                        1);
                            } else {
                                drawWrappedText("Player won\nthe game!", g, 30, (this.boardHeight >> 2) + 62, 0, 180,
                                        1);
                            }
                            if (this.animTick < 15) {
                                drawWrappedText("Press 5", g, 0, (this.boardHeight >> 2) + 101, 0, this.boardWidth, 1);
                            }
                        }
                    }
                    // Banner slides in: the bands grow to the width animFrame until it passes
                    // boardWidth, then draw full width. The text's x follows boardWidth -
                    // animFrame, so it comes in from the right and comes to rest as the
                    // bands fill the width.
                    if (this.turnBannerShown) {
                        g.setClip(0, 0, this.boardWidth, this.boardHeight);
                        if (this.animFrame <= this.boardWidth) {
                            g.setColor(0x730d02);
                            g.fillRect(0, (this.boardHeight - 41 >> 1) - 4, this.animFrame, 41);
                            g.setColor(0xdd5404);
                            g.fillRect(0, (this.boardHeight - 35 >> 1) - 4, this.animFrame, 35);

                            drawWrappedText(this.message.toString(), g, 0 + (this.boardWidth - this.animFrame),
                                    (this.boardHeight - 11 >> 1) - 8, 0, this.boardWidth, 1);
                       
                        } else {
                            g.setColor(0x730d02);
                            g.fillRect(0, (this.boardHeight - 41 >> 1) - 4, this.boardWidth, 41);
                            g.setColor(0xdd5404);
                            g.fillRect(0, (this.boardHeight - 35 >> 1) - 4, this.boardWidth, 35);
                            drawWrappedText(this.message.toString(), g, 0, (this.boardHeight - 11 >> 1) - 8, 0, this.boardWidth,
                                    1);
                        }
                    }

                    break;
                case 8:
                    // Toss screen. The slider rises and then falls over animFrame 0 to 200,
                    // peaking at frame 100. The clip shows one 41-pixel cell of tossImage,
                    // chosen by firstPlayer * 41. From frame 190 the result banner with the
                    // message is added.
                    if (!this.continueGame) {
                        if (this.animFrame < 190) {
                            g.drawImage(this.splashBackground, 0, 0, anchor);
                            g.drawImage(this.splashText, 17, 4, anchor);
                        }
                        if (this.animFrame >= 190) {
                            g.setClip(0, 0, this.boardWidth, this.boardHeight);
                            g.drawImage(this.splashBackground, 0, 0, anchor);
                            g.drawImage(this.splashText, 17, 4, anchor);
                            g.setColor(0x730d02);
                            g.fillRect(0, 250, this.canvasWidth, 58);
                            g.setColor(0xdd5404);
                            g.fillRect(0, 254, this.canvasWidth, 50);
                            drawWrappedText(this.message.toString(), g, 0, this.boardHeight - 67, 0, this.boardWidth,
                                    Graphics.HCENTER);
                            if (this.animTick < 15) {
                                drawWrappedText("Press 5", g, 0, this.boardHeight - 33, 0, this.boardWidth,
                                        Graphics.HCENTER);
                            }
                        }
                        g.setClip((this.boardWidth >> 1) - 16,
                                this.boardHeight - 110 - (this.animFrame < 100 ? this.animFrame : 200 - this.animFrame), 41, 41);
                        g.drawImage(this.tossImage, (this.boardWidth >> 1) - 16 - CarromCanvas.firstPlayer * 41, this.boardHeight
                                - 110 - (this.animFrame < 100 ? this.animFrame : 200 - this.animFrame), anchor);
                        break;
                    }
                    // When continueGame is set, the toss is skipped and a dialog names the
                    // selected game mode instead. gameMode must be a valid index into
                    // gameModeNames, 0 to 3.
                    g.drawImage(this.splashBackground, 0, 0, anchor);
                    g.drawImage(this.splashText, 17, 4, anchor);
                    g.drawImage(this.dialogImage, (this.boardWidth >> 1) - 70, (this.boardHeight >> 1) - 53, anchor);
                    drawWrappedText(CarromCanvas.gameModeNames[CarromCanvas.gameMode], g, 0, (this.boardHeight >> 2) + 40, 0,
                            this.boardWidth, 1);
                    if (this.animTick < 15) {
                        drawWrappedText("Press 5", g, 0, (this.boardHeight >> 2) + 80, 0, this.boardWidth, 1);
                    }
                    break;
                case 1:
                    // With a saved game the menu lists all five items, starting at CONTINUE.
                    // Without one CONTINUE is dropped and the list starts 8 pixels lower. In that
                    // case menuCursor 0 means NEWGAME, not CONTINUE.
                    if (this.continueGame) {
                        g.setColor(0xffffff);
                        g.fillRect(0, 111 + CarromCanvas.menuCursor * 19 - 1, this.boardWidth, 20);
                        g.setColor(this.highlightColor);
                        g.fillRect(0, 111 + CarromCanvas.menuCursor * 19, this.boardWidth, 18);
                        for (int i = 0; i < this.mainMenuItems.length; i++) {
                            drawWrappedText(this.mainMenuItems[i], g, 0, 111 + i * 19, 0, this.boardWidth, 1);
                        }
                    } else {
                        g.setColor(0xffffff);
                        g.fillRect(0, 119 + CarromCanvas.menuCursor * 19 - 1, this.boardWidth, 20);
                        g.setColor(this.highlightColor);
                        g.fillRect(0, 119 + CarromCanvas.menuCursor * 19, this.boardWidth, 18);
                        for (int i = 0; i < this.mainMenuItems.length - 1; i++) {
                            drawWrappedText(this.mainMenuItems[i + 1], g, 0, 119 + i * 19, 0, this.boardWidth, 1);
                        }
                    }

                    drawWrappedText(commonButtons[0], g, 3, this.boardHeight - 15, 0, this.boardWidth,
                            0);
                    drawWrappedText(commonButtons[1], g, this.boardWidth - 40, this.boardHeight - 15, 0, this.boardWidth,
                            0);
                    break;
                case 2:
                    g.setColor(0xffffff);
                    g.fillRect(0, 117 + CarromCanvas.menuCursor * 20 - 1, this.boardWidth, 20);
                    g.setColor(this.highlightColor);
                    g.fillRect(0, 117 + CarromCanvas.menuCursor * 20, this.boardWidth, 18);
                    for (int i = 0; i < CarromCanvas.gameModeNames.length; i++) {
                        drawWrappedText(CarromCanvas.gameModeNames[i], g, 0, 117 + i * 20, 0, this.boardWidth, 1);
                    }
                    drawWrappedText(commonButtons[0], g, 3, this.boardHeight - 15, 0, this.boardWidth,
                            0);
                    drawWrappedText(commonButtons[2], g, this.boardWidth - 44, this.boardHeight - 15, 0, this.boardWidth,
                            0);
                    break;
                case 3:
                    g.setColor(0xffffff);
                    g.fillRect(0, 124 + CarromCanvas.menuCursor * 23 - 1, this.boardWidth, 20);
                    g.setColor(this.highlightColor);
                    g.fillRect(0, 124 + CarromCanvas.menuCursor * 23, this.boardWidth, 18);
                    for (int i = 0; i < this.settingsItems.length; i++) {
                        drawWrappedText(this.settingsItems[i], g, 0, 124 + i * 23, 0, this.boardWidth, 1);
                    }
                    drawWrappedText(commonButtons[0], g, 3, this.boardHeight - 15, 0, this.boardWidth,
                            0);
                    drawWrappedText(commonButtons[2], g, this.boardWidth - 44, this.boardHeight - 15, 0, this.boardWidth,
                            0);
                    break;
                case 5:
                    g.drawImage(this.splashBackground, 0, 0, anchor);
                    g.drawImage(this.splashText, 17, 4, anchor);

                    g.setClip(0, 115, this.boardWidth, 160);

                    // The help text scrolls by 16 pixels per menuCursor step. The cursor runs zero
                    // or negative, with 0 at the top, and the clip keeps the text inside the
                    // 160-pixel window.
                    drawWrappedText(
                            "CONTROLS:\n"
                                    + "--------------\n"
                                    + "The player who wins the toss strikes first.\n\n"
                                    + "Before the first strike, You can use keys 4 & 6 to rotate the coins in clockwise and anticlockwise direction, respectively.\n\n"
                                    + "Press 5 to select the striker and keys 4 & 6 to move it left and right, respectively.\n\n"
                                    + "Then, Press 5 for Guide Line and keys 4 & 6 for selecting the angle.\n\n"
                                    + "Finally, Press 5 twice. First to select the power, And then to hit the coin.\n\n"
                                    + "RULES:\n"
                                    + "--------------\n"
                                    + "CLASSIC\n"
                                    + "--------------\n"
                                    + "The player who wins the toss strikes white coins and the loser strikes black coins.\n"
                                    + "If you pocket the opponent\u2019s coin, You lose a chance.\n"
                                    + "You play a maximum of 8 boards.\n"
                                    + "The player who scores 28 points first, Wins the game, Or else, The player who has the highest score at the end of the game wins.\n\n"
                                    + "CHAMPIONSHIP\n"
                                    + "--------------\n"
                                    + "You can pocket both black and white coins.\n"
                                    + "The player who pockets all the coins wins the game.\n\n"
                                    + "PUZZLE\n"
                                    + "--------------\n"
                                    + "You have to pocket all the coins on the board in three chances.\n"
                                    + "If you do it successfully, You gain an extra chance and advance to the next level.\n"
                                    + "If you fail to pocket a coin or if you pocket the red coin, You lose a chance.", g, 5,
                            115 + (CarromCanvas.menuCursor << 4), 0, 230, 1);
                    // The down arrow shows until the cursor reaches -48, the scroll limit. The up
                    // arrow shows once the cursor is below 0. Each arrow is a 9-pixel slice of
                    // arrowImage, the down one taken from the image's second row.
                    if (CarromCanvas.menuCursor > -48) {
                        g.setClip((this.boardWidth >> 1) - 7, this.boardHeight - 13, 14, 9);
                        g.drawImage(this.arrowImage, (this.boardWidth >> 1) - 7, this.boardHeight - 13 - 9, Graphics.LEFT
                                | Graphics.TOP);
                    }
                    if (CarromCanvas.menuCursor < 0) {
                        g.setClip((this.boardWidth >> 1) - 7, this.boardHeight - 24, 14, 9);
                        g.drawImage(this.arrowImage, (this.boardWidth >> 1) - 7, this.boardHeight - 24, Graphics.LEFT
                                | Graphics.TOP);
                    }

                    g.setClip(0, 0, this.boardWidth, this.boardHeight);

                    drawWrappedText(commonButtons[2], g, this.boardWidth - 44, this.boardHeight - 15, 0,
                            this.boardWidth, 0);
                    break;
                case 6:
                    g.drawImage(this.splashBackground, 0, 0, anchor);
                    g.drawImage(this.splashText, 17, 4, anchor);
                    g.setColor(0xffffff);
                    g.fillRect(0, this.boardHeight - 202, this.boardWidth, 172);
                    g.setColor(0xb44b06);
                    g.fillRect(0, this.boardHeight - 200, this.boardWidth, 168);
                    drawWrappedText("Version 1.0", g, 0, 132, 0, 240, 1);
                    drawWrappedText("Developed by", g, 0, 149, 0, 240, 1);
                    g.drawImage(this.aboutImage, (this.boardWidth >> 1) - 44, (this.boardHeight >> 1) + 20, Graphics.LEFT
                            | Graphics.TOP);
                    drawWrappedText(commonButtons[2], g, this.boardWidth - 44, this.boardHeight - 15, 0,
                            this.boardWidth, 0);
                    break;
                case 0:
                    // Splash reveal with no delay: one character per frame. When complete the text
                    // is recentred and blinks with animTick.
                    if (this.animFrame < this.message.length()) {
                        drawWrappedText(this.message.toString().substring(0, this.animFrame), g, 91,
                                (this.boardHeight >> 1) - 8, 0, this.boardWidth, 0);
                    } else if (this.animFrame == this.message.length() && this.animTick < 15) {
                        drawWrappedText(this.message.toString(), g, 0, (this.boardHeight >> 1) - 8, 0, this.boardWidth, 1);
                    }
                    break;
                default:
                    break;
            }
           
        } catch (Exception e) {
            e.printStackTrace();
        }
    }




    // Moves the striker shot on: placement, aiming, power and release.
    private void stepState() {
        // Stage 4 is handled only for the human's turn when turnContinues is false; a human turn returns
        // to placement once animFrame reaches boardWidth or the board is not ready.
        if (shotStage == 4 && !turnContinues) {
            if (currentPlayer == 0 && (animFrame >= boardWidth || !turnBannerShown)) {
                turnBannerShown = false;
                message.setLength(0);
                shotStage = 0;
                return;
            }
            if (currentPlayer == 1) {
                shotStage = 0;
                return;
            }
        } else if (shotStage == -2) {
            // Stage -2 moves on to placement when the striker's current spot is clear; for the CPU
            // the move happens either way.
            if (isPathClear(pieces[0].x, pieces[0].y)) {
                shotStage = 0;
                if (currentPlayer == 0) {
                    message.setLength(0);
                }
            } else if (currentPlayer == 1) {
                shotStage = 0;
                return;
            }
        } else if (shotStage == 0) {
            // Placement is refused when x lies in 69..79 or 161..171, which are the two bands
            // between the allowed ranges, or when isPathClear rejects the spot; shotStage then
            // stays 0 so the player can move and try again.
            if (!(pieces[0].x >= 80 && pieces[0].x <= 160 ||
                    pieces[0].x <= 68 || pieces[0].x >= 172) ||
                    !isPathClear(pieces[0].x, pieces[0].y)) {
                if (currentPlayer == 0) {
                    message.setLength(0);
                    message = message.append("Choose any other place");
                }
                return;
            }
            // The accepted spot is saved as the start position before aiming begins.
            pieces[0].startX = pieces[0].x;
            pieces[0].startY = pieces[0].y;
            pieces[0].angle = 90;
            pieces[0].distance = 0;
            aimStage = 0;
            shotStage = 1;
            if (currentPlayer == 0) {
                message.setLength(0);
            }
            // computeShot runs only after the placement is accepted and shotStage has moved to
            // 1.
            computeShot();
        } else if (shotStage == 1) {
            // The aim is copied from the shared aimAngle at the moment stage 1 is confirmed.
            pieces[0].angle = aimAngle;
            shotStage = 2;
            if (currentPlayer == 0) {
                message.setLength(0);
            }
            // Resetting animFrame starts the power meter from zero for stage 2.
            animFrame = 0;
        } else if (shotStage == 2) {
            pieces[0].distance = 0;
            if (currentPlayer == 0) {
                // Power rises with animFrame up to 30 and then falls again, giving a triangle
                // wave; animFrame 10 gives power 10 and animFrame 45 gives 15. Only the human's
                // shot reads the meter, so the CPU keeps the power already set on the striker.
                pieces[0].velocity = (animFrame <= 30) ? animFrame : 60 - animFrame;
            }
            // Power 0 is raised to 1, so a released striker always has some power; at animFrame 0
            // or 60 the meter reads exactly 0.
            if (pieces[0].velocity == 0) {
                pieces[0].velocity = 1;
            }
            pieces[0].moving = true;
            shotStage = 3;
        }
    }


    /**
     * The press point is stored so the release and drag handlers can compare against it.
     */
    protected final void pointerPressed(int x, int y) {
        pointerX = x;
        pointerY = y;
    }

    // Maps touch releases onto the soft keys (-6, -7) and the select key (KEY_NUM5).
    protected final void pointerReleased(int x, int y) {
        // The bottom corners act as soft keys: the left 60 px (70 in gameState 1, 2 and 3) map to
        // -6 and the right ones to -7, within 30 px of the bottom edge.
        if (gameState == -10) {
            if (x < 60 && y > boardHeight - 30) {
                keyPressed(-6);
            } else if (x > boardWidth - 60 && y > boardHeight - 30) {
                keyPressed(-7);
            }
        } else if (gameState == -3 && animFrame - 6 == message.length() &&
                x < 60 && y > boardHeight - 30) {
            keyPressed(-6);
        } else if (gameState == -3 && animFrame - 6 == message.length() &&
                x > boardWidth - 60 && y > boardHeight - 30) {
            keyPressed(-7);
        } else if (gameState == 0) {
            keyPressed(KEY_NUM5);
        } else if (gameState == 1 && x < 70 && y > boardHeight - 30) {
            keyPressed(-6);
        } else if (gameState == 1 && x > boardWidth - 70 && y > boardHeight - 30) {
            keyPressed(-7);
        } else if (!continueGame && gameState == 1) {
            // Menu rows are fixed y bands, so a tap picks the item under it; the resumable menu in
            // gameState 1 has five rows and reports them through -6 instead of KEY_NUM5.
            if (gameState == 1 && y > 117 && y < 139) {
                menuCursor = 0;
                keyPressed(KEY_NUM5);
            } else if (gameState == 1 && y >= 139 && y < 158) {
                menuCursor = 1;
                keyPressed(KEY_NUM5);
            } else if (gameState == 1 && y >= 158 && y < 177) {
                menuCursor = 2;
                keyPressed(KEY_NUM5);
            } else if (gameState == 1 && y >= 177 && y < 203) {
                menuCursor = 3;
                keyPressed(KEY_NUM5);
            }
        } else if (continueGame && gameState == 1) {
            if (gameState == 1 && y > 105 && y < 131) {
                menuCursor = 0;
                keyPressed(-6);
            } else if (gameState == 1 && y >= 131 && y < 149) {
                menuCursor = 1;
                keyPressed(-6);
            } else if (gameState == 1 && y >= 149 && y < 168) {
                menuCursor = 2;
                keyPressed(-6);
            } else if (gameState == 1 && y >= 168 && y < 188) {
                menuCursor = 3;
                keyPressed(-6);
            } else if (gameState == 1 && y >= 188 && y < 215) {
                menuCursor = 4;
                keyPressed(-6);
            }
        } else if ((gameState == 3 || gameState == 5 ||
                gameState == 2 || gameState == 6 ||
                gameState == 9) &&
                x > boardWidth - 60 && y > boardHeight - 30) {
            menuCursor = 0;
            keyPressed(-7);
        } else if (gameState == 3 &&
                (y > 120 && y < 148 || x < 70 && y > boardHeight - 30 && menuCursor == 0)) {
            menuCursor = 0;
            keyPressed(KEY_NUM5);
        } else if (gameState == 3 &&
                (y >= 148 && y < 170 || x < 70 && y > boardHeight - 30 && menuCursor == 1)) {
            menuCursor = 1;
            keyPressed(KEY_NUM5);
        } else if (gameState == 2) {
            if (y > 114 && y < 138 || x < 70 && y > boardHeight - 30 && menuCursor == 0) {
                menuCursor = 0;
                keyPressed(KEY_NUM5);
            } else if (y >= 138 && y < 157 || x < 70 && y > boardHeight - 30 && menuCursor == 1) {
                menuCursor = 1;
                keyPressed(KEY_NUM5);
            } else if (y >= 157 && y < 177 || x < 70 && y > boardHeight - 30 && menuCursor == 2) {
                menuCursor = 2;
                keyPressed(KEY_NUM5);
            } else if (y >= 177 && y < 206 || x < 70 && y > boardHeight - 30 && menuCursor == 3) {
                menuCursor = 3;
                keyPressed(KEY_NUM5);
            }
        } else if (gameState == 10) {
            if (y > 113 && y < 139) {
                menuCursor = 0;
                keyPressed(KEY_NUM5);
            } else if (y >= 139 && y < 159) {
                menuCursor = 1;
                keyPressed(KEY_NUM5);
            } else if (y >= 159 && y < 180) {
                menuCursor = 2;
                keyPressed(KEY_NUM5);
            } else if (y >= 180 && y < 206) {
                menuCursor = 3;
                keyPressed(KEY_NUM5);
            }
        } else if (gameState == 8) {
            keyPressed(KEY_NUM5);
        } else if (gameState == -4) {
            keyPressed(KEY_NUM5);
        } else if (shotStage != 1 && shotStage != 3 && shotStage != 0 &&
                shotStage != -2 && currentPlayer == 0 || gameState == 11) {
            keyPressed(KEY_NUM5);
        } else if ((shotStage == 1 || shotStage == 3 || shotStage == 0 ||
                shotStage == -2 && currentPlayer == 0 && Math.abs(pointerX - x) < 2) &&
                pieces[0].x + 8 > x &&
                pieces[0].x - 8 < x && pieces[0].y + 8 > y &&
                pieces[0].y - 8 < y) {
            keyPressed(KEY_NUM5);
        }
        // The pending key action is cleared after each release.
        keyAction = 0;
    }

    protected final void pointerDragged(int x, int y) {
        // In gameState 5 a vertical drag turns into up or down keys, compared against the point of
        // the last press.
        if (gameState == 5 && y > pointerY) {
            keyPressed(KEY_NUM2);
            return;
        }
        if (gameState == 5 && y < pointerY) {
            keyPressed(KEY_NUM8);
            return;
        }
        if (gameState == 9) {
            if (currentPlayer == 0) {
                if (pointerX > x) {
                    keyPressed(KEY_NUM4);
                } else if (pointerX < x) {
                    keyPressed(KEY_NUM6);
                }
            }
            // pointerX follows the finger only on every third frame, so steps of KEY_NUM4 or KEY_NUM6 keep
            // firing against an older reference point.
            if (animFrame % 3 == 0) {
                pointerX = x;
                return;
            }
        }
    }

    protected final void keyPressed(int keyCode) {
        try {
            while (true) {
                // Left soft key
                if (keyCode == -6 || keyCode == -21) {
                    if (gameState == -10) {
                        // On confirmed exit, with continueGame set and the flag clear, the flag is
                        // set and saved before the midlet exits.
                        if (!this.midlet.hasSavedGame && this.continueGame) {
                            this.midlet.hasSavedGame = true;
                            this.midlet.setSettings();
                            this.midlet.saveGame();
                        }

                        this.midlet.exit();
                        return;
                    }

                    // The prompt is accepted only once animFrame is 6 past the message length, so
                    // the key does nothing until the animation has finished; the left key chooses
                    // sound on.
                    if (gameState == -3 && this.animFrame - 6 == this.message.length()) {
                        this.animFrame = 0;
                        this.message = this.message.delete(0, this.message.length());
                        this.message = this.message.append("Press 5");
                        settingsItems[0] = "SOUND      ON";
                        this.sfxEnabled = true;
                        controlSound(0);
                        gameState = 0;
                        return;
                    }

                    // The left soft key acts as select in menu states by re-entering with key 5;
                    // gameState == gameMode compares against the chosen mode value as it stands.
                    if (gameState == 1 || gameState == 3 || gameState == gameMode || gameState == 2) {
                        this.keyPressed(KEY_NUM5);
                        return;
                    }

                    // Resets the striker to its start spot with no motion before recomputing the
                    // shot.
                    if (gameState == 9 && currentPlayer == 0) {
                        pieces[0].x = startX[0];
                        if (currentPlayer == 0) {
                            pieces[0].y = startY[0];
                        }
                        pieces[0].angle = 0;
                        pieces[0].velocity = 0;
                        pieces[0].distance = 0;
                        aimStage = 0;
                        shotStage = 0;
                        this.computeShot();
                        return;
                    }

                    return;
                }

                // Right soft key
                if (keyCode == -7 || keyCode == -22) {
                    // While turnBannerShown is set the right soft key does nothing.
                    if (!this.turnBannerShown) {
                        // Same prompt as the left key, but the right key chooses sound off.
                        if (gameState == -3 && this.animFrame - 6 == this.message.length()) {
                            this.animFrame = 0;
                            this.message = this.message.delete(0, this.message.length());
                            this.message = this.message.append("Press 5");
                            gameState = 0;
                            settingsItems[0] = "SOUND   OFF";
                            this.sfxEnabled = false;
                            return;
                        }

                        if (gameState == -10) {
                            // exitConfirm records that the exit prompt came from the pause menu
                            // (state 10), so declining returns there rather than to the main menu.
                            if (this.exitConfirm) {
                                gameState = 10;
                            } else {
                                gameState = 1;
                            }
                            this.message.setLength(0);
                            this.exitConfirm = false;
                            return;
                        }

                        if (gameState == 1) {
                            this.animFrame = 0;
                            this.message.setLength(0);
                            this.message = this.message.append(" Do you want to exit?");
                            gameState = -10;
                            return;
                        }

                        if (gameState == 3) {
                            menuCursor = 0;
                            gameState = 1;
                            return;
                        }

                        if (gameState == 2) {
                            menuCursor = 0;
                            gameState = 1;
                            return;
                        }

                        if (gameState == 5) {
                            menuCursor = 0;
                            gameState = 1;
                            return;
                        }

                        if (gameState == 6) {
                            menuCursor = 0;
                            gameState = 1;
                            return;
                        }

                        if (gameState == 9) {
                            gameState = 10;
                            highlightColor = 16242336;
                            return;
                        }
                    }

                    return;
                }

                if (keyCode == KEY_NUM2) {
                    keyAction = 3;
                    switch (gameState) {
                        case 1:
                            highlightColor = 16721680;
                            if (this.continueGame) {
                                // With continueGame the main menu wraps over all 5 items; e.g.
                                // cursor 0 going up gives (0+4)%5 = 4.
                                menuCursor = (byte) ((menuCursor + this.mainMenuItems.length - 1) % this.mainMenuItems.length);
                                return;
                            }

                            // Without continueGame only 4 items are cycled, cursor 0 to 3; e.g.
                            // from 0 up gives (0+3)%4 = 3. Key 5 later adds 1 to map these onto
                            // items 1 to 4, skipping the first item.
                            menuCursor = (byte) ((menuCursor + this.mainMenuItems.length - 2) % (this.mainMenuItems.length - 1));
                            return;
                        case 2:
                            highlightColor = 16721680;
                            menuCursor = (byte) ((menuCursor + gameModeNames.length - 1) % gameModeNames.length);
                            return;
                        case 3:
                            highlightColor = 16721680;
                            menuCursor = (byte) ((menuCursor + this.settingsItems.length - 1) % this.settingsItems.length);
                            return;
                        case 5:
                            // In state 5 the cursor acts as a negative scroll offset, kept between
                            // -48 and 0.
                            if (menuCursor < 0) {
                                ++menuCursor;
                            }

                            return;
                        case 10:
                            highlightColor = 16242336;
                            // The pause menu in state 10 has 4 entries, cursor 0 to 3.
                            menuCursor = (byte) ((menuCursor + 3) % 4);
                            return;
                        default:
                            return;
                    }
                }

                if (keyCode == KEY_NUM8) {
                    keyAction = 4;
                    switch (gameState) {
                        case 1:
                            highlightColor = 16721680;
                            if (this.continueGame) {
                                menuCursor = (byte) ((menuCursor + 1) % this.mainMenuItems.length);
                                return;
                            }

                            menuCursor = (byte) ((menuCursor + 1) % (this.mainMenuItems.length - 1));
                            return;
                        case 2:
                            highlightColor = 16721680;
                            menuCursor = (byte) ((menuCursor + 1) % gameModeNames.length);
                            return;
                        case 3:
                            highlightColor = 16721680;
                            menuCursor = (byte) ((menuCursor + 1) % this.settingsItems.length);
                            return;
                        case 5:
                            if (menuCursor > -48) {
                                --menuCursor;
                            }

                            return;
                        case 10:
                            highlightColor = 16242336;
                            menuCursor = (byte) ((menuCursor + 1) % 4);
                            return;
                        default:
                            return;
                    }
                }

                if (keyCode == KEY_NUM4) {
                    keyAction = 1;
                    return;
                }

                if (keyCode == KEY_NUM6) {
                    keyAction = 2;
                    return;
                }

                if (keyCode == KEY_NUM5) {
                    keyAction = 5;
                    switch (gameState) {
                        case -4:
                            if (currentPlayer == 1) {
                                this.message.setLength(0);
                                this.message.append("CPU Thinking");
                                pieces[0].x = startX[0];
                                pieces[0].y = 87;
                            }

                            gameState = 9;
                            return;
                        case 0:
                            highlightColor = 16721680;
                            gameState = 1;
                            return;
                        case 1:
                            // Shifts the 4-item cursor past the first item so the checks below use
                            // full menu indices.
                            if (!this.continueGame) {
                                ++menuCursor;
                            }

                            // Item 0 restores the saved game only when hasSavedGame is set;
                            // otherwise it goes straight to play in state 9.
                            if (menuCursor == 0) {
                                if (this.midlet.hasSavedGame) {
                                    // Restore the saved game from the record store
                                    this.midlet.recordStore = RecordStore.openRecordStore("GAMEDATA", true);
                                    byte[] reg = this.midlet.recordStore.getRecord(1);
                                    DataInputStream stream = new DataInputStream(new ByteArrayInputStream(reg, 0, reg.length));
                                    gameMode = stream.readByte();
                                    this.pieceCount = stream.readInt();
                                     
                                    // Arrays are only allocated when pieces is still null, so a
                                    // restored pieceCount larger than an existing pieces array is
                                    // not honoured; fields past the old length are simply not
                                    // read.
                                    if (gameMode <= 3 && this.pieces == null) {
                                        this.pieces = new Piece[this.pieceCount];
                                        pendingMoves = new int[this.pieceCount];
                                        // Only mode 2 allocates humanPieceIndices and cpuPieceIndices;
                                        // in other modes they stay as they were, and if still null
                                        // the loop skips those two bytes per index.
                                        if (gameMode == 2) {
                                            humanPieceIndices = new byte[this.pieceCount];
                                            cpuPieceIndices = new byte[this.pieceCount];
                                            this.candidatePieces = new byte[this.pieceCount];
                                            this.candidatePockets = new byte[this.pieceCount];
                                        } else {
                                            // Outside mode 2 the candidate tables hold 10 entries, so the
                                            // restore loop reads their bytes only for indices 0
                                            // to 9.
                                            this.candidatePieces = new byte[10];
                                            this.candidatePockets = new byte[10];
                                        }
                                    }

                                    // The loop runs a fixed 20 times and reads only the fields
                                    // whose arrays are non-null and long enough at index i, so the
                                    // record's byte layout depends on which arrays exist; the save
                                    // writer must produce the same interleaving per index or every
                                    // later read shifts.
                                    for (int i = 0; i < 20; ++i) {
                                        if (humanPieceIndices != null && i < humanPieceIndices.length) {
                                            humanPieceIndices[i] = stream.readByte();
                                            cpuPieceIndices[i] = stream.readByte();
                                        }

                                        if (this.pieces != null && i < this.pieces.length) {
                                            this.pieces[i] = new Piece();
                                            this.pieces[i].x = stream.readInt();
                                            this.pieces[i].y = stream.readInt();
                                            this.pieces[i].angle = stream.readInt();
                                            this.pieces[i].velocity = stream.readInt();
                                            this.pieces[i].distance = stream.readInt();
                                            this.pieces[i].type = stream.readInt();
                                            this.pieces[i].moving = stream.readBoolean();
                                            // The restored position also becomes the home
                                            // position, the same pairing resetGame uses.
                                            this.pieces[i].startX = this.pieces[i].x;
                                            this.pieces[i].startY = this.pieces[i].y;
                                            // The orbit radius round piece 1 that the coins spin on before the
                                            // break is not saved; it is measured again from the restored places.
                                            if (i > 1) {
                                                this.pieces[i].radius = getStepSize(this.pieces[1].x, this.pieces[1].y,
                                                        this.pieces[i].x, this.pieces[i].y, this.pieces[i].angle);
                                            }
                                        }

                                        // Board score tables hold 8 entries each, so two ints per
                                        // index are read only for indices 0 to 7.
                                        if (i < 8) {
                                            this.playerBoardScores[i] = stream.readInt();
                                            this.cpuBoardScores[i] = stream.readInt();
                                        }

                                        if (this.candidatePieces != null && i < this.candidatePieces.length) {
                                            this.candidatePieces[i] = stream.readByte();
                                        }

                                        if (this.candidatePockets != null && i < this.candidatePockets.length) {
                                            this.candidatePockets[i] = stream.readByte();
                                        }

                                        // pendingIndices has 8 entries, so a byte is read only for
                                        // indices 0 to 7.
                                        if (i < pendingIndices.length) {
                                            pendingIndices[i] = stream.readByte();
                                        }
                                    }
                                    
                                    // Scalar state follows the per-index block in a fixed order;
                                    // reordering any read here breaks restoring every field after
                                    // it.
                                    this.playerScore = stream.readInt();
                                    this.cpuScore = stream.readInt();
                                    humanPieceCount = stream.readByte();
                                    cpuPieceCount = stream.readByte();
                                    currentPlayer = stream.readByte();
                                    redState = stream.readByte();
                                    cpuCover = stream.readByte();
                                    humanCover = stream.readByte();
                                    winner = stream.readByte();
                                    shotStage = stream.readByte();
                                    humanCoinType = stream.readByte();
                                    cpuCoinType = stream.readByte();
                                    pottedCount = stream.readByte();
                                    boardNumber = stream.readByte();
                                    lives = stream.readByte();
                                    layoutIndex = stream.readByte();
                                    menuCursor = stream.readByte();
                                    firstPlayer = stream.readByte();
                                    this.humanPotStreak = stream.readByte();
                                    this.aimDirection = stream.readByte();
                                    this.currentPiece = stream.readInt();
                                    this.returnRadius = stream.readInt();
                                    this.collisionAngle = stream.readInt();
                                    this.animFrame = stream.readInt();
                                    this.aimAngle2 = stream.readInt();
                                    this.cpuContactX = stream.readInt();
                                    this.cpuContactY = stream.readInt();
                                    this.pendingDelay = stream.readInt();
                                    this.keyHoldToggle = stream.readInt();
                                    aimX = stream.readInt();
                                    aimY = stream.readInt();
                                    aimX2 = stream.readInt();
                                    aimY2 = stream.readInt();
                                    aimAngle = stream.readInt();
                                    pieceRadius = stream.readInt();
                                    strikerRadius = stream.readInt();
                                    this.turnBannerShown = stream.readBoolean();
                                    this.turnContinues = stream.readBoolean();
                                    this.cpuTurnNeeded = stream.readBoolean();
                                    stream.close();
                                    this.midlet.recordStore.closeRecordStore();
                                    // State -4 waits for key 5 before play resumes with the
                                    // restored state.
                                    gameState = -4;
                                    return;
                                }

                                gameState = 9;
                                return;
                            }

                            if (menuCursor == 1) {
                                gameState = 2;
                                menuCursor = 0;
                                return;
                            }

                            if (menuCursor == 2) {
                                gameState = 3;
                                menuCursor = 0;
                                return;
                            }

                            if (menuCursor == 3) {
                                gameState = 5;
                                menuCursor = 0;
                                return;
                            }

                            if (menuCursor == 4) {
                                gameState = 6;
                                menuCursor = 0;
                                return;
                            }

                            break;
                        case 2:
                            // A mode chosen while a left game is held starts a new match.
                            if (this.continueGame && pieces != null) {
                                byte mode = menuCursor;
                                this.resetGame();
                                this.humanPotStreak = 0;
                                menuCursor = mode;
                            }
                            this.continueGame = false;
                            if (menuCursor == 0) {
                                this.animFrame = 0;
                                // Math.abs of nextInt() % 2 gives 0 or 1, since the remainder lies
                                // in -1 to 1.
                                firstPlayer = (byte) Math.abs(random.nextInt() % 2);
                                gameMode = 0;
                                gameState = 8;
                                this.cpuFrameTick = 0;
                                menuCursor = 0;
                                return;
                            }

                            this.animFrame = 0;
                            firstPlayer = (byte) Math.abs(random.nextInt() % 2);
                            // Modes below 3 go through the state 8 intro; mode 3 sets up the
                            // pieces at once with the human to move.
                            if ((gameMode = menuCursor) < 3) {
                                gameState = 8;
                            } else {
                                this.setupPieces();
                                currentPlayer = 0;
                                gameState = 9;
                                this.message.setLength(0);
                            }

                            menuCursor = 0;
                            return;
                        case 3:
                            highlightColor = 16721680;
                            if (menuCursor == 0) {
                                if (this.sfxEnabled) {
                                    this.sfxEnabled = false;
                                    settingsItems[0] = "SOUND   OFF";
                                    return;
                                }

                                this.sfxEnabled = true;
                                settingsItems[0] = "SOUND   ON";
                                return;
                            }

                            if (menuCursor == 1) {
                                if (this.guidelineOn) {
                                    settingsItems[1] = "GUIDELINE OFF";
                                    this.guidelineOn = false;
                                    return;
                                }

                                settingsItems[1] = "GUIDELINE ON";
                                this.guidelineOn = true;
                                return;
                            }

                            break;
                        case 8:
                            setupPieces();
                            this.message.setLength(0);
                            // Starting is ignored until animFrame reaches 190, though setupPieces
                            // runs on every press.
                            if (this.animFrame >= 190) {
                                if (gameMode < 2) {
                                    // In modes 0 and 1, humanCoinType and cpuCoinType swap between 2 and
                                    // 3 depending on who moves first; when the CPU starts, the
                                    // striker is moved to y 87.
                                    if (firstPlayer == 0) {
                                        humanCoinType = 2;
                                        cpuCoinType = 3;
                                        currentPlayer = 0;
                                    } else {
                                        humanCoinType = 3;
                                        cpuCoinType = 2;
                                        currentPlayer = 1;
                                        pieces[0].y = 87;
                                    }
                                } else if (gameMode == 2) {
                                    if (firstPlayer == 0) {
                                        currentPlayer = 0;
                                    } else {
                                        currentPlayer = 1;
                                        pieces[0].y = 87;
                                    }
                                }

                                gameState = -4;
                                if (currentPlayer == 0) {
                                    // The human to move gets pieceRadius 4 in place of the default
                                    // 5.
                                    pieceRadius = 4;
                                }

                                this.animFrame = 0;
                                aimAngle = 272;
                                if (currentPlayer == 1) {
                                    this.cpuTurnNeeded = true;
                                    // The CPU aims at 90 and the human at 272.
                                    aimAngle = 90;
                                    pieces[0].x = startX[0];
                                    this.message.setLength(0);
                                    this.message.append("CPU Thinking");
                                    this.cpuChoice = Math.abs(random.nextInt() % 2);
                                    return;
                                }
                            }

                            break;
                        case 9:
                            // In play, a press after the board animation clears turnBannerShown; with
                            // shotStage -2 the press ends there without a human move.
                            if (this.animFrame >= boardWidth && this.turnBannerShown && currentPlayer == 0 && !this.turnContinues) {
                                this.turnBannerShown = false;
                                if (shotStage == -2) {
                                    break;
                                }
                            }

                            if (currentPlayer == 0 && !this.turnBannerShown) {
                                this.stepState();
                                return;
                            }

                            break;
                        case 10:
                            highlightColor = 16242336;
                            if (menuCursor == 2) {
                                if (this.sfxEnabled) {
                                    this.sfxEnabled = false;
                                    settingsItems[0] = "SOUND   OFF";
                                    return;
                                }

                                settingsItems[0] = "SOUND      ON";
                                this.sfxEnabled = true;
                                return;
                            }

                            if (menuCursor == 0) {
                                aimStage = 0;
                                this.computeShot();
                                gameState = 9;
                                menuCursor = 0;
                                return;
                            }

                            if (menuCursor == 1) {
                                highlightColor = 11671046;
                                this.continueGame = true;
                                this.midlet.hasSavedGame = false;
                                menuCursor = 0;
                                gameState = 1;
                                return;
                            }

                            if (menuCursor == 3) {
                                this.exitConfirm = true;
                                this.continueGame = true;
                                this.midlet.hasSavedGame = false;
                                this.message.setLength(0);
                                this.message.append("Do you want to exit?");
                                gameState = -10;
                                menuCursor = 0;
                                return;
                            }

                            break;
                        case 11:
                            this.message.setLength(0);
                            this.message.append("Press 5");
                            highlightColor = 11671046;
                            this.turnBannerShown = false;
                            this.turnContinues = false;
                            this.humanPotStreak = 0;
                            this.resetGame();
                            return;
                        case 12:
                            if (gameMode < 3 && gameMode != 2) {
                                // In modes 0 and 1 the next board's starter is taken from
                                // winner: 2 gives the CPU the move with the striker at y 87,
                                // 1 gives it to the human; other values keep the current player.
                                if (gameMode == 1 && winner == 2 || gameMode == 0 && winner == 2) {
                                    pieces[0].y = 87;
                                    humanCoinType = 3;
                                    cpuCoinType = 2;
                                    currentPlayer = 1;
                                } else if (gameMode == 1 && winner == 1 || gameMode == 0 && winner == 1) {
                                    humanCoinType = 2;
                                    cpuCoinType = 3;
                                    currentPlayer = 0;
                                }

                                this.setupPieces();
                                cpuCover = 2;
                                humanCover = 1;
                                // shotStage -2 makes the first press in state 9 only clear
                                // turnBannerShown.
                                shotStage = -2;
                                winner = -1;
                                gameState = -4;
                                if (currentPlayer == 0) {
                                    pieceRadius = 4;
                                } else {
                                    this.cpuTurnNeeded = true;
                                }

                                this.humanPotStreak = 0;
                                this.turnContinues = false;
                                this.turnBannerShown = false;
                                return;
                            }

                            if (gameMode == 2) {
                                gameState = -4;
                                this.turnContinues = false;
                                this.humanPotStreak = 0;
                                this.turnBannerShown = false;
                                return;
                            }

                            if (gameMode == 3) {
                                // Puzzle mode keeps the layout while lives remain and layoutIndex
                                // is not 3; otherwise it restarts with 3 lives from layout 0.
                                if (lives > 0 && layoutIndex != 3) {
                                    if (lives > 0) {
                                        this.setupPieces();
                                    }
                                } else {
                                    lives = 3;
                                    layoutIndex = 0;
                                    this.setupPieces();
                                }

                                pottedCount = 0;
                                humanPieceCount = 0;
                                currentPlayer = 0;
                                shotStage = 0;
                                gameState = 9;
                                this.humanPotStreak = 0;
                                this.turnContinues = false;
                                this.turnBannerShown = false;
                                this.message.setLength(0);
                            }

                            break;
                        default:
                            break;
                    }

                    return;
                }

                // Map game actions onto the number keys
                switch (getGameAction(keyCode)) {
                    case UP:
                        this.keyPressed(KEY_NUM2);
                        return;
                    case LEFT:
                        this.keyPressed(KEY_NUM4);
                        return;
                    case RIGHT:
                        this.keyPressed(KEY_NUM6);
                        return;
                    case DOWN:
                        this.keyPressed(KEY_NUM8);
                        return;
                    case FIRE:
                        keyCode = KEY_NUM5;
                        continue;
                    default:
                        break;
                }

                return;
            }
        } catch (Throwable thrown) {
            // All throwables, including checked ones from the record store, leave through rethrow.
            throw rethrow(thrown);
        }
    }

    // Unchecked throwables leave as they are; CLDC has no cause constructor, so a checked one is
    // wrapped by its text.
    private static RuntimeException rethrow(Throwable thrown) {
        if (thrown instanceof Error) {
            throw (Error) thrown;
        }
        if (thrown instanceof RuntimeException) {
            return (RuntimeException) thrown;
        }
        return new RuntimeException(thrown.toString());
    }

    protected final void keyRepeated(int keyCode) {
        // The highlight colour changes while a key is held in menus and the pause menu.
        if (gameState != 1 && gameState != 3 && gameState != 2) {
            if (gameState == 10) {
                this.highlightColor = 16492833;
            }
        } else {
            this.highlightColor = 14429724;
        }

        // Repeats are passed on only for movement while shotStage is 0 or 2, and in state 5 for
        // scrolling; held select and menu navigation do not repeat.
        if (shotStage != 0 && shotStage != 2 || keyAction == 5 || gameState == 1 || gameState == 2 || gameState == 3) {
            if (gameState == 5) {
                this.keyPressed(keyCode);
            }

            return;
        }

        this.keyPressed(keyCode);
    }

    protected final void keyReleased(int keyCode) {
        if (gameState != 1 && gameState != 3 && gameState != 2) {
            if (gameState == 10) {
                this.highlightColor = 16492833;
            }
        } else {
            this.highlightColor = 11671046;
        }

        // Releasing any key clears the held action and timers, so held-key effects stop.
        keyAction = 0;
        this.keyHoldToggle = 0;
        animTick = 0;
    }

    private void resetGame() {
        // Loops to pieceCount but indexes startX and startY, which hold 20 entries, so pieceCount
        // must be at most 20 and pieces must be fully allocated.
        for (int i = 0; i < this.pieceCount; ++i) {
            if (i < 8) {
                this.cpuBoardScores[i] = 0;
                this.playerBoardScores[i] = 0;
            }

            if (humanPieceIndices != null && i < humanPieceIndices.length) {
                humanPieceIndices[i] = -1;
                cpuPieceIndices[i] = -1;
            }

            pieces[i].distance = 0;
            pieces[i].angle = 0;
            pieces[i].tickCount = 0;
            pieces[i].moving = false;
            pieces[i].x = startX[i];
            pieces[i].y = startY[i];
            pieces[i].startX = pieces[i].x;
            pieces[i].startY = pieces[i].y;
            pieces[i].velocity = 0;
        }

        cpuPieceCount = 0;
        humanPieceCount = 0;
        pottedCount = 0;
        currentPlayer = -1;
        winner = -1;
        shotStage = 0;
        // Clears the mode and every turn and side flag to their starting values and returns to the
        // main menu.
        gameMode = -1;
        redState = -1;
        humanCover = 1;
        cpuCover = 2;
        humanCoinType = -1;
        cpuCoinType = -1;
        this.aimDirection = -1;
        this.cpuContactX = 0;
        this.cpuContactY = 0;
        this.playerScore = 0;
        this.cpuScore = 0;
        boardNumber = 0;
        layoutIndex = 0;
        menuCursor = 0;
        gameState = 1;
    }

    protected final void sizeChanged(int width, int height) {
        this.canvasWidth = width;
        this.canvasHeight = height;
        // Centre the board on the canvas
        this.offsetX = this.canvasWidth - this.boardWidth >> 1;
        this.offsetY = this.canvasHeight - this.boardHeight >> 1;
    }

    protected final void showNotify() {
    }

   // 0 starts the splash tune, 1 releases it and starts the background player
   private void controlSound(int action) {
      if(this.sfxEnabled) {
         try {
            switch(action) {
            case 0:
               if(this.midiStream == null) {
                  this.midiStream = this.getClass().getResourceAsStream("/res/sound/splash.mid");
               }

               if(this.splashPlayer == null) {
                  this.splashPlayer = Manager.createPlayer(this.midiStream, "audio/midi");
               }

               // A tune already playing is not restarted.
               if(this.splashPlayer.getState() != Player.STARTED) {
                  this.splashPlayer.start();
               }
               break;
            case 1:
               // Releasing the splash player before starting the background one keeps both from
               // holding the audio device.
               if(this.splashPlayer != null && this.splashPlayer.getState() != Player.CLOSED) {
                  this.splashPlayer.deallocate();
                  this.splashPlayer.close();
                  if(this.midiStream != null) {
                     this.midiStream.close();
                     this.midiStream = null;
                  }

                  if(this.splashPlayer != null) {
                     this.splashPlayer = null;
                  }
               }

               if(this.bgPlayer.getState() != Player.STARTED) {
                  this.bgPlayer.start();
               }
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }

   protected final void hideNotify() {
      // Leaving the screen while in state 9 acts as if the right soft key was pressed.
      if(gameState == 9) {
         this.keyPressed(-7);
      }

   }

   private int cos(int degrees) {
      return this.sin(90 - degrees);
   }

   // Fixed-point sine from a quarter-wave table
   private int sin(int degrees) {
      // Brings any angle into 0..360 before the lookup; -30 becomes 330 and 400 becomes 40.
      if(degrees < 0) {
         degrees = degrees % 360 + 360;
      } else if(degrees > 360) {
         degrees %= 360;
      }

      if(degrees < 91) {
         return this.sinTable[degrees];
      } else if(degrees < 181) {
         return this.sinTable[180 - degrees];
      } else {
         // The table only holds 0..90, so the other quadrants reuse it by symmetry with the sign
         // flipped below the axis.
         return degrees < 271?-this.sinTable[degrees - 180]:-this.sinTable[360 - degrees];
      }
   }

   /**
    * Picks the axis with the larger component for the current angle (quadrants 1 and 3 use dy over
    * sin, 0 and 2 use dx over cos), so the divisor is never near zero; the result is the path
    * length shifted left 14 bits.
    */
   private int getStepSize(int x1, int y1, int x2, int y2, int angle) {
      int quadrant;
      return (quadrant = (angle + 45) % 360 / 90) != 0 && quadrant != 2?Math.abs(((y2 - y1 << 14) / this.sin(angle))):Math.abs(((x2 - x1 << 14) / this.sin(90 - angle)));
   }

   // Angle in degrees of the direction from (x1, y1) to (x2, y2), found by table search on the slope ratio
   private int getAngle(int x1, int y1, int x2, int y2) {
      int dx = Math.abs(x2 - x1);
      int dy = Math.abs(y2 - y1);
      int ratio = 0;
      if(dx != 0 && dy != 0) {
         // Ratio of the smaller to the larger component scaled by 1024, so it stays in 0..1024 and
         // the search only spans 0 to 45 degrees; dx 100, dy 50 gives 512.
         ratio = dx >= dy?(dy << 10) / dx:(dx << 10) / dy;
      }

      int angle;
      switch(ratio) {
      case 0:
         angle = ratio;
         break;
      case 1024:
         angle = 45;
         break;
      default:
         int index;
         if(ratio < 181) {
            index = 1;
         } else if(ratio < 353) {
            index = 10;
         } else if(ratio < 544) {
            index = 19;
         } else if(ratio < 772) {
            index = 28;
         } else {
            index = 37;
         }

         // Linear scan up from a coarse start index until the table value reaches the ratio; each
         // start bucket covers about nine degrees, keeping the scan short.
         while(ratio > this.tanTable[index]) {
            ++index;
         }

         angle = index;
      }

      // Mirrors the 0..45 result into 45..90 when the vertical component dominates, then the sign
      // checks below fold it into the right quadrant.
      if(dx < dy) {
         angle = 90 - angle;
      }

      if(x2 < x1) {
         angle = 180 - angle;
      }

      if(y2 < y1) {
         angle = 360 - angle;
      }

      return angle;
   }

   private void drawWrappedText(String text, Graphics g, int x, int y, int boxHeight, int maxWidth, int align) {
      char[] chars = text.toCharArray();
      int lineEnd = -1;
      int clipX = g.getClipX();
      int clipY = g.getClipY();
      int clipWidth = g.getClipWidth();
      int clipHeight = g.getClipHeight();

      for(int lineStart = 0; lineStart < chars.length; lineStart = lineEnd, ++lineStart) {
         int lineWidth = 0;
         int pos = lineStart;
         int wordWidth = 0;
         int first = lineStart;

         // A word wider than maxWidth, with no break before it, gets a line of its own.
         while(lineWidth + wordWidth < maxWidth || lineEnd < lineStart) {
            if(pos == chars.length || chars[pos] == '\n') {
               lineWidth += wordWidth;
               lineEnd = pos;
               break;
            }

            if(chars[pos] == ' ') {
               lineWidth += wordWidth;
               lineEnd = pos;
               // A space counts 3 pixels toward the next word; lineEnd marks the last place a line
               // may break.
               wordWidth = 3;
            } else if(chars[pos] > ' ' && chars[pos] <= '}') {
               wordWidth += this.glyphWidths[chars[pos] - 33];
            }

            ++pos;
         }

         int drawX = align == 0?x:(align == 1?x + (maxWidth - lineWidth >> 1):x - lineWidth);

         for(int i = first; i < lineEnd; ++i) {
            int glyph = chars[i] - 33;
            if(chars[i] <= ' ') {
               drawX += 3;
            } else if(chars[i] <= '}') {
               // Glyphs sit in 16x16 cells of the font image, 16 per column
               g.clipRect(drawX, y, this.glyphWidths[glyph], 16);
               // Shifts the whole font image so the glyph's cell lands at drawX, y; the clip set
               // above shows only that glyph.
               g.drawImage(this.fontImage, drawX - (glyph >> 4 << 4), y - ((glyph & 15) << 4), anchor);
               drawX += this.glyphWidths[glyph];
            }

            // Restores the caller's clip after each glyph so the next clipRect starts from the
            // full area instead of shrinking further.
            g.setClip(clipX, clipY, clipWidth, clipHeight);
         }

         g.setClip(clipX, clipY, clipWidth, clipHeight);
         y += 16;
      }

      // Leaves the clip covering the whole board, not the caller's original clip.
      g.setClip(0, 0, this.boardWidth, this.boardHeight);
   }
}
