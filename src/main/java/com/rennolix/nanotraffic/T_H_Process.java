package com.rennolix.nanotraffic;

import java.io.IOException;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**********************************************************************
 * T_H_Process class.
 * This class manages the cars of a lane that moves along the y axis.
 **********************************************************************/

public class T_H_Process {
    /*****************************************************
     * pid:
     * the process id of this process
     *****************************************************/
    int pid;

    /******************************************************
     * carCount:
     * Counts cars
     *
     ******************************************************/
    private int carCount;


    /*******************************************************
     *roadIndex:
     *index of the road in which this process runs
     *
     *****************************************************/
    int roadIndex;
    /********************************************************
     * lanePosition:
     * The x position of the lane.
     *******************************************************/
    private int lanePosition;
    /********************************************
     * forward:
     *direction of the lane in which this process
     * works.
     ************************************************/
    boolean forward;

    /*****************************************************
     * carRemoved :
     *Flag showing that a car is removed, set by deleteCar()
     * and reset to false in p_paint().
     ********************************************************/
    boolean carRemoved;
    /*******************************************************
     *full: set when the lane holds more than maxCars cars.
     *
     ******************************************************/
    boolean full;
    /********************************************************
     *maxCars:
     * Number of cars above which the lane counts as full.
     *
     *******************************************************/
    private int maxCars;
    /*******************************************************
     * cars:
     *Cars in this process.
     *******************************************************/

    Vector cars; //cars in the process

    /********************************************************
     * constants:
     * Reference to constants.
     *******************************************************/

    private Constants constants;

    /*******************************************************
     * timer:
     * Counts down variable countdown.
     *******************************************************/

    private Timer timer;
    /*********************************************************
     * countdown:
     * Counts down until 0.
     * when a car is added the countdown is reset
     * to the value given to addCar().
     *********************************************************/
    int countdown;
    /*******************************************************
     * random:
     * Random number generator.
     * ******************************************************/
    private Random random = new Random();


    /*********************************************************
     * T_H_Process():
     * Constructor of the process.
     * @param laneX:lanePosition
     * @param pid:process id
     * @param roadIndex:roadIndex
     * @param forward:forward
     * @param maxCars:maxCars
     *********************************************************/

    public T_H_Process(int laneX, int pid, int roadIndex, boolean forward, int maxCars) throws IOException {
        this.pid = pid;
        this.roadIndex = roadIndex;
        lanePosition = laneX;
        cars = new Vector();
        this.forward = forward;
        this.maxCars = maxCars;
        carRemoved = false;
        full = false;
        constants = new Constants();
        carCount = 0;

        timer = new Timer();
        countdown = random.nextInt(3);
        // Runs on the timer thread every second after a one second delay and only lowers countdown
        // to 0; addCar() alone raises it again.
        timer.schedule(new TimerTask() {
            public void run() {
                if (countdown > 0) {
                    countdown -= 1;
                }
            }
        }, 1000, 1000);

    }

    /**************************************************************
     * getCar():
     * Gets the i.th car in the cars from the process.
     * @param arrayIndex:index of the vector.
     *
     **************************************************************/

    public MovingCar getCar(int arrayIndex) {
        return (MovingCar) cars.elementAt(arrayIndex);
    }

    /*************************************************************
     * getPid():
     * Return process Id (pid).
     *************************************************************/

    public int getPid() {
        return pid;
    }

    /************************************************************
     * addCar():
     * Adds car to the process. roadResolution indicates road resolution.
     * @param newCountdown value countdown is reset to after a car is added.
     * @param roadResolution road resolution used to pick the car image.
     *************************************************************/
    public void addCar(int newCountdown, int roadResolution) {
        // full reflects the size before this call's car is added and is true only above maxCars; a
        // full lane still receives a car once countdown reaches 0.
        if (cars.size() > maxCars) {
            full = true;
        } else {
            full = false;
        }

        // With countdown above 0 no car is added; the delay between cars is set by newCountdown in
        // seconds.
        if (this.countdown == 0) {
            if (forward) {

                // Speed is 4 to 11 because nextInt(8) gives 0 to 7; the car enters above the
                // screen at y -25, one pixel right of the lane position, and carCount serves as
                // its lane value.
                MovingCar car = new MovingCar(constants.randomImg(roadResolution, forward),
                        random.nextInt(8) + 4, lanePosition + 1, -25, carCount, true);
                car.setTransform(Sprite.TRANS_ROT180);
                cars.addElement(car);
                carCount++;
            }
            if (!forward) {
                // Enters below the screen at y 340, moving toward smaller y, and is dropped once y
                // is below -20; no transform is set for this direction.
                MovingCar car = new MovingCar(constants.randomImg(roadResolution, forward),
                        random.nextInt(8) + 4, lanePosition + 1, 340, carCount, true);
                cars.addElement(car);
                carCount++;
            }
            // Only reset after a car is actually added.
            this.countdown = newCountdown;
        }

    }

