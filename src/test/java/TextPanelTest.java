/*
 * Checks TextPanel's line breaks, its offsetY paint limit and the height it reports. It paints
 * onto a Recorder that keeps each drawn string. Widths are measured with the same small system
 * font the panel gets, so the breaks match what the panel computes.
 */
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

public class TextPanelTest {

    private static Font font;
    private static int lineHeight;

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        lineHeight = font.getHeight();
    }

    private static TextPanel draw(Phone.Recorder g, String text, int width, int height, int offsetY) {
        TextPanel panel = new TextPanel();
        panel.draw(5, 7, width, height, Font.SIZE_SMALL, Font.STYLE_PLAIN, Font.FACE_SYSTEM, g, text);
        panel.offsetY = offsetY;
        panel.updateLayout();
        return panel;
    }

    private static List lines(String text, int width, int offsetY) {
        Phone.Recorder g = new Phone.Recorder();
        // A height of 0 makes the reported height just the number of lines times lineHeight.
        draw(g, text, width, 0, offsetY);
        return g.strings;
    }

    @Test
    public void textBreaksAtNewlinesAndBetweenWordsAndALongWordStandsAlone() {
        // The width fits "aa bb" exactly, so "cc" has to start a new line.
        int width = font.stringWidth("aa bb");
        assertEquals(Arrays.asList("aa bb", "cc"), lines("aa bb cc", width, 300));
        // Two newlines in a row keep an empty line between them.
        assertEquals(Arrays.asList("aa", "", "bb"), lines("aa\n\nbb", 300, 300));
        assertEquals(Arrays.asList("aa", "bbbbbbbbbbbb", "cc"), lines("aa bbbbbbbbbbbb cc", width, 300));
    }

    @Test
    public void linesEndingBelowOffsetYAreNotPaintedButCountInTheHeight() {
        int width = font.stringWidth("aa");
        // Three lines would end at 3 * lineHeight, one pixel past offsetY, so only two are
        // painted.
        assertEquals(Arrays.asList("aa", "bb"), lines("aa bb cc", width, 3 * lineHeight - 1));
        Phone.Recorder g = new Phone.Recorder();
        // With offsetY at one line, one string is drawn, but the height still counts all three
        // wrapped lines.
        assertEquals(3 * lineHeight, draw(g, "aa bb cc", width, 0, lineHeight).getHeight());
        assertEquals(1, g.strings.size());
    }

    @Test
    public void theHeightIsNeverLessThanTheGivenOne() {
        // One line of text against a given height of 10 lines reports the given height.
        assertEquals(10 * lineHeight, draw(new Phone.Recorder(), "aa", 300, 10 * lineHeight, 300).getHeight());
    }
}
