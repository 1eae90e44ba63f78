/*
 * Starts the MIDlet in a headless emulator and polls for up to about five seconds until a Canvas
 * is shown. It then paints that canvas into an off-screen image and counts the white pixels in the
 * left half, which shows that help text was drawn.
 */
import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public final class GameMIDletTest
{
    @Test
    public void startShowsTheHelpText() throws Exception {
        Headless.main(new String[]{"GameMIDlet"});
        Displayable shown = null;
        for (int i = 0; i < 50 && !(shown instanceof Canvas); i++) {
            Thread.sleep(100);
            shown = MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
        }
        assertEquals("HelpCanvas", shown.getClass().getName());
        final Image screen = Image.createImage(shown.getWidth(), shown.getHeight());
        // paint is protected in Canvas, so it is called through reflection.
        final Method paint = Canvas.class.getDeclaredMethod("paint", Graphics.class);
        paint.setAccessible(true);
        paint.invoke(shown, screen.getGraphics());
        final int[] rgb = new int[shown.getWidth() * shown.getHeight()];
        screen.getRGB(rgb, 0, shown.getWidth(), 0, 0, shown.getWidth(), shown.getHeight());
        int text = 0;
        for (int i = 0; i < rgb.length; i++) {
            // The mask drops the alpha byte that getRGB returns.
            if ((rgb[i] & 0xFFFFFF) == 0xFFFFFF && i % shown.getWidth() < shown.getWidth() / 2) text++;
        }
        assertTrue("white pixels " + text, text > 200);
    }
}