    /*****************************************************************
     * deleteCar():
     * Removes the i.th Car in the Cars Vector of this process.
     * @param carIndex: index of the MovingCar in the cars Vector.
     *****************************************************************/

    public void deleteCar(int carIndex) {
        // Elements after carIndex move down one place, so callers iterating upward skip the car
        // that takes this index.
        cars.removeElementAt(carIndex);
        carRemoved = true;
    }

    /*****************************************************************
     * checkColl():
     * Avoids side,front,back collisions. Behavior depends to process direction.
     ****************************************************************/

    public void checkColl() {
        //Forward
        if (forward) {
            // Every ordered pair is compared, but only the car with the larger lane value, i.e.
            // the one added later, is slowed or moved, so cars added earlier always have priority.
            for (int i = 0; i < cars.size(); i++) {
                for (int j = 0; j < cars.size(); j++) {
                    if (((MovingCar) cars.elementAt(j)).lane != ((MovingCar) cars.elementAt(i)).lane &&
                            ((MovingCar) cars.elementAt(j)).lane > ((MovingCar) cars.elementAt(i)).lane) {
                        if (((MovingCar) cars.elementAt(j)).collidesWith(((MovingCar) cars.elementAt(i)), false)) {
                            ((MovingCar) cars.elementAt(j)).speed = 1;
                            // Keeps a gap of car j's height plus 5 pixels behind car i; a car
                            // inside that gap is pushed back to it and takes car i's speed,
                            // turning idle if that is 0.
                            if (((MovingCar) cars.elementAt(j)).y >= ((MovingCar) cars.elementAt(i)).y -
                                    (((MovingCar) cars.elementAt(j)).getHeight() + 5)) {
                                ((MovingCar) cars.elementAt(j)).y = ((MovingCar) cars.elementAt(i)).y -
                                        (((MovingCar) cars.elementAt(j)).getHeight() + 5);
                                ((MovingCar) cars.elementAt(j)).speed = ((MovingCar) cars.elementAt(i)).speed;

                                if (((MovingCar) cars.elementAt(j)).speed == 0) {
                                    ((MovingCar) cars.elementAt(j)).idle = true;
                                }
                            }
                            // An idle car is not sped up here; only startMove() clears idle.
                            if (!((MovingCar) cars.elementAt(j)).idle) {
                                if (((MovingCar) cars.elementAt(j)).speed != ((MovingCar) cars.elementAt(j)).cruiseSpeed) {
                                    ((MovingCar) cars.elementAt(j)).speed++;
                                }
                            }
                        }
                    }
                }
            }
        }
        //Backward
        if (!forward) {
            for (int i = 0; i < cars.size(); i++) {
                for (int j = 0; j < cars.size(); j++) {
                    if (((MovingCar) cars.elementAt(j)).lane != ((MovingCar) cars.elementAt(i)).lane &&
                            ((MovingCar) cars.elementAt(j)).lane > ((MovingCar) cars.elementAt(i)).lane) {
                        if (((MovingCar) cars.elementAt(j)).collidesWith(((MovingCar) cars.elementAt(i)), false)) {
                            ((MovingCar) cars.elementAt(j)).speed = 1;
                            // Mirrored rule: the gap is car i's height plus 5 measured below car
                            // i.
                            if (((MovingCar) cars.elementAt(j)).y <= ((MovingCar) cars.elementAt(i)).y +
                                    (((MovingCar) cars.elementAt(i)).getHeight() + 5)) {
                                ((MovingCar) cars.elementAt(j)).y = ((MovingCar) cars.elementAt(i)).y +
                                        (((MovingCar) cars.elementAt(i)).getHeight() + 5);
                                ((MovingCar) cars.elementAt(j)).speed = ((MovingCar) cars.elementAt(i)).speed;

                                if (((MovingCar) cars.elementAt(j)).speed == 0) {
                                    ((MovingCar) cars.elementAt(j)).idle = true;
                                }
                            }
                            if (!((MovingCar) cars.elementAt(j)).idle) {
                                if (((MovingCar) cars.elementAt(j)).speed != ((MovingCar) cars.elementAt(j)).cruiseSpeed) {
                                    ((MovingCar) cars.elementAt(j)).speed++;
                                }
                            }
                        }
                    }
                }
            }
        }
    }


