package com.rennolix.jbf.util;

import javax.microedition.lcdui.Canvas;

/**
 * Turns device key codes into the codes the game reads: 201..208 for the number keys 1-4 and 6-9,
 * 225 for 5 and FIRE, 209 for 0, 223 for * and LEFT / UP, 224 for # and RIGHT / DOWN, -201 and
 * -202 for the left (-6) and right (-7) soft keys. Any other code is returned unchanged.
 */
public class KeyCodeAdapter {

    /**
     * There is one shared instance, so setCanvas affects every caller.
     */
    private static final KeyCodeAdapter instance = new KeyCodeAdapter();

    /**
     * Used for the game actions; while it is null only the number, star, pound and soft keys map.
     */
    private Canvas canvas;

    private KeyCodeAdapter() {
    }

    public static KeyCodeAdapter getInstance() {
        return instance;
    }

    public void setCanvas(Canvas canvas) {
        this.canvas = canvas;
    }

    public int adoptKeyCode(int keyCode) {
        // Direct codes are matched before game actions, so a number key that the device also
        // reports as a game action keeps its own mapping.
        switch (keyCode) {
            case Canvas.KEY_NUM1: return 201;
            case Canvas.KEY_NUM2: return 202;
            case Canvas.KEY_NUM3: return 203;
            case Canvas.KEY_NUM4: return 204;
            case Canvas.KEY_NUM6: return 205;
            case Canvas.KEY_NUM7: return 206;
            case Canvas.KEY_NUM8: return 207;
            case Canvas.KEY_NUM9: return 208;
            case Canvas.KEY_NUM0: return 209;
            case Canvas.KEY_NUM5: return 225;
            case Canvas.KEY_STAR: return 223;
            case Canvas.KEY_POUND: return 224;
            case -6: return -201;
            case -7: return -202;
        }
        // Without a canvas, arrow and fire keys fall through and come back unchanged.
        if (canvas != null) {
            switch (canvas.getGameAction(keyCode)) {
                case Canvas.FIRE: return 225;
                case Canvas.LEFT:
                case Canvas.UP: return 223;
                case Canvas.RIGHT:
                case Canvas.DOWN: return 224;
            }
        }
        return keyCode;
    }
}
