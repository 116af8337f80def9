/*
 * Runs a background thread that advances the crash sprite of the current MapProcess while the game
 * is running. The stopped, paused and thread fields are static, so creating a new Anim resets
 * stopped and replaces the shared thread reference.
 */
package com.rennolix.nanotraffic;

public class Anim implements Runnable {

  static boolean paused = false;

  static boolean stopped;

  static Thread thread;

  private MapProcess process;

  public Anim(MapProcess process) {
    stopped = false;
    this.process = process;
    thread = new Thread(this);
    thread.start();
  }

  //animation method.
  public void animate() {

    if (process.crashed){
        process.crashSprite.nextFrame();
        // Once the frame index reaches 11, the sprite is hidden and crashed is cleared, so a later
        // crash can play again.
        if (process.crashSprite.getFrame()==11){
            process.crashSprite.setVisible(false);
            process.crashed = false;
        }
    }
  }

  public void setProcess(MapProcess mapProcess) {
    this.process = mapProcess;
  }

  //Thread management
  public void run() {

    while (!stopped && TMidlet.running) {
      // wait until the flag is set before animating
      while (!stopped && (!paused) && TMidlet.running) {
        try {
          Thread.sleep(100);
        } catch (Exception e) {}
      }
      animate();

      try {
        Thread.sleep(150);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }
}
