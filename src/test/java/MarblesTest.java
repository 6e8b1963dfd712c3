/*
 * Runs the whole MIDlet in a headless emulator on a side thread and checks it only from outside.
 * Keys go in through DisplayAccess, and results come back from the current screen, from private
 * GameCanvas fields read by reflection, from the "scores" record store and from text printed to
 * standard output. The game runs on its own threads, so every check polls through await, which
 * fails after ten seconds. Each test starts a new emulator in startEmulator and stops it in
 * stopEmulator, and the game helpers need startGame to have returned first.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Drives Marbles as MicroEmulator runs it: each test starts the MIDlet with Headless and sends
 * keys through its DisplayAccess. Boards are set by reflection while "Ready...Go" shows.
 */
public class MarblesTest
{
	/**
	 * Key codes as the emulator passes them: the soft keys match FullCanvas.KEY_SOFTKEY1 and
	 * KEY_SOFTKEY2, and number keys are sent as their character codes, 48 for 0 and 55 for 7.
	 */
	private static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, LEFT = -3, DOWN = -2;

	private Marbles midlet;
	private MIDletAccess access;
	private DisplayAccess display;

	@Before
	public void startEmulator() throws Exception
	{
		// Runs on its own thread so this thread stays free to poll; "--rms memory" keeps record
		// stores in memory.
		new Thread(() -> Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Marbles"})).start();
		// All three must hold before any key is sent, or keyPressed would have no screen to reach.
		await("the menu", () -> MIDletBridge.getCurrentMIDlet() instanceof Marbles
				&& MIDletBridge.getMIDletAccess().getDisplayAccess() != null
				&& MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent() != null);
		midlet = (Marbles) MIDletBridge.getCurrentMIDlet();
		access = MIDletBridge.getMIDletAccess();
		display = access.getDisplayAccess();
	}

	@After
	public void stopEmulator()
	{
		// Skipped when the test has already quit the MIDlet, as the high-scores exit does.
		if (MIDletBridge.getCurrentMIDlet() == midlet)
		{
			access.pauseApp();
			midlet.quit();
		}
	}

	@Test
	public void menuOpensHelpAndHelpStartsAGame() throws Exception
	{
		assertTrue(display.getCurrent() instanceof MenuCanvas);
		showAfter(SOFT_LEFT, HelpCanvas.class);
		display.keyPressed(SOFT_LEFT);
		display.keyPressed(48);
		showAfter(SOFT_RIGHT, GameCanvas.class);
	}

	@Test
	public void menuShowsHighScoresWhoseExitQuits() throws Exception
	{
		// Key 0 on the menu opens the high scores, whose left soft key destroys the MIDlet.
		showAfter(48, HighScoresCanvas.class);
		display.keyPressed(SOFT_LEFT);
		await("the MIDlet to be destroyed", () -> MIDletBridge.getCurrentMIDlet() != midlet);
	}

	@Test
	public void waitingMarbleMovesWrapsAndDrops() throws Exception
	{
		GameCanvas game = startGame();
		// The waiting marble starts in column 3, the middle of the seven.
		assertEquals(3, get(game, "cursorCol"));
		for (int col = 2; col >= 0; col--)
		{
			press(game, LEFT, col);
			assertEquals(0, grid(game)[0][col + 1]);
			assertTrue(grid(game)[0][col] != 0);
		}
		// From column 0, LEFT wraps round to column 6.
		press(game, LEFT, 6);
		display.keyPressed(DOWN);
		// On an empty board the marble falls to the bottom row, 6, for 10 points.
		await("the landing", () -> (Integer) get(game, "score") == 10);
		assertTrue(grid(game)[6][6] != 0);
	}

	@Test
	public void groupOfThreeClearsAndMarblesAboveFall() throws Exception
	{
		GameCanvas game = startGame();
		// The waiting 2 in column 3 lands on the 2 at row 6, joining it and the 2 at row 6, column
		// 2; those three clear and the 5 above column 2 falls. marblesLeft: 5 set + 1 landed - 3
		// cleared = 3.
		setBoard(game, "0002000", "0000000", "0000000", "0000000", "0000000", "0050000", "4022007");
		display.keyPressed(DOWN);
		await("the group to clear", () -> (Integer) get(game, "score") == 30);
		assertEquals(2000, get(game, "timeBonus"));
		assertArrayEquals(new int[] {4, 0, 5, 0, 0, 0, 7}, grid(game)[6]);
		assertEquals(0, grid(game)[5][2]);
		assertEquals(3, get(game, "marblesLeft"));
	}

	@Test
	public void gameOverGoesBackToLevelOneAndAWinGoesOn() throws Exception
	{
		GameCanvas game = startGame();
		set(game, "level", 3);
		loseByFullColumn(game);
		display.keyPressed(SOFT_RIGHT);
		await("a new game", () -> game.gameThread != null);
		assertEquals(1, get(game, "level"));
		assertEquals(0, get(game, "score"));
		winByEmptyBoard(game);
		display.keyPressed(SOFT_RIGHT);
		await("the next level", () -> game.gameThread != null);
		assertEquals(2, get(game, "level"));
		assertEquals(30, get(game, "score"));
		// The 10 points of the lost game were saved when it ended.
		assertEquals(10, storedScores()[0]);
	}

	@Test
	public void keySevenTurnsTonesOffAndOn() throws Exception
	{
		GameCanvas game = startGame();
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// The Sound stub prints one "Sound:" line per tone; autoflush makes each line visible to
		// the polls at once.
		System.setOut(new PrintStream(printed, true));
		try
		{
			display.keyPressed(55);
			display.keyPressed(DOWN);
			// Also waits for action to be 0 again, as press does, before the second drop is sent.
			await("the first landing", () -> (Integer) get(game, "score") >= 10 && (Integer) get(game, "action") == 0);
			assertFalse(printed.toString().contains("Sound:"));
			display.keyPressed(55);
			display.keyPressed(DOWN);
			await("the second landing", () -> (Integer) get(game, "score") >= 20);
			await("a tone", () -> printed.toString().contains("Sound:"));
		}
		finally
		{
			System.setOut(out);
		}
	}

	@Test
	public void exitAfterGameOverShowsHighScoresWithTheScore() throws Exception
	{
		GameCanvas game = startGame();
		loseByFullColumn(game);
		showAfter(SOFT_LEFT, HighScoresCanvas.class);
		assertEquals(10, storedScores()[0]);
		showAfter(SOFT_RIGHT, GameCanvas.class);
	}

	@Test
	public void exitAfterAWinSavesTheRun() throws Exception
	{
		winByEmptyBoard(startGame());
		showAfter(SOFT_LEFT, HighScoresCanvas.class);
		assertEquals(30, storedScores()[0]);
	}

	@Test
	public void saveScoreKeepsTheTopFive() throws Exception
	{
		// The sixth score, 50, enters the top five and pushes out 20.
		for (int score : new int[] {100, 80, 40, 30, 20, 50})
			midlet.saveScore(score);
		assertArrayEquals(new int[] {100, 80, 50, 40, 30}, storedScores());
		// Neither 0 nor a second 30 changes the list.
		midlet.saveScore(0);
		midlet.saveScore(30);
		assertArrayEquals(new int[] {100, 80, 50, 40, 30}, storedScores());
	}

	@Test
	public void winOnLevelTwoOpensTheEndScreen() throws Exception
	{
		GameCanvas game = startGame();
		set(game, "level", 2);
		winByEmptyBoard(game);
		await("the end screen", () -> display.getCurrent() instanceof EndCanvas);
		showAfter(SOFT_RIGHT, HighScoresCanvas.class);
		assertEquals(30, storedScores()[0]);
	}

	@Test
	public void pauseStopsTheGameAndStartGoesOn() throws Exception
	{
		GameCanvas game = startGame();
		await("play", () -> (Integer) get(game, "elapsedMs") > 0);
		access.pauseApp();
		// Gives the game thread time to stop before the snapshot is taken.
		Thread.sleep(300);
		int timeLeft = (Integer) get(game, "timeLeft");
		int[][] board = copy(grid(game));
		Thread.sleep(1000);
		assertEquals(timeLeft, get(game, "timeLeft"));
		assertArrayEquals(board, grid(game));
		access.startApp();
		set(game, "level", 3);
		await("play to go on", () -> (Integer) get(game, "timeLeft") < timeLeft);
		loseByFullColumn(game);
		// Pausing and resuming during Game Over must not keep the right soft key from starting a
		// new game at level 1.
		access.pauseApp();
		access.startApp();
		display.keyPressed(SOFT_RIGHT);
		await("a new game", () -> game.gameThread != null);
		assertEquals(1, get(game, "level"));
	}

	/** The menu's right soft key starts a game; the test then has the 2 s of "Ready...Go". */
	private GameCanvas startGame() throws Exception
	{
		showAfter(SOFT_RIGHT, GameCanvas.class);
		GameCanvas game = (GameCanvas) display.getCurrent();
		// gameThread is set only after "Ready...Go", so boards set after this are not overwritten.
		await("the game loop", () -> game.gameThread != null);
		return game;
	}

	/** A full middle column: the marble lands in the top row for 10 points. */
	private void loseByFullColumn(GameCanvas game) throws Exception
	{
		// Column 3 is full with alternating colours, so nothing clears and the waiting marble
		// stays in row 0; the game ends in state 4 with 10 points for the landing.
		setBoard(game, "0003000", "0001000", "0002000", "0001000", "0002000", "0001000", "0002000");
		display.keyPressed(DOWN);
		await("Game Over", () -> game.gameThread == null);
		assertEquals(4, get(game, "state"));
		assertEquals(10, get(game, "score"));
	}

	/** Two marbles beside the middle column: the third clears them, 30 points. */
	private void winByEmptyBoard(GameCanvas game) throws Exception
	{
		// The waiting 1 lands in row 5 above the pair and clears all three, leaving the board
		// empty (state 5).
		setBoard(game, "0001000", "0000000", "0000000", "0000000", "0000000", "0000000", "0011000");
		display.keyPressed(DOWN);
		await("You Win", () -> game.gameThread == null);
		assertEquals(5, get(game, "state"));
	}

	private void showAfter(int key, Class<?> screen) throws Exception
	{
		display.keyPressed(key);
		await(screen.getName(), () -> screen.isInstance(display.getCurrent()));
	}

	private void press(GameCanvas game, int key, int col) throws Exception
	{
		display.keyPressed(key);
		await("column " + col, () -> (Integer) get(game, "cursorCol") == col && (Integer) get(game, "action") == 0);
	}

	private static int[] storedScores() throws Exception
	{
		// createIfNecessary is false, so this throws if no score was ever saved.
		RecordStore store = RecordStore.openRecordStore("scores", false);
		int[] scores = new int[5];
		for (int i = 0; i < 5; i++)
			scores[i] = Integer.parseInt(new String(store.getRecord(i + 1)));
		store.closeRecordStore();
		return scores;
	}

	/** Rows top to bottom, a digit a cell; the waiting marble stands in row 0, column 3. */
	private static void setBoard(GameCanvas game, String... rows) throws Exception
	{
		int marbles = 0;
		for (int row = 0; row < 7; row++)
			for (int col = 0; col < 7; col++)
			{
				// A digit character minus '0' gives its value, '4' to 4.
				grid(game)[row][col] = rows[row].charAt(col) - '0';
				// Row 0 holds the waiting marble, which marblesLeft does not count.
				if (row > 0 && grid(game)[row][col] != 0) marbles++;
			}
		set(game, "marblesLeft", marbles);
	}

	private static int[][] grid(GameCanvas game) throws Exception
	{
		return (int[][]) get(game, "grid");
	}

	private static int[][] copy(int[][] grid)
	{
		int[][] copy = new int[grid.length][];
		// Each row is cloned, so later changes to the board cannot alter the snapshot.
		for (int row = 0; row < grid.length; row++) copy[row] = grid[row].clone();
		return copy;
	}

	private static Object get(Object target, String name) throws Exception
	{
		// getDeclaredField looks only at GameCanvas itself, so the field must be declared there,
		// not in a superclass.
		Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(target);
	}

	private static void set(Object target, String name, Object value) throws Exception
	{
		Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		// Boxed values such as 3 are unboxed into int fields by Field.set.
		field.set(target, value);
	}

	private interface Condition
	{
		boolean holds() throws Exception;
	}

	private static void await(String what, Condition condition) throws Exception
	{
		// A 10 s deadline polled every 20 ms; an exception from the condition ends the wait at
		// once.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.holds())
		{
			assertTrue("waited in vain for " + what, System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
