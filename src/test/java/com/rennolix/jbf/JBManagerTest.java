/*
 * Checks that JBManager loads an image named by an "mi:" action into the cache that getImage
 * reads. It also checks that pausing and starting the shared MIDlet keeps its main menu canvas
 * current.
 */
package com.rennolix.jbf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.rennolix.jbf.menu.JBMainMenuCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class JBManagerTest {

    @Test
    public void imageActionsLoadIntoTheirCacheForGetImage() throws Exception {
        Emulator.start();
        // Writes a 6 x 4 opaque green PNG where the emulator loads it as /jbf-test/bg.png.
        Emulator.png("jbf-test/bg.png", 6, 4, new int[] {0xFF00FF00});
        JBManager manager = JBManager.getInstance();

        manager.handleEvent(new JBAction(this, "mi:/jbf-test/bg.png"));

        Image img = manager.getImage("mi:/jbf-test/bg.png");
        assertEquals(6, img.getWidth());
        assertEquals(4, img.getHeight());
        // A name that no action has loaded gives null.
        assertNull(manager.getImage("mi:/jbf-test/other.png"));
    }

    @Test
    public void resumeKeepsTheMenuCanvasOnScreen() throws Exception {
        Emulator.start();
        JBMIDlet midlet = JBManager.getInstance().midlet;
        // as after the first start
        JBMainMenuCanvas canvas = new JBMainMenuCanvas();
        midlet.mainMenuCanvas = canvas;
        Display.getDisplay(midlet).setCurrent(canvas);
        // setCurrent takes effect on the emulator's event thread
        for (int i = 0; i < 50 && Display.getDisplay(midlet).getCurrent() != canvas; i++) {
            Thread.sleep(20);
        }

        midlet.pauseApp();
        midlet.startApp();

        assertSame(canvas, midlet.mainMenuCanvas);
        assertSame(canvas, Display.getDisplay(midlet).getCurrent());
        // Every test in the run shares the MIDlet, so the canvas is cleared again.
        midlet.mainMenuCanvas = null;
    }
}
