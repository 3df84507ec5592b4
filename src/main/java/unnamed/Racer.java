/*
 * Runs one figure on the court each frame. updatePhysics moves it using speed, heading and
 * gravity, updateFrame runs the byte-coded state machine and picks the sprite frame, and
 * updateCamera projects the position to screen coordinates and a depth. Positions are 16.16 fixed
 * point, so 0x10000 is one world unit, and headings are signed bytes that wrap, so 256 steps make
 * a full turn. The ball, score, events and clock are reached through the GameController looked up
 * at construction, and team-wide data through the TeamController in track. States 24 and 25 lock
 * setState, so only direct writes to state leave them.
 */
package unnamed;

import java.util.Hashtable;

//A player figure on the pitch: movement, animation state and ball handling.
public final class Racer extends Sprite {
    //Physics state
    public Point position  = new Point();   //World coordinates
    public Point velocity  = new Point();   //Current velocity vector
    public Point accel     = new Point();   //Acceleration (gravity while airborne)
    public Point impulse   = new Point();
    public Point drift     = new Point();   //Decaying offset added to the position
    
    //Navigation
    public Point goal      = new Point();   //Point walked to by updateGoal
    public Point target    = new Point();   //Point set by planRoute and measured by measureTarget
    public Point anchor;
    
    //State machine
    public byte state;                      //Current state
    public byte stateStep;                  //Sub-state for animations
    public int counter;                     //Timer counter
    
    //Pointers to related objects
    public TeamController track;             //Team controller
    
    public int goalCount;
    public int shotCount;
    public int recoverTimer;
    /**
     * Set to 10 whenever the figure lands and after it scores. contestDunk sets the leader's to 0.
     */
    public int waitCount;

    //Direction/orientation
    public byte heading;                    //Current heading
    public byte playerHeading;              //Target heading, -1 when standing still
    /**
     * While moving, updatePhysics keeps this between the top-speed factor and topSpeedScalar. It
     * is multiplied by 6 to scale the heading's cosine and sine into velocity.
     */
    public int speed;                       //Current speed
    
    public byte phase;
    /**
     * Index of this figure within its team. nextTeammate skips it, and buildBody uses it to pick
     * the roster entry.
     */
    public byte lastLane;
    /**
     * Bit set: 2 brake, 4 boost, 8 collision off, 0x10 drifting, 0x4000 set by launch, 1024 blocks
     * canDrive, 0x30000 set by onHit.
     */
    public int flags;
    /**
     * Only decremented by decayCooldown, down to zero; reset sets it to zero.
     */
    public short cooldown;
    public short grip;
    /**
     * Doubled at the end of buildBody. Used directly as the speed cap, and scaled by 15/100 to
     * index topSpeedTable.
     */
    public short topSpeedScalar;
    public short handling;
    /**
     * Base kick strength taken from the roster speed value. State 16 subtracts a distance penalty
     * from it.
     */
    public short power;
    public byte blocked;
    public boolean urgent;
    
    public Buffer targetInfo;
    /**
     * Once true, updateGoal stops walking. Nothing in this class sets it back to false.
     */
    public boolean arrived;

    /**
     * Counts kicks taken in state 16 outside sliding mode. The ball-flag event is posted only when
     * it is 0, after which it restarts at 4, so the event can be posted on at most every fifth
     * such kick.
     */
    private int decayTimer;

    
    /**
     * Roster record chosen by buildBody, null until then. Its playerName goes into posted events.
     */
    public PlayerRecord appearance;

    private GameController game;
    
    /**
     * Each table has 16 entries. Callers index it with a stat scaled by 15/100, or with grip & 15.
     */
    private static final byte[] topSpeedTable = new byte[] { 1, 1, 1, 2, 2, 2, 2, 3,3, 3, 3, 3, 4, 4, 5, 6 };
    private static final byte[] handlingTable = new byte[] { 1, 1, 1, 2, 2, 2, 2, 2, 2, 3, 3, 3, 4, 4, 5, 5 };
    private static final byte[] gripTable = new byte[] { 1, 1, 2, 2, 3, 3, 3, 3, 3, 4, 4, 4, 4, 4, 4, 5 };
    private static final byte[] tractionTable = new byte[] { 10, 7, 7, 5, 5, 4, 4, 3, 3, 2, 2, 2, 1, 1, 1, 1 };
    
    public Racer() {
        anchor = new Point();
        targetInfo = new Buffer();
        appearance = null;
        response = new PathResult();
        tempT = new Buffer();
        // The controller is looked up once here, so a Racer must be built after the screen holds
        // it.
        game = (GameController) AppHost.screen.find(-9999);
        decayTimer = 0;
    }
    
