/*
 * Draws a vertical scroll bar: setRange and setPosition store a range and position, and paint
 * turns them into a grey track and a white thumb.
 */
import javax.microedition.lcdui.Graphics;

public final class ScrollBar
{
    private static final int TRACK_COLOR = 0x808080;
    private static final int THUMB_COLOR = 0xFFFFFF;
    private final int width;
    private int min;
    private int max;
    private int visible;
    private int position;
    
    public ScrollBar(final int width) {
        this.width = width;
    }
    
    public final void setRange(final int min, final int max, final int visible) {
        this.min = min;
        this.max = max;
        this.visible = visible;
    }
    
    public final void setPosition(final int position) {
        this.position = position;
    }
    
    public final int getWidth() {
        return width;
    }
    
    /**
     * Draws a track as tall as the visible part, and a thumb that covers visible/(max-min) of it at
     * the same proportion of the position.
     */
    public final void paint(final Graphics graphics, final int x, final int y) {
        Painter.setClip(graphics, x, y, width, visible);
        graphics.setColor(TRACK_COLOR);
        graphics.fillRect(x, y, width, visible);
        // With nothing to scroll no thumb is drawn, which also keeps the divisions below from
        // dividing by zero.
        if (max <= min) return;
        // Example: min 0, max 400, visible 200, position 100 gives a top of 50 and a bottom of
        // 300*200/400 = 150, so the thumb is 100 pixels tall.
        final int top = (position - min) * visible / (max - min);
        graphics.setColor(THUMB_COLOR);
        graphics.fillRect(x, y + top, width, (position - min + visible) * visible / (max - min) - top);
    }
}
