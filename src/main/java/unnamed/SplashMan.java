/*
 * Steps through a list of splash frames, each a scene object shown by id, hiding the current frame
 * and showing the next on a timer or on any key. Reaching the second frame can start the intro
 * music. After the last frame, one CoreEvent goes to the screen and frameIndex moves past the end,
 * so no further switching or events happen. onKey and updateSlide share the same frame index and
 * switch time.
 */
package unnamed;

/**
 * Splash screen controller.
 */
public final class SplashMan extends SceneObject {


  private boolean playIntro;

  private long intervalMillis;

  private int[] frameIds;
  private int frameIndex;

  private long nextSwitchTime;


  /** Loads state */
  public final void load(TextScanner ts) throws Exception {
    ready = false;

    // read attributes
    id = ts.nextInt();
    // The interval is given in seconds; e.g. 3 becomes 3000 ms.
    intervalMillis = ts.nextInt() * 1000L;

    nextSwitchTime = System.currentTimeMillis() + intervalMillis;

    // read in splash panes
    int count = ts.nextInt();

    frameIds = new int[count];
    for (int i = 0; i < count; ++i) {
      frameIds[i] = ts.nextInt();
    }

    playIntro = ts.hasNextInt();

    frameIndex = 0;
  }


  /* Handles input commands */
  public final boolean onKey(int keyCode) throws Exception {
    SceneObject item;

    // Once all frames are done the key is ignored, but true is still returned, as for every key.
    if (frameIndex < frameIds.length) {
      // force advance
      nextSwitchTime = System.currentTimeMillis() + intervalMillis;

      // With three frames the index goes 0, 1, 2; at 2 the event fires and the index becomes 3,
      // which ends the sequence.
      if (frameIndex < frameIds.length - 1) {
        // hide previous frame
        if (null != (item = AppHost.screen.find(frameIds[frameIndex])))
          item.visible = false;

        // advance
        ++frameIndex;

        // show next frame
        if (null != (item = AppHost.screen.find(frameIds[frameIndex])))
          item.visible = true;

        // start intro music
        if (1 == frameIndex && playIntro) {
          GameFlow.playSound("intro.mid");
        }
      } else {
        // last frame - fire event
        AppHost.screen.dispatch(
          new CoreEvent(1, 2)
        );

        ++frameIndex;
      }
    }

    return true;
  }

  
  /** Processes screen update */
  public final void updateSlide() throws Exception {
    advanceIfDue();
  }


  private void advanceIfDue() throws Exception {
    SceneObject item;

    if (frameIndex < frameIds.length) {
      if (System.currentTimeMillis() >= nextSwitchTime) {
        // The next switch is counted from now, not from the missed deadline.
        nextSwitchTime = System.currentTimeMillis() + intervalMillis;

        if (frameIndex < frameIds.length - 1) {
          // hide previous frame
          if (null != (item = AppHost.screen.find(frameIds[frameIndex])))
            item.visible = false;

          // advance
          ++frameIndex;

          // show next frame
          if (null != (item = AppHost.screen.find(frameIds[frameIndex])))
            item.visible = true;

          // start intro music
          if (1 == frameIndex && playIntro) {
            GameFlow.playSound("intro.mid");
          }
        } else {
          // last frame - fire event
          AppHost.screen.dispatch(
            new CoreEvent(1, 2)
          );

          ++frameIndex;
        }
      }
    }
  }
}