    //Run the current state and pick the animation frame
    public final void updateFrame(int baseHeading) throws Exception {
        // baseHeading is subtracted so the frame is chosen relative to the view. Each frame set
        // holds eight directions, or four in the set based at 32.
        Point teamOrigin = this.track.origin;
        Ball ball = game.board;
        int dx = teamOrigin.x - position.x;
        int dz = teamOrigin.z - position.z;
        if (16 == state) {
            heading = FixedMath.angle(dx, dz);
        }
        // In mode 22, a standing ball leader faces straight along z, away from its side of the
        // court: -128 when z is positive, 0 otherwise.
        if (game.isMode((byte) 22) && this.equals(ball.leader) && 0 == speed) {
            if (0 < position.z)
                heading = -128;
            else
                heading = 0;
        }
        // Rounds the relative heading to the nearest of eight 32-step sectors. Heading 40 with
        // base 0 gives (40 + 16) >> 5 = 1. Heading -8 gives (8 & 0xFF) >> 5 = 0.
        int direction = heading - baseHeading;
        direction = direction + 16 & 0xFF;
        direction >>= 5;
        int frame;
        switch (state) {
            // The first frame of each direction is held while counter counts to 21; after that
            // stateStep advances once per frame. At 6 state 1 is written directly, because
            // setState refuses to leave 25.
            case 25: // '\031'
                frame = 0 + direction;
                if (20 < counter) {
                    stateStep++;
                    if (6 == stateStep) {
                        state = 1;
                    }
                    break;
                }
                counter++;
                break;

            case 24: // '\030'
                frame = 32 + (direction >> 1);
                // Landing from the state 24 jump: once falling at or below ground, motion is
                // zeroed and state 25 starts with clean counters.
                if (0 > velocity.y && 0 >= position.y) {
                    velocity.y = 0;
                    position.y = 0;
                    accel.y = 0;
                    state = 25;
                    counter = 0;
                    stateStep = 0;
                }
                break;

            case 23: // '\027'
                frame = 32 + (direction >> 1);
                break;

            case 22: // '\026'
                frame = 32 + (direction >> 1);
                stateStep++;
                break;
                

            // The tackle resolves after two frames. setState(1) runs first, then resolveContact
            // against the ball leader, if there is one.
            case 21: // '\025'
                frame = 32 + (direction >> 1);
                stateStep++;
                if (1 < stateStep) {
                    setState((byte) 1);
                    if (null != ball.leader)
                        resolveContact(ball.leader);
                }
                break;

            case 19: // '\023'
                ball.visible = true;
                // stateStep mirrors the height in whole units, for example 0x30000 gives 3.
                stateStep = (byte) (position.y >> 16);
                // At two units or less while falling, the ball is not moved here. For figures that
                // are not the leader, stateStep counts one past the height.
                if (2 >= position.y >> 16 && 0 > velocity.y) {
                    frame = 36 + direction;
                    if (!this.equals(ball.leader)) {
                        stateStep++;
                    }
                } else if (0 > velocity.y) {
                    // Falling from above two units, stateStep counts down as height rises: height
                    // 5 gives 8 - 3 = 5.
                    stateStep = (byte) (8 - ((position.y >> 16) - 2));
                    if (0 == (flags & 0x30000))
                        frame = 36 + direction;
                    else
                        frame = 36 + direction;
                    // The ball rides at the figure's position, par units higher, with a depth
                    // value two above the figure's. Beyond one unit either side of x = 0 it is
                    // pulled one unit toward the centre.
                    ball.position.set(position);
                    ball.value = value + 2;
                    ball.position.y += game.par << 16;
                    if (0x10000 < position.x)
                        game.board.position.x -= 0x10000;
                    else
                    if (-65536 > position.x)
                        ball.position.x += 0x10000;
                } else {
                    if (0 == (flags & 0x30000))
                        frame = 36 + direction;
                    else
                        frame = 36 + direction;
                    ball.position.set(position);
                    ball.value = value + 2;
                    ball.position.y += game.par << 16;
                    if (0x10000 < position.x)
                        ball.position.x -= 0x10000;
                    else
                    if (-65536 > position.x)
                        ball.position.x += 0x10000;
                }
                // A dunk scores once the leader is within two units of the team origin. The leader
                // is cleared, events are posted, the clock is restarted, and the ball is dropped
                // from six units above the origin with downward velocity and spin.
                if (this.equals(ball.leader) && 0x20000 > FixedMath.approxHypot(teamOrigin.x - position.x, teamOrigin.z - position.z)) {
                    ball.leader.needsReroute = false;
                    ball.lastRival = ball.leader;
                    ball.leader = null;
                    GameFlow.vibrate();
                    AppHost.screen.dispatch(new CoreEvent(1000, 4, 9));
                    AppHost.screen.post(new CoreEvent(1000, 3, 3, appearance.playerName));
                    game.frozen = false;
                    game.scoreboard.stop();
                    game.scoreboard.start();
                    ball.setState((byte) 8);
                    ball.position.set(teamOrigin);
                    ball.position.y += 0x60000;
                    ball.velocity.set(0, 0, 0);
                    ball.spin.y = -4096;
                    ball.velocity.y = -65536;
                    ball.setFlags(2048);
                    ball.clearFlags(32);
                    // Horizontal motion stops if the figure is on the ground, or has passed the
                    // origin on the side away from centre, where origin z and the offset share a
                    // sign.
                    if (0 == position.y || 0 > teamOrigin.z && 0 > position.z - teamOrigin.z || 0 < teamOrigin.z && 0 < position.z - teamOrigin.z) {
                        velocity.z = 0;
                        velocity.x = 0;
                    }
                    // autoplay is raised only around the score call. Two points go left when this
                    // figure's lane equals the scoring lane (2, or 1 in stats mode 3), and right
                    // otherwise.
                    game.autoplay = true;
                    byte scoringLane = 2;
                    if (3 == game.stats.mode)
                        scoringLane = 1;
                    if (scoringLane == getLaneIndex())
                        game.addLeftScore(2);
                    else
                        game.addRightScore(2);
                    game.autoplay = false;
                    waitCount = 10;
                }
                break;

            case 16: // '\020'
                frame = 36 + direction;
                // Steps 2 and 3 each run once per entry into state 16, because stateStep stops at
                // 5 and setState resets it to 0 on a change. Step 2 jumps and step 3 kicks.
                if (2 == stateStep) {
                    launch(false);
                } else
                if (3 == stateStep) {
                    if (game.isSliding()) {
                        // The selected figure's kick is all or nothing: 100 when both remaining
                        // offsets lie strictly between -6 and 6, otherwise 0.
                        if (this.equals(track.hero.selectedPiece)) {
                            int offsetX = game.remainingX();
                            int offsetY = game.remainingY();
                            if (-6 < offsetX && 6 > offsetX && 6 > offsetY && -6 < offsetY)
                                ball.kick(this, 100);
                            else
                                ball.kick(this, 0);
                        } else {
                            ball.kick(this, power);
                        }
                        ball.visible = false;
                    } else {
                        // Distance is in whole units, from the team origin to the ball.
                        int distance = FixedMath.approxHypot(teamOrigin.x - ball.position.x, teamOrigin.z - ball.position.z) >> 16;
                        // The penalty grows faster with range: 10 units gives 10, 13 gives 16, 20
                        // gives 22 + 16 = 38, 25 gives 50 + 16 = 66, and beyond 27 it is 100.
                        // Power 70 kicked from 20 units gives 32.
                        int penalty;
                        if (distance > 27)
                            penalty = 100;
                        else
                        if (distance > 23)
                            penalty = 50 + (distance - 23 << 3);
                        else
                        if (distance > 16)
                            penalty = 22 + (distance - 16 << 2);
                        else
                        if (distance > 10)
                            penalty = 10 + (distance - 10 << 1);
                        else penalty = distance;
                        int kickPower = power - penalty;
                        if (decayTimer == 0) {
                            if (game.board.hasFlag(16384))
                                AppHost.screen.post(new CoreEvent(1000, 4, 7));
                            decayTimer = 4;
                        } else {
                            decayTimer--;
                        }
                        ball.kick(this, kickPower);
                    }
                }
                if (5 > stateStep)
                    stateStep++;
                break;

            case 14: // '\016'
                frame = 24 + direction;
                // launch runs only on the first frame of state 14, when counter is 0, and only
                // lifts a figure standing on the ground. That first frame uses the four-direction
                // set.
                if (0 == counter) {
                    launch(urgent);
                }
                counter++;
                if (2 > counter)
                    frame = 32 + (direction >> 1);
                break;

            case 6: // '\006'
                // Shown for three frames, then state 0 is written directly and stateStep is
                // cleared.
                frame = 0 + direction;
                stateStep++;
                if (2 < stateStep) {
                    state = 0;
                    stateStep = 0;
                }
                break;

            case 3: // '\003'
                frame = 36 + direction;
                // stateStep stops at 5, as in state 16, so the pass at step 1 happens once: a
                // passer who stays in state 3 would otherwise pass again 256 frames later.
                if (5 > stateStep)
                    stateStep++;
                if (1 == stateStep) {
                    ball.transfer(this, nextTeammate());
                    ball.phase = 7;
                }
                break;

            case 0: // '\0'
                // A sliding ball leader always shows direction 0.
                if (this.equals(ball.leader) && game.isSliding())
                    direction = 0;
                // Ground states pin height to zero.
                position.y = 0;
                frame = 0 + direction;
                break;

            case 1: // '\001'
                position.y = 0;
                // Walking frames come in pairs per direction. Over stateStep 1, 2, 3, 4 the frames
                // are base, base+1, base+1, base, and stateStep returns to 0 at 4.
                frame = 8 + (direction << 1);
                stateStep++;
                if (3 < stateStep) {
                    stateStep = 0;
                    break;
                }
                if (1 < stateStep)
                    frame++;
                break;

            default:
                frame = 0;
                break;
        }
        // Any frame outside the sprite's frame array falls back to frame 0.
        if (0 > frame)
            frame = 0;
        if (frame > super.frames.length - 1)
            frame = 0;
        super.frameIndex = frame;
    }

