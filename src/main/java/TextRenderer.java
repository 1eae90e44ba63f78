import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextRenderer
{
    private final Font font;
    private final int color;
    
    public TextRenderer(final Font font, final int color) {
        this.font = font;
        this.color = color;
    }
    
    /**
     * One byte a character, so a character above 255 keeps only its low byte.
     */
    public final byte[] encode(final String s) {
        // Bytes let wrap change line breaks in place, with index i on the same character as in s.
        final byte[] data = new byte[s.length()];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte)s.charAt(i);
        }
        return data;
    }
    
    /**
     * Breaks the lines in place by turning spaces into line feeds, so that no line is wider than
     * width; a word wider than width stays whole on its own line.
     */
    public final void wrap(final byte[] data, final int width) {
        int start = 0;
        int space = -1;
        for (int i = 0; i < data.length; i++) {
            // A line feed already in the text starts a new line and forgets earlier spaces.
            if (data[i] == '\n') {
                start = i + 1;
                space = -1;
                continue;
            }
            if (data[i] == ' ') {
                space = i;
            }
            // space > start leaves a non-empty line before the break; the width covers start..i
            // inclusive.
            if (space > start && measureWidth(data, start, i + 1) > width) {
                // Breaking at the last space moves the word in progress to the next line.
                data[space] = '\n';
                start = space + 1;
                space = -1;
            }
        }
    }
    
    public final int measureHeight(final String s, final int width) {
        final byte[] data = encode(s);
        wrap(data, width);
        // Lines are line feeds plus one, so empty text is one line and a trailing line feed adds
        // an empty one; "a\nb" gives two font heights.
        int lines = 1;
        for (int i = 0; i < data.length; i++) {
            if (data[i] == '\n') {
                lines++;
            }
        }
        return lines * font.getHeight();
    }
    
    /**
     * Draws the lines one under another from y - scrollPos, leaving out those wholly outside y..y+h.
     */
    public final void drawText(final Graphics graphics, final byte[] data, final int x, final int y, final int w, final int h, final int scrollPos, final int anchor) {
        graphics.setFont(font);
        graphics.setColor(color);
        int lineY = y - scrollPos;
        int start = 0;
        // Runs to data.length so the last line, with no line feed after it, is drawn too.
        for (int i = 0; i <= data.length; i++) {
            if (i == data.length || data[i] == '\n') {
                if (lineY + font.getHeight() > y && lineY < y + h) {
                    graphics.drawString(toString(data, start, i), x, lineY, anchor);
                }
                // lineY advances for skipped lines too, so the visible lines keep their places.
                lineY += font.getHeight();
                start = i + 1;
            }
        }
    }
    
    private int measureWidth(final byte[] data, final int start, final int end) {
        return font.stringWidth(toString(data, start, end));
    }
    
    private static String toString(final byte[] data, final int start, final int end) {
        final char[] chars = new char[end - start];
        for (int i = 0; i < chars.length; i++) {
            // Masking undoes sign extension, so bytes 128..255 give back the characters encode
            // kept.
            chars[i] = (char)(data[start + i] & 0xFF);
        }
        return new String(chars);
    }
}
