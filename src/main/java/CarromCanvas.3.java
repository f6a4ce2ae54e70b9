import java.util.Random;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class CarromCanvas extends GameCanvas implements Runnable {

    private CarromMidlet midlet;
    // Index 0 is the striker, index 1 the red coin
    Coin[] coins;
    private Random random;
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
    public int piecesCount = 20;
    private Image boardImg;
    private Image coinImage;
    private Image strikerImage;
    public static byte[] pendingIndices = {-1, -1, -1, -1, -1, -1, -1, -1};
    public static byte pendingIndicesCount = 0;
    public static int pieceRadius = 5;
    public static int strikerRadius = 7;
    public static byte boardNumber = 0;
    // Pocket into which the striker fell
    public int currentCoin = 0;
    private int[] xPocket = {19, 220, 19, 220};
    private int[] yPocket = {59, 59, 260, 260};
    private int foulCount = 3;
    int playerScore2 = 0;
    int cpuScore = 0;
    public byte cpuFlag = 0;
    byte aimDirection = -1;
    int[] playerBoardScores = {0, 0, 0, 0, 0, 0, 0, 0};
    int[] cpuBoardScores = {0, 0, 0, 0, 0, 0, 0, 0};
    private StringBuffer message = null;
    public static int[] pendingMoves;
    boolean boardReady = false;
    boolean continueGame = false;
    private boolean engaged = false;

    // Reflects pieces that reached the board edges
    private void bounceWalls() {
        for (int i = 0; i < piecesCount; i++) {
            if (coins[i].type >= 0 && coins[i].speed > 0) {
                boolean hit = false;
                // The striker is larger, so it is clamped further inside the left and top walls
                // (22 and 62) than coins (21 and 61).
                if (i != 0 && coins[i].x <= 20 || i == 0 && coins[i].x <= 22) {
                    if (i == 0) {
                        coins[i].x = 22;
                    } else {
                        coins[i].x = 21;
                    }
                    // Angles are in degrees from 0 to 360. Mirroring off a side wall uses 540
                    // minus the angle above 180 so the result stays in range: 200 becomes 340,
                    // while 120 becomes 60.
                    if (coins[i].angle > 180) {
                        coins[i].angle = 540 - coins[i].angle;
                    } else {
                        coins[i].angle = 180 - coins[i].angle;
                    }
                    hit = true;
                } else if (i != 0 && coins[i].x >= 220 || i == 0 && coins[i].x >= 220) {
                    if (i == 0) {
                        coins[i].x = 218;
                    } else {
                        coins[i].x = 219;
                    }
                    if (coins[i].angle < 90) {
                        coins[i].angle = 180 - coins[i].angle;
                    } else {
                        coins[i].angle = 540 - coins[i].angle;
                    }
                    hit = true;
                }
                if (i != 0 && coins[i].y <= 60 || i == 0 && coins[i].y <= 62) {
                    if (i == 0) {
                        coins[i].y = 62;
                    } else {
                        coins[i].y = 61;
                    }
                    // Top and bottom walls flip the vertical direction only: 30 becomes 330.
                    coins[i].angle = 360 - coins[i].angle;
                    hit = true;
                } else if (i != 0 && coins[i].y >= 259 || i == 0 && coins[i].y >= 258) {
                    coins[i].y = 258;
                    coins[i].angle = 360 - coins[i].angle;
                    hit = true;
                }

                // After a bounce the path restarts from the clamped point, because later positions
                // are measured from startX and startY.
                if (hit) {
                    coins[i].startX = coins[i].x;
                    coins[i].startY = coins[i].y;
                    coins[i].distance = 0;
                    aimDirection = -1;
                }
            }
        }
    }

    // Advances each piece by its pending move, stopping short of the nearest piece in reach
    private void applyCollisions() {
        for (int i = 0; i < pendingMoves.length; i++) {
            if (pendingMoves[i] > 0 && coins[i].speed > 0) {
                boolean hit = false;
                int intDistance;
                int dSquared = 100;
                if (coins[i].moving) {
                    int travel = coins[i].distance + pendingMoves[i];
                    // Positions are always rebuilt from the start point plus the distance
                    // travelled along the angle, never by adding steps, so rounding does not build
                    // up; the shift by 14 treats cos and sin as fixed-point values scaled by
                    // 16384.
                    int iX = coins[i].startX + (travel * cos(coins[i].angle) >> 14);
                    int iY = coins[i].startY + (travel * sin(coins[i].angle) >> 14);

                    for (int j = 0; j < piecesCount; j++) {
                        if (j != i && coins[j].speed >= 0) {
                            int jX = coins[j].x;
                            int jY = coins[j].y;
                            // Two pieces overlap when their centres are within two radii; with
                            // radius 5 that is a squared distance of 100 or less.
                            if ((iX - jX) * (iX - jX) + (iY - jY) * (iY - jY) <= 2 * pieceRadius * (2 * pieceRadius)) {
                                // This is the gap between the two edges measured from the current
                                // position, not the projected one: centres 13 apart with radius 5
                                // give a gap of 3, so the piece can move only 3 and stops touching
                                // the other piece.
                                intDistance = Math.abs(isqrt((long) ((coins[i].x - jX) * (coins[i].x - jX)
                                        + (coins[i].y - jY) * (coins[i].y - jY))) - (pieceRadius << 1));
                                // A piece is only stopped short when the gap is smaller than the
                                // move it would make this step, and the closest such piece wins.
                                if (intDistance < dSquared && intDistance < pendingMoves[i]) {
                                    dSquared = intDistance;
                                    hit = true;
                                }
                            }
                        }
                    }
                    if (hit) {
                        coins[i].distance += dSquared;
                        coins[i].x = coins[i].startX + (coins[i].distance * cos(coins[i].angle) >> 14);
                        coins[i].y = coins[i].startY + (coins[i].distance * sin(coins[i].angle) >> 14);
                    } else {
                        coins[i].distance += pendingMoves[i];
                        coins[i].x = coins[i].startX + (coins[i].distance * cos(coins[i].angle) >> 14);
                        coins[i].y = coins[i].startY + (coins[i].distance * sin(coins[i].angle) >> 14);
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
        for (int j = 1; j < piecesCount; j++) {
            if (coins[j].type >= 0 && coins[j].speed >= 0) {
                int coinX = coins[j].x;
                int coinY = coins[j].y;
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
            int px = xPocket[j];
            int py = yPocket[j];

            for (int i = 0; i < piecesCount; i++) {
                if (coins[i].type >= 0 && coins[i].speed > 0) {
                    int coinX = coins[i].x;
                    int coinY = coins[i].y;
                    // A piece drops when its centre is within pieceRadius - 2 + foulCount of the
                    // pocket centre; with 5 and 3 that is a distance under 6, a squared distance
                    // under 36.
                    if ((px - coinX) * (px - coinX) + (py - coinY) * (py - coinY) < (pieceRadius - 2 + foulCount) * (pieceRadius - 2 + foulCount)) {
                        // pendingIndices has room for eight pieces, so no more than eight may be
                        // potted before updateTurn clears the list.
                        pendingIndices[pendingIndicesCount] = (byte) i;
                        pendingIndicesCount++;

                        // Player 0 is the human and player 1 the CPU. cpuFlag counts the human's
                        // pots in a row to pick the message, and the CPU's turn resets it to 0.
                        if (currentPlayer == 0) {
                            continueGame = true;
                            boardReady = true;
                            if (coins[i].type == boardType && gameMode < 2) {
                                cpuFlag++;
                                // message must already hold a buffer here; each branch empties it
                                // before writing so only the latest pot is shown.
                                message.setLength(0);
                                if (foulState == 0) {
                                    message = message.append("Red covered by you!");
                                } else if (cpuFlag > 1 && cpuFlag < 3) {
                                    message = message.append("Wow! " + cpuFlag + " Coins potted!");
                                } else if (cpuFlag > 2 && cpuFlag < 5) {
                                    message = message.append("Superb! " + cpuFlag + " Coins potted!");
                                } else if (cpuFlag > 4) {
                                    message = message.append("Awesome! " + cpuFlag + " Coins potted!");
                                } else {
                                    message = message.append(" Coin potted!");
                                }
                            } else if (coins[i].type == blackCoin && gameMode < 2) {
                                message.setLength(0);
                                message = message.append("Wrong coin potted!");
                            } else if (coins[i].type == 1) {
                                message.setLength(0);
                                cpuFlag++;
                                message = message.append("Red potted!");
                            } else if (coins[i].type == 0) {
                                continueGame = false;
                                message.setLength(0);
                                message = message.append("Striker potted!");
                            } else {
                                cpuFlag++;
                                message.setLength(0);
                                if (foulState == 0) {
                                    message = message.append("Red covered by you!");
                                } else if (cpuFlag > 1 && cpuFlag < 3) {
                                    message = message.append("Wow! " + cpuFlag + " Coins potted!");
                                } else if (cpuFlag > 2 && cpuFlag < 5) {
                                    message = message.append("Superb! " + cpuFlag + " Coins potted!");
                                } else if (cpuFlag > 4) {
                                    message = message.append("Awesome! " + cpuFlag + " Coins potted!");
                                } else {
                                    message = message.append(" Coin potted!");
                                }
                            }
                        } else if (currentPlayer == 1) {
                            cpuFlag = 0;
                            if (coins[i].type == blackCoin && gameMode < 2) {
                                message.setLength(0);
                                if (foulState == 0) {
                                    continueGame = true;
                                    boardReady = true;
                                    message = message.append("Red covered by CPU!");
                                } else {
                                    message = message.append("Coin potted!");
                                }
                            } else if (coins[i].type == boardType && gameMode < 2) {
                                message.setLength(0);
                                message = message.append("Wrong coin potted!");
                            } else if (coins[i].type == 1) {
                                continueGame = true;
                                boardReady = true;
                                message.setLength(0);
                                message = message.append("Red potted by CPU!");
                            } else if (coins[i].type == 0) {
                                continueGame = false;
                                message.setLength(0);
                                message = message.append("Striker potted!");
                            } else {
                                message.setLength(0);
                                message = message.append("Coin potted!");
                            }
                        }

                        if (gameMode != 1 && gameMode != 0) {
                            if (gameMode == 2) {
                                // humanSide set to -1 and blackCover set to -2 mark that a side
                                // potted a coin while the red was still open; updateTurn turns
                                // them back to 1 and 2 once the red is covered.
                                if (currentPlayer == 0 && foulState < 0 && i != 1
                                        && (coins[1].speed >= 0 || pendingIndicesCount > 1 && coins[1].speed == -1)) {
                                    humanSide = -1;
                                } else if (currentPlayer == 1 && foulState < 0 && i != 1
                                        && (coins[1].speed >= 0 || pendingIndicesCount > 1 && coins[1].speed == -1)) {
                                    blackCover = -2;
                                }
                            }
                        } else if (coins[i].type == boardType && humanSide == 1 && foulState < 0
                                && (coins[1].speed >= 0 || pendingIndicesCount > 1 && coins[1].speed == -1)) {
                            humanSide = -1;
                        } else if (coins[i].type == blackCoin && blackCover == 2 && foulState < 0
                                && (coins[1].speed >= 0 || pendingIndicesCount > 1 && coins[1].speed == -1)) {
                            blackCover = -2;
                        }

                        if (i == 0) {
                            // For the striker, the number of the pocket it fell into is kept.
                            currentCoin = j;
                        }

                        // A potted piece gets speed -1 and is moved to 0,0; the speed > 0 test
                        // then keeps the other pockets from catching it again.
                        coins[i].speed = -1;
                        coins[i].x = 0;
                        coins[i].y = 0;

                        controlSound(1);
                    }
                }
            }
        }
    }

    private void updateTurn() {
        // The count is taken before the loop because later steps clear pendingIndicesCount.
        byte iterations = pendingIndicesCount;
        // pieceRadius may have been shrunk to 4 during the shot; it is put back to 5 before the
        // next one.
        if (pieceRadius == 4) {
            pieceRadius = 5;
        }
        for (int i = 0; i < iterations; i++) {
            switch (currentPlayer) {
                case 0:
                    if (coins[pendingIndices[i]].type == boardType && foulState == 0 && humanSide == -1) {
                        humanSide = 1;
                        foulState = 1;
                    } else if (coins[pendingIndices[i]].type == blackCoin && foulState == 0 && blackCover == -2) {
                        blackCover = 2;
                        foulState = 2;
                    } else if (coins[pendingIndices[i]].type == 1) {
                        foulState = 0;
                        // When the red is the last piece potted after another coin, that coin
                        // covers the red straight away and the red does not need to be covered on
                        // the next shot.
                        if (iterations > 1 && i == iterations - 1 && pendingIndices[iterations - 1] != 0) {
                            if (coins[pendingIndices[i - 1]].type == boardType) {
                                humanSide = 1;
                                foulState = 1;
                            }
                            if (coins[pendingIndices[i - 1]].type == blackCoin) {
                                blackCover = 2;
                                foulState = 2;
                            }
                        }
                    } else if (coins[pendingIndices[i]].type == 0) {
                        cpuFlag = 0;
                        // A striker potted while the red is uncovered, or right after the red,
                        // leaves the red to be placed back by aimShot.
                        if (foulState == 0 || pendingIndices[iterations - 1] == 1) {
                            foulState = 0;
                        }
                        for (int j = 0; j < piecesCount; j++) {
                            if (coins[j].type == boardType && coins[j].speed == -1 || foulState == 0) {
                                aimShot();
                                if (foulState == 0) {
                                    foulState = -1;
                                }
                                // Setting j past piecesCount leaves the loop, so aimShot runs at
                                // most once per potted striker.
                                j = 100;
                            }
                        }
                    }
                    break;
                case 1:
                    if (coins[pendingIndices[i]].type == blackCoin && foulState == 0 && blackCover == -2) {
                        blackCover = 2;
                        foulState = 2;
                    } else if (coins[pendingIndices[i]].type == boardType && foulState == 0 && humanSide == -1) {
                        humanSide = 1;
                        foulState = 1;
                    } else if (coins[pendingIndices[i]].type == 1) {
                        foulState = 0;
                        if (iterations > 1 && i == iterations - 1 && pendingIndices[iterations - 1] != 0) {
                            if (coins[pendingIndices[i - 1]].type == boardType) {
                                humanSide = 1;
                                foulState = 1;
                            }
                            if (coins[pendingIndices[i - 1]].type == blackCoin) {
                                blackCover = 2;
                                foulState = 2;
                            }
                        }
                    } else if (coins[pendingIndices[i]].type == 0) {
                        if (foulState == 0 || pendingIndices[iterations - 1] == 1) {
                            foulState = 0;
                        }
                        for (int j = 0; j < piecesCount; j++) {
                            if (coins[j].type == blackCoin && coins[j].speed == -1 || foulState == 0) {
                                aimShot();
                                if (foulState == 0) {
                                    foulState = -1;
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
        if (pendingIndicesCount <= 0) {
            if (foulState == 0) {
                aimShot();
                foulState = -1;
            }
            if (currentPlayer == 0) {
                currentPlayer = 1;
            } else {
                currentPlayer = 0;
            }
        } else if (pendingIndicesCount > 0) {
            if (foulState == 0) {
                if (currentPlayer == 0 && humanSide != -1) {
                    aimShot();
                    foulState = -1;
                    if (coins[pendingIndices[pendingIndicesCount - 1]].type != 0) {
                        currentPlayer = 1;
                    }
                } else if (currentPlayer == 1 && blackCover != -2) {
                    aimShot();
                    foulState = -1;
                    if (coins[pendingIndices[pendingIndicesCount - 1]].type != 0) {
                        currentPlayer = 0;
                    }
                }
            }

            int boardCount = 0;
            int tCount = 0;

            // Counts potted coins of each side; nine of one side ends the board
            for (int i = 0; i < piecesCount; i++) {
                if (coins[1].speed < 0) {
                    if (coins[i].type == boardType && coins[i].speed < 0) {
                        if (++boardCount < 9) {
                            continue;
                        }
                        cpuTurnSide = 1;
                    } else {
                        if (coins[i].type != blackCoin || coins[i].speed >= 0 || ++tCount < 9) {
                            continue;
                        }
                        cpuTurnSide = 2;
                    }
                } else {
                    if (coins[1].speed < 0) {
                        continue;
                    }
                    if (coins[i].type == boardType && coins[i].speed < 0) {
                        if (++boardCount >= 9) {
                            if (currentPlayer == 1 && coins[pendingIndices[pendingIndicesCount - 1]].type == boardType) {
                                cpuTurnSide = 1;
                                currentPlayer = 0;
                                // A side that pots its opponent's last coin gives away the board:
                                // the opponent gets 3 plus 9 minus the coins the player has
                                // potted.
                                playerScore2 = playerScore2 + 3 + (9 - tCount);
                            } else if (currentPlayer == 0 && coins[pendingIndices[pendingIndicesCount - 1]].type == boardType) {
                                cpuTurnSide = 2;
                                cpuScore += 3;
                                currentPlayer = 1;
                            }
                            gameState = 12;
                        }
                        continue;
                    }
                    if (coins[i].type != blackCoin || coins[i].speed >= 0 || ++tCount < 9) {
                        continue;
                    }
                    if (currentPlayer == 0 && coins[pendingIndices[pendingIndicesCount - 1]].type == blackCoin) {
                        cpuTurnSide = 2;
                        cpuScore = cpuScore + 3 + (9 - boardCount);
                        currentPlayer = 1;
                    } else if (currentPlayer == 1 && coins[pendingIndices[pendingIndicesCount - 1]].type == blackCoin) {
                        cpuTurnSide = 1;
                        playerScore2 += 3;
                        currentPlayer = 0;
                    }
                }
                gameState = 12;
            }

            // The side of the last potted piece decides who plays next
            if (coins[pendingIndices[pendingIndicesCount - 1]].type == boardType) {
                currentPlayer = 0;
            } else if (coins[pendingIndices[pendingIndicesCount - 1]].type == blackCoin) {
                currentPlayer = 1;
            } else if (coins[pendingIndices[pendingIndicesCount - 1]].type == 0) {
                if (currentPlayer == 0) {
                    currentPlayer = 1;
                } else {
                    currentPlayer = 0;
                }
            } else if (coins[pendingIndices[pendingIndicesCount - 1]].type == 1) {
                // the red leaves the turn unchanged
            }

            // The list is emptied only after every check above that reads the last potted index.
            for (int i = 0; i < pendingIndicesCount; i++) {
                pendingIndices[i] = -1;
            }
            pendingIndicesCount = 0;

            if (coins[1].speed < 0) {
                if (cpuTurnSide == 1) {
                    // A board win scores 9 minus the loser's potted coins, plus 5 when this side
                    // covered the red: with 6 potted by the loser and the red covered, 5 + 3 = 8.
                    playerBoardScores[boardNumber] = (foulState == humanSide ? 5 : 0) + (9 - tCount);
                    playerScore2 += (foulState == humanSide ? 5 : 0) + (9 - tCount);
                    currentPlayer = 0;
                } else if (cpuTurnSide == 2) {
                    cpuBoardScores[boardNumber] = (foulState == blackCover ? 5 : 0) + (9 - boardCount);
                    cpuScore += (foulState == blackCover ? 5 : 0) + (9 - boardCount);
                    currentPlayer = 1;
                }
            }
        }
        // The match ends at 28 points or after board 7, the last of the eight score slots;
        // gameState moves to 11 here, so boardNumber is never raised past 7.
        if (gameState == 12 && (playerScore2 >= 28 || cpuScore >= 28 || boardNumber == 7)) {
            gameState = 11;
            showVservAd();
            if (playerScore2 > cpuScore) {
                cpuTurnSide = 1;
            } else {
                cpuTurnSide = 2;
            }
            midlet.gameActive = false;
            engaged = false;
            midlet.setSettings();
        }
        // A new board starts with both cover markers reset and the red open.
        if (gameState == 12) {
            boardNumber++;
            humanSide = 1;
            blackCover = 2;
            foulState = -1;
        }
    }
}