    /**
     * Restarts state 14 unless the figure is already in it and on the ground. state is written
     * directly, so stateStep is kept and a locked state 24 or 25 is overwritten.
     */
    public final void beginRecovery(boolean urgent) {
        if (14 != state || 0 < position.y) {
            state = 14;
            this.urgent = urgent;
            counter = 0;
        }
    }

    //Face the team's origin and start targeting it
    public final void onHit() {
        // Setting both heading and playerHeading leaves no turn for updatePhysics to make. Within
        // five units of the origin, the 0x30000 flags are also set.
        needsReroute = true;
        heading = FixedMath.angle(track.origin.x - position.x, track.origin.z - position.z);
        playerHeading = heading;
        if (0x50000 > FixedMath.approxHypot(track.origin.x - position.x, track.origin.z - position.z))
            flags |= 0x30000;
    }
    
    //Resolve a tackle on another player: either win the ball or commit a foul
    public final void resolveContact(Racer player) throws Exception {
        int roll;
        if (19 == player.state)
            return;
        // One roll decides the outcome: below 20 this figure takes the ball, 20 to 39 may call a
        // foul, and 40 or above does nothing.
        roll = AppHost.randomInt(100);
        if (20 > roll) {
            AppHost.screen.post(new CoreEvent(1000, 4, 8));
            AppHost.screen.post(new CoreEvent(1000, 3, 4, appearance.playerName, player.appearance.playerName));
            track.getOpponent(0).track.tactics.v5++;
            track.tactics.v2++;
            // The previous leader is recorded as lastRival before this figure becomes leader and
            // play is stopped for a restart.
            game.board.lastRival = track.hero.board.leader;
            game.board.leader = this;
            game.pendingStop = true;
            // State 6 plays three frames, and then updateFrame returns it to 0.
            setState((byte) 6);
            track.prepareRestart();
            track.getOpponent(0).track.setupSetPiece();
            game.startHold();
            // On a second roll of 30 in 100, if the tackled figure is not in the selected piece's
            // lane, the tackled figure is turned toward its own origin.
            if (30 > AppHost.randomInt(100) && player.getLaneIndex() != game.selectedPiece.getLaneIndex())
                player.onHit();
            player.needsReroute = false;
            return;
        }
        if (40 <= roll)
            return;
        // The foul branch applies only under rules 1, and never against oneself.
        if (1 != game.flow.settings.rules)
            return;
        if (this == player)
            return;
        track.tactics.v4++;
        game.scoreboard.start();
        game.scoreboard.stop();
        player.needsReroute = false;
        AppHost.screen.post(new CoreEvent(1000, 3, 17, appearance.playerName, player.appearance.playerName));
        AppHost.screen.post(new CoreEvent(1000, 4, 3));
        // v4 has already been incremented, so counts 1 to 4 start move 9 or 10 by lane. From the
        // fifth on, the fouled figure's lastLane is stored and move 11 or 13 starts.
        if (5 > track.tactics.v4) {
            game.startMove(2 == getLaneIndex() ? 9 : 10);
            return;
        }
        game.selectedSlot = player.lastLane;
        game.startMove(2 != getLaneIndex() ? 13 : 11);
    }

