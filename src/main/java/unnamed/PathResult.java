package unnamed;

public final class PathResult {


  public Point first;
  public Point second;

  public short width;
  public short height;

  public short depth;

  /**
   * Both points are allocated up front so callers can fill them directly.
   */
  public PathResult() {
    first  = new Point();
    second = new Point();
  }
}
