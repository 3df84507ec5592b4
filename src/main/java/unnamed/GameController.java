/*
 * Runs one match scene and its per-frame logic. load parses the level script into camera presets,
 * shake bounds, HUD positions and par/bonus values. The first updateSlide call with gameState 0
 * goes through resumeGame, prepareLevel and startLevel to set up the pitch, and each later call
 * pauses or resumes as the flow's top page changes, runs the timers, and picks a camera preset
 * through setAction. Key handlers steer selectedPiece through applyDirection, and startMove lays
 * out each restart on topSlots, bottomSlots and board, which other code must assign before the
 * first updateSlide; unload releases the shared screen objects.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.rms.RecordStoreException;

public final class GameController extends SceneObject {
  /**
   * The four action constants are indices into frames, the camera presets read by load; setAction
   * copies the matching preset.
   */
  private static final byte ACTION_WALK = 0;
  private static final byte ACTION_TROT = 1;
  private static final byte ACTION_GALLOP = 2;
  private static final byte ACTION_STOP = 3;
  /**
   * Screen limits for the shake markers, read from the level script; updateShake keeps offsetX
   * inside left..right and offsetY inside top..bottom.
   */
  private int rightBound;
  private int leftBound;
  private int bottomBound;
  private int topBound;
  /**
   * Midpoint of the bounds, which remainingX and remainingY measure against.
   */
  private int centerX;
  private int centerY;
  /**
   * Index of the camera preset in use; the constructor sets it to -1 so the first setAction call
   * never matches it and returns early.
   */
  public byte actionState;
  private boolean keyReleased;
  /**
   * Sign (+1 or -1) that setAction uses to mirror a flagged preset's x and z and to choose its
   * yaw.
   */
  public byte direction;
  /**
   * HUD coordinates for screen objects -60 and -61, applied in startLevel.
   */
  private int hudX;
  private int hudY1;
  private int hudY2;
  /**
   * 1 makes activeSlots return topSlots; any other value returns bottomSlots.
   */
  public byte side;
  /**
   * Index 1..4 of the top-team player that move 11 moves to the front of the list; other values
   * leave the order unchanged.
   */
  public byte selectedSlot;
  public GameState stats;
  public Point position;
  public TeamController topSlots;
  public TeamController bottomSlots;
  public Racer selectedPiece;
  public Ball board;
  public Message view;
  public GameFlow flow;
  public Scoreboard scoreboard;
  public boolean pendingStop;
  public boolean gallopLocked;
  public boolean frozen;
  public boolean skipNext;
  public boolean pendingKickoff;
  private byte baseDir;
  private boolean justSwitched;
  private ImageItem topMarker;
  private ImageItem bottomMarker;
  private Banner nameBanner;
  private Field scroller;
  private Sprite cursorSprite;
  private Sprite aimSprite;
  private Sprite hintSprite;
  private Sprite targetSprite;
  public boolean fastMode;
  /**
   * Camera presets in script order, each stored in 16.16 fixed point.
   */
  private Vector frames;
  /**
   * Reused projection buffer, so updateSprites creates no objects per frame.
   */
  private PathResult scratch;
  /**
   * Frames left before shaking starts; startShake sets 15 and updateShake counts down.
   */
  public int shakeFrames;
  public boolean shaking;
  public boolean shakeHorizontal;
  public int shakeStepX;
  public int shakeStepY;
  /**
   * Current marker offsets, which move during a shake and are frozen by stopShake.
   */
  public int offsetX;
  public int offsetY;
  /**
   * Allows one beginRecovery per fire press in mode 21; endIntro clears it.
   */
  private boolean fireLatch;
  public volatile boolean busy = false;
  /**
   * 0 before the level is built, 1 paused, 2 running, as set by load, pauseGame and resumeGame.
   */
  public int gameState;
  public byte mode;
  /**
   * True when play resumes part-way through a saved match, so setup skips kickoff placement and
   * the intro delay.
   */
  private boolean restarted;
  private int savedGameState;
  public int levelNumber;
  public boolean autoplay;
  private boolean resumePending;
  /**
   * Time after which updateSlide calls board.reset, three seconds after a fresh kickoff.
   */
  private long resumeAt;
  private long introEnd;
  private boolean introRunning;
  private long pauseUntil;
  private boolean pausing;
  /**
   * Time of a fire press while the player's own team (lane 1) carries; 0 means no hold is being
   * timed.
   */
  private long holdStart;
  /**
   * Time of the last expiry hint; full time is declared 1.5 to 5 seconds after it.
   */
  private long lastHint;
  private long nextTick;
  private int waitCounter;
  public Page currentPage;
  /**
   * Bit set: 0x1000 and 0x2000 mark which team's restart is pending; 32768, 65536 and 524288 are
   * also tested or cleared.
   */
  private int flags;
  public byte variant;
  public boolean dirty;
  /**
   * Working copy of one preset; setAction mirrors it in place, so the entries in frames stay
   * unchanged.
   */
  private Snapshot snapshot;
  public int par;
  public int bonusA;
  public int bonusB;
  public int bonusC;
  public int bonusD;
  private boolean hasBonus;
  public int menuChoice;

  /**
   * Camera preset: pos is the eye position, vel the angles, speed the zoom, flag whether the
   * preset is mirrored by direction, index the scroller position.
   */
  private static final class Snapshot {
    public Point pos = new Point();
    public Point vel = new Point();
    public int index = -1;
    public boolean flag;
    public int speed;

    /**
     * Writes into this snapshot's own Point instances rather than taking the other's, so mirroring
     * the copy does not touch the source preset.
     */
    public void copyFrom(Snapshot other) {
      pos.set(other.pos);
      vel.set(other.vel);
      flag = other.flag;
      speed = other.speed;
      index = other.index;
    }
  }

  /**
   * Only the objects used by every later path are created here; the scene references are filled by
   * load and prepareLevel.
   */
  public GameController() {
    topSlots = null;
    bottomSlots = null;
    flow = null;
    frozen = false;
    skipNext = false;
    actionState = -1;
    restarted = false;
    snapshot = new Snapshot();
    position = new Point();
    scratch = new PathResult();
    keyReleased = true;
    menuChoice = 0;
  }

  /**
   * Tokens are read in a fixed order and the level file must match it: id, two table resource
   * names, priority, a visibility flag, level number, two view shorts, the preset count and
   * presets, four bounds, three HUD values, par, four bonuses and a bonus flag.
   */
  public final void load(TextScanner scanner) throws Exception {
    super.id = scanner.nextInt();
    FixedMath.loadTables(AppHost.midlet.readText(scanner.nextToken()), AppHost.midlet.readText(scanner.nextToken()));
    super.priority = scanner.nextInt();
    super.visible = scanner.hasNextInt();
    levelNumber = scanner.nextInt();
    flow = GameFlow.current();
    currentPage = flow.page;
    stats = flow.schedule;
    holdStart = 0L;
    shakeFrames = 0;
    gameState = 0;
    direction = 1;
    baseDir = -1;
    short vs = (short) scanner.nextInt();
    short vd = (short) scanner.nextInt();
    view = new Message(vs, vd);
    int count = scanner.nextInt();
    // Sized from the preset count, so frames.size() bounds which action indices setAction can
    // apply.
    frames = new Vector<Snapshot>(count);
    topMarker = (ImageItem) AppHost.screen.find(-9001);
    bottomMarker = (ImageItem) AppHost.screen.find(-9002);
    for (int i = 0; i < count; i++) {
      Snapshot snap = new Snapshot();
      // Each preset starts with a token that is skipped before its numbers.
      scanner.skipToken();
      // Whole-number coordinates and angles are shifted left 16 into 16.16 fixed point; for
      // example 3 becomes 196608.
      snap.pos.x = scanner.nextInt() << 16;
      snap.pos.y = scanner.nextInt() << 16;
      snap.pos.z = scanner.nextInt() << 16;
      snap.vel.x = scanner.nextInt() << 16;
      snap.vel.y = scanner.nextInt() << 16;
      snap.vel.z = scanner.nextInt() << 16;
      snap.speed = scanner.nextHex();
      snap.flag = scanner.hasNextInt();
      snap.index = scanner.nextInt();
      frames.addElement(snap);
    }
    leftBound = scanner.nextInt();
    rightBound = scanner.nextInt();
    topBound = scanner.nextInt();
    bottomBound = scanner.nextInt();
    // The shift binds looser than the subtraction, so this is left plus half the width: left 10
    // and right 110 give 10 + (100 >> 1) = 60.
    centerX = leftBound + (rightBound - leftBound >> 1);
    centerY = topBound + (bottomBound - topBound >> 1);
    hudX = scanner.nextInt();
    hudY1 = scanner.nextInt();
    hudY2 = scanner.nextInt();
    par = scanner.nextInt();
    bonusA = scanner.nextInt();
    bonusB = scanner.nextInt();
    bonusC = scanner.nextInt();
    bonusD = scanner.nextInt();
    hasBonus = scanner.hasNextInt();
    // Runs after parsing so the scanner's temporary strings can be collected.
    AppHost.midlet.collectGarbage();
  }

  /**
   * Each reference is nulled after its release so later frames cannot reach released objects.
   */
  public final void unload() throws Exception {
    FixedMath.releaseTables();
    selectedPiece = null;
    view = null;
    AppHost.screen.release(board, true);
    board = null;
    AppHost.screen.release(topSlots, true);
    topSlots = null;
    AppHost.screen.release(bottomSlots, true);
    bottomSlots = null;
    flow = null;
    AppHost.screen.release(scroller, true);
    scroller = null;
    AppHost.screen.release(cursorSprite, true);
    cursorSprite = null;
    AppHost.screen.release(hintSprite, true);
    hintSprite = null;
    AppHost.screen.release(aimSprite, true);
    aimSprite = null;
    AppHost.screen.release(targetSprite, true);
    targetSprite = null;
    AppHost.screen.release(scoreboard, true);
    scoreboard = null;
    // -9200 is the commentary object that pauseGame also looks up.
    SceneObject obj = AppHost.screen.find(-9200);
    AppHost.screen.release(obj, true);
    AppHost.screen.release(nameBanner, true);
    nameBanner = null;
    // closing marks the page for teardown; releaseLoad sets it back to false.
    currentPage.closing = true;
    currentPage = null;
  }

  /**
   * Per-frame tick. The gameState branch comes first because both resuming and pausing change what
   * the rest of the method may touch.
   */
  public final void updateSlide() throws Exception {
    if (1 == gameState) {
      if (!"game.txt".equals(flow.page.name)) {
        return;
      }
      // Paused: resume on the fourth consecutive frame with game.txt on top (counts 1 to 3
      // return), so briefly passing pages do not restart play.
      waitCounter++;
      if (waitCounter <= 3) {
        return;
      }
      resumeGame();
      waitCounter = 0;
    } else if (2 == gameState) {
      // Running: any page other than game.txt on top pauses the game at once.
      if (!"game.txt".equals(flow.page.name)) {
        pauseGame();
        return;
      }
    } else if (0 == gameState) {
      resumeGame();
    }

    // A fire hold over 350 ms without release becomes a penalty request; handleKeyReleased handles
    // shorter presses, and clearing holdStart stops it firing twice.
    if (!isSliding() && holdStart != 0L && System.currentTimeMillis() - holdStart > 350L) {
      selectedPiece.requestPenalty();
      holdStart = 0L;
    }

    updateShake();
    // In mode 12, once no steering key is held and the grounded piece is not rerouting, its
    // steering heading is cleared to -1, the release value used by applyDirection.
    if (isMode((byte) 12) && null != selectedPiece && keyReleased && !selectedPiece.needsReroute && 0 == selectedPiece.position.y) {
      selectedPiece.playerHeading = -1;
    }
    if (resumePending && System.currentTimeMillis() > resumeAt) {
      board.reset();
      resumePending = false;
    }
    if (introRunning && System.currentTimeMillis() > introEnd) {
      endIntro();
    }

    // In modes 27 and 21, the first player of each team moves from state 0 to state 23.
    if (isMode((byte) 27) || isMode((byte) 21)) {
      if (0 == topSlots.getPlayer(0).state) {
        topSlots.getPlayer(0).setState((byte) 23);
      }
      if (0 == bottomSlots.getPlayer(0).state) {
        bottomSlots.getPlayer(0).setState((byte) 23);
      }
    }

    // Matches the restart prepared by startMove 9 (flag 0x1000, lane-2 leader) or 10 (flag 0x2000,
    // lane-1 leader). Once that leader is in place, the ball is released upward.
    if (isMode((byte) 22) && null != board.leader
        && (2 == board.leader.getLaneIndex() && 0 != (flags & 0x1000) || 1 == board.leader.getLaneIndex() && 0 != (flags & 0x2000))) {
      board.lastRival = board.leader;
      board.leader = null;
      board.clearFlags(32);
      board.phase = 7;
      // 0x10000 is 1.0 and -16384 is -0.25 in 16.16 fixed point.
      board.velocity.set(0, 0x10000, 0);
      board.spin.set(0, -16384, 0);
      board.setState((byte) 8);
      skipNext = false;
      // Stopping and restarting the scoreboard resets its count for the new possession.
      scoreboard.stop();
      scoreboard.start();
    }

    if (isSliding() && null != board.leader && 0 == board.leader.speed) {
      // A stopped carrier during a slide faces along the camera's integer yaw (the high word of
      // view.angles.y).
      board.leader.heading = (byte) (view.angles.y >> 16);
      board.leader.playerHeading = -1;
    }

    // pauseUntil is set by endIntro; a restarted game sets it in the past, so beginRound runs on
    // the next frame.
    if (pausing && System.currentTimeMillis() > this.pauseUntil) {
      beginRound();
      pausing = false;
      if (restarted) {
        mode = 22;
      }
    }

    updateSprites();

    // Play counts as stopped when frozen, when no time is left, or in the last unit of time during
    // restart mode 22 with no leader; for example timeLeft 1, mode 22 and leader null gives false.
    boolean gameRunning = !frozen && 0 < stats.timeLeft && (1 < stats.timeLeft || 22 != mode || null != board.leader);
    if (!gameRunning) {
      scoreboard.refresh();
      if (nextTick < System.currentTimeMillis()) {
        nextTick = System.currentTimeMillis() + 1000L;
      }

      // Full time is handled only after the clock has gone negative, nothing is postponed, the
      // board flags allow it, the carrier is not in state 19 and no slide is running.
      if (0 > stats.timeLeft && !flow.posponer
          && (0 == (this.board.flags & 0x40100) || this.board.hasFlag(524288))
          && (null == this.board.leader || 19 != this.board.leader.state) && !isSliding()) {
        // The first pass posts the hint and stamps lastHint. Frames within 1.5 s do nothing, and
        // the first frame between 1.5 and 5 s afterwards ends the period.
        if (this.lastHint + 5000L < System.currentTimeMillis()) {
          this.lastHint = System.currentTimeMillis();
          AppHost.screen.post(new CoreEvent(1000, 4, 4));
        } else if (this.lastHint + 1500L < System.currentTimeMillis()) {
          this.stats.timeLeft = 0;
          this.frozen = false;
          if (4 >= this.stats.stage) {
            AppHost.screen.post(new CoreEvent(1000, 3, 5, Integer.toString(this.stats.stage)));
          } else {
            AppHost.screen.post(new CoreEvent(1000, 3, 21));
          }

          this.pauseGame();
          // highScore and bestTime hold the two teams' scores (see addLeftScore and
          // addRightScore). From stage 4 on a decisive score ends the match; a draw or an earlier
          // stage adds a stage and opens the stats page through event 8.
          if (4 <= this.stats.stage && this.stats.bestTime != this.stats.highScore) {
            AppHost.screen.dispatch(new CoreEvent(1000, 0));
          } else {
            this.stats.stage++;
            AppHost.screen.dispatch(new CoreEvent(1000, 8));
            scoreboard.reset();
          }

          // Restart side is 9 when soundOn equals (stats.mode is 3) == (stage is 4), else 10. With
          // soundOn, mode 1 and the new stage 2, both tests are false, so 9.
          int nextMode = 10;
          if (this.stats.soundOn) {
            if (3 == this.stats.mode && 4 == this.stats.stage || 3 != this.stats.mode && 4 != this.stats.stage) {
              nextMode = 9;
            }
          } else if (3 != this.stats.mode && this.stats.stage == 4 || 3 == this.stats.mode && this.stats.stage != 4) {
            nextMode = 9;
          }

          // justSwitched makes startMove play the full reset animation whatever side of the pitch
          // the ball is on.
          this.justSwitched = true;
          this.startMove(nextMode);
          this.stats.timeLeft = this.flow.schedule.totalTime;
        }
      } else {
        busy = false;
      }
    } else {
      if (null != scoreboard) {
        scoreboard.hide();
      }
      busy = false;
    }

    // After startHold armed skipNext, a scoreboard counter at or below zero hands possession over:
    // a lane-2 leader restarts with move 9, otherwise move 10.
    if (skipNext && 1 == flow.settings.rules && 0 >= scoreboard.counter && null != board.leader) {
      AppHost.screen.dispatch(new CoreEvent(1000, 3, 6, board.leader.track.getOpponent(0).track.target.name));
      board.leader.track.tactics.v5++;
      AppHost.screen.dispatch(new CoreEvent(1000, 4, 0));
      skipNext = false;
      scoreboard.stop();
      scoreboard.start();
      if (null != board.leader) {
        this.startMove(2 == this.board.leader.getLaneIndex() ? 9 : 10);
      }
    }

    // Camera choice. desiredAction is baseDir when the carrier is in lane 2 and its negation
    // otherwise; collision is true when the board's z is on the same side as the carrier team's
    // origin (z of 0 counts for either side).
    if (0 < this.mode) {
      byte desiredAction = 0;
      boolean collision = false;
      // Falls back to lastRival so the camera keeps following after the ball leaves the carrier;
      // the check below stops carrier being null when it is used.
      Racer carrier = null != this.board.leader ? this.board.leader : this.board.lastRival;
      if (null != this.board && !this.isMode((byte) 27) && !this.isMode((byte) 21) && (null != this.board.leader || null != this.board.lastRival)) {
        if (0 < carrier.track.origin.z) {
          if (0 <= this.board.position.z) {
            collision = true;
          }
        } else if (0 >= this.board.position.z) {
          collision = true;
        }
        if (2 == carrier.getLaneIndex()) {
          desiredAction = this.baseDir;
        } else {
          desiredAction = (byte) (this.baseDir * -1);
        }
      }
      // Each frame handles one request, in this order: a pending kickoff, then a pending stop,
      // then the normal choice. The intro (mode 28) keeps its preset.
      if (this.pendingKickoff) {
        this.setAction(ACTION_WALK, this.baseDir);
        this.pendingKickoff = false;
      } else if (this.pendingStop) {
        // A pending stop steps preset 1 down to preset 0 and leaves other presets alone.
        if (this.actionState == 1) {
          this.setAction(ACTION_WALK, desiredAction);
        }
        this.pendingStop = false;
      } else if (!isMode((byte) 28)) {
        if (isSliding()) {
          this.setAction(ACTION_GALLOP, desiredAction);
        } else if (!this.isMode((byte) 27) && !this.isMode((byte) 21)) {
          // A carrier in state 19 takes preset 2; with flag bits 196608 set, gallopLocked then
          // stops setAction from leaving preset 2.
          if (null != carrier && carrier.isState((byte) 19)) {
            if (carrier.hasFlag(196608)) {
              this.setAction(ACTION_GALLOP, desiredAction);
              this.gallopLocked = true;
            } else if (1 == carrier.getLaneIndex()) {
              this.setAction(ACTION_GALLOP, desiredAction);
            }
          } else if (desiredAction == this.direction) {
            if (collision != false) {
              this.setAction(ACTION_TROT, desiredAction);
            } else {
              this.setAction(ACTION_WALK, desiredAction);
            }
          } else if (collision != false && 0 == this.actionState) {
            this.setAction(ACTION_TROT, desiredAction);
          } else if (collision == false && 1 == this.actionState) {
            this.setAction(ACTION_WALK, desiredAction);
          } else if (3 == this.actionState) {
            this.setAction(ACTION_WALK, desiredAction);
          } else if (2 == this.actionState) {
            this.setAction(ACTION_WALK, desiredAction);
          }
        }
      }
    }

    // A clock below -8 forces the stage change even when the full-time branch above never ran.
    if (this.stats.timeLeft < -8) {
      if (this.stats.stage < 4) {
        ++this.stats.stage;
        AppHost.screen.dispatch(new CoreEvent(1000, 8));
        this.scoreboard.reset();
      } else {
        AppHost.screen.dispatch(new CoreEvent(1000, 0));
      }
    }
  }

  /**
   * Returns true when the key is ignored. Only one press is handled until the key is released (see
   * keyReleased).
   */
  public final boolean onKey(int key) throws Exception {
    // A key held down is reported once; handleKeyReleased re-arms it.
    if (!keyReleased) {
      return true;
    }
    if (1 == this.gameState) {
      return true;
    }
    this.keyReleased = false;
    // Fire (game action 8 or digit 5) skips the intro.
    if ((-9 == key || 8 == key) && this.isMode((byte) 28)) {
      this.endIntro();
    }
    // Keys are ignored while another page sits above this scene.
    if (!this.currentPage.name.equals(this.flow.page.name)) {
      return true;
    }
    // A selected piece in state 19 accepts only keys -7 and -6.
    if (null != this.selectedPiece && 19 == this.selectedPiece.state && -7 != key && -6 != key) {
      return true;
    }
    switch (key) {
      // Game actions (1 up, 2 left, 5 right, 6 down, 8 fire) and MIDP digit codes 48-57, '*' 42
      // and '#' 35 share this switch. Headings use 256 steps per turn, offset by view.nextValue():
      // up 0, right 64, down 128, left 192.
      case 1:
      case 50: {
        if (!this.isMode((byte) 12)) break;
        this.applyDirection(this.selectedPiece, (byte) (0 + this.view.nextValue()));
        break;
      }
      case 2: {
        if (!this.isMode((byte) 12)) break;
        int base = 192;
        byte offset = this.view.nextValue();
        // When the piece's heading sector times 32 plus the offset wraps to 0 (sector 0 or 8 with
        // offset 0, for example), left turns to the diagonal 224 instead of 192.
        if ((this.selectedPiece.getHeadingSector() * 32 + offset & 0xff) == 0) {
          base = 224;
        }
        this.applyDirection(this.selectedPiece, (byte) (base + offset));
        break;
      }
      case 5: {
        if (!this.isMode((byte) 12)) break;
        int base = 64;
        byte offset = this.view.nextValue();
        // Same wrap test as left, but right then turns to 32 instead of 64.
        if ((this.selectedPiece.getHeadingSector() * 32 + offset & 0xff) == 0) {
          base = 32;
        }
        this.applyDirection(this.selectedPiece, (byte) (base + offset));
        break;
      }
      case 6:
      case 56: {
        if (!this.isMode((byte) 12)) break;
        this.applyDirection(this.selectedPiece, (byte) (128 + this.view.nextValue()));
        break;
      }
      case 8:
      case 53: {
        // Each fire press starts a new hold: clear any previous press time before deciding.
        this.holdStart = 0L;
        if (this.isMode((byte) 22)) break;
        if (null == this.selectedPiece) break;
        if (this.isMode((byte) 27)) break;
        if (this.isMode((byte) 21)) {
          if (!this.fireLatch) {
            this.selectedPiece.beginRecovery(true);
            this.fireLatch = true;
          }
          break;
        }
        // With the player's own team (lane 1) carrying: during a slide fire calls stopShake, the
        // first press freezing x and the second freezing y. The press that ends the shake requests
        // the penalty; otherwise the press starts the hold timer.
        if (null != this.board.leader && 1 == this.board.leader.getLaneIndex()) {
          if (this.isSliding()) {
            if (this.shaking) {
              this.stopShake();
              if (!this.shaking) {
                this.selectedPiece.requestPenalty();
              }
            }
            break;
          }
          this.holdStart = System.currentTimeMillis();
          break;
        }
        if (this.isSliding()) break;
        this.selectedPiece.beginRecovery(true);
        break;
      }
      case 35: {
        // '#' with the player's own team (lane 1) carrying: if the selection carries, it turns to
        // face a teammate and stops. The teammate index is leader.lastLane + 1, wrapping past 4 to
        // 0; lastLane 2 gives 3, lastLane 4 gives 0.
        if (null != this.board.leader && 1 == this.board.leader.getLaneIndex() && !this.isSliding() && !this.isMode((byte) 22)) {
          if (this.selectedPiece.equals(this.board.leader)) {
            this.selectedPiece.setState((byte) 3);
            int n = 0;
            if (null != this.board.leader) {
              n = this.board.leader.lastLane;
            }
            if (4 < ++n) {
              n = 0;
            }
            if (n == this.selectedPiece.lastLane) {
              ++n;
            }
            // Heading toward the chosen teammate from its x and z offsets.
            byte angle = FixedMath.angle(this.selectedPiece.track.getPlayer(n).position.x - this.selectedPiece.position.x, this.selectedPiece.track.getPlayer(n).position.z - this.selectedPiece.position.z);
            this.selectedPiece.heading = angle;
          }
          this.selectedPiece.speed = 0;
          this.selectedPiece.playerHeading = -1;
          this.selectedPiece.velocity.set(0, 0, 0);
          break;
        }
        // Otherwise '#' cycles the track state 0, 1, 2 and posts messages 8, 7 or 9 to match; with
        // a lane-2 leader, the set piece is rebuilt.
        if (null != this.board.leader && !this.isSliding() && 12 == this.mode) {
          this.selectedPiece.track.state++;
          if (3 <= this.selectedPiece.track.state) {
            this.selectedPiece.track.state = 0;
          }
          int n;
          switch (this.selectedPiece.track.state) {
            case 0: {
              n = 8;
              break;
            }
            case 2: {
              n = 9;
              break;
            }
            default: {
              n = 7;
            }
          }
          AppHost.screen.dispatch(new CoreEvent(1000, 3, n));
          if (null != this.board.leader && 2 == this.board.leader.getLaneIndex()) {
            this.selectedPiece.track.setupSetPiece();
          }
        }
        break;
      }
      case 42: {
        if (12 != this.mode) break;
        // '*' while the player's own team (lane 1) carries moves the team's cooldown index to the
        // next player with z at or below 0, stopping after one full lap. With 5 players and
        // cooldown 4, n starts at 0. The selection's lastLane is skipped.
        if (null != this.board.leader && 1 == this.board.leader.getLaneIndex() && !this.isSliding()) {
          TeamController slots;
          int n;
          if (1 == this.selectedPiece.getLaneIndex()) {
            slots = this.topSlots;
          } else {
            slots = this.bottomSlots;
          }
          n = slots.cooldown + 1;
          if (n >= slots.playerCount) {
            n = 0;
          }
          while (slots.getPlayer(n).position.z > 0) {
            if (++n >= slots.playerCount) {
              n = 0;
            }
            if (n == slots.cooldown) {
              break;
            }
          }
          if (this.selectedPiece.lastLane == n && ++n >= slots.playerCount) {
            n = 0;
          }
          slots.cooldown = n;
          this.selectedPiece.nextTeammate();
          break;
        }
        // Otherwise '*' switches control to the next teammate.
        if (null == this.selectedPiece) break;
        this.setCurrentPiece(this.selectedPiece.nextTeammate());
        break;
      }
      case 48: {
        if (!this.isMode((byte) 12)) break;
        if (null != this.selectedPiece && this.selectedPiece.equals(this.board.leader)) {
          // 983040 is 15.0 and 196608 is 3.0 in 16.16 units, compared against an approximate
          // planar distance.
          if (983040 > FixedMath.approxHypot(this.topSlots.origin.x - this.selectedPiece.position.x, this.topSlots.origin.z - this.selectedPiece.position.z)) {
            this.selectedPiece.onHit();
          }
          break;
        }
        if (null != this.board.leader && 196608 > FixedMath.approxHypot(this.board.leader.position.x - this.selectedPiece.position.x, this.board.leader.position.z - this.selectedPiece.position.z) && 21 != this.selectedPiece.state) {
          this.selectedPiece.setState((byte) 21);
        }
        break;
      }
      case 49: {
        if (!this.isMode((byte) 12)) break;
        this.applyDirection(this.selectedPiece, (byte) (224 + this.view.nextValue()));
        break;
      }
      case 51: {
        if (!this.isMode((byte) 12)) break;
        this.applyDirection(this.selectedPiece, (byte) (32 + this.view.nextValue()));
        break;
      }
      case 52: {
        if (!this.isMode((byte) 12)) break;
        this.applyDirection(this.selectedPiece, (byte) (192 + this.view.nextValue()));
        break;
      }
      case 54: {
        if (!this.isMode((byte) 12)) break;
        this.applyDirection(this.selectedPiece, (byte) (64 + this.view.nextValue()));
        break;
      }
      case 55: {
        if (!this.isMode((byte) 12)) break;
        this.applyDirection(this.selectedPiece, (byte) (160 + this.view.nextValue()));
        break;
      }
      case 57: {
        if (!this.isMode((byte) 12)) break;
        this.applyDirection(this.selectedPiece, (byte) (96 + this.view.nextValue()));
        break;
      }
      default: {
        // Keys -7, -6 and -8 pause the game and open the pause page with this page as its parent.
        if (-7 != key && -6 != key && -8 != key || 1 == this.gameState) break;
        this.gameState = 1;
        this.pauseGame();
        this.flow.navigate(new Page("pause.txt", this.currentPage, true), false);
      }
    }
    // Any key except '0' cancels a pending reroute of the selection.
    if (48 != key && null != this.selectedPiece) {
      this.selectedPiece.needsReroute = false;
    }
    return false;
  }

  public final boolean handleKeyReleased(int key) throws Exception {
    // Re-arms onKey for every key, including those not handled below.
    this.keyReleased = true;
    switch (key) {
      case 8:
      case 53: {
        // Fire release clears controller flag 32768, and during a slide also the piece's flag
        // 4096.
        this.clearFlags(32768);
        if (this.isSliding()) {
          if (null != this.selectedPiece) {
            this.selectedPiece.clearFlags(4096);
          }
          break;
        }
        if (null == this.board) return true;
        if (this.holdStart == 0L) return true;
        long time = System.currentTimeMillis() - this.holdStart;
        // A release within 350 ms of the press, with the player's own team (lane 1) carrying, does
        // the same aim-and-stop as '#'. Clearing holdStart afterwards keeps updateSlide from
        // turning this press into a penalty.
        if (time <= 350L && null != this.board.leader && 1 == this.board.leader.getLaneIndex() && !this.isSliding()) {
          if (this.selectedPiece.equals(this.board.leader)) {
            this.selectedPiece.setState((byte) 3);
            int n = 0;
            if (null != this.board.leader) {
              n = this.board.leader.lastLane;
            }
            if (4 < ++n) {
              n = 0;
            }
            if (n == this.selectedPiece.lastLane) {
              ++n;
            }
            byte angle = FixedMath.angle(this.selectedPiece.track.getPlayer(n).position.x - this.selectedPiece.position.x, this.selectedPiece.track.getPlayer(n).position.z - this.selectedPiece.position.z);
            this.selectedPiece.heading = angle;
          }
          this.selectedPiece.speed = 0;
          this.selectedPiece.playerHeading = -1;
          this.selectedPiece.velocity.set(0, 0, 0);
        }
        this.holdStart = 0L;
      }
    }

    // Releasing a direction key stops a boosting piece: acceleration goes to zero and -1 clears
    // its steering. States 19, 16 and 14 keep their motion.
    if (null != this.selectedPiece && this.selectedPiece.isBoosting()) {
      switch (key) {
        case 1:
        case 2:
        case 5:
        case 6:
        case 49:
        case 50:
        case 51:
        case 52:
        case 54:
        case 55:
        case 56:
        case 57: {
          if (19 == this.selectedPiece.state || 16 == this.selectedPiece.state || 14 == this.selectedPiece.state) break;
          this.selectedPiece.accel.set(0, 0, 0);
          this.applyDirection(this.selectedPiece, (byte) -1);
        }
      }
    }

    return true;
  }

  public final boolean handleEvent(CoreEvent evt) throws Exception {
    // Type 1000 id 6 and id 7 save and restore gameState around an overlay; id 8 opens the stats
    // page. Type 0 id 2 pauses onto the pause page unless busy, and id 6 resumes when this page is
    // on top.
    block0: switch (evt.eventType) {
      case 1000: {
        switch (evt.eventId) {
          case 6: {
            this.savedGameState = gameState;
            this.gameState = 1;
            break block0;
          }
          case 7: {
            this.gameState = this.savedGameState;
            break block0;
          }
          case 8: {
            flow.navigate(new Page("stats.txt", flow.page, true), false);
            this.busy = false;
            break block0;
          }
        }
        break;
      }
      case 0: {
        switch (evt.eventId) {
          case 2: {
            if (busy) break block0;
            if (null != selectedPiece) {
              this.selectedPiece.needsReroute = false;
              this.selectedPiece.playerHeading = -1;
            }
            if (!"game.txt".equals(this.flow.page.name)) break block0;
            pauseGame();
            this.flow.navigate(new Page("pause.txt", this.currentPage, true), false);
            break block0;
          }
          case 6: {
            if (!this.currentPage.name.equals(flow.page.name)) break block0;
            this.resumeGame();
          }
        }
        break;
      }
    }

    return true;
  }

  /**
   * Modes 23, 24 and 25 are the slide modes; startMove 11 enters 23 and 13 enters 24.
   */
  public final boolean isSliding() {
    return this.isMode((byte) 23) || this.isMode((byte) 24) || this.isMode((byte) 25) ? true : false;
  }

  public final boolean isMode(byte by) {
    return this.mode == by ? true : false;
  }

  public final TeamController activeSlots() {
    if (1 == this.side) {
      return this.topSlots;
    }
    return this.bottomSlots;
  }

  public final boolean hasFlag(int n) {
    return 0 != (this.flags & n) ? true : false;
  }

  public final void clearFlags(int n) {
    this.flags &= ~n;
  }

  /**
   * Shows both teams' icons, names and labels on the HUD, then starts the three-second intro that
   * updateSlide ends through endIntro.
   */
  public final void startLevel() throws Exception {
    this.scoreboard = (Scoreboard) AppHost.screen.find(-9100);
    this.flow.showIcon(true, this.flow.teamTwo.name);
    this.flow.showIcon(false, this.flow.teamOne.name);
    Sprite.setPosition(-60, this.hudX, this.hudY1);
    Sprite.setPosition(-61, this.hudX, this.hudY2);
    SceneObject.setActive(-61, true);
    SceneObject.setActive(-60, true);
    ((FontTextSprite) AppHost.screen.find(-8020)).setText(this.flow.teamOne.label);
    ((FontTextSprite) AppHost.screen.find(-8021)).setText(this.flow.teamOne.name);
    ((FontTextSprite) AppHost.screen.find(-8025)).setText(this.flow.teamTwo.label);
    ((FontTextSprite) AppHost.screen.find(-8026)).setText(this.flow.teamTwo.name);
    AppHost.midlet.stopMusic();
    AppHost.screen.dispatch(new CoreEvent(1000, 4, 1));
    SceneObject.setActive(-61, true);
    SceneObject.setActive(-60, true);
    SceneObject.setActive(-8020, true);
    SceneObject.setActive(-8021, true);
    SceneObject.setActive(-8025, true);
    SceneObject.setActive(-8026, true);
    SceneObject.setActive(-8022, true);
    SceneObject.setActive(-8023, true);
    introRunning = true;
    introEnd = System.currentTimeMillis() + 3000L;
  }

  /**
   * From gameState 0 the level is built first. A stage other than 1, or a clock not at totalTime,
   * means a saved match is being resumed, so restarted is set.
   */
  private void resumeGame() throws Exception {
    if (0 == this.gameState) {
      if (1 != this.flow.schedule.stage || this.flow.schedule.timeLeft != this.flow.schedule.totalTime) {
        this.restarted = true;
      }
      this.prepareLevel();
      this.startLevel();
    }
    this.gameState = 2;

    Scoreboard scoreboard = (Scoreboard) AppHost.screen.find(-9100);
    if (null != scoreboard) {
      scoreboard.clear();
      scoreboard.setVisible(true);
      if (this.skipNext) {
        scoreboard.show();
      }
    }
    // A result of 0 becomes 1, so menuChoice is never 0 here.
    this.menuChoice = AppHost.randomInt(3);
    if (0 == this.menuChoice) {
      this.menuChoice = 1;
    }
  }

  /**
   * Static hook that undoes the closing mark set by pauseGame or unload on the controller
   * registered as -9999.
   */
  public static final void releaseLoad() {
    GameController gameController = (GameController) AppHost.screen.find(-9999);
    if (null != gameController) {
      gameController.currentPage.closing = false;
    }
  }

  /**
   * Fetches the scene objects by id. A fresh game also resets the clock, sets the facings 0 and
   * -128 (half a turn apart), side 2, and the board at the origin driven by this controller.
   */
  private void prepareLevel() throws Exception {
    this.scroller = (Field) AppHost.screen.find(-94000);
    this.flags = 0;
    this.board = (Ball) AppHost.screen.find(-6400);
    this.cursorSprite = (Sprite) AppHost.screen.find(-6410);
    this.hintSprite = (Sprite) AppHost.screen.find(-6430);
    this.aimSprite = (Sprite) AppHost.screen.find(-6420);
    this.targetSprite = (Sprite) AppHost.screen.find(-6425);
    this.topSlots.assignTargets();
    this.bottomSlots.assignTargets();
    if (!this.restarted) {
      this.flow.schedule.timeLeft = this.flow.schedule.totalTime;
      this.topSlots.direction = 0;
      this.topSlots.setAllDirections((byte) 0);
      this.bottomSlots.direction = -128;
      this.bottomSlots.setAllDirections((byte) -128);
      this.side = 2;
      this.topSlots.positionPlayers((byte) 1);
      this.bottomSlots.positionPlayers((byte) 0);
      this.board.position.set(0, 0, 0);
      this.board.driver = this;
    }
    // Players are placed in both cases; the game then enters intro mode 28 with preset 3.
    this.topSlots.positionPlayers((byte) 1);
    this.bottomSlots.positionPlayers((byte) 0);
    this.setMode((byte) 28);
    this.setAction(ACTION_STOP, (byte) 1);
  }

  /**
   * No-op when nothing changes, and blocked while preset 2 is locked. An action index outside
   * frames reuses the last snapshot's values.
   */
  private void setAction(byte action, byte dir) throws Exception {
    if (action == this.actionState && dir == this.direction) {
      return;
    }
    if (2 == this.actionState && gallopLocked) {
      return;
    }
    if (this.frames.size() > action) {
      this.snapshot.copyFrom((Snapshot) this.frames.elementAt(action));
    }
    ((SceneObject) this.cursorSprite).visible = false;
    ((SceneObject) this.targetSprite).visible = false;
    ((SceneObject) this.aimSprite).visible = false;
    ((SceneObject) this.board.sprite).visible = false;
    this.actionState = action;
    this.direction = dir;
    // Flagged presets mirror x and z by dir. The yaw is 0x800000, which is 128 (a half turn) in
    // the high word, for positive dir and 0 otherwise.
    if (this.snapshot.flag) {
      this.view.zoom = this.snapshot.speed;
      this.snapshot.pos.x *= dir;
      this.snapshot.pos.z *= dir;
      if (0 < dir) {
        this.snapshot.vel.y = 0x800000;
      } else {
        this.snapshot.vel.y = 0;
      }
    }
    this.view.pos.set(this.snapshot.pos);
    this.view.angles.set(this.snapshot.vel);
    // Setting previous state equal to current makes the camera switch at once.
    this.view.prevPos.set(this.snapshot.pos);
    this.view.prevAngles.set(this.snapshot.vel);
    this.view.setRotation(this.snapshot.vel.y, this.snapshot.vel.x);
    this.scroller.setIndex(this.snapshot.index);
    // The view is posted as an event; the sprites hidden above come back in the next
    // updateSprites.
    CoreEvent evt = new CoreEvent(1000, 2, this.view);
    AppHost.screen.post(evt);
  }

  /**
   * Steps reverse when the next step would leave the bounds. With left 0, right 100, offset 98 and
   * step 4, 102 is out, so the step becomes -4 and the offset 94.
   */
  private void updateShake() {
    if (this.shaking) {
      if (rightBound < this.offsetX + this.shakeStepX || leftBound > this.offsetX + this.shakeStepX) {
        this.shakeStepX *= -1;
      }
      if (bottomBound < this.offsetY + this.shakeStepY || topBound > this.offsetY + this.shakeStepY) {
        this.shakeStepY *= -1;
      }
      // Horizontal phase moves the top marker's x; after the first stopShake the bottom marker's y
      // moves instead.
      if (this.shakeHorizontal) {
        this.offsetX += this.shakeStepX;
        this.topMarker.x = this.offsetX;
        ((SceneObject) this.topMarker).visible = true;
      } else {
        this.offsetY += this.shakeStepY;
        this.bottomMarker.y = this.offsetY;
        ((SceneObject) this.topMarker).visible = true;
        ((SceneObject) this.bottomMarker).visible = true;
      }
    } else if (0 < this.shakeFrames) {
      // Countdown from startShake; at zero shaking begins with only the top marker shown.
      --this.shakeFrames;
      if (0 == this.shakeFrames) {
        this.shaking = true;
        ((SceneObject) this.topMarker).visible = true;
        ((SceneObject) this.bottomMarker).visible = false;
      }
    }
  }

  /**
   * Only mode 28 ends the intro. A fresh game waits one second and posts the kickoff message; a
   * restarted game gets a past deadline so beginRound runs on the next frame. Intro HUD objects
   * are hidden and released, then mode 27.
   */
  private void endIntro() throws Exception {
    if (this.isMode((byte) 28)) {
      this.introRunning = false;
      this.pausing = true;
      if (!this.restarted) {
        this.pauseUntil = System.currentTimeMillis() + 1000L;
        AppHost.screen.dispatch(new CoreEvent(1000, 3, 0));
      } else {
        this.pauseUntil = System.currentTimeMillis() - 100L;
      }
      SceneObject.setActive(-61, false);
      SceneObject.setActive(-60, false);
      SceneObject.setActive(-8020, false);
      SceneObject.setActive(-8021, false);
      SceneObject.setActive(-8025, false);
      SceneObject.setActive(-8026, false);
      SceneObject.setActive(-8022, false);
      SceneObject.setActive(-8023, false);
      AppHost.screen.release(AppHost.screen.find(-8020), true);
      AppHost.screen.release(AppHost.screen.find(-8021), true);
      AppHost.screen.release(AppHost.screen.find(-8025), true);
      AppHost.screen.release(AppHost.screen.find(-8026), true);
      AppHost.screen.release(AppHost.screen.find(-8022), true);
      AppHost.screen.release(AppHost.screen.find(-8023), true);
      this.setMode((byte) 27);
    }
    this.fireLatch = false;
  }

  /**
   * Fresh game: kickoff move 2, with the board reset three seconds later. Restarted game: restart
   * mode 22, choosing side 10 when lives is 1 with stats.mode 1 or lives is 2 with stats.mode 3,
   * else 9.
   */
  private void beginRound() throws Exception {
    this.scoreboard.reset();
    this.nameBanner = (Banner) AppHost.screen.find(-9300);
    this.scoreboard.clear();
    if (!this.restarted) {
      this.startMove(2);
      this.resumeAt = System.currentTimeMillis() + 3000L;
      this.resumePending = true;
      this.scoreboard.clear();
      this.scoreboard.setVisible(true);
      AppHost.screen.dispatch(new CoreEvent(1000, 3, 1));
      return;
    }
    this.mode = 22;
    this.justSwitched = true;
    if (1 == this.stats.lives && 1 == this.stats.mode || 2 == this.stats.lives && 3 == this.stats.mode) {
      this.startMove(10);
    } else {
      this.startMove(9);
    }
    this.board.setState((byte) 7);
  }

  /**
   * Places the name banner centred over the selection (textWidth halved) and projects ground
   * points (y = 0) for the cursor, the leader marker and the next-teammate marker.
   */
  private void updateSprites() {
    if (null != this.selectedPiece) {
      if (null != this.nameBanner) {
        this.nameBanner.setText(this.selectedPiece.appearance.playerName);
        this.nameBanner.originX = this.selectedPiece.posX - (this.nameBanner.textWidth >> 1);
        this.nameBanner.originY = this.selectedPiece.posY + 4;
        this.nameBanner.visible = this.selectedPiece.visible;
      }
      ((SceneObject) this.cursorSprite).visible = true;
      ((SceneObject) this.targetSprite).visible = true;
      ((SceneObject) this.aimSprite).visible = true;
      // Restart mode 22 forces control onto player 1 of the selection's track.
      if (this.isMode((byte) 22)) {
        this.selectedPiece = this.selectedPiece.track.getPlayer(1);
      }
      this.cursorSprite = (Sprite) AppHost.screen.find(-6410);
      if (null != this.cursorSprite) {
        this.scratch.screenX = 0;
        this.scratch.screenY = 0;
        this.scratch.depth = 0;
        this.scratch.point.set(this.selectedPiece.position);
        this.scratch.point.y = 0;
        this.view.project(this.scratch);
        // Frame 1 marks that the selection is the leader, frame 0 that it is not.
        if (this.selectedPiece.equals(this.board.leader)) {
          ((Sprite) this.cursorSprite).frameIndex = 1;
        } else {
          ((Sprite) this.cursorSprite).frameIndex = 0;
        }
        // A projection below the screen shows hint frame 1 at the bottom edge, but only once the
        // piece is a full frame height past it. Above y 20 it shows hint frame 0 at y 40;
        // otherwise the cursor sits on the projected point.
        if (AppHost.screen.getHeight() < this.scratch.screenY) {
          ((SceneObject) this.cursorSprite).visible = false;
          if (null != this.hintSprite && AppHost.screen.getHeight() + this.selectedPiece.getFrameHeight() <= this.selectedPiece.posY) {
            ((Sprite) this.hintSprite).frameIndex = 1;
            ((Sprite) this.hintSprite).posX = this.scratch.screenX;
            ((Sprite) this.hintSprite).posY = AppHost.screen.getHeight() - 4;
            ((SceneObject) this.hintSprite).visible = true;
          }
        } else if (20 > this.scratch.screenY) {
          ((SceneObject) this.cursorSprite).visible = false;
          if (null != this.hintSprite) {
            ((Sprite) this.hintSprite).frameIndex = 0;
            ((Sprite) this.hintSprite).posX = this.scratch.screenX;
            ((Sprite) this.hintSprite).posY = 40;
            ((SceneObject) this.hintSprite).visible = true;
          }
        } else {
          ((SceneObject) this.cursorSprite).visible = true;
          ((Sprite) this.cursorSprite).posX = this.scratch.screenX;
          ((Sprite) this.cursorSprite).posY = this.scratch.screenY;
          ((SceneObject) this.hintSprite).visible = false;
        }
      }
    } else if (null != this.cursorSprite) {
      ((SceneObject) this.cursorSprite).visible = false;
    }

    // The leader marker appears only when the other team carries (lane other than 1).
    if (null != this.board && null != this.board.leader && 1 != this.board.leader.getLaneIndex()) {
      if (null != this.aimSprite) {
        this.scratch.point.set(this.board.leader.position);
        this.scratch.point.y = 0;
        this.view.project(this.scratch);
        ((Sprite) this.aimSprite).posX = this.scratch.screenX;
        ((Sprite) this.aimSprite).posY = this.scratch.screenY;
        ((SceneObject) this.aimSprite).visible = true;
      }
    } else if (null != this.aimSprite) {
      ((SceneObject) this.aimSprite).visible = false;
    }

    if (null != this.selectedPiece) {
      Racer piece = this.selectedPiece.nextTeammate();
      if (null != this.targetSprite && null != piece) {
        if (!piece.equals(this.selectedPiece)) {
          this.scratch.point.set(piece.position);
          this.scratch.point.y = 0;
          this.view.project(this.scratch);
          ((Sprite) this.targetSprite).posX = this.scratch.screenX;
          ((Sprite) this.targetSprite).posY = this.scratch.screenY;
          ((SceneObject) this.targetSprite).visible = true;
        } else {
          ((SceneObject) this.targetSprite).visible = false;
        }
      } else {
        // -6425 is the id under which prepareLevel looked up targetSprite.
        SceneObject.setActive(-6425, false);
      }
    }
  }

  /**
   * Sets up restart or set piece number move on both teams and the board. Moves 9 and 10 save
   * first, six moves keep the board's position, and all moves except 5 and 6 unfreeze the clock.
   */
  public final void startMove(int move) throws Exception, RecordStoreException {
    if (9 == move || 10 == move) {
      this.flow.saveGame();
    }
    if (17 != move && 1 != move && 9 != move && 10 != move && 11 != move && 13 != move) {
      this.board.position.set(0, 0, 0);
    }
    if (5 != move && 6 != move) {
      this.frozen = false;
    }
    switch (move) {
      case 1: {
        this.topSlots.loadAnimation((byte) 1);
        this.bottomSlots.loadAnimation((byte) 1);
        this.topSlots.applyAnimation();
        this.bottomSlots.applyAnimation();
        this.topSlots.resetAll();
        this.bottomSlots.resetAll();
        break;
      }
      case 2: {
        this.board.setState((byte) 6);
        this.board.setCarrier(null);
        this.board.phase = 4;
        this.topSlots.loadFormation((byte) 1);
        this.bottomSlots.loadFormation((byte) 0);
        this.topSlots.positionPlayers((byte) 1);
        this.bottomSlots.positionPlayers((byte) 0);
        this.topSlots.loadAnimation((byte) 2);
        this.bottomSlots.loadAnimation((byte) 2);
        this.topSlots.applyAnimation();
        this.bottomSlots.applyAnimation();
        this.selectedPiece = this.bottomSlots.getPlayer(0);
        this.topSlots.getPlayer(0).setState((byte) 4);
        this.selectedPiece.setBoosting(true);
        this.bottomSlots.setAllDirections((byte) 0);
        this.topSlots.setAllDirections((byte) 12);
        break;
      }
      case 9: {
        // Move 9: the top team restarts with its player 1 as leader; lives 1 feeds the side choice
        // in beginRound.
        this.stats.lives = 1;
        this.board.setFlags(64);
        this.clearFlags(65536);
        this.board.lastRival = this.board.leader;
        this.board.leader = this.topSlots.getPlayer(1);
        this.board.flags = 0;
        this.board.receiver = null;
        this.skipNext = false;
        this.scoreboard.hide();
        this.scoreboard.start();
        this.board.phase = 10;
        boolean needsReset = true;
        // The shorter animation 15 is used only when the switch was not forced, the ball is in
        // negative z, and flag 524288 is clear.
        if (!this.justSwitched && 0 > this.board.position.z && !this.hasFlag(524288)) {
          needsReset = false;
        }
        this.justSwitched = false;
        if (needsReset != false) {
          this.topSlots.loadAnimation((byte) 9);
        } else {
          this.topSlots.loadAnimation((byte) 15);
        }
        this.bottomSlots.loadAnimation((byte) 7);
        this.topSlots.applyAnimation();
        this.bottomSlots.applyAnimation();
        this.topSlots.resetAll();
        this.bottomSlots.resetAll();
        this.bottomSlots.setAllIdle();
        this.setCurrentPiece(this.topSlots.getPlayer(1));
        this.setMode((byte) 22);
        // Sets 0x1000 and clears 0x2000 (-8193 is ~0x2000), for updateSlide's release check.
        this.flags |= 0x1000;
        this.flags &= -8193;
        this.dirty = false;
        break;
      }
      case 10: {
        // Move 10 mirrors move 9 for the bottom team: positive z picks animation 16, and it sets
        // 0x2000 while clearing 0x1000 (-4097 is ~0x1000).
        this.stats.lives = 2;
        this.clearFlags(65536);
        this.clearBallTouch();
        this.shaking = false;
        this.board.setFlags(64);
        this.setCurrentPiece(this.topSlots.getPlayer(1));
        this.board.lastRival = this.board.leader;
        this.board.leader = this.bottomSlots.getPlayer(1);
        this.board.flags = 0;
        this.board.receiver = null;
        this.board.phase = 10;
        boolean needsReset = true;
        if (!this.justSwitched && 0 < this.board.position.z && !this.hasFlag(524288)) {
          needsReset = false;
        }
        this.justSwitched = false;
        if (needsReset != false) {
          this.bottomSlots.loadAnimation((byte) 10);
        } else {
          this.bottomSlots.loadAnimation((byte) 16);
        }
        this.skipNext = false;
        this.scoreboard.stop();
        this.scoreboard.start();
        this.topSlots.loadAnimation((byte) 8);
        this.topSlots.applyAnimation();
        this.bottomSlots.applyAnimation();
        this.bottomSlots.setAllIdle();
        this.topSlots.resetAll();
        this.bottomSlots.resetAll();
        this.setMode((byte) 22);
        this.flags |= 0x2000;
        this.flags &= -4097;
        this.dirty = false;
        break;
      }
      case 11: {
        // Move 11: the chosen top player (index 1..4) is moved to the front so it becomes player 0
        // and carrier.
        if (0 < this.selectedSlot && 5 > this.selectedSlot) {
          Racer racer = this.topSlots.getPlayer(this.selectedSlot);
          this.topSlots.players.removeElementAt(this.selectedSlot);
          this.topSlots.players.insertElementAt(racer, 0);
        }
        Racer racer = this.topSlots.getPlayer(0);
        this.setCurrentPiece(racer);
        this.board.clearFlags(32);
        this.board.setCarrier(racer);
        this.topSlots.loadAnimation((byte) 11);
        this.topSlots.applyAnimation();
        this.bottomSlots.loadAnimation((byte) 3);
        this.bottomSlots.applyAnimation();
        this.topSlots.positionPlayers((byte) 4);
        this.bottomSlots.positionPlayers((byte) 5);
        this.bottomSlots.setAllDirections(FixedMath.angle(this.bottomSlots.origin.x, this.bottomSlots.origin.z));
        this.topSlots.setAllDirections(FixedMath.angle(this.topSlots.origin.x, this.topSlots.origin.z));
        this.topSlots.resetAll();
        this.bottomSlots.resetAll();
        // The carrier faces along z toward its team origin, stands still, and starts the aim
        // shake.
        this.topSlots.getPlayer(0).heading = FixedMath.angle(0, this.topSlots.origin.z - this.topSlots.getPlayer(0).position.z);
        this.topSlots.getPlayer(0).speed = 0;
        this.topSlots.getPlayer(0).playerHeading = -1;
        this.topSlots.getPlayer(0).needsReroute = false;
        // Step is (100 - power) / 20 + 1: power 100 gives 1, power 50 gives 3, power 0 gives 6, so
        // lower power makes the markers move faster.
        this.startShake((100 - this.topSlots.getPlayer(0).power) / 20 + 1, (100 - this.topSlots.getPlayer(0).power) / 20 + 1);
        this.frozen = false;
        this.skipNext = false;
        this.scoreboard.hide();
        this.scoreboard.start();
        // variant is 3 after a fast-mode request, else 2; fastMode is cleared at the end of every
        // call that reaches it.
        this.variant = (byte) (this.fastMode ? 3 : 2);
        this.setMode((byte) 23);
        this.topSlots.clearPlayerStates();
        this.bottomSlots.clearPlayerStates();
        break;
      }
      case 13: {
        this.board.clearFlags(32);
        Racer racer = this.bottomSlots.getPlayer(0);
        this.board.setCarrier(racer);
        this.topSlots.positionPlayers((byte) 5);
        this.bottomSlots.positionPlayers((byte) 4);
        this.topSlots.loadAnimation((byte) 3);
        this.bottomSlots.loadAnimation((byte) 13);
        this.topSlots.applyAnimation();
        this.bottomSlots.applyAnimation();
        // Move 13: the bottom carrier faces a quarter turn, 64 when its x is positive and -64
        // otherwise.
        this.bottomSlots.getPlayer(0).heading = (byte) (0 < this.bottomSlots.getPlayer(0).position.x ? 64 : -64);
        this.topSlots.resetAll();
        this.bottomSlots.resetAll();
        this.frozen = false;
        this.skipNext = false;
        this.scoreboard.hide();
        this.scoreboard.start();
        this.variant = (byte) (this.fastMode ? 3 : 2);
        this.topSlots.clearPlayerStates();
        this.bottomSlots.clearPlayerStates();
        this.setMode((byte) 24);
        break;
      }
      case 17: {
        // Move 17 does nothing during mode 22 and returns before the final selection reset.
        if (this.isMode((byte) 22)) return;
        this.topSlots.loadAnimation((byte) 17);
        this.bottomSlots.loadAnimation((byte) 17);
        this.topSlots.applyAnimation();
        this.bottomSlots.applyAnimation();
        this.topSlots.resetAll();
        this.bottomSlots.resetAll();
      }
    }
    // Every other path ends with topSlots player 0 selected, replacing any selection made in the
    // case; setCurrentPiece turns boosting off on the previous selection.
    this.fastMode = false;
    this.setCurrentPiece(this.topSlots.getPlayer(0));
  }

  /**
   * Saves, marks gameState paused, hides the commentary and scoreboard, and ends an intro still
   * running. The page's closing mark is what releaseLoad clears.
   */
  private synchronized void pauseGame() throws Exception {
    this.flow.saveGame();
    this.gameState = 1;
    Commentary commentary = (Commentary) AppHost.screen.find(-9200);
    commentary.hideCommentary();
    if (null != this.scoreboard) {
      this.scoreboard.setVisible(false);
      this.scoreboard.hide();
      this.scoreboard.stop();
    }
    if (this.isMode((byte) 28)) {
      this.endIntro();
    }
    this.currentPage.closing = true;
    ((SceneObject) this.topMarker).visible = false;
    ((SceneObject) this.bottomMarker).visible = false;
  }

  /**
   * Two calls finish a shake: the first ends the horizontal phase and shows the bottom marker, the
   * second stops shaking.
   */
  private void stopShake() {
    if (this.shaking) {
      if (this.shakeHorizontal) {
        this.shakeHorizontal = false;
        ((SceneObject) this.bottomMarker).visible = true;
      } else {
        this.shaking = false;
      }
    }
  }

  /**
   * racer must be non-null; the selection loses any boost before control moves.
   */
  public final void setCurrentPiece(Racer racer) {
    if (null != this.selectedPiece) {
      this.selectedPiece.setBoosting(false);
    }
    this.selectedPiece = racer;
    this.selectedPiece.playerHeading = -1;
    this.selectedPiece.speed = 0;
  }

  /**
   * Ignored for no piece, states 14 and 16, or a piece off the ground (y not 0).
   */
  private void applyDirection(Racer piece, byte dir) {
    if (null == piece || 14 == piece.state || 16 == piece.state) {
      return;
    }
    if (0 != piece.position.y) {
      return;
    }
    // -1 is the release value: it clears steering only. A computed angle of 255 wraps to -1 as a
    // byte and counts as a release.
    if (-1 != dir) {
      piece.heading = dir;
      piece.playerHeading = dir;
      piece.setBoosting(true);
    }
    if (-1 == dir) {
      piece.playerHeading = dir;
    }
  }

  public final void clearBallTouch() {
    ((SceneObject) this.bottomMarker).visible = false;
    ((SceneObject) this.topMarker).visible = false;
  }

  /**
   * Markers start at the top-left bound and wait 15 frames before moving.
   */
  public final void startShake(int stepX, int stepY) {
    this.shakeFrames = 15;
    this.shakeHorizontal = true;
    this.offsetX = this.leftBound;
    this.offsetY = this.topBound;
    this.shakeStepY = stepY;
    this.shakeStepX = stepX;
  }

  public final void setMode(byte newMode) {
    if (this.mode != newMode) {
      this.mode = newMode;
    }
  }

  /**
   * Adds to highScore for team two and credits the goal to board.lastRival. The message is 10, or
   * 12 when the name ends in 'S', plus one for a single point; "LIONS" scoring 1 gives 13. The
   * name must be non-empty, or charAt throws.
   */
  public final void addLeftScore(int points) throws Exception {
    this.stats.highScore += points;
    ++this.board.lastRival.goalCount;
    int message;
    if ('S' == this.flow.teamTwo.name.charAt(this.flow.teamTwo.name.length() - 1)) {
      message = 12;
    } else {
      message = 10;
    }
    if (1 == points) {
      ++message;
    }
    // Autoplay suppresses the score message, and with a bonus also the follow-up event.
    if (!this.autoplay) {
      AppHost.screen.dispatch(new CoreEvent(1000, 3, message, this.flow.teamTwo.name, Integer.toString(points)));
    }
    if (!this.autoplay || !this.hasBonus) {
      AppHost.screen.dispatch(new CoreEvent(1000, 4, 1));
    }
    // lives 2 feeds beginRound's choice of restart side.
    this.stats.lives = 2;
    this.dirty = true;
  }

  /**
   * Mirror of addLeftScore for team one, adding to bestTime. The follow-up event is 2 below three
   * points and 6 otherwise, and lives is set to 1.
   */
  public final void addRightScore(int points) throws Exception {
    this.stats.bestTime += points;
    ++this.board.lastRival.goalCount;
    int message;
    if ('S' == this.flow.teamOne.name.charAt(this.flow.teamOne.name.length() - 1)) {
      message = 12;
    } else {
      message = 10;
    }
    if (1 == points) {
      ++message;
    }
    if (!this.autoplay) {
      AppHost.screen.dispatch(new CoreEvent(1000, 3, message, this.flow.teamOne.name, Integer.toString(points)));
    }
    if (!this.autoplay || !this.hasBonus) {
      AppHost.screen.dispatch(new CoreEvent(1000, 4, 3 > points ? 2 : 6));
    }
    this.stats.lives = 1;
    this.dirty = true;
  }

  /**
   * Distance of the frozen marker from the centre; centerY 60 with offsetY 45 gives 15.
   */
  public final int remainingY() {
    return this.centerY - this.offsetY;
  }

  public final int remainingX() {
    return this.centerX - this.offsetX;
  }

  /**
   * Arms the possession counter that updateSlide checks when rules is 1 and time remains.
   */
  public final void startHold() {
    if (1 == this.flow.settings.rules && 0 < this.stats.timeLeft) {
      this.skipNext = true;
      this.scoreboard.start();
      this.scoreboard.show();
    }
  }

  /**
   * Freezing stops the clock through updateSlide's running test, and the tick moves a second
   * ahead.
   */
  public final void markPaused() {
    this.frozen = true;
    this.nextTick = System.currentTimeMillis() + 1000L;
  }
}
