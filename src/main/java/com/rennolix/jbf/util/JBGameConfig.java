/*
 * Loads game settings from an encrypted XML-like resource when the object is built, keeping
 * identifiers, version strings and one font description per <font> block, keyed by font name.
 * getJBFont creates text writers from those descriptions on first request and caches them until
 * clearFonts empties the cache. An unknown font id falls back to whichever description the font
 * table's enumeration returns first.
 */
package com.rennolix.jbf.util;

import com.rennolix.jbf.text.JBHexWriter;
import com.rennolix.jbf.text.JBTextWriter;
import com.rennolix.jbf.text.JBWexWriter;

import java.util.Hashtable;

public class JBGameConfig {

    private String partnerId;
    private String userId;

    private String gameId;
    private String resolution;
    private String jbfVersion;
    private String coreVersion;
    private String gameVersion;

    /**
     * Filled only by loadConfig; a later <font> block with the same name replaces the earlier
     * description because put overwrites the key.
     */
    private Hashtable fontsByName = new Hashtable();

    /**
     * Cache of JBTextWriter per font id, filled lazily by createFontWriter and emptied by
     * clearFonts.
     */
    private Hashtable fontWriters = new Hashtable();

    public JBGameConfig(String partnerId, String userId) {
        this.partnerId = partnerId;
        this.userId = userId;

        loadConfig();
    }

    /**
     * Reads the encrypted config from "/res/config.enc", falling back to "/config.enc" when the
     * first read throws. If both fail, xmlContent stays null and the first ParserUtility call below
     * throws a NullPointerException. This build has no decoder, so both always fail.
     */
    private void loadConfig() {

        String xmlContent = null;
        try {
            xmlContent = JBUtil.getEncryptedTxtFromFile("/res/config.enc");
        } catch (Exception e) {
            try {
                xmlContent = JBUtil.getEncryptedTxtFromFile("/config.enc");
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        gameId = ParserUtility.getValue(xmlContent, "game_id");
        resolution = ParserUtility.getValue(xmlContent, "resolution");
        jbfVersion = ParserUtility.getValue(xmlContent, "jbf_version");
        coreVersion = ParserUtility.getValue(xmlContent, "core_version");
        gameVersion = ParserUtility.getValue(xmlContent, "game_version");

        String fontContent = xmlContent;
        // Each pass cuts from the first "<font>" through the first "</font>", parses that block,
        // then drops text up to that closing tag; for "<font>a</font><font>b</font>" the second
        // pass sees only "<font>b</font>".
        while (fontContent.indexOf("</font>") != -1) {

            int fontStart = fontContent.indexOf("<font>");
            int fontEnd = fontContent.indexOf("</font>");

            String fontXml = fontContent.substring(fontStart, fontEnd + "</font>".length());

            Font font = new Font();

            font.name = ParserUtility.getValue(fontXml, "name");
            font.type = ParserUtility.getValue(fontXml, "type");
            font.pngFile = ParserUtility.getValue(fontXml, "png_file");
            font.indexFile = ParserUtility.getValue(fontXml, "index_file");

            fontsByName.put(font.name, font);

            fontContent = fontContent.substring(
                    fontContent.indexOf("</font>") + "</font>".length());
        }
    }

    /**
     * Throws NullPointerException for an id with no description, which getJBFont catches to pick a
     * fallback; a type of "HEX" in any letter case gives a JBHexWriter, and any other type gives a
     * JBWexWriter.
     */
    private void createFontWriter(String fontId) {

        Font font = (Font) fontsByName.get(fontId);

        if (font == null) {
            throw new NullPointerException("Font doesn't exits.");
        }

        if (font.type.equalsIgnoreCase("HEX")) {
            fontWriters.put(fontId, new JBHexWriter(font.pngFile, font.indexFile));
        } else {
            fontWriters.put(fontId, new JBWexWriter(font.pngFile, font.indexFile));
        }
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getUserId() {
        return userId;
    }

    public String getGameId() {
        return gameId;
    }

    public String getResolution() {
        return resolution;
    }

    /**
     * Joins the three parts with hyphens, so "1.0", "2.1" and "3" give "1.0-2.1-3".
     */
    public String getVersion() {
        return jbfVersion + "-" + coreVersion + "-" + gameVersion;
    }

    public String getCoreVersion() {
        return coreVersion;
    }

    public String getGameVersion() {
        return gameVersion;
    }

    public String getJbfVersion() {
        return jbfVersion;
    }

    public JBTextWriter getJBFont(String id) {
        if (!fontWriters.containsKey(id)) {
            try {
                createFontWriter(id);
            } catch (NullPointerException e) {
                // unknown font: fall back to the first configured one
                Font font = (Font) fontsByName.elements().nextElement();
                // Switching id to the fallback name makes the lookup below read the writer just
                // built; the unknown id itself is never cached, so each later call with it repeats
                // this path.
                id = font.name;
                createFontWriter(id);
            }
        }
        return (JBTextWriter) fontWriters.get(id);
    }

    public JBTextWriter getJBFont() {
        // If no fonts were configured, nextElement throws NoSuchElementException.
        Font font = (Font) fontsByName.elements().nextElement();
        return getJBFont(font.name);
    }

    /**
     * Only the writers are dropped; the font descriptions stay, so the next getJBFont call builds
     * a new writer.
     */
    public void clearFonts() {
        fontWriters.clear();
    }

    private class Font {
        String name;
        String type;
        String pngFile;
        String indexFile;
    }
}
