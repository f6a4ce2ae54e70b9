import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Starts the game: creates the one CarromCanvas and keeps the settings and the saved game in the
 * record stores "SETTINGS" and "GAMEDATA".
 */
public class CarromMidlet extends MIDlet
{

	CarromCanvas canvas;

	RecordStore recordStore;

	/**
	 * True while GAMEDATA holds a game that the main menu's CONTINUE can restore.
	 */
	boolean hasSavedGame;

	Displayable vservDisplayable;

	protected void startApp()
	{
		// The canvas is built once; a later startApp, such as after a pause, only shows the same
		// canvas again.
		if (canvas == null)
		{
			// The flag is read before the canvas is built, because its constructor copies it.
			try
			{
				RecordStore settings = RecordStore.openRecordStore("SETTINGS", true);
				if (settings.getNumRecords() > 0)
				{
					// Only the first byte of record 1 counts: any nonzero value, as setSettings
					// writes 1, marks a saved game.
					hasSavedGame = settings.getRecord(1)[0] != 0;
				}
				settings.closeRecordStore();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			canvas = new CarromCanvas(this);
		}
		Display.getDisplay(this).setCurrent(canvas);
	}

	protected void pauseApp()
	{
	}

	protected void destroyApp(boolean unconditional)
	{
		if (canvas != null)
		{
			// The loop is stopped by clearing this field; Game.pause in the tests stops it the
			// same way.
			canvas.gameThread = null;
		}
	}

	void exit()
	{
		destroyApp(true);
		notifyDestroyed();
	}

	void setSettings()
	{
		// One byte, 1 or 0, read back by startApp when the MIDlet next starts.
		writeRecord("SETTINGS", new byte[] { (byte) (hasSavedGame ? 1 : 0) });
	}

	/**
	 * Writes the running game in the order in which CarromCanvas.keyPressed reads it back.
	 */
	void saveGame()
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeByte(CarromCanvas.gameMode);
			out.writeInt(canvas.pieceCount);
			// The data is interleaved by index, not written array by array, so the reader must
			// walk the same 20 indices with the same conditions in the same order.
			for (int i = 0; i < 20; ++i)
			{
				// On a fresh start the reader holds the two index tables in mode 2 only.
				if (CarromCanvas.gameMode == 2)
				{
					out.writeByte(CarromCanvas.humanPieceIndices[i]);
					out.writeByte(CarromCanvas.cpuPieceIndices[i]);
				}
				if (i < canvas.pieceCount)
				{
					Piece piece = canvas.pieces[i];
					out.writeInt(piece.x);
					out.writeInt(piece.y);
					out.writeInt(piece.angle);
					out.writeInt(piece.velocity);
					out.writeInt(piece.distance);
					out.writeInt(piece.type);
					out.writeBoolean(piece.moving);
				}
				// Only the first 8 indices carry board scores and pending indices.
				if (i < 8)
				{
					out.writeInt(canvas.playerBoardScores[i]);
					out.writeInt(canvas.cpuBoardScores[i]);
				}
				// The candidate tables may be shorter than 20, so pairs stop at their length.
				if (i < canvas.candidatePieces.length)
				{
					out.writeByte(canvas.candidatePieces[i]);
					out.writeByte(canvas.candidatePockets[i]);
				}
				if (i < 8)
				{
					out.writeByte(CarromCanvas.pendingIndices[i]);
				}
			}
			out.writeInt(canvas.playerScore);
			out.writeInt(canvas.cpuScore);
			// Each value is written as a single byte, so these fields must stay within byte range;
			// the reader takes them in this order.
			byte[] flags = { CarromCanvas.humanPieceCount, CarromCanvas.cpuPieceCount, CarromCanvas.currentPlayer,
					CarromCanvas.redState, CarromCanvas.cpuCover, CarromCanvas.humanCover, CarromCanvas.winner,
					CarromCanvas.shotStage, CarromCanvas.humanCoinType, CarromCanvas.cpuCoinType, CarromCanvas.pottedCount,
					CarromCanvas.boardNumber, CarromCanvas.lives, CarromCanvas.layoutIndex, CarromCanvas.menuCursor,
					CarromCanvas.firstPlayer, canvas.humanPotStreak, canvas.aimDirection };
			out.write(flags);
			int[] values = { canvas.currentPiece, canvas.returnRadius, canvas.collisionAngle, canvas.animFrame,
					canvas.aimAngle2, canvas.cpuContactX, canvas.cpuContactY, canvas.pendingDelay, canvas.keyHoldToggle,
					CarromCanvas.aimX, CarromCanvas.aimY, CarromCanvas.aimX2, CarromCanvas.aimY2, CarromCanvas.aimAngle,
					CarromCanvas.pieceRadius, CarromCanvas.strikerRadius };
			for (int i = 0; i < values.length; ++i)
			{
				out.writeInt(values[i]);
			}
			out.writeBoolean(canvas.turnBannerShown);
			out.writeBoolean(canvas.turnContinues);
			out.writeBoolean(canvas.cpuTurnNeeded);
			// Closing flushes the DataOutputStream, so toByteArray sees every byte written.
			out.close();
			writeRecord("GAMEDATA", bytes.toByteArray());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Puts data into record 1 of the named store, replacing what was there.
	 */
	private void writeRecord(String name, byte[] data)
	{
		try
		{
			recordStore = RecordStore.openRecordStore(name, true);
			// A store holds at most this one record; in a new store the first addRecord gets ID 1,
			// which later calls overwrite.
			if (recordStore.getNumRecords() > 0)
			{
				recordStore.setRecord(1, data, 0, data.length);
			}
			else
			{
				recordStore.addRecord(data, 0, data.length);
			}
			recordStore.closeRecordStore();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
