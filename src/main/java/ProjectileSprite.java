/*
 * Moves a one-frame shot by its offset on every update and switches it off once its next position
 * would leave the viewport. owner holds a kind number for the shooter, which spawnBullet sets to
 * 8, and damage starts at 1 in both constructors.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class ProjectileSprite extends AnimatedSprite {

/* owner */
private int owner;
 
/* damage amount */
public int damage;

//--------------------------------------------------------------------------
   public ProjectileSprite() {
//--------------------------------------------------------------------------
      super();
      
      // Without a game, the sprite gets a one-by-one grid and frame size and damage 1.
      this.rows = 1;
      this.columns = 1;
      this.row = 0;
      this.column = 0;
      this.frameHeight = 1;
      this.frameWidth = 1;
      this.damage = 1;
   }
   
//--------------------------------------------------------------------------
   public ProjectileSprite(GameScreen game, Image sheet) {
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
      setColumns(1);
      setRow(0);
      setColumn(0);
      setVisible(true);
      this.damage = 1;
      // The shot's own kind is 3. The shooter's kind goes into owner instead.
      setKind(3);
   }
   
//--------------------------------------------------------------------------
   final void setOwner(int owner) {
//--------------------------------------------------------------------------
      this.owner = owner;
   }
   
//--------------------------------------------------------------------------
   final int getOwner() {
//--------------------------------------------------------------------------
      return this.owner;
   }
   
//--------------------------------------------------------------------------
   public final void update(long time) {
//--------------------------------------------------------------------------
      super.update(time);

      timer += time;
      
      // The timer still wraps at the frame delay, but with one frame nothing advances.
      if (timer > this.frameDelay) {
         timer = 0;
      }

      // The step happens on every update whatever time has passed, so a shot with offsetX 6 moves
      // 6 per call.
      moveWithinBounds();
   }

//--------------------------------------------------------------------------
   private void moveWithinBounds() {
//--------------------------------------------------------------------------
      // make sure projectile stays within the visible area
      int nextX = posX + offsetX;
      int nextY = posY + offsetY;
      
      com.obnezo.javamappy.viewer.LayerViewer view = game.mapViewer.getLayerViewers()[0];
      
      // The bounds allow the frame to be partly on screen: with view.getPixelX() 0 and width 8, x must be
      // greater than -8 and less than viewWidth.
      if (nextX <= (view.getPixelX() - getFrameWidth()) ||
          nextX >= (view.getPixelX() + game.viewWidth) ||
          nextY <= (view.getPixelY() - getFrameHeight()) ||
          nextY >= (view.getPixelY() + game.viewHeight)) {
         // destroy projectile
         offsetY = 0;
         // The step is not taken. visible and enabled are cleared and offsetY is zeroed, while
         // offsetX keeps its value.
         visible = false;
         enabled = false;
      }
      else {
         // move projectile
         posX = nextX;
         posY = nextY;
      }
   }
   
//--------------------------------------------------------------------------
   public final void draw(Graphics screen) {
//--------------------------------------------------------------------------
      if (!isVisible()) return;
      
      // determine display position
      com.obnezo.javamappy.viewer.LayerViewer view = game.mapViewer.getLayerViewers()[0];
      int x = game.offsetX + (posX - view.getPixelX());
      int y = game.offsetY + (posY - view.getPixelY());
      
      // One frame is clipped out of the sheet at the screen position, then the clip is widened
      // back to the full game area.
      screen.setClip(x, y, getFrameWidth(), getFrameHeight());
      screen.drawImage(image, x - (getFrameWidth() * column),
         y - (getFrameHeight() * row), Graphics.LEFT | Graphics.TOP);
      screen.setClip(0, 0, game.getWidth(), game.getHeight());
   }
}
