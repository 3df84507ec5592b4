package unnamed;

import javax.microedition.rms.RecordStore;

/**
 * Ensures a league state exists for the team in settings.seasonTeam.
 */
public final class SeasonLoader
    extends SceneObject {

    public final void load(TextScanner scanner) // Initialize
            throws Exception {
        ready = false;
        id = scanner.nextInt();

        // Grab state
        GameFlow flow = GameFlow.current();

        // Check for saved career state
        if (null == ((GameContext) flow).league) {
            // Grab persistent storage for current session
            RecordStore rs = RecordStore.openRecordStore("NBALive2006", false);
            try {
                // Load state
                ((GameContext) flow).league =
                    LeagueState.load(rs, flow.teams);
            } finally {
                // Release store
                rs.closeRecordStore();
            }
        }

        // A league that is missing or belongs to another team is replaced and written back
        // straight away.
        if (null == ((GameContext) flow).league ||
            ((GameContext) flow).league.team.id != flow.settings.seasonTeam) {
            // Fresh team for user
            ((GameContext) flow).league =
                new LeagueState(flow.settings.seasonTeam, flow.teams);

            // Grab persistent storage for current session
            RecordStore rs = RecordStore.openRecordStore("NBALive2006", false);
            try {
                // Save state
                ((GameContext)
                    flow).league.save(rs);
            } finally {
                // Release store
                rs.closeRecordStore();
            }
        }
    }
}
