/*
 * Writes a three-glyph font image and glyph tables for JBHexWriter and JBWexWriter, then compares
 * the first pixel row of rendered text with the expected glyph colours. Hex tables key glyphs by
 * character code and wex tables by a whole word. Each table line gives a key, then x, y, width and
 * height in the font image. Long copies of both tables check reading past one read.
 */
package com.rennolix.jbf.text;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.rennolix.jbf.Emulator;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The font image has three 2x3 glyphs, red, green and blue; the table names them A, B and "?".
 */
public class TextWritersTest {

    private static final int RED = 0xFFFF0000, GREEN = 0xFF00FF00, BLUE = 0xFF0000FF;

    @BeforeClass
    public static void font() throws Exception {
        Emulator.start();
        Emulator.png("jbf-test/font.png", 2, 3, new int[] {RED, GREEN, BLUE});
        // 41, 42 and 3F are the ASCII codes of A, B and ?, and the glyphs sit at x 0 (red), 2
        // (green) and 4 (blue).
        Emulator.resource("jbf-test/hex.txt", "41:0:0:2:3:\n42:2:0:2:3:\n3F:4:0:2:3:\n".getBytes("UTF-8"));
        // Play covers the green and blue glyphs, x 2 to 5.
        Emulator.resource("jbf-test/wex.txt", "Play:2:0:4:3:\n".getBytes("UTF-8"));
        Emulator.resource("jbf-test/hex-long.txt", longTable("41:0:0:2:3:\n42:2:0:2:3:\n3F:4:0:2:3:\n"));
        Emulator.resource("jbf-test/wex-long.txt", longTable("Play:2:0:4:3:\n"));
    }

    /** Filler glyphs up to more than 50000 bytes, so the table takes more than one read, then the lines. */
    private static byte[] longTable(String lines) throws Exception {
        StringBuffer table = new StringBuffer();
        // Stops at 60000 characters, past the 50000 of one read, and the real lines are appended
        // after that boundary.
        for (int i = 0; table.length() < 60000; i++) {
            table.append("F").append(i).append(":0:0:2:3:\n");
        }
        return table.append(lines).toString().getBytes("UTF-8");
    }

    /** The colour of each column of the first row. */
    private static int[] row(Image img) {
        int[] rgb = new int[img.getWidth()];
        img.getRGB(rgb, 0, img.getWidth(), 0, 0, img.getWidth(), 1);
        return rgb;
    }

    @Test
    public void hexWriterJoinsGlyphsOfPlainAndPercentCodedText() {
        JBHexWriter writer = new JBHexWriter("/jbf-test/font.png", "/jbf-test/hex.txt");

        Image plain = writer.getImage("BAZ");
        assertEquals(3, plain.getHeight());
        // B is green and A is red, while Z, absent from the table, comes out as the blue ? glyph.
        assertArrayEquals(new int[] {GREEN, GREEN, RED, RED, BLUE, BLUE}, row(plain));
        // %41%42 decodes to A then B.
        assertArrayEquals(new int[] {RED, RED, GREEN, GREEN}, row(writer.getImage("%41%42")));
    }

    @Test
    public void wexWriterCutsTheGlyphNamedByTheWholeText() {
        Image img = new JBWexWriter("/jbf-test/font.png", "/jbf-test/wex.txt").getImage("Play");

        assertEquals(3, img.getHeight());
        assertArrayEquals(new int[] {GREEN, GREEN, BLUE, BLUE}, row(img));
    }

    @Test
    public void hexWriterReadsATableLongerThanOneRead() {
        JBHexWriter writer = new JBHexWriter("/jbf-test/font.png", "/jbf-test/hex-long.txt");

        assertArrayEquals(new int[] {GREEN, GREEN, RED, RED}, row(writer.getImage("BA")));
    }

    @Test
    public void wexWriterReadsATableLongerThanOneRead() {
        Image img = new JBWexWriter("/jbf-test/font.png", "/jbf-test/wex-long.txt").getImage("Play");

        assertArrayEquals(new int[] {GREEN, GREEN, BLUE, BLUE}, row(img));
    }
}
