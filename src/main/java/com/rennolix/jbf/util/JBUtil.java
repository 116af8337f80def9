package com.rennolix.jbf.util;

import java.io.IOException;
import java.util.Vector;

public class JBUtil {

    /**
     * Splits at every separator and keeps empty pieces, so "EG:" gives "EG" and "".
     */
    public static String[] splitText(String text, char separator) {
        Vector parts = new Vector();
        int start = 0;
        int end;
        while ((end = text.indexOf(separator, start)) != -1) {
            parts.addElement(text.substring(start, end));
            start = end + 1;
        }
        // Text after the last separator is always added, so k separators give k+1 pieces, e.g.
        // "a::b" gives "a", "" and "b".
        parts.addElement(text.substring(start));

        String[] ret = new String[parts.size()];
        parts.copyInto(ret);
        return ret;
    }

    /**
     * The config and menu are shipped encrypted and this build has no decoder for them, so no
     * text can be read: every call throws.
     */
    public static String getEncryptedTxtFromFile(String path) throws IOException {
        throw new IOException("Cannot read " + path + ": it is encrypted and this build has no decoder for it.");
    }
}
