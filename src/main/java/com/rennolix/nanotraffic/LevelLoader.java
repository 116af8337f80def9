/*
 * Builds a game TiledLayer from an .FMA map resource for a given level, using a shared tileset
 * image.
 */
package com.rennolix.nanotraffic;

import com.obnezo.javamappy.Map;
import com.obnezo.javamappy.loader.MapLoader;
import com.obnezo.javamappy.viewer.TiledLayerWrapper;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

public class LevelLoader {

    //Level image tileset
    private Image tileImage = Image.createImage("/img/nano-tile.png");

    public LevelLoader() throws IOException {}

    /**
     * Holds both layers of the most recently loaded level until clearAll nulls them.
     */
    private TiledLayer[] layers = new TiledLayer[2];

    /**
     * Level 3 reads "/img/level3.FMA"; both map layers are rebuilt on each call, and layerNo must
     * be 0 or 1 to index the result.
     */
    public TiledLayer levelLoader(int levelNo,int layerNo) throws IOException {
        String f = "/img/level".concat(String.valueOf(levelNo)).concat(".FMA");
        InputStream is = getClass().getResourceAsStream(f);//.FMA
        Map map = MapLoader.loadMap(is);
        is.close();
        TiledLayerWrapper layer0 = new TiledLayerWrapper(map.getLayers()[0], 0, tileImage, false);
        TiledLayerWrapper layer1 = new TiledLayerWrapper(map.getLayers()[1], 0, tileImage, false);
        layers[0]= layer0.getTiledLayer();
        layers[1]= layer1.getTiledLayer();
        return layers[layerNo];
    }

    public void clearAll(){
        tileImage = null;
        for(int i = 0;i < layers.length; i++)
            layers[i] = null;
    }



}
