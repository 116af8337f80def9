/*
 * Runs one level of the traffic game. initMap scans the track layer's tile ids to build row and
 * column car lanes, vertical and horizontal lights and animated decoration sprites, sizing
 * everything by one of three screen-height bands. m_paint is the per-frame entry: it draws the
 * layers, tests row cars against column cars for a crash, draws the lights and the selected
 * light's blink, offers each lane a car, counts cars removed at decoration tiles and shows or
 * hides decoration sprites by light state. keyPressed only stores input, and setPointerPressed and
 * selectLights flip light state. stopStartAtLights turns light state into stop and start orders
 * for the lanes, with starts blocked while collided is set. After clearAll the lists, layers and
 * loader are null, so neither initMap nor m_paint can follow.
 */
package com.rennolix.nanotraffic;

import com.rennolix.jbf.JBManager;

import java.io.IOException;
import java.util.Random;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

public class MapProcess {
    
	/**
	 * Gives the delay and the road resolution passed with each car offered to a lane in m_paint.
	 */
	private Random random=new Random();
	/**
	 * Rewritten just before each addCar call in m_paint, so it carries nothing from one lane to
	 * the next.
	 */
	private int nextCarDelay;
	private int roadResolution;
	/**
	 * Built by animate at the first crash found. It is null before that and again after clearAll.
	 */
	Sprite crashSprite;
	/**
	 * Set true by animate. Nothing in this class sets it back to false.
	 */
	boolean crashed;
    
	/**
	 * Layer 0 from the level loader, painted under the track layer in each frame.
	 */
	private TiledLayer groundLayer;
    /**
     * Layer 1 from the level loader. Its cell ids drive lane, light and decoration creation in
     * initMap, and the per-frame scans in m_paint and stopStartAtLights.
     */
    private TiledLayer trackLayer;
    private Image backgroundImage;    
    private LevelLoader levelLoader;
    /**
     * The light group chosen by the last keyPressed call. Only lights whose group equals this
     * value are switched by lightOn, lightOff and the group checks in stopStartAtLights.
     */
    private int activeLightGroup;
    /**
     * Key code stored by keyPressed. selectLights treats 11 as a step back and 12 as a step
     * forward through the lights, and zeroes it once it has acted.
     */
    private int pressedKey;
    /**
     * Action stored by keyPressed. The value 1 makes selectLights flip the selected light, and
     * selectLights then zeroes it so that one press flips one light once.
     */
    private int pressedAction;
    /**
     * Grows in m_paint each time a lane reports carRemoved on a row or column that holds a
     * decoration tile. This class never resets it.
     */
    int carCount;
    /**
     * TProcess lanes, one per track cell holding tile 153 or 154, each keyed by its row index in
     * pid.
     */
    private Vector rowProcesses;
    /**
     * T_H_Process lanes, one per track cell holding tile 155 or 156, each keyed by its column
     * index in pid.
     */
    private Vector columnProcesses;
    private Vector vertLights;
    private Vector horizLights;
    /**
     * Animated sprites with 18x18 frames, one per track cell holding tile 77. They are placed on
     * an 18-px grid on every screen band.
     */
    private Vector decorSprites;
    /**
     * Mirrors the last status passed to initTimer.
     */
    boolean timerRunning;
    
    private Image greenHorImage;
    private Image redHorImage;
    private Image greenVertImage;
    private Image redVertImage;
    private Image barImage;
    private Image decorImage;
    
    /**
     * Toggle state used by selectLights. Before a fire press is applied it is taken from the light
     * at hand, so a press turns the selected light green when it is red and red when it is green.
     */
    private boolean vertLightToggled=false;
    private boolean horizLightToggled=false;
    
    /**
     * Set by collChecker at the first crash. While it is true stopStartAtLights issues no
     * startMove, though stops still apply.
     */
    boolean collided;
    /**
     * After each m_paint it holds the full flag of the last row lane in the list only, since every
     * lane overwrites it.
     */
    boolean rowBlocked;
    /**
     * Like rowBlocked, it ends each frame holding the full flag of the last column lane.
     */
    boolean columnBlocked;
    
    /**
     * Shared counter that numbers lights 1..N in scan order. The number becomes the light's group,
     * so selectedLight cycles over 1..N.
     */
    private int lightCount;
    /**
     * Gives each row lane a running id 1..N. initMap does not reset it, so a second initMap on the
     * same object would continue the numbering.
     */
    private int rowProcessCount;
    private int columnProcessCount;
    /**
     * Counts m_paint calls. Decoration sprites advance a frame when it is a multiple of 4, and the
     * selected light's blink sprite when it leaves remainder 1 modulo 23.
     */
    private int frameCounter=0;
    /**
     * Assigned 6 only when the level id is 1..20. For any other id it keeps its previous value,
     * which is 0 on a fresh object.
     */
    private int rowCarLimit;
    private int columnCarLimit;
    private Image[] digitImages;
    private Image[] shadowDigitImages;
    /**
     * Group number of the light the player is steering, 1-based to match the group numbers from
     * lightCount.
     */
    private int selectedLight;
    /**
     * Level 0 changes how stopStartAtLights matches lanes and how m_paint counts column cars.
     */
    private int levelId;
    /**
     * Tap latches for setPointerPressed. Each light's test takes the latch from that light, so a
     * tap turns a red light green and a green light red.
     */
    private boolean horizPointerLatched=false;
    private boolean vertPointerLatched=false;
    /**
     * Captured at the start of each m_paint, so selectLights paints the blink sprites into the
     * same frame. Before the first m_paint it is null.
     */
    private Graphics currentGraphics;
    /**
     * Starts at 60 and is changed only by initMap, according to the level id.
     */
    int frameRate;
    
