package com.rennolix.nanotraffic;

import java.util.TimerTask;

class MapProcessClosure extends TimerTask {

  private final MapProcess mapProcess;

  MapProcessClosure(MapProcess process) {
    mapProcess = process;
  }

  /**
   * Counts frameRate down once per tick while the canvas is ready. Once it reaches zero, the task
   * cancels itself, including when it started at zero.
   */
  public void run() {
        // counts down while the canvas is ready, stops at zero
        if (mapProcess.frameRate > 0 && TCanvas.ready){
            mapProcess.frameRate--;
            
        }
        if (mapProcess.frameRate == 0)
          this.cancel();
  }//run

}
