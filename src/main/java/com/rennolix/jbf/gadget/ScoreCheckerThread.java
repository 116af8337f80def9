package com.rennolix.jbf.gadget;

import com.rennolix.jbf.JBManager;
import com.rennolix.jbf.JBRecordStore;
import com.rennolix.jbf.menu.JBMenuNode;

/**
 * Sends the player's name and last score to the game's server and gets its ranking back. The
 * ranking lines are stored in gameSettings as "score:top1" up to topScoreCount, then the node is
 * put in the state "top:success", or "top:error" when the request fails. Without a last score
 * only the ranking is asked for.
 */
public class ScoreCheckerThread extends Thread {

    public static String TITLE_SCORE_START = "Top Scores";
    public static String TITLE_YOUR_SCORE = "Your Score";
    public static String TITLE_YOUR_TOP_SCORE = "Your Top Score";
    public static String TITLE_TOP_SCORES = "Top Scores";
    public static String TITLE_SCORE_ERROR = "Score list not available";
    /**
     * How many ranking lines are asked for and kept; JBMenuNode shows up to ten.
     */
    public static String topScoreCount = "10";

    private JBMenuNode node;

    public ScoreCheckerThread(JBMenuNode node) {
        this.node = node;
    }

    public void run() {
        JBRecordStore gameSettings = JBManager.getInstance().gameSettings;
        try {
            // A MIDlet-Name of "My Game" is sent as "game=My%20Game".
            String query = "score?game=" + VersionCheckerThread.encode(JBManager.getInstance().getjBMIDlet().getAppProperty("MIDlet-Name"))
                    + "&top=" + topScoreCount;
            String myLast = gameSettings.get("score:mylast");
            if (myLast != null) {
                query += "&name=" + VersionCheckerThread.encode(gameSettings.get("score:myname")) + "&score=" + myLast;
            }
            String[] lines = VersionCheckerThread.request(query);

            // With 4 lines returned, count is 4 and keys "score:top1" to "score:top4" are written.
            // Extra lines beyond topScoreCount are dropped.
            int count = Math.min(lines.length, Integer.parseInt(topScoreCount));
            String[] keys = new String[count];
            String[] values = new String[count];
            for (int i = 0; i < count; i++) {
                keys[i] = "score:top" + (i + 1);
                values[i] = lines[i];
            }
            gameSettings.put(keys, values);
            // A shorter ranking than the stored one drops the rest.
            for (int i = count + 1; gameSettings.get("score:top" + i) != null; i++) {
                gameSettings.remove("score:top" + i);
            }
            // Called from this thread, not the UI thread.
            node.refreshVisibleElements("top:success");
        } catch (Exception e) {
            e.printStackTrace();
            node.refreshVisibleElements("top:error");
        }
    }
}
