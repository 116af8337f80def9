/*
 * Shows one frame of a one-row, four-column sheet. update runs the timer but never changes the
 * column, so the frame shown is whatever column is set from outside, and isBubbleShot reports
 * whether that column is 0.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class WalkerSprite extends AnimatedSprite {
	
//--------------------------------------------------------------------------
   public WalkerSprite() {
//--------------------------------------------------------------------------
      super();
      
      // The no-argument form sets a one-by-one grid and frame size and attaches no game.
      this.rows = 1;
      this.columns = 1;
      this.row = 0;
      this.column = 0;
      this.frameHeight = 1;
      this.frameWidth = 1;
   }
   
//--------------------------------------------------------------------------
   public WalkerSprite(GameScreen game, Image sheet) {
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
      setColumns(4);
      setRow(0);
      // Starting at column 0 means isBubbleShot is true until another column is set.
      setColumn(0);
      setVisible(true);
      setKind(4);
   }
   
//--------------------------------------------------------------------------
   public final boolean isBubbleShot() { 
//--------------------------------------------------------------------------
      return (getColumn() == 0);
   }
   
//--------------------------------------------------------------------------
   public final void update(long time) {
//--------------------------------------------------------------------------
      super.update(time);

      timer += time;
      
      // The timer wraps at the frame delay with no frame change, so the column set from outside
      // stays put.
      if (timer > this.frameDelay) {
         timer = 0;
      }
   }

//--------------------------------------------------------------------------
   public final void draw(Graphics screen) {
//--------------------------------------------------------------------------
      if (!isVisible()) return;
      
      // determine display position
      com.obnezo.javamappy.viewer.LayerViewer view = game.mapViewer.getLayerViewers()[0];
      // World position minus the viewport origin, plus the screen offset; with offsetX 8, posX 100
      // and view.getPixelX() 90, x is 18.
      int x = game.offsetX + (posX - view.getPixelX());
      int y = game.offsetY + (posY - view.getPixelY());
      
      // Clipping to one frame and offsetting the sheet by column and row widths shows just that
      // cell. The clip then returns to the game's full size.
      screen.setClip(x, y, getFrameWidth(), getFrameHeight());
      screen.drawImage(image, x - (getFrameWidth() * column),
         y - (getFrameHeight() * row), Graphics.LEFT | Graphics.TOP);
      screen.setClip(0, 0, game.getWidth(), game.getHeight());
   }
}
