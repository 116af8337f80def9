package com.rennolix.jbf.text;

import javax.microedition.lcdui.Image;

/**
 * A bitmap font: renders a text to an image with the glyphs of its font image.
 */
public interface JBTextWriter {

    /**
     * The hex writer decodes codes from the text. The wex writer treats the whole text as one key.
     */
    public Image getImage(String text);
}
