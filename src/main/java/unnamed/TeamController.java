/*
 * Coordinates one team's players: it takes their racers from the screen and hooks itself into the
 * game controller found by id -9999 as its top or bottom team. Each frame updateSlide may hand the
 * ball to the nearest player, then runs every player's play script one step at a time through
 * updatePlayer, followed by physics and frame updates. Formations and plays are taken by index
 * from hero.flow lists: positionPlayers places players from formation offsets, and applyAnimation
 * gives each player its script. load must run first, because nearly every method dereferences
 * hero, and getOpponent also needs the other team linked.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public final class TeamController extends SceneObject {

	/**
	 * Selects the play used by setupSetPiece (0 or 1 picks play 6, 2 picks play 7 or 8). Step 15
	 * in updatePlayer only runs its half-switch chase when this is 1.
	 */
	public byte state = 1;
	/**
	 * Set by load and used as the bound of most per-player loops, so it should match the number of
	 * racers in players.
	 */
	public int playerCount;
	/**
	 * 1 links this team as hero.topSlots with origin at negative z, and 2 links it as
	 * hero.bottomSlots with origin at positive z. Any other value links neither.
	 */
	public int side;
	public Vector players = new Vector(5);
	public GameController hero;
	public Point origin;
	/**
	 * The formation in use, cached so that step 25 reloads it only when its index differs from the
	 * step argument.
	 */
	public Seeding formation = null;
	public LevelInfo animation;
	/**
	 * The heading given to every player by positionPlayers; 0 also decides whether formation
	 * offsets are mirrored.
	 */
	public byte direction;
	/**
	 * A flag shared by the whole team for step 26: the first player to claim the ball sets it, and
	 * the player in lane 0 clears it each time it runs that step.
	 */
	public boolean inPosition;
	public SpriteInfo target = null;
	/**
	 * tactics and lookup are assigned only by assignTargets in this class; positionPlayers passes
	 * lookup to buildBody, so assignTargets should run first.
	 */
	public SaveState tactics;
	public Hashtable lookup;
	/**
	 * Distance of origin from the centre along z in 16.16, set to 24 units when hero exists.
	 */
	public int originDistance;
	public int cooldown;


	/**
	 * Scratch point and buffer reused on every frame, so their contents are only valid until the
	 * next call that fills them.
	 */
	private Point aimPoint;
	private Buffer workBuffer;

	/**
	 * One step of a player's play script (playbook.txt): the step kind and up to two arguments,
	 * -128 where the step gives none. ParsedList builds them.
	 */
	public static class Entry {
		public byte kind;
		public byte arg;
		public byte value;
	}

	/**
	 * Builds the scratch objects once so that per-frame code writes into them instead of
	 * allocating.
	 */
	public TeamController () {
		origin = new Point();
		aimPoint = new Point();
		workBuffer = new Buffer();
		cooldown = 4;
	}


	public final void load(final TextScanner scanner) throws Exception {
		ready = false;
		priority = 8;
		// The scanner order is fixed: team id, player count, side, then one racer id per player.
		id = scanner.nextInt();
		playerCount = scanner.nextInt();
		side = scanner.nextInt();

		Racer p;

		for (int i = 0; i < playerCount; i++) {
			int playerId = scanner.nextInt();
			// Each id has to name an existing racer on the screen; a missing one aborts the load
			// with its id in the message.
			p = (Racer)AppHost.screen.find(playerId);

			if (null == p) {
				throw new NullPointerException("Player not found " + playerId);
			}

			players.addElement(p);
			p.track = this;
			// Additive binds tighter than shift, so posX 120 gives (120 - 88) << 14 = 8 << 16,
			// i.e. 8 world units. Each screen unit is a quarter unit and z runs opposite to posY.
			p.position.set(p.posX - 88 << 14, 0, 200 - p.posY << 14);
			// lastLane records the player's slot index, which formations and tryIntercept use
			// later.
			p.lastLane = (byte)i;

		}

		// If no controller with id -9999 exists, hero stays null and the team links to nothing.
		hero = (GameController)AppHost.screen.find(-9999);

		if (null != hero) {
			originDistance = 24 << 16;

			if (1 == side) {
				hero.topSlots = this;
				origin.set(0, 8 << 16, -originDistance);
			} else if (2 == side) {
				hero.bottomSlots = this;
				origin.set(0, 8 << 16, originDistance);
			}
		}
	}


	/**
	 * Hands every racer back to the screen; the list itself is left unchanged.
	 */
	public final void unload() throws Exception {
		Racer player;
		for (int i = 0; i < playerCount; i++) {
			player = (Racer)players.elementAt(i);
			AppHost.screen.release(player, true);
		}
	}


	/**
	 * Only modes 12 and 21 to 25 run full player logic, mode 27 only turns players toward the
	 * ball, and other modes do nothing for players.
	 */
	public final void updateSlide() throws Exception {

		// hero is dereferenced here, before the null check below, so updateSlide needs hero to be
		// set.
		if (1 == hero.gameState) {
			return;
		}

		// One yaw value is read per call and shared by all players, so they all draw from the same
		// camera sample.
		byte cameraYaw = 0;

		if (null != hero) {
			cameraYaw = hero.view.nextValue();
		}

		switch (hero.mode) {
			case 12:
			case 21:
			case 22:
			case 23:
			case 24:
			case 25:
				// In mode 12 the selection moves to the top team's first player when nothing is
				// selected or the selected player is in lane index 2. It moves to the ball leader
				// when the leader is a different player in lane index 1.
				if (hero.isMode((byte)12)) {


					if ((null == hero.selectedPiece) || (2 == hero.selectedPiece.getLaneIndex())) {
						hero.setCurrentPiece(hero.topSlots.getPlayer(0));
					} else if ((null != hero.board.leader) && !hero.board.leader.equals(hero.selectedPiece) &&
							1 == hero.board.leader.getLaneIndex() ) {
						hero.setCurrentPiece(hero.board.leader );
					}

				}

				// Runs before the player loop so that interception and each player's targetInfo
				// are updated before scripts act.
				chooseNearestPlayer();

				for (int i = 0; i < playerCount; i++) {
					Racer p = (Racer)players.elementAt(i);
					// In mode 21 the selected player only turns to face the ball and does not run
					// its plan. Players being steered (boosting) skip the plan step, but they still get
					// physics and frame updates.
					if (p.equals(hero.selectedPiece) && hero.isMode((byte)21)) {
						if (null != hero.board) {
							p.heading = FixedMath.angle(
								hero.board.position.x - p.position.x,
								hero.board.position.z - p.position.z);
						}
					} else if (!p.isBoosting()) {
						updatePlayer(p, 1);
					}

					p.updatePhysics();
					p.updateFrame(cameraYaw);
				}

				break;

			case 27:
				faceBall();
				updateFrames();
				break;
			default:
				break;
		}//end switch(hero.mode)

		// Only the bottom team does this, so the view reaches both teams and the ball is projected
		// once per frame however many teams update.
		if (equals(hero.bottomSlots)) {
			broadcastEvent(hero.view);

			if (null != hero.topSlots) {
				hero.topSlots.broadcastEvent(hero.view);
			}

			if (null != hero.board) {
				hero.board.project(hero.view);
			}
		}
	}


	/**
	 * Only event type 1000 with id 2 is acted on; object1 must then be a Message. The event always
	 * reports as handled.
	 */
	public final boolean handleEvent(final CoreEvent event) {
		if (event.eventType == 1000) {
			if (2 == event.eventId) {
				broadcastEvent((Message)event.object1);
			}
		}

		return true;
	}


	public final boolean isOnSide (final Racer racer) {
		// The team whose origin has positive z attacks one way and every other team the other way;
		// an origin at z 0 counts as negative.
		byte attackDir = (byte)((0 < origin.z) ? 1 : -1);

		if (0 < attackDir) {
			// Past 15 units toward its end, a racer is off side only inside the central strip |x|
			// < 15. For example, z 20 and x 5 gives false, while x 20 gives true.
			if ((15 << 16) < racer.position.z) {
				if (((15 << 16) > racer.position.x) &&
					(-(15 << 16) < racer.position.x)) {
					return false;
				} else {
					return true;
				}
			}
			// Inside the circle of radius bonusB centred at (0, bonusC), the racer is on side only
			// while z is below bonusD. The negative branch mirrors every sign.
			if (hero.bonusB > FixedMath.approxHypot(racer.position.x,
					racer.position.z - (hero.bonusC << 16))) {
				if (hero.bonusD << 16 > racer.position.z) {
					return true;
				} else {
					return false;
				}
			}
		} else {

			if (-(15 << 16) > racer.position.z) {
				if (((15 << 16) > racer.position.x) &&
					(-(15 << 16) < racer.position.x)) {
					return false;
				} else {
					return true;
				}
			}

			if (hero.bonusB > FixedMath.approxHypot(racer.position.x,
					racer.position.z - (-hero.bonusC << 16))) {
				if (-hero.bonusD << 16 < racer.position.z) {
					return true;
				} else {
					return false;
				}
			}
		}

		// A racer outside both zones is always on side.
		return true;
	}


	public final void resetAll () {
		// Clears the flags and steering input that step 25 and the play scripts depend on, ready
		// for a fresh start.
		for (int i = 0; i < players.size(); i++) {
			((Racer)players.elementAt(i)).finished = false;
			((Racer)players.elementAt(i)).setSteeringInput((byte)0);
			((Racer)players.elementAt(i)).arrived = false;
		}
	}


	public final void setAllDirections (final byte heading) {
		for (int i = 0; i < players.size(); i++) {
			((Racer)players.elementAt(i)).heading = heading;
		}
	}


	public final void clearPlayerStates () {
		for (int i = 0; i < players.size(); i++) {
			((Racer)players.elementAt(i)).speed = 0;
			((Racer)players.elementAt(i)).playerHeading = -1;
		}
	}


	public final void faceBall () {
		Ball ball = hero.board;

		if (null != ball) {
			Racer p;
			for (int i = 0; i < players.size(); i++) {
				p = (Racer)players.elementAt(i);
				p.heading = FixedMath.angle(
					ball.position.x - p.position.x,
					ball.position.z - p.position.z);
			}
		}
	}


	public final void assignTargets () {
		// In schedule mode 3 the pairing of team, stats and table is swapped. Otherwise the top
		// team takes teamOne, seasonStats and sessionTable, and the bottom team takes the others.
		if (3 == hero.flow.schedule.mode) {
			target = (id == hero.topSlots.id) ? hero.flow.teamTwo : hero.flow.teamOne;
			tactics = (id == hero.topSlots.id) ? hero.flow.careerStats : hero.flow.seasonStats;
			lookup = (id == hero.topSlots.id) ? hero.flow.overlayTable : hero.flow.sessionTable;
		} else {
			target = (id == hero.topSlots.id) ? hero.flow.teamOne : hero.flow.teamTwo;
			tactics = (id == hero.topSlots.id) ? hero.flow.seasonStats : hero.flow.careerStats;
			lookup = (id == hero.topSlots.id) ? hero.flow.sessionTable : hero.flow.overlayTable;
		}
	}

	public final static int distanceToPoint (final Racer racer, final Ball ball) {
		int d = 0;
		if ((null != racer) && (null != ball)) {
			// A missing racer or ball gives 0, which makes it count as nearest. Through magnitude,
			// offsets of about 128 units on both axes take the sum of squares past int range.
			d = magnitude(ball.position.x - racer.position.x, ball.position.z - racer.position.z);
		}
		return d;
	}

	//send message to all team members
	private void broadcastEvent (final Message message) {


		// Sends the same message to every non-null player via updateCamera.
		for (int i = 0; i < playerCount; i++) {
			Racer p = (Racer)players.elementAt(i);
			if (null != p) {
				p.updateCamera(message);
			}
		}
	}


	private void updateFrames () throws Exception {
		// Samples the yaw once for every player, just as updateSlide does.
		byte cameraYaw = hero.view.nextValue();

		for (int i = 0; i < playerCount; i++) {
			Racer p = (Racer)players.elementAt(i);

			if (null != p) {
				p.updateFrame(cameraYaw);
			}
		}
	}


	public final void positionPlayers (final byte type) throws Exception {
		loadFormation(type);
		// Offsets are mirrored when being the active team and facing direction 0 disagree. For
		// example, offset (3, -5) with hero at the origin becomes (-3, 5).
		boolean sameSide = equals(hero.activeSlots());
		boolean leftDir = (0 == direction);

		boolean flip = (sameSide == leftDir) ? false : true;

		byte cameraYaw = hero.view.nextValue();

		for (int i = 0; i < playerCount; i++) {
			Racer p = getPlayer(i);

			if (null != p) {
				// secondValues gives x and firstValues gives z, in whole units per player index.
				byte ox = formation.secondValues[i];
				byte oz = formation.firstValues[i];

				if (flip) {
					ox = (byte)-ox;
					oz = (byte)-oz;
				}

				int gridX = hero.position.x + (ox << 16);
				int gridZ = hero.position.z + (oz << 16);
				// Only z is held within ±40 units; x is not limited.
				gridZ = FixedMath.clamp(gridZ, -(40 << 16), 40 << 16);

				p.position.set(gridX, 0, gridZ);
				p.reset();
				p.heading = direction;

				p.setState((byte)0);
				p.updateCamera(hero.view);
				p.updateFrame(cameraYaw);

				p.setBoosting(false);

				p.releaseBrake();
				p.clearCollisionOff();

				// The top team always builds with tactic 1, and the bottom team uses the
				// configured level.
				byte tactic = hero.flow.settings.level;

				if (equals(hero.topSlots)) {
					tactic = 1;
				}

				p.buildBody(lookup, sameSide, tactic);

			}

		}
	}


	public final void loadFormation (final byte index) {
		// The index has to lie within savedPages, or Vector.elementAt throws.
		formation = (Seeding)hero.flow.savedPages.elementAt(index);
	}


	public final void loadAnimation (final byte index) {
		animation = (LevelInfo)hero.flow.scratchList.elementAt(index);
	}


	/**
	 * Teams compare by id alone, which is how this class matches itself with hero.topSlots and
	 * hero.bottomSlots.
	 */
	public final boolean equals (final Object object) {

		if ((null != object) && (object instanceof TeamController)) {
			TeamController team = (TeamController)object;
			if (id == team.id) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}


	/**
	 * animation has to be set first; stages is indexed by player slot.
	 */
	public final void applyAnimation () {
		Racer p;

		for (int i = 0; i < playerCount; i++) {
			p = getPlayer(i);

			if (null != p) {
				p.steering = animation.stages[i];
				// The step in progress is dropped, so the new play starts at its first step.
				p.setSteeringInput((byte)0);
			}
		}
	}


	/**
	 * posCount is not read. A frame is skipped for the player the user steers in mode 12, for
	 * states 24, 25 and 19, for rerouting players, and while recoverTimer is still counting down.
	 */
	public final void updatePlayer (final Racer player, final int posCount) throws Exception {
		if ((player.equals(hero.selectedPiece) && hero.isMode((byte)12)) ||
			24 == player.state || 25 == player.state) {
			return;
		}

		if ((19 == player.state) || (player.needsReroute)) {
			return;
		} else if (0 < player.recoverTimer) {
			player.recoverTimer--;
			return;
		}

		// waitCount above zero makes this frame run step 3 (face the ball) whatever the script
		// says, and mode 22 cancels that.
		if (0 < player.waitCount) {
			player.waitCount--;
		}

		if (hero.isMode((byte)22)) {
			player.waitCount = 0;
		}

		player.recoverTimer = 0;

		// In mode 22, when the ball leader's flag 12 is set and he is in lane index 2, the ball is
		// freed: he becomes lastRival, the leader is cleared and the ball freezes for 4 frames.
		// Flag 13 in lane index 1 only freezes it.
		if (hero.isMode((byte)22) && player.equals(hero.board.leader)) {
			if (hero.hasFlag(1 << 12)) {
				if (2 == player.getLaneIndex()) {
					player.releaseBrake();
					hero.board.lastRival = hero.board.leader;
					hero.board.leader = null;
					hero.board.freezeFrames = 4;
				} else if (1 != player.lastLane) {
					player.releaseBrake();
				}
			} else if (hero.hasFlag(1 << 13)) {
				if (1 == player.getLaneIndex()) {
					player.releaseBrake();
					hero.board.freezeFrames = 4;
				} else if (1 != player.lastLane) {
					player.releaseBrake();
				}
			}
		}

		//get steering plan step
		if ((null != player.steering) && (null == player.pendingPass)) {
			player.pendingPass = player.steering.nextAction();
		}

		//perform action for current plan step
		if (null != player.pendingPass) {
			byte stageAction = player.pendingPass.kind;
			byte heading = 0;

			// In this situation the leader is forced onto step 8 instead of his script step.
			if ((hero.variant == hero.stats.mode) &&
				(player == hero.board.leader) &&
				(1 == hero.actionState)) {
				stageAction = 8;
			}

			if (0 < player.waitCount) {
				stageAction = 3;
			}

			// Flag 13 marks a running step-3 timer. Clearing it on any other step makes the next
			// step 3 start a fresh timer.
			if (3 != stageAction) {
				player.clearFlags(1 << 13);
			}

			// Flag 8 is kept only while the step is 15.
			if (15 != stageAction) {
				player.clearFlags(1 << 8);
			}


			switch (stageAction) {
				// Step 0 clears the frame and heading and resets the player if he can drive, then
				// advances at once.
				case 0:
					player.frameIndex = 0;
					player.playerHeading = -1;

					if (player.canDrive()) {
						player.reset();
					}

					player.pendingPass = player.steering.nextAction();
					break;
				// Step 1 stops boosting only for lane index 2 players; step 2 always starts it.
				case 1:

					if (2 == player.getLaneIndex()) {
						player.setBoosting(false);
					}

					player.pendingPass = player.steering.nextAction();
					break;
				case 2:
					player.setBoosting(true);
					player.pendingPass = player.steering.nextAction();
					break;
				case 3: //steer player toward ball for a timed duration

					Ball ball = hero.board;

					if (null != ball) {
						player.heading = FixedMath.angle(
							ball.position.x - player.position.x,
							ball.position.z - player.position.z);
					}

					//reset timer
					if (!player.hasFlag(1 << 13)) {
						if (!hero.isMode((byte)21)) {
							// The timer is the step argument in seconds times the frame rate, and a
							// third of that in mode 21. For example, arg 2 at 15 frames a second gives
							// 30 ticks normally and 10 in mode 21. The result is cast to short.
							player.cooldown =(short) (player.pendingPass.arg * AppHost.midlet.getFrameRate());
						} else {
							player.cooldown =(short) (player.pendingPass.arg * AppHost.midlet.getFrameRate() / 3);
						}
						player.addFlags(1 << 13);
					}

					//turn finished
					if (0 == player.cooldown) {
						player.cooldown = 0;
						player.pendingPass = player.steering.nextAction(); //next step in route
						player.clearFlags(1 << 13);
					}

					//tick down timer
					player.decayCooldown();
					break;
				// The selected player stays on step 8 and never requests the penalty himself.
				case 8:

					if (!player.equals(hero.selectedPiece)) {
						player.requestPenalty();
						player.pendingPass = player.steering.nextAction();
					}

					break;
				case 9:
					// Step arguments are whole units, arg for z and value for x. The step advances
					// once planRoute returns less than 2 units.
					byte targetZ = player.pendingPass.arg;
					byte targetX = player.pendingPass.value;

					if ((1 << 17) > player.planRoute(targetX << 16, targetZ << 16, 1 << 17)) {
						player.pendingPass = player.steering.nextAction();
					}

					player.speed = player.topSpeedScalar;
					break;
				case 11:
					// Step 11 sets the heading straight from its argument; step 12 faces the ball
					// once. Both advance at once.
					player.heading = player.pendingPass.arg;
					player.pendingPass = player.steering.nextAction();
					break;
				case 12:

					Ball b = hero.board;

					if (null != b) {
						player.heading = FixedMath.angle(
							b.position.x - player.position.x,
							b.position.z - player.position.z);
					}

					player.pendingPass = player.steering.nextAction();
					break;
				// Only the ball leader acts. He passes to teammate slot arg when that teammate is
				// in state 0, and otherwise holds this step.
				case 13:
					if (player.equals(hero.board.leader)) {
						Racer passTarget = getPlayer(player.pendingPass.arg);

						if ((null != passTarget) && (0 == passTarget.state)) {
							hero.board.transfer(player, getPlayer(player.pendingPass.arg));
							player.pendingPass = player.steering.nextAction();
						}
					}

					break;
				case 14:
					{
						// The aim is the ball when its state is nonzero, otherwise the leader,
						// otherwise the centre. The step ends only when this player becomes
						// leader.
						if ((null != hero) && (null != hero.board) && (0 != hero.board.state)) {
							aimPoint.set(hero.board.position);
						} else if ((null != hero) && (null != hero.board.leader)) {
							aimPoint.set(hero.board.leader.position);
						} else {
							aimPoint.set(0, 0, 0);
						}

						player.planRoute(aimPoint.x, aimPoint.z, 1 << 16);

						if (player.equals(hero.board.leader)) {
							player.pendingPass = player.steering.nextAction();
						}
					}
					break;
				// Step 15 marks opponent slot arg and never advances by itself; only the returns
				// and a script cursor change leave it.
				case 15:

					if (14 == player.state) {
						return;
					}

					Racer rivalPass = getOpponent(player.pendingPass.arg);

					// A rival who is neither in state 19 nor rerouting puts the player into
					// recovery when the rival reaches state 16.
					if ((19 != rivalPass.state) && (!rivalPass.needsReroute)) {
						if ((16 == rivalPass.state) && (14 != player.state)) {
							player.beginRecovery(true);
						}
					} else if ((3 << 16) > FixedMath.approxHypot(rivalPass.position.x - player.position.x,
							rivalPass.position.z - player.position.z)) {
						// Within 3 units of a rival in state 19 or rerouting, the player turns
						// opposite him. If rules is not 1 and the rival is at least 6 units from
						// (0, -origin.z), the rival is reset; otherwise event 19 fires and the
						// player contests.
						player.heading = (byte) -rivalPass.heading;

						if ((1 != hero.flow.settings.rules) &&
							((6 << 16) <= FixedMath.approxHypot(-rivalPass.position.x,
								-this.origin.z - rivalPass.position.z))) {
							rivalPass.reset();

							if (rivalPass.needsReroute) {
								rivalPass.needsReroute = false;
								return;
							}
						} else {
							AppHost.screen.dispatch(new CoreEvent(1000, 3, 19));
							player.contestDunk();
						}

						return;
					}

					// While team state is 1 and the rival is in the half away from his own origin,
					// the player heads for the rival's x at 13 units into the rival's own half.
					if ((1 == this.state) &&
						(((0 < rivalPass.track.origin.z) && (0 > rivalPass.position.z)) ||
						((0 > rivalPass.track.origin.z) && (0 < rivalPass.position.z)))) {
						player.planRoute(rivalPass.position.x,
							(0 < rivalPass.position.z) ? -(13 << 16) : 13 << 16,
							1 << 17);
						break;
					}

					int distanceToRival = FixedMath.approxHypot(rivalPass.position.x - player.position.x,
							rivalPass.position.z - player.position.z);

					// The anchor is refreshed only when the rival is more than 3 units away;
					// closer than that, the earlier anchor is kept.
					if ((3 << 16) < distanceToRival) {
						player.impulse.set(rivalPass.position);

						byte adjustedHeading = FixedMath.angle(
								rivalPass.track.origin.x - rivalPass.position.x,
								rivalPass.track.origin.z - rivalPass.position.z);

						// 768 * (c >> 8) equals 3 * c apart from truncation, so the anchor lies
						// three table-vectors from the rival toward his team's origin.
						int tx = rivalPass.position.x +
							768 * (FixedMath.cosTable(adjustedHeading << 16) >> 8);
						int tz = rivalPass.position.z +
							768 * (FixedMath.sinTable(adjustedHeading << 16) >> 8);
						player.anchor.set(tx, 0, tz);

					}

					player.planRoute(player.anchor.x, player.anchor.z, 1 << 17);

					if (-1 == player.playerHeading) {
						if (rivalPass.equals(hero.board.leader) && !player.isState((byte)21)) {
							player.setState((byte)22);
						}

						if (1 << 17 > distanceToRival) {

							if (!rivalPass.needsReroute) {
								player.guard(rivalPass);
							}
						}

						// blocked counts down 3, 2, 1, 0 between turns, so the player re-aims at
						// the rival once every fourth frame.
						if (0 == player.blocked) {
							player.heading = FixedMath.angle(
								rivalPass.position.x - player.position.x,
								rivalPass.position.z - player.position.z);
							player.blocked = 3;
						} else {
							player.blocked--;
						}
					}

					break;
				// Step 16 stands between opponent slot arg and this team's origin; only a missing
				// opponent advances it.
				case 16:

					Racer opponent = getOpponent(player.pendingPass.arg);

					if (null == opponent) {
						player.pendingPass = player.steering.nextAction();
						return;
					}


					if (null != opponent) {
						// (f << 8) * (c >> 8) is about f * c, so top-speed factor 2 puts the point
						// about two table-vectors from the opponent, reached within 3 units.
						int offs = player.getTopSpeedFactor() << 16;
						int rx = opponent.position.x;
						int rz = opponent.position.z;
						byte rh = FixedMath.angle(origin.x - rx, origin.z - rz);
						player.planRoute(rx + (offs >> 8) * (FixedMath.cosTable(rh << 16) >> 8),
							rz + (offs >> 8) * (FixedMath.sinTable(rh << 16) >> 8),
							3 << 16);
					}
					break;
				case 20:
					// Rewinds the script so that the play loops from its first step.
					player.steering.setCursor((byte)0);
					player.pendingPass = player.steering.nextAction();
					break;
				case 21:
					player.pendingPass = player.steering.nextAction();

					if (14 != player.state) {
						player.beginRecovery(true);
						player.counter = 0;
					}

					break;
				// finished marks that the wait has begun, so arrived is cleared only on the step's
				// first frame. The step then holds until arrived becomes true, which step 30 can
				// set.
				case 25://wait at the formation spot until the next stage
					{
						if (!player.finished) {
							player.arrived = false;
							player.finished = true;
						}

						if (player.arrived) {
							if (player.equals(hero.board.leader) && !player.isBoosting()) {
								int roll = AppHost.randomInt(100);
								// Distance >> 15 is twice the distance in units. At 20 units, 40
								// is taken off, leaving a shot chance of 60.
								int shotChance = 100 - (FixedMath.approxHypot(origin.x - player.position.x,
											origin.z - player.position.z) >> 15);

								// Rolls below 10 call onHit and rolls below 30 set state 3.
								// Otherwise rolls below shotChance request the penalty, so nearer
								// players shoot more often.
								if (10 > roll) {
									player.onHit();

								} else if (30 > roll) {
									player.setState((byte)3);
								} else if (roll < shotChance) {
									player.requestPenalty();
								}
							}

							player.finished = false;//must reset this
							player.arrived = false;
							player.pendingPass = player.steering.nextAction();
							break;
						}

						if ((null == formation) || (formation.index != player.pendingPass.arg)) {
							loadFormation(player.pendingPass.arg);
						}

						// The spot comes from the player's own slot with z negated, and z is
						// flipped back for lane index 2. Values first 5 and second 3 give (3, -5),
						// or (3, 5) in lane index 2.
						int sx = formation.secondValues[player.lastLane] << 16;
						int sz = -(formation.firstValues[player.lastLane] << 16);

						if (2 == player.getLaneIndex()) {
							sz *= -1;
						}

						player.goal.set(sx, 0, sz);
						player.updateGoal();
						break;
					}
				case 26:
					byte pi = player.lastLane;

					// The lane-0 player clears the claim each time it runs this step, so the claim
					// is made again on each of those frames.
					if (0 == pi) {
						inPosition = false;
					}

					if (!inPosition) {
						int startDistance = distanceToPoint(player, hero.board);

						// Slots 0 to 4 are checked whatever playerCount is, and an empty slot
						// measures 0 through distanceToPoint.
						for (int i = 0; 5 > i; i++) {
							if (i != pi) {
								//abort if a team mate is closer to the ball
								if (startDistance > distanceToPoint(player.track.getPlayer(i),
										hero.board)) {
									player.reset();
									return;
								}
							}
						}

						// Setting the flag stops teammates updated later in the loop from also
						// heading for the ball; the step never advances by itself.
						inPosition = true;
						player.planRoute(hero.board.position.x, hero.board.position.z, 1 << 16);
					}

					break;
				case 27:

					// As in step 9, arg is z and value is x, which is why the route below passes
					// (uz, ux).
					int ux = player.pendingPass.arg << 16;
					int uz = player.pendingPass.value << 16;
					Racer otherPass = findNearestOpponent(player);

					if ((19 == otherPass.state) ||
						(otherPass.needsReroute)) {

						if ((3 << 16) > FixedMath.approxHypot(otherPass.position.x -
								player.position.x,
								otherPass.position.z - player.position.z)) {
							player.heading = (byte) -otherPass.heading;
							player.contestDunk();
						}
					}

					int targetDistance = FixedMath.approxHypot(uz - player.position.x, ux - player.position.z);

					// Beyond 7 units the player only gets top speed this frame and no new route.
					if ((7 << 16) < targetDistance) {
						player.speed = player.topSpeedScalar;
						return;
					}

					Racer opp = findNearestOpponent(player);

					// An opponent within 6 units of the spot is marked the same way as in step 15;
					// otherwise the player heads to the spot.
					if ((6 << 16) > FixedMath.approxHypot(opp.position.x - uz,
							opp.position.z - ux)) {
						int rivalDistance = FixedMath.approxHypot(opp.position.x - player.position.x,
								opp.position.z - player.position.z);

						if ((3 << 16) < rivalDistance) {
							// A copy, as in action 15: a reference would let action 15 later write
							// its rival's position into this opponent and move him there.
							player.impulse.set(opp.position);

							byte adjustedHeading = FixedMath.angle(
									opp.track.origin.x - opp.position.x,
									opp.track.origin.z - opp.position.z);

							int tx = opp.position.x +
								768 * (FixedMath.cosTable(adjustedHeading << 16) >> 8);
							int tz = opp.position.z +
								768 * (FixedMath.sinTable(adjustedHeading << 16) >> 8);
							player.anchor.set(tx, 0, tz);
						}

						player.planRoute(player.anchor.x, player.anchor.z, 1 << 17);

						if (-1 == player.playerHeading) {
							if (opp.equals(hero.board.leader) && !player.isState((byte)21)) {
								player.setState((byte)22);
							}

							if (1 << 17 > rivalDistance) {

								if (!opp.needsReroute) {
									player.guard(opp);
								}
							}

							if (0 == player.blocked) {
								player.heading = FixedMath.angle(
									opp.position.x - player.position.x,
									opp.position.z - player.position.z);
								player.blocked = 3;
							} else {
								player.blocked--;
							}
						}

						break;
					}

					player.planRoute(uz, ux, 1 << 17);

					break;
				case 30:
					// Lets a waiting step 25 end.
					player.arrived = true;
					break;
				default:
					break;
			}//end case (player.pendingPass.kind)

		}//end if(null != player.pendingPass)
	}

//==================================================================================================

	public final void chooseNearestPlayer () throws Exception {
		// Runs only when there is a ball that can accelerate. Each player's measurement is copied
		// out of the shared buffer before the next player refills it.
		Ball ball = hero.board;

		if ((null != ball) && ball.canAccelerate()) {
			int shortest = 999 << 16;
			aimPoint.set(ball.position);

			Racer nearest = null;

			for (int i = 0; i < playerCount; i++) {
				Racer p = getPlayer(i);
				int d = p.measureTo(workBuffer, aimPoint);
				p.targetInfo.copyFrom(workBuffer);

				if (d < shortest) {
					shortest = d;
					nearest = p;
				}
			}

			// Interception is tried only for a loose ball, and only when the nearest player is
			// under 5 units away.
			if ((null == ball.leader) && (null != nearest) && ((5 << 16) > shortest) &&
				(null == ball.leader)) {
				tryIntercept(nearest, ball, shortest);
			}
		}
	}

	public final void setupSetPiece () throws IOException {
		// Other state values keep the current play. All three steps then set players idle and
		// freeze the controller.
		if ((1 == state) || (0 == state)) {
			animation = (LevelInfo)hero.flow.scratchList.elementAt(6);
		} else if (2 == state) {
			animation = (LevelInfo)hero.flow.scratchList.elementAt(equals(hero.topSlots) ? 8 : 7);
		}

		applyAnimation();
		clearPlayerStates();
		setAllIdle();
		hero.frozen = true;
	}

	public final void prepareRestart () throws IOException {
		// Play 5 is used, and the gallop lock is released before the same idle-and-freeze sequence
		// as a set piece.
		animation = (LevelInfo)hero.flow.scratchList.elementAt(5);
		hero.gallopLocked = false;
		applyAnimation();
		clearPlayerStates();
		setAllIdle();
		hero.frozen = true;
	}

	public final void setAllIdle () {
		for (int i = 0; i < playerCount; i++) {
			((Racer)players.elementAt(i)).setState((byte)1);
		}
	}


	/**
	 * Does nothing while the hero slides, or when the player is not closer than his grip factor in
	 * units.
	 */
	public final void tryIntercept (final Racer player, final Ball ball, final int d)
			throws Exception {
		if (hero.isSliding()) {
			return;
		}

		if (((null != player) &&
				(d < player.getGripFactor() << 16))) {

			// A ball less than 7 units above a lane index 2 player, or 8 above any other, is in
			// reach; higher balls may lead to a jump.
			if (ball.position.y - player.position.y <
				((2 == player.getLaneIndex()) ? 7 << 16 : 8 << 16)) {
				if (null != ball) {
					// In mode 21, the lane-0 player off the ground ignores a rising ball and
					// otherwise sends it to the next teammate.
					if ((0 == player.lastLane) && hero.isMode((byte)21) &&
						(0 < player.position.y)) {
						if (0 < ball.velocity.y) {
							return;
						}

						ball.transfer(player, player.nextTeammate());
					} else if (hero.isMode((byte)21) && (0 != player.lastLane)) {
						ball.pass(player);
					} else if ((!hero.isMode((byte)21)) &&
						(ball.lastRival != player || ball.hasFlag(1 << 19)) &&
						(!ball.hasFlag((1 << 18) | (1 << 8)) || ball.hasFlag(1 << 19))) {
						// Outside mode 21 a catch needs the player not to be lastRival and the
						// ball to lack flags 18 and 8, except that flag 19 lifts both limits.
						ball.pass(player);
					}
				}
			}
			//jump for a high ball
			else if ((0 < player.velocity.y) && (14 << 16 > ball.position.y - player.position.y) &&
				(0 != (player.flags & 1 << 14)) &&
				(!hero.isMode((byte)21)) && (!hero.dirty) &&
				(!hero.board.hasFlag(1 << 19)) && (2 << 16 > d) &&
				(player.appearance.luck > AppHost.randomInt(200)) &&
				(hero.board.lastRival != player)) {
				// The jump branch needs a rising player with flag 14, a ball less than 14 units
				// above, d under 2 units, no flag 19 on the ball, and luck above a roll.
				if (ball.hasFlag(1 << 14)) {
					hero.fastMode = true;
				}

				ball.flags &= ~0x54904;

				// Above 25 the jump wins the ball. player.track is this team, as set by load, so
				// its tactics.v3 and the opponents' v5 are counted.
				if (25 < AppHost.randomInt(100)) {
					hero.fastMode = false;
					ball.pass(player);
					AppHost.screen.dispatch(new CoreEvent(1000, 3, 20, player.appearance.playerName));
					player.track.tactics.v3++;
					player.track.hero.scoreboard.start();
					player.track.getOpponent(0).track.tactics.v5++;
					return;
				}

				// A failed jump counts and restarts play only under rules 1, giving the move to
				// the last rival's slot.
				if (1 == hero.flow.settings.rules) {
					tactics.v4++;
					hero.scoreboard.start();
					hero.scoreboard.stop();


					AppHost.screen.dispatch(new CoreEvent(1000, 3, 17,
							player.appearance.playerName, hero.board.lastRival.appearance.playerName));
					AppHost.screen.dispatch(new CoreEvent(1000, 4, 3));

					hero.selectedSlot = hero.board.lastRival.lastLane;
					hero.startMove((2 == player.getLaneIndex()) ? 11 : 13);
				}
			}

		}
	}

//==================================================================================================

	public final Racer getPlayer (final int index) {
		// Indices outside 0 to playerCount - 1 give null instead of throwing.
		Racer player = null;

		if ((0 <= index) && (index < playerCount)) {
			player = (Racer)players.elementAt(index);
		}

		return player;
	}


	/**
	 * Needs both topSlots and bottomSlots linked; the index is checked against the other team's
	 * count.
	 */
	public final Racer getOpponent (final int index) {
		Racer opponent;

		if (equals(hero.topSlots)) {
			opponent = hero.bottomSlots.getPlayer(index);
		} else {
			opponent = hero.topSlots.getPlayer(index);
		}

		return opponent;
	}


	/**
	 * The opposing team is chosen by comparing ids, like assignTargets. The loop uses this team's
	 * playerCount on the other team.
	 */
	public final Racer findNearestOpponent (final Racer racer) {
		Racer player = null;
		TeamController team = (id == hero.topSlots.id) ?
			hero.bottomSlots : hero.topSlots;
		int lowestDist = 999 << 16;
		int distance;

		for (int i = 0; i < playerCount; i++) {
			Racer p = team.getPlayer(i);

			if ((distance = FixedMath.approxHypot(p.position.x - racer.position.x,
							p.position.z - racer.position.z)) < lowestDist) {
				lowestDist = distance;
				player = p;
			}
		}

		if (null != player) {
			// Leaves the rival measurement in the shared workBuffer, so a later call overwrites
			// it.
			racer.measureToRival(workBuffer, player);
		}

		return player;
	}


	//get the distance between two points
	private static int magnitude (final int dx, final int dz) {
		// Each 16.16 offset loses 8 fraction bits first, so the square stays within int as a
		// 16.16 value.
		return FixedMath.sqrt((dx >> 8) * (dx >> 8) + (dz >> 8) * (dz >> 8));
	}

}//end class TeamController
