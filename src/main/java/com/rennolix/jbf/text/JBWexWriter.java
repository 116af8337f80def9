package com.rennolix.jbf.text;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 *  JBWexWriter is for Simple String Font Codes
 */
public class JBWexWriter implements JBTextWriter {

    private Hashtable glyphMap = new Hashtable();
    private Image sourceImage;

    /**
     * Creates a new JBWexWriter object.
     *
     * @param fontImagePath    Takes path to Font Image
     * @param glyphTablePath    Takes path to the glyph table of the Font Image
     */
    public JBWexWriter(String fontImagePath, String glyphTablePath) {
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
                buffer.append(new String(bs, 0, n));
            }
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The appended newline lets the loop process the final line. Each line needs the form
        // key:x:y:width:height: (with a closing colon).
        String data = buffer.toString().trim() + "\n";
        while (data.indexOf('\n') != -1) {
            String line = data.substring(0, data.indexOf('\n'));
            data = data.substring(data.indexOf('\n') + 1);

            String key = line.substring(0, line.indexOf(':'));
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
     * @param text key of the glyph
     * @return image of the glyph
     */
    public Image getImage(String text) {

        // The text is used whole as the table key. An unknown key has no fallback and throws.
        int h = ((int[]) glyphMap.get(text))[3];
        int w = ((int[]) glyphMap.get(text))[2];
        int y = ((int[]) glyphMap.get(text))[1];
        int x = ((int[]) glyphMap.get(text))[0];
        return Image.createImage(sourceImage, x, y, w, h, 0);
    }
}
