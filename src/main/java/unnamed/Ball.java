/*
 * Simulates and draws the game ball in 16.16 fixed point, where 65536 is one unit and >>16 gives
 * the whole part. The ball either rides with a holder (leader) or flies under its own physics.
 * kick, transfer and reset launch it through steer, which sets position, velocity and a per-step
 * acceleration (spin). updateSlide runs each frame: it pins a held ball to its holder and animates
 * a separate overlay sprite, or steps a loose ball through applyPhysics, whose wall, target,
 * scoring and ground rules depend on the bits in flags. pass hands the ball to a racer under the
 * GameController's mode rules, and project, reached from handleEvent, turns the world position
 * into screen coordinates.
 */
package unnamed;

import javax.microedition.rms.RecordStoreException;

public final class Ball extends Sprite {
    /**
     * World position. x and z are horizontal and y is height, with the ground at 0: y below 0
     * triggers the bounce in applyPhysics.
     */
    public Point position;
    /**
     * Added to position once per physics step.
     */
    public Point velocity;
    /**
     * Added to velocity before velocity is added to position, so its y acts as gravity. steer sets
     * it to (0, gravityStep, 0), and each ground bounce rewrites its y.
     */
    public Point spin;
    /**
     * Current holder. While non-null, updateSlide pins the ball to him and runs no physics.
     */
    public Racer leader;
    /**
     * Previous holder or shooter. Its track origin is the point the physics checks snap to, and
     * its lane picks the side for out-of-court events.
     */
    public Racer lastRival;
    /**
     * Racer a transfer is aimed at. While flag 32 is set, only he can take the ball in pass, and
     * only he gets the flat-pass motion.
     */
    public Racer receiver;
    /**
     * Frames the ball stays hidden after a kick. kick sets it to 3 and state 8 counts it down.
     */
    public byte phase;
    /**
     * 0 hidden and idle, 6 rising after reset, 7 held, 8 in flight. It is written only through
     * setState.
     */
    public byte state;
    /**
     * Position 0..5 in the six-step dribble cycle of the held-ball overlay.
     */
    public byte dribbleStep;
    /**
     * Cooldown in frames. canAccelerate is false while it is non-zero, and decrementCooldown stops
     * it at zero.
     */
    public byte freezeFrames;
    public GameController driver;
    /**
     * Four screen heights read by load and subtracted from the holder's screen y across the
     * dribble cycle.
     */
    private int[] offsets;
    /**
     * Number of frames per dribble step: the frame rate divided by 15.
     */
    private int stepInterval;
    private short frameCounter;
    /**
     * Scratch point. In applyPhysics it holds the predicted next position; in steer it holds the
     * launch velocity.
     */
    private Point force;
    /**
     * Where the current kick or transfer is aimed.
     */
    private Point targetPos;
    /**
     * Scratch for the lead that transfer adds to the teammate's position.
     */
    private Point tempVec;
    public Sprite sprite;
    /**
     * Launch point of the last kick or transfer, after kick's sideways nudge. applyPhysics
     * measures closeness to the target from this point, not from the current position.
     */
    private Point snapshot;
    /**
     * Reused on every call to project, so projecting allocates nothing.
     */
    private PathResult projection;
    /**
     * Set by kick's nudges and by sliding shots. It makes steer divide lift by 3 instead of 2, and
     * every steer clears it.
     */
    private boolean boosted;
    private boolean grounded;
    /**
     * Holds the z of the kicker's track origin. applyPhysics compares position.z against it.
     */
    public int anchorHeight;
    /**
     * Bit set read mostly by applyPhysics and pass. 32 marks a flat pass; 256 enables the scoring
     * check; 2048 makes a landing start a move; 0x20000 returns the ball to the shooter on
     * landing; 0x40000 enables the checks for shots that missed; 0x80000 marks that the ball
     * reached the target.
     */
    public int flags;

    /**
     * Allocates every point once, so no later step creates vectors. The start position has z =
     * 20.0 (1310720 is 20 << 16).
     */
    public Ball() {
        this.position = new Point();
        this.velocity = new Point();
        this.spin = new Point();
        this.position.set(0, 0, 1310720);
        this.force = new Point();
        this.targetPos = new Point();
        this.tempVec = new Point();
        this.snapshot = new Point();
        this.projection = new PathResult();
    }

    /**
     * The overlay sprite must be looked up before setState, because setState writes
     * sprite.visible.
     */
    public final void load(TextScanner ds) throws Exception {
        super.load(ds);
        this.offsets = new int[4];
        for (int t = 0; t < 4; ++t) {
            this.offsets[t] = ds.nextInt();
        }
        this.sprite = (Sprite) AppHost.screen.find(-6401);
        this.setState((byte) 0);
        this.driver = (GameController) AppHost.screen.find(-9999);
        // For example, a frame rate of 30 gives 2, so the dribble advances every second frame.
        this.stepInterval = AppHost.midlet.getFrameRate() / 15;
    }

    @Override
    public final void unload() throws Exception {
        AppHost.screen.release(this.sprite, true);
        this.sprite = null;
    }

