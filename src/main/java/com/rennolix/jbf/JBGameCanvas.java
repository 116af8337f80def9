/*
 * Base for the game screen; JBMIDlet sets running before starting its thread, and stopProcessing
 * or JBManager clears it.
 */
package com.rennolix.jbf;

import javax.microedition.lcdui.game.GameCanvas;

public abstract class JBGameCanvas extends GameCanvas implements Runnable {

    protected boolean running = false;

    protected JBGameCanvas() {
        super(false);
    }

    public boolean isRunning() {
        return running;
    }

    public void stopProcessing() {
        running = false;
    }
}
