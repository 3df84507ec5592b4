/*
 * Prepares a match the first time it runs, while no object with id -9999 is on the screen. It
 * reads the saved settings, builds the GameState schedule and, when page mode is 2, picks both
 * teams, then saves and drops the league. Finally it loads any player tables, formbook or playbook
 * still missing. It leaves ready false.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

/**
 * Collect all relevant data from the match and league objects.
 * Set this data for the match.
 */
public final class GameLoader extends SceneObject {

	public final void load(TextScanner scanner) throws Exception {
	    super.ready = false;
	    super.id = scanner.nextInt();
		
		// Load once if object does not exist.
		if (null == AppHost.screen.find(-9999)) {
			// Read the settings for the match.
	        GameFlow flow = GameFlow.current();
			// Passing false means the store must already exist; it stays open until the league has
			// been saved.
			RecordStore store = RecordStore.openRecordStore("NBALive2006", false);
			flow.settings.load(store);

			if (2 == flow.page.mode) {
				flow.schedule = new GameState(flow.settings.hudStyle, flow.settings.quarterLength);

				// Retrieve next scheduled pair from the ladder.
				byte opponent;
				// While slot indexes team.data, the opponent comes from that list; otherwise it is
				// derived from the current pairing and the schedule is marked finished.
				if (((GameContext)flow).league.slot < ((GameContext)flow).league.team.data.length) {
                    opponent = ((GameContext)flow).league.team.data[((GameContext)flow).league.slot];
				} else {
					Checkpoint pairing = ((GameContext)flow).league.findCurrentPairing();
					if (((GameContext)flow).league.team.id == pairing.y) {
						// The sign of opponent encodes the league team's side: if the league team
						// is pairing.y and pairing.x is 4, opponent is -5, so the league team
						// becomes teamOne and teams[4] becomes teamTwo.
						opponent = (byte)((pairing.x + 1) * -1);
					} else {
						opponent = (byte)(pairing.y + 1);
					}
					flow.schedule.finished = true;
				}

				if (0 > opponent) {
                    flow.teamOne = ((GameContext)flow).league.team;
                    flow.sessionTable = ((GameContext)flow).league.players;
                    flow.teamTwo = flow.teams[opponent * -1 - 1];
                    flow.schedule.mode = 1;
				} else {
                    flow.teamOne = flow.teams[opponent - 1];
                    flow.teamTwo = ((GameContext)flow).league.team;
                    flow.overlayTable = ((GameContext)flow).league.players;
                    flow.schedule.mode = 3;
				}

				flow.showIcon(false, flow.teamOne.name);
				flow.showIcon(true, flow.teamTwo.name);
                ((GameContext)flow).league.save(store);
                ((GameContext)flow).league = null;
			} else {
                flow.schedule = new GameState(flow.settings.hudStyle, flow.settings.quarterLength);
			}

			store.closeRecordStore();
			flow.teams = null;
			flow.seasonStats = new SaveState();
			flow.careerStats = new SaveState();
			flow.gameOver = false;

			// Load players and playbooks.
			if (!flow.settings.modified) {
				// The league team's table is already set on its side; when neither side is set,
				// one pass over Players.txt fills both.
				if (null == flow.sessionTable) {
					if (null == flow.overlayTable) {
						flow.sessionTable = new Hashtable();
						flow.overlayTable = new Hashtable();
						PlayerRecord.loadSplitPlayers(flow.teamOne.id, flow.sessionTable, flow.teamTwo.id, flow.overlayTable, AppHost.midlet.readText("Players.txt"));
					} else {
						flow.sessionTable = PlayerRecord.loadPlayers(flow.teamOne.id, AppHost.midlet.readText("Players.txt"));
					}
				} else if (null == flow.overlayTable) {
					flow.overlayTable = PlayerRecord.loadPlayers(flow.teamTwo.id, AppHost.midlet.readText("Players.txt"));
				}

				// Load the formbook and playbook if not yet loaded.
				if (null == flow.savedPages) {
					flow.savedPages = Seeding.loadSeedings(AppHost.midlet.readText("formbook.txt"));
				}

				if (null == flow.scratchList) {
					flow.scratchList = LevelInfo.loadAll(AppHost.midlet.readText("playbook.txt"));
				}
			}

		}
	}

}
