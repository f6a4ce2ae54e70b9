import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

public final class CarromCanvas extends GameCanvas implements Runnable {

    private CarromMidlet midlet;

    Piece[] pieces;

    private int canvasWidth;
    private int canvasHeight;

    private int boardWidth;
    private int boardHeight;


    private int offsetX;
    private int offsetY;
    
    
    private static byte anchor = Graphics.LEFT | Graphics.TOP;
    private static byte gameState = -2;
    public static byte gameMode = -1;
    public static byte defaultSide = 0;
    public static byte cpuTurnSide = -1;
    public static byte currentPlayer = -1;
    public static byte boardType = -1;
    public static byte blackCoin = -1;
    public static byte foulState = -1;

    public static byte humanSide = 1;
    public static byte blackCover = 2;
 
    private Image boardFrame;

    private Image[] coinImages;
    private Image barImage;
    private Image pointerTip;
    private Image sliderImage;
    private Image bottomBar;
    private Image topBar;
    private Image progressImage;

    private Image logoImage;
    private Image logoImage2;
    private Image boardImage;
    private Image coinImage;

    private Image strikerImage;
    private Sprite handSprite;
    private Image aboutImage;
    private Image arrowImage;

    public static  byte [] blackIndices;
    public static  byte blackCount = 0;
    public static byte[] cpuPieceIndices;
    public static byte cpuPieceCount = 0;

    public static  int aimX = 120; 
    public static int aimY = 53;

    public static int aimX2 = 120;
    public static int aimY2 = 53;
    private static byte aimStage;

    public static byte menuCursor;
    public static byte firstPlayer;

    public static byte layoutIndex = 0;
    public static byte lives = 0;
    public static byte boardNumber = 0;
    
    public int aimAngle2;
    public int contactAngle;
    public int animFrame;

    int playerScore2 = 0;
    int cpuScore = 0;
    private String [] mainMenuItems = { "CONTINUE","NEWGAME", "SETTINGS", "HELP", "ABOUT" };
    private String [] settingsItems = { "SOUND      ON","GUIDELINE ON"};
    private static String [] gameModeNames = {"QUICK MATCH", "CLASSIC", "CHAMPIONSHIP", "PUZZLE CARROM" };
    private static String[] commonButtons = { "SELECT", "EXIT", "BACK", "RESUME", "RESTART" };
       
    private boolean guidelineEnabled = true;
    private boolean guidelineOn = true; 
    private boolean continueGame;

    private byte animTick;

    int[] playerBoardScores = { 0, 0, 0, 0, 0, 0, 0, 0 };
	int[] cpuBoardScores = { 0, 0, 0, 0, 0, 0, 0, 0 };

    private StringBuffer message = null;

    int pendingDelay;

    private int highlightColor = 0;
    boolean boardReady;

