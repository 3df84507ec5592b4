/*
 * Sets up the two teams and their match data when the page loads. Mode 1 starts a fresh match; any
 * other mode restores a saved game. Both paths end in loadGameData, which fills only the tables
 * still missing, and the object releases itself on its first update.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

public final class QuickStartLoader extends SceneObject
{
	public final void load(TextScanner scanner) throws Exception
	{
		this.ready = false;
		
		this.id = scanner.nextInt();
		
		final GameFlow game = GameFlow.current();
		
		if (1 == game.page.mode)
		{
			byte homeIndex = game.settings.teamOneIndex;
			byte awayIndex = game.settings.teamTwoIndex;
			
			final SpriteInfo[] teams = game.teams;
			
			// Keeps an already chosen team when its id matches the index, and otherwise picks from
			// the teams array. That array is cleared right after, so it has to be read first.
			if (null == game.teamOne || game.teamOne.id != homeIndex)
			{
				game.teamOne = teams[homeIndex];
			}
			
			if (null == game.teamTwo || game.teamTwo.id != awayIndex)
			{
				game.teamTwo = teams[awayIndex];
			}
			
			game.showIcon(false, game.teamOne.name);
			game.showIcon(true, game.teamTwo.name);
			
			game.teams = null;
			
			game.schedule = new GameState(
				game.settings.hudStyle,
				(byte) 0
			);
			
			game.seasonStats = new SaveState();
			game.careerStats = new SaveState();
			
			game.gameOver = false;
			
			this.loadGameData(game);
			
			// Schedule mode 3 gets level 2 and any other mode level 1; lives start equal to the
			// level.
			if (3 == game.schedule.mode)
			{
				game.schedule.level = 2;
			}
			else
			{
				game.schedule.level = 1;
			}
			
			game.schedule.lives = game.schedule.level;
			game.schedule.stage = 1;
		}
		else
		{
			// When loadGame returns false, nothing is set up and only the garbage collection below
			// runs.
			if (game.loadGame())
			{
				game.showIcon(false, game.teamOne.name);
				game.showIcon(true, game.teamTwo.name);
			
				game.teams = null;				
				game.gameOver = false;		
				
				this.loadGameData(game);
			}
		}
		
		// Free memory.
		AppHost.midlet.collectGarbage();
	} // End method.
	
	public final void updateSlide() throws Exception
	{
		AppHost.screen.release(this, true);
	} // End method.
	
	private void loadGameData(final GameFlow game) 
		throws IOException
	{
		// When both player tables are null, one pass splits Players.txt between the two teams;
		// when only one is null, only that team is read. The form and play books are read only
		// when still null.
		if(null == game.sessionTable)
		{
			if(null == game.overlayTable)
			{
				game.sessionTable = new Hashtable();
				game.overlayTable = new Hashtable();
				
				PlayerRecord.loadSplitPlayers(
					game.teamOne.id, game.sessionTable,
					game.teamTwo.id, game.overlayTable,
					AppHost.midlet.readText("Players.txt")
				);
			}
			else
			{
				game.sessionTable = PlayerRecord.loadPlayers(
					game.teamOne.id,
					AppHost.midlet.readText("Players.txt")
				);
			}
		}
		else if (null == game.overlayTable)
		{
			game.overlayTable = PlayerRecord.loadPlayers(
				game.teamTwo.id,
				AppHost.midlet.readText("Players.txt")
			);
		}
		// end if we need 'em.
		
		if (null == game.savedPages)
		{
			game.savedPages = Seeding.loadSeedings(
				AppHost.midlet.readText("formbook.txt")
			);
		}
		if (null == game.scratchList)
		{
			game.scratchList = LevelInfo.loadAll(
				AppHost.midlet.readText("playbook.txt")
			);
		}	
	} // End method.
} // End class.
