/*
 * Runs the whole game on one canvas. A thread started by start loops at about one pass per 20 ms:
 * it applies buffered key state in handleInput, then forces a synchronous repaint. That paint call
 * both draws the screen and advances one integer state machine, from splash and intro through the
 * title, the menus, the level intro and play to the end screens. The key callbacks only set the
 * keyHeld and keyLatched flags for the next pass to read. Levels come from map resources:
 * loadLevel fills the shared entities Vector, and renderGame prunes, collides, updates and draws
 * it each frame, with collision results feeding back through showLevelComplete, showGameOver and
 * the health bar. The music choice and level progress persist through the settings store, and
 * scores through the high score table.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Registered as a CommandListener, but commandAction is empty, so all input arrives through
 * keyPressed and keyReleased.
 */
final class GameScreen extends GameCanvas implements CommandListener, Runnable {

    /**
     * Values of state. paint switches on them, and a value with no case draws nothing that frame.
     */
    private static final int STATE_INIT = 0;
    private static final int STATE_SPLASH = 1;
    private static final int STATE_INTRO = 2;
    private static final int STATE_TITLE = 3;
    private static final int STATE_MAIN_MENU = 4;
    private static final int STATE_OPTIONS_MENU = 5;
    private static final int STATE_LEVEL_INTRO = 6;
    private static final int STATE_GAME = 7;
    private static final int STATE_GAME_OVER = 8;
    private static final int STATE_LEVEL_COMPLETE = 9;
    private static final int STATE_CONTROLS = 10;
    private static final int STATE_CREDITS = 11;
    private static final int STATE_SCORE_SCREEN = 12;

    private static final int MENU_MAIN = 0;
    private static final int MENU_OPTIONS = 1;

    // indices into keyHeld / keyLatched
    private static final int BUTTON_BACK = 0;
    /**
     * BUTTON_BACK comes from the star key and BUTTON_PAUSE from the hash key. The other buttons
     * take either a game action or a number key.
     */
    private static final int BUTTON_PAUSE = 1;
    private static final int BUTTON_LEFT = 2;
    private static final int BUTTON_RIGHT = 3;
    private static final int BUTTON_UP = 4;
    private static final int BUTTON_DOWN = 5;
    private static final int BUTTON_FIRE = 6;

    private static final int TYPE_PLAYER = 0;

    static final int GROUND = 13;

    /**
     * Completing this level rolls the credits instead of loading a next level. Progress is saved
     * only when finishing a level below it, so the highest saved level equals this value.
     */
    private static final int LAST_LEVEL = 10;

    private int state = STATE_INIT;
    /**
     * Replaced in loadAssets by the canvas size capped at 640 by 320. It is static, so every
     * instance shares the last value written.
     */
    public static int viewWidth = 176;
    public static int viewHeight = 208;
    public ProgressBar healthBar;
    public int score;
    public int previousState = STATE_INIT;
    /**
     * keyHeld stays true while a key is down. keyLatched turns true on release and false on the
     * next press, so a true latch marks one finished press, which handlers consume by clearing it.
     */
    public boolean keyHeld[] = new boolean[7];
    public boolean keyLatched[] = new boolean[7];
    private final FearOfTheDarkMIDlet midlet;
    /**
     * run compares its own thread with this field on every pass. stop clears it, so the loop ends
     * after the frame in progress.
     */
    private volatile Thread gameThread = null;
    /**
     * Milliseconds between the last two loop passes. Every screen timer in paint and every sprite
     * update advances by this amount.
     */
    private long frameDelta;
    private long lastTime;
    private boolean paused = false;
    /**
     * Stays true while the pause key is down, so holding the key toggles pause once rather than on
     * every frame.
     */
    private boolean pauseKeyDown = false;
    private final Display display;
    public Image logoImage;
    public Image titleImage;
    public Image menuBackground;
    public Image playerImage;
    public Image explosionImage;
    public Image bulletImage;
    public Image swordImage;
    public Image goodiesImage;
    public Image trapImage;
    public Image fireImage;
    public Image princessImage;
    private Image[] enemyImages;
    private Image backBuffer = null;
    private Font smallFont;
    private Font titleFont;
    private Font highlightFont;
    private Random random;
    private AnimatedSprite2 cornerSprites[];
    private long splashTimer = 0;
    /**
     * Each of these timers grows by frameDelta inside paint. Once it passes its limit, 1000 ms or
     * 3000 ms, it is reset to zero and the state changes.
     */
    private long levelIntroTimer = 0;
    private long levelCompleteTimer = 0;
    private long gameOverTimer = 0;
    private long titleTimer = 0;
    /**
     * Shared by the title prompt and the paused text. Both flip blinkOn each time the timer passes
     * 500 ms.
     */
    private long blinkTimer = 0;
    private boolean blinkOn = true;
    /**
     * The position of each label is the commandIndex handled for MENU_MAIN in handleMenuAction.
     * Slot 2 is rewritten to show the current music setting.
     */
    private String[] mainMenuItems =
            {
                    Strings.getText(0),
                    Strings.getText(33),
                    Strings.getText(29),
                    Strings.getText(2),
                    Strings.getText(3),
                    Strings.getText(4),
                    Strings.getText(5),
                    Strings.getText(6)
            };
    private MenuList mainMenu;
    /**
     * Index 0 returns to the main menu, 1 starts level 1 and 2 continues from the saved settings,
     * per the second switch in handleMenuAction.
     */
    private String[] optionsMenuItems =
            {
                    Strings.getText(32),
                    Strings.getText(1),
                    Strings.getText(34)
            };
    private MenuList optionsMenu;
    public MidiPlayer music;
    /**
     * Top y of the first credits line. drawCredits moves it up one pixel per frame.
     */
    private int creditsY;
    private HighScoreTable scoreScreen;
    private PlayerNameForm nameForm;
    /**
     * Set by showLevelComplete and cleared by startLevel and resumeGame. After the credits it
     * decides whether the score screen may appear.
     */
    private boolean levelCompleted = false;
    /**
     * Top-left corner of the play area inside the canvas, which centres the view when the screen
     * is larger than the view.
     */
    public int offsetX = 0;
    public int offsetY = 0;
    private int level;
    /**
     * True from startLevel or resumeGame until game over or the end of the last level. showMenu
     * copies it into the main menu's firstSelectable.
     */
    private boolean levelPending = false;
    /**
     * Edge flags for handlePlayerInput. Only slots 2, 3 and 4 (up, down and fire) are used, so
     * each of those acts once per press.
     */
    private boolean actionHeld[] = new boolean[5];
    public SettingsStore settings;
    private Player2 player;
    /**
     * The player plus every spawned sprite. loadLevel rebuilds it, and renderGame drops invisible
     * non-player entries from it.
     */
    public Vector entities;
    public com.obnezo.javamappy.viewer.MapViewer mapViewer;
    private com.obnezo.javamappy.viewer.LayerViewer mapLayer;
    /**
     * Start at 32 for tiling the menu background. loadLevel overwrites them with the map's block
     * size, which then also sizes the menu tiles.
     */
    private int tileWidth, tileHeight;