    @Override
    public final void updateSlide() throws Exception {
        if (1 == this.driver.gameState) {
            return;
        }
        if (null != this.leader) {
            ((SceneObject) this.sprite).visible = false;
            // For holder states 16 and 19, the ball keeps its position from the previous frame.
            if (16 == this.leader.state || 19 == this.leader.state) {
                return;
            }
            // A held ball sits on the ground plane under its holder.
            this.position.x = this.leader.position.x;
            this.position.z = this.leader.position.z;
            this.position.y = 0;
            // Only state 7 shows the overlay. In any other state both the ball and the overlay are
            // hidden.
            if (7 != this.state) {
                ((SceneObject) this).visible = false;
                return;
            }
            ((SceneObject) this).visible = false;
            ((SceneObject) this.sprite).visible = true;
            this.sprite.value = this.leader.value;
            this.sprite.posX = this.leader.posX;
            // octant of the holder's heading relative to the view angle
            final int direction = (this.leader.heading - this.driver.view.nextValue() + 16 & 0xFF) >> 5;
            // The cases fall through on purpose. Octants 0 and 1 raise the overlay's value by one,
            // then share the +3 x shift of octants 2 and 3. Octant 7 does the same with the -2
            // shift of octants 5 and 6.
            switch (direction) {
                case 0:
                case 1: {
                    ++this.sprite.value;
                }
                case 2:
                case 3: {
                    this.sprite.posX += 3;
                    break;
                }
                case 4: {
                    this.sprite.posX -= 2;
                    --this.sprite.value;
                    break;
                }
                case 7: {
                    ++this.sprite.value;
                }
                case 5:
                case 6: {
                    this.sprite.posX -= 2;
                    break;
                }
            }
            // Mode 22 forces step 3 every frame, so each tick lands on offsets[3] instead of
            // running the cycle.
            if (this.driver.isMode((byte) 22)) {
                this.dribbleStep = 3;
            }
            // posY changes only on these ticks; between ticks it keeps its last value.
            ++this.frameCounter;
            if (0 == this.frameCounter % this.stepInterval) {
                this.frameCounter = 0;
                // The cycle 0,1,2,3,4,5 uses offsets 0,1,2,3,2,1, so the overlay rises and falls
                // back.
                switch (this.dribbleStep) {
                    case 0: {
                        this.sprite.posY = this.leader.posY - this.offsets[0];
                        ++this.dribbleStep;
                        break;
                    }
                    case 1: {
                        this.sprite.posY = this.leader.posY - this.offsets[1];
                        ++this.dribbleStep;
                        break;
                    }
                    case 2: {
                        this.sprite.posY = this.leader.posY - this.offsets[2];
                        ++this.dribbleStep;
                        break;
                    }
                    case 3: {
                        this.sprite.posY = this.leader.posY - this.offsets[3];
                        this.dribbleStep = 4;
                        break;
                    }
                    case 4: {
                        this.sprite.posY = this.leader.posY - this.offsets[2];
                        this.dribbleStep = 5;
                        break;
                    }
                    case 5: {
                        this.sprite.posY = this.leader.posY - this.offsets[1];
                        this.dribbleStep = 0;
                        break;
                    }
                }
            }
            // Even and odd steps alternate overlay frames 0 and 1.
            this.sprite.frameIndex = this.dribbleStep % 2;
            // The extra per-octant shifts apply only while the holder is in state 1.
            if (1 != this.leader.state) {
                return;
            }
            // In mode 22 only octants 3 to 5 move, and only 4 pixels down.
            if (this.driver.isMode((byte) 22)) {
                switch (direction) {
                    case 3:
                    case 4:
                    case 5: {
                        this.sprite.posY += 4;
                        break;
                    }
                }
                return;
            }
            switch (direction) {
                case 0: {
                    this.sprite.posY -= 3;
                    this.sprite.posX += 3;
                    break;
                }
                case 1: {
                    this.sprite.posX += 8;
                    this.sprite.posY -= 2;
                    break;
                }
                case 2: {
                    this.sprite.posX += 8;
                    break;
                }
                case 3: {
                    this.sprite.posX += 8;
                    this.sprite.posY += 2;
                    break;
                }
                case 4: {
                    this.sprite.posY += 4;
                    this.sprite.posX -= 3;
                    break;
                }
                case 5: {
                    this.sprite.posX -= 8;
                    this.sprite.posY += 2;
                    break;
                }
                case 6: {
                    this.sprite.posX -= 10;
                    break;
                }
                case 7: {
                    this.sprite.posX -= 8;
                    this.sprite.posY -= 2;
                    break;
                }
            }
        } else {
            // Loose ball: the state picks what runs this frame.
            switch (this.state) {
                // A hidden idle ball has no physics; only the cooldown runs.
                case 0: {
                    ((SceneObject) this).visible = false;
                    super.frameIndex = 0;
                    this.decrementCooldown();
                    break;
                }
                // The toss from reset rises until its vertical velocity reaches zero or below,
                // then switches to state 8 to fall.
                case 6: {
                    this.applyPhysics();
                    if (0 >= this.velocity.y) {
                        this.setState((byte) 8);
                        break;
                    }
                    break;
                }
                case 8: {
                    // Trace after a kick sets phase to 3. With actionState 0, the overlay appears
                    // 40 pixels above the shooter, phase drops 3, then 1, then 0, and the ball
                    // shows in the same frame. Otherwise phase goes 3, 2, 1, 0 over three frames,
                    // and the ball shows on the third.
                    if (0 >= this.phase) {
                        ((SceneObject) this).visible = true;
                        ((SceneObject) this.sprite).visible = false;
                    } else {
                        if (0 == this.driver.actionState) {
                            this.sprite.posX = this.lastRival.posX;
                            this.sprite.posY = this.lastRival.posY - 40;
                            ((SceneObject) this.sprite).visible = true;
                            this.phase = 1;
                        }
                        ((SceneObject) this).visible = false;
                        --this.phase;
                    }
                    this.applyPhysics();
                    break;
                }
                // Any other state, including 7 without a holder, only counts the cooldown; the
                // ball stays where it is.
                default: {
                    this.decrementCooldown();
                    break;
                }
            }
            // Re-shows the ball in the same frame in which phase reached zero.
            if (0 == this.phase) {
                ((SceneObject) this).visible = true;
            }
        }
    }

    @Override
    public final boolean handleEvent(final CoreEvent event) throws Exception {
        // Only event type 1000 with id 2 is handled, and it must carry a Message in object1. Every
        // event returns true.
        if (1000 == event.eventType && 2 == event.eventId) {
            this.project((Message) event.object1);
        }
        return true;
    }