    public boolean needsReroute;

    public boolean finished;

    private PathResult response;
    
    private Buffer tempT;
    
    
    /**
     * track.cooldown serves as a shared cursor. It is wrapped into 0..playerCount-1, with a
     * negative value becoming the last index, and returned if it differs from lastLane; otherwise
     * it is advanced and the call repeats. With 4 players, lastLane 2 and cursor 2, the cursor
     * becomes 3 and player 3 is returned. The team needs an index other than lastLane, or the
     * recursion never ends.
     */
    public final Racer nextTeammate() {
        if (track.cooldown < 0)
            track.cooldown = track.playerCount - 1;
        if (track.cooldown >= track.playerCount)
            track.cooldown = 0;
        if (lastLane == track.cooldown) {
            // The post-increment compares the old value, which is already in range. Wrapping
            // happens in the recursive call.
            if (track.cooldown++ >= track.playerCount)
                track.cooldown = 0;
            return nextTeammate();
        } else {
            return track.getPlayer(track.cooldown);
        }
    }

    public final void contestDunk() throws Exception {
        if (null != game.board.leader) {
            // Entering state 24 locks setState until landing moves the figure to 25. The jump
            // starts at one unit per frame upward with a quarter-unit gravity, and horizontal
            // velocity is copied from the leader.
            setState((byte) 24);
            playerHeading = 0;
            velocity.y = 0x10000;
            accel.y = -16384;
            velocity.x = game.board.leader.velocity.x;
            velocity.z = game.board.leader.velocity.z;
            // Only a standing defender under rules 1 stops play here. The leader is halted in
            // state 0 with rerouting cleared, and a move starts by lane.
            if (0 == speed && 1 == game.flow.settings.rules) {
                AppHost.screen.post(new CoreEvent(1000, 3, 18, track.target.name));
                game.frozen = false;
                game.scoreboard.stop();
                game.scoreboard.start();
                game.skipNext = false;
                track.getOpponent(0).track.tactics.v5++;
                track.getOpponent(0).track.tactics.v4++;
                AppHost.screen.post(new CoreEvent(1000, 4, 0));
                game.board.leader.setState((byte) 0);
                game.board.leader.speed = 0;
                game.board.leader.playerHeading = -1;
                game.board.leader.waitCount = 0;
                game.board.leader.needsReroute = false;
                game.startMove(2 == getLaneIndex() ? 10 : 9);
            }
        }
    }

