/*
 * Models one menu screen: its id, title, layout margins and alignment, background images, font key
 * and button paths, the full list of elements, and the subset currently visible with a selected
 * index into it. refreshVisibleElements rebuilds that subset from a state string. For
 * version-check and score states it filters elements by action and may replace the title; for a
 * null state it filters by each element's condition key in JBManager's gameSettings.
 * visibleElements stays empty until refreshVisibleElements runs, so getVisibleElements and the
 * selection methods depend on it being called first.
 */
package com.rennolix.jbf.menu;

import com.rennolix.jbf.JBManager;
import com.rennolix.jbf.gadget.ScoreCheckerThread;
import com.rennolix.jbf.gadget.VersionCheckerThread;

import java.util.Vector;

/**
 *  Represents menu node
 */
public class JBMenuNode {

    private String nodeId;
    /**
     * Title of menu
     */
    private String title = "";
    /**
     * List of background JBBGImage objects
     */
    private Vector bgImages = new Vector();
    /**
     * Each margin defaults to 5 until a setter changes it; the accessors use underscored names
     * such as getTop_space.
     */
    private int topSpace = 5;
    private int leftSpace = 5;
    private int bottomSpace = 5;
    private int rightSpace = 5;
    private int titlePadding = 50;
    /**
     * Stored as free text with no check against allowed values.
     */
    private String align = "left";
    /**
     * All elements in insertion order; only addElement grows it, and refreshVisibleElements reads
     * it without changing it.
     */
    private Vector elements = new Vector();
    /**
     * Rebuilt in place by refreshVisibleElements; getVisibleElements hands out this same Vector,
     * so a caller holding it sees every later refresh.
     */
    private Vector visibleElements = new Vector();

    /**
     * Index into visibleElements, not elements; refreshVisibleElements and the select methods wrap
     * it back when it passes either end.
     */
    private int selectedIndex = 0;

    private String fontKey;
    private String buttonPath;
    private String selectedButtonPath;

    public JBMenuNode(String nodeId) {
        this.nodeId = nodeId;
    }

