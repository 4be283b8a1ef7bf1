/*
 * Downloads a top-ten list over HTTP, parses its "~~"-separated name and score fields into scores,
 * and lists them on this form. fetchScores reads the whole body into rawData, then calls
 * parseScores. On any failure it returns to the menu, shows the error alert and empties the form.
 * The Back command is added only after parsing and removed when used, so each fetch starts without
 * it.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class GlobalScoreForm
extends Form
implements CommandListener {
    /**
     * Up to 11 rows of name and score pairs, filled by parseScores.
     */
    private String[][] scores;
    private String rawData;
    private Command backCommand;
    private Alert connectionError;
    HttpConnection connection;
    DimSum_N60 game;

    public GlobalScoreForm(DimSum_N60 midlet) {
        super("Global Scorecard");
        this.game = midlet;
        this.backCommand = new Command("Back", Command.BACK, 1);
        this.connectionError = new Alert("Connection Error");
        this.connectionError.setString("Couldn't retrieve data from the server.");
        this.connectionError.setType(AlertType.ERROR);
        this.connectionError.setTimeout(3000);
        this.setCommandListener(this);
    }

    public final void fetchScores() {
        int length;
        this.append("Please wait while retrieving online scores...");
        InputStream is = null;
        try {
            int i = 0;
            this.scores = new String[11][2];
            this.rawData = "";
            this.connection = (HttpConnection)Connector.open("http://scores.example/backend/globalhighscore.asp?game=Block_Drop&series=N60&country=southafrica&top=10");
            is = this.connection.openInputStream();
            // getLength is -1 when the server sends no length, which selects the byte-by-byte read
            // below.
            length = (int)this.connection.getLength();
            // A non-200 status takes the same error path as a network failure.
            if (this.connection.getResponseCode() != HttpConnection.HTTP_OK) {
                throw new IOException();
            }
            if (length > 0) {
                byte[] data = new byte[length];
                new DataInputStream(is).readFully(data);
                int i2 = 0;
                while (i2 < data.length) {
                    // Each byte becomes one char, so the text is read one byte per character.
                    this.rawData = this.rawData + (char)data[i2];
                    ++i2;
                }
            } else {
                while ((i = is.read()) != -1) {
                    this.rawData = this.rawData + (char)i;
                }
            }
            this.parseScores();
        }
        catch (Exception e) {
            this.game.showMenu();
            // After the caller's pending setCurrent(this), which would otherwise replace the alert
            Display.getDisplay(this.game).callSerially(new Runnable() {
                public void run() {
                    Display.getDisplay(game).setCurrent(connectionError, game.canvas);
                }
            });
            // Emptying the form removes the waiting message so the next fetch starts clean.
            while (this.size() > 0) {
                this.delete(this.size() - 1);
            }
            e.printStackTrace();
        }
        finally {
            try {
                // The stream and connection are closed on both paths and the connection field is
                // reset.
                if (is != null) {
                    is.close();
                }
                this.connection.close();
                this.connection = null;
                System.gc();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void parseScores() {
        try {
            int row = 0;
            int column = 0;
            // Removes the waiting message appended by fetchScores.
            this.delete(0);
            this.scores[0][0] = "";
            // Fields are separated by "~~": name, score, name, score, ...
            int i = 0;
            while (i < this.rawData.length()) {
                // Example: x~~5~~y~~3 gives rows {x,5} and {y,3}; the second tilde is skipped by
                // the extra increment.
                if (this.rawData.charAt(i) == '~' && this.rawData.charAt(i + 1) == '~') {
                    if (column == 1) {
                        ++row;
                        column = 0;
                    } else {
                        ++column;
                    }
                    this.scores[row][column] = "";
                    ++i;
                } else {
                    this.scores[row][column] = this.scores[row][column] + this.rawData.charAt(i);
                }
                ++i;
            }
            while (this.size() > 0) {
                this.delete(this.size() - 1);
            }
            this.append("Top 10 scores\n");
            for (int rank = 0; rank < 10; ++rank) {
                // A name that is empty or the text null produces a placeholder line instead of a
                // ranked entry.
                if (this.scores[rank][0].length() != 0 && !this.scores[rank][0].equals("null")) {
                    this.append((rank + 1) + ". " + this.scores[rank][0] + " - " + this.scores[rank][1] + "\n");
                } else if (this.scores[rank][0].length() == 0 || this.scores[rank][0].equals("null")) {
                    this.append("No player played");
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // Added outside the try so the form can always be left even if parsing fails.
        this.addCommand(this.backCommand);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == this.backCommand) {
            try {
                System.gc();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            this.game.showMenu();
            Display.getDisplay(this.game).setCurrent(this.game.canvas);
            while (this.size() > 0) {
                this.delete(this.size() - 1);
            }
            // Removed so it is added again only by the next parseScores.
            this.removeCommand(this.backCommand);
        }
    }
}