    public final void clearFlags(final int f) {
        this.flags &= ~f;
    }

    /**
     * True if any bit of f is set, so a mask such as 81920 tests two flags at once.
     */
    public final boolean hasFlag(final int f) {
        return 0 != (f & this.flags);
    }

    public final void setFlags(final int f) {
        this.flags |= f;
    }

    /**
     * The rectangle is inclusive on x and z. The non-short-circuit & evaluates all four
     * comparisons.
     */
    private boolean isInBounds(final Point p, final int minX, final int minZ, final int maxX, final int maxZ) {
        return p.x <= maxX & p.x >= minX & p.z >= minZ & p.z <= maxZ;
    }

    /**
     * The dribble restarts only on a real change of state. The overlay is hidden on every call,
     * and updateSlide shows it again for a held ball.
     */
    public final void setState(final byte mode) {
        if (this.state != mode) {
            this.state = mode;
            this.dribbleStep = 0;
        }
        ((SceneObject) this.sprite).visible = false;
    }

    /**
     * Puts the ball in r's hands without the pick-up rules of pass (set pieces: free throws, the
     * jump ball with null). A holder shows the held-ball overlay.
     */
    public final void setCarrier(final Racer r) {
        this.leader = r;
        if (null != r) {
            this.setState((byte) 7);
        }
    }

    public final boolean canAccelerate() {
        // True only when the ball is not idle, flag 1 is clear, the cooldown has run out and the
        // ball is below 15.0 units.
        if (0 != this.state && 0 == (this.flags & 0x1) && 0 == this.freezeFrames && 983040 > this.position.y) {
            return true;
        }
        return false;
    }

    /**
     * Because freezeFrames is a byte, the floor at zero keeps it from counting down indefinitely.
     */
    private void decrementCooldown() {
        --this.freezeFrames;
        if (0 > this.freezeFrames) {
            this.freezeFrames = 0;
        }
    }

