package com.rennolix.jbf;

import com.rennolix.jbf.menu.JBMainMenuCanvas;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public abstract class JBMIDlet extends MIDlet {
	protected JBMainMenuCanvas mainMenuCanvas;
	protected JBGameCanvas gameCanvas;

    /**
     * Pause the game and open PAUSE menu
     */
    public void openPauseMenu() {
		mainMenuCanvas.setCurrentNode(JBManager.getInstance().getMenuNode("P0"), null);
		showMainMenu();
	}

	public JBGameCanvas getJbGameCanvas() {
		return gameCanvas;
	}

	/**
	 * midlet must be set first, because load_config_xml reads application properties through it.
	 * Both actions run at once on this thread, not through the queue. On a resume the menu canvas
	 * and its thread from the first start still run, and the screen shown at the pause stays.
	 */
	protected final void startApp() {
		if (mainMenuCanvas != null) {
			return;
		}
		JBManager.getInstance().midlet = this;
		JBManager.getInstance().handleEvent(new JBAction(this, "si:/res/intro.png"));
		JBManager.getInstance().handleEvent(new JBAction(this, "load_config_xml:"));
		mainMenuCanvas = new JBMainMenuCanvas();
		Display.getDisplay(this).setCurrent(mainMenuCanvas);
		// The menu canvas runs on its own thread.
		new Thread(mainMenuCanvas).start();
	}

	protected final void pauseApp() {

	}

	protected final void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		mainMenuCanvas.stopProcessing();
		notifyDestroyed();
	}

	protected final void showMainMenu() {
		Display.getDisplay(this).setCurrent(mainMenuCanvas);
		mainMenuCanvas.isPaused = false;
	}

	/**
	 * Shows the message until it is dismissed, then the screen that was shown before.
	 */
	protected void showAlert(String msg) {
		Alert alert = new Alert(null, msg, null, AlertType.INFO);
		alert.setTimeout(Alert.FOREVER);
		Display.getDisplay(this).setCurrent(alert);
	}

	/**
	 * prepareGame must assign gameCanvas, or a NullPointerException is thrown. running is set
	 * before the thread starts so its loop sees true.
	 */
	protected final void startGame(String level) {
		prepareGame();
		if (gameCanvas == null) {
			throw new NullPointerException("jbGameCanvas is null");
		}
		gameCanvas.running = true;
		new Thread(gameCanvas).start();
		Display.getDisplay(this).setCurrent(gameCanvas);
	}

	/**
	 * Only flags the menu as paused and shows the game canvas. No new game thread is started.
	 */
	protected void pauseGame(String level) {
		mainMenuCanvas.isPaused = true;
		Display.getDisplay(this).setCurrent(gameCanvas);
	}

    /**
     * Make your game canvas's initialization tasks here
     */
    protected abstract void prepareGame();
	/**
	 * Make your game canvas's release tasks here
	 */
	protected abstract void disposeGame();

}
