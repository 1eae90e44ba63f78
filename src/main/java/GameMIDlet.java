/*
 * Starts the help screen once: it loads the player settings, copies the music flag into Settings,
 * prepares and plays the single music track, shows a HelpCanvas and runs its frame loop on a new
 * thread; destroyApp ends that loop.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GameMIDlet extends MIDlet
{
    private HelpCanvas canvas;
    
    protected final void startApp() {
        // startApp runs again on resume after a pause, so this guard keeps the canvas and thread
        // from being built twice.
        if (canvas != null) return;
        MusicPlayer.loadInfFile();
        Settings.soundEnabled = MusicPlayer.musicOn;
        MusicPlayer.prepareSounds(new String[]{"music"}, new boolean[]{false});
        canvas = new HelpCanvas();
        Display.getDisplay(this).setCurrent(canvas);
        MusicPlayer.playSound(0, 0);
        new Thread(canvas).start();
    }
    
    protected final void pauseApp() {
    }
    
    protected final void destroyApp(final boolean unconditional) {
        if (canvas != null) {
            canvas.running = false;
        }
    }
}
