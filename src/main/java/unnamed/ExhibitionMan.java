/*
 * Runs the exhibition team-pick screen on the shared GameFlow state. load syncs GameFlow's teamOne
 * and teamTwo with the indices in settings, fills lists 601 and 603 under bridge 600 with the team
 * tags, and places sprites -60 and -61 from four scanner values. onKey stores certain key codes in
 * the static mode before it handles back, confirm and the HUD toggle. handleEvent later reads mode
 * to step a list choice past the team held by the other side. Each accepted choice is written to
 * both GameFlow and settings, and refreshMenu then redraws the HUD items and both teams' details.
 */
package unnamed;

import java.io.IOException;

/**
 * Screen for picking two different teams out of 30. The choices are stored in settings.teamOneIndex
 * and settings.teamTwoIndex.
 */
public final class ExhibitionMan extends SceneObject {
    /**
     * Set on every onKey call: it holds the key itself for 1, 50, 6 or 56, and 0 otherwise.
     * handleEvent steps a clashing choice down for 1 or 50, up for 6 or 56, and not at all for 0,
     * so onKey has to run before the list's selection event.
     */
    public static int mode = 0;
    private GameFlow state;
    /**
     * Same array as state.teams and indexed by list position; load reads entries 0 to 29, so it
     * must hold at least 30 teams.
     */
    private SpriteInfo[] entries;
    /**
     * startA and endA go together to Sprite.setPosition for sprite -60, and startB and endB for
     * sprite -61.
     */
    private int startA;
    private int endA;
    private int startB;
    private int endB;

    public final void load(TextScanner scanner) throws Exception {
        this.ready = false;
        // The id is the first value read from the scanner and is sent with the CoreEvent
        // dispatched when the screen is left.
        this.id = scanner.nextInt();
        this.state = GameFlow.current();
        byte teamOneIndex = this.state.settings.teamOneIndex;
        byte teamTwoIndex = this.state.settings.teamTwoIndex;
        this.entries = this.state.teams;

        // A cached team whose id already matches the stored index is kept; a missing or stale one
        // is replaced by the entry at that index.
        if (null == this.state.teamOne || this.state.teamOne.id != teamOneIndex) {
            this.state.teamOne = this.entries[teamOneIndex];
        }

        if (null == this.state.teamTwo || this.state.teamTwo.id != teamTwoIndex) {
            this.state.teamTwo = this.entries[teamTwoIndex];
        }

        Bridge bridge;
        // If item 600 is absent, the lists are not filled, but the values, sprites and HUD below
        // are still set up.
        if (null != (bridge = (Bridge)AppHost.screen.find(600))) {
            this.applyPalette(bridge.getSelectedId());
            // Both lists get all 30 teams in the same order, so a position in either list is an
            // index into entries.
            StateItem firstList;
            (firstList = (StateItem)bridge.findItem(601)).allocateItems(30);
            StateItem secondList;
            (secondList = (StateItem)bridge.findItem(603)).allocateItems(30);

            for(int index = 0; 30 > index; ++index) {
                SpriteInfo entry = this.entries[index];
                firstList.setItem(index, entry.tag);
                secondList.setItem(index, entry.tag);
            }

            firstList.enable();
            // Each list starts on the position given by its team's id.
            firstList.setText(new Integer(this.state.teamOne.id));
            secondList.enable();
            secondList.setText(new Integer(this.state.teamTwo.id));
        }

        SceneObject.setValue(1, 1000);
        SceneObject.setValue(6015, 999);
        SceneObject.setValue(6035, 999);
        SceneObject.setValue(6016, 999);
        SceneObject.setValue(6036, 999);
        SceneObject.setValue(20, 998);
        SceneObject.setValue(21, 998);

        // Read after the id. Both sprites are switched on here and stay on until handleEvent sees
        // event type 1 with id 1.
        this.startA = scanner.nextInt();
        this.endA = scanner.nextInt();
        this.startB = scanner.nextInt();
        this.endB = scanner.nextInt();
        Sprite.setPosition(-60, this.startA, this.endA);
        SceneObject.setActive(-60, true);
        Sprite.setPosition(-61, this.startB, this.endB);
        SceneObject.setActive(-61, true);
        // Called last so that the HUD items and team details match the teams settled above.
        this.refreshMenu();
    }

    /**
     * Returns false when the key is consumed; GameCanvas.processFrame then stops offering that key
     * to further items. Codes -8 and -7 go back. Codes -6, 8 and 53 save and open setrst.txt with
     * the current page. Code 48 toggles the HUD style.
     */
    public final boolean onKey(int key) throws Exception {
        mode = 0;
        if (key == 1 || key == 50 || key == 6 || key == 56) {
            mode = key;
        }

        boolean unhandled = true;
        switch(key) {
            case -8:
            case -7:
                this.state.goBack();
                AppHost.screen.dispatch(new CoreEvent(1, 1, this.id));
                unhandled = false;
                break;
            case -6:
            case 8:
            case 53:
                // GameLoader reads the settings back from the store, so the side and teams are saved first.
                this.state.saveSettings();
                this.state.navigate(new Page("setrst.txt", this.state.page, true), false);
                AppHost.screen.dispatch(new CoreEvent(1, 1, this.id));
                unhandled = false;
                break;
            case 48:
                // Only style 1 becomes 3; style 3 or any other value becomes 1, so for example 0
                // goes to 1.
                if (this.state.settings.hudStyle == 1) {
                    this.state.settings.hudStyle = 3;
                } else {
                    this.state.settings.hudStyle = 1;
                }

                this.refreshMenu();
                unhandled = false;
        }

        return unhandled;
    }

