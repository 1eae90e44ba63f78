/**
 * Static state: each class loader keeps its own copy, so tests set it through theirs.
 */
public final class Settings
{
    /** Read by MusicPlayer.playSound; the start sets it from MusicPlayer.musicOn. */
    public static boolean soundEnabled;
}
