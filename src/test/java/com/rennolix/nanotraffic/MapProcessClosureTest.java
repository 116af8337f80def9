/*
 * Tests MapProcessClosure's frame countdown and MapProcess's level setup and light controls
 * without running MapProcess's constructor. Instances are allocated bare, and then get and set
 * fill in the fields a test touches by reading and writing private fields by name through
 * reflection. Several tests change the static TCanvas.screenHeight and TCanvas.ready, so each test
 * sets the values it relies on, and a test that changes the height puts it back to 320.
 */
package com.rennolix.nanotraffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obnezo.javamappy.test.Emulator;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class MapProcessClosureTest {

    /**
     * MapProcess's constructor needs the fonts of the encrypted config; the closure only counts its
     * frameRate down, so the test takes a MapProcess whose constructor has not run.
     */
    private static MapProcess bareMapProcess() throws Exception {
        // Unsafe.allocateInstance creates the object without calling any constructor, so every
        // field of the MapProcess starts as null, zero or false.
        Class unsafeClass = Class.forName("sun.misc.Unsafe");
        Field f = unsafeClass.getDeclaredField("theUnsafe");
        f.setAccessible(true);
        return (MapProcess) unsafeClass.getMethod("allocateInstance", Class.class).invoke(f.get(null), MapProcess.class);
    }

    /** A bare MapProcess given what its constructor makes without the fonts: loader, lists, images. */
    private static MapProcess mapProcessWithImages() throws Exception {
        // The emulator has to be running before the images below can be created.
        Emulator.start();
        MapProcess process = bareMapProcess();
        set(process, "levelLoader", new LevelLoader());
        // Each list starts empty, so a test can count exactly what initMap or twoVerticalLights
        // adds to it.
        String[] lists = {"rowProcesses", "columnProcesses", "vertLights", "horizLights", "decorSprites"};
        for (int i = 0; i < lists.length; i++) {
            set(process, lists[i], new Vector());
        }
        // The images and fields arrays are matched by index: the image named at index i is loaded
        // from /img/<name>.png into the field named at index i.
        String[] images = {"red-hor", "green-hor", "red-vert", "green-vert"};
        String[] fields = {"redHorImage", "greenHorImage", "redVertImage", "greenVertImage"};
        for (int i = 0; i < images.length; i++) {
            set(process, fields[i], Image.createImage("/img/" + images[i] + ".png"));
        }
        set(process, "decorImage", Image.createImage("/img/eyyam.png"));
        set(process, "currentGraphics", Image.createImage(240, 320).getGraphics());
        set(process, "selectedLight", Integer.valueOf(1));
        return process;
    }

    private static Object get(MapProcess process, String name) throws Exception {
        Field f = MapProcess.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(process);
    }

    private static void set(MapProcess process, String name, Object value) throws Exception {
        Field f = MapProcess.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(process, value);
    }

    /** Two red vertical lights, ids 1 and 2, at (72, 96) and (168, 192) on the 240 x 320 layout. */
    private static Lights[] twoVerticalLights(MapProcess process) throws Exception {
        Image red = Image.createImage("/img/red-vert.png");
        // 72 = 3 × 24 and 96 = 4 × 24, which matches the 3 and 4 that follow id 1; for the second
        // light, 168 and 192 match 7 and 8 in the same way.
        Lights[] lights = {new Lights(red, 72, 96, false, 1, 3, 4, true), new Lights(red, 168, 192, false, 2, 7, 8, true)};
        ((Vector) get(process, "vertLights")).addElement(lights[0]);
        ((Vector) get(process, "vertLights")).addElement(lights[1]);
        return lights;
    }

    @Test
    public void countsDownWhileReadyAndCancelsItselfAtZero() throws Exception {
        MapProcess process = bareMapProcess();
        process.frameRate = 2;
        MapProcessClosure closure = new MapProcessClosure(process);
        Timer timer = new Timer();
        // The one-minute delay keeps the timer from running the task during the test, but
        // scheduling still matters: TimerTask.cancel returns true for a pending scheduled task and
        // false once that task has cancelled itself.
        timer.schedule(closure, 60000L, 60000L);
        try {
            // While ready is false, a run leaves frameRate alone; once ready is true, each run
            // counts it down by one, from 2 to 1 to 0.
            TCanvas.ready = false;
            closure.run();
            assertEquals(2, process.frameRate);
            TCanvas.ready = true;
            closure.run();
            assertEquals(1, process.frameRate);
            closure.run();
            assertEquals(0, process.frameRate);
            assertFalse(closure.cancel()); // it has cancelled itself already

            // A closure whose count is already 0 must keep it at 0 and cancel itself on its first
            // run.
            MapProcessClosure atZero = new MapProcessClosure(process);
            timer.schedule(atZero, 60000L, 60000L);
            atZero.run();
            assertEquals(0, process.frameRate);
            assertFalse(atZero.cancel());
        } finally {
            // Cancelling the Timer ends its background thread even when an assert fails.
            timer.cancel();
        }
    }

    /** Level 1 has one marker of each kind: one lane and one light each, in one band of heights. */
    @Test
    public void eachMarkerOfTheFirstLevelGivesOneLaneOrLightOnScreensOf176And245() throws Exception {
        // For each height, the test sets TCanvas.screenHeight before building a fresh MapProcess,
        // so initMap runs once per height; every list must then hold exactly one element.
        int[] heights = {176, 245};
        try {
            for (int h = 0; h < heights.length; h++) {
                TCanvas.screenHeight = heights[h];
                MapProcess process = mapProcessWithImages();
                process.initMap(1);
                String[] lists = {"rowProcesses", "columnProcesses", "vertLights", "horizLights"};
                for (int i = 0; i < lists.length; i++) {
                    assertEquals(heights[h] + " px " + lists[i], 1, ((Vector) get(process, lists[i])).size());
                }
                ((TProcess) ((Vector) get(process, "rowProcesses")).elementAt(0)).clearAll();
                ((T_H_Process) ((Vector) get(process, "columnProcesses")).elementAt(0)).clearAll();
            }
        } finally {
            // screenHeight is static, so it goes back to the 320 px layout that the other tests
            // assume.
            TCanvas.screenHeight = 320;
        }
    }

    @Test
    public void fireTurnsTheSelectedRedLightGreenWhileAnotherLightIsGreen() throws Exception {
        TCanvas.screenHeight = 320;
        MapProcess process = mapProcessWithImages();
        Lights[] lights = twoVerticalLights(process);
        // mapProcessWithImages sets selectedLight to 1, so this press, applied by selectLights,
        // turns light 1 green.
        process.keyPressed(0, 0, 1);
        process.selectLights();
        assertTrue(lights[0].isTurned());
        process.keyPressed(0, 12, 0); // selects light 2
        process.selectLights();
        // The same press now acts on light 2, and light 1 must stay green, which shows that
        // turning one light green leaves another unchanged.
        process.keyPressed(0, 0, 1);
        process.selectLights();
        assertTrue(lights[1].isTurned());
        assertTrue(lights[0].isTurned());
    }

    @Test
    public void aTapTurnsARedLightGreenWhileAnotherLightIsGreen() throws Exception {
        TCanvas.screenHeight = 320;
        MapProcess process = mapProcessWithImages();
        Lights[] lights = twoVerticalLights(process);
        // (80, 100) is 8 px right of and 4 px below light 1's position at (72, 96), and (176, 200)
        // is offset the same way from light 2's position.
        process.setPointerPressed(80, 100);
        assertTrue(lights[0].isTurned());
        process.setPointerPressed(176, 200);
        assertTrue(lights[1].isTurned());
        assertTrue(lights[0].isTurned());
    }
}
