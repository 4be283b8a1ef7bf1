/*
 * Runs one falling-block game on its own thread. run polls the held key every 50 ms and calls tick
 * whenever dropDelay has passed or a drop was requested, which moves the piece down a row or locks
 * it into board. Locking copies the piece's cells into board, finds rows it covered that have no
 * empty cell, and scores each against its row target. It then blocks in wait until another thread
 * calls wake, and only after that are those rows removed. Left, right and rotate arrive through
 * onKey and change the board state only through synchronized methods, and startGame must run
 * before run so board, piece and targets exist.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class GameLoop
implements Runnable {
    /**
     * Holds 12 rows by 8 columns once startGame runs; row index grows downward, and 0 marks an
     * empty cell.
     */
    public int[][] board;
    public Board piece;
    public Board nextPiece;
    /**
     * True from when a locked piece completes a row until those rows are removed; onKey and
     * processKey ignore movement while it is set.
     */
    public boolean clearing = false;
    public static Random random;
    /**
     * Set by tick when a piece locks, so processKey drops the held key once and a held DOWN does
     * not carry over to the next piece.
     */
    private boolean over;
    private boolean dropRequested;
    /**
     * Milliseconds between automatic drops; 1000 at level 1, then scaled by 9/10 per level.
     */
    public long dropDelay;
    public long lastTick;
    private Player music;
    /**
     * Holds the indices of completed rows in four slots, one per row the piece covered, with 0
     * meaning no row.
     */
    public int[] fullRows;
    /**
     * Holds one target sum per board row; a cleared row scores by how close its cell total comes
     * to its target.
     */
    public int[] rowTargets;
    /**
     * Cell totals and points for the rows in fullRows, aligned with its four slots.
     */
    public int[] rowSums;
    public int[] scoreGains;
    public int pieceX;
    public int pieceY;
    /**
     * Last key pressed and not yet released; 0 when none.
     */
    private int pendingKey;

    public final void run() {
        this.lastTick = System.currentTimeMillis();
        while (!GameScreen.gameOver) {
            try {
                this.processKey();
                Thread.sleep(50L);
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Drops when dropDelay has elapsed since lastTick, or at once after a DOWN request; a
            // paused game never advances.
            if (!GameScreen.paused && (System.currentTimeMillis() - this.lastTick > this.dropDelay || this.dropRequested)) {
                this.tick();
                this.dropRequested = false;
            }
            // While rows are being cleared, the loop blocks until wake instead of spinning.
            if (!this.clearing) continue;
            synchronized (this) {
                try {
                    this.wait();
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Resetting lastTick here makes the next automatic drop wait a full dropDelay.
     */
    private synchronized void tick() {
        this.lastTick = System.currentTimeMillis();
        if (this.canMoveDown()) {
            this.advanceRow();
        } else {
            this.lockPiece();
            this.over = true;
        }
    }

    private synchronized boolean canMoveDown() {
        // The low and high four bits of phase are passed separately to select the 4x4 occupancy
        // mask.
        boolean[][] shape = ShapeTable.shape((byte)(this.piece.phase & 0xF), (byte)(this.piece.phase >> 4 & 0xF));
        // Tests each filled mask cell one row lower; an index past the board's edge counts as
        // blocked, so the floor stops the piece.
        for (int row = 3; row >= 0; --row) {
            for (int col = 0; col <= 3; ++col) {
                try {
                    if (!shape[row][col] || this.board[row + this.pieceY + 1][col + this.pieceX] == 0) continue;
                    return false;
                }
                catch (ArrayIndexOutOfBoundsException aoe) {
                    if (!shape[row][col]) continue;
                    return false;
                }
            }
        }
        return true;
    }

    private synchronized void advanceRow() {
        ++this.pieceY;
    }

    private synchronized void lockPiece() {
        // If the piece never left row 0, the stack has reached the top and the game ends without
        // locking.
        if (this.pieceY == 0) {
            GameScreen.gameOver = true;
        }
        if (GameScreen.gameOver) {
            return;
        }
        int i = this.pieceX;
        while (i <= this.pieceX + 3) {
            int j = this.pieceY;
            while (j <= this.pieceY + 3) {
                // Only nonzero cells of the piece's 4x4 grid are copied, and cells outside the
                // board are skipped by the catch.
                if (this.piece.grid[j - this.pieceY][i - this.pieceX] != 0) {
                    try {
                        this.board[j][i] = this.piece.grid[j - this.pieceY][i - this.pieceX];
                    }
                    catch (ArrayIndexOutOfBoundsException arrayIndexOutOfBoundsException) {
                        // empty catch block
                    }
                }
                ++j;
            }
            ++i;
        }
        // Must run before pieceY is reset, because it scans rows starting at pieceY.
        this.clearFullRows();
        // The preview piece becomes active at column 3 of the top row and a fresh preview is made.
        this.piece = this.nextPiece;
        this.pieceX = 3;
        this.pieceY = 0;
        this.nextPiece = new Board();
        this.lastTick = System.currentTimeMillis();
    }

    private synchronized void clearFullRows() {
        // Slot i receives the index of row pieceY+i if that row is full; 0 leaves the slot empty.
        int[] temp = new int[]{0, 0, 0, 0};
        boolean bonus = false;
        this.clearing = false;
        try {
            int i = this.pieceY;
            while (i < this.pieceY + 4) {
                // The piece may cover rows below the board's end, so the scan stops at the last
                // row.
                if (i >= this.board.length) break;
                boolean breakIt = true;
                int j = 0;
                while (j < this.board[i].length) {
                    if (this.board[i][j] == 0) {
                        breakIt = false;
                        break;
                    }
                    ++j;
                }
                if (breakIt) {
                    temp[i - this.pieceY] = i;
                    this.clearing = true;
                }
                ++i;
            }
        }
        catch (ArrayIndexOutOfBoundsException arrayIndexOutOfBoundsException) {
            // empty catch block
        }
        if (this.clearing) {
            this.fullRows = temp;
            for (int i = 0; i < 4; ++i) {
                if (temp[i] == 0) continue;
                this.rowSums[i] = GameLoop.sumRow(this.board[temp[i]]);
                // With target 40, a row summing to 40 earns 500 and one summing to 30 earns 350.
                this.scoreGains[i] = GameLoop.rowScore(this.rowSums[i], this.rowTargets[temp[i]]);
                // Only an exact hit on a target yields 500, and any such row selects the bonus
                // sound.
                if (this.scoreGains[i] != 500) continue;
                bonus = true;
            }
            // A bonus replaces the current player with a newly loaded one; otherwise the player
            // loaded in startGame is restarted. Either one starts only once prefetched.
            if (GameScreen.soundEnabled) {
                if (bonus) {
                    if (this.music != null) {
                        this.music.close();
                        this.music = null;
                    }
                    this.music = MediaUtil.loadPlayer("/sound/500.mid");
                    if (this.music != null && this.music.getState() == Player.PREFETCHED) {
                        try {
                            this.music.start();
                        }
                        catch (MediaException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (this.music != null && this.music.getState() == Player.PREFETCHED) {
                    try {
                        this.music.start();
                    }
                    catch (MediaException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Blocks until wake() is called.
            synchronized (this) {
                try {
                    // wait releases this object's monitor, so other threads can call synchronized
                    // methods and wake during the pause.
                    this.wait();
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // After a bonus, the regular player is loaded again so the next plain clear has one
            // ready.
            if (bonus) {
                if (this.music != null) {
                    this.music.close();
                    this.music = null;
                }
                this.music = MediaUtil.loadPlayer("/sound/points.mid");
            }
            this.clearing = false;
            if (this.music != null) {
                try {
                    this.music.stop();
                }
                catch (MediaException e) {
                    e.printStackTrace();
                }
            }
            // Rows go in ascending index order; removing row r moves only rows above it down, so a
            // larger full index is still valid. Example: with rows 9 and 10 full, clearing 9
            // shifts rows 0..8 into 1..9, then row 10 is cleared as is.
            int cleared = 0;
            int i2 = 0;
            while (i2 < 4) {
                if (temp[i2] != 0) {
                    GameScreen.score += this.scoreGains[i2];
                    ++cleared;
                    int j = 0;
                    while (j < this.board[i2].length) {
                        for (int k = temp[i2]; k > 0; --k) {
                            this.board[k][j] = this.board[k - 1][j];
                        }
                        this.board[0][j] = 0;
                        ++j;
                    }
                    // Targets move down with their rows, and the new empty top row gets a fresh
                    // target.
                    for (int k = temp[i2]; k > 0; --k) {
                        this.rowTargets[k] = this.rowTargets[k - 1];
                    }
                    this.randomizeTarget(0);
                }
                ++i2;
            }
            GameScreen.rowsCleared += cleared;
        }
        // Level is rowsCleared/50 + 1, recomputed only below level 12; e.g. 120 rows gives level 3
        // and dropDelay 1000*81/100 = 810 ms.
        if (GameScreen.level < 12 && GameScreen.level != GameScreen.rowsCleared / 50 + 1) {
            GameScreen.level = GameScreen.rowsCleared / 50 + 1;
            this.dropDelay = 1000L * MediaUtil.pow(9, GameScreen.level - 1) / MediaUtil.pow(10, GameScreen.level - 1);
        }
    }

    /**
     * Code 2 moves left and 1 moves right, each only if canShift allows; 0 sets dropRequested so
     * run ticks at once.
     */
    private synchronized void handleMove(int direction) {
        if (GameScreen.paused) {
            return;
        }
        switch (direction) {
            case 2: {
                if (this.canShift(-1)) {
                    --this.pieceX;
                }
                return;
            }
            case 1: {
                if (this.canShift(1)) {
                    ++this.pieceX;
                }
                return;
            }
            case 0: {
                this.dropRequested = true;
                return;
            }
        }
    }

    private synchronized void tryRotate() {
        if (this.canRotate()) {
            this.piece.rotate();
        }
    }

    private synchronized boolean canRotate() {
        // Tests the mask for the next rotation at the current position; filled cells off the board
        // count as collisions.
        boolean[][] rotatedShape = ShapeTable.rotatedShape((byte)(this.piece.phase & 0xF), (byte)(this.piece.phase >> 4 & 0xF));
        for (int row = 3; row >= 0; --row) {
            for (int col = 0; col <= 3; ++col) {
                try {
                    if (!rotatedShape[row][col] || this.board[row + this.pieceY][col + this.pieceX] == 0) continue;
                    return false;
                }
                catch (ArrayIndexOutOfBoundsException aoe) {
                    if (!rotatedShape[row][col]) continue;
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Releases one thread waiting on this object, either clearFullRows mid-clear or the wait in
     * run.
     */
    public final void wake() {
        synchronized (this) {
            this.notify();
        }
    }

    private synchronized boolean canShift(int offset) {
        // Tests the current mask shifted by offset columns, with off-board cells counting as
        // blocked.
        boolean[][] currentShape = ShapeTable.shape((byte)(this.piece.phase & 0xF), (byte)(this.piece.phase >> 4 & 0xF));
        for (int rowIndex = 0; rowIndex <= 3; ++rowIndex) {
            for (int colIndex = 0; colIndex <= 3; ++colIndex) {
                try {
                    if (!currentShape[rowIndex][colIndex] || this.board[rowIndex + this.pieceY][colIndex + this.pieceX + offset] == 0) continue;
                    return false;
                }
                catch (ArrayIndexOutOfBoundsException ex) {
                    if (!currentShape[rowIndex][colIndex]) continue;
                    return false;
                }
            }
        }
        return true;
    }

    public final void releaseKey(int key) {
        // Only the held key is cleared, so releasing another key leaves a held DOWN in effect.
        if (this.pendingKey == key) {
            this.pendingKey = 0;
        }
    }

    public GameLoop() {
        // The shared static generator is replaced by each new instance.
        random = new Random();
        this.clearing = false;
    }

    public final void stopGame() {
        GameScreen.gameOver = true;
        // Unpausing and waking let a waiting thread return to the loop and see gameOver.
        GameScreen.paused = false;
        this.wake();
    }

    public final void onKey(int keyCode) {
        // Left, right and fire act at once on the calling thread; DOWN is only stored and repeated
        // by processKey on each loop pass while held.
        this.pendingKey = keyCode;
        if (!this.clearing) {
            if (keyCode == Canvas.LEFT) {
                this.handleMove(2);
            } else if (keyCode == Canvas.RIGHT) {
                this.handleMove(1);
            } else if (keyCode == Canvas.FIRE) {
                this.tryRotate();
            }
        }
    }

    public final void startGame() {
        this.lastTick = System.currentTimeMillis();
        this.board = new int[12][8];
        // randomizeTarget reads the row length, so board must be created first.
        this.rowTargets = new int[this.board.length];
        int i = 0;
        while (i < this.rowTargets.length) {
            this.randomizeTarget(i);
            ++i;
        }
        this.pieceX = 3;
        this.pieceY = 0;
        this.piece = new Board();
        this.nextPiece = new Board();
        this.scoreGains = new int[]{0, 0, 0, 0};
        this.rowSums = new int[]{0, 0, 0, 0};
        GameScreen.level = 1;
        GameScreen.rowsCleared = 0;
        GameScreen.score = 0;
        this.dropDelay = 1000L;
        GameScreen.gameOver = false;
        // Any previous player is stopped and closed before the regular clear sound is preloaded.
        if (GameScreen.soundEnabled) {
            if (this.music != null) {
                if (this.music.getState() == Player.STARTED) {
                    try {
                        this.music.stop();
                    }
                    catch (MediaException e) {
                        e.printStackTrace();
                    }
                }
                this.music.close();
                this.music = null;
            }
            this.music = MediaUtil.loadPlayer("/sound/points.mid");
        }
    }

    private void processKey() {
        // After a lock, the held key is discarded and over reset, so DOWN must be pressed again
        // for the new piece.
        if (this.pendingKey != 0 && !this.over) {
            if (!this.clearing && this.pendingKey == Canvas.DOWN) {
                this.handleMove(0);
            }
        } else {
            this.pendingKey = 0;
            this.over = false;
        }
    }

    public static int rowScore(int sum, int target) {
        int score;
        // Percentage closeness in tens, times 50: target 40, sum 30 gives 10*100/40 = 25, then
        // (100-25)/10 = 7, so 350. Results of 50 or less become 0. Targets from randomizeTarget
        // are at least 8.
        if ((score = (100 - Math.abs(target - sum) * 100 / target) / 10) * 50 > 50) {
            return score * 50;
        }
        return 0;
    }

    private static int sumRow(int[] row) {
        int total = 0;
        int i = 0;
        while (i < row.length) {
            total += row[i];
            ++i;
        }
        return total;
    }

    private void randomizeTarget(int index) {
        // Masking off the sign bit keeps the modulo non-negative; with 8 columns the target falls
        // in 8..71.
        this.rowTargets[index] = (random.nextInt() & Integer.MAX_VALUE) % (this.board[0].length << 3) + this.board[0].length;
    }
}
