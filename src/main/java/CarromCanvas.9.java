import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Random;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

/**
 * Carrom game canvas: key handling drives a state machine held in the static gameState, and most
 * game flags are static so one loaded save sets them for all code that reads them.
 */
public final class CarromCanvas extends GameCanvas implements Runnable {
    private CarromMidlet midlet;
    private Random random;
    Piece[] pieces;
    private int canvasWidth;
    private int canvasHeight;
    private int boardWidth;
    private int boardHeight;
    private int offsetX;
    private int offsetY;
    public Thread gameThread;
    public static byte gameMode = -1;
    private static byte keyAction = 0;
    public static byte blackCover = 2;
    public static byte musicState = 0;
    public int pieceCount = 20;
    
    private int[] startX = {118, 114, 114, 104, 104, 114, 124, 124, 114, 104, 94, 94, 94, 104, 114, 124, 134, 134, 134, 124};
    private int[] startY = {232, 151, 162, 156, 145, 140, 145, 156, 173, 167, 162, 151, 140, 134, 129, 134, 140, 151, 162, 167};
  
    private int highlightColor = 0;
    private int cpuChoice = 0;
    private static byte gameState = -2;
    private String[] mainMenuItems = {"CONTINUE","NEWGAME", "SETTINGS", "HELP","ABOUT"};
    private String[] settingsItems = {"SOUND      ON", "GUIDELINE ON"};
    private static String[] gameModeNames = {"QUICK MATCH", "CLASSIC", "CHAMPIONSHIP", "PUZZLE CARROM"};
    private boolean sfxEnabled = true;
    private boolean guidelineOn = true;
    private StringBuffer message = null;
    public static byte defaultSide = 0;
    public static byte humanSide = 1;
    public static  byte foulState = -1;
    boolean cpuTurn = false;
    int pendingDelay;
     public static  byte cpuTurnSide = -1;
    boolean boardReady = false;
    private boolean exitConfirm = false;
    public static byte blackCoin = -1;
    public static byte[] blackIndices;
    public static byte[] cpuPieceIndices;
    byte aimDirection = -1;
    int savedX = 0;
    int savedY = 0;
    public static byte blackCount = 0;
    public static byte cpuPieceCount = 0;
    public static int pieceRadius = 5;
    public static int strikerRadius = 7;
    public static byte currentPlayer = -1;
    public static byte boardType = -1;
    public static byte menuCursor;
    public static byte[] pendingIndices = { -1,-1,-1,-1,-1,-1,-1,-1};
      public static byte boardNumber = 0;
    public static byte lives=0;
    public static byte firstPlayer;
    public static byte layoutIndex=0;
    boolean aiTurn = false;
    public static int aimAngle = 272;
    int playerScore2 = 0;
    int cpuScore = 0;
    private boolean continueGame = false;
    public byte[] scoreHistory;
    public byte[] foulHistory;
    
    private static byte aimStage;
    public static int aimX = 120;
    public static int aimY = 53;
    public static int aimX2 = 120;
    public static int aimY2 = 53;

    private byte animTick = 0;
    public byte cpuFlag = 0;
    public int playerScore = 0;
    public int currentPiece = 0;
    public int aimAngle2;
    public int contactAngle;
    public int animFrame;
    int[] playerBoardScores = {0, 0, 0, 0, 0, 0, 0, 0};
    int[] cpuBoardScores = {0, 0, 0, 0, 0, 0, 0, 0};
    private int dragDistance = 19;
    public static int[] pieceStates;
    int lastFrameTime = 0;

