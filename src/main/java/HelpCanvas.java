/*
 * Shows a scrolling help text inside a bordered ListView and replays the music. A pressed UP or
 * DOWN is kept in heldAction, and ListView.paint calls onPaint back each frame, so the step
 * repeats for as long as the key is held. Pointer drags set the view's velocity from the pointer's
 * movement since the last event. run repaints on a fixed sleep and replays the music whenever
 * MusicPlayer.checkInterval reports true, until destroyApp clears running.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HelpCanvas extends Canvas implements ViewListener, Runnable
{
    private static final String HELP_TEXT = "HELP\n\n"
        + "Press UP or DOWN to scroll this text. Hold the key down and the text keeps moving, then glides to a stop when you let go.\n\n"
        + "On a touch screen, drag the text with your finger. A quick drag throws it, and it slows down by itself.\n\n"
        + "Press FIRE to play the music again.\n\n"
        + "The bar on the right shows how much of the text you have read. The arrows show that there is more text above or below.\n\n"
        + "If the phone is held the wrong way, turn it to read this screen.";
    private static final int BORDER = 4;
    private final ListView view;
    private int heldAction;
    private int lastPointerY;
    /**
     * Volatile because destroyApp writes it on the MIDlet's thread while run reads it on the frame
     * thread.
     */
    volatile boolean running = true;
    
    public HelpCanvas() {
        setFullScreenMode(MusicPlayer.fullScreen);
        // ListView reads the screen size from static fields, so they are set before the view is
        // built.
        ListView.screenWidth = getWidth();
        ListView.screenHeight = getHeight();
        Image arrowImage = null;
        try {
            arrowImage = Image.createImage("/arrow.png");
        }
        catch (IOException e) {
            // On failure arrowImage stays null and is passed on to the view as it is.
            System.out.println(e.toString());
        }
        final TextRenderer textRenderer = new TextRenderer(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), 0xFFFFFF);
        // The view is inset by BORDER on every side, which matches the offset that paint draws it
        // at.
        view = new ListView(getWidth() - 2 * BORDER, getHeight() - 2 * BORDER, 8, arrowImage, HELP_TEXT, textRenderer, new ScrollBar(4));
        view.listener = this;
        view.scrollScale = MusicPlayer.scaleFactor;
    }
    
    protected final void paint(final Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, getWidth(), getHeight());
        // A true result means the phone is held the wrong way, and then only the message is drawn
        // in place of the text.
        if (MusicPlayer.checkOrientation(this)) {
            graphics.setColor(0xFFFFFF);
            graphics.drawString("Please turn the phone", getWidth() / 2, getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
        }
        else {
            view.paint(graphics, BORDER, BORDER);
        }
    }
    
    /**
     * Keeps scrolling while UP or DOWN is held.
     */
    public final void onPaint(final ListView view) {
        if (heldAction == UP) {
            view.scrollUp();
        }
        else if (heldAction == DOWN) {
            view.scrollDown();
        }
    }
    
    protected final void keyPressed(final int keyCode) {
        // heldAction stays set until keyReleased clears it to 0, which is what lets onPaint repeat
        // the scroll.
        heldAction = getGameAction(keyCode);
        if (heldAction == FIRE) {
            MusicPlayer.playSound(0, 0);
        }
        else {
            // Gives the first step at once on the press instead of waiting for the next frame's
            // callback.
            onPaint(view);
        }
    }
    
    protected final void keyReleased(final int keyCode) {
        heldAction = 0;
    }
    
    protected final void pointerPressed(final int x, final int y) {
        lastPointerY = y;
    }
    
    protected final void pointerDragged(final int x, final int y) {
        if (view.contains(x, y)) {
            // The velocity is the pointer's movement since the last event; moving from y 120 to y
            // 100 gives -20.
            view.setVelocity(y - lastPointerY);
        }
        // Updated even for drags outside the view, so coming back inside doesn't add the distance
        // travelled outside.
        lastPointerY = y;
    }
    
    /**
     * The frame loop. Each time checkInterval finds the configured interval passed, the music starts
     * again.
     */
    public final void run() {
        while (running) {
            repaint();
            try {
                Thread.sleep(MusicPlayer.frameRate);
            }
            catch (InterruptedException e) {
                // An interrupt ends the loop for good.
                return;
            }
            if (MusicPlayer.checkInterval()) {
                MusicPlayer.playSound(0, 0);
            }
        }
    }
}
