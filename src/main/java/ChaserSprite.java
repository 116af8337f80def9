import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Patrols ledges like the patrol sprite but never shoots. facing takes the same values as
 * there: 1 left, 2 right, 0 stopped.
 */
final class ChaserSprite extends AnimatedSprite {
	
/* shape */
private boolean dying;
	
/* orientation */
private int facing;	
	
/* health */
public int health = 3;
	
//--------------------------------------------------------------------------
   public ChaserSprite() {
//--------------------------------------------------------------------------
      super();
      
      this.rows = 1;
      this.columns = 1;
      this.row = 0;
      this.column = 0;
      this.frameHeight = 1;
      this.frameWidth = 1;
      // The no-argument form leaves game unset, so update and draw need the other constructor.
      dying = false;
   }
   
//--------------------------------------------------------------------------
   public ChaserSprite(GameScreen game, Image sheet) {
//--------------------------------------------------------------------------
      super();
      
      this.game = game;
      
      setPosition(0,0);
      setOffset(0,0);
      setImage(sheet);
      setFrameIndex(0);
      setTimer(0L);
      setFrameDelay(80L);
      setRows(2);
      setColumns(6);
      setRow(0);
      setColumn(0);
      setVisible(true);
      dying = false;
      // facing is already 0, so this returns at once. Velocity stays at the zero set above.
      stopMoving();
      setKind(6);
   }
   
//-------------------------------------------------------------------
   public final boolean isDying() { return dying; }
//-------------------------------------------------------------------
   
//-------------------------------------------------------------------
   public final void reset(Image strip) {
//-------------------------------------------------------------------
      setImage(strip);
      setRows(2);
      setColumns(6);
      // Row 1 is the right-facing row, matching offsetX = 1.
      setRow(1);
      setColumn(0);
      timer = 0;
      setColumn(0);
      offsetX = 1;
      offsetY = 0;
      dying = false;
      setVisible(true);
      facing = 0;
      // This does nothing, since facing was just set to 0, so the sprite leaves reset moving right.
      stopMoving();
   }
   
//-------------------------------------------------------------------
   public final void die(Image sheet) {
//-------------------------------------------------------------------
      if (dying) return;
      
      setImage(sheet);
      setRows(3);
      setColumns(5);
      setRow(0);
      setColumn(0);
      // Dying sprites only play the three-row exit strip and no longer move.
      dying = true;
      timer = 0;
   }
   
//--------------------------------------------------------------------------
   public final void update(long time) {
//--------------------------------------------------------------------------
      super.update(time);

      timer += time;
      
      if (timer > this.frameDelay) {
         // start timer again
         timer = 0;
         
         if (dying) {
            // Runs the exit strip once through, then sets the sprite invisible.
            advanceFrame();
            
         } else if (offsetX != 0 || offsetY != 0) {
            nextFrame();
         }
      }
      
      if (!dying) {
         moveStep();
      }
   }

//-------------------------------------------------------------------
   private void advanceFrame() {
//-------------------------------------------------------------------
      int nextColumn;
      int nextRow;
      
      // on last column of last row for this row
      if ((nextColumn = column + 1) == getColumns()) {
         nextColumn = 0;
         
         // After the last cell, row stays the same and column wraps, so the invisible sprite keeps
         // cycling.
         if ((nextRow = row + 1) == getRows()) {
            // we have finished the exit sequence
            setVisible(false);
            
         } else {
            // advance to next row
            row = nextRow;
         }
      }
      
      // set next column
      column = nextColumn;
   }
   
//-------------------------------------------------------------------
   private void nextFrame() {
//-------------------------------------------------------------------
      column++;
      // The walk cycle wraps within the current direction row.
      if( column >= columns ) {
         column = 0;
      }
   }

//-------------------------------------------------------------------
   private void moveStep() {
//-------------------------------------------------------------------
      int nextX = posX + offsetX;
      int nextY = posY + offsetY;
      
      com.obnezo.javamappy.viewer.LayerViewer view = game.mapViewer.getLayerViewers()[0];
      com.obnezo.javamappy.Layer layer = view.getLayer();
      // The ground check uses the tile under the feet at the next position.
      com.obnezo.javamappy.LayerState tile = 
         game.getTileAt(layer, nextX, nextY + this.getFrameHeight());

      // turn around when there is no ground below the next position
      if (tile.getIndex(2) != game.GROUND) {
         // Facing 1 means heading left and turns right. Any other facing turns left.
         if (facing == 1) {
            turnRight();
         } else {
            turnLeft();
         }
      }
      
      // The step already worked out is applied even after a turn.
      this.posX = nextX;
      this.posY = nextY;
   }
   
   
//-------------------------------------------------------------------
   private void turnLeft() {
//-------------------------------------------------------------------
      if (facing == 1) return;
      
      // set row
      row = 0;
      
      // restart animation
      column = 0;
      
      // set new velocity
      offsetX = -1;
      
      // set new orientation
      facing = 1;
   }
   
//-------------------------------------------------------------------
   private void turnRight() {
//-------------------------------------------------------------------
      if (facing == 2) return;
      
      // set row
      row = 1;
      
      // restart animation
      column = 0;

      // set new velocity
      offsetX = 1;
      
      // set new orientation
      facing = 2;
   }
   
//-------------------------------------------------------------------
   private void stopMoving() {
//-------------------------------------------------------------------
      if (facing == 0) return;
      
      // clear velocity
      offsetX = 0;
      offsetY = 0;
      
      // set new orientation
      facing = 0;
   }

//--------------------------------------------------------------------------
   public final void draw(Graphics screen) {
//--------------------------------------------------------------------------
      if (!isVisible()) return;
      
      // determine display position
      com.obnezo.javamappy.viewer.LayerViewer view = game.mapViewer.getLayerViewers()[0];
      // World to screen: offset plus position minus the viewport origin.
      int x = game.offsetX + (posX - view.getPixelX());
      int y = game.offsetY + (posY - view.getPixelY());
      
      screen.setClip(x, y, getFrameWidth(), getFrameHeight());
      screen.drawImage(image, x - (getFrameWidth() * column),
         y - (getFrameHeight() * row), Graphics.LEFT | Graphics.TOP);
      screen.setClip(0, 0, game.getWidth(), game.getHeight());
   }
}