    /**
     * One physics step, in this order: out-of-court event, wall bounce, movement, target checks,
     * scoring, ground bounce, cooldown.
     */
    private void applyPhysics() throws Exception, RecordStoreException {
        // position + velocity + spin is where the ball will be after this step, because the step
        // adds spin to velocity and then velocity to position.
        this.force.set(0, 0, 0);
        this.force.add(this.spin);
        this.force.add(this.velocity);
        this.force.add(this.position);
        // In mode 12, a loose ball last touched by a holder fires the out-of-court event when it
        // leaves x ±16, z ±30. Flat passes (32) and scoring shots (256) are excluded. A last
        // holder in lane 1 picks the bottom slots' target name and move 10; any other lane picks
        // the top slots and move 9.
        if (this.driver.isMode((byte) 12) && 0 == (this.flags & 0x100) && 0 == (this.flags & 0x20) && !this.isInBounds(this.position, -1048576, -1966080, 1048576, 1966080) && null == this.leader && null != this.lastRival) {
            this.flags &= 0xFFFBFFFF;
            AppHost.screen.dispatch(new CoreEvent(1000, 3, 14, (1 == this.lastRival.getLaneIndex()) ? this.driver.bottomSlots.target.name : this.driver.topSlots.target.name));
            this.driver.startMove((this.lastRival.getLaneIndex() == 1) ? 10 : 9);
        }
        // Outer wall at x ±18, z ±33. If the predicted z is still inside, the x wall was crossed,
        // and x velocity is reversed and halved: 40000 becomes -20000. Otherwise z is reversed.
        // Vertical speed is quartered on each step outside.
        if (!this.isInBounds(this.position, -1179648, -2162688, 1179648, 2162688)) {
            if (2162688 >= this.force.z && -2162688 <= this.force.z) {
                this.velocity.x = (this.velocity.x >> 1) * -1;
            } else {
                this.velocity.z = (this.velocity.z >> 1) * -1;
            }
            this.velocity.y >>= 2;
        }
        // With 65536 set, leaving x ±3, z ±24 reverses z velocity at one fifth: 50000 becomes
        // -10000.
        if (!this.isInBounds(this.position, -196608, -1572864, 196608, 1572864) && this.hasFlag(65536)) {
            this.velocity.z = this.velocity.z / 5 * -1;
        }
        // Ballistic flight: the gravity in spin enters velocity before velocity moves the ball.
        if (!this.hasFlag(32)) {
            this.velocity.add(this.spin);
            this.position.add(this.velocity);
            // The checks for missed shots run until 0x80000 is set, then stop.
            if (this.hasFlag(262144) && !this.hasFlag(524288) && !this.driver.isSliding()) {
                final int offsetX = 0 - this.position.x;
                final int distX = (0 <= offsetX) ? offsetX : (-offsetX);
                boolean nearLine = false;
                boolean rising = false;
                // Within half a unit (32768) of x = 0, the ball snaps onto the line. It counts as
                // rising if it climbs by more than half a unit per step.
                if (32768 > distX) {
                    this.position.x = 0;
                    nearLine = true;
                    if (32768 < this.velocity.y) {
                        rising = true;
                    }
                }
                final int offsetZ = this.anchorHeight - this.position.z;
                // The near-line result holds only within half a unit of anchorHeight in z.
                if (32768 <= ((0 <= offsetZ) ? offsetZ : (-offsetZ))) {
                    nearLine = false;
                    rising = false;
                }
                // A rising ball at 7 or more units above the origin is placed 6 units above it and
                // marked as having reached the target.
                if (rising && this.position.y >= this.lastRival.track.origin.y + 458752) {
                    this.position.set(this.lastRival.track.origin);
                    this.position.y += 393216;
                    this.setFlags(524288);
                }
                // Tests the launch point. Its x whole part must be -3..3; since >>16 floors, that
                // covers -3.0 up to just under 4.0. Its z must be within 2 units of the target, on
                // the target's side. Example: target z 24.0 and launch z 22.5 pass, because 22.5 ≥
                // 22.
                if (3 >= (this.snapshot.x >> 16) && -3 <= (this.snapshot.x >> 16) && ((0 < this.targetPos.z && this.snapshot.z >= this.targetPos.z - 131072) || (0 > this.targetPos.z && this.snapshot.z <= this.targetPos.z + 131072))) {
                    this.position.set(this.lastRival.track.origin);
                    this.position.y += 393216;
                    this.setFlags(524288);
                } else if (nearLine) {
                    this.velocity.z >>= 4;
                    if (this.snapshot.z != this.targetPos.z) {
                        this.velocity.z *= -1;
                    }
                    this.setFlags(524288);
                }
                // Reaching the target starts move 17 in mode 12 and fires event 15 unless the
                // driver is sliding.
                if (this.hasFlag(524288)) {
                    if (this.driver.isMode((byte) 12)) {
                        this.driver.startMove(17);
                    }
                    if (!this.driver.isSliding()) {
                        AppHost.screen.dispatch(new CoreEvent(1000, 3, 15));
                    }
                    int roll = AppHost.randomInt(5);
                    // The ball is knocked off when the roll exceeds 1, or when the launch was less
                    // than 9 units from the origin in z. It then gets vertical speed 0.5 and a
                    // sideways push: 4096 only when the roll is 2, 8192 otherwise.
                    if (roll > 1 || 8 >= (Math.abs(this.snapshot.z - this.lastRival.track.origin.z) >> 16)) {
                        AppHost.screen.dispatch(new CoreEvent(1000, 4, 5));
                        roll = AppHost.randomInt(2);
                        int push = 0;
                        switch (roll) {
                            case 1: {
                                push = 8192;
                                break;
                            }
                            case 2: {
                                push = 4096;
                                break;
                            }
                            default: {
                                push = 8192;
                                break;
                            }
                        }
                        // The sign of the push comes from the parity of a fresh roll.
                        roll = (AppHost.randomInt(2) % 2);
                        if (0 == roll) {
                            this.velocity.x = push;
                        } else {
                            this.velocity.x = -push;
                        }
                        this.velocity.y = 32768;
                    }
                }
            }
        } else if (this.hasFlag(32) && null != this.receiver) {
            this.velocity.y = 0;
            this.spin.y = 0;
            this.velocity.add(this.spin);
            this.position.add(this.velocity);
            this.position.y = 327680;
        }
        // The scoring path: a shot that kept 256 and was not marked as a miss.
        if (this.hasFlag(256) && !this.hasFlag(262144)) {
            boolean rising = false;
            final int offsetX = 0 - this.position.x;
            // Same line test as for misses, but x velocity is also stopped at the line.
            if (32768 > ((0 <= offsetX) ? offsetX : (-offsetX))) {
                this.position.x = 0;
                this.velocity.x = 0;
                if (32768 < this.velocity.y) {
                    rising = true;
                }
            }
            final int offsetZ = this.anchorHeight - this.position.z;
            // Near the anchor z, z motion stops and a rising ball loses half its climb; elsewhere
            // it does not count as rising.
            if (32768 > ((0 <= offsetZ) ? offsetZ : (-offsetZ))) {
                this.velocity.z = 0;
                if (rising) {
                    this.velocity.y >>= 1;
                }
            } else {
                rising = false;
            }
            // The ball is held 7 units above the origin with no vertical speed; spin then pulls it
            // down.
            if (rising && this.position.y >= this.lastRival.track.origin.y + 458752) {
                this.position.set(this.lastRival.track.origin);
                this.position.y += 458752;
                this.velocity.y = 0;
            }
            // Two tests stop the ball dead 7 units above the origin. The first is the launch-point
            // test with a 1-unit margin. The second, in half-unit steps (>>15), needs the launch
            // within 3.5 units of the origin in z and 4.5 units in x.
            if ((3 >= (this.snapshot.x >> 16) && -3 <= (this.snapshot.x >> 16) && ((0 < this.targetPos.z && this.snapshot.z >= this.targetPos.z - 65536) || (0 > this.targetPos.z && this.snapshot.z <= this.targetPos.z + 65536))) || (6 >= (Math.abs(this.lastRival.track.origin.z - this.snapshot.z) >> 15) && 8 >= (Math.abs(this.lastRival.track.origin.x - this.snapshot.x) >> 15))) {
                this.position.set(this.lastRival.track.origin);
                this.position.y += 458752;
                this.velocity.y = 0;
                this.velocity.x = 0;
                this.velocity.z = 0;
            }
            // Scoring fires once horizontal motion is zero and y ≤ 16.0. Clearing 82176
            // (256|16384|65536) removes 256, so it fires only once per shot.
            if (0 == this.velocity.x && 0 == this.velocity.z && 1048576 >= this.position.y) {
                this.driver.skipNext = false;
                this.driver.scoreboard.stop();
                this.driver.scoreboard.start();
                Point origin = null;
                // Stats mode 3 measures sides against the top slots; any other mode uses the
                // bottom slots.
                if (3 == this.driver.stats.mode) {
                    origin = this.driver.topSlots.origin;
                } else {
                    origin = this.driver.bottomSlots.origin;
                }
                // Same z side as that origin goes to the left score: 65536 gives 1, otherwise
                // 16384 gives 3, and neither gives 2. The right score checks 16384 first (3), then
                // 65536 (1), else 2. A ball at exactly z = 0 counts for the right.
                if ((0 < this.position.z && 0 < origin.z) || (0 > this.position.z && 0 > origin.z)) {
                    if (this.hasFlag(16384) || this.hasFlag(65536)) {
                        if (this.hasFlag(65536)) {
                            this.driver.addLeftScore(1);
                        } else {
                            this.driver.addLeftScore(3);
                        }
                    } else {
                        this.driver.addLeftScore(2);
                    }
                    this.clearFlags(82176);
                } else {
                    if (this.hasFlag(81920)) {
                        if (this.hasFlag(16384)) {
                            this.driver.addRightScore(3);
                        } else {
                            this.driver.addRightScore(1);
                        }
                    } else {
                        this.driver.addRightScore(2);
                    }
                    this.clearFlags(82176);
                }
            }
        }
        // Ground contact: clears flag 4 and bounces.
        if (0 > this.position.y) {
            this.flags &= 0xFFFFFFFB;
            this.position.y = 0;
            // Vertical speed reverses at two thirds, and gravity becomes a tenth of it. Example:
            // -30000 becomes 20000, with spin.y -2000. Horizontal speeds also drop to two thirds.
            this.velocity.y = (-this.velocity.y << 1) / 3;
            this.spin.y = this.velocity.y / 10 * -1;
            this.velocity.x <<= 1;
            this.velocity.x /= 3;
            this.velocity.z <<= 1;
            this.velocity.z /= 3;
            // A shot landing with 2048 set. If the driver is sliding and slot selection is active,
            // the team's first player is moved to the index given by his lastLane. The move is
            // chosen by whether the ball landed on the top slots' z side. The bit is then cleared,
            // so this runs once.
            if (0 != (this.flags & 0x800)) {
                if (this.driver.isSliding()) {
                    if (0 != (this.flags & 0x40000)) {
                        AppHost.screen.dispatch(new CoreEvent(1000, 4, 3));
                        AppHost.screen.dispatch(new CoreEvent(1000, 3, 16));
                    }
                    if (0 != this.driver.selectedSlot) {
                        final TeamController team = this.lastRival.track;
                        final Racer last = (Racer) team.players.elementAt(0);
                        team.players.removeElementAt(0);
                        team.players.insertElementAt(last, last.lastLane);
                    }
                }
                if ((0 < this.driver.topSlots.origin.z && 0 < this.position.z) || (0 > this.driver.topSlots.origin.z && 0 > this.position.z)) {
                    this.driver.startMove(10);
                } else {
                    this.driver.startMove(9);
                }
                this.flags &= 0xFFFFF7FF;
            } else if (0 != (this.flags & 0x20000)) {
                this.leader = this.lastRival;
                this.setState((byte) 7);
                if (0 != (this.flags & 0x40000)) {
                    AppHost.screen.dispatch(new CoreEvent(1000, 3, 16));
                    AppHost.screen.dispatch(new CoreEvent(1000, 4, 3));
                    this.flags &= 0xFFFBFFFF;
                }
                if (this.leader.equals(this.driver.selectedPiece)) {
                    this.driver.startShake((100 - this.leader.power) / 20 + 1, (100 - this.leader.power) / 20 + 1);
                }
                this.clearFlags(131072);
            }
            // Mode 21, set by reset, makes the toss's first ground contact hand the ball to
            // opponent 0 of the selected piece's track. Mode 12 is set first, so pass takes its
            // ordinary path.
            if (this.driver.isMode((byte) 21)) {
                this.driver.startHold();
                this.driver.setMode((byte) 12);
                this.pass(this.driver.selectedPiece.track.getOpponent(0));
                int lane = 2;
                // soundOn is set when that racer's lane equals 2, or 1 when stats mode is 3.
                if (3 == this.driver.stats.mode) {
                    lane = 1;
                }
                if (lane == this.driver.selectedPiece.track.getOpponent(0).getLaneIndex()) {
                    this.driver.stats.soundOn = true;
                } else {
                    this.driver.stats.soundOn = false;
                }
            }
        }
        // Runs once per step on every path through the method.
        this.decrementCooldown();
    }

