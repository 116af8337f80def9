/*
 * Runs a full-screen traffic game: the constructor preloads digit and label images and builds the
 * level-1 MapProcess plus the Anim bound to it, then run() keeps calling repaint() while the
 * static ready flag is true. paint() both draws one screen and moves the game along: it scores
 * finished levels, advances the level, and rebuilds MapProcess after a crash. keyPressed and
 * pointerPressed forward input to the current MapProcess and move between screens by changing
 * levelIntro, playing, finished, resumePending and ready. The game-over screen sets finished, and
 * the next fire key or tap calls initializeSubmitScoreScreen, which saves the scores and disposes
 * the game.
 */
package com.rennolix.nanotraffic;

import com.rennolix.jbf.JBAction;
import com.rennolix.jbf.JBGameCanvas;
import com.rennolix.jbf.JBManager;
import com.rennolix.jbf.util.KeyCodeAdapter;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Runnable makes run() the frame loop; the running flag that run() tests and
 * initializeSubmitScoreScreen clears is inherited from JBGameCanvas, because this class assigns it
 * without declaring it.
 */
public class TCanvas extends JBGameCanvas implements Runnable {
    
    /**
     * Owning midlet, called to open the pause menu and, after the score is saved, to dispose the
     * game.
     */
    private TMidlet midlet;
    /**
     * Game state for the current level. It is thrown away and rebuilt for each restart or new
     * level, and every rebuild also hands the new object to animation through setProcess so both
     * keep working on the same map.
     */
    private MapProcess mapProcess;
    /**
     * Gate for run(): while false, the loop only polls and does not call repaint(), so the game
     * stands still. Pause, an alert, crash, time-up and over-capacity set it false. The fire key
     * or a tap sets it true again after a crash, time-up or over-capacity, and showNotify when the
     * canvas is shown again after the pause menu or an alert.
     */
    static boolean ready;
    /**
     * Counts presses of adapted codes 201 to 208 and is only ever incremented. Every play frame
     * paint reads its parity: an odd count turns the light on and an even count turns it off.
     */
    private int keyPresses;
    private Image label;
    private Image spaceButton;
    private Image pauseButton;
    /**
     * levelIntro selects the intro screen; playing is set by paint each frame and gates the
     * forwarding of input; finished is set by the game-over screen and ends run(); hintDismissed
     * hides the level-1 hint; resumePending marks a crash still waiting for the fire key or a tap.
     */
    private boolean levelIntro, playing, finished, hintDismissed, resumePending;
    /**
     * keyAction, keyExtra and keyFlag are the three values passed to mapProcess.keyPressed, and
     * they keep their last values between presses. level runs from 1, and above 20 it means game
     * over. levelGoal is the number of cars to clear, reassigned by paint for levels 2 to 20.
     */
    private int keyAction, keyExtra, keyFlag, level, levelGoal;
    /**
     * Static frame counter passed to MapProcess.m_paint; it grows by one per play-screen frame
     * only.
     */
    static int frameCount;
    /**
     * Crashes in the current level, each costing 20 points of the level score; every intro frame
     * resets it to 0.
     */
    private int retries;
    /**
     * Read once in the constructor. Above 240 it turns on the side help panel and the centered
     * 240x320 play area.
     */
    private int screenWidth;
    private Image crashImage;
    private Image menuBackground;
    private Image continueLabel;
    private Image timeUpLabel;
    private Image startLabel;
    private Image levelLabel;
    private Image levelScoreLabel;
    private Image totalScoreLabel;
    private Image capacityMessage;
    private Image gameOverImage;
    private Image submitLabel;
    private Image pressFireLabel;
    private Image controlLabel;
    private Image overCapacityLabel;
    /**
     * Scratch strings reused by the digit-drawing loops in paint; they hold no state between
     * frames.
     */
    private String countText, timeText, numberText;
    /**
     * Each array holds the images for digits 0 to 9 at the matching index, so a parsed digit can
     * index it directly.
     */
    private Image [] bigDigits;
    private Image [] shadowDigits;
    private Image [] smallDigits;
    /**
     * Animation helper kept bound to the current mapProcess through setProcess.
     */
    private Anim animation;
    /**
     * attemptsLeft starts at 10, goes down by one for each crash or time-up or over-capacity
     * continue, never below 0, and goes up by one on reaching a level that is a multiple of 4; at
     * 0 paint shows game over.
     */
    private int levelScore, totalScore, attemptsLeft;

    /**
     * Static height read once after full-screen mode is set; it picks one of the three layout
     * bands in paint.
     */
    static int screenHeight;
    
