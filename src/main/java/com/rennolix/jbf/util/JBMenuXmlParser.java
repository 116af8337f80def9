/*
 * Reads the encrypted menu resource and builds JBMenuNode objects from four sections, main_menu,
 * pause_menu, update_menu and top_score, storing them in the caller's table by node id. Each node
 * block is cut out with plain substring searches for its tags. Its backgrounds and elements become
 * JBBGImage and JBElement objects, and each referenced image path is queued with JBManager as a
 * JBAction. Non-empty message texts found in any node overwrite static strings on
 * VersionCheckerThread and ScoreCheckerThread. All parsing happens inside the constructor.
 */
package com.rennolix.jbf.util;

import com.rennolix.jbf.JBAction;
import com.rennolix.jbf.JBManager;
import com.rennolix.jbf.gadget.ScoreCheckerThread;
import com.rennolix.jbf.gadget.VersionCheckerThread;
import com.rennolix.jbf.menu.JBBGImage;
import com.rennolix.jbf.menu.JBElement;
import com.rennolix.jbf.menu.JBMenuNode;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class JBMenuXmlParser {

    /**
     * Table owned by the caller and filled in place; a node whose id is already present replaces
     * the earlier node.
     */
    private final Hashtable menus;

    public JBMenuXmlParser(Hashtable menus) {
        this.menus = menus;

        // Tries "/res/menu.enc" and then "/menu.enc"; if both reads fail, xmlContent stays null
        // and the first substring call below throws NullPointerException.
        String xmlContent = null;
        try {
            xmlContent = JBUtil.getEncryptedTxtFromFile("/res/menu.enc");
        } catch (Exception e) {
            try {
                xmlContent = JBUtil.getEncryptedTxtFromFile("/menu.enc");
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        //parse codes
        parseMenuNodes(xmlContent.substring(xmlContent.indexOf("<main_menu>"), xmlContent
                .indexOf("</main_menu>")
                + "</main_menu>".length()));

        // Sections are parsed in this order, so for a message text set in more than one section
        // the value from the later section is kept; a section whose opening tag is absent gives
        // indexOf -1 and substring throws.
        parseMenuNodes(xmlContent.substring(xmlContent.indexOf("<pause_menu>"), xmlContent
                .indexOf("</pause_menu>")
                + "</pause_menu>".length()));

        parseMenuNodes(xmlContent.substring(xmlContent.indexOf("<update_menu>"), xmlContent
                .indexOf("</update_menu>")
                + "</update_menu>".length()));

        parseMenuNodes(xmlContent.substring(xmlContent.indexOf("<top_score>"), xmlContent
                .indexOf("</top_score>")
                + "</top_score>".length()));

    }

    /**
     * Consumes one <node> block per pass, cutting through the first "</node>" and then dropping
     * the text up to it, in the same way the font loop in JBGameConfig does.
     */
    private void parseMenuNodes(final String str) {

        String menuContent = str;
        while (menuContent.indexOf("</node>") != -1) {

            int nodeStart = menuContent.indexOf("<node>");
            int nodeEnd = menuContent.indexOf("</node>");

            String content = menuContent.substring(nodeStart, nodeEnd + "</node>".length());

            String nodeId = ParserUtility.getValue(content, "id");
            String title = ParserUtility.getValue(content, "title");
            String align = ParserUtility.getValue(content, "align");
            int title_padding = ParserUtility.getIntValue(content, "title_padding");
            int left_space = ParserUtility.getIntValue(content, "left_space");
            int right_space = ParserUtility.getIntValue(content, "right_space");
            int top_space = ParserUtility.getIntValue(content, "top_space");
            int bottom_space = ParserUtility.getIntValue(content, "bottom_space");
            String fontKey = ParserUtility.getValue(content, "font");
            String buttonPath = ParserUtility.getValue(content, "button");
            String selectedButtonPath = ParserUtility.getValue(content,
                    "button_selected");

            JBMenuNode node = new JBMenuNode(nodeId);

            /**
             * create background image
             */

            String bgimages = content.substring(content.indexOf("<backgrounds>"), content
                    .indexOf("</backgrounds>")
                    + "</backgrounds>".length());

            // Images are collected here first and are only queued and attached to the node in the
            // loop further below, keeping their order in the document.
            Vector bgs = new Vector();
            while (bgimages.indexOf("</background>") != -1) {

                int bg_start = bgimages.indexOf("<background>");
                int bg_end = bgimages.indexOf("</background>");

                String bgContent = bgimages.substring(bg_start, bg_end
                        + "</background>".length());

                String path = ParserUtility.getValue(bgContent, "path");
                int x = ParserUtility.getIntValue(bgContent, "x");
                int y = ParserUtility.getIntValue(bgContent, "y");
                String alignH = ParserUtility.getValue(bgContent, "alignh");
                String alignV = ParserUtility.getValue(bgContent, "alignv");

                JBBGImage image = new JBBGImage(path);
                image.setX(x);
                image.setY(y);
                // alignment values follow the Graphics anchor constants
                if (!alignH.equals("")) {
                    // An empty alignh leaves the image's own default; "left" and "right" map to
                    // the matching anchors, and any other text, such as "center", becomes HCENTER.
                    if (alignH.equals("left")) {
                        image.setAlignH(Graphics.LEFT);
                    } else if (alignH.equals("right")) {
                        image.setAlignH(Graphics.RIGHT);
                    } else {
                        image.setAlignH(Graphics.HCENTER);
                    }
                }

                // Same rule vertically: "top" and "bottom" map directly, any other non-empty text
                // becomes VCENTER.
                if (!alignV.equals("")) {
                    if (alignV.equals("top")) {
                        image.setAlignV(Graphics.TOP);
                    } else if (alignV.equals("bottom")) {
                        image.setAlignV(Graphics.BOTTOM);
                    } else {
                        image.setAlignV(Graphics.VCENTER);
                    }
                }

                bgs.addElement(image);

                bgimages = bgimages.substring(bgimages.indexOf("</background>")
                        + "</background>".length());
            }

            for (int i = 0; i < bgs.size(); i++) {
                JBBGImage image = (JBBGImage) bgs.elementAt(i);
                // Each background path is queued with the manager as an action owned by this
                // parser, and the image is then attached to the node.
                JBManager.getInstance().addAction(new JBAction(this, image.getPath()));
                node.addBGImage(image);
            }


            /**
             * create elements
             */

            node.setTitle(title);
            node.setTitle_padding(title_padding);
            node.setLeft_space(left_space);
            node.setRight_space(right_space);
            node.setTop_space(top_space);
            node.setBottom_space(bottom_space);
            node.setAlign(align);
            node.setFontKey(fontKey);
            node.setButtonPath(buttonPath);
            node.setSelectedButtonPath(selectedButtonPath);

            // Both button image paths are queued in the same way as the background paths.
            JBManager.getInstance().addAction(new JBAction(this, buttonPath));
            JBManager.getInstance().addAction(new JBAction(this, selectedButtonPath));


            // Like the backgrounds block, each node needs an <elements> block; without its tags
            // the substring gets an index of -1 and throws.
            String elements = content.substring(content.indexOf("<elements>"), content
                    .indexOf("</elements>")
                    + "</elements>".length());

            Vector elementArray = parseElements(elements);

            for (int i = 0; i < elementArray.size(); i++) {
                node.addElement((JBElement) (elementArray.elementAt(i)));
            }

            /**
             * update messages
             */
            String title_check_start = ParserUtility.getValue(content,
                    "title_check_start");
            String title_check_success_a = ParserUtility.getValue(content,
                    "title_check_success_a");
            String title_check_success_y = ParserUtility.getValue(content,
                    "title_check_success_y");
            String title_check_success_n = ParserUtility.getValue(content,
                    "title_check_success_n");
            String title_check_error = ParserUtility.getValue(content,
                    "title_check_error");

            // Only non-empty values are written; these are static fields, so the last node that
            // supplies a tag decides the text used everywhere.
            if (!title_check_start.equals("")) {
                VersionCheckerThread.TITLE_CHECK_START = title_check_start;
            }

            if (!title_check_success_a.equals("")) {
                VersionCheckerThread.TITLE_CHECK_SUCCESS_A = title_check_success_a;
            }

            if (!title_check_success_y.equals("")) {
                VersionCheckerThread.TITLE_CHECK_SUCCESS_Y = title_check_success_y;
            }

            if (!title_check_success_n.equals("")) {
                VersionCheckerThread.TITLE_CHECK_SUCCESS_N = title_check_success_n;
            }

            if (!title_check_error.equals("")) {
                VersionCheckerThread.TITLE_CHECK_ERROR = title_check_error;
            }

            /**
             * top scores
             */
            String title_score_start = ParserUtility.getValue(content,
                    "title_score_start");
            String title_your_score = ParserUtility.getValue(content,
                    "title_your_score");
            String title_your_top_score = ParserUtility.getValue(content,
                    "title_your_top_score");
            String title_top_scores = ParserUtility.getValue(content,
                    "title_top_scores");
            String title_score_error = ParserUtility.getValue(content,
                    "title_score_error");
            String max_top = ParserUtility.getValue(content, "max_top");

            if (!title_score_start.equals("")) {
                ScoreCheckerThread.TITLE_SCORE_START = title_score_start;
            }

            if (!title_your_score.equals("")) {
                ScoreCheckerThread.TITLE_YOUR_SCORE = title_your_score;
            }

            if (!title_your_top_score.equals("")) {
                ScoreCheckerThread.TITLE_YOUR_TOP_SCORE = title_your_top_score;
            }

            if (!title_top_scores.equals("")) {
                ScoreCheckerThread.TITLE_TOP_SCORES = title_top_scores;
            }

            if (!title_score_error.equals("")) {
                ScoreCheckerThread.TITLE_SCORE_ERROR = title_score_error;
            }

            if (!max_top.equals("")) {
                // max_top is stored as the raw string, with no conversion to a number.
                ScoreCheckerThread.topScoreCount = max_top;
            }

            /**
             * add node to menus
             */
            menus.put(node.getId(), node);

            // Advances past this node's closing tag so the next pass starts at the following node.
            menuContent = menuContent.substring(menuContent.indexOf("</node>")
                    + "</node>".length());
        }
    }

    /**
     * Returns one JBElement per <element> block in document order, or an empty Vector when no
     * "</element>" is present.
     */
    private Vector parseElements(final String str) {

        Vector validElements = new Vector();

        String elements = str;
        while (elements.indexOf("</element>") != -1) {

            int elementStart = elements.indexOf("<element>");
            int elementEnd = elements.indexOf("</element>") + "</element>".length();

            String element = elements.substring(elementStart, elementEnd);
            validElements.addElement(parseElement(element));

            elements = elements.substring(elements.indexOf("</element>")
                    + "</element>".length());
        }
        return validElements;
    }

    /**
     * action takes precedence; action_noedit is read only when action is empty. Empty condition
     * and key are skipped, and options are added in the order getValues returns them.
     */
    private static JBElement parseElement(final String str) {

        String action = ParserUtility.getValue(str, "action");
        String title = ParserUtility.getValue(str, "title");
        String condition = ParserUtility.getValue(str, "condition");
        String key = ParserUtility.getValue(str, "key");
        String[] options = ParserUtility.getValues(str, "option");

        JBElement element = new JBElement(title);

        if (!action.equals("")) {
            element.setAction(action);
        } else {
            String action_noedit = ParserUtility.getValue(str, "action_noedit");
            if (!action_noedit.equals("")) {
                element.setAction(action_noedit);
            }
        }

        if (!condition.equals("")) {
            element.setCondition(condition);
        }

        if (!key.equals("")) {
            element.setKey(key);
        }

        if (options.length > 0) {
            for (int i = 0; i < options.length; i++) {
                element.addOption(options[i]);
            }
        }

        return element;
    }
}
