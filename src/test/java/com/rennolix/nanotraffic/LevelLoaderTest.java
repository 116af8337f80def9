/*
 * Loads levels through LevelLoader in the emulator and checks the tiled layers it builds: the
 * first level's size and a few known tiles, then that each of levels 1 to 20 has lanes in both
 * directions and between two and eight lights. Layer 0 is the ground and layer 1 the track, and
 * the emulator is started once before any test builds a layer.
 */
package com.rennolix.nanotraffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obnezo.javamappy.test.Emulator;

import javax.microedition.lcdui.game.TiledLayer;

import org.junit.BeforeClass;
import org.junit.Test;

public class LevelLoaderTest {

    @BeforeClass
    public static void startEmulator() {
        Emulator.start();
    }

    @Test
    public void buildsGroundAndTrackOfTheFirstLevel() throws Exception {
        LevelLoader loader = new LevelLoader();
        TiledLayer ground = loader.levelLoader(1, 0);
        TiledLayer track = loader.levelLoader(1, 1);
        // Ten columns of 24 px give a 240 px wide track, and twelve rows give a 288 px tall one.
        assertEquals(10, track.getColumns());
        assertEquals(12, track.getRows());
        assertEquals(24, track.getCellWidth());
        // getCell takes the column first and then the row, so (9, 11) is the bottom-right cell.
        assertEquals(1, ground.getCell(9, 11));
        assertEquals(0, track.getCell(0, 0));
        assertEquals(153, track.getCell(0, 5)); // forward row lane in row 5
        assertEquals(155, track.getCell(4, 0)); // forward column lane in column 4
        assertEquals(171, track.getCell(3, 4)); // vertical light, column 3
        assertEquals(77, track.getCell(3, 5)); // where it stops row 5
        assertEquals(164, track.getCell(5, 4)); // horizontal light, row 4
        assertEquals(77, track.getCell(4, 4)); // where it stops column 4
    }

    /** MapProcess.initMap needs lanes both ways on every level, and at most 8 lights (keys 1-8). */
    @Test
    public void everyLevelHasRowAndColumnLanesAndLights() throws Exception {
        LevelLoader loader = new LevelLoader();
        for (int level = 1; level <= 20; level++) {
            TiledLayer track = loader.levelLoader(level, 1);
            int rows = 0, columns = 0, lights = 0;
            for (int i = 0; i < track.getRows(); i++) {
                for (int j = 0; j < track.getColumns(); j++) {
                    // Tiles 153 and 154 count as row lanes, 155 and 156 as column lanes, and 164
                    // and 171 as lights.
                    int cell = track.getCell(j, i);
                    if (cell == 153 || cell == 154) rows++;
                    if (cell == 155 || cell == 156) columns++;
                    if (cell == 164 || cell == 171) lights++;
                }
            }
            // A level with 2 lights passes, but a level with 1 or 9 lights fails.
            assertTrue("level " + level, rows > 0 && columns > 0 && lights > 1 && lights <= 8);
        }
    }
}
