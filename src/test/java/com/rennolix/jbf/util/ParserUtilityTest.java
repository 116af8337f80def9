/*
 * Reads tag values from a small XML-like node string with ParserUtility. The cases are a single
 * value, an integer, repeated values, and the empty results for a missing tag.
 */
package com.rennolix.jbf.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ParserUtilityTest {

    private static final String NODE = "<node><id>M0</id><title_padding>40</title_padding><title>Menu</title>"
            + "<element><option>On</option><option>Off</option></element></node>";

    @Test
    public void readsSingleIntegerAndRepeatedValues() {
        assertEquals("Menu", ParserUtility.getValue(NODE, "title"));
        // A missing tag gives an empty string, not null.
        assertEquals("", ParserUtility.getValue(NODE, "align"));
        assertEquals(40, ParserUtility.getIntValue(NODE, "title_padding"));
        assertArrayEquals(new String[] {"On", "Off"}, ParserUtility.getValues(NODE, "option"));
        assertArrayEquals(new String[0], ParserUtility.getValues(NODE, "key"));
    }
}
