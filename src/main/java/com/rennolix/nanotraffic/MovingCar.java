/*
 * A car sprite that moves along a single axis by its current speed per move call. brake drops a
 * positive speed to 1, and gas raises the speed back to the cruise speed given at construction.
 */
package com.rennolix.nanotraffic;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class MovingCar extends Sprite {

    int speed;
    int x, y;
    boolean alive = true;
    private boolean horizontal;
    int cruiseSpeed;
    int lane;
    boolean idle;

    public MovingCar(Image img, int speed, int x, int y,int lane,boolean horizontal) {
        super(img);
        this.horizontal = horizontal;
        this.lane=lane;
        this.x = x;
        this.y = y;
        this.speed = speed;
        this.cruiseSpeed = speed;
        this.setPosition(x, y);
        // The image is split into 15 by 15 pixel frames.
        this.setImage(img,15,15);
        // The collision box starts 2 pixels up and left of the sprite and is the full image size
        // plus 10 pixels each way; a 15 by 15 image gives a 25 by 25 box.
        this.defineCollisionRectangle(-2,-2, img.getWidth()+10, img.getHeight()+10);
    }

    public void kill(){
        alive = false;
    }

    public void move(){
        if(horizontal){
            x += speed;
            this.setPosition(x,y);
        }
        else{
            y += speed;
            this.setPosition(x,y);
        }
    }

    public void brake(){
        // A speed of zero or less is left unchanged.
        if (speed > 0){
            while(speed != 1) speed--;
        }
    }

    public void gas(){
        while(speed != cruiseSpeed) speed++;
    }

    public void clearAll(){

    }

}