    //Stopping at the intersection.
    public void stopAtLight(int trafficLightPosition) {
        if (forward) {
            for (int k = 0; k < cars.size(); k++) {
                // Cars 40 to 10 pixels before the light creep at speed 1; the stop only happens on
                // an exact hit of light minus 10, and a car stepping over it keeps moving at 1.
                if (trafficLightPosition - 40 <= (((MovingCar) cars.elementAt(k)).y) && (((MovingCar) cars.elementAt(k)).y) <= trafficLightPosition - 10) {
                    ((MovingCar) cars.elementAt(k)).speed = 1;
                    if (((MovingCar) cars.elementAt(k)).y == trafficLightPosition - 10) {
                        ((MovingCar) cars.elementAt(k)).speed = 0;
                        ((MovingCar) cars.elementAt(k)).idle = true;
                    }
                }
            }
        }
        if (!forward) {
            for (int k = 0; k < cars.size(); k++) {
                // Backward window runs from 10 to 25 pixels past the light, and the stop needs y
                // exactly equal to light plus 10.
                if (trafficLightPosition + 10 <= (((MovingCar) cars.elementAt(k)).y) && (((MovingCar) cars.elementAt(k)).y) <= trafficLightPosition + 25) {
                    ((MovingCar) cars.elementAt(k)).speed = 1;
                    if (((MovingCar) cars.elementAt(k)).y == trafficLightPosition + 10) {
                        ((MovingCar) cars.elementAt(k)).speed = 0;
                        ((MovingCar) cars.elementAt(k)).idle = true;
                    }
                }
            }
        }
    }

    //Green Light on: pass the Traffic Light
    public void startMove(int roadIntersection) {
        for (int k = 0; k < cars.size(); k++) {

            if (forward) {
                ((MovingCar) cars.elementAt(k)).speed = 5;
                ((MovingCar) cars.elementAt(k)).idle = false;
            }
            if (!forward) {
                // Only backward cars at or beyond roadIntersection minus 15 restart; those farther
                // ahead keep their speed and idle state, unlike forward cars, which all restart.
                if (((MovingCar) cars.elementAt(k)).y >= roadIntersection - 15) {
                    ((MovingCar) cars.elementAt(k)).speed = 5;
                    ((MovingCar) cars.elementAt(k)).idle = false;
                }
            }
        }
    }


    //move cars
    public void moveCars(MovingCar moving) {
        // The full pairwise collision pass runs once per moved car, so cost grows with the cube of
        // the car count per paint.
        checkColl();
        if (forward) {
            moving.y = moving.y + moving.speed;
            moving.setPosition(moving.x, moving.y);
        }
        if (!forward) {
            moving.y = moving.y - moving.speed;
            moving.setPosition(moving.x, moving.y);
        }
    }

    //delete every car gone offscreen.
    //the edge depends on the screen height.
    public void del() {
        // i is not decremented after a removal, so the next car shifts into i and is not examined
        // until the next call.
        for (int i = 0; i < cars.size(); i++) {
            if (forward) {
                // The height bands 250 and up, 181 to 249 and 140 to 180 do not overlap, so after
                // a removal the other tests stop at the height before reading elementAt(i). Below
                // 140 there is no layout and initMap builds no lanes.
                if (TCanvas.screenHeight >= 250 && ((MovingCar) cars.elementAt(i)).y > 330) {
                    ((MovingCar) cars.elementAt(i)).alive = false;
                    deleteCar(i);
                }
                if (TCanvas.screenHeight <= 249 && TCanvas.screenHeight >= 181 && ((MovingCar) cars.elementAt(i)).y > 230) {
                    ((MovingCar) cars.elementAt(i)).alive = false;
                    deleteCar(i);
                }
                if (TCanvas.screenHeight <= 180 && TCanvas.screenHeight >= 140 && ((MovingCar) cars.elementAt(i)).y > 170) {
                    ((MovingCar) cars.elementAt(i)).alive = false;
                    deleteCar(i);
                }
            }
            if (!forward) {
                if (((MovingCar) cars.elementAt(i)).y < -20) {
                    ((MovingCar) cars.elementAt(i)).alive = false;
                    deleteCar(i);
                }


            }
        }
    }
    //1.remove cars gone offscreen
    //2.move living cars
    //3.animate on even frames and paint

    /*************************************************************
     * p_paint():
     * Paints the cars in this process.
     * @param g is the Graphics.
     *************************************************************/
    public void p_paint(Graphics g) {
        // Reset first so that carRemoved afterwards only reports removals made by this paint.
        carRemoved = false;
        del();
        for (int i = 0; i < cars.size(); i++) {
            if (((MovingCar) cars.elementAt(i)).alive) {
                moveCars(((MovingCar) cars.elementAt(i)));
            }
            if (((MovingCar) cars.elementAt(i)).alive) {
                // Sprite frames advance on even frame counts only, half the movement rate.
                if (TCanvas.frameCount % 2 == 0) {
                    ((MovingCar) cars.elementAt(i)).nextFrame();
                }
                ((MovingCar) cars.elementAt(i)).paint(g);
            }
        }
    }


    /*************************************************************
     * clearAll():
     * Deletes all references.
     *************************************************************/
    public void clearAll() {
        // The first pass empties the vector, so the loop runs at most once; it does nothing on an
        // empty lane.
        for (int k = 0; k < cars.size(); k++) {
            cars.removeAllElements();
        }
        cars = null;
        // Ends the countdown timer thread; afterwards cars, timer and constants are null and the
        // object cannot be used again.
        timer.cancel();
        timer = null;
        constants.clearAll();
        constants = null;
    }
}