    //React to another player: contest his dunk, or stop him when facing each other
    public final void guard(Racer partner) throws Exception {
        if (null == partner || !partner.canDrive())
            return;
        int dx = partner.position.x - position.x;
        int dz = partner.position.z - position.z;
        heading = FixedMath.angle(partner.position.x - position.x, partner.position.z - position.z);
        byte partnerSector = partner.getHeadingSector();
        byte ownSector = getHeadingSector();
        // The difference is not wrapped around the circle, so sectors 0 and 7 differ by 7. The
        // range 3 to 5 catches figures heading roughly opposite ways.
        int sectorDiff = ownSector - partnerSector;
        if (0 > sectorDiff)
            sectorDiff = (byte) -sectorDiff;
        if (19 == partner.state || partner.needsReroute || partner.needsReroute) {
            contestDunk();
            return;
        }
        if (3 <= sectorDiff && 5 >= sectorDiff && partner.canDrive()) {
            partner.reset();
            partner.setCollisionOff();
            // The ball leader, within three units, is tackled via state 21 with a 5 in 100 chance.
            if (partner.equals(game.board.leader) && 0x30000 > FixedMath.approxHypot(dx, dz) && 5 > AppHost.randomInt(100))
                setState((byte) 21);
        }
    }

    public final void updatePhysics() {
        byte targetHeading = playerHeading;
        byte currentHeading = heading;
        // During the state 24 jump and the state 25 landing, horizontal velocity is damped to 8/9
        // each update, for example 900 becomes 800.
        if (25 == state || 24 == state) {
            velocity.add(accel);
            velocity.x = velocity.x << 3;
            velocity.x /= 9;
            velocity.z = velocity.z << 3;
            velocity.z /= 9;
            position.add(velocity);
            return;
        }
        // State 19 is pure ballistic flight. Going below ground ends it in state 0 with flags
        // cleared.
        if (19 == state) {
            velocity.add(accel);
            position.add(velocity);
            if (0 > position.y) {
                state = 0;
                flags = 0;
                position.y = 0;
                velocity.y = 0;
            }
            return;
        }
        // A rerouting ball leader within eight units of the origin starts the state 19 jump.
        // needsReroute is cleared, so the jump starts only once.
        if (needsReroute && this.equals(game.board.leader) && !this.isState((byte) 19) && 0x80000 > FixedMath.approxHypot(track.origin.x - position.x, track.origin.z - position.z)) {
            setState((byte) 19);
            int dx = track.origin.x - position.x;
            int dz = track.origin.z - position.z;
            // Dividing the remaining distance by the frame rate spreads the jump over that many
            // frames, so the figure lands on the origin.
            velocity.x = dx / AppHost.midlet.getFrameRate();
            velocity.z = dz / AppHost.midlet.getFrameRate();
            // Vertical launch speed comes from game.bonusA. Gravity is one ninth of a unit, or one
            // tenth in lane 1.
            velocity.y = game.bonusA;
            accel.y = -65536 / (1 != getLaneIndex() ? 9 : 10);
            needsReroute = false;
            return;
        }
        // With no target heading, speed drops by 4 per update. At zero, walking states 1 and 12
        // fall back to 0.
        if (-1 == targetHeading && !needsReroute) {
            speed -= 4;
            if (0 > speed && !this.isState((byte) 19) && !this.isState((byte) 14)) {
                speed = 0;
                if (this.isState((byte) 1) || this.isState((byte) 12))
                    setState((byte) 0);
            }
        } else
        if (!this.isState((byte) 4) && !this.isState((byte) 8) && !this.isState((byte) 5) && !game.isSliding()) {
            // Byte subtraction takes the short way round. The figure turns a quarter of the gap
            // per update: a gap of 40 gives 10, and gaps of 1 to 3 still give 1.
            byte turn = (byte) (targetHeading - currentHeading);
            byte step = (byte) (turn >> 2);
            if (0 != turn) {
                if (0 == step) {
                    step = 1;
                }
                currentHeading += step;
                heading = currentHeading;
                int amount = 0 > turn ? -turn : turn;
                // Turns sharper than 30 steps cost speed >> handling factor, so speed 16 with
                // factor 2 loses 4.
                if (30 < amount) {
                    amount = speed >> getHandlingFactor();
                    speed -= amount;
                    if (0 > speed)
                        speed = 0;
                }
            }
            // Speed grows by 5 per update, clamped between the top-speed factor and
            // topSpeedScalar. Braking lowers the cap by 1, and drifting lowers the floor to 1.
            // With a cap of 20, speed 18 becomes 20, or 19 while braking.
            if (!this.isState((byte) 19) && !this.isState((byte) 14) && !this.isState((byte) 25) && !this.isState((byte) 24)) {
                speed += 5;
                int minSpeed = getTopSpeedFactor();
                int maxSpeed = topSpeedScalar;
                if (this.isBraking())
                    maxSpeed--;
                if (this.isDrifting())
                    minSpeed = 1;
                speed = FixedMath.clamp(speed, minSpeed, maxSpeed);
                if ((this.isState((byte) 0) || this.isState((byte) 11)) && !game.isMode((byte) 21))
                    setState((byte) 1);
            }
        }
        velocity.add(accel);
        if (!this.isState((byte) 14)) {
            // speed * 1536 >> 8 equals speed * 6.
            int scaled = speed * 1536 >> 8;
            velocity.x = scaled * (FixedMath.cosTable(currentHeading << 16) >> 8);
            velocity.z = scaled * (FixedMath.sinTable(currentHeading << 16) >> 8);
        }
        // Crossing z = ±24 units stops z motion, except in mode 22, and ends any reroute.
        if (0x180000 < position.z + velocity.z && 0x180000 > position.z || -1572864 > position.z + velocity.z && -1572864 < position.z) {
            if (!game.isMode((byte) 22))
                velocity.z = 0;
            needsReroute = false;
        }
        // The selected piece is stopped near the screen edges: 10 pixels on the left, and 2 pixels
        // before width minus frame width on the right. game.direction flips which velocity sign
        // points outward.
        if (this == game.selectedPiece) {
            int rightEdge = AppHost.screen.getWidth() - getFrameWidth();
            if (((10 >= super.posX && 0 < velocity.x) || (rightEdge - 2 <= super.posX && 0 > velocity.x)) && 1 == game.direction) {
                velocity.x = 0;
            }
            if (((10 >= super.posX && 0 > velocity.x) || (rightEdge - 2 <= super.posX && 0 < velocity.x)) && 1 != game.direction) {
                velocity.x = 0;
            }
            if ((10 >= super.posX || rightEdge <= super.posX) && ((1 == game.direction && 0 < velocity.z) || (1 != game.direction && 0 > velocity.z))) {
                velocity.z = 0;
            }
        }
        // Crossing x = ±13 units, or ±16 in menu choice 1, stops x motion unless the hero is in
        // mode 22. A position already beyond is clamped.
        int bound = 0xD0000;
        if (1 == game.menuChoice)
            bound = 0x100000;
        if ((bound <= position.x + velocity.x && bound >= position.x) || (-bound >= position.x + velocity.x && -bound <= position.x)) {
            if (!track.hero.isMode((byte) 22))
                velocity.x = 0;
            if (bound < position.x)
                position.x = bound;
            else
            if (-bound > position.x)
                position.x = -bound;
            needsReroute = false;
        }
        // In mode 12 the ball leader cannot cross z = 0 away from its origin's half.
        if (equals(game.board.leader) && game.isMode((byte) 12)) {
            if (0 > track.origin.z) {
                if (0 >= position.z && 0 < position.z + velocity.z)
                    velocity.z = 0;
            } else
            if (0 <= position.z && 0 > position.z + velocity.z)
                velocity.z = 0;
        }
        // Mode 21 freezes horizontal motion but still applies vertical velocity.
        if (game.isMode((byte) 21)) {
            velocity.z = 0;
            velocity.x = 0;
            position.add(velocity);
        } else {
            position.add(velocity);
        }
        // Any landing leaves the figure in state 0, except the state 24 jump, which enters 25
        // standing still with no target heading.
        if (0 > position.y) {
            position.y = 0;
            velocity.y = 0;
            accel.y = 0;
            if (24 == state) {
                state = 25;
                playerHeading = -1;
                velocity.x = 0;
                velocity.z = 0;
            } else {
                state = 0;
            }
            waitCount = 10;
            stateStep = 0;
            counter = 0;
        }
        // Drift is applied only when both x and z are non-zero, then halved each update, for
        // example 8, 4, 2, 1.
        if (0 != drift.x && 0 != drift.z) {
            position.add(drift);
            drift.x -= drift.x >> 1;
            drift.y -= drift.y >> 1;
            drift.z -= drift.z >> 1;
        }
    }

