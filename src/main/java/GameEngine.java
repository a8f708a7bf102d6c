import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

final class GameEngine extends Canvas {

    GameEngine() {
        Display.getDisplay(GloftCHUK.instance).setCurrent(this);
    }

    // The player is null while the music hasn't started or has failed; then it is left alone.
    static void pause() {
        try {
            if (MidiPlayerThread.player != null) {
                MidiPlayerThread.player.stop();
            }
        } catch (Exception e) {
        }
    }

    /**
     * A failing start is ignored so the screen is still repainted.
     */
    void resume() {
        try {
            if (MidiPlayerThread.player != null) {
                MidiPlayerThread.player.start();
            }
        } catch (Exception e) {
        }
        this.repaint();
    }

    static void shutdown() {
        if (MidiPlayerThread.player != null) {
            MidiPlayerThread.player.close();
        }
    }

    /**
     * Clears to white each time; the name is drawn only once the font is loaded, and a char the
     * font lacks leaves its 10-pixel slot blank.
     */
    protected void paint(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        if (PicFont.instance.loaded) {
            g.setColor(0x000000);
            String name = GloftCHUK.instance.getAppProperty("MIDlet-Name");
            for (int i = 0; i < name.length(); i++) {
                int rowIndex = PicFont.instance.indexOf(name.charAt(i));
                if (rowIndex != -1) {
                    // The pen starts at (8, 8) and moves 10 pixels a char, the widest glyph and a gap.
                    PicFont.instance.drawGlyph(g, rowIndex, 8 + i * 10, 8);
                }
            }
        }
    }
}
