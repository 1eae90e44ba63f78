/*
 * Sets a clip rectangle on a Graphics for drawing code such as ScrollBar.
 */
import javax.microedition.lcdui.Graphics;

public final class Painter
{
    public static void setClip(final Graphics graphics, final int x, final int y, final int width, final int height) {
        graphics.setClip(x, y, width, height);
    }
}
