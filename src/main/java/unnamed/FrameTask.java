/*
 * Names a Runnable subtype that adds no members of its own.
 */
package unnamed;

public interface FrameTask
    extends Runnable {}
