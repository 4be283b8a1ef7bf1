import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.Scanner;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Global Scorecard and the online score submission, against the stand-in score server
 * (stubs/scores), which the emulator's HTTP reaches through the proxy setting.
 */
public class OnlineJobsTest {
    private static Process server;
    private static int port;
    private GameDriver game;

    /**
     * Binding port 0 gets an unused port from the system, and the socket is closed again before
     * the port number is returned.
     */
    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        port = freePort();
        // This runs the server's single source file with the same Java as the tests, on the chosen
        // port, and writes its output to target/score-server.log.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/scores/ScoreServer.java",
                String.valueOf(port)).redirectErrorStream(true)
                .redirectOutput(new File("target/score-server.log")).start();
        // Retries a connection every 100 ms until the server accepts one. It fails after 30
        // seconds, or as soon as the process has died.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                break;
            } catch (Exception notYet) {
                assertTrue("the score server starts", System.currentTimeMillis() < end && server.isAlive());
                Thread.sleep(100);
            }
        }
        // Only the host is set here, since each test chooses the port.
        System.setProperty("http.proxyHost", "127.0.0.1");
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    @After
    public void close() {
        if (game != null) {
            game.close();
        }
    }

    /** Points the game's HTTP at the stand-in, or at a port where nothing answers. */
    private static void serverUp(boolean up) throws Exception {
        // A port just freed by freePort normally has no listener, so the game's requests fail to
        // connect.
        System.setProperty("http.proxyPort", String.valueOf(up ? port : freePort()));
    }

    private static String globalScores() throws Exception {
        try (InputStream in = new URL("http://127.0.0.1:" + port
                + "/backend/globalhighscore.asp?game=Block_Drop&series=N60&country=southafrica&top=10").openStream()) {
            // The \A delimiter matches only at the start of the input, so next() returns the whole
            // body as one token.
            return new Scanner(in, "ISO-8859-1").useDelimiter("\\A").next();
        }
    }

    /** Plays a game and ends it with the pause menu's "Save Game And Exit", on the submit score screen. */
    static void endGame(GameDriver game, int score) {
        game.startGame();
        // The left soft key opens the pause menu, and FIRE picks its first item. Only after state
        // 9 is reached is the score overwritten, so the submit score screen works with the given
        // score.
        game.press(GameDriver.LEFT_SOFT, GameDriver.FIRE);
        assertEquals(GameDriver.SUBMIT_SCORE, game.state());
        game.set("GameScreen", "score", score);
    }

    /** Ends a game and answers the submit score screen's "Yes" up to the form. */
    static Form submitForm(GameDriver game, int score) {
        endGame(game, score);
        game.press(GameDriver.LEFT_SOFT);
        assertEquals(GameDriver.COUNTRY, game.state());
        // The country step moves right, then down, then confirms. The form that follows is the
        // screen now shown.
        game.press(GameDriver.RIGHT, GameDriver.DOWN, GameDriver.FIRE);
        return (Form) game.current();
    }

    /**
     * Field 0 of the form is the name and field 1 is the email.
     */
    static void fill(Form form, String name, String email) {
        ((TextField) form.get(0)).setString(name);
        ((TextField) form.get(1)).setString(email);
    }

    @Test
    public void theGlobalScorecardListsTheServersTopTen() throws Exception {
        serverUp(true);
        // Submitting a high score straight to the server fixes the first row of the list.
        new URL("http://127.0.0.1:" + port + "/backend/scoresubmission.asp?name=Zed&score=90001").openStream().close();
        game = GameDriver.atMenu();
        game.choose(4);
        // The right soft key leaves the scorecard screen without fetching anything.
        game.press(GameDriver.RIGHT_SOFT);
        assertEquals("Back at once", GameDriver.START, game.state());
        game.press(GameDriver.FIRE, GameDriver.LEFT_SOFT);
        Form form = (Form) game.current();
        // The form holds a heading and ten rows. A row with no score reads No player played.
        assertEquals(11, form.size());
        assertEquals("Top 10 scores\n", ((StringItem) form.get(0)).getText());
        assertEquals("1. Zed - 90001\n", ((StringItem) form.get(1)).getText());
        assertEquals("No player played", ((StringItem) form.get(10)).getText());
        game.command(form, "Back");
        assertSame(game.canvas, game.current());
        assertEquals(GameDriver.START, game.state());
    }

    @Test
    public void theGlobalScorecardAlertsWhenTheServerCantBeReached() throws Exception {
        serverUp(false);
        game = GameDriver.atMenu();
        game.choose(4);
        game.press(GameDriver.LEFT_SOFT);
        // The alert appears while the canvas state stays at the menu. The wait at the end lets the
        // alert time out before close.
        assertEquals("Couldn't retrieve data from the server.", ((Alert) game.current()).getString());
        assertEquals(GameDriver.START, game.state());
        game.waitFor(() -> game.current() == game.canvas, "the alert's end");
    }

    @Test
    public void theGlobalScorecardReadsAWholeAnswerThatArrivesInParts() throws Exception {
        try (ServerSocket slow = new ServerSocket(0)) {
            // This points the game's HTTP at a raw socket that answers once, so the body can be
            // split by hand.
            System.setProperty("http.proxyPort", String.valueOf(slow.getLocalPort()));
            new Thread(() -> answerInTwoParts(slow)).start();
            game = GameDriver.atMenu();
            game.choose(4);
            game.press(GameDriver.LEFT_SOFT);
            Form form = (Form) game.current();
            assertEquals(11, form.size());
            // The pair J~~1~~ is the tenth and arrives only in the second part, so this row shows
            // the game read the whole stated length and not only the first part.
            assertEquals("10. J - 1\n", ((StringItem) form.get(10)).getText());
        }
    }

    /** Answers one request with its length given and its body in two parts, half a second apart. */
    private static void answerInTwoParts(ServerSocket server) {
        String first = "A~~10~~B~~9~~C~~8~~D~~7~~E~~6~~", second = "F~~5~~G~~4~~H~~3~~I~~2~~J~~1~~";
        try (Socket socket = server.accept()) {
            BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            // Reads the request's lines until the blank line that ends its headers.
            while (!request.readLine().isEmpty()) {
                // the request's lines
            }
            OutputStream out = socket.getOutputStream();
            // Content-Length covers both parts. The second part follows half a second later, and
            // closing the socket ends the answer.
            out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + (first.length() + second.length())
                    + "\r\nConnection: close\r\n\r\n" + first).getBytes("ISO-8859-1"));
            out.flush();
            Thread.sleep(500);
            out.write(second.getBytes("ISO-8859-1"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aScoreSubmittedOnlineReachesTheServerAndTheTopFive() throws Exception {
        serverUp(true);
        game = GameDriver.atMenu();
        Form form = submitForm(game, 4321);
        fill(form, "Ann Lee", "ann@example.org");
        game.command(form, "OK");
        assertSame(game.canvas, game.current());
        assertEquals(GameDriver.START, game.state());
        assertEquals("Bangladesh", GameDriver.get(game.midlet, "playerCountry"));
        // The server stores the name with its space turned into an underscore, and the score
        // follows after ~~.
        assertTrue(globalScores().contains("Ann_Lee~~4321~~"));
        // Besides the online submission, the score is also placed in the local top five at slot 0.
        assertEquals(4321, ((int[]) game.get("DimSum_N60", "numbers"))[0]);
    }

    @Test
    public void aFailedSubmissionSaysSoAndKeepsTheScoreLocally() throws Exception {
        serverUp(false);
        game = GameDriver.atMenu();
        Form form = submitForm(game, 2468);
        fill(form, "Bo", "bo@example.org");
        game.command(form, "OK");
        // When the submission fails, the form stays shown with a Connection Failed line added, but
        // the name and score are still saved locally.
        assertSame(form, game.current());
        assertEquals("Connection Failed\n", ((StringItem) form.get(form.size() - 1)).getText());
        assertEquals("Bo", ((String[]) game.get("DimSum_N60", "names"))[0]);
        assertEquals(2468, ((int[]) game.get("DimSum_N60", "numbers"))[0]);
    }

    @Test
    public void theScoreFormShowsItsFieldsAgainAfterEachSubmission() throws Exception {
        serverUp(true);
        game = GameDriver.atMenu();
        Form form = submitForm(game, 3000);
        fill(form, "Cy", "cy@example.org");
        game.command(form, "OK");
        endGame(game, 1500);
        // From the submit score screen, the right soft key goes straight to the form and skips the
        // country step.
        game.press(GameDriver.RIGHT_SOFT);
        assertFields(form);
        game.command(form, "OK");
        // 1500 lands in slot 1 because the 3000 submitted before it stays ahead.
        assertEquals("saved", 1500, ((int[]) game.get("DimSum_N60", "numbers"))[1]);

        serverUp(false);
        // The returned form is the same object as form, which assertFields checks with assertSame,
        // so the test keeps using form.
        submitForm(game, 700);
        game.command(form, "OK");
        assertEquals("Connection Failed\n", ((StringItem) form.get(form.size() - 1)).getText());
        game.command(form, "Cancel");
        serverUp(true);
        submitForm(game, 800);
        // After Cancel, the next submission shows only the two fields again, and the Connection
        // Failed line is gone.
        assertFields(form);
        game.command(form, "OK");
        assertTrue("submitted", globalScores().contains("Cy~~800~~"));
    }

    /**
     * The form must be shown with only its two fields, still holding the name and email entered
     * earlier.
     */
    private void assertFields(Form form) {
        assertSame(form, game.current());
        assertEquals(2, form.size());
        assertEquals("Cy", ((TextField) form.get(0)).getString());
        assertEquals("cy@example.org", ((TextField) form.get(1)).getString());
    }
}
