/*
 * Reads localized row labels and marker settings on top of the base action set, then calls
 * onLoaded, which does nothing here. fillReport turns two SaveState records and two overall
 * numbers into six rows of three texts each (value, label, value). It gives the rows alternating
 * styles from flags and hands them to applyActions as action set 0.
 */
package unnamed;

/**
 * Sumarised season status.
 */
public class SeasonStatMan extends ActionSet {

  public boolean showMarkers;

  public int markerX;
  public int markerY;

  public String[] labels;

  public void load(TextScanner ts) throws Exception {
    super.load(ts);

    // state labels
    int count = ts.nextInt();

    labels = new String[count];
    for (int i = 0; i < count; ++i)
      labels[i] = Localizer.getString(ts.nextToken());
    // Token order after the base data: label count, labels, marker flag, marker x, marker y.
    SceneObject.setValue(1, 1000);
      

    showMarkers = ts.hasNextInt();
    
    markerX = ts.nextInt();

    markerY = ts.nextInt();

    onLoaded();
  }

  /**
   * Called last in load, after the labels and marker fields are set, so a subclass can use them.
   */
  public void onLoaded() throws Exception { }

  /* Fills this report */
  public final void fillReport(SaveState seasonState, short overallScore, SaveState levelState, short overallTime) throws Exception {
    // Needs at least six labels, since rows 0 to 5 use labels[0] to labels[5].
    Banner[][] textRows = new Banner[labels.length][];
    int[] styleSet = new int[labels.length];
    StatTable actionSet = super.actions[0];

    textRows[0] = buildRow(actionSet, Integer.toString(overallScore), labels[0], Integer.toString(overallTime));
    styleSet[0] = flags[0];

    textRows[1] = buildRow(actionSet, Integer.toString(seasonState.v0), labels[1], Integer.toString(levelState.v0));
    styleSet[1] = flags[1];

    textRows[2] = buildRow(actionSet, Integer.toString(seasonState.v2), labels[2], Integer.toString(levelState.v2));
    styleSet[2] = flags[0];

    textRows[3] = buildRow(actionSet, Integer.toString(seasonState.v3), labels[3], Integer.toString(levelState.v3));
    styleSet[3] = flags[1];

    textRows[4] = buildRow(actionSet, Integer.toString(seasonState.v4), labels[4], Integer.toString(levelState.v4));
    styleSet[4] = flags[0];

    textRows[5] = buildRow(actionSet, Integer.toString(seasonState.v5), labels[5], Integer.toString(levelState.v5));
    styleSet[5] = flags[1];

    applyActions(0, textRows, styleSet);
  }

  /* Builds one row */
  public final Banner[] buildRow(StatTable set, String left, String label, String right) {
    // The row is sized by the set's count, which must be at least 3; any slots past the third stay
    // null.
    Banner[] row = new Banner[set.count];

    row[0] = getButton(0, left);
    row[1] = getButton(1, label);
    row[2] = getButton(2, right);

    return row;
  }
}
