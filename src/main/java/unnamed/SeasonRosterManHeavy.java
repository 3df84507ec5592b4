package unnamed;

/**
 * Season roster selection that shows one of two markers depending on the HUD style.
 */
public final class SeasonRosterManHeavy
    extends SelectionBase {

    public final void load(TextScanner scanner) // Initialize
            throws Exception {
        super.load(scanner);

        if (visible) {
            // Pick which marker sprite to show
            int onId = 0;
            int offId = 0;

            // hudStyle 1 shows marker -60 and hides -61; any other style does the reverse.
            if (1 == flow.settings.hudStyle) {
                flow.showIcon(false, ((GameContext) flow).league.team.name);
                onId = -60;
                offId = -61;
            } else {
                flow.showIcon(true, ((GameContext) flow).league.team.name);
                onId = -61;
                offId = -60;
            }

            Sprite.setPosition(onId, startX, startY);
            SceneObject.setActive(onId, true);
            SceneObject.setActive(offId, false);
        }
    }

    public final void enter() // Transition state
            throws Exception {
        // Fills the selection from the league's players against the positions, then shows the header,
        // the first action and object 16.
        super.setupSelection(0,
            ((GameContext) flow).league.players, flow.positions);

        // League team label as header
        super.headerText =
            ((GameContext) flow).league.team.label;
        Banner.setTextById(11, super.headerText);
        SceneObject.setActive(this.actions[0].id, true);
        SceneObject.setActive(16, true);
    }
}
