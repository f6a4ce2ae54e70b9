import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: runs CarromMidlet in MicroEmulator's headless mode inside the test JVM, sends keys
 * to its canvas and reads or sets the canvas's fields.
 */
final class Game {

	static CarromMidlet midlet;
	static CarromCanvas canvas;

	private Game() {
	}

	static synchronized void start() {
		// The emulator is started once per JVM; later tests reuse it.
		if (midlet == null) {
			// With the system class loader the MIDlet shares the tests' CarromCanvas class, so the
			// statics the tests read and set are the game's own.
			Headless.main(new String[] { "--usesystemclassloader", "--resizableDevice", "240", "320", "CarromMidlet" });
			attach();
		}
	}

	private static void attach() {
		midlet = (CarromMidlet) MIDletBridge.getCurrentMIDlet();
		canvas = midlet.canvas;
	}

	/**
	 * Starts the MIDlet again in the same emulator, as a player does after exiting. Statics that
	 * a new JVM would hold empty are cleared first.
	 */
	static void restart() {
		set("humanPieceIndices", null);
		set("cpuPieceIndices", null);
		try {
			Object emulator = MIDletBridge.getMicroEmulator();
			// startMidlet is not public, so it is reached through reflection.
			Method startMidlet = emulator.getClass().getDeclaredMethod("startMidlet", Class.class, MIDletAccess.class);
			startMidlet.setAccessible(true);
			startMidlet.invoke(emulator, CarromMidlet.class, MIDletBridge.getMIDletAccess());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		attach();
	}

	// ---- fields and methods of the canvas (or of a piece)

	private static Field field(Class<?> type, String name) {
		try {
			Field f = type.getDeclaredField(name);
			f.setAccessible(true);
			return f;
		} catch (NoSuchFieldException e) {
			throw new IllegalArgumentException(name, e);
		}
	}

	static Object get(String name) {
		Field f = field(CarromCanvas.class, name);
		try {
			// Static fields are read with a null target, instance fields from the current canvas.
			return f.get(Modifier.isStatic(f.getModifiers()) ? null : canvas);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	static int num(String name) {
		return ((Number) get(name)).intValue();
	}

	static boolean flag(String name) {
		return (Boolean) get(name);
	}

	static void set(String name, Object value) {
		Field f = field(CarromCanvas.class, name);
		// Field.set does not narrow an Integer to a byte field, so the value is turned into a Byte
		// first.
		if (f.getType() == byte.class) {
			value = Byte.valueOf(((Number) value).byteValue());
		}
		try {
			f.set(Modifier.isStatic(f.getModifiers()) ? null : canvas, value);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	static String message() {
		return get("message").toString();
	}

	static void message(String text) {
		StringBuffer message = (StringBuffer) get("message");
		message.setLength(0);
		message.append(text);
	}

	static Object call(String name, Object... args) {
		for (Method m : CarromCanvas.class.getDeclaredMethods()) {
			// Methods are matched by name and argument count only; the first match is called.
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
				m.setAccessible(true);
				try {
					return m.invoke(canvas, args);
				} catch (InvocationTargetException e) {
					// Unwrapping lets an exception from the game fail the test with its own type.
					if (e.getCause() instanceof RuntimeException) {
						throw (RuntimeException) e.getCause();
					}
					throw new IllegalStateException(e.getCause());
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		throw new IllegalArgumentException(name);
	}

	static Piece piece(int index) {
		return canvas.pieces[index];
	}

	/** Puts a piece at rest at (x, y). */
	static void place(int index, int x, int y) {
		Piece p = piece(index);
		p.x = x;
		p.y = y;
		p.startX = x;
		p.startY = y;
		p.distance = 0;
		p.velocity = 0;
		p.moving = false;
	}

	/** Takes a piece off the board, as a pocketed one. */
	static void remove(int index) {
		Piece p = piece(index);
		p.velocity = -1;
		p.moving = false;
		p.x = 0;
		p.y = 0;
	}

	/** Sets a piece moving from where it is. */
	static void shoot(int index, int angle, int velocity) {
		Piece p = piece(index);
		p.startX = p.x;
		p.startY = p.y;
		p.distance = 0;
		p.angle = angle;
		p.velocity = velocity;
		p.moving = true;
	}

	/**
	 * Drops pieces into a pocket (0 top left, 1 top right, 2 bottom left, 3 bottom right) as the
	 * game loop's pocket check finds them at the end of a new shot.
	 */
	static void drop(int pocket, int... indices) {
		// The pocket check runs as for a new shot of piece 0.
		canvas.currentPiece = 0;
		for (int index : indices) {
			place(index, ((int[]) get("pocketX"))[pocket], ((int[]) get("pocketY"))[pocket]);
			// A positive velocity and the moving flag make the pocket check treat the piece as
			// rolling in.
			piece(index).velocity = 1;
			piece(index).moving = true;
		}
		call("checkPockets");
	}

	/** Sets a piece rolling into a pocket from a few pixels away. */
	static void shootIn(int index, int pocket) {
		// Start points a few pixels from each pocket, with the angle pointing into it, at speed 4.
		int[][] from = { { 30, 70 }, { 209, 70 }, { 30, 249 }, { 209, 249 } };
		int[] angle = { 225, 315, 135, 45 };
		place(index, from[pocket][0], from[pocket][1]);
		shoot(index, angle[pocket], 4);
	}

	/** Lets the game loop run the shot that the pieces set moving make. */
	static void strike() {
		CarromCanvas.shotStage = 3;
		canvas.pendingDelay = 7;
		resume();
	}

	// ---- input

	static void press(int... keys) {
		for (int key : keys) {
			canvas.keyPressed(key);
			canvas.keyReleased(key);
		}
	}

	static void hold(int key, long millis) {
		canvas.keyPressed(key);
		sleep(millis);
		canvas.keyReleased(key);
	}

	static void tap(int x, int y) {
		canvas.pointerPressed(x, y);
		canvas.pointerReleased(x, y);
	}

	// ---- the game loop

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	static void waitFor(String what, BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		// Polls every 20 ms; on timeout the message includes the game's state to show where it
		// stuck.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what + "; gameState " + num("gameState")
						+ ", shotStage " + num("shotStage") + ", currentPlayer " + num("currentPlayer")
						+ ", message '" + message() + "'");
			}
			sleep(20);
		}
	}

	/** Stops the game loop, so a test can set up and call the rules alone. */
	static void pause() {
		Thread loop = canvas.gameThread;
		// The field is cleared before joining; the join waits at most 2 s and the test goes on
		// either way.
		canvas.gameThread = null;
		if (loop != null) {
			try {
				loop.join(2000);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	static void resume() {
		// A fresh thread each time, since a finished Thread cannot be started again.
		Thread loop = new Thread(canvas);
		canvas.gameThread = loop;
		loop.start();
	}

	// ---- getting to a screen

	/**
	 * The main menu with no game and no saved game, as after a finished game; a penalty coin that
	 * a test left unreturned is forgotten.
	 */
	static void toMenu() {
		start();
		pause();
		// pieces is null until a first game has been set up.
		if (canvas.pieces != null) {
			call("resetGame");
		}
		set("gameState", 1);
		set("menuCursor", 0);
		set("aimStage", 0);
		canvas.currentPiece = 0;
		set("continueGame", false);
		set("turnBannerShown", false);
		set("turnContinues", false);
		set("cpuTurnNeeded", false);
		midlet.hasSavedGame = false;
		resume();
	}

	/** The "ENABLE SOUND?" prompt, fully typed out. */
	static void toPrompt() {
		start();
		pause();
		set("gameState", -3);
		set("turnBannerShown", false);
		message("ENABLE SOUND?");
		set("animFrame", 7);
		resume();
		// animFrame runs 6 ahead of the typed characters: the 13 characters are fully shown at 19.
		waitFor("the prompt", () -> num("animFrame") - 6 == message().length(), 3000);
	}

	/**
	 * Starts a game of the given mode from the main menu and waits for the board: through the toss
	 * for modes 0 to 2, where the toss is settled for the human or the CPU.
	 */
	static void startGame(int mode, boolean humanFirst) {
		toMenu();
		press(53);
		for (int i = 0; i < mode; i++) {
			press(56);
		}
		press(53);
		if (mode < 3) {
			waitFor("the toss", () -> num("animFrame") >= 200, 5000);
			set("firstPlayer", humanFirst ? 0 : 4);
			press(53, 53);
		}
		waitFor("the board", () -> num("gameState") == 9, 2000);
	}

	/** Waits until every piece stops and the shot is settled. */
	static void settle() {
		waitFor("the shot to settle",
				() -> num("gameState") != 9 || num("shotStage") == 4 || num("shotStage") == 0, 30000);
	}
}