    private Timer timer;
    
    
    /**
     * Loads every shared image up front and builds digit images 0..9 in two fonts. A light's
     * group is used as an index into digitImages, so each group must stay within 0..9 or the
     * paint will fail.
     */
    public MapProcess() throws IOException {
    	// All counters and lists start empty here, and initMap appends to them.
    	carCount=0;	    	
        levelLoader=new LevelLoader();
        rowProcesses=new Vector();
        columnProcesses=new Vector();
        vertLights = new Vector();
        horizLights = new Vector();
        decorSprites = new Vector();
        redHorImage=Image.createImage("/img/red-hor.png");
        greenHorImage=Image.createImage("/img/green-hor.png");
        redVertImage=Image.createImage("/img/red-vert.png");
        greenVertImage=Image.createImage("/img/green-vert.png"); 
        barImage=Image.createImage("/img/automaniacs_bar.png");
        backgroundImage = Image.createImage("/img/arkpln.png");
        decorImage=Image.createImage("/img/eyyam.png"); 
        lightCount=0;
        rowProcessCount=0;
        columnProcessCount=0;
        rowBlocked=false;
        columnBlocked=false;
        crashed=false;
        timerRunning=false;       
        // Set to 1 because light groups are numbered from 1.
        selectedLight = 1;
        digitImages = new Image[10];
        shadowDigitImages = new Image[10];
        // The 10x10 set is the one m_paint draws beside the lights, indexed by group number.
        for (int i = 9; i >= 0; i--) {
            digitImages[i] = JBManager.getInstance().getTextImage(Integer.toString(i),"10x10");
        }
        for (int i = 9; i >= 0; i--) {
            shadowDigitImages[i] = JBManager.getInstance().getTextImage(Integer.toString(i),"space_shadow");
        }
        collided=false;
        // A java.util.Timer starts its background thread when it is created, so it exists before
        // initTimer schedules anything.
        timer=new Timer();
        frameRate=60;

    }    
   
        
    /**
     * Must run once after construction and before the first m_paint. It loads both layers for the
     * level and then makes six passes over the track layer, one per tile kind, each reading cells
     * as getCell(column, row).
     */
    public void initMap(int levelId) throws IOException {

    	// frameRate example: level 1 gives 30. Level 2 first gets 30 here, but the list just below
    	// also names 2, so it ends at 60. Ids outside 1..20 keep the previous value, which is 60
    	// on a fresh object.
    	if(levelId==1 || levelId==2)
    		frameRate=30;
    	    
    	if(levelId==20)
    		frameRate=60;
    	
    	if(levelId==7 || levelId==8 || levelId==9 || levelId==10 || levelId==11 || levelId==12 || levelId==18 || levelId==19 || levelId==2)
    		frameRate=60;
    	
    	if(levelId==3 || levelId==4 || levelId==5 || levelId==6 || levelId==13 || levelId==14 || levelId==15 || levelId==16 || levelId==17)
    		frameRate=60;

    	this.levelId=levelId;
    	// The second argument picks the layer, 0 for ground and 1 for track.
    	groundLayer = levelLoader.levelLoader(levelId, 0);     
        trackLayer = levelLoader.levelLoader(levelId, 1);
        for (int i = 0; i < trackLayer.getRows(); i++) {
            for (int j = 0; j < trackLayer.getColumns(); j++) {
                // Each cell with tile 153 adds one row lane built with forward set to true. A row
                // with two such cells gets two lanes sharing the same pid.
                if (trackLayer.getCell(j, i) == 153) {
                	rowProcessCount++;
                	// Only level ids 1..20 set the limit. Any other id passes the existing value
                	// on to the lane.
                	if(levelId==1 || levelId==2 || levelId==3 || levelId==6 ||levelId==4||levelId==5||levelId==7||levelId==8||levelId==9||levelId==10||levelId==11||levelId==12||levelId==13||levelId==14||levelId==15||levelId==16||levelId==17||levelId==18||levelId==19 ||levelId==20)
                		rowCarLimit=6;
                	// The tile size depends on the screen: 24 px for heights of at least 250, 18
                	// px for 181..249 and 12 px for 140..180. A lane's pixel y is 1 + row*size, so
                	// row 3 on a large screen gives 73.
                	if(TCanvas.screenHeight>=250)
                		rowProcesses.addElement(new TProcess(1+(i*24), i, rowProcessCount,true,rowCarLimit));
                	// Heights below 140 match none of the three bands, so on such screens no lane
                	// is built.
                	if(TCanvas.screenHeight<=249 && TCanvas.screenHeight>=181)
                		rowProcesses.addElement(new TProcess(1+(i*18), i, rowProcessCount,true,rowCarLimit));
                	if(TCanvas.screenHeight<=180 && TCanvas.screenHeight>=140)
                		rowProcesses.addElement(new TProcess(1+(i*12), i, rowProcessCount,true,rowCarLimit));
                	
                }
            }
        }
        // Tile 154 adds row lanes with forward false. rowProcessCount keeps counting from the
        // tile-153 pass, so ids stay unique across both kinds of row lane.
        for (int i = 0; i < trackLayer.getRows(); i++) {
            for (int j = 0; j < trackLayer.getColumns(); j++) {
                if (trackLayer.getCell(j, i) == 154) {
                	rowProcessCount++;
                	if(levelId==1 || levelId==2 || levelId==3 || levelId==6 ||levelId==4||levelId==5||levelId==7||levelId==8||levelId==9||levelId==10||levelId==11||levelId==12||levelId==13||levelId==14||levelId==15||levelId==16||levelId==17||levelId==18||levelId==19 ||levelId==20)
                		rowCarLimit=6;
                	if(TCanvas.screenHeight>=250)
                		rowProcesses.addElement(new TProcess(1+(i*24), i, rowProcessCount,false,rowCarLimit));
                	if(TCanvas.screenHeight<=249 && TCanvas.screenHeight>=181)
                		rowProcesses.addElement(new TProcess(1+(i*18), i, rowProcessCount,false,rowCarLimit));
                	if(TCanvas.screenHeight<=180 && TCanvas.screenHeight>=140)
                		rowProcesses.addElement(new TProcess(1+(i*12), i, rowProcessCount,false,rowCarLimit));
                	
                }
            }
        }
        // Tile 155 adds column lanes with forward true. They are placed by column, at x = 1 +
        // column*size with the column as pid; column 2 on an 18-px screen gives 37.
        for (int i = 0; i < trackLayer.getRows(); i++) {
            for (int j = 0; j < trackLayer.getColumns(); j++) {
                if (trackLayer.getCell(j, i) == 155) {
                	columnProcessCount++;
                	if(levelId==1 || levelId==2 || levelId==3 || levelId==6 ||levelId==4||levelId==5||levelId==7||levelId==8||levelId==9||levelId==10||levelId==11||levelId==12||levelId==13||levelId==14||levelId==15||levelId==16||levelId==17||levelId==18||levelId==19 ||levelId==20)
                		columnCarLimit=6;
                	if(TCanvas.screenHeight>=250)
                		columnProcesses.addElement(new T_H_Process(1+(j*24), j, columnProcessCount,true,columnCarLimit));
                	if(TCanvas.screenHeight<=249 && TCanvas.screenHeight>=181)
                		columnProcesses.addElement(new T_H_Process(1+(j*18), j,columnProcessCount,true,columnCarLimit));
                	if(TCanvas.screenHeight<=180 && TCanvas.screenHeight>=140)
                		columnProcesses.addElement(new T_H_Process(1+(j*12), j,columnProcessCount,true,columnCarLimit));
                }
            }
        }
        // Tile 156 adds column lanes with forward false, continuing the columnProcessCount
        // numbering.
        for (int i = 0; i < trackLayer.getRows(); i++) {
            for (int j = 0; j < trackLayer.getColumns(); j++) {
                if (trackLayer.getCell(j, i) == 156) {
                	columnProcessCount++;
                	if(levelId==1 || levelId==2 || levelId==3 || levelId==6 ||levelId==4||levelId==5||levelId==7||levelId==8||levelId==9||levelId==10||levelId==11||levelId==12||levelId==13||levelId==14||levelId==15||levelId==16||levelId==17||levelId==18||levelId==19 ||levelId==20)
                		columnCarLimit=6;
                	if(TCanvas.screenHeight>=250)
                		columnProcesses.addElement(new T_H_Process(1+(j*24), j, columnProcessCount,false,columnCarLimit));
                	if(TCanvas.screenHeight<=249 && TCanvas.screenHeight>=181)
                		columnProcesses.addElement(new T_H_Process(1+(j*18), j, columnProcessCount,false,columnCarLimit));
                	if(TCanvas.screenHeight<=180 && TCanvas.screenHeight>=140)
                		columnProcesses.addElement(new T_H_Process(1+(j*12), j, columnProcessCount,false,columnCarLimit));
                }
            }
        }
        // Tile 171 is a vertical light and tile 164 a horizontal one. Both draw from the same
        // counter, so group ids are unique across the two lists.
        for (int i = 0; i < trackLayer.getRows(); i++) {
            for (int j = 0; j < trackLayer.getColumns(); j++) {
                // Lights sit at column*size and row*size without the 1-px offset that lanes get.
                // On a 24-px screen a light at column 4, row 2 lands at (96,48).
                if (trackLayer.getCell(j, i) == 171) {
                	lightCount++;
                	if(TCanvas.screenHeight>=250)
                		vertLights.addElement(
                				new Lights(redVertImage, j*24, i*24, false, lightCount, j, i, true)); //vert
                	if(TCanvas.screenHeight<=249 && TCanvas.screenHeight>=181)
                		vertLights.addElement(
                				new Lights(redVertImage, j*18, i*18, false, lightCount, j, i, true)); //vert
                	if(TCanvas.screenHeight<=180 && TCanvas.screenHeight>=140)
                		vertLights.addElement(
                				new Lights(redVertImage, j*12, i*12, false, lightCount, j, i, true)); //vert
                }                
                if (trackLayer.getCell(j, i) == 164) {
                    lightCount++;
                    // A horizontal light is given the row and column in the reverse order of a
                    // vertical light, which stopStartAtLights relies on: it compares a vertical
                    // light's stopLine with the tile column and a horizontal light's with the tile
                    // row.
                    if(TCanvas.screenHeight>=250) 
                    	horizLights.addElement(
                    new Lights(redHorImage, j*24, i*24, false, lightCount, i, j, false)); //hor
                    if(TCanvas.screenHeight<=249 && TCanvas.screenHeight>=181) 
                    	horizLights.addElement(
                    new Lights(redHorImage, j*18, i*18, false, lightCount, i, j, false)); //hor
                    if(TCanvas.screenHeight<=180 && TCanvas.screenHeight>=140) 
                    	horizLights.addElement(
                    new Lights(redHorImage, j*12, i*12, false, lightCount, i, j, false)); //hor
                }
            }
        }
        for (int i = 0; i < trackLayer.getRows(); i++) {
            for (int j = 0; j < trackLayer.getColumns(); j++) {
                // Decoration sprites use 18x18 frames and an 18-px grid on every band, and m_paint
                // later finds their row or column by dividing their position by 18.
                if (trackLayer.getCell(j, i) == 77) {
                    decorSprites.addElement(new Sprite(decorImage,18,18));
                	((Sprite)decorSprites.lastElement()).setPosition(j*18,i*18);
                }                
            }
        }
    }
    
