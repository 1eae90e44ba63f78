/*
 * Checks MusicPlayer under the emulator runner: reading its settings, playing sound only when
 * Settings.soundEnabled is set, the repeat interval and the orientation check. playerWith builds a
 * new MusicPlayer and Settings from their own class loader whose folder holds a given boxal.inf,
 * so the shared class's static state stays as it was; the @After method points resource reads back
 * at the test's loader. Sound is judged by reading target/speaker.wav and taking its loudest
 * sample.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileInputStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.app.util.MIDletResourceLoader;

import emulator.EmulatorRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(EmulatorRunner.class)
public final class MusicPlayerTest
{
    @Test
    public void loadsSettingsAndRefusesABlankLine() throws Exception {
        assertTrue(MusicPlayer.loadInfFile());
        assertTrue(MusicPlayer.musicOn);
        assertTrue(MusicPlayer.musicEnabled);
        assertTrue(MusicPlayer.fullScreen);
        assertEquals(1024, MusicPlayer.scaleFactor);
        assertEquals(0x202080, MusicPlayer.highlightColor);
        
        // A settings file with an empty line makes loadInfFile return false.
        assertEquals(Boolean.FALSE, playerWith("blank-line", "3,1\n\n341,1\n").getMethod("loadInfFile").invoke(null));
    }
    
    /** A MusicPlayer class of its own, with sound on, that reads settings as its boxal.inf. */
    private static Class playerWith(final String name, final String settings) throws Exception {
        final File folder = new File("target/" + name);
        folder.mkdirs();
        final FileOutputStream out = new FileOutputStream(new File(folder, "boxal.inf"));
        out.write(settings.getBytes());
        out.close();
        final ClassLoader loader = EmulatorRunner.loader(folder);
        // The fresh MusicPlayer reads this loader's own Settings class, not the test's, so sound
        // is switched on there.
        loader.loadClass("Settings").getField("soundEnabled").setBoolean(null, true);
        return loader.loadClass("MusicPlayer");
    }
    
    @After
    public void readOwnResources() {
        // Each call to EmulatorRunner.loader replaces the resource loader, so it is set back after
        // every test.
        MIDletResourceLoader.classLoader = getClass().getClassLoader();
    }
    
    @Test
    public void noteReachesTheSpeakerOnlyWithSoundOn() throws Exception {
        // Deleting the file first keeps output from an earlier test from counting.
        speaker.delete();
        MusicPlayer.loadInfFile();
        MusicPlayer.prepareSounds(new String[]{"music"}, new boolean[]{false});
        Settings.soundEnabled = false;
        MusicPlayer.playSound(0, 0);
        Thread.sleep(1000);
        // With sound off nothing reaches the file, and loudestSample returns 0 when the file is
        // missing.
        assertEquals(0, loudestSample());
        
        Settings.soundEnabled = true;
        MusicPlayer.playSound(0, 0);
        Thread.sleep(1500);
        assertTrue(loudestSample() > 100);
    }
    
    @Test
    public void sfxOfFormatZeroPlaysAndASinglePlayerClosesThePlayerItReplaces() throws Exception {
        speaker.delete();
        Class player = playerWith("sfx-format-0", "3,1\n63,0\n");
        player.getMethod("loadInfFile").invoke(null);
        player.getMethod("prepareSounds", String[].class, boolean[].class).invoke(null, new String[]{"music"}, new boolean[]{true});
        player.getMethod("playSound", int.class, int.class).invoke(null, 0, 0);
        Thread.sleep(1500);
        assertTrue(loudestSample() > 100);
        
        player = playerWith("single-close", "3,1\n61,1\n80,1\n81,1\n");
        player.getMethod("loadInfFile").invoke(null);
        player.getMethod("prepareSounds", String[].class, boolean[].class).invoke(null, new String[]{"music"}, new boolean[]{false});
        player.getMethod("playSound", int.class, int.class).invoke(null, 0, 0);
        // players is private, so reflection reads the Player that the first call created.
        final Field players = player.getDeclaredField("players");
        players.setAccessible(true);
        final Player first = ((Player[])players.get(null))[0];
        player.getMethod("playSound", int.class, int.class).invoke(null, 0, 0);
        // Playing again closes the Player that the new one replaces.
        assertEquals(Player.CLOSED, first.getState());
    }
    
    /** The speaker stand-in's WAV: a 44-byte header, then 16-bit little-endian samples. */
    private final File speaker = new File("target/speaker.wav");
    
    private int loudestSample() throws Exception {
        if (!speaker.exists()) return 0;
        final byte[] wav = new byte[(int)speaker.length()];
        final FileInputStream in = new FileInputStream(speaker);
        // read may return fewer bytes than asked for, so the loop goes on until the buffer is
        // full.
        for (int n = 0; n < wav.length; n += in.read(wav, n, wav.length - n)) {
        }
        in.close();
        int loudest = 0;
        for (int i = 44; i + 1 < wav.length; i += 2) {
            // Low byte, then a sign-carrying high byte, narrowed to short: the bytes 0x18 and 0xFC
            // give 0xFC18, which is -1000, so the level is 1000.
            loudest = Math.max(loudest, Math.abs((short)((wav[i] & 0xFF) | wav[i + 1] << 8)));
        }
        return loudest;
    }
    
    @Test
    public void checkIntervalFiresOncePerIntervalWhenCalledOften() throws Exception {
        MusicPlayer.loadInfFile();
        // Right after the settings are loaded, the interval has not yet passed.
        assertFalse(MusicPlayer.checkInterval());
        int fired = 0;
        // Twenty-five checks 100 ms apart cover about 2.5 seconds and must fire exactly once.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(100);
            if (MusicPlayer.checkInterval()) fired++;
        }
        assertEquals(1, fired);
    }
    
    @Test
    public void orientationOtherThanEntry131IsReported() {
        MusicPlayer.loadInfFile();
        // The 176x176 canvas, which has title and soft-key bars, counts as the wrong orientation;
        // the 176x220 full-screen canvas doesn't.
        assertTrue(MusicPlayer.checkOrientation(canvas(false)));
        assertFalse(MusicPlayer.checkOrientation(canvas(true)));
    }
    
    /** 176x176 with the title and soft-key bars, 176x220 in full-screen mode. */
    private static Canvas canvas(final boolean fullScreen) {
        final Canvas canvas = new Canvas() {
            protected void paint(final Graphics graphics) {
            }
        };
        canvas.setFullScreenMode(fullScreen);
        return canvas;
    }
}
