/*
 * Step scrolling, painting, hit testing and drag velocity for a scrolling view.
 */
import javax.microedition.lcdui.Graphics;

public interface Scrollable
{
    void scrollUp();

    void scrollDown();

    void paint(Graphics graphics, int posX, int posY);

    boolean contains(int x, int y);

    void setVelocity(int pixels);
}