    /**
     * Launches the ball from origin to target. The horizontal speed covers the offset over
     * duration, and the vertical speed starts at lift plus the climb, with the negative spin
     * bringing it down. Mode effects come through levelNumber.
     */
    private void steer(final Point origin, final Point target, final int speed, final int minScale, final int maxScale) {
        final int ax = target.x - origin.x;
        final int ay = target.y - origin.y;
        final int az = target.z - origin.z;
        final int distance = FixedMath.approxHypot(ax, az);
        // time is horizontal distance over speed, clamped to the caller's range.
        final int time = FixedMath.clamp(FixedMath.divide(distance, speed), minScale, maxScale);
        // Multiplying two values shifted by 8 gives a 16.16 product. Example: time 6.0 (393216) at
        // level 1 gives 1536 × 256 = 393216. The floor of 10000 bounds the velocities divided from
        // it.
        int duration = (time >> 8) * (this.driver.levelNumber << 16 >> 8);
        if (10000 > duration) {
            duration = 10000;
        }
        final int levelScale = FixedMath.divide(655360, this.driver.levelNumber << 16);
        // The 16.16 product time × levelScale is halved for the arc height, or thirded when
        // boosted.
        int lift = (time >> 8) * (levelScale >> 8) / (this.boosted ? 3 : 2);
        // A missed shot launched within 4 units of x = 0 has an almost flat arc: a product of 60.0
        // gives 30.0 with /2, but only 240 raw (under 0.004 units) with >>14.
        if (3 >= Math.abs(origin.x >> 16) && this.hasFlag(262144)) {
            lift = (time >> 8) * (levelScale >> 8) >> 14;
        }
        final int row = origin.z >> 16;
        // Launch rows above 13, or rows -2 and -1, use a sixth of the product.
        if (13 < row || (-3 < row && 0 > row)) {
            lift = (time >> 8) * (levelScale >> 8) / 6;
        }
        this.boosted = false;
        if (!this.grounded) {
            duration = duration * 8 / 10;
        }
        final int vx = FixedMath.divide(ax, duration);
        int vz = FixedMath.divide(az, duration);
        final int gravity = FixedMath.divide(-lift << 1, duration);
        final int vy = (lift + FixedMath.divide(ay, duration)) << 2;
        final int gravityStep = gravity << 2;
        // A grounded kick from row exactly ±24 has no z motion.
        if (this.grounded && (-24 == origin.z >> 16 || 24 == origin.z >> 16)) {
            vz = 0;
        }
        this.force.set(vx, vy, vz);
        this.spin.set(0, gravityStep, 0);
        // The ball jumps to origin; velocity takes a copy of force's components.
        this.position.set(origin);
        this.velocity.set(this.force);
        // An ungrounded shot flies 20% faster (set above), freezes the ball for 9 frames and makes
        // the paired racer wait out the flight: the raw 16.16 duration outlasts it, and pass()
        // cancels the wait when he takes the ball.
        if (!this.grounded) {
            this.freezeFrames = 9;
            if (null != this.receiver) {
                this.receiver.waitCount = duration;
            }
        }
        // grounded applies to a single shot; kick sets it just before calling steer.
        this.grounded = false;
    }