    /**
     * Draws one frame and moves the simulation on. The order matters: the collision test runs
     * before any lane gets this frame's car offer or paint, and the lights are drawn before
     * selectLights so the blink sprite lands on top. Lanes and decorations come next, and
     * frameCounter is bumped last so every check in the frame sees the same value.
     */
    public void m_paint(Graphics g,int frameCount) throws IOException {		
    	currentGraphics=g;
    	
        // On the smallest band it blacks out a 128x160 area and shifts the origin by (4,6). The
        // shift stays in force for everything drawn later in this call.
        if(TCanvas.screenHeight<=180 && TCanvas.screenHeight>=140){
        	g.setColor(0,0,0);
        	g.fillRect(0,0,128,160);
        	g.translate(4,6);        	
            
        }   
        
        // Anchor 20 is Graphics.TOP | LEFT in MIDP (16 + 4), so the background's top-left corner
        // sits at the origin.
        g.drawImage(backgroundImage, 0,0, 20);       
    	groundLayer.paint(g);
        trackLayer.paint(g);
        // It may call animate, which loads an image, hence the IOException on this method.
        collChecker();
        
        // The group digit of a vertical light goes 2 px right of and 1 px below the light's
        // top-left corner. It is taken from digitImages by the group number.
        for (int i = 0; i < vertLights.size(); i++)
        {
            ((Lights) vertLights.elementAt(i)).paint(g);
            // Group digits are drawn only on the two larger screen bands.
            if(TCanvas.screenHeight>=250 || (TCanvas.screenHeight<=249 && TCanvas.screenHeight>=181))
                g.drawImage(digitImages[((Lights)vertLights.elementAt(i)).group], 
                		((Lights)vertLights.elementAt(i)).x+2, 
                		((Lights)vertLights.elementAt(i)).y+1, 20);
        }
        for (int i = 0; i < horizLights.size(); i++)
        {
            ((Lights)horizLights.elementAt(i)).paint(g);
            // For a horizontal light the digit goes near the bottom-right corner, 7 px in from its
            // width and height.
            if(TCanvas.screenHeight>=250 || (TCanvas.screenHeight<=249 && TCanvas.screenHeight>=181))
            	g.drawImage(digitImages[((Lights)horizLights.elementAt(i)).group], 
                		((Lights)horizLights.elementAt(i)).x+((Lights)horizLights.elementAt(i)).getWidth()-7, 
                		((Lights)horizLights.elementAt(i)).y+((Lights)horizLights.elementAt(i)).getHeight()-7, 20);
        }
        
        // Needs currentGraphics, which was set at the top of this method, and consumes any pending
        // key or fire press.
        selectLights();
        
        // Each lane gets a fresh offer every frame, whether or not it accepts it.
        for (int i = 0; i < rowProcesses.size(); i++)
        {
               // The delay before the lane's next car falls in 1..4 s and the road resolution in
               // 1..7. The lane decides whether to accept the car.
               nextCarDelay=random.nextInt(4)+1;
               roadResolution=random.nextInt(7)+1;
   			   ((TProcess) rowProcesses.elementAt(i)).addCar(nextCarDelay,roadResolution);
               ((TProcess) rowProcesses.elementAt(i)).p_paint(g);
               // Only the last lane's full flag survives the loop.
               rowBlocked=((TProcess) rowProcesses.elementAt(i)).full;
               
               for (int i1 = 0; i1 < trackLayer.getRows(); i1++) {
                   for (int j1 = 0; j1 < trackLayer.getColumns(); j1++) {
                       // The scan finds every decoration tile in this lane's row. Example: a lane
                       // with pid 3 reports carRemoved and row 3 holds two tile-77 cells, so
                       // carCount grows by 2 in this frame.
                       if (trackLayer.getCell(j1, i1) == 77 && ((TProcess) rowProcesses.elementAt(i)).carRemoved && ((TProcess) rowProcesses.elementAt(i)).pid==i1) {
                             carCount++;
                       }                
                   }
               }               
               
        }
        
        // On level 0, columnCarCounted stops counting after the first removed car found across
        // all column lanes in this frame. On other levels each match counts.
        boolean columnCarCounted=false;
        // Column lanes get their offers the same way as row lanes. Their removed cars are counted
        // against decoration tiles in the lane's column instead of its row.
        for (int i = 0; i < columnProcesses.size(); i++)
        {
        	nextCarDelay=random.nextInt(4)+1;
            roadResolution=random.nextInt(7)+1;
 			((T_H_Process) columnProcesses.elementAt(i)).addCar(nextCarDelay,roadResolution);
            ((T_H_Process) columnProcesses.elementAt(i)).p_paint(g);
            // Left holding the last column lane's full flag.
            columnBlocked=((T_H_Process) columnProcesses.elementAt(i)).full;
            
            for (int i1 = 0; i1 < trackLayer.getRows(); i1++) {
                for (int j1 = 0; j1 < trackLayer.getColumns(); j1++) {
                    // On level 0 the flag below stops further counting after the first match
                    // anywhere in this loop. Example: two column lanes both report carRemoved at
                    // decoration columns, so level 0 adds 1 and any other level adds 2.
                    if (trackLayer.getCell(j1, i1) == 77 && ((T_H_Process) columnProcesses.elementAt(i)).carRemoved && ((T_H_Process) columnProcesses.elementAt(i)).pid==j1 && !columnCarCounted) {
                          carCount++;
                          if (levelId == 0)                        	  
                        	  columnCarCounted = true;
                          else
                        	  columnCarCounted = false;
                    }                
                }
            }            
        }
        
        // Sets decoration visibility from light state. For each tile-77 cell it checks vertical
        // lights whose stopLine equals the cell's column and horizontal lights whose stopLine
        // equals its row. Later cells and lights can undo what an earlier one set, so the final
        // state depends on scan order.
        for (int i = 0; i < trackLayer.getRows(); i++) {
            for (int j = 0; j < trackLayer.getColumns(); j++) {                           
            	if (trackLayer.getCell(j, i) == 77) {
            		for (int i1 = 0; i1 < vertLights.size(); i1++) {
            			// A green vertical light hides every decoration sprite in this tile's row,
            			// found by dividing the sprite's y by 18. On row 4 that is y in 72..89.
            			if(((Lights) vertLights.elementAt(i1)).stopLine == j && ((Lights) vertLights.elementAt(i1)).isTurned())
            			{
            				for (int i2 = 0; i2 < decorSprites.size(); i2++) {
            				    if(((Sprite)decorSprites.elementAt(i2)).getY()/18==i)
            				    	((Sprite)decorSprites.elementAt(i2)).setVisible(false);
            				}
            			}
            			else
            			{
            				// A red vertical light turns each decoration sprite in this row by 90
            				// degrees, moves it onto this tile's 18-px cell and shows it.
            				if(((Lights) vertLights.elementAt(i1)).stopLine == j && !((Lights) vertLights.elementAt(i1)).isTurned())
            				{
            					for (int i2 = 0; i2 < decorSprites.size(); i2++) {
                				    if(((Sprite)decorSprites.elementAt(i2)).getY()/18==i){
                				    	((Sprite)decorSprites.elementAt(i2)).setTransform(Sprite.TRANS_ROT90);
                				    	((Sprite)decorSprites.elementAt(i2)).setPosition(j*18, i*18);
                				    	((Sprite)decorSprites.elementAt(i2)).setVisible(true);                				    	
                				    }
                				}
            				}
            			}
            		}
            		for (int i1 = 0; i1 < horizLights.size(); i1++) {
            			// A green horizontal light hides every decoration sprite in this tile's
            			// column, found by dividing the sprite's x by 18.
            			if(((Lights) horizLights.elementAt(i1)).stopLine == i && ((Lights) horizLights.elementAt(i1)).isTurned())
            			{
            				for (int i2 = 0; i2 < decorSprites.size(); i2++) {
            				    if(((Sprite)decorSprites.elementAt(i2)).getX()/18==j)
            				    	((Sprite)decorSprites.elementAt(i2)).setVisible(false);
            				}
            			}
            			else
            			{
            				// A red horizontal light shows the sprites in this column again,
            				// without turning or moving them.
            				if(((Lights) horizLights.elementAt(i1)).stopLine == i && !((Lights) horizLights.elementAt(i1)).isTurned())
            				{
            					for (int i2 = 0; i2 < decorSprites.size(); i2++)
                				{
                				    if(((Sprite)decorSprites.elementAt(i2)).getX()/18==j)
                				    	((Sprite)decorSprites.elementAt(i2)).setVisible(true);
                				}
            				}
            			}
            		}
                 }
            }
        }
        for (int i = 0; i < decorSprites.size(); i++){
			// Frames advance on every fourth m_paint call, but the sprites are painted every call,
			// hidden ones included, since Sprite.paint draws nothing for a sprite that is not
			// visible.
			if(frameCounter%4==0)
            	((Sprite)decorSprites.elementAt(i)).nextFrame();
            ((Sprite)decorSprites.elementAt(i)).paint(g);
        }
        
        // The bar's y is chosen per band, and anchor 0 counts as TOP | LEFT in MIDP.
        if(TCanvas.screenHeight>=250)
    		g.drawImage(barImage, 0,288, 0);
        if(TCanvas.screenHeight<=249 && TCanvas.screenHeight>=181)
    		g.drawImage(barImage, 0,197, 0);
    	if(TCanvas.screenHeight<=180 && TCanvas.screenHeight>=140)
    		g.drawImage(barImage, 0,137, 0);
    	// Counted after selectLights and the decoration pass, so the next frame's blink and
    	// decoration checks see the new value.
    	frameCounter++;
        
    }
    /**
     * For each decoration tile, it stops lanes at red lights and starts them at green ones. On
     * level 0 lanes are matched by roadIndex against the light's group. Otherwise they are
     * matched by pid against the tile's row (for vertical lights) or column (for horizontal
     * lights). Starts are skipped once collided is set.
     */
    public void stopStartAtLights() {    	
        // First pass: vertical lights against row lanes. Stop and start positions are the
        // decoration tile's column times the tile size, so on a 24-px screen a tile at column 5
        // gives 120.
        for (int i = 0; i < trackLayer.getRows(); i++) {
            for (int j = 0; j < trackLayer.getColumns(); j++) {                           
            	if (trackLayer.getCell(j, i) == 77) {
            		for (int i1 = 0; i1 < vertLights.size(); i1++) {
            		    // Any red vertical light on this column stops the row lanes whose pid
            		    // equals this tile's row. Example on an 18-px screen: a tile at (5,3)
            		    // stops the lanes with pid 3 at 90.
            		    if(((Lights) vertLights.elementAt(i1)).stopLine == j && !((Lights) vertLights.elementAt(i1)).isTurned()) 
            			{             		        	
	                		 for (int i2 = 0; i2 < rowProcesses.size(); i2++){
	                			 if(((TProcess) rowProcesses.elementAt(i2)).pid == i)
		                         {
	                			     if(TCanvas.screenHeight>=250)
	                			         ((TProcess) rowProcesses.elementAt(i2)).stopAtLight((j*24));
	                			     if(TCanvas.screenHeight<=249 && TCanvas.screenHeight>=181)
	                			         ((TProcess) rowProcesses.elementAt(i2)).stopAtLight((j*18));
	                			     if(TCanvas.screenHeight<=180 && TCanvas.screenHeight>=140)
	                			         ((TProcess) rowProcesses.elementAt(i2)).stopAtLight((j*12));
	                			     
			         	         } 
	                		      }
	                		 }
	                	 // Repeats the stop for a red light in the active group, so such a lane
	                	 // receives stopAtLight twice in one pass.
	                	 if(((Lights) vertLights.elementAt(i1)).stopLine == j && ((Lights) vertLights.elementAt(i1)).group == activeLightGroup && !((Lights) vertLights.elementAt(i1)).isTurned()) {             		        	
	                		 for (int i2 = 0; i2 < rowProcesses.size(); i2++){
	                			 if(((TProcess) rowProcesses.elementAt(i2)).pid == i)
		                         {
	                			     if(TCanvas.screenHeight>=250)
	                			         ((TProcess) rowProcesses.elementAt(i2)).stopAtLight((j*24));
	                			     if(TCanvas.screenHeight<=249 && TCanvas.screenHeight>=181)
	                			         ((TProcess) rowProcesses.elementAt(i2)).stopAtLight((j*18));
	                			     if(TCanvas.screenHeight<=180 && TCanvas.screenHeight>=140)
	                			         ((TProcess) rowProcesses.elementAt(i2)).stopAtLight((j*12));
	                			     
			         	         } 
	                		      }
	                		 }
	                	 // A green light in the active group starts the matching lanes. The block
	                	 // after this one also covers it, so such lanes can receive startMove
	                	 // twice.
	                	 if(((Lights) vertLights.elementAt(i1)).stopLine == j && ((Lights) vertLights.elementAt(i1)).group == activeLightGroup && ((Lights) vertLights.elementAt(i1)).isTurned()) {             		        	
	                		 for (int i2 = 0; i2 < rowProcesses.size(); i2++){
	                			// Level 0 matches lanes by roadIndex against the light's group
	                			// instead of by row. Each decoration tile on the light's stopLine
	                			// column then starts every lane with that roadIndex, whichever row
	                			// the lane is on.
	                			if(levelId==0 ){
	                				if(((TProcess) rowProcesses.elementAt(i2)).roadIndex == ((Lights) vertLights.elementAt(i1)).group && !collided){
			                            if(TCanvas.screenHeight>=250)			                                
			         	                   ((TProcess) rowProcesses.elementAt(i2)).startMove(j*24);			         	                
			        	               if(TCanvas.screenHeight<=249 && TCanvas.screenHeight>=181)
			        	            	   ((TProcess) rowProcesses.elementAt(i2)).startMove(j*18);
			        	            	   
			        	               if(TCanvas.screenHeight<=180 && TCanvas.screenHeight>=140)
			        	            	   ((TProcess) rowProcesses.elementAt(i2)).startMove(j*12);
			        	                   			        	           
			         	          }	
	                			}
	                			else
	                			{
	                			    // Starts only the lanes on this tile's row, and none at all
	                			    // while collided is set.
	                			    if(((TProcess) rowProcesses.elementAt(i2)).pid == i && !collided)
		                            {
		                			     if(TCanvas.screenHeight>=250)
		                			       ((TProcess) rowProcesses.elementAt(i2)).startMove((j*24));
		                			     if(TCanvas.screenHeight<=249 && TCanvas.screenHeight>=181)
		                			       ((TProcess) rowProcesses.elementAt(i2)).startMove((j*18));
		                			     if(TCanvas.screenHeight<=180 && TCanvas.screenHeight>=140)
		                			       ((TProcess) rowProcesses.elementAt(i2)).startMove((j*12));
		                			     
		         	         	    } 
	                			}
	                		 }
	                		 }
	                	 // Any green vertical light on this column starts lanes here, whichever
	                	 // group is active.
	                	 if(((Lights) vertLights.elementAt(i1)).stopLine == j && ((Lights) vertLights.elementAt(i1)).isTurned()) {             		        	
	                		 for (int i2 = 0; i2 < rowProcesses.size(); i2++){
	                			if(levelId==0 ){
	                				if(((TProcess) rowProcesses.elementAt(i2)).roadIndex == ((Lights) vertLights.elementAt(i1)).group && !collided){
			                            if(TCanvas.screenHeight>=250)			                                
			         	                   ((TProcess) rowProcesses.elementAt(i2)).startMove(j*24);			         	                
			        	               if(TCanvas.screenHeight<=249 && TCanvas.screenHeight>=181)
			        	            	   ((TProcess) rowProcesses.elementAt(i2)).startMove(j*18);
			        	            	   
			        	               if(TCanvas.screenHeight<=180 && TCanvas.screenHeight>=140)
			        	            	   ((TProcess) rowProcesses.elementAt(i2)).startMove(j*12);
			        	                   			        	           
			         	          }	
	                			}
	                			else
	                			{
	                			    if(((TProcess) rowProcesses.elementAt(i2)).pid == i && !collided)
		                            {
		                			     if(TCanvas.screenHeight>=250)
		                			         ((TProcess) rowProcesses.elementAt(i2)).startMove((j*24));
		                			     if(TCanvas.screenHeight<=249 && TCanvas.screenHeight>=181)
		                			         ((TProcess) rowProcesses.elementAt(i2)).startMove((j*18));
		                			     if(TCanvas.screenHeight<=180 && TCanvas.screenHeight>=140)
		                			         ((TProcess) rowProcesses.elementAt(i2)).startMove((j*12));       			     
		         	         	    } 
	                			}
	                		 }
	                		 }
                	}
                }
            }
        }
        // Second pass: horizontal lights against column lanes. The roles of row and column swap,
        // so stopLine is compared with the tile row, lanes are matched by column and positions
        // come from the row times the tile size.
        for (int i = 0; i < trackLayer.getRows(); i++) {
            for (int j = 0; j < trackLayer.getColumns(); j++) {                           
            	if (trackLayer.getCell(j, i) == 77) {
            		for (int i1 = 0; i1 < horizLights.size(); i1++) {
            			// A red horizontal light on this row stops the column lanes with pid equal
            			// to this column. Example on a 12-px screen: a tile at row 7 gives a stop
            			// at 84.
            			if(((Lights) horizLights.elementAt(i1)).stopLine == i && !((Lights) horizLights.elementAt(i1)).isTurned()) 
            			{
            				for (int i2 = 0; i2 < columnProcesses.size(); i2++)
	                		    if(((T_H_Process) columnProcesses.elementAt(i2)).pid == j)
		                           {
	                			   if(TCanvas.screenHeight>=250)	                			                	 
	                				 ((T_H_Process) columnProcesses.elementAt(i2)).stopAtLight((i*24));
	                			   if(TCanvas.screenHeight<=249 && TCanvas.screenHeight>=181)	                			                	 
	                				 ((T_H_Process) columnProcesses.elementAt(i2)).stopAtLight((i*18));
	                			   if(TCanvas.screenHeight<=180 && TCanvas.screenHeight>=140)	                			                	 
	                				 ((T_H_Process) columnProcesses.elementAt(i2)).stopAtLight((i*12));
			         	                
			         	       } 
	                	}	                	            		
            			// Repeats the stop for a red light that is in the active group.
            			if(((Lights) horizLights.elementAt(i1)).stopLine == i && ((Lights) horizLights.elementAt(i1)).group == activeLightGroup && !((Lights) horizLights.elementAt(i1)).isTurned()) {             		        	
	                		 for (int i2 = 0; i2 < columnProcesses.size(); i2++)
	                		     if(((T_H_Process) columnProcesses.elementAt(i2)).pid == j)
		                         {
	                			 if(TCanvas.screenHeight>=250)	                			                
	                				((T_H_Process) columnProcesses.elementAt(i2)).stopAtLight((i*24));
	                			 if(TCanvas.screenHeight<=249 && TCanvas.screenHeight>=181)	                			                
	                				((T_H_Process) columnProcesses.elementAt(i2)).stopAtLight((i*18));
	                			 if(TCanvas.screenHeight<=180 && TCanvas.screenHeight>=140)	                			                
	                				((T_H_Process) columnProcesses.elementAt(i2)).stopAtLight((i*12));
                              
			         	       } 
		                	}	                	
            			
	                	// Starts lanes for a green light in the active group. On level 0 the match
	                	// is roadIndex against the group; on other levels it is pid against this
	                	// column.
	                	if(((Lights) horizLights.elementAt(i1)).stopLine == i && ((Lights) horizLights.elementAt(i1)).group == activeLightGroup && ((Lights) horizLights.elementAt(i1)).isTurned()) {
	                		 for (int i2 = 0; i2 < columnProcesses.size(); i2++){
	                			 if(levelId==0){
	                				 if(((T_H_Process) columnProcesses.elementAt(i2)).roadIndex == ((Lights) horizLights.elementAt(i1)).group && !collided)
			        	               {
	                			       if(TCanvas.screenHeight>=250)	                			                    
	                                	  ((T_H_Process) columnProcesses.elementAt(i2)).startMove((i*24));
	                                   if(TCanvas.screenHeight<=249 && TCanvas.screenHeight>=181)	                			                    
	                                	  ((T_H_Process) columnProcesses.elementAt(i2)).startMove((i*18));
	                                   if(TCanvas.screenHeight<=180 && TCanvas.screenHeight>=140)	                			                    
	                                	  ((T_H_Process) columnProcesses.elementAt(i2)).startMove((i*12));
	                                   
	                			   }			        	           
			         	          }
	                			 else
	                			 {
	                			     if(((T_H_Process) columnProcesses.elementAt(i2)).pid == j && !collided)	                			                    
	                                 {
	                			    	 if(TCanvas.screenHeight>=250)	                			                    
	                			    	    ((T_H_Process) columnProcesses.elementAt(i2)).startMove((i*24));
	                			    	 if(TCanvas.screenHeight<=249 && TCanvas.screenHeight>=181)	                			                    
	                			    	    ((T_H_Process) columnProcesses.elementAt(i2)).startMove((i*18));
	                			    	 if(TCanvas.screenHeight<=180 && TCanvas.screenHeight>=140)	                			                    
	                			    	    ((T_H_Process) columnProcesses.elementAt(i2)).startMove((i*12));
	                			    	 
			         	         } 
		                	}
	                		 }
	                	}
            			// Any green horizontal light on this row starts column lanes, whether or
            			// not it is in the active group.
            			if(((Lights) horizLights.elementAt(i1)).stopLine == i && ((Lights) horizLights.elementAt(i1)).isTurned()) {
	                		 for (int i2 = 0; i2 < columnProcesses.size(); i2++){
	                			 if(levelId==0){
	                				 if(((T_H_Process) columnProcesses.elementAt(i2)).roadIndex == ((Lights) horizLights.elementAt(i1)).group && !collided)
			        	               {
	                			       if(TCanvas.screenHeight>=250)	                			                    
	                                	  ((T_H_Process) columnProcesses.elementAt(i2)).startMove((i*24));
	                                   if(TCanvas.screenHeight<=249 && TCanvas.screenHeight>=181)	                			                    
	                                	  ((T_H_Process) columnProcesses.elementAt(i2)).startMove((i*18));
	                                   if(TCanvas.screenHeight<=180 && TCanvas.screenHeight>=140)	                			                    
	                                	  ((T_H_Process) columnProcesses.elementAt(i2)).startMove((i*12));
	                                   
	                			   }			        	           
			         	          }
	                			 else
	                			 {
	                			     if(((T_H_Process) columnProcesses.elementAt(i2)).pid == j && !collided)	                			                    
	                                 {
	                			    	 if(TCanvas.screenHeight>=250)	                			                    
	                			    	    ((T_H_Process) columnProcesses.elementAt(i2)).startMove((i*24));
	                			    	 if(TCanvas.screenHeight<=249 && TCanvas.screenHeight>=181)	                			                    
	                			    	    ((T_H_Process) columnProcesses.elementAt(i2)).startMove((i*18));
	                			    	 if(TCanvas.screenHeight<=180 && TCanvas.screenHeight>=140)	                			                    
	                			    	    ((T_H_Process) columnProcesses.elementAt(i2)).startMove((i*12));
	                			    	 
			         	         } 
		                	}
	                		 }
	                	}
                 }
            }
          }
        }
    }
    
