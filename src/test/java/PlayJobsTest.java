/*
 * Plays whole games in MicroEmulator through GameDriver. The tests move and turn pieces, pause,
 * use the pause menu, play to game over and save a score. They read the session's piece and the
 * GameScreen and DimSum_N60 statics by reflection. The last test writes to the score form directly
 * and reloads the top five from the record store through ScoreSubmitForm. Each test starts a fresh
 * game, and close destroys it afterwards.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Test;

/** Playing a game, pausing it and saving the score, in MicroEmulator. */
public class PlayJobsTest {
    private GameDriver game;

    @After
    public void close() {
        if (game != null) {
            game.close();
        }
    }

    private int phase() {
        // phase packs the layout into its low four bits and the rotation into the bits above them.
        return (Integer) GameDriver.get(GameDriver.get(game.session(), "piece"), "phase");
    }

    @Test
    public void piecesMoveTurnAndDropUntilTheGameEndsOnTheScoreCard() {
        game = GameDriver.atMenu();
        game.startGame();
        Object session = game.session();
        // A new piece starts at x 3. One LEFT takes it to 2, and two RIGHTs take it to 4.
        assertEquals(3, GameDriver.get(session, "pieceX"));
        game.press(GameDriver.LEFT);
        assertEquals(2, GameDriver.get(session, "pieceX"));
        game.press(GameDriver.RIGHT, GameDriver.RIGHT);
        assertEquals(4, GameDriver.get(session, "pieceX"));
        int layout = phase() & 0xF;
        game.press(GameDriver.FIRE);
        // One FIRE turns the piece once. For a layout with a single rotation, such as O, 1 % 1 =
        // 0, so its rotation stays 0.
        assertEquals(1 % ShapeTable.rotationCount((byte) layout), phase() >> 4);

        game.playToGameOver();
        assertTrue((Boolean) game.get("GameScreen", "gameOver"));
    }

    @Test
    public void softKeysPauseAndThePauseMenuContinuesOrEndsTheGame() {
        game = GameDriver.atMenu();
        game.startGame();
        Object piece = GameDriver.get(game.session(), "piece");
        // The right soft key toggles paused without leaving the playing state.
        game.press(GameDriver.RIGHT_SOFT);
        assertTrue((Boolean) game.get("GameScreen", "paused"));
        game.press(GameDriver.RIGHT_SOFT);
        assertFalse((Boolean) game.get("GameScreen", "paused"));

        game.press(GameDriver.LEFT_SOFT);
        assertEquals(GameDriver.PAUSE, game.state());
        // DOWN then FIRE picks the pause menu's second item, Continue. The same piece object is
        // still in play afterwards.
        game.press(GameDriver.DOWN, GameDriver.FIRE);
        assertEquals("Continue", GameDriver.PLAYING, game.state());
        assertFalse((Boolean) game.get("GameScreen", "paused"));
        assertSame(piece, GameDriver.get(game.session(), "piece"));

        // UP moves from Continue to the item above it, and picking that item ends the game on the
        // submit score screen.
        game.press(GameDriver.LEFT_SOFT, GameDriver.UP, GameDriver.FIRE);
        assertEquals("Save Game And Exit", GameDriver.SUBMIT_SCORE, game.state());
        assertTrue((Boolean) game.get("GameScreen", "gameOver"));
    }

    private Form scoreForm(int score) {
        game.startGame();
        game.playToGameOver();
        // Once the game is over, the score is overwritten so that the form receives the chosen
        // value. FIRE and then the right soft key lead to the form.
        game.set("GameScreen", "score", score);
        game.press(GameDriver.FIRE, GameDriver.RIGHT_SOFT);
        return (Form) game.current();
    }

    @Test
    public void theScoreIsSavedIntoTheTopFive() {
        game = GameDriver.atMenu();
        Form form = scoreForm(1234);
        game.command(form, "OK");
        // If OK is pressed with empty fields, an alert is shown. Cancel then returns to the menu
        // without saving anything.
        assertEquals("Name and email can not be null", ((Alert) game.current()).getString());
        game.command(form, "Cancel");
        assertEquals(GameDriver.START, game.state());
        assertEquals(0, ((int[]) game.get("DimSum_N60", "numbers"))[0]);

        form = scoreForm(1234);
        ((TextField) form.get(0)).setString("Ann Lee");
        ((TextField) form.get(1)).setString("ann@example.org");
        game.command(form, "OK");
        assertSame(game.canvas, game.current());
        assertEquals(GameDriver.START, game.state());
        assertEquals("Ann Lee", ((String[]) game.get("DimSum_N60", "names"))[0]);
        assertEquals(1234, ((int[]) game.get("DimSum_N60", "numbers"))[0]);
    }

    @Test
    public void theTopFiveKeepsTheHighestScoresInOrderAndReadsThemBackFromTheRecordStore() {
        game = GameDriver.atMenu();
        // Uses the canvas's score form directly, with no game played. setScore is called
        // reflectively to give it each score in turn.
        Form form = (Form) GameDriver.get(game.canvas, "scoreForm");
        ((TextField) form.get(1)).setString("x@example.org");
        for (String entry : new String[] {"a 300", "b 500", "c 100"}) {
            GameDriver.call(form, "setScore", false, Integer.parseInt(entry.substring(2)));
            ((TextField) form.get(0)).setString(entry.substring(0, 1));
            game.command(form, "OK");
        }
        // The three entries go in sorted high to low, and the last two defaults, D and E, fill the
        // remaining slots with 0.
        String[] names = {"b", "a", "c", "D", "E"};
        int[] numbers = {500, 300, 100, 0, 0};
        assertArrayEquals(names, (String[]) game.get("DimSum_N60", "names"));
        assertArrayEquals(numbers, (int[]) game.get("DimSum_N60", "numbers"));

        // Clears both arrays and scoreData, so the check below only passes if loadScores and
        // loadSettings rebuild the top five from the stored record.
        game.set("DimSum_N60", "names", new String[5]);
        game.set("DimSum_N60", "numbers", new int[5]);
        game.set("ScoreSubmitForm", "scoreData", null);
        GameDriver.call(game.gameClass("ScoreSubmitForm"), "loadScores");
        GameDriver.call(game.gameClass("DimSum_N60"), "loadSettings", game.get("ScoreSubmitForm", "scoreData"));
        assertArrayEquals(names, (String[]) game.get("DimSum_N60", "names"));
        assertArrayEquals(numbers, (int[]) game.get("DimSum_N60", "numbers"));
    }
}
