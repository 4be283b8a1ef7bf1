/*
 * Static helpers for loading a prefetched sound player from a bundled resource and for drawing an
 * integer with one image per digit, either right-aligned or centered on x 88. pow supplies the
 * powers of ten both drawing methods use to pick digits.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class MediaUtil {
    public static Player loadPlayer(String name) {
        Player player = null;
        InputStream is = MediaUtil.class.getResourceAsStream(name);
        try {
            // The MIME type comes from the last four characters of the name; only .mid and .wav
            // are recognized.
            if (name.substring(name.length() - 4, name.length()).equals(".mid")) {
                player = Manager.createPlayer(is, "audio/midi");
            } else if (name.substring(name.length() - 4, name.length()).equals(".wav")) {
                player = Manager.createPlayer(is, "audio/x-wav");
            }
            // Realizing and prefetching up front lets callers start playback without delay;
            // callers check for the PREFETCHED state.
            player.realize();
            player.prefetch();
        }
        catch (IOException ioe) {
            ioe.printStackTrace();
        }
        catch (MediaException me) {
            me.printStackTrace();
        }
        return player;
    }

    public static void drawRightAligned(Graphics graphics, Image[] digitImages, int right, int yBase, int colWidth, int value) {
        // Zero is drawn explicitly because the loop below stops at once when value is below 1.
        if (value == 0) {
            graphics.drawImage(digitImages[0], right, yBase, Graphics.TOP | Graphics.RIGHT);
        }
        int digitIndex = 0;
        while (digitIndex < 10) {
            long powerOfTen = MediaUtil.pow(10, digitIndex);
            // Digit d is (value mod 10^(d+1)) / 10^d, drawn d steps of image width plus colWidth
            // left of right; 305 draws 5, 0, 3 from right to left and stops at 1000.
            if (value < powerOfTen) {
                return;
            }
            if (digitIndex != 0) {
                graphics.drawImage(digitImages[(int)(value % (powerOfTen * 10L) / powerOfTen)], right - digitIndex * (digitImages[(int)(value % (powerOfTen * 10L) / powerOfTen)].getWidth() + colWidth), yBase, Graphics.TOP | Graphics.RIGHT);
            } else {
                graphics.drawImage(digitImages[(int)(value % (powerOfTen * 10L))], right - digitIndex * (digitImages[(int)(value % (powerOfTen * 10L) / powerOfTen)].getWidth() + colWidth), yBase, Graphics.TOP | Graphics.RIGHT);
            }
            ++digitIndex;
        }
    }

    public static long pow(int n, int exp) {
        // The product is formed in int and widened on return; exp 0 gives 1.
        int value = 1;
        for (int index = 0; index < exp; ++index) {
            value *= n;
        }
        return value;
    }

    public static void drawCentered(Graphics graphics, Image[] digitImages, int yBase, int colWidth, int value) {
        if (value == 0) {
            graphics.drawImage(digitImages[0], 88, yBase, Graphics.TOP | Graphics.HCENTER);
        }
        int digitCount = 0;
        int i = 0;
        // Counts digits, so 305 gives 3.
        while (i < 10 && value >= MediaUtil.pow(10, i)) {
            ++digitCount;
            ++i;
        }
        int digitIndex = 0;
        while (digitIndex < digitCount) {
            long powerOfTen = MediaUtil.pow(10, digitIndex);
            if (digitIndex != 0) {
                // Positions start half the total width right of 88; with width plus colWidth of 10
                // and three digits, the digits land at x 103, 93 and 83.
                graphics.drawImage(digitImages[(int)(value % (powerOfTen * 10L) / powerOfTen)], 88 + (digitCount * (digitImages[(int)(value % (powerOfTen * 10L) / powerOfTen)].getWidth() + colWidth) >> 1) - digitIndex * (digitImages[(int)(value % (powerOfTen * 10L) / powerOfTen)].getWidth() + colWidth), yBase, Graphics.TOP | Graphics.HCENTER);
            } else {
                graphics.drawImage(digitImages[(int)(value % (powerOfTen * 10L))], 88 + (digitCount * (digitImages[(int)(value % (powerOfTen * 10L) / powerOfTen)].getWidth() + colWidth) >> 1) - digitIndex * (digitImages[(int)(value % (powerOfTen * 10L) / powerOfTen)].getWidth() + colWidth), yBase, Graphics.TOP | Graphics.HCENTER);
            }
            ++digitIndex;
        }
    }
}
