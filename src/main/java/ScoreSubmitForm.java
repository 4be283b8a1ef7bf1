/*
 * Collects a player name and email and records the score locally, and for online scores also sends
 * it to a server. setScore prepares the form for each score, and commandAction validates input and
 * picks the path. insertScore folds the score into the five-entry table held in DimSum_N60, and
 * the result is serialized into scoreData and written as record 1. loadScores reads that record
 * back, creating a default one in an empty store, and must run before saveScores so record 1
 * exists.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class ScoreSubmitForm
extends Form
implements CommandListener {
    DimSum_N60 game;
    /**
     * Whether OK submits online as well as saving locally.
     */
    boolean online;
    /**
     * Set once the score is stored locally, so a retried online submission does not insert it
     * again.
     */
    boolean saved;
    int score;
    HttpConnection connection;
    /**
     * Open only inside loadScores and saveScores; closeStore closes it and clears the field.
     */
    static RecordStore store;
    /**
     * Serialized high-score table plus the player's name, email and country, with fields split by
     * distinct punctuation marks.
     */
    public static String scoreData;
    TextField nameField;
    TextField emailField;
    Command cancelCommand;
    Command okCommand;

    public ScoreSubmitForm(DimSum_N60 midlet) {
        super("Submit Your Score");
        this.game = midlet;
        this.okCommand = new Command("OK", Command.SCREEN, 1);
        this.cancelCommand = new Command("Cancel", Command.CANCEL, 1);
        this.nameField = new TextField("Your name:", "", 15, TextField.ANY);
        this.emailField = new TextField("Email:", "", 30, TextField.ANY);
        this.nameField.setString(midlet.playerName);
        this.emailField.setString(midlet.playerEmail);
        this.addCommand(this.okCommand);
        this.addCommand(this.cancelCommand);
        this.append(this.nameField);
        this.append(this.emailField);
        this.setCommandListener(this);
    }

    final void setScore(boolean online, int value) {
        // Resets the form for a new score and re-adds the fields and OK, which a successful online
        // submit removes.
        this.online = online;
        this.saved = false;
        this.score = value;
        this.deleteAll();
        this.append(this.nameField);
        this.append(this.emailField);
        this.addCommand(this.okCommand);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == this.okCommand) {
            Alert nameA;
            // Both fields must be non-empty; otherwise an alert is shown and no score is recorded.
            if (this.nameField.getString().length() == 0 || this.emailField.getString().length() == 0) {
                nameA = new Alert("ERROR");
                nameA.setString("Name and email can not be null");
                nameA.setType(AlertType.ERROR);
                nameA.setTimeout(3000);
                Display.getDisplay(this.game).setCurrent(nameA);
            } else {
                this.game.playerName = this.nameField.getString();
                this.game.playerEmail = this.emailField.getString();
                // Offline saves locally and returns to the menu; online shows a summary and calls
                // submitOnline, which also saves locally.
                if (!this.online) {
                    this.saveScores();
                    this.game.showMenu();
                    Display.getDisplay(this.game).setCurrent(this.game.canvas);
                } else {
                    this.append("Name:" + this.game.playerName + "\n" + "Email: " + this.game.playerEmail + "\n" + "Contrystr: " + this.game.playerCountry + "\n" + "Score: " + this.score + "\n");
                    this.submitOnline();
                }
            }
        } else if (command == this.cancelCommand) {
            this.game.showMenu();
            Display.getDisplay(this.game).setCurrent(this.game.canvas);
        }
    }

    private boolean insertScore() {
        // Walks five slots kept in descending order; when the carried score beats a slot they
        // swap, so displaced entries move down and the last drops off. Example: [50,40,30,20,10]
        // with 35 becomes [50,40,35,30,20]; a tie stays below the existing entry.
        boolean newHighScore = false;
        int newScore = this.score;
        String newName = this.game.playerName;
        int i = 0;
        while (i < 5) {
            if (DimSum_N60.numbers[i] < newScore) {
                newHighScore = true;
                int tempScore = DimSum_N60.numbers[i];
                DimSum_N60.numbers[i] = newScore;
                newScore = tempScore;
                String tempName = DimSum_N60.names[i];
                DimSum_N60.names[i] = newName;
                newName = tempName;
            }
            ++i;
        }
        // Each name and score pair is joined by its own separator characters, followed by the
        // player details.
        scoreData = DimSum_N60.names[0] + "@" + DimSum_N60.numbers[0] + "/" + DimSum_N60.names[1] + "*" + DimSum_N60.numbers[1] + "~" + DimSum_N60.names[2] + "^" + DimSum_N60.numbers[2] + "(" + DimSum_N60.names[3] + ")" + DimSum_N60.numbers[3] + "!" + DimSum_N60.names[4] + "#" + DimSum_N60.numbers[4] + "%" + this.game.playerName + "&" + this.game.playerEmail + "$" + this.game.playerCountry + "+";
        return newHighScore;
    }

    private void saveScores() {
        this.insertScore();
        // Set before writing, so even a failed write is not repeated by submitOnline.
        this.saved = true;
        try {
            byte[] record;
            try {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                DataOutputStream outputStream = new DataOutputStream(byteArrayOutputStream);
                outputStream.writeUTF(ScoreSubmitForm.scoreData);
                record = byteArrayOutputStream.toByteArray();
                outputStream.close();
            }
            catch (IOException e) {
                throw new RecordStoreException();
            }
            ScoreSubmitForm.store = RecordStore.openRecordStore("_DimSum", true);
            // Overwrites record 1, which loadScores creates in an empty store.
            ScoreSubmitForm.store.setRecord(1, record, 0, record.length);
            ScoreSubmitForm.closeStore();
        }
        catch (RecordStoreException rse) {
            ScoreSubmitForm.closeStore();
            System.out.println(rse);
        }
    }

    private void submitOnline() {
        this.append("Please wait while retrieving online scores...");
        try {
            // Spaces in the name become underscores before encoding, and each parameter is
            // percent-encoded.
            this.connection = (HttpConnection)Connector.open("http://scores.example/backend/scoresubmission.asp?game=Block_Drop&name=" + ScoreSubmitForm.encode(this.game.playerName.replace(' ', '_')) + "&score=" + this.score + "&series=N60&email=" + ScoreSubmitForm.encode(this.game.playerEmail) + "&country=" + ScoreSubmitForm.encode(this.game.playerCountry));
            if (this.connection.getResponseCode() != HttpConnection.HTTP_OK) {
                throw new IOException();
            }
            while (this.size() > 0) {
                this.delete(this.size() - 1);
            }
            // On success OK is removed so the form can't resubmit, and the menu is shown.
            this.removeCommand(this.okCommand);
            this.game.showMenu();
            Display.getDisplay(this.game).setCurrent(this.game.canvas);
        }
        catch (Exception e) {
            e.printStackTrace();
            while (this.size() >= 1) {
                this.delete(this.size() - 1);
            }
            // On failure the form stays current with OK still present, so the player can try
            // again.
            this.append("Connection Failed\n");
        }
        finally {
            try {
                this.connection.close();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The score is saved locally once, whether or not the request succeeded.
        if (!this.saved) {
            this.saveScores();
        }
    }

    // Percent-encodes ASCII characters that could alter the query string.
    private static String encode(String value) {
        // String.valueOf turns a null value into the text null.
        String text = String.valueOf(value);
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < text.length(); ++i) {
            char ch = text.charAt(i);
            // Letters, digits, _ - . @ and any char at or above 128 pass through unchanged.
            if (ch >= 128 || (ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9') || ch == '_' || ch == '-' || ch == '.' || ch == '@') {
                buffer.append(ch);
            } else {
                // Setting bit 8 guarantees three hex digits and dropping the first leaves two; a
                // space (0x20) gives 120, then 20, so %20.
                buffer.append('%').append(Integer.toHexString(0x100 | ch).substring(1).toUpperCase());
            }
        }
        return buffer.toString();
    }

    /**
     * Writes the default serialized table as the store's first record; store must already be open.
     */
    private static void createDefaultRecord() {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream outputStream = new DataOutputStream(byteArrayOutputStream);
        try {
            byte[] record;
            try {
                ScoreSubmitForm.scoreData = "A@0/B*0~C^0(D)0!E#0%&$+";
                outputStream.writeUTF(ScoreSubmitForm.scoreData);
                record = byteArrayOutputStream.toByteArray();
                outputStream.close();
            }
            catch (IOException e) {
                System.out.println(e);
                throw new RecordStoreException();
            }
            store.addRecord(record, 0, record.length);
        }
        catch (RecordStoreException rse) {
            ScoreSubmitForm.closeStore();
            System.out.println(rse);
        }
    }

    public static void loadScores() {
        try {
            ScoreSubmitForm.store = RecordStore.openRecordStore("_DimSum", true);
            // An empty store gets the default record; otherwise record 1 is read, and an empty
            // string is replaced by the same default.
            if (store.getNumRecords() == 0) {
                ScoreSubmitForm.createDefaultRecord();
            } else {
                byte[] record = store.getRecord(1);
                if (record != null) {
                    try {
                        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(record);
                        DataInputStream inputStream = new DataInputStream(byteArrayInputStream);
                        ScoreSubmitForm.scoreData = inputStream.readUTF();
                        inputStream.close();
                        if (ScoreSubmitForm.scoreData.equals("")) {
                            ScoreSubmitForm.scoreData = "A@0/B*0~C^0(D)0!E#0%&$+";
                        }
                    }
                    catch (IOException ioe) {
                        // empty catch block
                    }
                }
            }
        }
        catch (RecordStoreException rse) {
            System.out.println(rse);
        }
        // The store is closed on every path, including after errors.
        ScoreSubmitForm.closeStore();
    }

    private static void closeStore() {
        if (store != null) {
            try {
                store.closeRecordStore();
            }
            catch (RecordStoreException recordStoreException) {
                // empty catch block
            }
            // Clearing the field makes repeated calls do nothing.
            store = null;
        }
    }
}
