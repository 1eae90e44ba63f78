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
    static int viewWidth;
    static int viewHeight;
    
    /**
     * Builds a scrolling text view. With an arrow image, the visible height loses one arrow height
     * and the text is shifted down by half of it, leaving room for the up and down arrows.
     */
    public ListView(final int viewWidth, final int viewHeight, final int margin, final Image arrowImage, final String s, final TextRenderer textRenderer, final ScrollBar scrollBar) {
        // The added blank lines pad the text top and bottom; the string is never null, so only
        // textRenderer can end construction early.
        String string = "\n" + s + "\n";
        if (string == null || textRenderer == null) return;
        this.textRenderer = textRenderer;
        if (arrowImage == null) {
            itemHeight = viewHeight;
            imageOffset = 0;
        }
        else {
            this.arrowImage = arrowImage;
            itemHeight = viewHeight - arrowImage.getHeight();
            imageOffset = arrowImage.getHeight() >> 1;
        }
        contentHeight = textRenderer.measureHeight(string, viewWidth - margin);
        itemWidth = viewWidth - margin;
        textData = textRenderer.encode(string);
        textRenderer.wrap(textData, itemWidth);
        scrollPos = 0;
        this.scrollBar = scrollBar;
        this.margin = margin;
        this.scrollBar.setRange(0, contentHeight, itemHeight);
        this.scrollBar.setPosition(0);
        animated = true;
    }
    
    /**
     * Clamps the scroll position to 0..contentHeight-itemHeight; text shorter than the view never
     * scrolls.
     */
    private void scrollBy(final int n) {
        if (contentHeight < itemHeight) return;
        scrollPos += n;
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
            // Velocity is kept at 32 times the pixels per frame. With itemHeight 160 and scale
            // 1024: (10*1024<<5)>>10 = 320, which is 10 pixels per frame.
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
        // Applies one frame of momentum before drawing, dropping the fixed-point factor of 32.
        scrollBy(velocity >> 5);
        listener.onPaint(this);
        this.posX = posX;
        this.posY = posY;
        Painter.setClip(graphics, posX, posY + imageOffset, itemWidth, itemHeight);
        int i = 0;
        if (MusicPlayer.highlightColor >= 0) {
            i = 1;
        }
        if (contentHeight >= itemHeight) {
            if (i != 0) {
                Painter.setClip(graphics, posX - 3, posY + imageOffset, itemWidth + 6, itemHeight);
                graphics.setColor(MusicPlayer.highlightColor);
                graphics.fillRect(posX - 3, posY + imageOffset, itemWidth + 6, itemHeight);
            }
            textRenderer.drawText(graphics, textData, posX, posY + imageOffset, itemWidth, itemHeight, scrollPos, 20);
            scrollBar.paint(graphics, posX + itemWidth + margin - scrollBar.getWidth(), posY + imageOffset);
        }
        else {
            if (i != 0) {
                graphics.setColor(MusicPlayer.highlightColor);
                Painter.setClip(graphics, posX - 3, posY + imageOffset, ListView.viewWidth - (posX << 1) + 6, itemHeight);
                graphics.fillRect(posX - 3, posY + imageOffset, ListView.viewWidth - (posX << 1) + 6, itemHeight);
            }
            // Short text is centred vertically and drawn without a scroll bar.
            final int n = posY + imageOffset + (itemHeight - contentHeight >> 1);
            textRenderer.drawText(graphics, textData, posX, n, itemWidth, itemHeight, scrollPos, 20);
        }
        if (arrowImage != null) {
            if (scrollPos > 0) {
                Painter.setClip(graphics, posX + (itemWidth >> 1) - arrowImage.getWidth(), posY, arrowImage.getWidth() << 1, imageOffset);
                graphics.drawImage(arrowImage, posX + (itemWidth >> 1), posY, 17);
            }
            if (scrollPos < contentHeight - itemHeight) {
                Painter.setClip(graphics, posX + (itemWidth >> 1) - arrowImage.getWidth(), posY + itemHeight + imageOffset, arrowImage.getWidth() << 1, imageOffset);
                graphics.drawImage(arrowImage, posX + (itemWidth >> 1), posY + itemHeight, 17);
            }
        }
        if (velocity > 0) {
            // Friction of scaleFactor/32 per frame, which is 32 or 1 pixel per frame at scale
            // 1024, stopping exactly at zero.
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
        // Restores the full-screen clip for whatever is drawn next.
        Painter.setClip(graphics, 0, 0, ListView.viewWidth, ListView.viewHeight);
    }
    
    /**
     * Strict bounds: points on the edge of the view are outside it.
     */
    public final boolean contains(final int n, final int n2) {
        return posX < n && n < posX + itemWidth && posY < n2 && n2 < posY + itemHeight;
    }
    
    public final void setVelocity(final int n) {
        // A drag of n pixels becomes an opposite velocity in the same fixed point, and one step is
        // applied at once.
        velocity = -(n * scrollScale << 5 >> 10);
        scrollBy(velocity >> 5);
    }
}