    public final void setState(byte newState) {
        // States 24 and 25 ignore every request. updateFrame and updatePhysics leave them by
        // writing state directly.
        if (24 == state || 25 == state)
            return;
        if (state != newState) {
            state = newState;
            stateStep = 0;
        }
        // In mode 21, every state other than 0 is held at stateStep 0.
        if (0 != state && game.isMode((byte) 21))
            stateStep = 0;
    }

    public final void setSteeringInput(byte cursor) {
        steering.setCursor(cursor);
        // New steering input drops any queued pass.
        pendingPass = null;
    }

    public TeamController.Entry pendingPass;

    public ParsedList steering;

    public final boolean canDrive() {
        // A figure cannot drive while airborne, rerouting, carrying flag 1024, or in states 14,
        // 15, 16, 18 or 20.
        if (isState((byte) 14) || isState((byte) 20) || isState((byte) 16) || isState((byte) 18) || isState((byte) 15) || 0 < position.y || hasFlag(1024) || needsReroute)
            return false;
        return true;
    }

    //Convert heading to 8-direction sector (0-7)
    public final byte getHeadingSector() {
        // Each sector covers 32 steps. Values exactly at 0x10 fall into sector 0, and 0x30 into
        // sector 2.
        if (0x10 < heading && 0x30 > heading)
            return 1;
        if (0x30 <= heading && 0x50 > heading)
            return 2;
        if (0x50 <= heading && 0x70 > heading)
            return 3;
        // Headings are signed bytes. Values of 0x70 and up, or -112 and below, fall through to
        // sector 4 (straight behind). Values from -15 to 0x10 return 0.
        if (0x70 > heading && -112 < heading) {
            if (-112 < heading && -80 >= heading)
                return 5;
            if (-80 < heading && -48 >= heading)
                return 6;
            if (-48 < heading && -16 >= heading)
                return 7;
            return 0;
        }
        return 4;
    }

