/*
 * Checks how KeyCodeAdapter maps device key codes to game codes. Without a canvas, number keys and
 * -7 are mapped while other codes pass through. With a canvas, the canvas's game actions map as
 * well.
 */
package com.rennolix.jbf.util;

import static org.junit.Assert.assertEquals;

import com.rennolix.jbf.Emulator;
import com.rennolix.jbf.menu.JBMainMenuCanvas;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class KeyCodeAdapterTest {

    @Test
    public void deviceKeysBecomeGameCodes() throws Exception {
        Emulator.start();
        KeyCodeAdapter adapter = KeyCodeAdapter.getInstance();
        Canvas canvas = new JBMainMenuCanvas();

        adapter.setCanvas(null);
        assertEquals(201, adapter.adoptKeyCode(Canvas.KEY_NUM1));
        assertEquals(205, adapter.adoptKeyCode(Canvas.KEY_NUM6));
        assertEquals(208, adapter.adoptKeyCode(Canvas.KEY_NUM9));
        // Key 5 here and FIRE with a canvas both map to 225.
        assertEquals(225, adapter.adoptKeyCode(Canvas.KEY_NUM5));
        assertEquals(209, adapter.adoptKeyCode(Canvas.KEY_NUM0));
        assertEquals(-202, adapter.adoptKeyCode(-7));
        int down = canvas.getKeyCode(Canvas.DOWN);
        assertEquals(down, adapter.adoptKeyCode(down));

        adapter.setCanvas(canvas);
        assertEquals(224, adapter.adoptKeyCode(down));
        assertEquals(223, adapter.adoptKeyCode(canvas.getKeyCode(Canvas.LEFT)));
        assertEquals(225, adapter.adoptKeyCode(canvas.getKeyCode(Canvas.FIRE)));
        // The adapter is a single shared instance, so the canvas is cleared for other tests.
        adapter.setCanvas(null);
    }
}
