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
        assertEquals(1, row.cars.size());
        assertEquals(-25, car(row, 0).x);
        assertEquals(121, car(row, 0).y);
        assertTrue(row.countdown >= 2); // set to 3, the timer takes one a second

        T_H_Process column = new T_H_Process(97, 4, 1, false, 6);
        column.countdown = 0;
        column.addCar(3, 1);
        assertEquals(98, car(column, 0).x);
        assertEquals(340, car(column, 0).y);
    }

    @Test
    public void aLaneIsFullOnceItHoldsMoreThanMaxCars() throws Exception {
        TProcess row = new TProcess(121, 5, 1, false, 6);
        T_H_Process column = new T_H_Process(97, 4, 1, true, 6);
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
        car(row, 0).x = 261;
        car(column, 0).y = -21;
        row.p_paint(g);
        column.p_paint(g);
        assertEquals(1, row.cars.size());
        assertEquals(1, column.cars.size());
        assertTrue(row.carRemoved && column.carRemoved);
        row.p_paint(g);
        assertFalse(row.carRemoved);
    }

    /** 176 px is only the small layout: a forward car past its edge is removed once, no crash. */
    @Test
    public void theLastForwardCarPastTheEdgeOfA176PxScreenIsRemovedOnce() throws Exception {
        TCanvas.screenHeight = 176;
        try {
            TProcess row = new TProcess(61, 5, 1, true, 6);
            T_H_Process column = new T_H_Process(49, 4, 1, true, 6);
            addCars(row, column, 2);
            car(row, 1).x = 191;
            car(column, 1).y = 231;
            row.del();
            column.del();
            assertEquals(1, row.cars.size());
            assertEquals(1, column.cars.size());
        } finally {
            TCanvas.screenHeight = 320;
        }
    }

    /** 245 px is the middle layout: forward cars past its edge are removed. */
    @Test
    public void forwardCarsPastTheEdgeOfA245PxScreenAreRemoved() throws Exception {
        TCanvas.screenHeight = 245;
        try {
            TProcess row = new TProcess(91, 5, 1, true, 6);
            T_H_Process column = new T_H_Process(73, 4, 1, true, 6);
            addCars(row, column, 1);
            car(row, 0).x = 261;
            car(column, 0).y = 331;
            row.del();
            column.del();
            assertEquals(0, row.cars.size());
            assertEquals(0, column.cars.size());
        } finally {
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
        assertEquals(17, across.getX());
        assertEquals(17, down.getY());
        across.brake();
        down.brake();
        assertEquals(1, across.speed);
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
