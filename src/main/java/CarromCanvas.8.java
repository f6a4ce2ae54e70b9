import javax.microedition.lcdui.game.GameCanvas;

public final class CarromCanvas extends GameCanvas implements Runnable {

    private CarromMidlet midlet;
    Piece[] pieces;
    private int boardWidth;
    private int boardHeight;

    private static byte keyAction = 0;

    private static byte gameState = -2;

    public static byte defaultSide = 0;
    public static byte cpuTurnSide = -1;
    public static byte currentPlayer = -1;
    public static byte blackCoin = -1;
    public static byte foulState = -1;
    public static byte humanSide = 1;

    private int animTicks;
    private int animPhase;

    public static int aimAngle = 272;
    private static byte aimStage;
    public static byte menuCursor;
    public static byte boardNumber = 0;

    public int animFrame;
    private StringBuffer message = null;
    boolean boardReady = false;
    boolean aiTurn = false;
    private boolean continueGame = false;

    // Moves the striker shot on: placement, aiming, power and release.
    private void stepState() {
        // Stage 4 is handled only for the human's turn when aiTurn is false; a human turn returns
        // to placement once animFrame reaches boardWidth or the board is not ready.
        if (defaultSide == 4 && !aiTurn) {
            if (currentPlayer == 0 && (animFrame >= boardWidth || !boardReady)) {
                boardReady = false;
                message.setLength(0);
                defaultSide = 0;
                return;
            }
            if (currentPlayer == 1) {
                defaultSide = 0;
                return;
            }
        } else if (defaultSide == -2) {
            // Stage -2 moves on to placement when the striker's current spot is clear; for the CPU
            // the move happens either way.
            if (isPathClear(pieces[0].x, pieces[0].y)) {
                defaultSide = 0;
                if (currentPlayer == 0) {
                    message.setLength(0);
                }
            } else if (currentPlayer == 1) {
                defaultSide = 0;
                return;
            }
        } else if (defaultSide == 0) {
            // Placement is refused when x lies in 69..79 or 161..171, which are the two bands
            // between the allowed ranges, or when isPathClear rejects the spot; defaultSide then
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
            pieces[0].speed = 0;
            aimStage = 0;
            defaultSide = 1;
            if (currentPlayer == 0) {
                message.setLength(0);
            }
            // computeShot runs only after the placement is accepted and defaultSide has moved to
            // 1.
            computeShot();
        } else if (defaultSide == 1) {
            // The aim is copied from the shared aimAngle at the moment stage 1 is confirmed.
            pieces[0].angle = aimAngle;
            defaultSide = 2;
            if (currentPlayer == 0) {
                message.setLength(0);
            }
            // Resetting animFrame starts the power meter from zero for stage 2.
            animFrame = 0;
        } else if (defaultSide == 2) {
            pieces[0].speed = 0;
            if (currentPlayer == 0) {
                // Power rises with animFrame up to 30 and then falls again, giving a triangle
                // wave; animFrame 10 gives power 10 and animFrame 45 gives 15. Only the human's
                // shot reads the meter, so the CPU keeps the power already set on the striker.
                pieces[0].power = (animFrame <= 30) ? animFrame : 60 - animFrame;
            }
            // Power 0 is raised to 1, so a released striker always has some power; at animFrame 0
            // or 60 the meter reads exactly 0.
            if (pieces[0].power == 0) {
                pieces[0].power = 1;
            }
            pieces[0].struck = true;
            defaultSide = 3;
        }
    }


    /**
     * The press point is stored so the release and drag handlers can compare against it.
     */
    protected final void pointerPressed(int x, int y) {
        animTicks = x;
        animPhase = y;
    }

    // Maps touch releases onto the soft keys (-6, -7) and the select key (53).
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
            keyPressed(53);
        } else if (gameState == 1 && x < 70 && y > boardHeight - 30) {
            keyPressed(-6);
        } else if (gameState == 1 && x > boardWidth - 70 && y > boardHeight - 30) {
            keyPressed(-7);
        } else if (!continueGame && gameState == 1) {
            // Menu rows are fixed y bands, so a tap picks the item under it; the resumable menu in
            // gameState 1 has five rows and reports them through -6 instead of 53.
            if (gameState == 1 && y > 117 && y < 139) {
                menuCursor = 0;
                keyPressed(53);
            } else if (gameState == 1 && y >= 139 && y < 158) {
                menuCursor = 1;
                keyPressed(53);
            } else if (gameState == 1 && y >= 158 && y < 177) {
                menuCursor = 2;
                keyPressed(53);
            } else if (gameState == 1 && y >= 177 && y < 203) {
                menuCursor = 3;
                keyPressed(53);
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
            keyPressed(53);
        } else if (gameState == 3 &&
                (y >= 148 && y < 170 || x < 70 && y > boardHeight - 30 && menuCursor == 1)) {
            menuCursor = 1;
            keyPressed(53);
        } else if (gameState == 2) {
            if (y > 114 && y < 138 || x < 70 && y > boardHeight - 30 && menuCursor == 0) {
                menuCursor = 0;
                keyPressed(53);
            } else if (y >= 138 && y < 157 || x < 70 && y > boardHeight - 30 && menuCursor == 1) {
                menuCursor = 1;
                keyPressed(53);
            } else if (y >= 157 && y < 177 || x < 70 && y > boardHeight - 30 && menuCursor == 2) {
                menuCursor = 2;
                keyPressed(53);
            } else if (y >= 177 && y < 206 || x < 70 && y > boardHeight - 30 && menuCursor == 3) {
                menuCursor = 3;
                keyPressed(53);
            }
        } else if (gameState == 10) {
            if (y > 113 && y < 139) {
                menuCursor = 0;
                keyPressed(53);
            } else if (y >= 139 && y < 159) {
                menuCursor = 1;
                keyPressed(53);
            } else if (y >= 159 && y < 180) {
                menuCursor = 2;
                keyPressed(53);
            } else if (y >= 180 && y < 206) {
                menuCursor = 3;
                keyPressed(53);
            }
        } else if (gameState == 8) {
            keyPressed(53);
        } else if (gameState == -4) {
            keyPressed(53);
        } else if (defaultSide != 1 && defaultSide != 3 && defaultSide != 0 &&
                defaultSide != -2 && currentPlayer == 0 || gameState == 11) {
            keyPressed(53);
        } else if ((defaultSide == 1 || defaultSide == 3 || defaultSide == 0 ||
                defaultSide == -2 && currentPlayer == 0 && Math.abs(animTicks - x) < 2) &&
                pieces[0].x + 8 > x &&
                pieces[0].x - 8 < x && pieces[0].y + 8 > y &&
                pieces[0].y - 8 < y) {
            keyPressed(53);
        }
        // The pending key action is cleared after each release.
        keyAction = 0;
    }

    protected final void pointerDragged(int x, int y) {
        // In gameState 5 a vertical drag turns into up or down keys, compared against the point of
        // the last press.
        if (gameState == 5 && y > animPhase) {
            keyPressed(50);
            return;
        }
        if (gameState == 5 && y < animPhase) {
            keyPressed(56);
            return;
        }
        if (gameState == 9) {
            if (currentPlayer == 0) {
                if (animTicks > x) {
                    keyPressed(52);
                } else if (animTicks < x) {
                    keyPressed(54);
                }
            }
            // animTicks follows the finger only on every third frame, so steps of 52 or 54 keep
            // firing against an older reference point.
            if (animFrame % 3 == 0) {
                animTicks = x;
                return;
            }
        }
    }
}
