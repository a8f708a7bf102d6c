/*
 * Starts the packaged MIDlet without a screen, then checks it through the emulator's lifecycle
 * calls and reflection. The checks cover the shown screen, the player state across pause, resume
 * and destroy, and the name as painted from the FL12 font. The static midlet set in startSuite is
 * shared by every test. Name order matters: b needs the music already started, and e ends the
 * MIDlet.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Runs the packaged suite in MicroEmulator as a phone would; the last test destroys it.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GloftCHUKTest {

    static MIDlet midlet;

    @BeforeClass
    public static void startSuite() throws Exception {
        Headless.main(new String[] {System.getProperty("suite.jar")});
        // The assignment inside the condition is what sets midlet once the emulator reports it.
        waitFor(() -> (midlet = MIDletBridge.getCurrentMIDlet()) != null && Display.getDisplay(midlet).getCurrent() != null);
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls at most 100 times, 100 ms apart, so about ten seconds. It returns quietly on
        // timeout and leaves the failure to the assertions that follow; an exception from the
        // condition propagates.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(100);
        }
    }

    // The suite's classes belong to the emulator's class loader, so they are reached through the MIDlet's.
    static Object get(String className, String name, Object target) throws Exception {
        Field f = midlet.getClass().getClassLoader().loadClass(className).getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    static int playerState() throws Exception {
        Player player = (Player) get("MidiPlayerThread", "player", null);
        // -1 means no player exists yet, which no MMAPI state constant equals.
        return player == null ? -1 : player.getState();
    }

    // Paints the engine's screen into an image and reads back the rows of the name's first two
    // chars as FL12 holds them: bit x is set where the pixel x of that row is dark.
    static int[][] paintName() throws Exception {
        Object engine = Display.getDisplay(midlet).getCurrent();
        // 100 by 20 pixels holds both glyph cells: the second spans x 18 to 27 and y 8 to 19.
        Image image = Image.createImage(100, 20);
        Method paint = engine.getClass().getDeclaredMethod("paint", Graphics.class);
        paint.setAccessible(true);
        paint.invoke(engine, image.getGraphics());
        int[][] rows = new int[2][12];
        int[] rgb = new int[1];
        for (int i = 0; i < 2; i++) {
            for (int y = 0; y < 12; y++) {
                for (int x = 0; x < 10; x++) {
                    image.getRGB(rgb, 0, 1, 8 + i * 10 + x, 8 + y, 1, 1);
                    // Only pure black counts as set, so a black pixel at (21, 10) sets bit 3 of
                    // rows[1][2]. Just 10 columns are read, so bits 10 and 11 stay clear.
                    rows[i][y] |= (rgb[0] & 0xFFFFFF) == 0 ? 1 << x : 0;
                }
            }
        }
        return rows;
    }

    @Test
    public void a_startShowsTheGameEngine() throws Exception {
        Class engine = midlet.getClass().getClassLoader().loadClass("GameEngine");
        assertTrue(engine.isInstance(Display.getDisplay(midlet).getCurrent()));
    }

    @Test
    public void b_musicPlaysPausesAndResumes() throws Exception {
        waitFor(() -> playerState() == Player.STARTED);
        assertEquals(Player.STARTED, playerState());
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
        // Stopping a started MMAPI player leaves it PREFETCHED, not closed.
        assertEquals(Player.PREFETCHED, playerState());
        MIDletBridge.getMIDletAccess(midlet).startApp();
        assertEquals(Player.STARTED, playerState());
    }

    @Test
    public void c_nameIsDrawnWithTheFontsBits() throws Exception {
        assertEquals(true, get("PicFont", "loaded", get("PicFont", "instance", null)));
        // The stream is read as an int height, an int count, count chars, then count glyphs of
        // height unsigned shorts each.
        DataInputStream in = new DataInputStream(GloftCHUKTest.class.getResourceAsStream("/FL12"));
        int height = in.readInt();
        int count = in.readInt();
        int glyph = 0;
        for (int i = 0; i < count; i++) {
            // The last matching index wins, and glyph stays 0 when no char matches.
            glyph = in.readChar() == midlet.getAppProperty("MIDlet-Name").charAt(0) ? i : glyph;
        }
        // Each glyph takes height times 2 bytes, so glyph 3 at height 12 skips 72 bytes.
        in.skipBytes(glyph * height * 2);
        int[] rows = new int[height];
        for (int y = 0; y < height; y++) {
            rows[y] = in.readUnsignedShort();
        }
        // paintName returns 12 rows, so this equality also requires a height of 12.
        assertArrayEquals(rows, paintName()[0]);
    }

    @Test
    public void d_aCharTheFontLacksDrawsNothing() throws Exception {
        Object font = get("PicFont", "instance", null);
        char[] glyphs = (char[]) get("PicFont", "glyphs", font);
        char first = midlet.getAppProperty("MIDlet-Name").charAt(0);
        int k = new String(glyphs).indexOf(first);
        try {
            // The glyphs array belongs to the live font, so this edit changes what paint sees;
            // finally restores it for the tests after this one.
            glyphs[k] = '\uFFFF';
            Method indexOf = font.getClass().getDeclaredMethod("indexOf", char.class);
            indexOf.setAccessible(true);
            assertEquals(-1, indexOf.invoke(font, first));
            int[][] rows = paintName();
            assertArrayEquals("the char is skipped", new int[12], rows[0]);
            // This passes only if the name's second char is in the font.
            assertFalse("the chars after it are drawn", Arrays.equals(new int[12], rows[1]));
        } finally {
            glyphs[k] = first;
        }
    }

    @Test
    public void e_destroyClosesThePlayerAndEndsTheMIDlet() throws Exception {
        MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
        // destroyApp leads to shutdown closing the player, which MMAPI reports as CLOSED.
        assertEquals(Player.CLOSED, playerState());
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
