package com.rennolix.jbf.gadget;

import com.rennolix.jbf.JBManager;
import com.rennolix.jbf.menu.JBMenuNode;
import com.rennolix.jbf.util.JBUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Asks the game's server whether a newer version exists, then puts the node in the state
 * "check:success:" plus the server's answer (Y: an update, A: an update and related games, N: up
 * to date), or "check:error". The server's address is the JAD attribute "JBF-Server", such as
 * "http://127.0.0.1:8080/".
 */
public class VersionCheckerThread extends Thread {

    public static String TITLE_CHECK_START = "Checking...";
    public static String TITLE_CHECK_SUCCESS_A = "New version available";
    public static String TITLE_CHECK_SUCCESS_Y = "New version available";
    public static String TITLE_CHECK_SUCCESS_N = "You have the latest version";
    public static String TITLE_CHECK_ERROR = "Check failed";

    /**
     * Set from the server's answer; opened by the "GO:download" and "GO:related" actions.
     */
    public static String UPDATED_VERSION_URL = "";
    public static String GAME_LIKE_THIS_URL = "";

    private JBMenuNode node;

    public VersionCheckerThread(JBMenuNode node) {
        this.node = node;
    }

    /**
     * The answer is one line with Y, A or N, then the download page and the related games page.
     */
    public void run() {
        try {
            // A MIDlet-Version of "1.0.2" is sent as "1%2E0%2E2", since '.' is byte 0x2E.
            String[] lines = request("version?game=" + encode(JBManager.getInstance().getjBMIDlet().getAppProperty("MIDlet-Name"))
                    + "&version=" + encode(JBManager.getInstance().getjBMIDlet().getAppProperty("MIDlet-Version")));
            if (lines.length > 1) {
                UPDATED_VERSION_URL = lines[1];
            }
            if (lines.length > 2) {
                GAME_LIKE_THIS_URL = lines[2];
            }
            // An empty answer gives no lines, so lines[0] throws and the catch sets "check:error".
            node.refreshVisibleElements("check:success:" + lines[0]);
        } catch (Exception e) {
            e.printStackTrace();
            node.refreshVisibleElements("check:error");
        }
    }

    /**
     * GETs the server's address plus the query and returns the answer's lines; an empty answer
     * has none.
     */
    static String[] request(String query) throws IOException {
        String server = JBManager.getInstance().getjBMIDlet().getAppProperty("JBF-Server");
        // The query is appended as it is, so the JBF-Server attribute must end with '/'.
        HttpConnection connection = (HttpConnection) Connector.open(server + query);
        InputStream is = null;
        try {
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                // Any status other than 200 ends the request as an IOException.
                throw new IOException("Server answered " + connection.getResponseCode());
            }
            is = connection.openInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[512];
            int n;
            while ((n = is.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // trim drops a trailing newline, so the split leaves no empty last line.
            String answer = new String(out.toByteArray(), "UTF-8").trim();
            if (answer.length() == 0) {
                return new String[0];
            }
            return JBUtil.splitText(answer, '\n');
        } finally {
            if (is != null) {
                is.close();
            }
            connection.close();
        }
    }

    /**
     * Percent-encodes every byte of the UTF-8 text except letters and digits.
     */
    static String encode(String text) throws IOException {
        byte[] bytes = text.getBytes("UTF-8");
        StringBuffer ret = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // Masking turns a negative byte into 128 to 255. "é" is bytes C3 A9 and becomes
            // "%C3%A9".
            int b = bytes[i] & 0xFF;
            if ((b >= '0' && b <= '9') || (b >= 'A' && b <= 'Z') || (b >= 'a' && b <= 'z')) {
                ret.append((char) b);
            } else {
                // Pads a single hex digit: a newline, 0x0A, becomes "%0A", and a space, 0x20,
                // becomes "%20".
                ret.append(b < 16 ? "%0" : "%").append(Integer.toHexString(b).toUpperCase());
            }
        }
        return ret.toString();
    }
}
