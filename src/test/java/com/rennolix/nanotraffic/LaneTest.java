/*
 * Tests the horizontal lane TProcess and the vertical lane T_H_Process with their MovingCar
 * objects: where cars enter, when a lane is full, when cars past the edge are removed, and how
 * cars move and brake. Cars are added only when a lane's countdown has run out, so the tests set
 * it to 0 before each addCar. TCanvas.screenHeight is static and shapes the lanes, so it is set to
 * 320 once and put back after the test that changes it.
 */
package com.rennolix.nanotraffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obnezo.javamappy.test.Emulator;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The lanes of TProcess (x axis) and T_H_Process (y axis) and the cars they move. */
public class LaneTest {

    private static Graphics g;

    @BeforeClass
    public static void startEmulator() {
        Emulator.start();
        TCanvas.screenHeight = 320;
        // Provides a 240 x 320 surface for p_paint to draw on.
        g = Image.createImage(240, 320).getGraphics();
    }

    private static MovingCar car(TProcess lane, int i) {
        return (MovingCar) lane.cars.elementAt(i);
    }

    private static MovingCar car(T_H_Process lane, int i) {
        return (MovingCar) lane.cars.elementAt(i);
    }

    @Test
    public void carsEnterAtTheLaneStartOnlyWhenTheCountdownIsOut() throws Exception {
        TProcess row = new TProcess(121, 5, 1, true, 6);
        row.countdown = 0;
        row.addCar(3, 1);
        row.addCar(3, 1);
        // The second addCar comes while the countdown is running, so only one car enters.
        assertEquals(1, row.cars.size());
        // The car enters left of the screen at x -25, on the lane's y of 121.
        assertEquals(-25, car(row, 0).x);
        assertEquals(121, car(row, 0).y);
        assertTrue(row.countdown >= 2); // set to 3, the timer takes one a second

        T_H_Process column = new T_H_Process(97, 4, 1, false, 6);
        column.countdown = 0;
        column.addCar(3, 1);
        assertEquals(98, car(column, 0).x);
        // The vertical car starts at y 340, 20 below the 320-pixel screen height, and one pixel
        // right of the lane's 97.
        assertEquals(340, car(column, 0).y);
    }

    @Test
    public void aLaneIsFullOnceItHoldsMoreThanMaxCars() throws Exception {
        TProcess row = new TProcess(121, 5, 1, false, 6);
        T_H_Process column = new T_H_Process(97, 4, 1, true, 6);
        // Seven cars leave both lanes not full, and the eighth marks them full.
        addCars(row, column, 7);
        assertFalse(row.full);
        assertFalse(column.full);
        row.addCar(3, 1);
        column.addCar(3, 1);
        assertTrue(row.full);
        assertTrue(column.full);
    }

    @Test
    public void carsPastTheFarEdgeAreRemoved() throws Exception {
        TProcess row = new TProcess(121, 5, 1, true, 6);
        T_H_Process column = new T_H_Process(97, 4, 1, false, 6);
        addCars(row, column, 2);
        // Moves each first car past the far edge: x 261 across the 240-pixel width, and y -21
        // above the top.
        car(row, 0).x = 261;
        car(column, 0).y = -21;
        row.p_paint(g);
        column.p_paint(g);
        assertEquals(1, row.cars.size());
        assertEquals(1, column.cars.size());
        assertTrue(row.carRemoved && column.carRemoved);
        row.p_paint(g);
        // carRemoved holds only for the paint that removed a car.
        assertFalse(row.carRemoved);
    }

    /**
     * Each screen height is in one layout band: 176 px only the small one, where the last of two
     * forward cars past its edge is removed once, and 245 px the middle one, where it is removed.
     */
    @Test
    public void forwardCarsPastTheEdgeOfTheirHeightBandAreRemovedOnce() throws Exception {
        // height, row y, column x, cars, row car x, column car y
        int[][] cases = { { 176, 61, 49, 2, 191, 231 }, { 245, 91, 73, 1, 261, 331 } };
        try {
            for (int i = 0; i < cases.length; i++) {
                TCanvas.screenHeight = cases[i][0];
                TProcess row = new TProcess(cases[i][1], 5, 1, true, 6);
                T_H_Process column = new T_H_Process(cases[i][2], 4, 1, true, 6);
                addCars(row, column, cases[i][3]);
                // Moves the last car past the edge of that height band.
                car(row, cases[i][3] - 1).x = cases[i][4];
                car(column, cases[i][3] - 1).y = cases[i][5];
                row.del();
                column.del();
                assertEquals(cases[i][3] - 1, row.cars.size());
                assertEquals(cases[i][3] - 1, column.cars.size());
            }
        } finally {
            // screenHeight is shared static state, so 320 is restored even when an assertion
            // fails.
            TCanvas.screenHeight = 320;
        }
    }

    @Test
    public void carsMoveAlongTheirAxisAndBrakeToOne() throws Exception {
        Image img = Image.createImage("/img/elektron.png");
        MovingCar across = new MovingCar(img, 7, 10, 20, 0, true);
        MovingCar down = new MovingCar(img, -3, 10, 20, 0, false);
        across.move();
        down.move();
        // 17 is x 10 plus speed 7 for the car going across, and y 20 plus speed -3 for the car
        // going down.
        assertEquals(17, across.getX());
        assertEquals(17, down.getY());
        across.brake();
        down.brake();
        assertEquals(1, across.speed);
        // brake takes the forward car to speed 1 and leaves the negative speed -3 as it was.
        assertEquals(-3, down.speed);
    }

    /** Adds n cars to each lane, the countdown run out before each. */
    private static void addCars(TProcess row, T_H_Process column, int n) throws Exception {
        for (int i = 0; i < n; i++) {
            row.countdown = 0;
            row.addCar(3, 1);
            column.countdown = 0;
            column.addCar(3, 1);
        }
    }
}