    /**
     * Jump-ball toss from (0, 1.0, 0): vertical speed 1.75 per step with gravity -9362. Vertical
     * speed stays positive for 12 steps (114688 - 12 × 9362 = 2344), so updateSlide switches to
     * state 8 after the 13th step.
     */
    public final void reset() throws Exception {
        this.position.set(0, 65536, 0);
        this.leader = null;
        this.clearFlags(32);
        this.setState((byte) 6);
        this.spin.set(0, -9362, 0);
        this.velocity.set(0, 114688, 0);
        AppHost.screen.dispatch(new CoreEvent(1000, 4, 0));
        // One step runs before mode 21 is set, so the hand-off on ground contact cannot trigger in
        // that step.
        this.applyPhysics();
        this.driver.setMode((byte) 21);
    }

    public final void kick(Racer kicker, int power) {
        // Shot resolution: a roll below power means made.
        final int roll = AppHost.randomInt(100);
        int made = 0;
        // phase is set even when the kicker does not hold the ball.
        this.phase = 3;
        if (power < 2) {
            power = 2;
        }
        // made is set only when power exceeds the roll. power is first raised to at least 2.
        if (power > roll) {
            made = 1;
        }
        // Only the current holder can shoot; otherwise nothing else changes.
        if (null != kicker && kicker.equals(this.leader)) {
            ++kicker.shotCount;
            this.freezeFrames = 3;
            this.grounded = true;
            this.setState((byte) 8);
            // Sets 256 (scoring check), 4 (cleared on the first ground contact) and 2.
            this.flags |= 0x106;
            // While sliding, variant counts the shots left. With shots remaining, 0x30000 returns
            // the ball to the shooter on landing. The last shot sets 0x10800, so its landing
            // starts a move. Both clear 16384, so a landed shot scores 1.
            if (this.driver.isSliding()) {
                --this.driver.variant;
                if (0 < this.driver.variant) {
                    this.flags &= 0xFFFFBFFF;
                    this.flags |= 0x30000;
                } else {
                    this.flags &= 0xFFFFBFFF;
                    this.flags |= 0x10800;
                    if (this.driver.stats.timeLeft <= 0) {
                        this.driver.markPaused();
                    }
                }
                this.boosted = true;
            } else {
                // A normal shot starts a move on landing; 16384 is untouched, so its 3-point mark
                // stays.
                this.flags |= 0x800;
            }
            this.flags &= 0xFFFFFFDF;
            this.lastRival = this.leader;
            this.leader = null;
            // The shot aims at the kicker's track origin.
            this.anchorHeight = kicker.track.origin.z;
            this.targetPos.set(kicker.track.origin);
            this.snapshot.set(kicker.position);
            // Launch from the kicker's ground position raised to 6.0. position is overwritten by
            // steer anyway.
            this.snapshot.y = 393216;
            this.position.set(this.snapshot);
            // A launch past the target on its side is clamped to the target's z. Example: target
            // -24.0 with kicker at -25.0 gives -24.0.
            if ((0 < this.targetPos.z && this.snapshot.z >= this.targetPos.z) || (0 > this.targetPos.z && this.snapshot.z <= this.targetPos.z)) {
                this.snapshot.z = this.targetPos.z;
            }
            // With actionState 1, the launch x is pulled toward the centre by zone, and boosted is
            // set. Example: target z < 0, launch z -5.0 (row -5 ≥ -9) and x -7.0; since x ≤ -6, it
            // moves by 2 units to -5.0.
            if (1 == this.driver.actionState) {
                if (0 > this.targetPos.z) {
                    if (-9 <= (this.snapshot.z >> 16)) {
                        if (0 > this.snapshot.x) {
                            if (-6 >= (this.snapshot.x >> 16)) {
                                this.boosted = true;
                                this.snapshot.x += 131072;
                            } else if (-2 > (this.snapshot.x >> 16)) {
                                this.boosted = true;
                                this.snapshot.x += 65536;
                            }
                        } else if (8 <= (this.snapshot.x >> 16)) {
                            this.boosted = true;
                            this.snapshot.x -= 131072;
                        } else if (2 < (this.snapshot.x >> 16)) {
                            this.boosted = true;
                            this.snapshot.x -= 65536;
                        }
                    } else if (-13 <= (this.snapshot.z >> 16)) {
                        if (13 <= (this.snapshot.x >> 16)) {
                            this.boosted = true;
                            this.snapshot.x -= 65536;
                        } else if (-13 >= (this.snapshot.x >> 16)) {
                            this.boosted = true;
                            this.snapshot.x += 65536;
                        }
                    }
                } else if (9 >= (this.snapshot.z >> 16)) {
                    if (0 > this.snapshot.x) {
                        if (-6 >= (this.snapshot.x >> 16)) {
                            this.boosted = true;
                            this.snapshot.x += 131072;
                        } else if (-2 > (this.snapshot.x >> 16)) {
                            this.boosted = true;
                            this.snapshot.x += 65536;
                        }
                    } else if (6 <= (this.snapshot.x >> 16)) {
                        this.boosted = true;
                        this.snapshot.x -= 131072;
                    } else if (2 < (this.snapshot.x >> 16)) {
                        this.boosted = true;
                        this.snapshot.x -= 65536;
                    }
                } else if (13 <= (this.snapshot.z >> 16)) {
                    if (13 <= (this.snapshot.x >> 16)) {
                        this.boosted = true;
                        this.snapshot.x -= 65536;
                    } else if (-13 >= (this.snapshot.x >> 16)) {
                        this.boosted = true;
                        this.snapshot.x += 65536;
                    }
                }
                // Launches 15 or more units wide move 1 unit inward when no zone applied.
                if (!this.boosted) {
                    if (15 <= (this.snapshot.x >> 16)) {
                        this.boosted = true;
                        this.snapshot.x -= 65536;
                    } else if (-15 >= (this.snapshot.x >> 16)) {
                        this.boosted = true;
                        this.snapshot.x += 65536;
                    }
                }
            } else if (23 > (this.snapshot.z >> 16)) {
                if (-5 >= (this.snapshot.x >> 16)) {
                    this.snapshot.x += 65536;
                } else if (5 <= (this.snapshot.x >> 16)) {
                    this.snapshot.x -= 65536;
                } else if (0 < this.snapshot.x) {
                    this.snapshot.x -= 32768;
                } else if (0 > this.snapshot.x) {
                    this.snapshot.x += 32768;
                }
            } else if (-5 >= (this.snapshot.x >> 16)) {
                this.snapshot.x += 65536;
            } else if (5 <= (this.snapshot.x >> 16)) {
                this.snapshot.x -= 65536;
            } else if (0 < this.snapshot.x) {
                this.snapshot.x -= 32768;
            } else if (0 > this.snapshot.x) {
                this.snapshot.x += 32768;
            }
            // Speed is one unit per level; the time is clamped to 0..6.0.
            this.steer(this.snapshot, this.targetPos, this.driver.levelNumber << 16, 0, 393216);
            this.leader = null;
            this.clearFlags(32);
            // A miss without sliding drops 256 and 2048 and sets 0x40000: no scoring and no
            // landing move, only the miss checks.
            if (0 == made && !this.driver.isSliding()) {
                this.flags &= 0xFFFFF6FF;
                this.flags |= 0x40000;
            } else if (0 == made && this.driver.isSliding()) {
                this.flags &= 0xFFFFFEFF;
                this.flags |= 0x40000;
                int flip = AppHost.randomInt(2);
                int drift = AppHost.randomInt(25);
                int dip = AppHost.randomInt(12);
                if (0 < flip) {
                    dip *= -1;
                }
                flip = AppHost.randomInt(2);
                if (0 < flip) {
                    drift *= -1;
                }
                if (1 == kicker.getLaneIndex()) {
                    dip = this.driver.remainingY();
                    drift = this.driver.remainingX();
                }
                // Vertical speed scales by 100 / (100 - dip): dip 10 gives about ×1.11, dip -10
                // gives ×0.91. Sideways speed becomes drift × 512 (25 gives 12800), replacing the
                // steered x.
                this.velocity.y *= 100;
                this.velocity.y /= 100 - dip;
                this.velocity.x = drift << 9;
            }
            // One step of horizontal motion is applied at once; the vertical motion is not.
            this.position.x += this.velocity.x;
            this.position.z += this.velocity.z;
        }
    }

