/*
 * Checks the rules under the jobs one at a time: a hand-built tile layer for the collision
 * lookups, a running game for contacts with the player and for saving level progress, and the high
 * score table and settings store against the emulator's record stores. Tests that start the game
 * end it in a finally block with FotdPhone.quit, as this class has no After hook; the others need
 * only the idle emulator from Emulator.start. The last test swaps the emulator's record store
 * manager for one that throws on every call and puts the real one back afterwards.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;

import com.obnezo.javamappy.Layer;
import com.obnezo.javamappy.LayerState;
import com.obnezo.javamappy.MapHeader;
import com.obnezo.javamappy.test.Emulator;

/**
 * The rules the jobs rest on: tile collisions, what touches the player, level progress, high
 * scores and settings.
 */
public class FearOfTheDarkRulesTest {

    /**
     * Sets switches 20, 24, 36 and 40 from bits 1, 2, 4 and 8; as the blocks below use them, 20
     * and 24 are the top corners, 36 and 40 the bottom ones, with 20 and 36 on the left.
     */
    private static LayerState block(int flags) {
        LayerState block = new LayerState();
        block.setSwitch(20, (flags & 1) != 0);
        block.setSwitch(24, (flags & 2) != 0);
        block.setSwitch(36, (flags & 4) != 0);
        block.setSwitch(40, (flags & 8) != 0);
        return block;
    }

    @Test
    public void layerCollisionsReadTheBlocksCorners() {
        // 32 px blocks: 1 solid on top, 2 solid below, 3 solid on its right side, 4 on its left
        short[][] data = { { 0, 2, 0 }, { 3, 0, 4 }, { 0, 1, 0 } };
        // Block 0 is empty and blocks 1 to 4 carry the corners that the comment above names for
        // them.
        LayerState[] blocks = { block(0), block(1 | 2), block(4 | 8), block(2 | 8), block(1 | 4) };
        Layer layer = new Layer(new MapHeader(3, 3, 32, 32, 16, 0, 32, 32, 0, 0, false), data, blocks, null);
        // Each lookup is asserted once as a hit and once just out of reach; a hit returns the row
        // or column that holds the matching block (row 2 for block 1, row 0 for block 2, column 0
        // for block 3, column 2 for block 4), and a miss returns -1.
        assertEquals(2, layer.findFloor(40, 40, 16, 30));
        assertEquals(-1, layer.findFloor(40, 30, 16, 30));
        assertEquals(0, layer.findCeiling(40, 30, 16, 20));
        assertEquals(-1, layer.findCeiling(40, 32, 16, 20));
        assertEquals(0, layer.findLeftWall(30, 40, 20, 16));
        assertEquals(-1, layer.findLeftWall(32, 40, 20, 16));
        assertEquals(2, layer.findRightWall(45, 40, 20, 16));
        assertEquals(-1, layer.findRightWall(43, 40, 20, 16));
        // A second coordinate of 70 lies in row 2 (64 to 95), where column 2 is empty, so the
        // lookup misses even at x 45.
        assertEquals(-1, layer.findRightWall(45, 70, 20, 16));
    }

    @Test
    public void pickupsAndShotsTouchingThePlayer() throws Exception {
        GameScreen game = FotdPhone.toMenu();
        try {
            FotdPhone.press('5');
            FotdPhone.waitFor(game, FotdPhone.GAME, 5000);
            Player2 player = (Player2) FotdPhone.get(game, "player");
            // Three entities are put 8 pixels into the player: the walker set to column 2 raises
            // health from 3 to 4, the one left at its default column gives bubble mode 1, and the
            // projectile with no owner set does no harm.
            WalkerSprite health = new WalkerSprite(game, game.goodiesImage);
            health.setColumn(2);
            WalkerSprite bubble = new WalkerSprite(game, game.goodiesImage);
            ProjectileSprite own = new ProjectileSprite(game, game.bulletImage);
            Entity[] touching = { health, bubble, own };
            for (int i = 0; i < touching.length; i++) {
                touching[i].setPosition(player.getPosX() + 8, player.getPosY() + 8);
                game.entities.addElement(touching[i]);
            }
            // 200 ms lets the game loop run its contact checks on the added entities.
            Thread.sleep(200);
            assertEquals(4, game.healthBar.getValue());
            assertEquals(1, player.bubbleMode);
            assertFalse(game.entities.contains(health) || game.entities.contains(bubble));
            assertFalse(player.isDying());
            ProjectileSprite enemyShot = new ProjectileSprite(game, game.bulletImage);
            // With owner set to 8 the same contact starts the player's death.
            enemyShot.setOwner(8);
            enemyShot.setPosition(player.getPosX() + 8, player.getPosY() + 8);
            game.entities.addElement(enemyShot);
            Thread.sleep(200);
            assertTrue(player.isDying());
        } finally {
            // Ends the game even when an assertion fails, so no MIDlet is left running for the
            // next test.
            FotdPhone.quit();
        }
    }

