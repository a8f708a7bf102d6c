/*
 * Bitmap font read once from the FL12 resource into a shared instance: load parses the glyph table
 * and packs the bit rows into 16-bit or 32-bit arrays, indexOf maps a character to its first row,
 * and drawGlyph renders that glyph's rows as filled runs. load must run before the other calls,
 * and loaded tells whether every row byte arrived.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

final class PicFont {

    boolean loaded;

    private int glyphHeight;

    private int glyphWidth;

    private char glyphs[];

    private int rows32[];

    private short rows16[];

    private boolean isCompact = false;

    private boolean isNarrow;

    private boolean isEnabled = true;

    public static PicFont instance;

    // Resource layout: glyph height, glyph count, the glyph chars, then one bit row per glyph line.
    public static void load() {
        InputStream inputStream = null;
        try {
            inputStream = "".getClass().getResourceAsStream("/FL12");
            instance = new PicFont();
            try {
                instance.glyphHeight = readInt(inputStream);
                int glyphCount = readInt(inputStream);
                instance.glyphs = new char[glyphCount];
                for (int i = 0; i < glyphCount; i++) {
                    instance.glyphs[i] = readChar(inputStream);
                }
                // Heights up to 16 use 16-pixel rows stored as shorts, taller ones 32-pixel rows
                // stored as ints; e.g. height 12 with 50 glyphs needs 50*12*2 = 1200 bytes.
                instance.isNarrow = instance.glyphHeight <= 16;
                instance.glyphWidth = instance.isNarrow ? 16 : 32;
                byte data[] = new byte[glyphCount * instance.glyphHeight * (instance.isNarrow ? 2
                        : 4)];
                // A read may return fewer bytes than asked, so read until the rows are full or
                // the stream ends.
                int n = 0;
                int r;
                while (n < data.length && (r = inputStream.read(data, n, data.length - n)) > 0) {
                    n += r;
                }
                // A short resource leaves loaded false and builds no row array, so drawing needs
                // loaded to be true first.
                instance.loaded = n == data.length;
                if (instance.loaded) {
                    if (instance.isNarrow) {
                        short a[] = new short[data.length >> 1];
                        for (int i = 0; i < data.length - 1; i += 2) {
                            a[i >> 1] = (short) ((data[i] & 255) << 8 | data[i + 1] & 255);
                        }
                        instance.rows16 = a;
                    } else {
                        int a[] = new int[data.length >> 2];
                        for (int i = 0; i < data.length - 1; i += 4) {
                            a[i >> 2] = (data[i] & 255) << 24 | (data[i + 1] & 255) << 16
                                    | (data[i + 2] & 255) << 8 | data[i + 3] & 255;
                        }
                        instance.rows32 = a;
                    }
                }
            } catch (Exception e) {
                System.out.println("PicFont load failed.");
            }
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (Exception exception) {
            }
        }
    }

    private static int readInt(InputStream stream) {
        int i = 0;
        try {
            // Combines four bytes most significant first, e.g. 0,0,0,12 gives 12.
            i = stream.read() << 24 | stream.read() << 16 | stream.read() << 8 | stream.read();
        } catch (Exception e) {
        }
        return i;
    }

    private static char readChar(InputStream s) {
        char c = '\0';
        try {
            c = (char) (s.read() << 8 | s.read());
        } catch (Exception e) {
        }
        return c;
    }

    int indexOf(char c) {
        int index = -1;
        for (int i = 0; i < this.glyphs.length; i++) {
            if (this.glyphs[i] == c) {
                index = i;
                break;
            }
        }
        // Returns the glyph's first row in the row array, its position times glyphHeight (the
        // third glyph at height 12 gives 24), or -1 when absent; position 0 falls through the test
        // and returns 0 as well.
        return index > 0 ? index * this.glyphHeight : index;
    }

    // Draws each glyph row as horizontal runs of set bits, one pixel high.
    void drawGlyph(Graphics g, int rowIndex, int px, int py) {
        for (int r = rowIndex; r < rowIndex + this.glyphHeight; r++) {
            // rowIndex comes from indexOf and must not be -1; a short row is sign-extended to int,
            // but only the low glyphWidth bits are tested.
            int rowData = this.isNarrow ? this.rows16[r] : this.rows32[r];
            int x = 0;
            int w = 0;
            for (int i = 0; i < this.glyphWidth; i++) {
                // Bit 0 is the leftmost pixel, so bit i maps to x offset i.
                int mask = 1 << i;
                if ((rowData & mask) == 0) {
                    if (w > 0) {
                        g.fillRect(px + x, py, w, 1);
                    }
                    w = 0;
                } else {
                    // The first set bit of a run records its start column; the run is drawn when a
                    // clear bit ends it or when it reaches the last column.
                    if (w++ == 0) {
                        x = i;
                    }
                    if (i >= this.glyphWidth - 1) {
                        g.fillRect(px + x, py, w, 1);
                    }
                }
            }
            py++;
        }
    }
}
