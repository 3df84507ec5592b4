/*
 * A selectable item that cycles through a fixed list of localized strings and shows the current
 * one through its target. Arrow keys chosen by orientation, and fire, step the index with
 * wrap-around, while setText jumps to an index given as an Integer. Each change sends CoreEvent(4,
 * 3) with owner id, item id and index to the screen.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Item state widget.
 */
public final class StateItem extends SelectItem {


  private String[] items;
  private int selectedIndex;


  /* Loads this state item */
  public final void load(TextScanner ts) throws Exception {
    super.load(ts);

    int count = ts.nextInt();

    // populate items
    if (0 < count) {  
      // The starting index comes before the strings and must be within the count, or the first
      // setText call throws.
      selectedIndex = ts.nextInt();
      items = new String[count];

      for (int i = 0; i < count; ++i) {
    	  items[i] = Localizer.getString(ts.nextToken());

      }

      super.target.setText(items[selectedIndex]);
    } else { 
    	 // With no strings, the item is disabled, the index is -1 and items stays null, so
    	 // handleKey and setText do nothing.
    	 super.enabled = false;
    	    selectedIndex = -1;
    }
  }

  /* Processes key action for this item */
  public final boolean handleKey(int keyCode) { 
    boolean result = true;

    if (super.enabled) {
      switch (keyCode) {
        case Canvas.LEFT:
        case Canvas.KEY_NUM4:
          // Orientation 0, a vertical bridge, cycles with left and right; 1 uses up and down, so the
          // bridge keeps its own axis.
          if (0 == orientation) {
            selectPrevious();

            result = false;
          }
          break;

        case Canvas.RIGHT:
        case Canvas.KEY_NUM6:
          if (0 == orientation) {
            selectNext();

            result = false;
          }
          break;

        case Canvas.UP:
        case Canvas.KEY_NUM2:
          if (1 == orientation) {
            selectPrevious();

            result = false;
          }
          break;

        case Canvas.DOWN:
        case Canvas.KEY_NUM8:
          if (1 == orientation) {
            selectNext();

            result = false;
          }
          break;

        case Canvas.FIRE:
        case Canvas.KEY_NUM5:
          // Fire advances in every orientation.
          selectNext();

          result = false;
          break;
      }
    }

    return result;
  }

  /* Sets item's text */
  public final void setText(Object text) {
    if (null != items) {
      // text must be an Integer; an index outside the list throws instead of being clamped.
      int index = ((Integer) text).intValue();  
      

      if (0 <= index && items.length > index) {
        selectedIndex = index;

        super.target.setText(items[selectedIndex]);
        
        sendSelection(ownerId, id, selectedIndex);
      } else throw new IndexOutOfBoundsException("Setting item state to illegal value: " + index);
    }
  }


  /* Allocates item array */
  public final void allocateItems(int count) {
    // The new array is all null and the index is left as it was; fill it with setItem.
    items = new String[count];
  }

  /* Sets item's value. Does not trigger event */
  public final void setItem(int index, String value) {
    // Indexes outside the array are ignored without error.
    if (0 <= index && index < items.length)
      items[index] = value;
  }

  /* Sends selection to owner */
  public static final void sendSelection(int ownerId, int id, int selected) {
      AppHost.screen.dispatch(
        new CoreEvent(4, 3, ownerId, id, selected));
    
  }
    

  /* Selects previous item */
  private void selectPrevious() {
    --selectedIndex;

    // Wraps around: with three strings, stepping back from 0 gives 2.
    if (0 > selectedIndex)
      selectedIndex = items.length - 1;

    super.target.setText(items[selectedIndex]);

    sendSelection(ownerId, id, selectedIndex);
  }

  /* Selects next item */
  private void selectNext() {
    ++selectedIndex;

    if (items.length <= selectedIndex)
      selectedIndex = 0;

    super.target.setText(items[selectedIndex]);

    sendSelection(ownerId, id, selectedIndex);
  }

}
