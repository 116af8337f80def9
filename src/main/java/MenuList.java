import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Vertical, centred text menu. When firstSelectable is false, item 0 acts as a heading: it is not
 * drawn and cannot be selected.
 */
public final class MenuList {

/* menu items */
private String[] items;

/* size of array */
private int itemCount;

/* index of currently selected item */
public int selected = 0;

/* display area for this menu */
private Rect area;

/* handle to font used by menu */
private Font font;

/* cached menu coordinates */
private int startY;

/* id of this menu, passed back to the game */
private int menuId = 0;

/* whether the first item can be selected */
public boolean firstSelectable = false;

//--------------------------------------------------------------------------
   public MenuList(int menuId, String[] items, int itemCount, Rect area,
      Font font) {
//--------------------------------------------------------------------------
      this.menuId = menuId;
      this.items = items;
      this.itemCount = itemCount;
      this.area = area;
      this.font = font;
      // This is always false at construction, so callers that set it true later must call
      // resetSelection to update the selection and layout.
      this.firstSelectable = false;
   
      // Layout is also redone in resetSelection, because the height depends on firstSelectable.
      layoutItems();
      resetSelection();
   }
   
//--------------------------------------------------------------------------
   public final void resetSelection() {
//--------------------------------------------------------------------------
      // the first item is skipped unless it is selectable
      selected = this.firstSelectable ? 0 : 1;
      // Recomputed here so a change to firstSelectable takes effect.
      layoutItems();
   }
   
//--------------------------------------------------------------------------
   private void layoutItems() {
//--------------------------------------------------------------------------
      // calculate menu coordinates
      this.startY = (area.height() - ((font.getHeight() * (this.firstSelectable ?
         itemCount : itemCount - 1)) + (2 * (this.firstSelectable ?
         itemCount - 1: itemCount - 2)))) / 2;
      
      // add offset
      startY += area.top;
   }
   
//--------------------------------------------------------------------------
   public final void handleInput(GameScreen game) {
//--------------------------------------------------------------------------
      if (this.firstSelectable) {
         // keyLabel = UP
         if (game.keyLatched[4]) {
            // Keys are cleared as they are used, so a held key moves the selection only once per
            // latch.
            game.keyLatched[4] = false;
            
            // move to previous item
            selected--;
            if (selected < 0) {
               selected = itemCount - 1;
            }
         }
         
         // keyLabel = DOWN
         if (game.keyLatched[5]) {
            game.keyLatched[5] = false;
            
            // move to next item
            selected++;
            if (selected >= itemCount) {
               selected = 0;
            }
         }
         
         // keyLabel = FIRE
         if (!game.keyLatched[6]) {
            // Without fire, input returns here and the action is not sent.
            return;
         }
      } else {
         // keyLabel = UP
         if (game.keyLatched[4]) {
            game.keyLatched[4] = false;
            
            // move to previous item, skipping the first one
            selected--;
            // Wraps between 1 and itemCount-1, so item 0 is never selected.
            if (selected < 1) {
               selected = itemCount - 1;
            }
         }
         
         // keyLabel = DOWN
         if (game.keyLatched[5]) {
            game.keyLatched[5] = false;
            
            // move to next item, skipping the first one
            selected++;
            if (selected >= itemCount) {
               selected = 1;
            }
         }
         
         // keyLabel = FIRE
         if (!game.keyLatched[6]) {
            return;
         }
      }
      
      // Fire is cleared before the action is sent, so the handler can latch new keys without them
      // being wiped.
      game.keyLatched[6] = false;
      
      game.handleMenuAction(menuId, selected);
   }
   
//--------------------------------------------------------------------------
   public final void draw(Graphics screen) {
//--------------------------------------------------------------------------
      // draw the menu items on top of the current screen image
      int y = startY;
      int index;
      
      // The starting index matches layoutItems, so the drawn lines fit the centred height.
      for (index=this.firstSelectable ? 0 : 1; index<itemCount; index++) {
         int x = area.left +
            ((area.width() - font.stringWidth(items[index])) / 2);
         
         screen.setFont(font);
         
         if (index == selected) {
            screen.setColor(64, 64, 64);
            screen.drawString(items[index], x, y, 
               Graphics.TOP | Graphics.LEFT);

            screen.setColor(255, 255, 255);
            screen.drawString(items[index], x + 1, y + 1,
               Graphics.TOP | Graphics.LEFT);
         } else {
            screen.setColor(64, 64, 64);
            screen.drawString(items[index], x, y, 
               Graphics.TOP | Graphics.LEFT);
            
            screen.setColor(128, 128, 128);
            screen.drawString(items[index], x + 1, y + 1, 
               Graphics.TOP | Graphics.LEFT);
         }

         // The 2-pixel gap must match the 2 used in layoutItems, or centring drifts.
         y += font.getHeight() + 2;
      }
   }
}
