/*
 * Builds TextPanels with the small system font and lays each out by painting it once into an
 * off-screen 240 by 320 image, after Phone.start has run the emulator. Each row of lines holds a
 * line's start offset and length in the text, then its pixel width and its x offset, which the
 * tests read back against the font's own measurements.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** TextPanel's word wrapping, alignment and scrolling limits. */
public class TextPanelTest {

    private static Font font;

    @BeforeClass
    public static void onThePhone() {
        Phone.start();
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }

    /** Lays the panel out as its first paint does. */
    private static TextPanel laidOut(String text, int width) {
        TextPanel panel = new TextPanel(text, font, width, 0);
        panel.paint(Image.createImage(240, 320).getGraphics(), 0);
        return panel;
    }

    private static String line(TextPanel panel, int i) {
        return panel.text.substring(panel.lines[i][0], panel.lines[i][0] + panel.lines[i][1]);
    }

    @Test
    public void wrapsAtASpaceAndSplitsParagraphs() {
        // The width fits "aaaa bbbb c" plus one pixel, so the break falls back to the space before
        // "cccc"; the empty paragraph and the trailing newline add no lines, giving three.
        TextPanel panel = laidOut("aaaa bbbb cccc\n\nxy\n", font.stringWidth("aaaa bbbb c") + 1);
        assertEquals(3, panel.lineCount);
        assertEquals("aaaa bbbb", line(panel, 0));
        assertEquals("cccc", line(panel, 1));
        assertEquals("xy", line(panel, 2));
        // With no height given, the panel is as tall as its text.
        assertEquals(3 * font.getHeight(), panel.totalHeight);
        assertEquals(panel.totalHeight, panel.height);
        // A wider panel lays out again on its next paint and still fits its text.
        panel.setWidth(1000);
        panel.paint(Image.createImage(240, 320).getGraphics(), 0);
        // At width 1000 the first paragraph fits on one line, leaving two lines in all.
        assertEquals(2 * font.getHeight(), panel.height);
    }

    @Test
    public void breaksTextWithoutSpacesAtTheWidth() {
        // Two wide characters plus one pixel fit on a line, so six characters with no spaces break
        // into three lines of two.
        TextPanel panel = laidOut("象棋象棋象棋", font.charWidth('象') * 2 + 1);
        assertEquals(3, panel.lineCount);
        for (int i = 0; i < 3; i++) {
            assertEquals("象棋", line(panel, i));
        }
    }

    @Test
    public void alignmentCentresOrRightAlignsEachLine() {
        TextPanel panel = laidOut("ab\nabcd", 100);
        int shortLine = panel.lines[0][2];
        panel.setAlignment(1);
        // Centring offsets a line by half its spare width: a 12-pixel line in 100 pixels would
        // start at 44.
        assertEquals((100 - shortLine) / 2, panel.lines[0][3]);
        panel.setAlignment(2);
        assertEquals(100 - shortLine, panel.lines[0][3]);
        assertEquals(100 - panel.lines[1][2], panel.lines[1][3]);
    }

    @Test
    public void scrollingStopsAtTheTopAndTheTotalHeight() {
        TextPanel panel = laidOut("ab\ncd\nef", 100);
        panel.scroll(5);
        assertEquals(5, panel.scrollOffset);
        // The offset stops at totalHeight itself, not at totalHeight less the panel's height, and
        // below at 0.
        panel.scroll(1000);
        assertEquals(panel.totalHeight, panel.scrollOffset);
        panel.scroll(-1000);
        assertEquals(0, panel.scrollOffset);
    }
}