    /**
     * Turns every light whose group equals activeLightGroup green, with the image sized for the
     * screen band, and marks it turned. Group numbers are unique across both lists, so at most one
     * light changes.
     */
    public void lightOn() {
        for (int i1 = 0; i1 < vertLights.size(); i1++) {            		        
            	if(((Lights) vertLights.elementAt(i1)).group == activeLightGroup)	                		        	
                {
            		if(TCanvas.screenHeight>=250)	 
            			((Lights) vertLights.elementAt(i1)).setImage(greenVertImage,24,24);
            		if(TCanvas.screenHeight<=249 && TCanvas.screenHeight>=181)	 
            			((Lights) vertLights.elementAt(i1)).setImage(greenVertImage,18,18);
            		if(TCanvas.screenHeight<=180 && TCanvas.screenHeight>=140)	 
            			((Lights) vertLights.elementAt(i1)).setImage(greenVertImage,12,12);
            		
            		((Lights) vertLights.elementAt(i1)).setTurned(true);
                }	
        }
        
        for (int i1 = 0; i1 < horizLights.size(); i1++) {            		        
        	if(((Lights) horizLights.elementAt(i1)).group == activeLightGroup)	                		        	
            {
        		if(TCanvas.screenHeight>=250)	 
        			((Lights) horizLights.elementAt(i1)).setImage(greenHorImage,24,24);
        		if(TCanvas.screenHeight<=249 && TCanvas.screenHeight>=181)	 
        			((Lights) horizLights.elementAt(i1)).setImage(greenHorImage,18,18);
        		if(TCanvas.screenHeight<=180 && TCanvas.screenHeight>=140)	 
        			((Lights) horizLights.elementAt(i1)).setImage(greenHorImage,12,12);
        		((Lights) horizLights.elementAt(i1)).setTurned(true);
            }
	    }
    }
    
