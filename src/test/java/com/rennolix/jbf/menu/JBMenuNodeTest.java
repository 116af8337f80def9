/*
 * Checks which elements a JBMenuNode shows for each state string and setting, the title that a
 * check state sets, and how the selection wraps around the visible elements.
 */
package com.rennolix.jbf.menu;

import static org.junit.Assert.assertEquals;

import com.rennolix.jbf.Emulator;
import com.rennolix.jbf.JBManager;
import com.rennolix.jbf.gadget.VersionCheckerThread;

import org.junit.Test;

public class JBMenuNodeTest {

    /**
     * Builds an element with the given title, action and condition; null is passed where an
     * element has no action or condition.
     */
    private static JBElement element(String title, String action, String condition) {
        JBElement e = new JBElement(title);
        e.setAction(action);
        e.setCondition(condition);
        return e;
    }

    /**
     * Joins the visible titles with single spaces for one-line comparisons.
     */
    private static String titles(JBMenuNode node) {
        String ret = "";
        for (int i = 0; i < node.getVisibleElements().size(); i++) {
            ret += ((JBElement) node.getVisibleElements().elementAt(i)).getTitle() + " ";
        }
        return ret.trim();
    }

    @Test
    public void visibleElementsFollowTheStateAndConditions() throws Exception {
        Emulator.start();
        JBMenuNode node = new JBMenuNode("U0");
        node.addElement(element("Back", "VN:M0", null));
        node.addElement(element("Download", "GO:download", null));
        node.addElement(element("Continue", "RG:1", "test:level"));
        node.addElement(element("Sound", null, null));

        JBManager.getInstance().gameSettings.remove("test:level");
        node.refreshVisibleElements(null);
        // With the test:level setting absent, Continue, which is conditioned on it, is hidden.
        assertEquals("Back Download Sound", titles(node));
        JBManager.getInstance().gameSettings.putAndSave("test:level", "3");
        node.refreshVisibleElements(null);
        assertEquals("Back Download Continue Sound", titles(node));
        JBManager.getInstance().gameSettings.remove("test:level");

        node.refreshVisibleElements("check:success:Y");
        // In the check:success:Y state, Sound, which has no action, drops out.
        assertEquals("Back Download", titles(node));
        assertEquals(VersionCheckerThread.TITLE_CHECK_SUCCESS_Y, node.getTitle());
        node.refreshVisibleElements("check:error");
        // A failed check leaves only Back.
        assertEquals("Back", titles(node));
    }

    @Test
    public void selectionWrapsAroundTheVisibleElements() {
        JBMenuNode node = new JBMenuNode("M9");
        node.addElement(element("Play", "SG:1", null));
        node.addElement(element("Help", "VN:H0", null));
        node.addElement(element("Exit", "EG:", null));
        node.refreshVisibleElements(null);

        // Previous from index 0 wraps to the last of three, index 2, and next from there wraps
        // back to 0.
        assertEquals(2, node.selectPrevElement());
        assertEquals(0, node.selectNextElement());
        node.selectNextElement();
        node.refreshVisibleElements("check:start");
        // Refreshing with a new state resets the selection from 1 to 0.
        assertEquals(0, node.getSelectedElementIndex());
    }
}