    public GameScreen(FearOfTheDarkMIDlet midlet, Display display) {
        // Key events are not suppressed, so the platform keeps calling keyPressed and keyReleased.
        super(false);

        tileWidth = 32;
        tileHeight = 32;

        // Screens 182 px high or less switch to full screen mode before any layout is computed
        // from getHeight.
        if (getHeight() <= 182)
            setFullScreenMode(true);

        smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

        // state is still STATE_INIT, so this paint shows the black fallback of drawBackBuffer,
        // since no buffer exists yet, with the centred loading text.
        this.repaint();

        titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        highlightFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);

        this.midlet = midlet;
        this.display = display;
        this.frameDelta = 0;
        random = new Random();
    }

    /**
     * Needs the images loaded and offsetX/offsetY computed, so loadAssets calls it after both. The
     * four corner sprites sit 6 px in from each view corner, allowing 32 px for the sprite. With a
     * 176 by 208 view at offset 0, x is 6 or 138 and y is 6 or 170.
     */
    private void initSprites() {
        player = new Player2(this, playerImage, fireImage);
        player.setBounds(5, 2, 28, 47);

        cornerSprites = new AnimatedSprite2[4];
        cornerSprites[0] = new AnimatedSprite2(this, menuBackground);
        cornerSprites[0].setPosition(offsetX + 6, offsetY + 6);
        cornerSprites[1] = new AnimatedSprite2(this, menuBackground);
        cornerSprites[1].setPosition(offsetX + viewWidth - 6 - 32, offsetY + 6);
        cornerSprites[2] = new AnimatedSprite2(this, menuBackground);
        cornerSprites[2].setPosition(offsetX + 6, offsetY + viewHeight - 6 - 32);
        cornerSprites[3] = new AnimatedSprite2(this, menuBackground);
        cornerSprites[3].setPosition(offsetX + viewWidth - 6 - 32, offsetY + viewHeight - 6 - 32);

        // Created empty here, and loadLevel relies on it being non-null when it clears and refills
        // it.
        entities = new Vector();
    }


    /**
     * Called once from start before the game thread exists, so paint and input handling can assume
     * every image, menu, store and form is built.
     */
    private void loadAssets() {

        // For example, a 240 by 320 screen keeps 240 by 320 with offsets of 0. An 800 by 480
        // screen gets a 640 by 320 view with offsetX 80 and offsetY 80.
        viewWidth = getWidth() <= 640 ? getWidth() : 640;
        viewHeight = getHeight() <= 320 ? getHeight() : 320;

        settings = new SettingsStore();
        music = new MidiPlayer();

        logoImage = FearOfTheDarkMIDlet.loadImage("condetsoft");

        // Screens 128 px high or less load the alternate title image.
        titleImage = getHeight() <= 128 ?
                FearOfTheDarkMIDlet.loadImage("title2") :
                FearOfTheDarkMIDlet.loadImage("title");

        menuBackground = FearOfTheDarkMIDlet.loadImage("menu_bkg");
        playerImage = FearOfTheDarkMIDlet.loadImage("player");
        explosionImage = FearOfTheDarkMIDlet.loadImage("explosion");
        bulletImage = FearOfTheDarkMIDlet.loadImage("bullet");
        swordImage = FearOfTheDarkMIDlet.loadImage("sword");
        goodiesImage = FearOfTheDarkMIDlet.loadImage("goodies");
        // The four enemy images, at indices 0 to 3, go to the four enemy classes spawned in
        // loadLevel.
        enemyImages = FearOfTheDarkMIDlet.loadImages("enemy", 4);
        trapImage = FearOfTheDarkMIDlet.loadImage("trap");
        princessImage = FearOfTheDarkMIDlet.loadImage("princess");
        fireImage = FearOfTheDarkMIDlet.loadImage("fire");

        // The offsets must be known before the health bar, corner sprites and menus are built,
        // because all of them are placed relative to offsetX and offsetY.
        createBackBuffer(getWidth(), getHeight());
        offsetX = (getWidth() - viewWidth) / 2;
        offsetY = (getHeight() - viewHeight) / 2;

        // A 40 px wide bar centred in the view, 6 px below its top. With a 176 px view at offset
        // 0, x is (176 - 40) / 2 = 68.
        healthBar = new ProgressBar(offsetX + (viewWidth - 40) / 2, offsetY + 6, 40, 4, 255, 255, 255, 200, 0, 0, 3);

        initSprites();
        mainMenu = new MenuList(MENU_MAIN, mainMenuItems, mainMenuItems.length,
                new Rect(offsetX, offsetY, viewWidth, viewHeight), smallFont);
        optionsMenu = new MenuList(MENU_OPTIONS, optionsMenuItems, optionsMenuItems.length,
                new Rect(offsetX, offsetY, viewWidth, viewHeight), smallFont);
        // The name form is built first because the high score table takes it as an argument.
        nameForm = new PlayerNameForm(display, this);
        scoreScreen = new HighScoreTable(nameForm, getWidth(), getHeight(), smallFont);

        for (int i = 0; i < 5; ++i)
            actionHeld[i] = false;
    }

    /**
     * Creates a canvas-sized image filled black once. Nothing else in this class draws into it, so
     * it serves only as a clear background.
     */
    private void createBackBuffer(int width, int height) {
        backBuffer = Image.createImage(width, height);

        Graphics backBufferGraphics = backBuffer.getGraphics();
        backBufferGraphics.setColor(0);
        backBufferGraphics.fillRect(0, 0, width, height);
    }

    /**
     * Loads everything before creating the thread. lastTime is set just before the thread starts,
     * so the first frameDelta covers only thread startup.
     */
    public synchronized final void start() {
        loadAssets();

        gameThread = new Thread(this);
        lastTime = System.currentTimeMillis();
        gameThread.start();
    }

    /**
     * run sees the change on its next loop test, then closes the music and calls midlet.exit.
     */
    public synchronized final void stop() {
        gameThread = null;
    }

    public final void run() {

        long frameTicks = 20;
        Thread thisThread = Thread.currentThread();
        try {
            state = STATE_SPLASH;
            // The menu track is always loaded but starts only when music is enabled.
            music.play("menu.mid");
            if (settings.musicEnabled)
                music.start(true);

            // Also ends when midlet.quitting is set, which the quit entry of the main menu does.
            while (thisThread == gameThread && thisThread != null && !midlet.quitting) {
                long currentTime = System.currentTimeMillis();
                frameDelta = currentTime - lastTime;
                // When no time has passed, the pass is skipped so timers never step by zero, and
                // the loop tries again at once.
                if (frameDelta == 0) continue;
                lastTime = currentTime;

                handleInput();
                // serviceRepaints blocks until paint has run. Drawing and the state transitions
                // inside paint therefore happen once per pass, in step with handleInput.
                repaint(0, 0, getWidth(), getHeight());
                serviceRepaints();

                // If a frame took 7 ms, the loop waits 13 ms. Longer frames only yield, so slow
                // devices run without any added delay.
                if (frameDelta < frameTicks) {
                    synchronized (this) {
                        this.wait(frameTicks - frameDelta);
                    }
                } else if (thisThread != null)
                    Thread.yield();
            }

            // Reached only after the loop ends normally. The music is closed before the midlet
            // exits.
            music.close();

            if (midlet != null)
                midlet.exit();

        } catch (InterruptedException ignore) {
        }
    }

    /**
     * Falls back to a black fill while the back buffer has not been created yet.
     */
    private void drawBackBuffer(Graphics graphics) {
        if (backBuffer == null) {
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, getWidth(), getHeight());
        } else
            graphics.drawImage(backBuffer, 0, 0, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Draws one case per frame and also advances its timers. A transition set here is drawn from
     * the next frame on.
     */
    public final void paint(Graphics graphics) {

        switch (state) {
            case STATE_INIT:
                drawBackBuffer(graphics);
                drawCenteredText(graphics, Strings.getText(7), smallFont);
                break;
            case STATE_SPLASH:
                drawBackBuffer(graphics);
                drawBackground(graphics);
                drawCentered(graphics, logoImage);
                // The timer is added to before the compare. At 20 ms frames the logo stays for
                // about 50 frames.
                if ((splashTimer += frameDelta) > 1000) {
                    state = STATE_INTRO;
                    splashTimer = 0;
                }

                break;
            case STATE_INTRO:
                drawBackBuffer(graphics);
                drawBackground(graphics);

                drawCenteredText(graphics, Strings.getText(8), titleFont);
                if ((titleTimer += frameDelta) > 1000) {
                    titleTimer = 0;
                    // showMainMenu sets STATE_TITLE, so the intro text is followed by the title
                    // screen.
                    showMainMenu();
                }
                break;
            case STATE_TITLE:
                drawBackBuffer(graphics);
                drawTitleScreen(graphics);
                break;
            case STATE_MAIN_MENU:
                drawBackBuffer(graphics);
                drawBackground(graphics);
                mainMenu.draw(graphics);
                break;
            case STATE_OPTIONS_MENU:
                drawBackground(graphics);
                optionsMenu.draw(graphics);
                drawLetterbox(graphics);
                break;
            case STATE_LEVEL_INTRO:
                drawBackBuffer(graphics);
                drawBackground(graphics);
                drawCenteredText(graphics, Strings.getText(9) + " " + level, titleFont);
                // After 3000 ms, restartLevel starts the music if it is enabled and switches to
                // STATE_GAME.
                if ((levelIntroTimer += frameDelta) > 3000) {
                    levelIntroTimer = 0;
                    restartLevel();
                }
                break;
            case STATE_GAME:
                renderGame(graphics);
                break;
            case STATE_GAME_OVER:
                renderGame(graphics);
                // The timer advances only while unpaused, so pausing holds the game over screen
                // indefinitely.
                if (!paused) {
                    drawCenteredText(graphics, Strings.getText(10), highlightFont);
                    if ((gameOverTimer += frameDelta) > 3000) {
                        gameOverTimer = 0;
                        // A result other than -1 from findPlayerIndex leads to the score screen.
                        // Otherwise the main menu opens.
                        if (scoreScreen.findPlayerIndex() != -1)
                            showScoreScreen();
                        else
                            showMenu();
                    }
                }
                break;
            case STATE_LEVEL_COMPLETE:
                renderGame(graphics);
                if (!paused) {
                    // The text depends on whether the finished level is LAST_LEVEL.
                    drawCenteredText(graphics, Strings.getText(level == LAST_LEVEL ? 11 : 12), highlightFont);
                    if ((levelCompleteTimer += frameDelta) > 3000) {
                        levelCompleteTimer = 0;
                        // The last level clears levelPending and rolls the credits. Any other
                        // level loads the next one through startLevel, which shows its intro
                        // first.
                        if (level == LAST_LEVEL) {
                            levelPending = false;
                            showCreditsScroll();
                        } else
                            startLevel(level + 1);
                    }
                }
                break;
            case STATE_CONTROLS:
                drawBackBuffer(graphics);
                drawBackground(graphics);
                drawControls(graphics);
                break;
            case STATE_CREDITS:
                drawBackBuffer(graphics);
                drawBackground(graphics);
                drawCentered(graphics, logoImage);
                drawCredits(graphics);
                drawLetterbox(graphics);
                break;
            case STATE_SCORE_SCREEN:
                drawBackBuffer(graphics);
                drawBackground(graphics);
                scoreScreen.draw(graphics);
                break;

            default:
                break;
        }
    }

    /**
     * Clears the fire latch so a press released before reaching the title cannot open the name
     * form at once. It also restarts the prompt blink in its visible phase.
     */
    private void showMainMenu() {
        blinkTimer = 0;
        blinkOn = true;
        keyLatched[BUTTON_FIRE] = false;
        state = STATE_TITLE;
    }

    private void showControls() {
        state = STATE_CONTROLS;
    }

    private void showScoreScreen() {
        state = STATE_SCORE_SCREEN;
    }

    /**
     * The inclusive loops draw one extra row and column. With 32 px tiles, a 176 px view gives 176
     * / 32 = 5, so columns 0 to 5 cover 192 px and fill a view that is not a whole number of
     * tiles.
     */
    private void drawTitleScreen(Graphics graphics) {

        int tileX = viewWidth / tileWidth;
        int tileY = viewHeight / tileHeight;
        int i, j;
        for (i = 0; i <= tileX; ++i) {
            for (j = 0; j <= tileY; ++j) {
                drawImageClipped(graphics, i * tileWidth, j * tileHeight, tileWidth, tileHeight, menuBackground, 0, 0);
            }
        }

        int x = (getWidth() - titleImage.getWidth()) / 2;
        int y = (getHeight() - titleImage.getHeight()) / 2;
        graphics.drawImage(titleImage, x, y, Graphics.LEFT | Graphics.TOP);
        if (blinkOn) {
            // The prompt is centred horizontally on the canvas and vertically 11 px above the
            // bottom of the view.
            drawShadowTextCentered(graphics, Strings.getText(13), smallFont, getWidth() / 2, viewHeight - 11 + offsetY);
        }

        blinkTimer += frameDelta;
        if (blinkTimer > 500) {
            blinkOn = !blinkOn;
            blinkTimer = 0;
        }
    }

    /**
     * Uses the same blinkTimer as the title prompt, so the blink phase carries over between the
     * two screens.
     */
    private void drawBlinkingText(Graphics graphics, String text, Font font) {
        if (blinkOn)
            drawCenteredText(graphics, text, font);

        blinkTimer += frameDelta;
        if (blinkTimer > 500) {
            blinkOn = !blinkOn;
            blinkTimer = 0;
        }
    }

    private void drawCentered(Graphics graphics, Image image) {
        graphics.drawImage(image, (getWidth() - image.getWidth()) / 2, (getHeight() - image.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Every shadow text helper draws a dark grey copy first, then white 1 px down and right, so
     * the grey shows as a drop shadow.
     */
    private static void drawShadowText(Graphics graphics, String text, Font font, int x, int y) {
        int textX = x;
        int textY = y;

        graphics.setFont(font);
        graphics.setColor(64, 64, 64);
        graphics.drawString(text, textX, textY, Graphics.LEFT | Graphics.TOP);
        graphics.setColor(255, 255, 255);
        graphics.drawString(text, textX + 1, textY + 1, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * x is the right edge: the text starts stringWidth pixels to its left.
     */
    private static void drawShadowTextRight(Graphics graphics, String text, Font font, int x, int y) {
        int textX = x - font.stringWidth(text);
        int textY = y;

        graphics.setFont(font);
        graphics.setColor(64, 64, 64);
        graphics.drawString(text, textX, textY, Graphics.LEFT | Graphics.TOP);
        graphics.setColor(255, 255, 255);
        graphics.drawString(text, textX + 1, textY + 1, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Centres the text on (x, y) both ways, using half its width and half the font height.
     */
    private static void drawShadowTextCentered(Graphics graphics, String text, Font font, int x, int y) {
        int textX = x - (font.stringWidth(text) / 2);
        int textY = y - (font.getHeight() / 2);

        graphics.setFont(font);
        graphics.setColor(64, 64, 64);
        graphics.drawString(text, textX, textY, Graphics.LEFT | Graphics.TOP);
        graphics.setColor(255, 255, 255);
        graphics.drawString(text, textX + 1, textY + 1, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Centres on the whole canvas, not on the view, so on letterboxed screens the text still lands
     * in the middle of the display.
     */
    private void drawCenteredText(Graphics graphics, String text, Font font) {
        int x = (getWidth() - font.stringWidth(text)) / 2;
        int y = (getHeight() - font.getHeight()) / 2;

        graphics.setFont(font);
        graphics.setColor(64, 64, 64);
        graphics.drawString(text, x, y, Graphics.LEFT | Graphics.TOP);
        graphics.setColor(255, 255, 255);
        graphics.drawString(text, x + 1, y + 1, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * With 11 lines, a 12 px font and 3 px padding, textHeight is 12 * 11 + 3 * 10 = 162.
     */
    private void drawCredits(Graphics graphics) {

        int linePadding = 3;
        String[] lines =
                {"Fear Of The Dark", "Version 1.0", "", "Design & Programming",
                        "Sam Rivers", "", "Arts", "Sam Rivers", "", "Thanks to", "Robin & Casey B."};
        int textHeight = smallFont.getHeight() * lines.length + linePadding * (lines.length - 1);
        int baseY = creditsY;
        graphics.setFont(smallFont);

        for (int j = 0; j < lines.length; ++j) {
            int x = (getWidth() - smallFont.stringWidth(lines[j])) / 2;
            int y = baseY;

            graphics.setColor(64, 64, 64);
            graphics.drawString(lines[j], x, y, Graphics.LEFT | Graphics.TOP);
            graphics.setColor(255, 255, 255);
            graphics.drawString(lines[j], x + 1, y + 1, Graphics.LEFT | Graphics.TOP);

            baseY += smallFont.getHeight() + linePadding;
        }

        // After the whole block has scrolled above the top, that is once creditsY reaches
        // -textHeight, it restarts from the bottom of the canvas.
        if (--creditsY <= -textHeight)
            creditsY = getHeight();
    }

    /**
     * keys and actions pair up by index. keys[0] is a text label and the rest are the digit and
     * symbol keys that keyPressed reads.
     */
    private void drawControls(Graphics graphics) {
        String title = Strings.getText(14);
        String[] keys = {Strings.getText(15), "2", "8", "4", "6", "5", "*", "#"};
        String[] actions =
                {
                        Strings.getText(27),
                        Strings.getText(17),
                        Strings.getText(18),
                        Strings.getText(19),
                        Strings.getText(20),
                        Strings.getText(21),
                        Strings.getText(22),
                        Strings.getText(23)

                };
        int COL_PADDING = 10;
        int LINE_PADDING = 1;

        // Reserves the title plus a blank line, eight rows and a trailing line. With a 12 px font
        // on a 208 px screen, y is (208 - (12 * 11 + 10)) / 2 = 33.
        int y = (getHeight() - ((smallFont.getHeight() * (1 + keys.length + 2) + COL_PADDING))) / 2;
        graphics.setFont(smallFont);

        int x = (getWidth() - smallFont.stringWidth(title)) / 2;
        graphics.setColor(128, 128, 128);
        graphics.drawString(title, x, y, Graphics.LEFT | Graphics.TOP);
        graphics.setColor(255, 255, 255);
        graphics.drawString(title, x + 1, y + 1, Graphics.LEFT | Graphics.TOP);
        y += smallFont.getHeight() * 2 + LINE_PADDING;

        int j;

        // The row made of the keys[0] label, three spaces and actions[5] is centred. col2 starts
        // where the action would follow that label, so every action text lines up in one column.
        int col1 = (getWidth() - smallFont.stringWidth(Strings.getText(15) + "   " + actions[5]));
        col1 /= 2;
        int col2 = col1 + smallFont.stringWidth(Strings.getText(15) + "   ");

        for (j = 0; j < keys.length; ++j) {
            graphics.setColor(128, 128, 128);
            graphics.drawString(keys[j], col1, y, Graphics.LEFT | Graphics.TOP);
            graphics.setColor(255, 255, 255);
            graphics.drawString(keys[j], col1 + 1, y + 1, Graphics.LEFT | Graphics.TOP);

            graphics.setColor(128, 128, 128);
            graphics.drawString(actions[j], col2, y, Graphics.LEFT | Graphics.TOP);
            graphics.setColor(255, 255, 255);
            graphics.drawString(actions[j], col2 + 1, y + 1, Graphics.LEFT | Graphics.TOP);

            y += smallFont.getHeight() + LINE_PADDING;
        }
    }

    /**
     * Rebuilds the map viewer and the entity list from the level resource, then spawns sprites
     * from the tiles of the first layer.
     */
    private void loadLevel(int levelNumber) {

        // Level 3, for example, reads the resource "/level3.fma".
        String levelFile = "/level" + levelNumber + ".fma";

        InputStream input = getClass().getResourceAsStream(levelFile);

        com.obnezo.javamappy.util.Logger.setLoggingEnabled(false);

        try {
            com.obnezo.javamappy.Map theMap = com.obnezo.javamappy.loader.MapLoader.loadMap(input);

            // From here on the map's block size replaces the 32 px defaults, for spawning,
            // toTileX/toTileY and the menu background tiling.
            tileWidth = theMap.getMapHeader().getBlockWidth();
            tileHeight = theMap.getMapHeader().getBlockHeight();

            com.obnezo.javamappy.viewer.render.MIDP20Renderer theRenderer =
                    new com.obnezo.javamappy.viewer.render.MIDP20Renderer(theMap, "/tiles.png", false);

            // The viewer is sized to the view and placed at the letterbox offsets, so the map
            // draws inside the play area.
            mapViewer = new com.obnezo.javamappy.viewer.MapViewer(theMap, theRenderer, viewWidth, viewHeight, offsetX, offsetY);


            // The first layer viewer is the one drawn, scrolled by updateCamera and scanned below
            // for spawn codes.
            mapLayer = mapViewer.getLayerViewers()[0];

            input.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

        // reset entities
        entities.removeAllElements();
        // The player is re-added first, so it is always at index 0 after a load.
        entities.addElement(player);

        // spawn entities from the class id attribute of each tile
        com.obnezo.javamappy.Layer theForegroundMap = mapLayer.getLayer();
        int x, y;
        // Reads attribute index 1 of every tile. Value 1 moves the player, values 2, 3 and 5 to 10
        // create sprites, and any other value spawns nothing.
        for (x = 0; x < theForegroundMap.getMapHeader().getMapBlockWidth(); ++x) {
            for (y = 0; y < theForegroundMap.getMapHeader().getMapBlockHeight(); ++y) {
                com.obnezo.javamappy.LayerState theCurrentTile = theForegroundMap.getBlock(x, y);
                if (theCurrentTile.getIndex(1) == 1) {
                    // The frame's bottom sits on the tile's top edge. With 32 px tiles and a 47 px
                    // frame, tile (4, 6) puts the player at (128, 145).
                    player.setPosition(x * tileWidth, y * tileHeight - player.getFrameHeight());
                } else {
                    AnimatedSprite theSprite = null;

                    if (theCurrentTile.getIndex(1) == 2) {
                        theSprite = new FrameAnimation(this, princessImage);
                        theSprite.setPosition(x * tileWidth, y * tileHeight - theSprite.getFrameHeight());
                    } else if (theCurrentTile.getIndex(1) == 3) {
                        // Trap and the four enemy classes get reset with their image right after
                        // construction, before they are positioned.
                        theSprite = new Trap(this, trapImage);
                        ((Trap) theSprite).reset(trapImage);
                        theSprite.setPosition(x * tileWidth, y * tileHeight - theSprite.getFrameHeight());
                    } else if (theCurrentTile.getIndex(1) == 5) {
                        theSprite = new ChaserSprite(this, enemyImages[0]);
                        ((ChaserSprite) theSprite).reset(enemyImages[0]);
                        theSprite.setPosition(x * tileWidth, y * tileHeight - theSprite.getFrameHeight());
                    } else if (theCurrentTile.getIndex(1) == 6) {
                        theSprite = new MediumEnemy(this, enemyImages[1]);
                        ((MediumEnemy) theSprite).reset(enemyImages[1]);
                        theSprite.setPosition(x * tileWidth, y * tileHeight - theSprite.getFrameHeight());
                    } else if (theCurrentTile.getIndex(1) == 7) {
                        theSprite = new PatrolSprite(this, enemyImages[2]);
                        ((PatrolSprite) theSprite).reset(enemyImages[2]);
                        theSprite.setPosition(x * tileWidth, y * tileHeight - theSprite.getFrameHeight());
                    } else if (theCurrentTile.getIndex(1) == 8) {
                        theSprite = new Walker(this, enemyImages[3]);
                        ((Walker) theSprite).reset(enemyImages[3]);
                        theSprite.setPosition(x * tileWidth, y * tileHeight - theSprite.getFrameHeight());
                    } else if (theCurrentTile.getIndex(1) == 9) {
                        theSprite = new WalkerSprite(this, goodiesImage);
                        // randomInt(3) gives 0 to 2, so code 9 picks goodies column 1 to 3 at
                        // random, while code 10 always uses column 0.
                        theSprite.setColumn(1 + randomInt(3));
                        theSprite.setPosition(x * tileWidth, y * tileHeight - theSprite.getFrameHeight());
                    } else if (theCurrentTile.getIndex(1) == 10) {
                        theSprite = new WalkerSprite(this, goodiesImage);
                        theSprite.setColumn(0);
                        theSprite.setPosition(x * tileWidth, y * tileHeight - theSprite.getFrameHeight());
                    }

                    // Codes that created no sprite add nothing.
                    if (theSprite != null)
                        entities.addElement(theSprite);
                }
            }
        }
    }

    /**
     * Score resets only for level 1, so later levels keep the running total. Health always returns
     * to 3 here.
     */
    private void startLevel(int levelNumber) {

        level = levelNumber;
        if (level == 1)
            score = 0;

        loadLevel(level);

        player.reset(playerImage);

        paused = false;
        levelPending = true;

        healthBar.setValue(3);

        levelCompleted = false;
        levelIntroTimer = 0;
        // The game track is loaded now but only started by restartLevel once the level intro ends.
        music.play("bkgm.mid");
        state = STATE_LEVEL_INTRO;
    }

    /**
     * Used after losing a life. It reloads the map and respawns everything but keeps score and
     * health, and it skips the level intro by calling restartLevel directly.
     */
    private void resumeGame() {
        loadLevel(level);

        player.reset(playerImage);

        paused = false;
        levelPending = true;
        levelCompleted = false;
        levelIntroTimer = 0;
        restartLevel();
    }

    /**
     * Shared by the end of the level intro and resumeGame: it restarts the music if enabled and
     * enters play.
     */
    private void restartLevel() {
        if (settings.musicEnabled)
            music.start(true);

        state = STATE_GAME;
    }

    /**
     * Maps the random int into 0 to range - 1 by taking its absolute value modulo range.
     */
    private int randomInt(int range) {
        return Math.abs(random.nextInt()) % range;
    }

    /**
     * Integer division by the block size. With 32 px tiles, x = 70 is tile 2.
     */
    private int toTileX(int x) {
        return x / tileWidth;
    }

    private int toTileY(int y) {
        return y / tileHeight;
    }

    /**
     * The early return keeps the score from being submitted and saved twice while already on this
     * screen.
     */
    private void showGameOver() {
        if (state == STATE_GAME_OVER)
            return;

        levelPending = false;

        scoreScreen.submitScore(score);
        scoreScreen.saveScores();

        gameOverTimer = 0;
        // Resetting lastTime keeps the time spent saving scores out of the next frameDelta, which
        // would otherwise eat into the 3000 ms display time.
        lastTime = System.currentTimeMillis();
        state = STATE_GAME_OVER;
    }

    /**
     * The credits start just below the bottom of the canvas and scroll upward.
     */
    private void showCreditsScroll() {
        creditsY = getHeight();
        state = STATE_CREDITS;
    }

    /**
     * resolveCollision calls this on every frame in which the player overlaps the exit. Without
     * the early return, the timer would restart and the score would be resubmitted each frame.
     */
    public final void showLevelComplete() {
        if (state == STATE_LEVEL_COMPLETE)
            return;

        // Progress for the next level is saved only when it goes beyond the stored level, with the
        // score, health and bubbleMode, and savedGame set to 1. loadSettings reads them back.
        if (level < LAST_LEVEL) {
            // Finishing level 4 with 3 stored saves level 5. Replaying an earlier level never
            // lowers the stored level.
            int currentLevel = level + 1;
            if (currentLevel > settings.level) {
                settings.level = currentLevel;
                settings.score = score;
                settings.health = healthBar.getValue();
                settings.bubbleMode = player.bubbleMode;
                settings.savedGame = 1;
                settings.saveRecords();
            }
        }
        levelCompleted = true;

        scoreScreen.submitScore(score);
        scoreScreen.saveScores();

        levelCompleteTimer = 0;
        // Resetting lastTime keeps the saving time out of the 3000 ms display timer, as in
        // showGameOver.
        lastTime = System.currentTimeMillis();
        state = STATE_LEVEL_COMPLETE;
    }

    /**
     * The title, score, controls and credits screens act only on a released fire press and clear
     * the latch to consume it. Both menus pass the canvas to their own handler. Every other state
     * gets the back key, the pause toggle and player movement.
     */
    private void handleInput() {
        if (state == STATE_TITLE) {
            if (keyLatched[BUTTON_FIRE]) {
                keyLatched[BUTTON_FIRE] = false;
                // A released fire press on the title hands the display over to the name form.
                display.setCurrent(nameForm);
            }
        } else if (state == STATE_SCORE_SCREEN) {
            if (keyLatched[BUTTON_FIRE]) {
                keyLatched[BUTTON_FIRE] = false;
                showMenu();
            }
        } else if (state == STATE_CONTROLS) {
            if (keyLatched[BUTTON_FIRE]) {
                keyLatched[BUTTON_FIRE] = false;
                showMenu();
            }
        } else if (state == STATE_CREDITS) {
            if (keyLatched[BUTTON_FIRE]) {
                keyLatched[BUTTON_FIRE] = false;
                // The score screen follows the credits only when a level was completed and
                // findPlayerIndex does not return -1. Credits opened from the menu lead back to
                // the menu.
                if (levelCompleted && scoreScreen.findPlayerIndex() != -1)
                    showScoreScreen();
                else
                    showMenu();
            }
        } else if (state == STATE_MAIN_MENU)
            mainMenu.handleInput(this);
        else if (state == STATE_OPTIONS_MENU)
            optionsMenu.handleInput(this);
        else {
            // Stores the current state so the main menu's first entry can return to it.
            if (keyHeld[BUTTON_BACK]) {
                previousState = state;
                showMenu();
            }

            // The toggle happens only on the transition to held. Pausing stops the music and
            // restarts the blink phase, and unpausing restarts the music.
            if (keyHeld[BUTTON_PAUSE]) {
                if (!pauseKeyDown) {
                    pauseKeyDown = true;
                    paused = !paused;
                    if (paused) {
                        blinkTimer = 0;
                        blinkOn = true;

                        if (settings.musicEnabled)
                            music.stop();
                    } else {
                        if (settings.musicEnabled)
                            music.start(true);
                    }
                }
            } else
                pauseKeyDown = false;

            // handlePlayerInput checks the state itself, so only STATE_GAME moves the player.
            handlePlayerInput();
        }
    }

    private void handlePlayerInput() {

        if (state != STATE_GAME)
            return;

        if (paused)
            return;

        if (player == null)
            return;

        if (player.isDying())
            return;

        // Left wins over right when both are held. With neither held, the player stops unless its
        // state is 3 or 4.
        if (keyHeld[BUTTON_LEFT])
            player.moveLeft();
        else if (keyHeld[BUTTON_RIGHT])
            player.moveRight();
        else if (player.getState() != 3 && player.getState() != 4)
            player.stop();

        // startFloat runs once per press of up, and it runs again only after up has been released.
        if (keyHeld[BUTTON_UP]) {
            if (!actionHeld[2]) {
                player.startFloat(68);
                actionHeld[2] = true;
            }
        } else
            actionHeld[2] = false;

        // Down is tracked in actionHeld[3], but pressing it triggers no player action here.
        if (keyHeld[BUTTON_DOWN]) {
            if (!actionHeld[3])
                actionHeld[3] = true;
        } else
            actionHeld[3] = false;

        // interact fires once per press. The return ends the method, since nothing follows this
        // block.
        if (keyHeld[BUTTON_FIRE]) {
            if (actionHeld[4])
                return;

            player.interact();
            actionHeld[4] = true;
        } else
            actionHeld[4] = false;
    }

    /**
     * Painted last in a frame to black out everything outside the view. It only runs when the
     * canvas is larger than the view, that is when an offset is non-zero.
     */
    private void drawLetterbox(Graphics graphics) {
        if (getWidth() > viewWidth || getHeight() > viewHeight) {
            // clear the background on the top, bottom and left and right
            int right = offsetX + viewWidth;
            int bottom = offsetY + viewHeight;
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, offsetX, getHeight());
            graphics.fillRect(right, 0, getWidth(), getHeight());
            graphics.fillRect(offsetX, 0, right, offsetY);
            graphics.fillRect(offsetX, bottom, right, getHeight());
        }
    }

    /**
     * Checks entity against every other live entity of a different type. Only two kinds of source
     * entity act. The player gets hits, pickups and the level exit. A projectile type 3 of owner 0
     * (the player's) damages enemies. Every other pairing is ignored.
     */
    private void resolveCollision(Entity entity) {
        Enumeration enumeration = entities.elements();
        while (enumeration.hasMoreElements()) {
            Entity other = (Entity) enumeration.nextElement();
            // Same-kind pairs are skipped, so the player never tests itself and projectiles never
            // hit each other.
            if (entity.getKind() == other.getKind())
                continue;
            else if (!other.isVisible())
                continue;
            else if (!entity.collidesWith(other))
                continue;
            else if (entity.getKind() == TYPE_PLAYER) {
                if (other.getKind() == 3) {
                    // A projectile of type 3 hurts the player only when an enemy fired it. With owner
                    // 0 it is the player's own and hurts enemies instead, as handled below.
                    if (((ProjectileSprite) other).getOwner() != TYPE_PLAYER) {
                        ((Player2) entity).die(explosionImage);
                        other.setVisible(false);
                        other.setEnabled(false);
                    }
                } else if (other.getKind() == 6) {
                    // An enemy or trap that is already dying no longer hurts the player.
                    if (!((ChaserSprite) other).isDying())
                        ((Player2) entity).die(explosionImage);
                } else if (other.getKind() == 7) {
                    if (!((MediumEnemy) other).isDying())
                        ((Player2) entity).die(explosionImage);
                } else if (other.getKind() == 8) {
                    if (!((PatrolSprite) other).isDying())
                        ((Player2) entity).die(explosionImage);
                } else if (other.getKind() == 9) {
                    if (!((Walker) other).isDying())
                        ((Player2) entity).die(explosionImage);
                } else if (other.getKind() == 5) {
                    if (!((Trap) other).isDying())
                        ((Player2) entity).die(explosionImage);
                } else if (other.getKind() == 1)
                    showLevelComplete();
                else if (other.getKind() == 4) {
                    // Hiding and disabling the pickup first means renderGame drops it next frame
                    // and it cannot be collected twice.
                    other.setVisible(false);
                    other.setEnabled(false);
                    // A bubble shot pickup sets bubbleMode on the player. Any other pickup adds one
                    // health. The pickup is removed either way.
                    if (((WalkerSprite) other).isBubbleShot()) {
                        ((Player2) entity).bubbleMode = 1;
                    } else
                        healthBar.setValue(healthBar.getValue() + 1);
                }
            } else if (entity.getKind() == 3 && ((ProjectileSprite) entity).getOwner() == TYPE_PLAYER) {
                // Each hit subtracts the projectile's damage. The enemy starts dying once
                // the value reaches zero or less. Score rises by 1, 2, 5 or 10 by enemy type. The
                // projectile is spent even when the enemy survives.
                if (other.getKind() == 6) {
                    ((ChaserSprite) other).health -= ((ProjectileSprite) entity).damage;
                    if (((ChaserSprite) other).health <= 0) {
                        ((ChaserSprite) other).die(explosionImage);
                        // The score is awarded only on the hit that brings health to zero or
                        // below, not on earlier hits.
                        score++;
                    }
                    entity.setVisible(false);
                    entity.setEnabled(false);
                } else if (other.getKind() == 7) {
                    ((MediumEnemy) other).health -= ((ProjectileSprite) entity).damage;
                    if (((MediumEnemy) other).health <= 0) {
                        ((MediumEnemy) other).die(explosionImage);
                        score += 2;
                    }
                    entity.setVisible(false);
                    entity.setEnabled(false);
                } else if (other.getKind() == 8) {
                    ((PatrolSprite) other).health -= ((ProjectileSprite) entity).damage;
                    if (((PatrolSprite) other).health <= 0) {
                        ((PatrolSprite) other).die(explosionImage);
                        score += 5;
                    }
                    entity.setVisible(false);
                    entity.setEnabled(false);
                } else if (other.getKind() == 9) {
                    ((Walker) other).health -= ((ProjectileSprite) entity).damage;
                    if (((Walker) other).health <= 0) {
                        ((Walker) other).die(explosionImage);
                        score += 10;
                    }
                    entity.setVisible(false);
                    entity.setEnabled(false);
                }
            }
        }
    }

    /**
     * Places the camera 20 px behind the player horizontally, or keeps the player near the right
     * edge when facing left. The player is centred vertically. The result is clamped to [0, map size -
     * view].
     */
    private void updateCamera() {
        com.obnezo.javamappy.Layer theMap = mapLayer.getLayer();

        // With a 640 px wide map and a 176 px view, cameraX is clamped to at most 464.
        int maxX = theMap.getMapHeader().getMapPixelWidth() - viewWidth;
        int maxY = theMap.getMapHeader().getMapPixelHeight() - viewHeight;

        // With a 176 px view, a 32 px frame and the player at x = 300, facing right gives 280, and
        // facing left gives 300 - 124 = 176.
        int cameraX = player.getPosX() - 20;
        if (player.isFacingLeft())
            cameraX = player.getPosX() - (viewWidth - player.getFrameWidth() - 20);
        // With a 208 px view, a 47 px frame and the player at y = 200, cameraY is 200 - (161 / 2)
        // = 120.
        int cameraY = player.getPosY() - (viewHeight - player.getFrameHeight()) / 2;

        if (cameraX <= 0)
            cameraX = 0;
        else if (cameraX >= maxX)
            cameraX = maxX;

        if (cameraY <= 0)
            cameraY = 0;
        else if (cameraY >= maxY)
            cameraY = maxY;

        // The camera is applied before the layers are drawn, so the map and the sprites use the
        // same scroll this frame.
        mapViewer.setPixelX(cameraX);
        mapViewer.setPixelY(cameraY);
    }

    /**
     * Synchronized on the canvas, the same monitor as start, stop and the frame wait in run.
     */
    private synchronized void renderGame(Graphics graphics) {

        // Any frame in STATE_GAME where the player is no longer visible ends the attempt. With no
        // health left it is game over, otherwise the level is reloaded through resumeGame.
        if (state == STATE_GAME && !paused && !player.isVisible()) {
            if (healthBar.getValue() <= 0)
                showGameOver();
            else
                resumeGame();
        }

        // The player and the camera update before any drawing, so the map and all sprites use the
        // player's new position.
        if (state == STATE_GAME && !paused) {
            player.update(frameDelta);
            updateCamera();

            mapViewer.updateAnimBlocks();
        }

        // The map layers draw before the entities, so sprites appear on top of the map.
        mapLayer.drawBackground(graphics, false);
        mapLayer.drawForeground(graphics, 1);

        // check collisions, update and draw all entities except the player
        for (int i = 0; i < entities.size(); i++) {
            Entity entity;
            entity = (Entity) entities.elementAt(i);
            // Only non-player entities are removed once they stop being alive. The player stays in
            // the list so collisions against it keep running. The next entity moves down into the
            // removed one's index, so the index steps back to read it.
            if (entity.getKind() != TYPE_PLAYER && !entity.isVisible())
                entities.removeElementAt(i--);
            else {
                // Every enabled entity, the player included, runs its collision checks before its
                // own update this frame.
                if (entity.isEnabled())
                    resolveCollision(entity);
                if (entity.getKind() != TYPE_PLAYER) {
                    // Non-player entities keep being drawn while paused or on the end screens, but
                    // they only move during active play.
                    if (state == STATE_GAME && !paused)
                        entity.update(frameDelta);

                    if (entity.isEnabled())
                        entity.draw(graphics);
                }
            }
        }

        // The player is drawn after the loop, so it appears above every other entity, even in
        // frames where it was not updated.
        player.draw(graphics);

        healthBar.draw(graphics);

        // The level text sits at the bottom left and the score is right-aligned at the bottom
        // right, both 4 px above the bottom of the view.
        drawShadowText(graphics, Strings.getText(9) + ": " + level, smallFont, offsetX + 6, offsetY + viewHeight - 4 - smallFont.getHeight());
        drawShadowTextRight(graphics, Strings.getText(28) + ": " + score, smallFont, offsetX + viewWidth - 6, offsetY + viewHeight - 4 - smallFont.getHeight());

        if (paused)
            drawBlinkingText(graphics, Strings.getText(24), titleFont);

        // The letterbox is drawn last so it also covers any sprite that extends past the edges of
        // the view.
        drawLetterbox(graphics);
    }

    /**
     * Reached from the back key, the score, controls and credits screens, and after game over.
     * Each call switches back to the menu track and resets the menu selection.
     */
    public final void showMenu() {
        mainMenu.firstSelectable = levelPending;
        mainMenu.resetSelection();

        keyLatched[BUTTON_FIRE] = false;
        // Refreshes the music entry so its label matches the stored setting.
        mainMenuItems[2] = settings.musicEnabled ?
                Strings.getText(29) : Strings.getText(30);

        music.play("menu.mid");
        if (settings.musicEnabled)
            music.start(true);

        state = STATE_MAIN_MENU;
    }

    /**
     * The options menu always sets firstSelectable to true, unlike the main menu, where it follows
     * levelPending.
     */
    private void showOptions() {
        optionsMenu.firstSelectable = true;
        optionsMenu.resetSelection();

        keyLatched[BUTTON_FIRE] = false;
        state = STATE_OPTIONS_MENU;
    }

    /**
     * For MENU_MAIN, commandIndex is the position in mainMenuItems. Any other menu id is handled
     * as the options menu.
     */
    public final void handleMenuAction(int menu, int commandIndex) {
        if (menu == MENU_MAIN) {
            switch (commandIndex) {
                case 0:
                    music.play("bkgm.mid");
                    if (settings.musicEnabled)
                        music.start(true);
                    // Returns to the screen recorded when the back key opened the menu, with the
                    // game track restarted.
                    state = previousState;
                    break;
                case 1:
                    // Once progress has been saved (settings.savedGame > 0), New Game opens the
                    // options menu of restart or continue. Otherwise level 1 starts directly.
                    if (settings.savedGame > 0)
                        showOptions();
                    else
                        startLevel(1);

                    break;
                case 2:
                    // The toggle is saved at once, and the music starts or stops to match it
                    // without waiting for the next menu visit.
                    settings.musicEnabled = !settings.musicEnabled;
                    settings.saveRecords();
                    if (settings.musicEnabled) {
                        mainMenuItems[2] = Strings.getText(29);
                        music.start(true);
                    } else {
                        mainMenuItems[2] = Strings.getText(30);
                        music.stop();
                    }
                    break;
                case 3:
                    showScoreScreen();
                    break;
                case 4:
                    showControls();
                    break;
                case 5:
                    AlertDialog.showAlert(display);
                    break;
                case 6:
                    showCreditsScroll();
                    break;
                case 7:
                    // Only sets the flag. The run loop sees it on its next test, closes the music
                    // and exits the midlet.
                    midlet.quitting = true;
                    break;
                default:
                    break;
            }
        } else {
            switch (commandIndex) {
                case 0:
                    showMenu();
                    break;
                case 1:
                    startLevel(1);
                    break;
                case 2:
                    loadSettings();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * startLevel runs first because it resets score for level 1 and health to 3. The saved score,
     * health and bubbleMode are applied afterwards so they are not overwritten.
     */
    private void loadSettings() {
        startLevel(settings.level);
        score = settings.score;
        healthBar.setValue(settings.health);
        player.bubbleMode = settings.bubbleMode;
    }

    public final void commandAction(Command command, Displayable displayable) {

    }

    /**
     * getGameAction returns 0 when a key has no game action. Only then are the number keys checked
     * directly. Star and hash are tested afterwards, whatever the game action was.
     */
    public final void keyPressed(int keyCode) {

        switch (getGameAction(keyCode)) {
            case 0:
                switch (keyCode) {
                    case GameCanvas.KEY_NUM2:
                        keyHeld[BUTTON_UP] = true;
                        keyLatched[BUTTON_UP] = false;
                        break;
                    case GameCanvas.KEY_NUM4:
                        keyHeld[BUTTON_LEFT] = true;
                        keyLatched[BUTTON_LEFT] = false;
                        break;
                    case GameCanvas.KEY_NUM5:
                        keyHeld[BUTTON_FIRE] = true;
                        keyLatched[BUTTON_FIRE] = false;
                        break;
                    case GameCanvas.KEY_NUM6:
                        keyHeld[BUTTON_RIGHT] = true;
                        keyLatched[BUTTON_RIGHT] = false;
                        break;
                    case GameCanvas.KEY_NUM8:
                        keyHeld[BUTTON_DOWN] = true;
                        keyLatched[BUTTON_DOWN] = false;
                        break;
                    default:
                        break;
                }
                break;
            case GameCanvas.UP:
                keyHeld[BUTTON_UP] = true;
                keyLatched[BUTTON_UP] = false;
                break;
            case GameCanvas.LEFT:
                keyHeld[BUTTON_LEFT] = true;
                keyLatched[BUTTON_LEFT] = false;
                break;
            case GameCanvas.RIGHT:
                keyHeld[BUTTON_RIGHT] = true;
                keyLatched[BUTTON_RIGHT] = false;
                break;
            case GameCanvas.DOWN:
                keyHeld[BUTTON_DOWN] = true;
                keyLatched[BUTTON_DOWN] = false;
                break;
            case GameCanvas.FIRE:
                keyHeld[BUTTON_FIRE] = true;
                keyLatched[BUTTON_FIRE] = false;
                break;
            default:
                break;
        }

        // Star opens the menu and hash toggles pause, both through handleInput.
        if (keyCode == '*') {
            keyHeld[BUTTON_BACK] = true;
            keyLatched[BUTTON_BACK] = false;
        } else if (keyCode == '#') {
            keyHeld[BUTTON_PAUSE] = true;
            keyLatched[BUTTON_PAUSE] = false;
        }
    }

    /**
     * Mirrors keyPressed: each release clears the held flag and sets the latch that menu screens
     * consume.
     */
    public final void keyReleased(int keyCode) {
        switch (getGameAction(keyCode)) {
            case 0:
                switch (keyCode) {
                    case GameCanvas.KEY_NUM2:
                        keyHeld[BUTTON_UP] = false;
                        keyLatched[BUTTON_UP] = true;
                        break;
                    case GameCanvas.KEY_NUM4:
                        keyHeld[BUTTON_LEFT] = false;
                        keyLatched[BUTTON_LEFT] = true;
                        break;
                    case GameCanvas.KEY_NUM5:
                        keyHeld[BUTTON_FIRE] = false;
                        keyLatched[BUTTON_FIRE] = true;
                        break;
                    case GameCanvas.KEY_NUM6:
                        keyHeld[BUTTON_RIGHT] = false;
                        keyLatched[BUTTON_RIGHT] = true;
                        break;
                    case GameCanvas.KEY_NUM8:
                        keyHeld[BUTTON_DOWN] = false;
                        keyLatched[BUTTON_DOWN] = true;
                        break;
                    default:
                        break;
                }
                break;
            case GameCanvas.UP:
                keyHeld[BUTTON_UP] = false;
                keyLatched[BUTTON_UP] = true;
                break;
            case GameCanvas.LEFT:
                keyHeld[BUTTON_LEFT] = false;
                keyLatched[BUTTON_LEFT] = true;
                break;
            case GameCanvas.RIGHT:
                keyHeld[BUTTON_RIGHT] = false;
                keyLatched[BUTTON_RIGHT] = true;
                break;
            case GameCanvas.DOWN:
                keyHeld[BUTTON_DOWN] = false;
                keyLatched[BUTTON_DOWN] = true;
                break;
            case GameCanvas.FIRE:
                keyHeld[BUTTON_FIRE] = false;
                keyLatched[BUTTON_FIRE] = true;
                break;
            default:
                break;
        }

        if (keyCode == '*') {
            keyHeld[BUTTON_BACK] = false;
            keyLatched[BUTTON_BACK] = true;
        } else if (keyCode == '#') {
            keyHeld[BUTTON_PAUSE] = false;
            keyLatched[BUTTON_PAUSE] = true;
        }
    }

    /**
     * Tiles the menu background the same way as drawTitleScreen, then animates the corner sprites.
     * Those sprites advance only on screens that call this method.
     */
    private void drawBackground(Graphics graphics) {
        int tileX = viewWidth / tileWidth;
        int tileY = viewHeight / tileHeight;
        int i, j;
        for (i = 0; i <= tileX; ++i) {
            for (j = 0; j <= tileY; ++j) {
                drawImageClipped(graphics, i * tileWidth, j * tileHeight, tileWidth, tileHeight, menuBackground, 0, 0);
            }
        }

        for (i = 0; i < cornerSprites.length; ++i) {
            cornerSprites[i].update(frameDelta);
            cornerSprites[i].draw(graphics);
        }

    }

    /**
     * Clips to one tile, so only the top-left tile-sized part of the image shows. The clip is
     * reset to the full canvas so later drawing is not cut off.
     */
    private void drawImageClipped(Graphics graphics, int x, int y, int width, int height, Image image, int viewOffsetX, int viewOffsetY) {
        graphics.setClip(x, y, width, height);
        graphics.drawImage(image, x - viewOffsetX, y - viewOffsetY, Graphics.LEFT | Graphics.TOP);
        graphics.setClip(0, 0, getWidth(), getHeight());
    }

    /**
     * Converts pixel coordinates into a block lookup. With 32 px tiles, point (70, 40) reads block
     * (2, 1).
     */
    final com.obnezo.javamappy.LayerState getTileAt(com.obnezo.javamappy.Layer map, int x, int y) {
        return map.getBlock(toTileX(x), toTileY(y));
    }
}