    /**
     * Throws IOException when Image.createImage cannot load a resource, so the canvas is not
     * created if any of the fixed images is missing.
     */
    public TCanvas(TMidlet midlet) throws IOException {
        super();
        this.midlet = midlet;
        KeyCodeAdapter.getInstance().setCanvas(this);
        
        bigDigits = new Image[10];
        // The loop fills index i with the image of the text of i, which keeps the
        // index-equals-digit rule the drawing loops depend on.
        for(int i = 10 - 1; i>= 0; i --) {
            bigDigits[i] = JBManager.getInstance().getTextImage(Integer.toString(i), "tombique");
        }
        
        shadowDigits = new Image[10];
        for(int i = 10 - 1; i>= 0; i --) {
            shadowDigits[i] = JBManager.getInstance().getTextImage(Integer.toString(i), "space_shadow");
        }

        smallDigits = new Image[10];
        for(int i = 10 - 1; i>= 0; i --) {
            smallDigits[i] = JBManager.getInstance().getTextImage(Integer.toString(i), "10x10");
            
        }
        
        crashImage = Image.createImage("/img/crash.png");
        menuBackground = Image.createImage("/framework/menu_arkapln.png");
        gameOverImage = Image.createImage("/framework/game_over.png");
        continueLabel = JBManager.getInstance().getTextImage(" Continue ", "tombique");
        timeUpLabel = JBManager.getInstance().getTextImage(" Time Is Up! ", "tombique");
        startLabel = JBManager.getInstance().getTextImage(" Start ", "tombique");
        submitLabel = JBManager.getInstance().getTextImage(" Submit ", "tombique");

        levelLabel = JBManager.getInstance().getTextImage(" Level  ", "space_shadow");
        levelScoreLabel = JBManager.getInstance().getTextImage(" Level Score  ", "space_shadow");
        totalScoreLabel = JBManager.getInstance().getTextImage(" Total Score  ", "space_shadow");

        overCapacityLabel = JBManager.getInstance().getTextImage(" Over Capacity! ", "tombique");
        capacityMessage = JBManager.getInstance().getTextImage(" You Reached The Electron Capacity! ", "space_shadow");
        pressFireLabel = JBManager.getInstance().getTextImage(" Press Fire Button ", "tombique");
        controlLabel = JBManager.getInstance().getTextImage(" To Control The Field ", "tombique");

        
        // Starts at level 1 with 10 attempts.
        level = 1;
        attemptsLeft = 10;

        // paint has a goal case for levels 2 to 20 but none for level 1, so this initial 3 is the
        // level-1 goal.
        levelGoal = 3;
        
        frameCount = 0;
        levelIntro = true;
        playing = false;
        finished = false;
        levelScore = 0;
        totalScore = 0;
        hintDismissed = false;
        resumePending = false;
        
        // Full-screen mode is requested before the sizes are read, and both sizes are read only
        // here and never updated.
        setFullScreenMode(true);
        screenHeight = getHeight();
        screenWidth = getWidth();
                
        // The map is built before Anim because Anim receives it in its constructor.
        mapProcess = new MapProcess();
        mapProcess.initMap(level);
        animation = new Anim(mapProcess);
        
        // The button images load only under the same width test that paint uses to draw them.
        if (screenWidth > 240) {
            spaceButton = Image.createImage("/img/buttonSpace.png");
            pauseButton = Image.createImage("/img/buttonP.png");
        }
    }
    
