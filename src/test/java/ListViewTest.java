/*
 * Drives a ListView directly on a 176x220 image and checks what it draws pixel by pixel: text,
 * highlight fill, scroll bar, arrows, centring of short text, momentum from keys and drags, and
 * TextRenderer wrapping. paint clears the image to black, paints the view at (4, 4) and returns
 * its pixels without alpha. thumbTop reports the thumb's first row, which stands for the scroll
 * position. The listener's onPaint does nothing, so no held key adds extra scrolling.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

import emulator.EmulatorRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A 168x212 view at (4, 4) on a 176x220 screen: text column x 4..163 and y 8..211, arrows in the
 * 4 pixels above and below it, the scroll bar at x 168..171.
 */
@RunWith(EmulatorRunner.class)
public final class ListViewTest implements ViewListener
{
    private static final int WHITE = 0xFFFFFF;
    private static final int ARROW = 0xFF0000;
    private static final int HIGHLIGHT = 0x202080;
    /**
     * Column 169 lies inside the scroll bar's columns 168..171.
     */
    private static final int BAR_X = 169;
    private final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private final Image screen = Image.createImage(176, 220);
    private ListView view;
    
    public void onPaint(final ListView view) {
    }
    
    private void show(final String text) {
        ListView.screenWidth = 176;
        ListView.screenHeight = 220;
        // A solid arrow image, so any pixel of it can be told apart from text, track and
        // highlight.
        final Image arrow = Image.createImage(8, 8);
        final Graphics graphics = arrow.getGraphics();
        graphics.setColor(ARROW);
        graphics.fillRect(0, 0, 8, 8);
        view = new ListView(168, 212, 8, arrow, text, new TextRenderer(font, WHITE), new ScrollBar(4));
        view.listener = this;
    }
    
    private static String longText() {
        final StringBuffer text = new StringBuffer();
        for (int i = 0; i < 30; i++) {
            // Thirty lines, each too wide for the column, so the wrapped text is much taller than
            // the view.
            text.append("Line ").append(i).append(" of a text that is wider than the view.\n");
        }
        return text.toString();
    }
    
