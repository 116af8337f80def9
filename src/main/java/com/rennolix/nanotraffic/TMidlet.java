package com.rennolix.nanotraffic;

import com.rennolix.jbf.JBMIDlet;
import com.rennolix.jbf.util.KeyCodeAdapter;

import javax.microedition.lcdui.Display;

public class TMidlet extends JBMIDlet {

  private TCanvas canvas;

  static Display display;

  static boolean running;


  /**
   * The running and ready flags must be set before the canvas is built, because the animation and
   * timer loops check them.
   */
  protected final void prepareGame() {
    display = Display.getDisplay(this);
    running = true;
    TCanvas.ready = true;
    try {
        canvas = new TCanvas(this);
        gameCanvas = canvas;
    } catch (Exception e) {
        e.printStackTrace();
    }
  }

    /**
     * Clearing ready stops the frame countdown while the pause menu is shown.
     */
    public void openPauseMenu() {
        super.openPauseMenu();
        TCanvas.ready = false;
    }

    /**
     * Clearing ready stops the frame loop and the time countdown while the alert is shown;
     * TCanvas.showNotify sets it again when the game screen comes back.
     */
    protected final void showAlert(final String msg){
        TCanvas.ready = false;
        super.showAlert(msg);
    }

    protected final void disposeGame(){
        try {

            canvas.clearAll();
            canvas = null;
            KeyCodeAdapter.getInstance().setCanvas(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
