package unnamed;

import java.util.Hashtable;

/**
 * Fills the selection group 1200 with one entry per position for the side being edited, and shows
 * that side's current picks and their luck values.
 */
public final class SetRosterMan extends SceneObject {
    private boolean showMarker;
    private int posX; // Marker sprite position
    private int posY;
    private GameFlow gameState; // Cached game state
    private Hashtable lookupTable; // Player table for the selected side
    private byte[] stateBytes; // Selected player ids

    public final void load(TextScanner scanner) throws Exception {
        ready = false;

        id = scanner.nextInt();
        showMarker = scanner.hasNextInt();
        posX = scanner.nextInt();
        posY = scanner.nextInt();

        // Remember current state
        gameState = GameFlow.current();

        // Selection group widget
        Bridge widget =
            ((Bridge) AppHost.screen.find(1200));

        ItemInfo[] positions = gameState.positions;
        StringBuffer line = new StringBuffer(32);

        // Mode 1 edits the home tables and shows marker -60; any other value edits the away
        // tables and shows marker -61.
        if (1 == gameState.schedule.mode) {
            lookupTable = gameState.sessionTable;
            stateBytes = gameState.schedule.levelScores;
            if (showMarker) {
                Sprite.setPosition(-60, posX, posY);
                SceneObject.setActive(-60, true);
                SceneObject.setActive(-61, false);
            }
            Banner.setTextById(16, gameState.teamOne.label);
        } else {
            lookupTable = gameState.overlayTable;
            stateBytes = gameState.schedule.levelTimes;
            if (showMarker) {
                Sprite.setPosition(-61, posX, posY);
                SceneObject.setActive(-61, true);
                SceneObject.setActive(-60, false);
            }
            Banner.setTextById(16, gameState.teamTwo.label);
        }

        // Each entry's text is the position name, a space, then the player's name. The loop assumes
        // findPlayer finds every position id in the chosen table.
        for (int positionIndex = 0; positionIndex < positions.length; positionIndex++) {
            byte itemId;

            // Grab this player's info record
            PlayerRecord record =
                PlayerRecord.findPlayer(itemId = positions[positionIndex].id, lookupTable);

            // Append position
            line.append(positions[positionIndex].name);
            line.append(' ');
            // Append player name
            line.append(record.playerName);

            // Player already selected?
            boolean inState = containsByte(itemId, stateBytes);

            // Select appropriate group entry
            StateItem item;
            int index;
            // Ids 0-4 go to items 1201-1205 in column 0, and ids 5-9 go to the same items in
            // column 1. For example, id 7 goes to 1203, column 1. Any other id falls to 1205,
            // column 1.
            switch (itemId) {
                case 0:
                    item = (StateItem) widget.findItem(1201);
                    index = 0;
                    break;

                case 1:
                    item = (StateItem) widget.findItem(1202);
                    index = 0;
                    break;

                case 2:
                    item = (StateItem) widget.findItem(1203);
                    index = 0;
                    break;

                case 3:
                    item = (StateItem) widget.findItem(1204);
                    index = 0;
                    break;

                case 4:
                    item = (StateItem) widget.findItem(1205);
                    index = 0;
                    break;

                case 5:
                    item = (StateItem) widget.findItem(1201);
                    index = 1;
                    break;

                case 6:
                    item = (StateItem) widget.findItem(1202);
                    index = 1;
                    break;

                case 7:
                    item = (StateItem) widget.findItem(1203);
                    index = 1;
                    break;

                case 8:
                    item = (StateItem) widget.findItem(1204);
                    index = 1;
                    break;

                default:
                    item = (StateItem) widget.findItem(1205);
                    index = 1;
            }

            // Set new text
            item.setItem(index, line.toString());

            // Only a player already on the sheet becomes the item's current choice. Their luck
            // goes to banner 30 + id % 5, so id 7 uses banner 32.
            if (inState) {
                item.setText(new Integer(index));
                // Set current player's luck
                Banner.setTextById(30 + (itemId % 5),
                        Integer.toString(record.luck));
            }

            // Clears the buffer so the next entry doesn't start with this entry's text.
            line.delete(0, line.length());
        }
    }

    public final boolean onKey(int scanCode) throws Exception {
        boolean unhandled = true;

        switch (scanCode) {
            // Drops both player tables before leaving, so the next visit has to build them again.
            case -7:
            case -8:
                gameState.sessionTable = null;
                gameState.overlayTable = null;
                // Return to top level
                gameState.goBack();
                AppHost.screen.dispatch(new CoreEvent(1, 1));
                unhandled = false;
                break;

            case -6:
            case 8:
            case 53:
                // Return to game script
                gameState.navigate(new Page("game.txt", gameState.page, false), true);
                AppHost.screen.dispatch(new CoreEvent(1, 1));
                unhandled = false;
                break;
        }

        // False means the key was consumed; any other key is left to other handlers.
        return unhandled;
    }

    public final boolean handleEvent(CoreEvent message) {
        if (4 == message.eventType &&
            1200 == message.param1) {

            // Reverses the mapping used in load: player id = (item - 1201) + column * 5. For
            // example, item 1203 in column 1 gives 7.
            if (3 == message.eventId) {
                // User picked player; update player luck
                PlayerRecord record =
                    PlayerRecord.findPlayer(
                        (byte) ((message.param2 - 1201) + (message.param3 * 5)),
                            lookupTable);
                // The item's row, 0-4, picks both the luck banner and the sheet slot, so
                // stateBytes needs at least five entries.
                Banner.setTextById(30 + (message.param2 - 1201),
                    Integer.toString(record.luck));
                // Update team sheet
                stateBytes[message.param2 - 1201] = record.playerId;
            }

            return false;
        }

        // Counts this page's step of a transition; the (1,1) posted with goBack/navigate ends it.
        if (1 == message.eventType && 0 == message.eventId) GameFlow.bumpPending();

        if (1 == message.eventType &&
            1 == message.eventId) {

            // Hide markers
            SceneObject.setActive(-60, false);
            SceneObject.setActive(-61, false);
        }

        return true;
    }

    /**
     * Linear search that stops at the first match and returns false for an empty array. Bytes
     * widen to int here, so a needle outside -128..127 never matches.
     */
    private boolean containsByte(int needle, byte[] haystack) {
        boolean hit = false;

        for (int index = 0; !hit && haystack.length > index; index++) {
            if (haystack[index] == needle) {
                hit = true;
            }
        }

        return hit;
    }
}