    /**
     * Mirror of lightOn: the light in activeLightGroup gets the red image for its orientation and
     * band, and turned is cleared.
     */
    public void lightOff() {
        for (int i1 = 0; i1 < vertLights.size(); i1++) {
            if(((Lights) vertLights.elementAt(i1)).group == activeLightGroup)	                		        	
                {
            	if(TCanvas.screenHeight>=250)	        	        
            	    ((Lights) vertLights.elementAt(i1)).setImage(redVertImage, 24, 24);
            	if(TCanvas.screenHeight<=249 && TCanvas.screenHeight>=181)	        	        
            	    ((Lights) vertLights.elementAt(i1)).setImage(redVertImage, 18, 18);
            	if(TCanvas.screenHeight<=180 && TCanvas.screenHeight>=140)	        	        
            	    ((Lights) vertLights.elementAt(i1)).setImage(redVertImage, 12, 12);
            	
                ((Lights) vertLights.elementAt(i1)).setTurned(false);
                }	
        }
	    
            for (int i1 = 0; i1 < horizLights.size(); i1++) {
	    		    if(((Lights) horizLights.elementAt(i1)).group == activeLightGroup)	                		        	
	                {	    		        			    		
	                   if(TCanvas.screenHeight>=250)	        	        
	            	      ((Lights) horizLights.elementAt(i1)).setImage(redHorImage,24,24);
	                   if(TCanvas.screenHeight<=249 && TCanvas.screenHeight>=181)	        	        
	            	      ((Lights) horizLights.elementAt(i1)).setImage(redHorImage,18,18);
	                   if(TCanvas.screenHeight<=180 && TCanvas.screenHeight>=140)	        	        
	            	      ((Lights) horizLights.elementAt(i1)).setImage(redHorImage,12,12);
	                   
	                   ((Lights) horizLights.elementAt(i1)).setTurned(false);
	                }
	       }
    }

