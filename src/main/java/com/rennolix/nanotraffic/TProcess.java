package com.rennolix.nanotraffic;

import java.io.IOException;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * Manages the cars of one lane that moves along the x axis; a car enters at one screen edge, moves
 * by its speed each paint, and is removed once past the far edge.
 */
public class TProcess {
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
     * The y position of the lane.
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

    /*******************************************************
     * random:
     * Random number generator.
     * ******************************************************/
    private Random random = new Random();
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
     *********************************************************/
    int countdown;

    /*********************************************************
     * TProcess():
     * Constructor of the process.
     * @param laneY:lanePosition
     * @param pid:process id
     * @param roadIndex:roadIndex
     * @param forward:forward
     * @param maxCars:maxCars
     *********************************************************/

    public TProcess(int laneY, int pid, int roadIndex, boolean forward, int maxCars) throws IOException {
        this.pid = pid;
        this.roadIndex = roadIndex;
        lanePosition = laneY;
        cars = new Vector();
        this.forward = forward;
        this.maxCars = maxCars;
        carRemoved = false;
        full = false;
        constants = new Constants();
        carCount = 0;
        timer = new Timer();
        // Starts at 0, 1 or 2, so the first car of this lane appears after up to two seconds.
        countdown = random.nextInt(3);
        // Runs on the timer's own thread, one second after creation and then every second; it only
        // lowers countdown to 0 and never below, and addCar() alone raises it again.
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
     *@param newCountdown value countdown is reset to after a car is added;
     * delays the next car added to the lane and so affects car density
     *@param roadResolution road resolution used to pick the car image
     *************************************************************/
    public void addCar(int newCountdown, int roadResolution) {
        // full is only refreshed here, from the size before this call's car is added, so with
        // maxCars 5 it turns true once a sixth car is already in the vector.
        if (cars.size() > maxCars) {
            full = true;
        } else {
            full = false;
        }

        // A car is only added when the timer has brought countdown to 0; otherwise the call does
        // nothing beyond refreshing full, and full does not stop a car from being added.
        if (this.countdown == 0) {
            if (forward) {
                // Speed is 4 to 11, since nextInt(8) yields 0 to 7; the car starts at x -25, left
                // of the screen, and carCount is passed as its lane value.
                MovingCar car = new MovingCar(constants.randomImg(roadResolution, forward),
                        random.nextInt(8) + 4, -25, this.lanePosition, carCount, true);
                car.setTransform(Sprite.TRANS_ROT90);
                cars.addElement(car);
                carCount++;
            }
            if (!forward) {
                // Enters at x 250 and moves toward smaller x, so del() drops it once x is below
                // -20.
                MovingCar car = new MovingCar(constants.randomImg(roadResolution, forward),
                        random.nextInt(8) + 4, 250, this.lanePosition, carCount, true);
                car.setTransform(Sprite.TRANS_ROT270);
                cars.addElement(car);
                carCount++;
            }
            // Sets the delay in seconds, counted by the timer, before the next car may be added.
            this.countdown = newCountdown;
        }
    }

    /*****************************************************************
     * deleteCar():
     * Removes the i.th Car in the Cars Vector of this process.
     *****************************************************************/

    public void deleteCar(int carIndex) {
        // Later elements shift down one index, so a caller looping upward over cars skips the
        // element that moves into carIndex.
        cars.removeElementAt(carIndex);
        carRemoved = true;
    }

    /*****************************************************************
     * checkColl():
     * Avoids side,front,back collisions. Behavior depends to process direction.
     ****************************************************************/

    public void checkColl() {
        //Forward Movement Control loop
        if (forward) {
            // Every ordered pair is tested; only j with a larger lane value than i is adjusted, so
            // a car added later always gives way to one added earlier.
            for (int i = 0; i < cars.size(); i++) {
                for (int j = 0; j < cars.size(); j++) {
                    if (((MovingCar) cars.elementAt(j)).lane != ((MovingCar) cars.elementAt(i)).lane &&
                            ((MovingCar) cars.elementAt(j)).lane > ((MovingCar) cars.elementAt(i)).lane) {
                        // The boolean false makes collidesWith compare bounding rectangles rather
                        // than pixels.
                        if (((MovingCar) cars.elementAt(j)).collidesWith(((MovingCar) cars.elementAt(i)), false)) {
                            ((MovingCar) cars.elementAt(j)).speed = 1;
                            // A car closer than its own width plus 3 pixels behind the car ahead
                            // is moved back to that gap and takes that car's speed; a stopped car
                            // ahead makes it idle.
                            if (((MovingCar) cars.elementAt(j)).x >= ((MovingCar) cars.elementAt(i)).x -
                                    (((MovingCar) cars.elementAt(j)).getWidth() + 3)) {
                                ((MovingCar) cars.elementAt(j)).x = ((MovingCar) cars.elementAt(i)).x -
                                        (((MovingCar) cars.elementAt(j)).getWidth() + 3);
                                ((MovingCar) cars.elementAt(j)).speed = ((MovingCar) cars.elementAt(i)).speed;

                                if (((MovingCar) cars.elementAt(j)).speed == 0) {
                                    ((MovingCar) cars.elementAt(j)).idle = true;
                                }
                            }
                            // Once idle, the car stays at speed 0 until startMove() clears idle.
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
        //(Backward Movement Control) for other direction
        if (!forward) {
            // Same as the forward pass, mirrored: the gap is measured on the right side of car i,
            // using car i's width plus 3.
            for (int i = 0; i < cars.size(); i++) {
                for (int j = 0; j < cars.size(); j++) {
                    if (((MovingCar) cars.elementAt(j)).lane != ((MovingCar) cars.elementAt(i)).lane &&
                            ((MovingCar) cars.elementAt(j)).lane > ((MovingCar) cars.elementAt(i)).lane) {
                        if (((MovingCar) cars.elementAt(j)).collidesWith(((MovingCar) cars.elementAt(i)), false)) {
                            ((MovingCar) cars.elementAt(j)).speed = 1;
                            if (((MovingCar) cars.elementAt(j)).x <= ((MovingCar) cars.elementAt(i)).x +
                                    (((MovingCar) cars.elementAt(i)).getWidth() + 3)) {
                                ((MovingCar) cars.elementAt(j)).x = ((MovingCar) cars.elementAt(i)).x +
                                        (((MovingCar) cars.elementAt(i)).getWidth() + 3);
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


    //Slows down and stops the cars approaching the red light.
    public void stopAtLight(int trafficLightPosition) {
        if (forward) {
            for (int k = 0; k < cars.size(); k++) {
                // From 40 to 10 pixels before the light the car creeps at speed 1; it stops only
                // on landing exactly on light minus 10, so a car that steps over that x keeps
                // creeping past it.
                if (trafficLightPosition - 40 <= (((MovingCar) cars.elementAt(k)).x) && (((MovingCar) cars.elementAt(k)).x) <= trafficLightPosition - 10) {
                    ((MovingCar) cars.elementAt(k)).speed = 1;
                    if (((MovingCar) cars.elementAt(k)).x == trafficLightPosition - 10) {
                        ((MovingCar) cars.elementAt(k)).speed = 0;
                        ((MovingCar) cars.elementAt(k)).idle = true;
                    }
                }
            }
        }
        if (!forward) {
            for (int k = 0; k < cars.size(); k++) {
                // The mirrored window is 10 to 25 pixels past the light position, narrower than
                // the forward one.
                if (trafficLightPosition + 10 <= (((MovingCar) cars.elementAt(k)).x) && (((MovingCar) cars.elementAt(k)).x) <= trafficLightPosition + 25) {
                    ((MovingCar) cars.elementAt(k)).speed = 1;
                    if (((MovingCar) cars.elementAt(k)).x == trafficLightPosition + 10) {
                        ((MovingCar) cars.elementAt(k)).speed = 0;
                        ((MovingCar) cars.elementAt(k)).idle = true;
                    }
                }
            }
        }
    }

    //Green Light on
    public void startMove(int roadIntersection) {
        // Every car in the lane is set to speed 5 and made active, wherever it is;
        // roadIntersection is not used here.
        for (int k = 0; k < cars.size(); k++) {
            if (forward) {
                ((MovingCar) cars.elementAt(k)).speed = 5;
                ((MovingCar) cars.elementAt(k)).idle = false;
            }
            if (!forward) {
                ((MovingCar) cars.elementAt(k)).speed = 5;
                ((MovingCar) cars.elementAt(k)).idle = false;
            }
        }
    }

    //move cars
    public void moveCars(MovingCar moving) {
        // Runs the whole pairwise collision pass once for each car moved, so one paint does it as
        // many times as there are live cars.
        checkColl();
        if (forward) {
            moving.x = moving.x + moving.speed;
            moving.setPosition(moving.x, moving.y);
        }
        if (!forward) {
            moving.x = moving.x - moving.speed;
            moving.setPosition(moving.x, moving.y);
        }
    }

    //delete every car gone offscreen.
    //the edge depends on the screen height.
    public void del() {
        // i still rises after deleteCar(i), so the car that shifts into index i is not checked
        // until the next call.
        for (int i = 0; i < cars.size(); i++) {
            if (forward) {
                // The height bands 250 and up, 181 to 249 and 140 to 180 do not overlap, so after
                // a removal the other tests stop at the height before reading elementAt(i). Below
                // 140 there is no layout and initMap builds no lanes.
                if (TCanvas.screenHeight >= 250 && ((MovingCar) cars.elementAt(i)).x > 260) {
                    ((MovingCar) cars.elementAt(i)).alive = false;
                    deleteCar(i);
                }
                if (TCanvas.screenHeight <= 249 && TCanvas.screenHeight >= 181 && ((MovingCar) cars.elementAt(i)).x > 190) {
                    ((MovingCar) cars.elementAt(i)).alive = false;
                    deleteCar(i);
                }
                if (TCanvas.screenHeight <= 180 && TCanvas.screenHeight >= 140 && ((MovingCar) cars.elementAt(i)).x > 140) {
                    ((MovingCar) cars.elementAt(i)).alive = false;
                    deleteCar(i);
                }
            }
            if (!forward) {
                if (((MovingCar) cars.elementAt(i)).x < -20) {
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
        // Cleared before del() so that after this call carRemoved tells whether this paint removed
        // any car.
        carRemoved = false;
        del();
        for (int i = 0; i < cars.size(); i++) {
            if (((MovingCar) cars.elementAt(i)).alive) {
                moveCars(((MovingCar) cars.elementAt(i)));
            }
            if (((MovingCar) cars.elementAt(i)).alive) {
                // Animation advances every other frame while position is updated every frame.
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
        // removeAllElements empties the vector on the first pass, so the loop body runs at most
        // once.
        for (int k = 0; k < cars.size(); k++) {
            cars.removeAllElements();
        }
        cars = null;
        // Stops the countdown thread; the object must not be used after this, since cars, timer
        // and constants are null.
        timer.cancel();
        timer = null;
        constants.clearAll();
        constants = null;
    }
}
