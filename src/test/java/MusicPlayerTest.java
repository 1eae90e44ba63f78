import java.io.File;
import java.io.FileOutputStream;
import java.io.FileInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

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
        
        final File folder = new File("target/blank-line");
        folder.mkdirs();
        final FileOutputStream out = new FileOutputStream(new File(folder, "boxal.inf"));
        out.write("3,1\n\n341,1\n".getBytes());
        out.close();
        try {
            final Class other = EmulatorRunner.loader(folder).loadClass("MusicPlayer");
            assertEquals(Boolean.FALSE, other.getMethod("loadInfFile").invoke(null));
        }
        finally {
            MIDletResourceLoader.classLoader = getClass().getClassLoader();
        }
    }
    
    @Test
    public void noteReachesTheSpeakerOnlyWithSoundOn() throws Exception {
        speaker.delete();
        MusicPlayer.loadInfFile();
        MusicPlayer.prepareSounds(new String[]{"music"}, new boolean[]{false});
        Settings.soundEnabled = false;
        MusicPlayer.playSound(0, 0);
        Thread.sleep(1000);
        assertEquals(0, loudestSample());
        
        Settings.soundEnabled = true;
        MusicPlayer.playSound(0, 0);
        Thread.sleep(1500);
        assertTrue(loudestSample() > 100);
    }
    
    /** The speaker stand-in's WAV: a 44-byte header, then 16-bit little-endian samples. */
    private final File speaker = new File("target/speaker.wav");
    
    private int loudestSample() throws Exception {
        if (!speaker.exists()) return 0;
        final byte[] wav = new byte[(int)speaker.length()];
        final FileInputStream in = new FileInputStream(speaker);
        for (int n = 0; n < wav.length; n += in.read(wav, n, wav.length - n)) {
        }
        in.close();
        int loudest = 0;
        for (int i = 44; i + 1 < wav.length; i += 2) {
            loudest = Math.max(loudest, Math.abs((short)((wav[i] & 0xFF) | wav[i + 1] << 8)));
        }
        return loudest;
    }
    
    @Test
    public void checkIntervalReportsOnlyAGapLongerThanTheInterval() throws Exception {
        MusicPlayer.loadInfFile();
        assertFalse(MusicPlayer.checkInterval());
        Thread.sleep(100);
        assertFalse(MusicPlayer.checkInterval());
        Thread.sleep(2100);
        assertTrue(MusicPlayer.checkInterval());
        assertFalse(MusicPlayer.checkInterval());
    }
    
    @Test
    public void orientationOtherThanEntry131IsReported() {
        MusicPlayer.loadInfFile();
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
