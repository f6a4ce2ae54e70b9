import java.util.Random;
import javax.microedition.lcdui.game.GameCanvas;

public final class CarromCanvas extends GameCanvas implements Runnable {
    private CarromMidlet midlet;
    Piece[] pieces;
    private Random random;
    public static byte gameMode = -1;
    public static byte turnState = 0;
    public static byte cpuTurnSide = -1;
    public static byte currentPlayer = -1;
    public static byte boardType = -1;
    public static byte blackCoin = -1;
    public static byte humanSide = 1;
    public static byte blackCover = 2;
    public int pieceCount = 20;
    public static int aimAngle = 272;
    public static int pieceRadius = 5;
    public static int strikerRadius = 7;
    public static byte lives = 0;
    private int[] pocketX = {19, 220, 19, 220};
    private int[] pocketY = {59, 59, 260, 260};
    public byte[] scoreHistory;
    public byte[] foulHistory;
    byte aimDirection = -1;
    int savedX = 0;
    int savedY = 0;
    private int collisionTime = 0;
    private StringBuffer scoreBuffer = null;
    private int cpuTurn = 0;
    boolean cpuTurnNeeded = false;
    boolean skipAnimation = false;

    // Picks the striker position, angle and power for the computer's shot.
    private void chooseCpuMove() {
        // -1 means the shot does not aim through a specific contact point. The final speed choice
        // below reads this value.
        aimDirection = -1;
        int targetPiece = -1;
        int targetPocket = -1;
        // candidateCount indexes scoreHistory and foulHistory in step. scoreHistory holds piece
        // indices and foulHistory holds the pocket index (0..3) each piece is aimed at.
        byte candidateCount = 0;
        byte ownCoins = 0;
        switch (gameMode) {
            case 0:
            case 1:
                // Clears both candidate tables so entries left from an earlier turn cannot be read
                // as candidates.
                for (byte slot = 0; slot < scoreHistory.length; slot++) {
                    scoreHistory[slot] = 0;
                    foulHistory[slot] = 0;
                }
                // Counts own coins still on the board, but only while piece 1 is on the board.
                // ownCoins == 1 switches the candidate search to a single-target mode that always
                // records piece 1.
                for (int coin = 0; coin < pieceCount; coin++) {
                    if (pieces[1].speed >= 0 && pieces[coin].type == blackCoin && pieces[coin].speed >= 0) {
                        ownCoins++;
                    }
                }
                // Candidate coins with a free path into the pockets at y = 260
                for (byte side = 0; side < 2; side++) {
                    for (int coin = 0; coin < pieceCount; coin++) {
                        if (pieces[coin].speed >= 0 && pieces[coin].type == blackCoin || blackCover == -2 && pieces[coin].type == 1) {
                            // Skips a coin that is already in the candidate table, so one coin is
                            // not listed twice.
                            int isNew = 1;
                            for (byte k = 0; k < candidateCount; k++) {
                                if (scoreHistory[k] == coin) {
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
                                            if (pieces[other].speed >= 0) {
                                                int ox = pieces[other].x;
                                                int oy = pieces[other].y;
                                                // With pieceRadius 5 the threshold is 10 * 10 = 100,
                                                // so a centre closer than 10 pixels means the two
                                                // pieces would touch.
                                                if ((px - ox) * (px - ox) + (py - oy) * (py - oy)
                                                        < 2 * pieceRadius * (2 * pieceRadius)) {
                                                    if (pieces[other].type == blackCoin || blackCover == -2 && pieces[other].type == 1) {
                                                        // When only one own coin is left, slot 0 is
                                                        // overwritten with piece 1 instead of a new slot
                                                        // being appended. candidateCount still increases, so
                                                        // later slots can be read as 0 entries.
                                                        if (ownCoins == 1) {
                                                            if (other == 1) {
                                                                scoreHistory[0] = 1;
                                                                foulHistory[0] = (byte) (side + 2);
                                                                candidateCount++;
                                                            } else {
                                                                scoreHistory[0] = 1;
                                                                foulHistory[0] = (byte) (side == 1 ? 2 : 3);
                                                                candidateCount++;
                                                            }
                                                        } else {
                                                            // The first own coin met on the path becomes the
                                                            // candidate, which may differ from the coin the
                                                            // search started from. It is dropped if it is
                                                            // already listed.
                                                            if (other != coin) {
                                                                for (byte k = 0; k < candidateCount; k++) {
                                                                    if (scoreHistory[k] == other) {
                                                                        usable = 0;
                                                                        break;
                                                                    }
                                                                }
                                                            }
                                                            if (usable != 0) {
                                                                scoreHistory[candidateCount] = other;
                                                                foulHistory[candidateCount] = (byte) (side + 2);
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
                                if (pieces[scoreHistory[candidate]].speed >= 0 && pieces[scoreHistory[candidate]].y >= 100) {
                                    int pocketAngle = getAngle(pocketX[foulHistory[candidate]], pocketY[foulHistory[candidate]], pieces[scoreHistory[candidate]].x, pieces[scoreHistory[candidate]].y);
                                    // The aim point lies (pieceRadius + 5) pixels behind the coin
                                    // on the line from the pocket, so the striker pushes the coin
                                    // toward that pocket. With radius 5 this is 10 pixels.
                                    int hitX = pieces[scoreHistory[candidate]].x + ((pieceRadius + 5) * cos(pocketAngle) >> 14);
                                    int hitY = pieces[scoreHistory[candidate]].y + ((pieceRadius + 5) * sin(pocketAngle) >> 14);
                                    int shotAngle = getAngle(startX, 87, hitX, hitY);
                                    int steps = getStepSize(startX, 87, pieces[scoreHistory[candidate]].x, pieces[scoreHistory[candidate]].y, shotAngle);
                                    // step is incremented both here and in the header, so the walk
                                    // samples steps 1, 3, 5 and so on.
                                    for (int step = 0; step < steps; step++) {
                                        step++;
                                        int px = startX + (step * cos(shotAngle) >> 14);
                                        int py = 87 + (step * sin(shotAngle) >> 14);
                                        for (int other = 1; other < pieceCount; other++) {
                                            if (pieces[other].speed >= 0) {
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
                                                    if ((pieces[other].type == blackCoin || blackCover == -2 && pieces[other].type == 1)
                                                            && other == scoreHistory[candidate]) {
                                                        targetPiece = scoreHistory[candidate];
                                                        targetPocket = foulHistory[candidate];
                                                        pieces[0].x = strikerX;
                                                        pieces[0].y = 87;
                                                        // Math.abs of nextInt() % 4 is 0..3, so the speed is
                                                        // 12..15 before the final adjustment at the end of
                                                        // the method.
                                                        pieces[0].speed = 12 + Math.abs(random.nextInt() % 4);
                                                        aimAngle = shotAngle;
                                                        savedX = hitX;
                                                        savedY = hitY;
                                                        // Stores the number of steps to contact, together
                                                        // with the contact point in savedX and savedY.
                                                        collisionTime = step;
                                                        aimDirection = scoreHistory[candidate];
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
                                if (pieces[first].speed >= 0) {
                                    int angle = getAngle(fromX, fromY, pieces[first].x, pieces[first].y);
                                    int steps = getStepSize(fromX, fromY, pieces[first].x, pieces[first].y, angle);
                                    for (int step = 0; step < steps; step++) {
                                        int px = fromX + (step * cos(angle) >> 14);
                                        int py = fromY + (step * sin(angle) >> 14);
                                        for (int hit = 1; hit < pieceCount; hit++) {
                                            if (pieces[hit].speed >= 0) {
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
                                                            if (pieces[hit].y > pieces[0].y && pieces[scoreHistory[candidate]].y > pieces[hit].y) {
                                                                if (pieces[hit].x < pieces[0].x
                                                                        && pieces[scoreHistory[candidate]].x <= pieces[hit].x) {
                                                                    behind = 1;
                                                                } else if (pieces[hit].x > pieces[0].x
                                                                        && pieces[scoreHistory[candidate]].x >= pieces[hit].x) {
                                                                    behind = 1;
                                                                }
                                                            }
                                                            if (behind != 0) {
                                                                int pocketAngle = getAngle(pocketX[foulHistory[candidate]], pocketY[foulHistory[candidate]],
                                                                        pieces[scoreHistory[candidate]].x, pieces[scoreHistory[candidate]].y);
                                                                // Contact point: two radii behind the candidate on
                                                                // the line from its pocket, where the hit piece must
                                                                // arrive to drive the candidate in. With radius 5
                                                                // this is 10 pixels.
                                                                int contactX = pieces[scoreHistory[candidate]].x + (2 * pieceRadius * cos(pocketAngle) >> 14);
                                                                int contactY = pieces[scoreHistory[candidate]].y + (2 * pieceRadius * sin(pocketAngle) >> 14);
                                                                angle = getAngle(contactX, contactY, pieces[hit].x, pieces[hit].y);
                                                                steps = getStepSize(contactX, contactY, pieces[hit].x, pieces[hit].y, angle);
                                                                // fromX and fromY are reused from the outer walk.
                                                                // After this point the outer step loop no longer
                                                                // uses its original start point.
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
                                                                        if (pieces[blocker].speed >= 0 && blocker != scoreHistory[candidate]) {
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
                                                                                    aimAngle = getAngle(pieces[0].x, pieces[0].y, aimX, aimY);
                                                                                    steps = getStepSize(pieces[0].x, pieces[0].y, aimX, aimY, aimAngle);
                                                                                    fromX = aimX;
                                                                                    fromY = aimY;
                                                                                    px = 0;
                                                                                    py = 0;
                                                                                    for (pathStep = 0; pathStep < steps; pathStep++) {
                                                                                        px = fromX + (pathStep * cos(aimAngle) >> 14);
                                                                                        py = fromY + (pathStep * sin(aimAngle) >> 14);
                                                                                        for (int check = 1; check < pieceCount; check++) {
                                                                                            if (pieces[check].speed >= 0) {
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
                                                                                                        pieces[0].speed = 19 + Math.abs(random.nextInt() % 10);
                                                                                                        savedX = aimX;
                                                                                                        savedY = aimY;
                                                                                                        collisionTime = pathStep;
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
                    for (byte slot = 0; slot < scoreHistory.length; slot++) {
                        scoreHistory[slot] = 0;
                        foulHistory[slot] = 0;
                    }
                    for (byte side = 0; side < 2; side++) {
                        for (int coin = 0; coin < pieceCount; coin++) {
                            if (pieces[coin].speed >= 0 && pieces[coin].type == blackCoin || blackCover == -2 && pieces[coin].type == 1) {
                                int isNew = 1;
                                for (byte k = 0; k < upperCount; k++) {
                                    if (scoreHistory[k] == coin) {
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
                                                if (pieces[other].speed >= 0) {
                                                    int ox = pieces[other].x;
                                                    int oy = pieces[other].y;
                                                    if ((px - ox) * (px - ox) + (py - oy) * (py - oy)
                                                            < 2 * pieceRadius * (2 * pieceRadius)) {
                                                        if (pieces[other].type == blackCoin || blackCover == -2 && pieces[other].type == 1) {
                                                            if (ownCoins == 1) {
                                                                if (other == 1) {
                                                                    scoreHistory[0] = 1;
                                                                    foulHistory[0] = side;
                                                                    upperCount++;
                                                                } else {
                                                                    scoreHistory[0] = 1;
                                                                    foulHistory[0] = (byte) (side == 1 ? 0 : 1);
                                                                    upperCount++;
                                                                }
                                                            } else {
                                                                if (other != coin) {
                                                                    for (byte k = 0; k < upperCount; k++) {
                                                                        if (scoreHistory[k] == other) {
                                                                            usable = 0;
                                                                            break;
                                                                        }
                                                                    }
                                                                }
                                                                if (usable != 0) {
                                                                    scoreHistory[upperCount] = other;
                                                                    foulHistory[upperCount] = side;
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
                            if (pieces[scoreHistory[candidate]].speed >= 0 && (pieces[scoreHistory[candidate]].type == blackCoin || pieces[scoreHistory[candidate]].type == 1)) {
                                int pocketAngle = getAngle(pocketX[foulHistory[candidate]], pocketY[foulHistory[candidate]], pieces[candidate].x, pieces[candidate].y);
                                getStepSize(pocketX[foulHistory[candidate]], pocketY[foulHistory[candidate]], pieces[candidate].x, pieces[candidate].y, pocketAngle);
                                int contactX = pieces[scoreHistory[candidate]].x + ((pieceRadius + pieceRadius) * cos(pocketAngle) >> 14);
                                int contactY = pieces[scoreHistory[candidate]].y + ((pieceRadius + pieceRadius) * sin(pocketAngle) >> 14);
                                // For pocket 1 the striker scans x upward from 68. For pocket 0 it
                                // scans downward from 172, so the first hit found lies toward that
                                // pocket's side.
                                for (int strikerX = foulHistory[candidate] == 1 ? 68 : 172; foulHistory[candidate] == 1 && strikerX < 175
                                        || foulHistory[candidate] == 0 && strikerX > 67; strikerX = foulHistory[candidate] == 1 ? strikerX + 1 : strikerX - 1) {
                                    if ((strikerX >= 80 && strikerX <= 160 || strikerX <= 68 || strikerX >= 172) && isPathClear(strikerX, 87)) {
                                        for (int bankX = foulHistory[candidate] == 1 ? 68 : 172; foulHistory[candidate] == 1 && bankX < 200
                                                || foulHistory[candidate] == 0 && bankX > 30; bankX = foulHistory[candidate] == 1 ? bankX + 1 : bankX - 1) {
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
                                                            if (pieces[other].speed >= 0) {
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
                                                                if (pieces[other].speed >= 0) {
                                                                    int ox = pieces[other].x;
                                                                    int oy = pieces[other].y;
                                                                    if ((px - ox) * (px - ox)
                                                                            + (py - oy) * (py - oy)
                                                                            <= (pieceRadius + strikerRadius) * (pieceRadius + strikerRadius)) {
                                                                        // Any piece reached on the return leg records this
                                                                        // striker position and angle, even when that piece
                                                                        // is not the candidate. This leaves a fallback shot.
                                                                        pieces[0].x = strikerX;
                                                                        targetPocket = candidate;
                                                                        aimAngle = toBank;
                                                                        if (other == scoreHistory[candidate]) {
                                                                            pieces[0].x = strikerX;
                                                                            targetPiece = scoreHistory[candidate];
                                                                            targetPocket = candidate;
                                                                            aimAngle = toBank;
                                                                            // Bank shots get 24..28 before the final adjustment,
                                                                            // because the path is longer.
                                                                            pieces[0].speed = 24 + Math.abs(random.nextInt() % 5);
                                                                            // Moves both scan variables past their end
                                                                            // conditions so the bank and striker loops stop.
                                                                            strikerX = foulHistory[candidate] == 0 ? 10 : 180;
                                                                            bankX = foulHistory[candidate] == 0 ? 10 : 180;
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
                                if (pieces[coin].speed >= 0 && pieces[coin].y < 100 && (pieces[coin].type == 1 || pieces[coin].type == blackCoin)) {
                                    // In single-coin mode piece 1 is listed for both pockets, once
                                    // for each coin found.
                                    if (ownCoins == 1 && pieces[1].speed >= 0) {
                                        scoreHistory[upperCount] = 1;
                                        scoreHistory[upperCount + 1] = 1;
                                        if (pieces[1].x <= 120) {
                                            foulHistory[upperCount] = 0;
                                            foulHistory[upperCount + 1] = 1;
                                        } else {
                                            foulHistory[upperCount + 1] = 1;
                                            foulHistory[upperCount] = 0;
                                        }
                                        upperCount += 2;
                                    } else if (upperCount < 20) {
                                        scoreHistory[upperCount] = (byte) coin;
                                        scoreHistory[upperCount + 1] = (byte) coin;
                                        if (pieces[coin].x <= 120) {
                                            foulHistory[upperCount] = 0;
                                            foulHistory[upperCount + 1] = 1;
                                        } else {
                                            foulHistory[upperCount + 1] = 1;
                                            foulHistory[upperCount] = 0;
                                        }
                                        upperCount += 2;
                                    }
                                }
                            }
                        }
                        for (int candidate = 0; candidate < upperCount; candidate++) {
                            if (pieces[scoreHistory[candidate]].speed >= 0 && pieces[scoreHistory[candidate]].type == blackCoin) {
                                int pocketAngle = getAngle(pocketX[foulHistory[candidate]], pocketY[foulHistory[candidate]], pieces[candidate].x, pieces[candidate].y);
                                getStepSize(pocketX[foulHistory[candidate]], pocketY[foulHistory[candidate]], pieces[candidate].x, pieces[candidate].y, pocketAngle);
                                // The contact offset here is 1 * cos >> 14, which is at most 1
                                // pixel. The striker aims almost at the coin's centre.
                                int contactX = pieces[scoreHistory[candidate]].x + (1 * cos(pocketAngle) >> 14);
                                int contactY = pieces[scoreHistory[candidate]].y + (1 * sin(pocketAngle) >> 14);
                                // For pocket 0 the striker scans rightward from 68 and stops 10
                                // pixels past the coin. For pocket 1 it scans leftward from 172
                                // and stops 10 pixels short of it.
                                for (int strikerX = foulHistory[candidate] == 0 ? 68 : 172; foulHistory[candidate] == 0 && strikerX < pieces[scoreHistory[candidate]].x + 10
                                        || foulHistory[candidate] == 1 && strikerX > pieces[scoreHistory[candidate]].x - 10; strikerX = foulHistory[candidate] == 0 ? strikerX + 1 : strikerX - 1) {
                                    if ((strikerX >= 80 && strikerX <= 160 || strikerX <= 68 || strikerX >= 172) && isPathClear(strikerX, 87)) {
                                        for (int bankX = foulHistory[candidate] == 0 ? 68 : 172; foulHistory[candidate] == 0 && bankX < pieces[scoreHistory[candidate]].x + 10
                                                || foulHistory[candidate] == 1 && bankX > pieces[scoreHistory[candidate]].x - 10; bankX = foulHistory[candidate] == 0 ? bankX + 1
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
                                                            if (pieces[other].speed >= 0) {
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
                                                                if (pieces[other].speed >= 0) {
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
                                                                            targetPocket = candidate;
                                                                            aimAngle = toBank;
                                                                        }
                                                                        if (other == scoreHistory[candidate]) {
                                                                            pieces[0].x = strikerX;
                                                                            targetPiece = scoreHistory[candidate];
                                                                            targetPocket = candidate;
                                                                            aimAngle = toBank;
                                                                            pieces[0].speed = 24 + Math.abs(random.nextInt() % 4);
                                                                            // Moves the scan variables 15 pixels past the coin,
                                                                            // beyond the loop limit of 10, which ends both
                                                                            // loops.
                                                                            strikerX = foulHistory[candidate] == 1 ? pieces[scoreHistory[candidate]].x - 15
                                                                                    : pieces[scoreHistory[candidate]].x + 15;
                                                                            bankX = foulHistory[candidate] == 1 ? pieces[scoreHistory[candidate]].x - 15
                                                                                    : pieces[scoreHistory[candidate]].x + 15;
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
                    for (int strikerX = cpuTurn == 0 ? 80 : 160; cpuTurn == 0 && strikerX <= 175 || cpuTurn == 1 && strikerX >= 68; strikerX = cpuTurn == 0 ? strikerX + 1
                            : strikerX - 1) {
                        if ((strikerX >= 80 && strikerX <= 160 || strikerX <= 68 || strikerX >= 172) && isPathClear(strikerX, 87)) {
                            int startX = strikerX;
                            for (int coin = 1; coin < pieceCount; coin++) {
                                if (pieces[coin].speed >= 0 && pieces[coin].y >= 100 && (pieces[coin].type == 1 || pieces[coin].type == blackCoin)) {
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
                                            if (pieces[hit].speed >= 0) {
                                                int ox = pieces[hit].x;
                                                int oy = pieces[hit].y;
                                                // Only coins and piece type 1 stop the walk here.
                                                // Other piece types are passed through.
                                                if ((px - ox) * (px - ox) + (py - oy) * (py - oy)
                                                        <= (pieceRadius + strikerRadius) * (pieceRadius + strikerRadius)
                                                        && (pieces[hit].type == blackCoin || pieces[hit].type == 1)) {
                                                    if (pieces[hit].type == blackCoin || blackCover == -2 && pieces[hit].type == 1) {
                                                        if (ownCoins == 1) {
                                                            if (hit == 1) {
                                                                targetPiece = hit;
                                                                if (hit <= 120) {
                                                                    targetPocket = 2;
                                                                } else {
                                                                    targetPocket = 3;
                                                                }
                                                                pieces[0].x = strikerX;
                                                                aimAngle = shotAngle;
                                                                pieces[0].y = 87;
                                                                aimDirection = -1;
                                                                if (cpuTurn == 0) {
                                                                    // Moves strikerX past the scan limit for the current
                                                                    // direction so the scan ends.
                                                                    strikerX = 180;
                                                                } else {
                                                                    strikerX = 40;
                                                                }
                                                                coin = 50;
                                                            } else {
                                                                targetPiece = 1;
                                                                if (hit <= 120) {
                                                                    targetPocket = 3;
                                                                } else {
                                                                    targetPocket = 2;
                                                                }
                                                                pieces[0].x = strikerX;
                                                                aimAngle = shotAngle;
                                                                pieces[0].y = 87;
                                                                aimDirection = -1;
                                                                if (cpuTurn == 0) {
                                                                    strikerX = 180;
                                                                } else {
                                                                    strikerX = 40;
                                                                }
                                                                coin = 50;
                                                            }
                                                        } else {
                                                            targetPiece = hit;
                                                            if (hit <= 120) {
                                                                targetPocket = 2;
                                                            } else {
                                                                targetPocket = 3;
                                                            }
                                                            pieces[0].x = strikerX;
                                                            aimAngle = shotAngle;
                                                            pieces[0].y = 87;
                                                            aimDirection = -1;
                                                            if (cpuTurn == 0) {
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
                if (targetPiece == -1 && (targetPocket != 0 || targetPocket != 1)) {
                    for (int coin = 0; coin < pieceCount; coin++) {
                        if (pieces[coin].speed >= 0 && pieces[coin].y <= 100 && (pieces[coin].type == blackCoin || pieces[coin].type == 1)) {
                            int shotAngle = 45;
                            int startX = pieces[coin].x;
                            int startY = pieces[coin].y;
                            for (int step = 0; step < 250; step++) {
                                int px = startX + (step * cos(45) >> 14);
                                int py;
                                // Once the line passes below the baseline no further point can
                                // land on it.
                                if ((py = startY + (step * sin(45) >> 14)) > 87) {
                                    break;
                                }
                                // Reuses the baseline spot rules, combined with the coin's own x.
                                if (py == 87
                                        && (px >= 80 && pieces[coin].x <= 160 && px <= 160 || px == 68 || pieces[coin].x == 172)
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
            // of blackCoin.
            case 2:
                for (byte slot = 0; slot < scoreHistory.length; slot++) {
                    scoreHistory[slot] = 0;
                    foulHistory[slot] = 0;
                }
                for (int coin = 0; coin < pieceCount; coin++) {
                    // Counts coins of type 2 and 3 while piece 1 is on the board. As in modes 0
                    // and 1, ownCoins == 1 selects single-target mode.
                    if (pieces[1].speed >= 0 && (pieces[coin].type == 2 || pieces[coin].type == 3) && pieces[coin].speed >= 0) {
                        ownCoins++;
                    }
                }
                // Candidate coins with a free path into the pockets at y = 260
                for (byte side = 0; side < 2; side++) {
                    for (int coin = 0; coin < pieceCount; coin++) {
                        if (pieces[coin].speed >= 0 && (pieces[coin].type == 2 || pieces[coin].type == 3 || blackCover == -2 && pieces[coin].type == 1)) {
                            int isNew = 1;
                            for (byte k = 0; k < candidateCount; k++) {
                                if (scoreHistory[k] == coin) {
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
                                            if (pieces[other].speed >= 0) {
                                                int ox = pieces[other].x;
                                                int oy = pieces[other].y;
                                                if ((px - ox) * (px - ox) + (py - oy) * (py - oy)
                                                        < 2 * pieceRadius * (2 * pieceRadius)) {
                                                    if (pieces[other].type == 2 || pieces[other].type == 3 || blackCover == -2 && pieces[other].type == 1) {
                                                        if (ownCoins == 1) {
                                                            if (other == 1) {
                                                                scoreHistory[0] = 1;
                                                                foulHistory[0] = (byte) (side + 2);
                                                                candidateCount++;
                                                            } else {
                                                                scoreHistory[0] = 1;
                                                                foulHistory[0] = (byte) (side == 1 ? 2 : 3);
                                                                candidateCount++;
                                                            }
                                                        } else {
                                                            if (other != coin) {
                                                                for (byte k = 0; k < candidateCount; k++) {
                                                                    if (scoreHistory[k] == other) {
                                                                        usable = 0;
                                                                        break;
                                                                    }
                                                                }
                                                            }
                                                            if (usable != 0) {
                                                                scoreHistory[candidateCount] = other;
                                                                foulHistory[candidateCount] = (byte) (side + 2);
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
                                if (pieces[scoreHistory[candidate]].speed >= 0 && pieces[scoreHistory[candidate]].y >= 100) {
                                    int pocketAngle = getAngle(pocketX[foulHistory[candidate]], pocketY[foulHistory[candidate]], pieces[scoreHistory[candidate]].x, pieces[scoreHistory[candidate]].y);
                                    // Here the aim point is two piece radii behind the coin (10
                                    // pixels), where modes 0 and 1 use pieceRadius + 5.
                                    int hitX = pieces[scoreHistory[candidate]].x + ((pieceRadius + pieceRadius) * cos(pocketAngle) >> 14);
                                    int hitY = pieces[scoreHistory[candidate]].y + ((pieceRadius + pieceRadius) * sin(pocketAngle) >> 14);
                                    int shotAngle = getAngle(startX, 87, hitX, hitY);
                                    int steps = getStepSize(startX, 87, pieces[scoreHistory[candidate]].x, pieces[scoreHistory[candidate]].y, shotAngle);
                                    for (int step = 0; step < steps; step++) {
                                        step++;
                                        int px = startX + (step * cos(shotAngle) >> 14);
                                        int py = 87 + (step * sin(shotAngle) >> 14);
                                        for (int other = 1; other < pieceCount; other++) {
                                            if (pieces[other].speed >= 0) {
                                                int ox = pieces[other].x;
                                                int oy = pieces[other].y;
                                                if ((px - ox) * (px - ox) + (py - oy) * (py - oy)
                                                        <= (pieceRadius + strikerRadius) * (pieceRadius + strikerRadius)) {
                                                    if ((pieces[other].type == 2 || pieces[other].type == 3
                                                            || blackCover == -2 && pieces[other].type == 1) && other == scoreHistory[candidate]) {
                                                        targetPiece = scoreHistory[candidate];
                                                        targetPocket = foulHistory[candidate];
                                                        pieces[0].x = strikerX;
                                                        pieces[0].y = 87;
                                                        pieces[0].speed = 12 + Math.abs(random.nextInt() % 4);
                                                        aimAngle = shotAngle;
                                                        savedX = hitX;
                                                        savedY = hitY;
                                                        collisionTime = step;
                                                        aimDirection = scoreHistory[candidate];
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
                                if (pieces[first].speed >= 0) {
                                    int angle = getAngle(fromX, fromY, pieces[first].x, pieces[first].y);
                                    int steps = getStepSize(fromX, fromY, pieces[first].x, pieces[first].y, angle);
                                    // Unlike modes 0 and 1, this walk samples every second step.
                                    for (int step = 0; step < steps; step += 2) {
                                        int px = fromX + (step * cos(angle) >> 14);
                                        int py = fromY + (step * sin(angle) >> 14);
                                        for (int hit = 1; hit < pieceCount; hit++) {
                                            if (pieces[hit].speed >= 0) {
                                                int ox = pieces[hit].x;
                                                int oy = pieces[hit].y;
                                                if ((px - ox) * (px - ox) + (py - oy) * (py - oy)
                                                        < (pieceRadius + strikerRadius) * (pieceRadius + strikerRadius)) {
                                                    if (hit == first) {
                                                        for (int candidate = 0; candidate < candidateCount; candidate++) {
                                                            int behind = 0;
                                                            if (pieces[hit].y > pieces[0].y && pieces[scoreHistory[candidate]].y > pieces[hit].y) {
                                                                if (pieces[hit].x < pieces[0].x
                                                                        && pieces[scoreHistory[candidate]].x <= pieces[hit].x) {
                                                                    behind = 1;
                                                                } else if (pieces[hit].x > pieces[0].x
                                                                        && pieces[scoreHistory[candidate]].x >= pieces[hit].x) {
                                                                    behind = 1;
                                                                }
                                                            }
                                                            if (behind != 0) {
                                                                int pocketAngle = getAngle(pocketX[foulHistory[candidate]], pocketY[foulHistory[candidate]],
                                                                        pieces[scoreHistory[candidate]].x, pieces[scoreHistory[candidate]].y);
                                                                int contactX = pieces[scoreHistory[candidate]].x + (2 * pieceRadius * cos(pocketAngle) >> 14);
                                                                int contactY = pieces[scoreHistory[candidate]].y + (2 * pieceRadius * sin(pocketAngle) >> 14);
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
                                                                        if (pieces[blocker].speed >= 0 && blocker != scoreHistory[candidate]) {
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
                                                                                    aimAngle = getAngle(pieces[0].x, pieces[0].y, aimX, aimY);
                                                                                    steps = getStepSize(pieces[0].x, pieces[0].y, aimX, aimY, aimAngle);
                                                                                    fromX = aimX;
                                                                                    fromY = aimY;
                                                                                    px = 0;
                                                                                    py = 0;
                                                                                    for (pathStep = 0; pathStep < steps; pathStep++) {
                                                                                        px = fromX + (pathStep * cos(aimAngle) >> 14);
                                                                                        py = fromY + (pathStep * sin(aimAngle) >> 14);
                                                                                        for (int check = 1; check < pieceCount; check++) {
                                                                                            if (pieces[check].speed >= 0) {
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
                                                                                                        pieces[0].speed = 19 + Math.abs(random.nextInt() % 4);
                                                                                                        savedX = aimX;
                                                                                                        savedY = aimY;
                                                                                                        aimDirection = (byte) hit;
                                                                                                        collisionTime = pathStep;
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
                    for (byte slot = 0; slot < scoreHistory.length; slot++) {
                        scoreHistory[slot] = 0;
                        foulHistory[slot] = 0;
                    }
                    for (byte side = 0; side < 2; side++) {
                        for (int coin = 0; coin < pieceCount; coin++) {
                            if (pieces[coin].speed >= 0 && (pieces[coin].type == 2 || pieces[coin].type == 3) || blackCover == -2 && pieces[coin].type == 1) {
                                int isNew = 1;
                                for (byte k = 0; k < upperCount; k++) {
                                    if (scoreHistory[k] == coin) {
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
                                                if (pieces[other].speed >= 0) {
                                                    int ox = pieces[other].x;
                                                    int oy = pieces[other].y;
                                                    if ((px - ox) * (px - ox) + (py - oy) * (py - oy)
                                                            < 2 * pieceRadius * (2 * pieceRadius)) {
                                                        if (pieces[other].type == 2 || pieces[other].type == 3
                                                                || blackCover == -2 && pieces[other].type == 1) {
                                                            if (ownCoins == 1) {
                                                                if (other == 1) {
                                                                    scoreHistory[0] = 1;
                                                                    foulHistory[0] = side;
                                                                    upperCount++;
                                                                } else {
                                                                    scoreHistory[0] = 1;
                                                                    foulHistory[0] = (byte) (side == 1 ? 0 : 1);
                                                                    upperCount++;
                                                                }
                                                            } else {
                                                                if (other != coin) {
                                                                    for (byte k = 0; k < upperCount; k++) {
                                                                        if (scoreHistory[k] == other) {
                                                                            usable = 0;
                                                                            break;
                                                                        }
                                                                    }
                                                                }
                                                                if (usable != 0) {
                                                                    scoreHistory[upperCount] = other;
                                                                    foulHistory[upperCount] = side;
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
                            if (pieces[scoreHistory[candidate]].speed >= 0
                                    && (pieces[scoreHistory[candidate]].type == 2 || pieces[scoreHistory[candidate]].type == 3 || pieces[scoreHistory[candidate]].type == 1)) {
                                int pocketAngle = getAngle(pocketX[foulHistory[candidate]], pocketY[foulHistory[candidate]], pieces[candidate].x, pieces[candidate].y);
                                getStepSize(pocketX[foulHistory[candidate]], pocketY[foulHistory[candidate]], pieces[candidate].x, pieces[candidate].y, pocketAngle);
                                int contactX = pieces[scoreHistory[candidate]].x + ((pieceRadius + pieceRadius) * cos(pocketAngle) >> 14);
                                int contactY = pieces[scoreHistory[candidate]].y + ((pieceRadius + pieceRadius) * sin(pocketAngle) >> 14);
                                for (int strikerX = foulHistory[candidate] == 1 ? 68 : 172; foulHistory[candidate] == 1 && strikerX < 175
                                        || foulHistory[candidate] == 0 && strikerX > 67; strikerX = foulHistory[candidate] == 1 ? strikerX + 1 : strikerX - 1) {
                                    if ((strikerX >= 80 && strikerX <= 160 || strikerX <= 68 || strikerX >= 172) && isPathClear(strikerX, 87)) {
                                        for (int bankX = foulHistory[candidate] == 1 ? 68 : 172; foulHistory[candidate] == 1 && bankX < 200
                                                || foulHistory[candidate] == 0 && bankX > 30; bankX = foulHistory[candidate] == 1 ? bankX + 1 : bankX - 1) {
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
                                                            if (pieces[other].speed >= 0) {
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
                                                                if (pieces[other].speed >= 0) {
                                                                    int ox = pieces[other].x;
                                                                    int oy = pieces[other].y;
                                                                    if ((px - ox) * (px - ox)
                                                                            + (py - oy) * (py - oy)
                                                                            <= (pieceRadius + strikerRadius) * (pieceRadius + strikerRadius)) {
                                                                        pieces[0].x = strikerX;
                                                                        targetPocket = candidate;
                                                                        aimAngle = toBank;
                                                                        if (other == scoreHistory[candidate]) {
                                                                            pieces[0].x = strikerX;
                                                                            targetPiece = scoreHistory[candidate];
                                                                            targetPocket = candidate;
                                                                            aimAngle = toBank;
                                                                            pieces[0].speed = 24 + Math.abs(random.nextInt() % 4);
                                                                            strikerX = foulHistory[candidate] == 0 ? 10 : 180;
                                                                            bankX = foulHistory[candidate] == 0 ? 10 : 180;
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
                                if (pieces[coin].speed >= 0 && pieces[coin].y < 100
                                        && (pieces[coin].type == 1 || pieces[coin].type == 2 || pieces[coin].type == 3)) {
                                    if (ownCoins == 1 && pieces[1].speed >= 0) {
                                        scoreHistory[upperCount] = 1;
                                        scoreHistory[upperCount + 1] = 1;
                                        if (pieces[1].x <= 120) {
                                            foulHistory[upperCount] = 0;
                                            foulHistory[upperCount + 1] = 1;
                                        } else {
                                            foulHistory[upperCount + 1] = 1;
                                            foulHistory[upperCount] = 0;
                                        }
                                        upperCount += 2;
                                    } else if (upperCount < 20) {
                                        scoreHistory[upperCount] = (byte) coin;
                                        scoreHistory[upperCount + 1] = (byte) coin;
                                        if (pieces[coin].x <= 120) {
                                            foulHistory[upperCount] = 0;
                                            foulHistory[upperCount + 1] = 1;
                                        } else {
                                            foulHistory[upperCount + 1] = 1;
                                            foulHistory[upperCount] = 0;
                                        }
                                        upperCount += 2;
                                    }
                                }
                            }
                        }
                        for (int candidate = 0; candidate < upperCount; candidate++) {
                            if (pieces[scoreHistory[candidate]].speed >= 0
                                    && (pieces[scoreHistory[candidate]].type == 2 || pieces[scoreHistory[candidate]].type == 3 || pieces[scoreHistory[candidate]].type == 1)) {
                                int pocketAngle = getAngle(pocketX[foulHistory[candidate]], pocketY[foulHistory[candidate]], pieces[candidate].x, pieces[candidate].y);
                                getStepSize(pocketX[foulHistory[candidate]], pocketY[foulHistory[candidate]], pieces[candidate].x, pieces[candidate].y, pocketAngle);
                                int contactX = pieces[scoreHistory[candidate]].x + (1 * cos(pocketAngle) >> 14);
                                int contactY = pieces[scoreHistory[candidate]].y + (1 * sin(pocketAngle) >> 14);
                                for (int strikerX = foulHistory[candidate] == 0 ? 68 : 172; foulHistory[candidate] == 0 && strikerX < pieces[scoreHistory[candidate]].x + 10
                                        || foulHistory[candidate] == 1 && strikerX > pieces[scoreHistory[candidate]].x - 10; strikerX = foulHistory[candidate] == 0 ? strikerX + 1 : strikerX - 1) {
                                    if ((strikerX >= 80 && strikerX <= 160 || strikerX <= 68 || strikerX >= 172) && isPathClear(strikerX, 87)) {
                                        for (int bankX = foulHistory[candidate] == 0 ? 68 : 172; foulHistory[candidate] == 0 && bankX < pieces[scoreHistory[candidate]].x + 10
                                                || foulHistory[candidate] == 1 && bankX > pieces[scoreHistory[candidate]].x - 10; bankX = foulHistory[candidate] == 0 ? bankX + 1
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
                                                            if (pieces[other].speed >= 0) {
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
                                                                if (pieces[other].speed >= 0) {
                                                                    int ox = pieces[other].x;
                                                                    int oy = pieces[other].y;
                                                                    if ((px - ox) * (px - ox)
                                                                            + (py - oy) * (py - oy)
                                                                            <= (pieceRadius + strikerRadius) * (pieceRadius + strikerRadius)) {
                                                                        if (targetPocket < 0) {
                                                                            pieces[0].x = strikerX;
                                                                            targetPocket = candidate;
                                                                            aimAngle = toBank;
                                                                        }
                                                                        if (other == scoreHistory[candidate]) {
                                                                            pieces[0].x = strikerX;
                                                                            targetPiece = scoreHistory[candidate];
                                                                            targetPocket = candidate;
                                                                            aimAngle = toBank;
                                                                            pieces[0].speed = 24 + Math.abs(random.nextInt() % 4);
                                                                            strikerX = foulHistory[candidate] == 1 ? pieces[scoreHistory[candidate]].x - 15
                                                                                    : pieces[scoreHistory[candidate]].x + 15;
                                                                            bankX = foulHistory[candidate] == 1 ? pieces[scoreHistory[candidate]].x - 15
                                                                                    : pieces[scoreHistory[candidate]].x + 15;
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
                                if (pieces[coin].speed >= 0 && pieces[coin].y >= 100
                                        && (pieces[coin].type == 1 || pieces[coin].type == 2 || pieces[coin].type == 3)) {
                                    int angle = getAngle(startX, 87, pieces[coin].x, pieces[coin].y);
                                    int shotAngle = getAngle(startX, 87, pieces[coin].x + (1 * cos(angle) >> 14), pieces[coin].y + (1 * sin(angle) >> 14));
                                    int steps = getStepSize(startX, 87, pieces[coin].x, pieces[coin].y, shotAngle);
                                    for (int step = 0; step < steps; step++) {
                                        step++;
                                        int px = startX + (step * cos(shotAngle) >> 14);
                                        int py = 87 + (step * sin(shotAngle) >> 14);
                                        for (int hit = 1; hit < pieceCount; hit++) {
                                            if (pieces[hit].speed >= 0) {
                                                int ox = pieces[hit].x;
                                                int oy = pieces[hit].y;
                                                if ((px - ox) * (px - ox) + (py - oy) * (py - oy)
                                                        <= (pieceRadius + strikerRadius) * (pieceRadius + strikerRadius)
                                                        && (pieces[hit].type == 2 || pieces[hit].type == 3 || pieces[hit].type == 1)) {
                                                    if (pieces[hit].type == 2 || pieces[hit].type == 3 || blackCover == -2 && pieces[hit].type == 1) {
                                                        if (ownCoins == 1) {
                                                            if (hit == 1) {
                                                                targetPiece = hit;
                                                                if (hit <= 120) {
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
                                                                if (hit <= 120) {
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
                                                            if (hit <= 120) {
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
                                                        for (int onBoard = 0; onBoard < pieceCount && pieces[onBoard].speed >= 0; onBoard++) {
                                                            if (onBoard == 19) {
                                                                pieces[0].speed = 20 + Math.abs(random.nextInt() % 4);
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
                if (targetPiece == -1 && (targetPocket != 0 || targetPocket != 1)) {
                    for (int coin = 0; coin < pieceCount; coin++) {
                        if (pieces[coin].speed >= 0 && pieces[coin].y <= 100 && (pieces[coin].type == 2 || pieces[coin].type == 3 || pieces[coin].type == 1)) {
                            int shotAngle = 45;
                            int startX = pieces[coin].x;
                            int startY = pieces[coin].y;
                            for (int step = 0; step < 250; step++) {
                                int px = startX + (step * cos(45) >> 14);
                                int py;
                                if ((py = startY + (step * sin(45) >> 14)) > 87) {
                                    break;
                                }
                                if (py == 87
                                        && (px >= 80 && pieces[coin].x <= 160 && px <= 160 || px == 68 || pieces[coin].x == 172)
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
            pieces[0].speed = 16 + Math.abs(random.nextInt() % 4);
        } else if (targetPiece != -1 && (targetPocket == 2 || targetPocket == 3) && aimDirection == -1) {
            pieces[0].speed = 19 + Math.abs(random.nextInt() % 4);
        } else if (targetPiece != -1 && targetPocket == -2) {
            // For a combination shot the angle is recomputed straight from the striker to the hit
            // piece.
            aimAngle = getAngle(pieces[0].x, pieces[0].y, pieces[targetPiece].x, pieces[targetPiece].y);
        } else if (targetPiece == -1 || targetPocket != 0 && targetPocket != 1) {
            if (targetPiece == -1 && (targetPocket == 0 || targetPocket == 1)) {
                pieces[0].speed = 24 + Math.abs(random.nextInt() % 4);
            } else if (targetPiece == -1 && targetPocket == 4) {
                pieces[0].speed = 24 + Math.abs(random.nextInt() % 4);
            } else {
                // No shot found: take the first free baseline spot and aim at a remaining coin
                for (int strikerX = 68; strikerX < 175; strikerX++) {
                    if ((strikerX >= 80 && strikerX <= 160 || strikerX <= 68 || strikerX >= 172) && isPathClear(strikerX, 87)) {
                        pieces[0].x = strikerX;
                        strikerX = 180;
                    }
                }
                for (int coin = 0; coin < pieceCount; coin++) {
                    // Requires speed > 0, not >= 0, so pieces with speed exactly 0 are not chosen
                    // as the aim here.
                    if (pieces[coin].speed > 0 && (pieces[coin].type == 2 || pieces[coin].type == 3 || pieces[coin].type == 1)) {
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
        if (pieces[0].speed <= 13) {
            pieces[0].speed = 13;
        }
        pieces[0].speed += 2;
        pieces[0].distance = 0;
        // The striker always starts on the baseline, whatever y a search left in it.
        pieces[0].y = 87;
        currentPlayer = 1;
        turnState = 4;
        // A pending cpuTurnNeeded overrides the chosen shot with speed 30 and turnState -2, then
        // clears itself so it applies once.
        if (cpuTurnNeeded) {
            pieces[0].speed = 30;
            turnState = -2;
            cpuTurnNeeded = false;
        }
        // Angles above 180 would point away from the board. They are replaced by a random angle
        // from 10 to 174. This happens after pieces[0].angle has already been set.
        if (aimAngle > 180) {
            aimAngle = 10 + Math.abs(random.nextInt() % 165);
        }
        // The status text is rewritten only when the animation is not skipped.
        if (!skipAnimation) {
            scoreBuffer.setLength(0);
            scoreBuffer.append("CPU Turn");
        }
    }
}
