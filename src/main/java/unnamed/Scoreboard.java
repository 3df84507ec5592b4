/*
 * Drives a countdown display built from other scene objects that load finds by id. updateSlide
 * steps about once a second. While running, it takes a second off the shared game state's time
 * left, redraws it as minutes and seconds, and counts the activity counter down. On every step it
 * also rewrites the title and sets the progress frame from the stage. refresh and hide start and
 * stop the countdown, while setVisible, show and stop switch the child objects.
 */
package unnamed;

/**
 * Composite scoreboard.
 */
public final class Scoreboard extends SceneObject {


  private StringBuffer timeText;
  private GameFlow session;
  private long lastTickMillis;

  private Sprite lockBar;
  private Sprite progressBar;

  private ImageItem upButton;
  private ImageItem downButton;

  private ImageItem startButton;

  private FontTextSprite titleLabel;

  private FontTextSprite timeLabel;
  private FontTextSprite countLabel;


  private boolean running;

  public int counter;
  private GameState state;

  private GameController arena;

  /* Loads state */
  public final void load(TextScanner ts) throws Exception {
    // read attributes
    ready = true;

    session = GameFlow.current();
  
    id = ts.nextInt();
    priority = ts.nextInt();
    super.visible = ts.hasNextInt();
    
    // Child ids follow the visible flag in this order: lock bar, up, down, progress, title, time,
    // start button, count label.
    lockBar     = (Sprite)    AppHost.screen.find(ts.nextInt());
    upButton    = (ImageItem) AppHost.screen.find(ts.nextInt());
    downButton  = (ImageItem) AppHost.screen.find(ts.nextInt());
    progressBar = (Sprite)    AppHost.screen.find(ts.nextInt());
    titleLabel  = (FontTextSprite)  AppHost.screen.find(ts.nextInt());
    timeLabel   = (FontTextSprite)  AppHost.screen.find(ts.nextInt());
    startButton = (ImageItem) AppHost.screen.find(ts.nextInt());
    countLabel  = (FontTextSprite)  AppHost.screen.find(ts.nextInt());

    lastTickMillis = System.currentTimeMillis();

    counter = 24;

    running = false;
    
    // This is session.schedule itself, so the countdown writes straight into the game state the
    // session holds.
    state = session.schedule;
    state.savedTime = state.timeLeft;

    timeText = new StringBuffer(10);

    // The controller found here is read only by show, for its time left.
    arena = (GameController) AppHost.screen.find(-9999);

    // adjust initial state
    reset();

    AppHost.midlet.collectGarbage();
  }

  /* Removes resources */
  public final void unload() throws Exception {
    AppHost.screen.release(lockBar,     true);
    AppHost.screen.release(upButton,    true);
    AppHost.screen.release(downButton,  true);
    AppHost.screen.release(titleLabel,  true);
    AppHost.screen.release(timeLabel,   true);
    AppHost.screen.release(progressBar, true);
    AppHost.screen.release(startButton, true);
    AppHost.screen.release(countLabel,  true);
  }

  /* Updates scoreboard */
  public final void updateSlide() throws Exception {
    long time;

    // One second is taken per step even after a longer gap, since lastTickMillis jumps to now;
    // e.g. a 2500 ms pause still removes one second.
    if ( (time = System.currentTimeMillis()) > lastTickMillis + 1000) {
      // update time
      if (running) {
        // Time left drops first, so stepping from 0 to -1 stops the countdown; the label clamps
        // negative time to 0:00.
        if (0 > --state.timeLeft)
          running = false;

        if (null != timeLabel) {
          // E.g. 125 seconds gives 2 minutes and sec 5, shown as 2:05.
          int sec = (0 > state.timeLeft ? 0 : (state.timeLeft % 60));

          // append new time
          timeText.delete(0, timeText.length());
          timeText.append(0 > state.timeLeft ? 0 : (state.timeLeft / 60));
          timeText.append(':');

          if (10 > sec)
            timeText.append('0');

          timeText.append(sec);

          timeLabel.setText(timeText.toString());
        }

        // activities
        if (0 < counter)
          --counter;

        // The counter stops at 0, and its label is updated on every running step.
        countLabel.setText(Integer.toString(counter));

      }

      lastTickMillis = time;

      if (null != titleLabel) {
        if (1 == state.level) {
          titleLabel.setText(
            new StringBuffer().append(session.teamOne.tag).append(' ').append(state.bestTime).append(' ').toString()
          );
        }

        // clear rewrites the title on every step with both team tags, the best time and the high
        // score.
        clear();
      }

      // The frame is stage minus one, capped at 4: stage 3 gives frame 2, and stage 7 gives 4.
      if (null != progressBar)
        progressBar.frameIndex =
           (5 > state.stage ? (state.stage - 1) : 4);
    }
  }

