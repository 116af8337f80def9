package com.rennolix.jbf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class JBManagerTest {

    @Test
    public void imageActionsLoadIntoTheirCacheForGetImage() throws Exception {
        Emulator.start();
        Emulator.png("jbf-test/bg.png", 6, 4, new int[] {0xFF00FF00});
        JBManager manager = JBManager.getInstance();

        manager.handleEvent(new JBAction(this, "mi:/jbf-test/bg.png"));

        Image img = manager.getImage("mi:/jbf-test/bg.png");
        assertEquals(6, img.getWidth());
        assertEquals(4, img.getHeight());
        assertNull(manager.getImage("mi:/jbf-test/other.png"));
    }
}
