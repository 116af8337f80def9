/*
 * Plays each job of the game end to end in MicroEmulator through FotdPhone: a test starts the
 * MIDlet, drives it with key presses and soft-key commands, waits for GameScreen to reach named
 * states, and reads private fields by reflection to check the outcome. Each test leaves a game
 * MIDlet running, so the After hook ends it before the next test starts. Awaited states use
 * bounded polling through waitFor, while plain sleeps cover short reactions such as a screen
 * switch or a toggle.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Each job of the game, played in MicroEmulator with keys as a player would.
 */
public class FearOfTheDarkJobsTest {

    /**
     * Runs after each test, passing or failing, so a game left running does not take the next
     * test's keys; quit returns at once when the current MIDlet is not the game.
     */
    @After
    public void quit() throws InterruptedException {
        FotdPhone.quit();
    }

    @Test
    public void startShowsTitleNameFormAndMenu() throws Exception {
        // start returns the GameScreen while the opening screens still run, hence the long wait
        // for TITLE.
        GameScreen game = FotdPhone.start();
        FotdPhone.waitFor(game, FotdPhone.TITLE, 10000);
        FotdPhone.press('5');
        Thread.sleep(300);
        // The cast fails if fire on the title has not switched the display to the name form within
        // the sleep.
        PlayerNameForm form = (PlayerNameForm) FotdPhone.display().getCurrent();
        // Accepts the form with no letters typed, so the name read afterwards must be "Player".
        FotdPhone.command();
        FotdPhone.waitFor(game, FotdPhone.MAIN_MENU, 2000);
        assertSame(game, FotdPhone.display().getCurrent());
        assertEquals("Player", form.getPlayerName());
    }