    /**
     * Each frame draws exactly one of three screens: level intro, playing, or game over (level
     * above 20 or no attempts left). Layout is chosen by screenHeight bands that do not overlap:
     * 250 and up, 181-249, and 140-180. Anchor 20 in drawImage is Graphics.TOP | Graphics.LEFT.
     */
    public void paint(Graphics gForRAMGraphics) {
        
        // wide screens: draw the help panel and center the 240x320 play area
        if (screenWidth > 240) {
            // Resets any translation left on the Graphics so the panel below is drawn in absolute
            // screen coordinates.
            gForRAMGraphics.translate(-gForRAMGraphics.getTranslateX(), -gForRAMGraphics.getTranslateY());

            gForRAMGraphics.setColor(0, 0, 0);
            gForRAMGraphics.fillRect(0, 0, getWidth(), getHeight());

            gForRAMGraphics.drawImage(spaceButton, 37, 175, 0);
            gForRAMGraphics.drawImage(pauseButton, 408, 175, 0);

            // Panel text images are fetched from JBManager again on every frame and reuse the
            // single label field.
            label = JBManager.getInstance().getTextImage(" Pause ", "space_shadow");
            gForRAMGraphics.drawImage(label, 400, 195, 20);

            label = JBManager.getInstance().getTextImage(" On/Off ", "space_shadow");
            gForRAMGraphics.drawImage(label, 37, 195, 20);

            label = JBManager.getInstance().getTextImage(" Start ", "space_shadow");
            gForRAMGraphics.drawImage(label, 37, 208, 20);

            label = JBManager.getInstance().getTextImage(" Continue ", "space_shadow");
            gForRAMGraphics.drawImage(label, 34, 221, 20);

            label = JBManager.getInstance().getTextImage(" Clear Cars ", "space_shadow");
            gForRAMGraphics.drawImage(label, 27, 100, 20);
            
            label = JBManager.getInstance().getTextImage("For Next Level", "space_shadow");
            gForRAMGraphics.drawImage(label, 20, 125, 20);

            label = JBManager.getInstance().getTextImage(" Don't Crash. ", "space_shadow");
            gForRAMGraphics.drawImage(label, 380, 100, 20);

            // Shifts the origin to center the play area. For example, a 480x320 screen gives an
            // offset of (480 - 240) / 2 = 120 and (320 - 320) / 2 = 0. The clip then keeps the
            // play-area drawing inside the 240x320 box.
            gForRAMGraphics.translate((getWidth() - 240) / 2, (getHeight() - 320) / 2);
            gForRAMGraphics.setClip(0,0, 240, 320);
        }
        
        // number of cars to clear in the current level
        if (level == 2) {
             levelGoal =  10;
        }
        if (level == 3) {
             levelGoal =  20;
        }
        
        if (level == 4) {
             levelGoal =  15;
        }
        
        if (level == 5) {
             levelGoal =  20;
        }
        
        if (level == 6) {
             levelGoal =  15;
        }
        if (level == 7) {
             levelGoal =  20;
        }
        if (level == 8) {
             levelGoal =  20;
        }
        
        if (level == 9) {
             levelGoal =  10;
        }
        
        if (level == 10) {
             levelGoal =  20;
        }
        if (level == 11) {
             levelGoal =  20;
        }
        
        if (level == 12) {
             levelGoal =  30;
        }
        
        if (level == 13) {
             levelGoal =  10;
        }
        if (level == 14) {
             levelGoal =  25;
        }
        
        if (level == 15) {
             levelGoal =  25;
        }
        
        if (level == 16) {
             levelGoal =  25;
        }
        
        if (level == 17) {
             levelGoal =  10;
        }
        
        if (level == 18) {
             levelGoal =  8;
        }
        if (level == 19) {
             levelGoal =  25;
        }
        // For level 21 no case matches, so levelGoal keeps 25; at that level only the game-over
        // screen is drawn.
        if (level == 20) {
             levelGoal =  25;
        }
        
        // Start x positions for the digit runs. Each loop moves its x right by the width of every
        // digit it draws, so these values are only valid for a single paint call.
        int carsLeftX = 205;
        int levelX = 130;
        int timeX = 116;
        int levelScoreX = 84;
        int totalScoreX = 84;
        // The defaults above are the positions for heights of 250 and up; the two smaller bands
        // move the digit runs left.
        if (screenHeight <= 249 && screenHeight >= 181) {
            carsLeftX = 105;
            levelX = 100;
            timeX = 90;
            levelScoreX = 48;
            totalScoreX = 48;
        }
               
        if (screenHeight <= 180 && screenHeight >= 140) {
            carsLeftX = 50;
            levelX = 70;
            timeX = 50;
            levelScoreX = 30;
            totalScoreX = 30;
        }
        // Intro screen for a level still in play. It resets retries and clears playing, so input
        // is not forwarded while it shows.
        if (levelIntro  && ( level <= 20 ) && (attemptsLeft != 0) ){
            playing = false;
            retries = 0;
            gForRAMGraphics.drawImage(menuBackground,  0, 0, 20);
            
            if (screenHeight >= 250) {
                // The level number is drawn 2 pixels above its label. On a 320-high canvas the
                // label goes at y 130 and the digits at y 128.
                gForRAMGraphics.drawImage(levelLabel, 80, getHeight() / 2 - 30, 20);
                gForRAMGraphics.drawImage(levelScoreLabel, 80, 160, 20);
                gForRAMGraphics.drawImage(totalScoreLabel, 80, 200, 20);
                gForRAMGraphics.drawImage(startLabel, 88, 290, 20);
                
                numberText = String.valueOf(level);
                
                // Splits the decimal string into single characters, parses each one to index the
                // digit images, and moves x right by that glyph's width. For example, level 12
                // draws bigDigits[1] at x 130 and then bigDigits[2] at 130 plus the width of the
                // 1. The value must not be negative, because "-" does not parse as a digit.
                for (int i = 0; i < numberText.length(); i++) {
                    int digit =  Integer.parseInt(numberText.substring(i, i + 1));
                    gForRAMGraphics.drawImage(bigDigits[digit], levelX, getHeight() / 2 - 32, 20);
                    levelX += bigDigits[digit].getWidth();
                }
                
                numberText = String.valueOf(levelScore);
                
                for (int i = 0; i < numberText.length(); i++) {
                    int digit =  Integer.parseInt(numberText.substring(i, i + 1));
                    gForRAMGraphics.drawImage(bigDigits[digit], levelScoreX, 175, 20);
                    levelScoreX += bigDigits[digit].getWidth();
                }

                numberText = String.valueOf(totalScore);
                
                for (int i = 0; i < numberText.length(); i++) {
                    int digit =  Integer.parseInt(numberText.substring(i, i + 1));
                    gForRAMGraphics.drawImage(bigDigits[digit], totalScoreX, 214, 20);
                    totalScoreX += bigDigits[digit].getWidth();
                }

            }
            
            if (screenHeight <= 249 && screenHeight >= 181) {
                gForRAMGraphics.drawImage(levelLabel, 45, getHeight() / 2 - 30, 20);
                gForRAMGraphics.drawImage(levelScoreLabel, 45, 100, 20);
                gForRAMGraphics.drawImage(totalScoreLabel, 45, 140, 20);
                gForRAMGraphics.drawImage(startLabel, 53, 200, 20);
                
                numberText = String.valueOf(level);
                
                for (int i = 0; i < numberText.length(); i++) {
                    int digit =  Integer.parseInt(numberText.substring(i, i + 1));
                    gForRAMGraphics.drawImage(bigDigits[digit], levelX, getHeight() / 2 - 32, 20);
                    levelX += bigDigits[digit].getWidth();
                }
                
                numberText = String.valueOf(levelScore);
                
                for (int i = 0; i < numberText.length(); i++) {
                    int digit =  Integer.parseInt(numberText.substring(i, i + 1));
                    gForRAMGraphics.drawImage(bigDigits[digit], levelScoreX, 115, 20);
                    levelScoreX += bigDigits[digit].getWidth();
                }

                numberText = String.valueOf(totalScore);
                
                for (int i = 0; i < numberText.length(); i++) {
                    int digit =  Integer.parseInt(numberText.substring(i, i + 1));
                    gForRAMGraphics.drawImage(bigDigits[digit], totalScoreX, 155, 20);
                    totalScoreX += bigDigits[digit].getWidth();
                }
            }
            
            
            if (screenHeight <= 180 && screenHeight >= 140) {
                gForRAMGraphics.drawImage(levelLabel, 25, 50, 20);
                gForRAMGraphics.drawImage(levelScoreLabel, 25, 70, 20);
                gForRAMGraphics.drawImage(totalScoreLabel, 25, 97, 20);
                // In the smallest band the startLabel field is replaced by a 10x10 version, and
                // the replacement stays for later frames.
                startLabel = JBManager.getInstance().getTextImage(" Start ", "10x10");
                gForRAMGraphics.drawImage(startLabel, 49, 140, 20);
                
                numberText = String.valueOf(level);
                
                for (int i = 0; i < numberText.length(); i++) {
                    int digit =  Integer.parseInt(numberText.substring(i, i + 1));
                    gForRAMGraphics.drawImage(smallDigits[digit], levelX, 52, 20);
                    levelX += smallDigits[digit].getWidth();
                }
                
                numberText = String.valueOf(levelScore);
                
                for (int i = 0; i < numberText.length(); i++) {
                    int digit =  Integer.parseInt(numberText.substring(i, i + 1));
                    gForRAMGraphics.drawImage(smallDigits[digit], levelScoreX, 85, 20);
                    levelScoreX += smallDigits[digit].getWidth();
                }

                numberText = String.valueOf(totalScore);
                
                for (int i = 0; i < numberText.length(); i++) {
                    int digit =  Integer.parseInt(numberText.substring(i, i + 1));
                    gForRAMGraphics.drawImage(smallDigits[digit], totalScoreX, 110, 20);
                    totalScoreX += smallDigits[digit].getWidth();
                }
            }
        }
        
        // Play screen. Setting playing here is what lets key and pointer input reach mapProcess.
        if (!levelIntro  && ( level <= 20 ) && (attemptsLeft != 0) ){
            playing = true;
            
            try {
                // Draws the board first, so the hint, counters and overlays below end up on top of
                // it.
                mapProcess.m_paint(gForRAMGraphics, frameCount);
                // The level-1 hint stays until hintDismissed is set by a light toggle, the fire
                // key or a tap during play.
                if ( level == 1 && !hintDismissed ) {
                    if (screenHeight >= 250) {
                        gForRAMGraphics.drawImage(pressFireLabel, 20, 20, 20);
                        gForRAMGraphics.drawImage(controlLabel, 20, 40, 20);
                    }
                    
                    if (screenHeight <= 249 && screenHeight >= 181) { 
                        // In the middle band both hint fields are replaced each frame by
                        // space_shadow versions, which also replaces the tombique images loaded in
                        // the constructor.
                        pressFireLabel = JBManager.getInstance().getTextImage(" Press Fire Button ", "space_shadow"); 
                        controlLabel = JBManager.getInstance().getTextImage(" To Control The Light ", "space_shadow");

                        gForRAMGraphics.drawImage(pressFireLabel, 20, 20, 20);
                        gForRAMGraphics.drawImage(controlLabel, 20, 40, 20);
                    }                 
                    if (screenHeight <= 180 && screenHeight >= 140) {

                        pressFireLabel = JBManager.getInstance().getTextImage(" Press Fire Button ", "10x10"); 
                        controlLabel = JBManager.getInstance().getTextImage(" To Control The Light ", "10x10");

                        gForRAMGraphics.drawImage(pressFireLabel, 8, 10, 20);
                        gForRAMGraphics.drawImage(controlLabel, 8, 20, 20);
                    }
                }
            } catch (IOException ex) {ex.printStackTrace();
            } catch (Exception ex) { ex.printStackTrace(); }

            int attemptsX = 50;
            
                // Draws the attempts left. The 250-and-up band keeps attemptsX at 50 and the two
                // smaller bands reset it to their own start.
                countText = String.valueOf(attemptsLeft);
                
                if (screenHeight >= 250) {
                    for (int i = 0; i < countText.length(); i++) {
                        int digit =  Integer.parseInt(countText.substring(i, i+1));
                        gForRAMGraphics.drawImage(bigDigits[digit], attemptsX, 295, 20);
                        attemptsX += bigDigits[digit].getWidth();
                    }
                }  
                if (screenHeight <= 249 && screenHeight >= 181) {
                    attemptsX = 39;
                    for (int i = 0; i < countText.length(); i++) {
                        int digit =  Integer.parseInt(countText.substring(i, i+1));
                        gForRAMGraphics.drawImage(smallDigits[digit], attemptsX, 204, 20);
                        attemptsX += smallDigits[digit].getWidth();
                    }
                }
                if (screenHeight <= 180 && screenHeight >= 140) {
                    attemptsX = 26;
                    for (int i = 0; i < countText.length(); i++) {
                        int digit =  Integer.parseInt(countText.substring(i, i+1));
                        gForRAMGraphics.drawImage(smallDigits[digit], attemptsX, 140, 20);
                        attemptsX += smallDigits[digit].getWidth();
                    }
                }

            // frameRate is read as the time left: it is printed here, a value of 0 triggers the
            // time-up screen below, and it scales the level score.
            timeText = String.valueOf(mapProcess.frameRate);
            
            if (screenHeight >= 250) {
                for (int i = 0; i < timeText.length(); i++) {
                    int digit =  Integer.parseInt(timeText.substring(i, i+1));
                    gForRAMGraphics.drawImage(bigDigits[digit], timeX, 295, 20);
                    timeX += bigDigits[digit].getWidth();
                }
            }
          
            if (screenHeight <= 249 && screenHeight >= 181) {
                for (int i = 0; i < timeText.length(); i++) {
                    int digit =  Integer.parseInt(timeText.substring(i, i+1));
                    gForRAMGraphics.drawImage(smallDigits[digit], timeX, 204, 20);
                    timeX += smallDigits[digit].getWidth();
                }
            }
            if (screenHeight <= 180 && screenHeight >= 140) {
                // Only the smallest band overrides timeX; the middle band keeps the 90 set above.
                timeX = 60;
                for (int i = 0; i < timeText.length(); i++) {
                    int digit =  Integer.parseInt(timeText.substring(i, i+1));
                    gForRAMGraphics.drawImage(smallDigits[digit], timeX, 140, 20);
                    timeX += smallDigits[digit].getWidth();
                }
            }
            try {
                // Cars still to clear is levelGoal minus carCount, drawn only while it is not
                // negative. For example, a goal of 10 with 7 cleared draws "3"; once carCount
                // passes the goal nothing is drawn.
                if ( (levelGoal - mapProcess.carCount) >= 0 ) {                    
                    countText = String.valueOf(levelGoal - mapProcess.carCount);
                    if (screenHeight >= 250) {
                        for (int i = 0; i < countText.length(); i++) {
                            int digit =  Integer.parseInt(countText.substring(i, i+1));
                            gForRAMGraphics.drawImage(bigDigits[digit], carsLeftX, 295, 20);
                            carsLeftX += bigDigits[digit].getWidth();
                        }
                    }
                    if (screenHeight <= 249 && screenHeight >= 181) {
                        // The middle and smallest bands replace the start x chosen earlier with
                        // their own values for this counter.
                        carsLeftX = 155;
                        for (int i = 0; i < countText.length(); i++) {
                            int digit =  Integer.parseInt(countText.substring(i, i+1));
                            gForRAMGraphics.drawImage(smallDigits[digit], carsLeftX, 204, 20);
                            carsLeftX += smallDigits[digit].getWidth();
                        }
                    }            
                    if (screenHeight <= 180 && screenHeight >= 140) {
                        carsLeftX = 105;
                        for (int i = 0; i < countText.length(); i++) {
                            int digit =  Integer.parseInt(countText.substring(i, i+1));
                            gForRAMGraphics.drawImage(smallDigits[digit], carsLeftX, 140, 20);
                            carsLeftX += smallDigits[digit].getWidth();
                        }
                    }
                }            
            } catch ( Exception e) {e.printStackTrace();}

            
            // Time-up overlay on top of the board. Setting ready false stops run() from
            // repainting, so this frame stays on screen until the fire key or a tap takes the
            // restart path in keyPressed or pointerPressed, which costs an attempt.
            if (mapProcess.frameRate == 0)  { 
                playing = false;
                if (screenHeight >= 250) {
                    gForRAMGraphics.drawImage(menuBackground,  0, 0, 20);
                    gForRAMGraphics.drawImage(timeUpLabel, 68, getHeight() / 2 - 20, 20);             
                    gForRAMGraphics.drawImage(continueLabel, 75, 290, 20);
                }  
                    if (screenHeight <= 249 && screenHeight >= 181) {
                        timeUpLabel = JBManager.getInstance().getTextImage(" Time Is Up! ", "10x10");
                        gForRAMGraphics.drawImage(menuBackground, 0,0,20);
                        gForRAMGraphics.drawImage(timeUpLabel, 60, getHeight() / 2 - 20, 20);
                        gForRAMGraphics.drawImage(continueLabel, 37, 197, 20);
                    }
                    
                    if (screenHeight <= 180 && screenHeight >= 140) {
                        // The smallest band resets the translation so the overlay is drawn from
                        // the screen origin.
                        gForRAMGraphics.translate(-gForRAMGraphics.getTranslateX(), -gForRAMGraphics.getTranslateY());
                        timeUpLabel = JBManager.getInstance().getTextImage(" Time Is Up! ", "10x10");
                        continueLabel = JBManager.getInstance().getTextImage(" Continue ", "10x10");
                        gForRAMGraphics.drawImage(menuBackground,  0, 0, 20);
                        gForRAMGraphics.drawImage(timeUpLabel, 38, getHeight() / 2 - 20, 20);
                        gForRAMGraphics.drawImage(continueLabel, 39, 140, 20);
                    }
                    
                ready = false;
            }
            
            // Over-capacity overlay, used when mapProcess reports a blocked row or column. It
            // follows the same pattern as time-up: the loop stops, and the fire key or a tap
            // restarts the level at the cost of an attempt.
            if( mapProcess.rowBlocked || mapProcess.columnBlocked) {
                playing = false;
                
                if (screenHeight >= 250) {
                    gForRAMGraphics.drawImage(menuBackground,  0, 0, 20);
                    gForRAMGraphics.drawImage(overCapacityLabel, 48, getHeight() / 2 - 20, 20);             
                    gForRAMGraphics.drawImage(capacityMessage, 4, getHeight() / 2 + 20, 20);
                    gForRAMGraphics.drawImage(continueLabel, 75, 290, 20);
                }
                
               if (screenHeight <= 249 && screenHeight >= 181) {
                    overCapacityLabel = JBManager.getInstance().getTextImage(" Over Capacity! ", "10x10");
                    capacityMessage = JBManager.getInstance().getTextImage(" You Reached The Electron Capacity! ", "10x10");
                    gForRAMGraphics.drawImage(menuBackground, 0,0,20);
                    gForRAMGraphics.drawImage(overCapacityLabel, 60, getHeight() / 2 - 20, 20);
                    gForRAMGraphics.drawImage(capacityMessage, 13, getHeight() / 2 + 20, 20);
                    gForRAMGraphics.drawImage(continueLabel, 37, 197, 20);
                }
               
               if (screenHeight <= 180 && screenHeight >= 140) {
                    gForRAMGraphics.translate(-gForRAMGraphics.getTranslateX(), -gForRAMGraphics.getTranslateY());
                    overCapacityLabel = JBManager.getInstance().getTextImage(" Over Capacity! ", "10x10");
                    continueLabel = JBManager.getInstance().getTextImage(" Continue ", "10x10");
                    gForRAMGraphics.drawImage(menuBackground, 0,0,20);
                    gForRAMGraphics.drawImage(overCapacityLabel, 36, getHeight() / 2 - 20, 20);
                    gForRAMGraphics.drawImage(continueLabel, 39, 140, 20);
                }
                ready = false;
            }
         
            // These two tests leave Anim.paused true only when collided and crashed are both true.
            // When collided is true and crashed is false, it is set true and then at once false
            // again, and the crash screen is drawn.
            if (mapProcess.collided) {
                Anim.paused = true;
            }
            
            if ( mapProcess.collided && (mapProcess.crashed == false) ) {
                Anim.paused = false;            
                try {
                    if (screenHeight >= 250) {
                        // Stopping the loop keeps the crash image on screen, because no further
                        // frame is requested until ready is set again.
                        ready = false;
                        
                        gForRAMGraphics.drawImage(crashImage,  60, 80, 20);
                        gForRAMGraphics.drawImage(continueLabel, 75, 270, 20);
                    }
                    
                    if (screenHeight <= 249 && screenHeight >= 181) {
                        ready = false;
                        gForRAMGraphics.drawImage(crashImage, 30, 40, 20);
                        gForRAMGraphics.drawImage(continueLabel, 37, 197, 20);
                    }
                    
                    if (screenHeight <= 180 && screenHeight >= 140) {
                        ready = false;
                        gForRAMGraphics.translate(-gForRAMGraphics.getTranslateX(), -gForRAMGraphics.getTranslateY());
                        continueLabel = JBManager.getInstance().getTextImage(" Continue ", "10x10");
                        gForRAMGraphics.drawImage(crashImage, 0, 0, 20);
                        gForRAMGraphics.drawImage(continueLabel, 39, 130, 20);
                    }
                    // resumePending makes the next fire key or tap set ready true. Until then,
                    // showNotify also keeps ready false after a trip to the pause menu.
                    playing = false;
                    resumePending = true;

                    // The guard keeps attemptsLeft at 0 or more. When it reaches 0, the next
                    // painted frame shows game over instead of the play screen.
                    if (attemptsLeft > 0)  {
                        attemptsLeft = attemptsLeft - 1;
                    }

                    // Rebuilds the same level from scratch with its timer already started: the old
                    // map is cleared, a new one is loaded for level, a "clearti" action is queued,
                    // the fonts are cleared, and Anim is repointed. levelIntro stays false, so
                    // play resumes without the intro screen.
                    mapProcess.clearAll();
                    mapProcess = null;
                    mapProcess = new MapProcess();
                    mapProcess.initMap(level);
                    mapProcess.initTimer(true);
                    JBManager.getInstance().addAction(new JBAction(this, "clearti"));
                    JBManager.getInstance().clearFonts();
                    System.gc();                    
                    // Each crash adds one retry, which takes 20 points off this level's score when
                    // it is completed.
                    retries ++;
                    animation.setProcess(mapProcess);
                    levelIntro = false;
                } catch (IOException ex) { ex.printStackTrace();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
                   
            // Level complete. Score is time left times 100, minus 20 per crash, but never below 0
            // (the digit loops draw 0-9 only). For example, frameRate 12 and 2 retries gives
            // 1200 - 40 = 1160, which is then added to totalScore.
            if (mapProcess.carCount >= levelGoal) {
                levelScore = mapProcess.frameRate * 100;
                levelScore = Math.max(0, levelScore - ( 20 * retries ));

                totalScore = totalScore + levelScore;
                levelIntro = true;
                
                // Blocks this paint call for half a second before the level advances.
                try {   Thread.sleep(500);  } catch (InterruptedException e) { e.printStackTrace(); }
                if (level <= 20 || attemptsLeft != 0){
                    // The level is advanced here and the next frame shows that level's intro. When
                    // level 20 is completed, level becomes 21 and the game-over block at the end
                    // of this same paint call draws over the board.
                    level++;
                }
                
                // One extra attempt on reaching levels 4, 8, 12, 16 and 20; level 21 is not a
                // multiple of 4 and gives none.
                if (level%4 == 0) {
                    attemptsLeft++;
                }
                try {
                    // The map is rebuilt only if the game goes on. Its timer is not started here,
                    // because the fire key or a tap on the intro screen starts it.
                    if ( ( level <= 20 ) && (attemptsLeft != 0) ){
                        mapProcess.clearAll();
                        mapProcess = null;
                        mapProcess = new MapProcess();
                        mapProcess.initMap(level);
                        JBManager.getInstance().addAction(new JBAction(this, "clearti"));
                        JBManager.getInstance().clearFonts();
                        System.gc();
                        animation.setProcess(mapProcess);
                    }
                } catch (Exception ex) { ex.printStackTrace(); }
            }


            // Runs once per play frame, after any rebuild above, so it acts on the current map.
            mapProcess.stopStartAtLights();

            
            // The light follows the parity of keyPresses and is reapplied every frame. After 3
            // presses it is on; after 4 it is off.
            if ((keyPresses % 2) != 0) {
                hintDismissed = true;
                mapProcess.lightOn();
            }else {
                mapProcess.lightOff();
            }

            // The crash sprite, when present, is drawn last so it sits over the board and
            // counters.
            if(mapProcess.crashSprite != null)
                mapProcess.crashSprite.paint(gForRAMGraphics);
            frameCount++;
        }

        // Game-over screen, for level above 20 or no attempts left. It is checked after the play
        // block, so it can replace the play screen in the same frame that ended the game.
        if ( level > 20 || attemptsLeft == 0 ) {
            int finalScoreX = 140;
            
            if (screenHeight >= 250) {
                gForRAMGraphics.drawImage(gameOverImage, 0, 0, 20);
                gForRAMGraphics.drawImage(totalScoreLabel, 45, 260, 20);
                gForRAMGraphics.drawImage(submitLabel, 78,300, 20);

                numberText = String.valueOf(totalScore);

                for (int i = 0; i < numberText.length(); i++) {
                    int digit =  Integer.parseInt(numberText.substring(i, i + 1));
                    gForRAMGraphics.drawImage(bigDigits[digit], finalScoreX, 258, 20);
                    finalScoreX += bigDigits[digit].getWidth();
                }
            }
            
            if (screenHeight <= 249 && screenHeight >= 181) {
                gForRAMGraphics.drawImage(gameOverImage, 0, 0, 20);
                gForRAMGraphics.drawImage(totalScoreLabel, 45, 173, 20);
                gForRAMGraphics.drawImage(submitLabel, 50,205, 20);

                finalScoreX = 57;
                numberText = String.valueOf(totalScore);

                for (int i = 0; i < numberText.length(); i++) {
                    int digit =  Integer.parseInt(numberText.substring(i, i + 1));
                    gForRAMGraphics.drawImage(smallDigits[digit], finalScoreX, 190, 20);
                    finalScoreX += smallDigits[digit].getWidth();
                }
            }
            
            if (screenHeight <= 180 && screenHeight >= 140) {
                // The smallest band draws from the screen origin and swaps in 10x10 versions of
                // the total-score and submit labels.
                gForRAMGraphics.translate(-gForRAMGraphics.getTranslateX(), -gForRAMGraphics.getTranslateY());
                gForRAMGraphics.drawImage(gameOverImage, 0, 0, 20);
                totalScoreLabel = JBManager.getInstance().getTextImage(" Total Score ", "10x10");
                gForRAMGraphics.drawImage(totalScoreLabel, 5, 40, 20);
                submitLabel = JBManager.getInstance().getTextImage(" Submit ", "10x10");
                gForRAMGraphics.drawImage(submitLabel, 44,150, 20);

                finalScoreX = 75;
                numberText = String.valueOf(totalScore);

                for (int i = 0; i < numberText.length(); i++) {
                    int digit =  Integer.parseInt(numberText.substring(i, i + 1));
                    gForRAMGraphics.drawImage(smallDigits[digit], finalScoreX, 40, 20);
                    finalScoreX += smallDigits[digit].getWidth();
                }
            }
                      
            // run() leaves its loop on its next pass once finished is set, and the next fire key
            // or tap saves the score.
            finished = true;
        }
        
    }
    
    /**
     * Maps the raw code through KeyCodeAdapter and then tests it against each handled value in
     * turn. The tests are separate ifs, but each adapted code matches at most one of them.
     */
    protected void keyPressed(int keyCode) {
        int adaptedKeyCode  = KeyCodeAdapter.getInstance().adoptKeyCode(keyCode);
        // Codes 201 to 208 set keyAction to 1 to 8 and count toward keyPresses on any screen,
        // which flips the light parity. They are forwarded to mapProcess only while playing,
        // together with the current keyExtra and keyFlag.
        if (adaptedKeyCode == 201){
            keyAction = 1;
            if (playing){
                mapProcess.keyPressed(keyAction,keyExtra,keyFlag);
            }
            keyPresses = keyPresses + 1;
        }
        if (adaptedKeyCode == 202){
            keyAction = 2;
            keyPresses = keyPresses + 1;
            if (playing){
                mapProcess.keyPressed(keyAction,keyExtra,keyFlag);
            }
        }
        if (adaptedKeyCode == 203){
            keyAction = 3;
            keyPresses = keyPresses + 1;
            if (playing){
                mapProcess.keyPressed(keyAction,keyExtra,keyFlag);
            }
        }
        if (adaptedKeyCode == 204){
            keyAction = 4;
            keyPresses = keyPresses + 1;
            if (playing){
                mapProcess.keyPressed(keyAction,keyExtra,keyFlag);
            }
        }
        if (adaptedKeyCode == 205){
            keyAction = 5;
            keyPresses = keyPresses + 1;
            if (playing){
                mapProcess.keyPressed(keyAction,keyExtra,keyFlag);
            }
        }
        if (adaptedKeyCode == 206){
            keyAction = 6;
            keyPresses = keyPresses + 1;
            if (playing){
                mapProcess.keyPressed(keyAction,keyExtra,keyFlag);
            }
        }
        if (adaptedKeyCode == 207){
            keyAction = 7;
            keyPresses = keyPresses + 1;
            if (playing){
                mapProcess.keyPressed(keyAction,keyExtra,keyFlag);
            }
        }
        if (adaptedKeyCode == 208){
            keyAction = 8;
            keyPresses = keyPresses + 1;
            if (playing){
                mapProcess.keyPressed(keyAction,keyExtra,keyFlag);
            }
        }
        // Pausing clears ready and playing before the menu opens; showNotify sets ready again when
        // the canvas comes back, unless a crash is still pending.
        if (adaptedKeyCode == 209 ) {
            ready = false;
            playing = false;
            midlet.openPauseMenu();
        }
        // Fire key. Its steps run in this order in one call: resume after a crash, leave the
        // intro, restart after time-up or over-capacity, send a control press, and finally save
        // the score after game over.
        if (adaptedKeyCode == 225) {

            if(resumePending) {
                resumePending = false;
                ready = true;
                try {   Thread.sleep(200);
                } catch (InterruptedException e) { e.printStackTrace();}
            }
            
            // The finished check keeps the game-over screen from being left through the intro
            // step, since levelIntro is still true after the last level is completed.
            if ( levelIntro && !finished) {
                try {   Thread.sleep(500);
                } catch (InterruptedException e) { e.printStackTrace();}
                
                levelIntro = false;
                // The countdown starts only when the intro is left, so time spent on the intro
                // screen does not count.
                mapProcess.initTimer(true);
            }
            
            // Restarts the level after time-up or over-capacity at the cost of one attempt, with
            // the timer already running, then sets ready after half a second so the loop resumes
            // with the new map. Crashes do not use this path, because paint has already rebuilt
            // the map for them.
            if (!playing && !finished ) {
                if ((mapProcess.frameRate == 0) || (mapProcess.rowBlocked) || (mapProcess.columnBlocked)) {
                
                try {
                    if (true) {
                        if (attemptsLeft > 0)  {
                            attemptsLeft = attemptsLeft - 1;
                        }
                        
                        mapProcess.clearAll();
                        mapProcess = null;
                        mapProcess = new MapProcess();
                        mapProcess.initMap(level);
                        mapProcess.initTimer(true);
                        animation.setProcess(mapProcess);
                        levelIntro = false;
                        JBManager.getInstance().addAction(new JBAction(this, "clearti"));
                        JBManager.getInstance().clearFonts();
                        System.gc();
                        
                        Thread.sleep(500);
                        ready = true;
                    }
                    
                } catch (IOException ex) { ex.printStackTrace();
                } catch (Exception ex) { ex.printStackTrace(); }
            }
            }
            
            // A fire press during play is sent as keyFlag 1 with keyAction and keyExtra set to 0.
            // keyFlag is then put back to 0, so later presses of codes 201 to 208 are sent with
            // flag 0, and keyAction and keyExtra stay 0 until the next press sets them.
            if(mapProcess.timerRunning && !finished && playing){
                keyFlag = 1;
                keyExtra = 0;
                keyAction = 0;
                if (playing) {
                    mapProcess.keyPressed(keyAction,keyExtra,keyFlag);
                    hintDismissed = true;
                }
                keyFlag = 0;
            }
            
            if(finished) {
                playing = false;
                initializeSubmitScoreScreen();
                finished = false;
            }
        }
        
        // Codes 223 and 224 set keyExtra to 11 or 12 and send it with whatever keyAction was last
        // set.
        if (adaptedKeyCode == 223){
            keyExtra = 11;
            if (playing){
                mapProcess.keyPressed(keyAction,keyExtra,keyFlag);
            }
        }
        if (adaptedKeyCode == 224){
            keyExtra = 12;
            if (playing){
                mapProcess.keyPressed(keyAction,keyExtra,keyFlag);
            }
        }
        // Codes -202 and -201 open the pause menu in the same way as 209.
        if (adaptedKeyCode == -202 ) {
            ready = false;
            playing = false;
            midlet.openPauseMenu();
        }
        
        if (adaptedKeyCode == -201) {
            ready = false;
            playing = false;
            midlet.openPauseMenu();
        }
    }
    /**
     * A tap during play inside the strip x 1 to 239, y 289 to 329 opens the pause menu. The
     * coordinates are compared exactly as they arrive.
     */
    protected void pointerPressed(int x , int y) {
        super.pointerPressed(x,y);
        
        if(playing) {
            if(x < 240 && x > 0 && y > 288 && y < 330) {
                ready = false;
                playing = false;
                midlet.openPauseMenu();
            }
        }
                
        // The rest follows the fire-key sequence: resume after a crash, leave the intro and start
        // the timer, restart after time-up or over-capacity, pass the tap to the map, and save the
        // score after game over.
        if(resumePending) {
            resumePending = false;
            ready = true;
            try {   Thread.sleep(200);
            } catch (InterruptedException e) { e.printStackTrace();}
        }
        if ( levelIntro ) {
            try {   Thread.sleep(500);  } catch (InterruptedException e) { e.printStackTrace(); }
            levelIntro = false;
            mapProcess.initTimer(true);
        }
        // Every tap made while not playing waits half a second, even when no restart follows.
        if (!playing) {
            try {   Thread.sleep(500);
            } catch (InterruptedException e) { e.printStackTrace();
            }
            // Restarts the level at the cost of one attempt, like the fire-key path, but sets
            // ready before the rebuild instead of after it.
            if ((mapProcess.frameRate == 0)  || mapProcess.rowBlocked || mapProcess.columnBlocked ) {
                try {
                    if (true) {
                        ready = true;
                        if (attemptsLeft > 0)  {
                            attemptsLeft = attemptsLeft - 1;
                        }

                        mapProcess.clearAll();
                        mapProcess = null;
                        mapProcess = new MapProcess();
                        mapProcess.initMap(level);
                        mapProcess.initTimer(true);
                        animation.setProcess(mapProcess);
                        levelIntro = false;
                        JBManager.getInstance().addAction(new JBAction(this, "clearti"));
                        JBManager.getInstance().clearFonts();
                        System.gc();
                    }
                    
                    } catch (IOException ex) { ex.printStackTrace();
                    } catch (Exception ex) { ex.printStackTrace(); }
                
                }
            }
            // A tap during play goes to the map as raw coordinates and dismisses the level-1 hint.
            if(mapProcess.timerRunning && playing) {
                mapProcess.setPointerPressed(x,y);
                hintDismissed = true;
            }
            if(finished) {
                playing = false;
                initializeSubmitScoreScreen();
                finished = false;
            }
    }

    /**
     * Saves the final total as the last score and, when it is larger, as the top score. It then
     * clears the stored lastLevel and lastScore, resets the total, stops the frame loop, and hands
     * off to the midlet to dispose the game.
     */
    public void initializeSubmitScoreScreen( ) {
    
        JBManager.getInstance().gameSettings.putAndSave("score:mylast",Integer.toString(totalScore));
        try {
            // With a stored top of "1500", a total of 1160 leaves the top unchanged and a total of
            // 2000 stores "2000". If the stored top cannot be read or parsed, the catch stores the
            // current total.
            if(Integer.parseInt(JBManager.getInstance().gameSettings.get("score:mytop")) < totalScore ) {
                JBManager.getInstance().gameSettings.putAndSave("score:mytop",Integer.toString(totalScore));
            }
        } catch(Exception ex) {
            JBManager.getInstance().gameSettings.putAndSave("score:mytop",Integer.toString(totalScore));
        }
        JBManager.getInstance().gameSettings.remove("lastLevel");
        JBManager.getInstance().gameSettings.remove("lastScore");

        totalScore = 0;
        midlet.openPauseMenu();
        // The pause menu is opened and a "TOP:T0" action is queued before running is cleared and
        // the game is disposed 200 ms later.
        JBManager.getInstance().addAction(new JBAction(this, "TOP:T0"));
        running = false;
        try {   Thread.sleep(200); } catch (InterruptedException e) { e.printStackTrace();}
        midlet.disposeGame();
    
    }
    /**
     * Drops the references to all images and digit arrays, stops Anim through its static fields,
     * and clears the current map. The catch covers fields that are already null, for example after
     * an earlier call; any steps after the failing one are then skipped.
     */
    public void clearAll() {
        try {
            crashImage = null;
            menuBackground = null;
            continueLabel = null;
            timeUpLabel = null;
            startLabel = null;
            levelLabel = null;
            levelScoreLabel = null;
            totalScoreLabel = null;
            capacityMessage = null;
            gameOverImage = null;
            submitLabel = null;
            pressFireLabel = null;
            controlLabel = null;
            overCapacityLabel = null;
        
            for(int i =10 - 1; i>= 0; i --) {
                if(bigDigits[i] != null)
                    bigDigits[i] = null;
            }
        
            for(int i = 10 - 1; i>= 0; i --) {
                if(shadowDigits[i] != null)
                    shadowDigits[i] = null;
            }

            for(int i = 10 - 1; i>= 0; i --) {
                if(smallDigits[i] != null)
                    smallDigits[i] = null;
            }
            bigDigits = null;
            shadowDigits = null;
            smallDigits = null;
            // Anim is stopped through its static stopped and thread fields before the animation
            // reference is dropped.
            Anim.stopped = true;
            Anim.thread = null;
            animation = null;
            mapProcess.clearAll();
            mapProcess = null;
            // The same "clearti" action, font clearing and collection request that follow every
            // map rebuild.
            JBManager.getInstance().addAction(new JBAction(this, "clearti"));
            JBManager.getInstance().clearFonts();
            System.gc();
        
        } catch(NullPointerException ex) {
            ex.printStackTrace();
        }
    }
        
    /**
     * The canvas is shown again, after the pause menu or an alert: the frame loop and the
     * countdown go on, unless a crash still waits for the fire key or a tap.
     */
    protected void showNotify() {
        ready = !resumePending;
    }

    /**
     * Frame loop. It polls every 100 ms while ready is false, and otherwise repaints about every
     * 35 ms (up to about 28 frames per second). It ends when running or TMidlet.running
     * becomes false, or when finished is set.
     */
    public void run() {
        // The inner loop waits in 100 ms steps while ready is false, and also stops waiting once
        // TMidlet.running turns false, so the outer test can then end the thread.
        while (running && TMidlet.running) {
            while (! ready && TMidlet.running) {
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                }
            }
            // Checked after each wait. Once the game-over frame sets finished, the loop ends and
            // that frame stays on screen.
            if( finished ) {
                break;
            }
            // repaint only requests a paint, which the platform carries out later. Because paint
            // also runs the game logic, the game moves forward one step per painted frame.
            repaint();
            try {
                Thread.sleep(35);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

}
