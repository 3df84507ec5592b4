package unnamed;

import java.util.Random;

/**
 * Static holder shared by all code: the running MIDlet, the canvas and one random source.
 */
public final class AppHost {


  /** Used for random number generation */
  private static Random random = new Random(System.currentTimeMillis());


  /** The running MIDlet */
  public static MidletHost midlet;

  /** Reference to the screen manager */
  public static GameCanvas screen;
    


/** Returns random integer in range [0, max) */

  public static final int randomInt(int max) {
   // Clearing the sign bit keeps the remainder non-negative; max of zero or less returns 0.
   return (1 > max ? 0 : ((random.nextInt() & Integer.MAX_VALUE) % max));
  }

/**
 * No instances: every member is static and reached through the class.
 */
private AppHost() { }

}