  /* Sets scoreboard active */
  public final void setVisible(boolean active) {
    super.visible = active;
    //adjust child active
    if (null != lockBar)     ((SceneObject) lockBar).visible = super.visible;
    if (null != upButton)    ((SceneObject) upButton).visible = super.visible;
    if (null != downButton)  ((SceneObject) downButton).visible = super.visible;
    if (null != progressBar) ((SceneObject) progressBar).visible = super.visible;
    if (null != titleLabel)  ((SceneObject) titleLabel).visible = super.visible;
    if (null != timeLabel)   ((SceneObject) timeLabel).visible = super.visible;
    // The start button and count label are only switched off here; show is what switches
    // them on.
    if ( (null != startButton) && !super.visible)    ((SceneObject) startButton).visible = super.visible;
    if ( (null != countLabel)  && !super.visible)     ((SceneObject) countLabel).visible = super.visible;



  }

  /* Resets timer */
  public final void reset() {
    // Keeps a non-zero saved time left; a time of zero starts over from totalTime.
    if (0 != state.timeLeft) {
      // set saved left time
      setTimeLeft(state.timeLeft);
    } else {
      setTimeLeft(-1);
    }
  }

  /* Sets time left */
  public final void setTimeLeft(int timeLeft) {
    // -1 stands for the full total time; other values are cast to short and shown as m:ss.
    if (-1 == timeLeft)
      timeLeft = state.totalTime;

    state.timeLeft = (short) timeLeft;

    if (null != timeLabel) {
      int sec = (0 > state.timeLeft ? 0 : (state.timeLeft % 60));

      // append new time
      timeText.delete(0, timeText.length());
      timeText.append(0 > state.timeLeft ? 0 : (state.timeLeft / 60));
      timeText.append(':');

      if (10 > sec)
        timeText.append('0');

      timeText.append(sec);

      timeLabel.setText(timeText.toString());
    }
  }

  /* Starts countdown */
  public final void refresh() {
    running = true;
  }

  /* Stops countdown */
  public final void hide() {
    running = false;
  }

  /* Resets counter */
  public final void start() {
    // Restarts the counter at 24 and records the current time left as savedTime.
    counter = 24;

    countLabel.setText(Integer.toString(counter));

    state.savedTime = state.timeLeft;
  }

  /* Checks and finishes */
  public final void show() {
      // Only shows the start controls with the rules on while the arena still has time left.
      if (1 == session.settings.rules && 0 < arena.stats.timeLeft) {
        ((SceneObject) startButton).visible = true;
        ((SceneObject) countLabel).visible = true;
      }
  }

  /* Updates status text */
  public final void clear() {
	  
	  titleLabel.setText(
      new StringBuffer().append(session.teamOne.tag).append(' ')
      .append(state.bestTime).append("  ")
      .append(session.teamTwo.tag).append(' ')
      .append(state.highScore).toString());
	  }

/* Hides button */
public final void stop() {
  // Undoes show, but without checking the rules or the time left.
  startButton.visible = false;
  countLabel.visible = false;
}
}