    private int[] paint() {
        final Graphics graphics = screen.getGraphics();
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 220);
        view.paint(graphics, 4, 4);
        final int[] rgb = new int[176 * 220];
        screen.getRGB(rgb, 0, 176, 0, 0, 176, 220);
        for (int i = 0; i < rgb.length; i++) {
            rgb[i] &= 0xFFFFFF;
        }
        return rgb;
    }
    
    private static int at(final int[] rgb, final int x, final int y) {
        return rgb[y * 176 + x];
    }
    
    private static int thumbTop(final int[] rgb) {
        int y = 8;
        // Expects a white thumb in the bar column at or below row 8.
        while (at(rgb, BAR_X, y) != WHITE) {
            y++;
        }
        return y;
    }
    
    /** Pixels of another colour than color in columns x0..x1-1 of the text column's rows. */
    private static int countOtherThan(final int[] rgb, final int color, final int x0, final int x1) {
        int n = 0;
        for (int y = 8; y < 212; y++) {
            for (int x = x0; x < x1; x++) {
                if (at(rgb, x, y) != color) n++;
            }
        }
        return n;
    }
    
    @Test
    public void showsLongTextInItsColumnWithBarHighlightAndArrows() {
        MusicPlayer.highlightColor = HIGHLIGHT;
        show(longText());
        int[] rgb = paint();
        // Column 2 lies left of the view's origin at x 4, so this checks that the highlight colour
        // is painted there too.
        assertEquals(HIGHLIGHT, at(rgb, 2, 100));
        assertTrue(countOtherThan(rgb, HIGHLIGHT, 4, 164) > 500);
        // The three columns between the text column and the bar hold nothing but the highlight.
        assertEquals(0, countOtherThan(rgb, HIGHLIGHT, 164, 167));
        // At the top the thumb starts on the first text row and the bottom row is still the grey
        // track.
        assertEquals(WHITE, at(rgb, BAR_X, 8));
        assertEquals(0x808080, at(rgb, BAR_X, 211));
        // At the top only the down arrow, below the text, is drawn.
        assertFalse(at(rgb, 84, 5) == ARROW);
        assertEquals(ARROW, at(rgb, 84, 213));
        // A hundred steps, each followed by a frame, are enough to reach the end of the text.
        for (int i = 0; i < 100; i++) {
            view.scrollDown();
            paint();
        }
        rgb = paint();
        assertEquals(ARROW, at(rgb, 84, 5));
        assertFalse(at(rgb, 84, 213) == ARROW);
        assertEquals(WHITE, at(rgb, BAR_X, 211));
        
        // A highlight colour of -1 switches the fill off, leaving the black background.
        MusicPlayer.highlightColor = -1;
        assertEquals(0, at(paint(), 2, 100));
    }
    
    @Test
    public void centresShortTextWithoutBarOrArrows() {
        MusicPlayer.highlightColor = -1;
        show("Short text");
        int[] rgb = paint();
        // Columns 164..175 stay black, so short text draws neither a bar nor arrows.
        assertEquals(0, countOtherThan(rgb, 0, 164, 176));
        int top = 220;
        int bottom = 0;
        for (int y = 0; y < 220; y++) {
            for (int x = 0; x < 164; x++) {
                if (at(rgb, x, y) != 0) {
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        // The drawn pixels' vertical midpoint must lie within half a line height of row 110, the
        // centre of the view (4 + 106).
        assertTrue(top + "-" + bottom, Math.abs((top + bottom) / 2 - (4 + 212 / 2)) <= font.getHeight() / 2);
        
        MusicPlayer.highlightColor = HIGHLIGHT;
        rgb = paint();
        assertEquals(HIGHLIGHT, at(rgb, 2, 100));
        // With the highlight on, it also fills the place where the bar would be.
        assertEquals(HIGHLIGHT, at(rgb, BAR_X, 100));
    }
    
    @Test
    public void keysGiveMomentumThatDiesAwayAndStopsAtBothEnds() {
        show(longText());
        // At the top scrolling up has no effect and the thumb stays on row 8.
        view.scrollUp();
        assertEquals(8, thumbTop(paint()));
        // A single key step starts a movement that carries on over the following frames without
        // further input.
        view.scrollDown();
        final int first = thumbTop(paint());
        int[] rgb = paint();
        for (int i = 0; i < 5; i++) {
            rgb = paint();
        }
        final int later = thumbTop(rgb);
        assertTrue(first + " " + later, 8 < first && first < later);
        for (int i = 0; i < 30; i++) {
            rgb = paint();
        }
        final int stopped = thumbTop(rgb);
        assertTrue(later < stopped);
        // Two frames in a row with the same thumb row show that the momentum has died away.
        assertEquals(stopped, thumbTop(paint()));
        
        for (int i = 0; i < 100; i++) {
            view.scrollDown();
            paint();
        }
        rgb = paint();
        assertEquals(WHITE, at(rgb, BAR_X, 211));
        final int end = thumbTop(rgb);
        // Past the end a further step doesn't move the thumb.
        view.scrollDown();
        assertEquals(end, thumbTop(paint()));
    }
    
    @Test
    public void dragInsideTheViewMovesTheTextAgainstIt() {
        show(longText());
        paint();
        assertTrue(view.contains(84, 100));
        // The view's left edge column, row 208 and the scroll bar all lie outside the draggable
        // area.
        assertFalse(view.contains(4, 100));
        assertFalse(view.contains(84, 4 + 204));
        assertFalse(view.contains(BAR_X, 100));
        
        // A negative velocity moves the text up, so the thumb moves down, and it keeps moving on
        // later frames.
        view.setVelocity(-30);
        final int moved = thumbTop(paint());
        assertTrue(moved > 8);
        for (int i = 0; i < 40; i++) {
            paint();
        }
        assertTrue(thumbTop(paint()) > moved);
        // A large positive throw brings the text back to the top within ten frames and stops
        // there.
        view.setVelocity(200);
        for (int i = 0; i < 10; i++) {
            paint();
        }
        assertEquals(8, thumbTop(paint()));
    }
    
    @Test
    public void wrapBreaksAtSpacesSoNoLineIsWiderThanTheColumn() throws Exception {
        final TextRenderer renderer = new TextRenderer(font, WHITE);
        final String text = "a few short words, averyveryveryverylongwordwithoutspaces, and more words";
        final byte[] data = renderer.encode(text);
        renderer.wrap(data, 60);
        final String wrapped = new String(data, "ISO-8859-1");
        // Turning line feeds back into spaces restores the text, so wrap changed nothing but
        // spaces.
        assertEquals(text, wrapped.replace('\n', ' '));
        final String[] lines = wrapped.split("\n");
        assertTrue(lines.length > 3);
        for (int i = 0; i < lines.length; i++) {
            // Each line fits in 60 pixels unless it is one word with no space to break at.
            assertTrue(lines[i], font.stringWidth(lines[i]) <= 60 || lines[i].indexOf(' ') < 0);
        }
        // measureHeight gives the same line count times the font height.
        assertEquals(lines.length * font.getHeight(), renderer.measureHeight(text, 60));
    }
}
