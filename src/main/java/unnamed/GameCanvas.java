/*
 * Owns the scene objects and runs the game loop on its own thread. Items sit in sprites, which
 * orders finding, events and keys; ready items also sit in the layer at their priority, which
 * orders drawing. dispatch queues events that processFrame delivers one per frame, while post
 * delivers them at once, and key callbacks queue presses and releases the same way. While
 * loadScript's reader is set, run builds one item per pass, and events, keys and drawing reach
 * only sprites index 0 and layer 0. startThread creates the thread, the first paint starts it, and
 * stop ends the loop, after which run tears everything down.
 */
package unnamed;

import com.hellomoto.fullscreen.FullCn;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends FullCn implements FrameTask {
   /**
    * Created, but not started, by startThread; the first paint starts it.
    */
   private Thread thread = null;
   private boolean running;
   private boolean paused = false;
   /**
    * Made only when the host asks for a back buffer and the platform does not double-buffer.
    */
   private Image buffer = null;
   /**
    * Milliseconds per frame: 15 fps gives 66, and a rate of 0 or less gives 1.
    */
   private long frameDelayMs;
   private long lastFrameTime;
   /**
    * Non-null while a script is loading; this also changes which items events, keys and drawing
    * reach.
    */
   private TextScanner scriptReader;
   private MidletHost host;
   /**
    * Indexed by item.priority, with one vector per host layer.
    */
   private Vector[] layers;
   /**
    * Removal nulls a slot instead of shrinking the vector, so indexes stay valid mid-loop;
    * processFrame compacts the nulls afterwards.
    */
   private Vector sprites;
   private Vector pendingEvents;
   private boolean started = false;
   private Vector keyQueue;
   /**
    * Kept equal to keyQueue.size() by every add and remove.
    */
   private int keyQueueSize;
   /**
    * True when the platform sends no repeat events but the host sets a repeat delay; processFrame
    * then fakes repeats for heldKey.
    */
   private boolean holdRepeat;
   private int heldKey;
   private int holdCounter;
   /**
    * Both values are counted in frames by setFrameRate.
    */
   private int initialRepeatDelay;
   private int repeatInterval;

   public GameCanvas(MidletHost host) throws Exception {
      super();
      System.gc();
      this.host = host;
      // Comes after host is stored, because setFrameRate reads the host's key repeat settings.
      this.setFrameRate(host.getFrameRate());
      this.sprites = new Vector();
      this.pendingEvents = new Vector();
      this.keyQueue = new Vector();
      this.keyQueueSize = 0;
      this.heldKey = -1;
      // One layer per host.getLayerCount(). Every grouped item's group must index into this array.
      int layerCount = host.getLayerCount();
      this.layers = new Vector[layerCount];

      for(int index = 0; index < layerCount; ++index) {
         this.layers[index] = new Vector();
      }

      if (host.usesBackBuffer() && !this.isDoubleBuffered()) {
         this.buffer = Image.createImage(this.getWidth(), this.getHeight());
      }

      if (!this.hasRepeatEvents() && 0 < host.getKeyRepeatDelay()) {
         this.holdRepeat = true;
      }

      // The host's player is added first, so it starts at sprites index 0, the slot reached while
      // a script loads.
      this.addItem(host.getPlayer());
   }

   /**
    * When running and paused, a resume event (0, 2) is queued and the pause ends. Otherwise the
    * canvas registers with the host, and a fresh thread is made with started false so the next
    * paint starts it. The returned thread may be the existing one.
    */
   public final Thread startThread() {
      if (this.running) {
         if (this.paused) {
            this.dispatch(new CoreEvent(0, 2));
            this.paused = false;
         }
      } else {
         this.host.setCanvas(this);
         this.thread = new Thread(this);
         this.started = false;
      }

      return this.thread;
   }

   public final void pause() {
      if (!this.paused) {
         // The pause event is posted at once rather than queued, because run stops processing
         // frames while paused.
         this.post(new CoreEvent(0, 1));
         this.paused = true;
      }
   }

   public final void stop() {
      // Only ends the loop; teardown happens at the end of run once the current pass finishes.
      this.running = false;
   }

   public final void loadScript(String path) throws Exception {
      this.scriptReader = new TextScanner();
      this.scriptReader.loadFile(path);
      // Event (0, 4) carries the script's token count.
      this.dispatch(new CoreEvent(0, 4, this.scriptReader.countTokens()));
   }

   public final SceneObject nextItem(TextScanner scanner) throws Exception {
      SceneObject item = null;
      // -1 from nextLine ends the script. A null name, or a name the host cannot create, also
      // returns null, which run treats as the end. An id already present returns the existing item
      // without loading it again.
      if (-1 != scanner.nextLine()) {
         String name;
         if (null != (name = scanner.nextToken())) {
            int itemId = scanner.nextInt();
            scanner.resetPosition();
            if (null == (item = this.find(itemId)) && null != (item = this.host.createObject(name))) {
               item.load(scanner);
            }
         }
      }

      return item;
   }

   public final synchronized void addItem(SceneObject item) {
      if (null != item) {
         if (null == this.find(item.id)) {
            // An item that is not ready is kept in sprites for events and keys but is not drawn. A
            // duplicate id is ignored, though the (0, 5) event is still queued.
            if (item.ready) {
               this.layers[item.priority].addElement(item);
            }

            this.sprites.addElement(item);
         }

         this.dispatch(new CoreEvent(0, 5, item.id));
      }
   }

   /**
    * Leaves a null slot for processFrame to compact, and release true also unloads the item. The
    * layer removal relies on ready being unchanged since addItem.
    */
   public final synchronized void release(SceneObject item, boolean release) throws Exception {
      if (null != item) {
         if (item.ready) {
            this.layers[item.priority].removeElement(item);
         }

         int index = this.sprites.indexOf(item);
         if (0 <= index) {
            if (release) {
               item.unload();
            }

            this.sprites.setElementAt((Object)null, index);
         }
      }

   }

   public final void clear() {
      // Keeps items with negative ids; only run's teardown clears those.
      this.clearItems(false);
   }

   public final SceneObject find(int itemId) {
      // Searches newest first, so the latest item with a given id wins.
      for(int index = this.sprites.size() - 1; 0 <= index; --index) {
         SceneObject item;
         if (null != (item = (SceneObject)this.sprites.elementAt(index)) && itemId == item.id) {
            return item;
         }
      }

      return null;
   }

   /**
    * Not synchronized; events wait in the queue for processFrame.
    */
   public final void dispatch(CoreEvent event) {
      if (null != event) {
         this.pendingEvents.addElement(event);
      }
   }

   public final synchronized void post(CoreEvent event) {
      // Items are tried newest first until one returns false. An exception is reported, and
      // delivery goes on to the next item.
      int start = null == this.scriptReader ? this.sprites.size() - 1 : 0;

      for(int index = start; index >= 0; --index) {
         SceneObject item;
         if (null != (item = (SceneObject)this.sprites.elementAt(index))) {
            try {
               if (!item.handleEvent(event)) {
                  return;
               }
            } catch (Throwable e) {
               Throwable error = e;
               e.printStackTrace();
               this.host.showError(new StringBuffer().append("broadcastCoreEvent()\n").append(error.getClass().getName()).append('\n').append(error.getMessage()).toString());
            }
         }
      }

   }

   /**
    * Example: 15 fps gives 66 ms, so a 500 ms repeat delay becomes 7 frames and a 100 ms interval
    * becomes 1 frame. A delay that rounds to 0 frames becomes 1.
    */
   public final void setFrameRate(int fps) {
      if (0 < fps) {
         this.frameDelayMs = 1000L / (long)fps;
      } else {
         this.frameDelayMs = 1L;
      }

      int repeatDelay = this.host.getKeyRepeatDelay();
      if (0 < repeatDelay) {
         this.initialRepeatDelay = repeatDelay / (int)this.frameDelayMs;
         if (0 == this.initialRepeatDelay) {
            this.initialRepeatDelay = 1;
         }

         this.repeatInterval = this.host.getKeyRepeatInterval() / (int)this.frameDelayMs;
      }

   }

   public final void paint(Graphics g) {
      if (null == this.buffer) {
         this.drawItems(g);
      } else {
         this.drawItems(this.buffer.getGraphics());
         g.drawImage(this.buffer, 0, 0, 20);
      }

      // The first paint starts the loop and queues start event (0, 0), so startThread must already
      // have created the thread.
      if (!this.started) {
         this.running = true;
         this.thread.start();
         this.dispatch(new CoreEvent(0, 0));
         this.started = true;
      }

   }

   public final void keyPressed(int keyCode) {
      if (null != this.host && null != this.keyQueue) {
         // The host maps the key code; presses and repeats are queued as active entries, and
         // releases as inactive ones.
         int key = this.host.getKeyState(keyCode);
         this.keyQueue.addElement(new Flagged(key, true));
         ++this.keyQueueSize;
         // Only the latest press is held, and its repeat countdown restarts.
         if (this.holdRepeat) {
            this.heldKey = key;
            this.holdCounter = this.initialRepeatDelay;
         }
      }
   }

   public final void keyReleased(int keyCode) {
      if (null != this.host && null != this.keyQueue) {
         int key = this.host.getKeyState(keyCode);
         this.keyQueue.addElement(new Flagged(key, false));
         ++this.keyQueueSize;
         // Releasing a different key leaves the held key repeating.
         if (this.heldKey == key) {
            this.heldKey = -1;
         }
      }
   }

   public final void keyRepeated(int keyCode) {
      if (null != this.host && null != this.keyQueue) {
         int key = this.host.getKeyState(keyCode);
         this.keyQueue.addElement(new Flagged(key, true));
         ++this.keyQueueSize;
      }
   }

   public final void hideNotify() {
      if (this.running) {
         this.pause();
      }
   }

   public final void showNotify() {
      if (this.paused) {
         this.startThread();
      }
   }

   private synchronized void drawItems(Graphics g) {
      if (this.running) {
         // Layers are drawn from the highest index down, so layer 0 is painted last and lands on
         // top; each layer is first sorted by value. A failing item is skipped without a report.
         int start = null == this.scriptReader ? this.layers.length - 1 : 0;
         int layerIndex = start;

         while(true) {
            if (layerIndex < 0) {
               return;
            }

            Vector layer = this.layers[layerIndex];
            this.sortByDepth(layer);
            int size = layer.size();

            try {
               for(int index = 0; index < size; ++index) {
                  SceneObject item;
                  if ((item = (SceneObject)layer.elementAt(index)) != null) {
                     try {
                        item.paint(g);
                     } catch (Throwable e) {
                     }
                  }
               }
            } catch (Throwable e) {
               Throwable error = e;
               e.printStackTrace();
               this.host.showError(new StringBuffer().append("draw()\n").append(error.getClass().getName()).append('\n').append(error.getMessage()).toString());
            }

            --layerIndex;
         }
      }
   }

   // Bubble sort by descending value; each pass restarts just before the first swap of the previous one.
   private void sortByDepth(Vector items) {
      // Larger values move to the front and are painted first, under smaller ones. Example: [1, 3,
      // 2] becomes [3, 1, 2] and then [3, 2, 1] in the first pass. The second pass swaps nothing
      // and sets low to size, which ends the loop.
      int size = items.size();
      int low = 0;
      int high = size - 1;

      while(low < high) {
         int end = high;
         int begin = low;
         low = size;

         for(int index = begin; index < end; ++index) {
            SceneObject current = (SceneObject)items.elementAt(index);
            SceneObject next = (SceneObject)items.elementAt(index + 1);
            if (current.value < next.value) {
               SceneObject swapped = current;
               items.setElementAt(next, index);
               items.setElementAt(swapped, index + 1);
               if (index < low) {
                  low = index - 1;
                  if (0 > low) {
                     low = 0;
                  }
               } else if (index > high) {
                  high = index + 1;
               }
            }
         }
      }

   }

   private synchronized void clearItems(boolean all) {
      this.scriptReader = null;
      int size = this.sprites.size();

      for(int index = size - 1; index >= 0; --index) {
         SceneObject item;
         // With all false, items with negative ids survive. The others leave their layer, and
         // their slot is nulled for processFrame to compact. Event (0, 7) is queued when done.
         if (null != (item = (SceneObject)this.sprites.elementAt(index)) && (all || 0 <= item.id)) {
            if (item.ready) {
               this.layers[item.priority].removeElement(item);
            }

            this.sprites.setElementAt((Object)null, index);
         }
      }

      this.dispatch(new CoreEvent(0, 7));
      System.gc();
   }

   private synchronized void processFrame() {
      CoreEvent event = null;
      if (!this.pendingEvents.isEmpty()) {
         event = (CoreEvent)this.pendingEvents.elementAt(0);
         this.pendingEvents.removeElementAt(0);
      }

      Flagged key = null;
      // One key is taken per frame, and anything beyond three still waiting is dropped from the
      // tail. Example: with six queued, one is taken, five are left, and the last two are dropped.
      if (0 < this.keyQueue.size()) {
         key = (Flagged)this.keyQueue.elementAt(0);
         this.keyQueue.removeElementAt(0);
         --this.keyQueueSize;

         while(this.keyQueueSize > 3) {
            this.keyQueue.removeElementAt(3);
            --this.keyQueueSize;
         }
      }

      int size = this.sprites.size();
      int start = null == this.scriptReader ? size - 1 : 0;

      int index;
      try {
         index = start;

         // Items run newest first. The event and the key each stop at the first item whose handler
         // returns false; key.count carries the key code and active marks a press. Every visited
         // item gets updateSlide. An exception ends the pass for this frame, but the compaction
         // below still runs.
         while(0 <= index) {
            SceneObject item;
            if (null != (item = (SceneObject)this.sprites.elementAt(index))) {
               if (null != event && !item.handleEvent(event)) {
                  event = null;
               }

               if (null != key) {
                  if (key.active) {
                     if (!item.onKey(key.count)) {
                        key = null;
                     }
                  } else if (!item.handleKeyReleased(key.count)) {
                     key = null;
                  }
               }

               item.updateSlide();
            }

            --index;
         }
      } catch (Throwable e) {
         System.out.println(e.getMessage());
         e.printStackTrace();
         this.host.showError(new StringBuffer().append("process()\n").append(e.getClass().getName()).append('\n').append(e.getMessage()).toString());
      }

      // Removes slots nulled by release or clearItems.
      for(index = size - 1; 0 <= index; --index) {
         if (null == this.sprites.elementAt(index)) {
            this.sprites.removeElementAt(index);
         }
      }

      // holdCounter counts frames; at 0 a press for heldKey is queued and the counter reloads with
      // repeatInterval.
      if (-1 != this.heldKey) {
         if (0 >= this.holdCounter) {
            this.keyQueue.addElement(new Flagged(this.heldKey, true));
            ++this.keyQueueSize;
            this.holdCounter = this.repeatInterval;
         } else {
            --this.holdCounter;
         }
      }

   }

   public final void openUrl(String url) {
      // Failures from platformRequest are ignored.
      try {
         ((MIDlet)AppHost.midlet).platformRequest(url);
      } catch (Exception e) {
      }
   }

   public final void run() {
      while(this.running) {
         try {
            // A paused loop polls once a second and skips frames.
            if (this.paused) {
               Thread.sleep(1000L);
            } else {
               SceneObject item;
               // Outside loading, the thread sleeps off the rest of the frame time; while loading,
               // one item is built per pass with no sleep.
               if (null == this.scriptReader) {
                  long elapsed = System.currentTimeMillis() - this.lastFrameTime;
                  long remaining;
                  if (0L < (remaining = this.frameDelayMs - elapsed)) {
                     Thread.sleep(remaining);
                  }
               } else if (null != (item = this.nextItem(this.scriptReader))) {
                  this.addItem(item);
               } else {
                  // At the end of the script, event (0, 6) carries the script's source. Keys
                  // pressed during loading, including any held key, are discarded.
                  this.dispatch(new CoreEvent(0, 6, this.scriptReader.source));
                  this.scriptReader = null;

                  while(0 < this.keyQueue.size()) {
                     this.keyQueue.removeElementAt(0);
                     --this.keyQueueSize;
                  }

                  this.heldKey = -1;
               }

               this.lastFrameTime = System.currentTimeMillis();
               this.processFrame();
               this.repaint();
            }
         } catch (Throwable e) {
            Throwable error = e;
            e.printStackTrace();
            this.host.showError(new StringBuffer().append("run()\n").append(error.getClass().getName()).append('\n').append(error.getMessage()).toString());
         }
      }

      // After the loop, event (0, 3) is posted at once and all items are removed, including those
      // with negative ids. References are then dropped and the host is told the app is destroyed,
      // with AppHost.screen cleared last.
      this.post(new CoreEvent(0, 3));
      this.clearItems(true);
      this.scriptReader = null;
      this.buffer = null;

      for(int index = 0; index < this.layers.length; ++index) {
         this.layers[index] = null;
      }

      this.layers = null;
      this.sprites = null;
      this.pendingEvents = null;
      this.keyQueue = null;
      this.keyQueueSize = 0;
      FrameLoader.reset();
      System.gc();
      this.host.notifyDestroyed();
      AppHost.screen = null;
   }
}
