/*
 * Models a traffic light as a sprite placed at a fixed position. It carries a group, a stop line
 * position and a turned flag that callers read and toggle. On construction it also prepares two
 * hidden 20 by 20 framed sprites from separate images at the same position, and clearAll drops the
 * references to them.
 */
package com.rennolix.nanotraffic;

import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class Lights extends Sprite {

    int x;
    int y;
    int stopLine;
    int group;
    private Image offImage;
    private Image onImage;
    boolean turned;
    Sprite offSprite;
    Sprite onSprite;

    public Lights(Image img, int x, int y,boolean turned, int group, int stopLine,int c,boolean direction) throws IOException {
        super(img);
        this.stopLine = stopLine;
        this.turned = turned;
        this.group = group;
        this.x = x;
        this.y = y;
        // Coordinates are kept in the fields and also applied to the sprite, and the two helper
        // sprites below are placed at the same point.
        this.setPosition(x, y);
        offImage = Image.createImage("/img/kare1.png");
        onImage= Image.createImage("/img/kare2.png");
        offSprite = new Sprite(offImage,20,20);
        offSprite.setVisible(false);
        offSprite.setPosition(x, y);
        onSprite = new Sprite(onImage,20,20);
        onSprite.setVisible(false);
        onSprite.setPosition(x, y);
    }

    public void onOff(boolean on){
        if (on){
            try {
                Image.createImage("/img/lambOn.PNG");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isTurned() {
        return turned;
    }

    public void setTurned(boolean turned) {
        this.turned = turned;
    }

    public void clearAll(){
        offImage = null;
        onImage = null;
        offSprite = null;
        onSprite = null;
    }
}