    @Test
    public void levelProgressIsSavedOnlyBeyondTheStoredLevelAndBeforeTheLast() throws Exception {
        GameScreen game = FotdPhone.toMenu();
        try {
            game.score = 7;
            // Traced through showLevelComplete: leaving level 3 with 6 stored keeps 6 and score 0;
            // leaving level 6 with 6 stored saves 7 and the game's score 7; leaving level 10, the
            // last, keeps the stored 1 and score 0.
            int[][] cases = { { 3, 6, 6 }, { 6, 6, 7 }, { 10, 1, 1 } }; // level, stored, stored after
            for (int i = 0; i < cases.length; i++) {
                // state and level are set by reflection so each case starts in GAME at its own
                // level.
                FotdPhone.set(game, "state", Integer.valueOf(FotdPhone.GAME));
                FotdPhone.set(game, "level", Integer.valueOf(cases[i][0]));
                // The stored values are reset and saved each round, so no case sees what the one
                // before it wrote.
                game.settings.level = cases[i][1];
                game.settings.score = 0;
                game.settings.saveRecords();
                game.showLevelComplete();
                // A new SettingsStore reads the record store back, so the check covers what was
                // written.
                SettingsStore saved = new SettingsStore();
                assertEquals(cases[i][2], saved.level);
                assertEquals(i == 1 ? 7 : 0, saved.score);
            }
        } finally {
            FotdPhone.quit();
        }
    }

    /**
     * A store that does not exist yet throws, and a missing store is the wanted state, so the
     * exception is dropped.
     */
    private static void delete(String store) {
        try {
            RecordStore.deleteRecordStore(store);
        } catch (RecordStoreException absent) {
        }
    }

    @Test
    public void highScoresKeepTheBestPerPlayerInOrderAndAreSaved() throws Exception {
        Emulator.start();
        delete("fotd.hsc");
        // The form only carries the player's name, which is set by reflection before each
        // submission.
        PlayerNameForm form = new PlayerNameForm(Display.getDisplay(MIDletBridge.getCurrentMIDlet()), null);
        HighScoreTable table = new HighScoreTable(form, 176, 208, null);
        // ann, Ann and ANN differ only in case and count as one player, so of 5, 3 and 7 only the
        // best, 7 under the last spelling ANN, is kept; cy's 0 does not displace the Noname 0 in
        // third place.
        String[] names = { "ann", "bob", "Ann", "cy", "ANN" };
        int[] scores = { 5, 9, 3, 0, 7 };
        for (int i = 0; i < names.length; i++) {
            FotdPhone.set(form, "playerName", names[i]);
            table.submitScore(scores[i]);
        }
        // The scores are saved and read back through a second table, so the order checked is the
        // one in the record store, with 6 entries in all.
        table.saveScores();
        Vector loaded = (Vector) FotdPhone.get(new HighScoreTable(form, 176, 208, null), "scores");
        assertEquals(6, loaded.size());
        String[] expected = { "bob 9", "ANN 7", "Noname 0" };
        for (int i = 0; i < expected.length; i++) {
            ScoreEntry entry = (ScoreEntry) loaded.elementAt(i);
            assertEquals(expected[i], entry.text + " " + entry.value);
        }
    }

    @Test
    public void settingsStartAtDefaultsAndKeepWhatWasSaved() throws Exception {
        Emulator.start();
        // Deleting fotd.ini makes the store start from its defaults: music on and level 1.
        delete("fotd.ini");
        SettingsStore settings = new SettingsStore();
        assertTrue(settings.musicEnabled);
        assertEquals(1, settings.level);
        settings.musicEnabled = false;
        settings.level = 4;
        settings.health = 2;
        settings.saveRecords();
        // A second store reads back what the first one saved.
        SettingsStore loaded = new SettingsStore();
        assertFalse(loaded.musicEnabled);
        assertEquals(4, loaded.level);
        assertEquals(2, loaded.health);
    }

    /** Storage full: the record stores fail to open, the defaults stay and nothing is saved. */
    @Test
    public void storesThatFailToOpenLeaveTheDefaults() throws Exception {
        Emulator.start();
        Common phone = (Common) MIDletBridge.getMicroEmulator();
        RecordStoreManager stores = phone.getRecordStoreManager();
        // A dynamic proxy answers every RecordStoreManager call, whatever the method, by throwing
        // RecordStoreFullException.
        phone.setRecordStoreManager((RecordStoreManager) java.lang.reflect.Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[] { RecordStoreManager.class }, (proxy, method, args) -> {
                    throw new RecordStoreFullException("full");
                }));
        try {
            // The level stays at its default of 1, and saveRecords reports false instead of
            // throwing.
            SettingsStore settings = new SettingsStore();
            assertEquals(1, settings.level);
            assertFalse(settings.saveRecords());
            PlayerNameForm form = new PlayerNameForm(Display.getDisplay(MIDletBridge.getCurrentMIDlet()), null);
            HighScoreTable table = new HighScoreTable(form, 176, 208, null);
            // The table still holds its 6 default entries, and saveScores must return without
            // throwing.
            assertEquals(6, ((Vector) FotdPhone.get(table, "scores")).size());
            table.saveScores();
        } finally {
            // The real manager goes back even if an assertion fails, since later tests share this
            // emulator.
            phone.setRecordStoreManager(stores);
        }
    }
}