    public final void decayCooldown() {
        if (0 < cooldown) {
            cooldown--;
        }
    }

    public final void addFlags(int mask) {
        flags |= mask;
    }

    public final void clearFlags(int mask) {
        flags &= ~mask;
    }

    public final boolean hasFlag(int mask) {
        if (0 != (mask & flags))
            return true;
        else
            return false;
    }

    public final boolean isState(byte b) {
        if (b == state)
            return true;
        else
            return false;
    }

    public final int getLaneIndex() {
        // Returns 2 for the team stored as game.bottomSlots, and 1 for any other.
        if (track.equals(game.bottomSlots))
            return 2;
        else
            return 1;
    }

    public final void releaseBrake() {
        // -3 is ~2, so only the brake bit is cleared.
        flags &= -3;
    }

    public final void applyBrake() {
        flags |= 2;
    }

    public final boolean isBraking() {
        if (0 != (flags & 2))
            return true;
        else
            return false;
    }

    public final boolean isBoosting() {
        if (0 != (flags & 4))
            return true;
        else
            return false;
    }

    public final void setCollisionOff() {
        flags |= 8;
    }

    public final void clearCollisionOff() {
        // -9 is ~8, so only the collision-off bit is cleared.
        flags &= -9;
    }

    /**
     * -5 is ~4, so false clears only the boost bit.
     */
    public final void setBoosting(boolean flag) {
        if (flag)
            flags |= 4;
        else
            flags &= -5;
    }

    public final boolean isDrifting() {
        if (0 != (flags & 0x10))
            return true;
        else
            return false;
    }

    public final void resetCounter() {
        counter = 0;
    }

    public final void launch(boolean flag) {
        // Only a figure on the ground jumps. Each updatePhysics adds accel, so vertical velocity
        // falls from 43690 to 2 after four updates and turns negative on the fifth.
        if (0 == position.y) {
            velocity.x = velocity.z = 0;
            position.y = 0x10000;
            velocity.y = 43690;
            accel.y = -10922;
            if (flag)
                flags |= 0x4000;
        }
    }

    /**
     * Equality is by id alone, so two Racer objects with the same id compare equal.
     */
    public final boolean equals(Object obj) {
        if (obj instanceof Racer) {
            Racer racer = (Racer) obj;
            if (id == racer.id)
                return true;
        }
        return false;
    }

    public final void updateCamera(Message message) {
        // The result is zeroed first, so a null message leaves the figure at screen 0,0 with depth
        // 0, and therefore invisible.
        response.screenX = 0;
        response.screenY = 0;
        response.depth = 0;
        response.point.set(position);
        if (null != message)
            message.project(response);
        super.posX = response.screenX;
        super.posY = response.screenY;
        value = response.depth;
        visible = 0 < value;
    }

    /**
     * Distance splits into whole units and the top byte of the fraction: 0x28000 gives distance 2
     * and fraction 0x80.
     */
    public final int measureTarget(Buffer buffer) {
        int dx = target.x - position.x;
        int dz = target.z - position.z;
        int dist = FixedMath.approxHypot(dx, dz);
        byte angle = FixedMath.angle(dx, dz);
        if (-1 == angle)
            angle = 0;
        buffer.direction = angle;
        buffer.distance = (short) (dist >> 16);
        buffer.fraction = (byte) (dist >> 8 & 255);
        return dist;
    }

    public final int measureTo(Buffer buffer, Point point) {
        int dx = point.x - position.x;
        int dz = point.z - position.z;
        int dist = FixedMath.approxHypot(dx, dz);
        byte angle = FixedMath.angle(dx, dz);
        if (-1 == angle)
            angle = 0;
        buffer.direction = angle;
        buffer.distance = (short) (dist >> 16);
        buffer.fraction = (byte) (dist >> 8 & 255);
        return dist;
    }