    public String getId() {
        return this.nodeId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the live Vector, so changes made by the caller alter this node's backgrounds.
     */
    public Vector getBGImages() {
        return bgImages;
    }

    public void addBGImage(JBBGImage bgImage) {
        bgImages.addElement(bgImage);
    }

    public int getTop_space() {
        return topSpace;
    }

    public void setTop_space(int top_space) {
        this.topSpace = top_space;
    }

    public int getLeft_space() {
        return leftSpace;
    }

    public void setLeft_space(int left_space) {
        this.leftSpace = left_space;
    }

    public int getBottom_space() {
        return bottomSpace;
    }

    public void setBottom_space(int bottom_space) {
        this.bottomSpace = bottom_space;
    }

    public int getRight_space() {
        return rightSpace;
    }

    public void setRight_space(int right_space) {
        this.rightSpace = right_space;
    }

    public int getTitle_padding() {
        return titlePadding;
    }

    public void setTitle_padding(int title_padding) {
        this.titlePadding = title_padding;
    }

    public String getAlign() {
        return align;
    }

    public void setAlign(String align) {
        this.align = align;
    }

    public void addElement(JBElement element) {
        elements.addElement(element);
    }

    public Vector getElements() {
        return elements;
    }

    public Vector getVisibleElements() {
        return this.visibleElements;
    }

    /**
     * Chooses the visible elements by state. "check:start", "check:success:N", "check:error",
     * "top:error" and "top:success" keep only elements whose action is "VN:M0". "check:success:Y"
     * also keeps "GO:download". "check:success:A", "top:start" and any other non-null state keep
     * all elements. Of the non-null states, only the unmatched ones leave the title unchanged.
     */
    public void refreshVisibleElements(String state) {
        // Clearing first makes each call start fresh; a state whose filter matches no element
        // leaves the menu empty.
        visibleElements.removeAllElements();
        if (state != null) {
            if (state.equals("check:start")) {
                for (int i = 0; i < elements.size(); i++) {
                    JBElement jbe;
                    // Elements with a null action are skipped rather than compared, so they never
                    // show in filtered states.
                    if ((jbe = ((JBElement) elements.elementAt(i))).getAction() != null && jbe.getAction().equals("VN:M0")) {
                        visibleElements.addElement(jbe);
                    }
                }
                this.setTitle(VersionCheckerThread.TITLE_CHECK_START);
            } else if (state.equals("check:success:A")) {
                for (int i = 0; i < elements.size(); i++) {
                    JBElement jbe;
                    jbe = ((JBElement) elements.elementAt(i));
                    visibleElements.addElement(jbe);

                }
                this.setTitle(VersionCheckerThread.TITLE_CHECK_SUCCESS_A);
            } else if (state.equals("check:success:Y")) {
                for (int i = 0; i < elements.size(); i++) {
                    JBElement jbe;
                    if ((jbe = ((JBElement) elements.elementAt(i))).getAction() != null && (jbe.getAction().equals("VN:M0") || jbe.getAction().equals("GO:download"))) {
                        visibleElements.addElement(jbe);
                    }
                }
                this.setTitle(VersionCheckerThread.TITLE_CHECK_SUCCESS_Y);
            } else if (state.equals("check:success:N")) {
                for (int i = 0; i < elements.size(); i++) {
                    JBElement jbe;
                    if ((jbe = ((JBElement) elements.elementAt(i))).getAction() != null && jbe.getAction().equals("VN:M0")) {
                        visibleElements.addElement(jbe);
                    }
                }
                this.setTitle(VersionCheckerThread.TITLE_CHECK_SUCCESS_N);
            } else if (state.equals("check:error")) {
                for (int i = 0; i < elements.size(); i++) {
                    JBElement jbe;
                    if ((jbe = ((JBElement) elements.elementAt(i))).getAction() != null && jbe.getAction().equals("VN:M0")) {
                        visibleElements.addElement(jbe);
                    }
                }
                this.setTitle(VersionCheckerThread.TITLE_CHECK_ERROR);
            } else if (state.equals("top:start")) {

                for (int i = 0; i < elements.size(); i++) {
                    JBElement jbe;
                    jbe = ((JBElement) elements.elementAt(i));
                    visibleElements.addElement(jbe);
                }
                // The score title is a ";"-separated string: the start label, then "label : value"
                // for the last and top personal scores when present, then an extra ";", then each
                // stored top-list entry. With last score "120", no top score and only "score:top1"
                // set to "A 300", it becomes TITLE_SCORE_START + ";" + TITLE_YOUR_SCORE + " :
                // 120;;A 300".
                String newTitle;
                newTitle = ScoreCheckerThread.TITLE_SCORE_START;
                String lastScore = JBManager.getInstance().gameSettings.get("score:mylast");
                String topScore = JBManager.getInstance().gameSettings.get("score:mytop");
                if (lastScore != null) {
                    // When the label is itself a "%" code string, the suffix is percent-encoded
                    // too, so the whole segment keeps the code form that JBHexWriter.getImage
                    // parses for text starting with "%".
                    if (ScoreCheckerThread.TITLE_YOUR_SCORE.startsWith("%")) {
                        newTitle += ";" + ScoreCheckerThread.TITLE_YOUR_SCORE + escapePercent(" : " + lastScore);
                    } else {
                        newTitle += ";" + ScoreCheckerThread.TITLE_YOUR_SCORE + " : " + lastScore;
                    }
                }
                if (topScore != null) {
                    if (ScoreCheckerThread.TITLE_YOUR_TOP_SCORE.startsWith("%")) {
                        newTitle += ";" + ScoreCheckerThread.TITLE_YOUR_TOP_SCORE + escapePercent(" : " + topScore);
                    } else {
                        newTitle += ";" + ScoreCheckerThread.TITLE_YOUR_TOP_SCORE + " : " + topScore;
                    }
                }
                newTitle += ";";

                // Missing entries add nothing, so a gap at "score:top3" leaves no blank segment
                // between top2 and top4.
                for (int i = 1; i <= 10; i++) {
                    String topX = JBManager.getInstance().gameSettings.get("score:top" + i);
                    if (topX != null) {
                        newTitle += ";" + topX;
                    }
                }
                this.setTitle(newTitle);
            } else if (state.equals("top:error")) {
                for (int i = 0; i < elements.size(); i++) {
                    JBElement jbe;
                    if ((jbe = ((JBElement) elements.elementAt(i))).getAction() != null && jbe.getAction().equals("VN:M0")) {
                        visibleElements.addElement(jbe);
                    }
                }
                this.setTitle(ScoreCheckerThread.TITLE_SCORE_ERROR);
            } else if (state.equals("top:success")) {
                for (int i = 0; i < elements.size(); i++) {
                    JBElement jbe;
                    if ((jbe = ((JBElement) elements.elementAt(i))).getAction() != null && jbe.getAction().equals("VN:M0")) {
                        visibleElements.addElement(jbe);
                    }
                }
                // Builds the same title as "top:start", but only the "VN:M0" element stays
                // visible.
                String newTitle;
                newTitle = ScoreCheckerThread.TITLE_SCORE_START;
                String lastScore = JBManager.getInstance().gameSettings.get("score:mylast");
                String topScore = JBManager.getInstance().gameSettings.get("score:mytop");
                if (lastScore != null) {
                    if (ScoreCheckerThread.TITLE_YOUR_SCORE.startsWith("%")) {
                        newTitle += ";" + ScoreCheckerThread.TITLE_YOUR_SCORE + escapePercent(" : " + lastScore);
                    } else {
                        newTitle += ";" + ScoreCheckerThread.TITLE_YOUR_SCORE + " : " + lastScore;
                    }
                }
                if (topScore != null) {
                    if (ScoreCheckerThread.TITLE_YOUR_TOP_SCORE.startsWith("%")) {
                        newTitle += ";" + ScoreCheckerThread.TITLE_YOUR_TOP_SCORE + escapePercent(" : " + topScore);
                    } else {
                        newTitle += ";" + ScoreCheckerThread.TITLE_YOUR_TOP_SCORE + " : " + topScore;
                    }
                }
                newTitle += ";";

                for (int i = 1; i <= 10; i++) {
                    String topX = JBManager.getInstance().gameSettings.get("score:top" + i);
                    if (topX != null) {
                        newTitle += ";" + topX;
                    }
                }
                this.setTitle(newTitle);
            } else {
                for (int i = 0; i < elements.size(); i++) {
                    JBElement jbe;
                    jbe = ((JBElement) elements.elementAt(i));
                    visibleElements.addElement(jbe);
                }
            }
        } else {
            String cond;

            for (int i = 0; i < elements.size(); i++) {
                JBElement jbe;
                jbe = ((JBElement) elements.elementAt(i));

                // With no state, an element shows when it has no condition or when its condition
                // names a key present in gameSettings; the stored value itself is not inspected.
                cond = jbe.getConditon();
                if (cond == null) {
                    visibleElements.addElement(jbe);

                } else if (JBManager.getInstance().gameSettings.get(cond) != null) {
                    visibleElements.addElement(jbe);
                }
            }

        }
        // Resets the selection to the first item when the list shrank past it; for an empty list
        // size-1 is -1, so selectedIndex also becomes 0.
        if (selectedIndex > visibleElements.size() - 1) {
            selectedIndex = 0;
        }

    }

    /**
     * Moves to the next visible element, wrapping from the last one to 0; with three visible,
     * index 2 goes to 0. The empty check looks at elements, not visibleElements.
     */
    public int selectNextElement() {
        if (elements.size() == 0) {
            return 0;
        }
        selectedIndex++;
        if (selectedIndex > visibleElements.size() - 1) {
            selectedIndex = 0;
        }
        return selectedIndex;
    }

    /**
     * Moves back, wrapping from 0 to the last visible index; with three visible, 0 goes to 2.
     */
    public int selectPrevElement() {
        if (elements.size() == 0) {
            return 0;
        }
        selectedIndex--;
        if (selectedIndex < 0) {
            selectedIndex = visibleElements.size() - 1;
        }
        return selectedIndex;
    }

    public int getSelectedElementIndex() {
        return this.selectedIndex;
    }

    public String getFontKey() {
        return fontKey;
    }

    public void setFontKey(String fontKey) {
        this.fontKey = fontKey;
    }

    public String getButtonPath() {
        return buttonPath;
    }

    public void setButtonPath(String buttonPath) {
        this.buttonPath = buttonPath;
    }

    public String getSelectedButtonPath() {
        return selectedButtonPath;
    }

    public void setSelectedButtonPath(String selectedButtonPath) {
        this.selectedButtonPath = selectedButtonPath;
    }

    // Encodes every character as "%" followed by its upper-case hex code
    private static String escapePercent(String text) {
        String ret = "";
        for (int i = 0; i < text.length(); i++) {
            // Hex codes are not zero-padded, so " : 7" yields "%20%3A%20%37" and characters below
            // 0x10 give a single digit.
            ret += "%" + Integer.toHexString((text.charAt(i))).toUpperCase();
        }
        return ret;
    }
}
