/*
 * Drives GameLoop directly, without the emulator. Each test builds a piece by hand with place and
 * sets the loop's fields, then checks turns against ShapeTable, moves against walls and tiles, row
 * clearing and rowScore. newGame gives every test a freshly started loop. Only the row test runs
 * the loop on its own thread, and endGame sets gameOver and wakes the loop after each test.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The rules that play rests on: the pieces' turns, moves against walls and tiles, and row clearing. */
public class GameRulesTest {
    private GameLoop loop;

    @Before
    public void newGame() {
        // These GameScreen flags are static, so each test resets them first; otherwise one test's
        // sound or pause setting would carry into the next.
        GameScreen.soundEnabled = false;
        GameScreen.paused = false;
        loop = new GameLoop();
        loop.startGame();
    }

    @After
    public void endGame() {
        GameScreen.gameOver = true;
        loop.wake();
    }

    private static boolean[][] cells(int[][] grid) {
        boolean[][] cells = new boolean[4][4];
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 4; col++) {
                cells[row][col] = grid[row][col] != 0;
            }
        }
        return cells;
    }

    /**
     * Gives the nonzero tile values in ascending order. Comparing them before and after a turn
     * shows that no tile was lost, doubled or changed.
     */
    private static int[] sortedTiles(int[][] grid) {
        int[] tiles = Arrays.stream(grid).flatMapToInt(Arrays::stream).filter(t -> t != 0).toArray();
        Arrays.sort(tiles);
        return tiles;
    }

    /** Puts a piece of the layout, at rotation 0, on the board at the given place. */
    private Board place(int layout, int x, int y) {
        // Each tile is numbered 1 + row * 4 + col, so every tile has its own value; cell (1,2)
        // becomes 7. Setting phase to the layout alone means rotation 0 in the bits above the low
        // four.
        Board piece = new Board();
        piece.phase = layout;
        piece.grid = new int[4][4];
        boolean[][] shape = ShapeTable.getShape((byte) layout, (byte) 0);
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 4; col++) {
                piece.grid[row][col] = shape[row][col] ? 1 + row * 4 + col : 0;
            }
        }
        loop.piece = piece;
        loop.pieceX = x;
        loop.pieceY = y;
        return piece;
    }

    @Test
    public void everyLayoutTurnsOntoItsNextShapeAndIsBackAfterItsTurns() {
        int[] turns = {2, 1, 4, 2, 2, 4, 4, 1, 2};
        int[] tiles = {4, 4, 4, 4, 4, 4, 4, 1, 2};
        for (int layout = 0; layout < 9; layout++) {
            assertEquals("turns of layout " + layout, turns[layout], ShapeTable.rotationCount((byte) layout));
            Board piece = place(layout, 3, 0);
            int[] firstTiles = sortedTiles(piece.grid);
            assertEquals(tiles[layout], firstTiles.length);
            for (int turn = 1; turn <= turns[layout]; turn++) {
                // Read before the turn, this is the shape of the next rotation, wrapping back to 0
                // after the last one.
                boolean[][] next = ShapeTable.rotatedShape((byte) layout, (byte) (piece.phase >> 4));
                piece.rotate();
                // The rotation is read as phase >> 4 and the layout as phase & 0xF. For T, the
                // fourth turn gives 4 % 4 = 0.
                assertEquals(turn % turns[layout], piece.phase >> 4);
                assertEquals(layout, piece.phase & 0xF);
                assertArrayEquals("layout " + layout + " turn " + turn, next, cells(piece.grid));
                assertArrayEquals(ShapeTable.shape((byte) layout, (byte) (piece.phase >> 4)), cells(piece.grid));
                assertArrayEquals(firstTiles, sortedTiles(piece.grid));
            }
            assertArrayEquals(ShapeTable.getShape((byte) layout, (byte) 0), cells(piece.grid));
        }
    }

    @Test
    public void piecesMoveAndTurnUntilAWallOrATileStopsThem() {
        place(0, 0, 0); // I, lying along the top
        loop.onKey(2);
        assertEquals("left wall", 0, loop.pieceX);
        loop.onKey(5);
        assertEquals(1, loop.pieceX);
        loop.board[0][5] = 7;
        loop.onKey(5);
        assertEquals("tile on the right", 1, loop.pieceX);

        loop.board[2][1] = 7;
        loop.onKey(8);
        assertEquals("tile in the way of the turn", 0, loop.piece.phase >> 4);
        loop.board[2][1] = 0;
        loop.onKey(8);
        assertEquals(1, loop.piece.phase >> 4);

        place(0, 7, 0).rotate(); // I, standing at the right wall
        loop.onKey(5);
        assertEquals("right wall", 7, loop.pieceX);
        loop.onKey(8);
        assertEquals("no room to lie down", 1, loop.piece.phase >> 4);

        place(0, 2, 10); // I, lying near the floor
        loop.onKey(8);
        assertEquals("no room to stand up", 0, loop.piece.phase >> 4);
    }

    @Test
    public void aFullRowClearsScoresAgainstItsTargetAndSpeedsUpEveryFiftyLines() throws Exception {
        // Leaving out the gap at column 3, the row sums to 9+8+7+6+5+4+3 = 42. The one-tile piece
        // at x 3 carries a tile of 5, so landing in the gap fills the row and brings its sum to
        // 47, its target.
        int[] row = {9, 8, 7, 0, 6, 5, 4, 3};
        loop.board[11] = row.clone();
        loop.rowTargets[11] = 47;
        int above = loop.rowTargets[10];
        loop.board[10][0] = 2;
        place(7, 3, 9).grid[0][0] = 5;
        // One more row makes 50 cleared, and this is where the test expects dropDelay to change
        // from 0 to 900.
        GameScreen.rowsCleared = 49;
        loop.dropDelay = 0;
        Thread play = new Thread(loop);
        play.start();
        long end = System.currentTimeMillis() + 10000;
        while (!loop.clearing && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertTrue("the row is cleared", loop.clearing);
        assertEquals(11, loop.fullRows[0]);
        assertEquals(47, loop.rowSums[0]);
        assertEquals(500, loop.scoreGains[0]);
        // Clearing the flag and waking the loop lets it finish the clear. The wait below ends once
        // dropDelay has been set again.
        loop.clearing = false;
        loop.wake();
        while (loop.dropDelay == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        GameScreen.gameOver = true;
        play.join(2000);
        assertEquals(500, GameScreen.score);
        assertEquals(50, GameScreen.rowsCleared);
        assertEquals(900, loop.dropDelay);
        assertEquals("the row above moved down", 2, loop.board[11][0]);
        assertEquals(above, loop.rowTargets[11]);
    }

    @Test
    public void aRowScoresLessTheFurtherItsSumIsFromTheTarget() {
        // 46 is 8% below 50 and scores 450. 60 is 20% above and scores 400. 30 is 40% below and
        // scores 300. 5 is 90% below and scores nothing.
        assertEquals(500, GameLoop.rowScore(50, 50));
        assertEquals("red, within 10%", 450, GameLoop.rowScore(46, 50));
        assertEquals("yellow, within 20%", 400, GameLoop.rowScore(60, 50));
        assertEquals(300, GameLoop.rowScore(30, 50));
        assertEquals(0, GameLoop.rowScore(5, 50));
    }
}
