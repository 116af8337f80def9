/*
 * Plays a looping one-row strip. The sheet constructor sets five columns and starts at column 1,
 * and each update adds the elapsed time to the timer and steps one column once that total passes
 * the frame delay.
 */
import javax.microedition.lcdui.Image;

final class AnimatedSprite2 extends AnimatedSprite {
	
//--------------------------------------------------------------------------
   public AnimatedSprite2() {
//--------------------------------------------------------------------------
      super();
      
      this.rows = 1;
      this.columns = 1;
      this.row = 0;
      this.column = 0;
      this.frameHeight = 1;
      this.frameWidth = 1;
   }
   
//--------------------------------------------------------------------------
   public AnimatedSprite2(GameScreen game, Image sheet) {
//--------------------------------------------------------------------------
      super();
      
      this.game = game;
      
      setPosition(0,0);
      setOffset(0,0);
      setImage(sheet);
      setFrameIndex(0);
      setTimer(0L);
      setFrameDelay(80L);
      setRows(1);
      setColumns(5);
      setRow(0);
      setColumn(1);
      setVisible(true);
   }
   
//--------------------------------------------------------------------------
   public final void update(long time) {
//--------------------------------------------------------------------------
      super.update(time);

      timer += time;
      
      // The test is strictly greater, and the timer resets to zero, so any time past the delay is
      // dropped.
      if (timer > this.frameDelay) {
         timer = 0;

         column++;
         // Wrapping to 1 rather than 0 keeps column 0 out of the cycle: with five columns the
         // frames run 1, 2, 3, 4, then 1 again.
         if (column == getColumns()) {
            column = 1;
         }
      }
   }
}
