/*
 * Plays the main menu's items through GameDriver by key presses in MicroEmulator. Each test reads
 * canvas fields by reflection, such as screenState, mainMenuSelection, introStep and music. Each
 * test gets a fresh game, either a GameDriver or atMenu, and close destroys it afterwards.
 * exitDestroysTheMidlet relies on GameDriver.close tolerating a MIDlet that has already ended.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** The jobs of the main menu, played in MicroEmulator. */
public class MenuJobsTest {
    private GameDriver game;

    @After
    public void close() {
        if (game != null) {
            game.close();
        }
    }

    @Test
    public void startShowsTheLoadingBarThenTheIntroThenTheMenu() {
        game = new GameDriver();
        // The constructor returns while the loading bar is still shown, as state 8.
        assertEquals("loading", 8, game.state());
        game.waitFor(() -> game.state() == 7, "the intro screen");
        assertNotNull("intro music", GameDriver.get(game.canvas, "music"));
        game.press(GameDriver.FIRE);
        assertEquals(GameDriver.START, game.state());
        assertNull("intro music closed", GameDriver.get(game.canvas, "music"));
    }

    @Test
    public void menuSelectionWrapsAtBothEndsAndFireActivatesIt() {
        game = GameDriver.atMenu();
        // From item 0, UP wraps to item 6, the last one, and DOWN wraps back to 0.
        game.press(GameDriver.UP);
        assertEquals(6, GameDriver.get(game.canvas, "mainMenuSelection"));
        game.press(GameDriver.DOWN);
        assertEquals(0, GameDriver.get(game.canvas, "mainMenuSelection"));
        game.press(GameDriver.FIRE);
        // FIRE on the first item stops at state 3, the game's description. This is why startGame
        // presses FIRE a second time.
        assertEquals("the game's description", 3, game.state());
    }

    @Test
    public void instructionsRunEightStepsAndReturnToTheMenu() {
        game = GameDriver.atMenu();
        game.choose(1);
        assertEquals(GameDriver.TUTORIAL, game.state());
        for (int step : new int[] {0, 3, 6, 8}) {
            // Before each FIRE, the test waits for introStep to reach the step and for
            // loadProgress to drop back to 0. After the fourth press, at step 8, the tutorial
            // returns to the menu and introStep resets to 0.
            game.waitFor(() -> (Integer) GameDriver.get(game.canvas, "introStep") == step
                    && (Integer) GameDriver.get(game.canvas, "loadProgress") == 0, "step " + step);
            assertEquals(GameDriver.TUTORIAL, game.state());
            game.press(GameDriver.FIRE);
        }
        assertEquals(GameDriver.START, game.state());
        assertEquals(0, GameDriver.get(game.canvas, "introStep"));
    }

    @Test
    public void soundOffFlipsTheLabelAndStartsNoEffect() {
        game = GameDriver.atMenu();
        game.choose(2);
        assertFalse((Boolean) game.get("GameScreen", "soundEnabled"));
        assertEquals("sound ON", ((String[]) GameDriver.get(game.canvas, "startMenuItems"))[2]);
        // UP moves to the instructions item and the first FIRE opens them. The second FIRE
        // advances introStep to 1, and music stays null because the sound is off.
        game.press(GameDriver.UP, GameDriver.FIRE, GameDriver.FIRE);
        assertEquals(1, GameDriver.get(game.canvas, "introStep"));
        assertNull("no effect while the sound is off", GameDriver.get(game.canvas, "music"));
        game.waitFor(() -> (Integer) GameDriver.get(game.canvas, "introStep") == 3, "the third step");
        game.press(GameDriver.FIRE);
        assertNull(GameDriver.get(game.canvas, "music"));
    }

    @Test
    public void topScoreShowsTheFiveStoredScores() {
        game = GameDriver.atMenu();
        game.choose(3);
        assertEquals(GameDriver.TOP_SCORE, game.state());
        // The test expects the default top five: names A to E and five zero scores.
        assertArrayEquals(new String[] {"A", "B", "C", "D", "E"}, (String[]) game.get("DimSum_N60", "names"));
        assertArrayEquals(new int[5], (int[]) game.get("DimSum_N60", "numbers"));
        game.press(GameDriver.FIRE);
        assertEquals(GameDriver.START, game.state());
    }

    @Test
    public void aboutReturnsWithFire() {
        game = GameDriver.atMenu();
        game.choose(5);
        assertEquals(GameDriver.ABOUT, game.state());
        game.press(GameDriver.FIRE);
        assertEquals(GameDriver.START, game.state());
    }

    @Test
    public void exitDestroysTheMidlet() {
        game = GameDriver.atMenu();
        game.choose(6);
        // Choosing exit ends the MIDlet, so the emulator's current MIDlet is no longer this one.
        assertNotSame(game.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