    /**
     * Only stores its arguments. The key and action are acted on at the next selectLights call,
     * made from m_paint, and activeLightGroup steers lightOn, lightOff and stopStartAtLights.
     */
    public void keyPressed(int lightGroup, int pressedKey,int pressedAction) {    	
    	activeLightGroup = lightGroup;        
    	this.pressedKey=pressedKey;
    	this.pressedAction=pressedAction;
    } 
    
    /**
     * Tests every car of every row lane against every car of every column lane and stops at the
     * first crash. Once collided is true, a later call tests at most the first car pair it reaches
     * before returning.
     */
    public void collChecker() throws IOException {    	
        for (int i = 0; i < rowProcesses.size(); i++)
        {
        	for (int k = 0; k < columnProcesses.size(); k++)
        	{        		
        		for (int j = 0; j < ((TProcess) rowProcesses.elementAt(i)).cars.size(); j++) { 
        		    for (int m = 0; m < ((T_H_Process) columnProcesses.elementAt(k)).cars.size(); m++) {
                        // The column car is the receiver and the row car the argument. The true
                        // flag is passed to MovingCar.collidesWith as given.
                        if(((MovingCar)((T_H_Process) columnProcesses.elementAt(k)).cars.elementAt(m)).collidesWith(
        		    			(MovingCar)((TProcess) rowProcesses.elementAt(i)).cars.elementAt(j),true))
                        {
        		    		// The lanes' forward flags are passed so animate can push the two cars
        		    		// apart by direction.
        		    		animate(((MovingCar)((T_H_Process) columnProcesses.elementAt(k)).cars.elementAt(m)),
        		    				(MovingCar)((TProcess) rowProcesses.elementAt(i)).cars.elementAt(j),
        		    						((T_H_Process) columnProcesses.elementAt(k)).forward,((TProcess) rowProcesses.elementAt(i)).forward);
        		    		// Asks the device to vibrate for 1000 ms through the midlet's display.
        		    		TMidlet.display.vibrate(1000);
        		    		collided=true;        		    	        		    	
        		    		// The breaks and the return below unwind all four loops, so one crash
        		    		// is handled per call.
        		    		break;        		    		
        		    	}
        		    	if(collided)
   		                	break;
        		    }
        		    if(collided)
		        	break;
        		}
        		if(collided)
			break;
        	}
        	if(collided)
        		return;
        }
	}
        
	/**
	 * Nudges the two crashed cars 1 px in directions that depend on their lanes' forward flags,
	 * and stops both. It then builds a 65x65-frame crash sprite at rowCar's position minus
	 * rowCar's size. The image is loaded anew on every call.
	 */
	public void animate(MovingCar columnCar, MovingCar rowCar,boolean columnForward,boolean rowForward) throws IOException {
		// Worked example: with the row lane forward and the column lane not, the column car moves
		// down 1 px and the row car left 1 px. Each of the four flag combinations sets its own
		// pair of signs.
		if(rowForward && !columnForward){
			columnCar.y++;			
			rowCar.x--;
		}
		if(!rowForward && columnForward){
			columnCar.y--;
			rowCar.x++;
		}
		if(rowForward && columnForward){
			columnCar.y--;
			rowCar.x--;
		}
		if(!rowForward && !columnForward){
			columnCar.y++;
			rowCar.x++;
		}
		// Zero speed holds both cars where the nudge left them.
		columnCar.speed=0;
		rowCar.speed=0;
		Image img=Image.createImage("/img/crash2.png");
		
		if(TCanvas.screenHeight>=250) 
			crashSprite = new Sprite(img,65,65);
		
        if(TCanvas.screenHeight<=249 && TCanvas.screenHeight>=181)
		    crashSprite = new Sprite(img,65,65);
        
        if(TCanvas.screenHeight<=180 && TCanvas.screenHeight>=140)	    	
		    crashSprite = new Sprite(img,65,65);
	    
		// Example: a 20x10 row car at (100,50) whose lane is forward is first nudged to x = 99, so
		// the sprite is placed at (79,40).
		crashSprite.setPosition((rowCar.x - rowCar.getWidth()), (rowCar.y - rowCar
				.getHeight()));
		
		// Marks that crashSprite now holds a sprite.
		crashed=true;
	}

