package com.rennolix.jbf;

import gameserver.GameServerStub;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;
import org.microemu.app.Headless;

import com.sun.net.httpserver.HttpServer;

/**
 * Starts MicroEmulator once per test run (headless, records in memory) with a JAD that names the
 * MIDlet, its version and the game server stand-in, which is started on 127.0.0.1 at a free port.
 */
public final class Emulator {

    public static final String LATEST_VERSION = "1.1";
    public static GameServerStub stub;
    public static HttpServer server;

    /**
     * Synchronized and run only once: a non-null server means the emulator is already up, so every
     * test may call this first.
     */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        stub = new GameServerStub(LATEST_VERSION, "http://127.0.0.1/download", "http://127.0.0.1/related");
        // Port 0 makes the system pick a free port. The JAD below reads the bound port back from
        // the server.
        server = stub.start(new InetSocketAddress("127.0.0.1", 0));
        File jad = File.createTempFile("jbf-test", ".jad");
        jad.deleteOnExit();
        // The MIDlet version 1.0 is older than LATEST_VERSION (1.1), so the version check sees a
        // newer version.
        write(jad, ("MIDlet-Name: JBF Test\nMIDlet-Version: 1.0\nJBF-Server: http://127.0.0.1:"
                + server.getAddress().getPort() + "/\n").getBytes("UTF-8"));
        Headless.main(new String[] {"--propertiesjad", jad.getPath(), com.obnezo.javamappy.test.Emulator.Idle.class.getName()});
        // The manager's midlet is replaced by one whose prepareGame and disposeGame do nothing.
        JBManager.getInstance().midlet = new JBMIDlet() {
            protected void prepareGame() {
            }

            protected void disposeGame() {
            }
        };
    }

    /**
     * Writes a resource into the test classes folder, so it loads as "/" + name.
     */
    public static void resource(String name, byte[] data) throws Exception {
        // Resolves the root of the test classes from this class's code source. A file written
        // there loads as "/" + name. mkdirs creates nested folders such as "jbf-test/".
        File file = new File(new File(Emulator.class.getProtectionDomain().getCodeSource().getLocation().toURI()), name);
        file.getParentFile().mkdirs();
        write(file, data);
    }

    /**
     * A PNG of columns in the given ARGB colours, each width pixels wide.
     */
    public static void png(String name, int width, int height, int[] colours) throws Exception {
        // Column x takes colours[x / width]. For example, width 2 with three colours gives 6
        // columns: 0-1 the first colour, 2-3 the second, 4-5 the third.
        BufferedImage img = new BufferedImage(width * colours.length, height, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < img.getWidth(); x++) {
            for (int y = 0; y < height; y++) {
                img.setRGB(x, y, colours[x / width]);
            }
        }
        // ImageIO writes to a temporary file, and its bytes are then copied into the resource.
        File file = File.createTempFile("jbf-test", ".png");
        ImageIO.write(img, "png", file);
        resource(name, java.nio.file.Files.readAllBytes(file.toPath()));
        file.delete();
    }

    private static void write(File file, byte[] data) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
    }
}
