/*
 * Holds resource names for the electron image and three font ids, and loads that image when an
 * instance is built. randomImg ignores its arguments and returns the image.
 */
package com.rennolix.nanotraffic;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public class Constants {

    public static final String electron = "/img/elektron.png";
    /**
     * Loaded by the field initializer, which is why the constructor declares IOException.
     */
    private Image electronImage = Image.createImage(electron);

    public Constants() throws IOException {}
    
    public static final String fonts = "space_shadow";
    public static final String fonts2 = "10x10";
    public static final String fonts3 = "tombique";
   
    public Image randomImg(int size,boolean upper){
        return electronImage;
    } 

    public void clearAll(){
        electronImage = null;
    }
}