    protected final void keyPressed(int keyCode) {
        try {
            while (true) {
                // Left soft key
                if (keyCode == -6 || keyCode == -21) {
                    if (gameState == -10) {
                        // On confirmed exit, with continueGame set and the flag clear, the flag is
                        // set and saved before the midlet exits.
                        if (!this.midlet.championUnlocked && this.continueGame) {
                            this.midlet.championUnlocked = true;
                            this.midlet.setSettings();
                            this.midlet.setChampiongame();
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
                        this.keyPressed(53);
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
                        pieces[0].vx = 0;
                        pieces[0].vy = 0;
                        aimStage = 0;
                        defaultSide = 0;
                        this.computeShot();
                        return;
                    }

                    return;
                }

                // Right soft key
                if (keyCode == -7 || keyCode == -22) {
                    // While boardReady is set the right soft key does nothing.
                    if (!this.boardReady) {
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

                if (keyCode == 50) {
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

                if (keyCode == 56) {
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

                if (keyCode == 52) {
                    keyAction = 1;
                    return;
                }

                if (keyCode == 54) {
                    keyAction = 2;
                    return;
                }

                if (keyCode == 53) {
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

                            // Item 0 restores the saved game only when championUnlocked is set;
                            // otherwise it goes straight to play in state 9.
                            if (menuCursor == 0) {
                                if (this.midlet.championUnlocked) {
                                    // Restore the saved game from the record store
                                    this.midlet.recordStore = RecordStore.openRecordStore("GAMEDATA", true);
                                    byte[] reg = this.midlet.recordStore.getRecord(1);
                                    DataInputStream stream = new DataInputStream(new ByteArrayInputStream(reg, 0, reg.length));
                                    gameMode = stream.readByte();
                                    this.midlet.canvas.pieceCount = stream.readInt();
                                     
                                    // Arrays are only allocated when pieces is still null, so a
                                    // restored pieceCount larger than an existing pieces array is
                                    // not honoured; fields past the old length are simply not
                                    // read.
                                    if (gameMode <= 3 && this.midlet.canvas.pieces == null) {
                                        this.midlet.canvas.pieces = new Piece[this.midlet.canvas.pieceCount];
                                        pieceStates = new int[this.midlet.canvas.pieceCount];
                                        // Only mode 2 allocates blackIndices and cpuPieceIndices;
                                        // in other modes they stay as they were, and if still null
                                        // the loop skips those two bytes per index.
                                        if (gameMode == 2) {
                                            blackIndices = new byte[this.midlet.canvas.pieceCount];
                                            cpuPieceIndices = new byte[this.midlet.canvas.pieceCount];
                                            this.midlet.canvas.scoreHistory = new byte[this.midlet.canvas.pieceCount];
                                            this.midlet.canvas.foulHistory = new byte[this.midlet.canvas.pieceCount];
                                        } else {
                                            // Outside mode 2 the histories hold 10 entries, so the
                                            // restore loop reads history bytes only for indices 0
                                            // to 9.
                                            this.midlet.canvas.scoreHistory = new byte[10];
                                            this.midlet.canvas.foulHistory = new byte[10];
                                        }
                                    }

                                    // The loop runs a fixed 20 times and reads only the fields
                                    // whose arrays are non-null and long enough at index i, so the
                                    // record's byte layout depends on which arrays exist; the save
                                    // writer must produce the same interleaving per index or every
                                    // later read shifts.
                                    for (int i = 0; i < 20; ++i) {
                                        if (blackIndices != null && i < blackIndices.length) {
                                            blackIndices[i] = stream.readByte();
                                            cpuPieceIndices[i] = stream.readByte();
                                        }

                                        if (this.midlet.canvas.pieces != null && i < this.midlet.canvas.pieces.length) {
                                            this.midlet.canvas.pieces[i] = new Piece();
                                            this.midlet.canvas.pieces[i].x = stream.readInt();
                                            this.midlet.canvas.pieces[i].y = stream.readInt();
                                            this.midlet.canvas.pieces[i].angle = stream.readInt();
                                            this.midlet.canvas.pieces[i].vx = stream.readInt();
                                            this.midlet.canvas.pieces[i].vy = stream.readInt();
                                            this.midlet.canvas.pieces[i].mass = stream.readInt();
                                            this.midlet.canvas.pieces[i].pocketed = stream.readBoolean();
                                            // The restored position also becomes the home
                                            // position, the same pairing resetGame uses.
                                            this.midlet.canvas.pieces[i].homeX = this.midlet.canvas.pieces[i].x;
                                            this.midlet.canvas.pieces[i].homeY = this.midlet.canvas.pieces[i].y;
                                        }

                                        // Board score tables hold 8 entries each, so two ints per
                                        // index are read only for indices 0 to 7.
                                        if (i < 8) {
                                            this.midlet.canvas.playerBoardScores[i] = stream.readInt();
                                            this.midlet.canvas.cpuBoardScores[i] = stream.readInt();
                                        }

                                        if (this.midlet.canvas.scoreHistory != null && i < this.midlet.canvas.scoreHistory.length) {
                                            this.midlet.canvas.scoreHistory[i] = stream.readByte();
                                        }

                                        if (this.midlet.canvas.foulHistory != null && i < this.midlet.canvas.foulHistory.length) {
                                            this.midlet.canvas.foulHistory[i] = stream.readByte();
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
                                    this.midlet.canvas.playerScore2 = stream.readInt();
                                    this.midlet.canvas.cpuScore = stream.readInt();
                                    blackCount = stream.readByte();
                                    cpuPieceCount = stream.readByte();
                                    currentPlayer = stream.readByte();
                                    foulState = stream.readByte();
                                    blackCover = stream.readByte();
                                    humanSide = stream.readByte();
                                    cpuTurnSide = stream.readByte();
                                    defaultSide = stream.readByte();
                                    boardType = stream.readByte();
                                    blackCoin = stream.readByte();
                                    musicState = stream.readByte();
                                    boardNumber = stream.readByte();
                                    lives = stream.readByte();
                                    layoutIndex = stream.readByte();
                                    menuCursor = stream.readByte();
                                    firstPlayer = stream.readByte();
                                    this.midlet.canvas.cpuFlag = stream.readByte();
                                    this.midlet.canvas.aimDirection = stream.readByte();
                                    this.midlet.canvas.currentPiece = stream.readInt();
                                    this.midlet.canvas.playerScore = stream.readInt();
                                    this.midlet.canvas.contactAngle = stream.readInt();
                                    this.midlet.canvas.animFrame = stream.readInt();
                                    this.midlet.canvas.aimAngle2 = stream.readInt();
                                    this.midlet.canvas.savedX = stream.readInt();
                                    this.midlet.canvas.savedY = stream.readInt();
                                    this.midlet.canvas.pendingDelay = stream.readInt();
                                    this.midlet.canvas.lastFrameTime = stream.readInt();
                                    aimX = stream.readInt();
                                    aimY = stream.readInt();
                                    aimX2 = stream.readInt();
                                    aimY2 = stream.readInt();
                                    aimAngle = stream.readInt();
                                    pieceRadius = stream.readInt();
                                    strikerRadius = stream.readInt();
                                    this.midlet.canvas.boardReady = stream.readBoolean();
                                    this.midlet.canvas.aiTurn = stream.readBoolean();
                                    this.midlet.canvas.cpuTurn = stream.readBoolean();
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
                            this.continueGame = false;
                            if (menuCursor == 0) {
                                this.animFrame = 0;
                                // Math.abs of nextInt() % 2 gives 0 or 1, since the remainder lies
                                // in -1 to 1.
                                firstPlayer = (byte) Math.abs(random.nextInt() % 2);
                                gameMode = 0;
                                gameState = 8;
                                this.dragDistance = 0;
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
                                    // In modes 0 and 1, boardType and blackCoin swap between 2 and
                                    // 3 depending on who moves first; when the CPU starts, the
                                    // striker is moved to y 87.
                                    if (firstPlayer == 0) {
                                        boardType = 2;
                                        blackCoin = 3;
                                        currentPlayer = 0;
                                    } else {
                                        boardType = 3;
                                        blackCoin = 2;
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
                                    this.cpuTurn = true;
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
                            // In play, a press after the board animation clears boardReady; with
                            // defaultSide -2 the press ends there without a human move.
                            if (this.animFrame >= boardWidth && this.boardReady && currentPlayer == 0 && !this.aiTurn) {
                                this.boardReady = false;
                                if (defaultSide == -2) {
                                    break;
                                }
                            }

                            if (currentPlayer == 0 && !this.boardReady) {
                                this.handleHumanTurn();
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
                                this.midlet.championUnlocked = false;
                                menuCursor = 0;
                                gameState = 1;
                                return;
                            }

                            if (menuCursor == 3) {
                                this.exitConfirm = true;
                                this.continueGame = true;
                                this.midlet.championUnlocked = false;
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
                            this.boardReady = false;
                            this.aiTurn = false;
                            this.cpuFlag = 0;
                            this.resetGame();
                            return;
                        case 12:
                            if (gameMode < 3 && gameMode != 2) {
                                // In modes 0 and 1 the next board's starter is taken from
                                // cpuTurnSide: 2 gives the CPU the move with the striker at y 87,
                                // 1 gives it to the human; other values keep the current player.
                                if (gameMode == 1 && cpuTurnSide == 2 || gameMode == 0 && cpuTurnSide == 2) {
                                    pieces[0].y = 87;
                                    boardType = 3;
                                    blackCoin = 2;
                                    currentPlayer = 1;
                                } else if (gameMode == 1 && cpuTurnSide == 1 || gameMode == 0 && cpuTurnSide == 1) {
                                    boardType = 2;
                                    blackCoin = 3;
                                    currentPlayer = 0;
                                }

                                this.setupPieces();
                                blackCover = 2;
                                humanSide = 1;
                                // defaultSide -2 makes the first press in state 9 only clear
                                // boardReady.
                                defaultSide = -2;
                                cpuTurnSide = -1;
                                gameState = -4;
                                if (gameMode == 1 && currentPlayer == 0) {
                                    pieceRadius = 4;
                                } else {
                                    this.cpuTurn = true;
                                }

                                this.cpuFlag = 0;
                                this.aiTurn = false;
                                this.boardReady = false;
                                return;
                            }

                            if (gameMode == 2) {
                                gameState = -4;
                                this.aiTurn = false;
                                this.cpuFlag = 0;
                                this.boardReady = false;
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

                                musicState = 0;
                                blackCount = 0;
                                currentPlayer = 0;
                                defaultSide = 0;
                                gameState = 9;
                                this.cpuFlag = 0;
                                this.aiTurn = false;
                                this.boardReady = false;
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
                    case 1:
                        this.keyPressed(50);
                        return;
                    case 2:
                        this.keyPressed(52);
                        return;
                    case 5:
                        this.keyPressed(54);
                        return;
                    case 6:
                        this.keyPressed(56);
                        return;
                    case 8:
                        keyCode = 53;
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

    protected final void keyRepeated(int keyCode) {
        // The highlight colour changes while a key is held in menus and the pause menu.
        if (gameState != 1 && gameState != 3 && gameState != 2) {
            if (gameState == 10) {
                this.highlightColor = 16492833;
            }
        } else {
            this.highlightColor = 14429724;
        }

        // Repeats are passed on only for movement while defaultSide is 0 or 2, and in state 5 for
        // scrolling; held select and menu navigation do not repeat.
        if (defaultSide != 0 && defaultSide != 2 || keyAction == 5 || gameState == 1 || gameState == 2 || gameState == 3) {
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
        this.lastFrameTime = 0;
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

            if (blackIndices != null && i < blackIndices.length) {
                blackIndices[i] = -1;
                cpuPieceIndices[i] = -1;
            }

            pieces[i].vy = 0;
            pieces[i].angle = 0;
            pieces[i].bounces = 0;
            pieces[i].pocketed = false;
            pieces[i].x = startX[i];
            pieces[i].y = startY[i];
            pieces[i].homeX = pieces[i].x;
            pieces[i].homeY = pieces[i].y;
            pieces[i].vx = 0;
        }

        cpuPieceCount = 0;
        blackCount = 0;
        musicState = 0;
        currentPlayer = -1;
        cpuTurnSide = -1;
        defaultSide = 0;
        // Clears the mode and every turn and side flag to their starting values and returns to the
        // main menu.
        gameMode = -1;
        foulState = -1;
        humanSide = 1;
        blackCover = 2;
        boardType = -1;
        blackCoin = -1;
        this.aimDirection = -1;
        this.savedX = 0;
        this.savedY = 0;
        this.playerScore2 = 0;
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
}
