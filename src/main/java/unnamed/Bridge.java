/*
 * Keeps a list of widgets laid end to end along one axis inside a clipped view, with one of them
 * selected. load reads the layout, then addItem places each widget at the running extent and may
 * select it. onKey gives the selected widget the key first and otherwise moves the selection with
 * selectPrevious or selectNext; these press and release widgets, then shift every widget until the
 * new one fits in the view. Changes go out as CoreEvent objects to the scene objects whose ids
 * were loaded, looked up through AppHost.screen, and the static helpers find a bridge and an item
 * by id the same way.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class Bridge extends SceneObject {

  
    public int originX;      /// X position of the bridge
    public int originY;      /// y position of the bridge
    public int viewWidth;    /// bridge view width
    public int viewHeight;   /// bridge view height
    /**
     * Orientation 0 stacks items downward and moves on up and down keys, while 1 lines them up
     * left to right and moves on left and right keys. Any other value puts every item at the same
     * slot, and the movement keys do nothing.
     */
    public int orientation;  /// type of bridge
    public boolean wrapping; /// true if bridge uses wrapping
    public Vector items;

    /**
     * -1 means nothing is selected; any other value indexes items.
     */
    public int selectedIndex;         /// currently selected item's index
    /**
     * Running sums of item widths (orientation 1) or heights (orientation 0), giving the slot for
     * the next added item.
     */
    public int horizontalExtent;
    public int verticalExtent;
    /* Visible item count at last paint */
    private int lastVisibleCount;
    private int[] targetIds;       // objects notified of bridge events

    /**
     * Tokens come in this fixed order: id, origin x and y, view width and height, priority,
     * visible flag, orientation, wrapping flag, selected index, target count, then that many
     * target ids.
     */
    public void load(TextScanner ts) throws Exception {
      // read attributes
      ready = true;
      id = ts.nextInt();
      originX = ts.nextInt();
      originY = ts.nextInt();
      viewWidth = ts.nextInt();
      viewHeight = ts.nextInt();
      priority = ts.nextInt();
      super.visible = ts.hasNextInt();
      
      orientation = ts.nextInt();
      wrapping = ts.hasNextInt();
      selectedIndex = ts.nextInt();

      // read action target IDs
      int targetCount = ts.nextInt();

      // With a count of zero or less, targetIds stays null and dispatch sends nothing.
      if (0 < targetCount) {
        targetIds = new int[targetCount];
        for (int i = 0; i < targetCount; ++i)
            targetIds[i] = ts.nextInt();
      }

      // Items start empty and are added through addItem, while the selected index read above is
      // kept, so addItem can press the item that lands at that index.
      items = new Vector();
      horizontalExtent = 0;
      verticalExtent = 0;
      lastVisibleCount = 0;
    }

    /* Updates bridge's items */
    public void updateSlide() throws Exception {
      if (super.visible) {
        int count = items.size();

        for (int i = 0; i < count; ++i) {
          ((Widget) items.elementAt(i)).tick();
        }
      }
    }

    /* Processes key action for this bridge */
    public final boolean onKey(int keyCode) throws Exception {
      // The selected widget gets the key first; only when it returns true may the bridge move the
      // selection, and a move makes the method return false.
      boolean result = true;

      if (super.visible) {
        if (0 != items.size() && -1 < selectedIndex) {
          Widget wgt = (Widget) items.elementAt(selectedIndex);
          if (null != wgt)
              result = wgt.handleKey(keyCode);
        }

        // A bridge with no items has nothing to move to.
        if (result && 0 != items.size()) {
          switch (keyCode) {
          	case Canvas.KEY_NUM2:
            case Canvas.UP:
              if (0 == orientation) {
                selectPrevious();

                result = false;
              }
              break;

            case Canvas.LEFT:
            case Canvas.KEY_NUM4:
              if (1 == orientation) {
                selectPrevious();

                result = false;
              }
              break;

            case Canvas.RIGHT:
            case Canvas.KEY_NUM6:
              if (1 == orientation) {
                selectNext();

                result = false;
              }
              break;

            case Canvas.DOWN:
            case Canvas.KEY_NUM8:
              if (0 == orientation) {
                selectNext();

                result = false;
              }
              break;

          }
        }
      }

      return result;
    }

    /* Paints bridge */
    public final void paint(Graphics g) throws Exception {
      if (super.visible) {
        int size = items.size();
        int visible = 0;

        for (int i = 0; i < size; ++i) {
          Widget wgt;
          int topLeftX;
          int topLeftY;

          wgt = (Widget) items.elementAt(i);
          
          topLeftX = wgt.x;
          topLeftY = wgt.y;

          // culling
          if (
            (0 <= topLeftX) && (viewWidth >= (topLeftX + wgt.width)) &&
            (0 <= topLeftY) && (viewHeight >= (topLeftY + wgt.height))
          ) {
            // Only items lying wholly inside 0..viewWidth and 0..viewHeight are drawn, offset by
            // the origin; e.g. with viewHeight 100, an item at y 80 of height 30 ends at 110 and
            // is skipped.
            wgt.paint(g, originX, originY);
            ++visible;
          }
        }

        // An event with the visible count goes out only when that count differs from the last
        // paint, not on every frame.
        if (visible != lastVisibleCount) {
          dispatch(new CoreEvent(5, 1, id, visible));

          lastVisibleCount = visible;
        }
      }
    }

    /* Adds new item to bridge */
    public final void addItem(Widget wgt) throws Exception {
      // add to vector
      items.addElement(wgt);

      // With nothing selected, the first added item whose press() returns true becomes selected;
      // if a loaded selectedIndex equals the new item's index, that item is pressed so it shows as
      // selected.
      if (0 > selectedIndex && wgt.press())
        selectedIndex = items.size() - 1;
      else if (items.size() - 1 == selectedIndex)
        wgt.press();

      // update item slot
      wgt.setX(horizontalExtent);
      // Each item takes the current extents as its slot; e.g. vertical heights 20 and 30 give y 0
      // and 20, leave verticalExtent at 50, and keep x at 0.
      wgt.setY(verticalExtent);

      // The item reads orientation to pick which keys it handles itself.
      wgt.orientation = orientation;

      // update bridge extents
      if (0 == orientation)
        verticalExtent += wgt.height;
      else if (1 == orientation)
        horizontalExtent += wgt.width;

      // fire event
      dispatch(new CoreEvent(5, 0, id, items.size()));
    }

    /* Returns selected item's id */
    public final int getSelectedId() {
      // Gives -1 when nothing is selected or the slot holds null.
      int itemId = -1;

      if (0 <= selectedIndex) {
        SceneObject slot = (SceneObject) items.elementAt(selectedIndex);

        itemId = ((null != slot) ? slot.id : -1);
      }

      return itemId;
    }

    /* Finds item in this bridge */
    public final Widget findItem(int id) {
      Widget wgt = null;
      Widget slot;

      // Searches from the end and stops at the first match, so with duplicate ids the last added
      // item wins; null if none matches.
      for (int i = items.size() - 1; 0 <= i && null == wgt; --i) {
        slot = (Widget) items.elementAt(i);

        if (null != slot)
          wgt = (slot.id == id ? slot : null);
      }

      return wgt;
    }

    
    /* Forwards event to the target objects */
    public final void dispatch(CoreEvent event) throws Exception {
      if (null != targetIds) {
        int count = targetIds.length;

        for (int i = 0; i < count; ++i) {
          // Target ids that find cannot resolve are skipped.
          SceneObject target = AppHost.screen.find(targetIds[i]);

          if (null != target)
            target.handleEvent(event);
        }
      }
    }
    

    /* Selects previous item on this bridge */
    private void selectPrevious() throws Exception {
      // Releases the current item, then steps backward pressing items until one accepts; without
      // wrapping the walk stops at index 0, and with wrapping it passes from 0 to the last item
      // and stops on returning to the start.
      boolean result = false;
      Widget wgt = null;
      int start_index;
      int size = items.size();

      // release previously selected widget
      if (-1 < selectedIndex) {
        wgt = (Widget) items.elementAt(selectedIndex);
        wgt.release();
      } else {
        selectedIndex = 0;
      }

      // update selection
      start_index = wrapping ? selectedIndex : 0;
      --selectedIndex;

      
      // bound selection
      if (!wrapping && 0 > selectedIndex)
        selectedIndex = 0;

      // Example with wrapping, three items, selection 0: start is 0 and the index drops to -1,
      // then becomes 2; if items 2 and 1 refuse press(), it reaches 0 again and the loop ends.
      while (!result && start_index != selectedIndex) {
        // check for wrap-around
        if (-1 == selectedIndex)
          selectedIndex = wrapping ? size - 1 : 0;

        wgt = (Widget) items.elementAt(selectedIndex);
        result = wgt.press();

        if (!result)
          --selectedIndex;
      }

      // When no item accepted, the item at the final index is pressed anyway: item 0 without
      // wrapping, the original item with wrapping.
      if (!result) {
        // handle the exceptional case
        wgt = (Widget) items.elementAt(selectedIndex);

        result = wgt.press();
      }

      // Scrolling happens only after a successful press, with wgt being the newly pressed item.
      if (result)
        scrollToPrevious(wgt);
    }
    

    /* Selects next item on this bridge */
    private void selectNext() throws Exception {
      // Mirrors selectPrevious, stepping forward, with the last index as the non-wrapping stop and
      // wrap-around from size back to 0.
      boolean result = false;
      Widget wgt = null;
      int start_index;
      int size = items.size();

      // release previously selected widget
      if (-1 < selectedIndex) {
        wgt = (Widget) items.elementAt(selectedIndex);
        wgt.release();
      } else {
        selectedIndex = size - 1;
      }

      // update selection
      start_index = wrapping ? selectedIndex : size - 1;
      ++selectedIndex;

      // bound selection
      if (!wrapping && size <= selectedIndex)
        selectedIndex = size - 1;

      while (!result && start_index != selectedIndex) {
        // check for wrap-around
        if (size == selectedIndex)
          selectedIndex = wrapping ? 0 : size - 1;

        wgt = (Widget) items.elementAt(selectedIndex);
        result = wgt.press();

        if (!result)
          ++selectedIndex;
      }

      if (!result) {
          // handle the exceptional case
          wgt = (Widget)items.elementAt(selectedIndex);

          result = wgt.press();
      }

      if (result)
        scrollToNext(wgt);
    }
    
    /* Scrolls to previous item */
    private void scrollToPrevious(Widget wgt) throws Exception {
      // Repeats until the widget fits. Each pass moves every item by its own height or width: up
      // or left when the widget sticks out past the far edge, down or right when it starts before
      // 0. It then fires event 2 or 3 for that direction.
      int yTop;
      int yBottom;
      int size = items.size();

      if (0 == orientation) {
        // start scrolling from the bottom (entire bridge must move)
        while (0 > wgt.y || viewHeight < (wgt.y + wgt.height)) {
          // Example: viewHeight 100 with items 25 high at y 0 to 100; selecting the one at y 100
          // gives bottom 125, so one pass moves all up by 25 and it lands at 75.
          yTop = wgt.y;
          yBottom = wgt.y + wgt.height;

          for (int i = 0; i < size; ++i) {
            Widget slot = (Widget) items.elementAt(i);

            if (viewHeight < yBottom)
              slot.y -= slot.height;
            else if (0 > yTop)
              slot.y += slot.height;
          }

          if (viewHeight < yBottom)
            dispatch(new CoreEvent(5, 2, id));
          else if (0 > yTop)
            dispatch(new CoreEvent(5, 3, id));
        }
      } else if (1 == orientation) {
        int xLeft;
        int xRight;

        // start scrolling from the right (entire bridge must move)
        while (0 > wgt.x || viewWidth < (wgt.x + wgt.width)) {
          xLeft = wgt.x;
          xRight = wgt.x + wgt.width;

          for (int i = 0; i < size; ++i) {
            Widget slot = (Widget) items.elementAt(i);

            if (viewWidth < xRight)
              slot.x -= slot.width;
            else if (0 > xLeft)
              slot.x += slot.width;
          }

          if (viewWidth < xRight)
            dispatch(new CoreEvent(5, 2, id));
          else if (0 > xLeft)
            dispatch(new CoreEvent(5, 3, id));
        }
      }
    }

    /* Scrolls to next item */
    private void scrollToNext(Widget wgt) throws Exception {
      // Shifts items the same way as scrollToPrevious; the direction depends only on where the
      // widget lies, not on which key moved the selection.
      int yTop;
      int yBottom;

      int size = items.size();

      if (0 == orientation) {
        // start scrolling from the bottom
        while (0 > wgt.y || viewHeight < (wgt.y + wgt.height)) {
          yTop = wgt.y;
          yBottom = wgt.y + wgt.height;

          for (int i = 0; i < size; ++i) {
            Widget slot = (Widget) items.elementAt(i);

            if (viewHeight < yBottom)
              slot.y -= slot.height;
            else if (0 > yTop)
              slot.y += slot.height;
          }

          if (viewHeight < yBottom)
            dispatch(new CoreEvent(5, 2, id));
          else if (0 > yTop)
            dispatch(new CoreEvent(5, 3, id));
        }
      } else if (1 == orientation) {
        int xLeft;
        int xRight;

        // start scrolling from the right
        while (0 > wgt.x || viewWidth < (wgt.x + wgt.width)) {
          xLeft = wgt.x;
          xRight = wgt.x + wgt.width;

          for (int i = 0; i < size; ++i) {
            Widget slot = (Widget) items.elementAt(i);

            if (viewWidth < xRight)
              slot.x -= slot.width;
            else if (0 > xLeft)
              slot.x += slot.width;
          }

          if (viewWidth < xRight)
            dispatch(new CoreEvent(5, 2, id));
          else if (0 > xLeft)
            dispatch(new CoreEvent(5, 3, id));
        }
      }
    }

    /* Static control methods */

    /* Disables item, moving the selection away from it first */
    public static final void disableItem(int rid, int iid) throws Exception {
      // If the item is selected, the selection moves first, forward unless the item is last and
      // backward otherwise; the item is disabled afterwards.
      Bridge br;

      // rid must name a Bridge, since the found object is cast to one.
      if (null != (br = (Bridge) AppHost.screen.find(rid))) {
    	Widget wgt;
        if (null != (wgt = br.findItem(iid))) {
          int item_index = br.items.indexOf(wgt);

          if (-1 < item_index && item_index == br.selectedIndex) {
            if (br.selectedIndex < br.items.size() - 1)
              br.selectNext();
            else
              br.selectPrevious();
          }

          wgt.disable();
        }
      }
    }

    /* Enables item */
    public static final void enableItem(int rid, int iid) {
      Bridge br;

      if (null != (br = (Bridge) AppHost.screen.find(rid))) {
        Widget wgt;
        if (null != (wgt = br.findItem(iid)))
          wgt.enable();
      }
    }

    /* Selects item */
    public static final void selectItem(int rid, int iid) throws Exception {
      // Does nothing if the item is already selected or its press() returns false. Otherwise the
      // old selection is released and the view scrolls toward the item: going from index 1 to 4
      // uses scrollToNext, and with nothing selected (-1) any index counts as forward.
      Bridge br;

      if (null != (br = (Bridge) AppHost.screen.find(rid))) {
    	Widget wgt;
          
        if (null != (wgt = br.findItem(iid))) {
          int item_index = br.items.indexOf(wgt);

          if (-1 < item_index && item_index != br.selectedIndex) {
            if (wgt.press()) {

              // center on item
              boolean to_next = false;
              if (-1 < br.selectedIndex) {
                Widget prev = (Widget) br.items.elementAt(br.selectedIndex);

                prev.release();
              }
              if (item_index > br.selectedIndex)
                to_next = true;

              
              br.selectedIndex = item_index;
              if (to_next)
                br.scrollToNext(wgt);
              else
                br.scrollToPrevious(wgt);
            }
          }
        }
      }
    }

    /* Sets item's value */
    public static final void setItemValue(int rid, int iid, Object value) {
      Bridge br;

      if (null != (br = (Bridge)AppHost.screen.find(rid))) {
        Widget wgt;
        // The value goes unchanged to the widget's setText.
        if (null != (wgt = br.findItem(iid)))
          wgt.setText(value);
      }
    }
}
