import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WrappedText {
    int maxWidth;
    public String[] lines;
    int firstLine;

    public WrappedText(int width, int lineHeight) {
        this.firstLine = 1;
        this.maxWidth = width;
        TextRenderer.resetMetrics();
    }

    public static void drawTitle(Graphics graphics, String text, int x, int y, Image font) {
        TextRenderer.drawLargeText(graphics, text, x, y, Graphics.TOP | Graphics.LEFT, 0, font);
    }

    public static void drawText(Graphics graphics, String text, int x, int y, Image font) {
        TextRenderer.drawSmallText(graphics, text, x, y, Graphics.TOP | Graphics.LEFT, font);
    }

    public final void drawLines(Graphics graphics, int top, int maxLines, int lineHeight, Image titleFont, Image textFont) {
        WrappedText.drawTitle(graphics, this.lines[0], this.maxWidth / 2, top, titleFont);
        int lineCount = this.lines.length;
        this.firstLine = 1;
        int lineIndex = this.firstLine;
        while (lineIndex < this.firstLine + maxLines) {
            if (lineIndex >= lineCount) {
                // Jumping to 999 ends the loop once the lines run out.
                lineIndex = 999;
            } else {
                WrappedText.drawText(graphics, this.lines[lineIndex], this.maxWidth / 2, top + 10 + lineIndex * lineHeight, textFont);
            }
            ++lineIndex;
        }
    }

    /**
     * Widths are counted in characters, not pixels.
     */
    public final void wrap(String title, String body, int maxWidth) {
        String[] words = WrappedText.split(body, " ");
        this.lines = WrappedText.wrapLines(title, words, maxWidth);
    }

    private static String[] split(String text, String separator) {
        int startIndex = 0;
        Vector parts = new Vector();
        // Consecutive separators yield empty strings; "a b c" gives a, b and c.
        int separatorIndex = text.indexOf(separator);
        while (separatorIndex < text.length() && separatorIndex != -1) {
            parts.addElement(text.substring(startIndex, separatorIndex));
            startIndex = separatorIndex + separator.length();
            separatorIndex = text.indexOf(separator, startIndex);
        }
        // For a one-character separator this takes the text after the last separator.
        parts.addElement(text.substring(startIndex + 1 - separator.length()));
        String[] result = new String[parts.size()];
        int i = 0;
        while (i < parts.size()) {
            result[i] = (String)parts.elementAt(i);
            ++i;
        }
        return result;
    }

    private static String[] wrapLines(String title, String[] text, int maxWidth) {
        String candidate = "";
        String line = "";
        Vector wrapped = new Vector();
        int wordIndex = 0;
        while (wordIndex < text.length) {
            candidate = line + (line.length() == 0 ? "" : " ") + text[wordIndex];
            // Greedy: a word joins the current line if the result fits maxWidth; with 10, "the
            // quick brown fox" wraps to "the quick" and "brown fox".
            if (candidate.length() > maxWidth) {
                wrapped.addElement(line);
                line = text[wordIndex];
            } else {
                line = candidate;
            }
            ++wordIndex;
        }
        wrapped.addElement(line);
        // Slot 0 holds the title, so the result has one more entry than the wrapped lines.
        String[] result = new String[wrapped.size() + 1];
        result[0] = title;
        int resultIndex = 0;
        while (resultIndex < wrapped.size()) {
            result[resultIndex + 1] = (String)wrapped.elementAt(resultIndex);
            ++resultIndex;
        }
        return result;
    }
}