    public final void transfer(Racer passer, final Racer teammate) {
        // The cooldown is set even when either racer is null.
        this.freezeFrames = 1;
        if (null != passer && null != teammate) {
            final int level = this.driver.levelNumber;
            this.snapshot.set(passer.position);
            this.tempVec.set(teammate.velocity);
            // The target is the teammate's position led by its velocity times the level, a 16.16
            // factor here as in the speed below, so the lead stays under a unit's fraction: the ball
            // flies at the teammate, who turns to it while he waits.
            Point.scale(this.tempVec, level, this.tempVec);
            this.targetPos.set(teammate.position);
            Point.sum(this.targetPos, this.tempVec, this.targetPos);
            // Assignment replaces every bit: 32 (flat pass), 4 and 2. Any scoring, miss or landing
            // bits from a shot are dropped.
            this.flags = 38;
            // receiver must be set before steer, which writes the flight duration into its
            // waitCount.
            this.receiver = teammate;
            // Speed is level + 5.0, and the time is clamped to 0.5..1.0.
            this.steer(this.snapshot, this.targetPos, level + 327680, 32768, 65536);
            // lastRival becomes the previous holder, not the passer argument.
            this.lastRival = this.leader;
            this.leader = null;
            this.setState((byte) 8);
        }
    }

