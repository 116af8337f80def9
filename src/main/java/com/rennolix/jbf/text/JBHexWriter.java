/*
 * Renders text into an Image by cutting glyph rectangles out of one font sheet and placing them
 * side by side. The constructor reads a text table that maps keys to x, y, width and height, then
 * loads the sheet. getImage turns the text into a sequence of upper-case keys ("%" codes, "&#"
 * entities or each plain character's hex code) and looks up each rectangle, using the "3F" entry
 * when a key is missing. It then copies the pixels row by row into one ARGB buffer. glyphCodes,
 * glyphCount, imageWidth, pixelCount and imageHeight hold the values from the most recent getImage
 * call.
 */
package com.rennolix.jbf.text;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 *  JBHexWriter is for Hexadecimal Font Codes
 */
public class JBHexWriter implements JBTextWriter {

    /**
     * Keys are matched exactly as stored, so the table's keys must be the upper-case codes that
     * getImage produces.
     */
    private Hashtable glyphMap = new Hashtable();
    private String[] glyphCodes;
    private int glyphCount;
    private int pixelCount = 0;
    private int imageWidth = 0;
    private int imageHeight;
    private Image sourceImage;

    /**
     * Creates a new JBHexWriter object.
     *
     * @param fontImagePath  Takes path to Font Image
     * @param glyphTablePath    Takes path to the glyph table of the Font Image
     */
    public JBHexWriter(String fontImagePath, String glyphTablePath) {
        // The table is parsed before the image loads; if the image fails to load, the error is
        // printed and sourceImage stays null.
        loadGlyphTable(glyphTablePath);
        try {
            sourceImage = Image.createImage(fontImagePath);
        } catch (IOException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * This method loads glyph table from specified File
     *
     * @param fontResourcePath path of the glyph table resource
     */
    private void loadGlyphTable(String fontResourcePath) {
        StringBuffer buffer = new StringBuffer();
        try {

            InputStream is = this.getClass().getResourceAsStream(fontResourcePath);
            // Each read appends only the bytes it read.
            byte[] bs = new byte[50000];
            int n;
            while ((n = is.read(bs)) != -1) {
                // Each chunk is decoded on its own with the platform's default charset.
                buffer.append(new String(bs, 0, n));
            }
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Trimming drops leading and trailing blank lines, and the added newline lets the loop
        // take the last line.
        String data = buffer.toString().trim() + "\n";
        while (data.indexOf('\n') != -1) {
            String line = data.substring(0, data.indexOf('\n'));
            data = data.substring(data.indexOf('\n') + 1);

            String key = line.substring(0, line.indexOf(':'));
            // Each field is the text up to the next colon, so "41:0:0:8:12:" gives key "41", x 0,
            // y 0, width 8 and height 12. The height field needs a closing colon, and because
            // parsing sits outside the try, a malformed line throws out of the constructor.
            int x = Integer.parseInt(line.substring(line.indexOf(':') + 1).substring(0, line.substring(line.indexOf(':') + 1).indexOf(':')));
            int y = Integer.parseInt(line.substring(line.indexOf(':') + 1).substring(line.substring(line.indexOf(':') + 1).indexOf(':') + 1).substring(0, line.substring(line.indexOf(':') + 1).substring(line.substring(line.indexOf(':') + 1).indexOf(':') + 1).indexOf(':')));
            int width = Integer.parseInt(line.substring(line.indexOf(':') + 1).substring(line.substring(line.indexOf(':') + 1).indexOf(':') + 1).substring(line.substring(line.indexOf(':') + 1).substring(line.substring(line.indexOf(':') + 1).indexOf(':') + 1).indexOf(':') + 1).substring(0, line.substring(line.indexOf(':') + 1).substring(line.substring(line.indexOf(':') + 1).indexOf(':') + 1).substring(line.substring(line.indexOf(':') + 1).substring(line.substring(line.indexOf(':') + 1).indexOf(':') + 1).indexOf(':') + 1).indexOf(':')));
            int height = Integer.parseInt(line.substring(line.indexOf(':') + 1).substring(line.substring(line.indexOf(':') + 1).indexOf(':') + 1).substring(line.substring(line.indexOf(':') + 1).substring(line.substring(line.indexOf(':') + 1).indexOf(':') + 1).indexOf(':') + 1).substring(line.substring(line.indexOf(':') + 1).substring(line.substring(line.indexOf(':') + 1).indexOf(':') + 1).substring(line.substring(line.indexOf(':') + 1).substring(line.substring(line.indexOf(':') + 1).indexOf(':') + 1).indexOf(':') + 1).indexOf(':') + 1).substring(0, line.substring(line.indexOf(':') + 1).substring(line.substring(line.indexOf(':') + 1).indexOf(':') + 1).substring(line.substring(line.indexOf(':') + 1).substring(line.substring(line.indexOf(':') + 1).indexOf(':') + 1).indexOf(':') + 1).substring(line.substring(line.indexOf(':') + 1).substring(line.substring(line.indexOf(':') + 1).indexOf(':') + 1).substring(line.substring(line.indexOf(':') + 1).substring(line.substring(line.indexOf(':') + 1).indexOf(':') + 1).indexOf(':') + 1).indexOf(':') + 1).indexOf(':')));
            glyphMap.put(key, new int[]{x, y, width, height});
        }

    }

    /**
     * This method returns Image object of given String
     *
     * @param text text to render
     * @return image of the rendered text
     */
    public Image getImage(String text) {

        // A text starting with "%" is treated as a code string, and every ";" in it is removed
        // before parsing.
        if (text.startsWith("%")) {
            text = replace(text, ";", "");
        }
        int codeCount = 0;
        // The first pass only counts codes so the array can be sized. "%41%42" counts two, and
        // "&#" skips four more characters plus the loop step, covering five-character forms such
        // as "&#065" or "&#x41".
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '%') {
                int codeEnd;
                // The search excludes the final char. When no later "%" is found, codeEnd falls below
                // i and the rest of the text is one code.
                if ((codeEnd = (i + (text.substring(i + 1, text.length() - 1)).indexOf('%'))) < i) {
                    codeCount++;
                    i = text.length();
                } else {
                    codeCount++;
                    i += codeEnd - i;
                }
            } else if (text.charAt(i) == '&' && i + 1 < text.length() && text.charAt(i + 1) == '#') {
                codeCount++;
                i += 4;
            } else {
                codeCount++;
            }
        }
        glyphCount = codeCount;

        int i;

        String[] codes = new String[glyphCount];
        int p = 0;
        // The second pass extracts the codes: "%41%42" yields "41" then "42", "&#x41" yields "41",
        // "&#065" yields "065", and a plain 'a' yields "61".
        for (i = 0; i < glyphCount; i++) {
            if (text.charAt(p) == '%') {
                int codeEnd;
                if ((codeEnd = (p + (text.substring(p + 1, text.length() - 1)).indexOf('%'))) < p) {
                    codes[i] = text.substring(p + 1, text.length()).toUpperCase();
                } else {
                    codes[i] = text.substring(p + 1, codeEnd + 1).toUpperCase();
                    // p jumps to the next "%", which starts the following code.
                    p += codeEnd - p + 1;
                }
            } else if (text.charAt(p) == '&' && p + 1 < text.length() && text.charAt(p + 1) == '#') {
                if (text.charAt(p + 2) != 'x') {
                    codes[i] = text.substring(p + 2, p + 2 + 3).toUpperCase();
                    p += 3 + 2;
                } else {
                    codes[i] = text.substring(p + 3, p + 3 + 2).toUpperCase();
                    p += 2 + 3;
                }
            } else {
                codes[i] = Integer.toHexString(text.charAt(p)).toUpperCase();
                p++;
            }
        }
        glyphCodes = codes;
        int k;
        imageWidth = 0;
        pixelCount = 0;
        // Width is the sum of the glyph widths and pixelCount the sum of their areas; widths 8 and
        // 6 at height 12 give 14 and 168.
        for (i = 0; i < glyphCodes.length; i++) {
            int[] area = (int[]) glyphMap.get(glyphCodes[i]);
            if (glyphMap.get(glyphCodes[i]) == null) {
                area = (int[]) glyphMap.get("3F");
            }
            imageWidth += area[2];
            pixelCount += area[2] * area[3];

        }
        int[] pixels = new int[pixelCount];
        for (i = 0; i < glyphCodes.length; i++) {
            int[] area = (int[]) glyphMap.get(glyphCodes[i]);
            if (glyphMap.get(glyphCodes[i]) == null) {
                area = (int[]) glyphMap.get("3F");
            }
            // The glyph is cut from the sheet with no transform, and its ARGB pixels are read row
            // by row into data.
            Image glyph = Image.createImage(sourceImage, area[0], area[1], area[2], area[3], 0);
            int[] data = new int[glyph.getWidth() * glyph.getHeight()];
            glyph.getRGB(data, 0, glyph.getWidth(), 0, 0, glyph.getWidth(), glyph.getHeight());
            int shift = 0;
            // The glyph's start column is the total width of the glyphs before it.
            for (k = 0; k < i; k++) {
                int[] previous = (int[]) glyphMap.get(glyphCodes[k]);
                if (previous == null) {
                    previous = (int[]) glyphMap.get("3F");
                }
                shift += previous[2];
            }
            int count = 0;
            for (int t = 0; t < area[3]; t++) {
                for (int m = 0; m < area[2]; m++) {
                    pixels[shift] = data[count];
                    shift++;
                    count++;
                }
                // After each glyph row, the index skips the rest of the output row. For a 6-wide
                // second glyph in a 14-wide strip, row 0 ends at 14 and row 1 starts at 22.
                shift += imageWidth - area[2];
            }

        }
        int[] first = (int[]) glyphMap.get(glyphCodes[0]);
        if (first == null) {
            first = (int[]) glyphMap.get("3F");
        }
        // The image uses the first glyph's height; the buffer equals imageWidth times that height
        // only when every glyph shares it.
        imageHeight = first[3];
        // Alpha is processed, so transparent sheet pixels stay transparent.
        return Image.createRGBImage(pixels, imageWidth, imageHeight, true);
    }

    /**
     * Replaces each non-overlapping occurrence of from, scanning left to right, and returns "" for
     * a null s; replace("a;b;", ";", "") gives "ab".
     */
    public static String replace(String s, String from, String to) {
        if (s != null) {
            int fromLength = from.length();
            StringBuffer newString = new StringBuffer();
            int index;
            int i = 0;
            while ((index = s.indexOf(from, i)) != -1) {
                newString.append(s.substring(i, index));
                newString.append(to);
                i = index + fromLength;
            }
            newString.append(s.substring(i));
            return newString.toString();
        }
        return "";
    }
}
