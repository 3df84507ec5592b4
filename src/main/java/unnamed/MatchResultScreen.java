package unnamed;

/**
 * Final box score shown when a match is over: both teams' points and stats, their names and
 * logos. A confirm or back key leaves for the main menu.
 */
public final class MatchResultScreen
    extends SeasonStatMan {

    private int cursorX;
    private int cursorY;
    private GameFlow state;

    public final void load(TextScanner scanner) // Initialize
            throws Exception {
        super.load(scanner);

        cursorX = scanner.nextInt();
        cursorY = scanner.nextInt();

        if (super.finished) {
            // Team one's logo at the first position, team two's at the second
            Sprite.setPosition(-60, timeLimit, rows);
            SceneObject.setActive(-60, true);
            Sprite.setPosition(-61, cursorX, cursorY);
            SceneObject.setActive(-61, true);
        }
    }

    public final boolean onKey(int scanCode) // Process key stroke
            throws Exception {
        // The match is over and its page is gone from history, so every way out leads to the
        // main menu; keys during the page change are ignored. Every key is consumed.
        if (!state.posponer && (-6 == scanCode || 8 == scanCode || 53 == scanCode || -7 == scanCode || -8 == scanCode)) {
            AppHost.midlet.resume();
            state.navigate(new Page("main.txt", state.page, true), true);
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
        super.fillReport(state.seasonStats,
                state.schedule.bestTime, state.careerStats, state.schedule.highScore);

        Banner.setTextById(15, state.teamOne.name);
        Banner.setTextById(16, state.teamTwo.name);
    }
}