    private Image dialogImage;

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
                g.drawImage(this.boardImage, 0, 0, anchor);
                g.drawImage(this.logoImage2, 17, 4, anchor);
                g.drawImage(this.coinImage, 0, 211, anchor);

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
                    if (this.animFrame > 6 && this.animFrame - 6 <= this.message.length()) {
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
                    // bottom and top edges, swapped by boardType. Mode 2 skips this because either
                    // colour may be pocketed. Mode 3 has no opponent, so the top marker is left
                    // out.
                    if (CarromCanvas.gameMode != 2) {
                        if (CarromCanvas.boardType == 2) {
                            g.drawImage(this.coinImages[2], 156, 270, anchor);
                            if (CarromCanvas.gameMode != 3) {
                                g.drawImage(this.coinImages[3], 141, 42, anchor);
                            }
                        } else if (CarromCanvas.boardType == 3) {
                            if (CarromCanvas.gameMode != 3) {
                                g.drawImage(this.coinImages[3], 156, 270, anchor);
                            }
                            g.drawImage(this.coinImages[2], 141, 42, anchor);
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
                        if (this.pieces[i].type >= 0 && this.pieces[i].state >= 0) {
                            if (i != 0) {
                                g.drawImage(this.coinImages[this.pieces[i].type], this.pieces[i].x, this.pieces[i].y, 3);
                            }
                        } else if (this.pieces[i].type > 0 && this.pieces[i].state < 0 && CarromCanvas.gameMode != 2) {
                            // pocketed coins are stacked in the side columns of their owner
                            if (CarromCanvas.defaultSide == 2 && CarromCanvas.currentPlayer != 1
                                    || this.pieces[i].type != CarromCanvas.boardType && (this.pieces[i].type != 1
                                            || CarromCanvas.foulState != CarromCanvas.humanSide
                                            || CarromCanvas.foulState <= 0)) {
                                // Only coins of the blackCoin type, or type 1 under a blackCover
                                // foul, go to the right column. Other coins that fail the
                                // left-column test are not drawn at all.
                                if ((CarromCanvas.defaultSide != 2 || CarromCanvas.currentPlayer == 0)
                                        && (this.pieces[i].type == CarromCanvas.blackCoin
                                                || this.pieces[i].type == 1 && CarromCanvas.foulState == CarromCanvas.blackCover
                                                        && CarromCanvas.foulState > 0)) {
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
                    // The striker is drawn last, and only while its state is non-negative, so it
                    // covers any coin it overlaps.
                    if (this.pieces[0].state >= 0) {
                        g.drawImage(this.coinImages[0], this.pieces[0].x, this.pieces[0].y, 3);
                    }
                    if (CarromCanvas.gameMode == 3) {
                        drawWrappedText(new StringBuffer().append("Lives : ").append(CarromCanvas.lives).toString(), g, 170, 285, 0,
                                this.boardWidth, 0);
                        drawWrappedText(new StringBuffer().append("Level : ").append(CarromCanvas.layoutIndex).toString(), g, 10, 285,
                                0, this.boardWidth, 0);
                    } else if (CarromCanvas.gameMode == 1) {
                        drawWrappedText(new StringBuffer().append("You : ").append(this.playerScore2).toString(), g, 5, 284, 0,
                                this.boardWidth, 0);
                        drawWrappedText(new StringBuffer().append("CPU : ").append(this.cpuScore).toString(), g, 135, 284, 0,
                                this.boardWidth, 0);
                    } else if (CarromCanvas.gameMode == 2) {
                        // Mode 2 stacks the pocketed coins listed in blackIndices (left) and
                        // cpuPieceIndices (right). Those index arrays must point into pieces, and
                        // the counts must not exceed the array lengths.
                        for (int i = 0; i < CarromCanvas.blackCount; i++) {
                            g.drawImage(this.coinImages[this.pieces[CarromCanvas.blackIndices[i]].type], 4, 100 + (leftRow << 3),
                                    3);
                            ++leftRow;
                        }
                        for (int i = 0; i < CarromCanvas.cpuPieceCount; i++) {
                            g.drawImage(this.coinImages[this.pieces[CarromCanvas.cpuPieceIndices[i]].type], 233,
                                    100 + (rightRow << 3), 3);
                            ++rightRow;
                        }
                        drawWrappedText(new StringBuffer().append("You : ").append(this.playerScore2).toString(), g, 5, 284, 0,
                                this.boardWidth, 0);
                        drawWrappedText(new StringBuffer().append("CPU : ").append(this.cpuScore).toString(), g, 135, 284, 0,
                                this.boardWidth, 0);
                    }

                    // progressImage is clipped to a 59x9 window at each edge. The bottom copy is
                    // drawn 9 pixels above its clip, so it shows a different band of the same
                    // image than the top copy.
                    if (CarromCanvas.gameMode != 3) {
                        g.setClip(91, 42, 59, 9);
                        g.drawImage(this.progressImage, 91, 42, anchor);
                    }

                    g.setClip(91, 270, 59, 9);
                    g.drawImage(this.progressImage, 91, 261, anchor);
                    // Resets the clip after the progress bars. Otherwise later drawing would stay
                    // confined to the 59x9 strip.
                    g.setClip(0, 0, this.boardWidth, this.boardHeight);

                    // Every listed value from -2 to 4 takes the same branch. Any other defaultSide
                    // skips the guideline, power bar and hand overlay entirely.
                    switch (CarromCanvas.defaultSide) {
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
                            if (CarromCanvas.defaultSide == 1 && CarromCanvas.currentPlayer == 0) {
                                g.setColor(0);

                                // Aiming line from the striker to the aim point. It is drawn only
                                // while the human (currentPlayer 0) is aiming, when defaultSide is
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
                                                // second aim point along contactAngle, in
                                                // highlightColor.
                                                g.drawLine(CarromCanvas.aimX2, CarromCanvas.aimY2, CarromCanvas.aimX2
                                                        + ((25 * cos(this.contactAngle)) >> 14), CarromCanvas.aimY2
                                                        + ((25 * sin(this.contactAngle)) >> 14));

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
                            } else if (CarromCanvas.defaultSide == 2
                                    || (CarromCanvas.defaultSide == 3 && this.pendingDelay < 6)) {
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
                                    g.drawImage(this.pointerTip, 5, 124, anchor);
                                } else if (CarromCanvas.currentPlayer == 1) {
                                    g.setClip(0, 0, this.boardWidth, this.boardHeight);
                                    g.drawImage(this.barImage, this.boardWidth - 2 - 9, 121, anchor);
                                    // For the CPU the bar fill uses pieces[0].state in place of
                                    // the frame counter. That state therefore has to stay within 0
                                    // to 30 while this bar shows.
                                    g.setClip(this.boardWidth - 5 - 3, 124 + (59 - (this.pieces[0].state << 1)), 3,
                                            this.pieces[0].state << 1);
                                    g.drawImage(this.pointerTip, this.boardWidth - 5 - 3, 124, anchor);
                                }
                            }
                            if (CarromCanvas.defaultSide == 0 || CarromCanvas.defaultSide == 1 || CarromCanvas.defaultSide == 2) {
                                g.setClip(0, 0, this.boardWidth, this.boardHeight);
                                if (CarromCanvas.currentPlayer == 0) {
                                    this.handSprite.setTransform(Sprite.TRANS_NONE);
                                    this.handSprite.setFrame(0);
                                    // The hand points down from behind the human's striker. The
                                    // CPU's hand is turned 180 degrees and lifted 10 pixels more,
                                    // so it sits on the far side.
                                    this.handSprite.setPosition(this.pieces[0].x - 8, this.pieces[0].y - 5);
                                    this.handSprite.paint(g);
                                    if (CarromCanvas.defaultSide != 0) {
                                        drawWrappedText("cancel", g, 5, this.boardHeight - 21, 0, 240, 0);
                                    }
                                } else {
                                    this.handSprite.setTransform(Sprite.ROT_180);
                                    this.handSprite.setFrame(0);
                                    this.handSprite.setPosition(this.pieces[0].x - 8, this.pieces[0].y - 15);
                                    this.handSprite.paint(g);
                                }
                            } else if (CarromCanvas.defaultSide == 3 && this.pendingDelay < 6) {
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
                                    this.handSprite.setTransform(Sprite.ROT_180);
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
                            g.drawImage(this.dialogImage, this.boardWidth >> 1, this.boardHeight >> 1, 3);
                            if (CarromCanvas.cpuTurnSide == 1) {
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
                            if (CarromCanvas.cpuTurnSide == 1) {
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
                            // A drawn score overrides cpuTurnSide, so equal totals always show
                            // "Match drawn!" whoever cpuTurnSide names.
                            if (CarromCanvas.cpuTurnSide == 1 && this.cpuScore != this.playerScore2) {
                                drawWrappedText("You won", g, 0, (this.boardHeight >> 2) + 5, 0, this.boardWidth, 1);
                            } else if (this.cpuScore != this.playerScore2) {
                                drawWrappedText("You lose", g, 0, (this.boardHeight >> 2) + 5, 0, this.boardWidth, 1);
                            } else if (this.cpuScore == this.playerScore2) {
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
                            drawWrappedText(new StringBuffer().append("").append(this.playerScore2).toString(), g, 97,
                                    (this.boardHeight >> 2) + 160, 0, this.boardWidth, 0);
                            drawWrappedText(new StringBuffer().append("").append(this.cpuScore).toString(), g, 128,
                                    (this.boardHeight >> 2) + 160, 0, this.boardWidth, 0);
                            if (CarromCanvas.cpuTurnSide == 1 && this.cpuScore != this.playerScore2) {
                                drawWrappedText("PLY", g, 171, (this.boardHeight >> 2) + 160, 0, 170, 0);
                            } else if (this.cpuScore != this.playerScore2) {
                                drawWrappedText("CPU", g, 171, (this.boardHeight >> 2) + 160, 0, 170, 0);
                            } else {
                                drawWrappedText(" - ", g, 181, (this.boardHeight >> 2) + 160, 0, 170, 0);
                            }
                            drawWrappedText("Press 5", g, 0, 300, 0, this.boardWidth, 1);
                        } else if (CarromCanvas.gameMode == 2) {
                            g.drawImage(this.dialogImage, this.boardWidth >> 1, this.boardHeight >> 1, Graphics.HCENTER
                                    | Graphics.VCENTER);
                            drawWrappedText("Game over!", g, 0, (this.boardHeight >> 2) + 42, 0, this.boardWidth, 1);
                            if (CarromCanvas.cpuTurnSide == 1) {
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
                    // boardWidth, then draw full width. The text's x follows boardHeight -
                    // animFrame, so it comes in from the right and comes to rest only once the
                    // bands are full.
                    if (this.boardReady) {
                        g.setClip(0, 0, this.boardWidth, this.boardHeight);
                        if (this.animFrame <= this.boardWidth) {
                            g.setColor(0x730d02);
                            g.fillRect(0, (this.boardHeight - 41 >> 1) - 4, this.animFrame, 41);
                            g.setColor(0xdd5404);
                            g.fillRect(0, (this.boardHeight - 35 >> 1) - 4, this.animFrame, 35);

                            drawWrappedText(this.message.toString(), g, 0 + (this.boardHeight - this.animFrame),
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
                    // peaking at frame 100. The clip shows one 41-pixel cell of sliderImage,
                    // chosen by firstPlayer * 41. From frame 190 the result banner with the
                    // message is added.
                    if (!this.continueGame) {
                        if (this.animFrame < 190) {
                            g.drawImage(this.boardImage, 0, 0, anchor);
                            g.drawImage(this.logoImage2, 17, 4, anchor);
                        }
                        if (this.animFrame >= 190) {
                            g.setClip(0, 0, this.boardWidth, this.boardHeight);
                            g.drawImage(this.boardImage, 0, 0, anchor);
                            g.drawImage(this.logoImage2, 17, 4, anchor);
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
                        g.drawImage(this.sliderImage, (this.boardWidth >> 1) - 16 - CarromCanvas.firstPlayer * 41, this.boardHeight
                                - 110 - (this.animFrame < 100 ? this.animFrame : 200 - this.animFrame), anchor);
                        break;
                    }
                    // When continueGame is set, the toss is skipped and a dialog names the
                    // selected game mode instead. gameMode must be a valid index into
                    // gameModeNames, 0 to 3.
                    g.drawImage(this.boardImage, 0, 0, anchor);
                    g.drawImage(this.logoImage2, 17, 4, anchor);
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
                    g.drawImage(this.boardImage, 0, 0, anchor);
                    g.drawImage(this.logoImage2, 17, 4, anchor);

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
                    g.drawImage(this.boardImage, 0, 0, anchor);
                    g.drawImage(this.logoImage2, 17, 4, anchor);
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



}
