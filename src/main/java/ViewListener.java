/**
 * Lets the owner add scrolling each frame, as HelpCanvas does for held keys.
 */
public interface ViewListener
{
    /**
     * Called by ListView.paint each frame, after the frame's momentum is applied.
     */
    void onPaint(ListView view);
}
