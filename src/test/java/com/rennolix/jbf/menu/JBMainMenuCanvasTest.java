/*
 * Drives JBMainMenuCanvas with key presses on a node of two elements. UP and DOWN move the
 * selection with wrap-around. FIRE on an element with options steps to its next option and stores
 * it, and FIRE on an element with an action runs that action.
 */
package com.rennolix.jbf.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.rennolix.jbf.Emulator;
import com.rennolix.jbf.JBManager;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class JBMainMenuCanvasTest {

    @Test
    public void keysMoveTheSelectionAndFireActionsOrOptions() throws Exception {
        Emulator.start();
        Emulator.png("jbf-test/menu.png", 2, 2, new int[] {0xFFFFFFFF});
        JBMenuNode node = new JBMenuNode("N1");
        JBElement show = new JBElement("Show");
        show.setAction("si:/jbf-test/menu.png");
        node.addElement(show);
        JBElement sound = new JBElement("Sound");
        sound.setKey("sound");
        sound.addOption("On");
        sound.addOption("Off");
        node.addElement(sound);
        JBMainMenuCanvas canvas = new JBMainMenuCanvas();
        canvas.setCurrentNode(node, null);

        canvas.keyPressed(canvas.getKeyCode(Canvas.UP));
        // UP from the first of two elements wraps to index 1.
        assertEquals(1, node.getSelectedElementIndex());
        canvas.keyPressed(canvas.getKeyCode(Canvas.FIRE));
        assertEquals("Off", sound.getSelectedOption());
        // The setting key is the node id, a hyphen and the element key.
        assertEquals("Off", JBManager.getInstance().menuSettings.get("N1-sound"));

        canvas.keyPressed(canvas.getKeyCode(Canvas.DOWN));
        assertEquals(0, node.getSelectedElementIndex());
        canvas.keyPressed(canvas.getKeyCode(Canvas.FIRE));
        // The action runs on the manager's thread within about 100 ms.
        for (int i = 0; i < 50 && JBManager.getInstance().getImage("si:/jbf-test/menu.png") == null; i++) {
            Thread.sleep(20);
        }
        assertNotNull(JBManager.getInstance().getImage("si:/jbf-test/menu.png"));
    }
}
