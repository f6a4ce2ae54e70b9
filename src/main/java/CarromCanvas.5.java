import java.util.Random;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class CarromCanvas extends GameCanvas implements Runnable {

	private CarromMidlet midlet;
	Piece[] pieces;
	public Thread gameThread;
	private Random random;
	private int width;
	private int height;

	private static byte keyAction = 0;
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
	public int pieceCount = 20;
	private int[] startX = {
			118,
			114,
			114,
			104,
			104,
			114,
			124,
			124,
			114,
			104,
			94,
			94,
			94,
			104,
			114,
			124,
			134,
			134,
			134,
			124,
	};
	private int[] startY = {
			232,
			151,
			162,
			156,
			145,
			140,
			145,
			156,
			173,
			167,
			162,
			151,
			140,
			134,
			129,
			134,
			140,
			151,
			162,
			167,
	};
	private Image boardImage;
	private Image coinImage;
	private Image strikerImage;
	private Image aboutImage;
	private Image fontImage;
	private Image arrowImage;
	public static byte[] pendingIndices = {-1, -1, -1, -1, -1, -1, -1, -1};
	public static byte musicState = 0;
	public static int aimX = 120;
	public static int aimY = 53;
	public static int aimX2 = 120;
	public static int aimY2 = 53;
	public static int aimAngle = 272;
	public static int pieceRadius = 5;
	private static byte aimStage;
	public static byte firstPlayer;
	public static byte lives = 0;
	public static byte boardNumber = 0;
	public int playerScore = 0;
	public int currentPiece = 0;
	public int animFrame;
	private long frameStart;
	private byte animTick = 0;
	public byte cpuFlag = 0;
	byte aimDirection = -1;
	int savedX = 0;
	int savedY = 0;
	private int settleFrames = 0;
	private int dragDistance = 19;
	private StringBuffer message = null;
	int pendingDelay;
	int lastFrameTime = 0;
	boolean boardReady = false;
	boolean aiTurn = false;
	private boolean continueGame = false;

	/**
	 * Runs once all pieces have stopped after a shot. It reads the potted pieces from
	 * pendingIndices[0..musicState-1] in the order they went in, then uses the last entry to pick
	 * the next player. The list and its count are always cleared at the end, so every shot starts
	 * from an empty list.
	 */
	private void resolveTurn() 
	{
		// settles the pieces potted by the last shot and decides whose turn is next
		byte pendingCount = musicState;
		// A radius of 4 is put back to 5 here, so the shrunken radius never lasts past the end of
		// the shot.
		if (pieceRadius == 4) {
			pieceRadius = 5;
		}
		// Each entry is an index into pieces, and only the first musicState entries are valid. An
		// entry of -1 here would throw, so the count and the filled slots must stay in step.
		for (int pendingPos = 0; pendingPos < pendingCount; pendingPos++) {
			switch (currentPlayer) {
				case 0:
					// This only fires while foulState is 0 and the side flag holds its covered
					// value (-1). Then the flag goes back to 1 and foulState becomes 1, and the
					// break skips the other checks for this entry.
					if (pieces[pendingIndices[pendingPos]].colour == boardType && foulState == 0 && humanSide == -1) {
						humanSide = 1;
						foulState = 1;
						break;
					}
					if (pieces[pendingIndices[pendingPos]].colour == blackCoin && foulState == 0 && blackCover == -2) {
						blackCover = 2;
						foulState = 2;
						break;
					}
					// Colour 1 sets foulState to 0. If it was the last of several entries, the
					// entry just before it is checked too, so that piece can set foulState to 1 or
					// 2 instead.
					if (pieces[pendingIndices[pendingPos]].colour == 1) {
						foulState = 0;
						// The pendingCount > 1 test keeps pendingPos - 1 from going to -1.
						if (pendingCount > 1 && pendingPos == pendingCount - 1 && pendingIndices[pendingCount - 1] != 0) {
							if (pieces[pendingIndices[pendingPos - 1]].colour == boardType) {
								humanSide = 1;
								foulState = 1;
							}
							if (pieces[pendingIndices[pendingPos - 1]].colour == blackCoin) {
								blackCover = 2;
								foulState = 2;
							}
						}
						break;
					}
					// Colour 0 is the striker; the turn logic below treats it that way when it is
					// potted.
					if (pieces[pendingIndices[pendingPos]].colour == 0) {
						if (foulState == 0 || pendingIndices[pendingCount - 1] == 1) {
							foulState = 0;
						}
						// Setting pieceIdx to 100 ends the scan early, so aimShot runs at most
						// once per entry. The || foulState == 0 makes the first piece match when
						// foulState is 0, whatever that piece's colour.
						for (int pieceIdx = 0; pieceIdx < pieceCount; pieceIdx++) {
							if (pieces[pieceIdx].colour == boardType && pieces[pieceIdx].status == -1 || foulState == 0) {
								aimShot();
								if (foulState == 0) {
									foulState = -1;
								}
								pieceIdx = 100;
							}
						}
					}
					break;
				case 1:
					// This is the same as case 0 with the two side checks swapped, and the scan
					// below looks at blackCoin pieces instead of boardType ones.
					if ((pieces[pendingIndices[pendingPos]].colour == blackCoin) && (foulState == 0) && (blackCover == -2)) {
						blackCover = 2;
						foulState = 2;
						break;
					}
					if ((pieces[pendingIndices[pendingPos]].colour == boardType) && (foulState == 0) && (humanSide == -1)) {
						humanSide = 1;
						foulState = 1;
						break;
					}
					if (pieces[pendingIndices[pendingPos]].colour == 1) {
						foulState = 0;
						if (pendingCount > 1 && pendingPos == pendingCount - 1 && pendingIndices[pendingCount - 1] != 0) {
							if (pieces[pendingIndices[pendingPos - 1]].colour == boardType) {
								humanSide = 1;
								foulState = 1;
							}
							if (pieces[pendingIndices[pendingPos - 1]].colour == blackCoin) {
								blackCover = 2;
								foulState = 2;
							}
						}
						break;
					}
					if (pieces[pendingIndices[pendingPos]].colour == 0) {
						if (foulState == 0 || pendingIndices[pendingCount - 1] == 1) {
							foulState = 0;
						}
						for (int pieceIdx = 0; pieceIdx < pieceCount; pieceIdx++) {
							if (pieces[pieceIdx].colour == blackCoin && pieces[pieceIdx].status == -1 || foulState == 0) {
								aimShot();
								if (foulState == 0) {
									foulState = -1;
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
			// something was potted

			if (foulState == 0) {
				// When foulState is 0, aimShot runs only if the current player's side flag is not
				// in its covered value.
				if (currentPlayer == 0 && humanSide != -1) {
					aimShot();
					foulState = -1;
					// unless the striker was potted last, pass the turn
					if (pieces[pendingIndices[musicState - 1]].colour != 0) {
						currentPlayer = 1;
					}

				} else if (currentPlayer == 1 && blackCover != -2) {
					aimShot();
					foulState = -1;
					// unless the striker was potted last, pass the turn
					if (pieces[pendingIndices[musicState - 1]].colour != 0) {
						currentPlayer = 0;
					}

				}

			}
			int eCount = 0;
			int fCount = 0;
			// Pieces with status < 0 are off the board. A ninth off-board piece of one colour ends
			// the game with gameState 11. While pieces[1] is still on the board, the winner also
			// depends on who potted last and what it was.
			for (int pieceIdx = 0; pieceIdx < pieceCount; pieceIdx++) {
				// pieces[1].status is re-read for every piece, but it does not change inside this
				// loop.
				if (pieces[1].status < 0) {
					if ((pieces[pieceIdx].colour == boardType) && (pieces[pieceIdx].status < 0)) {
						eCount++;
						if (eCount >= 9) {
							cpuTurnSide = 1;
							gameState = 11;
							showVservAd();
						}
					} else if ((pieces[pieceIdx].colour == blackCoin) && (pieces[pieceIdx].status < 0)) {
						fCount++;
						if (fCount >= 9) {
							cpuTurnSide = 2;
							gameState = 11;
							showVservAd();
						}
					}
				} else if (pieces[1].status >= 0) {
					if ((pieces[pieceIdx].colour == boardType) && (pieces[pieceIdx].status < 0)) {
						eCount++;
						if (eCount >= 9) {
							if ((currentPlayer == 1) && (pieces[pendingIndices[musicState - 1]].colour == boardType)) {
								cpuTurnSide = 1;
							} else if ((currentPlayer == 0) && (pieces[pendingIndices[musicState - 1]].colour == boardType)) {
								cpuTurnSide = 2;
							}
							gameState = 11;
							showVservAd();
						}
					} else if ((pieces[pieceIdx].colour == blackCoin) && (pieces[pieceIdx].status < 0)) {
						fCount++;
						if (fCount >= 9) {
							if ((currentPlayer == 0) && (pieces[pendingIndices[musicState - 1]].colour == blackCoin)) {
								cpuTurnSide = 2;
							} else if ((currentPlayer == 1) && (pieces[pendingIndices[musicState - 1]].colour == blackCoin)) {
								cpuTurnSide = 1;
							}
							gameState = 11;
							showVservAd();
							humanSide = 1;
							blackCover = 2;
						}
					}
				}
			}
			// check who is the player to continue
			if (pieces[pendingIndices[musicState - 1]].colour == boardType) {
				// if last potted was his then he must play again
				if (currentPlayer == 1) {
					gameMode = -3;
				}
				currentPlayer = 0;
			} else if (pieces[pendingIndices[musicState - 1]].colour == blackCoin) {
				// if last potted was his then he must play again
				if (currentPlayer == 0) {
					gameMode = -3;
				}
				currentPlayer = 1;
			} else if (pieces[pendingIndices[musicState - 1]].colour == 0) {
				// if striker was potted
				if (currentPlayer == 0) {
					currentPlayer = 1;
				} else {
					currentPlayer = 0;
				}
			} else if (pieces[pendingIndices[musicState - 1]].colour == 1) {
				// if red was potted ask him to cover its colour
			}
		}
		// erase all pending coins from the array
		for (int pendingPos = 0; pendingPos < musicState; pendingPos++) {
			pendingIndices[pendingPos] = -1;
		}
		musicState = 0;
		// A finished game clears continueGame and pushes the settings back through the midlet.
		if (gameState == 11) {
			continueGame = false;
			midlet.settingsChanged = false;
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
					if (aiTurn && defaultSide != 3 && defaultSide != -1) {
						// The slide-in stops at twice the screen width and moves 25 per frame.
						if (animFrame < width + width) {
							animFrame = animFrame + 25;
						}
						// achieve a delay before displaying message
						if (++firstPlayer > 30) {
							firstPlayer = 7;
							aiTurn = false;
							boardReady = true;
							defaultSide = 4;
							message.setLength(0);
							if (currentPlayer == 0) {
								message = message.append("Turn continue press 5");
							} else {
								cpuFlag = 0;
								message = message.append("CPU Turn");
								boardReady = false;
							}
						}
					} else if (currentPlayer == 1 && defaultSide == -2) {
						if (animFrame > 5) {
							animFrame = 0;
						}
						keyAction = 1;
						rotatePieces();
					} else {
						if (boardReady && animFrame < width + width) {
							animFrame = animFrame + 25;
						}
						if (currentPlayer != 1 && defaultSide != 2) {
							CarromCanvas ld = this;
							if (pieces != null) {
								switch (keyAction) {
									case 1:
										if (defaultSide == -2) {
											ld.lastFrameTime++;
											// &= 1 makes lastFrameTime flip between 0 and 1. So
											// the later tests > 25 and >= 10 are never true, and
											// only animTick speeds up the movement.
											ld.lastFrameTime &= 1;
											if (ld.lastFrameTime == 0) {
												ld.rotatePieces();
											}
											break;
										}
										if (defaultSide == 0) {
											ld.lastFrameTime++;
											ld.lastFrameTime &= 1;
											// The striker is kept inside x 67 to 173. Each step
											// moves it 2, and the bigger jumps depend only on the
											// clamp above.
											if (ld.pieces[0].x > 67) {
												if (ld.lastFrameTime == 0 || ld.animTick > 10) {
													if (ld.message.length() != 0
															&& ld.message.charAt(0) == 'C') {
														ld.message.setLength(0);
													}
													ld.animTick++;
													if (ld.lastFrameTime <= 3 || ld.lastFrameTime >= 10) {
														if (ld.lastFrameTime >= 10) {
															ld.pieces[0].x -= 8;
														}
													} else {
														ld.pieces[0].x -= 8;
													}
													ld.pieces[0].x = ld.pieces[0].x - 2;
													break;
												}
											}
											break;
										}
										if (defaultSide == 1) {
											aimStage = 0;
											ld.lastFrameTime++;
											ld.lastFrameTime &= 1;
											if (currentPlayer == 0 && (ld.lastFrameTime == 0 || ld.animTick > 10)) {
												ld.animTick++;
												if (ld.animTick > 10) {
													CarromCanvas.aimAngle -= 3;
												}
												if (ld.animTick > 20) {
													CarromCanvas.aimAngle -= 3;
												}
												if (ld.lastFrameTime > 25) {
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
											ld.computeShot();
											break;
										}
										break;
									case 2:
										if (defaultSide == -2) {
											ld.lastFrameTime++;
											ld.lastFrameTime &= 1;
											if (ld.lastFrameTime == 0) {
												ld.rotatePieces();
											}
											break;
										}
										if (defaultSide == 0) {
											ld.lastFrameTime++;
											ld.lastFrameTime &= 1;
											if (ld.pieces[0].x < 173) {
												if (ld.lastFrameTime == 0 || ld.animTick > 10) {
													ld.animTick++;
													if (ld.message.length() != 0
															&& ld.message.charAt(0) == 'C') {
														ld.message.setLength(0);
													}
													if (ld.lastFrameTime <= 3 || ld.lastFrameTime >= 10) {
														if (ld.lastFrameTime >= 10) {
															ld.pieces[0].x += 8;
														}
													} else {
														ld.pieces[0].x += 8;
													}
													ld.pieces[0].x = ld.pieces[0].x + 2;
												}
											}
											break;
										}
										if (defaultSide == 1) {
											aimStage = 0;
											ld.lastFrameTime++;
											ld.lastFrameTime &= 1;
											if (currentPlayer == 0 && (ld.lastFrameTime == 0 || ld.animTick > 10)) {
												ld.animTick++;
												if (ld.animTick > 10) {
													CarromCanvas.aimAngle += 3;
												}
												if (ld.animTick > 20) {
													CarromCanvas.aimAngle += 3;
												}
												if (ld.lastFrameTime > 25) {
													CarromCanvas.aimAngle += 3;
												}
												++CarromCanvas.aimAngle;
												if (CarromCanvas.aimAngle > 360) {
													CarromCanvas.aimAngle = 180;
												}
											}
											ld.computeShot();
											break;
										}
										break;
									default:
										break;
								}
							}
						}


						if (defaultSide == 0) {
							// if user is adjusting striker let it showing blinking
							animFrame++;
							// The blink changes every 10 frames, and pendingDelay cycles 0 to 2.
							animFrame %= 10;
							if (animFrame == 0) {
								pendingDelay++;
								pendingDelay %= 3;
							}
						} else if (defaultSide == 2 && currentPlayer == 0) {
							// this is the blinking aim line
							animFrame = animFrame + 3;
							animFrame %= 60;
						} else if (defaultSide == 3) {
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
						if (defaultSide == -1) {
							animFrame++;
							if (animFrame > message.length()) {
								animFrame = message.length();
							}
							CarromCanvas ld = this;
							boardReady = false;
							// The penalty piece moves out from aimX2, aimY2 along its angle. sin
							// and cos are fixed point, so >> 14 divides by 16384. For example, a
							// radius of 40 times 16384 gives 40. The radius grows 5 per frame
							// until the piece passes aimY, and then it is put at aimX, aimY.
							ld.pieces[ld.currentPiece].x = CarromCanvas.aimX2
									+ (ld.playerScore * ld.sin(ld.pieces[ld.currentPiece].angle) >> 14);
							ld.pieces[ld.currentPiece].y = CarromCanvas.aimY2
									+ (ld.playerScore * ld.cos(ld.pieces[ld.currentPiece].angle) >> 14);
							// Which way the piece has passed aimY depends on whether aimY2 is in
							// the top or bottom half of the screen.
							if (CarromCanvas.aimY2 < ld.height >> 1) {
								if (ld.pieces[ld.currentPiece].y <= CarromCanvas.aimY) {
									ld.playerScore += 5;
								} else {
									ld.pieces[ld.currentPiece].x = CarromCanvas.aimX;
									ld.pieces[ld.currentPiece].y = CarromCanvas.aimY;
									final Piece piece = ld.pieces[ld.currentPiece];
									ld.pieces[ld.currentPiece].xn = piece.x;
									ld.pieces[ld.currentPiece].yn = piece.y;
									ld.pieces[ld.currentPiece].counter = 0;
									ld.pieces[ld.currentPiece].status = 0;
									defaultSide = 4;
									aimStage = 0;
									ld.playerScore = 0;
									ld.currentPiece = 0;
									if (currentPlayer == 0) {
										ld.message = ld.message.delete(0, ld.message.length());
										ld.message = ld.message.append("Your turn press 5");
										ld.boardReady = true;
									} else {
										ld.message = ld.message.delete(0, ld.message.length());
										ld.message = ld.message.append("CPU Thinking");
									}
								}
							} else if (ld.pieces[ld.currentPiece].y >= CarromCanvas.aimY) {
								ld.playerScore += 5;
							} else {
								ld.pieces[ld.currentPiece].x = CarromCanvas.aimX;
								ld.pieces[ld.currentPiece].y = CarromCanvas.aimY;
								final Piece piece2 = ld.pieces[ld.currentPiece];
								ld.pieces[ld.currentPiece].xn = piece2.x;
								ld.pieces[ld.currentPiece].yn = piece2.y;
								ld.pieces[ld.currentPiece].counter = 0;
								ld.pieces[ld.currentPiece].status = 0;
								defaultSide = 4;
								aimStage = 0;
								ld.currentPiece = 0;
								ld.playerScore = 0;
								if (currentPlayer == 0) {
									ld.boardReady = true;
									ld.message = ld.message.delete(0, ld.message.length());
									ld.message = ld.message.append("Your turn press 5");
								} else {
									ld.message = ld.message.delete(0, ld.message.length());
									ld.message = ld.message.append("CPU Thinking");
								}
							}
							ld.pieces[0].x = ld.startX[0];
						}
						if (defaultSide == 3 && pendingDelay > 6) {
							System.out.println(" striker move--------" + animFrame);
							animFrame=0;
							// The turn is only resolved once no piece has status > 0. The first
							// moving piece ends the scan, and reaching the last index means
							// everything has stopped.
							for (int pieceIdx = 0; pieceIdx < pieceCount; pieceIdx++) 
							{
								if (pieces[pieceIdx].status > 0) 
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
										resolveTurn();
									} else if (gameMode == 1) {
										updateTurn();
									} else if (gameMode == 2) {
										resolveMoves();
									} else if (gameMode == 3) {
										endRound();
									}
									if (currentPlayer == 0) 
									{
										pieces[0].x = startX[0];
										pieces[0].y = startY[0];
										pieces[0].angle = 0;
										pieces[0].status = 0;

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
										if (foulState == 0) 
										{
											message.setLength(0);
											message = message.append("Red potted & try to cover red");
										} else if (!aiTurn) 
										{
											cpuFlag = 0;
											message.setLength(0);
											boardReady = true;
											message = message.append("Your turn press 5");
										}
										aimDirection = -1;
									} 
									else 
									{
										cpuFlag = 0;
										pieces[0].y = 87;
										pieces[0].x = startX[0];
										if (foulState == 0) 
										{
											message.setLength(0);
											message = message.append("CPU Try to cover queen");
										}
									}
									pieces[0].counter = 0;
									animFrame = 0;
									defaultSide=4;
								}
							}

							// A negative aimStage starts the penalty coin return, which is state
							// -1.
							if (aimStage < 0 && defaultSide != -1) {
								defaultSide = -1;
								message.setLength(0);
								byte side = currentPlayer;
								message = message.append("Penalty coin ");
							}

							// move coins once striker moves
							if (defaultSide == 3) {
								System.out.println("11111111111");
								// now move the striker
								tickPieces();
								movePieces();
								if (currentPlayer == 1) {
									CarromCanvas ld = this;
									// A striker marked by aimDirection is put back after
									// settleFrames. For the CPU this only happens within 8 frames
									// of that point.
									if (aimDirection != -1 && ld.pieces[0].counter >= ld.settleFrames) {
										if (ld.pieces[0].counter - ld.settleFrames < 8) {
											ld.pieces[0].x = ld.savedX;
											ld.pieces[0].y = ld.savedY;
										}
										ld.aimDirection = -1;
									}
								} else if (currentPlayer == 0) {
									CarromCanvas ld = this;
									if (aimDirection != -1 && ld.pieces[0].counter >= ld.settleFrames) {
										ld.pieces[0].x = CarromCanvas.aimX;
										ld.pieces[0].y = CarromCanvas.aimY;
										ld.aimDirection = -1;
									}
								}
								resolveCollisions();
								bounceWalls();
								applyCollisions();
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
				if (currentPlayer == 1 && gameState == 9 && defaultSide != 3 && defaultSide != -2) {
					dragDistance++;
					dragDistance %= 10;
					if (dragDistance == 0) {
						if ((pieces[0].status == 0 && defaultSide != -1)
								|| (pieces[0].status <= 0 && defaultSide == 4)) {
							aimAngle = 90;
							pieces[0].x = pieces[0].x;
							chooseCpuMove();
						}
						refreshScreen();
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
			Exception err = ex;
			ex.printStackTrace();
			return;
		}
	}
}
