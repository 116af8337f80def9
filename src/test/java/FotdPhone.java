import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Starts FearOfTheDarkMIDlet in MicroEmulator (memory record store) and plays it with keys.
 */
final class FotdPhone {
    /**
     * These mirror the values of GameScreen's private state field, which state() reads. The two
     * must change together.
     */
    static final int TITLE = 3, MAIN_MENU = 4, OPTIONS_MENU = 5, LEVEL_INTRO = 6, GAME = 7, GAME_OVER = 8,
            LEVEL_COMPLETE = 9, CONTROLS = 10, CREDITS = 11, SCORE_SCREEN = 12;

    static GameScreen start() throws Exception {
        // With the system class loader, the running MIDlet and its fields are the same classes the
        // tests cast to.
        Headless.main(new String[] {"--usesystemclassloader", "FearOfTheDarkMIDlet"});
        return game();
    }

    /** Starts the MIDlet again in the same emulator, which keeps its record stores. */
    static GameScreen restart() throws Exception {
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        return game();
    }

    static FearOfTheDarkMIDlet midlet() {
        return (FearOfTheDarkMIDlet) MIDletBridge.getCurrentMIDlet();
    }

    static GameScreen game() throws Exception {
        return (GameScreen) get(midlet(), "game");
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /**
     * getDeclaredField sees only fields declared in the object's own class, not inherited ones.
     * setAccessible opens private ones.
     */
    static Object get(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static void set(Object o, String name, Object value) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    static int state(GameScreen game) throws Exception {
        return ((Integer) get(game, "state")).intValue();
    }

    /**
     * Polls every 20 ms, then checks once more after the deadline, so a state reached at the last
     * moment still passes.
     */
    static void waitFor(GameScreen game, int state, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (state(game) != state && System.currentTimeMillis() < end)
            Thread.sleep(20);
        if (state(game) != state)
            throw new AssertionError("state " + state(game) + ", expected " + state);
    }

    static void down(char key) {
        display().keyPressed(key);
    }

    /**
     * The pauses give the game loop, on its own thread, time to see each press and each release.
     */
    static void up(char key) throws InterruptedException {
        display().keyReleased(key);
        Thread.sleep(80);
    }

    /** Presses and releases a key: '2' up, '4' left, '5' fire, '6' right, '8' down, '*', '#'. */
    static void press(char key) throws InterruptedException {
        down(key);
        Thread.sleep(80);
        up(key);
    }

    static void hold(char key, long millis) throws InterruptedException {
        down(key);
        Thread.sleep(millis);
        up(key);
    }

    /** Chooses the first command of the current screen, as its soft key does. */
    static void command() throws InterruptedException {
        // The current screen must have at least one command.
        Displayable current = display().getCurrent();
        Vector commands = display().getCurrentUI().getCommandsUI();
        display().commandAction(((CommandUI) commands.elementAt(0)).getCommand(), current);
        Thread.sleep(100);
    }

    /** Moves a menu down to an item and chooses it with fire. */
    static void choose(MenuList menu, int item) throws InterruptedException {
        // Only moves down, so item must be reachable that way or this never returns.
        while (menu.selected != item)
            press('8');
        press('5');
    }

    /** From the start to the main menu: splash, "Presents", title, fire, name form, OK. */
    static GameScreen toMenu() throws Exception {
        GameScreen game = start();
        waitFor(game, TITLE, 10000);
        press('5');
        // Waits with no time limit for the name form.
        while (!(display().getCurrent() instanceof PlayerNameForm))
            Thread.sleep(20);
        command();
        waitFor(game, MAIN_MENU, 2000);
        return game;
    }

    /** Ends the game loop, which destroys the MIDlet, and waits for the emulator's launcher. */
    static void quit() throws InterruptedException {
        // Does nothing when no game runs, so it can sit in a finally block even after a failed
        // start.
        Object midlet = MIDletBridge.getCurrentMIDlet();
        if (!(midlet instanceof FearOfTheDarkMIDlet))
            return;
        ((FearOfTheDarkMIDlet) midlet).quitting = true;
        // Waits at most 100 x 20 ms, which is 2 seconds, for the MIDlet to go.
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == midlet; i++)
            Thread.sleep(20);
    }
}
