package com.rennolix.jbf.menu;

import javax.microedition.lcdui.Graphics;

/**
 * A background image of a menu node. The path is an image key such as "si:/res/bg.png". The
 * alignments are Graphics anchors; x and y are offsets from the screen edge or centre they name.
 */
public class JBBGImage {

    private String path;
    private int x;
    private int y;
    /**
     * With the defaults, the image's top-left corner sits at (x, y). With RIGHT and x = -4, its
     * right edge is 4 pixels in from the screen's right.
     */
    private int alignH = Graphics.LEFT;
    private int alignV = Graphics.TOP;

    public JBBGImage(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getAlignH() {
        return alignH;
    }

    public void setAlignH(int alignH) {
        this.alignH = alignH;
    }

    public int getAlignV() {
        return alignV;
    }

    public void setAlignV(int alignV) {
        this.alignV = alignV;
    }
}
