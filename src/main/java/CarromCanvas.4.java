import java.util.Random;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class CarromCanvas extends GameCanvas implements Runnable {
	private CarromMidlet midlet;

	Piece[] pieces;
	private Random random;
	private static byte gameState = -2;
	public static byte defaultSide = 0, cpuTurnSide = -1, currentPlayer = -1,
			boardType = -1, blackCoin = -1, foulState = -1;
	public static byte humanSide = 1, blackCover = 2;
	public int pieceCount = 20;

	/**
	 * These are the top-left start positions for the 20 pieces. Adding pieceRadius gives the
	 * centers used when pieces are put back.
	 */
	private int startX[] = { 118, 114, 114, 104, 104, 114, 124, 124, 114, 104,
			94, 94, 94, 104, 114, 124, 134, 134, 134, 124 };
	private int startY[] = { 232, 151, 162, 156, 145, 140, 145, 156, 173, 167,
			162, 151, 140, 134, 129, 134, 140, 151, 162, 167 };

	private Image aboutImage, fontImage;

	/**
	 * This holds up to 8 indices of pieces pocketed in the current shot. Unused slots are -1, and
	 * musicState is the count of valid slots.
	 */
	public static byte pendingIndices[] = { -1, -1, -1, -1, -1, -1, -1, -1, };
	public static byte musicState = 0;
	public static byte blackIndices[], blackCount = 0, cpuPieceIndices[],
			cpuPieceCount = 0;
	public static int pieceRadius = 5;
	public static byte layoutIndex = 0;
	public static byte lives = 0;

	int playerScore2 = 0;
	int cpuScore = 0;
	int[] playerBoardScores = { 0, 0, 0, 0, 0, 0, 0, 0 };
	int[] cpuBoardScores = { 0, 0, 0, 0, 0, 0, 0, 0 };
	private boolean continueGame = false;

	/**
	 * Settles the pockets recorded in pendingIndices (musicState holds their count) for the side
	 * in currentPlayer. It updates the scores, the per-side pocket lists, the foul flags and the
	 * turn, and checks for the end of a board or a game.
	 */
	private void resolveMoves() {
		if ((gameState != 12) || (gameState != 11)) {
			// The count is copied here because musicState is cleared only after the turn switch
			// further down, and that switch still reads the last pocketed entry.
			byte pendingCount = musicState;
			if (pieceRadius == 4) {
				pieceRadius = 5;
			}
			// Each pocketed piece scores by its type: 2 adds 10, 3 adds 5, and the piece at index
			// 1 (type 1) adds 50 once it is covered. Type 0 instead triggers aimShot().
			for (int idx = 0; idx < pendingCount; idx++) {
				switch (currentPlayer) {
				case 0:
					if ((foulState == 0) && (humanSide == -1)
							&& (pieces[pendingIndices[idx]].type != 0)) {
						humanSide = 1;
						foulState = 1;
						blackIndices[blackCount] = 1;
						blackCount++;
						if (pieces[pendingIndices[idx]].type == 2) {
							blackIndices[blackCount] = pendingIndices[idx];
							playerScore2 += 10;
							blackCount++;
						} else if (pieces[pendingIndices[idx]].type == 3) {
							blackIndices[blackCount] = pendingIndices[idx];
							blackCount++;
							playerScore2 += 5;
						}
						playerScore2 += 50;
					} else {
						if (pieces[pendingIndices[idx]].type == 2) {
							blackIndices[blackCount] = pendingIndices[idx];
							blackCount++;
							playerScore2 += 10;
							// When 18 pieces are already pocketed and index 1 is still on the
							// board (state >= 0), pocketing another type 2 or 3 piece calls
							// aimShot().
							if ((pieces[1].state >= 0)
									&& (cpuPieceCount + blackCount == 18)) {
								aimShot();
							}
						} else if (pieces[pendingIndices[idx]].type == 3) {
							blackIndices[blackCount] = pendingIndices[idx];
							blackCount++;
							playerScore2 += 5;
							if ((pieces[1].state >= 0)
									&& (cpuPieceCount + blackCount == 18)) {
								aimShot();
							}
						} else if (pieces[pendingIndices[idx]].type == 1) {
							foulState = 0;
							// A type-1 piece counts as covered in the same shot only when it is
							// the last entry and the entry just before it is type 2 or 3. The idx
							// - 1 read is safe only because pendingCount > 1 is checked first.
							if ((pendingCount > 1)
									&& (idx == pendingCount - 1)
									&& (pendingIndices[pendingCount - 1] != 0)
									&& ((pieces[pendingIndices[(idx - 1)]].type == 3) || (pieces[pendingIndices[(idx - 1)]].type == 2))) {
								humanSide = 1;
								foulState = 1;
								blackIndices[blackCount] = 1;
								blackCount++;
								playerScore2 += 50;
							}
						} else if (pieces[pendingIndices[idx]].type == 0) {
							if ((foulState == 0)
									|| (pendingIndices[(pendingCount - 1)] == 1)) {
								foulState = 0;
							}
							if ((blackCount > 0) || (foulState == 0)) {
								aimShot();
							} else {
								// This break leaves only the switch, so the loop still goes on to
								// the next pocketed entry.
								break;
							}
							if (foulState == 0) {
								foulState = -1;
							}
						} else {
							continue;
						}
					}
					break;
				case 1:
					if ((foulState == 0) && (blackCover == -2)
							&& (pieces[pendingIndices[idx]].type != 0)) {
						blackCover = 2;
						foulState = 2;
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
						if ((pieces[1].state >= 0)
								&& (cpuPieceCount + blackCount == 18)) {
							aimShot();
						}
					} else if (pieces[pendingIndices[idx]].type == 3) {
						cpuPieceIndices[cpuPieceCount] = pendingIndices[idx];
						cpuPieceCount++;
						cpuScore += 5;
						if ((pieces[1].state >= 0)
								&& (cpuPieceCount + blackCount == 18)) {
							aimShot();
						}
					} else if (pieces[pendingIndices[idx]].type == 1) {
						foulState = 0;
						if ((pendingCount > 1)
								&& (idx == pendingCount - 1)
								&& ((pieces[pendingIndices[(idx - 1)]].type == 3) || (pieces[pendingIndices[(idx - 1)]].type == 2))) {
							blackCover = 2;
							foulState = 2;
							cpuPieceIndices[cpuPieceCount] = pendingIndices[idx];
							cpuPieceCount++;
							cpuScore += 50;
						}
					} else if (pieces[pendingIndices[idx]].type == 0) {
						if ((foulState == 0)
								|| (pendingIndices[(pendingCount - 1)] == 1)) {
							foulState = 0;
						}
						if ((cpuPieceCount > 0) || (foulState == 0)) {
							aimShot();
						} else {
							break;
						}
						if (foulState == 0) {
							foulState = -1;
						}
					} else {
						continue;
					}
				}
			}
			// With no pockets, the turn always passes to the other side. Any pending type-1 cover
			// is resolved first.
			if (musicState <= 0) {
				if (foulState == 0) {
					aimShot();
					foulState = -1;
				}
				if (currentPlayer == 0) {
					currentPlayer = 1;
				} else {
					currentPlayer = 0;
				}
			} else if (musicState > 0) {
				if (foulState == 0) {
					if ((currentPlayer == 0) && (humanSide != -1)) {
						aimShot();
						foulState = -1;
						if (pieces[pendingIndices[(musicState - 1)]].type != 0) {
							currentPlayer = 1;
						}
					} else if ((currentPlayer == 1) && (blackCover != -2)) {
						aimShot();
						foulState = -1;
						if (pieces[pendingIndices[(musicState - 1)]].type != 0) {
							currentPlayer = 0;
						}
					}
				}
				// The turn decision is based only on the last pocketed entry. A last entry of type
				// 0 hands the turn over unless 18 pieces are down while index 1 is still in play.
				if (pieces[pendingIndices[(musicState - 1)]].type != 0) {
					if (currentPlayer == boardType) {
						currentPlayer = 0;
					} else if (currentPlayer == 1) {
						currentPlayer = 1;
					}
				} else if ((pieces[pendingIndices[(musicState - 1)]].type == 0)
						&& (((pieces[1].state >= 0)
								&& (cpuPieceCount + blackCount != 18)) || (pieces[1].state < 0))) {
					if (currentPlayer == 0) {
						currentPlayer = 1;
					} else {
						currentPlayer = 0;
					}
				}
			}
			// The used slots are reset to -1 before the count is zeroed, so pendingIndices never
			// holds stale entries beyond musicState.
			for (int idx = 0; idx < musicState; idx++) {
				pendingIndices[idx] = -1;
			}
			musicState = 0;
			// If one side's list reaches 19 entries, the game ends for that side. If both lists
			// together reach 19, only the board ends (state 12), and the settlement below runs.
			if (blackCount == 19) {
				cpuTurnSide = 1;
				gameState = 11;
				midlet.roundActive = false;
				continueGame = false;
				midlet.setSettings();
				showVservAd();
			} else if (cpuPieceCount == 19) {
				cpuTurnSide = 2;
				gameState = 11;
				midlet.roundActive = false;
				continueGame = false;
				midlet.setSettings();
				showVservAd();
			} else if (blackCount + cpuPieceCount == 19) {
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
			if (playerScore2 > cpuScore) {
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
						pieces[1].state = 0;
						pieces[1].prevX = pieces[1].x;
						pieces[1].prevY = pieces[1].y;
						pieces[1].speed = 0;
					}
				}
				blackToAdd = cpuBlack;
				whiteToAdd = cpuWhite;
				if (cpuScore > 0) {
					// A returned type-1 piece (worth 50) is paid first, and only when the loser
					// holds the cover (foulState equals that side's marker). Setting j = 100 stops
					// the loop after the first match.
					if ((cpuScore >= 50) && (50 <= cpuScore)
							&& foulState == humanSide) {
						for (int j = 0; j < blackCount; j++) {
							if (pieces[blackIndices[j]].type == 1) {
								pieces[blackIndices[j]].x = startX[1]
										+ pieceRadius;
								pieces[blackIndices[j]].y = startY[1]
										+ pieceRadius;
								pieces[blackIndices[j]].state = 0;
								pieces[blackIndices[j]].prevX = pieces[blackIndices[j]].x;
								pieces[blackIndices[j]].prevY = pieces[blackIndices[j]].y;
								pieces[blackIndices[j]].speed = 0;
								bonusPoints += 50;
								blackIndices[j] = -1;
								queenFlag = 1;
								j = 100;
							}
						}
					}
					// All type-2 returns (10 each) are taken before any type-3 returns (5 each),
					// and each is taken only while the running total stays within the loser's
					// score.
					for (int j = 0; j < blackCount; j++) {
						if ((blackIndices[j] != -1)
								&& (bonusPoints + 10 <= cpuScore)) {
							if (pieces[blackIndices[j]].type == 2) {
								blackToAdd++;
								bonusPoints += 10;
								blackIndices[j] = -1;
							}
						}
					}
					for (int j = 0; j < blackCount; j++) {
						if ((blackIndices[j] != -1)
								&& (bonusPoints + 5 <= cpuScore)) {
							if (pieces[blackIndices[j]].type == 3) {
								whiteToAdd++;
								bonusPoints += 5;
								blackIndices[j] = -1;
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
							pieces[j + 1 << 1].state = 0;
							pieces[j + 1 << 1].prevX = pieces[j + 1 << 1].x;
							pieces[j + 1 << 1].prevY = pieces[j + 1 << 1].y;
							pieces[j + 1 << 1].speed = 0;
						} else {
							pieces[j + 1 << 1].x = startX[j + 1 << 1]
									+ pieceRadius;
							pieces[j + 1 << 1].y = startY[j + 1 << 1]
									+ pieceRadius;
							pieces[j + 1 << 1].state = 0;
							pieces[j + 1 << 1].prevX = pieces[j + 1 << 1].x;
							pieces[j + 1 << 1].prevY = pieces[j + 1 << 1].y;
							pieces[j + 1 << 1].speed = 0;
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
							pieces[(j + 1 << 1) + 1].state = 0;
							pieces[(j + 1 << 1) + 1].prevX = pieces[(j + 1 << 1) + 1].x;
							pieces[(j + 1 << 1) + 1].prevY = pieces[(j + 1 << 1) + 1].y;
							pieces[(j + 1 << 1) + 1].speed = 0;
						} else {
							pieces[(j + 1 << 1) + 1].x = startX[j + 1]
									+ pieceRadius;
							pieces[(j + 1 << 1) + 1].y = startY[j + 1]
									+ pieceRadius;
							pieces[(j + 1 << 1) + 1].state = 0;
							pieces[(j + 1 << 1) + 1].prevX = pieces[(j + 1 << 1) + 1].x;
							pieces[(j + 1 << 1) + 1].prevY = pieces[(j + 1 << 1) + 1].y;
							pieces[(j + 1 << 1) + 1].speed = 0;
						}
					}
				}
				// The winner's list is rebuilt from every piece whose state is -1, so it matches
				// the board again after the pieces are placed back.
				int j = 0;
				for (int k = 0; k < pieceCount; k++) {
					if (pieces[k].state == -1) {
						blackIndices[j] = (byte) k;
						j++;
					}
				}
				cpuBoardScores[0] = cpuScore;
				playerBoardScores[0] = playerScore2;
				// The winner keeps only the margin. For example, a board of 60 to 25 leaves the
				// winner with 35.
				playerScore2 -= cpuScore;
				cpuScore = 0;
				cpuPieceCount = 0;
				// The count is shrunk by the pieces the winner returned plus the cover, minus the
				// loser's pieces.
				if (foulState == humanSide) {
					blackCount -= whiteToAdd + blackToAdd + queenFlag
							- (cpuWhite + cpuBlack);
				} else {
					blackCount -= whiteToAdd + blackToAdd
							- (cpuWhite + cpuBlack);
				}
			} else if (playerScore2 < cpuScore) {
				for (int i2 = 0; i2 < blackCount; i2++) {
					if (pieces[blackIndices[i2]].type == 2) {
						humanBlack++;
						blackIndices[i2] = -1;
					} else if (pieces[blackIndices[i2]].type == 3) {
						humanWhite++;
						blackIndices[i2] = -1;
					} else if (pieces[blackIndices[i2]].type == 1) {
						queenFlag = 1;
						blackIndices[i2] = -1;
						pieces[1].x = startX[1] + pieceRadius;
						pieces[1].y = startY[1] + pieceRadius;
						pieces[1].state = 0;
						pieces[1].prevX = pieces[1].x;
						pieces[1].prevY = pieces[1].y;
						pieces[1].speed = 0;
					}
				}
				blackToAdd = humanBlack;
				whiteToAdd = humanWhite;
				if (playerScore2 > 0) {
					if ((playerScore2 >= 50) && (50 <= playerScore2)
							&& foulState == blackCover) {
						for (int j = 0; j < cpuPieceCount; j++) {
							if (pieces[cpuPieceIndices[j]].type == 1) {
								pieces[cpuPieceIndices[j]].x = startX[1]
										+ pieceRadius;
								pieces[cpuPieceIndices[j]].y = startY[1]
										+ pieceRadius;
								pieces[cpuPieceIndices[j]].state = 0;
								pieces[cpuPieceIndices[j]].prevX = pieces[cpuPieceIndices[j]].x;
								pieces[cpuPieceIndices[j]].prevY = pieces[cpuPieceIndices[j]].y;
								pieces[cpuPieceIndices[j]].speed = 0;
								bonusPoints += 50;
								cpuPieceIndices[j] = -1;
								queenFlag = 1;
								j = 100;
							}
						}
					}
					for (int j = 0; j < cpuPieceCount; j++) {
						if ((cpuPieceIndices[j] != -1)
								&& (bonusPoints + 10 <= playerScore2)) {
							if (pieces[cpuPieceIndices[j]].type == 2) {
								blackToAdd++;
								bonusPoints += 10;
								cpuPieceIndices[j] = -1;
							}
						}
					}
					for (int j = 0; j < cpuPieceCount; j++) {
						if ((cpuPieceIndices[j] != -1)
								&& (bonusPoints + 5 <= playerScore2)) {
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
							pieces[j + 1 << 1].state = 0;
							pieces[j + 1 << 1].prevX = pieces[j + 1 << 1].x;
							pieces[j + 1 << 1].prevY = pieces[j + 1 << 1].y;
							pieces[j + 1 << 1].speed = 0;
						} else {
							pieces[j + 1 << 1].x = startX[j + 1 << 1]
									+ pieceRadius;
							pieces[j + 1 << 1].y = startY[j + 1 << 1]
									+ pieceRadius;
							pieces[j + 1 << 1].state = 0;
							pieces[j + 1 << 1].prevX = pieces[j + 1 << 1].x;
							pieces[j + 1 << 1].prevY = pieces[j + 1 << 1].y;
							pieces[j + 1 << 1].speed = 0;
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
							pieces[(j + 1 << 1) + 1].state = 0;
							pieces[(j + 1 << 1) + 1].prevX = pieces[(j + 1 << 1) + 1].x;
							pieces[(j + 1 << 1) + 1].prevY = pieces[(j + 1 << 1) + 1].y;
							pieces[(j + 1 << 1) + 1].speed = 0;
						} else {
							pieces[(j + 1 << 1) + 1].x = startX[j + 1]
									+ pieceRadius;
							pieces[(j + 1 << 1) + 1].y = startY[j + 1]
									+ pieceRadius;
							pieces[(j + 1 << 1) + 1].state = 0;
							pieces[(j + 1 << 1) + 1].prevX = pieces[(j + 1 << 1) + 1].x;
							pieces[(j + 1 << 1) + 1].prevY = pieces[(j + 1 << 1) + 1].y;
							pieces[(j + 1 << 1) + 1].speed = 0;
						}
					}
				}
				int j = 0;
				for (int k = 0; k < pieceCount; k++) {
					if (pieces[k].state == -1) {
						cpuPieceIndices[j] = (byte) k;
						j++;
					}
				}
				cpuBoardScores[0] = cpuScore;
				playerBoardScores[0] = playerScore2;
				cpuScore -= playerScore2;
				playerScore2 = 0;
				blackCount = 0;
				if (foulState == blackCover) {
					cpuPieceCount -= whiteToAdd + blackToAdd + queenFlag
							- (humanWhite + humanBlack);
				} else {
					cpuPieceCount -= whiteToAdd + blackToAdd
							- (humanWhite + humanBlack);
				}
			}
		}
		// Once index 1 is back on the board after the settlement, both sides' cover markers and
		// the foul flag are returned to their idle values.
		if ((gameState == 12) && (pieces[1].state >= 0)) {
			foulState = -1;
			blackCover = 2;
			humanSide = 1;
		}
	}

	/**
	 * This is the single-player round. Each type-2 pocket counts as one hit. Pocketing the type-1
	 * piece or a type-0 piece costs lives, and type 0 also calls aimShot() and takes back one
	 * type-2 piece.
	 */
	private void endRound() {
		byte pendingCount = musicState;
		if (pieceRadius == 4) {
			pieceRadius = 5;
		}
		int blackHits = 0;
		for (int idx = 0; idx < pendingCount; idx++) {
			switch (currentPlayer) {
			case 0:
				if (pieces[pendingIndices[idx]].type == 2) {
					blackHits++;
				} else if (pieces[pendingIndices[idx]].type == 1) {
					foulState = 0;
					lives--;
				} else {
					if (pieces[pendingIndices[idx]].type != 0) {
						break;
					}
					// Only the first type-2 piece with state -1 is taken back, and the loop breaks
					// after it. An extra life is lost unless the type-1 foul is pending.
					for (int idx2 = 0; idx2 < pieceCount; idx2++) {
						if (pieces[idx2].state != -1
								|| pieces[idx2].type != 2) {
							continue;
						}
						aimShot();
						blackCount--;
						if (foulState == 0) {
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
			if (blackHits > 1) {
				lives += blackHits - 1;
			}
			blackCount += blackHits;
		} else if ((pendingCount == 0) && (lives > 0)) {
			lives--;
		}
		currentPlayer = 0;
		// With pieceCount 20, the target is 19 type-2 pieces on the first layout and 16 on later
		// ones. Reaching it moves to the next layout and adds a life. After the third layout, the
		// game is over.
		int maxBlack = layoutIndex > 0 ? pieceCount - 4 : pieceCount - 1;
		if (blackCount >= maxBlack) {
			gameState = 12;
			lives++;
			if (++layoutIndex == 3) {
				midlet.roundActive = false;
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
			midlet.roundActive = false;
			continueGame = false;
			midlet.setSettings();
			showVservAd();

		}
		for (int idx = 0; idx < musicState; idx++) {
			pendingIndices[idx] = -1;
		}
		musicState = 0;
		foulState = -1;
	}

}
