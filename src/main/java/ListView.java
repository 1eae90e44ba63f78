/*
 * Shows a block of wrapped text in a fixed-height window that scrolls vertically, with optional
 * arrow halves above and below the text and a scroll bar on the right. The constructor measures,
 * encodes and wraps the text once. scrollUp, scrollDown and setVelocity set a velocity in fixed
 * point with five fractional bits. Each paint call moves the text by that velocity and then lets
 * it decay toward zero, so scrolling plays out over several frames. scrollBy clamps the position
 * and keeps the scroll bar in step. The static screenWidth and screenHeight and the listener must
 * be set before paint is called.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ListView implements Scrollable
{
    private int itemWidth;
    private int itemHeight;
    private TextRenderer textRenderer;
    private Image arrowImage;
    private int contentHeight;
    private int imageOffset;
    private int margin;
    ScrollBar scrollBar;
    private int scrollPos;
    private boolean animated;
    private byte[] textData;
    private int posX;
    private int posY;
    ViewListener listener;
    int scrollScale = 1024;
    private int velocity = 0;
    static int screenWidth;
    static int screenHeight;
    
    public ListView(final int viewWidth, final int viewHeight, final int margin, final Image arrowImage, final String text, final TextRenderer textRenderer, final ScrollBar scrollBar) {
        // The added blank lines pad the text top and bottom.
        final String paddedText = "\n" + text + "\n";
        if (textRenderer == null) return;
        this.textRenderer = textRenderer;
        if (arrowImage == null) {
            itemHeight = viewHeight;
            imageOffset = 0;
        }
        else {
            this.arrowImage = arrowImage;
            // The arrow image's height is split between the two ends: imageOffset, half of it, is
            // kept above the text and the other half below. A 200-pixel view with a 20-pixel arrow
            // leaves 180 pixels of text, starting 10 pixels down.
            itemHeight = viewHeight - arrowImage.getHeight();
            imageOffset = arrowImage.getHeight() >> 1;
        }
        // Height and wrapping both use the width minus the margin, which is the strip where the
        // scroll bar is drawn.
        contentHeight = textRenderer.measureHeight(paddedText, viewWidth - margin);
        itemWidth = viewWidth - margin;
        textData = textRenderer.encode(paddedText);
        textRenderer.wrap(textData, itemWidth);
        scrollPos = 0;
        this.scrollBar = scrollBar;
        this.margin = margin;
        // The visible span is itemHeight out of contentHeight, which sets the size of the bar's
        // thumb.
        this.scrollBar.setRange(0, contentHeight, itemHeight);
        this.scrollBar.setPosition(0);
        animated = true;
    }
    
    private void scrollBy(final int pixels) {
        // Text shorter than the window never scrolls, so scrollPos stays 0.
        if (contentHeight < itemHeight) return;
        scrollPos += pixels;
        if (scrollPos <= 0) {
            scrollPos = 0;
        }
        else if (scrollPos > contentHeight - itemHeight) {
            scrollPos = contentHeight - itemHeight;
        }
        scrollBar.setPosition(scrollPos);
    }
    
    public final void scrollUp() {
        if (animated) {
            // With itemHeight 160 and scrollScale 1024, 160>>4 is 10; multiplying by 1024,
            // shifting left 5 and then right 10 gives 320. paint turns that into 10 pixels on the
            // first frame, then 9, 8 and so on as it decays by 32 per frame, about 55 pixels in
            // all.
            velocity = -((itemHeight >> 4) * scrollScale << 5 >> 10);
            return;
        }
        scrollBy(-itemHeight / 2);
    }
    
    public final void scrollDown() {
        if (animated) {
            velocity = (itemHeight >> 4) * scrollScale << 5 >> 10;
            return;
        }
        // Without animation this moves by the same amount as scrollUp, downward by half a view.
        scrollBy(itemHeight / 2);
    }
    
    public final void paint(final Graphics graphics, final int posX, final int posY) {
        // Velocity carries five fractional bits, so only its integer part moves the text on each
        // frame.
        scrollBy(velocity >> 5);
        listener.onPaint(this);
        this.posX = posX;
        this.posY = posY;
        Painter.setClip(graphics, posX, posY + imageOffset, itemWidth, itemHeight);
        // A negative highlightColor, the default, means no band is drawn.
        final boolean highlighted = MusicPlayer.highlightColor >= 0;
        if (contentHeight >= itemHeight) {
            if (highlighted) {
                // The band is 3 pixels wider than the text on each side, so the clip is widened to
                // match before filling.
                Painter.setClip(graphics, posX - 3, posY + imageOffset, itemWidth + 6, itemHeight);
                graphics.setColor(MusicPlayer.highlightColor);
                graphics.fillRect(posX - 3, posY + imageOffset, itemWidth + 6, itemHeight);
            }
            textRenderer.drawText(graphics, textData, posX, posY + imageOffset, itemWidth, itemHeight, scrollPos, Graphics.TOP | Graphics.LEFT);
            scrollBar.paint(graphics, posX + itemWidth + margin - scrollBar.getWidth(), posY + imageOffset);
        }
        else {
            if (highlighted) {
                graphics.setColor(MusicPlayer.highlightColor);
                // For short text the band spans the screen width less posX on each side, plus 3
                // pixels on each side.
                Painter.setClip(graphics, posX - 3, posY + imageOffset, screenWidth - (posX << 1) + 6, itemHeight);
                graphics.fillRect(posX - 3, posY + imageOffset, screenWidth - (posX << 1) + 6, itemHeight);
            }
            // Short text is centred vertically. With itemHeight 160 and contentHeight 100 it
            // starts 30 pixels below the top of the window.
            final int textY = posY + imageOffset + (itemHeight - contentHeight >> 1);
            textRenderer.drawText(graphics, textData, posX, textY, itemWidth, itemHeight, scrollPos, Graphics.TOP | Graphics.LEFT);
        }
        if (arrowImage != null) {
            // The clips are imageOffset tall, so only the upper half of the arrow image shows
            // above the text and only its lower half shows below it. Each half appears only while
            // more text lies in that direction.
            if (scrollPos > 0) {
                Painter.setClip(graphics, posX + (itemWidth >> 1) - arrowImage.getWidth(), posY, arrowImage.getWidth() << 1, imageOffset);
                graphics.drawImage(arrowImage, posX + (itemWidth >> 1), posY, Graphics.TOP | Graphics.HCENTER);
            }
            if (scrollPos < contentHeight - itemHeight) {
                Painter.setClip(graphics, posX + (itemWidth >> 1) - arrowImage.getWidth(), posY + itemHeight + imageOffset, arrowImage.getWidth() << 1, imageOffset);
                graphics.drawImage(arrowImage, posX + (itemWidth >> 1), posY + itemHeight, Graphics.TOP | Graphics.HCENTER);
            }
        }
        // Velocity decays by scrollScale>>5 per frame toward zero and is clamped so its sign never
        // flips.
        if (velocity > 0) {
            velocity -= scrollScale >> 5;
            if (velocity < 0) {
                velocity = 0;
            }
        }
        else if (velocity < 0) {
            velocity += scrollScale >> 5;
            if (velocity > 0) {
                velocity = 0;
            }
        }
        // The clip is reset to the whole screen so that later drawing is not cut to this view.
        Painter.setClip(graphics, 0, 0, screenWidth, screenHeight);
    }
    
    public final boolean contains(final int x, final int y) {
        // Uses the position from the last paint, with strict bounds, and leaves out imageOffset.
        return posX < x && x < posX + itemWidth && posY < y && y < posY + itemHeight;
    }
    
    public final void setVelocity(final int pixels) {
        // The drag distance is negated. With scrollScale 1024, a drag of 4 pixels gives a velocity
        // of -128, which scrolls back 4 pixels at once and keeps decaying in later paints.
        velocity = -(pixels * scrollScale << 5 >> 10);
        scrollBy(velocity >> 5);
    }
}