    public final void pass(Racer racer) throws Exception {
        // During a pass, only the receiver may take the ball, and taking it ends his wait.
        if (this.hasFlag(32)) {
            if (!this.receiver.equals(racer)) {
                return;
            }
            this.receiver.waitCount = 0;
        }
        // A shot with 2048 cannot be picked up until its landing clears the bit.
        if (0 != (this.flags & 0x800)) {
            return;
        }
        // An existing holder clears 256, so a held ball never scores.
        if (null != this.leader) {
            this.clearFlags(256);
        }
        if (null != racer) {
            this.driver.clearFlags(1048576);
            this.driver.stats.stars = (byte) racer.getLaneIndex();
            // Sliding modes 23 and 24 each reject one lane and any racer whose lastLane is not 0.
            if (this.driver.isSliding() && null != racer) {
                if (this.driver.isMode((byte) 23)) {
                    if (2 == racer.getLaneIndex()) {
                        return;
                    }
                    if (0 != racer.lastLane) {
                        return;
                    }
                } else if (this.driver.isMode((byte) 24)) {
                    if (1 == racer.getLaneIndex()) {
                        return;
                    }
                    if (0 != racer.lastLane) {
                        return;
                    }
                }
            }
            // Mode 22 accepts only lastLane 1 or 4, and always returns from this block.
            if (this.driver.isMode((byte) 22)) {
                if (null == racer) {
                    this.leader = null;
                    this.clearFlags(32);
                    this.driver.clearFlags(196608);
                    return;
                }
                if (null != racer && 1 != racer.lastLane && 4 != racer.lastLane) {
                    return;
                }
                // lastLane 4: rejected when the last holder is from another lane and not at
                // lastLane 1. With flag 64 clear, it restarts play with this racer holding. With
                // 64 set, nothing changes.
                if (4 == racer.lastLane) {
                    if (null != this.lastRival && this.lastRival.getLaneIndex() != racer.getLaneIndex() && 1 != this.lastRival.lastLane) {
                        return;
                    }
                    if (!this.hasFlag(64)) {
                        this.driver.setMode((byte) 12);
                        this.driver.clearFlags(12288);
                        racer.track.prepareRestart();
                        racer.track.getOpponent(2).track.setupSetPiece();
                        this.setState((byte) 7);
                        this.leader = racer;
                        this.driver.startHold();
                        return;
                    }
                } else if (1 == racer.lastLane) {
                    if (this.driver.hasFlag(4096)) {
                        if (1 != racer.getLaneIndex()) {
                            return;
                        }
                    } else if (2 != racer.getLaneIndex() && this.driver.hasFlag(8192)) {
                        return;
                    }
                    this.setState((byte) 7);
                    this.leader = racer;
                    this.lastRival = racer;
                    this.clearFlags(64);
                }
                return;
            }
            if (null != this.lastRival && null != racer && this.lastRival.getLaneIndex() != racer.getLaneIndex() && this.driver.isMode((byte) 12) && this.hasFlag(2048)) {
                return;
            }
            // Releases the old holder. Animation kind 42 first takes its steering from player 0's
            // phase.
            if (null != this.leader) {
                if (42 == this.leader.track.animation.kind) {
                    this.leader.setSteeringInput(this.leader.track.getPlayer(0).phase);
                }
                this.leader.releaseBrake();
            }
            this.lastRival = this.leader;
            this.leader = racer;
            // A change of lane restarts the set pieces and holds play.
            if (null != this.lastRival && null != racer && this.lastRival.getLaneIndex() != racer.getLaneIndex()) {
                racer.track.prepareRestart();
                racer.track.getOpponent(2).track.setupSetPiece();
                this.driver.startHold();
            }
            if (1 == racer.getLaneIndex()) {
                this.driver.setCurrentPiece(racer);
            }
            if (null != racer) {
                if (this.hasFlag(32) && !this.receiver.equals(racer)) {
                    return;
                }
                // If the ball reached the target before this pick-up, the scoreboard starts, the
                // miss bit clears and the team's tactics.v0 counts it.
                if (this.hasFlag(524288)) {
                    this.driver.scoreboard.start();
                    this.clearFlags(262144);
                    final SaveState tactics = racer.track.tactics;
                    ++tactics.v0;
                }
                // 524320 is 0x80000 | 32: clears the target mark and the flat-pass bit.
                this.clearFlags(524320);
                this.setState((byte) 7);
                this.clearFlags(8192);
                racer.applyBrake();
                if (1 == racer.getLaneIndex()) {
                    this.driver.setCurrentPiece(racer);
                } else {
                    this.driver.clearFlags(196608);
                }
                racer.track.hero.side = (byte) racer.getLaneIndex();
                racer.resetCounter();
                // While sliding, the new holder faces his track origin; otherwise he enters state
                // 1.
                if (this.driver.isSliding()) {
                    racer.playerHeading = FixedMath.angle(racer.track.origin.x - racer.position.x, racer.track.origin.z - racer.position.z);
                    this.setState((byte) 7);
                } else {
                    racer.setState((byte) 1);
                }
                // The holder is put on the ground.
                racer.position.set(racer.position.x, 0, racer.position.z);
                if (null == this.lastRival) {
                    this.lastRival = racer;
                }
                if (!this.driver.isSliding()) {
                    racer.track.prepareRestart();
                    racer.track.getOpponent(0).track.setupSetPiece();
                }
                this.driver.markPaused();
                // Mode 21 (the jump ball) holds play and sets soundOn by lane as in applyPhysics.
                // Mode 12 is then set in every case.
                if (this.driver.isMode((byte) 21)) {
                    this.driver.startHold();
                    int lane = 2;
                    if (3 == this.driver.stats.mode) {
                        lane = 1;
                    }
                    if (lane == racer.getLaneIndex()) {
                        this.driver.stats.soundOn = true;
                    } else {
                        this.driver.stats.soundOn = false;
                    }
                }
                this.driver.setMode((byte) 12);
            }
            if ((null != this.lastRival && this.lastRival.getLaneIndex() != racer.getLaneIndex()) || null == this.lastRival || this.driver.isMode((byte) 21)) {
                this.driver.startHold();
            }
            // After any pick-up, lastRival names the new holder.
            if (null != racer) {
                this.lastRival = racer;
            }
        }
    }

    /**
     * Zeroes the projection and loads the world position; m.project fills the screen coordinates
     * and a depth. The depth goes into value, the same field that updateSlide copies from the
     * holder to the overlay.
     */
    public final void project(final Message m) {
        this.projection.screenX = 0;
        this.projection.screenY = 0;
        this.projection.depth = 0;
        this.projection.point.set(this.position);
        m.project(this.projection);
        super.posX = this.projection.screenX;
        super.posY = this.projection.screenY;
        this.value = this.projection.depth;
    }
}
