import javax.microedition.lcdui.game.GameCanvas;

/**
 * Piece 0 is the striker: collisions use strikerRadius for pairs with index 0, and its velocity is
 * cut by shifting rather than subtracting. A piece with velocity -1 is off the board and is
 * skipped by every pass below.
 */
public final class CarromCanvas extends GameCanvas implements Runnable {
    private CarromMidlet midlet;
    
    Piece[] pieces;
    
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
    
	public static byte[] blackIndices;
	public static byte blackCount = 0;
	public static byte[] cpuPieceIndices;
	public static byte cpuPieceCount = 0;

	public static int aimX = 120;
	public static int aimY = 53;
	public static int aimX2 = 120;
	public static int aimY2 = 53;
	/**
	 * Both radii are in board pixels. Two pieces touch when their centres are within 2 *
	 * pieceRadius = 10 of each other, and the striker touches a piece within 5 + 7 = 12.
	 */
	public static int pieceRadius = 5;
	public static int strikerRadius = 7;
	private static byte aimStage;	
	public int currentPiece = 0;
	
    // arrays for pocket positions      	
    private int[] pocketX = {19,220,19,220};
    private int[] pocketY = {59,59,260,260};
             
    int playerScore2 = 0;
    int cpuScore = 0;
     
	byte aimDirection = -1;
   
	int savedX = 0;
	int savedY = 0;

	/**
	 * Indexed by piece number. Holds the speed a piece still had when movePieces stopped it short
	 * of another piece.
	 */
	public static int[] pendingMoves;
    
    /**
     * Finds a free spot near (119, 156) by walking a spiral. The angle steps 5 degrees at a time,
     * and after each full turn the radius grows by one. Example: radius 10 at angle 0 gives x =
     * 119 + (10 * cos(0) >> 14), which is 129 when cos(0) returns 16384. The first free spot
     * becomes the aim point, and a pocketed piece is put back there with its angle pointing from
     * the current pocket to that spot.
     */
    private void aimShot() 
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
							if (foulState == 0) 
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
									for (int j = 2; j < pieceCount; j++) {
                                    // pick the first pocketed piece of this type
										if (pieces[j].type == boardType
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
									for (int j = 0; j < blackCount; j++)
									{
                                        // pick the first pocketed piece of type 3
										if (pieces[blackIndices[j]].type == 3	&& pieces[blackIndices[j]].velocity == -1) {
											pieces[blackIndices[j]].angle = getAngle(pocketX[currentPiece], pocketY[currentPiece], aimX, aimY);
											aimX2 = pocketX[currentPiece];
											aimY2 = pocketY[currentPiece];
											pieces[blackIndices[j]].velocity = 0; // bring the selected piece back onto the board
											currentPiece = blackIndices[j]; // update current piece
											// The slot is marked -1 first. The loop below then
											// packs the remaining indices to the front, keeping
											// their order, before the count drops by one.
											blackIndices[j] = -1;
                                          // update black indices array
											int c1 = 0;
											for (int k = 0; k < blackCount; k++) {
												if (blackIndices[k] != -1) {
													blackIndices[c1] = blackIndices[k];
													c1++;																			
												}
											}
											blackCount--; // one index fewer in the list
											playerScore2 -= 5;
											j = 100;
											i = 100; // stop searching for pocketed pieces and aiming the remaining pieces for collision
										} else if (j == blackCount - 1) 
										{
											for (int k = 0; k < blackCount; k++) 
											{
                                            // otherwise pick the first pocketed piece of type 2
												if (pieces[blackIndices[k]].type == 2
														&& pieces[blackIndices[k]].velocity == -1) 
												{
													pieces[blackIndices[k]].angle = getAngle(pocketX[currentPiece], pocketY[currentPiece], aimX, aimY);
                                                aimX2 = pocketX[currentPiece];
													aimY2 = pocketY[currentPiece];
													pieces[blackIndices[k]].velocity = 0; // bring the selected piece back onto the board
													currentPiece = blackIndices[k]; // update current piece																											
													blackIndices[k] = -1; // update black indices array
													int c1 = 0;
													for (int l = 0; l < blackCount; l++) 
													{
														if (blackIndices[l] != -1) 
														{
															blackIndices[c1] = blackIndices[l];
															c1++;																			
														}
													}
													blackCount--; // one index fewer in the list
													currentPlayer = 1;
													playerScore2 -= 10;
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
										if (pieces[j].type == blackCoin	&& pieces[j].velocity == -1) 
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
											// blackIndices, applied to the cpu list.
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
	                                && (t=Math.abs(isqrt((long)((pieces[p].x -pieces[a].x)*(pieces[p].x -pieces[a].x)
	                                + (pieces[p].y -pieces[a].y)*(pieces[p].y -pieces[a].y))) - (pieceRadius + pieceRadius))) < maxDist) {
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
	                            && (t=Math.abs(isqrt((long)((pieces[p].x -pieces[a].x)*(pieces[p].x -pieces[a].x)
	                            + (pieces[p].y -pieces[a].y)*(pieces[p].y -pieces[a].y))) - (pieceRadius + pieceRadius))) < maxDist) {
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
	                         // measures the angle from savedX/savedY instead of the striker's
	                         // current spot. aimDirection is then cleared so this happens only
	                         // once.
	                         if (aimDirection == j && currentPlayer == 1  && i == 0) {
	                        	 destX = savedX;
	                             destY = savedY;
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
}
