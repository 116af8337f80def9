package com.rennolix.jbf.util;

import java.util.Vector;

/**
 * Reads values from the flat XML of the config and menu files.
 */
public class ParserUtility {

    /**
     * The text between the first "<tag>" and the next "</tag>", or "" when the tag is absent.
     */
    public static String getValue(String text, String tag) {
        int start = text.indexOf("<" + tag + ">");
        if (start == -1) {
            return "";
        }
        // Moves past "<tag>", which is the name plus 2, e.g. 5 characters for "val".
        start += tag.length() + 2;
        int end = text.indexOf("</" + tag + ">", start);
        if (end == -1) {
            return "";
        }
        return text.substring(start, end);
    }

    public static int getIntValue(String text, String tag) {
        // Throws NumberFormatException when the tag is missing or its text is not a decimal int.
        return Integer.parseInt(getValue(text, tag));
    }

    /**
     * The values of every "<tag>" in order, for repeated tags.
     */
    public static String[] getValues(String text, String tag) {
        Vector values = new Vector();
        String rest = text;
        int end;
        while ((end = rest.indexOf("</" + tag + ">")) != -1) {
            values.addElement(getValue(rest, tag));
            // Skips past "</tag>", which is the name plus 3, so the next pass starts after this
            // pair.
            rest = rest.substring(end + tag.length() + 3);
        }
        String[] ret = new String[values.size()];
        values.copyInto(ret);
        return ret;
    }
}
