/*
 * Writes settings through one JBRecordStore and reads them through a new store of the same name,
 * so only what was saved comes back.
 */
package com.rennolix.jbf;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class JBRecordStoreTest {

    @Test
    public void settingsAreSavedAndReadBack() throws Exception {
        Emulator.start();
        JBRecordStore store = new JBRecordStore("TEST_SETTINGS");
        store.put("M0-sound", "Off");
        store.putAndSave("score:mytop", "120");

        JBRecordStore reopened = new JBRecordStore("TEST_SETTINGS");
        // The value that was only put, not saved, is read back too, so putAndSave stores it along
        // with the later entry.
        assertEquals("Off", reopened.get("M0-sound"));
        assertEquals("120", reopened.get("score:mytop"));
    }

    @Test
    public void valuesWithNonAsciiCharactersAreSavedWhole() throws Exception {
        Emulator.start();
        new JBRecordStore("TEST_NAMES").putAndSave("name", "Zo\u00eb \u00c4rger");

        assertEquals("Zo\u00eb \u00c4rger", new JBRecordStore("TEST_NAMES").get("name"));
    }
}
