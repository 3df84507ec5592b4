/*
 * Runs a stats page on top of SeasonStatMan. load shows object 14 or 17 depending on whether the
 * game is over and places both marker sprites, and onLoaded fills the report and the team name
 * banners. A key chosen by the game-over state stops the music, goes back and dispatches a core
 * event. handleEvent hides both markers on event type 1 with id 1.
 */
package unnamed;

public final class StatMan
    extends SeasonStatMan {

    private int cursorX;
    private int cursorY;
    private GameFlow state;

    private boolean gameOver;

    public final void load(TextScanner scanner) // Initialize
            throws Exception {
        super.load(scanner);

        cursorX = scanner.nextInt();
        cursorY = scanner.nextInt();
        state = GameFlow.current();

        // The assignment inside the test caches gameOver for onKey.
        if (gameOver = state.gameOver) {
            SceneObject.setActive(14, false);
            SceneObject.setActive(17, true);
        } else {
            SceneObject.setActive(17, false);
            SceneObject.setActive(14, true);
        }

        if (super.showMarkers) {
            // Show both markers
            Sprite.setPosition(-60, markerX, markerY);
            SceneObject.setActive(-60, true);
            Sprite.setPosition(-61, cursorX, cursorY);
            SceneObject.setActive(-61, true);
        }
    }

    public final boolean onKey(int scanCode) // Process key stroke
            throws Exception {
        // Before game over only -7 and -8 leave the page; after it only -6, 8 and 53 do. Every key
        // returns false.
        if ((!gameOver && (-7 == scanCode || -8 == scanCode) ||
            gameOver && (-6 == scanCode || 8 == scanCode || 53 == scanCode))) {
            // Resume game
            AppHost.midlet.stopMusic();
            state.goBack();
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
                // Hide markers
                SceneObject.setActive(-60, false);
                SceneObject.setActive(-61, false);
            }
        }

        return true;
    }

    public final void onLoaded()
            throws Exception {
        GameFlow flow = GameFlow.current();
        // Build report
        super.fillReport(flow.seasonStats,
                flow.schedule.bestTime, flow.careerStats, flow.schedule.highScore);

        Banner.setTextById(15, flow.teamOne.name);
        Banner.setTextById(16, flow.teamTwo.name);
    }
}
