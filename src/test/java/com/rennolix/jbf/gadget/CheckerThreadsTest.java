/*
 * Runs the version and score checker threads against the stub server and checks the titles,
 * visible elements, URLs and stored ranking they leave. Each thread is started and joined for up
 * to five seconds, so the assertions read its results after it ends. The last test stops the
 * server and starts it again on the same port, which the JAD names.
 */
package com.rennolix.jbf.gadget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.rennolix.jbf.Emulator;
import com.rennolix.jbf.JBManager;
import com.rennolix.jbf.JBRecordStore;
import com.rennolix.jbf.menu.JBElement;
import com.rennolix.jbf.menu.JBMenuNode;

import org.junit.Test;

/**
 * Against the game server stand-in, whose latest version (1.1) is newer than the test MIDlet's
 * (1.0) and which has a related games page.
 */
public class CheckerThreadsTest {

    /**
     * Builds a node of three elements titled and acted by VN:M0, GO:download and GO:related, whose
     * visibility the checkers change.
     */
    private static JBMenuNode node(String id) {
        JBMenuNode node = new JBMenuNode(id);
        for (String action : new String[] {"VN:M0", "GO:download", "GO:related"}) {
            JBElement e = new JBElement(action);
            e.setAction(action);
            node.addElement(e);
        }
        return node;
    }

    @Test
    public void versionCheckTakesTheServersAnswer() throws Exception {
        Emulator.start();
        JBMenuNode node = node("U0");
        node.refreshVisibleElements("check:start");

        VersionCheckerThread thread = new VersionCheckerThread(node);
        thread.start();
        thread.join(5000);

        assertEquals(VersionCheckerThread.TITLE_CHECK_SUCCESS_A, node.getTitle());
        // A successful check against a newer version shows all three elements.
        assertEquals(3, node.getVisibleElements().size());
        assertEquals("http://127.0.0.1/download", VersionCheckerThread.UPDATED_VERSION_URL);
        assertEquals("http://127.0.0.1/related", VersionCheckerThread.GAME_LIKE_THIS_URL);
    }

    @Test
    public void submittedScoresComeBackAsTheStoredRanking() throws Exception {
        Emulator.start();
        JBRecordStore settings = JBManager.getInstance().gameSettings;
        // Keeps two places, so the stale third entry and Ann's 50 drop out of the ranking.
        ScoreCheckerThread.topScoreCount = "2";
        settings.putAndSave("score:top3", "3. old 1");
        String[][] plays = {{"Ann", "50"}, {"Bob", "70"}, {"Cy", "60"}};
        JBMenuNode node = node("T0");
        for (int i = 0; i < plays.length; i++) {
            settings.putAndSave("score:myname", plays[i][0]);
            settings.putAndSave("score:mylast", plays[i][1]);
            ScoreCheckerThread thread = new ScoreCheckerThread(node);
            thread.start();
            thread.join(5000);
        }

        assertEquals("1. Bob 70", settings.get("score:top1"));
        assertEquals("2. Cy 60", settings.get("score:top2"));
        assertNull(settings.get("score:top3"));
        assertEquals(1, node.getVisibleElements().size());
        // topScoreCount is static, so 10 is put back for the rest of the run.
        ScoreCheckerThread.topScoreCount = "10";
    }

    @Test
    public void anUnreachableServerGivesTheErrorStates() throws Exception {
        Emulator.start();
        int port = Emulator.server.getAddress().getPort();
        Emulator.server.stop(0);
        try {
            JBMenuNode node = node("U1");
            Thread thread = new VersionCheckerThread(node);
            thread.start();
            thread.join(5000);
            assertEquals(VersionCheckerThread.TITLE_CHECK_ERROR, node.getTitle());
            thread = new ScoreCheckerThread(node);
            thread.start();
            thread.join(5000);
            assertEquals(ScoreCheckerThread.TITLE_SCORE_ERROR, node.getTitle());
        } finally {
            // Restarts the same stub on the old port, because the JAD written at emulator start
            // names that port.
            Emulator.server = Emulator.stub.start(new java.net.InetSocketAddress("127.0.0.1", port));
        }
    }
}
