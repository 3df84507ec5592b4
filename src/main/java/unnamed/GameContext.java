package unnamed;

import javax.microedition.rms.RecordStore;

/**
 * The root flow object (id -1) the MIDlet creates: the menu flow together with the season being
 * played, which the season loaders and screens reach by casting GameFlow.current(). It also runs
 * the pages GameFlow has no handling for: the team list of seasel.txt and the season hub
 * seas.txt, whose form 300 holds play (301), continue the saved match (302), results (303),
 * stats (304), roster (305), the division list (306: form 800), the round list (307: form 1100)
 * and new season (308). Banner 11 shows the team and its record, banner 12 the next game.
 */
public final class GameContext extends GameFlow
{
    /**
     * The current season; null until SeasonLoader loads or creates it, and dropped again when a
     * season match is set up.
     */
    public LeagueState league;

    public GameContext(byte mode)
    {
        super(mode);
    }

    /**
     * A back key on the hub while the division or round list is shown returns to the hub's list,
     * on the item that opened it.
     */
    public boolean onKey(int keyCode) throws Exception
    {
        // Keys -7 and -8 are the back keys; while a page change is pending they go on to GameFlow.
        // A hidden form 300 means the division or round list is shown.
        if (!posponer && "seas.txt".equals(page.name) && (-7 == keyCode || -8 == keyCode) && !AppHost.screen.find(300).visible) {
            // Refocuses the item that opened the list: 306 while the division list (800) is
            // visible, else 307.
            Bridge.selectItem(300, AppHost.screen.find(800).visible ? 306 : 307);
            showList(300);
            return false;
        }
        return super.onKey(keyCode);
    }

    public boolean handleEvent(CoreEvent event) throws Exception
    {
        // On the team list, items 701 onward take the team labels in team order.
        if (0 == event.eventType && 6 == event.eventId && "seasel.txt".equals(page.name)) {
            for (int i = 0; i < teams.length; i++) Bridge.setItemValue(700, 701 + i, teams[i].label);
        } else if (0 == event.eventType && 6 == event.eventId && "seas.txt".equals(page.name)) {
            showHub();
        } else if (4 == event.eventType && 2 == event.eventId && 300 == event.param1) {
            // The chosen form and item are stored so that the hub refocuses them on return.
            page.group = event.param1;
            page.event = event.param2;
            if (301 == event.param2 && league.isFinished()) {
                // A bye week: recorded without a match (the other teams' games are simulated).
                league.recordMatch(new SaveState(), (short) 0, (byte) 0, new SaveState(), (short) 0, teams);
                // The league is saved at once because no result screen follows a bye.
                RecordStore rs = RecordStore.openRecordStore("NBALive2006", false);
                league.save(rs);
                rs.closeRecordStore();
                showHub();
            } else if (301 == event.param2) {
                // GameLoader (setrst.txt) takes opponent and side from the schedule; a new match
                // replaces the saved one.
                clearSavedGame();
                navigate(new Page("setrst.txt", page, true), false);
            } else if (302 == event.param2) {
                navigate(new Page("game.txt", page, false), true);
            } else if (306 == event.param2 || 307 == event.param2) {
                showList(306 == event.param2 ? 800 : 1100);
            } else if (308 == event.param2) {
                // New season: the league and its saved match are dropped and a team is picked
                // again; the hub closes so that history returns to the main menu.
                RecordStore rs = RecordStore.openRecordStore("NBALive2006", false);
                LeagueState.clearSave(rs);
                rs.closeRecordStore();
                clearSavedGame();
                league = null;
                settings.seasonTeam = -1;
                saveSettings();
                page.closing = true;
                navigate(new Page("seasel.txt", page, true), true);
            } else {
                // Items 303, 304 and 305 index this array as 0, 1 and 2.
                navigate(new Page(new String[] {"seares.txt", "seasta.txt", "searos.txt"}[event.param2 - 303], page, true), false);
            }
        }
        // Every event also goes on to GameFlow's own handling.
        return super.handleEvent(event);
    }

    /**
     * Fills the hub: page mode 2 (season match, record 3), the team's record, the next game or
     * the champion, and which items can be chosen. The settings are saved so that the team stays
     * chosen (GameLoader reads them back from record 1).
     */
    private void showHub() throws Exception
    {
        // Page copies its parent's mode, so every page opened from the hub leads to a season
        // match.
        page.mode = 2;
        saveSettings();
        byte[] data = league.team.data;
        Banner.setTextById(11, league.team.label + "  " + league.headToHead[league.team.id][0] + "-" + league.headToHead[league.team.id][1]);
        // A slot past the schedule with the playoffs finished means the final has been played.
        if (league.slot >= data.length && league.isFinished()) {
            // After the final the season is over: rounds 0-3 hold the bracket, round 4 is empty.
            Checkpoint last = ((Checkpoint[]) league.rounds.elementAt(3))[0];
            Banner.setTextById(12, Localizer.getString("SEA_CHAMP") + " " + teams[last.hits > last.misses ? last.x : last.y].name);
            Bridge.disableItem(300, 301);
        } else {
            // Same sign rule as GameLoader: negative = the team plays away at team -next-1.
            Checkpoint pairing = league.slot < data.length ? null : league.findCurrentPairing();
            // Example: pairing x=3, y=5 with the team as y gives -4, away at team 3; with the team
            // as x it gives 6, at home against team 5.
            int next = null == pairing ? data[league.slot] : league.team.id == pairing.y ? -pairing.x - 1 : pairing.y + 1;
            Banner.setTextById(12, Localizer.getString("SEA_NEXT") + " " + (99 == next ? Localizer.getString("SEA_BYE") : 0 > next ? "@ " + teams[-next - 1].name : "vs " + teams[next - 1].name));
        }
        // Each round that exists, up to the four bracket rounds, enables its entry in the round
        // list.
        for (int round = 0; null != league.rounds && round < league.rounds.size() && round < 4; round++) {
            Bridge.enableItem(300, 307);
            Bridge.enableItem(1100, 1101 + round);
        }
        RecordStore rs = RecordStore.openRecordStore("NBALive2006", false);
        // A saved-match record longer than one byte means there is a match to continue.
        if (1 < rs.getRecordSize(3)) Bridge.enableItem(300, 302);
        rs.closeRecordStore();
        SceneObject.setActive(-60, false);
        SceneObject.setActive(-61, false);
        // group starts at -1, so a first visit shows form 300 and a later visit shows the form
        // last chosen.
        showList(Math.max(300, page.group));
    }

    /**
     * Shows one of the hub's three lists (forms 300, 800, 1100); hidden forms take no keys.
     */
    private void showList(int form)
    {
        SceneObject.setActive(300, 300 == form);
        SceneObject.setActive(800, 800 == form);
        SceneObject.setActive(1100, 1100 == form);
    }
}