	/**
	 * Per-frame work for the selected light, called from m_paint. It draws the blinking on or off
	 * sprite over that light, applies a pending fire press, and moves the selection on key 11 or
	 * 12. The vertical list is handled first and then the horizontal one.
	 */
	public void selectLights()
	{
		for (int i1 = 0; i1 < vertLights.size(); i1++)
		{
			if(((Lights) vertLights.elementAt(i1)).group == selectedLight)
		    {
				// Shows the off sprite for a red light and the on sprite for a green one. The
				// sprite's frame advances only when frameCounter leaves remainder 1 modulo 23,
				// which is once every 23 frames.
				if(!((Lights) vertLights.elementAt(i1)).turned)
				{
					((Lights) vertLights.elementAt(i1)).onSprite.setVisible(false);
					((Lights) vertLights.elementAt(i1)).offSprite.setVisible(true);
					if(frameCounter%23==1)
 		        	    ((Lights) vertLights.elementAt(i1)).offSprite.nextFrame();			                				
 		        	((Lights) vertLights.elementAt(i1)).offSprite.paint(currentGraphics);			                			
				}
				if(((Lights) vertLights.elementAt(i1)).turned)
				{
					((Lights) vertLights.elementAt(i1)).offSprite.setVisible(false);			                			
					((Lights) vertLights.elementAt(i1)).onSprite.setVisible(true);
					if(frameCounter%23==1)
 		        	    ((Lights) vertLights.elementAt(i1)).onSprite.nextFrame();			                				
 		        	((Lights) vertLights.elementAt(i1)).onSprite.paint(currentGraphics);			                			
				}
		    }
			if(pressedAction==1){
				// The toggle flag is reloaded from each light in turn, so for the selected light
				// it reflects that light's own state.
				vertLightToggled=((Lights) vertLights.elementAt(i1)).turned;
				if(((Lights) vertLights.elementAt(i1)).group == selectedLight)	                		        	
		        {
					// Red selected light: it turns green and the action is cleared at once, so the
					// red branch below cannot undo it in the same frame.
					if(!vertLightToggled){
						
					    if(TCanvas.screenHeight>=250)	        	        
					        	((Lights) vertLights.elementAt(i1)).setImage(greenVertImage,24,24);
					    if(TCanvas.screenHeight<=249 && TCanvas.screenHeight>=181)	        	        
					        	((Lights) vertLights.elementAt(i1)).setImage(greenVertImage,18,18);
					    if(TCanvas.screenHeight<=180 && TCanvas.screenHeight>=140)	        	        
					        	((Lights) vertLights.elementAt(i1)).setImage(greenVertImage,12,12);
					    ((Lights) vertLights.elementAt(i1)).setTurned(true);					    
					    vertLightToggled=true;
					    pressedAction=0;
					}
				}
				// Green selected light: pressedAction is still 1 because the green branch did not
				// run, so it turns red.
				if(vertLightToggled && pressedAction==1 && ((Lights) vertLights.elementAt(i1)).group == selectedLight)
	            {
					if(TCanvas.screenHeight>=250)	        	        
	        			((Lights) vertLights.elementAt(i1)).setImage(redVertImage, 24, 24);
	        		if(TCanvas.screenHeight<=249 && TCanvas.screenHeight>=181)	        	        
	        			((Lights) vertLights.elementAt(i1)).setImage(redVertImage, 18, 18);
	        		if(TCanvas.screenHeight<=180 && TCanvas.screenHeight>=140)	        	        
	        			((Lights) vertLights.elementAt(i1)).setImage(redVertImage, 12, 12);
	        		
		            ((Lights) vertLights.elementAt(i1)).setTurned(false);
		            vertLightToggled=false;
		            pressedAction=0;
	            }	
			}			
			// Key 11 steps the selection back and wraps from 1 to the total light count. The break
			// ends this loop at its first light, so the remaining lights get no blink or press
			// handling in this frame.
			if(pressedKey==11)
			{
			    if(selectedLight > 0)
			    {
			       selectedLight--;
			       if(selectedLight==0)
			       {
			    	   // Example: with 3 vertical and 2 horizontal lights, stepping back from 1
			    	   // reaches 0 and wraps to 5.
			    	   selectedLight = vertLights.size() + horizLights.size();
			       }
			       pressedKey =0;
                   break; 
			    }
			}
			// Key 12 steps forward and wraps past the total to 1. Example: with 5 lights, 5
			// becomes 6, which exceeds 5, so the selection resets to 1.
			if(pressedKey==12)
			{
				if(selectedLight <=  horizLights.size() + vertLights.size())
				{
				    selectedLight++;
				    if(selectedLight > horizLights.size() + vertLights.size())
				    {
				       selectedLight = 1; 
				    }
				    pressedKey = 0;
				    break;
			    }
			}
		}
		
		// Same handling for horizontal lights. A key press is cleared at the first vertical light,
		// so key steps reach this loop only when there are no vertical lights.
		for (int i1 = 0; i1 < horizLights.size(); i1++)
		{
		    if(((Lights) horizLights.elementAt(i1)).group == selectedLight)
		    {
		    	if(!((Lights) horizLights.elementAt(i1)).turned)
				{
		    		((Lights) horizLights.elementAt(i1)).onSprite.setVisible(false);
		    		((Lights) horizLights.elementAt(i1)).offSprite.setVisible(true);
					if(frameCounter%23==1)
						((Lights) horizLights.elementAt(i1)).offSprite.nextFrame();			                				
 		        	((Lights) horizLights.elementAt(i1)).offSprite.paint(currentGraphics);			                			
				}
		        if(((Lights) horizLights.elementAt(i1)).turned)
		    	{ 
					((Lights) horizLights.elementAt(i1)).offSprite.setVisible(false);
		    		((Lights) horizLights.elementAt(i1)).onSprite.setVisible(true);
		    		if(frameCounter%23==1)
 		        	    ((Lights) horizLights.elementAt(i1)).onSprite.nextFrame();			                				
 		        	((Lights) horizLights.elementAt(i1)).onSprite.paint(currentGraphics);			                			
		    	}		    
		    }
		    
		    
		    // Applies a fire press to the selected horizontal light, unless the vertical loop
		    // already cleared the action.
		    if(pressedAction==1){
		    horizLightToggled=((Lights) horizLights.elementAt(i1)).turned;
		    if(((Lights) horizLights.elementAt(i1)).group == selectedLight && !horizLightToggled)	                		        	
	            {
					if(TCanvas.screenHeight>=250)	        	        
	        			((Lights) horizLights.elementAt(i1)).setImage(greenHorImage,24,24);
	        		if(TCanvas.screenHeight<=249 && TCanvas.screenHeight>=181)	        	        
	        			((Lights) horizLights.elementAt(i1)).setImage(greenHorImage,18,18);
	        		if(TCanvas.screenHeight<=180 && TCanvas.screenHeight>=140)	        	        
	        			((Lights) horizLights.elementAt(i1)).setImage(greenHorImage,12,12);
	        		
	        		((Lights) horizLights.elementAt(i1)).setTurned(true);
		            // Clearing the action here keeps the red branch below from reverting this
		            // press.
		            pressedAction=0;
	                horizLightToggled=true;
	            }
	        	if(horizLightToggled && pressedAction==1 && ((Lights) horizLights.elementAt(i1)).group == selectedLight)
	            {
					if(TCanvas.screenHeight>=250)	        	        
	        			((Lights) horizLights.elementAt(i1)).setImage(redHorImage,24,24);
		            if(TCanvas.screenHeight<=249 && TCanvas.screenHeight>=181)	        	        
	        			((Lights) horizLights.elementAt(i1)).setImage(redHorImage,18,18);
		            if(TCanvas.screenHeight<=180 && TCanvas.screenHeight>=140)	        	        
	        			((Lights) horizLights.elementAt(i1)).setImage(redHorImage,12,12);
	        		
	        		((Lights) horizLights.elementAt(i1)).setTurned(false);
		            horizLightToggled=false;
		            pressedAction=0;
	            }
		    }
			// Same selection stepping as in the vertical loop, with the same wrap rules and the
			// same early break.
			if(pressedKey==11)
			{
			    if(selectedLight > 0)
			    {
			       selectedLight--;
			       if(selectedLight==0)
			       {
			    	   selectedLight = vertLights.size() + horizLights.size();
			       }
			       pressedKey =0;
                   break; 
			    }
			}
			if(pressedKey==12)
			{
				if(selectedLight <=  horizLights.size() + vertLights.size())
				{
				    selectedLight++;
				    if(selectedLight >  horizLights.size() + vertLights.size())
				    {
				       selectedLight = 1; 
				    }
				    pressedKey =0;
				    break;
			    }
			}
		}
	
	}
	/**
	 * Handles a tap only on the largest band; smaller screens ignore it. Each light's hit box
	 * reaches 24 px left and up from the light and twice its size right and down, and a tap turns
	 * a red light green or a green light red.
	 */
	public void setPointerPressed(int x,int y)
	{
		if(TCanvas.screenHeight>=250){
			for (int i1 = 0; i1 < vertLights.size(); i1++)
			{
				// Taken from the light under test, so the two tests below pick the green or red
				// branch by that light's own state.
				vertPointerLatched=((Lights) vertLights.elementAt(i1)).turned;
				// Example: a vertical light at (48,72) that is 24x24 accepts x in 24..96 and y in
				// 48..120 when it is red.
				if( (x <= (((Lights) vertLights.elementAt(i1)).x+   (((Lights) vertLights.elementAt(i1)).getHeight()<<1))) && 
					(((Lights) vertLights.elementAt(i1)).x -24<= x) && 
					(y <= (((Lights) vertLights.elementAt(i1)).y+       (((Lights) vertLights.elementAt(i1)).getWidth()<<1))) &&
					(((Lights) vertLights.elementAt(i1)).y -24<= y ) && !vertPointerLatched)
				{
					((Lights) vertLights.elementAt(i1)).setImage(greenVertImage,24,24);
		        	((Lights) vertLights.elementAt(i1)).setTurned(true);
		        	vertPointerLatched=true;
		        	// Zeroing the tap keeps the red test just below from matching this same tap on
		        	// a light whose x is above 24.
		        	x=0;
		        	y=0;
				}		    
				// When the light is green the vertical reach downward is the width plus 10 px
				// rather than twice the size. For the 24x24 example that is y 48..106.
				if( (x <= (((Lights) vertLights.elementAt(i1)).x+  (((Lights) vertLights.elementAt(i1)).getHeight()<<1))) && 
					(((Lights) vertLights.elementAt(i1)).x -24<= x) && 
					(y <= (((Lights) vertLights.elementAt(i1)).y+      ((Lights) vertLights.elementAt(i1)).getWidth()+10)) &&
					(((Lights) vertLights.elementAt(i1)).y -24<= y ) && vertPointerLatched)
				{
					
					((Lights) vertLights.elementAt(i1)).setImage(redVertImage,24,24);
		            ((Lights) vertLights.elementAt(i1)).setTurned(false);
		            vertPointerLatched=false;
		            x=0;
		            y=0;
				}				
			}             
			// Horizontal lights are tested the same way, using the width for the x reach and the
			// height for the y reach in both tests.
			for (int i1 = 0; i1 < horizLights.size(); i1++)
			{
				horizPointerLatched=((Lights) horizLights.elementAt(i1)).turned;
				if( (x <= (((Lights) horizLights.elementAt(i1)).x+   (((Lights) horizLights.elementAt(i1)).getWidth()<<1))) && 
					(((Lights) horizLights.elementAt(i1)).x -24<= x) && 
					(y <= (((Lights) horizLights.elementAt(i1)).y+       (((Lights) horizLights.elementAt(i1)).getHeight()<<1))) &&
					(((Lights) horizLights.elementAt(i1)).y -24<= y ) && !horizPointerLatched)
				{
					((Lights) horizLights.elementAt(i1)).setImage(greenHorImage,24,24);
					((Lights) horizLights.elementAt(i1)).setTurned(true);
					horizPointerLatched=true;
					x=0;
		        	y=0;
				}		    
				if( (x <= (((Lights) horizLights.elementAt(i1)).x+   (((Lights) horizLights.elementAt(i1)).getWidth()<<1))) && 
					(((Lights) horizLights.elementAt(i1)).x -24<= x) && 
					(y <= (((Lights) horizLights.elementAt(i1)).y+    (((Lights) horizLights.elementAt(i1)).getHeight()<<1))) &&
					(((Lights) horizLights.elementAt(i1)).y -24<= y ) && horizPointerLatched)
				{
					((Lights) horizLights.elementAt(i1)).setImage(redHorImage,24,24);
		            ((Lights) horizLights.elementAt(i1)).setTurned(false);
		            horizPointerLatched=false;
		            x=0;
		            y=0;
				}				
			}
		}
	}