    @Test
    public void mainMenuChoices() throws Exception {
        GameScreen game = FotdPhone.toMenu();
        MenuList menu = (MenuList) FotdPhone.get(game, "mainMenu");
        // With no game under way the first item is not selectable, and one press of '2' (up) puts
        // the selection on 7, the last item; choose then presses down from there, wrapping round
        // to reach item 2.
        assertFalse(menu.firstSelectable);
        FotdPhone.press('2');
        assertEquals(7, menu.selected);
        // Item 2 toggles the music, and the menu label is what shows the new setting.
        FotdPhone.choose(menu, 2);
        assertEquals("Music Off", ((String[]) FotdPhone.get(game, "mainMenuItems"))[2]);
        // Items 3, 4 and 6 open screens that fire closes again; each waitFor makes sure the screen
        // was reached before fire is pressed.
        FotdPhone.choose(menu, 3);
        FotdPhone.waitFor(game, FotdPhone.SCORE_SCREEN, 1000);
        FotdPhone.press('5');
        FotdPhone.choose(menu, 4);
        FotdPhone.waitFor(game, FotdPhone.CONTROLS, 1000);
        FotdPhone.press('5');
        // Item 5 shows an Alert rather than a game state, so a fixed sleep is used and the alert
        // is dismissed through its command.
        FotdPhone.choose(menu, 5);
        Thread.sleep(300);
        assertTrue(FotdPhone.display().getCurrent() instanceof Alert);
        FotdPhone.command();
        assertSame(game, FotdPhone.display().getCurrent());
        FotdPhone.choose(menu, 6);
        FotdPhone.waitFor(game, FotdPhone.CREDITS, 1000);
        FotdPhone.press('5');
        // Item 7 leaves the game, so after the sleep the emulator's current MIDlet is no longer
        // FearOfTheDarkMIDlet.
        FotdPhone.choose(menu, 7);
        Thread.sleep(500);
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof FearOfTheDarkMIDlet);
        // the music choice survives a restart
        game = FotdPhone.restart();
        FotdPhone.waitFor(game, FotdPhone.TITLE, 10000);
        FotdPhone.press('5');
        Thread.sleep(300);
        // Accepts the name form as toMenu does; the label is read straight from the menu items.
        FotdPhone.command();
        assertEquals("Music Off", ((String[]) FotdPhone.get(game, "mainMenuItems"))[2]);
    }

    @Test
    public void newGamePlayedToGameOver() throws Exception {
        GameScreen game = FotdPhone.toMenu();
        // From the main menu with no game under way, fire starts a new game through the level
        // intro.
        FotdPhone.press('5');
        FotdPhone.waitFor(game, FotdPhone.LEVEL_INTRO, 1000);
        FotdPhone.waitFor(game, FotdPhone.GAME, 4000);
        Player2 player = (Player2) FotdPhone.get(game, "player");
        // The start position is the reference for both the walk check and the float check below.
        int x = player.getPosX(), y = player.getPosY();
        FotdPhone.hold('6', 300);
        assertTrue(player.getPosX() > x);
        // float up and come down on the floor again
        FotdPhone.down('2');
        int top = y;
        // Keeps the smallest y seen over about half a second while '2' is held, since screen y
        // shrinks upward.
        for (int i = 0; i < 25; i++, Thread.sleep(20))
            top = Math.min(top, player.getPosY());
        FotdPhone.up('2');
        assertTrue(top < y);
        // landed: the float is over, the player stands within one fall step of the floor
        assertEquals(0, player.getState());
        assertTrue(y - player.getPosY() < 8);
        // three sword blows kill the chaser walking ahead
        FotdPhone.press('5');
        FotdPhone.press('5');
        FotdPhone.press('5');
        // The second of sleep gives the game loop time to count the kill; the score must go from 0
        // to 1.
        Thread.sleep(1000);
        assertEquals(1, game.score);
        // pause, back to the menu and resume
        FotdPhone.press('#');
        assertTrue(((Boolean) FotdPhone.get(game, "paused")).booleanValue());
        FotdPhone.press('#');
        FotdPhone.press('*');
        FotdPhone.waitFor(game, FotdPhone.MAIN_MENU, 1000);
        MenuList menu = (MenuList) FotdPhone.get(game, "mainMenu");
        // With a game under way the first item becomes selectable, and choosing it returns to
        // GAME.
        assertTrue(menu.firstSelectable);
        FotdPhone.choose(menu, 0);
        FotdPhone.waitFor(game, FotdPhone.GAME, 1000);
        // walking left onto the deadly floor costs a life each time and restarts the level
        FotdPhone.down('4');
        // Waits for the first life lost, health falling from 3, then checks the level restarted
        // with the player visible and still in GAME.
        while (game.healthBar.getValue() == 3)
            Thread.sleep(20);
        Thread.sleep(100);
        assertEquals(FotdPhone.GAME, FotdPhone.state(game));
        assertTrue(player.isVisible());
        // '4' stays held, so the player keeps walking onto the floor after each restart until the
        // lives run out.
        FotdPhone.waitFor(game, FotdPhone.GAME_OVER, 8000);
        FotdPhone.up('4');
        FotdPhone.waitFor(game, FotdPhone.SCORE_SCREEN, 4000);
        // Index 0 means the player's score heads the high score table after the game over.
        assertEquals(0, ((HighScoreTable) FotdPhone.get(game, "scoreScreen")).findPlayerIndex());
    }

    @Test
    public void continueSavedGameThroughTheLastLevel() throws Exception {
        GameScreen game = FotdPhone.toMenu();
        // progress saved on leaving level 8: score 5, health 2, bubble shot
        game.settings.level = 9;
        game.settings.score = 5;
        game.settings.health = 2;
        game.settings.bubbleMode = 1;
        game.settings.savedGame = 1;
        game.settings.saveRecords();
        // With savedGame set, fire on the main menu opens OPTIONS_MENU instead of starting a game,
        // and its item 2 resumes the stored progress.
        FotdPhone.press('5');
        FotdPhone.waitFor(game, FotdPhone.OPTIONS_MENU, 1000);
        FotdPhone.choose((MenuList) FotdPhone.get(game, "optionsMenu"), 2);
        FotdPhone.waitFor(game, FotdPhone.GAME, 4000);
        Player2 player = (Player2) FotdPhone.get(game, "player");
        // Every stored value must come back: level 9, score 5, health 2 and bubble mode 1.
        assertEquals(9, ((Integer) FotdPhone.get(game, "level")).intValue());
        assertEquals(5, game.score);
        assertEquals(2, game.healthBar.getValue());
        assertEquals(1, player.bubbleMode);
        // the exit tile ends level 9 and saves level 10
        FotdPhone.down('6');
        FotdPhone.waitFor(game, FotdPhone.LEVEL_COMPLETE, 3000);
        FotdPhone.up('6');
        // A new SettingsStore reads the record store, so this proves level 10 was written and not
        // only set in memory.
        assertEquals(10, new SettingsStore().level);
        FotdPhone.waitFor(game, FotdPhone.LEVEL_INTRO, 4000);
        FotdPhone.waitFor(game, FotdPhone.GAME, 4000);
        // the princess ends level 10, then the credits roll
        FotdPhone.down('6');
        FotdPhone.waitFor(game, FotdPhone.LEVEL_COMPLETE, 3000);
        FotdPhone.up('6');
        // No LEVEL_INTRO follows level 10; the game goes straight to CREDITS.
        FotdPhone.waitFor(game, FotdPhone.CREDITS, 4000);
    }
}
