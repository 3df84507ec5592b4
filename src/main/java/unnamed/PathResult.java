/*
 * Groups two points with a screen x, y and depth, creating both points at construction.
 */
package unnamed;

public final class PathResult {


  public Point point;
  public Point second;

  public short screenX;
  public short screenY;

  public short depth;

  public PathResult() {
    point  = new Point();
    second = new Point();
  }
}
