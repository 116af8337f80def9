/*
 * Runs one ground enemy in two phases set by the dying flag. While alive, update advances the walk
 * frame, steps through moveStep, which checks the map tile under the next position, and counts
 * shotTimer toward interval to fire a ProjectileSprite into game.entities. facing, row and offsetX
 * are changed together by turnLeft and turnRight. After die, update only walks the exit sheet.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Ground patrol enemy that walks until no ground is below its next step, then turns, and fires a
 * shot every interval. Once dying it plays a three-row exit strip, then becomes invisible.
 */
final class PatrolSprite extends AnimatedSprite {
	
/* shape */
private boolean dying;
	
/* orientation */
private int facing;	
	
/* health */
public int health = 9;

/* shooting interval */
protected long shotTimer;
/**
 * Milliseconds between shots. The timer counts only while not dying.
 */
protected long interval;
	
//--------------------------------------------------------------------------
   public PatrolSprite() {
//--------------------------------------------------------------------------
      super();
      
      // The no-argument form sets a one-by-one grid and frame size and attaches no game, but still
      // sets the 3000 ms shot interval.
      this.rows = 1;
      this.columns = 1;
      this.row = 0;
      this.column = 0;
      this.frameHeight = 1;
      this.frameWidth = 1;
      dying = false;
      shotTimer = 0;
      interval = 3000;
   }
   
//--------------------------------------------------------------------------
   public PatrolSprite(GameScreen game, Image sheet) {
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
      // Row 0 of this grid is the left-facing walk and row 1 the right-facing one, as turnLeft and
      // turnRight set them.
      setColumns(10);
      setRow(0);
      setColumn(0);
      setVisible(true);
      dying = false;
      shotTimer = 0;
      interval = 3000;
      // facing is 0 here, so this returns at once and the offset stays zero. The sprite then stays
      // put until moveStep finds no ground below it and turns it left.
      stopMoving();
      setKind(8);
   }
   
//-------------------------------------------------------------------
   public final boolean isDying() { return dying; }
//-------------------------------------------------------------------
   
//-------------------------------------------------------------------
   public final void reset(Image strip) {
//-------------------------------------------------------------------
      setImage(strip);
      setRows(2);
      setColumns(10);
      // Row 1 is the right-facing row, matching offsetX = 1 below.
      setRow(1);
      setColumn(0);
      timer = 0;
      setColumn(0);
      offsetX = 1;
      offsetY = 0;
      dying = false;
      shotTimer = 0;
      interval = 3000;
      setVisible(true);
      facing = 0;
      // Because facing was just set to 0, this returns without clearing offsetX, so the sprite keeps
      // moving right from its reset.
      stopMoving();
   }
   
//-------------------------------------------------------------------
   public final void die(Image sheet) {
//-------------------------------------------------------------------
      if (dying) return;
      
      // The exit sheet is walked by advanceFrame as three rows of five, fifteen frames in all; the
      // early return above keeps a second die call from restarting it.
      setImage(sheet);
      setRows(3);
      setColumns(5);
      setRow(0);
      setColumn(0);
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
            advanceFrame();
            
         } else if (offsetX != 0 || offsetY != 0) {
            nextFrame();
         }
      }
      
      if (!dying) {
         // The step is one offset per update call, whatever time has passed, so speed follows the
         // update rate.
         moveStep();
         // Moving and shooting stop while dying.
         updateTimer(time);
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
         
         // Trace for three rows of five: after column 4 of row 2, nextRow is 3, so the sprite is
         // hidden, column returns to 0 and row stays 2.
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
      // The probe point is the next left edge at the frame's bottom, on the first layer viewer's
      // layer, so the same edge is tested whether the sprite moves left or right.
      com.obnezo.javamappy.LayerState tile = 
         game.getTileAt(layer, nextX, nextY + this.getFrameHeight());
      
      // turn around, without taking the step, when there is no ground below the next position
      if (tile.getIndex(2) != game.GROUND) {
         // A left-facing sprite turns right, and a stopped or right-facing one turns left. The
         // return skips this step, and the next update steps with the new offset.
         if (facing == 1) {
            turnRight();
         } else {
            turnLeft();
         }
         return;
      }
      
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
   private boolean isFacingLeft() {
//-------------------------------------------------------------------
      if (row == 0) {
         // Reads the row, not facing, so a newly built sprite on row 0 counts as facing left even
         // while stopped.
         return true;
      }
      
      return false;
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
      int x = game.offsetX + (posX - view.getPixelX());
      int y = game.offsetY + (posY - view.getPixelY());
      
      // The clip shows one frame, and the sheet is shifted so that frame lands at x, y: with a
      // 24-wide frame at column 3, the sheet is drawn at x - 72. The clip is then widened back to
      // the game area.
      screen.setClip(x, y, getFrameWidth(), getFrameHeight());
      screen.drawImage(image, x - (getFrameWidth() * column),
         y - (getFrameHeight() * row), Graphics.LEFT | Graphics.TOP);
      screen.setClip(0, 0, game.getWidth(), game.getHeight());
   }

//--------------------------------------------------------------------------
   private void updateTimer(long time) {
//--------------------------------------------------------------------------
      shotTimer += time;
      
      // With 50 ms updates and an interval of 3000, the shot fires on the 61st update, at 3050,
      // and the extra 50 is dropped by the reset.
      if (shotTimer > interval) {
         shotTimer = 0;
         spawnBullet();
      }
   }
   
//--------------------------------------------------------------------------
   private void spawnBullet() {
//--------------------------------------------------------------------------
      ProjectileSprite bullet = new ProjectileSprite(game, game.bulletImage);
      
      bullet.setOwner(8);
      
      int projX = 0;
      int projY = 0;
      
      // Only the right edge of the box filled by fillBox is used, to start a right-going shot at
      // the sprite's far side.
      Rect bounds = new Rect();
      
      this.fillBox(bounds);
      
      // Left shots start at posX and move -6 per update. Right shots start at bounds.right and
      // move +6. Both start 40 below posY.
      if (this.isFacingLeft()) {
         bullet.setOffsetX(-6);
         projX = this.posX;
         projY = this.posY + 40;
         bullet.setColumn(0);
      } else {
         bullet.setOffsetX(6);
         projX = bounds.right;
         projY = this.posY + 40;
         bullet.setColumn(1);
      }
      
      bullet.setPosition(projX, projY);
      
      game.entities.insertElementAt(bullet, 0);
   }
}
