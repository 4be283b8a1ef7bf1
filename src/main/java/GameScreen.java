/*
 * Draws every screen of a number-tile falling-block game: menu, playfield, row-clear animation,
 * scripted instructions and the final scorecard. Images are loaded lazily in two sets, menu and
 * game, each guarded by a flag, and dropped when play leaves that screen. Game state lives in the
 * inherited session object, which runs on its own thread started by startLevel. Painting reads the
 * session's board, piece and targets. When the session raises its clearing flag, the paint loop
 * runs a countdown animation and then calls session.wake so the game thread continues.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;

public final class GameScreen extends GameCanvas {

    /**
     * Polled at the end of each playfield paint; once true, game images are released and the
     * screen switches to the confirm state.
     */
    public static boolean gameOver;
    /**
     * While true, the playfield paint shows only a pause banner and skips the board, so the
     * covered board is not visible.
     */
    public static boolean paused;
    /**
     * Drawn as text in the playfield header and as digit images on the scorecard.
     */
    public static int score;
    public static int rowsCleared;
    public static boolean soundEnabled;
    public static int level;
    public Image menuBackground;
    public Image manImage;
    public Image[] scoreImages;
    private Image starImage;
    private Image gameBackground;
    private Image blockImage;
    private Image blockBigImage;
    private Image plusImage;
    private Image redBlockImage;
    private Image yellowBlockImage;
    private Image[] tileImages;
    private Image[] normalTileImages;
    public Image exampleImage;
    /**
     * These three flags record whether their image set is loaded, so the paint methods load each
     * set once and reload it only after it has been dropped.
     */
    private boolean menuLoaded;
    private boolean gameLoaded;
    private boolean exampleLoaded;
    /**
     * Countdown of the clear animation, set to 8 when an animation starts and decremented once per
     * paint.
     */
    private int animTimer;
    /**
     * 0 means normal play with the falling piece drawn; 1 means the row-clear animation is running
     * and the piece is hidden.
     */
    private int animPhase;
    private Thread gameThread;

    public GameScreen(DimSum_N60 midlet) {
        super(midlet);
    }

    /**
     * The first soft key pauses, frees game images and moves to the pause screen. The second soft
     * key toggles pause in place. Direction and fire keys are forwarded unchanged to the session,
     * and other keys are ignored.
     */
    public final void handleKey(int key) {
        if (key == KEY_SOFTKEY1) {
            paused = true;
            this.unloadGameImages();
            screenState = PAUSE;
        } else if (key == KEY_SOFTKEY2) {
            paused = !paused;
        } else if (key == UP || key == DOWN || key == FIRE
                || key == LEFT || key == RIGHT) {
            session.onKey(key);
        }
    }

    public final void keyReleased(int key) {
        // Unlike handleKey, the raw key code is mapped to a game action before being handed to the
        // session.
        session.releaseKey(this.getGameAction(key));
    }

    /**
     * Loads game images on first use, then draws the header, board and any clear animation. The
     * game-over check comes last so the final frame is still drawn before images are released.
     */
    public final void paintPlayfield(Graphics g) {
        if (!this.gameLoaded) {
            this.loadGameImages();
        }
        // Returns early so that nothing under the banner is drawn while paused.
        if (paused) {
            g.setColor(0, 0, 0);
            g.fillRect(5, 84, 166, 20);
            g.setColor(255, 255, 255);
            g.drawString("- PAUSE -", 88, 86, Graphics.TOP | Graphics.HCENTER);
            return;
        }
        this.paintTargetsAndScore(g);
        this.paintBoard(g);
        if (this.animPhase == 0) {
            // Resetting the session flag here means each clear starts the animation exactly once.
            // The animation frames begin on the next paint, since this branch does not call
            // paintClearedRows.
            if (session.clearing) {
                this.animPhase = 1;
                session.clearing = false;
                this.animTimer = 8;
            }
        } else if (this.animPhase == 1) {
            this.paintClearedRows(g);
        }
        if (gameOver) {
            this.unloadGameImages();
            screenState = CONFIRM;
        }
    }

    /**
     * Menu items are stacked 15 px apart starting at y 80. For example, item 2 sits at y 110, and
     * only the selected item uses the header font.
     */
    public final void paintItems(Graphics canvas, String[] texts, int selected) {
        canvas.drawImage(this.manImage, -25, 253, Graphics.BOTTOM | Graphics.LEFT);
        for (int i = 0; i < texts.length; ++i) {
            if (i == selected) {
                WrappedText.drawTitle(canvas, texts[i], 88, 80 + i * 15, this.headerFont);
            } else {
                WrappedText.drawTitle(canvas, texts[i], 88, 80 + i * 15, this.dimFont);
            }
        }
    }

    /**
     * If any image fails with IOException, loading stops at that file and the exception is
     * printed. The loaded flag is set in either case.
     */
    private void loadGameImages() {
        // Ten entries, indexed 0 to 9 by board and piece cell values in paintBoard.
        this.tileImages = new Image[10];
        this.normalTileImages = new Image[10];
        try {
            this.redBlockImage = Image.createImage("/graphics/block-r.png");
            this.yellowBlockImage = Image.createImage("/graphics/block-y.png");
            // The same image is also loaded by the menu loader, and both unload methods clear it.
            this.selectedImage = Image.createImage("/text/stext.png");
            this.gameBackground = Image.createImage("/graphics/gamebg.png");
            this.plusImage = Image.createImage("/nor/+.png");
            this.starImage = Image.createImage("/graphics/star.png");
            for (int i = 0; i < this.tileImages.length; ++i) {
                this.tileImages[i] = Image.createImage("/graphics/" + i + ".png");
                this.normalTileImages[i] = Image.createImage("/nor/" + i + ".png");
            }
            this.blockImage = Image.createImage("/graphics/block.png");
            this.blockBigImage = Image.createImage("/graphics/block-big.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.gameLoaded = true;
    }

    /**
     * Dropping references lets the images be reclaimed, and clearing the flag makes the next
     * playfield or instructions paint reload them.
     */
    public final void unloadGameImages() {
        this.normalTileImages = null;
        this.tileImages = null;
        this.blockBigImage = null;
        this.blockImage = null;
        this.starImage = null;
        this.plusImage = null;
        this.gameBackground = null;
        this.selectedImage = null;
        this.yellowBlockImage = null;
        this.redBlockImage = null;
        this.gameLoaded = false;
    }

    private void loadMenuImages() {
        this.scoreImages = new Image[10];
        try {
            for (int i = 0; i < this.scoreImages.length; ++i) {
                this.scoreImages[i] = Image.createImage("/graphics/s" + i + ".png");
            }
            this.manImage = Image.createImage("/graphics/man.png");
            this.menuBackground = Image.createImage("/graphics/menubg.png");
            this.headerFont = Image.createImage("/text/sMenu.png");
            this.selectedImage = Image.createImage("/text/stext.png");
            this.dimFont = Image.createImage("/text/nsMenu.png");
            this.normalFont = Image.createImage("/text/nstext.png");
            this.backButton = Image.createImage("/graphics/joystick.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.menuLoaded = true;
    }

    /**
     * Score digit images are not cleared here and stay loaded.
     */
    public final void unloadMenuImages() {
        this.backButton = null;
        this.normalFont = null;
        this.dimFont = null;
        this.selectedImage = null;
        this.headerFont = null;
        this.menuBackground = null;
        this.manImage = null;
        this.menuLoaded = false;
    }

    public final void paintFrame(Graphics g) {
        this.paintBackground(g);
    }

    /**
     * Loads the menu set on first use, so every screen that starts with this background also gets
     * the menu fonts and images.
     */
    public final void paintBackground(Graphics g) {
        if (!this.menuLoaded) {
            this.loadMenuImages();
        }
        g.drawImage(this.menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Only stops the session; no state is written here.
     */
    public final void saveGame() {
        session.stopGame();
    }

    /**
     * Spins until any previous game thread has finished, so two threads never run the same
     * session. startGame is called before the new thread starts, so run sees freshly prepared
     * state.
     */
    public final void startLevel() {
        if (this.gameThread != null) {
            while (this.gameThread.isAlive()) {
            }
            this.gameThread = null;
        }
        this.gameThread = new Thread(session);
        session.startGame();
        this.gameThread.start();
    }

    private void paintTargetsAndScore(Graphics g) {
        g.drawImage(this.gameBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
        // Each row target is drawn on a big block stacked by that block's height from y 21, with
        // the number right-aligned at x 160 and 4 px lower.
        for (int i = 0; i < session.rowTargets.length; ++i) {
            g.drawImage(this.blockBigImage, 168, 21 + i * this.blockBigImage.getHeight(),
                    Graphics.TOP | Graphics.RIGHT);
            MediaUtil.drawRightAligned(g, this.tileImages, 160,
                    21 + i * this.blockBigImage.getHeight() + 4, 1, session.rowTargets[i]);
        }
        // Next-piece preview: a 4x4 grid of 2 px dots on a 3 px pitch. For example, cell r=1, c=2
        // is filled at (165, 6), in the light colour if occupied and the dark colour otherwise.
        for (int r = 0; r < 4; ++r) {
            for (int c = 0; c < 4; ++c) {
                if (session.nextPiece.grid[r][c] != 0) {
                    g.setColor(16116939);
                } else {
                    g.setColor(7631988);
                }
                g.fillRect(159 + 3 * c, 3 + 3 * r, 2, 2);
            }
        }
        // Score and cleared-row count are drawn at fixed x positions 50 and 115 in the header
        // strip.
        TextRenderer.drawSmallText(g, "" + score, 50, 5,
                Graphics.TOP | Graphics.LEFT, this.selectedImage);
        TextRenderer.drawSmallText(g, "" + rowsCleared, 115, 5,
                Graphics.TOP | Graphics.LEFT, this.selectedImage);
    }

    /**
     * Draws rows bottom-up on a 15 px grid. Each row's cell sum is scored against that row's
     * target, which picks the block tint: red at 450 or more, yellow at 400 or more, plain
     * otherwise. Row r therefore needs a matching rowTargets entry.
     */
    private void paintBoard(Graphics g) {
        int total = 0;
        for (int r = session.board.length - 1; r >= 0; --r) {
            total = 0;
            Image blockToUse = this.blockImage;
            for (int c = 0; c < session.board[r].length; ++c) {
                // Empty cells are 0, so only occupied cells add to the sum.
                if (session.board[r][c] != 0) {
                    total += session.board[r][c];
                }
            }
            if (GameLoop.rowScore(total, session.rowTargets[r]) >= 450) {
                blockToUse = this.redBlockImage;
            } else if (GameLoop.rowScore(total, session.rowTargets[r]) >= 400) {
                blockToUse = this.yellowBlockImage;
            }
            for (int c = 0; c < session.board[r].length; ++c) {
                if (session.board[r][c] != 0) {
                    // Cell (r, c) puts its block at (8+15c, 22+15r) and centres its digit at x
                    // 15+15c. For example, r=3, c=2 gives a block at (38, 67) and a digit centred
                    // at x 45, y 70.
                    g.drawImage(blockToUse, 8 + 15 * c, 22 + 15 * r, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(this.tileImages[session.board[r][c]], 15 + 15 * c, 25 + 15 * r,
                            Graphics.TOP | Graphics.HCENTER);
                }
            }
        }
        // The falling piece is hidden during the clear animation and always uses the plain block
        // image, offset by the piece position in cells.
        if (this.animPhase == 0) {
            for (int r = 0; r < 4; ++r) {
                for (int c = 0; c < 4; ++c) {
                    if (session.piece.grid[r][c] != 0) {
                        g.drawImage(this.blockImage, 8 + 15 * session.pieceX + 15 * c,
                                22 + 15 * session.pieceY + 15 * r, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(this.tileImages[session.piece.grid[r][c]],
                                8 + 15 * session.pieceX + 7 + 15 * c, 21 + 15 * session.pieceY + 4 + 15 * r,
                                Graphics.TOP | Graphics.HCENTER);
                    }
                }
            }
        }
    }

    /**
     * Animates up to four cleared rows; a nonzero fullRows entry gives the board row to draw.
     * While animTimer is above 4, a clip of height (8 - animTimer) * 3 uncovers the band: timer 7
     * shows 3 px and timer 5 shows 9 px. From 4 down to 0, the full band shows with "+gain" rising
     * 1 px per frame.
     */
    private void paintClearedRows(Graphics g) {
        for (int i = 0; i < 4; ++i) {
            if (session.fullRows[i] != 0) {
                if (this.animTimer > 4) {
                    g.setClip(9, 23 + 15 * session.fullRows[i], 117, (8 - this.animTimer) * 3);
                    g.setColor(11708533);
                    g.fillRect(9, 23 + 15 * session.fullRows[i], 117, 12);
                    // Band colour follows the row's gain with the same thresholds as the board
                    // tint: 450 gives red, 400 gives yellow.
                    if (session.scoreGains[i] >= 450) {
                        g.setColor(16711680);
                    } else if (session.scoreGains[i] >= 400) {
                        g.setColor(16776960);
                    } else {
                        g.setColor(16116939);
                    }
                    g.fillRect(9, 24 + 15 * session.fullRows[i], 117, 11);
                    MediaUtil.drawRightAligned(g, this.tileImages, 78,
                            25 + 15 * session.fullRows[i], 1, session.rowSums[i]);
                } else {
                    g.setColor(11708533);
                    g.fillRect(9, 23 + 15 * session.fullRows[i], 117, 12);
                    if (session.scoreGains[i] >= 450) {
                        g.setColor(16711680);
                    } else if (session.scoreGains[i] >= 400) {
                        g.setColor(16776960);
                    } else {
                        g.setColor(16116939);
                    }
                    g.fillRect(9, 24 + 15 * session.fullRows[i], 117, 11);
                    MediaUtil.drawRightAligned(g, this.tileImages, 78,
                            25 + 15 * session.fullRows[i], 1, session.rowSums[i]);
                    g.drawImage(this.plusImage, 90, 21 + 15 * session.fullRows[i] + this.animTimer,
                            Graphics.TOP | Graphics.LEFT);
                    MediaUtil.drawRightAligned(g, this.normalTileImages, 130,
                            21 + 15 * session.fullRows[i] + this.animTimer, 0, session.scoreGains[i]);
                    // A perfect gain of 500 adds two stars. Masking off the sign bit keeps the
                    // random value non-negative, so x stays between 90 and 139.
                    if (session.scoreGains[i] == 500) {
                        g.drawImage(this.starImage,
                                90 + (GameLoop.random.nextInt() & 0x7FFFFFFF) % 50,
                                21 + 15 * session.fullRows[i] + this.animTimer,
                                Graphics.BOTTOM | Graphics.LEFT);
                        g.drawImage(this.starImage,
                                90 + (GameLoop.random.nextInt() & 0x7FFFFFFF) % 50,
                                21 + 15 * session.fullRows[i] + this.animTimer + 10,
                                Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
        }
        // Restores the full-screen clip so later drawing is not cut to the band.
        g.setClip(0, 0, WD, HT);
        // A countdown starting at 8 gives nine animation frames. On the frame where the timer is
        // already 0, the phase returns to normal play and the game thread is woken.
        if (this.animTimer > 0) {
            --this.animTimer;
        } else {
            this.animPhase = 0;
            session.wake();
        }
    }

    /**
     * The instructions draw board tiles, so the whole game image set is loaded too. A failure to
     * load the example image is ignored.
     */
    private void loadExampleImage() {
        this.loadGameImages();
        try {
            this.exampleImage = Image.createImage("/graphics/exsample.png");
        } catch (IOException e) {
        }
        this.exampleLoaded = true;
    }

    /**
     * A tutorial driven by introStep. Text steps 0, 3, 6 and 8 redraw a boxed message without
     * changing introStep. Animated steps 1, 2, 4, 5 and 7 count loadProgress down once per paint
     * and advance introStep when it runs out.
     */
    public final void paintInstructions(Graphics g) {
        if (!this.exampleLoaded) {
            this.loadExampleImage();
        }
        g.drawImage(this.gameBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(this.exampleImage, 168, 21, Graphics.TOP | Graphics.RIGHT);
        if (introStep == 0) {
            g.setColor(0);
            g.fillRect(17, 47, 142, 93);
            g.setColor(16777215);
            g.drawRect(17, 47, 142, 93);
            textPanel.wrap("", "Place tiles such that sum of the numbers on each row are equal to or as close to the number on the right.", 24);
            textPanel.drawLines(g, 43, 6, 12, this.selectedImage, this.selectedImage);
            for (int i = 0; i < 8; ++i) {
                g.drawImage(this.blockImage, 7 + 15 * i, 186, Graphics.TOP | Graphics.LEFT);
                g.drawImage(this.tileImages[i + 1], 15 + 15 * i, 190, Graphics.TOP | Graphics.HCENTER);
            }
            g.setColor(16711680);
            // Outlines the bottom row strip, as wide as the example image, to point at the row
            // being explained.
            g.drawRect(168 - this.exampleImage.getWidth(), 186, this.exampleImage.getWidth(), 15);
            return;
        }
        if (introStep == 1) {
            for (int i = 0; i < 8; ++i) {
                g.drawImage(this.blockImage, 7 + 15 * i, 186, Graphics.TOP | Graphics.LEFT);
                if (i < 8) {
                    g.drawImage(this.tileImages[i + 1], 15 + 15 * i, 190, Graphics.TOP | Graphics.HCENTER);
                }
            }
            // Repeats the row-clear animation for a full row of 1 to 8: sum 36 with a gain of 500
            // and stars.
            if (loadProgress > 4) {
                g.setClip(9, 188, 117, (8 - loadProgress) * 3);
                g.setColor(11708533);
                g.fillRect(9, 188, 117, 12);
                g.setColor(16116939);
                g.fillRect(9, 189, 117, 11);
                MediaUtil.drawRightAligned(g, this.tileImages, 78, 190, 1, 36);
            } else {
                g.setColor(11708533);
                g.fillRect(9, 188, 117, 12);
                g.setColor(16116939);
                g.fillRect(9, 189, 117, 11);
                MediaUtil.drawRightAligned(g, this.tileImages, 78, 190, 1, 36);
                g.drawImage(this.plusImage, 90, 186 + loadProgress, Graphics.TOP | Graphics.LEFT);
                MediaUtil.drawRightAligned(g, this.normalTileImages, 130, 186 + loadProgress, 0, 500);
                g.drawImage(this.starImage, 90 + (GameLoop.random.nextInt() & 0x7FFFFFFF) % 50,
                        186 + loadProgress, Graphics.BOTTOM | Graphics.LEFT);
                g.drawImage(this.starImage, 90 + (GameLoop.random.nextInt() & 0x7FFFFFFF) % 50,
                        186 + loadProgress + 13, Graphics.TOP | Graphics.LEFT);
            }
            if (loadProgress > 1) {
                --loadProgress;
            } else {
                // Resets the countdown to 10 for the falling tile in step 2.
                loadProgress = 10;
                ++introStep;
            }
            return;
        }
        if (introStep == 2) {
            for (int i = 0; i < 7; ++i) {
                g.drawImage(this.blockImage, 7 + 15 * i, 186, Graphics.TOP | Graphics.LEFT);
                g.drawImage(this.tileImages[i + 1], 15 + 15 * i, 190, Graphics.TOP | Graphics.HCENTER);
            }
            // The dropped tile falls 15 px per frame. loadProgress 10 puts it at y 51, and
            // loadProgress 1 at y 186, the bottom row.
            g.drawImage(this.blockImage, 112, 21 + 15 * (12 - loadProgress),
                    Graphics.TOP | Graphics.LEFT);
            g.drawImage(this.tileImages[1], 120, 25 + 15 * (12 - loadProgress),
                    Graphics.TOP | Graphics.HCENTER);
            if (loadProgress > 1) {
                --loadProgress;
            } else {
                // Drops loadProgress to 0 while advancing, unlike steps 1 and 4, which reset it to
                // 10.
                --loadProgress;
                ++introStep;
            }
            return;
        }
        if (introStep == 3) {
            g.setColor(0);
            g.fillRect(17, 47, 142, 93);
            g.setColor(16777215);
            g.drawRect(17, 47, 142, 93);
            textPanel.wrap("", "When the sum of the numbers is within 20% of the target number, the row will turn YELLOW", 24);
            textPanel.drawLines(g, 43, 6, 12, this.selectedImage, this.selectedImage);
            // Yellow example row: tiles 1 to 7 plus a 1, summing to 29.
            for (int i = 0; i < 8; ++i) {
                g.drawImage(this.yellowBlockImage, 7 + 15 * i, 186, Graphics.TOP | Graphics.LEFT);
                if (i < 7) {
                    g.drawImage(this.tileImages[i + 1], 15 + 15 * i, 190, Graphics.TOP | Graphics.HCENTER);
                } else {
                    g.drawImage(this.tileImages[1], 15 + 15 * i, 190, Graphics.TOP | Graphics.HCENTER);
                }
            }
            return;
        }
        if (introStep == 4) {
            for (int i = 0; i < 8; ++i) {
                g.drawImage(this.yellowBlockImage, 7 + 15 * i, 186, Graphics.TOP | Graphics.LEFT);
                if (i < 7) {
                    g.drawImage(this.tileImages[i + 1], 15 + 15 * i, 190, Graphics.TOP | Graphics.HCENTER);
                } else {
                    g.drawImage(this.tileImages[1], 15 + 15 * i, 190, Graphics.TOP | Graphics.HCENTER);
                }
            }
            // Same reveal-then-rise animation as step 1, with a yellow band, sum 29 and a gain of
            // 400.
            if (loadProgress > 4) {
                g.setClip(9, 188, 117, (8 - loadProgress) * 3);
                g.setColor(11708533);
                g.fillRect(9, 188, 117, 12);
                g.setColor(16776960);
                g.fillRect(9, 189, 117, 11);
                MediaUtil.drawRightAligned(g, this.tileImages, 78, 190, 1, 29);
            } else {
                g.setColor(11708533);
                g.fillRect(9, 188, 117, 12);
                g.setColor(16776960);
                g.fillRect(9, 189, 117, 11);
                MediaUtil.drawRightAligned(g, this.tileImages, 78, 190, 1, 29);
                g.drawImage(this.plusImage, 90, 186 + loadProgress, Graphics.TOP | Graphics.LEFT);
                MediaUtil.drawRightAligned(g, this.normalTileImages, 130, 186 + loadProgress, 0, 400);
            }
            if (loadProgress > 1) {
                --loadProgress;
            } else {
                loadProgress = 10;
                ++introStep;
            }
            return;
        }
        if (introStep == 5) {
            for (int i = 0; i < 7; ++i) {
                g.drawImage(this.blockImage, 7 + 15 * i, 186, Graphics.TOP | Graphics.LEFT);
                g.drawImage(this.tileImages[i + 1], 15 + 15 * i, 190, Graphics.TOP | Graphics.HCENTER);
            }
            g.drawImage(this.blockImage, 112, 21 + 15 * (12 - loadProgress),
                    Graphics.TOP | Graphics.LEFT);
            // Here tile 8 falls into the last slot, turning the 29 row into the 36 row used in
            // steps 6 and 7.
            g.drawImage(this.tileImages[8], 120, 25 + 15 * (12 - loadProgress),
                    Graphics.TOP | Graphics.HCENTER);
            if (loadProgress > 1) {
                --loadProgress;
            } else {
                --loadProgress;
                ++introStep;
            }
            return;
        }
        if (introStep == 6) {
            g.setColor(0);
            g.fillRect(17, 47, 142, 93);
            g.setColor(16777215);
            g.drawRect(17, 47, 142, 93);
            textPanel.wrap("", "When the sum of the numbers is within 10% of the target number, the row will turn RED", 24);
            textPanel.drawLines(g, 43, 6, 12, this.selectedImage, this.selectedImage);
            for (int i = 0; i < 8; ++i) {
                g.drawImage(this.redBlockImage, 7 + 15 * i, 186, Graphics.TOP | Graphics.LEFT);
                g.drawImage(this.tileImages[i + 1], 15 + 15 * i, 190, Graphics.TOP | Graphics.HCENTER);
            }
            return;
        }
        if (introStep == 7) {
            for (int i = 0; i < 8; ++i) {
                g.drawImage(this.redBlockImage, 7 + 15 * i, 186, Graphics.TOP | Graphics.LEFT);
                g.drawImage(this.tileImages[i + 1], 15 + 15 * i, 190, Graphics.TOP | Graphics.HCENTER);
            }
            // Red version of the animation: sum 36, gain 500 and stars.
            if (loadProgress > 4) {
                g.setClip(9, 188, 117, (8 - loadProgress) * 3);
                g.setColor(11708533);
                g.fillRect(9, 188, 117, 12);
                g.setColor(16711680);
                g.fillRect(9, 189, 117, 11);
                MediaUtil.drawRightAligned(g, this.tileImages, 78, 190, 1, 36);
            } else {
                g.setColor(11708533);
                g.fillRect(9, 188, 117, 12);
                g.setColor(16711680);
                g.fillRect(9, 189, 117, 11);
                MediaUtil.drawRightAligned(g, this.tileImages, 78, 190, 1, 36);
                g.drawImage(this.plusImage, 90, 186 + loadProgress, Graphics.TOP | Graphics.LEFT);
                MediaUtil.drawRightAligned(g, this.normalTileImages, 130, 186 + loadProgress, 0, 500);
                g.drawImage(this.starImage, 90 + (GameLoop.random.nextInt() & 0x7FFFFFFF) % 50,
                        186 + loadProgress, Graphics.BOTTOM | Graphics.LEFT);
                g.drawImage(this.starImage, 90 + (GameLoop.random.nextInt() & 0x7FFFFFFF) % 50,
                        186 + loadProgress + 13, Graphics.TOP | Graphics.LEFT);
            }
            if (loadProgress > 1) {
                --loadProgress;
            } else {
                --loadProgress;
                ++introStep;
            }
            return;
        }
        if (introStep == 8) {
            g.setColor(0);
            g.fillRect(17, 47, 142, 93);
            g.setColor(16777215);
            g.drawRect(17, 47, 142, 93);
            textPanel.wrap("", "Make sure the sum is as close to the target number for a high score. The closer you are to the target number, the higher your score.", 24);
            textPanel.drawLines(g, 43, 6, 12, this.selectedImage, this.selectedImage);
            return;
        }
    }

    /**
     * Leaves the instructions by freeing game images, stopping and closing the music player, and
     * dropping the example image. A MediaException from stop is printed, and close still runs.
     * Setting music to null prevents a second close.
     */
    protected final void endInstructions() {
        this.unloadGameImages();
        if (music != null) {
            try {
                music.stop();
            } catch (MediaException e) {
                e.printStackTrace();
            }
            music.close();
            music = null;
        }
        this.exampleImage = null;
        this.exampleLoaded = false;
    }

    /**
     * Loads the menu set if needed, then draws the background, the figure, the title and the final
     * score. The score is centred at y 104 using the score digit images.
     */
    protected final void paintConfirm(Graphics g) {
        if (!this.menuLoaded) {
            this.loadMenuImages();
        }
        this.paintBackground(g);
        g.drawImage(this.manImage, -25, 253, Graphics.BOTTOM | Graphics.LEFT);
        WrappedText.drawTitle(g, "ScoreCard", 88, 84, this.headerFont);
        MediaUtil.drawCentered(g, this.scoreImages, 104, 1, score);
    }
}