	/**
	 * Releases the loader, images, layers, timer, lanes and lights. Each lane and light gets its
	 * own clearAll before the lists are emptied and nulled, so the lists must still be in place
	 * when those calls run.
	 */
	public void clearAll(){
		 
		levelLoader.clearAll();
		levelLoader = null;
		
		redHorImage=null;
	    greenHorImage=null;
	    redVertImage=null;
	    greenVertImage=null;
        barImage=null;
        
        for (int i = 9; i >= 0; i--) {
            digitImages[i]=null;
        }
        for (int i = 9; i >= 0; i--) {
            shadowDigitImages[i]=null;
        }
        
		// Cancelling stops the scheduled ticks. timer is null afterwards, so initTimer must not be
		// called after clearAll.
		timer.cancel();
		timer=null;
        
		crashSprite = null;
		groundLayer = null;
		trackLayer = null;
		backgroundImage = null;
		
	    // The clearAll calls on lanes and lights come before the lists are emptied below, while
	    // the elements can still be reached.
	    for (int i = 0; i < rowProcesses.size(); i++) 
	    	((TProcess) rowProcesses.elementAt(i)).clearAll();	    		        
	    for (int i = 0; i < columnProcesses.size(); i++) 
	    	((T_H_Process) columnProcesses.elementAt(i)).clearAll();
	    for (int i = 0; i < vertLights.size(); i++) 
	    	((Lights) vertLights.elementAt(i)).clearAll();	    	
	    for (int i = 0; i < horizLights.size(); i++) 
	    	((Lights) horizLights.elementAt(i)).clearAll();
	    
	    // removeAllElements empties the list on the first pass, so each of these loops ends after
	    // at most one pass.
	    for (int i = 0; i < rowProcesses.size(); i++) 
	    	rowProcesses.removeAllElements();	    		        
	    for (int i = 0; i < columnProcesses.size(); i++) 
	    	columnProcesses.removeAllElements();	    		        
	    for (int i = 0; i < vertLights.size(); i++) 
	    	vertLights.removeAllElements();	    	
	    for (int i = 0; i < horizLights.size(); i++) 
	    	horizLights.removeAllElements();
	    
	    rowProcesses=null;
	    columnProcesses=null;
	    vertLights=null;
	    horizLights=null; 
	}
	
	/**
	 * With true it schedules a MapProcessClosure for this object, first after 1000 ms and then
	 * every 1000 ms. Each call with true adds another task to the same timer. With false it only
	 * records the status.
	 */
	public void initTimer(boolean status) {		
		timerRunning=status;
		// ticks once a second while the timer is enabled
		if(timerRunning)
			timer.schedule(new MapProcessClosure(this), 1000L, 1000L);

	}	
}
