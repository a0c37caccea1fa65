import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Paints text from a top-left corner, a font height a line, broken at "\n" and between words.
 * draw lays the text out; updateLayout paints the lines that end within offsetY below the top,
 * so each paint honours the limit its caller sets after draw.
 */
final class TextPanel {

    /**
     * Height below the top that the text may take.
     */
    public int offsetY;

    private Graphics graphics;
    private int left;
    private int top;
    private Vector lines;
    private int lineHeight;

    /**
     * Height of all lines of the text last drawn, painted or not.
     */
    private int textHeight;

    public final void draw(int x, int y, int width, int height, int size, int style, int face,
            Graphics g, String text) {
        Font font = Font.getFont(face, style, size);
        g.setFont(font);
        graphics = g;
        left = x;
        top = y;
        lines = wrap(text, font, width);
        lineHeight = font.getHeight();
        textHeight = Math.max(lines.size() * lineHeight, height);
    }

    public final void updateLayout() {
        for (int i = 0; i < lines.size() && (i + 1) * lineHeight <= offsetY; i++) {
            graphics.drawString((String) lines.elementAt(i), left, top + i * lineHeight,
                    Graphics.LEFT | Graphics.TOP);
        }
    }

    public final int getHeight() {
        return textHeight;
    }

    /**
     * A word wider than width stands alone on its line.
     */
    private static Vector wrap(String text, Font font, int width) {
        Vector lines = new Vector();
        int start = 0;
        while (start <= text.length()) {
            int end = text.indexOf('\n', start);
            if (end == -1) {
                end = text.length();
            }
            String line = null;
            int wordStart = start;
            while (wordStart <= end) {
                int wordEnd = text.indexOf(' ', wordStart);
                if (wordEnd == -1 || wordEnd > end) {
                    wordEnd = end;
                }
                String word = text.substring(wordStart, wordEnd);
                if (line == null) {
                    line = word;
                } else if (font.stringWidth(line + " " + word) <= width) {
                    line += " " + word;
                } else {
                    lines.addElement(line);
                    line = word;
                }
                wordStart = wordEnd + 1;
            }
            lines.addElement(line);
            start = end + 1;
        }
        return lines;
    }
}
