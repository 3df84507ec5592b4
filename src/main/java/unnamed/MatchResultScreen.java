package unnamed;

import javax.microedition.rms.RecordStore;

/**
 * Final box score shown when a match is over: both teams' points and stats, their names and
 * logos. A season match (page mode 2) is added to the league here, once. A confirm or back key
 * leaves for the main menu, or back to the season hub after a season match.
 */
public final class MatchResultScreen
    extends SeasonStatMan {

    private int cursorX;
    private int cursorY;
    private GameFlow state;
    /** The season match recorded last, so that a match counts once. */
    private static GameState recorded;

    public final void load(TextScanner scanner) // Initialize
            throws Exception {
        super.load(scanner);

        cursorX = scanner.nextInt();
        cursorY = scanner.nextInt();

        if (super.showMarkers) {
            // Team one's logo at the first position, team two's at the second
            Sprite.setPosition(-60, markerX, markerY);
            SceneObject.setActive(-60, true);
            Sprite.setPosition(-61, cursorX, cursorY);
            SceneObject.setActive(-61, true);
        }
    }

    public final boolean onKey(int scanCode) // Process key stroke
            throws Exception {
        // The match is over and its page is gone from history, so every way out leads to the
        // main menu, or back to the hub that opened a season match; keys during the page change
        // are ignored. Every key is consumed.
        if (!state.posponer && (-6 == scanCode || 8 == scanCode || 53 == scanCode || -7 == scanCode || -8 == scanCode)) {
            AppHost.midlet.stopMusic();
            // After a season match, history leads back to the hub; otherwise a fresh main menu is
            // opened.
            if (2 == state.page.mode) state.goBack(); else state.navigate(new Page("main.txt", state.page, true), true);
            // Event type 1, id 1, reaches handleEvent, which hides the logos.
            AppHost.screen.dispatch(
                    new CoreEvent(1, 1, id));
        }

        return false;
    }

    public final boolean handleEvent(CoreEvent event) // Receive state change
            throws Exception {
        if (1 == event.eventType) {
            if (0 == event.eventId) {
                GameFlow.bumpPending();
            } else if (1 == event.eventId) {
                // Hide logos
                SceneObject.setActive(-60, false);
                SceneObject.setActive(-61, false);
            }
        }

        return true;
    }

    public final void onLoaded()
            throws Exception {
        // Team one's points and stats on the left, team two's on the right.
        state = GameFlow.current();
        // Comparing against the last recorded state keeps a reload of this page from adding the
        // match again.
        if (2 == state.page.mode && recorded != state.schedule) {
            // The league (record 2) takes the user's points and stats first; GameLoader dropped
            // the teams and the league, so both are read again.
            recorded = state.schedule;
            RecordStore rs = RecordStore.openRecordStore("NBALive2006", false);
            // teams is stored into the flow again, since recordMatch and the hub both use it.
            LeagueState league = ((GameContext) state).league = LeagueState.load(rs, state.teams = SpriteInfo.loadAll(AppHost.midlet.readText("Teams.txt")));
            // Mode 1 makes the user team one, so seasonStats and bestTime are the user's;
            // otherwise the sides swap.
            if (1 == state.schedule.mode) league.recordMatch(state.seasonStats, state.schedule.bestTime, state.teamTwo.id, state.careerStats, state.schedule.highScore, state.teams);
            else league.recordMatch(state.careerStats, state.schedule.highScore, state.teamOne.id, state.seasonStats, state.schedule.bestTime, state.teams);
            league.save(rs);
            rs.closeRecordStore();
        }
        super.fillReport(state.seasonStats,
                state.schedule.bestTime, state.careerStats, state.schedule.highScore);

        Banner.setTextById(15, state.teamOne.name);
        Banner.setTextById(16, state.teamTwo.name);
    }
}