    /**
     * Type-4 events from bridge 600 return false, so no later item sees them; all other events
     * return true and keep travelling. Event id 0 carries the newly focused list in param2. Event
     * id 3 carries the list in param2 and its new position in param3.
     */
    public final boolean handleEvent(CoreEvent event) throws Exception {
        if (4 == event.eventType && 600 == event.param1) {
            switch(event.eventId) {
                case 0:
                    this.applyPalette(event.param2);
                    break;
                case 3:
                    // Any list other than 601 is treated as the second list.
                    if (601 == event.param2) {
                        // Picking the team already held changes nothing, though refreshMenu still
                        // runs.
                        if (this.state.teamOne.id != event.param3) {
                            // Skip past the team already chosen on the other side.
                            if (event.param3 == this.state.settings.teamTwoIndex) {
                                // Example with teamTwoIndex 5 and param3 5: mode 6 moves to 6 and
                                // mode 1 moves to 4. At the ends, mode 1 on 0 wraps to 29 and mode
                                // 6 on 29 wraps to 0.
                                if (mode != 1 && mode != 50) {
                                    if (mode == 6 || mode == 56) {
                                        ++event.param3;
                                        if (event.param3 > 29) {
                                            event.param3 = 0;
                                        }
                                    }
                                } else {
                                    --event.param3;
                                    if (event.param3 < 0) {
                                        event.param3 = 29;
                                    }
                                }

                                // The list is moved to the adjusted position so that what it shows
                                // matches the team stored below.
                                Bridge bridge;
                                StateItem list;
                                (list = (StateItem)(bridge = (Bridge)AppHost.screen.find(600)).findItem(601)).setText(new Integer(event.param3));
                            }

                            // GameFlow and settings are both updated; the byte cast keeps
                            // positions 0 to 29 unchanged.
                            this.state.teamOne = this.entries[event.param3];
                            this.state.settings.teamOneIndex = (byte)event.param3;
                        }
                    } else if (this.state.teamTwo.id != event.param3) {
                        // Mirrors the first list: it steps past teamOneIndex and moves list 603.
                        if (event.param3 == this.state.settings.teamOneIndex) {
                            if (mode != 1 && mode != 50) {
                                if (mode == 6 || mode == 56) {
                                    ++event.param3;
                                    if (event.param3 > 29) {
                                        event.param3 = 0;
                                    }
                                }
                            } else {
                                --event.param3;
                                if (event.param3 < 0) {
                                    event.param3 = 29;
                                }
                            }

                            Bridge bridge;
                            StateItem list;
                            (list = (StateItem)(bridge = (Bridge)AppHost.screen.find(600)).findItem(603)).setText(new Integer(event.param3));
                        }

                        this.state.teamTwo = this.entries[event.param3];
                        this.state.settings.teamTwoIndex = (byte)event.param3;
                    }

                    this.refreshMenu();
            }

            return false;
        } else {
            // Type-1 event id 1 hides the two sprites switched on in load; id 0 calls
            // GameFlow.bumpPending.
            if (1 == event.eventType) {
                if (0 == event.eventId) {
                    GameFlow.bumpPending();
                } else if (1 == event.eventId) {
                    SceneObject.setActive(-60, false);
                    SceneObject.setActive(-61, false);
                }
            }

            return true;
        }
    }

    /**
     * hudStyle 1 shows items 2101 and 2202, style 3 shows 2102 and 2201, and any other value
     * leaves them as they are. Team one then fills items 20 and 34 with showIcon(false), team two
     * fills 21 and 36 with showIcon(true), and a null team is skipped.
     */
    private void refreshMenu() throws IOException {
        switch(this.state.settings.hudStyle) {
            case 1:
                SceneObject.setActive(2101, true);
                SceneObject.setActive(2102, false);
                SceneObject.setActive(2201, false);
                SceneObject.setActive(2202, true);
                break;
            case 3:
                SceneObject.setActive(2101, false);
                SceneObject.setActive(2102, true);
                SceneObject.setActive(2201, true);
                SceneObject.setActive(2202, false);
        }

        SpriteInfo team;
        if (null != (team = this.state.teamOne)) {
            this.setHighlight(20, team.value);
            this.showValue(34, team.flags);
            this.state.showIcon(false, team.name);
        }

        if (null != (team = this.state.teamTwo)) {
            this.setHighlight(21, team.value);
            this.showValue(36, team.flags);
            this.state.showIcon(true, team.name);
        }

    }

    /**
     * Writes the value as decimal text into the banner with that id.
     */
    private void showValue(int itemId, int value) {
        Banner.setTextById(itemId, Integer.toString(value));
    }

    /**
     * Border and fill get the same colour; an absent item is ignored.
     */
    private void setHighlight(int itemId, int color) {
        ImageItem item;
        if (null != (item = (ImageItem)AppHost.screen.find(itemId))) {
            item.borderColor = color;
            item.fillColor = color;
        }

    }

    /**
     * List 601 turns on 6015 and 6036 and turns off 6035, 6016 and 6031; any other id flips all
     * five.
     */
    private void applyPalette(int selectedId) {
        if (601 == selectedId) {
            SceneObject.setActive(6015, true);
            SceneObject.setActive(6035, false);
            SceneObject.setActive(6016, false);
            SceneObject.setActive(6036, true);
            SceneObject.setActive(6031, false);
        } else {
            SceneObject.setActive(6015, false);
            SceneObject.setActive(6035, true);
            SceneObject.setActive(6016, true);
            SceneObject.setActive(6036, false);
            SceneObject.setActive(6031, true);
        }

    }
}