    public final int measureToRival(Buffer buffer, Racer player) {
        int dx = player.position.x - position.x;
        int dz = player.position.z - position.z;
        int dist = FixedMath.approxHypot(dx, dz);
        byte angle = FixedMath.angle(dx, dz);
        if (-1 == angle)
            angle = 0;
        buffer.direction = angle;
        buffer.distance = (short) (dist >> 16);
        buffer.fraction = (byte) (dist >> 8 & 255);
        return dist;
    }

    //Head toward a target position, or stop when closer than minDistance
    public final int planRoute(int x, int z, int minDistance) {
        // The target is set at ground level. Closer than minDistance, the figure stops and reset
        // clears the target heading. Otherwise it faces the target at once and walks in state 1.
        target.set(x, 0, z);
        int distance = measureTarget(tempT);
        if (distance < minDistance) {
            playerHeading = -1;
            reset();
        } else {
            heading = playerHeading = tempT.direction;
            setState((byte) 1);
        }
        return distance;
    }

    //Stop all movement
    public final void reset() {
        velocity.set(0, 0, 0);
        speed = 0;
        drift.set(0, 0, 0);
        playerHeading = -1;
        cooldown = 0;
    }

    
    //Stop and enter the kicking state, flagging the ball accordingly
    public final void requestPenalty() throws Exception {
        // Nothing happens once the clock has run out.
        if (0 >= game.stats.timeLeft)
            return;
        playerHeading = -1;
        speed = 0;
        setState((byte) 16);
        // Both ball flags are cleared. The sliding case sets 65536 (one point), and a figure on the
        // team's side (beyond the three-point line) sets 16384 (three points).
        game.board.clearFlags(16384);
        game.board.clearFlags(65536);
        if (game.isSliding()) {
            game.board.setFlags(65536);
            return;
        }
        if (track.isOnSide(this))
            game.board.setFlags(16384);
    }

    //Walk toward the goal point until it has been reached
    public final void updateGoal() {
        int dist;
        if (arrived) {
            // After arrival, the distance is set to 100 units, so no route is planned again.
            dist = 0x640000;
        } else {
            int x = goal.x;
            int z = goal.z;
            // While sliding, planRoute stops within one unit, otherwise within two. Arrival is
            // declared within two units, and reset runs then only if the figure can drive.
            if (game.isSliding())
                dist = planRoute(x, z, 65536);
            else
                dist = planRoute(x, z, 131072);
        }
        if (0x20000 >= dist) {
            arrived = true;
            if (canDrive())
                reset();
        }
    }

    //Physics calculation functions
    public final int getTopSpeedFactor() {
        // After buildBody, topSpeedScalar 26 gives index 26 * 15 / 100 = 3, so the floor is 2.
        return topSpeedTable[topSpeedScalar * 15 / 100];
    }

    public final int getHandlingFactor() {
        return handlingTable[handling * 15 / 100];
    }

    public final int getGripFactor() {
        // Grip indexes by its low four bits, not by the 15/100 scaling the other factors use.
        return gripTable[grip & 15];
    }

    public final int getTractionFactor() {
        // Traction shares handling's index: handling 14 gives index 2, handling factor 1 and
        // traction 7.
        return tractionTable[handling * 15 / 100];
    }

    public final void buildBody(Hashtable hashtable, boolean flag, int mode) {

        int bonus = 0;
        int away = 0;
        byte awayLane = 2;
        if (3 == game.stats.mode)
            awayLane = 1;
        byte lane;
        // A figure whose lane matches awayLane (2, or 1 in stats mode 3) takes its roster entry
        // from levelTimes and sets away; any other takes it from levelScores.
        if (awayLane == getLaneIndex()) {
            lane = game.stats.levelTimes[lastLane];
            away = 1;
        } else {
            lane = game.stats.levelScores[lastLane];
        }
        appearance = PlayerRecord.findPlayer(lane, hashtable);
        // Base stats are clamped to 0..14 before mode adjustments, and bonus is 0 here.
        grip = (short) FixedMath.clamp(appearance.stamina + bonus, 0, 14);
        topSpeedScalar = (short) FixedMath.clamp(appearance.skill + bonus, 0, 14);
        handling = (short) FixedMath.clamp(appearance.accuracy + bonus, 0, 14);
        power = 0;
        power += appearance.speed;
        // When away is 0, mode 2 raises power by 20, top speed by 3 and stamina by 10. Mode 0
        // lowers power by 20, top speed and grip by 3, and stamina by 10.
        if (0 == away) {
            if (2 == mode) {
                power += 20;
                topSpeedScalar += 3;
                appearance.stamina += 10;
            } else
            if (0 == mode) {
                power -= 20;
                topSpeedScalar -= 3;
                grip -= 3;
                appearance.stamina -= 10;
            }
        }
        // Doubled last: skill 10 in mode 2 gives (10 + 3) * 2 = 26 as the speed cap.
        topSpeedScalar <<= 1;
    }
}
